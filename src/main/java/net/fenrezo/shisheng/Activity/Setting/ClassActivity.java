/*
 * Shows and edits the user's teaching course and class list. On creation, Task_LoadClasses runs
 * off the main thread and fetches four things: the user's current course, the full course list,
 * the grade list and the user's classes. Its onPostExecute then fills the course picker with rows
 * of three CourseViews and the class panel with rows of two cells. Picking a course goes through
 * onCheckedChanged and the submit button to Task_SetCourse. Adding a class goes
 * SelectClassActivity → onActivityResult → Task_AddClass, and deleting goes DialogActivity →
 * Task_DelClass; each reloads on success. The flag field becomes the result code returned to the
 * caller.
 */
package net.fenrezo.shisheng.Activity.Setting;

import android.app.Activity;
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
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.SelectClassActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.ClassInfo;
import net.fenrezo.shisheng.model.Subject;
import net.fenrezo.shisheng.model.re.RE_GetClasses;
import net.fenrezo.shisheng.model.re.RE_Login;
import net.fenrezo.shisheng.model.re.RE_Subjects;
import net.fenrezo.shisheng.ui.CourseView;
import net.fenrezo.shisheng.utils.API;

public class ClassActivity extends BaseActivity implements View.OnClickListener, CourseView.OnCourseListener {
    protected App app;
    /**
     * The user's own course list. It is refetched on every load, and its first entry is what the
     * my_course view shows.
     */
    RE_Subjects my_subject;
    /**
     * Result code handed back by Back_OnClick. It stays 0 unless an add or delete task has
     * started, and then it is set to 1 whatever the task's outcome.
     */
    protected int flag = 0;

    /**
     * The single course currently selected in the picker. It may still point at a view that has
     * since been unchecked, so callers also test isChecked().
     */
    CourseView checked=null;

    /**
     * The delete button last tapped; onActivityResult reads its hint once the confirmation dialog
     * returns.
     */
    protected View action_view = null;

    /**
     * Started for a result, so the caller receives flag when the user backs out.
     */
    public static void show(Activity context, int code) {
        Intent i = new Intent(context, ClassActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(i, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ac_class);

        app = (App) getApplicationContext();

        findViewById(R.id.submit_course).setOnClickListener(this);
        findViewById(R.id.course).setOnClickListener(this);
        findViewById(R.id.my_course).setOnClickListener(this);

        new Task_LoadClasses().execute();
    }

    public void Null_Click(View v) {

    }

    /**
     * Hides the tapped view itself rather than some other view.
     */
    public void Hide_This(View v) {
        v.setVisibility(View.GONE);
    }

    public void Back_OnClick(View view) {
        setResult(flag);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            if (view.getId() == R.id.my_course) {
                findViewById(R.id.course_select_pan).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.course)).setText(((TextView) findViewById(R.id.my_course)).getText().toString());

                // On reopening the picker, clears a leftover selection unless it is the course
                // already saved; my_course's hint holds that course's id, set after loading or
                // after a successful change.
                if (checked != null && !checked.getCourseId().equals(((TextView) findViewById(R.id.my_course)).getHint().toString())) {
                    checked.setChecked(false);
                }
            }

            else if (view.getId() == R.id.my_class) {
            }

            else if (view.getId() == R.id.submit_course) {
                if (checked != null && checked.isChecked()) {
                    // Re-submitting the course already shown sends no request; either way the
                    // picker closes below.
                    if (checked.getText().toString().equals(((TextView) findViewById(R.id.my_course)).getText().toString())) {
                    } else {
                        new Task_SetCourse().execute(checked.getCourseId());
                    }
                }
                findViewById(R.id.course_select_pan).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CourseView courseView, boolean isChecked) {
        // Only check events are handled, giving single selection. Checking a new CourseView
        // unchecks the previous one, and re-checking the same view keeps it.
        if (isChecked) {
            if (checked != null) {
                if (checked == courseView) {

                } else {
                    checked.setChecked(false);
                }
            }
            checked = courseView;

            ((TextView) findViewById(R.id.course)).setText(courseView.getText().toString());
        }
    }

