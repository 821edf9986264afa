/*
 * Lists the units of one edition and returns the chosen unit's code and name. show passes paths,
 * type and edition; Task_Get fetches the units for the user's uid and that edition, and handler
 * swaps the built list into the items container. Only rows whose code is longer than 19 characters
 * can be chosen. When such a row gains focus it checks its box and records select_unit and
 * select_unitname, which UpLoad returns with result code 1. When type is resource, the confirm
 * button reads 修改 and a different Intent carries the result.
 */
package net.fenrezo.shisheng.Activity.Upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.GetMyEditionUnits;
import net.fenrezo.shisheng.model.re.RE_GetMyEditionUnits;
import net.fenrezo.shisheng.utils.API;

/**
 * 选择课程界面
 */
public class SelectUnitActivity extends Activity {

	App app;
	Intent intent;
	private ProgressDialog progressDlg;

	public String paths = "";
	public String type = "";
	public String edition = "";
	public String select_unit;
	public String select_unitname;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				((LinearLayout) findViewById(R.id.items)).removeAllViews();
				((LinearLayout) findViewById(R.id.items)).addView((View)msg.obj);
			}
		}
	};

	public static void show(Activity activity, int requestCod, String paths, String type, String edition) {
		 Intent intent = new Intent () ;
		intent.putExtra("paths", paths);
		intent.putExtra("type", type);
		intent.putExtra("edition", edition);
		intent.setClass(activity, SelectUnitActivity.class);
		activity.startActivityForResult(intent,requestCod);
	}

	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (App) getApplicationContext();
		setContentView(R.layout.ac_selectunit);
		intent = getIntent();

		paths = intent.getStringExtra("paths");
		type = intent.getStringExtra("type");
		edition = intent.getStringExtra("edition");
		if (type.equals("resource")) {
			((TextView)findViewById(R.id.btn_upload)).setText("修改");
		} else {
			((TextView)findViewById(R.id.btn_upload)).setText("上传");
		}
		LoadEditionUnit(null);
	}

	public void LoadEditionUnit (View view ) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		new Task_Get().execute();
	}

	public void Back_OnClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void UpLoad (View view) {
		// Nothing is returned until a selectable row has been focused at least once.
		if (select_unit == null || TextUtils.isEmpty(select_unit)) {
			Toast.makeText(this, "请选择课程", Toast.LENGTH_SHORT).show();
		} else {
			// For resource a fresh Intent holds only unit and unitname; otherwise the received
			// Intent is reused, so the result also carries paths, type and edition.
			if (type.equals("resource")) {
				Intent intent = new Intent();
				intent.putExtra("unit", select_unit);
				intent.putExtra("unitname", select_unitname);
				setResult(1, intent);
				finish();
			} else {
				intent.putExtra("unit", select_unit);
				intent.putExtra("unitname", select_unitname);
				setResult(1, intent);
				finish();
			}
		}
	}

	public void displayLoadingDlg(String sMsg) {
		// A dialog that is already showing only gets new text, so repeated calls do not stack
		// dialogs.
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

	private class Task_Get extends AsyncTask<String, String, RE_GetMyEditionUnits> {

		@Override
		protected void onPreExecute() {
			displayLoadingDlg("加载中...");
			super.onPreExecute();
		}

		@Override
		protected RE_GetMyEditionUnits doInBackground(String... params) {
			// Runs off the main thread; a null result leads to the failure toast.
			return API.getInstance().GetMyEditionUnits(app.getUserInfo().getUid(), edition);
		}

		@Override
		protected void onPostExecute(final RE_GetMyEditionUnits result) {
			super.onPostExecute(result);
			dismissLoadingDlg();

			Message msg = handler.obtainMessage();
			if (result != null) {

				LinearLayout layout = (LinearLayout) LayoutInflater.from(SelectUnitActivity.this).inflate(R.layout.item_base, null);

				List<GetMyEditionUnits> editions = result.getUnits();
				// what is the number of all units, not only the selectable rows, and handler
				// replaces the list only when it is above zero.
				msg.what = editions.size();
				for (int i = 0; i < editions.size(); i++) {
					GetMyEditionUnits unit = editions.get(i);
					// Codes longer than 19 characters get the selectable layout; shorter ones get
					// item_unit_1 with no listeners, so they cannot be chosen.
					if (unit.getUcode().length() > 19) {
						View item = LayoutInflater.from(SelectUnitActivity.this).inflate(R.layout.item_unit_2, null);
						TextView tv = (TextView) item.findViewById(R.id.unit);
						tv.setText(unit.getUname());
						tv.setHint(unit.getUcode());
						layout.addView(item);
						// The empty click listener makes the row clickable; selection itself
						// follows focus changes.
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
							}
						});
						item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							public void onFocusChange(View arg0, boolean arg1) {
								// Losing focus unchecks the box but keeps select_unit, so the row
								// focused last stays the selection.
								if (arg1) {
									((CheckBox) arg0.findViewById(R.id.check)).setChecked(true);
									select_unit = ((TextView)arg0.findViewById(R.id.unit)).getHint().toString();
									select_unitname = ((TextView)arg0.findViewById(R.id.unit)).getText().toString();
								} else {
									((CheckBox) arg0.findViewById(R.id.check)).setChecked(false);
								}
							}
						});
					} else {
						View item = LayoutInflater.from(SelectUnitActivity.this).inflate(R.layout.item_unit_1, null);
						TextView tv = (TextView) item.findViewById(R.id.unit);
						tv.setText(unit.getUname());
						tv.setHint(unit.getUcode());
						layout.addView(item);
					}
				}
				msg.obj = layout;
			} else {
				msg.what = -1;
				App.showToast("加载失败");
			}
			// The message is sent even on failure; with what set to -1 it changes nothing.
			handler.sendMessage(msg);
		}
	}

}
