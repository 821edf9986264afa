/*
 * Plays one audio file with a countdown of the time left, and for items of type resource offers
 * rename, move to another directory and delete through a popup menu. show packs the arguments into
 * Intent extras that onCreate reads. If the local file exists the MediaPlayer is prepared at once;
 * otherwise DownloadAsyncTask fetches the file and posts DOWNED to the handler, which prepares the
 * player. A Timer posts UPDATE every 9 ms so the handler can refresh the countdown on the main
 * thread. Server calls run in AsyncTasks and report back through setResult codes 3 (directory
 * changed), 4 (renamed), 5 (deleted) and 1 (edition chosen) before the screen finishes.
 */
package net.fenrezo.shisheng.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.shisheng.Activity.BaseActivity;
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

public class AudioPlayActivity extends BaseActivity {

    /**
     * Public request codes for the operation menu and for its rename and delete follow-up dialogs,
     * all handled in onActivityResult.
     */
    public static final int ACTION = 7772001;
    public static final int ACTION_RENAME = 7772002;
    public static final int ACTION_DELETE = 7772003;

    /**
     * These private codes serve as request codes (SELECT_EDITION, DOWN, CHANGE) and as
     * Message.what values for the handler (UPDATE, DOWNED, CHANGE), so CHANGE is used both ways.
     */
    private static final int SELECT_EDITION = 1;
    private static final int UPDATE = 2;
    private static final int DOWN = 3;
    private static final int DOWNED = 4;
    private static final int CHANGE = 5;
    String path = "";
    String url = "";
    String uid = "";
    String fid = "";
    String type = "";
    String name = "";
    String cla = "";
    Bitmap head = null;
    MediaPlayer player = null;
    Timer timer = null;
    TimerTask task = null;

    /**
     * False while a download started from this screen has not finished writing; onDestroy then
     * deletes the file at path.
     */
    private boolean downed = true;
    /**
     * Set in onDestroy so that a download finishing afterwards does not create a player for a
     * closed screen.
     */
    private boolean destroyed = false;

