/*
 * Shows one feed post, chosen by the userid and quanid extras, in a pull-to-refresh list, and lets
 * the user like, unlike, comment on, reply to and delete it, delete their own comments and preview
 * attached photos. Loading always goes through GetQuansV2, which cancels any running
 * Task_GetQuansV2 before starting a new one; that task's onPostExecute rebuilds the post view and
 * wires all of its click callbacks. Callbacks record their target in shared fields
 * (action_dynamique, action_commentView, action_files, anotherUserid, anotherName) and then open a
 * dialog or the comment box; the answer comes back through onActivityResult or Send_Comment, where
 * the matching task reads those fields. After each successful change, SendAsyncToParents posts it
 * to TabbedActivity's handler, and also to ShowDynamiquesActivity's handler when the screen was
 * opened from there.
 */
package net.fenrezo.shisheng.Activity.Dynamique;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPreviewActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.MenuTypeOneActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.messages.DynamiqueMessage;
import net.fenrezo.shisheng.model.Files;
import net.fenrezo.shisheng.model.re.RE_GetQuanDetail;
import net.fenrezo.shisheng.model.re.RE_SetFeedComment;
import net.fenrezo.shisheng.model.re.RE_SetSupport;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.ui.AsyncScrollView;
import net.fenrezo.shisheng.ui.CommentView;
import net.fenrezo.shisheng.ui.DynamiqueView;
import net.fenrezo.shisheng.ui.PullToRefreshView;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.NetState;
import net.fenrezo.shisheng.utils.SharedPref;

/**
 * 圈子的详情
 */
public class DynamiqueDetailActivity extends BaseActivity {
    /**
     * Both header and footer refresh call GetQuansV2; Task_GetQuansV2.onPostExecute ends both
     * refresh states whichever one started.
     */
    PullToRefreshView index_PullToRefreshView = null;
    public App app;
    /**
     * Time of the last view added by Task_GetQuansV2; footer refresh passes it as the paging time,
     * while "0" marks a fresh load.
     */
    public String lastdate_quanV2 = "0";
    /**
     * Set from the user's info in onCreate and changed by Click_Class; each reload passes it
     * along.
     */
    public String gradeclass = ""; // 选择的班级或新闻
    /**
     * Keyed by quan id so the same post is added only once per load; Task_DeleteDynamique removes
     * its entry.
     */
    private HashMap<String, DynamiqueView> dynamiqueViewHashMap = new HashMap<String, DynamiqueView>();
    /**
     * Latest load task, kept so GetQuansV2 can cancel it before starting another.
     */
    private Task_GetQuansV2 getQuansV2 = null; // 刷新问题
    /**
     * Set by the delete, comment, reply and file-click callbacks, then read by
     * Task_DeleteDynamique, Task_Comment, Task_DeleteComment and the request 522 result.
     */
    private DynamiqueView action_dynamique = null;// 触发对话框的控件
    private CommentView action_commentView = null;// 触发删除的评论
    /**
     * View whose action panel is open; the field is cleared before hide_Action is called, so the
     * panel is closed once even if hiding fires further events.
     */
    private DynamiqueView actioning_dynamique = null; // 正在操作的grid
    /**
     * Becomes the hint of the comment box in Show_Comment, e.g. "回复 " plus the author's name when
     * replying.
     */
    private String anotherName = ""; // 要回复人的名字
    /**
     * Sent as the second argument of setFeedComment by Task_Comment; set to the comment author's
     * id when a comment is tapped.
     */
    private String anotherUserid = "";// 要回复的人的id
    /**
     * File chosen in previewFile, kept so request 522 can rebuild the same cache path after the
     * user confirms.
     */
    private Files action_files = null;
    private Intent intent;
    private String userid;
    private String quanid;
    private String from;

