/*
 * Shows one homework task with the answers submitted to it, and lets the current user like,
 * comment on, delete and upload answers. onCreate reads the intent extras and calls Fresh, which
 * runs Task_GetDetail to fill the task header and class menu; that task then calls
 * getAnswers("0"). Task_GetAnswers builds one row per answer, groups the rows by class name, and
 * starts Task_GetHead for avatars and Task_DisplayAnswers to apply the selected class filter. Row
 * actions go to async tasks that report back through handler or home_handler, and dialog and
 * picker results return through onActivityResult. Most actions dereference re_getTaskDetail, so
 * they need a finished detail load first.
 */
package net.fenrezo.xueletong.Activity.Homework;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import net.fenrezo.xueletong.Activity.BaseActivity;
import net.fenrezo.xueletong.Activity.Upload.UploadActivity;
import net.fenrezo.xueletong.Activity.common.DialogActivity;
import net.fenrezo.xueletong.Activity.common.PopmenuActivity;
import net.fenrezo.xueletong.App;
import net.fenrezo.xueletong.IxAsyncTask.DeleteAsyncTask;
import net.fenrezo.xueletong.IxAsyncTask.DianpingAsyncTask;
import net.fenrezo.xueletong.IxAsyncTask.UploadAsyncTask;
import net.fenrezo.xueletong.IxAsyncTask.ZanAsyncTask;
import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.TabbedActivity;
import net.fenrezo.xueletong.messages.DeleteMessage;
import net.fenrezo.xueletong.messages.DianpingMessage;
import net.fenrezo.xueletong.messages.ImageHelper;
import net.fenrezo.xueletong.messages.UploadMessage;
import net.fenrezo.xueletong.messages.ZanMessage;
import net.fenrezo.xueletong.model.Attachments;
import net.fenrezo.xueletong.model.FileCache;
import net.fenrezo.xueletong.model.Usertasks;
import net.fenrezo.xueletong.model.re.RE_GetTaskDetailNew;
import net.fenrezo.xueletong.model.re.RE_GetUserTaskList;
import net.fenrezo.xueletong.ui.AsyncScrollView;
import net.fenrezo.xueletong.ui.AttachmentV2View;
import net.fenrezo.xueletong.ui.PullToRefreshView;
import net.fenrezo.xueletong.utils.API;
import net.fenrezo.xueletong.utils.DateUtils;
import net.fenrezo.xueletong.utils.FileUtil;
import net.fenrezo.xueletong.utils.ImageUtils;
import net.fenrezo.xueletong.utils.NetState;
import net.fenrezo.xueletong.utils.SharedPref;
import net.fenrezo.xueletong.utils.TextUtil;

/**
 * The scroll listener drives the move-to-top button, and the attachment listener receives taps
 * from the AttachmentV2View items built in Task_GetDetail. Many public methods take the tapped
 * View and climb a fixed number of getParent() calls to reach the answer row, so those counts must
 * match the nesting of the row layout.
 */
public class HomeworkDetailV2Activity extends BaseActivity implements AsyncScrollView.OnScrollChangedListener, AttachmentV2View.OnAttachmentClickListener {

    /**
     * Read from the "taskid" extra in onCreate and sent with the user id to the detail API by
     * Fresh.
     */
    public String taskid = "";//作业id
    /**
     * Null until Task_GetDetail finishes, and set back to null when a load fails. The refresh
     * listeners use this null to choose between reloading the task and reloading only its answers.
     */
    public RE_GetTaskDetailNew re_getTaskDetail = null;//作业
    public App app;
    /**
     * "what" code of the sticky-header pass in handler, which compares arg1 with arg2 before doing
     * any work.
     */
    private static final int UPDATE = 1;
    private static final int SCROLL = 2;
    /**
     * Row whose teacher comment is being edited. Dianping sets it and Send_Comment reads it, so a
     * send does nothing until a row has been chosen.
     */
    public View dianpingView = null;//点评内容
    /**
     * Paths waiting to upload. TryToStartUpload pops one at a time, so the most recently pushed
     * path uploads first.
     */
    public Stack<String> files = new Stack<String>();
    /**
     * Doubles as a busy flag: TryToStartUpload starts a new upload only when this is null or
     * cancelled, and the upload handler cancels it on success or failure.
     */
    private UploadAsyncTask uploadAsyncTask = null;
    /**
     * Static so code outside this instance can post U_UPLOAD and U_UPLOADING messages. It is
     * created in init and cleared in onDestroy, and the upload-done branch checks it before
     * chaining the next upload.
     */
    public static Handler home_handler = null;
    /**
     * Avatar cache keyed by user id. Task_GetHead fills it on the main thread; the sticky header
     * and the audio player read from it.
     */
    private HashMap<String, Drawable> imgs = new HashMap<String, Drawable>();//头像
    /**
     * User id to class name. The first name seen for a user is kept, and it is passed to the audio
     * player.
     */
    private HashMap<String, String> classes = new HashMap<>();
    PullToRefreshView pullToRefreshView;
    private AsyncScrollView asyncScrollView;
    private LinearLayout items;
    private View hold_head;
    /**
     * tempuid and vfid remember the owner and file id of the last preview request, so the
     * download-confirm result (request 123) can reopen the same preview.
     */
    private String tempuid = "";
    private String vfid;

    private Task_GetDetail task_getDetail = null;//task_获取作业详情
    private Task_GetAnswers getAnswers;//task_作业提交

    /**
     * Passed by the footer refresh to getAnswers. Nothing reassigns it, so it always stays "0" and
     * a footer refresh clears and reloads the whole list, just as the header refresh does.
     */
    private String lastdate = "0";
    /**
     * Kept so onDestroy can cancel the avatar download that is running.
     */
    private Task_GetHead task_getHead = null;

    View menu_class;

