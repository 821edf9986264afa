/*
 * Shows one homework task and the answers submitted to it, and lets the viewer open attachments or
 * delete the task or an answer. onCreate reads the task id from the launching intent and calls
 * Fresh, whose Task_GetDetail fills the header and attachment strip and then calls
 * getAnswers("0"). Task_GetAnswers builds one AnswerView per answer and hands the collected head
 * ImageViews to Task_GetHead, which downloads avatars off the UI thread into the shared imgs map
 * and then sets them. Deletions go through DialogActivity confirmations whose results arrive in
 * onActivityResult. The answer, attachment and delete paths all read re_getTaskDetail, so they
 * depend on the detail load having succeeded first.
 */
package net.fenrezo.shisheng.Activity.Homework;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Preview.AudioPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.ImagePreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.Activity.Preview.VideoPlayActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.model.Attachments;
import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.model.Usertasks;
import net.fenrezo.shisheng.model.re.RE_GetTaskDetailNew;
import net.fenrezo.shisheng.model.re.RE_GetUserTaskList;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.ui.AnswerView;
import net.fenrezo.shisheng.ui.AttachmentV2View;
import net.fenrezo.shisheng.ui.PullToRefreshView;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.ImageUtils;
import net.fenrezo.shisheng.utils.NetState;
import net.fenrezo.shisheng.utils.SharedPref;
import net.fenrezo.shisheng.utils.TextUtil;

/**
 * Acts as the click listener for both the attachment views it inflates and the AnswerView rows it
 * creates, so callbacks from either kind of child land here.
 */
public class HomeworkDetailV3Activity extends BaseActivity implements AttachmentV2View.OnAttachmentClickListener, AnswerView.AnswerViewListener {

    public int type;
    private AttachmentV2View action_attachment;
    AnswerView action_answer;
    App app;
    LinearLayout items;
    PullToRefreshView pullToRefreshView;
    /**
     * Kept so a new answers request can cancel the one still running.
     */
    private Task_GetAnswers getAnswers;
    /**
     * Avatar drawables keyed by user id; written on Task_GetHead's background thread and read on
     * the UI thread, so every access locks on the map itself.
     */
    private HashMap<String, Drawable> imgs = new HashMap<>();
    /**
     * Result of the last detail load; null until Task_GetDetail finishes, and null again if that
     * load failed.
     */
    RE_GetTaskDetailNew re_getTaskDetail;
    private HashMap<String, String> classes = new HashMap<>();
    public String taskid = "";
    /**
     * Passed by the footer refresh; the value "0" makes Task_GetAnswers clear the list before
     * adding rows.
     */
    private String lastdate = "0";

    Task_GetDetail task_getDetail;
    private Task_GetHead task_getHead = null;

    private final static int UPDATE = 1;
    private final static int SCROLL = 2;
    private final static int Comment = 111;
    private static final int CHECK_HOMEWORK = 112;
    private static final int ASK_WIFI = 113;
    private static final int ASK_POP = 114;
    private static final int T_PHOTO = 115;
    private static final int P_PHOTO = 116;
    public static final int U_UPLOAD = 117;
    private static final int U_UPLOADING = 118;
    /**
     * D_HOMEWORK confirms deleting one answer and D_TASK confirms deleting the whole task; both
     * are matched in onActivityResult.
     */
    private static final int D_HOMEWORK = 119;
    private static final int D_HOMEWORKED = 120;
    private static final int D_TASK = 122;
    private static final int D_TASKED = 121;
    private static final int ASK_DOWN = 123;
    String uid;


    /**
     * Request code used when opening the audio and video players.
     */
    private final static int PREVIEW = 301;

    TextView title;
    TextView teacher;
    TextView to;
    TextView homework_content;
    TextView homework_content_detail;
    ImageView homework_icon;
    RelativeLayout attachments_pan;
    LinearLayout attachments_view;
    TextView homework_date;
    TextView homework_delete;
    View menu_class;
    Intent intent;

