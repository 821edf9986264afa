/*
 * Composes and publishes a feed post: a text-only post, or one with up to nine photos or videos
 * whose thumbnails are shown in an ImagePoolView. Local paths are stored under string keys in
 * hashMap, and the pool's add tile plus several result codes add more entries. Send_OnClick starts
 * a Task_Send. In the background it uploads each pending file in chunks, or reuses an ffid the
 * server already holds. The uploaded, isnot and ffids collections live on the activity, so a later
 * send skips keys already handled. Once every key is handled, the file ids and extensions are
 * joined and passed to setFeed with the text.
 */
package net.fenrezo.xueletong.Activity.Dynamique;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.tencent.stat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.fenrezo.xueletong.Activity.BaseActivity;
import net.fenrezo.xueletong.Activity.Preview.ImagePreviewActivity;
import net.fenrezo.xueletong.Activity.Preview.SelectPicActivity;
import net.fenrezo.xueletong.Activity.common.DialogActivity;
import net.fenrezo.xueletong.Activity.common.PopmenuActivity;
import net.fenrezo.xueletong.App;
import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.messages.ImageHelper;
import net.fenrezo.xueletong.model.re.RE_CheckFeedFile;
import net.fenrezo.xueletong.model.re.RE_GetQuanDetail;
import net.fenrezo.xueletong.model.re.RE_SetFeedFile;
import net.fenrezo.xueletong.ui.ImagePoolView;
import net.fenrezo.xueletong.utils.API;
import net.fenrezo.xueletong.utils.DisplayUtil;
import net.fenrezo.xueletong.utils.FileUtil;
import net.fenrezo.xueletong.utils.ImageUtils;
import net.fenrezo.xueletong.utils.NetState;
import net.fenrezo.xueletong.utils.security.DES3;

public class NewDynamiqueActivity extends BaseActivity implements ImagePoolView.OnImageClick {

    /**
     * Content URI of the camera target row, created when the camera is launched (513/1) and read
     * again when the camera returns (510).
     */
    private Uri photoUri;
    ImagePoolView poolView;
    String type = "";
    String paths = "";
    /**
     * Counter for hashMap and pool keys; it only increases, so keys run "0", "1", "2"… and a key
     * is never reused within one activity instance.
     */
    int keyCounter = 0;
    Handler handler = new Handler();
    /**
     * Key to local file path, in insertion order, which sets the upload order and the order of ids
     * sent to setFeed.
     */
    LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
    /**
     * Keys whose file reached the server with state "1"; together with isnot and ffids it persists
     * across sends so a repeated send resumes.
     */
    List<String> uploaded = new LinkedList<>();
    /**
     * Keys for which a chunk reply carried state "-1"; they count as handled but add no id to the
     * post.
     */
    List<String> isnot = new LinkedList<>();
    /**
     * Key to the server file id, filled either by CheckFeedFile or by the last chunk's reply.
     */
    HashMap<String, String> ffids = new HashMap<>();
    /**
     * Post kind passed to setFeed and to the stats event: "11" for the "说说" type, "12" for photo,
     * "13" for video, otherwise left empty.
     */
    String sendType = "";
    Point screenSize = null;
    public static int ASK_RETURN = 2;

    Intent intent;


