/*
 * Loads the editions for the user's uid from App and lets the user pick one. onCreate reads paths
 * and type, then Task_Get fetches the editions and builds one row per edition, with the name as
 * text and the code as hint. handler then swaps that list into the items container. Click reads
 * the code back from the hint: one fixed code returns at once, and any other opens
 * SelectUnitActivity, whose result 1 is passed on to this screen's caller.
 */
package net.fenrezo.shisheng.Activity.Upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.GetMyEditions;
import net.fenrezo.shisheng.model.re.RE_GetMyEditions;
import net.fenrezo.shisheng.utils.API;

/**
 * 选择版本/年级界面
 */
public class SelectEditionActivity extends Activity {

	private static final int SELECT_UNIT = 1;

	App app;
	Intent intent;
	private ProgressDialog progressDlg;

	public String paths = "";
	public String type = "";
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what carries the row count, so an empty list or a failed load (-1) leaves the rows
			// already shown untouched.
			if (msg.what > 0) {
				((LinearLayout) findViewById(R.id.items)).removeAllViews();
				((LinearLayout) findViewById(R.id.items)).addView((View)msg.obj);
			}
		}
	};

	public static void show(Activity activity, int requestCod, String paths, String type) {
		 Intent intent = new Intent () ;
		intent.putExtra("paths", paths);
		intent.putExtra("type", type);
		intent.setClass(activity, SelectEditionActivity.class);
		activity.startActivityForResult(intent,requestCod);
	}

	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (App) getApplicationContext();
		setContentView(R.layout.ac_selectedition);
		intent = getIntent();

		paths = intent.getStringExtra("paths");
		type = intent.getStringExtra("type");
		LoadEdition(null);
	}

	/**
	 * view is the control that triggered a retry, and it is hidden while loading; onCreate passes
	 * null.
	 */
	public void LoadEdition (View view ) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		new Task_Get().execute();
	}

	public void Back_OnClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void Click (View view) {
		// The edition code is read from the hint of R.id.edition, where onPostExecute stored it.
		String id = ((TextView)view.findViewById(R.id.edition)).getHint().toString();
		// For this code the received Intent is returned with unit and unitname added, so it still
		// carries paths and type; RESULT_FIRST_USER is 1, the same code this screen forwards from
		// unit selection.
		if (id.equals("000000000000000000000")) {
			intent.putExtra("unit", id);
			intent.putExtra("unitname", ((TextView)view.findViewById(R.id.edition)).getText().toString());
			setResult(RESULT_FIRST_USER,intent);
			finish();
		} else {
			SelectUnitActivity.show(this, SELECT_UNIT, paths, type, ((TextView) view.findViewById(R.id.edition)).getHint().toString());
		}
	}

	public void displayLoadingDlg(String sMsg) {
		// A dialog that is already showing only gets its text changed, so repeated calls do not
		// stack dialogs.
		if (null != progressDlg && progressDlg.isShowing()) {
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
		displayLoadingDlg(this.getString(resId));
	}

	public void dismissLoadingDlg() {
		if (null != progressDlg && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}

	private class Task_Get extends AsyncTask<String, String, RE_GetMyEditions> {

		@Override
		protected void onPreExecute() {
			displayLoadingDlg("加载中...");
			super.onPreExecute();
		}

		@Override
		protected RE_GetMyEditions doInBackground(String... params) {
			// Runs off the main thread; a null result marks a failed load.
			return API.getInstance().GetMyEditions(app.getUserInfo().getUid());
		}

		@Override
		protected void onPostExecute(final RE_GetMyEditions result) {
			super.onPostExecute(result);
			dismissLoadingDlg();

			Message msg = handler.obtainMessage();
			if (result != null) {

				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						SelectEditionActivity.this).inflate(R.layout.item_base,
						null);

				List<GetMyEditions> editions = result.getEditions();
				msg.what = editions.size();
				for (int i = 0; i < editions.size(); i++) {
					GetMyEditions edition = editions.get(i);
					View item = LayoutInflater.from(SelectEditionActivity.this)
							.inflate(R.layout.item_edition, null);
					TextView tv = (TextView)item.findViewById(R.id.edition) ;
					tv.setText(edition.getEname());
					tv.setHint(edition.getEcode());
					layout.addView(item);
				}
				msg.obj = layout;
			} else {
				msg.what = -1;
				App.showToast("加载失败");
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from unit selection is forwarded, with its data unchanged; any other
		// code keeps this screen open.
		if (requestCode == SELECT_UNIT && resultCode == 1) {
			setResult(1, data);
			finish();
		}
	}
}
