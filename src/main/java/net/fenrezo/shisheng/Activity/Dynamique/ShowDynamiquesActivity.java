/*
 * Shows a scrollable list of class posts for one post type, loads them page by page from the API,
 * and lets the user delete posts, like or unlike them, comment, reply, delete their own comments
 * and preview attached photos. Every network action runs in an AsyncTask that captures its target
 * view in onPreExecute or doInBackground and updates the UI in onPostExecute, mostly only when the
 * result state is "1". The fields action_dynamique, action_commentView, action_files,
 * anotherUserid and anotherName carry the current target from a click, through a dialog or the
 * comment box, to the task that acts on it. Each confirmed change is applied to the local view and
 * also posted to TabbedActivity.main_handler. Changes arriving on this screen's own static
 * main_handler are applied the same way.
 */
package net.fenrezo.shisheng.Activity.Dynamique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import net.fenrezo.shisheng.model.Comments;
import net.fenrezo.shisheng.model.Files;
import net.fenrezo.shisheng.model.GetQuansV2;
import net.fenrezo.shisheng.model.re.RE_GetQuansV2;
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

public class ShowDynamiquesActivity extends BaseActivity {

    public static final String TAG = "ShowDynamiquesActivity";
    /**
     * Pull-to-refresh container: a header pull reloads from the start and a footer pull loads the
     * page after lastdate_quanV2.
     */
    PullToRefreshView index_PullToRefreshView = null;
    public App app;

    /**
     * Paging cursor, set to the time of the last post added; "0" asks for a fresh first page.
     */
    public String lastdate_quanV2 = "0";
    /**
     * Class filter sent with every load; it starts as the user's full gradeclass string and
     * Click_Class replaces it.
     */
    public String gradeclass = "";

    /**
     * Visible posts keyed by quan id, kept in step with the children of R.id.items; it is used to
     * skip duplicates when pages overlap and to find a view for an incoming update message.
     */
    private HashMap<String, DynamiqueView> dynamiqueViewHashMap = new HashMap<String, DynamiqueView>();
    /**
     * Most recent load task; GetQuansV2 cancels it before starting another so only one load runs
     * at a time.
     */
    private Task_GetQuansV2 getQuansV2 = null;
    /**
     * Post targeted by the pending delete dialog, comment box, comment menu or photo download
     * dialog; the tasks read it when they start.
     */
    private DynamiqueView action_dynamique = null;
    /**
     * Own comment chosen for deletion; Task_DeleteComment reads it after request 520 returns.
     */
    private CommentView action_commentView = null;
    /**
     * Post whose action panel is open; it is cleared whenever the panel is hidden.
     */
    private DynamiqueView actioning_dynamique = null;
    private Intent intent;
    private String url;
    /**
     * Type extra from the launching intent, passed to every feed load and to the like call.
     */
    private String type;

    /**
     * Starts this screen for a result under reqid, with the type extra set;
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task by clearing the activities
     * above it.
     */
    public static void show(Activity context, int reqid, String type) {

        Intent intent = new Intent(context, ShowDynamiquesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, reqid);
    }

    public void Back_OnClick(View view) {
        finish();
    }

