/*
 * Shows which students have and have not finished a homework task, by class, and lets the teacher
 * send a reminder to the unfinished ones. Startup fetches the student list through API in
 * Task_GetStudent, whose result reaches the handler as an UPDATE message that stores students and
 * starts Task_Fresh. Task_Fresh builds the done and undone name grids in doInBackground and hands
 * them back as FRESH, where the counts and lists are swapped in. The class menu and the title hint
 * carry the selected class id that both Fresh and Send_Notify filter on, and Task_SendNotify
 * closes the screen with result 1 on success. Scroll events arrive as SCROLL messages that toggle
 * the jump-to-finished button.
 */
package net.fenrezo.shisheng.Activity.Homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.CheckHomeworkMessage;
import net.fenrezo.shisheng.model.GetStudent;
import net.fenrezo.shisheng.model.re.RE_GetStudent;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.ui.AsyncScrollView;
import net.fenrezo.shisheng.utils.API;

public class HomeworkCheckActivity extends BaseActivity implements AsyncScrollView.OnScrollChangedListener {
    /**
     * Message codes for the handler: each background task and the scroll listener puts one in
     * what, and handleMessage branches on it.
     */
    private static final int UPDATE = 1;
    private static final int FRESH = 2;
    private static final int SEND = 3;
    private static final int SCROLL = 4;
    /**
     * Full student list for the task across all classes; null until an UPDATE with state "1"
     * arrives. Task_Fresh and Send_Notify filter it by class id and read each entry's state, where
     * "1" goes to the finished grid and "0" to the unfinished one.
     */
    private List<GetStudent> students = null;
    LinearLayout undoneItems;
    LinearLayout done_head;
    LinearLayout undone_head;
    View menu;
    /**
     * Latest refresh task, kept so Fresh can cancel it before starting another.
     */
    private Task_Fresh task_fresh = null;
    /**
     * Intent extras kept for the reminder: content feeds the prefilled message, while tid and type
     * are passed to the send request.
     */
    private String content;
    private String tid;
    private String type;

