/*
 * Uploads a list of UploadMessage items one at a time through UploadAsyncTask, showing per-file
 * progress, and returns the comma-joined fids of successful uploads to the caller. show() stores
 * the list in a static field before starting the activity, and onCreate copies it onto a stack.
 * TryToStartUpload starts a task only when none is held. The handler reacts to the task's reports:
 * on error or success it drops the task and calls TryToStartUpload again. Successes are also
 * recorded in the app's file cache. When the stack is empty, the result code is the number of
 * items popped and the intent carries "ids".
 */
package net.fenrezo.shisheng.Activity.Upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.IxAsyncTask.UploadAsyncTask;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.utils.DateUtils;

public class UploadActivity extends BaseActivity {

    /**
     * Static so show() can hand the list over before the activity exists; onCreate reads it, so
     * show must assign it first.
     */
    public static List<UploadMessage>messages=new LinkedList<UploadMessage>();
    public static int ASK_RETURN=2;

    /**
     * Pending items; onCreate pushes them in list order, so pop returns the last list item first,
     * e.g. [a, b, c] uploads c, then b, then a.
     */
    private Stack<UploadMessage> waiteforupload=new Stack<UploadMessage>();
    /**
     * Number of messages captured in onCreate; total minus the stack size is how many have been
     * popped, which drives the "n/total" label and the result codes.
     */
    private int total=0;

    private UploadAsyncTask uploadAsyncTask=null;
    /**
     * fids of successful uploads, kept free of duplicates and joined with commas when the stack
     * runs out.
     */
    private List<String> success_ids=new LinkedList<String>();

    public static void show(Activity activity, int requestCode, List<UploadMessage> messages) {
        Intent intent = new Intent();
        intent.setClass(activity, UploadActivity.class);
        UploadActivity.messages = messages;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_download);


        total=messages.size();
        for(int i=0;i<messages.size();i++){
            waiteforupload.push(messages.get(i));
        }
        TryToStartUpload();
    }

    /**
     * Does nothing while a live task is held or after the user confirmed leaving, so it can be
     * called after every completion without starting two uploads at once.
     */
    private void TryToStartUpload() {
        if((uploadAsyncTask==null || uploadAsyncTask.isCancelled())&&!isclose){
            if(waiteforupload.size()>0){
                UploadMessage msg=waiteforupload.pop();
                ((TextView) findViewById(R.id.percent)).setText( "0%");
                ((TextView) findViewById(R.id.num)).setText( String.valueOf(total-waiteforupload.size())+"/"+ String.valueOf(total));
                // handleMessage drops any message whose what is not 114, so this code ties the
                // task's reports to this handler.
                msg.requestCode=114;
                msg.handler=handler;
                msg.context=this;

                uploadAsyncTask=new UploadAsyncTask();
                uploadAsyncTask.execute(msg);

            }else{

               final String _ids;
                String ids= "";
                // Joins the fids with commas, e.g. [a, b] gives "a,b"; no successes gives an empty
                // string.
                for (int i=0;i<success_ids.size();i++){
                    if(!ids.equals("")){
                        ids+=",";
                    }
                    ids+=success_ids.get(i);
                }
                _ids=ids;
                Intent intent = getIntent();
                intent.putExtra("ids",_ids);
                // The stack is empty here, so the code equals total (e.g. 3 for three items)
                // whatever their outcome; the success list travels in "ids".
                this.setResult(total-waiteforupload.size(), intent);

                this.finish();
            }
        }
    }

    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(!(msg.what==114 && msg.obj!=null))return;
            UploadMessage m = (UploadMessage)msg.obj;
            // The failed item was already popped, so it is not retried.
            if(m.result==UploadAsyncTask.FILE_UPLOAD_ERROR){//取消当前任务，开始下一个上传

                if(uploadAsyncTask!=null)uploadAsyncTask.cancel(true);
                uploadAsyncTask=null;
                TryToStartUpload();
            }else if(m.result==UploadAsyncTask.FILE_UPLOAD_SUCCESS){
                //上传成功
                FileCache file=new FileCache();
                file.setPath( m.path);
                file.setUid( m.uid);
                file.setFid(m.fid);
                file.setPreview(m.previewtype);
                file.setType(m.type);
                file.setUrl(m.url);
                file.setAname(m.unitname);
                file.setAid(m.tid);
                // With m.s the name is kept whole; otherwise it is cut at the last dot, e.g.
                // "notes.v2.pdf" becomes "notes.v2", and a name with no dot stays as is.
                if(m.s){
                    file.setName(m.name);
                }else{
                    int dot = m.name.lastIndexOf(".");
                    file.setName(dot >= 0 ? m.name.substring(0, dot) : m.name);
                }
                // Overwrites the type copied from m.type above.
                if(m.s){
                    file.setType("student");
                }else{
                    file.setType("teacher");
                }


                file.setPreview(m.previewtype);
                file.setTime(DateUtils.getNow());
                ((App)getApplicationContext()).add(file);
                if(!success_ids.contains(m.fid)) {
                    success_ids.add(m.fid);
                }

                // The next upload starts only when a task is still held.
                if(uploadAsyncTask!=null){
                    uploadAsyncTask.cancel(true);
                    uploadAsyncTask=null;
                    TryToStartUpload();
                }
            }else if(m.result==UploadAsyncTask.UPDATE_UPLOADINFO){
                //进度汇报
                if(findViewById(R.id.percent)!=null) {
                    // A zero position shows a waiting text; otherwise integer percent, e.g. poit
                    // 512 of size 2048 gives "25%".
                    if (m.poit==0) {
                        ((TextView) findViewById(R.id.percent)).setText("请稍等");
                    } else {
                        ((TextView) findViewById(R.id.percent)).setText((m.poit * 100 / m.size) + "%");
                    }
                }
            }
        }
    };

    /**
     * Leaves without the "ids" extra; the code counts items popped so far, including one still in
     * progress.
     */
    public void Back_OnClick(View view){
        this.setResult(total-waiteforupload.size());
        this.finish();
    }

    /**
     * Set only once the user confirms leaving; it stops TryToStartUpload from starting another
     * task.
     */
    private boolean isclose=false;
    @Override
    protected void onDestroy() {
        if(uploadAsyncTask!=null && !uploadAsyncTask.isCancelled()){
            uploadAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirm dialog instead of closing, and menu is swallowed; both return true,
        // other keys return false.
        boolean isfinsh = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {

            DialogActivity.show(this, ASK_RETURN, "提示", "您现在有上传任务，", "确定要离开吗？", "取消", -1, "确定", -1);
            isfinsh = true;
        } else if ((keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0)) {
            isfinsh = true;
        }
        return isfinsh;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 2 from the ASK_RETURN dialog ends the screen; any other answer lets the
        // uploads continue.
        if (requestCode == ASK_RETURN && resultCode == 2) {
            isclose=true;
            if (uploadAsyncTask != null && !uploadAsyncTask.isCancelled()) {
                uploadAsyncTask.cancel(true);
            }
            this.setResult(total-waiteforupload.size());
            this.finish();
        }
    }
}
