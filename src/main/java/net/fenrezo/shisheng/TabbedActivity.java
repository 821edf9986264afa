/*
 * Drives the main four-page screen: a ViewPager whose pages (a DynamiqueView feed, a TaskView
 * list, a Weijiaoyu list and a page of account and settings links) are inflated lazily by
 * ViewPagerAdapter and cached by position in hashMap. Data comes from API calls made inside
 * AsyncTask subclasses. Each task either renders its result in onPostExecute or hands a Message to
 * the static main_handler, which runs on the UI thread and also receives results from helper tasks
 * in other classes. Dialogs, pickers and previews are started with request codes from the constant
 * block, and onActivityResult routes their answers, usually through fields such as
 * action_dynamique or file_for_delete that were set just before the child activity opened. A
 * self-rescheduling poll (GetNewMsg, then Task_GetNewMsg, then GetNewMsg again one second after
 * each completion) refreshes badges and class data until pause is set, while timestamps in the
 * "logs" SharedPreferences throttle feed reloads and version checks.
 */
package net.fenrezo.shisheng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import net.fenrezo.shisheng.Activity.AD.ADActivity;
import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Dynamique.NewDynamiqueActivity;
import net.fenrezo.shisheng.Activity.Dynamique.ShowDynamiquesActivity;
import net.fenrezo.shisheng.Activity.Homework.HomeworkDetailV2Activity;
import net.fenrezo.shisheng.Activity.Homework.NewHomeworkActivity;
import net.fenrezo.shisheng.Activity.Notify.Message_TeacherActivity;
import net.fenrezo.shisheng.Activity.Notify.NewClassNotifyActivity;
import net.fenrezo.shisheng.Activity.Notify.NewPersonNotifyActivity;
import net.fenrezo.shisheng.Activity.Notify.NotifyDetailActivity;
import net.fenrezo.shisheng.Activity.Notify.Notify_ParentActivity;
import net.fenrezo.shisheng.Activity.Notify.Notify_TeacherActivity;
import net.fenrezo.shisheng.Activity.Preview.AudioPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.ImagePreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectAudioActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectPicActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectVideoActivity;
import net.fenrezo.shisheng.Activity.Preview.VideoPlayActivity;
import net.fenrezo.shisheng.Activity.Record.AudioRecordActivity;
import net.fenrezo.shisheng.Activity.Record.VideoRecordActivity;
import net.fenrezo.shisheng.Activity.Resource.ResourceV2Activity;
import net.fenrezo.shisheng.Activity.Setting.ClassActivity;
import net.fenrezo.shisheng.Activity.Setting.SettingActivity;
import net.fenrezo.shisheng.Activity.Weibos.WeiboDetailActivity;
import net.fenrezo.shisheng.Activity.Weibos.WeibosActivity;
import net.fenrezo.shisheng.Activity.common.AboutActivity;
import net.fenrezo.shisheng.Activity.common.AboutForParentActivity;
import net.fenrezo.shisheng.Activity.common.AboutForTeacherActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.DialogEditActivity;
import net.fenrezo.shisheng.Activity.common.FeedBackActivity;
import net.fenrezo.shisheng.Activity.common.MenuTypeOneActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.Activity.common.UpdateActivity;
import net.fenrezo.shisheng.Activity.common.WebViewActivity;
import net.fenrezo.shisheng.IxAsyncTask.DeleteAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTaskMessage;
import net.fenrezo.shisheng.IxAsyncTask.ZanAsyncTask;
import net.fenrezo.shisheng.Play.IxPlay;
import net.fenrezo.shisheng.messages.DeleteMessage;
import net.fenrezo.shisheng.messages.DynamiqueMessage;
import net.fenrezo.shisheng.messages.GetQuansMessage;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.messages.ZanMessage;
import net.fenrezo.shisheng.model.AD;
import net.fenrezo.shisheng.model.Comments;
import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.model.Files;
import net.fenrezo.shisheng.model.GetMyTasks;
import net.fenrezo.shisheng.model.GetQuans;
import net.fenrezo.shisheng.model.GetWeiJiaoYu;
import net.fenrezo.shisheng.model.re.RE_GetMsgCount;
import net.fenrezo.shisheng.model.re.RE_GetMyEditions;
import net.fenrezo.shisheng.model.re.RE_GetMyTasks;
import net.fenrezo.shisheng.model.re.RE_GetNewNoticeCount;
import net.fenrezo.shisheng.model.re.RE_GetQuans;
import net.fenrezo.shisheng.model.re.RE_GetQuansV2;
import net.fenrezo.shisheng.model.re.RE_GetWeiJiaoYu;
import net.fenrezo.shisheng.model.re.RE_Login;
import net.fenrezo.shisheng.model.re.RE_Resources;
import net.fenrezo.shisheng.model.re.RE_SetFeedComment;
import net.fenrezo.shisheng.model.re.RE_SetSupport;
import net.fenrezo.shisheng.model.re.RE_SignUp;
import net.fenrezo.shisheng.model.re.VersionInfo_2;
import net.fenrezo.shisheng.ui.AsyncScrollView;
import net.fenrezo.shisheng.ui.CommentView;
import net.fenrezo.shisheng.ui.DynamiqueView;
import net.fenrezo.shisheng.ui.ListViewSwipeGesture;
import net.fenrezo.shisheng.ui.PullToRefreshView;
import net.fenrezo.shisheng.ui.TaskView;
import net.fenrezo.shisheng.ui.WeijiaoyuView;
import net.fenrezo.shisheng.ui.WeijiaoyusView;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.HttpTools;
import net.fenrezo.shisheng.utils.ImageUtils;
import net.fenrezo.shisheng.utils.NetState;
import net.fenrezo.shisheng.utils.SharedPref;
import net.fenrezo.shisheng.utils.TextUtil;

/**
 * Besides hosting the pages, the class receives the pager's page-change callbacks and the click
 * callbacks of WeijiaoyuView and TaskView, so rows on pages 1 and 2 report their taps back here.
 */
public class TabbedActivity extends BaseActivity implements ViewPager.OnPageChangeListener, WeijiaoyuView.OnWeijiaoyuClickListener, TaskView.TaskViewListener {
    public static final String TAG = "TabbedActivity";
    /**
     * Every constant in this block is an int used as a startActivityForResult request code
     * (compared in onActivityResult), as a Message.what value (compared in main_handler's
     * handleMessage), or as both. Both dispatchers are plain == chains, so a value that duplicated
     * another would silently reach whichever branch comes first; as listed, no two constants share
     * a value.
     */
    public static final int M_BITMAP = 100;
    public static final int M_DRAWABLE = 102;
    public static final int G_HEAD = 103;
    public static final int G_GetHomework = 104;
    public static final int G_GetQuans = 105;
    public static final int G_GetWeibos = 106;
    public static final int S_MESSAGE_SUCCES = 107;
    public static final int S_HOMEWORK_SUCCES = 108;
    public static final int Z_ZanOrNot = 109;
    public static final int Z_ZanOrNot_Detail = 110;
    public static final int D_NOTIFY = 210;
    public static final int D_HOMEWORK = 211;
    public static final int DELETE_HOMEWORK = 213;
    public static final int DELETE_NOTIFY = 212;
    public static final int DOWNLOAD_BACK = 217;
    public static final int CLOSE = 10111;
    public static final int R_Upload = 111;
    public static final int R_Uploaded = 112;
    public static final int R_Fresh = 113;
    public static final int R_Uploading = 114;
    public static final int R_Upload_Success = 115;
    public static final int PREVIEW = 301;
    public static final int R_DELETE = 302;
    public static final int R_FRESHING = 303;
    public static final int R_RENAME = 401;
    public static final int R_RENAMING = 402;
    public static final int D_NOTIFYED = 215;
    public static final int DELETE_HOMEWORK_P2 = 216;
    public static final int D_HOMEWORKED = 214;
    public static final int R_RENAMED = 403;
    public static final int U_S_P = 501;
    public static final int SHOW_WEIBO = 600;
    public static final int NEW_HOMEWORK = 900;
    public static final int NEW_CLASSNOTIFY = 901;
    public static final int U_S_V = 502;
    public static final int Action_For_Comment = 520;
    public static final int U_S_A = 503;
    public static final int U_R_P = 504;
    public static final int U_R_V = 505;
    public static final int U_R_A = 506;
    public static final int FILE_PREVIEW = 521;
    public static final int S_S_P = 507;
    public static final int S_S_V = 508;
    public static final int S_S_A = 509;
    public static final int S_R_P = 510;
    public static final int S_R_V = 511;
    public static final int S_R_A = 512;
    public static final int A_D_P = 513;
    public static final int A_D_V = 514;
    public static final int A_D_A = 515;
    public static final int S_N_Parler = 516;
    public static final int S_N_Photo = 517;
    public static final int S_N_vidéo = 518;
    public static final int LOADRESOURCE = 218;
    public static final int DELETE_Dynamique_V2 = 519;
    public static final int SHOW_DYNAMIQUES = 523;
    public static final int SHOW_DYNAMIQUE_DETAIL = 524;
    public static final int UPDATE_DYNAMIQUE = 525;
    public static final int SEND_COMMENT = 526;
    public static final int ASK_FOR_WIFI_PHOTO = 527;
    public static final int ASK_FOR_WIFI_VIDEO = 528;
    public static final int ASK_FOR_WIFI_AUDIO = 529;
    public static final int I_MESSAGE = 208;
    public static final int P_PHOTO = 207;
    public static final int I_HOMEWORK = 209;
    public static final int R_PHOTO = 201;
    public static final int R_VIDEO = 202;
    public static final int R_AUDIO = 203;
    public static final int T_PHOTO = 204;
    public static final int T_VIDEO = 205;
    public static final int T_AUDIO = 206;
    public static final int ASK_DOWN = 404;
    public static final int ASK_DOWN_FILES = 522;
    public static final int OPEN_HUODONG_WEB = 1001;
    public static final int OPEN_HUODONG_TEACHER = 1002;
    public static final int OPEN_HUODONG_STUDENT = 1003;
    public static final int OPEN_COURSE_AND_CLASS = 2001;
    /**
     * Filled in onCreate from the default display; being static, every instance overwrites the
     * same pair, and other classes read the last values written.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * This class only reads the two drawables: Task_ShowAd uses a non-null value instead of
     * downloading that image again, so whatever fills them decides whether the advert is fetched
     * from the network.
     */
    public static Drawable _img = null;//广告图片
    public static Drawable _close = null;//广告关闭按钮
    /**
     * Assigned a new anonymous Handler by init() on the UI thread, so each onCreate replaces the
     * static reference. Tasks in this class and the ZanAsyncTask, DeleteAsyncTask and
     * ImageAsyncTask helpers deliver results to it, and background code posts Runnables through it
     * whenever views must change.
     */
    public static Handler main_handler = null;//TabActivity主线程的消息队列，供子线程中调用
    /**
     * Only Task_GetNewMsg uses it here: while it is true for a user of type "2", every poll asks
     * for that user's editions, and it is cleared once at least one edition is returned.
     */
    public static boolean no_unit = false;
    ViewPager mViewPager;
    TaskView action_task;
    App app;

    /**
     * Index of the page last reported by onPageSelected, 0 to 3; onKeyDown, onResume and Show_Menu
     * branch on it.
     */
    private int postion = 0;
    private boolean no_class = false;
    private ListView cmn_list_view;//发布的主题列表
    private ListAdapter listAdapter;//适配器
    /**
     * Keys are page positions 0 to 3, filled by ViewPagerAdapter.instantiateItem. Many paths call
     * hashMap.get(0) or get(1) without a check, so they rely on that page having been instantiated
     * first.
     */
    private HashMap<Integer, View> hashMap;//缓存VIEW, 避免多次新建
    private Uri photoUri;//拍照时所使用的photoUri
    private ProgressDialog progressDlg;
    /**
     * Cleared whenever Task_LoadHomework renders a fresh list.
     */
    private List<String> taskids;
    private Stack<UploadMessage> waiteforupload = new Stack<UploadMessage>();
    /**
     * quansDates maps a formatted day to the header view grouping that day's rows, and quanids
     * maps an item id to its row. The G_GetQuans handler fills both so repeated ids are skipped,
     * and the delete and support handlers look rows up by id.
     */
    private HashMap<String, View> quansDates = new HashMap<String, View>();
    private HashMap<String, View> quanids = new HashMap<String, View>();
    /**
     * The three pull-to-refresh containers stay null until ViewPagerAdapter inflates pages 0, 1
     * and 2; the load tasks call their refresh-complete methods to stop the spinners.
     */
    PullToRefreshView index_PullToRefreshView = null;
    PullToRefreshView homework_PullToRefreshView = null;
    PullToRefreshView micro_teach_PullToRefreshView = null;
    private Task_CheckVersion checkVersion = null;//检查更新
    private Task_LoadHomework loadHomework = null;//任务更新
    private Task_LoadWeibos loadWeibos = null;//微教育
    private Task_GetQuans getQuans = null;//全部班级全部圈子
    private Task_GetQuansV2 getQuansV2 = null;//按班级显示圈子
    private boolean first_up = true;//第一次显示升级
    /**
     * Paging cursors: "0" asks for the newest entries and resets the list, while any other value
     * is the time of the last rendered entry, sent back as the starting point for loading more.
     * gradeclass is the class filter of the page-0 feed, replaced by Click_Class.
     */
    public String lastdate_quan = "0";
    public String lastdate_quanV2 = "0";
    public String gradeclass = "";
    public String lastdate_homework = "0";
    public String lastid_homework = "0";
    public String lastdate_micro_teach = "0";
    public LinearLayout lastdateView_quan = null;
    private HashMap<String, GetWeiJiaoYu> weibos = new HashMap<String, GetWeiJiaoYu>();
    /**
     * Maps each DynamiqueView on page 0 by its quan id, so Task_GetQuansV2 skips duplicates while
     * paging, and deletions can find a view and count what remains; reaching size 0 triggers a
     * reload.
     */
    private HashMap<String, DynamiqueView> dynamiqueViewHashMap = new HashMap<String, DynamiqueView>();
    ListViewSwipeGesture touchListener;//左右滑动
    SharedPreferences logs = null;
    /**
     * Count of completed polls in Task_GetNewMsg; taken modulo 600 to decide when the heavier
     * checks run, and wrapped back to 0 once it passes 1200.
     */
    private int fresh = 0;
    private int default_page = 0;
    Animation animation_right_in = null;
    boolean circleLoaded = false;
    boolean homeworkLoaded = false;
    boolean weijiaoyuLoaded = false;
    public View delete_Notify_View;
    /**
     * Time in ms of the last selection of page 2; onNewIntent zeroes it to force the next reload.
     */
    private long weijiaoyu_fresh_time = 0;
    private Task_SignUp task_signUp = null;
    private WeijiaoyusView lastWeijiaoyusView = null;
    /**
     * Filter passed to getWeiJiaoYu; the two page-2 menu buttons set it to "0" or "1" and reload
     * from the top.
     */
    private String weijiaoyuFlag = "0";
    /**
     * The FileCache row last tapped in the file list; OnClickListView sets it before opening a
     * player or the ASK_DOWN prompt.
     */
    private FileCache file_for_down = null;

