/*
 * Shows one video and offers actions on it: play a local file at once or fetch it first, upload
 * it, and rename, move to another directory or delete it on the server. The static show methods
 * pass six string extras that onCreate reads. Downloads and the directory change run in AsyncTask
 * subclasses that post their outcome to the handler field, which then updates the App object and
 * the VideoView on the main thread. The menu, dialog and edition screens all report back through
 * onActivityResult, which dispatches on the request codes declared below and ends the screen with
 * a distinct result code per action.
 */
package net.fenrezo.shisheng.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Homework.HomeworkDetailV2Activity;
import net.fenrezo.shisheng.Activity.Upload.SelectEditionActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.DialogEditActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.messages.DownloadMessage;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.FileCache;
import net.fenrezo.shisheng.utils.security.DES3;

public class VideoPlayActivity extends BaseActivity {
    
    /**
     * Request codes for screens started from here and message codes for the handler. DOWNED is
     * also stored as the request code in each DownloadMessage, so a finished download arrives in
     * the handler under that what value.
     */
    private static final int SELECT_EDITION=1;
    private static final int UPDATE = 2;
    private static final int DOWN = 3;
    private static final int DOWNED = 4;
    private static final int CHANGE = 5;
    /**
     * Request codes for the popup menu and for the rename and delete dialogs. onActivityResult
     * checks ACTION_DELETE and ACTION_RENAME before ACTION.
     */
    public static final int ACTION = 7772001;
    public static final int ACTION_RENAME = 7772002;
    public static final int ACTION_DELETE = 7772003;

    String path = "";
    String url="";
    String uid="";
    String fid="";
    String type="";
    String name="";
    /**
     * Set to false when onCreate starts a download, and onDestroy deletes the file at path while
     * it is false. Only the resource download branch sets it back to true, after a complete
     * transfer.
     */
    private boolean downed=true;
    /**
     * Directory id and name chosen in the edition screen. They are kept so the CHANGE handler can
     * record them in App once the server confirms the move.
     */
    private String unit_new="";
    private String unitname_new="";

    /**
     * Callers get one of these results: 0 on back, 1 after an upload or edition selection, 3 after
     * a directory change, 4 after a rename and 5 after a delete. onCreate dereferences type, path
     * and fid, so none of them may be null.
     */
    public static void show(Activity activity,int requesCode,String path,String url,String uid,String fid,
            String type,String name){
        Intent intent = new Intent();
        intent.putExtra("path",path);
        intent.putExtra("url",url);
        intent.putExtra("uid",uid);
        intent.putExtra("fid",fid);
        intent.putExtra("type",type);
        intent.putExtra("name",name);
        intent.setClass(activity, VideoPlayActivity.class);
        activity.startActivityForResult(intent,requesCode);
    }

    public static void show(Activity activity,int requesCode,String path,String url,String uid,String fid,
            String type){
        show(activity,requesCode,path,url,uid,fid,type,"");
    }

