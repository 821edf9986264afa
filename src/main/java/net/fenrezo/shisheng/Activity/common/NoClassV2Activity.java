/*
 * First-run setup screen where a teacher with no class picks a main subject and one class. Saving
 * both opens the tabbed main screen. onCreate starts Task_LoadClasses, which fetches the subjects
 * into rows of three CourseViews and loads grade and class data into re_getClasses. Picking a
 * subject writes its name as the course text and its id as the hint. The class picker result
 * writes a composed class code into my_class's hint. btn_login sends both hints to Task_Seting,
 * which saves them, reloads the teacher's classes into App and moves on.
 */
package net.fenrezo.shisheng.Activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.NoClassActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.model.ClassInfo;
import net.fenrezo.shisheng.model.Grade;
import net.fenrezo.shisheng.model.Subject;
import net.fenrezo.shisheng.model.re.RE_GetClasses;
import net.fenrezo.shisheng.model.re.RE_Login;
import net.fenrezo.shisheng.model.re.RE_Subjects;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.ui.CourseView;
import net.fenrezo.shisheng.utils.API;

public class NoClassV2Activity extends BaseActivity implements View.OnClickListener, CourseView.OnCourseListener {

	protected static final int ADD_CLASS = 2;
	protected App app;
	/**
	 * Saves the chosen subject and class, then reloads the class list. The two hints arrive as
	 * params[0] and params[1].
	 */
	public class Task_Seting extends AsyncTask<String, String, RE_Login> {
		Result result1;
		Result result2;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			displayLoadingDlg("设置中...");
		}

		@Override
		protected RE_Login doInBackground(final String... params) {
			// The two calls run one after the other on the worker thread; addClass runs even if
			// changeCourse failed.
			result1 = API.getInstance().changeCourse( app.getUserInfo().getUid(), params[0]);
			result2 = API.getInstance().addClass( app.getUserInfo().getUid(), params[1]);

			RE_Login re = null;

			// Classes are reloaded only if changeCourse returned state "1" and addClass returned
			// "1" or "2". Otherwise the task returns null and the failure toast follows.
			if (result1 != null && result2 != null && result1.getState().equals("1") && (result2.getState().equals("1") || result2.getState().equals("2"))) {
				re = API.getInstance().GetMyClasses(app.getUserInfo().getUid());
			}

			return re;
		}

