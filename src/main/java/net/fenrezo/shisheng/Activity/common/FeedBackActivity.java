/*
 * Collects free-text feedback, sends it to the server on a background thread, and reports the
 * outcome on the main thread. Send_OnClick checks the trimmed text, disables the clicked view and
 * starts Task_Send. That task shows the progress dialog, prefixes device details to the text,
 * calls the feedback API, then dismisses the dialog. It then posts a SEND message whose arg1 tells
 * the handler whether to finish the screen or allow a retry.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.utils.API;

public class FeedBackActivity extends Activity {

	/**
	 * Runs on the main thread. It receives the message built in Task_Send.onPostExecute: arg1 1
	 * toasts success and closes the screen, while arg1 0 toasts failure and re-enables
	 * praising_btn so the user can send again.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SEND) {
				if (msg.arg1 == 0) {
					Toast.makeText(FeedBackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					findViewById(R.id.praising_btn).setEnabled(true);
				} else if (msg.arg1 == 1) {
					Toast.makeText(FeedBackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		};
	};

	/**
	 * The only message code the handler reacts to; messages with any other what value are ignored.
	 */
	private static final int SEND = 1;

	public static void show(Context context) {
		Intent intent = new Intent(context, FeedBackActivity.class);
		// With CLEAR_TOP, an instance already in the task is brought forward and the activities
		// above it are cleared, instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ac_feedback);

	}

	public void Back_OnClick(View view) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void Send_OnClick(View view) {
		String sContent = ((TextView) findViewById(R.id.fankui_text)).getText().toString().trim();
		// Whitespace-only input trims to empty and gets the prompt toast. Disabling the clicked
		// view blocks a second submission while the task runs.
		if (!TextUtils.isEmpty(sContent)) {
			view.setEnabled(false);
			new Task_Send().execute( sContent );
		} else {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		}
	}

	private class Task_Send extends AsyncTask<String, String, Result> {
		protected void onPreExecute() {
			displayLoadingDlg("发送中...");
			super.onPreExecute();
		}

		protected Result doInBackground(String... sContents) {
			// Builds "[Android]<release>[Mobel]<brand> <model><device>|<text>"; model and device
			// are joined with no separator between them.
			String sFeedback = "[Android]" + Build.VERSION.RELEASE + "[Mobel]" + Build.BRAND + " " + Build.MODEL + Build.DEVICE + "|" + sContents[0];
			Result re = API.getInstance().getSetFeedBack(((App) getApplicationContext()).getUserInfo().getUid(), sFeedback);
			return re;
		}

		protected void onPostExecute(Result re) {
			super.onPostExecute(re);

			dismissLoadingDlg();

			Message msg = handler.obtainMessage();
			msg.what = SEND;
			msg.arg1 = 0;
			// Only a non-null result whose state is exactly "1" counts as success; a null result
			// or any other state leaves arg1 at 0.
			if (re != null && "1".equals(re.getState())) {
				msg.arg1 = 1;
			}
			handler.sendMessage(msg);
		}
	}

	private ProgressDialog progressDlg;

	public void displayLoadingDlg(String sMsg) {
		// If a dialog is already showing, only its message is replaced; otherwise a new
		// cancelable, indeterminate dialog is created and shown.
		if (progressDlg == null || !progressDlg.isShowing()) {
			progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(sMsg);
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(true);
			progressDlg.show();
		} else {
			progressDlg.setMessage(sMsg);
		}
	}

	public void displayLoadingDlg(int resId) {
		displayLoadingDlg(getString(resId));
	}

	public void dismissLoadingDlg() {
		// Cancels only a dialog that exists and is showing, so calling this twice or before any
		// display does nothing.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}

}
