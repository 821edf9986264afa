/*
 * Lets the user type a class notice, pick target classes and send it. `Send_OnClick` requires
 * non-empty text and opens `SelectClassActivity` for a result. Result code 1 from that screen
 * starts `Task_Send` with the chosen classes and the text. `handler` then either re-enables the
 * send button after a failure, or records a stats event, notifies `TabbedActivity.main_handler`,
 * returns result 1 and finishes. Leaving with unsent text first asks through `DialogActivity`.
 */
package net.fenrezo.shisheng.Activity.Notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;

import java.util.Properties;

import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.utils.API;

public class NewClassNotifyActivity extends Activity {

	public static final int SELECT_CLASSES = 1;
	/**
	 * Request code for the leave-confirmation dialog, kept apart from `SELECT_CLASSES` in
	 * `onActivityResult`.
	 */
	public static final int BACK_ASK = 888880001;
	/**
	 * Passed on unchanged to `SelectClassActivity`; 0 when the launching intent has no "type"
	 * extra.
	 */
	public int type ;

	public static void show(Activity activity, int requestCode, int type) {
		Intent intent = new Intent(activity, NewClassNotifyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_class_notify);
		type = this.getIntent().getIntExtra("type", 0);
	}

	public void Back_OnClick(View view) {
		// Trimmed, so whitespace-only text counts as empty and the screen closes without asking.
		String sent = ((TextView) findViewById(R.id.homework_text)).getText().toString().trim();
		if(!TextUtils.isEmpty(sent)){
			DialogActivity.show(NewClassNotifyActivity.this, BACK_ASK, "提醒",
					"当前内容未提交，确认退出？", "", "取消", -1, "退出", -1);
		}else{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	public void Send_OnClick(View view) {
		String sent = ((TextView) findViewById(R.id.homework_text)).getText().toString().trim();;
		if(!TextUtils.isEmpty(sent)){
			SelectClassActivity.show(NewClassNotifyActivity.this, SELECT_CLASSES,type);
		}else{
			Toast.makeText(NewClassNotifyActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SELECT_CLASSES){
			if(resultCode==1){
				// The text is read again here, after class selection, and sent together with the
				// "classes" extra returned by the picker.
				new Task_Send().execute(new String[]{data.getStringExtra("classes"),((TextView) findViewById(R.id.homework_text)).getText().toString().trim()});
			}
		}else if(requestCode == BACK_ASK) {
			// Only result code 2 from the dialog confirms leaving; any other result keeps the
			// screen open.
			if(resultCode==2){
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
	
	private class Task_Send extends
	AsyncTask<String, String , Result> {

		@Override
		protected void onPreExecute() {
			displayLoadingDlg("发送中...");
			// Blocks repeated sends while the request runs; only the failure path turns the button
			// back on.
			findViewById(R.id.praising_btn).setEnabled(false);
			super.onPreExecute();
		};
		@Override
		protected Result doInBackground(String... params) {
			return API.getInstance().getSetNotice(((App) getApplicationContext()).getUserInfo().getUid(),  params[0],params[1]);
		}
		
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			dismissLoadingDlg();
			Message msg = handler.obtainMessage();
			msg.what = SEND;
			msg.arg1 = 0;
			// A null reply or any state other than "1" is reported to the handler as failure
			// (`arg1` 0).
			if(result!=null && "1".equals(result.getState())){
				//发送成功
				msg.arg1 = 1;
			}
			handler.sendMessage(msg);
		}
		
	}
	private static final int SEND = 1;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND:
				if (msg.arg1 == 0){
					Toast.makeText(NewClassNotifyActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
					findViewById(R.id.praising_btn).setEnabled(true);
				}else if (msg.arg1 == 1) {
					Properties prop = new Properties();
					prop.setProperty("uid",((App) getApplicationContext()).getUserInfo().getUid());
					StatService.trackCustomKVEvent(NewClassNotifyActivity.this,"fbtz", prop);
					// Tells the main tabbed screen through its static handler that a message was
					// sent.
					android.os.Message m = TabbedActivity.main_handler
							.obtainMessage();
					m.what = TabbedActivity.S_MESSAGE_SUCCES;
					TabbedActivity.main_handler.sendMessage(m);

					// Result 1 tells the caller that the notice was published.
					setResult(1);
					finish();
				}
				break;
			}
		}
	};

	private ProgressDialog progressDlg = null;

	public void displayLoadingDlg(String sMsg) {
		// A dialog that is already showing is reused with the new text, so repeated calls never
		// stack dialogs.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.setMessage(sMsg);
		} else {
			progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(sMsg);
			progressDlg.setIndeterminate(true);
			// The user can dismiss the dialog, but the running task continues and later calls
			// `dismissLoadingDlg` on it.
			progressDlg.setCancelable(true);
			progressDlg.show();
		}
	}

	public void displayLoadingDlg(int resId) {
		displayLoadingDlg(getString(resId));
	}

	public void dismissLoadingDlg() {
		if (progressDlg != null && progressDlg.isShowing())
			progressDlg.cancel();
	}
}