    /**
     * Remembers the tapped button so that, once the dialog confirms, its hint (the class's
     * grade-class code) identifies what to delete.
     */
    public void Click_Del(View v) {
        action_view=v;
        DialogActivity.show(ClassActivity.this, DELETE_CLASS_ASK, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }

    public void Click_Class(View v){
        // Only a cell with no hint opens the add flow. Filled class cells carry their grade-class
        // code as hint, so tapping them does nothing.
        if( ((TextView)v).getHint()==null || TextUtils.isEmpty(((TextView)v).getHint().toString())) {
            if(re_getClasses!=null){
                // "1" is the success state used by every response in this class. The grade map's
                // keys become the grade names offered by the picker.
                if("1".equals(re_getClasses.getState())) {
                    int classMax=re_getClasses.getClassMax();
                    String[] grades=new String[re_getClasses.getGrades().size()];
                    re_getClasses.getGrades().keySet().toArray(grades);
                    SelectClassActivity.show(ClassActivity.this, ADD_CLASS,grades,classMax);
                }
            }
        }
        else{

        }
    }

    protected static final int DELETE_CLASS_ASK = 1;
    protected static final int ADD_CLASS = 2;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DELETE_CLASS_ASK) {
            // Result code 2 from the confirmation dialog means proceed with deletion; any other
            // code leaves the class in place.
            if (resultCode == 2) {
                if(action_view!=null) {
                    String cid = ((TextView) action_view).getHint().toString();
                    new Task_DelClass().execute(cid);
                }
            }
        }
        else if (requestCode == ADD_CLASS) {
            // A positive result code is the chosen class number. The grade name returned in the
            // "Grade" extra is mapped to its id through the cached grade list.
            if(resultCode>0) {
                String grade=data.getStringExtra("Grade");
                int g=re_getClasses.getGrades().get(grade).getId();
                // Builds the code as the grade id followed by the class number padded to three
                // digits, e.g. grade id 3 and class 7 give "3007".
                String gc=String.format("%d%03d",g,resultCode);
                new Task_AddClass().execute(gc);
            }
        }
    }

    /**
     * The full course list, cached for the activity's lifetime so the picker rows are built only
     * on the first load.
     */
    RE_Subjects re_subjects=null;
    /**
     * Reloads everything on creation and after every successful add or delete. Network calls and
     * row inflation happen in doInBackground, and all attaching and text updates happen in
     * onPostExecute.
     */
    public class Task_LoadClasses extends AsyncTask<String, String, RE_Login> {
        /**
         * Course picker rows built in the background. The list stays empty on reloads, because the
         * course list is already cached, so the picker is not rebuilt then.
         */
        List<View> lines = new LinkedList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            displayLoadingDlg("加载中...");
        }

        @Override
        protected RE_Login doInBackground(String... params) {
            my_subject = API.getInstance().getCourses(app.getUserInfo().getUid());

            if(re_subjects==null){
                // Passing an empty uid asks for the general course list rather than one user's
                // courses.
                re_subjects=API.getInstance().getCourses("");

                if (re_subjects != null && "1".equals(re_subjects.getState()) && re_subjects.getSubjects() != null) {
                    View line = null;
                    int n = 0;
                    for (Subject s : re_subjects.getSubjects()) {
                        // Places courses three per row by n % 3. For example, 4 courses give row 1
                        // with slots 1–3 and row 2 with slot 1.
                        if (line == null || n % 3 == 0) {
                            line = LayoutInflater.from(ClassActivity.this).inflate(R.layout.line_select_course_2, null);
                            lines.add(line);
                        }

                        if (n % 3 == 0) {
                            ((CourseView) line.findViewById(R.id.course_1)).setData(s.getId(), s.getName(), ClassActivity.this);
                        } else if (n % 3 == 1) {
                            ((CourseView) line.findViewById(R.id.course_2)).setData(s.getId(), s.getName(), ClassActivity.this);
                        } else if (n % 3 == 2) {
                            ((CourseView) line.findViewById(R.id.course_3)).setData(s.getId(), s.getName(), ClassActivity.this);
                        }
                        n++;
                    }

                    // After the loop, a further row is appended when the last row is full or no
                    // course exists. For example, 6 courses give three rows, the third left
                    // unfilled.
                    if (line == null || n % 3 == 0) {
                        line = LayoutInflater.from(ClassActivity.this).inflate(R.layout.line_select_course_2, null);
                        lines.add(line);
                    }
                }
            }

            // The grade list is fetched once and reused by Click_Class and onActivityResult.
            if (re_getClasses == null) {
                re_getClasses = API.getInstance().getClasses();
            }

            RE_Login re_login=API.getInstance().GetMyClasses(app.getUserInfo().getUid());

            return re_login;
        }

        @Override
        protected void onPostExecute(RE_Login s) {
            super.onPostExecute(s);

            dismissLoadingDlg();

            if (lines != null && lines.size() == 0) {
            }

            // Shows the first of the user's courses and stores its id as hint; onClick and the
            // picker compare against that hint.
            if (my_subject != null && my_subject.getSubjects() != null && my_subject.getSubjects().size() > 0) {
                ((TextView) findViewById(R.id.my_course)).setText(my_subject.getSubjects().get(0).getName());
                ((TextView) findViewById(R.id.my_course)).setHint(my_subject.getSubjects().get(0).getId());
            }

            // The existing picker rows are replaced only when new rows were built, which happens
            // on the first load alone.
            if (lines.size() > 0) {
                ((LinearLayout) findViewById(R.id.courses)).removeAllViews();
                for (View line : lines) {
                    ((LinearLayout) findViewById(R.id.courses)).addView(line);
                }
            }

            if(s!=null&&"1".equals(s.getState())&&s.getMyclass()!=null){
                // Stores the fresh class list on the application object for other screens.
                app.setArrClassInfos(s.getMyclass());

                LinearLayout pan = (LinearLayout) findViewById(R.id.classes);

                pan.removeAllViews();
                LinearLayout l=null;
                int n = 0;
                String gradeclass="";
                for (ClassInfo c : s.getMyclass()) {
                    // Places classes two per row using n % 2, where child 0 is the left cell and
                    // child 1 the right.
                    if(l==null||n % 2 == 0){
                        l = (LinearLayout) LayoutInflater.from(ClassActivity.this).inflate(R.layout.line_class_for_setting, null);
                        pan.addView(l);
                    }
                    TextView t=(TextView)l.getChildAt(n % 2).findViewById(R.id.class_name);
                    t.setText(c.getName());
                    t.setHint(c.getGradeClass());
                    t.setBackgroundResource(R.drawable.shape_for_course_and_class);
                    t.setVisibility(View.VISIBLE);

                    TextView d=(TextView)l.getChildAt(n % 2).findViewById(R.id.class_del);
                    // Delete buttons appear only when the user has more than one class, so the
                    // last class cannot be removed from here.
                    d.setVisibility(s.getMyclass().size()>1?View.VISIBLE:View.INVISIBLE);
                    d.setHint(c.getGradeClass());

                    // Joins the grade-class codes with commas, e.g. "3007,3008", and stores the
                    // result on the user info after the loop.
                    if(!TextUtils.isEmpty(gradeclass)){
                        gradeclass+=",";
                    }
                    gradeclass+=c.getGradeClass();

                    n++;
                }

                app.getUserInfo().setGradeclass(gradeclass);

                // Add an empty row for the "add class" slot when the last row is full or no row exists
                if(n%2!=0 && l!=null){

                }
                else{
                    l = (LinearLayout) LayoutInflater.from(ClassActivity.this).inflate(R.layout.line_class_for_setting, null);
                    pan.addView(l);
                }

                // Reveals the empty cell that serves as the add slot. With 3 classes that is child
                // 1 of row 2; with 2 classes it is child 0 of the new row 2.
                TextView t=(TextView)l.getChildAt(n % 2).findViewById(R.id.class_name);
                t.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Grade list from the server, loaded by the first Task_LoadClasses run.
     */
    RE_GetClasses re_getClasses=null;

    public class Task_SetCourse extends AsyncTask<String, String, net.fenrezo.shisheng.model.re.Result> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            displayLoadingDlg("设置中...");
        }

        @Override
        protected net.fenrezo.shisheng.model.re.Result doInBackground(String... params) {
            // params[0] is the id of the selected course from the picker.
            return API.getInstance().changeCourse(app.getUserInfo().getUid(), params[0]);//courseid
        }

        @Override
        protected void onPostExecute(net.fenrezo.shisheng.model.re.Result s) {
            super.onPostExecute(s);

            dismissLoadingDlg();

            // On success the checked course becomes the displayed course, with its id kept as hint
            // for later comparisons.
            if (s != null && "1".equals(s.getState())) {
                ((TextView) findViewById(R.id.my_course)).setText(checked.getText().toString());
                ((TextView) findViewById(R.id.my_course)).setHint(checked.getCourseId());
            } else {
                Toast.makeText(ClassActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class Task_AddClass extends AsyncTask<String, String, net.fenrezo.shisheng.model.re.Result> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            displayLoadingDlg("添加中...");
            // Marks the class list as changed for the caller as soon as the request starts.
            flag = 1;
        }

        @Override
        protected net.fenrezo.shisheng.model.re.Result doInBackground(String... params) {
            return API.getInstance().addClass(app.getUserInfo().getUid(), params[0]);//grade-class
        }

        @Override
        protected void onPostExecute(net.fenrezo.shisheng.model.re.Result s) {
            super.onPostExecute(s);

            dismissLoadingDlg();

            if (s != null && "1".equals(s.getState())) {
                new Task_LoadClasses().execute();
            } else if (s != null && "2".equals(s.getState())) {
                Toast.makeText(ClassActivity.this, "该班级已存在", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ClassActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class Task_DelClass extends AsyncTask<String, String, net.fenrezo.shisheng.model.re.Result> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            displayLoadingDlg("删除中...");
            // As with adding, the caller is told of a change before the outcome is known.
            flag = 1;
        }

        @Override
        protected net.fenrezo.shisheng.model.re.Result doInBackground(String... params) {
            return API.getInstance().delClass(app.getUserInfo().getUid(), params[0]);//grade-class
        }

        @Override
        protected void onPostExecute(net.fenrezo.shisheng.model.re.Result s) {
            super.onPostExecute(s);

            dismissLoadingDlg();

            // States "1" and "2" are both treated as done and trigger a reload; anything else,
            // including no response, shows a failure toast.
            if (s != null && ("1".equals(s.getState())||"2".equals(s.getState()))) {
                new Task_LoadClasses().execute();
            } else {
                Toast.makeText(ClassActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
