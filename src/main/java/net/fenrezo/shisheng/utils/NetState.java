/*
 * Reports connectivity as an int from ConnectivityManager: -1 when there is no active network, 1
 * when Wi-Fi is connected, and otherwise 0. A Toast is shown when the active network is missing or
 * unavailable, so the method needs a context that can display toasts. The state of the mobile
 * network is only logged and never changes the result.
 */
package net.fenrezo.shisheng.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

/**
 * 
 * @名称：NetState  
 * @描述：判断网络是否可用 
  */
public class NetState {
    /**
     * 检测当的网络（WLAN、3G/2G）状态
     * @param context Context
     * @return -1 表示无网络，0 表示非WIFI网络，1 表示WIFI网络
     */
    public static int checkNet(Context context) {

        // The default of 1 survives only when there is an active network and Wi-Fi reports
        // CONNECTED.
        int result=1;

        ConnectivityManager connectivity = (ConnectivityManager) context .
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取当前活动的网络信息
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null) {
            Toast.makeText(context, "当前的网络连接不可用", Toast.LENGTH_SHORT).show();
            result=-1;
        } else {
            boolean isAvailable = info.isAvailable();
            // Availability only decides whether to log or show a toast. An unavailable active
            // network still returns 0 or 1 depending on Wi-Fi.
            if (isAvailable) {
                Log.i("通知", "当前的网络连接可用");

            } else {
                Log.i("通知", "当前的网络连接不可用");
                Toast.makeText(context, "当前的网络连接不可用", Toast.LENGTH_SHORT).show();
            }

            boolean wifiConnected = false;

            // 判断3G网
            NetworkInfo gprsInfo = connectivity.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);

            if (gprsInfo != null && NetworkInfo.State.CONNECTED == gprsInfo.getState()) {
                Log.i("通知", "GPRS网络已连接");

            }

            // 判断WIFI
            NetworkInfo wifiInfo = connectivity.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
                Log.i("通知", "WIFI网络已连接");
                wifiConnected = true;
            }

            //是否wifi
            if (!wifiConnected) {
                // Any active network without a connected Wi-Fi network, whether mobile or another
                // type, gives 0.
                result=0;
            }

        }

        return result;
    }
}
