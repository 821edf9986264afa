/*
 * Settings screen with six on/off options stored in SharedPref and an exit entry. onCreate looks
 * up the views, attaches this activity as click listener, then loads the saved values, in that
 * order because each step uses the fields filled by the one before. Tapping a row writes the
 * inverse of its checkbox to preferences and then flips the checkbox, so stored value and display
 * stay equal. Sound and vibration depend on the master alert switch. The exit entry opens
 * ExitActivity for a result, and a confirming result logs out through Close and opens the login
 * screen.
 */
package net.fenrezo.shisheng.Activity.Setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import net.fenrezo.shisheng.Activity.common.ExitActivity;
import net.fenrezo.shisheng.ActivityMannager;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.LoginActivity;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.ui.MyCheckBox;
import net.fenrezo.shisheng.utils.SharedPref;

public class SettingActivity extends Activity implements View.OnClickListener {
    public static final String TAG = SettingActivity.class.getSimpleName();

    private LinearLayout llNewMsgAlert, llNewMsgAlertSound, llNewMsgAlertvVibration;
    private LinearLayout llDownAudio, llDownPhoto, llDownVideo;
    private MyCheckBox checkBoxAlert, checkBoxAlertSound, checkBoxAlertVibration;
    private MyCheckBox checkBoxAudio, checkBoxPhoto, checkBoxVideo;
    /**
     * Clear-top means that if this screen is already in the task, the activities above it are
     * finished instead of a second copy being opened.
     */
    public static void show(Context context) {
        Intent i = new Intent(context, SettingActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    private View tvExit;

    App app ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (App) getApplicationContext();
        setContentView(R.layout.ac_setting);

        // findViews must come first; bindViews and init dereference the fields it fills.
        findViews();

        bindViews();

        init();
    }

    public void findViews(){
        llNewMsgAlert = (LinearLayout) findViewById(R.id.ll_alert);
        llNewMsgAlertSound = (LinearLayout) findViewById(R.id.ll_alert_sound);
        llNewMsgAlertvVibration = (LinearLayout) findViewById(R.id.ll_alert_vibration);

        llDownAudio = (LinearLayout) findViewById(R.id.ll_setting_audio);
        llDownPhoto = (LinearLayout) findViewById(R.id.ll_setting_pic);
        llDownVideo = (LinearLayout) findViewById(R.id.ll_setting_video);

        checkBoxAlert = (MyCheckBox) findViewById(R.id.check_alert);
        checkBoxAlertSound = (MyCheckBox) findViewById(R.id.check_alert_sound);
        checkBoxAlertVibration = (MyCheckBox) findViewById(R.id.check_alert_vibration);

        checkBoxAudio = (MyCheckBox) findViewById(R.id.check_setting_audio);
        checkBoxPhoto = (MyCheckBox) findViewById(R.id.check_setting_pic);
        checkBoxVideo = (MyCheckBox) findViewById(R.id.check_setting_video);

        tvExit = findViewById(R.id.tv_exit);
    }

    public void bindViews(){
        llNewMsgAlert.setOnClickListener(this);
        llNewMsgAlertSound.setOnClickListener(this);
        llNewMsgAlertvVibration.setOnClickListener(this);

        llDownVideo.setOnClickListener(this);
        llDownAudio.setOnClickListener(this);
        llDownPhoto.setOnClickListener(this);

        tvExit.setOnClickListener(this);
    }

    /**
     * Alert, sound and vibration default to on and the three download options to off when nothing
     * is stored yet.
     */
    public void init(){
        checkBoxAlert.setChecked(SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_alert", true));
        checkBoxAlertSound.setChecked(SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_alert_sound", true));
        checkBoxAlertVibration.setChecked(SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_alert_vibration", true));

        checkBoxAudio.setChecked(SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_audio", false));
        checkBoxPhoto.setChecked(SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_photo", false));
        checkBoxVideo.setChecked(SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_video", false));
    }

    public void Back_OnClick(View view) {
        setResult(0);
        finish();
    }

    @Override
    public void onClick(View view) {
        boolean isChecked;
        switch (view.getId()) {
            case R.id.ll_alert:
                isChecked = checkBoxAlert.isChecked();
                // Stores the inverted value first, then updates the checkbox to match.
                SharedPref.getInstance().setSharedPreferenceAsBoolean("setting_alert",!isChecked);
                checkBoxAlert.setChecked(!isChecked);
                // Turning alerts off also turns off sound and vibration
                if(isChecked) {
                    // Runs only when alerts were on and are now off, so sound and vibration are
                    // forced off. Turning alerts back on leaves both off until each is toggled
                    // again.
                    SharedPref.getInstance().setSharedPreferenceAsBoolean("setting_alert_sound", !isChecked);
                    checkBoxAlertSound.setChecked(!isChecked);
                    SharedPref.getInstance().setSharedPreferenceAsBoolean("setting_alert_vibration", !isChecked);
                    checkBoxAlertVibration.setChecked(isChecked ? false : true);
                }
                break;
            case R.id.ll_alert_sound:
                // Sound and vibration ignore taps while the master alert is off, so they cannot be
                // enabled without it.
                if(checkBoxAlert.isChecked()) {
                    isChecked = checkBoxAlertSound.isChecked();
                    SharedPref.getInstance().setSharedPreferenceAsBoolean("setting_alert_sound", !isChecked);
                    checkBoxAlertSound.setChecked(isChecked ? false : true);
                }
                break;
            case R.id.ll_alert_vibration:
                if(checkBoxAlert.isChecked()) {
                    isChecked = checkBoxAlertVibration.isChecked();
                    SharedPref.getInstance().setSharedPreferenceAsBoolean("setting_alert_vibration", !isChecked);
                    checkBoxAlertVibration.setChecked(isChecked ? false : true);
                }
                break;

                // The three download options are independent: each tap flips only its own key and
                // checkbox.
                case R.id.ll_setting_pic:
                    isChecked = checkBoxPhoto.isChecked();
                    SharedPref.getInstance().setSharedPreferenceAsBoolean("setting_down_photo", !isChecked);
                    checkBoxPhoto.setChecked(isChecked ? false : true);
                    break;
                case R.id.ll_setting_audio:
                    isChecked = checkBoxAudio.isChecked();
                    SharedPref.getInstance().setSharedPreferenceAsBoolean("setting_down_audio", !isChecked);
                    checkBoxAudio.setChecked(isChecked ? false : true);
                    break;
                case R.id.ll_setting_video:
                    isChecked = checkBoxVideo.isChecked();
                    SharedPref.getInstance().setSharedPreferenceAsBoolean("setting_down_video", !isChecked);
                    checkBoxVideo.setChecked(isChecked ? false : true);
                    break;


            case R.id.tv_exit:
                // EXIT is the request code; onActivityResult acts only when ExitActivity returns
                // result 1.
                ExitActivity.show(SettingActivity.this,EXIT);
                break;
            default:
                break;
        }
    }

    private static final int EXIT = 1;

    /**
     * Logs out. It clears the stored login flag, clears the activities tracked by
     * ActivityMannager, then sends a CLOSE message through TabbedActivity's static handler.
     */
    private void Close() {
        SharedPref.getInstance().setSharedPreferenceAsBoolean("is_login",false);
        ActivityMannager.getInstance().clearActivity();
        Message msg = new Message();
        msg.what = TabbedActivity.CLOSE;
        TabbedActivity.main_handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as cancelling the exit dialog, leaves the user logged in on
        // this screen.
        if (EXIT == requestCode&&resultCode==1) {
            Close();
            // The login screen is started before this activity finishes, so the task still has a
            // screen to show afterwards.
            LoginActivity.show(this);
            finish();
        }
    }
}
