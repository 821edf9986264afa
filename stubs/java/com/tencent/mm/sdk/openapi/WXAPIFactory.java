// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), not the real SDK: the API it creates
// starts no WeChat app; it keeps the last request in lastReq and logs it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static SendMessageToWX.Req lastReq;

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i("WXAPI", "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastReq = req;
                Log.i("WXAPI", "sendReq " + appId + " scene " + req.scene + " " + req.message.title);
                return true;
            }
        };
    }
}