    /**
     * 显示
     */
    public static void show(Activity con, int requestCode, String uid, String quanid,String from) {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and clears the activities
        // above it. The "from" extra is later compared with "ShowDynamiquesActivity" to decide
        // whether that screen is notified too.
        Intent intent = new Intent(con, DynamiqueDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("userid", uid); // 用户ID
        intent.putExtra("quanid", quanid); // 动态ID
        intent.putExtra("from", from); // 从哪里进入
        con.startActivityForResult(intent, requestCode);
    }

    /**
     * 返回
     */
    public void Back_OnClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_dynamique_detail);
        intent = getIntent();
        userid = intent.getStringExtra("userid");
        quanid = intent.getStringExtra("quanid");
        from = intent.getStringExtra("from");
        app = (App) getApplicationContext();
        index_PullToRefreshView = (PullToRefreshView) findViewById(R.id.index_pull);
        // Header refresh passes "0" so the task treats it as a fresh load; footer refresh passes
        // lastdate_quanV2. Either way the request fetches the same post by userid and quanid.
        index_PullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                GetQuansV2("0", gradeclass);
            }
        });
        index_PullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                GetQuansV2(lastdate_quanV2, gradeclass);
            }
        });
        // Returning false leaves the touch unconsumed, so pulling still works while any open
        // action panel is closed.
        index_PullToRefreshView.setOnPull(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (actioning_dynamique != null) {
                    DynamiqueView view = actioning_dynamique;
                    actioning_dynamique = null;
                    view.hide_Action();
                }
                return false;
            }
        });
        // Must be set before the first GetQuansV2 call at the end of onCreate.
        gradeclass = app.getUserInfo().getGradeclass();
        AsyncScrollView view = (AsyncScrollView) findViewById(R.id.scrollview);
        view.setOnScrollChangedListener(new AsyncScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Only a vertical scroll (t changed) closes the open action panel.
                if (t != oldt) {
                    if (actioning_dynamique != null) {
                        DynamiqueView view = actioning_dynamique;
                        actioning_dynamique = null;
                        view.hide_Action();
                    }
                }
            }
        });
        GetQuansV2("0", gradeclass);
    }

    /**
     * 请求回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 519 is the delete-post confirmation, where result code 2 starts deletion. 520 is the
        // one-item menu for the user's own comment, where result 0 deletes it. 522 is the download
        // prompt from previewFile, where result 2 opens the preview.
        if (requestCode == 519) {
            if (resultCode == 2) {
                new Task_DeleteDynamique().execute();
            }
        } else if (requestCode == 520) { // 删除评论
            if (resultCode == 0) {
                new Task_DeleteComment().execute();
            }
        } else if (requestCode == 522) {
            if (resultCode == 2 && action_files != null && action_dynamique != null) {
                // Same cache path as previewFile, e.g. user id "7", ffid "31" and extension "jpg"
                // give initPath + "/temp/p731.jpg".
                String path = FileUtil.initPath() + "/temp/p" + action_dynamique.getUserID() + action_files.getFfid() + "." + action_files.getExtension();
                PhotoPreviewActivity.show(this, 521, path, action_files.getBigurl());
            }
        }
    }

    /**
     * 分页获取数据，注意是否为最新
     *
     * @param time
     */
    protected void GetQuansV2(String time, String gradeclass) {
        // cancel(true) stops the old task from reaching onPostExecute, because AsyncTask calls
        // onCancelled instead, so only the newest result is rendered.
        if (getQuansV2 != null && !getQuansV2.isCancelled()) {
            getQuansV2.cancel(true);
        }
        getQuansV2 = new Task_GetQuansV2();
        getQuansV2.execute(time, gradeclass);
    }

    /**
     * 隐藏菜单
     */
    public void Hide_Menu(View v) {
        // Closes the class menu and restores the title's closed-state icon; the inverse of
        // Show_Menu.
        View view = findViewById(R.id.menu_class);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        final Resources res = getResources();
        TextView title = ((TextView) findViewById(R.id.tv_title));
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
    }

    /**
     * 选择班级
     */
    public void Click_Class(View v) {
        // The tapped row's hint holds the class value and its text holds the title shown. An empty
        // hint falls back to the user's own class, and the list reloads only when the class
        // actually changes.
        String newgradeclass = ((TextView) v.findViewById(R.id.class_name)).getHint().toString();
        if (newgradeclass.equals("")) {
            newgradeclass = app.getUserInfo().getGradeclass();
        }
        if (!newgradeclass.equals(gradeclass)) {
            gradeclass = newgradeclass;
            View view = findViewById(R.id.menu_class);
            if (view != null) {
                ((TextView) findViewById(R.id.tv_title)).setText(((TextView) v.findViewById(R.id.class_name)).getText().toString());
                view.setVisibility(View.GONE);
                final Resources res = getResources();
                TextView title = ((TextView) findViewById(R.id.tv_title));
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
            }
            GetQuansV2("0", gradeclass);
        }
    }

    /**
     * 空单击
     */
    public void Null_Click(View v) {
    }

    /**
     * 显示菜单
     */
    public void Show_Menu(View v) {
        // Opens the class menu and swaps the title icon to the close variant.
        View view = findViewById(R.id.menu_class);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        final Resources res = getResources();
        TextView title = ((TextView) findViewById(R.id.tv_title));
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class_close), null);
    }

    /**
     * 隐藏评论
     */
    public void Hide_Comment(View v) {
        // The argument is ignored, which lets Task_Comment call this with null after a successful
        // send.
        HideKeyboard(findViewById(R.id.comment_text));
        findViewById(R.id.ll_send).setVisibility(View.GONE);
    }

    /**
     * 隐藏输入法
     */
    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 开启输入法
     */
    public void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, here by Hide_Comment.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 显示评论
     */
    public void Show_Comment(View v) {
        ((EditText) findViewById(R.id.comment_text)).setText("");
        ((EditText) findViewById(R.id.comment_text)).setHint(anotherName);
        // Clears old text and shows the target's name as the hint, then makes the field focusable
        // and focuses it before asking for the keyboard, since showSoftInput acts on the focused
        // view.
        findViewById(R.id.ll_send).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.comment_text)).setFocusable(true);
        ((EditText) findViewById(R.id.comment_text)).setFocusableInTouchMode(true);
        ((EditText) findViewById(R.id.comment_text)).requestFocus();
        ShowKeyboard(findViewById(R.id.comment_text));
    }

    /**
     * 发表评论
     */
    public void Send_Comment(View v) {
        String text = ((EditText) findViewById(R.id.comment_text)).getText().toString();
        // Empty text only shows a toast; otherwise Task_Comment sends the text to the post held in
        // action_dynamique.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            new Task_Comment().execute(((EditText) findViewById(R.id.comment_text)).getText().toString());
        }
    }

    /**
     * 预览文件
     */
    public void previewFile(Files f, DynamiqueView gridView) {
        // A cached file opens at once. If checkNet returns 0 and the "setting_down_photo"
        // preference is false, dialog 522 asks before downloading. In every other case the preview
        // opens with the big URL so it can fetch the file.
        if (f != null) {
            action_dynamique = gridView;
            action_files = f;
            String path = FileUtil.initPath() + "/temp/p" + gridView.getUserID() + f.getFfid() + "." + f.getExtension();
            if (new File(path).exists()) {
                PhotoPreviewActivity.show(this, 521, path, f.getBigurl());
            } else if (NetState.checkNet(this) == 0 ? !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_photo", false) : false) {
                DialogActivity.show(this, 522, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
            } else {
                PhotoPreviewActivity.show(this, 521, path, f.getBigurl());
            }
        }
    }

    /**
     * 发送回给爹
     */
    public void SendAsyncToParents(int action, String quanid, String commentid, String content) {
        // Action codes used here: 1 post deleted, 2 liked, 3 unliked, 4 comment added, 5 comment
        // deleted. content carries the support list or the comment JSON, and commentid the comment
        // id.
        DynamiqueMessage param = new DynamiqueMessage();
        param.action = action;
        param.quanid = quanid;
        param.content = content;
        param.commentid = commentid;
        // Each handler gets its own Message from obtainMessage so that each one is delivered to
        // its own target. Both messages share the same param object.
        Message msg = TabbedActivity.main_handler.obtainMessage();
        msg.what = TabbedActivity.UPDATE_DYNAMIQUE;
        msg.obj = param;
        TabbedActivity.main_handler.sendMessage(msg);
        // ShowDynamiquesActivity is told only when it launched this screen and its handler exists,
        // using what code 525.
        if (from.equals("ShowDynamiquesActivity"))
            if (ShowDynamiquesActivity.main_handler != null) {
                msg = ShowDynamiquesActivity.main_handler.obtainMessage();
                msg.what = 525;
                msg.obj = param;
                ShowDynamiquesActivity.main_handler.sendMessage(msg);
            }
    }

    /**
     * 获取数据
     */
    private class Task_GetQuansV2 extends AsyncTask<String, String, RE_GetQuanDetail> {
        /**
         * 刷新最新
         */
        boolean isnew = false;

        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected RE_GetQuanDetail doInBackground(String... params) {
            // A time of "0" marks a fresh load; the request itself depends only on userid and
            // quanid.
            if (params[0].equals("0")) {
                isnew = true;
            }
            RE_GetQuanDetail re_getQuansV2 = API.getInstance().getQuanDetail(userid, quanid);
            return re_getQuansV2;
        }

        @Override
        protected void onPostExecute(RE_GetQuanDetail result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            // Ends both refresh states, since either the header or the footer may have started
            // this load.
            index_PullToRefreshView.onFooterRefreshComplete();
            index_PullToRefreshView.onHeaderRefreshComplete();
            // State "1" means success; on any other result, or null, the current view is left as
            // it is.
            if (result != null && result.getState().equals("1")) {
                List<DynamiqueView> dynamiqueViews = new LinkedList<DynamiqueView>();
                DynamiqueView dynamiqueView = (DynamiqueView) LayoutInflater.from(DynamiqueDetailActivity.this).inflate(R.layout.item_dynamique, null);
                dynamiqueView.setDate(result.getInfo());
                dynamiqueViews.add(dynamiqueView);
                dynamiqueView.setBackgroundDrawable(null);
                // Clearing the map and the container makes a reload replace the post rather than
                // add a second copy.
                dynamiqueViewHashMap.clear();
                ((LinearLayout) findViewById(R.id.items)).removeAllViews();
                for (int i = 0; i < dynamiqueViews.size(); i++) {
                    // Skips a quan id that is already shown, so duplicates are never added.
                    if (!dynamiqueViewHashMap.containsKey(dynamiqueViews.get(i).getQuanId())) {
                        dynamiqueViewHashMap.put(dynamiqueViews.get(i).getQuanId(), dynamiqueViews.get(i));
                        ((LinearLayout) findViewById(R.id.items)).addView(dynamiqueViews.get(i));
                        dynamiqueViews.get(i).setActioning(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a different post closes the panel that was open before
                                // and records the new one.
                                if (actioning_dynamique != null && actioning_dynamique != v) {
                                    DynamiqueView view = actioning_dynamique;
                                    actioning_dynamique = null;
                                    view.hide_Action();
                                }
                                actioning_dynamique = (DynamiqueView) v;
                            }
                        });
                        dynamiqueViews.get(i).setDelete_OnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Records the post, then asks for confirmation; deletion itself
                                // happens in onActivityResult for request 519.
                                action_dynamique = (DynamiqueView) v;
                                DialogActivity.show(DynamiqueDetailActivity.this, 519, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
                            }
                        });
                        dynamiqueViews.get(i).setZan_OnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Disabled until the task re-enables it in onPostExecute, so a
                                // double tap cannot send two requests.
                                v.setEnabled(false);
                                new Task_ZanDynamique().execute((DynamiqueView) v);
                            }
                        });
                        dynamiqueViews.get(i).setUnZan_OnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setEnabled(false);
                                new Task_UnZanDynamique().execute((DynamiqueView) v);
                            }
                        });
                        dynamiqueViews.get(i).setDianping_OnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                action_dynamique = (DynamiqueView) v;
                                if (action_dynamique.getUserID().equals(app.getUserInfo().getUid())) {
                                    anotherUserid = "";
                                } else {
                                    anotherUserid = "";
                                }
                                // Comment hint for a new top-level comment on the post, e.g. "评论 "
                                // plus the poster's name.
                                anotherName = "评论 " + action_dynamique.getUserName();
                                Show_Comment(v);
                            }
                        });
                        dynamiqueViews.get(i).setComment_OnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping your own comment opens a delete menu (request 520);
                                // tapping anyone else's opens the comment box as a reply to that
                                // author.
                                action_dynamique = ((CommentView) v).getDynamiqueView();
                                anotherUserid = ((CommentView) v).getComments().getUserid();
                                if (anotherUserid.equals(app.getUserInfo().getUid())) {
                                    action_commentView = (CommentView) v;
                                    MenuTypeOneActivity.show(DynamiqueDetailActivity.this, 520, new String[]{"删除"});
                                } else {
                                    anotherName = "回复 " + ((CommentView) v).getComments().getRealname();
                                    Show_Comment(action_dynamique);
                                }
                            }
                        });
                        dynamiqueViews.get(i).setOnFileClick(new DynamiqueView.OnFileClick() {
                            @Override
                            public void Click(Files file, DynamiqueView dynamiqueView) {
                                previewFile(file, dynamiqueView);
                            }
                        });
                        // After the loop this holds the time of the last view added, which the
                        // footer refresh uses.
                        lastdate_quanV2 = dynamiqueViews.get(i).getTime();
                    }
                }
            }
        }
    }

    /**
     * 动作 赞
     */
    private class Task_ZanDynamique extends AsyncTask<DynamiqueView, DynamiqueView, RE_SetSupport> {
        private DynamiqueView view;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RE_SetSupport doInBackground(DynamiqueView... params) {
            view = params[0];
            // The last argument is "1" here and "2" in Task_UnZanDynamique; everything else in the
            // call is the same.
            return view == null ? null : API.getInstance().getSetSupport(app.getUserInfo().getUid(), "1", view.getQuanId(), "1");
        }

        @Override
        protected void onPostExecute(RE_SetSupport result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (result != null && result.getState().equals("1")) {
                // Updates the shown support list and liked state, then forwards the new list to
                // the parent screens as action 2.
                view.setSupportList(result.getSupportlist());
                view.setSupported(true);
                SendAsyncToParents(2, view.getQuanId(), null, result.getSupportlist());
            }
            // Re-enabled whether or not the request succeeded, so the user can try again.
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }


    /**
     * 动作 取消赞
     */
    private class Task_UnZanDynamique extends AsyncTask<DynamiqueView, DynamiqueView, RE_SetSupport> {
        private DynamiqueView view;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RE_SetSupport doInBackground(DynamiqueView... params) {
            view = params[0];
            return view == null ? null : API.getInstance().getSetSupport(app.getUserInfo().getUid(), "1", view.getQuanId(), "2");
        }

        @Override
        protected void onPostExecute(RE_SetSupport result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (result != null && result.getState().equals("1")) {
                // Mirrors Task_ZanDynamique but clears the liked state and reports action 3.
                view.setSupportList(result.getSupportlist());
                view.setSupported(false);
                SendAsyncToParents(3, view.getQuanId(), null, result.getSupportlist());
            }
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }

    /**
     * 动作 删除
     */
    private class Task_DeleteDynamique extends AsyncTask<String, String, Result> {
        private DynamiqueView view;

        @Override
        protected void onPreExecute() {
            // Takes the target from action_dynamique on the UI thread, so later taps that change
            // the field do not affect this task.
            view = action_dynamique;
            if (view != null) {
                view.setEnabled(false);
            }
            displayLoadingDlg("删除中...");
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(String... params) {
            return view == null ? null : API.getInstance().delFeed(app.getUserInfo().getUid(), view.getQuanId());
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            // On success the post is removed from the map and the layout, the parents are told
            // with action 1, and the activity closes.
            if (result != null && result.getState().equals("1")) {
                dynamiqueViewHashMap.remove(view.getQuanId());
                ((LinearLayout) findViewById(R.id.items)).removeView(view);
                SendAsyncToParents(1, view.getQuanId(), null, null);
                finish();
            }
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }

    /**
     * 评论
     */
    public class Task_Comment extends AsyncTask<String, String, RE_SetFeedComment> {
        private DynamiqueView view = null;
        private String content = "";

        @Override
        protected void onPreExecute() {
            // Captures the target post before the background call, for the same reason as in
            // Task_DeleteDynamique.
            view = action_dynamique;
            if (view != null) {
                view.setEnabled(false);
            }
            displayLoadingDlg("发送中...");
            super.onPreExecute();
        }

        @Override
        protected RE_SetFeedComment doInBackground(String... params) {
            content = params[0];
            // anotherUserid is the reply target set by the comment callbacks.
            return API.getInstance().setFeedComment(app.getUserInfo().getUid(), anotherUserid, view.getQuanId(), content);
        }

        @Override
        protected void onPostExecute(RE_SetFeedComment result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (view != null) {
                if (result != null && result.getState().equals("1")) {
                    // The parents get the new comment's id and JSON as action 4; the view then
                    // adds the comment and the input box closes.
                    SendAsyncToParents(4, view.getQuanId(), result.getInfo().getId(), result.getInfo().toJson());
                    view.addComment(result.getInfo(), 1);
                    Hide_Comment(null);
                } else {
                    Toast.makeText(DynamiqueDetailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                }
                view.setEnabled(true);
            }
        }
    }


    /**
     * 删除评论
     */
    public class Task_DeleteComment extends AsyncTask<String, String, Result> {
        private CommentView view;
        private DynamiqueView dynamiqueView;

        @Override
        protected void onPreExecute() {
            // Captures both the comment and its post, since both are needed after the request
            // finishes.
            view = action_commentView;
            dynamiqueView = action_dynamique;
            if (view != null) {
                view.setEnabled(false);
            }
            displayLoadingDlg("发送中...");
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(String... params) {
            return view == null ? null : API.getInstance().delFeedComment(app.getUserInfo().getUid(), view.getComments().getId());
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            // The comment is removed and action 5 reported only when both views are present and
            // the server returns state "1".
            if (view != null && dynamiqueView != null && result != null && result.getState().equals("1")) {
                SendAsyncToParents(5, dynamiqueView.getQuanId(), view.getComments().getId(), null);
                dynamiqueView.removeComment(view.getComments());
            }
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }
}