    /**
     * Runs on the main thread and receives results from DeleteAsyncTask, DianpingAsyncTask and
     * ZanAsyncTask. Each result's msg.what is the requestCode set on the outgoing message, which
     * is how the branches tell them apart.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Task deletion result. Only on state "1" is the DeleteMessage forwarded to
            // TabbedActivity with code 214 and this screen closed; on failure the screen stays as
            // it is.
            if(msg.what==HomeworkDetailV2Activity.D_TASKED){//删除作业
                DeleteMessage m = (DeleteMessage) msg.obj;
                if (m.result != null && m.result.getState().equals("1")) {
                    Message ms = TabbedActivity.main_handler.obtainMessage();
                    ms.obj = m;
                    ms.what = 214;
                    TabbedActivity.main_handler.sendMessage(ms);
                    finish();
                }
            }else if (msg.what == D_HOMEWORKED) {//删除答案
                DeleteMessage m = (DeleteMessage) msg.obj;
                if (m != null && m.result != null && m.result.getState().equals("1")) {
                    if(m.item.findViewById(R.id.head).getVisibility()==View.VISIBLE){
                        Fresh();
                    }else {
                        ((LinearLayout) m.item.getParent()).removeView(m.item);
                    }
                } else {
                    // The row was disabled in onActivityResult before the request went out, so a
                    // failure must re-enable it or it stays unusable.
                    m.item.setEnabled(true);//恢复按钮可用
                }
                // Code 107 goes to TabbedActivity after every deletion attempt, whether it
                // succeeded or failed.
                Message ms = TabbedActivity.main_handler.obtainMessage();
                ms.what = 107;
                TabbedActivity.main_handler.sendMessage(ms);
            } else if(msg.what==HomeworkDetailV2Activity.Comment){//点评了答案
                DianpingMessage m = (DianpingMessage) msg.obj;
                if (m.result != null && m.result.getState().equals("1")) {
                    Toast.makeText(HomeworkDetailV2Activity.this, "点评成功", Toast.LENGTH_SHORT).show();
                    if(m.content!=null &&m.content.equals("")){
                        m.view.findViewById(R.id.zan_line).setVisibility(View.GONE);
                        ((TextView) m.view.findViewById(R.id.dianping)).setVisibility(View.GONE);
                        ((TextView) m.view.findViewById(R.id.dianping)).setText("");
                    }else {
                        // zan_line separates the like list from the comment. It is shown only when
                        // some like view is visible, which is the same rule Task_GetAnswers uses
                        // when it builds a row.
                        if(m.view.findViewById(R.id.zan_person).getVisibility()==View.VISIBLE||m.view.findViewById(R.id.zan_person_total).getVisibility()==View.VISIBLE){
                            m.view.findViewById(R.id.zan_line).setVisibility(View.VISIBLE);
                        }
                        ((TextView) m.view.findViewById(R.id.dianping)).setVisibility(View.VISIBLE);
                        ((TextView) m.view.findViewById(R.id.dianping)).setText(re_getTaskDetail.getTaskinfo().getRealname() + "老师点评：" + m.content);
                    }
                    // Closes the input panel and clears its text only on success, so after a
                    // failure the typed comment is still there to resend.
                    Hide_Send(null);
                } else {
                    Toast.makeText(HomeworkDetailV2Activity.this, "点评失败", Toast.LENGTH_SHORT).show();
                }
            }else if(msg.what==109){//点赞答案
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
                        // An empty support list hides the whole like area and its divider.
                        // Otherwise the short name list is shown and the full list stays hidden
                        // until Show_Zan expands it.
                        if (m.re_setSupport.getSupportlist().equals("")) {
                            m.view.findViewById(R.id.zan_ic).setVisibility(View.GONE);
                            ((TextView) m.view.findViewById(R.id.zan_person)).setVisibility(View.GONE);
                            ((TextView) m.view.findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                            m.view.findViewById(R.id.zan_line).setVisibility(View.GONE);
                        } else {
                            if(m.view.findViewById(R.id.dianping).getVisibility()==View.VISIBLE){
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
                // Re-enabled on every outcome, including a null response, because the click
                // handler disabled the row before sending.
                m.view.setEnabled(true);
            }else if(msg.what==110){//点赞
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
                Message ms = TabbedActivity.main_handler.obtainMessage();
                ms.obj = msg.obj;
                ms.what = msg.what;
                TabbedActivity.main_handler.sendMessage(ms);
            }else if(msg.what == SCROLL){
                if(msg.arg1!=msg.arg2) {
                    // Starts empty, so the first row always shows its avatar panel.
                    String id = "";
                    View a = null, b = null;
                    int h = 0;
                    for (int i = 0; i < items.getChildCount(); i++) {
                        int hi = items.getChildAt(i).getMeasuredHeight();
                        String ii = ((TextView) items.getChildAt(i).findViewById(R.id.user_id)).getText().toString();
                        if(ii.equals(id)){
                            items.getChildAt(i).findViewById(R.id.head_pan).setVisibility(View.INVISIBLE);
                        }else{
                            items.getChildAt(i).findViewById(R.id.head_pan).setVisibility(View.VISIBLE);
                            id = ii;
                        }
                        h += hi;
                        // arg2 is treated as a vertical offset inside items, measured from its
                        // first row.
                        if(h>msg.arg2&&a==null){
                            a=items.getChildAt(i);
                        }else if(a!=null&&b==null){
                            b=items.getChildAt(i);
                        }
                    }
                    String id1 = "";
                    String id2 = "";
                    if(a!=null)
                        id1 = ((TextView) a.findViewById(R.id.user_id)).getText().toString();
                    if(b!=null)
                        id2 = ((TextView) b.findViewById(R.id.user_id)).getText().toString();
                    // The pinned hold_head is used only when rows a and b belong to the same user,
                    // meaning that user's run continues past the offset. With no row found, a
                    // different next user, or a negative offset, it is hidden and row a shows its
                    // own avatar again.
                    if(id1.equals("")||!id1.equals(id2)||msg.arg2<0){
                        hold_head.setVisibility(View.INVISIBLE);
                        if(a!=null){
                            a.findViewById(R.id.head_pan).setVisibility(View.VISIBLE);
                            ((ImageView)a.findViewById(R.id.head_pan).findViewById(R.id.head)).setImageDrawable(imgs.get(id1));
                        }
                    }else {
                        // Copies row a's name and cached avatar into the pinned header and hides
                        // a's own panel so the avatar is not drawn twice.
                        String name = ((TextView) a.findViewById(R.id.student_name)).getText().toString();
                        ((TextView) hold_head.findViewById(R.id.student_name)).setText(name);
                        ((ImageView) hold_head.findViewById(R.id.head)).setImageDrawable(imgs.get(id1));
                        hold_head.setVisibility(View.VISIBLE);
                        a.findViewById(R.id.head_pan).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Request codes for dialogs and child screens, matched in onActivityResult. D_TASKED,
     * D_HOMEWORKED and Comment are instead the "what" codes that handler receives. Several other
     * codes (123, 217, 501 to 506, 521) appear as literals: ASK_DOWN is matched as 123.
     */
    private static final int D_TASK = 122;
    private static final int D_TASKED = 121;
    private static final int D_HOMEWORKED = 120;
    private static final int D_HOMEWORK = 119;//删除内容
    private static final int U_UPLOADING = 118;
    public static final int U_UPLOAD = 117;
    private static final int P_PHOTO = 116;
    private static final int T_PHOTO = 115;
    private static final int ASK_WIFI = 113;
    private static final int ASK_POP = 114;
    private static final int Comment = 111;
    private static final int CHECK_HOMEWORK = 112;
    private static final int PREVIEW = 301;
    private static final int ASK_DOWN = 123;

    /**
     * Read from the "type" extra, defaulting to 0.
     */
    public int type;

    /**
     * Starts this screen for a result. FLAG_ACTIVITY_CLEAR_TOP makes Android clear any activities
     * stacked above an existing instance of this activity in the task instead of adding a second
     * copy.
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
     * Each "\r\n"-separated path becomes one UploadMessage, so "a.jpg\r\nb.jpg" yields two. u
     * joins the task owner, task id and current user with "|". The list goes to UploadActivity
     * under request 217, and its result reloads the answers. Needs re_getTaskDetail loaded.
     */
    public void UPLOAD(String paths){
        List<UploadMessage> messages = new LinkedList<>();
        String[] path = paths.split("\r\n");
        for (int i = 0; i < path.length; i++) {
            UploadMessage message = new UploadMessage();
            message.path = path[i];
            message.s = true;
            message.u = re_getTaskDetail.getTaskinfo().getUserid()+"|"+re_getTaskDetail.getTaskinfo().getTaskid()+"|"+app.getUserInfo().getUid();
            message.uid = app.getUserInfo().getUid();
            message.tid = re_getTaskDetail.getTaskinfo().getTaskid();
            messages.add(message);
        }
        UploadActivity.show(HomeworkDetailV2Activity.this, 217, messages);
    }

