/*
 * Splash screen that starts stats and crash reporting, prepares the cache folders, then waits
 * LOADING_TIME before deciding how to sign in. If the "is_login" preference is true and the cached
 * RE_Login parses, Task_Login logs in again with the cached uid and password. Every other path,
 * including exceptions and a failed or null login result, opens LoginActivity and finishes. A
 * successful result is stored in App and routed like a manual login. onDestroy clears the pending
 * delayed callback and cancels the task so neither can start another screen after the activity is
 * gone.
 */
package net.fenrezo.shisheng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.alibaba.fastjson.JSONArray;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.File;

import net.fenrezo.shisheng.Activity.common.NoClassV2Activity;
import net.fenrezo.shisheng.model.re.RE_Login;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.FileCache;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.ImageUtils;
import net.fenrezo.shisheng.utils.SharedPref;

public class SplashActivity extends FragmentActivity {
    private int default_page = 0;
    App app;
    /**
     * The extra set here is read back in onCreate and later handed to TabbedActivity.
     */
    public static void show(Context context, int default_page) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("default_page", default_page);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (App) getApplicationContext();
        this.setContentView(R.layout.ac_splash);
        default_page = getIntent().getIntExtra("default_page",default_page);


        StatService.trackCustomEvent(this, "onCreate", "");
        StatConfig.initNativeCrashReport(this, "Report");

        // 初始化缓存路径及创建缓存路径文件夹
        FileUtil.initPath();
        // The temp folder sits under the path returned by initPath; mkdirs also creates missing
        // parents and does nothing if the folder exists.
        File file = new File(FileUtil.initPath() + "/temp");
        file.mkdirs();

        // The handler is created during field initialisation on the main thread, so this runnable
        // runs on the UI thread after 2000 ms.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The preference flag alone is not enough; the cached login must also read and
                // parse below.
                if (isLogin()) {
                    try {
                        String sResult = FileCache.readFileData("RE_Login", SplashActivity.this);
                        RE_Login re_Login = JSONArray.parseObject(sResult, RE_Login.class);
                        if (re_Login != null) {
                            String sUserId = re_Login.getMyinfo().getUid();
                            String sPsw = re_Login.getPassword();

                            // Cancelling a previous task keeps a second run from acting on an
                            // older login result.
                            if (task_Login != null && !task_Login.isCancelled())
                                task_Login.cancel(true);
                            task_Login = new Task_Login(sUserId, sPsw);
                            task_Login.execute();
                        } else {
                            LoginActivity.show(SplashActivity.this);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoginActivity.show(SplashActivity.this);
                        finish();
                    }
                } else {
                    LoginActivity.show(SplashActivity.this);
                    finish();
                }
            }
        }, LOADING_TIME);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the delayed runnable
        // from onCreate.
        handler.removeCallbacksAndMessages(null);
        if (task_Login != null)
            task_Login.cancel(true);
        super.onDestroy();
    }

    private boolean isLogin() {
        return SharedPref.getInstance().getSharedPreferenceAsBoolean(
                "is_login", false);
    }

    /**
     * Delay in milliseconds before the login decision runs.
     */
    public static final int LOADING_TIME = 2000;
    private Task_Login task_Login;
    private Handler handler = new Handler();

    private class Task_Login extends AsyncTask<String, String, RE_Login> {
        /**
         * Credentials are captured at construction because this screen has no input fields to read
         * them from.
         */
        private String sUserId = "";
        private String sPsw = "";
        public Task_Login(String sUserId, String sPsw){
            this.sUserId = sUserId;
            this.sPsw = sPsw;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RE_Login doInBackground(String... params) {
            return API.getInstance().Login(sUserId,
                    sPsw,
                    "[Android]" + android.os.Build.VERSION.RELEASE + "[Mobel]"
                            + android.os.Build.BRAND + " " + android.os.Build.MODEL
                            + android.os.Build.DEVICE);
        }

        @Override
        protected void onPostExecute(RE_Login result) {
            super.onPostExecute(result);
            // A null result and an unsuccessful one are handled alike: no message is shown, and
            // the user is sent to LoginActivity.
            if (result != null && result.isSuccess()) {
                app.setArrClassInfos(result.getMyclass());
                app.setUserInfo(result.getMyinfo());
                // The cached password is copied onto the fresh result so that the data handed to
                // app.setData still carries it.
                result.setPassword(sPsw);
                app.setData(result);
                // An empty grade class leads to NoClassV2Activity, and this activity is not
                // finished in that branch.
                if (result.getMyinfo().getGradeclass().equals("")) {
                    NoClassV2Activity.show(SplashActivity.this);
                } else {
                    SharedPreferences logs = SplashActivity.this.getSharedPreferences("logs", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = logs.edit();
                    editor.putString("LastLoginTime", DateUtils.formatDate1(DateUtils.getNow()));
                    editor.commit();
                    // Ad images are loaded into TabbedActivity's static fields only when App holds
                    // an ad after setData.
                    if (app != null && app.getAd() != null) {
                        TabbedActivity._img = ImageUtils.getWebImage(app.getAd().getImg(), -1, -1);
                        TabbedActivity._close = ImageUtils.getWebImage(app.getAd().getCloseimg(), -1, -1);
                    }
                    TabbedActivity.show(SplashActivity.this,default_page);

                    finish();
                }
            } else {
                LoginActivity.show(SplashActivity.this);
                finish();
            }
        }
    }

}
