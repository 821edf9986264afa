package net.fenrezo.shisheng.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import net.fenrezo.shisheng.ActivityMannager;
import net.fenrezo.shisheng.App;

/**
 * Base of the app's screens. It sets no content, so subclasses can still request window features
 * after super.onCreate, and it registers each screen with ActivityMannager so logout can close
 * them all.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tagged by class, so a newer screen of the same class replaces the older entry.
		ActivityMannager.getInstance().addActivity(getClass().getName(), this);
	}

	public App getApp() {
		return (App) getApplicationContext();
	}

	private ProgressDialog progressDlg;

	public void displayLoadingDlg(String sMsg) {
		// If a dialog is already showing, only its message is replaced, so repeated calls never
		// stack dialogs.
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
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}
}
