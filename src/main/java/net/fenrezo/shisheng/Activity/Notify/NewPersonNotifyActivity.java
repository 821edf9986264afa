/*
 * Shows the signed-in user's students as a grid of check boxes, which can be filtered by class
 * from a pop-up menu, and sends a typed message to the checked students. onCreate builds the class
 * menu and starts Task_GetStudent. Its UPDATE result stores the students and calls Fresh(""),
 * whose Task_Fresh builds the rows and posts FRESH. Click_Name and Select_All keep the shared
 * select list in step with the boxes in names. Send_Notify joins the selected ids and runs
 * Task_SendNotify. Each task hands its result to the handler, so screen changes happen in
 * handleMessage.
 */
package net.fenrezo.shisheng.Activity.Notify;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.GetStudent;
import net.fenrezo.shisheng.model.re.RE_GetStudent;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.utils.API;

public class NewPersonNotifyActivity extends BaseActivity {

    /**
     * CLEAR_TOP removes any activities above an existing instance in the task. Values passed to
     * setResult reach a caller only if it used startActivityForResult, which this helper does not.
     */
    public static void show(Context c) {
        Intent intent = new Intent(c, NewPersonNotifyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
    }

    /**
     * Request code for the exit-confirmation dialog; onActivityResult matches on it.
     */
    public static final int BACK_ASK = 888880001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_person_notify);
        // The menu starts hidden. Its first entry is inflated with no name or hint. Then comes one
        // entry per comma-separated class code of the user: it shows the name from getClassName
        // and keeps the raw code in its hint, which Click_Class reads back. For example, "301,302"
        // adds two entries after the first.
        menu = findViewById(R.id.menu_class);
        menu.setVisibility(View.GONE);
        ((LinearLayout)menu.findViewById(R.id.classes)).addView(LayoutInflater.from(this).inflate(R.layout.item_class_for_menu, null));
        String[] cs = ((App)getApplicationContext()).getUserInfo().getGradeclass().split(",");
        for(int i=0;i<cs.length;i++) {
            View m = LayoutInflater.from(this).inflate(R.layout.item_class_for_menu, null);
            ((TextView)m.findViewById(R.id.class_name)).setText(((App) getApplicationContext()).getClassName(cs[i]));
            ((TextView)m.findViewById(R.id.class_name)).setHint(cs[i]);
            ((LinearLayout)menu.findViewById(R.id.classes)).addView(m);
        }
        // Students are loaded once, here; the result arrives in handleMessage as UPDATE.
        new Task_GetStudent().execute();

    }
    View menu;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 from the confirmation dialog closes this screen, with result 0; any
        // other code leaves it open.
        if(requestCode == BACK_ASK) {
            if(resultCode == 2) {
                setResult(0);
                finish();
            }
        }
    }

    public void Hide_Menu(View view) {
        menu.setVisibility(View.GONE);
    }

    /**
     * The tapped entry's hint holds the class code, and the title takes its display name. Fresh
     * then rebuilds the list for that class alone, and the selection is cleared when FRESH
     * arrives.
     */
    public void Click_Class(View view) {
        String gradeclass = ((TextView)view.findViewById(R.id.class_name)).getHint().toString();
        ((TextView)findViewById(R.id.tv_title)).setText(((TextView)view.findViewById(R.id.class_name)).getText().toString());
        Fresh(gradeclass);
        menu.setVisibility(View.GONE);
    }
    public void Null_Click(View view) {}
    public void Back_OnClick(View view) {

        // Only text that is non-blank after trimming opens the confirmation dialog; blank text
        // finishes at once with result 0.
        String text = ((TextView)findViewById(R.id.text)).getText().toString().trim();

        if(!TextUtils.isEmpty(text)) {
            DialogActivity.show(this, BACK_ASK, "提醒", "当前内容未提交，确认退出？", "", "取消", -1, "退出", -1);
        } else {
            setResult(0);
            finish();
        }
    }

    /**
     * Null until a load succeeds; while null, Task_Fresh produces an empty list.
     */
    private List<GetStudent> students = null;
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE) {

                // State "1" counts as success. A null result or any other state shows a toast and
                // leaves students unchanged, so the list stays empty.
                if (msg.obj != null && (((RE_GetStudent) msg.obj).getState().equals("1"))) {
                    students = ((RE_GetStudent) msg.obj).getUsers();
                    Fresh("");
                } else {
                    Toast.makeText(NewPersonNotifyActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            } else if(msg.what == FRESH) {
                // The old check boxes are gone, so the selection is cleared and the counter label
                // loses its numbers. Task_Fresh has already refilled names with the new boxes.
                if(msg.obj != null) {
                    select.clear();
                    ((LinearLayout)findViewById(R.id.items)).removeAllViews();
                    ((LinearLayout)findViewById(R.id.items)).addView((LinearLayout)msg.obj);
                    ((TextView)findViewById(R.id.notify_num)).setText("选择通知对象");
                }
            } else if(msg.what == SEND) {
                Result r = (Result)msg.obj;
                if(r != null) {
                    // On success, a custom event "fbgrtz" carrying the user's uid is logged, the
                    // text box is cleared and the screen finishes with result 1. On failure the
                    // screen and its text stay, so the user can retry.
                    if (r.getState().equals("1")) {

                        Properties prop = new Properties();
                        prop.setProperty("uid", ((App)getApplicationContext()).getUserInfo().getUid());
                        StatService.trackCustomKVEvent(NewPersonNotifyActivity.this, "fbgrtz", prop);

                        Toast.makeText(NewPersonNotifyActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                        ((EditText)findViewById(R.id.text)).setText("");
                        setResult(1);
                        finish();
                    } else {
                        Toast.makeText(NewPersonNotifyActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewPersonNotifyActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    /**
     * Fetches the students of all the user's classes in one call, passing "0" and the full
     * comma-separated class string.
     */
    private class Task_GetStudent extends AsyncTask<String, String, RE_GetStudent> {

        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected RE_GetStudent doInBackground(String... strings) {
            // Runs off the main thread; the result goes back only through the handler message
            // posted in onPostExecute.
            return API.getInstance().getTaskStudent(((App)getApplicationContext()).getUserInfo().getUid(), "0", ((App)getApplicationContext()).getUserInfo().getGradeclass());
        }

        @Override
        protected void onPostExecute(RE_GetStudent result) {
            super.onPostExecute(result);
            dismissLoadingDlg();

            Message msg = handler.obtainMessage();
            msg.what = UPDATE;
            msg.obj = result;
            handler.sendMessage(msg);
        }

    }

    /**
     * Cancelling with cancel(true) means the old task's result goes to onCancelled instead of
     * onPostExecute, so a stale list is never posted over a newer one. An empty gradeclass shows
     * every student.
     */
    public void Fresh(String gradeclass) {
        if (task_fresh != null) {
            if(!task_fresh.isCancelled()) {
                task_fresh.cancel(true);
            }
        }
        task_fresh = new Task_Fresh();
        task_fresh.execute(gradeclass);
    }
    private Task_Fresh task_fresh = null;
    private static final int UPDATE = 1;
    private static final int FRESH = 2;
    private static final int SEND = 3;
    /**
     * Holds the user ids taken from the check box hints, in the order they were picked; names
     * holds the boxes now on screen.
     */
    private List<String> select = new LinkedList<String>();
    private List<CheckBox> names = new LinkedList<CheckBox>();
    private class Task_Fresh extends AsyncTask<String, String, LinearLayout> {

        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected LinearLayout doInBackground(String... strings) {
            // Each line_4names row holds four boxes; n counts the matching students, and n%4 picks
            // the box. For example, six matches fill name_1 to name_4 of the first row, then
            // name_1 and name_2 of a second row. Unused boxes keep their layout visibility.
            LinearLayout items = (LinearLayout) LayoutInflater.from(NewPersonNotifyActivity.this).inflate(R.layout.item_base, null);
            View line = null;
            int n = 0;
            names.clear();
            if(students != null) {
                for(int i=0;i<students.size();i++) {
                    // An empty class filter shows every student
                    if(strings[0].equals("") || (students.get(i).getGradeclass().equals(strings[0]))) {

                        // Four names per row
                        if(n%4 == 0) {
                            line = LayoutInflater.from(NewPersonNotifyActivity.this).inflate(R.layout.line_4names, null);
                            items.addView(line);
                        }

                        if(n%4 == 0) {
                            ((CheckBox)line.findViewById(R.id.name_1)).setText(students.get(i).getUsername());
                            ((CheckBox)line.findViewById(R.id.name_1)).setHint(students.get(i).getUserid());
                            ((CheckBox)line.findViewById(R.id.name_1)).setVisibility(View.VISIBLE);
                            names.add(((CheckBox)line.findViewById(R.id.name_1)));
                        }
                        if(n%4 == 1) {
                            ((CheckBox)line.findViewById(R.id.name_2)).setText(students.get(i).getUsername());
                            ((CheckBox)line.findViewById(R.id.name_2)).setHint(students.get(i).getUserid());
                            ((CheckBox)line.findViewById(R.id.name_2)).setVisibility(View.VISIBLE);
                            names.add(((CheckBox)line.findViewById(R.id.name_2)));
                        }
                        if(n%4 == 2) {
                            ((CheckBox)line.findViewById(R.id.name_3)).setText(students.get(i).getUsername());
                            ((CheckBox)line.findViewById(R.id.name_3)).setHint(students.get(i).getUserid());
                            ((CheckBox)line.findViewById(R.id.name_3)).setVisibility(View.VISIBLE);
                            names.add(((CheckBox)line.findViewById(R.id.name_3)));
                        }
                        if(n%4 == 3) {
                            ((CheckBox)line.findViewById(R.id.name_4)).setText(students.get(i).getUsername());
                            ((CheckBox)line.findViewById(R.id.name_4)).setHint(students.get(i).getUserid());
                            ((CheckBox)line.findViewById(R.id.name_4)).setVisibility(View.VISIBLE);
                            names.add(((CheckBox)line.findViewById(R.id.name_4)));
                        }

                        n++;
                    }
                }
            }
            // The number of students shown, used as the denominator of the selection counter.
            total = n;
            return items;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            super.onPostExecute(result);
            dismissLoadingDlg();

            Message msg = handler.obtainMessage();
            msg.what = FRESH;
            msg.obj = result;
            handler.sendMessage(msg);
        }

    }

    private int total = 0;
    /**
     * Toggles the id in select, then forces the box to match that membership, whatever state the
     * click itself left it in. With 3 of 10 shown students picked, the label ends with "（3/10）".
     */
    public void Click_Name(View view) {
        String id = ((CheckBox)view).getHint().toString();
        boolean c;
        if(select.contains(id)) {
            select.remove(id);
            c = false;
        } else {
            select.add(id);
            c = true;
        }
        if(select.size() > 0) {
            ((TextView) findViewById(R.id.notify_num)).setText("选择通知对象（" + select.size() + "/" + total + "）");
        } else {
            ((TextView)findViewById(R.id.notify_num)).setText("选择通知对象");
        }
        ((CheckBox)view).setChecked(c);

    }

    public void Show_Menu(View view) {
        menu.setVisibility(View.VISIBLE);
    }

    public void Select_All(View view) {
        // Compares only sizes: if select holds as many ids as there are boxes, everything is
        // unchecked; otherwise every box is checked.
        boolean c = true;
        if(select.size() == names.size()) {
            c = false;
        }
        for(int i=0;i<names.size();i++) {
            names.get(i).setChecked(c);
            if(c) {
                // The contains checks keep select free of duplicates when some ids were already
                // picked.
                if(!select.contains(names.get(i).getHint().toString())) {
                    select.add(names.get(i).getHint().toString());
                }
            } else {
                if(select.contains(names.get(i).getHint().toString())) {
                    select.remove(names.get(i).getHint().toString());
                }
            }
        }

        if(select.size() > 0) {
            ((TextView)findViewById(R.id.notify_num)).setText("选择通知对象（" + select.size() + "/" + total + "）");
        } else {
            ((TextView)findViewById(R.id.notify_num)).setText("选择通知对象");
        }
    }

    public void Send_Notify(View view) {

        // Only an empty string is rejected here; unlike Back_OnClick, the text is not trimmed.
        String content = ((TextView)findViewById(R.id.text)).getText().toString();

        if(TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if(select.size() <= 0) {
            Toast.makeText(this, "请选择发送目标", Toast.LENGTH_SHORT).show();
            return;
        }
        // Joins the ids with commas, so ids a, b and c give "a,b,c".
        String str = "";
        for(int i=0;i<select.size();i++) {
            if(!str.equals("")) {
                str += ",";
            }
            str += select.get(i);
        }
        // Arguments: joined ids, content, SelectClassActivity.N_PERSON as a string, and an empty
        // string. Task_SendNotify passes them to getSetMsg in this order, after the uid.
        new Task_SendNotify().execute(str, content, SelectClassActivity.N_PERSON + "", "");

    }

    /**
     * Sends one message to all the joined ids in a single request; its Result reaches the handler
     * as SEND.
     */
    private class Task_SendNotify extends AsyncTask<String, String, Result> {

        @Override
        protected void onPreExecute() {
            displayLoadingDlg("发送中...");
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(String... strings) {
            return API.getInstance().getSetMsg(((App)getApplicationContext()).getUserInfo().getUid(), strings[0], strings[1], strings[2], strings[3]);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the message is posted, so it closes whether or not
            // the send succeeded.
            dismissLoadingDlg();

            Message msg = handler.obtainMessage();
            msg.what = SEND;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

}