    /**
     * Creates home_handler. U_UPLOAD repeats UPLOAD's logic for paths posted from elsewhere, and
     * U_UPLOADING receives progress from the UploadAsyncTask that TryToStartUpload starts with
     * this handler attached.
     */
    public void init(){
        home_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == U_UPLOAD) {
                    List<UploadMessage> messages = new LinkedList<>();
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
                    UploadActivity.show(HomeworkDetailV2Activity.this, 217, messages);
                } else if (msg.what == U_UPLOADING) {
                    if (msg.obj != null) {
                        UploadMessage m = (UploadMessage) msg.obj;
                        // result 3 is a failure and result 2 a completion; both cancel
                        // uploadAsyncTask, which marks it idle for TryToStartUpload. result 4
                        // reports progress.
                        if (m.result == 3) {
                            Toast.makeText(HomeworkDetailV2Activity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            uploadAsyncTask.cancel(true);
                        } else if (m.result == 2) {
                            ((TextView) findViewById(R.id.upload_text)).setVisibility(View.GONE);
                            Toast.makeText(HomeworkDetailV2Activity.this, "上传完成", Toast.LENGTH_SHORT).show();
                            // Recording the finished file in the app's file cache under the user
                            // id, file id and "student" lets Show_File later find the local path
                            // instead of prompting for a download.
                            FileCache file = new FileCache();
                            file.setPath(m.path);
                            file.setUid(m.uid);
                            file.setFid(m.fid);
                            file.setType("student");
                            file.setPreview(re_getTaskDetail.getTaskinfo().getType());
                            app.add(file);
                            // The next upload is chained only while this handler is still the
                            // current home_handler. After onDestroy it is null, so a late
                            // completion does not start new work.
                            if (home_handler != null && home_handler == this) {
                                uploadAsyncTask.cancel(true);
                                TryToStartUpload();
                                getAnswers("0");
                            }
                        } else if (m.result == 4) {
                            ((TextView) findViewById(R.id.upload_text)).setText(m.poit * 100L / m.size + "%");
                            ((TextView) findViewById(R.id.upload_text)).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
    }

    private String vname;

    /**
     * The third ancestor of the tapped view is the answer row. Its user_id text and its
     * homework_content hint (the answer's file id) identify the file, and both are saved in
     * tempuid and vfid for the download-confirm retry.
     */
    public void Show_File(View view){
        View v = (View)view.getParent().getParent().getParent();
        String uid = ((TextView)v.findViewById(R.id.user_id)).getText().toString();
        tempuid = uid;
        String fid = ((TextView)v.findViewById(R.id.homework_content)).getHint().toString();
        vfid = fid;
        vname = ((TextView)v.findViewById(R.id.student_name)).getText().toString();
        FileCache fileCache = app.getFileCache(uid, fid, "student");
        String path = "";
        if (fileCache != null) {
            path = fileCache.getPath();
        }
        if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_PIC)) {
            // A confirm dialog is shown first only when the file is not on disk, the network check
            // returns 0 (which the dialog text calls non-wifi), and the per-type auto-download
            // setting is off. In every other case the player opens straight away.
            if (!new File(path).exists() && NetState.checkNet(HomeworkDetailV2Activity.this) == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_photo", false)) {
                DialogActivity.show(HomeworkDetailV2Activity.this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
            } else {
                net.fenrezo.xueletong.Activity.Preview.PhotoPlayActivity.show(HomeworkDetailV2Activity.this, PREVIEW, path, "", uid, fid, "homework");
            }
        } else if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_AUDIO)) {
            if (!new File(path).exists() && NetState.checkNet(HomeworkDetailV2Activity.this) == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_audio", false)) {
                DialogActivity.show(HomeworkDetailV2Activity.this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
            } else {
                // The audio player also gets the owner's cached avatar as a bitmap and the class
                // name; both are null when nothing is cached for that user.
                Drawable drawable = imgs.get(uid);
                Bitmap bitmap = null;
                if (drawable != null) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                    if (bitmapDrawable != null) {
                        bitmap = bitmapDrawable.getBitmap();
                    }
                }
                net.fenrezo.xueletong.Activity.Preview.AudioPlayActivity.show(HomeworkDetailV2Activity.this, PREVIEW, path, "", uid,fid, "homework", vname, classes.get(uid), bitmap);
            }
        } else {
            if (!new File(path).exists() && NetState.checkNet(HomeworkDetailV2Activity.this) == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_video", false)) {
                DialogActivity.show(HomeworkDetailV2Activity.this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
            } else {
                net.fenrezo.xueletong.Activity.Preview.VideoPlayActivity.show(HomeworkDetailV2Activity.this, PREVIEW, path, "", uid, fid, "homework");
            }
        }
    }

    /**
     * Cancels a still-running detail load so only the newest response writes re_getTaskDetail: a
     * cancelled AsyncTask gets onCancelled instead of onPostExecute.
     */
    public void Fresh(){
        if (task_getDetail != null && !task_getDetail.isCancelled()) {
            task_getDetail.cancel(true);
        }
        task_getDetail = new Task_GetDetail();
        task_getDetail.execute(app.getUserInfo().getUid(), taskid);
    }

    /**
     * Starts at most one upload. A new one begins only when none exists or the last one was
     * cancelled, which is how the U_UPLOADING branch marks a finished or failed upload.
     */
    public void TryToStartUpload() {
        if (uploadAsyncTask == null || uploadAsyncTask.isCancelled()) {
            if (files.size() > 0) {
                // Pop is LIFO, so the most recently queued path uploads first.
                String path = files.pop();
                UploadMessage msg = new UploadMessage();
                ((TextView) findViewById(R.id.upload_text)).setText("0%");
                ((TextView) findViewById(R.id.upload_text)).setVisibility(View.VISIBLE);

                msg.requestCode = U_UPLOADING;
                msg.path = path;
                msg.handler = home_handler;
                msg.s = true;
                // Needs re_getTaskDetail loaded; the owner, task and user ids are joined the same
                // way as in UPLOAD.
                msg.u = re_getTaskDetail.getTaskinfo().getUserid()+"|"+re_getTaskDetail.getTaskinfo().getTaskid()+"|"+app.getUserInfo().getUid();
                msg.uid = app.getUserInfo().getUid();
                msg.tid = re_getTaskDetail.getTaskinfo().getTaskid();

                uploadAsyncTask = new UploadAsyncTask();
                uploadAsyncTask.execute(msg);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first so any upload callback still queued sees a different handler and does not
        // start a chained upload.
        home_handler = null;
        if (task_getHead != null && !task_getHead.isCancelled()) {
            task_getHead.cancel(true);
        }
        if (uploadAsyncTask != null && !uploadAsyncTask.isCancelled()) {
            uploadAsyncTask.cancel(true);
        }
        if (task_getDetail != null && !task_getDetail.isCancelled()) {
            task_getDetail.cancel(true);
        }
        if (getAnswers != null && !getAnswers.isCancelled()) {
            getAnswers.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The order matters: the layout is set before views are looked up, and taskid is read from the
     * intent before Fresh sends it to the API. init only builds home_handler, so it can run before
     * app is assigned.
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
        menu_class = (View) findViewById(R.id.menu_class);
        menu_class.setVisibility(View.GONE);
        Hide_Attachments(null);
        init();
        app = (App) getApplicationContext();
        // A usertype of "1" gets the upload button and no teacher actions; any other type gets the
        // reverse.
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
            @Override
            public void onClick(View view) {
                asyncScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // Both pull directions retry the full task load while no detail has arrived, and otherwise
        // reload only the answer list.
        pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if(re_getTaskDetail==null){
                    Fresh();
                }else {
                    getAnswers(lastdate);
                }
            }
        });
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if(re_getTaskDetail==null){
                    Fresh();
                }else {
                    getAnswers("0");
                }
            }
        });
        // Tapping the title opens the class filter menu. Task_GetDetail makes the title
        // unclickable when the task has a single class.
        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Show_Menu(view);
            }
        });
    }

    /**
     * Cancels the running list load so two responses cannot both add rows. A time of "0" makes the
     * new load clear the list first.
     */
    public void getAnswers(String time){
        if (getAnswers != null && !getAnswers.isCancelled()) {
            getAnswers.cancel(true);
        }
        getAnswers = new Task_GetAnswers();
        getAnswers.execute(time);
    }

    /**
     * Row waiting for delete confirmation. Delete_Homework sets it and the D_HOMEWORK result reads
     * it.
     */
    public View delete_View = null;

    /**
     * Climbs four parents here, one more than Show_File, to reach the row from the delete button;
     * the count must match the row layout.
     */
    public void Delete_Homework(View view) {
        View v = (View) view.getParent().getParent().getParent().getParent();
        delete_View = v;
        DialogActivity.show(HomeworkDetailV2Activity.this,D_HOMEWORK,"删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }

    /**
     * Only asks for confirmation. The D_TASK result in onActivityResult builds and sends the
     * actual delete.
     */
    public void Delete_Task(View view) {
        DialogActivity.show(HomeworkDetailV2Activity.this,D_TASK,"删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }

    /**
     * Opens the checking screen with the task's classes, id, type and content; it does nothing
     * until the detail has loaded.
     */
    public void Check_Homework(View view) {
        if (re_getTaskDetail != null) {
            HomeworkCheckActivity.show(HomeworkDetailV2Activity.this, CHECK_HOMEWORK, re_getTaskDetail.getTaskinfo().getGradeclass(), re_getTaskDetail.getTaskinfo().getTaskid(), re_getTaskDetail.getTaskinfo().getType(), re_getTaskDetail.getTaskinfo().getContent());
        }
    }

    public void Hide_Send(View view) {
        HideKeyboard((EditText) findViewById(R.id.text));
        ((EditText) findViewById(R.id.text)).setText("");
        findViewById(R.id.ll_send).setVisibility(View.GONE);
    }

    /**
     * Pre-fills the editor with the row's existing comment minus its "teacher name + 老师点评："
     * prefix. Example: "AB老师点评：Good" finds the prefix at index 2 and keeps the text from 2 + 5 =
     * 7, which is "Good". The prefix is stripped only when it does not start the text (n > 0).
     */
    public void Dianping(View view) {
        String content = ((TextView) ((View) view.getParent().getParent().getParent().getParent()).findViewById(R.id.dianping)).getText().toString();
        int n = content.indexOf("老师点评：");
        if (n > 0) {
            content = content.substring(n + "老师点评：".length(), content.length());
        }
        ((EditText) findViewById(R.id.text)).setText(content);
        dianpingView = (View) view.getParent().getParent().getParent().getParent();
        findViewById(R.id.ll_send).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.text)).requestFocus();
        ShowKeyboard((EditText) findViewById(R.id.text));
    }

    /**
     * The answer's file id comes from the row's homework_content hint, and the reply comes back to
     * handler under Comment. An empty text is sent too, and the handler treats it as removing the
     * comment.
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
     * 0 equals Activity.RESULT_CANCELED.
     */
    public void Back_OnClick(View view) {
        setResult(0);
        finish();
    }

    /**
     * Skips the hide call when the input method manager reports itself inactive.
     */
    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 2 is the value of InputMethodManager.SHOW_FORCED.
     */
    public void ShowKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 2);
    }

    /**
     * Likes the task itself: type "1", and rid is the task id that Task_GetDetail stored as the
     * header's homework_content hint. The target view stays disabled until the 110 branch of
     * handler re-enables it.
     */
    public void Zan_Click(View view){
        ZanMessage msg = new ZanMessage();
        msg.opt = "1";
        msg.view = (View) view.getParent().getParent().getParent();
        msg.view.setEnabled(false);//不可用
        msg.uid = app.getUserInfo().getUid();
        msg.type = "1";
        msg.rid = ((TextView) msg.view.findViewById(R.id.homework_content)).getHint().toString();
        msg.handler = handler;
        msg.requestCode = 110;
        new ZanAsyncTask().execute(msg);
    }

    /**
     * Same request as Zan_Click with opt "2". It climbs four parents instead of three because the
     * unlike button sits one level deeper.
     */
    public void UnZan_Click(View view){
        ZanMessage msg = new ZanMessage();
        msg.opt = "2";
        msg.view = (View) view.getParent().getParent().getParent().getParent();
        msg.view.setEnabled(false);//不可用
        msg.uid = app.getUserInfo().getUid();
        msg.type = "1";
        msg.rid = ((TextView) msg.view.findViewById(R.id.homework_content)).getHint().toString();
        msg.handler = handler;
        msg.requestCode = 110;
        new ZanAsyncTask().execute(msg);
    }

    /**
     * A network check of 0 asks for confirmation first, and the ASK_WIFI result then opens the
     * same menu. The first menu entry is worded for the task type: take a photo, record a new
     * video, or otherwise record audio.
     */
    public void Upload_Homework(View view) {
        int net1 = NetState.checkNet(HomeworkDetailV2Activity.this);
        if (net1 == 0) {
            DialogActivity.show(HomeworkDetailV2Activity.this, ASK_WIFI, "提示", "您当前的网络非wifi", "你确定要进行此次操作吗？", "取消", -1, "确定", -1);
        } else if (re_getTaskDetail != null) {
            String f;
            if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_PIC))
                f = "拍照";
            else if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_VIDEO))
                f = "拍新视频";
            else
                f = "录制声音";
            PopmenuActivity.show(HomeworkDetailV2Activity.this, ASK_POP, "", "", f, -1, "从手机选择", -1, "取消", -1);
        }
    }

    /**
     * Likes an answer: type "2", with rid set to the answer's file id from the row hint, and the
     * reply arrives under 109.
     */
    public void Zan_A_Click(View view){
        ZanMessage msg = new ZanMessage();
        msg.opt = "1";
        msg.view = (View) view.getParent().getParent().getParent().getParent();
        msg.view.setEnabled(false);//不可用
        msg.uid = app.getUserInfo().getUid();
        msg.type = "2";
        msg.rid = ((TextView) msg.view.findViewById(R.id.homework_content)).getHint().toString();
        msg.handler = handler;
        msg.requestCode = 109;
        new ZanAsyncTask().execute(msg);
    }

    /**
     * Unlike for an answer, climbing three parents where Zan_A_Click climbs four.
     */
    public void UnZan_A_Click(View view){
        ZanMessage msg = new ZanMessage();
        msg.opt = "2";
        msg.view = (View) view.getParent().getParent().getParent();
        msg.view.setEnabled(false);//不可用
        msg.uid = app.getUserInfo().getUid();
        msg.type = "2";
        msg.rid = ((TextView) msg.view.findViewById(R.id.homework_content)).getHint().toString();
        msg.handler = handler;
        msg.requestCode = 109;
        new ZanAsyncTask().execute(msg);
    }

    String uid;
    Animation animation_for_menu = null;

    /**
     * Uses whichever view has focus, and does nothing when no view or no window token is
     * available.
     */
    public void close_keyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = this.getCurrentFocus();
        if (v != null) {
            IBinder b = v.getWindowToken();
            if (b != null) {
                inputMethodManager.hideSoftInputFromWindow(b, inputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * MediaStore entry created just before the camera launches. The camera writes into it via
     * EXTRA_OUTPUT, and the T_PHOTO result reads it back.
     */
    private Uri photoUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UploadActivity result: any positive resultCode reloads the answers from scratch and
        // posts 107 to TabbedActivity.
        if (requestCode == 217) {
            if(resultCode>0) {
                data.getStringExtra("ids");
                getAnswers("0");
                Message m = TabbedActivity.main_handler.obtainMessage();
                m.what = 107;
                TabbedActivity.main_handler.sendMessage(m);
            }
        }
        else if(123 == requestCode){//显示
            if (resultCode == 2) {
                if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_PIC)) {
                    net.fenrezo.xueletong.Activity.Preview.PhotoPlayActivity.show(HomeworkDetailV2Activity.this, PREVIEW, "", "", tempuid, vfid, "homework");
                } else if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_AUDIO)) {
                    Drawable drawable = imgs.get(tempuid);
                    Bitmap bitmap = null;
                    if (drawable != null) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                        if (bitmapDrawable != null) {
                            bitmap = bitmapDrawable.getBitmap();
                        }
                    }
                    net.fenrezo.xueletong.Activity.Preview.AudioPlayActivity.show(HomeworkDetailV2Activity.this, PREVIEW, "", "", tempuid, vfid, "homework", vname, classes.get(tempuid), bitmap);
                } else {
                    net.fenrezo.xueletong.Activity.Preview.VideoPlayActivity.show(HomeworkDetailV2Activity.this, PREVIEW, "", "", tempuid, vfid, "homework");
                }
            }
        }
        else if (requestCode == D_TASK) {//删除作业
            if (resultCode == 2) {
                DeleteMessage m = new DeleteMessage();
                m.handler = handler;
                m.type = 3;
                m.item = null;
                m.requestCode = D_TASKED;
                m.UserID = ((App) getApplicationContext()).getUserInfo().getUid();
                m.TaskFileID = re_getTaskDetail.getTaskinfo().getTaskid();

                new DeleteAsyncTask().execute(m);
            }
        } else if (requestCode == D_HOMEWORK) {//删除答案
            if (resultCode == 2) {
                delete_View.setEnabled(false);
                DeleteMessage m = new DeleteMessage();
                m.handler = handler;
                m.type = 1;//作业
                m.item = delete_View;
                m.requestCode = D_HOMEWORKED;
                m.UserID = ((TextView) delete_View.findViewById(R.id.user_id)).getText().toString();
                m.TaskFileID = ((TextView) delete_View.findViewById(R.id.homework_content)).getHint().toString();

                new DeleteAsyncTask().execute(m);
            }
        } else if (requestCode == ASK_WIFI) {
            if (resultCode == 2) {
                String f;
                if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_PIC))
                    f = "拍照";
                else if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_VIDEO))
                    f = "拍新视频";
                else
                    f = "录制声音";
                PopmenuActivity.show(HomeworkDetailV2Activity.this, ASK_POP, "", "", f, -1, "从手机选择", -1, "取消", -1);
            }
        } else if (requestCode == ASK_POP) {
            if (resultCode == 1) {//拍照，录视频
                if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_PIC)) {
                    String SDState = Environment.getExternalStorageState();
                    // Nothing happens when external storage is not mounted.
                    if (SDState.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ContentValues values = new ContentValues();
                        // The current time in milliseconds serves as the display name of the new
                        // photo.
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis())+".jpg");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(intent, T_PHOTO);
                    }
                } else if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_VIDEO)) {
                    // Request codes 505 and 506 (recorders) and 501 to 503 (pickers) are all
                    // matched further down in this method.
                    net.fenrezo.xueletong.Activity.Record.VideoRecordActivity.show(HomeworkDetailV2Activity.this, 505, false);
                } else if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_AUDIO)) {
                    net.fenrezo.xueletong.Activity.Record.AudioRecordActivity.show(HomeworkDetailV2Activity.this, 506, false);
                }
            } else if (resultCode == 3) {//从手机选
                if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_PIC)) {
                    net.fenrezo.xueletong.Activity.Preview.SelectPicActivity.show(HomeworkDetailV2Activity.this, 501, false, 0);
                } else if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_VIDEO)) {
                    net.fenrezo.xueletong.Activity.Preview.SelectVideoActivity.show(HomeworkDetailV2Activity.this, 502, false);
                } else if (re_getTaskDetail.getTaskinfo().getType().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_AUDIO)) {
                    net.fenrezo.xueletong.Activity.Preview.SelectAudioActivity.show(HomeworkDetailV2Activity.this, 503, false);
                }
            }
        } else if (requestCode == T_PHOTO) {//拍照返回
            if (resultCode == RESULT_OK) {
                String path = ImageUtils.getPathFromUri(HomeworkDetailV2Activity.this, photoUri);
                Intent intent = new Intent();
                ArrayList<ImageHelper> imageHelpers = new ArrayList<>();
                ImageHelper imageHelper = new ImageHelper();
                imageHelper.setPath(path);
                imageHelpers.add(imageHelper);
                intent.putExtra("imagehelpers",imageHelpers);
                intent.putExtra("btn2", "上传");
                intent.putExtra("isshowbar", true);
                net.fenrezo.xueletong.Activity.Preview.ImagePreviewActivity.show(HomeworkDetailV2Activity.this, P_PHOTO, intent);
            }
        }
        else if (requestCode == P_PHOTO) {
            if (resultCode == 1) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        } else if (requestCode == 503) {
            if (resultCode == 1) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        } else if (requestCode == 502) {
            if (resultCode == 1) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        } else if (requestCode == 501) {
            if (resultCode == 1) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        } else if (requestCode == 506) {
            if (resultCode == 1) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        } else if (requestCode == 505) {
            if (resultCode == 1) {
                String path = data.getStringExtra("paths");
                if (path != null && !path.equals("")) {
                    UPLOAD(path);
                }
            }
        }
    }

    /**
     * t is the new vertical scroll position in pixels; the move-to-top button appears once it
     * passes 100.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if(t>100) {
            findViewById(R.id.move_top).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.move_top).setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the short like-name view (the tapped view) for the full list, which is a sibling under
     * the same parent.
     */
    public void Show_Zan(View view) {
        ((View)view.getParent()).findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        ((View)view.getParent()).findViewById(R.id.zan_person_total).setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of Show_Zan: hides the tapped full list and shows the short one again.
     */
    public void Hide_Zan(View view) {
        ((View)view.getParent()).findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        ((View)view.getParent()).findViewById(R.id.zan_person).setVisibility(View.VISIBLE);
    }

    /**
     * Switches the header from the 30-character summary to the full HTML text, both set by
     * Task_GetDetail.
     */
    public void Show_Detail(View view){
        findViewById(R.id.homework_content).setVisibility(View.GONE);
        findViewById(R.id.homework_content_detail).setVisibility(View.VISIBLE);
    }

    public void Hide_Detail(View view){
        findViewById(R.id.homework_content).setVisibility(View.VISIBLE);
        findViewById(R.id.homework_content_detail).setVisibility(View.GONE);
    }

    /**
     * An AttachmentV2View that carries an attachment opens it directly; otherwise the attachment
     * menu is shown.
     */
    public void Show_Attachments(View view){
        AttachmentV2View attachmentView = (AttachmentV2View) view;
        if (attachmentView.getAttachment()!=null){
            onAttachmentClick(attachmentView);
        }else {
            findViewById(R.id.menu_attachments).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called in onCreate so the attachment menu starts hidden.
     */
    public void Hide_Attachments(View view){
        findViewById(R.id.menu_attachments).setVisibility(View.GONE);
    }

    /**
     * Does nothing; a layout can bind it as a click target with no effect.
     */
    public void Null_Click(View view){
    }

    /**
     * Hides the class menu and restores the closed-state arrow icon on the title.
     */
    public void Hide_Menu(View view){
        View menu = (View) findViewById(R.id.menu_class);
        if(menu!=null)
            menu.setVisibility(View.GONE);
        Resources res = getResources();
        ((TextView)findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class), null);
    };

    /**
     * The animation is loaded once and reused. Clearing it before setting it again lets the
     * slide-in restart on each open.
     */
    public void Show_Menu(View view){
        View menu = (View) findViewById(R.id.menu_class);
        if(menu!=null){
            if(animation_for_menu==null) {
                animation_for_menu = AnimationUtils.loadAnimation(HomeworkDetailV2Activity.this, R.anim.push_top_in);
            }
            menu.findViewById(R.id.classes_move).clearAnimation();
            menu.findViewById(R.id.classes_move).setAnimation(animation_for_menu);
            menu.setVisibility(View.VISIBLE);
            animation_for_menu.start();
        }
        Resources res = getResources();
        ((TextView)findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_all_class_close), null);
    };

    /**
     * Selected class name. "全部班级" means no filter, and Task_DisplayAnswers turns an empty value
     * into it.
     */
    public String GCN = "全部班级";
    /**
     * Rebuilt by each Task_GetAnswers. itemsByGradeclass holds every row per class name, and
     * numByGradeclass counts distinct users per class name.
     */
    public HashMap<String, List<View>> itemsByGradeclass = new HashMap<>();
    public HashMap<String, Integer> numByGradeclass = new HashMap<>();

    /**
     * Filtering is by the class display text, not the id stored in the hint. Tapping the class
     * already selected does nothing. An empty name selects all classes.
     */
    public void Click_Class(View view){
        String newgradeclass=((TextView) view.findViewById(R.id.class_name)).getText().toString();
        if(!newgradeclass.equals(GCN)){
            GCN = newgradeclass;
            Hide_Menu(null);
            if(GCN.equals("")){
                ((TextView)findViewById(R.id.tv_title)).setText("全部班级");
            }else {
                ((TextView)findViewById(R.id.tv_title)).setText(GCN);
            }
            new Task_DisplayAnswers().execute();
        }
    };

    /**
     * Attachments belong to the task publisher, so the cache lookup and the players use the
     * publisher's id. The same download-confirm rule as Show_File applies.
     */
    @Override
    public void onAttachmentClick(AttachmentV2View view) {
        Hide_Attachments(null);
        String uid = re_getTaskDetail.getTaskinfo().getUserid();
        tempuid = uid;
        String fid = view.getAttachment().getId();
        vfid = fid;
        vname = re_getTaskDetail.getTaskinfo().getRealname();
        FileCache fileCache = app.getFileCache(uid, fid, "student");
        String path = "";
        if (fileCache != null) {
            path = fileCache.getPath();
        }
        if (view.getAttachment().getFiletype().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_PIC)) {
            if (!new File(path).exists() && NetState.checkNet(HomeworkDetailV2Activity.this) == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_photo", false)) {
                DialogActivity.show(HomeworkDetailV2Activity.this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
            } else {
                // Builds the gallery from every picture attachment, not only the tapped one, and
                // passes the tapped one's index among the pictures. Example: attachments [audio,
                // picA, picB] with picB tapped give [picA, picB] and position 1. With no id match,
                // no position extra is set.
                Intent intent = new Intent();
                ArrayList<ImageHelper> imageHelpers = new ArrayList<>();
                int n = 0;
                for (int i = 0; i < re_getTaskDetail.getAttachments().size(); i++) {
                    Attachments attachments = re_getTaskDetail.getAttachments().get(i);
                    if (attachments.getFiletype().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_PIC)) {
                        // Local paths under the temp folder use "p" for the full image and "k" for
                        // the small one, followed by the owner id, attachment id and extension.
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
                intent.putExtra("imagehelpers",imageHelpers);
                net.fenrezo.xueletong.Activity.Preview.ImagePreviewActivity.show(HomeworkDetailV2Activity.this, 521, intent);
            }
        } else if (view.getAttachment().getFiletype().equals(""+net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_AUDIO)) {
            if (!new File(path).exists() && NetState.checkNet(HomeworkDetailV2Activity.this) == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_audio", false)) {
                DialogActivity.show(HomeworkDetailV2Activity.this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
            } else {
                Drawable drawable = imgs.get(uid);
                Bitmap bitmap = null;
                if (drawable != null) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                    if (bitmapDrawable != null) {
                        bitmap = bitmapDrawable.getBitmap();
                    }
                }
                net.fenrezo.xueletong.Activity.Preview.AudioPlayActivity.show(HomeworkDetailV2Activity.this, PREVIEW, path, "", uid,fid, "homework", vname, classes.get(uid), bitmap);
            }
        } else {
            if (!new File(path).exists() && NetState.checkNet(HomeworkDetailV2Activity.this) == 0 && !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_video", false)) {
                DialogActivity.show(HomeworkDetailV2Activity.this, ASK_DOWN, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
            } else {
                net.fenrezo.xueletong.Activity.Preview.VideoPlayActivity.show(HomeworkDetailV2Activity.this, PREVIEW, path, "", uid,fid, "homework");
            }
        }
    }

    //显示作业
    private class Task_GetDetail extends AsyncTask<String, String, RE_GetTaskDetailNew> {

        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected RE_GetTaskDetailNew doInBackground(String... params) {
            return API.getInstance().getTaskDetailNew(params[0], params[1]);//uid,taskid
        }

        @Override
        protected void onPostExecute(RE_GetTaskDetailNew result) {
            super.onPostExecute(result);
            // Stored even when null, so a failed load puts the screen back in the "not loaded"
            // state that the refresh listeners test for.
            re_getTaskDetail = result;
            // Both refresh spinners are stopped because either pull direction may have started
            // this load.
            if (result == null){
                Toast.makeText(HomeworkDetailV2Activity.this, "加载失败", Toast.LENGTH_SHORT).show();
                dismissLoadingDlg();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
            } else {
                // Any other type leaves the icon as it was.
                if (result.getTaskinfo().getType().equals("" + net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_PIC)) {
                    findViewById(R.id.homework_icon).setBackgroundResource(R.drawable.ic_home_pic);
                } else if (result.getTaskinfo().getType().equals("" + net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_AUDIO)) {
                    findViewById(R.id.homework_icon).setBackgroundResource(R.drawable.ic_home_audio);
                } else if (result.getTaskinfo().getType().equals("" + net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_VIDEO)) {
                    findViewById(R.id.homework_icon).setBackgroundResource(R.drawable.ic_home_video);
                }
                ((TextView) findViewById(R.id.homework_teacher)).setText("发布者：" + result.getTaskinfo().getRealname().replace("老师", "") + "老师");
                ((TextView) findViewById(R.id.homework_teacher)).setHint(result.getTaskinfo().getUserid());
                ((TextView) findViewById(R.id.homework_content_detail)).setText(Html.fromHtml(result.getTaskinfo().getContent()));
                ((TextView) findViewById(R.id.homework_content)).setText(TextUtil.getShortText(Html.fromHtml(result.getTaskinfo().getContent()).toString(), 30));
                ((TextView) findViewById(R.id.homework_content)).setHint(result.getTaskinfo().getTaskid());
                // An empty support list hides the task's like area; otherwise the short list is
                // shown and the full list stays collapsed.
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
                ((TextView) findViewById(R.id.homework_date)).setText(DateUtils.formatDateType2(result.getTaskinfo().getTime()));
                // Only the publisher sees the delete-task control.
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
                // The action bar shows for a type "2" user who owns the task, or for a type "1"
                // user whose gradeclass appears in the task's comma list. That test compares whole
                // entries.
                if (app.getUserInfo().getUsertype().equals("2") && re_getTaskDetail.getTaskinfo().getUserid().equals(app.getUserInfo().getUid())) {
                    findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
                } else if (app.getUserInfo().getUsertype().equals("1") && Arrays.asList(re_getTaskDetail.getTaskinfo().getGradeclass().split(",")).contains(app.getUserInfo().getGradeclass())) {
                    findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.action_bar).setVisibility(View.GONE);
                }

                // The attachment row is rebuilt on every load, so a refresh does not duplicate
                // views. With no attachments both the panel and the attachment button are hidden.
                if (result.getAttachments() != null && result.getAttachments().size() > 0) {
                    ((LinearLayout) findViewById(R.id.attachments_view)).removeAllViews();
                    findViewById(R.id.attachments_pan).setVisibility(View.VISIBLE);
                    for (Attachments attachments : result.getAttachments()){
                        AttachmentV2View attachmentView = ((AttachmentV2View) LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.item_attachment_small, null));
                        attachmentView.setData(attachments);
                        attachmentView.setOnAttachmentClickListener(HomeworkDetailV2Activity.this);
                        ((LinearLayout) findViewById(R.id.attachments_view)).addView(attachmentView);
                    }
                } else {
                    findViewById(R.id.attachments_pan).setVisibility(View.GONE);
                    findViewById(R.id.attachment).setVisibility(View.GONE);
                }
                ((TextView)findViewById(R.id.to)).setText("发布至："+result.getTaskinfo().getGradeclassname().replace(",","、") + "。");

                // Class ids and names are split in parallel and paired by index, so both comma
                // lists must have the same number of entries.
                String[] gc = result.getTaskinfo().getGradeclass().split(",");
                String[] gcn = result.getTaskinfo().getGradeclassname().split(",");
                ((LinearLayout)menu_class.findViewById(R.id.classes)).removeAllViews();
                // With several classes the title becomes tappable. The menu gets a first row whose
                // name is never set, followed by one row per class with the name as text and the
                // id as hint.
                if(gc!=null&&gc.length>1){
                    ((TextView)findViewById(R.id.tv_title)).setClickable(true);
                    ((LinearLayout)menu_class.findViewById(R.id.classes)).addView(LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.item_class_for_menu, null));
                    for (int i = 0;i<gc.length;i++){
                        View m = LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.item_class_for_menu, null);
                        ((TextView)m.findViewById(R.id.class_name)).setText(gcn[i]);
                        ((TextView)m.findViewById(R.id.class_name)).setHint(gc[i]);
                        ((LinearLayout)menu_class.findViewById(R.id.classes)).addView(m);
                    }
                }else if(gc.length==1){
                    ((TextView) findViewById(R.id.tv_title)).setClickable(false);
                    ((TextView) findViewById(R.id.tv_title)).setCompoundDrawables(null, null, null, null);
                    View m = LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.item_class_for_menu, null);
                    ((TextView) m.findViewById(R.id.class_name)).setText(gcn[0]);
                    ((TextView) m.findViewById(R.id.class_name)).setHint(gc[0]);
                    ((LinearLayout) menu_class.findViewById(R.id.classes)).addView(m);
                }
                // Called only after the header is filled, because Task_GetAnswers reads
                // re_getTaskDetail in its background step.
                getAnswers("0");
            }
        }
    }

    /**
     * The time argument only decides whether existing rows are cleared. The API call itself takes
     * the user id, task id and publisher id.
     */
    public class Task_GetAnswers extends AsyncTask<String, String, RE_GetUserTaskList> {
        private boolean isnew = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RE_GetUserTaskList doInBackground(String... params) {
            // Set in the background step and read in onPostExecute; AsyncTask makes values written
            // in doInBackground visible to onPostExecute.
            isnew = "0".equals(params[0]);
            return API.getInstance().getUserTaskList(app.getUserInfo().getUid(), re_getTaskDetail.getTaskinfo().getTaskid(), re_getTaskDetail.getTaskinfo().getUserid());//uid,taskid,userid
        }

        @Override
        protected void onPostExecute(RE_GetUserTaskList result) {
            super.onPostExecute(result);
            if (result != null) {
                if(isnew){
                    ((LinearLayout) findViewById(R.id.items)).removeAllViews();
                }
                // The distinct-user total and both class maps are rebuilt from this response
                // alone, even when old rows are kept.
                total = 0;
                itemsByGradeclass.clear();
                numByGradeclass.clear();
                Resources res = getResources();
                // Collects each distinct user id with its avatar URL and every head ImageView that
                // user owns, so one download fills all of that user's rows.
                GetHeadMessage m = new GetHeadMessage();
                for (Usertasks usertasks : result.getUsertasks()) {
                    if(!m.ids.contains(usertasks.getUserid()))
                        m.ids.add(usertasks.getUserid());
                    if(!classes.containsKey(usertasks.getUserid()))
                        classes.put(usertasks.getUserid(), usertasks.getGradeclassname());

                    View item = LayoutInflater.from(HomeworkDetailV2Activity.this).inflate(R.layout.line_homework_user, null);
                    ((TextView) item.findViewById(R.id.user_id)).setText(usertasks.getUserid());
                    ((TextView) item.findViewById(R.id.student_name)).setText(usertasks.getUsername());
                    ((TextView) item.findViewById(R.id.time)).setText(DateUtils.formatDateType1(usertasks.getTime()));
                    ((TextView) item.findViewById(R.id.user_id)).setText(usertasks.getUserid());
                    ((TextView) item.findViewById(R.id.homework_content)).setHint(usertasks.getTaskfileid());
                    String t = re_getTaskDetail.getTaskinfo().getType();
                    ((TextView) item.findViewById(R.id.homework_content)).setText(FileUtil.getFileSize(Long.parseLong(usertasks.getFilesize())));
                    if (t.equals("" + net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_PIC)) {
                        ((TextView) item.findViewById(R.id.homework_content)).setBackgroundColor(Color.parseColor("#66d4f3"));
                        ((TextView) item.findViewById(R.id.homework_content)).setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_photo_small), null, null, null);
                    } else if (t.equals("" + net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_AUDIO)) {
                        ((TextView) item.findViewById(R.id.homework_content)).setBackgroundColor(Color.parseColor("#fcbc4d"));
                        ((TextView) item.findViewById(R.id.homework_content)).setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_audio_small), null, null, null);
                    } else if (t.equals("" + net.fenrezo.xueletong.Activity.Preview.SelectClassActivity.H_VIDEO)) {
                        ((TextView) item.findViewById(R.id.homework_content)).setBackgroundColor(Color.parseColor("#f58c85"));
                        ((TextView) item.findViewById(R.id.homework_content)).setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_video_small), null, null, null);
                    }

                    if (usertasks.getSupportlist().equals("")) {
                        item.findViewById(R.id.zan_ic).setVisibility(View.GONE);
                        ((TextView) item.findViewById(R.id.zan_person)).setVisibility(View.GONE);
                        ((TextView) item.findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                    } else {
                        item.findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
                        ((TextView) item.findViewById(R.id.zan_person)).setVisibility(View.VISIBLE);
                        ((TextView) item.findViewById(R.id.zan_person_total)).setVisibility(View.GONE);
                    }
                    ((TextView) item.findViewById(R.id.zan_person)).setText(TextUtil.getNameByNum(usertasks.getSupportlist(), 2, false, usertasks.getSupportnum()));
                    ((TextView) item.findViewById(R.id.zan_person_total)).setText(TextUtil.getNameByNum(usertasks.getSupportlist(), 0, true, usertasks.getSupportnum()));
                    if (usertasks.getComment().equals("")) {
                        ((TextView) item.findViewById(R.id.dianping)).setVisibility(View.GONE);
                    } else {
                        ((TextView) item.findViewById(R.id.dianping)).setVisibility(View.VISIBLE);
                        ((TextView) item.findViewById(R.id.dianping)).setText(re_getTaskDetail.getTaskinfo().getRealname()+"老师点评：" + usertasks.getComment());
                    }
                    // The divider is shown only when the row has both a comment and a visible like
                    // list.
                    if(item.findViewById(R.id.dianping).getVisibility()==View.VISIBLE&&(item.findViewById(R.id.zan_person).getVisibility() == View.VISIBLE||item.findViewById(R.id.zan_person_total).getVisibility()==View.VISIBLE)){
                        item.findViewById(R.id.zan_line).setVisibility(View.VISIBLE);
                    }else {
                        item.findViewById(R.id.zan_line).setVisibility(View.GONE);
                    }
                    if (usertasks.getSupport().equals("1")) {
                        item.findViewById(R.id.btn_zan).setVisibility(View.GONE);
                        item.findViewById(R.id.btn_zan_un).setVisibility(View.VISIBLE);
                    } else {
                        item.findViewById(R.id.btn_zan).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.btn_zan_un).setVisibility(View.GONE);
                    }
                    // Only the task publisher can comment, while the answer's owner or the
                    // publisher can delete it.
                    if (re_getTaskDetail.getTaskinfo().getUserid().equals(app.getUserInfo().getUid())) {
                        item.findViewById(R.id.btn_dianping).setVisibility(View.VISIBLE);
                    } else {
                        item.findViewById(R.id.btn_dianping).setVisibility(View.GONE);
                    }
                    if (usertasks.getUserid().equals(app.getUserInfo().getUid())||re_getTaskDetail.getTaskinfo().getUserid().equals(app.getUserInfo().getUid())) {
                        item.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                    } else {
                        item.findViewById(R.id.delete).setVisibility(View.GONE);
                    }
                    // When a thumbnail URL exists, a separate image load fills the preview and it
                    // replaces the file-size label.
                    if (!TextUtils.isEmpty(usertasks.getSmallurl())) {
                        new Task_GetImage((ImageView) item.findViewById(R.id.preview_image), usertasks.getSmallurl()).execute();
                        item.findViewById(R.id.preview_image).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.homework_content).setVisibility(View.GONE);
                    }

                    // Only a user's first row counts toward total and numByGradeclass, so both
                    // count people, not answers. Example: user A with two answers in C1 and user B
                    // with one in C1 give total 2 and C1 = 2. Later rows only add their head view
                    // to that user's list.
                    if(!m.views.containsKey(usertasks.getUserid())){
                        total++;
                        List<ImageView> _views = new LinkedList<>();
                        _views.add((ImageView) item.findViewById(R.id.head));
                        m.views.put(usertasks.getUserid(),_views);
                        m.urls.put(usertasks.getUserid(),usertasks.getHead());
                        if(numByGradeclass.containsKey(usertasks.getGradeclassname())){
                            Integer n = numByGradeclass.get(usertasks.getGradeclassname());
                            n++;
                            numByGradeclass.remove(usertasks.getGradeclassname());
                            numByGradeclass.put(usertasks.getGradeclassname(), n);
                        }else {
                            numByGradeclass.put(usertasks.getGradeclassname(), 1);
                        }
                    }else {
                        List<ImageView> _views = m.views.get(usertasks.getUserid());
                        if (_views != null) {
                            _views.add((ImageView) item.findViewById(R.id.head));
                        }
                    }
                    // Every row, repeats included, is grouped under its class name so the filter
                    // can hide or show all of them.
                    if(itemsByGradeclass.containsKey(usertasks.getGradeclassname())){
                        List<View> _views = itemsByGradeclass.get(usertasks.getGradeclassname());
                        if(_views!=null){
                            _views.add(item);
                        }
                    }else {
                        List<View> _views = new LinkedList<>();
                        _views.add(item);
                        itemsByGradeclass.put(usertasks.getGradeclassname(), _views);
                    }

                    ((LinearLayout) findViewById(R.id.items)).addView(item);
                }

                // Stored so onDestroy can cancel the download.
                task_getHead = new Task_GetHead();
                task_getHead.execute(m);

                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();

                // Applies the current class filter to the new rows, updates the participant count
                // and closes the loading dialog.
                new Task_DisplayAnswers().execute();
            } else {
                // On failure the existing rows stay as they were; only the dialog and the spinners
                // are closed.
                dismissLoadingDlg();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
            }
        }
    }

    /**
     * Carries views, urls and ids from Task_GetAnswers to Task_GetHead. ids keeps the order of
     * first appearance and has no duplicates.
     */
    private class GetHeadMessage {
        public HashMap<String, List<ImageView>> views = new HashMap<>();
        public HashMap<String, String> urls = new HashMap<>();
        public List<String> ids = new LinkedList<>();
    }

    /**
     * Downloads each avatar in turn into its own loaded map off the main thread. It merges that
     * map into imgs and sets the images only in onPostExecute, so imgs is touched only on the main
     * thread.
     */
    private class Task_GetHead extends AsyncTask<GetHeadMessage, GetHeadMessage, GetHeadMessage> {
        private HashMap<String, Drawable> loaded = new HashMap<String, Drawable>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected GetHeadMessage doInBackground(GetHeadMessage... params) {
            GetHeadMessage m = params[0];
            for (int i=0;i<m.ids.size();i++){
                String id = m.ids.get(i);
                String url = m.urls.get(id);
                // Users with no avatar URL are skipped, yet the lookup below still applies any
                // avatar imgs already holds for them.
                if(url!=null&&!url.equals("")){
                    Drawable head = ImageUtils.getWebImage(url, -1, -1);
                    loaded.put(id, head);
                }
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(GetHeadMessage m) {
            super.onPostExecute(m);
            imgs.putAll(loaded);
            for (int i=0;i<m.ids.size();i++){
                String id = m.ids.get(i);
                Drawable head = imgs.get(id);
                // A user with no avatar in imgs keeps whatever image the row layout shows.
                if (head != null) {
                    List<ImageView> views = m.views.get(id);
                    if (views != null) {
                        for (ImageView view : views) {
                            view.setImageDrawable(head);
                        }
                    }
                }
            }
        }
    }

    /**
     * Number of distinct answering users in the last loaded list, shown when no class filter is
     * set.
     */
    int total = 0;

    /**
     * The background step only turns an empty GCN into "全部班级". The row visibility changes happen
     * in onPostExecute because views must be touched on the main thread.
     */
    public class Task_DisplayAnswers extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            if(TextUtils.isEmpty(GCN)){
                GCN = "全部班级";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            for (String key:itemsByGradeclass.keySet()){
                List<View> views = itemsByGradeclass.get(key);
                for(View view:views){
                    // A row is hidden only when a specific class is selected and the row's class
                    // differs. Example: with GCN "C1", rows grouped under "C2" are hidden and "C1"
                    // rows are shown.
                    if(!key.equals(GCN)&&!GCN.equals("全部班级")){
                        view.setVisibility(View.GONE);
                    }else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
            if(GCN.equals("全部班级")){
                ((TextView)findViewById(R.id.users_num)).setText(total+"人参与");
            }else {
                // A class with no answers yet shows 0 participants instead of failing on a null
                // count.
                Integer integer = numByGradeclass.get(GCN);
                if(integer==null)
                    integer=0;
                ((TextView)findViewById(R.id.users_num)).setText(integer+"人参与");
            }
            // Closes the dialog opened when the task load began.
            dismissLoadingDlg();
        }
    }

    /**
     * Loads one thumbnail for one row. The result is set even when it is null, which leaves the
     * ImageView empty.
     */
    public class Task_GetImage extends AsyncTask<String, String, Drawable> {
        ImageView imageView;
        String url;
        public Task_GetImage(ImageView imageView,String url){
            this.imageView = imageView;
            this.url = url;
        }
        @Override
        protected Drawable doInBackground(String... strings) {
            return ImageUtils.getWebImage(url,-1,-1);
        }
        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            imageView.setImageDrawable(drawable);
        }
    }
}