		@Override
		protected void onPostExecute(final RE_Login s) {
			super.onPostExecute(s);

			dismissLoadingDlg();
			// Success needs state "1" and at least one class; an empty list counts as failure.
			if (s != null && s.getState().equals("1") && s.getMyclass() != null && s.getMyclass().size() > 0) {
				final List<ClassInfo> classInfos = s.getMyclass();
				app.setArrClassInfos(s.getMyclass());

				String gradeclass = "";
				// Joins the grade-class values with commas: classes "A" and "B" give "A,B".
				for ( ClassInfo classInfo :classInfos) {
					if( !TextUtils.isEmpty(gradeclass) )
						gradeclass +=",";
					gradeclass+= classInfo.getGradeClass() ;
				}
				app.getUserInfo().setGradeclass( gradeclass );
				TabbedActivity.show(NoClassV2Activity.this, 0);
				NoClassV2Activity.this.finish();
			} else {

				Toast.makeText(NoClassV2Activity.this, "设置失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

	public class Task_LoadClasses extends AsyncTask<String, String, String> {

		/**
		 * Filled on the worker thread and added to the courses container in onPostExecute.
		 */
		List<View> lines = new LinkedList<View>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... params) {

			final RE_Subjects re = API.getInstance().getCourses("");
			if (re != null && "1".equals(re.getState()) && re.getSubjects() != null) {
				View line = null;
				int n = 0;
				for (final Subject temp : re.getSubjects()) {
					// A new row starts at every third subject: subjects 0–2 fill row 1 and subject
					// 4 lands in course_2 of row 2 (4 % 3 = 1).
					if (line == null || n % 3 == 0) {
						line = LayoutInflater.from(NoClassV2Activity.this).inflate(R.layout.line_select_course, null);
						lines.add(line);
					}

					if (n % 3 == 0)
						((CourseView) line.findViewById(R.id.course_1)).setData(temp.getId(), temp.getName(), NoClassV2Activity.this);
					else if (n % 3 == 1)
						((CourseView) line.findViewById(R.id.course_2)).setData(temp.getId(), temp.getName(), NoClassV2Activity.this);
					else if (n % 3 == 2)
						((CourseView) line.findViewById(R.id.course_3)).setData(temp.getId(), temp.getName(), NoClassV2Activity.this);

					n++;
				}
			}

			// Class data is fetched only while still null, so a second run reuses the earlier
			// response.
			if( re_getClasses == null  )
				re_getClasses = API.getInstance().getClasses();
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			// With no subject rows or no class data, the screen hands over to NoClassActivity.
			if (lines == null || lines.size() == 0 || re_getClasses == null) {
				NoClassActivity.show(NoClassV2Activity.this);
				NoClassV2Activity.this.finish();
			}

			((LinearLayout) findViewById(R.id.courses)).removeAllViews();
			for (final View line : lines) {
				((LinearLayout) findViewById(R.id.courses)).addView(line);
			}

		}
	}


	/**
	 * The currently checked subject view; onCheckedChanged uses it so only one subject stays
	 * checked.
	 */
	CourseView checked = null;

	public static void show(Context context) {
		Intent intent = new Intent(context, NoClassV2Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	/**
	 * Written by Task_LoadClasses and read by the my_class click and onActivityResult; until it is
	 * set, tapping my_class does nothing.
	 */
	RE_GetClasses re_getClasses = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_no_class);

		app = (App)getApplicationContext();
		((TextView)findViewById( R.id.teacher_name )).setText( ("尊敬的" + app.getUserInfo().getName() + "老师，请您设置主授科目和班级。").replace("老师老师","老师") );
		findViewById( R.id.btn_login ).setOnClickListener( NoClassV2Activity.this );
		findViewById( R.id.course ).setOnClickListener( this );
		findViewById( R.id.my_class ).setOnClickListener(this);
		new Task_LoadClasses().execute();
	}

	@Override
	public void onClick(View view) {
		if( view == null )
			return;
		if( view.getId()== R.id.btn_login ){
			// Both visible fields must be non-empty, but the values sent are the hints: the
			// subject id and the composed class code.
			if( TextUtils.isEmpty( ((TextView)findViewById(R.id.course)).getText().toString() ) || TextUtils.isEmpty( ((TextView)findViewById( R.id.my_class )).getText().toString() ) ){
				Toast.makeText(this,"请先设置科目和班级",Toast.LENGTH_SHORT).show();
				return;
			}
			new Task_Seting().execute( ((TextView)findViewById( R.id.course )).getHint().toString(), ((TextView)findViewById( R.id.my_class )).getHint().toString() );
		}else if( view.getId() == R.id.course ){
			// Shows the subject grid and hides the save button; onCheckedChanged restores the
			// button once a subject is chosen.
			findViewById(R.id.courses).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_login).setVisibility(View.GONE);
			return;
		}else if( view.getId() == R.id.my_class) {
			if( re_getClasses != null && "1".equals(re_getClasses.getState()) ){
				final int max =  re_getClasses.getClassMax();
				// Grade names come from the keys of the grades map, in that map's key order, and
				// are passed with the class maximum to SelectClassActivity.
				final String[] garges = new String[re_getClasses.getGrades().size()];
				re_getClasses.getGrades().keySet().toArray(garges);
				SelectClassActivity.show( NoClassV2Activity.this, ADD_CLASS, garges, max);
			}
		}
	}

	@Override
	public void onCheckedChanged(final CourseView view, final boolean isChecked) {
		if( isChecked ){
			// Unchecks the previously selected view when a different one is checked; uncheck
			// events are ignored.
			if( checked != null )
				if(  checked != view )
					checked.setChecked( false );
			checked = view;
			findViewById(R.id.courses).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
			((TextView)findViewById( R.id.course )).setText( view.getText().toString() );
			((TextView)findViewById( R.id.course )).setHint( view.getCourseId() );
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case ADD_CLASS:
				// A positive result code is the chosen class number. Grade id 7 and class 12 give
				// "%d%03d" → "7012" as the hint, and the text shows the grade name followed by
				// "12班".
				if( resultCode > 0 ){
					String garge = data.getStringExtra( "Grade" );
					int g = re_getClasses.getGrades().get( garge ).getId();
					String gc = String.format( "%d%03d", g, resultCode );
					((TextView)findViewById( R.id.my_class )).setText( garge+ resultCode+"班");
					((TextView)findViewById( R.id.my_class )).setHint( gc );
				}
				break;
		}
	}
}
