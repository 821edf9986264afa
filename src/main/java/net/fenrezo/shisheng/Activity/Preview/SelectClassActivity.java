/*
 * Lets the user choose one or more classes, grouped under grade headers, and returns their IDs and
 * names to the caller. The Type extra picks the header: picture, video or audio homework, or
 * otherwise a class notice with the homework panel hidden. Task_LoadClass builds the grade and
 * class views from the application's class list. The IDs of checked classes are kept in selects,
 * which both Click and the GradeView callback update. OK_OnClick joins the selected IDs and names
 * in class-list order and returns result code 1.
 */
package net.fenrezo.shisheng.Activity.Preview;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.ClassInfo;
import net.fenrezo.shisheng.ui.ClassView;
import net.fenrezo.shisheng.ui.GradeView;

public class SelectClassActivity extends Activity implements GradeView.GradeViewListener {
	public static int N_PERSON = 15;
	public static int N_CLASS = 10;
	/**
	 * Type codes compared against the "Type" extra in onCreate; any other value shows the
	 * class-notice layout.
	 */
	public static int H_PIC=21;
	public static int H_VIDEO=23;
	public static int H_AUDIO=22;
	private static final int UPDATE = 1;
	private static final int SEND_HOMEWORK = 2;
	private static final int SEND_NOTIFY = 3;
	public int type;
	/**
	 * IDs of the checked classes, as returned by getGradeClass and getClassid.
	 */
	private ArrayList<String> selects = new ArrayList<String>();
	private App app;
	Intent intent;
	private ProgressDialog progressDlg;

	public static void show(Activity activity, int code,int type) {
		Intent it = new Intent(activity, SelectClassActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("Type", type);
		activity.startActivityForResult(it, code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_selectclass);

		// The starting intent is kept and reused as the result intent, so the result also carries
		// its original extras.
		intent = getIntent();
		((TextView) findViewById(R.id.tv_title)).setText("电子作业");
		type=intent.getIntExtra("Type", 0);
		if(type==H_PIC){
			((ImageView)findViewById(R.id.message_logo)).setImageResource(R.drawable.ic_home_new_photo);
			((TextView)findViewById(R.id.homework_type)).setText("图像作业");
			((TextView)findViewById(R.id.homework_info)).setText("老师布置了一个题目，由学生拍摄图片完成作业。");
		}else if(type==H_VIDEO){
			((ImageView)findViewById(R.id.message_logo)).setImageResource(R.drawable.ic_home_new_video);
			((TextView)findViewById(R.id.homework_type)).setText("录像作业");
			((TextView)findViewById(R.id.homework_info)).setText("老师布置了一个题目，由学生拍摄一段视频完成作业。");
		}else if(type==H_AUDIO){
			((ImageView)findViewById(R.id.message_logo)).setImageResource(R.drawable.ic_home_new_audio);
			((TextView)findViewById(R.id.homework_type)).setText("录音作业");
			((TextView)findViewById(R.id.homework_info)).setText("老师布置了一个题目，由学生录一段声音完成作业。");
		}else{
			findViewById(R.id.info_homework).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_title)).setText("班级通知");
		}
		