    /**
     * The FileCache row last swiped. The rename and delete dialogs return to onActivityResult,
     * which reads this field, and the R_RENAMED handler and Task_DeleteResource read it again
     * after their network call, so it must not change while those are running.
     */
    private FileCache file_for_delete = null;
    /**
     * Gesture callbacks for cmn_list_view, installed by initListView: a full swipe opens a rename
     * editor answered as R_RENAME, a half swipe a delete confirmation answered as R_DELETE, and a
     * tap opens the matching player.
     */
    ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {
        @Override
        public void FullSwipeListView(int position) {
            // The current name is passed both as initial text and as hint; the R_RENAME branch
            // compares the returned text with the hint to skip an unchanged name.
            file_for_delete = (FileCache) listAdapter.getItem(position);
            DialogEditActivity.show(TabbedActivity.this, TabbedActivity.R_RENAME, "重命名", file_for_delete.getName(), file_for_delete.getName(), "取消", -1, "确定", -1);
        }

        @Override
        public void HalfSwipeListView(int position) {
            file_for_delete = (FileCache) listAdapter.getItem(position);
            DialogActivity.show(TabbedActivity.this, TabbedActivity.R_DELETE, "删除确认", "你确定要删除吗？", "", "取消", -1, "删除", -1);
        }

        @Override
        public void onItemLongClick(int position) {

        }

        @Override
        public void onDismiss(ListView listView, int[] reverseSortedPositions) {
            Toast.makeText(getApplicationContext(), "Delete", Toast.LENGTH_SHORT).show();
            for (int i : reverseSortedPositions) {
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void OnClickListView(int position) {
            // Picks a player by getPreview(): "pic", "video" or "audio". For each kind the
            // download prompt appears only when all three hold: the cached path does not exist
            // locally, NetState.checkNet returns 0, and the matching setting_down_* preference is
            // false; otherwise the player opens at once with path, URL, uid, fid and the literal
            // "resource".
            String path = "";
            file_for_down = (FileCache) listAdapter.getItem(position);

            if (file_for_down != null) {
                path = file_for_down.getPath();
            }

            // Example: a photo missing locally, with checkNet returning 0 and setting_down_photo
            // unset, shows the ASK_DOWN dialog; the same photo with that preference true goes
            // straight to PhotoPlayActivity.
            if (file_for_down.getPreview().equals("pic")) {//图片
                if (!new File(path).exists() && NetState.checkNet(TabbedActivity.this) == 0
                        && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_photo", false)) {
                    DialogActivity.show(TabbedActivity.this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);    //提示对话框
                } else {
                    PhotoPlayActivity.show(TabbedActivity.this, TabbedActivity.PREVIEW, file_for_down.getPath(), file_for_down.getUrl(),file_for_down.getUid(),file_for_down.getFid(),"resource");
                }
            }
            else if (file_for_down.getPreview().equals("video")) {//视频
                if (!new File(path).exists() && NetState.checkNet(TabbedActivity.this) == 0
                        && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_video", false)) {
                    DialogActivity.show(TabbedActivity.this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);    //提示对话框
                } else {
                    VideoPlayActivity.show(TabbedActivity.this, TabbedActivity.PREVIEW, file_for_down.getPath(), file_for_down.getUrl(),file_for_down.getUid(),file_for_down.getFid(),"resource");
                }
            }
            else if (file_for_down.getPreview().equals("audio")) {//音频
                if (!new File(path).exists() && NetState.checkNet(TabbedActivity.this) == 0
                        && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_audio", false)) {
                    DialogActivity.show(TabbedActivity.this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);    //提示对话框
                } else {
                    AudioPlayActivity.show(TabbedActivity.this, TabbedActivity.PREVIEW, file_for_down.getPath(), file_for_down.getUrl(),file_for_down.getUid(),file_for_down.getFid(),"resource", "", "", null);//播放音频
                }
            }
        }

        @Override
        public void LoadDataForScroll(int count) {

        }
    };
    /**
     * Written by ReName on its background thread and read by the R_RENAMED handler, which only
     * runs after ReName posts its message, so the handler sees the name just sent.
     */
    private String new_name = "";
    private Task_GetNewMsg task_getNewMsg = null;
    /**
     * Highest unread count seen by Task_GetNewMsg; sound and vibration fire only when a new count
     * exceeds it, so an unchanged count alerts once. Page 3 also reads it to show its badge when
     * first built.
     */
    public int num = 0;
    /**
     * Set by onPause and by Back on page 0, cleared by onResume. While true, Task_GetNewMsg skips
     * its requests and its onPostExecute returns before rescheduling, which ends the poll loop
     * until onResume calls GetNewMsg again.
     */
    private boolean pause = false;
    /**
     * Class name shown as the page-0 title when the user has one class; Task_GetNewMsg compares it
     * with the user's gradeclass as one trigger for refreshing class data.
     */
    public String titleclass = "";
    Animation animation_for_menu = null;
    /**
     * action_dynamique is the DynamiqueView the user last targeted for delete, comment or file
     * preview, and tasks copy it in onPreExecute. action_commentView is the comment chosen for
     * deletion. actioning_dynamique is the view whose action panel is open; taps, scrolls and
     * pulls elsewhere close it, and SEND_COMMENT results are added to it.
     */
    private DynamiqueView action_dynamique = null;
    private CommentView action_commentView = null;
    private DynamiqueView actioning_dynamique = null;

    /**
     * Order matters here: init() must create main_handler before the delayed poll uses it, and
     * hashMap must exist before setAdapter because instantiateItem reads it. The first poll is
     * delayed 2000 ms; later polls are rescheduled by Task_GetNewMsg itself. The first data load
     * of default_page is started by instantiateItem.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题栏
        setContentView(R.layout.ac_main);

        app = (App) getApplicationContext();
        // Falls back to the field's current value, 0, when the launching intent carries no
        // default_page extra.
        default_page = getIntent().getIntExtra("default_page", default_page);
        gradeclass = app.getUserInfo().getGradeclass();


        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        // Reports a custom key-value event carrying the user id and user type through StatService.
        Properties prop = new Properties();
        prop.setProperty("uid",app.getUserInfo().getUid());
        prop.setProperty("utype",app.getUserInfo().getUsertype());
        StatService.trackCustomKVEvent(TabbedActivity.this, "dlyh", prop);

        animation_right_in = AnimationUtils.loadAnimation(this, R.anim.push_right_in); //加载动画
        // Static copies of the display size, refreshed on every creation.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        taskids = new LinkedList<String>();
        init();

        // Persists the logged-in flag through the SharedPref singleton.
        SharedPref.getInstance().setSharedPreferenceAsBoolean("is_login", true);
        hashMap = new HashMap<Integer, View>();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new ViewPagerAdapter());
        mViewPager.setOnPageChangeListener(this);

        // GetNewMsg cancels whatever poll task is tracked before starting a new one, so this
        // delayed call also replaces the poll that onResume starts right after onCreate.
        main_handler.postDelayed(new Runnable() {
            public void run() {
                GetNewMsg();
            }
        }, 2000);

        // A new instance has no checkVersion yet, so the guard only matters if the field was
        // already set; first_up is still true here, so this check shows no progress dialog or
        // toast unless an update is offered.
        if (checkVersion != null && !checkVersion.isCancelled()) {
            checkVersion.cancel(true);
        }
        checkVersion = new Task_CheckVersion();
        checkVersion.execute(getVersionName(), getPackageName());
        // Shows the advert only when the App holds one flagged "1".
        showAd();

        // Moves to the requested page; instantiateItem starts that page's first load itself when
        // its position equals default_page.
        mViewPager.setCurrentItem(default_page);
    }
    /**
     * Handles a new intent delivered to an existing instance, such as one sent by show(). Zeroing
     * weijiaoyu_fresh_time for page 2 forces a reload, because the age check in onPageSelected
     * then compares the current time with 0, always far more than 30 minutes. mViewPager is looked
     * up again in case it is still null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        default_page = getIntent().getIntExtra("default_page", default_page);
        if (default_page == 2) {
            weijiaoyu_fresh_time = 0;
        }
        if(mViewPager==null){
            mViewPager = (ViewPager) findViewById(R.id.pager);
        }
        mViewPager.setCurrentItem(default_page);
    }

    /**
     * Keeps at most one homework load alive: a running task is cancelled with interruption and
     * replaced. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a superseded
     * load never renders. time "0" requests a fresh list; otherwise time and qid are the last
     * rendered task's time and id, used for paging.
     */
    protected void GetHomework(String time,String qid) {
        if (loadHomework == null || loadHomework.isCancelled()) {

        } else {
            loadHomework.cancel(true);
        }
        loadHomework = new Task_LoadHomework();
        loadHomework.execute(time,qid);
    }

    /**
     * Same cancel-and-replace pattern as GetHomework; a time of "0" means a fresh list.
     */
    protected void GetWeibos(String time) {
        if (loadWeibos == null || loadWeibos.isCancelled()) {

        } else {
            loadWeibos.cancel(true);
        }
        loadWeibos = new Task_LoadWeibos();
        loadWeibos.execute(time);
    }

    /**
     * Same pattern for Task_GetQuans, whose result is placed by the G_GetQuans handler.
     */
    protected void GetQuans(String time) {
        if (getQuans == null || getQuans.isCancelled()) {

        } else {
            getQuans.cancel(true);
        }
        getQuans = new Task_GetQuans();
        getQuans.execute(time);
    }

    /**
     * Same pattern for the page-0 feed. Calls that follow each other closely, such as the
     * first-visit load and CheckToFreshQuan in one onPageSelected, leave only the latest task to
     * render. gradeclass is a comma-separated class filter.
     */
    protected void GetQuansV2(String time, String gradeclass) {
        if (getQuansV2 == null || getQuansV2.isCancelled()) {

        } else {
            getQuansV2.cancel(true);
        }
        getQuansV2 = new Task_GetQuansV2();
        getQuansV2.execute(time, gradeclass);
    }

    /**
     * Layout click handler: the button's grandparent is the whole row, whose teacher_name hint
     * holds the item id. The row waits in delete_Notify_View until the DELETE_NOTIFY confirmation
     * returns to onActivityResult.
     */
    public void Delete_Notify(View view) {
        delete_Notify_View = (View) view.getParent().getParent();
        DialogActivity.show(this, DELETE_NOTIFY, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }

    /**
     * Same as Delete_Notify, answered through DELETE_HOMEWORK.
     */
    public void Delete_Task(View view) {
        delete_Notify_View = (View) view.getParent().getParent();
        DialogActivity.show(this, DELETE_HOMEWORK, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }

    /**
     * Rows built by Task_GetQuans carry ids in TextView hints: teacher_name holds the item id and
     * notify_content the author's user id.
     */
    public void Click_Notify(View view) {
        String id = ((TextView) view.findViewById(R.id.teacher_name)).getHint().toString();
        String uid = ((TextView) view.findViewById(R.id.notify_content)).getHint().toString();
        NotifyDetailActivity.show(this, D_NOTIFY, id, uid);
    }

    /**
     * The homework_content hint holds the item type set by Task_GetQuans; Integer.parseInt throws
     * NumberFormatException if that hint is not a number.
     */
    public void Click_Homework(View view) {
        String id = ((TextView) view.findViewById(R.id.teacher_name)).getHint().toString();
        String type = ((TextView) view.findViewById(R.id.homework_content)).getHint().toString();
        String uid = ((TextView) view.findViewById(R.id.teacher_id)).getHint().toString();
        HomeworkDetailV2Activity.show(this, D_HOMEWORK, Integer.parseInt(type), id, uid);
    }

    /**
     * opt "1" adds support and opt "2" removes it. The row is disabled until the Z_ZanOrNot
     * message comes back on main_handler, which re-enables it whatever the outcome, so repeated
     * taps cannot send overlapping requests. rid is the item id from the teacher_name hint.
     */
    public void Zan_Click(View view) {
        ZanMessage msg = new ZanMessage();
        msg.opt = "1";
        msg.view = (View) view.getParent().getParent();
        msg.view.setEnabled(false);
        msg.uid = app.getUserInfo().getUid();
        msg.type = "1";
        msg.rid = ((TextView) msg.view.findViewById(R.id.teacher_name)).getHint().toString();
        msg.handler = main_handler;
        msg.requestCode = Z_ZanOrNot;
        new ZanAsyncTask().execute(msg);
    }

    /**
     * Mirror of Zan_Click with opt "2".
     */
    public void UnZan_Click(View view) {
        ZanMessage msg = new ZanMessage();
        msg.opt = "2";
        msg.view = (View) view.getParent().getParent();
        msg.view.setEnabled(false);
        msg.uid = app.getUserInfo().getUid();
        msg.type = "1";
        msg.rid = ((TextView) msg.view.findViewById(R.id.teacher_name)).getHint().toString();
        msg.handler = main_handler;
        msg.requestCode = Z_ZanOrNot;
        new ZanAsyncTask().execute(msg);
    }

    /**
     * Cancels the version-check, sign-up and poll tasks if they are still running before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (checkVersion == null || checkVersion.isCancelled()) {

        } else {
            checkVersion.cancel(true);
        }

        if (task_signUp == null || task_signUp.isCancelled()) {

        } else {
            task_signUp.cancel(true);
        }
        if (task_getNewMsg == null || task_getNewMsg.isCancelled()) {

        } else {
            task_getNewMsg.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Sets the tab icons and creates main_handler. A Handler built with no arguments binds to the
     * looper of the calling thread, the UI thread here, so handleMessage and every posted Runnable
     * may touch views.
     */
    public void init() {
        Resources res = getResources();
        ((RadioButton) findViewById(R.id.bar_tab1)).setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.ic_index), null, null);
        ((RadioButton) findViewById(R.id.bar_tab2)).setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.tab_homework), null, null);
        ((RadioButton) findViewById(R.id.bar_tab3)).setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.tab_weijiaoyu), null, null);
        ((RadioButton) findViewById(R.id.bar_tab4)).setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.tab_my), null, null);


        main_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ZanMessage m = null;
                // Applies a change reported for one DynamiqueView, found by quanid: action 1
                // removes it from the map and page 0, 2 and 3 set support on or off with a new
                // support list, 4 adds a comment parsed from the content, 5 removes a comment by
                // id. Unknown ids are ignored.
                if (msg.what == UPDATE_DYNAMIQUE) {
                    DynamiqueMessage dynamiqueMessage = (DynamiqueMessage) msg.obj;

                    if (dynamiqueMessage != null) {
                        DynamiqueView dynamiqueView = dynamiqueViewHashMap.get(dynamiqueMessage.quanid);
                        if (dynamiqueView != null) {
                            if (dynamiqueMessage.action == 1) {
                                dynamiqueViewHashMap.remove(dynamiqueMessage.quanid);
                                ((LinearLayout) hashMap.get(0).findViewById(R.id.items)).removeView(dynamiqueView);//删除界面中的动态
                                // Removing the last view reloads the feed, which lets
                                // Task_GetQuansV2 show the empty notice.
                                if (dynamiqueViewHashMap.size() == 0) {
                                    GetQuansV2("0", gradeclass);
                                }
                            } else if (dynamiqueMessage.action == 2) {
                                dynamiqueView.setSupportList(dynamiqueMessage.content);
                                dynamiqueView.setSupported(true);
                            } else if (dynamiqueMessage.action == 3) {
                                dynamiqueView.setSupportList(dynamiqueMessage.content);
                                dynamiqueView.setSupported(false);
                            } else if (dynamiqueMessage.action == 4) {
                                Comments c = Comments.fromJson(dynamiqueMessage.content);
                                dynamiqueView.addComment(c, 1);
                            } else if (dynamiqueMessage.action == 5) {
                                dynamiqueView.removeComment(dynamiqueMessage.commentid);
                            }
                        }
                    }

                } else if (msg.what == R_RENAMED) {
                    // Runs once ReName has posted: renames the App's cached entry for
                    // file_for_delete to new_name and starts the resource task.
                    app.rename(file_for_delete.getUid(), file_for_delete.getFid(), new_name);
                    new Task_LoadResource().execute();
                } else if (msg.what == CLOSE) {
                    // Lets other code close this screen by sending CLOSE to the static handler.
                    finish();
                } else if (msg.what == R_FRESHING) {

                } else if (msg.what == LOADRESOURCE) {
                    new Task_LoadResource().execute();
                } else if (msg.what == R_Uploading) {

                } else if (msg.what == R_Upload) {

                } else if (msg.what == DELETE_HOMEWORK_P2) {
                    // A state of "1" means the server accepted the delete; the homework list is
                    // then reloaded from the top.
                    DeleteMessage m2 = (DeleteMessage) msg.obj;
                    if (m2.result != null && m2.result.getState().equals("1")) {
                        GetHomework("0","0");

                    }
                } else if (msg.what == D_HOMEWORKED) {
                    // After a successful delete the row is removed from quanids and from its date
                    // group, and an emptied group causes a full feed reload; the homework list is
                    // refreshed whether or not the row was found.
                    DeleteMessage m2 = (DeleteMessage) msg.obj;
                    if (m2.result != null && m2.result.getState().equals("1")) {

                        if (quanids.containsKey(m2.TaskFileID)) {
                            View qd = quanids.get(m2.TaskFileID);
                            quanids.remove(m2.TaskFileID);

                            LinearLayout parent = (LinearLayout) qd.getParent();
                            parent.removeView(qd);
                            if (parent.getChildCount() == 0) {
                                GetQuansV2("0", gradeclass);
                            }
                        }
                        GetHomework("0","0");
                    }
                } else if (msg.what == D_NOTIFYED) {
                    // Same as the homework case above, without the homework reload.
                    DeleteMessage m2 = (DeleteMessage) msg.obj;
                    if (m2.result != null && m2.result.getState().equals("1")) {

                        if (quanids.containsKey(m2.TaskFileID)) {
                            View qd = quanids.get(m2.TaskFileID);
                            quanids.remove(m2.TaskFileID);

                            LinearLayout parent = (LinearLayout) qd.getParent();
                            parent.removeView(qd);
                            if (parent.getChildCount() == 0) {
                                GetQuansV2("0", gradeclass);
                            }
                        }
                    }
                } else if (msg.what == Z_ZanOrNot_Detail) {
                    // Like the Z_ZanOrNot branch below, but the row is found through quanids by
                    // rid. States "1" and "-1" both hide the button just pressed; only "1"
                    // refreshes the supporter text.
                    m = (ZanMessage) msg.obj;
                    if (quanids.containsKey(m.rid)) {
                        View v = quanids.get(m.rid);

                        if (m.opt.equals("1")) {
                            if (m.re_setSupport.getState().equals("-1") || m.re_setSupport.getState().equals("1")) {
                                v.findViewById(R.id.btn_zan).setVisibility(View.GONE);
                            }
                        } else {
                            if (m.re_setSupport.getState().equals("-1") || m.re_setSupport.getState().equals("1")) {
                                v.findViewById(R.id.btn_zan_un).setVisibility(View.GONE);
                            }
                        }
                        // On success an empty support list hides the icon and both name fields;
                        // the text is still set from getNameByNum with the new list and count.
                        if (m.re_setSupport.getState().equals("1")) {
                            if (m.re_setSupport.getSupportlist().equals("")) {
                                ((TextView) v.findViewById(R.id.zan_person)).setVisibility(View.GONE);
                                ((TextView) v.findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                                v.findViewById(R.id.zan_ic).setVisibility(View.GONE);
                            }
                            ((TextView) v.findViewById(R.id.zan_person)).setText(TextUtil.getNameByNum(m.re_setSupport.getSupportlist(), 2, false, m.re_setSupport.getSupportnum()));
                            ((TextView) v.findViewById(R.id.zan_person_total)).setText(TextUtil.getNameByNum(m.re_setSupport.getSupportlist(), 0, true,m.re_setSupport.getSupportnum()));
                        }
                    }

                }
                // A new if, not part of the chain above; because the two chains test different
                // what values, at most one branch runs for any message.
                if (msg.what == Z_ZanOrNot) {
                    m = (ZanMessage) msg.obj;
                    // When re_setSupport is null, nothing but re-enabling the row happens.
                    if (m.re_setSupport != null) {
                        if (m.opt.equals("1")) {
                            if (m.re_setSupport.getState().equals("-1") || m.re_setSupport.getState().equals("1")) {
                                m.view.findViewById(R.id.btn_zan).setVisibility(View.GONE);
                            }

                        } else {
                            if (m.re_setSupport.getState().equals("-1") || m.re_setSupport.getState().equals("1")) {
                                m.view.findViewById(R.id.btn_zan_un).setVisibility(View.GONE);
                            }
                        }

                        if (m.re_setSupport.getState().equals("1")) {
                            if (m.re_setSupport.getSupportlist().equals("")) {
                                ((TextView) m.view.findViewById(R.id.zan_person)).setVisibility(View.GONE);
                                ((TextView) m.view.findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                                m.view.findViewById(R.id.zan_ic).setVisibility(View.GONE);
                            }
                            ((TextView) m.view.findViewById(R.id.zan_person)).setText(TextUtil.getNameByNum(m.re_setSupport.getSupportlist(), 2, false,m.re_setSupport.getSupportnum()));
                            ((TextView) m.view.findViewById(R.id.zan_person_total)).setText(TextUtil.getNameByNum(m.re_setSupport.getSupportlist(), 0, true,m.re_setSupport.getSupportnum()));
                        }
                    }

                    // Re-enables the row that Zan_Click or UnZan_Click disabled, whatever the
                    // result.
                    m.view.setEnabled(true);
                }else if (msg.what == S_HOMEWORK_SUCCES) {
                    //刷新
                    GetHomework("0","0");

                } else if (msg.what == S_MESSAGE_SUCCES) {
                    //刷新圈子页面
                    ((ScrollView) hashMap.get(0).findViewById(R.id.async_scroll_view)).fullScroll(ScrollView.FOCUS_UP);
                    // Scrolls page 0 to the top before reloading so the new entries are in view.
                    GetQuansV2("0", gradeclass);
                } else if (msg.what == M_BITMAP || msg.what == M_DRAWABLE) {
                } else if (msg.what == G_HEAD) {


                    // Fits the image to the view's width while keeping its aspect ratio: height =
                    // intrinsicHeight * viewWidth / intrinsicWidth. Example: a 200x100 drawable in
                    // a 300 px wide view gets height 100 * 300 / 200 = 150. The drawable is stored
                    // in app.imgCache under its URL unless one is already there.
                    ImageAsyncTaskMessage message = (ImageAsyncTaskMessage) msg.obj;
                    if (message != null && message.drawable != null) {
                        int w = message.view.getWidth();
                        ViewGroup.LayoutParams params = message.view.getLayoutParams();
                        params.height = message.drawable.getIntrinsicHeight() * w / message.drawable.getIntrinsicWidth();
                        message.view.setLayoutParams(params);
                        message.view.setImageDrawable(message.drawable);
                        if (!app.imgCache.containsKey(message.url)) {
                            app.imgCache.put(message.url, message.drawable);
                        }
                    } else if (message != null && message.bitmap != null) {
                        // Same sizing for a bitmap result; bitmaps are not put in the cache.
                        int w = message.view.getWidth();
                        ViewGroup.LayoutParams params = message.view.getLayoutParams();
                        params.height = message.bitmap.getHeight() * w / message.bitmap.getWidth();
                        message.view.setLayoutParams(params);
                        message.view.setImageBitmap(message.bitmap);
                    }
                } else if (msg.what == G_GetHomework) {

                } else if (msg.what == G_GetQuans) {
                    // arg2 comes from Task_GetQuans: 0 for a refresh from the top, 1 for loading
                    // more, and it selects which spinner stops. arg1 is 1 when at least one entry
                    // came back.
                    if (msg.arg2 == 0) {
                        //刷新
                        index_PullToRefreshView.onHeaderRefreshComplete();
                    } else {
                        //加载更多
                        index_PullToRefreshView.onFooterRefreshComplete();
                    }
                    // An empty refresh shows the empty notice and hides the list panel; an empty
                    // load-more changes nothing here because Task_GetQuans has already shown a
                    // toast.
                    if (msg.arg1 == 0 && msg.arg2 == 0) {
                        hashMap.get(0).findViewById(R.id.no_quan).setVisibility(View.VISIBLE);
                        hashMap.get(0).findViewById(R.id.item_pan).setVisibility(View.GONE);
                    }
                    if (msg.arg1 == 1) {
                        hashMap.get(0).findViewById(R.id.no_quan).setVisibility(View.GONE);
                        hashMap.get(0).findViewById(R.id.item_pan).setVisibility(View.VISIBLE);
                        hashMap.get(0).findViewById(R.id.item_pan).setVisibility(View.VISIBLE);
                        GetQuansMessage m1 = (GetQuansMessage) msg.obj;

                        if (m1 != null) {
                            // A refresh clears the list, the cursor and both maps, then walks
                            // entries from last to first, inserting each date header and row at
                            // index 0. Example: entries A, B, C of one day are added C, B, A at
                            // the top, giving A, B, C on screen, and lastdate_quan takes C's time
                            // because it is the first one set.
                            if (msg.arg2 == 0) {
                                ((LinearLayout) hashMap.get(0).findViewById(R.id.items)).removeAllViews();
                                lastdate_quan = "0";
                                quanids.clear();
                                quansDates.clear();
                                for (int i = m1.items.size() - 1; i >= 0; i--) {


                                    View d = null;
                                    View item = m1.views.get(i);
                                    GetQuans q = m1.items.get(i);
                                    // Ids already placed are skipped, so a repeated id in one
                                    // response is dropped.
                                    if (!quanids.containsKey(q.getId())) {
                                        if (lastdate_quan.equals("0")) {
                                            lastdate_quan = q.getTime();
                                        }
                                        quanids.put(q.getId(), item);
                                        // Rows are grouped under one item_layout_base header per
                                        // DateUtils.formatDate1 key; the first entry of a day
                                        // creates the header and later entries reuse it.
                                        if (!quansDates.containsKey(DateUtils.formatDate1(q.getTime()))) {
                                            d = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_layout_base, null);
                                            ((TextView) d.findViewById(R.id.time_day)).setText(q.getDay());
                                            ((TextView) d.findViewById(R.id.time_moth)).setText(q.getMoth() + "月");
                                            quansDates.put(DateUtils.formatDate1(q.getTime()), d);
                                            ((LinearLayout) hashMap.get(0).findViewById(R.id.items)).addView(d, 0);
                                        } else {
                                            d = quansDates.get(DateUtils.formatDate1(q.getTime()));
                                        }
                                        ((LinearLayout) d.findViewById(R.id.items)).addView(item, 0);
                                    }
                                }
                            } else {

                                // Loading more appends in server order and moves lastdate_quan to
                                // each new entry's time, ending at the last one, which the next
                                // load-more sends.
                                for (int i = 0; i < m1.items.size(); i++) {
                                    View d = null;
                                    View item = m1.views.get(i);
                                    GetQuans q = m1.items.get(i);

                                    if (!quanids.containsKey(q.getId())) {
                                        lastdate_quan = q.getTime();
                                        quanids.put(q.getId(), item);
                                        if (!quansDates.containsKey(DateUtils.formatDate1(q.getTime()))) {
                                            d = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_layout_base, null);
                                            ((TextView) d.findViewById(R.id.time_day)).setText(q.getDay());
                                            ((TextView) d.findViewById(R.id.time_moth)).setText(q.getMoth() + "月");
                                            quansDates.put(DateUtils.formatDate1(q.getTime()), d);
                                            ((LinearLayout) hashMap.get(0).findViewById(R.id.items)).addView(d);
                                        } else {
                                            d = quansDates.get(DateUtils.formatDate1(q.getTime()));
                                        }
                                        ((LinearLayout) d.findViewById(R.id.items)).addView(item);
                                    }
                                }
                            }
                        }
                    }


                } else if (msg.what == G_GetWeibos) {


                } else if (msg.what == S_N_Parler) {


                } else if (msg.what == S_N_Photo) {


                } else if (msg.what == S_N_vidéo) {


                }
            }
        };
    }

    /**
     * Starts or returns to this screen on the given page. FLAG_ACTIVITY_CLEAR_TOP clears
     * activities above an existing instance in the task; the page travels as the "default_page"
     * extra.
     */
    public static void show(Context context, int default_page) {
        Intent intent = new Intent(context, TabbedActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("default_page", default_page);
        context.startActivity(intent);
    }

    /**
     * Opens the detail screen with request code 0 and type 0 for the id held in the
     * homework_content hint.
     */
    public void Homework_OnClick(View view) {
        String id = ((TextView) view.findViewById(R.id.homework_content)).getHint().toString();
        HomeworkDetailV2Activity.show(this, 0, 0, id, app.getUserInfo().getUid());
    }

    /**
     * The id comes from visible text, not a hint; weibos.get returns null for an id never put in
     * the map.
     */
    public void WeibosItem_OnClick(View view) {
        String id = ((TextView) view.findViewById(R.id.weibos_id)).getText().toString();
        WeibosActivity.show(this, weibos.get(id));

    }

    /**
     * The popup answers through I_MESSAGE: result 1 opens a class notice, result 3 a personal
     * notice.
     */
    public void Send_Notice(View view) {
        PopmenuActivity.show(this, I_MESSAGE, "", "", "班级通知", -1, "个人通知", -1, "取消", -1);
    }

    /**
     * Opens the composer in "photo" mode with no paths; a successful post returns as S_N_Photo and
     * reloads the feed.
     */
    public void Send_DY(View view) {
        NewDynamiqueActivity.show(this, TabbedActivity.S_N_Photo, "photo", "");
    }

    /**
     * The settings item is consumed without any action; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The tab buttons only move the pager; onPageSelected does the title, button and loading work.
     */
    public void Tab1_OnClick(View view) {
        mViewPager.setCurrentItem(0);
    }

    public void Tab2_OnClick(View view) {
        mViewPager.setCurrentItem(1);
    }

    public void Tab3_OnClick(View view) {
        mViewPager.setCurrentItem(2);
    }

    public void Tab4_OnClick(View view) {
        mViewPager.setCurrentItem(3);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Title of page 0; replaced by a class name when the user has one class or picks one in
     * Click_Class.
     */
    private String str_index = "全部班级";
    private String str_home = "全部班级";

    /**
     * Resets the shared title-bar state, then each page branch sets its title, radio button and
     * buttons. Pages 0 to 2 load lazily: the first selection starts a load and later ones keep
     * what is on screen, apart from the age checks below. Users of type "2" get the extra
     * controls.
     */
    @Override
    public void onPageSelected(int position) {
        postion = position;
        ((net.fenrezo.shisheng.ui.ViewPager) findViewById(R.id.pager)).setScanScroll(false);
        ((TextView) findViewById(R.id.tab_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        findViewById(R.id.action_for_teacher).setVisibility(View.GONE);
        if (position == 0) {
            ((TextView) findViewById(R.id.tab_title)).setText(str_index);
            ((RadioButton) findViewById(R.id.bar_tab1)).setChecked(true);
            // A comma in gradeclass means several classes, so the title becomes clickable with the
            // dropdown icon and opens the class menu via Show_Menu.
            if (app.getUserInfo().getGradeclass().contains(",")) {
                ((TextView) findViewById(R.id.tab_title)).setClickable(true);
                Resources res = getResources();
                ((TextView) findViewById(R.id.tab_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
            }
            // The first visit loads the feed for all of the user's classes; CheckToFreshQuan may
            // start a second load right after, and since GetQuansV2 cancels the first task only
            // one result renders.
            if (circleLoaded == false) {
                circleLoaded = true;
                GetQuansV2("0", app.getUserInfo().getGradeclass());
            }
            findViewById(R.id.btn_new_dy).setVisibility(View.VISIBLE);
            if ("2".equals(app.getUserInfo().getUsertype())) {
                findViewById(R.id.btn_new_notice).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btn_new_notice).setVisibility(View.GONE);
            }
            CheckToFreshQuan();
        } else {
            findViewById(R.id.btn_new_notice).setVisibility(View.GONE);
            findViewById(R.id.btn_new_dy).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tab_title)).setClickable(false);
            ((RadioButton) findViewById(R.id.bar_tab1)).setChecked(false);
        }
        if (position == 1) {

            ((TextView) findViewById(R.id.tab_title)).setText("电子作业");
            ((RadioButton) findViewById(R.id.bar_tab2)).setChecked(true);
            // Only type "2" users see action_for_teacher, which was hidden above for every page.
            if ("2".equals(app.getUserInfo().getUsertype())) {
                findViewById(R.id.action_for_teacher).setVisibility(View.VISIBLE);
            }

            if (homeworkLoaded == false) {
                homeworkLoaded = true;
                GetHomework("0","0");
            }
        } else {
            ((RadioButton) findViewById(R.id.bar_tab2)).setChecked(false);
        }
        if (position == 2) {
            // Reloads when page 2 was never loaded or at least 30 * 60 * 1000 = 1,800,000 ms have
            // passed since the last selection. The stamp is updated on every visit, so it measures
            // time since the last visit rather than the last load: visiting every 20 minutes never
            // reloads.
            long n = System.currentTimeMillis();

            ((TextView) findViewById(R.id.tab_title)).setText("微教育");
            ((TextView) findViewById(R.id.tab_title)).setClickable(true);
            Resources res = getResources();
            ((TextView) findViewById(R.id.tab_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
            ((RadioButton) findViewById(R.id.bar_tab3)).setChecked(true);

            if (weijiaoyuLoaded == false || n - weijiaoyu_fresh_time >= 30 * 60 * 1000) {
                weijiaoyuLoaded = true;
                GetWeibos("0");
            }
            weijiaoyu_fresh_time = n;

        } else {
            ((RadioButton) findViewById(R.id.bar_tab3)).setChecked(false);
        }
        if (position == 3) {
            ((TextView) findViewById(R.id.tab_title)).setText("我的");
            ((RadioButton) findViewById(R.id.bar_tab4)).setChecked(true);

        } else {
            ((RadioButton) findViewById(R.id.bar_tab4)).setChecked(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns the installed versionName, or "unknown" if the package lookup throws.
     */
    private String getVersionName() {
        String sVersion = "unknown";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            sVersion = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sVersion;
    }

    /**
     * One shared progress dialog: if it is showing only the message changes, otherwise a new
     * cancelable, indeterminate one is shown. Overlapping tasks share it, so the first one to call
     * dismissLoadingDlg closes it for all of them.
     */
    @Override
    public void displayLoadingDlg(String sMsg) {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.setMessage(sMsg);
        } else {
            progressDlg = new ProgressDialog(this);
            progressDlg.setMessage(sMsg);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(true);

            progressDlg.show();
        }
    }

    @Override
    public void displayLoadingDlg(int resId) {
        displayLoadingDlg(getString(resId));
    }

    /**
     * Cancels only a dialog that is showing, so extra calls do nothing.
     */
    @Override
    public void dismissLoadingDlg() {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.cancel();
        }
    }

    /**
     * Builds a non-cancelable dialog from the server's explanation, turning each "[br]" into <br/>
     * before Html.fromHtml; an empty explanation leaves the message null. The negative button only
     * closes it; the positive button opens the upgrade URL with ACTION_VIEW, and a failure to
     * start it is printed and ignored.
     */
    private void alertNewVersion(final VersionInfo_2 versionInfo) {
        CharSequence message = null;
        if (!TextUtils.isEmpty(versionInfo.getUpdetail().getUpexplain())) {
            message = Html.fromHtml(versionInfo.getUpdetail().getUpexplain().
                    replace("[br]", "<br/>"));
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.new_version_to_update)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.update_later, null)
                .setPositiveButton(R.string.update_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(versionInfo.getUpdetail().getUpgradeurl()));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
    }

    /**
     * Routes every child result by request code. In the branches below, DialogActivity
     * confirmations are treated as result 2, and PopmenuActivity's first and second options as 1
     * and 3; most branches read a field that was set just before the child was started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the class screen returns a non-zero result and page 0 exists, the class menu is
        // rebuilt from the user's current gradeclass split on commas. Example: "11,12" gives a
        // leading row with nothing set by code, then two rows whose hints hold the class codes.
        if (requestCode == OPEN_COURSE_AND_CLASS) {
            if (resultCode != 0 && hashMap != null && hashMap.containsKey(0)) {
                View menu = findViewById(R.id.menu_class);
                if (menu != null) {
                    String[] cs = ((App) getApplicationContext()).getUserInfo().getGradeclass().split(",");
                    ((LinearLayout) menu.findViewById(R.id.classes)).removeAllViews();
                    if (cs != null && cs.length > 1) {
                        ((LinearLayout) menu.findViewById(R.id.classes)).addView(LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null));
                        for (int i = 0; i < cs.length; i++) {
                            View m = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null);
                            ((TextView) m.findViewById(R.id.class_name)).setText(((App) getApplicationContext()).getClassName(cs[i]));
                            ((TextView) m.findViewById(R.id.class_name)).setHint(cs[i]);
                            ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
                        }
                    } else if (cs.length == 1) {
                        ((TextView) findViewById(R.id.tab_title)).setClickable(false);
                        ((TextView) findViewById(R.id.tab_title)).setCompoundDrawables(null, null, null, null);
                        // With a single class the title shows its name and stops being clickable,
                        // titleclass records the name, and the row's empty hint makes Click_Class
                        // fall back to the full gradeclass.
                        View m = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null);
                        str_index = ((App) getApplicationContext()).getClassName(app.getUserInfo().getGradeclass());
                        ((TextView) findViewById(R.id.tab_title)).setText(str_index);
                        titleclass=((App) getApplicationContext()).getClassName(app.getUserInfo().getGradeclass());
                        ((TextView) m.findViewById(R.id.class_name)).setText(titleclass);
                        ((TextView) m.findViewById(R.id.class_name)).setHint("");
                        ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
                    }
                }
            }
        } else if(requestCode == ASK_FOR_WIFI_PHOTO){
            // After the prompt is confirmed, offers capture or pick; the choice comes back as
            // R_PHOTO, R_VIDEO or R_AUDIO.
            if(resultCode == 2)
                PopmenuActivity.show(this, TabbedActivity.R_PHOTO, "", "", "拍照", -1, "从相册选择", -1, "取消", -1);
        }
        else if (requestCode == ASK_FOR_WIFI_VIDEO) {
             if(resultCode == 2)
                 PopmenuActivity.show(this, TabbedActivity.R_VIDEO, "", "", "拍新视频", -1, "从手机选择", -1, "取消", -1);
        }
        else if (requestCode == ASK_FOR_WIFI_AUDIO) {
            if(resultCode == 2)
                PopmenuActivity.show(this, TabbedActivity.R_AUDIO, "", "", "录制声音", -1, "从手机选择", -1, "取消", -1);
        } else if (requestCode == SEND_COMMENT) {
            // On result 1 the "data" extra is passed to HttpTools.getData and the response parsed
            // with fastjson into RE_SetFeedComment, whose info is added to actioning_dynamique
            // with flag 0. Request or parse failures are printed and ignored.
            if (resultCode == 1) {
                String stringExtra = data.getStringExtra("data");

                try {
                    String sResult = HttpTools.getData(stringExtra);
                    RE_SetFeedComment re_ = JSONArray.parseObject(sResult, RE_SetFeedComment.class);
                    if (re_ != null) {
                        actioning_dynamique.addComment(re_.getInfo(), 0);
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        } else if (requestCode == SHOW_DYNAMIQUES) {
            // Coming back from the message list hides page 0's new-message badge.
            hashMap.get(0).findViewById(R.id.action_message).setVisibility(View.GONE);

        } else if (requestCode == DELETE_Dynamique_V2) {
            // A confirmed delete starts Task_DeleteDynamique, which captures action_dynamique.
            if (resultCode == 2) {
                new Task_DeleteDynamique().execute();
            }
        } else if (requestCode == Action_For_Comment) {
            // The comment menu has a single entry, and result 0 starts Task_DeleteComment for
            // action_commentView.
            if (resultCode == 0) {
                new Task_DeleteComment().execute();
            }
        } else if (requestCode == DOWNLOAD_BACK) {
            // Any positive result starts the resource task again.
            if (resultCode > 0) {
                new Task_LoadResource().execute();
            }
        } else if (ASK_DOWN_FILES == requestCode) {
            // Same path scheme as previewFile: initPath + "/temp/p" + userID + ffid + "." +
            // extension. Example: user "7", ffid "42" and extension "jpg" give initPath +
            // "/temp/p742.jpg".
            if (resultCode == 2 && action_files != null && action_dynamique != null) {
                String path = FileUtil.initPath() + "/temp/p" + action_dynamique.getUserID() + action_files.getFfid() + "." + action_files.getExtension();
                PhotoPreviewActivity.show(this, TabbedActivity.FILE_PREVIEW, path, action_files.getBigurl());
            }
        } else if (ASK_DOWN == requestCode) {
            if (resultCode == 2 && file_for_down != null && !file_for_down.getPreview().equals("pic")
                    && !file_for_down.getPreview().equals("video") && file_for_down.getPreview().equals("audio")) {
            }
        } else if (R_RENAME == requestCode) {//重命名
            // The edit dialog returns the typed text and the original as hint; the rename runs
            // only when the text is non-null and differs. ReName takes uid, new name and fid in
            // that order.
            if (resultCode == 2) {
                if (data != null && this.file_for_delete != null) {
                    String text = data.getStringExtra("text");
                    String hint = data.getStringExtra("hint");

                    if (text != null && !text.equals(hint)) {
                        new ReName().execute(file_for_delete.getUid(), text, file_for_delete.getFid());
                    }
                }
            }
        } else if (R_DELETE == requestCode) {//删除

            // Confirmed delete of the swiped row, by its uid and fid.
            if (resultCode == 2 && this.file_for_delete != null) {
                new Task_DeleteResource().execute(file_for_delete.getUid(), file_for_delete.getFid());
            }
        } else if (DELETE_HOMEWORK_P2 == requestCode) {//删除

            // Confirmed delete of the TaskView stored by onTaskViewDelete.
            if (resultCode == 2 && this.action_task != null) {
                action_task.Delete();
            }
        } else if (DELETE_HOMEWORK == requestCode) {//删除
            // The row stays disabled while DeleteAsyncTask runs; its result returns on
            // main_handler as D_HOMEWORKED, where TaskFileID, the row's id from the teacher_name
            // hint, finds the row in quanids.
            if (resultCode == 2) {
                delete_Notify_View.setEnabled(false);
                DeleteMessage m = new DeleteMessage();
                m.handler = main_handler;
                m.type = DeleteAsyncTask.DELETE_TASK;
                m.item = delete_Notify_View;
                m.requestCode = D_HOMEWORKED;
                m.UserID = app.getUserInfo().getUid();
                m.TaskFileID = ((TextView) delete_Notify_View.findViewById(R.id.teacher_name)).getHint().toString();
                new DeleteAsyncTask().execute(m);
            }
        } else if (DELETE_NOTIFY == requestCode) {//通知删除
            // Same as above for DELETE_NOTIFY, answered as D_NOTIFYED.
            if (resultCode == 2) {
                delete_Notify_View.setEnabled(false);
                DeleteMessage m = new DeleteMessage();
                m.handler = main_handler;
                m.type = DeleteAsyncTask.DELETE_NOTIFY;
                m.item = delete_Notify_View;
                m.requestCode = D_NOTIFYED;
                m.UserID = app.getUserInfo().getUid();
                m.TaskFileID = ((TextView) delete_Notify_View.findViewById(R.id.teacher_name)).getHint().toString();
                new DeleteAsyncTask().execute(m);
            }
        } else if (R_PHOTO == requestCode) {
            // Camera capture needs mounted external storage, otherwise nothing happens. A
            // MediaStore row named by the current time in ms plus ".jpg" is inserted and its URI
            // given as EXTRA_OUTPUT; photoUri is kept in a field because the T_PHOTO result reads
            // the image back from it.
            if (resultCode == 1) {
                if (Environment.getExternalStorageState().equals(Environment
                        .MEDIA_MOUNTED)) {

                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    values.put("mime_type", "image/jpeg");
                    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                    intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    startActivityForResult(intent, T_PHOTO);
                }
            } else if (resultCode == 3) {

                SelectPicActivity.show(this, U_S_P, true, 0);
            }
        } else if (R_VIDEO == requestCode) {
            // Option 1 records and option 3 picks; the answers come back as U_R_V or U_S_V.
            if (resultCode == 1) {
                VideoRecordActivity.show(this, U_R_V, true);
            } else if (resultCode == 3) {
                SelectVideoActivity.show(this, U_S_V, true);
            }
        } else if (R_AUDIO == requestCode) {
            if (resultCode == 1) {

                AudioRecordActivity.show(this, U_R_A, true);
            } else if (resultCode == 3) {
                SelectAudioActivity.show(this, U_S_A, true);
            }
        } else if (I_MESSAGE == requestCode) {
            // Option 1 opens a class notice, option 3 a personal notice.
            if (resultCode == 1) {

                NewClassNotifyActivity.show(this, NEW_CLASSNOTIFY, SelectClassActivity.N_CLASS);
            } else if (resultCode == 3) {
                NewPersonNotifyActivity.show(this);
            }
        } else if (I_HOMEWORK == requestCode) {

        } else if (U_R_A == requestCode || U_S_A == requestCode || U_S_V == requestCode || U_S_P == requestCode || U_R_V == requestCode || P_PHOTO == requestCode) {

            // The chosen paths arrive as one string separated by "\r\n" and are split into one
            // UploadMessage per path; for example "a.jpg\r\nb.jpg" yields two, each carrying the
            // returned unit, unit name and type.
            if (resultCode == 1 && data != null) {

                String unit = data.getStringExtra("unit");
                String unitname = data.getStringExtra("unitname");
                String type = data.getStringExtra("type");
                String paths = data.getStringExtra("paths");

                List<UploadMessage> list = new LinkedList<UploadMessage>();
                String[] path = paths.split("\r\n");

                for (int i = 0; i < path.length; i++) {
                    UploadMessage m = new UploadMessage();
                    m.u = app.getUserInfo().getUid();
                    m.tid = unit;
                    m.path = path[i];
                    m.unitname = unitname;
                    m.previewtype = type;
                    m.s = false;
                    m.uid = app.getUserInfo().getUid();
                    list.add(m);
                }
            }
        } else if (A_D_P == requestCode) {//个人圈子
            // Same camera flow as R_PHOTO, but the photo comes back as S_R_P; the album option
            // opens the picker that answers as S_S_P.
            if (resultCode == 1) {
                if (Environment.getExternalStorageState().equals(Environment
                        .MEDIA_MOUNTED)) {

                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    values.put("mime_type", "image/jpeg");
                    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                    intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, S_R_P);
                }
            } else if (resultCode == 3) {
                SelectPicActivity.show(this, S_S_P, false, 9);
            }
        } else if (S_R_P == requestCode) {
            // RESULT_OK from the camera: the file path is resolved from photoUri and shown in
            // ImagePreviewActivity as a single local image with no URL. Its answer returns as
            // S_S_P, where a result of 1 opens the post composer.
            if (resultCode == RESULT_OK) {//camera
                String image_path = ImageUtils.getPathFromUri(this, photoUri);
                Intent intent = new Intent();

                ArrayList<ImageHelper> imageHelpers = new ArrayList<ImageHelper>();
                ImageHelper imageHelper = new ImageHelper();
                imageHelper.setPath(image_path);
                imageHelper.setUrl(null);
                imageHelpers.add(imageHelper);
                intent.putExtra("imagehelpers", imageHelpers);
                intent.putExtra("btn2", "上传");
                intent.putExtra("isshowbar", true);
                intent.putExtra("from", "tab");
                ImagePreviewActivity.show(this, S_S_P, intent);
            }
        } else if (A_D_V == requestCode) {//个人圈子
            // Video record or pick for a new post, answered as S_R_V or S_S_V.
            if (resultCode == 1) {
                VideoRecordActivity.show(this, S_R_V, false);
            } else if (resultCode == 3) {
                SelectVideoActivity.show(this, S_S_V, false);
            }

        } else if (A_D_A == requestCode) {//个人圈子
            // Audio record or pick for a new post, answered as S_R_A or S_S_A.
            if (resultCode == 1) {

                AudioRecordActivity.show(this, S_R_A, false);
            } else if (resultCode == 3) {
                SelectAudioActivity.show(this, S_S_A, false);
            }

        }
        else if (S_S_A == requestCode || S_S_V == requestCode || S_S_P == requestCode|| S_R_A == requestCode || S_R_V == requestCode) {
            // Any of these with result 1 opens the composer with the returned paths: the two video
            // codes use "video" and S_N_vidéo, every other code in this group uses "photo" and
            // S_N_Photo.
            if (resultCode == 1 && data != null) {

                String paths = data.getStringExtra("paths");
                if (requestCode == S_R_V || requestCode == S_S_V)
                    NewDynamiqueActivity.show(this, TabbedActivity.S_N_vidéo, "video", paths);
                else
                    NewDynamiqueActivity.show(this, TabbedActivity.S_N_Photo, "photo", paths);
            }
        } else if (T_PHOTO == requestCode) {
            // Same path lookup as S_R_P, but the preview answers as P_PHOTO, which joins the
            // upload branch above.
            if (resultCode == RESULT_OK) {//camera
                String image_path = ImageUtils.getPathFromUri(this, photoUri);
                Intent intent = new Intent();

                ArrayList<ImageHelper> imageHelpers = new ArrayList<ImageHelper>();
                ImageHelper imageHelper = new ImageHelper();
                imageHelper.setPath(image_path);
                imageHelper.setUrl(null);
                imageHelpers.add(imageHelper);
                intent.putExtra("imagehelpers", imageHelpers);
                ImagePreviewActivity.show(this, P_PHOTO, intent);
            }
        } else if (S_N_Parler == requestCode || S_N_Photo == requestCode || S_N_vidéo == requestCode) {//发布新的说说
            // A new post went through: scroll to the top and reload the feed for the current class
            // filter.
            if (resultCode == 1) {

                ((ScrollView) hashMap.get(0).findViewById(R.id.async_scroll_view)).fullScroll(ScrollView.FOCUS_UP);

                GetQuansV2("0", gradeclass);
            }
        }
    }

    /**
     * Builds an ImageHelper for every file of the view's entry, with large and small cache paths
     * prefixed "p" and "k" plus their URLs, and sets "position" to the index whose ffid matches
     * the tapped file; with no match the extra stays unset. The view and file are kept for the
     * ASK_DOWN_FILES result.
     */
    public void previewFile(Files files, DynamiqueView dynamiqueView) {
        action_dynamique = dynamiqueView;
        action_files = files;
        Intent intent = new Intent();

        ArrayList<ImageHelper> imageHelpers = new ArrayList<ImageHelper>();
        for (int i = 0; i < action_dynamique.getQuansV2().getFiles().size(); i++) {
            Files file = action_dynamique.getQuansV2().getFiles().get(i);
            String path = FileUtil.initPath() + "/temp/p" + dynamiqueView.getUserID() + file.getFfid() + "." + file.getExtension();

            ImageHelper imageHelper = new ImageHelper();
            imageHelper.setPath(path);
            imageHelper.setSmallpath(FileUtil.initPath() + "/temp/k" + dynamiqueView.getUserID() + file.getFfid() + "." + file.getExtension());
            imageHelper.setSmallurl(file.getSmallurl());
            imageHelper.setUrl(file.getBigurl());
            imageHelpers.add(imageHelper);

            if (file.getFfid().equals(files.getFfid())) {
                intent.putExtra("position", i);
            }
        }
        intent.putExtra("imagehelpers", imageHelpers);
        intent.putExtra("isshowsave", true);
        ImagePreviewActivity.show(this, FILE_PREVIEW, intent);
    }

    /**
     * Starts the advert task only when the App holds one whose show flag is "1".
     */
    private void showAd() {
        if (app.getAd() != null) {
            if (app.getAd().getShow().equals("1")) {
                SharedPreferences logs = getSharedPreferences("logs", MODE_MULTI_PROCESS);
                new Task_ShowAd().execute(app.getAd());
            }
        }
    }

    /**
     * Hides the parent panel of the tapped close button.
     */
    public void Close_Notify(View view) {
        ((View) view.getParent()).setVisibility(View.GONE);
    }

    public void Close_Signup(View view) {
        ((View) view.getParent()).setVisibility(View.GONE);
    }

    /**
     * Deletes action_dynamique's entry on the server. The view is captured in onPreExecute on the
     * UI thread, so later taps that change action_dynamique cannot redirect the request, and it
     * stays disabled until the task ends.
     */
    private class Task_DeleteDynamique extends AsyncTask<String, String, net.fenrezo.shisheng.model.re.Result> {
        private DynamiqueView view;

        @Override
        protected net.fenrezo.shisheng.model.re.Result doInBackground(String... strings) {
            return view == null ? null :
                    API.getInstance().delFeed(app.getUserInfo().getUid(), view.getQuanId());
        }

        @Override
        protected void onPreExecute() {
            view = action_dynamique;
            if (view != null) {
                view.setEnabled(false);
            }
            displayLoadingDlg("删除中...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(net.fenrezo.shisheng.model.re.Result result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            // On state "1" the view leaves the map and page 0, and an emptied map reloads the
            // feed.
            if (result != null && result.getState().equals("1")) {
                dynamiqueViewHashMap.remove(view.getQuanId());
                ((LinearLayout) hashMap.get(0).findViewById(R.id.items)).removeView(view);//删除界面中的动态
                if (dynamiqueViewHashMap.size() == 0) {
                    GetQuansV2("0", gradeclass);
                }
            }

            if (view != null) {
                view.setEnabled(true);
            }
        }
    }

    /**
     * Deletes action_commentView's comment, captured together with its DynamiqueView on the UI
     * thread; only state "1" removes it from the view, any other outcome just re-enables it.
     */
    public class Task_DeleteComment extends AsyncTask<String, String, net.fenrezo.shisheng.model.re.Result> {
        private CommentView view;
        private DynamiqueView dynamiqueView;

        @Override
        protected net.fenrezo.shisheng.model.re.Result doInBackground(String... strings) {
            return view == null ? null :
                    API.getInstance().delFeedComment(app.getUserInfo().getUid(), view.getComments().getId());
        }

        @Override
        protected void onPreExecute() {
            view = action_commentView;
            dynamiqueView = action_dynamique;
            if (view != null) {
                view.setEnabled(false);
            }
            displayLoadingDlg("发送中...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(net.fenrezo.shisheng.model.re.Result result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (view != null)
                view.setEnabled(true);
            if (view == null || dynamiqueView == null)
                return;

            if (result != null && result.getState().equals("1")) {
                dynamiqueView.removeComment(view.getComments());
            }
        }
    }

    /**
     * Withdraws support for the view passed to execute, which its click listener disabled; the
     * last API argument is "2" here and "1" in Task_ZanDynamique. On state "1" the support list
     * and flag are updated, and the view is re-enabled in every case.
     */
    private class Task_UnZanDynamique extends AsyncTask<DynamiqueView, DynamiqueView, RE_SetSupport> {

        private DynamiqueView view;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RE_SetSupport doInBackground(DynamiqueView... dynamiqueViews) {
            view = dynamiqueViews[0];

            return view == null ? null :
                    API.getInstance().getSetSupport(app.getUserInfo().getUid(), "1", view.getQuanId(), "2");
        }

        @Override
        protected void onPostExecute(RE_SetSupport result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (result == null) {
            } else {
                if (result.getState().equals("1")) {
                    view.setSupportList(result.getSupportlist());
                    view.setSupported(false);
                }

            }
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }

    /**
     * Mirror of Task_UnZanDynamique with last argument "1", marking the view supported on success.
     */
    private class Task_ZanDynamique extends AsyncTask<DynamiqueView, DynamiqueView, RE_SetSupport> {

        private DynamiqueView view;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RE_SetSupport doInBackground(DynamiqueView... dynamiqueViews) {
            view = dynamiqueViews[0];

            return view == null ? null :
                    API.getInstance().getSetSupport(app.getUserInfo().getUid(), "1", view.getQuanId(), "1");
        }

        @Override
        protected void onPostExecute(RE_SetSupport result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (result == null) {
            } else {
                if (result.getState().equals("1")) {
                    view.setSupportList(result.getSupportlist());
                    view.setSupported(true);
                }

            }
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }

    /**
     * Calls getSignUp with uid and user type. State "1" stores the returned time, toasts the
     * points, hides page 0's panel and marks the user signed up; "-1" is handled as already signed
     * up today; any other state or a null result shows a failure toast.
     */
    public class Task_SignUp extends AsyncTask<String, String, RE_SignUp> {

        @Override
        protected RE_SignUp doInBackground(String... strings) {


            return API.getInstance().getSignUp(strings[0], strings[1]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(RE_SignUp result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(TabbedActivity.this, "签到失败", Toast.LENGTH_SHORT).show();
            } else {
                if (result.getState().equals("1")) {
                    app.getUserInfo().setSignuptime(result.getTime());
                    Toast.makeText(TabbedActivity.this, "积分+" + result.getPoint(), Toast.LENGTH_SHORT).show();
                    if (hashMap.get(0) != null) {
                        hashMap.get(0).findViewById(R.id.signup_pan).setVisibility(View.GONE);
                    }
                    app.getUserInfo().setSignup("1");
                    if (hashMap.get(3) != null) {
                        View v= hashMap.get(3).findViewById(R.id.btn_signup);
                        if (v != null) {
                            // setSignup("1") ran just above, so this check always picks the
                            // disabled drawable.
                            if ("1".equals(app.getUserInfo().getSignup())) {
                                v.setBackgroundResource(R.drawable.btn_signup_more_disabled);
                            } else {
                                v.setBackgroundResource(R.drawable.btn_signup_more);
                            }
                        }

                    }

                } else if (result.getState().equals("-1")) {
                    Toast.makeText(TabbedActivity.this, "今日已签到", Toast.LENGTH_SHORT).show();
                    app.getUserInfo().setSignup("1");
                    if (hashMap.get(0) != null) {
                        hashMap.get(0).findViewById(R.id.signup_pan).setVisibility(View.GONE);
                    }
                    if (hashMap.get(3) != null) {
                        View v= hashMap.get(3).findViewById(R.id.btn_signup);
                        if (v != null) {
                            if ("1".equals(app.getUserInfo().getSignup())) {
                                v.setBackgroundResource(R.drawable.btn_signup_more_disabled);
                            } else {
                                v.setBackgroundResource(R.drawable.btn_signup_more);
                            }
                        }

                    }
                    app.getUserInfo().setSignup("1");
                } else {
                    Toast.makeText(TabbedActivity.this, "签到失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads the page-0 feed: strings[0] is the time cursor ("0" for a fresh list) and strings[1]
     * the class filter. Besides entries, the response may carry an activity banner image and URL.
     */
    private class Task_GetQuansV2 extends AsyncTask<String, String, RE_GetQuansV2> {
        boolean isnew = false;
        Drawable bitmap = null;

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

            // Request arguments: uid, class filter, cursor, the literal "1", and user type.
            RE_GetQuansV2 re_getQuansV2 = API.getInstance().getGetQuansV2(
                    app.getUserInfo().getUid(), strings[1], strings[0], "1", app.getUserInfo().getUsertype());
            // The banner image is downloaded in the background only while hd_image is hidden and a
            // URL is given, so once it shows it is not fetched again.
            ImageView imageView = (ImageView) findViewById(R.id.hd_image);
            if (re_getQuansV2 != null && imageView != null && imageView.getVisibility() == View.GONE && !TextUtils.isEmpty(re_getQuansV2.getActivityImg())) {
                bitmap = ImageUtils.getWebImage(re_getQuansV2.getActivityImg(), -1, -1);
            }
            return re_getQuansV2;
        }

        @Override
        protected void onPostExecute(RE_GetQuansV2 result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            // Both spinners stop, whichever kind of load this was.
            index_PullToRefreshView.onFooterRefreshComplete();
            index_PullToRefreshView.onHeaderRefreshComplete();
            if (result == null) {

            } else {
                if (result.getState().equals("1")) {
                    //加载活动页面
                    if (!TextUtils.isEmpty(result.getActivityUrl()) && !TextUtils.isEmpty(result.getActivityImg())) {
                        // The banner fills the pull view's width with height = width *
                        // intrinsicHeight / intrinsicWidth; for example 1080 px wide with a
                        // 640x320 image gives 540. When no image was downloaded the banner is left
                        // as it is.
                        final String hd_url = result.getActivityUrl();
                        ImageView imageView = (ImageView) findViewById(R.id.hd_image);
                        if (imageView != null && bitmap != null) {
                            imageView.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.width = index_PullToRefreshView.getMeasuredWidth();
                            params.height = params.width * bitmap.getIntrinsicHeight() / bitmap.getIntrinsicWidth();
                            imageView.setLayoutParams(params);
                            imageView.setImageDrawable(bitmap);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WebViewActivity.show(TabbedActivity.this, OPEN_HUODONG_WEB, hd_url, "活动");
                                }
                            });
                        }
                    } else {
                        ImageView imageView = (ImageView) findViewById(R.id.hd_image);
                        if (imageView != null) {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                    //加载活动页面结束
                    List<DynamiqueView> dynamiqueViews = new LinkedList<DynamiqueView>();
                    // Entries with userid "10000" are skipped; lastdate_quanV2 follows the last
                    // kept entry.
                    for (int i = 0; i < result.getQuans().size(); i++) {
                        if (!result.getQuans().get(i).getUserid().equals("10000")) {
                            DynamiqueView dynamiqueView = (DynamiqueView) LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_dynamique, null);
                            dynamiqueView.setDate(result.getQuans().get(i));
                            dynamiqueViews.add(dynamiqueView);
                            lastdate_quanV2 = result.getQuans().get(i).getTime();
                        }
                    }
                    // A fresh list stamps FreshQuanTime for CheckToFreshQuan's three-minute check,
                    // clears the map and the page, and shows the empty notice when nothing was
                    // kept.
                    if (isnew) {
                        SharedPreferences logs = getSharedPreferences("logs", MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = logs.edit();
                        editor.putString("FreshQuanTime", DateUtils.getNow());
                        editor.commit();

                        dynamiqueViewHashMap.clear();
                        ((LinearLayout) hashMap.get(0).findViewById(R.id.items)).removeAllViews();
                        if (dynamiqueViews.size() == 0) {
                            hashMap.get(0).findViewById(R.id.no_quan).setVisibility(View.VISIBLE);
                        } else {
                            hashMap.get(0).findViewById(R.id.no_quan).setVisibility(View.GONE);
                        }
                    } else {
                        // An empty load-more only shows a toast.
                        if (dynamiqueViews.size() == 0) {

                            Toast.makeText(TabbedActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
                        } else {
                            hashMap.get(0).findViewById(R.id.no_quan).setVisibility(View.GONE);
                        }

                    }
                    // Entries already on screen, by quan id, are skipped; each new view is
                    // registered, appended and wired to the listeners below.
                    for (int i = 0; i < dynamiqueViews.size(); i++) {
                        if (!dynamiqueViewHashMap.containsKey(dynamiqueViews.get(i).getQuanId())) {
                            dynamiqueViewHashMap.put(dynamiqueViews.get(i).getQuanId(), dynamiqueViews.get(i));
                            ((LinearLayout) hashMap.get(0).findViewById(R.id.items)).addView(dynamiqueViews.get(i));
                            // Keeps a single action panel open: opening one hides the previous one
                            // first.
                            dynamiqueViews.get(i).setActioning(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (actioning_dynamique != null && actioning_dynamique != view) {
                                        DynamiqueView v = actioning_dynamique;
                                        actioning_dynamique = null;
                                        v.hide_Action();
                                    }
                                    actioning_dynamique = (DynamiqueView) view;
                                }
                            });
                            // Stores the view and asks for confirmation, answered as
                            // DELETE_Dynamique_V2.
                            dynamiqueViews.get(i).setDelete_OnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    action_dynamique = (DynamiqueView) view;
                                    DialogActivity.show(TabbedActivity.this, DELETE_Dynamique_V2, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
                                }
                            });
                            // Disabled until Task_ZanDynamique finishes, so repeated taps cannot
                            // send more requests.
                            dynamiqueViews.get(i).setZan_OnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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

                                    // Both branches clear anotherUserid, so a comment on the entry
                                    // itself has no reply target; the hint names the entry's
                                    // author.
                                    if (action_dynamique.getUserID().equals(app.getUserInfo().getUid())) {
                                        anotherUserid = "";
                                    } else {
                                        anotherUserid = "";
                                    }
                                    action_anothername = "评论 " + action_dynamique.getUserName();
                                    Show_Comment(view);
                                }
                            });
                            dynamiqueViews.get(i).setComment_OnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    action_dynamique = ((CommentView) view).getDynamiqueView();
                                    anotherUserid = ((CommentView) view).getComments().getUserid();
                                    // A tap on one's own comment offers deletion through
                                    // Action_For_Comment; anyone else's comment opens the input as
                                    // a reply to its author, whose id goes to anotherUserid.
                                    if (anotherUserid.equals(app.getUserInfo().getUid())) {
                                        action_commentView = (CommentView) view;
                                        MenuTypeOneActivity.show(TabbedActivity.this, Action_For_Comment, new String[]{"删除"});
                                    } else {
                                        action_anothername = "回复 " + ((CommentView) view).getComments().getRealname();
                                        Show_Comment(action_dynamique);
                                    }
                                }
                            });
                            // Closes any open panel before previewing the file.
                            dynamiqueViews.get(i).setOnFileClick(new DynamiqueView.OnFileClick() {
                                @Override
                                public void Click(Files files, DynamiqueView dynamiqueView) {
                                    if (actioning_dynamique != null) {
                                        DynamiqueView v = actioning_dynamique;
                                        actioning_dynamique = null;
                                        v.hide_Action();
                                    }
                                    previewFile(files, dynamiqueView);
                                }
                            });
                            // Closes any open panel and records the tapped view as
                            // action_dynamique.
                            dynamiqueViews.get(i).setOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (actioning_dynamique != null) {
                                        DynamiqueView v = actioning_dynamique;
                                        actioning_dynamique = null;
                                        v.hide_Action();
                                    }
                                    action_dynamique = (DynamiqueView) view;
                                    if (action_dynamique != null) {
                                        String quanid = action_dynamique.getQuanId();
                                        String userid = app.getUserInfo().getUid();
                                    }
                                }
                            });
                            lastdate_quanV2 = dynamiqueViews.get(i).getTime();
                        }
                    }

                }
            }
        }
    }

    /**
     * Posts the comment text for action_dynamique, captured on the UI thread, with anotherUserid
     * as reply target. On state "1" the returned comment is added with flag 1, the input cleared
     * and the bar hidden; otherwise a failure toast appears, and the view is re-enabled either
     * way.
     */
    public class Task_Comment extends AsyncTask<String, String, RE_SetFeedComment> {
        private DynamiqueView view = null;
        private String content = "";

        @Override
        protected void onPreExecute() {
            view = action_dynamique;
            if (view != null) {
                view.setEnabled(false);
            }
            displayLoadingDlg("发送中...");
            super.onPreExecute();
        }

        @Override
        protected RE_SetFeedComment doInBackground(String... strings) {
            content = strings[0];
            return API.getInstance().setFeedComment(app.getUserInfo().getUid(), anotherUserid, view.getQuanId(), content);
        }

        @Override
        protected void onPostExecute(RE_SetFeedComment result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (view == null)
                return;
            if (result != null && result.getState().equals("1")) {
                view.addComment(result.getInfo(), 1);
                ((EditText) findViewById(R.id.comment_text)).setText("");
                Hide_Comment(null);
            } else {
                Toast.makeText(TabbedActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
            }
            view.setEnabled(true);
        }
    }

    /**
     * Loads the page-2 list for the user's school and type with the time cursor and weijiaoyuFlag;
     * strings[0] of "0" marks a fresh list.
     */
    private class Task_LoadWeibos extends AsyncTask<String, String, RE_GetWeiJiaoYu> {
        boolean isnew = false;

        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected RE_GetWeiJiaoYu doInBackground(String... strings) {
            if ("0".equals(strings[0])) {
                isnew = true;
            }
            return API.getInstance().getWeiJiaoYu(app.getUserInfo().getSchoolid(), app.getUserInfo().getUsertype(), strings[0], weijiaoyuFlag);
        }

        @Override
        protected void onPostExecute(RE_GetWeiJiaoYu result) {
            super.onPostExecute(result);

            if (result == null) {

            } else {
                if (result.getState().equals("1")) {
                    // A fresh list renders even when empty, a load-more only when it has entries;
                    // an empty load-more shows a toast.
                    if (isnew || result.getList().size() != 0) {
                        // A fresh list empties the page and drops the current group so a new one
                        // starts, and stores the user's id, name, type, classes and the first
                        // entry's time in the "logs" preferences.
                        if (isnew) {
                            if (result.getList().size() == 0) {
                                if (hashMap.containsKey(2)) {
                                    hashMap.get(2).findViewById(R.id.no_weibo).setVisibility(View.VISIBLE);
                                }
                            }
                            if (hashMap.containsKey(2)) {
                                ((LinearLayout) hashMap.get(2).findViewById(R.id.items)).removeAllViews();
                            }

                            lastWeijiaoyusView = null;
                            if (result.getList().size() > 0) {
                                SharedPreferences logs = getSharedPreferences("logs", MODE_MULTI_PROCESS);
                                SharedPreferences.Editor editor = logs.edit();

                                editor.putString("ID", app.getUserInfo().getUid());
                                editor.putString("NAME", app.getUserInfo().getName());
                                editor.putString("Type", app.getUserInfo().getUsertype());
                                editor.putString("GradeClass", app.getUserInfo().getGradeclass());
                                editor.putString("WeiboTime", result.getList().get(0).getTime());
                                editor.commit();
                            }
                        }

                        // Entries join the current group while their formatted date matches that
                        // of lastdate_micro_teach, the previous entry's time; a different date
                        // starts a new WeijiaoyusView. Example: entries dated day 1, day 1, day 2
                        // give a group of two and a group of one, and a load-more whose first
                        // entry is still day 2 keeps filling that last group.
                        for (GetWeiJiaoYu weiJiaoYu : result.getList()) {

                            if (hashMap.containsKey(2)) {
                                hashMap.get(2).findViewById(R.id.no_weibo).setVisibility(View.GONE);
                            }

                            // 按日期分组，日期变化时新建一组
                            if (lastWeijiaoyusView == null || !DateUtils.formatDate1(weiJiaoYu.getTime()).equals(DateUtils.formatDate1(lastdate_micro_teach))) {
                                lastWeijiaoyusView = (WeijiaoyusView) LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_weijiaoyus, null);
                                if (hashMap.containsKey(2)) {
                                    ((LinearLayout) hashMap.get(2).findViewById(R.id.items)).addView(lastWeijiaoyusView);
                                }
                                lastWeijiaoyusView.setOnWeijiaoyuClickListener(TabbedActivity.this);
                            }
                            lastdate_micro_teach = weiJiaoYu.getTime();
                            lastWeijiaoyusView.addWeijiaoyu(weiJiaoYu);
                        }
                    } else {

                        Toast.makeText(TabbedActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Stops the spinner matching the kind of load, even when the request failed.
            if (isnew) {
                micro_teach_PullToRefreshView.onHeaderRefreshComplete();
            } else {
                micro_teach_PullToRefreshView.onFooterRefreshComplete();
            }
            dismissLoadingDlg();
        }
    }

    /**
     * Opens the detail screen with the entry's id, title, introduction and small image URL.
     */
    @Override
    public void OnWeijiaoyuClick(WeijiaoyuView view) {
        WeiboDetailActivity.show(this, SHOW_WEIBO, view.getWeiJiaoYu().getId(), view.getWeiJiaoYu().getTitle(), view.getWeiJiaoYu().getIntroduction(), view.getWeiJiaoYu().getSmallurl());

    }

    /**
     * Request code 0 and type 0, as in Homework_OnClick.
     */
    @Override
    public void onTaskViewClick(TaskView taskView) {
        HomeworkDetailV2Activity.show(this, 0, 0, taskView.getTask().getId(), app.getUserInfo().getUid());
    }

    /**
     * Keeps the TaskView so the DELETE_HOMEWORK_P2 confirmation can call its Delete().
     */
    @Override
    public void onTaskViewDelete(TaskView taskView) {
        action_task = taskView;
        DialogActivity.show(this, DELETE_HOMEWORK_P2, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }

    /**
     * Replaces any running sign-up task with the same cancel-and-restart pattern.
     */
    public void SignUp(View veiw) {
        if (task_signUp == null || task_signUp.isCancelled()) {

        } else {
            task_signUp.cancel(true);
        }
        task_signUp = new Task_SignUp();
        task_signUp.execute(app.getUserInfo().getUid(), app.getUserInfo().getUsertype());
    }

    /**
     * Loads page 1's TaskView list: strings[0] is the time cursor ("0" for fresh) and strings[1]
     * the last task id.
     */
    private class Task_LoadHomework extends AsyncTask<String, String, RE_GetMyTasks> {
        boolean isnew = false;

        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected RE_GetMyTasks doInBackground(String... strings) {
            RE_GetMyTasks re_getMyTasks;
            if ("0".equals(strings[0])) {
                isnew = true;
            }else{
                isnew=false;
            }

            re_getMyTasks = API.getInstance().getGetMyTasks(app.getUserInfo().getUid(), app.getUserInfo().getUsertype(), app.getUserInfo().getGradeclass(), strings[0],strings[1]);
            return re_getMyTasks;
        }

        @Override
        protected void onPostExecute(RE_GetMyTasks result) {
            super.onPostExecute(result);
            dismissLoadingDlg();

            // Rendering needs page 1's view and a state of "1".
            View view = hashMap.get(1);

            if (result != null && view != null && "1".equals(result.getState())) {


                // A fresh list with a message shows the message panel and writes the text to both
                // the teacher and the student field; instantiateItem hid the one that does not
                // match the user type.
                if (!TextUtils.isEmpty(result.getMessage()) && isnew) {
                    view.findViewById(R.id.h_message_pan).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.text_for_teacher)).setText(result.getMessage());
                    ((TextView) view.findViewById(R.id.text_for_student)).setText(result.getMessage());
                }
                else
                {
                    view.findViewById(R.id.h_message_pan).setVisibility(View.GONE);
                }
                // An activity link replaces that panel's content: the teacher field shows the
                // text, the close button and student field are hidden, and a tap opens the URL in
                // a WebView with OPEN_HUODONG_TEACHER for type "2" users and OPEN_HUODONG_STUDENT
                // otherwise.
                if (!TextUtils.isEmpty(result.getAppactivitytext()) && !TextUtils.isEmpty(result.getAppactivityurl())) {
                    final String url = result.getAppactivityurl();
                    ((TextView) view.findViewById(R.id.text_for_teacher)).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btn_close).setVisibility(View.GONE);
                    view.findViewById(R.id.h_message_pan).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.text_for_student)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.text_for_teacher)).setText(result.getAppactivitytext());
                    ((TextView) view.findViewById(R.id.text_for_teacher)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if ("2".equals(app.getUserInfo().getUsertype())) {
                                WebViewActivity.show(TabbedActivity.this, OPEN_HUODONG_TEACHER, url, "作业明细");
                            } else {
                                WebViewActivity.show(TabbedActivity.this, OPEN_HUODONG_STUDENT, url, "幸运抽奖");
                            }

                        }
                    });
                }


                // An empty fresh list shows the empty notice and clears the page; an empty
                // load-more shows a toast.
                if (result.getMyTaskses().size() == 0) {
                    if (isnew) {
                        hashMap.get(1).findViewById(R.id.no_homework).setVisibility(View.VISIBLE);
                        ((LinearLayout) hashMap.get(1).findViewById(R.id.items)).removeAllViews();
                    } else {
                        Toast.makeText(TabbedActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A fresh list resets the page, both cursors and taskids.
                    if (isnew) {

                        ((LinearLayout) hashMap.get(1).findViewById(R.id.items)).removeAllViews();
                        lastdate_homework = "0";
                        lastid_homework ="0";
                        taskids.clear();
                    }

                    // Each task becomes a TaskView whose clicks come back to onTaskViewClick and
                    // onTaskViewDelete; the cursors end at the last task's time and id.
                    for (GetMyTasks taski : result.getMyTaskses()) {
                        TaskView taskView = TaskView.Create(TabbedActivity.this, taski);
                        taskView.setTaskViewListener(TabbedActivity.this);

                        ((LinearLayout) hashMap.get(1).findViewById(R.id.items)).addView(taskView);
                        lastdate_homework = taski.getTime();
                        lastid_homework = taski.getId();

                        hashMap.get(1).findViewById(R.id.no_homework).setVisibility(View.GONE);
                    }
                }
            }
            homework_PullToRefreshView.onHeaderRefreshComplete();
            homework_PullToRefreshView.onFooterRefreshComplete();
        }
    }

    /**
     * Asks the server about newer versions. While first_up is true the check is silent: no
     * progress dialog and no up-to-date or failure toasts. The first completion sets first_up to
     * false, so later checks such as the page-3 update button show both, and CheckToCheckVersion
     * sets it true again for its daily check.
     */
    private class Task_CheckVersion extends AsyncTask<String, String, VersionInfo_2> {

        @Override
        protected void onPreExecute() {
            if (!first_up) {
                displayLoadingDlg("检查更新中...");
            }
            super.onPreExecute();
        }

        @Override
        protected VersionInfo_2 doInBackground(String... params) {
            return API.getInstance().checkVersion(getVersionName(), getPackageName());
        }

        @Override
        protected void onPostExecute(VersionInfo_2 result) {
            super.onPostExecute(result);

            // A successful answer stamps CheckVersionTime for the daily throttle; a forced update
            // opens UpdateActivity with the guide URL, an optional one opens alertNewVersion.
            if (result != null) {
                if (result.isSuccess()) {
                    SharedPreferences logs = getSharedPreferences("logs", MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = logs.edit();
                    editor.putString("CheckVersionTime", DateUtils.getNow());
                    editor.commit();


                    if (result.isForce()) {
                        UpdateActivity.show(TabbedActivity.this, result.getUpdetail().getGuideurl());
                    } else if (result.isUpgrade()) {
                        alertNewVersion(result);

                    } else {
                        if (!first_up) {
                            App.showToast("已是最新版本");
                        }
                    }

                } else {
                    if (!first_up) {
                        App.showToast("已是最新版本");
                    }
                }
            } else {
                if (!first_up) {
                    App.showToast("检查更新失败");
                }
            }
            // The dialog was only shown when first_up was false, so only that case dismisses it.
            if (first_up) {
                first_up = false;
            } else {
                dismissLoadingDlg();
            }
        }
    }

    /**
     * Back without key repeat closes an open menu first, otherwise returns to page 0, and on page
     * 0 sends the user to the home screen instead of finishing, setting pause so polling stops.
     * Menu without repeat is consumed with no action; anything else returns false without calling
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean pressed = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
           if(findViewById(R.id.menu_new_homework).getVisibility()==View.VISIBLE) {
               Hide_This(findViewById(R.id.menu_new_homework));
           }
           else if(findViewById(R.id.menu_weijiaoyu).getVisibility()==View.VISIBLE)
           {
              Hide_This(findViewById(R.id.menu_weijiaoyu));
           }
            else if (postion != 0) {
                Tab1_OnClick(null);
            } else {
                pause = true;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);

                startActivity(intent);
            }
        } else if (keyCode != KeyEvent.KEYCODE_MENU || event.getRepeatCount() != 0) {
            pressed = false;
        }

        return pressed;
    }

    /**
     * Returns the package name, or a hard-coded package string if the lookup throws.
     */
    private String getAppInfo() {
        String s = "net.fenrezo.shisheng";

        try {
            s = getPackageName();
        } catch (Exception e) {
        }

        return s;
    }

    /**
     * Fills a new adapter with the App's cached files of type "teacher" owned by the current user,
     * walking the cache from its end so they appear in reverse order, and returns whether any
     * matched. cmn_list_view must already be set.
     */
    private boolean InitializeValues() {
        listAdapter = new ListAdapter(this);
        List<FileCache> fileCaches = app.getRe_fileCache().getFilecaches();
        List<FileCache> files = new LinkedList<FileCache>();


        for (int i = fileCaches.size() - 1; i >= 0; i--) {
            FileCache fileCache = fileCaches.get(i);

            if (fileCache.getType().equals("teacher") && app.getUserInfo().getUid().equals(fileCache.getUid())) {
                files.add(fileCache);
            }
        }

        boolean hasOwnFiles = false;
        if (files.size() > 0) {
            hasOwnFiles = true;
        }

        listAdapter.setFileCaches(files);
        cmn_list_view.setAdapter(listAdapter);


        return hasOwnFiles;
    }

    /**
     * Stores the list view first because InitializeValues sets the adapter on it, then installs
     * the swipe gesture in Double mode with swipeListener.
     */
    private boolean initListView(ListView listView) {
        cmn_list_view = listView;

        boolean hasOwnFiles = InitializeValues();

        touchListener = new ListViewSwipeGesture(cmn_list_view, swipeListener, this);
        touchListener.SwipeType = ListViewSwipeGesture.Double;
        cmn_list_view.setOnTouchListener(touchListener);

        return hasOwnFiles;
    }

    /**
     * For this layout the row to delete sits four levels above the button.
     */
    public void Delete_Homework_P2(View view) {
        delete_Notify_View = (View) view.getParent().getParent().getParent().getParent();
        DialogActivity.show(TabbedActivity.this, DELETE_HOMEWORK_P2, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }

    public void Show_Zan(View view) {
    }

    /**
     * Hides the tapped view and shows the support icon and names from the same parent.
     */
    public void Hide_Zan(View view) {
        ((View) view.getParent()).findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        ((View) view.getParent()).findViewById(R.id.zan_person).setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any running poll. User type "1" polls with "10" and type "2" with "5"; for any
     * other type the new task is never executed, so nothing reschedules and polling ends.
     */
    public void GetNewMsg() {
        if (task_getNewMsg == null || task_getNewMsg.isCancelled()) {

        } else {
            task_getNewMsg.cancel(true);
        }
        task_getNewMsg = new Task_GetNewMsg();
        if (app.getUserInfo().getUsertype().equals("1")) {
            task_getNewMsg.execute(app.getUserInfo().getUid(), "10");
        } else if (app.getUserInfo().getUsertype().equals("2")) {
            task_getNewMsg.execute(app.getUserInfo().getUid(), "5");
        }
    }

    /**
     * Stops the current poll and sets pause, which also stops rescheduling.
     */
    @Override
    protected void onPause() {
        if (task_getNewMsg == null || task_getNewMsg.isCancelled()) {

        } else {
            task_getNewMsg.cancel(true);
        }
        pause = true;
        super.onPause();
    }

    /**
     * Without a logged-in user id, hands over to SplashActivity with the same page and finishes.
     * Otherwise polling restarts, page 0 checks its feed age and the daily version check runs; the
     * 2000 ms call posted by onCreate still fires later and replaces whatever poll is then
     * tracked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app.getUserInfo() == null || app.getUserInfo().getUid() == null || app.getUserInfo().getUid().equals("")) {
            SplashActivity.show(this, default_page);
            finish();
        } else {
            pause = false;
            GetNewMsg();
            if (postion == 0) {
                CheckToFreshQuan();
            }
            CheckToCheckVersion();
        }
    }

    /**
     * Hides the class menu and restores the closed dropdown icon.
     */
    public void Hide_Menu(View view) {

        View menu = findViewById(R.id.menu_class);
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
        Resources res = getResources();
        ((TextView) findViewById(R.id.tab_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
    }
    /**
     * Hides the given view; for the page-2 menu it also makes the title clickable again with the
     * dropdown icon.
     */
    public void Hide_This(View view) {
        if (view == findViewById(R.id.menu_weijiaoyu)) {
            ((TextView) findViewById(R.id.tab_title)).setClickable(true);
            Resources res = getResources();
            ((TextView) findViewById(R.id.tab_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
        }
        view.setVisibility(View.GONE);
    }

    /**
     * This and Shwo_Weijiaoyu_Menu only make an activity-level menu visible; Hide_This or Back
     * hides it again.
     */
    public void Show_New_Homework_Menu(View view)
    {
        findViewById(R.id.menu_new_homework).setVisibility(View.VISIBLE);
    }

    public void Shwo_Weijiaoyu_Menu(View view)
    {
        findViewById(R.id.menu_weijiaoyu).setVisibility(View.VISIBLE);
    }

    /**
     * One poll step, run off the UI thread. It may refresh the user's classes and log in again,
     * re-check editions for type "2" users, and whenever the poll counter is a multiple of 600
     * query notice and message counts; onPostExecute updates badges and schedules the next step.
     * Every view change from the background goes through main_handler.post.
     */
    public class Task_GetNewMsg extends AsyncTask<String, String, RE_GetMsgCount> {
        @Override
        protected RE_GetMsgCount doInBackground(String... strings) {
            SharedPreferences logs = getSharedPreferences("logs", MODE_MULTI_PROCESS);

            // Class data is refreshed when not paused and any of these holds: titleclass equals
            // gradeclass, LastLoginTime is missing or differs from DateUtils.formatDate1(null), or
            // the user has classes while the App holds no class info.
            if (!pause && (titleclass.equals(app.getUserInfo().getGradeclass()) || TextUtils.isEmpty(logs.getString("LastLoginTime", "")) || !logs.getString("LastLoginTime", "").equals(DateUtils.formatDate1(null)) ||
                    (!app.getUserInfo().getGradeclass().equals("") && (app.getArrClassInfos() == null || app.getArrClassInfos().size() == 0)))) {

                // The stored login record read from file supplies the credentials; when it is
                // missing or fails to parse, this refresh is skipped.
                String sResult = net.fenrezo.shisheng.utils.FileCache.readFileData("RE_Login", TabbedActivity.this);
                if (sResult != null) {
                    RE_Login re_Login = null;
                    try {
                        re_Login = JSONArray.parseObject(sResult, RE_Login.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (re_Login != null) {
                        // If LastLoginTime is today's formatted date only the class list is
                        // fetched; otherwise a full login runs and, on success, LastLoginTime
                        // becomes today, so full logins happen at most once per day.
                        if (!TextUtils.isEmpty(logs.getString("LastLoginTime", "")) && logs.getString("LastLoginTime", "").equals(DateUtils.formatDate1(DateUtils.getNow()))) {
                            RE_Login re_login = API.getInstance().GetMyClasses(app.getUserInfo().getUid());
                            if (re_login != null && re_login.getMyclass() != null && app != null) {
                                app.setArrClassInfos(re_login.getMyclass());
                                // The class menu is rebuilt on the UI thread the same way as after
                                // OPEN_COURSE_AND_CLASS.
                                main_handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hashMap != null && hashMap.containsKey(0)) {
                                            View menu = findViewById(R.id.menu_class);
                                            if (menu != null) {
                                                String[] cs = ((App) getApplicationContext()).getUserInfo().getGradeclass().split(",");
                                                ((LinearLayout) menu.findViewById(R.id.classes)).removeAllViews();
                                                if (cs != null && cs.length > 1) {
                                                    ((LinearLayout) menu.findViewById(R.id.classes)).addView(LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null));
                                                    for (int i = 0; i < cs.length; i++) {
                                                        View m = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null);
                                                        ((TextView) m.findViewById(R.id.class_name)).setText(((App) getApplicationContext()).getClassName(cs[i]));
                                                        ((TextView) m.findViewById(R.id.class_name)).setHint(cs[i]);
                                                        ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
                                                    }
                                                } else if (cs.length == 1) {
                                                    ((TextView) findViewById(R.id.tab_title)).setClickable(false);
                                                    ((TextView) findViewById(R.id.tab_title)).setCompoundDrawables(null, null, null, null);
                                                    View m = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null);
                                                    str_index = ((App) getApplicationContext()).getClassName(app.getUserInfo().getGradeclass());
                                                    ((TextView) findViewById(R.id.tab_title)).setText(str_index);
                                                    ((TextView) m.findViewById(R.id.class_name)).setText(((App) getApplicationContext()).getClassName(app.getUserInfo().getGradeclass()));
                                                    ((TextView) m.findViewById(R.id.class_name)).setHint("");
                                                    ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            // The device string is built from Build.VERSION.RELEASE, BRAND, MODEL
                            // and DEVICE.
                            RE_Login re_login = API.getInstance().Login(app.getUserInfo().getUid(), re_Login.getPassword(), "[Android]" + Build.VERSION.RELEASE + "[Mobel]" + Build.BRAND + " " + Build.MODEL + Build.DEVICE + "[Mark]");
                            if (re_login != null && re_login.getMyclass() != null) {
                                SharedPreferences.Editor editor = logs.edit();
                                editor.putString("LastLoginTime", DateUtils.formatDate1(DateUtils.getNow()));
                                editor.commit();
                                app.setArrClassInfos(re_login.getMyclass());
                                main_handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hashMap != null && hashMap.containsKey(0)) {
                                            View menu = findViewById(R.id.menu_class);
                                            if (menu != null) {
                                                String[] cs = ((App) getApplicationContext()).getUserInfo().getGradeclass().split(",");
                                                ((LinearLayout) menu.findViewById(R.id.classes)).removeAllViews();
                                                if (cs != null && cs.length > 1) {
                                                    ((LinearLayout) menu.findViewById(R.id.classes)).addView(LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null));
                                                    for (int i = 0; i < cs.length; i++) {
                                                        View m = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null);
                                                        ((TextView) m.findViewById(R.id.class_name)).setText(((App) getApplicationContext()).getClassName(cs[i]));
                                                        ((TextView) m.findViewById(R.id.class_name)).setHint(cs[i]);
                                                        ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
                                                    }
                                                } else if (cs.length == 1) {
                                                    ((TextView) findViewById(R.id.tab_title)).setClickable(false);
                                                    ((TextView) findViewById(R.id.tab_title)).setCompoundDrawables(null, null, null, null);
                                                    View m = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null);
                                                    str_index = ((App) getApplicationContext()).getClassName(app.getUserInfo().getGradeclass());
                                                    ((TextView) findViewById(R.id.tab_title)).setText(str_index);
                                                     titleclass=((App) getApplicationContext()).getClassName(app.getUserInfo().getGradeclass());
                                                    ((TextView) m.findViewById(R.id.class_name)).setText(titleclass);
                                                    ((TextView) m.findViewById(R.id.class_name)).setHint("");
                                                    ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
            // Type "2" users still flagged no_unit re-check editions on each poll; a successful
            // answer with at least one edition clears the flag.
            if (app.getUserInfo().getUsertype().equals("2") && no_unit) {//老师而且未更新单元课程
                RE_GetMyEditions re_getMyEditions = API.getInstance().GetMyEditions(app.getUserInfo().getUid());
                if (re_getMyEditions != null) {
                    if (re_getMyEditions.getState().equals("1")) {//返回请求成功
                        if (re_getMyEditions.getEditions() != null && re_getMyEditions.getEditions().size() > 0) {
                            no_unit = false;
                        } else {
                            no_unit = true;
                        }
                    }
                }
            }
            // A paused poll returns null here, and onPostExecute also stops early, ending the
            // loop.
            RE_GetMsgCount r = null;
            if (pause) {
                return r;
            }
            // fresh stays within 0..1200 and the heavy branch runs when fresh % 600 == 0. Trace:
            // it runs at 0, 600 and 1200; onPostExecute raises 1200 to 1201, the next poll resets
            // that to 0 and runs again, so two back-to-back runs happen once per cycle.
            if (fresh < 0) {
                fresh = 0;
            } else if (fresh > 10 * 60 * 2) {//计数到上限后从0重新开始
                fresh = 0;
            }

            if (fresh % (5 * 60 * 2) == 0) {
                RE_GetNewNoticeCount re_getNewNoticeCount;
                // Only type "1" users with page 0 built ask for the count of new notices since the
                // time stored under "<uid>FreshTime", defaulting to the epoch string.
                if (app != null && app.getUserInfo().getUsertype().equals("1") && hashMap.get(0) != null) {

                    re_getNewNoticeCount = API.getInstance().getNewNoticeCount(app.getUserInfo().getUid(), app.getUserInfo().getGradeclass(), logs.getString(app.getUserInfo().getUid() + "FreshTime", "1970-01-01 00:00:00"));
                    if (re_getNewNoticeCount != null && re_getNewNoticeCount.getState().equals("1")) {
                        if (!TextUtils.isEmpty(app.getUserInfo().getSignuptime())) {
                            // When the date of the user's last sign-up differs from the server's
                            // date, the sign-in label is reset.
                            if (!DateUtils.formatDate1(app.getUserInfo().getSignuptime()).equals(DateUtils.formatDate1(re_getNewNoticeCount.getTime()))) {
                                main_handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hashMap != null && hashMap.containsKey(0)) {
                                            ((TextView) hashMap.get(0).findViewById(R.id.action_new_signer).findViewById(R.id.text_view)).setText("签到");
                                        }
                                    }
                                });
                            }
                        }

                        // A count of "0" hides page 0's message badge; any other count is written
                        // into it, and a hidden badge slides in over 1000 ms.
                        if (re_getNewNoticeCount.getCount().equals("0")) {
                            //隐藏view
                            main_handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (hashMap != null && hashMap.containsKey(0)) {
                                        hashMap.get(0).findViewById(R.id.action_message).setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            //显示view
                            final String count2 = re_getNewNoticeCount.getCount();
                            main_handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (hashMap != null && hashMap.containsKey(0)) {
                                        ((TextView) hashMap.get(0).findViewById(R.id.action_message).findViewById(R.id.count_new_message)).setText(count2);
                                        if (hashMap.get(0).findViewById(R.id.action_message).getVisibility() != View.VISIBLE) {

                                            animation_right_in.setDuration(1000);
                                            hashMap.get(0).findViewById(R.id.action_message).setAnimation(animation_right_in);
                                            hashMap.get(0).findViewById(R.id.action_message).setVisibility(View.VISIBLE);
                                            animation_right_in.start();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // For other users the badge is hidden.
                    main_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hashMap.get(0) != null) {
                                hashMap.get(0).findViewById(R.id.action_message).setVisibility(View.GONE);
                            }
                        }
                    });
                }
                // The message count is only requested in this branch, so polls outside it return
                // null and leave the badges unchanged.
                r = API.getInstance().getMsgCount(strings[0], strings[1]);
            }
            return r;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Stops without rescheduling when paused. Otherwise counts the poll, saves user info and
         * the server time on success, updates badges and schedules the next poll.
         */
        @Override
        protected void onPostExecute(RE_GetMsgCount result) {
            super.onPostExecute(result);

            if (pause) {
                return;
            }
            fresh++;
            if (result == null)
            {

            } else {
                if (result.getState().equals("1")) {
                    if (!pause) {
                        SharedPreferences logs = getSharedPreferences("logs", MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = logs.edit();
                        editor.putString("ID", app.getUserInfo().getUid());
                        editor.putString("NAME", app.getUserInfo().getName());
                        editor.putString("Type", app.getUserInfo().getUsertype());
                        editor.putString("GradeClass", app.getUserInfo().getGradeclass());
                        editor.putString("Time", DateUtils.getNow());
                        editor.putString("ServiceTime", result.getTime());
                        editor.commit();
                    }


                    // Integer.parseInt throws if the returned count is not a number.
                    int n = Integer.parseInt(result.getCount());
                    if (n > 0) {
                        View v = null;
                        if (hashMap.containsKey(3)) {
                            v = hashMap.get(3);
                        }

                        if (app.getUserInfo().getUsertype().equals("1")) {
                            // Sound and vibration follow the setting_alert, setting_alert_sound
                            // and setting_alert_vibration preferences, each defaulting to true.
                            if (n > num) {
                                num = n;
                                if (SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_alert", true)) {
                                    if (SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_alert_sound", true)) {
                                        IxPlay.playvoice(TabbedActivity.this);
                                    }
                                    if (SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_alert_vibration", true)) {
                                        IxPlay.playstrack(TabbedActivity.this);
                                    }
                                }
                            }
                            if (v != null) {
                                // Badges show counts from 1 to 98 as they are and anything from 99
                                // upward as "99"; for example 150 shows "99".
                                if (n < 99) {
                                    ((TextView) v.findViewById(R.id.newmsg_num)).setText(result.getCount());
                                    ((TextView) v.findViewById(R.id.newmsg_num)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tab_newmsg_num)).setText(result.getCount());
                                    ((TextView) findViewById(R.id.tab_newmsg_num)).setVisibility(View.VISIBLE);
                                } else {
                                    ((TextView) v.findViewById(R.id.newmsg_num)).setText("99");
                                    ((TextView) v.findViewById(R.id.newmsg_num)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tab_newmsg_num)).setText("99");
                                    ((TextView) findViewById(R.id.tab_newmsg_num)).setVisibility(View.VISIBLE);
                                }

                            }
                            if (n < 99) {
                                ((TextView) findViewById(R.id.tab_newmsg_num)).setText(result.getCount());
                                ((TextView) findViewById(R.id.tab_newmsg_num)).setVisibility(View.VISIBLE);
                            } else {
                                ((TextView) findViewById(R.id.tab_newmsg_num)).setText("99");
                                ((TextView) findViewById(R.id.tab_newmsg_num)).setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Users of other types have both badges hidden.
                            if (v != null) {
                                ((TextView) v.findViewById(R.id.newmsg_num)).setVisibility(View.GONE);
                            }
                            ((TextView) findViewById(R.id.tab_newmsg_num)).setVisibility(View.GONE);
                        }
                    } else {
                        View v = null;
                        if (hashMap.containsKey(3)) {
                            v = hashMap.get(3);
                        }
                        if (v != null) {
                            ((TextView) v.findViewById(R.id.newmsg_num)).setVisibility(View.GONE);
                        }
                        ((TextView) findViewById(R.id.tab_newmsg_num)).setVisibility(View.GONE);
                    }

                }
            }

            // The next poll is scheduled one second after this one completes, so the interval is
            // about one second plus the request time.
            main_handler.postDelayed(new Runnable() {
                public void run() {
                    GetNewMsg();
                }
            }, 1000);
        }
    }

    /**
     * Reloads the feed when FreshQuanTime is missing or more than 3 * 60 * 1000 = 180,000 ms old.
     */
    public void CheckToFreshQuan() {
        SharedPreferences logs = getSharedPreferences("logs", MODE_MULTI_PROCESS);
        String ftime = logs.getString("FreshQuanTime", "");
        if (ftime.equals("") || DateUtils.getBetweenTime(ftime, DateUtils.getNow()) > 3 * 60 * 1000) {
            GetQuansV2("0", gradeclass);
        }
    }

    /**
     * Runs a silent version check when CheckVersionTime is missing or older than 24 * 60 * 60 *
     * 1000 = 86,400,000 ms.
     */
    public void CheckToCheckVersion() {
        SharedPreferences logs = getSharedPreferences("logs", MODE_MULTI_PROCESS);
        String ftime = logs.getString("CheckVersionTime", "");
        if (ftime.equals("") || DateUtils.getBetweenTime(ftime, DateUtils.getNow()) > 24 * 60 * 60 * 1000) {
            first_up = true;
            if (checkVersion == null || checkVersion.isCancelled()) {

            } else {
                checkVersion.cancel(true);
            }
            checkVersion = new Task_CheckVersion();
            checkVersion.execute(getVersionName(), getPackageName());
        }
    }

    /**
     * The row's hint holds a class code, and an empty hint means all of the user's classes.
     * Nothing happens when the result equals the current filter; otherwise the title takes the
     * row's text, the menu closes and the feed reloads.
     */
    public void Click_Class(View view) {
        String newgradeclass = ((TextView) view.findViewById(R.id.class_name)).getHint().toString();
        if (newgradeclass.equals("")) {
            newgradeclass = app.getUserInfo().getGradeclass();
        }
        if (!newgradeclass.equals(gradeclass)) {
            gradeclass = newgradeclass;
            View menu = findViewById(R.id.menu_class);
            if (menu != null) {
                str_index = ((TextView) view.findViewById(R.id.class_name)).getText().toString();
                ((TextView) findViewById(R.id.tab_title)).setText(((TextView) view.findViewById(R.id.class_name)).getText().toString());
                menu.setVisibility(View.GONE);
                Resources res = getResources();
                ((TextView) findViewById(R.id.tab_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
            }
            GetQuansV2("0", gradeclass);
        }
    }

    public void Null_Click(View view) {

    }

    /**
     * On page 0 shows the class menu with the push_top_in animation, loaded once and reused after
     * clearing the old one; on page 2 shows the page-2 menu. In both cases the title icon switches
     * to the close variant.
     */
    public void Show_Menu(View view) {
        if (postion == 0) {
            View menu = findViewById(R.id.menu_class);
            if (menu != null) {
                if(animation_for_menu==null) {
                    animation_for_menu = AnimationUtils.loadAnimation(this, R.anim.push_top_in); //加载动画
                }

                menu.findViewById(R.id.classes_move).clearAnimation();
                menu.findViewById(R.id.classes_move).setAnimation(animation_for_menu);
                menu.setVisibility(View.VISIBLE);


                animation_for_menu.start();
            }
            Resources res = getResources();
            ((TextView) findViewById(R.id.tab_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class_close), null);
        }
        else if(postion==2)
        {
            View menu = findViewById(R.id.menu_weijiaoyu);
            if (menu != null) {
                menu.setVisibility(View.VISIBLE);
            }
            Resources res = getResources();
            ((TextView) findViewById(R.id.tab_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class_close), null);
        }
    }

    /**
     * Hides the keyboard and the send bar and brings back the tab bar.
     */
    public void Hide_Comment(View view) {
        HideKeyboard(findViewById(R.id.comment_text));
        findViewById(R.id.ll_send).setVisibility(View.GONE);
        findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard through the view's window token, only while the input method is
     * active.
     */
    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例

        if (imm.isActive()) {
            // 如果开启，关闭软键盘
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    public void ShowKeyboard(View v) {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Shows the send bar in place of the tab bar with action_anothername as hint, then focuses the
     * input and forces the keyboard open.
     */
    public void Show_Comment(View view) {
        ((EditText) findViewById(R.id.comment_text)).setHint(action_anothername);
        findViewById(R.id.ll_send).setVisibility(View.VISIBLE);
        findViewById(R.id.tab_bar).setVisibility(View.GONE);
        ((EditText) findViewById(R.id.comment_text)).setFocusable(true);
        ((EditText) findViewById(R.id.comment_text)).setFocusableInTouchMode(true);
        ((EditText) findViewById(R.id.comment_text)).requestFocus();
        ShowKeyboard(findViewById(R.id.comment_text));

    }

    /**
     * Empty input only shows a toast; otherwise Task_Comment sends it for action_dynamique.
     */
    public void Send_Comment(View view) {
        String content = ((EditText) findViewById(R.id.comment_text)).getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            new Task_Comment().execute(content);
        }
    }

    /**
     * Reply target and input hint for the next comment, set by the comment listeners on the UI
     * thread and read by Task_Comment in the background.
     */
    private String anotherUserid = "";
    private String action_anothername = "";

    /**
     * Downloads the advert image and close button unless the static copies exist, then opens
     * ADActivity with both and the location returned from doInBackground.
     */
    private class Task_ShowAd extends AsyncTask<AD, String, String> {
        Drawable img, close;

        @Override
        protected String doInBackground(AD... ADs) {

            if (_img != null) {
                img = _img;
            } else {
                img = ImageUtils.getWebImage(ADs[0].getImg(), -1, -1);
            }

            if (_close != null) {
                close = _close;
            } else {
                close = ImageUtils.getWebImage(ADs[0].getCloseimg(), -1, -1);
            }
            return ADs[0].getLocation();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ADActivity.show(TabbedActivity.this, img, close, s);
        }
    }

    /**
     * Four fixed pages. Each view is built once and cached in hashMap; destroyItem only detaches
     * it, so returning to a page reuses the view with its loaded content.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        public ViewPagerAdapter() {
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object o) {
            view.removeView((View) o);
        }

        /**
         * Returns the cached view or builds the page, wiring refresh listeners and buttons, then
         * attaches it to the container. A page loads its data here only when it is default_page;
         * the others wait for onPageSelected.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View vi = null;
            if (hashMap.containsKey(position)) {
                vi = hashMap.get(position);
            } else {
                if (position == 0) {
                    vi = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.fm_index_v2, null);
                    index_PullToRefreshView = (PullToRefreshView) vi.findViewById(R.id.index_pull);
                    // Pull-down reloads from the top; pull-up continues from lastdate_quanV2.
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
                    // Touching the pull view closes any open action panel; returning false lets
                    // the touch carry on.
                    index_PullToRefreshView.setOnPull(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (actioning_dynamique != null) {
                                DynamiqueView v = actioning_dynamique;
                                actioning_dynamique = null;
                                v.hide_Action();
                            }
                            return false;
                        }
                    });
                    ((AsyncScrollView) vi.findViewById(R.id.async_scroll_view)).setOnScrollChangedListener(new AsyncScrollView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(int l, int t, int oldl, int oldt) {
                            // Only vertical scroll changes close the panel.
                            if (t != oldt) {
                                if (actioning_dynamique != null) {
                                    DynamiqueView v = actioning_dynamique;
                                    actioning_dynamique = null;
                                    v.hide_Action();
                                }
                            }
                        }
                    });
                    if ("1".equals(app.getUserInfo().getUsertype())) {
                        vi.findViewById(R.id.action_new_notification).setVisibility(View.GONE);
                    } else if ("2".equals(app.getUserInfo().getUsertype())) {
                        vi.findViewById(R.id.action_new_notification).setVisibility(View.VISIBLE);
                    }
                    vi.findViewById(R.id.action_new_parler).findViewById(R.id.text_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NewDynamiqueActivity.show(TabbedActivity.this, TabbedActivity.S_N_Parler, "说说", "");
                        }
                    });
                    vi.findViewById(R.id.action_new_photo).findViewById(R.id.text_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopmenuActivity.show(TabbedActivity.this, TabbedActivity.A_D_P, "", "", "拍照", -1, "从相册选择", -1, "取消", -1);
                        }
                    });
                    vi.findViewById(R.id.action_new_vidéo).findViewById(R.id.text_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopmenuActivity.show(TabbedActivity.this, TabbedActivity.A_D_V, "", "", "拍新视频", -1, "从手机选择", -1, "取消", -1);
                        }
                    });
                    vi.findViewById(R.id.action_new_notification).findViewById(R.id.text_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopmenuActivity.show(TabbedActivity.this, I_MESSAGE, "", "", "班级通知", -1, "个人通知", -1, "取消", -1);
                        }
                    });
                    // The sign-up panel shows until the user is marked signed up.
                    if (app.getUserInfo().getSignup().equals("1")) {
                        vi.findViewById(R.id.signup_pan).setVisibility(View.GONE);
                    } else {
                        vi.findViewById(R.id.signup_pan).setVisibility(View.VISIBLE);
                    }
                    vi.findViewById(R.id.btn_signup_index).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SignUp(view);
                        }
                    });

                    // The class menu belongs to the activity layout, so it is found without vi; it
                    // is filled the same way as after OPEN_COURSE_AND_CLASS.
                    View menu = findViewById(R.id.menu_class);
                    menu.setVisibility(View.GONE);
                    String[] cs = ((App) getApplicationContext()).getUserInfo().getGradeclass().split(",");
                    ((LinearLayout) menu.findViewById(R.id.classes)).removeAllViews();
                    if (cs != null && cs.length > 1) {
                        ((LinearLayout) menu.findViewById(R.id.classes)).addView(LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null));
                        for (int i = 0; i < cs.length; i++) {
                            View m = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null);
                            ((TextView) m.findViewById(R.id.class_name)).setText(((App) getApplicationContext()).getClassName(cs[i]));
                            ((TextView) m.findViewById(R.id.class_name)).setHint(cs[i]);
                            ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
                        }
                    } else if (cs.length == 1) {
                        ((TextView) findViewById(R.id.tab_title)).setClickable(false);
                        ((TextView) findViewById(R.id.tab_title)).setCompoundDrawables(null, null, null, null);
                        View m = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_class_for_menu, null);
                        str_index = ((App) getApplicationContext()).getClassName(app.getUserInfo().getGradeclass());
                        ((TextView) findViewById(R.id.tab_title)).setText(str_index);
                        ((TextView) m.findViewById(R.id.class_name)).setText(((App) getApplicationContext()).getClassName(app.getUserInfo().getGradeclass()));
                        ((TextView) m.findViewById(R.id.class_name)).setHint("");
                        ((LinearLayout) menu.findViewById(R.id.classes)).addView(m);
                    }
                    vi.findViewById(R.id.action_message).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShowDynamiquesActivity.show(TabbedActivity.this, SHOW_DYNAMIQUES, "10");
                        }
                    });

                    if ("2".equals(app.getUserInfo().getUsertype())) {
                        findViewById(R.id.btn_new_notice).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_new_notice).setVisibility(View.GONE);
                    }
                    if (default_page == position) {
                        GetQuansV2("0", app.getUserInfo().getGradeclass());
                    }
                } else if (position == 1) {
                    vi = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.fm_homeworkv2, null);


                    // Pull-down reloads from the top; pull-up continues from the last task's time
                    // and id.
                    homework_PullToRefreshView = (PullToRefreshView) vi.findViewById(R.id.homework_pull);
                    homework_PullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                        @Override
                        public void onHeaderRefresh(PullToRefreshView view) {
                            GetHomework("0", "0");
                        }
                    });
                    homework_PullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
                        @Override
                        public void onFooterRefresh(PullToRefreshView view) {
                            GetHomework( lastdate_homework,lastid_homework);
                        }
                    });

                 // Type "1" users keep the student text, all others the teacher text.
                 if(app.getUserInfo().getUsertype().equals("1"))
                 {
                     vi.findViewById(R.id.text_for_teacher).setVisibility(View.GONE);
                 }
                    else
                 {
                     vi.findViewById(R.id.text_for_student).setVisibility(View.GONE);
                 }

                    // The new-homework buttons live in the activity layout; each closes the menu
                    // and opens NewHomeworkActivity for one type.
                    View v=findViewById(R.id.btn_audio_home);
                   if(v!=null)
                    {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Hide_This(findViewById(R.id.menu_new_homework));
                                NewHomeworkActivity.show(TabbedActivity.this, NEW_HOMEWORK, SelectClassActivity.H_AUDIO);
                            }
                        });
                    }
                    v=findViewById(R.id.btn_photo_home);
                    if(v!=null)
                    {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Hide_This(findViewById(R.id.menu_new_homework));
                                NewHomeworkActivity.show(TabbedActivity.this, NEW_HOMEWORK, SelectClassActivity.H_PIC);
                            }
                        });
                    }
                    v=findViewById(R.id.btn_video_home);
                    if(v!=null)
                    {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Hide_This(findViewById(R.id.menu_new_homework));
                                NewHomeworkActivity.show(TabbedActivity.this, NEW_HOMEWORK, SelectClassActivity.H_VIDEO);
                            }
                        });
                    }
                    if (default_page == position) {
                        GetHomework("0","0");
                    }
                } else if (position == 2) {
                    vi = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.fm_micro_teach, null);
                    // Pull-down reloads from the top; pull-up continues from lastdate_micro_teach.
                    micro_teach_PullToRefreshView = (PullToRefreshView) vi.findViewById(R.id.micro_teach_pull);
                    micro_teach_PullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                        @Override
                        public void onHeaderRefresh(PullToRefreshView view) {
                            GetWeibos("0");
                        }
                    });
                    micro_teach_PullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
                        @Override
                        public void onFooterRefresh(PullToRefreshView view) {
                            GetWeibos(lastdate_micro_teach);
                        }
                    });

                    if (default_page == position) {
                        GetWeibos("0");
                    }

                    // The two menu entries set weijiaoyuFlag to "0" or "1" and reload from the
                    // top.
                    View v=findViewById(R.id.btn_all_weijiaoyu);
                    if(v!=null)
                    {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Hide_This(findViewById(R.id.menu_weijiaoyu));
                                weijiaoyuFlag="0";
                                GetWeibos("0");

                            }
                        });
                    }
                    v=findViewById(R.id.btn_school_weijiaoyu);
                    if(v!=null)
                    {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Hide_This(findViewById(R.id.menu_weijiaoyu));
                                weijiaoyuFlag="1";
                                GetWeibos("0");

                            }
                        });
                    }

                } else if (position == 3) {
                    // Builds the personal page; most rows depend on whether the user type is "1"
                    // or "2".
                    vi = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.fm_my, null);


                    View v;
                    v = vi.findViewById(R.id.my_setting);
                    if (v != null) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SettingActivity.show(TabbedActivity.this);
                            }
                        });
                    }

                    // Only type "2" users get the course-and-class row, whose result is handled as
                    // OPEN_COURSE_AND_CLASS; everyone else has it and its divider hidden.
                    v = vi.findViewById(R.id.my_course_and_class);
                    if (v != null) {
                        if ("2".equals(app.getUserInfo().getUsertype())) {
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClassActivity.show(TabbedActivity.this, OPEN_COURSE_AND_CLASS);
                                }
                            });
                        } else {
                            v.setVisibility(View.GONE);
                            v = vi.findViewById(R.id.my_course_and_class_line);
                            if (v != null) {
                                v.setVisibility(View.GONE);
                            }
                        }

                    }
                    v = vi.findViewById(R.id.my_notify);
                    if (v != null) {
                        // For type "2" the first row opens the notice list; for type "1" it opens
                        // received messages and clears both badges, and the micro-teach row is
                        // hidden.
                        if ("2".equals(app.getUserInfo().getUsertype())) {
                            ((TextView) v.findViewById(R.id.my_first)).setText("我发布的班级通知");
                            ((ImageView) v.findViewById(R.id.my_first_img)).setImageResource(R.drawable.ic_notify);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Notify_TeacherActivity.show(TabbedActivity.this);
                                }
                            });
                        } else if ("1".equals(app.getUserInfo().getUsertype())) {
                            ((TextView) v.findViewById(R.id.my_first)).setText("我收到的消息");
                            vi.findViewById(R.id.my_micro_teach).setVisibility(View.GONE);
                            vi.findViewById(R.id.my_micro_teach_line).setVisibility(View.GONE);
                            ((ImageView) v.findViewById(R.id.my_first_img)).setImageResource(R.drawable.ic_message);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hashMap.get(3).findViewById(R.id.newmsg_num).setVisibility(View.GONE);
                                    findViewById(R.id.tab_newmsg_num).setVisibility(View.GONE);
                                    Notify_ParentActivity.show(TabbedActivity.this);

                                }
                            });
                            // Shows the badge from num at build time, capped at "99".
                            if (num > 0) {
                                if (num < 99) {
                                    ((TextView) vi.findViewById(R.id.newmsg_num)).setText(num + "");
                                    ((TextView) vi.findViewById(R.id.newmsg_num)).setVisibility(View.VISIBLE);
                                } else {
                                    ((TextView) vi.findViewById(R.id.newmsg_num)).setText("99");
                                    ((TextView) vi.findViewById(R.id.newmsg_num)).setVisibility(View.VISIBLE);
                                }

                            }
                        }

                    }
                    v = vi.findViewById(R.id.my_msgs);
                    if (v != null) {
                        if ("2".equals(app.getUserInfo().getUsertype())) {
                            v.setVisibility(View.VISIBLE);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Message_TeacherActivity.show(TabbedActivity.this);
                                }
                            });
                        } else if ("1".equals(app.getUserInfo().getUsertype())) {
                            v.setVisibility(View.GONE);
                        }
                    }
                    v = vi.findViewById(R.id.my_msgs_line);
                    if (v != null) {
                        if ("2".equals(app.getUserInfo().getUsertype())) {
                            v.setVisibility(View.VISIBLE);
                        } else if ("1".equals(app.getUserInfo().getUsertype())) {
                            v.setVisibility(View.GONE);
                        }
                    }

                    // A manual check; first_up is already false after the startup check, so the
                    // dialog and toasts appear.
                    v = vi.findViewById(R.id.my_update);
                    if (v != null) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (checkVersion == null || checkVersion.isCancelled()) {

                                } else {
                                    checkVersion.cancel(true);
                                }

                                checkVersion = new Task_CheckVersion();
                                checkVersion.execute(getVersionName(), getPackageName());
                            }
                        });
                    }

                    v = vi.findViewById(R.id.my_feedback);
                    if (v != null) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FeedBackActivity.show(TabbedActivity.this);
                            }
                        });
                    }
                    v = vi.findViewById(R.id.my_other);
                    if (v != null) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AboutActivity.show(TabbedActivity.this);


                            }
                        });
                    }


                    v = vi.findViewById(R.id.my_micro_teach);
                    if (v != null) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ResourceV2Activity.show(TabbedActivity.this);
                            }
                        });
                    }
                    v = vi.findViewById(R.id.my_about);

                    if (v != null) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if ("1".equals(app.getUserInfo().getUsertype())) {
                                    AboutForParentActivity.show(TabbedActivity.this);
                                } else {
                                    AboutForTeacherActivity.show(TabbedActivity.this);
                                }


                            }
                        });
                    }


                    v = vi.findViewById(R.id.user_name);
                    if (v != null) {
                        ((TextView) v).setText(app.getUserInfo().getName());
                    }
                    v = vi.findViewById(R.id.btn_signup);
                    if (v != null) {
                        if ("1".equals(app.getUserInfo().getSignup())) {
                            v.setBackgroundResource(R.drawable.btn_signup_more_disabled);
                        } else {
                            v.setBackgroundResource(R.drawable.btn_signup_more);
                        }
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SignUp(v);
                            }
                        });
                    }
                    v = vi.findViewById(R.id.user_head);
                    if (v != null) {
                        // The head image loads asynchronously and comes back as G_HEAD, which
                        // resizes the ImageView to the image's ratio.
                        ImageAsyncTask.loadWebImage(main_handler, G_HEAD, (ImageView) v, app.getUserInfo().getHead());
                    }

                }
                // Cached before being attached, so every later call returns this same view.
                hashMap.put(position, vi);
            }

            view.addView(vi);
            return vi;

        }
    }

    /**
     * The file tapped inside a DynamiqueView, set by previewFile and read by the ASK_DOWN_FILES
     * result.
     */
    private Files action_files = null;

    /**
     * Deletes a resource by uid and fid, then removes file_for_delete from the App's cache and
     * starts the resource task.
     */
    private class Task_DeleteResource extends AsyncTask<String, String, net.fenrezo.shisheng.model.re.Result> {
        @Override
        protected net.fenrezo.shisheng.model.re.Result doInBackground(String... strings) {
            return API.getInstance().DelMyFileName(strings[0], strings[1]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(net.fenrezo.shisheng.model.re.Result result) {
            super.onPostExecute(result);
            if (result != null && result.getState().equals("1")) {

            } else {

            }
            app.remove(file_for_delete);
            new Task_LoadResource().execute();
        }
    }

    /**
     * Calls SetMyFileName with uid, new name and fid, then posts R_RENAMED with arg1 1 for state
     * "1" and 0 otherwise; new_name is written first so the handler sees it.
     */
    public class ReName extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            new_name = strings[1];
            net.fenrezo.shisheng.model.re.Result re_result = API.getInstance().SetMyFileName(strings[0], strings[1], strings[2]);
            Message msg = main_handler.obtainMessage();
            msg.what = TabbedActivity.R_RENAMED;
            if (re_result != null && re_result.getState().equals("1")) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }
            main_handler.sendMessage(msg);
            return null;
        }
    }

    /**
     * Sends R_FRESHING to main_handler from the background and returns null.
     */
    private class Task_LoadResource extends AsyncTask<String, String, RE_Resources> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RE_Resources doInBackground(String... params) {
            Message msg = new Message();
            msg.what = R_FRESHING;
            main_handler.sendMessage(msg);
            return null;
        }

        @Override
        protected void onPostExecute(RE_Resources result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the URL given to the constructor into its ImageView; arguments passed to execute are
     * ignored.
     */
    public class Task_GetImage extends AsyncTask<String, String, Drawable> {
        ImageView imageView;
        String url;

        public Task_GetImage(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected Drawable doInBackground(String... strings) {
            return ImageUtils.getWebImage(url, -1, -1);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            imageView.setImageDrawable(result);
        }
    }

    /**
     * Requests quans for the user's classes and builds a row view for each entry in the
     * background, then hands the rows and entries to main_handler as a G_GetQuans message so the
     * UI thread places them.
     */
    private class Task_GetQuans extends AsyncTask<String, String, Message> {
        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected Message doInBackground(String... strings) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_base, null);
            LinearLayout layout1 = (LinearLayout) LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_base, null);
            Message msg = null;

            // With no classes it returns null, which onPostExecute handles by stopping the
            // spinners.
            if (app.getUserInfo().getGradeclass().equals("")) {
                return msg;
            } else {
                RE_GetQuans re_getQuans = API.getInstance().getGetQuans(app.getUserInfo().getUid(), app.getUserInfo().getGradeclass(), strings[0]);

                // Obtained from main_handler and later sent to it by onPostExecute. arg1 starts at
                // 0 and becomes 1 once any entry is seen; arg2 is 0 for the cursor "0" and 1
                // otherwise.
                msg = main_handler.obtainMessage();
                msg.arg1 = 0;

                if ("0".equals(strings[0])) {
                    msg.arg2 = 0;
                } else {
                    msg.arg2 = 1;
                }

                msg.what = G_GetQuans;
                msg.obj = new GetQuansMessage();
                // A failed request still returns the message, with arg1 0 and empty lists, so the
                // handler stops the right spinner.
                if (re_getQuans == null) {

                    return msg;
                } else {
                    // views and items are filled at the same index, which the handler relies on
                    // when it pairs them.
                    for (int i = 0; i < re_getQuans.getQuans().size(); i++) {
                        msg.arg1 = 1;

                        GetQuans quan = re_getQuans.getQuans().get(i);
                        View item = null;
                        // Entries whose type equals N_CLASS get the notify row; all others get the
                        // homework row, with an icon chosen by H_PIC, H_AUDIO or H_VIDEO.
                        if (("" + SelectClassActivity.N_CLASS).equals(quan.getType())) {
                            item = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_notify_index, null);
                            ((TextView) item.findViewById(R.id.notify_content)).setText(TextUtil.getShortText(quan.getContent(), 10));
                            ((TextView) item.findViewById(R.id.notify_content)).setHint(quan.getUserid());
                            String num = quan.getPartakenum();
                            ((TextView) item.findViewById(R.id.users_num)).setVisibility(View.VISIBLE);
                            ((TextView) item.findViewById(R.id.users_num2)).setVisibility(View.VISIBLE);
                            // View count: a missing value hides both count fields, "0" shows a
                            // fixed message instead of a number, and any other value shows the
                            // number.
                            if (num != null && !num.equals("")) {
                                if (num.equals("0")) {
                                    ((TextView) item.findViewById(R.id.users_num2)).setText("还没有人查看");
                                    ((TextView) item.findViewById(R.id.users_num)).setVisibility(View.GONE);
                                } else
                                {
                                    ((TextView) item.findViewById(R.id.users_num)).setText(num);
                                    ((TextView) item.findViewById(R.id.users_num2)).setText("人查看");
                                }
                            } else {
                                ((TextView) item.findViewById(R.id.users_num)).setVisibility(View.GONE);
                                ((TextView) item.findViewById(R.id.users_num2)).setVisibility(View.GONE);
                            }

                        } else {
                            item = LayoutInflater.from(TabbedActivity.this).inflate(R.layout.item_homework_index, null);
                            ((TextView) item.findViewById(R.id.homework_content)).setText(TextUtil.getShortText(quan.getContent(), 10));
                            ((TextView) item.findViewById(R.id.homework_content)).setHint(quan.getType());
                            String num = quan.getPartakenum();
                            // A missing or "0" participant count shows a fixed message instead of
                            // a number.
                            if (num != null && !num.equals("") && !num.equals("0")) {
                                ((TextView) item.findViewById(R.id.users_num)).setText(num);
                                ((TextView) item.findViewById(R.id.users_num2)).setText("人参与");
                            } else {
                                ((TextView) item.findViewById(R.id.users_num2)).setText("还没有人参与");
                                ((TextView) item.findViewById(R.id.users_num)).setVisibility(View.GONE);
                            }
                            ((TextView) item.findViewById(R.id.teacher_id)).setHint(quan.getUserid());
                            if (("" + SelectClassActivity.H_PIC).equals(quan.getType())) {
                                ((ImageView) item.findViewById(R.id.homework_icon)).setImageResource(R.drawable.ic_home_pic);
                            } else if (("" + SelectClassActivity.H_AUDIO).equals(quan.getType())) {
                                ((ImageView) item.findViewById(R.id.homework_icon)).setImageResource(R.drawable.ic_home_audio);
                            } else if (("" + SelectClassActivity.H_VIDEO).equals(quan.getType())) {
                                ((ImageView) item.findViewById(R.id.homework_icon)).setImageResource(R.drawable.ic_home_video);
                            }
                        }

                        ((TextView) item.findViewById(R.id.teacher_name)).setText(quan.getRealname());
                        ((TextView) item.findViewById(R.id.teacher_name)).setHint(quan.getId());
                        ((TextView) item.findViewById(R.id.to_someone)).setText(TextUtil.getClassName(quan.getGradeclassname()));
                        ((TextView) item.findViewById(R.id.to_someone)).setHint(quan.getGradeclass());

                        // An empty support list hides the icon and both name fields; the text is
                        // set in every case.
                        if (quan.getSupportlist().equals("")) {
                            item.findViewById(R.id.zan_ic).setVisibility(View.GONE);
                            ((TextView) item.findViewById(R.id.zan_person)).setVisibility(View.GONE);
                            ((TextView) item.findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                        }

                        ((TextView) item.findViewById(R.id.zan_person)).setText(TextUtil.getNameByNum(quan.getSupportlist(), 2, false, quan.getSupportnum()));
                        ((TextView) item.findViewById(R.id.zan_person_total)).setText(TextUtil.getNameByNum(quan.getSupportlist(), 0, true, quan.getSupportnum()));

                        // The delete link appears only on the current user's own entries.
                        if (((App) getApplicationContext()).getUserInfo().getUid().equals(quan.getUserid())) {
                            ((TextView) item.findViewById(R.id.notify_delete)).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) item.findViewById(R.id.notify_delete)).setVisibility(View.GONE);
                        }

                        // Support "1" hides the support button and "0" the withdraw button,
                        // leaving only the one that applies.
                        if ("1".equals(quan.getSupport())) {
                            ((ImageButton) item.findViewById(R.id.btn_zan)).setVisibility(View.GONE);
                        } else if ("0".equals(quan.getSupport())) {
                            ((ImageButton) item.findViewById(R.id.btn_zan_un)).setVisibility(View.GONE);
                        }

                        ((GetQuansMessage) msg.obj).views.add(item);
                        ((GetQuansMessage) msg.obj).items.add(quan);
                    }
                    return msg;

                }
            }
        }

        @Override
        protected void onPostExecute(Message result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            // No classes: just stop the spinners; index_PullToRefreshView may still be null if
            // page 0 was never built.
            if (result == null) {
                if (index_PullToRefreshView != null) {
                    index_PullToRefreshView.onHeaderRefreshComplete();
                    index_PullToRefreshView.onFooterRefreshComplete();
                }
            } else {
                // A load-more with no entries shows a toast; the message is sent either way so the
                // handler stops the right spinner.
                if (result.arg2 == 1) {
                    if (result.arg1 == 0) {
                        Toast.makeText(TabbedActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
                    }
                }
                if (result != null) {
                    main_handler.sendMessage(result);
                } else {

                    index_PullToRefreshView.onHeaderRefreshComplete();
                    index_PullToRefreshView.onFooterRefreshComplete();
                }
            }
        }
    }

}