    /**
     * Builds the screen, wires pull, touch and scroll listeners, fills the class menu from the
     * user's gradeclass, and starts the first load with cursor "0". init() runs before that load,
     * so main_handler exists before any post views are created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_show_dynamiques);
        init();
        intent = getIntent();
        url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        app = (App) getApplicationContext();
        index_PullToRefreshView = (PullToRefreshView) findViewById(R.id.index_pull);
        index_PullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header refresh passes "0", so Task_GetQuansV2 clears the list and rebuilds it.
                GetQuansV2("0", gradeclass);
            }
        });
        index_PullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A footer refresh passes the time of the last post shown, so the next page is
                // appended after it.
                GetQuansV2(lastdate_quanV2, gradeclass);
            }
        });
        index_PullToRefreshView.setOnPull(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the pull view closes an open action panel. Returning false lets the
                // touch carry on to the pull handling.
                if (actioning_dynamique != null) {
                    DynamiqueView v = actioning_dynamique;
                    actioning_dynamique = null;
                    v.hide_Action();
                }
                return false;
            }
        });
        // The listeners above read gradeclass only when they fire, so setting it here, before the
        // load at the end of onCreate, is enough.
        gradeclass = app.getUserInfo().getGradeclass();

        View menu = findViewById(R.id.menu_class);
        menu.setVisibility(View.GONE);
        // gradeclass is a comma-separated list of class ids. For example, "7,9" splits into two
        // entries and gives a menu with a leading extra item plus one item per class. Each item
        // shows the class name as its text and keeps the raw id as its hint, which Click_Class
        // reads back.
        String[] cs = ((App) getApplicationContext()).getUserInfo().getGradeclass().split(",");
        if (cs != null && cs.length > 1) {
            (((LinearLayout) menu.findViewById(R.id.classes))).addView(LayoutInflater.from(ShowDynamiquesActivity.this).inflate(R.layout.item_class_for_menu, null));

            for (int i = 0; i < cs.length; i++) {
                View m = LayoutInflater.from(ShowDynamiquesActivity.this).inflate(R.layout.item_class_for_menu, null);
                ((TextView) m.findViewById(R.id.class_name)).setText(((App) getApplicationContext()).getClassName(cs[i]));
                ((TextView) m.findViewById(R.id.class_name)).setHint(cs[i]);
                ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
            }
        } else if (cs.length == 1) {
            ((TextView) findViewById(R.id.tv_title)).setClickable(false);
            ((TextView) findViewById(R.id.tv_title)).setCompoundDrawables(null, null, null, null);
            // With one class the title is not clickable and has no arrow icon. The single menu
            // item gets an empty hint, so Click_Class falls back to the full gradeclass string.
            View m = LayoutInflater.from(ShowDynamiquesActivity.this).inflate(R.layout.item_class_for_menu, null);
            ((TextView) findViewById(R.id.tv_title)).setText(((App) getApplicationContext()).getClassName(app.getUserInfo().getGradeclass()));
            ((TextView) m.findViewById(R.id.class_name)).setText(((App) getApplicationContext()).getClassName(app.getUserInfo().getGradeclass()));
            ((TextView) m.findViewById(R.id.class_name)).setHint("");
            ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
        }

        ((AsyncScrollView) findViewById(R.id.scrollview)).setOnScrollChangedListener(new AsyncScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Only a vertical change (t differs from oldt) closes the open action panel; a
                // purely horizontal scroll leaves it open.
                if (t != oldt) {
                    if (actioning_dynamique != null) {
                        DynamiqueView v = actioning_dynamique;
                        actioning_dynamique = null;
                        v.hide_Action();
                    }
                }
            }
        });
        // The initial load uses cursor "0", which marks it as a fresh list.
        GetQuansV2("0", gradeclass);
    }

    /**
     * Static, so other screens can post updates here. It is reassigned each time an instance runs
     * init().
     */
    public static Handler main_handler;//主线程消息处理
    private void init() {
        // A Handler built with no Looper binds to the calling thread, which here is the main
        // thread, so handleMessage may touch views.
        main_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 525 is handled. The DynamiqueMessage action uses the same codes
                // that SendAsyncToParents sends: 1 remove post, 2 liked, 3 unliked, 4 add comment
                // from JSON, 5 remove comment by id. Messages for a quan id that is not on screen
                // are ignored.
                if (msg.what == 525) {
                    DynamiqueMessage m = (DynamiqueMessage) msg.obj;
                    if (m != null) {
                        DynamiqueView view = dynamiqueViewHashMap.get(m.quanid);
                        if (view != null) {
                            if (m.action == 1) {
                                dynamiqueViewHashMap.remove(m.quanid);
                                ((LinearLayout) findViewById(R.id.items)).removeView(view);
                                // When the last post is removed, a fresh load runs so the list
                                // does not stay empty when the server still has posts.
                                if (dynamiqueViewHashMap.size() == 0) {
                                    GetQuansV2("0", gradeclass);
                                }
                            } else if (m.action == 2) {
                                view.setSupportList(m.content);
                                view.setSupported(true);
                            } else if (m.action == 3) {
                                view.setSupportList(m.content);
                                view.setSupported(false);
                            } else if (m.action == 4) {
                                Comments comments = Comments.fromJson(m.content);
                                view.addComment(comments, 1);
                            } else if (m.action == 5) {
                                view.removeComment(m.commentid);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Deletes the post in action_dynamique once the confirm dialog for request 519 returns.
     * Success removes it locally and mirrors the removal to the tab screen.
     */
    private class Task_DeleteDynamique extends AsyncTask<String, String, Result> {

        private DynamiqueView view;

        @Override
        protected void onPreExecute() {
            // The target is captured when the task starts, so later clicks that change
            // action_dynamique do not redirect this deletion. The view stays disabled until
            // onPostExecute.
            view = action_dynamique;
            if (view != null)
                view.setEnabled(false);
            displayLoadingDlg("删除中...");
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(String... strings) {
            return view == null ? null : API.getInstance().delFeed(app.getUserInfo().getUid(), view.getQuanId());
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            // Only a state of "1" removes the post: first from the map, then from the layout.
            // After that, action 1 is sent so the tab screen drops it too.
            if (result != null && result.getState().equals("1")) {
                dynamiqueViewHashMap.remove(view.getQuanId());
                ((LinearLayout) findViewById(R.id.items)).removeView(view);
                SendAsyncToParents(1, view.getQuanId(), null, null);
                // Deleting the last visible post triggers a fresh load with cursor "0".
                if (dynamiqueViewHashMap.size() == 0) {
                    GetQuansV2("0", gradeclass);
                }
            }
            if (view != null)
                view.setEnabled(true);
        }
    }

    /**
     * Routes the answers of dialogs opened here. 519 is the delete-post confirmation and result
     * code 2 runs the delete. 520 is the own-comment menu and result code 0 runs the comment
     * delete. 522 is the download warning and result code 2 opens the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 519) {
            if (resultCode == 2) {
                new Task_DeleteDynamique().execute();
            }
        } else if (requestCode == 520) {
            if (resultCode == 0) {
                new Task_DeleteComment().execute();
            }
        } else if (requestCode == 522) {
            if (resultCode == 2 && action_files != null && action_dynamique != null) {
                // Rebuilds the same cache path that previewFile built for the file and post saved
                // in action_files and action_dynamique.
                String path = FileUtil.initPath() + "/temp/p" + action_dynamique.getUserID() + action_files.getFfid() + "." + action_files.getExtension();
                PhotoPreviewActivity.show(this, 521, path, action_files.getBigurl());
            }
        }
    }

    /**
     * Deletes the comment in action_commentView from the post in action_dynamique. The server call
     * uses the comment id from the view's Comments object.
     */
    public class Task_DeleteComment extends AsyncTask<String, String, Result> {

        private CommentView view;
        private DynamiqueView dynamiqueView;


        @Override
        protected void onPreExecute() {
            // Both the comment and its post are captured up front. onPostExecute removes the
            // comment only when both are present, and always enables the comment again.
            view = action_commentView;
            dynamiqueView = action_dynamique;
            if (view != null)
                view.setEnabled(false);
            displayLoadingDlg("发送中...");
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(String... strings) {

            return view == null ? null : API.getInstance().delFeedComment(app.getUserInfo().getUid(), view.getComments().getId());
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (view != null && dynamiqueView != null) {
                if (result != null && result.getState().equals("1")) {
                    // On state "1", action 5 is sent to the tab screen with the comment id, while
                    // the local view removes the comment by its Comments object.
                    SendAsyncToParents(5, dynamiqueView.getQuanId(), view.getComments().getId(), null);
                    dynamiqueView.removeComment(view.getComments());
                }
            }
            if (view != null)
                view.setEnabled(true);
        }
    }
    /***
     * 发送异步消息对主页
     *
     * @param action
     * @param quanid
     */
    public void SendAsyncToParents(int action, String quanid, String commentid, String content) {
        DynamiqueMessage obj = new DynamiqueMessage();
        obj.action = action;
        obj.quanid = quanid;
        obj.content = content;
        obj.commentid = commentid;
        // Mirrors a change to TabbedActivity, whose handler must already exist. Action codes match
        // the ones main_handler here handles, and content carries a support list or comment JSON
        // as needed.
        Message msg = TabbedActivity.main_handler.obtainMessage();
        msg.what = TabbedActivity.UPDATE_DYNAMIQUE;
        msg.obj = obj;
        TabbedActivity.main_handler.sendMessage(msg);
    }

    /**
     * Posts the text from the comment box as a comment on action_dynamique, addressed to
     * anotherUserid, which is empty for a plain comment and holds the commenter's id for a reply.
     */
    public class Task_Comment extends AsyncTask<String, String, RE_SetFeedComment> {

        private DynamiqueView view = null;
        private String content = "";

        @Override
        protected void onPreExecute() {
            // The target post is captured at start; it is disabled and a sending dialog is shown
            // until the result arrives.
            view = action_dynamique;
            if (view != null)
                view.setEnabled(false);
            displayLoadingDlg("发送中...");
            super.onPreExecute();
        }

        @Override
        protected RE_SetFeedComment doInBackground(String... strings) {
            // The text is passed in from Send_Comment, which has already refused empty input.
            content = strings[0];
            return API.getInstance().setFeedComment(app.getUserInfo().getUid(), anotherUserid, view.getQuanId(), content);
        }

        @Override
        protected void onPostExecute(RE_SetFeedComment result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (view != null) {
                if (result != null && result.getState().equals("1")) {
                    // On state "1", the new comment is sent to the tab screen as JSON under action
                    // 4 and added locally with the same second argument, 1, that main_handler
                    // uses. Then the input bar is closed.
                    SendAsyncToParents(4, view.getQuanId(), result.getInfo().getId(), result.getInfo().toJson());
                    view.addComment(result.getInfo(), 1);
                    Hide_Comment(null);
                } else {
                    Toast.makeText(ShowDynamiquesActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                }
                view.setEnabled(true);
            }
        }
    }

    /**
     * Cancels any earlier load and starts a new one. cancel(true) on an AsyncTask makes it call
     * onCancelled instead of onPostExecute, so a slower older response cannot overwrite the list
     * or the cursor.
     */
    protected void GetQuansV2(String time, String gradeclass) {
        if (getQuansV2 != null && !getQuansV2.isCancelled()) {
            getQuansV2.cancel(true);
        }
        getQuansV2 = new Task_GetQuansV2();
        getQuansV2.execute(time, gradeclass);
    }

    private class Task_GetQuansV2 extends AsyncTask<String, String, RE_GetQuansV2> {
        /**
         * True when this load started from cursor "0", meaning the current list is replaced rather
         * than extended.
         */
        boolean isnew = false;

        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected RE_GetQuansV2 doInBackground(String... strings) {
            if (strings[0].equals("0")) {
                isnew = true;
            }
            // The parameters are the user id, class filter, time cursor, the screen's type extra
            // and the user type.
            RE_GetQuansV2 re_getQuansV2 = API.getInstance().getGetQuansV2(app.getUserInfo().getUid(), strings[1], strings[0], type, app.getUserInfo().getUsertype());
            return re_getQuansV2;
        }

        @Override
        protected void onPostExecute(RE_GetQuansV2 result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            index_PullToRefreshView.onFooterRefreshComplete();
            index_PullToRefreshView.onHeaderRefreshComplete();
            // Both refresh indicators are stopped before this check, so a failed or empty response
            // still ends the pull animation.
            if (result != null && result.getState().equals("1")) {
                // Stores the server time of this response per user, under the user id followed by
                // "FreshTime", in the "logs" preferences. commit() writes it before returning.
                SharedPreferences logs = getSharedPreferences("logs", MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = logs.edit();
                editor.putString(app.getUserInfo().getUid() + "FreshTime", result.getTime());
                editor.commit();

                List<DynamiqueView> dynamiqueViews = new LinkedList<DynamiqueView>();
                // All views are built before the old list is cleared, so a fresh load that
                // inflates nothing still clears the list below.
                for (int i = 0; i < result.getQuans().size(); i++) {
                    DynamiqueView dynamiqueView = (DynamiqueView) LayoutInflater.from(ShowDynamiquesActivity.this).inflate(R.layout.item_dynamique, null);
                    dynamiqueView.setDate((GetQuansV2) result.getQuans().get(i));
                    dynamiqueViews.add(dynamiqueView);
                    lastdate_quanV2 = ((GetQuansV2) result.getQuans().get(i)).getTime();
                }
                // A fresh load clears both the map and the layout so they stay in step. A paging
                // load that returns nothing shows the "no more" toast and keeps the current list.
                if (isnew) {
                    dynamiqueViewHashMap.clear();
                    ((LinearLayout) findViewById(R.id.items)).removeAllViews();
                } else {
                    if (dynamiqueViews.size() == 0) {
                        Toast.makeText(ShowDynamiquesActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
                    }
                }
                for (int i = 0; i < dynamiqueViews.size(); i++) {
                    // Posts already on screen are skipped by quan id. For example, if the page
                    // after time T also returns a post already shown, that post is neither added
                    // twice nor rewired.
                    if (!dynamiqueViewHashMap.containsKey(dynamiqueViews.get(i).getQuanId())) {
                        dynamiqueViewHashMap.put(dynamiqueViews.get(i).getQuanId(), dynamiqueViews.get(i));
                        ((LinearLayout) findViewById(R.id.items)).addView(dynamiqueViews.get(i));
                        dynamiqueViews.get(i).setActioning(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opening a panel on one post closes the panel open on another, so
                                // at most one post has its action panel open.
                                if (actioning_dynamique != null && actioning_dynamique != view) {
                                    DynamiqueView v = actioning_dynamique;
                                    actioning_dynamique = null;
                                    v.hide_Action();
                                }
                                actioning_dynamique = (DynamiqueView) view;
                            }
                        });
                        dynamiqueViews.get(i).setDelete_OnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Delete only records the target and opens the confirmation; the
                                // deletion itself starts from onActivityResult for request 519.
                                action_dynamique = (DynamiqueView) view;
                                DialogActivity.show(ShowDynamiquesActivity.this, 519, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
                            }
                        });
                        dynamiqueViews.get(i).setZan_OnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The post is disabled until the like task's onPostExecute enables
                                // it again, which blocks repeated taps while the request runs.
                                view.setEnabled(false);
                                new Task_ZanDynamique().execute((DynamiqueView) view);
                            }
                        });
                        dynamiqueViews.get(i).setUnZan_OnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                view.setEnabled(false);
                                new Task_UnZanDynamique().execute((DynamiqueView) view);
                            }
                        });
                        dynamiqueViews.get(i).setDianping_OnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                action_dynamique = (DynamiqueView) view;
                                // Both branches leave anotherUserid empty, so this path always
                                // sends a comment on the post rather than a reply.
                                if (action_dynamique.getUserID().equals(app.getUserInfo().getUid())) {
                                    anotherUserid = "";
                                } else {
                                    anotherUserid = "";
                                }
                                anotherName = "评论 " + action_dynamique.getUserName();
                                Show_Comment(view);
                            }
                        });
                        dynamiqueViews.get(i).setComment_OnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tapped comment acts on its own post. Tapping your own comment
                                // opens a one-item menu under request 520. Tapping someone else's
                                // opens the comment box as a reply, with their user id in
                                // anotherUserid.
                                action_dynamique = ((CommentView) view).getDynamiqueView();
                                anotherUserid =((CommentView) view).getComments().getUserid();
                                if (anotherUserid.equals(app.getUserInfo().getUid())) {
                                    action_commentView = (CommentView) view;
                                    MenuTypeOneActivity.show(ShowDynamiquesActivity.this, 520, new String[]{"删除"});
                                } else {
                                    anotherName = "回复 " + ((CommentView) view).getComments().getRealname();
                                    Show_Comment(action_dynamique);
                                }
                            }
                        });
                        // File clicks go to previewFile, which records the file and post in case
                        // the download dialog is needed.
                        dynamiqueViews.get(i).setOnFileClick(new DynamiqueView.OnFileClick() {
                            @Override
                            public void Click(Files file, DynamiqueView view) {
                                previewFile(file, view);
                            }
                        });
                        dynamiqueViews.get(i).setOnClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping a post closes any open action panel and makes that post
                                // the current target.
                                if (actioning_dynamique != null) {
                                    DynamiqueView v = actioning_dynamique;
                                    actioning_dynamique = null;
                                    v.hide_Action();
                                }
                                action_dynamique = (DynamiqueView) view;
                                if (action_dynamique != null) {
                                }
                            }
                        });
                        // The cursor ends at the time of the last post actually added. If every
                        // post in a page was a duplicate, it keeps the time set by the first loop.
                        lastdate_quanV2 = dynamiqueViews.get(i).getTime();
                    }
                }
            }
        }
    }


    // 点赞
    private class Task_ZanDynamique extends AsyncTask<DynamiqueView, DynamiqueView, RE_SetSupport> {

        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes background writes
         * visible to onPostExecute.
         */
        private DynamiqueView view;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RE_SetSupport doInBackground(DynamiqueView... dynamiqueViews) {
            view = dynamiqueViews[0];
            // Sends a like for the post, using the screen's type extra as the last argument.
            return view == null ? null : API.getInstance().getSetSupport(app.getUserInfo().getUid(), "1", view.getQuanId(), type);
        }

        @Override
        protected void onPostExecute(RE_SetSupport result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            // On state "1", the returned support list replaces the shown one and the liked flag is
            // set. Action 2 carries the same list to the tab screen.
            if (result != null && result.getState().equals("1")) {

                view.setSupportList(result.getSupportlist());
                view.setSupported(true);
                SendAsyncToParents(2, view.getQuanId(), null, result.getSupportlist());
            }

            // The view was disabled by the like click listener; it is enabled again whatever the
            // result.
            if (view != null)
                view.setEnabled(true);
        }
    }

    // 取消点赞
    private class Task_UnZanDynamique extends AsyncTask<DynamiqueView, DynamiqueView, RE_SetSupport> {

        private DynamiqueView view;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RE_SetSupport doInBackground(DynamiqueView... dynamiqueViews) {
            view = dynamiqueViews[0];
            // Same call as the like task, but with "2" as the last argument; state "1" clears the
            // liked flag and mirrors action 3.
            return view == null ? null : API.getInstance().getSetSupport(app.getUserInfo().getUid(), "1", view.getQuanId(), "2");
        }

        @Override
        protected void onPostExecute(RE_SetSupport result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (result != null && result.getState().equals("1")) {

                view.setSupportList(result.getSupportlist());
                view.setSupported(false);
                SendAsyncToParents(3, view.getQuanId(), null, result.getSupportlist());
            }

            if (view != null)
                view.setEnabled(true);
        }
    }

    /**
     * Loaded once on the first Show_Menu and reused after that.
     */
    Animation animation_for_menu = null;

    /**
     * Hides the class menu and puts back the closed-menu icon on the title; Click_Class does the
     * same after a new choice.
     */
    public void Hide_Menu(View view) {
        View menu = findViewById(R.id.menu_class);
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
        Resources res = getResources();
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
    }

    /**
     * 打开菜单
     *
     * @param view
     */
    public void Show_Menu(View view) {
        View menu = findViewById(R.id.menu_class);
        if (menu != null) {
            if (animation_for_menu == null) {
                animation_for_menu = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
            }
            // The old animation is cleared before the shared one is set and started, so it replays
            // each time the menu opens.
            menu.findViewById(R.id.classes_move).clearAnimation();
            menu.findViewById(R.id.classes_move).setAnimation(animation_for_menu);
            menu.setVisibility(View.VISIBLE);
            animation_for_menu.start();
        }
        Resources res = getResources();
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class_close), null);
    }

    /**
     * 防止穿透
     *
     * @param view
     */
    public void Null_Click(View view) {
    }

    /**
     * Hides the keyboard for the comment field before hiding the input bar that holds it.
     */
    public void Hide_Comment(View view) {
        HideKeyboard(findViewById((R.id.comment_text)));
        findViewById(R.id.ll_send).setVisibility(View.GONE);
    }

    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        if (imm.isActive()) {
            // Hiding goes through the window token, so it works whichever view in the window holds
            // focus.
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    public void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示软键盘
        imm.showSoftInput(v, 2);
    }

    /**
     * Opens the comment bar for the target already stored in action_dynamique. It clears the old
     * text and uses anotherName as the hint, for example "回复 " plus the commenter's name for a
     * reply.
     */
    public void Show_Comment(View view) {
        ((EditText) findViewById(R.id.comment_text)).setText("");
        ((EditText) findViewById(R.id.comment_text)).setHint(anotherName);
        findViewById(R.id.ll_send).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.comment_text)).setFocusable(true);
        ((EditText) findViewById(R.id.comment_text)).setFocusableInTouchMode(true);
        ((EditText) findViewById(R.id.comment_text)).requestFocus();
        // The keyboard is requested only after the field has focus, since showSoftInput acts on
        // the focused view.
        ShowKeyboard(findViewById((R.id.comment_text)));
    }

    /**
     * Hint for the comment box, set just before Show_Comment.
     */
    private String anotherName = "";
    /**
     * User id sent with a comment. It is empty for a comment on a post and holds the commenter's
     * id for a reply.
     */
    private String anotherUserid = "";

    public void Send_Comment(View view) {
        String content = ((EditText) findViewById(R.id.comment_text)).getText().toString();
        // Empty text is refused with a toast; otherwise Task_Comment sends it for the post in
        // action_dynamique.
        if ((!TextUtils.isEmpty(content))) {
            new Task_Comment().execute(((EditText) findViewById(R.id.comment_text)).getText().toString());
        } else {
            Toast.makeText(ShowDynamiquesActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
        }
    }

    public void Click_Class(View view) {

        // The item's hint holds the class id set when the menu was built. An empty hint stands for
        // all of the user's classes, so the full gradeclass string is used.
        String newgradeclass = ((TextView) view.findViewById(R.id.class_name)).getHint().toString();
        if (newgradeclass.equals("")) {
            newgradeclass = app.getUserInfo().getGradeclass();
        }
        // Picking the class already shown does nothing, menu included. A new class updates the
        // title, closes the menu and reloads from cursor "0".
        if (!newgradeclass.equals(gradeclass)) {
            gradeclass = newgradeclass;
            View menu = findViewById(R.id.menu_class);
            if (menu != null) {
                ((TextView) findViewById(R.id.tv_title)).setText(((TextView) view.findViewById(R.id.class_name)).getText().toString());
                menu.setVisibility(View.GONE);
                Resources res = getResources();
                ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
            }

            GetQuansV2("0", gradeclass);
        }
    }

    /**
     * File picked for preview, kept so onActivityResult for request 522 can open it after the
     * download dialog.
     */
    private Files action_files = null;

    public void previewFile(Files files, DynamiqueView dynamiqueView) {
        if (files != null) {
            action_dynamique = dynamiqueView;
            action_files = files;
            // Cache path built from the post owner's id, the file id and the extension. For
            // example, user "12", ffid "34" and "jpg" give initPath() + "/temp/p1234.jpg".
            String path = FileUtil.initPath() + "/temp/p" + dynamiqueView.getUserID() + files.getFfid() + "." + files.getExtension();
            File file = new File(path);
            // A cached copy is previewed at once. Without one, the download dialog appears when
            // NetState.checkNet returns 0 and the setting_down_photo preference is not true; in
            // any other case the preview opens directly, passing the big image URL.
            if (file.exists()) {
                PhotoPreviewActivity.show(this, 521, path, files.getBigurl());
            } else {
                if (NetState.checkNet(this) == 0 && !(SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_photo", false) == true)) {
                    DialogActivity.show(this, 522, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
                } else {
                    PhotoPreviewActivity.show(this, 521, path, files.getBigurl());
                }
            }
        }
    }
}