		((Button)findViewById(R.id.btn_select_all)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exact class comparison: a Button subclass would not pass this check.
				if(v.getClass()==Button.class){
					boolean check=false;
					// Only the literal label "全选" selects all; any other label clears every class.
					if(((Button)v).getText().toString().equals("全选"))
						check=true;
					LinearLayout l=(LinearLayout)findViewById(R.id.items);
					// Only the first child of items is searched, and its GradeView children are
					// each set.
					if(l.getChildCount()>0 && l.getChildAt(0).getClass()==LinearLayout.class){
						LinearLayout li=(LinearLayout)l.getChildAt(0);
						for(int i=0;i<li.getChildCount();i++){
							if(li.getChildAt(i).getClass()==GradeView.class){
								((GradeView)li.getChildAt(i)).select_All(check);
							}
						}
					}
				}
			}
		});

		app = (App) getApplicationContext();
		new Task_LoadClass().execute();
	}

	public void Back_OnClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Appends the LinearLayout carried in msg.obj to items on the thread whose looper created this
	 * handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE) {
				((LinearLayout) findViewById(R.id.items)).addView((LinearLayout) msg.obj);
			}
		}
	};

	public void OK_OnClick(View v) {
		// With nothing selected, a toast is shown and the screen stays open.
		if (selects.size() <= 0) {
			Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
		} else {
			List<ClassInfo> classes = app.getArrClassInfos();
			String c="",classesName="";
			// Walks the app's class list rather than selects, so order follows that list and
			// unknown IDs drop out; ids 1,2,3 named X,Y,Z with selects [3,1] give "1,3" and "X、Z".
			for(int i=0;i<classes.size();i++){
				if(selects.contains(classes.get(i).getGradeClass())){
					if(!c.equals(""))
						c+=",";
					c+=classes.get(i).getGradeClass();
					
					if(!classesName.equals(""))
						classesName+="、";
					classesName+=classes.get(i).getName();
				}
			}
			intent.putExtra("classes",c);
			intent.putExtra("classesName", classesName);
			setResult(1,intent);
			finish();
		}
	}

	public void Click(View v) {
		String id = ((TextView) v.findViewById(R.id.class_name)).getHint().toString();
		// Toggles the row's ID in selects and sets its checkbox to match.
		if (selects.contains(id)) {
			selects.remove(id);
			((CheckBox) v.findViewById(R.id.class_chk)).setChecked(false);
		} else {
			selects.add(id);
			((CheckBox) v.findViewById(R.id.class_chk)).setChecked(true);
		}
	}

	private class Task_LoadClass extends AsyncTask<String, String, LinearLayout> {
		@Override
		protected void onPreExecute() {
			displayLoadingDlg("加载中...");
			super.onPreExecute();
		}
		
		@Override
		protected LinearLayout doInBackground(String... params) {
			LinearLayout items = (LinearLayout) LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.item_base, null);
			List<ClassInfo> classes = app.getArrClassInfos();
			GradeView gradeView = null;
			if (classes.size() > 0) {
				for (int i = 0; i < classes.size(); i++) {
					// A new grade header starts whenever the grade differs from the previous
					// class, so a grade that reappears later in the list gets a second header.
					if (gradeView == null || !gradeView.getGradeid().equals(classes.get(i).getGrade())) {
						gradeView = GradeView.create(SelectClassActivity.this, classes.get(i).getGrade(),classes.get(i).getGradeName());
						items.addView(gradeView);
						// Registers this activity so class checks reach OnClassViewCheckChanged.
						gradeView.setListener(SelectClassActivity.this);
					}
					gradeView.addClass(classes.get(i).getGradeClass(), classes.get(i).getName());
				}
			}
			return items;
		}

		@Override
		protected void onPostExecute(LinearLayout result) {
			super.onPostExecute(result);
			((LinearLayout) findViewById(R.id.items)).addView(result);
			dismissLoadingDlg();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result 1 from either sender closes this screen with result 1 and no data.
		if (requestCode == SEND_HOMEWORK) {
			if (resultCode == 1) {
				setResult(1);
				finish();
			}
		}else if(requestCode==SEND_NOTIFY){
			if(resultCode==1){
				setResult(1);
				finish();
			}
		}
	}

	@Override
	public void OnClassViewCheckChanged(GradeView gradeView,ClassView classView, boolean chk) {
		// Adds or removes only on a real change, so selects never holds duplicates.
		if (chk && !selects.contains(classView.getClassid())) {
			selects.add(classView.getClassid());
		} else if (!chk && selects.contains(classView.getClassid())) {
			selects.remove(classView.getClassid());
		}
		
		// The label flips to "取消" only when every class is selected; e.g. 10 of 10 checked makes
		// the next press clear all.
		if(selects.size()==app.getArrClassInfos().size())
			((Button)findViewById(R.id.btn_select_all)).setText("取消");
		else
			((Button)findViewById(R.id.btn_select_all)).setText("全选");
	}
	
	public void displayLoadingDlg(String sMsg) {
		// An already showing dialog is reused and only its message changes.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.setMessage(sMsg);
		} else {
			progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(sMsg);
			progressDlg.setIndeterminate(true);
			// Cancelable, so back dismisses the dialog while loading continues.
			progressDlg.setCancelable(true);
			progressDlg.show();
		}
	}

	public void displayLoadingDlg(int resId) {
		displayLoadingDlg(this.getString(resId));
	}

	/**
	 * 停止载入动画
	 */
	public void dismissLoadingDlg() {
		// Cancels only a showing dialog; calling this with none open does nothing.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}
}
