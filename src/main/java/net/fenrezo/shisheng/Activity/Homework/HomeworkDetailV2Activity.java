/*
 * Shows one homework task, its attachments and the answers students handed in, and lets the user
 * like, comment on, delete, play and upload answers. Fresh starts Task_GetDetail, which stores
 * re_getTaskDetail, fills the header and class menu, then calls getAnswers. Task_GetAnswers builds
 * one item per user holding one answer row per record, and Task_DisplayAnswers then applies the
 * class filter. Uploads go from a capture or picker activity through onActivityResult to UPLOAD,
 * BlockUploadActivity and Task_SetUserTaskFileKey, and then the answers are reloaded. Likes,
 * comments and deletes run as async tasks whose results come back to handler keyed by request
 * code. Most actions read re_getTaskDetail, so they need a loaded task.
 */
package net.fenrezo.shisheng.Activity.Homework;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Preview.AudioPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.ImagePreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectAudioActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectPicActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectVideoActivity;
import net.fenrezo.shisheng.Activity.Preview.VideoPlayActivity;
import net.fenrezo.shisheng.Activity.Record.AudioRecordActivity;
import net.fenrezo.shisheng.Activity.Record.VideoRecordActivity;
import net.fenrezo.shisheng.Activity.Upload.BlockUploadActivity;
import net.fenrezo.shisheng.Activity.Upload.UploadHelper;
import net.fenrezo.shisheng.Activity.Upload.UploadTaskActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.IxAsyncTask.DeleteAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.DianpingAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.UploadAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.ZanAsyncTask;
import net.fenrezo.shisheng.Play.MediaPlayerBase;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.messages.DeleteMessage;
import net.fenrezo.shisheng.messages.DianpingMessage;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.messages.ZanMessage;
import net.fenrezo.shisheng.model.Attachments;
import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.model.Usertasks;
import net.fenrezo.shisheng.model.re.RE_GetTaskDetailNew;
import net.fenrezo.shisheng.model.re.RE_GetUserTaskList;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.ui.AsyncScrollView;
import net.fenrezo.shisheng.ui.AttachmentV2View;
import net.fenrezo.shisheng.ui.PullToRefreshView;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.ImageUtils;
import net.fenrezo.shisheng.utils.NetState;
import net.fenrezo.shisheng.utils.SharedPref;
import net.fenrezo.shisheng.utils.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDetailV2Activity extends BaseActivity implements AsyncScrollView.OnScrollChangedListener, AttachmentV2View.OnAttachmentClickListener, MediaPlayerBase.MediaPlayerBaseListener {
    /**
     * Request codes for child activities and message codes for the handlers. onActivityResult and
     * handleMessage both dispatch on these values together with the literals 109, 110, 217 and 501
     * to 506, so any value checked in one method must differ from the others checked there.
     */
    private static final int OPEN_UPLOAD = 20150610;
    private static final int Comment = 111;
    private static final int SCROLL = 2;
    private static final int PREVIEW = 301;
    private static final int UPDATE = 1;
    private static final int D_HOMEWORKED = 120;
    private static final int D_TASKED = 121;
    private static final int ASK_DOWN = 123;
    private static final int D_HOMEWORK = 119;
    private static final int D_TASK = 122;
    private static final int CHECK_HOMEWORK = 112;
    public static final int U_UPLOAD = 117;
    private static final int ASK_WIFI = 113;
    private static final int ASK_POP = 114;
    private static final int P_PHOTO = 116;
    private static final int T_PHOTO = 115;
    private static final int U_UPLOADING = 118;
    /**
     * Read from the "taskid" extra in onCreate and passed by Fresh to getTaskDetailNew along with
     * the current user's uid.
     */
    public String taskid = "";
    /**
     * Taken from the "type" intent extra, which defaults to 0 when it is absent.
     */
    public int type;
    /**
     * 接收下拉刷新的类
     */
    PullToRefreshView pullToRefreshView;
    /**
     * Comes from the "uid" intent extra. Show_File and onAttachmentClick declare a local uid of
     * their own and do not read this field.
     */
    String uid;
    /**
     * t_1, t_2, t_3 and ic_audio belong to the answer row whose audio is currently bound.
     * Show_File rebinds them when a new URL starts. update writes position/duration into t_1 and
     * the raw duration into t_2, and onBufferingUpdate writes the buffering percent into t_3.
     */
    TextView t_1;
    TextView t_2;
    TextView t_3;
    TextView ic_audio;
    private AsyncScrollView asyncScrollView;
    /**
     * Floating copy of a user header (name and avatar) that the SCROLL branch of handler shows
     * over a user's rows.
     */
    private View hold_head;
    /**
     * 此接口用来获取学生提交的作业列表
     */
    private Task_GetAnswers getAnswers;
    /**
     * The R.id.items container; each child is one user item inflated from item_user_for_homework.
     */
    private LinearLayout items;
    /**
     * 任务详情数据
     */
    public RE_GetTaskDetailNew re_getTaskDetail = null;
    /**
     * Answer row whose comment is being edited. Dianping sets it and Send_Comment reads it, so
     * Send does nothing until a row has been chosen.
     */
    public View dianpingView = null;
    /**
     * Paths waiting to upload. TryToStartUpload pops them, so the most recently pushed path is
     * sent first.
     */
    public Stack<String> files = new Stack<>();
    /**
     * Class filter menu. Task_GetDetail rebuilds its entries, and Click_Class reads the name of
     * the entry that was tapped.
     */
    View menu_class;
    /**
     * Avatar drawables keyed by user id, filled by Task_GetHead. The sticky header reuses them,
     * and so does the audio player, which gets a bitmap from them.
     */
    private HashMap<String, Drawable> imgs = new HashMap<>();
    /**
     * Class name per user id. Only the first record seen for a user stores it, and the audio
     * player receives it as an extra.
     */
    private HashMap<String, String> classes = new HashMap<>();
    /**
     * Runs update on the Timer thread. Show_File cancels it and creates a new one for each audio
     * playback.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            update();
        }
    };
    /**
     * Created lazily by Show_File for audio answers. onDestroy and Back_OnClick release it and set
     * it back to null.
     */
    MediaPlayerBase mediaPlayerBase = null;
    /**
     * Remote URL of the file last opened by Show_File or onAttachmentClick. The ASK_DOWN branch of
     * onActivityResult reuses it once the user confirms a download.
     */
    String bigurl = "";
    /**
     * 此接口用来获取任务细节
     */
    private Task_GetDetail task_getDetail = null;
    /**
     * Footer refresh passes this to getAnswers. While it holds "0", Task_GetAnswers treats that
     * call as a full reload and clears the existing rows first.
     */
    private String lastdate = "0";
    /**
     * Answer row picked by Delete_Homework. The D_HOMEWORK branch of onActivityResult disables it
     * and sends it along with the delete.
     */
    public View delete_View = null;
    /**
     * File list returned by BlockUploadActivity. Each fileKey is empty when that file did not
     * upload, and Task_SetUserTaskFileKey skips such entries.
     */
    ArrayList<UploadHelper> uploadHelpers = null;
    /**
     * Main-thread receiver for the async tasks started on this screen. Each message's what equals
     * the requestCode set on the outgoing message, which is how results are routed to these
     * branches.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // D_TASKED is the request code onActivityResult puts on the task-delete message.
            if (msg.what == D_TASKED) {
                DeleteMessage m = (DeleteMessage) msg.obj;
                // Only state "1" counts as success. The message is then forwarded to
                // TabbedActivity.main_handler as its D_HOMEWORKED and the screen closes. On any
                // other outcome the screen stays open and nothing changes.
                if (m.result != null && m.result.getState().equals("1")) {
                    Message ms = TabbedActivity.main_handler.obtainMessage();
                    ms.obj = m;
                    ms.what = TabbedActivity.D_HOMEWORKED;
                    TabbedActivity.main_handler.sendMessage(ms);
                    finish();
                }
            } else if (msg.what == D_HOMEWORKED) {
                DeleteMessage m = (DeleteMessage) msg.obj;
                if (m != null && m.result != null && m.result.getState().equals("1")) {
                    // Three parents up from an answer row is its user item, the same path
                    // onActivityResult climbs to read user_id.
                    View v = (View) m.item.getParent().getParent().getParent();
                    LinearLayout l = (LinearLayout) v.findViewById(R.id.answers);
                    l.removeView(m.item);
                    // Task_GetAnswers inserts answers before the layout's last child, so that
                    // child always stays. A count of 1 or less means only it is left. For example,
                    // 2 children (one answer plus that child) drop to 1 after the removal, and the
                    // whole task is reloaded.
                    if (l.getChildCount() <= 1) {
                        Fresh();
                    }
                } else {
                    // Re-enables the row that onActivityResult disabled before sending the delete.
                    m.item.setEnabled(true);
                }
                // The success notice goes to TabbedActivity whether or not the delete worked, as
                // long as its handler exists.
                if (TabbedActivity.main_handler != null) {
                    Message ms = TabbedActivity.main_handler.obtainMessage();
                    ms.what = TabbedActivity.S_MESSAGE_SUCCES;
                    TabbedActivity.main_handler.sendMessage(ms);
                }
            } else if (msg.what == Comment) {
                DianpingMessage m = (DianpingMessage) msg.obj;
                if (m.result != null && m.result.getState().equals("1")) {
                    Toast.makeText(HomeworkDetailV2Activity.this, "点评成功", Toast.LENGTH_SHORT).show();
                    // Sending an empty comment clears it, so the comment line and its divider are
                    // hidden.
                    if (m.content != null && m.content.equals("")) {
                        m.view.findViewById(R.id.zan_line).setVisibility(View.GONE);
                        m.view.findViewById(R.id.dianping).setVisibility(View.GONE);
                        ((TextView) m.view.findViewById(R.id.dianping)).setText("");
                    } else {
                        // The divider between likes and comment shows only when a like line is
                        // also visible, the same rule Task_GetAnswers applies when it builds the
                        // row.
                        if (m.view.findViewById(R.id.zan_person).getVisibility() == View.VISIBLE || m.view.findViewById(R.id.zan_person_total).getVisibility() == View.VISIBLE) {
                            m.view.findViewById(R.id.zan_line).setVisibility(View.VISIBLE);
                        }
                        m.view.findViewById(R.id.dianping).setVisibility(View.VISIBLE);
                        ((TextView) m.view.findViewById(R.id.dianping)).setText(re_getTaskDetail.getTaskinfo().getRealname() + "老师点评：" + m.content);
                    }
                    // Clears and hides the comment input bar only after the server accepts the
                    // comment.
                    Hide_Send(null);
                } else {
                    Toast.makeText(HomeworkDetailV2Activity.this, "点评失败", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 109) {
                ZanMessage m = (ZanMessage) msg.obj;
                if (m.re_setSupport != null) {
                    if (m.opt.equals("1")) {
                        if (m.re_setSupport.getState().equals("1")) {
                            m.view.findViewById(R.id.btn_zan).setVisibility(View.GONE);
                            m.view.findViewById(R.id.btn_zan_un).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (m.re_setSupport.getState().equals("1")) {
                            m.view.findViewById(R.id.btn_zan_un).setVisibility(View.GONE);
                            m.view.findViewById(R.id.btn_zan).setVisibility(View.VISIBLE);
                        }
                    }
                    if (m.re_setSupport.getState().equals("1")) {
                        // An empty support list hides the icon, both name texts and the divider.
                        // Otherwise the short text is shown and the divider follows the comment's
                        // visibility.
                        if (m.re_setSupport.getSupportlist().equals("")) {
                            m.view.findViewById(R.id.zan_ic).setVisibility(View.GONE);
                            ((TextView) m.view.findViewById(R.id.zan_person)).setVisibility(View.GONE);
                            ((TextView) m.view.findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                            m.view.findViewById(R.id.zan_line).setVisibility(View.GONE);
                        } else {
                            if (m.view.findViewById(R.id.dianping).getVisibility() == View.VISIBLE) {
                                m.view.findViewById(R.id.zan_line).setVisibility(View.VISIBLE);
                            }
                            m.view.findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
                            ((TextView) m.view.findViewById(R.id.zan_person)).setVisibility(View.VISIBLE);
                            ((TextView) m.view.findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                        }
                        ((TextView) m.view.findViewById(R.id.zan_person)).setText(TextUtil.getNameByNum(m.re_setSupport.getSupportlist(), 2, false, m.re_setSupport.getSupportnum()));
                        ((TextView) m.view.findViewById(R.id.zan_person_total)).setText(TextUtil.getNameByNum(m.re_setSupport.getSupportlist(), 0, true, m.re_setSupport.getSupportnum()));
                    }
                }
                // Re-enables the row that the click disabled, whatever the result.
                m.view.setEnabled(true);
            } else if (msg.what == 110) {
                ZanMessage m = (ZanMessage) msg.obj;
                if (m.re_setSupport != null) {
                    if (m.opt.equals("1")) {
                        if (m.re_setSupport.getState().equals("1")) {
                            m.view.findViewById(R.id.btn_zan).setVisibility(View.GONE);
                            m.view.findViewById(R.id.btn_zan_un).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (m.re_setSupport.getState().equals("1")) {
                            m.view.findViewById(R.id.btn_zan_un).setVisibility(View.GONE);
                            m.view.findViewById(R.id.btn_zan).setVisibility(View.VISIBLE);
                        }
                    }
                    if (m.re_setSupport.getState().equals("1")) {
                        if (m.re_setSupport.getSupportlist().equals("")) {
                            findViewById(R.id.zan_ic).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.zan_person)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.zan_person)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                        }
                        ((TextView) findViewById(R.id.zan_person)).setText(TextUtil.getNameByNum(m.re_setSupport.getSupportlist(), 2, false, m.re_setSupport.getSupportnum()));
                        ((TextView) findViewById(R.id.zan_person_total)).setText(TextUtil.getNameByNum(m.re_setSupport.getSupportlist(), 0, true, m.re_setSupport.getSupportnum()));
                    }
                }
                m.view.setEnabled(true);
                // The same what and obj are forwarded to TabbedActivity so its list can reflect
                // the task's new like state.
                Message ms = TabbedActivity.main_handler.obtainMessage();
                ms.obj = msg.obj;
                ms.what = msg.what;
                TabbedActivity.main_handler.sendMessage(ms);
            } else if (msg.what == SCROLL) {
                if (msg.arg1 == msg.arg2) {
                } else {
                    String id = "";
                    View a = null;
                    View b = null;
                    int h = 0;
                    // Heights add up to each row's bottom edge. For example, with heights 100, 150
                    // and 120 and arg2 = 180, row 0 ends at 100 and row 1 ends at 250, so a is row
                    // 1 and b is row 2.
                    for (int i = 0; i < items.getChildCount(); i++) {
                        int hi = items.getChildAt(i).getMeasuredHeight();
                        String rowUserId = ((TextView) items.getChildAt(i).findViewById(R.id.user_id)).getText().toString();
                        if (rowUserId.equals(id)) {
                            items.getChildAt(i).findViewById(R.id.head_pan).setVisibility(View.INVISIBLE);
                        } else {
                            items.getChildAt(i).findViewById(R.id.head_pan).setVisibility(View.VISIBLE);
                            id = rowUserId;
                        }
                        h += hi;
                        if (h > msg.arg2 && a == null) {
                            a = items.getChildAt(i);
                        } else if (a != null && b == null) {
                            b = items.getChildAt(i);
                        }
                    }
                    String id1 = "";
                    String id2 = "";
                    if (a != null) {
                        id1 = ((TextView) a.findViewById(R.id.user_id)).getText().toString();
                    }
                    if (b != null) {
                        id2 = ((TextView) b.findViewById(R.id.user_id)).getText().toString();
                    }
                    // When a and the row after it belong to the same user and the offset is not
                    // negative, the floating header takes a's name and avatar and a's own head is
                    // hidden. Otherwise the floating header is hidden and a shows its head again.
                    if (!id1.equals("") && id1.equals(id2) && msg.arg2 >= 0) {
                        String n1 = ((TextView) a.findViewById(R.id.student_name)).getText().toString();
                        ((TextView) hold_head.findViewById(R.id.student_name)).setText(n1);
                        ((ImageView) hold_head.findViewById(R.id.head)).setImageDrawable(imgs.get(id1));
                        hold_head.setVisibility(View.VISIBLE);
                        a.findViewById(R.id.head_pan).setVisibility(View.INVISIBLE);
                    } else {
                        hold_head.setVisibility(View.INVISIBLE);
                        if (a != null) {
                            a.findViewById(R.id.head_pan).setVisibility(View.VISIBLE);
                            ((ImageView) a.findViewById(R.id.head_pan).findViewById(R.id.head)).setImageDrawable(imgs.get(id1));
                        }
                    }
                }
            }
        }
    };
    /**
     * Drives update every 9 ms while audio plays. Show_File cancels it and replaces it on each
     * audio click.
     */
    Timer timer = null;
    /**
     * Class filter that Task_DisplayAnswers applies. "全部班级" shows every item; any other value
     * shows only the items stored under that class name in itemsByGradeclass.
     */
    public String selectedClassName = "全部班级";
    /**
     * User id to user item, so several records from one user share one item. It is cleared only on
     * a full reload.
     */
    private HashMap<String, View> users = new HashMap<>();
    /**
     * Number of user items created since the last full reload. Task_DisplayAnswers shows it when
     * no class is selected.
     */
    int total=0;
    /**
     * Class name to the user items in that class. Task_DisplayAnswers shows or hides each list as
     * a whole.
     */
    public HashMap<String, List<View>> itemsByGradeclass = new HashMap<>();

    /**
     * Class name to the number of user items counted for that class since the last full reload.
     */
    public HashMap<String, Integer> numByGradeclass = new HashMap<>();
    /**
     * Static so that upload code holding no reference to this activity can post to it. init sets
     * it and onDestroy clears it.
     */
    public static Handler home_handler = null;

    /**
     * Starts this screen for a result. CLEAR_TOP removes activities above an existing instance in
     * the task, and onCreate reads the three extras.
     */
    public static void show(Activity activity, int requestCode, int type, String taskid, String uid) {
        Intent intent = new Intent(activity, HomeworkDetailV2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", type);
        intent.putExtra("taskid", taskid);
        intent.putExtra("uid", uid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs on the Timer thread. It reads position and duration there, then posts the UI update to
     * handler. The icon frame is (c / 500) % 3, so it advances every 500 ms: c = 1700 gives 3 % 3
     * = 0 and the first frame, and c = 2100 gives 4 % 3 = 1 and the second frame.
     */
    public void update() {
        if (mediaPlayerBase != null && mediaPlayerBase.isPlaying()) {
            // Any exception from the player calls is printed, and that tick is skipped.
            try {
                final int c = mediaPlayerBase.getMediaPlayer().getCurrentPosition();
                final int d = mediaPlayerBase.getMediaPlayer().getDuration();
                handler.post(new Runnable() {
                    public void run() {
                        int t = (c / 500) % 3;
                        Resources res = getResources();
                        // The UI is touched only after Show_File has bound the row views, because
                        // before that these fields are null.
                        if (ic_audio != null && t_1 != null && t_2 != null) {
                            if (t == 0) {
                                ic_audio.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_audio_playing_1), null, null, null);
                            } else if (t == 1) {
                                ic_audio.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_audio_playing_2), null, null, null);
                            } else if (t == 2) {
                                ic_audio.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_audio_playing_3), null, null, null);
                            }

                            t_1.setText(DateUtils.timeFormat(c) + "/" + DateUtils.timeFormat(d));
                            // t_2 holds the duration in milliseconds as plain text, unformatted.
                            t_2.setText(d + "");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private String vfid;
    private String vname;
    private String vtype = "";
    private Handler own_home_handler = null;
    private UploadAsyncTask uploadAsyncTask = null;


    /**
     * paths is one string with "\r\n" between entries. Each entry becomes a helper whose key is
     * its index and whose fileKey starts empty for BlockUploadActivity to fill. For example,
     * "a.jpg\r\nb.jpg" gives keys "0" and "1". The result returns under OPEN_UPLOAD.
     */
    public void UPLOAD(String paths) {
        ArrayList<UploadHelper> uploadHelpers = new ArrayList<>();
        String[] path = paths.split("\r\n");
        for (int i = 0; i < path.length; i++) {
            UploadHelper uploadHelper = new UploadHelper();
            uploadHelper.path = path[i];
            uploadHelper.key = "" + i;
            uploadHelper.fileKey = "";
            uploadHelpers.add(uploadHelper);
        }

        BlockUploadActivity.show(this, OPEN_UPLOAD, uploadHelpers);
    }

    /**
     * Stops the audio timer and cancels every task this screen started, so none of them posts to
     * views after destruction.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }

        if (task != null) {
            task.cancel();
        }

        if (home_handler == own_home_handler)
            home_handler = null;

        if (task_getHead != null && !task_getHead.isCancelled())
            task_getHead.cancel(true);

        if (uploadAsyncTask != null && !uploadAsyncTask.isCancelled())
            uploadAsyncTask.cancel(true);

        if (task_getDetail != null && !task_getDetail.isCancelled())
            task_getDetail.cancel(true);

        if (getAnswers != null && !getAnswers.isCancelled())
            getAnswers.cancel(true);

        // Releases the player and nulls it so that no timer tick can query it.
        if (mediaPlayerBase != null) {
            mediaPlayerBase.release();
            mediaPlayerBase = null;
        }


        super.onDestroy();
    }

    /**
     * Must run before any upload starts, because TryToStartUpload passes home_handler to the
     * upload task.
     */
    public void init() {
        // home_handler is static so upload tasks can post U_UPLOADING here. onDestroy clears it
        // while it is still this instance's handler.
        home_handler = new Handler() {
            // Runs on the main thread because the Handler was created in onCreate.
            public void handleMessage(Message msg) {
                // msg.obj is the "\r\n"-joined path list. Each path becomes an UploadMessage keyed
                // "taskOwner|taskId|currentUid", the same key TryToStartUpload builds.
                // UploadTaskActivity returns under 217, and onActivityResult reloads the answers
                // when the result is positive. re_getTaskDetail must already be loaded.
                if (msg.what == U_UPLOAD) {
                    ArrayList<UploadMessage> messages = new ArrayList<>();
                    String[] path = ((String) msg.obj).split("\r\n");
                    for (int i = 0; i < path.length; i++) {
                        UploadMessage message = new UploadMessage();
                        message.path = path[i];
                        message.s = true;
                        message.u = re_getTaskDetail.getTaskinfo().getUserid() + "|" + re_getTaskDetail.getTaskinfo().getTaskid() + "|" + app.getUserInfo().getUid();
                        message.uid = app.getUserInfo().getUid();
                        message.tid = re_getTaskDetail.getTaskinfo().getTaskid();
                        messages.add(message);
                    }
                    UploadTaskActivity.show(HomeworkDetailV2Activity.this, 217, messages);
                } else if (msg.what == U_UPLOADING) {
                    if (msg.obj != null) {
                        UploadMessage m = (UploadMessage) msg.obj;
                        // Marking the task cancelled is what TryToStartUpload checks before it
                        // starts another upload.
                        if (m.result == UploadAsyncTask.FILE_UPLOAD_ERROR) {
                            //上传失败
                            Toast.makeText(HomeworkDetailV2Activity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            uploadAsyncTask.cancel(true);//停掉
                        } else if (m.result == UploadAsyncTask.FILE_UPLOAD_SUCCESS) {
                            //文件上传完成
                            ((TextView) findViewById(R.id.upload_text)).setVisibility(View.GONE);
                            Toast.makeText(HomeworkDetailV2Activity.this, "上传完成", Toast.LENGTH_SHORT).show();

                            // Records the local path under uid, fid and "student", so a later
                            // Show_File finds it with app.getFileCache and opens the local copy
                            // instead of downloading.
                            FileCache file = new FileCache();
                            file.setPath(m.path);
                            file.setUid(m.uid);
                            file.setFid(m.fid);
                            file.setType("student");
                            file.setPreview(re_getTaskDetail.getTaskinfo().getType());
                            app.add(file);

                            // Only the handler that is still registered acts on completion.
                            // onDestroy sets home_handler to null unless a newer instance has
                            // replaced it. Cancelling the task first lets TryToStartUpload see
                            // isCancelled and start the next file.
                            if (home_handler != null && home_handler == this) {
                                uploadAsyncTask.cancel(true);

                                TryToStartUpload();//如果有多的文件，则重新开始上传
                                getAnswers("0");//获取答案
                            }

                        } else if (m.result == UploadAsyncTask.UPDATE_UPLOADINFO) {
                            //上传进度
                            ((TextView) findViewById(R.id.upload_text)).setText(m.poit * 100L / m.size + "%");
                            ((TextView) findViewById(R.id.upload_text)).setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        };
        // Remembers which handler this instance installed, so that onDestroy clears the static
        // field only while it still points here.
        own_home_handler = home_handler;
    }

    /**
     * 此接口用来获取头像的图片
     */
    private Task_GetHead task_getHead = null;

    /**
     * Downloads avatars off the main thread, then on the main thread stores them in imgs and sets
     * each one on every ImageView registered for that user id.
     */
    private class Task_GetHead extends AsyncTask<GetHeadMessage, GetHeadMessage, GetHeadMessage> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GetHeadMessage doInBackground(GetHeadMessage... params) {
            GetHeadMessage headMessage = params[0];
            // Ids with a null or empty URL are skipped and get no entry in heads.
            for (int i = 0; i < headMessage.ids.size(); i++) {
                String id = headMessage.ids.get(i);
                String url = headMessage.urls.get(id);
                if (url != null && !url.equals("")) {
                    Drawable head = ImageUtils.getWebImage(url, -1, -1);
                    headMessage.heads.put(id, head);
                }
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(GetHeadMessage headMessage) {
            super.onPostExecute(headMessage);
            // putAll replaces older drawables with the same id. An id that has no new download can
            // still pick up a drawable cached in imgs by an earlier run.
            imgs.putAll(headMessage.heads);
            for (int i = 0; i < headMessage.ids.size(); i++) {
                String id = headMessage.ids.get(i);
                Drawable head = imgs.get(id);
                if (head != null) {
                    List<ImageView> views = headMessage.views.get(id);
                    if (views != null)
                    for (ImageView view : views) {
                        view.setImageDrawable(head);
                    }
                }
            }
        }
    }

    /**
     * One batch for Task_GetHead. ids keeps first-seen order without duplicates, urls and views
     * are keyed by user id, and heads is filled in the background.
     */
    private class GetHeadMessage {
        public HashMap<String, List<ImageView>> views = new HashMap<>();
        public HashMap<String, String> urls = new HashMap<>();
        public List<String> ids = new LinkedList<>();
        public HashMap<String, Drawable> heads = new HashMap<>();
    }


    /**
     * 此接口用来获取学生提交的作业列表
     */
    public class Task_GetAnswers extends AsyncTask<String, String, RE_GetUserTaskList> {

        /**
         * True when the argument is "0". The rows and every per-user and per-class map are then
         * cleared before the new records are added.
         */
        private boolean isnew = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RE_GetUserTaskList doInBackground(String... params) {
            // The argument only decides isnew, because the request itself always asks for the
            // current user, the task id and the task owner.
            isnew = "0".equals(params[0]);
            return API.getInstance().getUserTaskList(app.getUserInfo().getUid(), re_getTaskDetail.getTaskinfo().getTaskid(),
                    re_getTaskDetail.getTaskinfo().getUserid());
        }

        @Override
        protected void onPostExecute(RE_GetUserTaskList result) {
            super.onPostExecute(result);
            // A null result leaves the current rows in place and only stops the refresh indicators
            // and the dialog.
            if (result != null) {
                if (isnew) {
                    ((LinearLayout) findViewById(R.id.items)).removeAllViews();
                    total = 0;
                    itemsByGradeclass.clear();
                    numByGradeclass.clear();
                    users.clear();
                    // The action bar is shown here for non-"1" users, or for a "1" user whose
                    // class is in the task's list. The loop below hides it again when one of the
                    // rows belongs to the current user.
                    if (!app.getUserInfo().getUsertype().equals("1") || isForMyClass())
                        findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
                }

                Resources res = getResources();
                GetHeadMessage getHeadMessage = new GetHeadMessage();
                // Each record becomes one answer row. Records that share a user id go under that
                // user's single item.
                for (Usertasks usertasks : result.getUsertasks()) {
                    if (!getHeadMessage.ids.contains(usertasks.getUserid())) {
                        getHeadMessage.ids.add(usertasks.getUserid());
                    }
                    // The first class name seen for a user is kept, and later records do not
                    // overwrite it.
                    if(!classes.containsKey(usertasks.getUserid()))
                        classes.put(usertasks.getUserid(),usertasks.getGradeclassname());
                    View item = null;
                    // Reuses the user's item from an earlier batch or an earlier record. The block
                    // below runs only when the item is new.
                    if (users.containsKey(usertasks.getUserid())){
                        item =users.get(usertasks.getUserid());
                    }
                    if (item==null) {
                        item = LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.item_user_for_homework, null);
                        users.put(usertasks.getUserid(), item);

                        ((TextView) item.findViewById(R.id.user_id)).setText(usertasks.getUserid());
                        ((TextView) item.findViewById(R.id.student_name)).setText(usertasks.getUsername());

                        // A new item counts once toward total and once toward its class in
                        // numByGradeclass, and its head ImageView and URL are queued for
                        // Task_GetHead.
                        if (!getHeadMessage.views.containsKey(usertasks.getUserid())) {
                            total++;
                            List<ImageView> _views = new LinkedList<>();
                            _views.add((ImageView) item.findViewById(R.id.head));
                            getHeadMessage.views.put(usertasks.getUserid(), _views);

                            getHeadMessage.urls.put(usertasks.getUserid(), usertasks.getHead());
                            // Per-class counter. Two new users in class A give A → 1 and then A →
                            // 2.
                            if(numByGradeclass.containsKey(usertasks.getGradeclassname())){
                                Integer n = numByGradeclass.get(usertasks.getGradeclassname());
                                n++;
                                numByGradeclass.remove(usertasks.getGradeclassname());
                                numByGradeclass.put(usertasks.getGradeclassname(),n);
                            }else{
                                numByGradeclass.put(usertasks.getGradeclassname(),1);
                            }
                        } else {
                            List<ImageView> _views = getHeadMessage.views.get(usertasks.getUserid());
                            if(_views!=null) {
                                _views.add((ImageView) item.findViewById(R.id.head));
                            }
                        }

                        // Groups the item under its class so the filter can show or hide it with
                        // the class.
                        if(itemsByGradeclass.containsKey(usertasks.getGradeclassname())){

                            List<View> _views = itemsByGradeclass.get(usertasks.getGradeclassname());
                            if(_views!=null) {
                                _views.add(item);
                            }
                        }else{
                            List<View> _views =new LinkedList<>();
                            _views.add(item);
                            itemsByGradeclass.put(usertasks.getGradeclassname(),_views);
                        }

                        // The current user's own item goes to the top and shows the first child of
                        // its answers layout, and the action bar is hidden for this user.
                        if (app.getUserInfo().getUid().equals(usertasks.getUserid())) {
                            ((LinearLayout) item.findViewById(R.id.answers)).getChildAt(0).setVisibility(View.VISIBLE);
                            ((LinearLayout) findViewById(R.id.items)).addView(item, 0);
                            findViewById(R.id.action_bar).setVisibility(View.GONE);
                        } else {
                            ((LinearLayout) findViewById(R.id.items)).addView(item);
                        }
                    }
                    // The hint on homework_content stores the record's taskfileid. Likes,
                    // comments, deletes and Show_File all read that hint as the answer's id. The
                    // row is inserted before the last child of the user's answers layout.
                    View answer = LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.item_answer_for_user, null);
                    ((TextView) answer.findViewById(R.id.time)).setText(DateUtils.formatDateType1(usertasks.getTime()));
                    ((TextView) answer.findViewById(R.id.homework_content)).setHint(usertasks.getTaskfileid());

                    // The task type picks the chip colour and icon for every answer row. Types
                    // other than picture, audio and video keep the layout defaults.
                    String t = re_getTaskDetail.getTaskinfo().getType();

                    ((TextView) answer.findViewById(R.id.homework_content)).setText(FileUtil.getFileSize(Long.parseLong(usertasks.getFilesize())));

                    if (t.equals(SelectClassActivity.H_PIC + "")) {
                        ((TextView) answer.findViewById(R.id.homework_content)).setBackgroundColor(Color.parseColor("#66d4f3"));
                        ((TextView) answer.findViewById(R.id.homework_content)).setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_photo_small), null, null, null);
                    } else if (t.equals(SelectClassActivity.H_AUDIO + "")) {
                        ((TextView) answer.findViewById(R.id.homework_content)).setBackgroundColor(Color.parseColor("#fcbc4d"));
                        ((TextView) answer.findViewById(R.id.homework_content)).setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_audio_small), null, null, null);
                    } else if (t.equals(SelectClassActivity.H_VIDEO + "")) {
                        ((TextView) answer.findViewById(R.id.homework_content)).setBackgroundColor(Color.parseColor("#f58c85"));
                        ((TextView) answer.findViewById(R.id.homework_content)).setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_video_small), null, null, null);
                    }

                    // The like line follows the same rule as the 109 branch of handler: an empty
                    // support list hides it, and otherwise the short name text is shown first.
                    if (usertasks.getSupportlist().equals("")) {
                        answer.findViewById(R.id.zan_ic).setVisibility(View.GONE);
                        ((TextView) answer.findViewById(R.id.zan_person)).setVisibility(View.GONE);
                        ((TextView) answer.findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                    } else {
                        answer.findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
                        ((TextView) answer.findViewById(R.id.zan_person)).setVisibility(View.VISIBLE);
                        ((TextView) answer.findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                    }
                    ((TextView) answer.findViewById(R.id.zan_person)).setText(TextUtil.getNameByNum(usertasks.getSupportlist(), 2, false, usertasks.getSupportnum()));
                    ((TextView) answer.findViewById(R.id.zan_person_total)).setText(TextUtil.getNameByNum(usertasks.getSupportlist(), 0, true, usertasks.getSupportnum()));

                    if (usertasks.getComment().equals("")) {
                        ((TextView) answer.findViewById(R.id.dianping)).setVisibility(View.GONE);
                    } else {
                        ((TextView) answer.findViewById(R.id.dianping)).setVisibility(View.VISIBLE);
                        ((TextView) answer.findViewById(R.id.dianping)).setText(re_getTaskDetail.getTaskinfo().getRealname() + "老师点评：" + usertasks.getComment());
                    }


                    // The divider shows only when both a comment and a like line are visible.
                    if (answer.findViewById(R.id.dianping).getVisibility() == View.VISIBLE && (answer.findViewById(R.id.zan_person).getVisibility() == View.VISIBLE || answer.findViewById(R.id.zan_person_total).getVisibility() == View.VISIBLE))
                        answer.findViewById(R.id.zan_line).setVisibility(View.VISIBLE);
                    else
                        answer.findViewById(R.id.zan_line).setVisibility(View.GONE);

                    // A support value of "1" shows the unlike button. Any other value shows the
                    // like button.
                    if (usertasks.getSupport().equals("1")) {
                        answer.findViewById(R.id.btn_zan).setVisibility(View.GONE);
                        answer.findViewById(R.id.btn_zan_un).setVisibility(View.VISIBLE);
                    } else {
                        answer.findViewById(R.id.btn_zan).setVisibility(View.VISIBLE);
                        answer.findViewById(R.id.btn_zan_un).setVisibility(View.GONE);
                    }

                    // Only the task owner gets the comment button on answers.
                    if (re_getTaskDetail.getTaskinfo().getUserid().equals(app.getUserInfo().getUid())) {
                        answer.findViewById(R.id.btn_dianping).setVisibility(View.VISIBLE);
                    } else {
                        answer.findViewById(R.id.btn_dianping).setVisibility(View.GONE);
                    }

                    // The answer's author and the task owner can delete it, and nobody else.
                    if (usertasks.getUserid().equals(app.getUserInfo().getUid()) || re_getTaskDetail.getTaskinfo().getUserid().equals(app.getUserInfo().getUid())) {
                        answer.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                    } else {
                        answer.findViewById(R.id.delete).setVisibility(View.GONE);
                    }


                    // When a thumbnail URL exists, it loads asynchronously into preview_image,
                    // which replaces the size chip.
                    if (!TextUtils.isEmpty(usertasks.getSmallurl())) {
                        Task_GetImage task_getImage = new Task_GetImage(((ImageView) answer.findViewById(R.id.preview_image)), usertasks.getSmallurl());
                        task_getImage.execute();
                        answer.findViewById(R.id.preview_image).setVisibility(View.VISIBLE);
                        answer.findViewById(R.id.homework_content).setVisibility(View.GONE);
                    }

                    // file_url keeps the full-size URL, and Show_File reads it back as bigurl.
                    if (!TextUtils.isEmpty(usertasks.getBigurl())) {
                        ((TextView) answer.findViewById(R.id.file_url)).setText(usertasks.getBigurl());
                    }

                    ((LinearLayout) item.findViewById(R.id.answers)).addView(answer, ((LinearLayout) item.findViewById(R.id.answers)).getChildCount() - 1);
                }

                // Avatars are fetched once for the whole batch, after every row and ImageView has
                // been registered.
                task_getHead = new Task_GetHead();
                task_getHead.execute(getHeadMessage);

                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();

                // Applies the current class filter to the new rows. Its onPostExecute also closes
                // the loading dialog.
                Task_DisplayAnswers task_displayAnswers=new Task_DisplayAnswers();
                task_displayAnswers.execute();
            } else {
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                dismissLoadingDlg();
            }
        }
    }


    /**
     * Loads one image off the main thread from the URL given to the constructor, because execute
     * is called with no arguments. A null drawable is still set on the view.
     */
    public class Task_GetImage extends AsyncTask<String, String, Drawable> {

        ImageView imageView;
        String url;

        public Task_GetImage(ImageView v, String u) {
            imageView = v;
            url = u;
        }

        @Override
        protected Drawable doInBackground(String... strings) {

            return ImageUtils.getWebImage(url, -1, -1);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            if (imageView != null) {
                imageView.setImageDrawable(result);
            }
        }
    }

    /**
     * Applies the class filter in selectedClassName to the user items. Under "全部班级" every item
     * is shown and the count is total. Otherwise only that class is shown, with its own count, or
     * 0 if the class has no entry.
     */
    public class Task_DisplayAnswers extends AsyncTask<String, String, String> {

        /**
         * Turns an empty selection into "全部班级". For example, Click_Class on a menu entry whose
         * class_name is empty stores "", the title shows "全部班级", and this step makes every item
         * visible.
         */
        @Override
        protected String doInBackground(String... strings) {
            if(TextUtils.isEmpty(selectedClassName))selectedClassName="全部班级";
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Each item gets its visibility from its class key. A class with no items in the map
            // has nothing to show.
            for (String key : itemsByGradeclass.keySet()) {
                List<View> views = itemsByGradeclass.get(key);
                for(View view :views){
                    if(key.equals(selectedClassName)||selectedClassName.equals("全部班级")){
                        view.setVisibility(View.VISIBLE);
                    }else{
                        view.setVisibility(View.GONE);
                    }
                }
            }

            // The count shows total for all classes, the per-class count for one class, or 0 when
            // the class has no entry.
            if(selectedClassName.equals("全部班级")){
                ((TextView)findViewById(R.id.users_num)).setText(total+"人参与");
            }else{
                Integer integer = numByGradeclass.get(selectedClassName);
                if(integer==null)
                    integer=0;
                ((TextView)findViewById(R.id.users_num)).setText(integer+"人参与");
            }
            dismissLoadingDlg();
        }
    }

    /**
     * 此接口用来获取任务细节
     */
    private class Task_GetDetail extends AsyncTask<String, String, RE_GetTaskDetailNew> {

        /**
         * Shows the loading dialog. The failure branches below dismiss it, and otherwise
         * Task_DisplayAnswers does, at the end of the answers load.
         */
        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected RE_GetTaskDetailNew doInBackground(String... params) {

            // params[0] is the current user's uid and params[1] is the task id, in the order Fresh
            // passes them.
            return API.getInstance().getTaskDetailNew(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(RE_GetTaskDetailNew result) {
            super.onPostExecute(result);

            // Stored even when null, so the pull-to-refresh listeners call Fresh again instead of
            // getAnswers.
            re_getTaskDetail = result;
            if (result == null) {
                Toast.makeText(HomeworkDetailV2Activity.this, "加载失败", Toast.LENGTH_SHORT).show();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                dismissLoadingDlg();
            } else if (result.getTaskinfo() != null && "-5".equals(result.getTaskinfo().getState())) {
                View v=findViewById(R.id.action_bar);
                if(v!=null)
                v.setVisibility(View.GONE);
                Toast.makeText(HomeworkDetailV2Activity.this, "该作业已被删除", Toast.LENGTH_SHORT).show();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                dismissLoadingDlg();
            } else {

                // The icon follows the task type. The teacher label strips "老师" and appends it
                // once, so "X" and "X老师" both become "X老师". The hints on homework_teacher and
                // homework_content hold the owner's uid and the task id, and Zan_Click and
                // UnZan_Click read the task id back.
                if (result.getTaskinfo().getType().equals(SelectClassActivity.H_PIC + "")) {
                    findViewById(R.id.homework_icon).setBackgroundResource(R.drawable.ic_home_pic);
                } else if (result.getTaskinfo().getType().equals(SelectClassActivity.H_AUDIO + "")) {
                    findViewById(R.id.homework_icon).setBackgroundResource(R.drawable.ic_home_audio);
                } else if (result.getTaskinfo().getType().equals(SelectClassActivity.H_VIDEO + "")) {
                    findViewById(R.id.homework_icon).setBackgroundResource(R.drawable.ic_home_video);
                }

                ((TextView) findViewById(R.id.homework_teacher)).setText(result.getTaskinfo().getRealname().replace("老师", "") + "老师");
                ((TextView) findViewById(R.id.homework_teacher)).setHint(result.getTaskinfo().getUserid());
                ((TextView) findViewById(R.id.homework_content_detail)).setText(Html.fromHtml(result.getTaskinfo().getContent()));
                ((TextView) findViewById(R.id.homework_content)).setText(Html.fromHtml(result.getTaskinfo().getContent()));
                ((TextView) findViewById(R.id.homework_content)).setHint(result.getTaskinfo().getTaskid());

                // An empty support list hides the task's like line. Otherwise the short name text
                // is shown.
                if (result.getTaskinfo().getSupportlist().equals("")) {
                    findViewById(R.id.zan_ic).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.zan_person)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.zan_person)).setVisibility(View.VISIBLE);
                }
                ((TextView) findViewById(R.id.zan_person)).setText(TextUtil.getNameByNum(result.getTaskinfo().getSupportlist(), 2, false, result.getTaskinfo().getSupportnum()));
                ((TextView) findViewById(R.id.zan_person_total)).setText(TextUtil.getNameByNum(result.getTaskinfo().getSupportlist(), 0, true, result.getTaskinfo().getSupportnum()));

                ((TextView) findViewById(R.id.homework_date)).setText(DateUtils.formatDateType3(result.getTaskinfo().getTime()));

                // Only the task owner sees the delete button for the whole task.
                if (result.getTaskinfo().getUserid().equals(app.getUserInfo().getUid())) {
                    findViewById(R.id.notify_delete).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.notify_delete).setVisibility(View.GONE);
                }

                if (result.getTaskinfo().getSupport().equals("1")) {
                    findViewById(R.id.btn_zan).setVisibility(View.GONE);
                    findViewById(R.id.btn_zan_un).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.btn_zan).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_zan_un).setVisibility(View.GONE);
                }

                // Usertype "2" shows the action bar only to the task creator. Usertype "1" shows
                // it when the task's comma-separated class list contains the user's class as one
                // whole entry of that list.
                if (app.getUserInfo().getUsertype().equals("2") && re_getTaskDetail.getTaskinfo().getUserid().equals(app.getUserInfo().getUid()))
                    findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
                else if (app.getUserInfo().getUsertype().equals("1") && isForMyClass())
                    findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.action_bar).setVisibility(View.GONE);

                // The attachment list is rebuilt only when attachments exist, so a task without
                // any hides both the panel and the attachment entry.
                if (result.getAttachments() != null && result.getAttachments().size() > 0) {
                    ((LinearLayout) findViewById(R.id.attachments_view)).removeAllViews();
                    findViewById(R.id.attachments_pan).setVisibility(View.VISIBLE);
                    for (Attachments attachments : result.getAttachments()) {
                        AttachmentV2View attachmentView = (AttachmentV2View) LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.item_attachment_small, null);
                        attachmentView.setData(attachments);
                        attachmentView.setOnAttachmentClickListener(HomeworkDetailV2Activity.this);
                        ((LinearLayout) findViewById(R.id.attachments_view)).addView(attachmentView);
                    }
                } else {
                    findViewById(R.id.attachments_pan).setVisibility(View.GONE);
                    findViewById(R.id.attachment).setVisibility(View.GONE);
                }

                //显示发布班级
                ((TextView) findViewById(R.id.to)).setText("发布至：" + result.getTaskinfo().getGradeclassname().replace(",", "、") + "。");

                // gc holds class ids and gcn holds class names, both comma-separated and matched
                // by index. A class without a name at its index falls back to showing its id.
                String[] gc = result.getTaskinfo().getGradeclass().split(",");
                String[] gcn = result.getTaskinfo().getGradeclassname().split(",");

                ((LinearLayout) menu_class.findViewById(R.id.classes)).removeAllViews();
                // With several classes the title opens the menu. An unnamed entry comes first,
                // then one entry per class. For example, "c1,c2" named "N1,N2" gives three
                // entries: blank, N1 and N2.
                if (gc != null && gc.length > 1) {
                    ((TextView) findViewById(R.id.tv_title)).setClickable(true);
                    ((LinearLayout) menu_class.findViewById(R.id.classes)).addView(LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.item_class_for_menu, null));
                    for (int i = 0; i < gc.length; i++) {
                        View m = LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.item_class_for_menu, null);
                        if (gcn != null && gcn.length > i) {
                            ((TextView) m.findViewById(R.id.class_name)).setText(gcn[i]);
                        } else {
                            ((TextView) m.findViewById(R.id.class_name)).setText(gc[i]);
                        }
                        ((TextView) m.findViewById(R.id.class_name)).setHint(gc[i]);
                        ((LinearLayout) menu_class.findViewById(R.id.classes)).addView(m);
                    }
                } else if (gc.length == 1) {
                    ((TextView) findViewById(R.id.tv_title)).setClickable(false);
                    ((TextView) findViewById(R.id.tv_title)).setCompoundDrawables(null, null, null, null);

                    View m = LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.item_class_for_menu, null);
                    if (gcn != null && gcn.length >= 1) {
                        ((TextView) m.findViewById(R.id.class_name)).setText(gcn[0]);
                    } else {
                        ((TextView) m.findViewById(R.id.class_name)).setText(gc[0]);
                    }
                    ((TextView) m.findViewById(R.id.class_name)).setHint(gc[0]);
                    ((LinearLayout) menu_class.findViewById(R.id.classes)).addView(m);
                }

                // Answers load only after the detail succeeds, because Task_GetAnswers reads
                // re_getTaskDetail.
                getAnswers("0");

            }
        }
    }

    /** The task's comma-separated class list holds the user's class as one whole entry. */
    private boolean isForMyClass() {
        // Padding both sides with commas rules out partial matches. For example, a task list
        // "12,3" and user class "2" give ",12,3," and ",2,", which do not match.
        return ("," + re_getTaskDetail.getTaskinfo().getGradeclass() + ",").contains("," + app.getUserInfo().getGradeclass() + ",");
    }

    /**
     * Cancelling the running task keeps a stale response from rebuilding rows, since a cancelled
     * AsyncTask skips onPostExecute.
     */
    public void getAnswers(String time) {
        if (getAnswers != null && !getAnswers.isCancelled()) {
            getAnswers.cancel(true);
        }
        getAnswers = new Task_GetAnswers();
        getAnswers.execute(time);
    }

    public class Task_SetUserTaskFileKey extends AsyncTask<String, String, Result> {

        /**
         * Shows the dialog for registering the uploaded file keys. onPostExecute dismisses it on
         * every path.
         */
        @Override
        protected void onPreExecute() {
            displayLoadingDlg("发布中...");
            super.onPreExecute();
        }
        /**
         * Counts helpers whose upload produced no fileKey. Those files are left out of the request
         * and reported afterwards.
         */
        int n =0;
        @Override
        protected Result doInBackground(String... params) {
            JSONArray jsonArray = new JSONArray();
            try {
                // Each uploaded file becomes a JSON object with its name, key, size, extension
                // without the dot, and the task's type.
                for (int i = 0; i < uploadHelpers.size(); i++) {
                    if(TextUtils.isEmpty(uploadHelpers.get(i).fileKey)){
                        n++;
                    }else {
                        JSONObject file = new JSONObject();
                    String path = uploadHelpers.get(i).path;
                    String fid = uploadHelpers.get(i).fileKey;
                    file.put("filename", new File(path).getName());
                    file.put("filekey", fid);
                    file.put("filesize", new File(path).length());
                    file.put("fileextension", FileUtil.getFileType(path).replace(".", ""));
                    file.put("filetype", re_getTaskDetail.getTaskinfo().getType());
                    jsonArray.put(file);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // Registers the files under the same "taskOwner|taskId|currentUid" key the upload
            // messages use.
            return API.getInstance().setUserTaskFileKey(re_getTaskDetail.getTaskinfo().getUserid() + "|" + re_getTaskDetail.getTaskinfo().getTaskid()
                    + "|" + app.getUserInfo().getUid(), jsonArray.toString());
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // On success it reports how many files failed and reloads the answers. Any other
            // outcome shows a single failure toast.
            if (result != null && "1".equals(result.getState())) {
                if(n>0){
                    Toast.makeText(HomeworkDetailV2Activity.this,n+"份作业上交失败",Toast.LENGTH_SHORT).show();
                }
                getAnswers("0");
            } else
                Toast.makeText(HomeworkDetailV2Activity.this, "交作业失败", Toast.LENGTH_SHORT).show();
            dismissLoadingDlg();
        }
    }

    /**
     * Restarts the detail load from scratch. A successful load goes on to reload the answers.
     */
    public void Fresh() {
        if (task_getDetail != null && !task_getDetail.isCancelled())
            task_getDetail.cancel(true);
        task_getDetail = new Task_GetDetail();
        task_getDetail.execute(app.getUserInfo().getUid(), taskid);
    }

    /**
     * Starts an upload only when none is running, meaning the field is null or was cancelled after
     * its last file. Progress and results go to home_handler as U_UPLOADING.
     */
    public void TryToStartUpload() {
        if (uploadAsyncTask == null || uploadAsyncTask.isCancelled()) {
            if (files.size() > 0) {
                String path = files.pop();
                UploadMessage msg = new UploadMessage();
                ((TextView) findViewById(R.id.upload_text)).setText("0%");
                ((TextView) findViewById(R.id.upload_text)).setVisibility(View.VISIBLE);

                msg.requestCode = U_UPLOADING;
                msg.path = path;
                msg.handler = home_handler;
                msg.s = true;
                msg.u = re_getTaskDetail.getTaskinfo().getUserid() + "|" + re_getTaskDetail.getTaskinfo().getTaskid() + "|" + app.getUserInfo().getUid();
                msg.uid = app.getUserInfo().getUid();
                msg.tid = re_getTaskDetail.getTaskinfo().getTaskid();
                uploadAsyncTask = new UploadAsyncTask();
                uploadAsyncTask.execute(msg);
            }
        }
    }


    /**
     * Binds the views and runs init before the first load, so home_handler exists before any
     * upload can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_homeworkdetialv2);

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        asyncScrollView = (AsyncScrollView) findViewById(R.id.scrollView);
        asyncScrollView.setOnScrollChangedListener(this);
        items = (LinearLayout) findViewById(R.id.items);
        hold_head = findViewById(R.id.head_hold);
        menu_class = findViewById(R.id.menu_class);
        menu_class.setVisibility(View.GONE);

        // Hides the attachment menu at start. Show_Attachments opens it later.
        Hide_Attachments(null);
        init();

        // init's handler reads app only when messages arrive, so assigning app after init still
        // precedes any use.
        app = (App) getApplicationContext();

        // Usertype "1" gets the upload button. Every other type gets the teacher actions instead.
        if (app.getUserInfo().getUsertype().equals("1")) {
            findViewById(R.id.action_for_teacher).setVisibility(View.GONE);
            findViewById(R.id.btn_upload_homework).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.action_for_teacher).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_upload_homework).setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        taskid = intent.getStringExtra("taskid");
        type = intent.getIntExtra("type", 0);
        uid = intent.getStringExtra("uid");

        Fresh();

        findViewById(R.id.move_top).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                asyncScrollView.fullScroll(View.FOCUS_UP);
            }
        });

        // With no task loaded, both the footer and header pulls retry the detail load. The header
        // pull reloads all answers.
        pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (re_getTaskDetail == null) {
                    Fresh();
                } else {
                    getAnswers(lastdate);//上拉加载
                }
            }
        });
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (re_getTaskDetail == null) {
                    Fresh();
                } else {
                    getAnswers("0");//刷新全部记录
                }
            }
        });

        // Tapping the title opens the class menu. Task_GetDetail turns this off when the task has
        // only one class.
        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Show_Menu(view);
            }
        });


    }

    /**
     * Two parents up from the delete button is the answer row. It is kept until the confirm dialog
     * returns D_HOMEWORK.
     */
    public void Delete_Homework(View view) {
        View v = (View) view.getParent().getParent();
        delete_View = v;
        DialogActivity.show(this, D_HOMEWORK, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }

    /**
     * Only opens the confirmation. The delete itself runs in onActivityResult when D_TASK returns
     * 2.
     */
    public void Delete_Task(View view) {
        DialogActivity.show(this, D_TASK, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }


    /**
     * Does nothing until the task detail has loaded.
     */
    public void Check_Homework(View view) {
        if (re_getTaskDetail != null) {
            HomeworkCheckActivity.show(this, CHECK_HOMEWORK,
                    re_getTaskDetail.getTaskinfo().getGradeclass(),
                    re_getTaskDetail.getTaskinfo().getTaskid(),
                    re_getTaskDetail.getTaskinfo().getType(),re_getTaskDetail.getTaskinfo().getContent());
        }
    }

    /**
     * The view argument is ignored, so handler can call this with null after a comment succeeds.
     */
    public void Hide_Send(View view) {
        HideKeyboard(findViewById(R.id.text));
        ((EditText) findViewById(R.id.text)).setText("");
        findViewById(R.id.ll_send).setVisibility(View.GONE);
    }

    /**
     * Strips the teacher prefix before editing. For example, "AB老师点评：well done" finds the marker
     * at index 2 and keeps the text after its five characters, "well done". A marker at index 0,
     * or none, leaves the text unchanged.
     */
    public void Dianping(View view) {
        String content = ((TextView) ((View) view.getParent().getParent()).findViewById(R.id.dianping)).getText().toString();

        int n = content.indexOf("老师点评：");
        if (n > 0) {
            content = content.substring(n + "老师点评：".length(), content.length());
        }
        ((EditText) findViewById(R.id.text)).setText(content);
        dianpingView = (View) view.getParent().getParent();
        findViewById(R.id.ll_send).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.text)).requestFocus();
        ShowKeyboard(findViewById(R.id.text));
    }

    /**
     * The answer id comes from the homework_content hint set by Task_GetAnswers. An empty text
     * clears the comment, as handled in the Comment branch.
     */
    public void Send_Comment(View view) {
        if (dianpingView != null) {
            String content = ((EditText) findViewById(R.id.text)).getText().toString();
            DianpingMessage msg = new DianpingMessage();
            msg.uid = app.getUserInfo().getUid();
            msg.tid = ((TextView) dianpingView.findViewById(R.id.homework_content)).getHint().toString();
            msg.content = content;
            msg.view = dianpingView;
            msg.requestCode = Comment;
            msg.handler = handler;
            new DianpingAsyncTask().execute(msg);
        }
    }

    /**
     * Stops audio and the timer before finishing with result 0. onKeyDown sends the back key here
     * too.
     */
    public void Back_OnClick(View view) {
        if (timer != null) {
            timer.cancel();
        }

        if (mediaPlayerBase != null) {
            mediaPlayerBase.release();
            mediaPlayerBase = null;
        }
        setResult(0);
        finish();
    }

    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Asks to hide the keyboard only while the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    public void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

    }


    /**
     * Three parents up from the like button is the view that gets disabled and that holds
     * homework_content, whose hint is the task id. The result comes back as 110.
     */
    public void Zan_Click(View view) {
        ZanMessage msg = new ZanMessage();
        msg.opt = "1";
        msg.view = (View) view.getParent().getParent().getParent();
        msg.view.setEnabled(false);
        msg.uid = app.getUserInfo().getUid();
        msg.type = "1";
        msg.rid = ((TextView) msg.view.findViewById(R.id.homework_content)).getHint().toString();
        msg.handler = handler;
        msg.requestCode = 110;
        new ZanAsyncTask().execute(msg);
    }

    /**
     * Climbs four parents, one more than Zan_Click, to reach the view it disables and reads
     * homework_content from.
     */
    public void UnZan_Click(View view) {
        ZanMessage msg = new ZanMessage();
        msg.opt = "2";
        msg.view = (View) view.getParent().getParent().getParent().getParent();
        msg.view.setEnabled(false);
        msg.uid = app.getUserInfo().getUid();
        msg.type = "1";
        msg.rid = ((TextView) msg.view.findViewById(R.id.homework_content)).getHint().toString();
        msg.handler = handler;
        msg.requestCode = 110;
        new ZanAsyncTask().execute(msg);
    }

    /**
     * When NetState.checkNet returns 0, a confirm dialog comes first. Otherwise the source menu
     * opens, with its first option labelled by the task type.
     */
    public void Upload_Homework(View view) {
        if (re_getTaskDetail == null)
            return;
        int net = NetState.checkNet(this);
        if (net == 0)
            DialogActivity.show(this, ASK_WIFI, "提示", "您当前的网络非wifi", "你确定要进行此次操作吗？", "取消", -1, "确定", -1);
        else {
            String f = "";
            if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_PIC + "")) {
                f = "拍照";
            } else if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_VIDEO + "")) {
                f = "拍新视频";
            } else {
                f = "录制声音";
            }
            PopmenuActivity.show(this, ASK_POP, "", "", f, -1, "从手机选择", -1, "取消", -1);
        }
    }

    /**
     * Two parents up from the button is the answer row. Its hint is the answer's taskfileid, and
     * the result comes back as 109.
     */
    public void Zan_A_Click(View view) {
        ZanMessage msg = new ZanMessage();
        msg.opt = "1";
        msg.view = (View) view.getParent().getParent();
        msg.view.setEnabled(false);
        msg.uid = app.getUserInfo().getUid();
        msg.type = "2";
        msg.rid = ((TextView) msg.view.findViewById(R.id.homework_content)).getHint().toString();
        msg.handler = handler;
        msg.requestCode = 109;
        new ZanAsyncTask().execute(msg);
    }

    public void UnZan_A_Click(View view) {
        ZanMessage msg = new ZanMessage();
        msg.opt = "2";
        msg.view = (View) view.getParent().getParent();
        msg.view.setEnabled(false);
        msg.uid = app.getUserInfo().getUid();
        msg.type = "2";
        msg.rid = ((TextView) msg.view.findViewById(R.id.homework_content)).getHint().toString();
        msg.handler = handler;
        msg.requestCode = 109;
        new ZanAsyncTask().execute(msg);
    }

    public App app;

    /**
     * Hides the keyboard from whichever view has focus. It does nothing when no view has focus or
     * the view has no window token.
     */
    public void close_keyboard() {
// 去掉键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View v = getCurrentFocus();

        if (v == null) {
            return;
        }

        IBinder b = v.getWindowToken();
        if (b != null)
            inputMethodManager.hideSoftInputFromWindow(b,
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Back goes through Back_OnClick and the menu key is swallowed. Both count only on their first
     * press, not on repeats. Every other key returns false here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Back_OnClick(null);
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU
                && event.getRepeatCount() == 0) {
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OPEN_UPLOAD) {
            // Result 0x01 carries the helpers with their fileKeys, and the keys are then
            // registered with the server.
            if (resultCode == 0x01) {
                uploadHelpers = (ArrayList<UploadHelper>) data.getSerializableExtra("UploadHelpers");
                (new Task_SetUserTaskFileKey()).execute();

            }
        } else if (requestCode == 217) {
            if (resultCode > 0) {
                getAnswers("0");
            }
        } else if (ASK_DOWN == requestCode) {
            // A result of 2 is the choice every confirm dialog on this screen acts on. The preview
            // opens with an empty local path, so it uses bigurl and the type, user and file saved
            // by Show_File or onAttachmentClick.
            if (resultCode == 2) {
                if (vtype.equals(SelectClassActivity.H_PIC + "")) {

                    PhotoPlayActivity.show(this, PREVIEW, "", bigurl, tempuid, vfid, "homework", "", "2".equals(app.getUserInfo().getUsertype()));
                } else if (vtype.equals(SelectClassActivity.H_AUDIO + "")) {
                    // The avatar is passed to the audio player as a bitmap. This assumes the
                    // cached drawable is a BitmapDrawable.
                    Drawable drawable = imgs.get(tempuid);
                    Bitmap bitmap = null;
                    if(drawable!=null) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

                        if(bitmapDrawable!=null)
                        bitmap = bitmapDrawable.getBitmap();
                    }
                    AudioPlayActivity.show(this, PREVIEW, "", bigurl, tempuid, vfid, "homework", vname,classes.get(tempuid),bitmap);
                } else {
                    VideoPlayActivity.show(this, PREVIEW, "", bigurl, tempuid, vfid, "homework");
                }
            }
        } else if (D_TASK == requestCode) {
            if (resultCode == 2) {
                DeleteMessage m = new DeleteMessage();
                m.handler = handler;
                m.type = DeleteAsyncTask.DELETE_TASK;
                m.item = null;
                m.requestCode = D_TASKED;
                m.UserID = ((App) getApplicationContext()).getUserInfo().getUid();
                m.TaskFileID = re_getTaskDetail.getTaskinfo().getTaskid();
                new DeleteAsyncTask().execute(m);
            }
        } else if (D_HOMEWORK == requestCode) {
            if (resultCode == 2) {
                // Disables the row until the D_HOMEWORKED result re-enables or removes it.
                delete_View.setEnabled(false);
                DeleteMessage m = new DeleteMessage();
                m.handler = handler;
                m.type = DeleteAsyncTask.DELETE_HOMEWORK;
                m.item = delete_View;
                m.requestCode = D_HOMEWORKED;
                // The user id comes from the user item three levels above the row, and the answer
                // id comes from its homework_content hint.
                m.UserID = ((TextView) ((View) delete_View.getParent().getParent().getParent()).findViewById(R.id.user_id)).getText().toString();
                m.TaskFileID = ((TextView) delete_View.findViewById(R.id.homework_content)).getHint().toString();
                new DeleteAsyncTask().execute(m);
            }

        } else if (ASK_WIFI == requestCode) {
            // After confirmation this opens the same source menu that Upload_Homework opens
            // directly.
            if (resultCode == 2) {
                String f = "";
                if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_PIC + "")) {
                    f = "拍照";
                } else if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_VIDEO + "")) {
                    f = "拍新视频";
                } else {
                    f = "录制声音";
                }
                PopmenuActivity.show(this, ASK_POP, "", "", f, -1, "从手机选择", -1, "取消", -1);
            }
        } else if (ASK_POP == requestCode) {
            // 0x01 is the capture option. Photos go to the camera, while video and audio open the
            // recorders under 505 and 506.
            if (resultCode == 0x01) {
                //点击第一个
                if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_PIC + "")) {
                    String SDState = Environment.getExternalStorageState();

                    // The camera is used only when external storage is mounted. Otherwise nothing
                    // happens.
                    if (SDState.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        // 用于保存调用相机拍照后所生成的文件
                        // 跳转到调用系统相机
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()) + ".jpg");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        // The MediaStore row gives the camera a place to write the photo. T_PHOTO
                        // reads photoUri back to find the file.
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intent.putExtra("orientation", 0);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(intent, T_PHOTO);

                    }
                } else if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_VIDEO + "")) {
                    VideoRecordActivity.show(this, 505, false);
                } else if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_AUDIO + "")) {
                    AudioRecordActivity.show(this, 506, false);
                }
            } else if (resultCode == 0x03) {
                //点击第二个
                if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_PIC + "")) {
                    // 0x03 is the pick option, which opens the picture, video or audio picker
                    // under 501, 502 or 503.
                    SelectPicActivity.show(this, 501, false,0);
                } else if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_VIDEO + "")) {
                    SelectVideoActivity.show(this, 502, false);
                } else if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_AUDIO + "")) {
                    SelectAudioActivity.show(this, 503, false);
                }
            }
        } else if (T_PHOTO == requestCode) {
            // The taken photo goes to the image preview with an upload button. Its result returns
            // under P_PHOTO.
            if (resultCode == RESULT_OK) {
                String image_path = ImageUtils.getPathFromUri(this, photoUri);
                Intent intent = new Intent();
                ArrayList<ImageHelper> imageHelpers = new ArrayList<>();
                ImageHelper imageHelper = new ImageHelper();
                imageHelper.setPath(image_path);
                imageHelpers.add(imageHelper);
                intent.putExtra("imagehelpers", imageHelpers);
                intent.putExtra("btn2", "上传");
                intent.putExtra("isshowbar", true);
                ImagePreviewActivity.show(this, P_PHOTO, intent);
            }
        } else if (P_PHOTO == requestCode) {
            // Every capture, picker and preview result sends its "\r\n"-joined "paths" extra to
            // UPLOAD. Empty or missing paths are ignored.
            if (resultCode == 0x01) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        } else if (requestCode == 503) {
            if (resultCode == 0x01) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        } else if (requestCode == 502) {
            if (resultCode == 0x01) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        } else if (requestCode == 501) {
            if (resultCode == 0x01) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        } else if (requestCode == 506) {
            if (resultCode == 0x01) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        } else if (requestCode == 505) {
            if (resultCode == 0x01) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        }
    }

    /**
     * Set when the camera is launched and read back when T_PHOTO returns.
     */
    private Uri photoUri;

    public void onScrollChanged(int l, int t, int oldl, int oldt) {


        // The jump-to-top button appears once the content has scrolled more than 100 pixels.
        if (t > 100) {
            findViewById(R.id.move_top).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.move_top).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayerBase mp) {
        // When playback ends, the time text resets to zero over the full duration.
        if (t_1 != null) {
            int d = mp.getMediaPlayer().getDuration();
            int c=0;
            t_1.setText(DateUtils.timeFormat(c) + "/" + DateUtils.timeFormat(d));
        }
    }

    @Override
    public void onPrepared(MediaPlayerBase mp) {
        // Playback starts as soon as the player reports it is prepared.
        mp.start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayerBase mp, int percent) {
        t_3.setText(percent + "");
    }

    @Override
    public void onSeekComplete(MediaPlayerBase mp) {

    }

    /**
     * Swaps the short like text for the full list. Hide_Zan swaps back.
     */
    public void Show_Zan(View view) {
        ((View) view.getParent()).findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        ((View) view.getParent()).findViewById(R.id.zan_person_total).setVisibility(View.VISIBLE);
    }

    public void Hide_Zan(View view) {
        ((View) view.getParent()).findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        ((View) view.getParent()).findViewById(R.id.zan_person).setVisibility(View.VISIBLE);
    }

    public void Show_Detail(View view) {
        findViewById(R.id.homework_content).setVisibility(View.GONE);
        findViewById(R.id.homework_content_detail).setVisibility(View.VISIBLE);
    }

    public void Hide_Detail(View view) {
        findViewById(R.id.homework_content).setVisibility(View.VISIBLE);
        findViewById(R.id.homework_content_detail).setVisibility(View.GONE);
    }

    /**
     * An attachment view opens its file directly. The generic entry, which has no attachment,
     * opens the attachment menu instead.
     */
    public void Show_Attachments(View view) {
        AttachmentV2View attachmentView = (AttachmentV2View) view;
        if (attachmentView.getAttachment() != null) {
            onAttachmentClick(attachmentView);
        } else {
            findViewById(R.id.menu_attachments).setVisibility(View.VISIBLE);
        }
    }

    public void Hide_Attachments(View view) {
        findViewById(R.id.menu_attachments).setVisibility(View.GONE);
    }

    public void Null_Click(View view) {

    }

    public void Hide_Menu(View view) {
        View menu = findViewById(R.id.menu_class);
        if (menu != null) {
            menu.setVisibility(View.GONE);
        }
        Resources res = getResources();
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
    }

    Animation animation_for_menu = null;

    /**
     * The slide-in animation is loaded once and restarted each time the menu opens.
     */
    public void Show_Menu(View view) {
        View menu = findViewById(R.id.menu_class);
        if (menu != null) {
            if (animation_for_menu == null) {
                animation_for_menu = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
            }

            menu.findViewById(R.id.classes_move).clearAnimation();
            menu.findViewById(R.id.classes_move).setAnimation(animation_for_menu);
            menu.setVisibility(View.VISIBLE);

            animation_for_menu.start();
        }
        Resources res = getResources();
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class_close), null);
    }

    /**
     * Tapping the selected class again does nothing. An empty class name shows "全部班级" as the
     * title.
     */
    public void Click_Class(View view) {
        String newgradeclass = ((TextView) view.findViewById(R.id.class_name)).getText().toString();
        if (!newgradeclass.equals(selectedClassName)) {
            selectedClassName = newgradeclass;
            Hide_Menu(null);
            if (selectedClassName.equals("")) {
                ((TextView) findViewById(R.id.tv_title)).setText("全部班级");
            } else {
                ((TextView) findViewById(R.id.tv_title)).setText(selectedClassName);
            }
            (new Task_DisplayAnswers()).execute();
        }
    }

    /**
     * User id of the file last opened, which the ASK_DOWN branch reuses.
     */
    private String tempuid = "";

    /**
     * v is the answer row two parents above the tapped view, and u is the user item three parents
     * above v. Their ids, name and URL are saved first so that a confirmed download can reopen the
     * same file.
     */
    public void Show_File(View view) {
        View v = (View) view.getParent().getParent();
        View u = (View) v.getParent().getParent().getParent();

        String uid = ((TextView) u.findViewById(R.id.user_id)).getText().toString();
        tempuid = uid;
        String fid = ((TextView) v.findViewById(R.id.homework_content)).getHint().toString();
        vfid = fid;
        vname = ((TextView) u.findViewById(R.id.student_name)).getText().toString();
        bigurl = ((TextView) v.findViewById(R.id.file_url)).getText().toString();
        vtype = re_getTaskDetail.getTaskinfo().getType();

        FileCache fileCache = app.getFileCache(uid, fid, "student");
        //从已读取的数据库中提取内容,是否已存在于本地

        //生成播放连接，如果无已存在记录，则播放路径为网络路径

        String path = "";

        // Any earlier audio timer stops before anything else, so a pause leaves no timer running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }


        Resources res = getResources();

        if (fileCache != null) {
            path = fileCache.getPath();
        }
        // A picture without a local copy asks before downloading when checkNet returns 0 and the
        // "setting_down_photo" preference is false. It then returns and relies on the saved
        // fields.
        if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_PIC + "")) {
            if (!new File(path).exists()) {
                int r = NetState.checkNet(this);
                if (r == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_photo", false)) {
                    DialogActivity.show(this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
                    return;
                }
            }
            PhotoPlayActivity.show(this, PREVIEW, path, bigurl, uid, fid, "homework", "","2".equals(app.getUserInfo().getUsertype()));
        } else if (re_getTaskDetail.getTaskinfo().getType().equals(SelectClassActivity.H_AUDIO + "")) {
            // Tapping a new audio URL resets the previous row's views, rebinds the row views to
            // this row, sets the URL and starts the 9 ms timer.
            if (mediaPlayerBase == null) {
                mediaPlayerBase = new MediaPlayerBase();
                mediaPlayerBase.setListener(this);
            }

            String sUrl = bigurl;
            if (!sUrl.equals(mediaPlayerBase.getUrl())) {
                if (ic_audio != null) {
                    ic_audio.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_audio_small), null, null, null);
                }
                if (t_1 != null) {
                    t_1.setText("");
                }
                if (t_2 != null) {
                    t_2.setText("");
                }
                if (t_3 != null) {
                    t_3.setText("");
                }
                t_1 = (TextView) ((View) view.getParent()).findViewById(R.id.time_1);
                t_2 = (TextView) ((View) view.getParent()).findViewById(R.id.time_2);
                t_3 = (TextView) ((View) view.getParent()).findViewById(R.id.time_3);
                t_1.setText("加载中...");
                ic_audio = (TextView)view;
                mediaPlayerBase.setUrl(sUrl);

                task = new TimerTask() {
                    public void run() {
                        update();
                    }
                };

                timer = new Timer();
                timer.schedule(task, 9, 9);

            } else {
                // Tapping the same URL toggles playback. Resuming creates a new timer because the
                // old one was cancelled above.
                if (mediaPlayerBase.isPlaying()) {
                    mediaPlayerBase.pause();
                } else {
                    mediaPlayerBase.start();
                    task = new TimerTask() {
                        public void run() {
                            update();
                        }
                    };

                    timer = new Timer();
                    timer.schedule(task, 9, 9);
                }
            }
        } else {
            // Video follows the picture rule, but uses the "setting_down_video" preference.
            if (!new File(path).exists()) {
                int r = NetState.checkNet(this);
                if (r == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_video", false)) {
                    DialogActivity.show(this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
                    return;
                }
            }
            VideoPlayActivity.show(this, PREVIEW, path, bigurl, uid, fid, "homework");
        }
    }

    /**
     * Attachments belong to the task owner, so the owner's id and name are saved as the user
     * fields before any file is opened.
     */
    @Override
    public void onAttachmentClick(AttachmentV2View view) {
        Hide_Attachments(null);

        String uid = re_getTaskDetail.getTaskinfo().getUserid();
        tempuid = uid;
        String fid = view.getAttachment().getId();
        vfid = fid;
        vname = re_getTaskDetail.getTaskinfo().getRealname();
        vtype = view.getAttachment().getFiletype();
        if (view.getAttachment() != null) {
            bigurl = view.getAttachment().getBigurl();
        }

        FileCache fileCache = app.getFileCache(uid, fid, "student");
        //从已读取的数据库中提取内容,是否已存在于本地

        //生成播放连接，如果无已存在记录，则播放路径为网络路径

        String path = "";
        if (fileCache != null) {
            path = fileCache.getPath();
        }
        // The preview gets every picture attachment, with its big and small temp paths, and starts
        // at the index of the clicked one among the pictures. For example, attachments [audio,
        // picture 7, picture 9] with 9 clicked give the list [7, 9] and position 1.
        if (view.getAttachment().getFiletype().equals(SelectClassActivity.H_PIC + "")) {
            if (!new File(path).exists()) {
                int r = NetState.checkNet(this);
                if (r == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_photo", false)) {
                    DialogActivity.show(this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
                    return;
                }
            }
            Intent intent = new Intent();
            ArrayList<ImageHelper> imageHelpers = new ArrayList<>();
            int n = 0;
            for (int i = 0; i < re_getTaskDetail.getAttachments().size(); i++) {
                Attachments attachments = re_getTaskDetail.getAttachments().get(i);
                if (attachments.getFiletype().equals(SelectClassActivity.H_PIC + "")) {
                    String p = FileUtil.initPath() + "/temp/p" + uid + attachments.getId() + "." + attachments.getExtension();
                    ImageHelper imageHelper = new ImageHelper();
                    imageHelper.setPath(p);
                    imageHelper.setSmallpath(FileUtil.initPath() + "/temp/k" + uid + attachments.getId() + "." + attachments.getExtension());
                    imageHelper.setSmallurl(attachments.getSmallurl());
                    imageHelper.setUrl(attachments.getBigurl());
                    imageHelpers.add(imageHelper);
                    if (attachments.getId().equals(fid)) {
                        intent.putExtra("position", n);
                    }
                    n++;
                }
            }
            intent.putExtra("imagehelpers", imageHelpers);
            intent.putExtra("isshowsave", true);
            ImagePreviewActivity.show(this, 521, intent);
        } else if (view.getAttachment().getFiletype().equals(SelectClassActivity.H_AUDIO + "")) {
            if (!new File(path).exists()) {
                int r = NetState.checkNet(this);
                // Audio asks before downloading unless the "setting_down_audio" preference is
                // true.
                if (r == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_audio", false)) {
                    DialogActivity.show(this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
                    return;
                }
            }
            Drawable drawable = imgs.get(uid);
            Bitmap bitmap = null;
            if(drawable!=null) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if(bitmapDrawable!=null)
                bitmap = bitmapDrawable.getBitmap();
            }
            AudioPlayActivity.show(this, PREVIEW, path, bigurl, uid, fid, "homework", vname, classes.get(uid), bitmap);
        } else {
            if (!new File(path).exists()) {
                int r = NetState.checkNet(this);
                if (r == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_video", false)) {
                    DialogActivity.show(this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
                    return;
                }
            }
            VideoPlayActivity.show(this, PREVIEW, path, bigurl, uid, fid, "homework");
        }
    }
}