    /**
     * Starts the screen for a result under REQCODE; classids is a comma-separated list of class
     * ids that onCreate splits into menu entries. The caller later gets result 1 after a
     * successful send or 0 from the back button.
     */
    public static void show(Activity pActivity, int REQCODE, String classids, String tid, String type, String content) {
        Intent intent = new Intent(pActivity, HomeworkCheckActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("gradeclass", classids);
        intent.putExtra("tid", tid);
        intent.putExtra("type", type);
        intent.putExtra("content", content);
        pActivity.startActivityForResult(intent, REQCODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_check_homework);
        // The class menu starts hidden; Show_Menu and Hide_Menu toggle it.
        menu = findViewById(R.id.menu_class);
        menu.setVisibility(View.GONE);
        ((LinearLayout) menu.findViewById(R.id.classes)).addView(LayoutInflater.from(HomeworkCheckActivity.this).inflate(R.layout.item_class_for_menu, null));
        // gradeclass must be present or split throws. Each id becomes an entry whose text is the
        // class name from App and whose hint holds the id, which Click_Class reads back; for
        // example "101,102" adds two entries after the first.
        String[] cs = getIntent().getStringExtra("gradeclass").split(",");
        for (int i = 0; i < cs.length; i++) {
            View m = LayoutInflater.from(HomeworkCheckActivity.this).inflate(R.layout.item_class_for_menu, null);
            ((TextView) m.findViewById(R.id.class_name)).setText(((App) getApplicationContext()).getClassName(cs[i]));
            ((TextView) m.findViewById(R.id.class_name)).setHint(cs[i]);
            ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
        }
        tid = getIntent().getStringExtra("tid");
        type = getIntent().getStringExtra("type");
        content = getIntent().getStringExtra("content");
        ((AsyncScrollView) findViewById(R.id.scollview)).setOnScrollChangedListener(this);
        undoneItems = (LinearLayout) findViewById(R.id.items);
        done_head = (LinearLayout) findViewById(R.id.done_head);
        undone_head = (LinearLayout) findViewById(R.id.undone_head);
        // Loads students for this task across the listed classes; the result arrives as UPDATE.
        new Task_GetStudent().execute(getIntent().getStringExtra("tid"), getIntent().getStringExtra("gradeclass"));
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL) {
                // Show the jump button while the finished list is still below the visible area
                int viewportHeight = ((AsyncScrollView) findViewById(R.id.scollview)).getMeasuredHeight();
                int undoneItemsHeight = undoneItems.getMeasuredHeight();
                int doneHeadHeight = done_head.getMeasuredHeight();
                int undoneHeadHeight = undone_head.getMeasuredHeight();
                // arg1 is the new scroll offset. For example, with offset 0,
                // viewport 800, unfinished header 100, items 1000 and finished header 50, 700 <
                // 1050, so the button shows.
                if (msg.arg1 + viewportHeight - undoneHeadHeight < undoneItemsHeight + doneHeadHeight) {
                    findViewById(R.id.finish_click).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.finish_click).setVisibility(View.GONE);
                }
            } else if (msg.what == UPDATE) {
                // Only state "1" counts as success. The grid is then built with "", which
                // Task_Fresh treats as no class filter, so every class shows.
                if (msg.obj != null && ((RE_GetStudent) msg.obj).getState().equals("1")) {
                    students = ((RE_GetStudent) msg.obj).getUsers();
                    Fresh("");
                } else {
                    Toast.makeText(HomeworkCheckActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == FRESH) {
                // A null result leaves the previous lists and counts on screen. Otherwise the
                // finished count goes into both finish_num_click and finish_num, and items and
                // items_finish have their children replaced by the new layouts, so repeated
                // refreshes do not stack.
                if (msg.obj != null) {
                    // The send button shows only while the filter has unfinished students.
                    if (((CheckHomeworkMessage) msg.obj).undonenum == 0) {
                        findViewById(R.id.btn_show_send).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.btn_show_send).setVisibility(View.VISIBLE);
                    }
                    ((TextView) findViewById(R.id.finish_num_click)).setText(
                            "已完成" + ((CheckHomeworkMessage) msg.obj).donenum + "/" + ((CheckHomeworkMessage) msg.obj).getTotal());
                    ((TextView) findViewById(R.id.unfinish_num)).setText(
                            "未完成" + ((CheckHomeworkMessage) msg.obj).undonenum + "/" + ((CheckHomeworkMessage) msg.obj).getTotal());
                    ((TextView) findViewById(R.id.finish_num)).setText(
                            "已完成" + ((CheckHomeworkMessage) msg.obj).donenum + "/" + ((CheckHomeworkMessage) msg.obj).getTotal());
                    ((LinearLayout) findViewById(R.id.items)).removeAllViews();
                    ((LinearLayout) findViewById(R.id.items)).addView(((CheckHomeworkMessage) msg.obj).undone);
                    ((LinearLayout) findViewById(R.id.items_finish)).removeAllViews();
                    ((LinearLayout) findViewById(R.id.items_finish)).addView(((CheckHomeworkMessage) msg.obj).done);
                }
            } else if (msg.what == SEND) {
                // A null result and any state other than "1" both show the failure toast and keep
                // the screen open; success clears the text, reports result 1 and closes.
                Result r = (Result) msg.obj;
                if (r != null) {
                    if (r.getState().equals("1")) {
                        Toast.makeText(HomeworkCheckActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                        ((EditText) findViewById(R.id.text)).setText("");
                        setResult(1);
                        HomeworkCheckActivity.this.finish();
                    } else {
                        Toast.makeText(HomeworkCheckActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HomeworkCheckActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public void Hide_Menu(View view) {
        menu.setVisibility(View.GONE);
    }

    /**
     * Menu entries hold the class id in the class_name hint; copying it into the title hint is
     * what Send_Notify later reads to choose recipients. The grid is rebuilt for that class and
     * the menu closed.
     */
    public void Click_Class(View view) {
        String gradeclass = ((TextView) view.findViewById(R.id.class_name)).getHint().toString();
        ((TextView) findViewById(R.id.tv_title)).setText(((TextView) view.findViewById(R.id.class_name)).getText().toString());
        ((TextView) findViewById(R.id.tv_title)).setHint(((TextView) view.findViewById(R.id.class_name)).getHint().toString());
        Fresh(gradeclass);
        menu.setVisibility(View.GONE);
    }

    public void Null_Click(View view) {
    }

    /**
     * Prefills the reminder, focuses the field with the keyboard shown and puts the cursor at the
     * end by selecting at the message's length.
     */
    public void Show_Send(View view) {
        String c;
        // Content longer than 10 characters is cut to 10 and followed by an ellipsis. Content of
        // at most 10 characters is kept whole. content must be non-null.
        if (content.length() <= 10) {
            c = content;
        } else {
            c = content.substring(0, 10);
            c += "……";
        }
        ((EditText) findViewById(R.id.text)).setFocusable(true);
        ((EditText) findViewById(R.id.text)).setFocusableInTouchMode(true);
        ((EditText) findViewById(R.id.text)).requestFocus();
        ShowKeyboard(findViewById(R.id.text));
        ((EditText) findViewById(R.id.text)).setText("老师布置的“" + c + "”已经好几天啦，要记得及时完成。");
        ((EditText) findViewById(R.id.text)).setSelection(("老师布置的“" + c + "”已经好几天啦，要记得及时完成。").length());
        findViewById(R.id.ll_send).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard for v's window only when the input method reports itself active.
     */
    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    public void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Closes the reminder panel and drops any typed text.
     */
    public void Hide_Send(View view) {
        HideKeyboard(findViewById(R.id.text));
        ((EditText) findViewById(R.id.text)).setText("");
        findViewById(R.id.ll_send).setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard for whatever view has focus; does nothing when nothing is focused or the
     * view has no window token.
     */
    public void close_keyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            IBinder b = v.getWindowToken();
            if (b != null) {
                inputMethodManager.hideSoftInputFromWindow(b, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Result 0 marks leaving without the successful send that sets result 1.
     */
    public void Back_OnClick(View view) {
        setResult(0);
        finish();
    }

    public void Click_Name(View view) {
    }

    public void Show_Menu(View view) {
        menu.setVisibility(View.VISIBLE);
    }

    /**
     * gradeclass "" means all classes; otherwise only students whose getGradeclass matches exactly
     * are shown.
     */
    public void Fresh(String gradeclass) {
        // An AsyncTask cancelled before it finishes skips onPostExecute, so an older refresh
        // cannot post FRESH after a newer one starts; cancelling one that already finished has no
        // effect.
        if (task_fresh != null && !task_fresh.isCancelled()) {
            task_fresh.cancel(true);
        }
        task_fresh = new Task_Fresh();
        task_fresh.execute(gradeclass);
    }

    /**
     * Posting defers the scroll until the handler's queue runs it. The target y equals the
     * unfinished list's measured height, and the jump button is hidden right after.
     */
    public void Click_Finish(View view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((AsyncScrollView) findViewById(R.id.scollview)).scrollTo(0, undoneItems.getMeasuredHeight());
                findViewById(R.id.finish_click).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Recipients are the unfinished students (state "0") in the class whose id sits in the title
     * hint, or in every class when that hint is empty. Ids are joined with commas, so unfinished
     * ids 7 and 9 give "7,9"; when none match, an empty string is sent.
     */
    public void Send_Notify(View view) {
        // This local holds the edited reminder text, not the homework content field it shadows.
        String content = ((TextView) findViewById(R.id.text)).getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else if (students == null) {
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        } else {
            String gradeclass = ((TextView) findViewById(R.id.tv_title)).getHint().toString();
            String s = "";
            for (int i = 0; i < students.size(); i++) {
                if (gradeclass.equals("") || students.get(i).getGradeclass().equals(gradeclass)) {
                    if (students.get(i).getState().equals("0")) {
                        if (!s.equals("")) {
                            s += ",";
                        }
                        s += students.get(i).getUserid();
                    }
                }
            }
            // Argument order matches Task_SendNotify's params: recipients, message, type, tid.
            new Task_SendNotify().execute(s, content, type, tid);
        }
    }

    /**
     * Fetches the task's students behind a loading dialog; params are tid, then the
     * comma-separated class ids.
     */
    private class Task_GetStudent extends AsyncTask<String, String, RE_GetStudent> {
        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected RE_GetStudent doInBackground(String... params) {
            // The request is made with the logged-in user's uid taken from App.
            return API.getInstance().getTaskStudent(((App) getApplicationContext()).getUserInfo().getUid(), params[0], params[1]);
        }

        @Override
        protected void onPostExecute(RE_GetStudent result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            // The result, possibly null, is forwarded as UPDATE so the handler decides success.
            Message msg = handler.obtainMessage();
            msg.what = UPDATE;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds the done and undone grids for one class filter (params[0], "" for all) and returns
     * them with their counts.
     */
    private class Task_Fresh extends AsyncTask<String, String, CheckHomeworkMessage> {
        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected CheckHomeworkMessage doInBackground(String... params) {
            // Each list starts as a fresh item_base container, and rows are added to it as names
            // are placed.
            CheckHomeworkMessage ret = new CheckHomeworkMessage();
            ret.done = (LinearLayout) LayoutInflater.from(HomeworkCheckActivity.this).inflate(R.layout.item_base, null);
            ret.undone = (LinearLayout) LayoutInflater.from(HomeworkCheckActivity.this).inflate(R.layout.item_base, null);
            View line = null;
            // n counts names placed so far in the current list. Each line_4names row holds four
            // names: a new row is inflated when n % 4 == 0, and n % 4 picks the slot. For example
            // 6 finished students give two rows, the second filling only name_1 and name_2, while
            // unused slots keep the layout's defaults.
            int n = 0;
            // If students is still null both containers stay empty and neither count is set here.
            if (students != null) {
                for (int i = 0; i < students.size(); i++) {
                    if (params[0].equals("") || students.get(i).getGradeclass().equals(params[0])) {
                        if (students.get(i).getState().equals("1")) {
                            if (n % 4 == 0) {
                                line = LayoutInflater.from(HomeworkCheckActivity.this).inflate(R.layout.line_4names, null);
                                ret.done.addView(line);
                            }
                            // Names are shown on disabled checkboxes, with the user id kept in
                            // each hint.
                            if (n % 4 == 0) {
                                ((CheckBox) line.findViewById(R.id.name_1)).setText(students.get(i).getUsername());
                                ((CheckBox) line.findViewById(R.id.name_1)).setHint(students.get(i).getUserid());
                                ((CheckBox) line.findViewById(R.id.name_1)).setVisibility(View.VISIBLE);
                                ((CheckBox) line.findViewById(R.id.name_1)).setEnabled(false);
                            }
                            if (n % 4 == 1) {
                                ((CheckBox) line.findViewById(R.id.name_2)).setText(students.get(i).getUsername());
                                ((CheckBox) line.findViewById(R.id.name_2)).setHint(students.get(i).getUserid());
                                ((CheckBox) line.findViewById(R.id.name_2)).setVisibility(View.VISIBLE);
                                ((CheckBox) line.findViewById(R.id.name_2)).setEnabled(false);
                            }
                            if (n % 4 == 2) {
                                ((CheckBox) line.findViewById(R.id.name_3)).setText(students.get(i).getUsername());
                                ((CheckBox) line.findViewById(R.id.name_3)).setHint(students.get(i).getUserid());
                                ((CheckBox) line.findViewById(R.id.name_3)).setVisibility(View.VISIBLE);
                                ((CheckBox) line.findViewById(R.id.name_3)).setEnabled(false);
                            }
                            if (n % 4 == 3) {
                                ((CheckBox) line.findViewById(R.id.name_4)).setText(students.get(i).getUsername());
                                ((CheckBox) line.findViewById(R.id.name_4)).setHint(students.get(i).getUserid());
                                ((CheckBox) line.findViewById(R.id.name_4)).setVisibility(View.VISIBLE);
                                ((CheckBox) line.findViewById(R.id.name_4)).setEnabled(false);
                            }
                            n++;
                        }
                    }
                }
                // n now equals the number of finished students in the filter; resetting it makes
                // the unfinished pass start a new row at name_1.
                ret.donenum = n;
                n = 0;
                // Same row logic for state "0"; line is reassigned on the first match, so no row
                // mixes the two lists.
                for (int i = 0; i < students.size(); i++) {
                    if (params[0].equals("") || students.get(i).getGradeclass().equals(params[0])) {
                        if (students.get(i).getState().equals("0")) {
                            if (n % 4 == 0) {
                                line = LayoutInflater.from(HomeworkCheckActivity.this).inflate(R.layout.line_4names, null);
                                ret.undone.addView(line);
                            }
                            if (n % 4 == 0) {
                                ((CheckBox) line.findViewById(R.id.name_1)).setText(students.get(i).getUsername());
                                ((CheckBox) line.findViewById(R.id.name_1)).setHint(students.get(i).getUserid());
                                ((CheckBox) line.findViewById(R.id.name_1)).setVisibility(View.VISIBLE);
                                ((CheckBox) line.findViewById(R.id.name_1)).setEnabled(false);
                            }
                            if (n % 4 == 1) {
                                ((CheckBox) line.findViewById(R.id.name_2)).setText(students.get(i).getUsername());
                                ((CheckBox) line.findViewById(R.id.name_2)).setHint(students.get(i).getUserid());
                                ((CheckBox) line.findViewById(R.id.name_2)).setVisibility(View.VISIBLE);
                                ((CheckBox) line.findViewById(R.id.name_2)).setEnabled(false);
                            }
                            if (n % 4 == 2) {
                                ((CheckBox) line.findViewById(R.id.name_3)).setText(students.get(i).getUsername());
                                ((CheckBox) line.findViewById(R.id.name_3)).setHint(students.get(i).getUserid());
                                ((CheckBox) line.findViewById(R.id.name_3)).setVisibility(View.VISIBLE);
                                ((CheckBox) line.findViewById(R.id.name_3)).setEnabled(false);
                            }
                            if (n % 4 == 3) {
                                ((CheckBox) line.findViewById(R.id.name_4)).setText(students.get(i).getUsername());
                                ((CheckBox) line.findViewById(R.id.name_4)).setHint(students.get(i).getUserid());
                                ((CheckBox) line.findViewById(R.id.name_4)).setVisibility(View.VISIBLE);
                                ((CheckBox) line.findViewById(R.id.name_4)).setEnabled(false);
                            }
                            n++;
                        }
                    }
                }
                // undonenum decides whether the send button is shown.
                ret.undonenum = n;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(CheckHomeworkMessage result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            Message msg = handler.obtainMessage();
            msg.what = FRESH;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends the reminder behind a loading dialog and forwards the Result, possibly null, as SEND.
     */
    private class Task_SendNotify extends AsyncTask<String, String, Result> {
        @Override
        protected void onPreExecute() {
            displayLoadingDlg("发送中...");
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(String... params) {
            // Params are recipients, message text, type and tid, passed after the user's uid.
            return API.getInstance().getSetMsg(((App) getApplicationContext()).getUserInfo().getUid(), params[0], params[1], params[2], params[3]);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            Message msg = handler.obtainMessage();
            msg.what = SEND;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * t is the new vertical offset and oldt the previous one. The handler uses only arg1, which
     * holds t.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        Message msg = new Message();
        msg.what = SCROLL;
        msg.arg1 = t;
        msg.arg2 = oldt;
        handler.sendMessage(msg);
    }
}
