/*
 * Full-window comment editor, opened for a result. show supplies the hint, the send-button text
 * and two ids, and onCreate copies them into the views and fields. Sending non-empty text starts
 * Task_Comment, which shows a loading dialog, posts the comment through API on a background thread
 * with the current user's uid, and on state "1" returns the response data with result code 1.
 * Back_OnClick returns RESULT_CANCELED.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.re.RE_SetFeedComment;
import net.fenrezo.shisheng.utils.API;

public class SendCommentActivity extends BaseActivity {
	Intent intent;
	String anotherUserid;
	String quanId;
	public static void show(Activity con,int requestCode, String hint,String str,String anotherid,String quanid) {
		Intent intent = new Intent(con, SendCommentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("anotherid", anotherid);
		intent.putExtra("quanid", quanid);
		intent.putExtra("hint", hint);
		intent.putExtra("str", str);
		con.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_send_comment);
		getWindow().setLayout(-1, -1);//宽度和高度均填满父控件
		intent = getIntent();
		EditText text = (EditText) findViewById(R.id.comment_text);
		text.setHint(intent.getStringExtra("hint"));
		Button btn = (Button) findViewById(R.id.btn_send);
		btn.setText(intent.getStringExtra("str"));
		anotherUserid = intent.getStringExtra("anotherid");
		quanId = intent.getStringExtra("quanid");
	}

	public void Back_OnClick(View view) {
		setResult(RESULT_CANCELED);
		this.finish();
	}

	public void Send_Comment(View view) {
		EditText edit = (EditText) findViewById(R.id.comment_text);
		String text = edit.getText().toString();
		// Empty text only shows a prompt toast, and nothing is sent.
		if (TextUtils.isEmpty(text))
			Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
		else new Task_Comment().execute(((EditText) findViewById(R.id.comment_text)).getText().toString());
	}
	public class Task_Comment extends AsyncTask<String, String, RE_SetFeedComment>{
		private String content="";
		@Override
		protected void onPreExecute() {
			displayLoadingDlg("发送中...");
			super.onPreExecute();
		}
		@Override
		protected RE_SetFeedComment doInBackground(String... strings) {
			content=strings[0];
			// Runs off the main thread. The sender is the logged-in user held by App, and
			// anotherUserid and quanId come from the launching intent.
			return API.getInstance().setFeedComment(((App) getApplicationContext()).getUserInfo().getUid(),anotherUserid,quanId,content);
		}
		@Override
		protected void onPostExecute(RE_SetFeedComment request) {
			super.onPostExecute(request);
			dismissLoadingDlg();
			// A null response or any state other than "1" counts as a failure: the dialog is
			// closed, a failure toast is shown and the screen stays open for another try.
			if(request!=null && request.getState().equals("1")){
				// The response data goes back to the caller in the "data" extra of the launching
				// intent.
				intent.putExtra("data",request.getData());
				setResult(1,intent);
				SendCommentActivity.this.finish();
			} else {
				Toast.makeText(SendCommentActivity.this, "评论失败",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