    /**
     * Directory id and name chosen in SelectEditionActivity. They are kept until the CHANGE
     * message confirms the server update, and are then written to App.
     */
    private String unit_new = "";
    private String unitname_new = "";


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, the main thread; the Timer and AsyncTask threads post here so that
     * views are only touched on that thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == CHANGE){
                // arg1 is 1 only when ChangeUnitAsyncTask received state "1" from the server.
                if(msg.arg1 == 1){
                    ((App)getApplicationContext()).Change(uid, fid, unit_new, unitname_new);

                    Toast.makeText(AudioPlayActivity.this, "修改目录成功", Toast.LENGTH_SHORT).show();
                    // Result code 3 tells the caller that the file moved to another directory.
                    setResult(3);
                    finish();
                }else{
                    Toast.makeText(AudioPlayActivity.this, "修改目录失败", Toast.LENGTH_SHORT).show();
                }
            }else if(msg.what == DOWNED){
                // The DownloadMessage carries the final local path that DownloadAsyncTask wrote
                // to.
                DownloadMessage m = (DownloadMessage)msg.obj;
                ((App)getApplicationContext()).ChangeFilePath(uid, fid, m.path, "audio");
                // The new path is passed to App before this check, so that step happens even when
                // the screen has already closed.
                if(destroyed)
                    return;
                // Same preparation as in onCreate. On IOException the player is released and left
                // null, so Play_OnClick shows a toast instead of playing.
                player = new MediaPlayer();
                try{
                    player.setDataSource(m.path);
                    player.prepare();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            findViewById(R.id.btn_audio_pause).setVisibility(View.GONE);
                            findViewById(R.id.btn_audio_play).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.audio_duration)).setText(String.format("00:00:00"));
                        }
                    });
                    ((TextView)findViewById(R.id.audio_duration)).setText(getTime(player.getDuration()));
                }catch (IOException e){
                    e.printStackTrace();
                    player.release();
                    player = null;
                }

                // The timer starts even if preparation failed, because the UPDATE branch skips its
                // work while player is null.
                task =  new TimerTask() {
                    public void run() {
                        update();
                    }
                };
                timer = new Timer();
                // Fires every 9 ms on the Timer's own thread; update only posts a message and
                // leaves view changes to the handler.
                timer.schedule(task, 9, 9);
            }else if(msg.what == UPDATE){
                if(player != null && player.isPlaying()){
                    // Remaining milliseconds. For example, a duration of 90000 and a position of
                    // 30000 give 60000, shown as 00:01:00.
                    int n = player.getDuration() - player.getCurrentPosition();
                    ((TextView)findViewById(R.id.audio_duration)).setText(getTime(n));
                }
            }
        }
    };

    /**
     * Starts the player for a result. head is added only when non-null, because onCreate uses its
     * presence to decide whether the info row is shown.
     */
    public static void show(Activity activity, int requestCode, String path, String url, String uid, String fid, String type, String name, String cla, Bitmap head){
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("url", url);
        intent.putExtra("uid", uid);
        intent.putExtra("fid", fid);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("class", cla);
        if(head != null)
            intent.putExtra("head", head);
        intent.setClass(activity, AudioPlayActivity.class);

        activity.startActivityForResult(intent, requestCode);
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ac_audioplay);

        // The upload button is hidden here, and no code in this class makes it visible again.
        findViewById(R.id.btn_audio_upload).setVisibility(View.INVISIBLE);

        // path, type and fid are later compared with equals, so the caller must supply these
        // extras non-null.
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        url = intent.getStringExtra("url");
        uid = intent.getStringExtra("uid");
        fid = intent.getStringExtra("fid");
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        cla = intent.getStringExtra("class");
        head = intent.getParcelableExtra("head");

        if(head != null){
            findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.head)).setImageBitmap(head);
            ((TextView)findViewById(R.id.name)).setText(name);
            ((TextView)findViewById(R.id.class_name)).setText(cla);
        }else{
            findViewById(R.id.info_layout).setVisibility(View.GONE);
        }

        if(type.equals("resource")){//资源可以修改
            findViewById(R.id.btn_change).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.btn_change).setVisibility(View.GONE);
        }

        // An empty path, or a path with no file on disk, falls through to the download branch.
        if(!path.equals("")&&new File(path).exists()){
            player = new MediaPlayer();
            try{
                player.setDataSource(path);
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        findViewById(R.id.btn_audio_pause).setVisibility(View.GONE);
                        findViewById(R.id.btn_audio_play).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.audio_duration)).setText(String.format("00:00:00"));
                    }
                });
                ((TextView)findViewById(R.id.audio_duration)).setText(getTime(player.getDuration()));
            }catch (IOException e){
                e.printStackTrace();
                player.release();
                player = null;
            }

            task =  new TimerTask() {
                public void run() {
                    update();
                }
            };
            timer = new Timer();
            timer.schedule(task, 9, 9);
        }else{
            // Without a fid there is nothing to download, and the player stays null.
            if(!fid.equals("")){
                // Cleared until the download completes, so leaving early removes a partial file at
                // path.
                downed = false;
                DownloadMessage msg = new DownloadMessage();
                msg.uid = uid;
                msg.fid = fid;
                msg.url = url;
                msg.path = path;
                // DOWNED becomes msg.what of the message the task posts back to handler.
                msg.requestCode = DOWNED;
                msg.handler = handler;
                new AudioPlayActivity.DownloadAsyncTask().execute(msg);
            }
        }
    }

    /**
     * Click handler from the layout. Menu result codes 1, 2 and 3 lead to rename, change directory
     * and delete in onActivityResult.
     */
    public void ChangeUnit(View view){
        PopmenuActivity.show(AudioPlayActivity.this, ACTION, "", "", "重命名", -1, "修改目录", -1, "删除", -1, "取消", -1);
    }

    /**
     * Called on the Timer thread, so it only posts UPDATE and never touches views itself.
     */
    public void update(){
        Message msg = handler.obtainMessage();
        msg.what = UPDATE;
        handler.sendMessage(msg);
    }

    /**
     * Cancels the timer and task so no more ticks are posted, releases the player and returns
     * RESULT_CANCELED; the back key in onKeyDown repeats these steps.
     */
    public void Back_OnClick(View view){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
        if(player != null){
            player.release();
            player = null;
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * player is null when no file could be prepared; otherwise the tapped play button hides and
     * the pause button shows.
     */
    public void Play_OnClick(View view){
        if(player == null){
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
        }else{
            view.setVisibility(View.INVISIBLE);
            player.start();
            findViewById(R.id.btn_audio_pause).setVisibility(View.VISIBLE);
        }
    }

    public void Pause_OnClick(View view){
        if(player == null){
            // onPause passes a null view, so no toast appears when pausing from the lifecycle.
            if(view != null)
                Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
        }else{
            findViewById(R.id.btn_audio_pause).setVisibility(View.GONE);
            player.pause();
            findViewById(R.id.btn_audio_play).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy(){
        destroyed = true;
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }
        // Deletes the file at path while downed is still false, so an unfinished download is not
        // left on disk.
        if(!downed)
            if(new File(path).exists())
                new File(path).delete();
        super.onDestroy();
    }

    /**
     * Formats milliseconds as hh:mm:ss. For example, 3723000 gives 3723 s: hh is 1, padded to 01;
     * mm is 62 % 60 = 2; ss is 3; the result is 01:02:03. Hours of 100 or more are printed at full
     * width.
     */
    public String getTime(int n){
        String hh = (n/1000/60/60) + "";
        if(hh.length() == 1)
            hh = "0" + hh;
        int ss = n/1000%60;
        int mm = n/1000/60%60;
        return String.format("%s:%02d:%02d", hh, mm, ss);
    }

    private String new_name = "";

    //编辑删除
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // ACTION_DELETE is tested on its own; the other request codes form one else-if chain
        // below.
        if(requestCode == ACTION_DELETE ){//删除确认结果
            if(resultCode == 2) {//确定删除
                new Task_DeleteResource().execute(uid, fid);
            }
        }

        if(requestCode == ACTION_RENAME){//重命名编辑结果
            if(resultCode == 2){
                if(data != null){
                    String text = data.getStringExtra("text");
                    String hint = data.getStringExtra("hint");
                    if(text != null && !text.equals(hint)){
                        // Runs only when the edited text differs from the hint, so an unchanged
                        // name makes no server call. The arguments are uid, new name and fid, in
                        // the order ReName passes them to SetMyFileName.
                        new ReName().execute(uid, text, fid);
                    }
                }
            }
        }else if(requestCode == ACTION){//操作菜单
            if(resultCode == 1) {
                DialogEditActivity.show(AudioPlayActivity.this, ACTION_RENAME, "重命名", "", name, "取消", -1, "确定", -1);
            }else if(resultCode == 2){
                // The directory chosen there comes back under request code CHANGE.
                SelectEditionActivity.show(AudioPlayActivity.this, CHANGE, "", "resource");
            }else if(resultCode == 3){
                DialogActivity.show(AudioPlayActivity.this, ACTION_DELETE, "删除确认", "你确定要删除吗？", "", "取消", -1, "删除", -1);
            }
        }else if(requestCode == CHANGE){
            if(data != null){
                // Kept in fields because the handler needs them when the server reply arrives.
                unit_new = data.getStringExtra("unit");
                unitname_new = data.getStringExtra("unitname");
                new AudioPlayActivity.ChangeUnitAsyncTask().execute(uid, unit_new, fid);

                // The refresh request goes to TabbedActivity right away, before the server has
                // answered.
                Message msg = new Message();
                msg.what = TabbedActivity.R_FRESHING;
                TabbedActivity.main_handler.sendMessage(msg);
            }
        }else if(requestCode == SELECT_EDITION){
            // Result 1 from the edition picker is passed straight on to the caller.
            if(resultCode == 1) {
                setResult(1);
                finish();
            }
        }else if(requestCode == DOWN){
            // Result 2 starts the same download as onCreate; result 1 closes the screen.
            if(resultCode == 2){
                DownloadMessage msg = new DownloadMessage();
                msg.uid = uid;
                msg.fid = fid;
                msg.url = url;
                msg.path = path;
                msg.requestCode = DOWNED;
                msg.handler = handler;
                new AudioPlayActivity.DownloadAsyncTask().execute(msg);
            }else if(resultCode == 1){
                finish();
            }
        }
    }

    //编辑重命名
    public class ReName extends AsyncTask<String, String, Result> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        String _name = "";
        @Override
        protected Result doInBackground(String... strings) {
            _name = strings[1];
            return API.getInstance().SetMyFileName(strings[0], strings[1], strings[2]);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // State "1" means success: the new name is stored in App, result 4 is returned and the
            // screen closes.
            if(result.getState().equals("1")){
                ((App)getApplicationContext()).rename(uid, fid, _name);
                setResult(4);
                finish();
            }else{
                Toast.makeText(AudioPlayActivity.this, "重命名失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The task's result is always null. A successful download is reported only through the handler
     * message at the end of doInBackground; each failure returns early without a message, which
     * leaves the player null.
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

            // Resource files are fetched from url into m.path; other types go into a cache file
            // named from uid and fid.
            if(type.equals("resource")){
                if(m.path.equals(""))
                    return null;

                try{
                    // The data goes to a .tmp file first and is renamed to m.path only after the
                    // whole body has been written, so the final name never points at a
                    // half-written file.
                    File file = new File(m.path + ".tmp");
                    new File(file.getPath()).mkdirs();

                    URL Url = new URL(url);
                    HttpURLConnection httpConn = (HttpURLConnection) Url.openConnection();
                    httpConn.setDoOutput(false);
                    httpConn.setDoInput(true);
                    httpConn.setUseCaches(false);

                    // Allows 50 s to connect and 20 s between reads; a timeout throws IOException
                    // and ends the task without a message.
                    httpConn.setConnectTimeout(50000);
                    httpConn.setReadTimeout(20000);

                    httpConn.setRequestMethod("GET");
                    httpConn.setRequestProperty("Content-Type", "application/octet-stream");

                    int responseCode = httpConn.getResponseCode();

                    // Any status other than 200 returns null without posting DOWNED.
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        InputStream inStream = httpConn.getInputStream();
                        if (file.exists())
                            file.delete();

                        FileOutputStream fo = new FileOutputStream(file);
                        try{
                            byte[] buffer = new byte[1024];
                            int count;
                            while ((count = inStream.read(buffer, 0, 1024)) != -1) {
                                fo.write(buffer, 0, count);
                            }
                        }finally{
                            fo.close();
                            inStream.close();
                            httpConn.disconnect();
                        }
                        // Set only after the body is complete, so onDestroy keeps the file.
                        downed = true;

                        file.renameTo(new File(m.path));
                    }else{
                        return null;
                    }
                }catch (MalformedURLException e){
                    e.printStackTrace();
                    return null;
                }catch (IOException e){
                    e.printStackTrace();
                    return null;
                }
            }else{
                try{
                    // The local path is rebuilt here, so the DOWNED message carries this cache
                    // path rather than the one passed in.
                    m.path = FileCache.initPath() + "/" + m.uid + "_" + m.fid + ".mp3";
                    File file = new File(m.path);

                    // Sign is built from uid and fid with DES3.des3Encode and then URL-encoded.
                    String Sign = DES3.des3Encode(new String[]{m.uid, m.fid}, "$");
                    Sign = URLEncoder.encode(Sign);
                    String sUrl = url;
                    // A fallback address is built from uid and fid when no url was given.
                    if(TextUtils.isEmpty(sUrl))
                        sUrl = String.format("http://files.example/v2/ShowFile?UserID=%s&TFID=%s&sign=1", m.uid, m.fid, Sign);

                    URL Url = new URL(sUrl);
                    Object o = Url.getContent();
                    // A null content ends the task without a message.
                    if(o == null)
                        return null;

                    InputStream is = (InputStream)o;
                    if(!new File(file.getParent()).exists())
                        new File(file.getParent()).mkdirs();

                    // As in the resource branch, the data goes to a .temp file that is renamed
                    // only once it is complete.
                    File temp = new File(m.path+".temp");
                    FileOutputStream fileOutputStream = new FileOutputStream(temp);
                    try{
                        byte[] buffer = new byte[1024];
                        int n = 0;
                        // The loop stops at the first read that returns 0 or -1 bytes.
                        while((n=is.read(buffer, 0, 1024))>0){
                            fileOutputStream.write(buffer, 0, n);
                            fileOutputStream.flush();
                        }
                    }finally{
                        fileOutputStream.close();
                        is.close();
                    }

                    temp.renameTo(file);
                }catch (IOException e){
                    e.printStackTrace();
                    return null;
                }
            }

            // Posts requestCode (DOWNED) with m as obj; the handler runs on the main thread and
            // sets up the player.
            if(m.handler != null) {
                Message msg = m.handler.obtainMessage();
                msg.what = m.requestCode;
                msg.obj = m;
                m.handler.sendMessage(msg);
            }
            return null;
        }
    }

    /**
     * Deletes the file on the server by uid and fid. State "1" returns result code 5 and closes
     * the screen; otherwise a toast reports the failure.
     */
    private class Task_DeleteResource extends AsyncTask<String, String, Result>{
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
            if(result.getState().equals("1")){
                setResult(5);
                finish();
            }else{
                Toast.makeText(AudioPlayActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Calls the server on the background thread. Instead of using onPostExecute, it posts CHANGE
     * with arg1 set to 1 or 0 to the handler, which updates App and finishes on success.
     */
    public class ChangeUnitAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            Result result = API.getInstance().SetMyFileUnit(strings[0], strings[1], strings[2]);

            Message msg = handler.obtainMessage();
            msg.what = CHANGE;
            if(result.getState().equals("1")){
                msg.arg1 = 1;
            }else{
                msg.arg1 = 0;
            }
            handler.sendMessage(msg);
            return null;
        }
    }

    @Override
    public void onPause(){
        // Pauses through Pause_OnClick with a null view, so the buttons flip back to play.
        if(player != null && player.isPlaying())
            Pause_OnClick(null);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the first back or menu event, so other keys and repeats return
        // false; super.onKeyDown is not called.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)//返回键
        {
            // The first back press tears down the screen like Back_OnClick; repeats from a held
            // key are ignored.
            if (event.getRepeatCount() == 0) {
                if(timer != null){
                    timer.cancel();
                    timer = null;
                }
                if(task != null){
                    task.cancel();
                    task = null;
                }
                if(player != null){
                    player.release();
                    player = null;
                }
                setResult(Activity.RESULT_CANCELED);
                finish();

                handled = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {//菜单键
            // The menu key is consumed and does nothing else.
            if (event.getRepeatCount() == 0) {
                handled = true;
            }
        }
        return handled;
    }
}