    /**
     * The handler is created with the activity on the main thread. Background tasks can therefore
     * post here and have the UI and App updates run on that thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what==CHANGE){
                // arg1 is 1 only when the server state was "1". On success the new directory is
                // recorded in App before result 3 is returned.
                if(msg.arg1==1) {
                    ((App) getApplicationContext()).Change(uid, fid, unit_new, unitname_new);
                    Toast.makeText(VideoPlayActivity.this,"修改目录成功",Toast.LENGTH_SHORT).show();
                    setResult(3);
                    finish();
                } else
                    Toast.makeText(VideoPlayActivity.this, "修改目录失败", Toast.LENGTH_SHORT).show();
            }else if(msg.what==DOWNED){
                // The download can finish after the layout is gone, and in that case its result is
                // dropped.
                if(findViewById(R.id.video_control) == null)
                    return ;

                // obj is the DownloadMessage handed to the task, and for non-resource types its
                // path has been replaced with the cache path. That path is stored in App and
                // played.
                DownloadMessage m = (DownloadMessage)msg.obj;

                ((App)getApplicationContext()).ChangeFilePath(uid,fid,m.path,"video");

                ((VideoView) findViewById(R.id.video_control)).setVideoPath(m.path);

                ((VideoView) findViewById(R.id.video_control)).setOnCompletionListener(
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // Brings back the play overlay when the video ends, so the user
                                // can start it again.
                                findViewById(R.id.video_start).setVisibility(View.VISIBLE);
                            }
                        });
            }else if(msg.what==UPDATE){

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ac_videoplay);

        Intent intent = this.getIntent();
        path = intent.getStringExtra("path");
        url = intent.getStringExtra("url");
        uid = intent.getStringExtra("uid");
        fid = intent.getStringExtra("fid");
        type = intent.getStringExtra("type");
        name=intent.getStringExtra("name");

        // Only resources show the change button, which opens the rename, move and delete menu.
        if(type.equals("resource")){
            findViewById(R.id.btn_change).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.btn_change).setVisibility(View.GONE);
        }

        // A non-empty path that exists is played at once. Otherwise a download starts when a file
        // id is known, and with neither nothing is loaded.
        if(!path.equals("") && new File(path).exists()) {
            ((VideoView) findViewById(R.id.video_control)).setVideoPath(path);

            ((VideoView) findViewById(R.id.video_control)).setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            findViewById(R.id.video_start).setVisibility(View.VISIBLE);
                        }
                    });
        }else if(!fid.equals("")){
            // Marks the file at path as incomplete, so onDestroy removes it if the download never
            // completes.
            downed=false;

            DownloadMessage msg = new DownloadMessage();

            msg.uid = uid;
            msg.fid = fid;
            msg.url = url;
            msg.path = path;
            msg.requestCode = DOWNED;
            msg.handler = handler;

            new DownloadAsyncTask().execute(msg);
        }
    }

    public void Back_OnClick(View view){
        setResult(0);
        finish();
    }

    /**
     * The menu returns 1 for rename, 2 for change directory and 3 for delete, and onActivityResult
     * handles these under ACTION.
     */
    public void ChangeUnit(View view){
        PopmenuActivity.show(this, ACTION,
                "", "", "重命名", -1, "修改目录", -1, "删除", -1, "取消", -1);
    }

    /**
     * Hides the play overlay while the video runs; the completion listener shows it again.
     */
    public void Start_OnClick(View view){
        findViewById(R.id.video_start).setVisibility(View.GONE);
        ((VideoView) findViewById(R.id.video_control)).start();
    }

