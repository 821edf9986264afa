/*
 * Runs the account and password login screen. On creation it reads a cached login response stored
 * under "RE_Login" through FileCache, pushes its class list, user info and data into the shared
 * App, and pre-fills both fields. On a submit click, checkInput must pass before the keyboard is
 * hidden and login() starts Task_Login, which calls API Login off the UI thread behind a progress
 * dialog. A successful result is stored in App and routes the user either to NoClassV2Activity or,
 * after recording the login time, to TabbedActivity.
 */
package net.fenrezo.shisheng;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;

import net.fenrezo.shisheng.Activity.common.NoClassV2Activity;
import net.fenrezo.shisheng.model.re.RE_Login;
import net.fenrezo.shisheng.ui.ClearEditText;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.FileCache;
import net.fenrezo.shisheng.utils.ImageUtils;

public class LoginActivity extends Activity implements View.OnClickListener {

	private ClearEditText etAccount;
	private ClearEditText etPassword;
	private Button btnLogin;
	App app;
    /**
     * Tab index forwarded to TabbedActivity after login; it stays 0 unless the launching intent
     * carries a "default_page" extra, and show() adds none.
     */
    private int default_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ac_login);
        default_page = getIntent().getIntExtra("default_page",default_page);
		etAccount = (ClearEditText) findViewById(R.id.login_id);
		etPassword = (ClearEditText) findViewById(R.id.login_pass);
		btnLogin = (Button) findViewById(R.id.login_submit);
		app = (App) getApplicationContext();
		btnLogin.setOnClickListener(this);
		// Must run after the views and app are bound, because isLogin writes into etAccount,
		// etPassword and app.
		isLogin();
	}

	public static void show(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TOP removes any activities stacked above an existing LoginActivity in the task, so
		// this screen comes back to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
        
    private boolean isLogin() {
		try {
			// Any failure while reading or parsing the cache is caught below and reported as
			// false, leaving the fields empty.
			String sResult = FileCache.readFileData("RE_Login", this);
			RE_Login re_Login = JSONArray.parseObject(sResult, RE_Login.class);

			if (re_Login != null) {
                app.setArrClassInfos(re_Login.getMyclass());
				app.setUserInfo(re_Login.getMyinfo());
                app.setData(re_Login);
                // The uid is set only when user info exists, but the cached password is filled in
                // regardless.
                if(re_Login.getMyinfo() != null)
				    etAccount.setText(re_Login.getMyinfo().getUid());
				etPassword.setText(re_Login.getPassword());
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
    private boolean checkInput() {
        // Values are trimmed, so whitespace-only input counts as empty; only the first missing
        // field gets a toast.
        if (TextUtils.isEmpty(etAccount.getText().toString().trim()))
            App.showToast("请输入帐号");
        else if (TextUtils.isEmpty(etPassword.getText().toString().trim()))
            App.showToast("请输入密码");
        else
            return true;
        return false;
    }

    /**
     * 关闭输入法
     */
    public void close_keyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as is.
        View v = getCurrentFocus();
        if (v != null) {
            IBinder token = v.getWindowToken();
            if (token != null)
                inputMethodManager.hideSoftInputFromWindow(token,
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	private void login() {
		App.UserId = etAccount.getText().toString().trim();
		App.Password = etPassword.getText().toString().trim();
		// Cancelling the previous task means its onPostExecute is skipped, so only the newest
		// request drives navigation on repeated clicks.
		if (task_Login != null && !task_Login.isCancelled())
			task_Login.cancel(true);
		task_Login = new Task_Login();
		task_Login.execute();
	}

	private Task_Login task_Login;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_submit:
            if (checkInput()) {
                close_keyboard();
                login();
            }
            break;
        default:
            break;
        }
    }

	
    private class Task_Login extends AsyncTask<String, String, RE_Login> {
        @Override
        protected void onPreExecute() {
            displayLoadingDlg("登录中...");
            super.onPreExecute();
        }

        @Override
        protected RE_Login doInBackground(String... params) {
            // Field values are read again here rather than taken from App.UserId and App.Password;
            // the third argument describes the device by OS release, brand, model and device name.
            return API.getInstance().Login(etAccount.getText().toString().trim(), 
            		etPassword.getText().toString().trim(), 
            		"[Android]" + android.os.Build.VERSION.RELEASE + "[Mobel]"
                    + android.os.Build.BRAND + " " + android.os.Build.MODEL
                    + android.os.Build.DEVICE);
        }

        @Override
        protected void onPostExecute(RE_Login result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            // A null result gets a generic failure toast, while a server-side failure shows the
            // result's own error text.
            if (result != null) {
                if (result.isSuccess()) {
                	app.setArrClassInfos(result.getMyclass());
                    app.setUserInfo(result.getMyinfo());
                    // The typed password is put on the result before app.setData, matching the
                    // password that isLogin later reads from the cached RE_Login.
                    result.setPassword(etPassword.getText().toString().trim());
                    app.setData(result);
                     if(app != null && app.getAd() != null ){
                    	 TabbedActivity._img = ImageUtils.getWebImage(result.getAd().getImg(), -1, -1);
                         TabbedActivity._close = ImageUtils.getWebImage(result.getAd().getCloseimg(), -1, -1);
                     }
                    // A user with an empty grade class goes to NoClassV2Activity, and in that
                    // branch this activity is not finished.
                    if(result.getMyinfo().getGradeclass().equals("")){
                        NoClassV2Activity.show(LoginActivity.this);
                    }
                    else{
						SharedPreferences logs = LoginActivity.this.getSharedPreferences("logs", Context.MODE_MULTI_PROCESS);
						SharedPreferences.Editor editor = logs.edit();
						editor.putString("LastLoginTime", DateUtils.formatDate1(DateUtils.getNow()));
						// commit writes the "logs" preference synchronously before the next screen
						// is opened.
						editor.commit();
                        TabbedActivity.show(LoginActivity.this,default_page);
                        finish();
                    }
                    
                    
                } else {
                    App.showToast(result.getErrorInfo());
                }
            } else {
                App.showToast("登录失败");
            }
        }
    }

    private ProgressDialog progressDlg;

    public void displayLoadingDlg(String sMsg) {
        // A dialog that is already showing is reused and only its message changes, so repeated
        // calls never stack dialogs.
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.setMessage(sMsg);
        } else {
            progressDlg = new ProgressDialog(this);
            progressDlg.setMessage(sMsg);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(true);
            progressDlg.show();
        }
    }

    public void displayLoadingDlg(int resId) {
        displayLoadingDlg(getString(resId));
    }

    public void dismissLoadingDlg() {
        // Safe to call when no dialog was ever created or it is already closed.
        if (progressDlg != null && progressDlg.isShowing())
            progressDlg.cancel();
    }
}