    public void Back_OnClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_homeworkdetailv3);
        init();
        intent = getIntent();
        // Read after init and before Fresh, which needs the task id to build its request.
        taskid = intent.getStringExtra("taskid");
        type = intent.getIntExtra("type", 0);
        uid = intent.getStringExtra("uid");
        Fresh();

    }

    protected void init() {
        app = (App) getApplicationContext();
        items = (LinearLayout) findViewById(R.id.items);
        title = (TextView) findViewById(R.id.tv_title);
        teacher = (TextView) findViewById(R.id.teacher_name);
        to = (TextView) findViewById(R.id.to);
        attachments_view = (LinearLayout) findViewById(R.id.attachments_view);
        homework_icon = (ImageView) findViewById(R.id.homework_icon);
        attachments_pan = (RelativeLayout) findViewById(R.id.attachments_pan);
        homework_date = (TextView) findViewById(R.id.homework_date);
        homework_delete = (TextView) findViewById(R.id.homework_delete);
        homework_content = (TextView) findViewById(R.id.homework_content);
        homework_content_detail = (TextView) findViewById(R.id.homework_content_detail);
        menu_class = findViewById(R.id.menu_class);
        // Starts hidden; Show_Menu and Hide_Menu toggle it and swap the title's right-hand icon to
        // match.
        menu_class.setVisibility(View.GONE);

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Footer pull passes lastdate and header pull passes "0", so only a request with
                // "0" empties the list before the reload.
                getAnswers(lastdate);
            }
        });
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                getAnswers("0");
            }
        });
    }


    protected void Fresh() {
        // Cancelling with interrupt means the old task's onPostExecute is skipped, so a stale
        // detail response cannot overwrite a newer one.
        if (task_getDetail != null && !task_getDetail.isCancelled())
            task_getDetail.cancel(true);
        task_getDetail = new Task_GetDetail();
        // The arguments arrive in doInBackground as params[0], the current user id, and params[1],
        // the task id.
        task_getDetail.execute(app.getUserInfo().getUid(), taskid);
    }

    public void getAnswers(String t) {
        // Same cancel-then-replace pattern as Fresh, so only the newest answers request updates
        // the list.
        if (getAnswers != null && !getAnswers.isCancelled())
            getAnswers.cancel(true);
        getAnswers = new Task_GetAnswers();
        getAnswers.execute(t);
    }


    private class Task_GetDetail extends AsyncTask<String, String, RE_GetTaskDetailNew> {

        @Override
        protected void onPreExecute() {
            // The dialog is dismissed here only on failure; on success it stays up until
            // Task_GetAnswers finishes.
            displayLoadingDlg("加载中...");

            super.onPreExecute();
        }

        @Override
        protected RE_GetTaskDetailNew doInBackground(String... params) {

            return API.getInstance().getTaskDetailNew(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(RE_GetTaskDetailNew result) {
            super.onPostExecute(result);
            re_getTaskDetail = result;
            if (re_getTaskDetail == null) {
                Toast.makeText(HomeworkDetailV3Activity.this, "加载失败", Toast.LENGTH_SHORT).show();
                dismissLoadingDlg();
            } else {

                // Type codes come as strings, so each SelectClassActivity constant is concatenated
                // with "" before comparison; any other type leaves the icon unchanged.
                if (result.getTaskinfo().getType().equals(SelectClassActivity.H_PIC + "")) {
                    homework_icon.setBackgroundResource(R.drawable.ic_home_pic);
                } else if (result.getTaskinfo().getType().equals(SelectClassActivity.H_AUDIO + "")) {
                    homework_icon.setBackgroundResource(R.drawable.ic_home_audio);
                } else if (result.getTaskinfo().getType().equals(SelectClassActivity.H_VIDEO + "")) {
                    homework_icon.setBackgroundResource(R.drawable.ic_home_video);
                }
                teacher.setText("发布者：" + result.getTaskinfo().getRealname());
                homework_content_detail.setText(Html.fromHtml(result.getTaskinfo().getContent()));
                // The short view takes the HTML-rendered text as plain characters and passes it to
                // TextUtil.getShortText with 30, while the detail view keeps the formatted Html.
                homework_content.setText(TextUtil.getShortText(Html.fromHtml(result.getTaskinfo().getContent()).toString(),30));
                homework_date.setText(DateUtils.formatDateType2(result.getTaskinfo().getTime()));
                // Only the task's publisher sees the delete button.
                if (result.getTaskinfo().getUserid().equals(app.getUserInfo().getUid())) {
                    homework_delete.setVisibility(View.VISIBLE);
                } else {
                    homework_delete.setVisibility(View.GONE);
                }
                // Action bar: teachers see it on their own tasks, students on tasks for their class
                if (app.getUserInfo().getUsertype().equals("2") && re_getTaskDetail.getTaskinfo().getUserid().equals(app.getUserInfo().getUid())) {
                    findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
                } else if (app.getUserInfo().getUsertype().equals("1") && ("," + re_getTaskDetail.getTaskinfo().getGradeclass() + ",").contains("," + app.getUserInfo().getGradeclass() + ",")) {
                    // Both the task's class list and the user's class are wrapped in commas so
                    // only whole entries match: a list "3,15" becomes ",3,15,", which contains
                    // ",15," but not ",5,".
                    findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.action_bar).setVisibility(View.GONE);
                }
                // Each attachment becomes its own inflated view appended to attachments_view, with
                // this activity registered as its click listener.
                if (result.getAttachments() != null && result.getAttachments().size() > 0) {
                    attachments_pan.setVisibility(View.VISIBLE);

                    for (Attachments a : result.getAttachments()) {

                        AttachmentV2View attachmentView = (AttachmentV2View) LayoutInflater.from(HomeworkDetailV3Activity.this).inflate(R.layout.item_attachment_small, null);
                        attachmentView.setData(a);
                        attachmentView.setOnAttachmentClickListener(HomeworkDetailV3Activity.this);
                        ((LinearLayout) findViewById(R.id.attachments_view)).addView(attachmentView);
                    }
                } else {
                    attachments_pan.setVisibility(View.GONE);
                }

                // Answers load only after details succeed, because Task_GetAnswers reads the task
                // and publisher ids from re_getTaskDetail.
                getAnswers("0");

            }
        }

    }

    @Override
    public void onAttachmentClick(AttachmentV2View attachmentView) {
        // This uid is the task publisher's id and shadows the field read from the intent; it keys
        // both the file cache lookup and the temp file names.
        String uid = re_getTaskDetail.getTaskinfo().getUserid();
        String fid = attachmentView.getAttachment().getId();
        action_attachment = attachmentView;

        FileCache fc = app.getFileCache(uid, fid, "student");
        String lPath_data = "";

        if (fc != null) {
            lPath_data = fc.getPath();
        }

        // For each media type the file is opened when the cached copy exists, when
        // NetState.checkNet returns nonzero, or when that type's download setting is on; otherwise
        // DialogActivity asks under request code ASK_DOWN.
        if (attachmentView.getAttachment().getFiletype().equals(SelectClassActivity.H_PIC + "")) {
            if (new File(lPath_data).exists() || NetState.checkNet(HomeworkDetailV3Activity.this) != 0
                    || SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_photo", false)) {

                Intent intent = new Intent();

                // Every picture attachment of the task goes into the preview list, not just the
                // clicked one, and j counts pictures only, so position is the clicked image's
                // index among pictures: with attachments [audio, pic A, pic B], clicking B gives
                // position 1.
                ArrayList<ImageHelper> h = new ArrayList<>();
                int j = 0;
                for (Attachments a : re_getTaskDetail.getAttachments()) {
                    if (a.getFiletype().equals(SelectClassActivity.H_PIC + "")) {
                        // Full-size and small copies share a name built from publisher id,
                        // attachment id and extension, told apart by the "p" and "k" prefixes.
                        String lPath_data1 = (FileUtil.initPath() + "/temp/" + "p" + uid + a.getId() + "." + a.getExtension());
                        ImageHelper imageHelper = new ImageHelper();
                        imageHelper.setPath(lPath_data1);
                        // 小图片的路径
                        imageHelper.setSmallpath(FileUtil.initPath() + "/temp/" + "k" + uid + a.getId() + "." + a.getExtension());
                        imageHelper.setSmallurl(a.getSmallurl());
                        imageHelper.setUrl(a.getBigurl());
                        h.add(imageHelper);
                        if (a.getId().equals(fid)) {
                            intent.putExtra("position", j);
                        }
                        j++;

                    }


                }
                intent.putExtra("imagehelpers", h);
                ImagePreviewActivity.show(this, 521, intent);
            } else {
                DialogActivity.show(this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
            }
        } else if (attachmentView.getAttachment().getFiletype().equals(SelectClassActivity.H_AUDIO + "")) {

            if (new File(lPath_data).exists() || NetState.checkNet(HomeworkDetailV3Activity.this) != 0
                    || SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_audio", false)) {
                Drawable draw;
                // imgs is filled by Task_GetHead under answerers' ids, so a bitmap is found here
                // only if the publisher's avatar was loaded among the answers.
                synchronized (imgs) {
                    draw = imgs.get(uid);
                }
                Bitmap bitmap = null;
                if (draw != null) {
                    BitmapDrawable bd = (BitmapDrawable) draw;
                    if (bd != null) {
                        bitmap = bd.getBitmap();
                    }
                }

                AudioPlayActivity.show(HomeworkDetailV3Activity.this, PREVIEW, lPath_data, "", uid, fid, "homework", re_getTaskDetail.getTaskinfo().getRealname(), classes.get(uid), bitmap);
            } else {
                DialogActivity.show(this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
            }
        } else {
            if (new File(lPath_data).exists() || NetState.checkNet(HomeworkDetailV3Activity.this) != 0
                    || SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_video", false)) {
                VideoPlayActivity.show(HomeworkDetailV3Activity.this, PREVIEW, lPath_data, "", uid, fid, "homework");
            } else {
                DialogActivity.show(this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
            }
        }
    }

    @Override
    public void onClick(AnswerView answer) {

    }

    @Override
    public void onDelete(AnswerView answer) {
        // Remembered so onActivityResult knows which row to delete once the dialog confirms.
        action_answer = answer;
        DialogActivity.show(this, D_HOMEWORK, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);

    }

    @Override
    public void onDianping(AnswerView answer) {

    }

    public class Task_GetAnswers extends AsyncTask<String, String, RE_GetUserTaskList> {
        private boolean isnew = false;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected RE_GetUserTaskList doInBackground(String... t) {
            // The argument only decides whether the list is cleared; the request itself sends the
            // current user id, the task id and the publisher id.
            isnew = "0".equals(t[0]);
            return API.getInstance().getUserTaskList(app.getUserInfo().getUid(), re_getTaskDetail.getTaskinfo().getTaskid(), re_getTaskDetail.getTaskinfo().getUserid());
        }

        @Override
        protected void onPostExecute(RE_GetUserTaskList result) {
            super.onPostExecute(result);


            // A new head list starts only when a user id is seen for the first time; repeat answers
            // by that user are added to that user's own list. Each user's list is stored under their
            // id on first appearance.
            LinkedList<ImageView> im;
            // Clearing happens on the UI thread after the response arrives, so old rows stay
            // visible while the request runs.
            if (isnew) {
                items.removeAllViews();
            }

            // A fresh message for each load: ids keeps users in first-seen order, views holds each
            // user's head ImageViews, and urls holds each user's avatar URL.
            GetHeadMessage getHeadMessage = new GetHeadMessage();
            im = new LinkedList<>();
            if (result != null) {
                for (Usertasks u : result.getUsertasks()) {
                    if (!getHeadMessage.ids.contains(u.getUserid())) {
                        getHeadMessage.ids.add(u.getUserid());
                        im = (new LinkedList<ImageView>());
                    } else {
                        im = (LinkedList<ImageView>) getHeadMessage.views.get(u.getUserid());
                    }

                    AnswerView phv = AnswerView.Create(HomeworkDetailV3Activity.this, u, re_getTaskDetail.getTaskinfo());
                    items.addView(phv);
                    phv.setAnswerViewListener(HomeworkDetailV3Activity.this);
                    im.add((ImageView) phv.findViewById(R.id.head));

                    if (!getHeadMessage.views.keySet().contains(u.getUserid())) {
                        getHeadMessage.views.put(u.getUserid(), im);
                        getHeadMessage.urls.put(u.getUserid(), u.getHead());
                    }
                }
            }
            // Runs even when result is null; the empty message then downloads and sets nothing.
            task_getHead = new Task_GetHead();
            task_getHead.execute(getHeadMessage);
            // Closes the loading dialog left open by Task_GetDetail and ends whichever pull
            // gesture started this load.
            dismissLoadingDlg();
            pullToRefreshView.onFooterRefreshComplete();
            pullToRefreshView.onHeaderRefreshComplete();
        }

    }


    private class Task_GetHead extends AsyncTask<GetHeadMessage, GetHeadMessage, GetHeadMessage> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GetHeadMessage doInBackground(GetHeadMessage... h) {
            GetHeadMessage result = h[0];
            String headurl = null;
            // Downloads run one at a time in first-seen order; users with a null or empty avatar
            // URL are skipped.
            for (int i = 0; i < result.ids.size(); ++i) {
                String userid = result.ids.get(i);
                headurl = result.urls.get(userid);
                if (headurl == null || headurl.equals(""))
                    continue;
                Drawable d = ImageUtils.getWebImage(headurl, -1, -1);

                synchronized (imgs) {
                    imgs.put(userid, d);
                }
            }
            return h[0];
        }

        @Override
        protected void onPostExecute(GetHeadMessage result) {
            super.onPostExecute(result);
            // Back on the UI thread, each user's drawable is applied to all of that user's head
            // views; a drawable cached in imgs by an earlier load is applied too, even if this
            // load skipped that user's download.
            for (int i = 0; i < result.ids.size(); ++i) {
                String userid = result.ids.get(i);
                Drawable d;
                synchronized (imgs) {
                    d = imgs.get(userid);
                }
                if (d != null) {
                    List<ImageView> im = result.views.get(userid);
                    if (im != null) {
                        for (ImageView iii : im)
                            iii.setImageDrawable(d);
                    }
                }
            }
        }
    }


    /**
     * Carries the head views and URLs from Task_GetAnswers to Task_GetHead's background step and
     * back to its onPostExecute.
     */
    private class GetHeadMessage {
        public HashMap<String, List<ImageView>> views = new HashMap<>();
        public HashMap<String, String> urls = new HashMap<>();
        public List<String> ids = new LinkedList<>();
    }


    public void Delete_Task(View view) {
        // Deletion itself waits for the dialog result in onActivityResult.
        DialogActivity.show(this, D_TASK, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }


    public void Hide_Menu(View view) {
        View menu = findViewById(R.id.menu_class);
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
        Resources res = this.getResources();
        Drawable icon = res.getDrawable(R.drawable.ic_all_class); //icon drawable
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    Animation animation_for_menu = null;

    public void Show_Menu(View view) {

        View menu = findViewById(R.id.menu_class);

        if (menu != null) {

            // The animation is loaded once and reused; clearing the old one before setting it lets
            // it restart on each open.
            if (animation_for_menu == null)
                animation_for_menu = AnimationUtils.loadAnimation(HomeworkDetailV3Activity.this, R.anim.push_top_in);
            menu.findViewById(R.id.classes_move).clearAnimation();
            menu.findViewById(R.id.classes_move).setAnimation(animation_for_menu);
            menu.setVisibility(View.VISIBLE);
            animation_for_menu.start();
        }
        Resources res = this.getResources();
        Drawable icon = res.getDrawable(R.drawable.ic_all_class_close); //icon drawable
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result code 2 is the dialog's confirm button
        if (requestCode == D_TASK) {
            if (resultCode == 2) {
                new Task_DelTask().execute();
            }
        } else if (requestCode == D_HOMEWORK) {
            if (resultCode == 2) {
                // action_answer is the row passed to the latest onDelete call.
                action_answer.Delete();

            }
        }
    }

    public class Task_DelTask extends AsyncTask<String, String, Result> {

        @Override
        protected Result doInBackground(String... strings) {
            // Uses the task id from the loaded details, so it needs re_getTaskDetail to be set.
            return API.getInstance().getDelTask(app.getUserInfo().getUid(), re_getTaskDetail.getTaskinfo().getTaskid());
        }

        @Override
        protected void onPostExecute(Result s) {
            super.onPostExecute(s);
            // Only state "1" closes the screen, returning RESULT_OK with the launch intent; any
            // other outcome leaves the activity open with no message.
            if (s != null && s.getState().equals("1")) {
                setResult(RESULT_OK, intent);
                finish();
            }

        }

    }


}