    /**
     * Playback stops first. User type "1" hands the path to the homework screen's static handler,
     * if one exists, and returns 1. Other users pick an edition, and this screen returns 1 only
     * when the edition screen does.
     */
    public void UpLoad(View view){
        ((VideoView) findViewById(R.id.video_control)).stopPlayback();
        findViewById(R.id.video_start).setVisibility(View.VISIBLE);

        if(((App)getApplicationContext()).getUserInfo().getUsertype().equals("1")) {
            if(HomeworkDetailV2Activity.home_handler != null) {
                Message msg = HomeworkDetailV2Activity.home_handler.obtainMessage();
                msg.what = HomeworkDetailV2Activity.U_UPLOAD;
                msg.arg1 = SelectClassActivity.H_VIDEO;
                msg.obj = path;
                HomeworkDetailV2Activity.home_handler.sendMessage(msg);
            }
            setResult(1);
            finish();
        }else
            SelectEditionActivity.show(this,SELECT_EDITION,path,"video");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The delete confirmation dialog returns 2 when confirmed.
        if(requestCode==ACTION_DELETE && resultCode==2){
            new Task_DeleteResource().execute(uid, fid);
        }
        if(requestCode == ACTION_RENAME){
            // 编辑重命名弹窗
            if(resultCode == 2 && data != null) {
                String text = data.getStringExtra("text");
                String hint = data.getStringExtra("hint");
                // Renaming is skipped when the entered text still equals the hint.
                if(text != null && !text.equals(hint))
                    new ReName().execute(uid, text, fid);
            }
        }else if(requestCode == ACTION) {
            if (resultCode == 1) {
                // The edit dialog is prefilled with the current name, and its result comes back
                // under ACTION_RENAME.
                DialogEditActivity.show(this, ACTION_RENAME,
                        "重命名", "",
                        name, "取消", -1, "确定", -1);
            }else if (resultCode == 2) {
                SelectEditionActivity.show(this, CHANGE, "", "resource");
            }else if (resultCode == 3) {
                DialogActivity.show(this, ACTION_DELETE,
                        "删除确认", "你确定要删除吗？",
                        "", "取消", -1, "删除", -1);
            }
        }else if(requestCode==CHANGE){
            // Any returned data counts as a chosen directory; the result code is not checked.
            if(data != null) {
                unit_new = data.getStringExtra("unit");
                unitname_new=data.getStringExtra("unitname");
                new ChangeUnitAsyncTask().execute(uid,unit_new,fid);

                // This notifies the main tab screen with R_FRESHING as soon as the change request
                // starts, before its outcome is known.
                Message msg = new Message();
                msg.what = TabbedActivity.R_FRESHING;
                TabbedActivity.main_handler.sendMessage(msg);

            }

        }else if(requestCode==SELECT_EDITION){
            if(resultCode==1) {
                setResult(1);
                finish();
            }
        }else if(requestCode==DOWN){
            // Result 2 starts the same download as onCreate, and result 1 closes the screen.
            if(resultCode==2){
                DownloadMessage msg = new DownloadMessage();

                msg.uid = uid;
                msg.fid = fid;
                msg.url = url;
                msg.path = path;
                msg.requestCode = DOWNED;
                msg.handler = handler;

                new DownloadAsyncTask().execute(msg);
            }else if(resultCode==1){
                finish();
            }
        }
    }

    /**
     * Playback stops whenever the screen leaves the foreground; the play overlay is not restored
     * here.
     */
    @Override
    public void onPause() {
        ((VideoView) findViewById(R.id.video_control)).stopPlayback();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes a partly fetched file left at path by a download that never completed.
        if(!downed && new File(path).exists()){
            new File(path).delete();
        }
        super.onDestroy();
    }

    /**
     * Takes the user id, new directory id and file id in that order. It reports through the
     * handler with CHANGE rather than through onPostExecute.
     */
    public class ChangeUnitAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            Result result = API.getInstance().SetMyFileUnit(strings[0], strings[1], strings[2]);
            Message msg = handler.obtainMessage();
            msg.what=CHANGE;

            // arg1 carries success to the handler as 1 or failure as 0.
            if(result.getState().equals("1")){
                msg.arg1=1;
            }
            else{
                msg.arg1=0;
            }

            handler.sendMessage(msg);

