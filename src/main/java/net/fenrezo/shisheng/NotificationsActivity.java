/*
 * Routing screen that shows the splash layout, then on a background thread opens TabbedActivity
 * when App holds user info with a non-empty uid and at least one class entry. Otherwise it opens
 * SplashActivity. Either way default_page is passed on and this activity finishes.
 */
package net.fenrezo.shisheng;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class NotificationsActivity extends FragmentActivity {
    App app;
    private int default_page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (App) getApplicationContext();
        this.setContentView(R.layout.ac_splash);
        default_page = getIntent().getIntExtra("default_page",default_page);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks run in order so that each later call only runs when the earlier values
                // are non-null.
                if (app == null || app.getUserInfo() ==null || app.getUserInfo().getUid().equals("") || app.getArrClassInfos()==null || app.getArrClassInfos().size()==0)
                    SplashActivity.show(NotificationsActivity.this, default_page);
                else
                    TabbedActivity.show(NotificationsActivity.this, default_page);
                finish();
            }
        }).start();
    }
}