    /**
     * Starts the composer for a result; type is required because onCreate calls equals on it, and
     * paths may list initial files separated by "\r\n".
     */
    public static void show(Activity activity, int requestCode, String type, String paths) {
        Intent intent = new Intent(activity, NewDynamiqueActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", type);
        intent.putExtra("paths", paths);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_new_dynamique);

        poolView = (ImagePoolView) findViewById(R.id.image_pool);

        intent = getIntent();
        type = intent.getStringExtra("type");
        paths = intent.getStringExtra("paths");

        // The "说说" type hides the pool panel, so no files can be added and hashMap stays empty.
        if (type.equals("说说")) {
            findViewById(R.id.poolView_pan).setVisibility(View.GONE);
            sendType = "11";
            ((TextView)findViewById(R.id.tv_title)).setText("发文字");
        } else {
            findViewById(R.id.poolView_pan).setVisibility(View.VISIBLE);
            screenSize = DisplayUtil.getScreenMetrics(this);

            // Fits as many 81dp tiles as the screen width minus 30dp allows, rounded down; if
            // dip2px gave 243 and 90 on a 1080px screen, Max_x would be 990 / 243 = 4.
            int poolWidth = screenSize.x - DisplayUtil.dip2px(this, 30);
            poolView.setMax_x(poolWidth / DisplayUtil.dip2px(this, 81));
            poolView.setImage_click(this);
            // The tile with an empty key and no bitmap is the add button; onImageClick treats an
            // empty key as a request to add media and never stores it in hashMap.
            poolView.addBitmap("", null);

            if (paths != null && !paths.equals("")) {
                // Each initial path gets a 140x140 thumbnail rotated by its stored orientation;
                // for any type other than photo or video the bitmap stays null, yet the key and
                // path are still stored.
                String[] path = paths.split("\r\n");
                for (int i = 0; i < path.length; i++) {
                    Bitmap bitmap = null;

                    if (type.equals("photo")) {
                        ((TextView)findViewById(R.id.tv_title)).setText("发图片");
                        sendType = "12";
                        bitmap = ImageUtils.getImageThumbnail(path[i], 140, 140);
                        bitmap = ImageUtils.getRotateBitmap(bitmap, ImageUtils.readPictureDegree(path[i]));
                    } else if (type.equals("video")) {
                        sendType = "13";
                        bitmap = ImageUtils.getVideoThumbnail(path[i], 140, 140, MediaStore.Video.Thumbnails.MICRO_KIND);
                        bitmap = ImageUtils.getRotateBitmap(bitmap, ImageUtils.readPictureDegree(path[i]));
                    }
                    String key = "" + (keyCounter++);
                    poolView.addBitmap(key, bitmap);
                    hashMap.put(key, path[i]);
                }
            }
        }
    }

    public void Back_OnClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void Null_Click(View view) {

    }

    private String content = null;

    /**
     * The text is required only for the "说说" type; an empty text with media is sent as "". In that
     * case, when checkNet returns 0, sending waits for dialog 404, and its result 2 calls Send_Dy
     * in onActivityResult.
     */
    public void Send_OnClick(View view) {
        content = ((EditText) findViewById(R.id.dynamique_text)).getText().toString();
        if (TextUtils.isEmpty(content)) {
            if (type.equals("说说")) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
            content = "";
            if (NetState.checkNet(this) == 0) {
                DialogActivity.show(this, 404, "提醒", "您使用的不是wifi网络", "是否要上传？", "取消", -1, "上传", -1);
                return;
            }
        }
        Send_Dy(content);
    }

    private Task_Send task_send = null;

    /**
     * A task that has not been cancelled is cancelled before a new one starts. The new task still
     * skips keys in uploaded and isnot, so files already handled are not sent again.
     */
    private void Send_Dy(String content2) {
        if (task_send != null && !task_send.isCancelled()) {
            task_send.cancel(true);
        }
        task_send = new Task_Send();
        task_send.execute(content2);
    }