            return null;
        }
    }

    /**
     * Shows a loading dialog around a download. The result reaches the handler under
     * m.requestCode, and onPostExecute only closes the dialog. Resources are fetched with
     * HttpURLConnection into the given path; other types go to a cache file named from the user
     * and file ids.
     */
    public class DownloadAsyncTask extends AsyncTask<DownloadMessage, DownloadMessage, DownloadMessage> {

        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(DownloadMessage result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
        }

        @Override
        protected DownloadMessage doInBackground(DownloadMessage... downloadMessages) {
            DownloadMessage m = downloadMessages[0];

            if(type.equals("resource")){
                // Without a target path, a resource download returns before the handler is
                // notified.
                if(m.path.equals(""))
                    return null;

                try {
                    // The body is written to path plus ".tmp" and renamed to path only after the
                    // whole stream has been copied.
                    File file = new File(m.path + ".tmp");
                    new File(file.getPath()).mkdirs();

                    URL Url = new URL(url);
                    HttpURLConnection httpConn = (HttpURLConnection) Url.openConnection();
                    httpConn.setDoOutput(false);
                    httpConn.setDoInput(true);
                    httpConn.setUseCaches(false);
                    // Connect timeout is 50 s and read timeout is 20 s.
                    httpConn.setConnectTimeout(50000);
                    httpConn.setReadTimeout(20000);
                    httpConn.setRequestMethod("GET");
                    httpConn.setRequestProperty("Content-Type", "application/octet-stream");

                    int responseCode = httpConn.getResponseCode();

                    // Any status other than 200 writes nothing and leaves downed false, but the
                    // handler is still notified below.
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        InputStream inStream = httpConn.getInputStream();
                        try {
                            if(file.exists())
                                file.delete();
                            FileOutputStream fo = new FileOutputStream(file);
                            try {
                                byte[] buffer = new byte[1024];
                                int count;
                                while ((count = inStream.read(buffer, 0, buffer.length)) != -1) {
                                    fo.write(buffer, 0, count);
                                }
                            } finally {
                                fo.close();
                            }
                        } finally {
                            inStream.close();
                        }
                        // Marks completion so that onDestroy keeps the file.
                        downed = true;
                        file.renameTo(new File(m.path));
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    // The cache file is named from the ids. For example, uid "12" and fid "34"
                    // give 12_34.mp4 under FileCache.initPath().
                    m.path = FileCache.initPath()+"/"+m.uid+"_"+m.fid+".mp4";
                    File file = new File(m.path);
                    String[] tArray = new String[2];
                    tArray[0] = m.uid;
                    tArray[1] = m.fid;
                    // The two ids are joined with "$", DES3-encoded and then URL-encoded.
                    String Sign = DES3.des3Encode(tArray, "$");
                    Sign = URLEncoder.encode(Sign);
                    String sUrl = url;
                    // The url passed in is used when present; otherwise one is built from uid and
                    // fid.
                    if(TextUtils.isEmpty(sUrl)){
                        sUrl = String.format("http://files.example/v2/ShowFile?UserID=%s&TFID=%s&sign=1", m.uid, m.fid, Sign);
                    }

                    URL Url = new URL(sUrl);

                    // The content is cast to an InputStream. A null result returns before the
                    // handler is notified.
                    Object o = Url.getContent();
                    if (o == null) return null;
                    InputStream is = (InputStream) o;

                    if (!new File(file.getParent()).exists())
                        new File(file.getParent()).mkdirs();

                    // The stream is copied to a ".temp" sibling and renamed to the cache name once
                    // fully written.
                    File temp = new File(m.path + ".temp");
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(temp);
                        try {
                            int n;
                            byte[] buffer = new byte[1024];
                            while ((n = is.read(buffer, 0, 1024)) > 0) {
                                fileOutputStream.write(buffer, 0, n);
                                fileOutputStream.flush();
                            }
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        is.close();
                    }

                    temp.renameTo(file);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // This runs after a completed copy and also after a caught IOException. msg.obj
            // carries m with its final path.
            if(m.handler!=null){
                Message msg = m.handler.obtainMessage();

                msg.what= m.requestCode;
                msg.obj = m;

                m.handler.sendMessage(msg);
            }

            return null;
        }
    }

    /**
     * Takes the user id and file id. A result state of "1" means deleted, and the screen then
     * returns 5.
     */
    private class Task_DeleteResource extends AsyncTask<String, String, Result> {

        @Override
        protected Result doInBackground(String... strings) {
            return API.getInstance().DelMyFileName(strings[0], strings[1]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            displayLoadingDlg("删除中...");
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            if (result.getState().equals("1")) {
                setResult(5);
                finish();
            } else
                Toast.makeText(VideoPlayActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the user id, new name and file id. The name is kept in _name so onPostExecute can
     * record it in App after the server confirms, and the screen then returns 4.
     */
    public class ReName extends AsyncTask<String, String, Result> {
        String _name = "";

        @Override
        protected Result doInBackground(String... strings) {
            _name = strings[1];
            Result result = API.getInstance().SetMyFileName(strings[0], strings[1], strings[2]);
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result.getState().equals("1")) {
                ((App) getApplicationContext()).rename(uid, fid, _name);
                setResult(4);
                finish();
            } else
                Toast.makeText(VideoPlayActivity.this, "重命名失败", Toast.LENGTH_SHORT).show();
        }
    }

}