    @Override
    public void onImageClick(View view, String key) {
        // Only the add tile (empty key) reacts; the limit of nine counts stored paths, so the menu
        // opens only while fewer than nine are stored.
        if (TextUtils.isEmpty(key)) {
            if (hashMap.size() >= 9) {
                Toast.makeText(this, "最多可上传9张图片", Toast.LENGTH_SHORT).show();
            } else {
                PopmenuActivity.show(this, 513, "", "", "拍照", -1, "从相册选择", -1, "取消", -1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 404 is the confirmation dialog before sending, ASK_RETURN asks before
        // leaving during an upload, 513 is the add-media menu, and 510 is the camera. The 507–512
        // group returns picked paths.
        if (requestCode == 404) {
            if (resultCode == 2) {
                Send_Dy(content);
            }
            return;
        } else if (ASK_RETURN == requestCode) {
            if (resultCode == 2) {
                if (task_send != null && !task_send.isCancelled()) {
                    task_send.cancel(true);
                }
                finish();
            }
            return;
        } else if (requestCode == 513) {
            if (resultCode == 1) {
                // Needs mounted external storage; otherwise choosing the camera does nothing. The
                // URI inserted here receives the picture and is kept in photoUri for the 510
                // result.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME,
                            String.valueOf(System.currentTimeMillis()) + ".jpg");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                    photoUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    startActivityForResult(intent, 510);
                }
            } else if (resultCode == 3) {
                // The picker is limited to the slots still free; with 6 stored paths it may return
                // at most 3.
                SelectPicActivity.show(this, 507, false, (9 - hashMap.size()));
            }
            return;
        } else if (requestCode == 510) {
            if (resultCode == RESULT_OK) {
                // The captured photo goes through the preview screen, whose result comes back
                // under 507 and is handled by the shared branch below.
                String image_path = ImageUtils.getPathFromUri(NewDynamiqueActivity.this, photoUri);
                Intent intent = new Intent();
                ArrayList<ImageHelper> imageHelpers = new ArrayList<>();
                ImageHelper imageHelper = new ImageHelper();
                imageHelper.setPath(image_path);
                imageHelper.setUrl("");
                imageHelpers.add(imageHelper);
                intent.putExtra("imagehelpers", imageHelpers);
                intent.putExtra("btn2", "上传");
                intent.putExtra("isshowbar", true);
                ImagePreviewActivity.show(this, 507, intent);
            }
            return;
        } else if (requestCode == 512 || requestCode == 509 || requestCode == 508 || requestCode == 507 || requestCode == 511) {
            if (resultCode == 1) {
                if (data != null) {
                    String paths = data.getStringExtra("paths");
                    // Results for 508 and 511 are accepted but add nothing; for the other codes
                    // each "\r\n"-separated path gets a thumbnail and a new key, as in onCreate.
                    if (requestCode != 508 && requestCode != 511 && paths != null && !paths.equals("")) {
                        String[] path = paths.split("\r\n");
                        for (int i = 0; i < path.length; i++) {
                            Bitmap bitmap = null;
                            if (type.equals("photo")) {
                                bitmap = ImageUtils.getImageThumbnail(path[i], 140, 140);
                                bitmap = ImageUtils.getRotateBitmap(bitmap, ImageUtils.readPictureDegree(path[i]));

                            } else if (type.equals("video")) {
                                bitmap = ImageUtils.getVideoThumbnail(path[i], 140, 140, MediaStore.Video.Thumbnails.MICRO_KIND);
                                bitmap = ImageUtils.getRotateBitmap(bitmap, ImageUtils.readPictureDegree(path[i]));
                            }
                            String key = "" + (keyCounter++);
                            poolView.addBitmap(key, bitmap);
                            hashMap.put(key, path[i]);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while a task exists and is not cancelled asks for confirmation through ASK_RETURN,
        // whose result 2 cancels the task and finishes. Menu presses are consumed and do nothing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (task_send != null && !task_send.isCancelled()) {
                DialogActivity.show(this, ASK_RETURN, "提示", "您现在有上传任务，", "确定要离开吗？", "取消", -1, "确定", -1);
            } else {
                finish();
            }
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Sends the post. Its string argument is the text; it returns the setFeed reply, or null when
     * the send did not complete.
     */
    public class Task_Send extends AsyncTask<String, String, RE_GetQuanDetail> {

        @Override
        protected void onPreExecute() {

            // With files to send, the upload panel with percent and count is shown; a text-only
            // post uses the loading dialog. Input is disabled until onPostExecute turns it back
            // on.
            if (hashMap.size() > 0) {
                findViewById(R.id.upload_pan).setVisibility(View.VISIBLE);
            } else {
                displayLoadingDlg("发送中...");
            }
            findViewById(R.id.dynamique_text).setEnabled(false);
            poolView.setEnabled(false);
            findViewById(R.id.send_btn).setEnabled(false);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(RE_GetQuanDetail result) {
            super.onPostExecute(result);
            dismissLoadingDlg();
            findViewById(R.id.dynamique_text).setEnabled(true);
            poolView.setEnabled(true);
            findViewById(R.id.send_btn).setEnabled(true);
            findViewById(R.id.upload_pan).setVisibility(View.GONE);
            // Only a reply with state "1" counts as success: it logs the publish event with the
            // post kind, returns result 1 to the caller and closes the screen. Anything else,
            // including null, leaves the screen open for another try.
            if (result != null && result.getState().equals("1")) {
                Properties prop = new Properties();
                prop.setProperty("uid", ((App) getApplicationContext()).getUserInfo().getUid());
                prop.setProperty("type", sendType);
                StatService.trackCustomKVEvent(NewDynamiqueActivity.this, "fbdt", prop);
                Toast.makeText(NewDynamiqueActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
                setResult(1);
                finish();
            } else {
                Toast.makeText(NewDynamiqueActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected RE_GetQuanDetail doInBackground(String... strings) {

            String ffid = "";
            String extension = "";

            // Keys already in uploaded or isnot are skipped, so the file counter shows the number
            // of uploaded keys plus one against the total.
            if (hashMap.size() > 0) {
                Set<String> keys = hashMap.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                    String key = it.next();
                    if (!uploaded.contains(key) && !isnot.contains(key)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.percent)).setText("0%");
                                ((TextView) findViewById(R.id.num)).setText(String.valueOf((uploaded.size() + 1)) + "/" + String.valueOf(hashMap.size()));
                            }
                        });
                        final String path = hashMap.get(key);
                        String tfid = "";
                        String flag = "0";
                        boolean isupload=false;
                        int i=0;
                        File file = new File(path);
                        if (file.exists()) {
                            int degree = ImageUtils.readPictureDegree(path);
                            long total = 0;
                            int chunk;
                            final long filesize = file.length();
                            String filemd5 = FileUtil.getFileMD5(file);
                           
                            // The file identity string is uid|md5|name|size|rotation; it is sent
                            // both to CheckFeedFile and as U with each chunk.
                            String u = ((App) getApplicationContext()).getUserInfo().getUid() +
                                    "|" + filemd5 +
                                    "|" + file.getName() +
                                    "|" + filesize +
                                    "|" + degree;
                            RE_CheckFeedFile my = API.getInstance().CheckFeedFile(u);
                            // State "1" means the server already holds this file: its ffid is
                            // recorded and the original is copied into the temp cache without
                            // uploading. Because tfid is still "" here, the cache name is "p" +
                            // uid + file type.
                            if (my != null && "1".equals(my.getState())) {
                                Properties prop = new Properties();
                                prop.setProperty("uid", ((App) getApplicationContext()).getUserInfo().getUid());
                                StatService.trackCustomKVEvent(NewDynamiqueActivity.this, "dtfile", prop);
                                uploaded.add(key);
                                ffids.put(key, my.getFfid());
                                String t_path = FileUtil.initPath() + "/temp/" + "p" + ((App) getApplicationContext()).getUserInfo().getUid() + tfid + FileUtil.getFileType(file);
                                File f = new File(t_path);
                                if (f.exists()) {
                                    f.delete();
                                }
                                if (!new File(f.getParent()).exists()) {
                                    new File(f.getParent()).mkdirs();
                                }
                                FileUtil.copyFile(file, f);
                                continue;
                            }
                            int bufferSize;

                            String smallpath = "";
                            InputStream is;
                            try {
                                // The image is re-encoded at quality 70 when possible, and that
                                // smaller file is streamed instead of the original; the original
                                // path is still what gets cached and what gives the extension
                                // later.
                                Bitmap bmp = ImageUtils.getSmallLocalImage(path, -1, -1);
                                if (bmp != null) {
                                    smallpath = FileUtil.saveBitmap(bmp, 70);
                                }
                                if (!TextUtils.isEmpty(smallpath)) {
                                    file = new File(smallpath);
                                    is = new FileInputStream(file);
                                } else {
                                    is = new FileInputStream(file);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // A file that cannot be opened ends the whole task with null, so
                                // no post is made and the caller shows the failure toast.
                                return null;
                            }

                            try {
                                // The chunk size is a hundredth of the file, clamped to 100
                                // KB–1000 KB. A 5,000,000-byte file gives 50,000, raised to
                                // 102,400; a 209,715,200-byte file gives 2,097,152, capped at
                                // 1,024,000.
                                long per = (file.length() / 100);
                                if (per > (1000 * 1024)) {
                                    bufferSize = (1000 * 1024);
                                } else {
                                    bufferSize = (int) per;
                                }
                                if (bufferSize < (100 * 1024)) {
                                    bufferSize = 100 * 1024;
                                }
                                byte[] buffer = new byte[bufferSize];
                                while ((chunk = is.read(buffer, 0, bufferSize)) != -1) {
                                    // Cancellation is checked between chunks only, so a chunk
                                    // already being posted finishes first.
                                    if (isCancelled()) {
                                        break;
                                    }
                                    // Flag "1" marks the chunk that reaches the end of the file;
                                    // with 102,400-byte chunks of a 250,000-byte file, the third
                                    // chunk (45,200 bytes) carries it.
                                    if (chunk + total >= file.length()) {
                                        flag = "1";
                                    }
                                    // DES3 encodes u, tfid and flag joined with "$", and the
                                    // result is URL-encoded.
                                    String sign = URLEncoder.encode(DES3.des3Encode(new String[]{u, tfid, flag}, "$"));
                                    isupload=false;
                                    i=0;
                                    // tfid starts empty and, after the first accepted chunk, holds
                                    // the ffid the server returned, so later chunks of the same
                                    // file carry it.
                                    String httpUrl = String.format("http://upload.example/v2/SetFeedFile?U=%s&ffid=%s&flag=%s&sign=1", u, tfid, flag, sign);
                                    URL url = new URL(httpUrl);
                                    // each chunk is tried at most five times
                                    while(!isupload){
                                     i++;
                                    try {
                                        // Once five attempts are used, the retry loop is left and
                                        // the outer loop reads the next chunk; an exception during
                                        // an attempt leads to another attempt.
                                        if(i<=5) {
                                            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                                            httpConn.setDoOutput(true);
                                            httpConn.setDoInput(true);
                                            httpConn.setUseCaches(false);
                                            int timeout = 50 * 1000;
                                            httpConn.setConnectTimeout(timeout);
                                            int read_timeout = 20 * 1000;
                                            httpConn.setReadTimeout(read_timeout);
                                            httpConn.setRequestMethod("POST");
                                            httpConn.setRequestProperty("Content-Type", "application/octet-stream");
                                            OutputStream conn_out = httpConn.getOutputStream();
                                            conn_out.write(buffer, 0, chunk);
                                            conn_out.flush();
                                            conn_out.close();
                                            int responseCode = httpConn.getResponseCode();
                                            if (HttpURLConnection.HTTP_OK == responseCode) {
                                                InputStream is_conn = httpConn.getInputStream();
                                                ByteArrayOutputStream outSteam;
                                                outSteam = new ByteArrayOutputStream();
                                                byte[] buf = new byte[1024];
                                                int len_conn;
                                                while ((len_conn = is_conn.read(buf, 0, 1024)) != -1) {
                                                    outSteam.write(buf, 0, len_conn);
                                                }
                                                String retStr = new String(outSteam.toByteArray());
                                                retStr = retStr.trim();
                                                RE_SetFeedFile rs = null;
                                                try {
                                                    rs = JSONArray.parseObject(retStr, RE_SetFeedFile.class);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                // On state "1", a non-final chunk only updates the
                                                // percent shown; the final one records the ffid and
                                                // marks the key uploaded. It also copies the
                                                // original file into the temp cache named "p" + uid
                                                // + ffid + file type.
                                                if (rs != null && "1".equals(rs.getState())) {
                                                    tfid = rs.getFfid();
                                                    if (flag.equals("1")) {
                                                        Properties prop = new Properties();
                                                        prop.setProperty("uid", ((App) getApplicationContext()).getUserInfo().getUid());
                                                        StatService.trackCustomKVEvent(NewDynamiqueActivity.this, "dtfile", prop);
                                                        ffids.put(key, tfid);
                                                        uploaded.add(key);
                                                        String t_path = FileUtil.initPath() + "/temp/" + "p" + ((App) getApplicationContext()).getUserInfo().getUid() + tfid + FileUtil.getFileType(file);
                                                        File f = new File(t_path);
                                                        if (f.exists()) {
                                                            f.delete();
                                                        }
                                                        if (!new File(f.getParent()).exists()) {
                                                            new File(f.getParent()).mkdirs();
                                                        }
                                                        FileUtil.copyFile(new File(path), f);
                                                        break;
                                                    } else {
                                                        // Percent is sent bytes before this chunk over
                                                        // filesize, the original file's length; with total
                                                        // 204,800 and filesize 1,000,000 it shows 20%.
                                                        final long percent = (100 * total) / filesize;
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ((TextView) findViewById(R.id.percent)).setText(percent + "%");
                                                            }
                                                        });
                                                    }
                                                } else if (rs != null && "-1".equals(rs.getState())) {
                                                    // State "-1" puts the key in isnot, so the final
                                                    // check counts it as handled without an id.
                                                    isnot.add(key);
                                                } else {
                                                    break;
                                                }
                                            }
                                            // Reached after any completed request: the byte count
                                            // advances and the retry loop ends, so the next chunk
                                            // is read.
                                            total += chunk;
                                          isupload=true;
                                           }else{
                                            break;
                                        }
                                        }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                                }
                            }catch(MalformedURLException e){
                                e.printStackTrace();
                            }catch(ProtocolException e){
                                e.printStackTrace();
                            }catch(IOException e){
                                e.printStackTrace();
                            }
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The post is made only when every key is handled; a text-only post passes with 0 + 0
            // == 0 and sends empty ffid and extension strings.
            if (uploaded.size()+isnot.size()==hashMap.size()) {
                // Ids and extensions are joined with commas in uploaded order, so the n-th id
                // matches the n-th extension; uploaded keys "0" and "2" with ffids "a1" and "b7"
                // give ffid "a1,b7".
                for (int i = 0; i < uploaded.size(); i++) {
                    String key = uploaded.get(i);
                    String path = hashMap.get(key);
                    String fid = ffids.get(key);
                    if (!ffid.equals("")) {
                        ffid += ",";
                    }
                    ffid += fid;
                    if (!extension.equals("")) {
                        extension += ",";
                    }
                    extension += FileUtil.getFileType(path);
                }
                return API.getInstance().setFeed(((App) getApplicationContext()).getUserInfo().getUid(),
                        sendType,
                        ((App) getApplicationContext()).getUserInfo().getGradeclass(),
                        strings[0],
                        ffid,
                        extension);
            }
            // Reached when some key is neither uploaded nor in isnot, for example after
            // cancellation or a chunk that did not finish; onPostExecute then reports failure.
            return null;
        }
    }


}
