/*
 * Uploads a queue of files one at a time, sending each to an upload service in chunks over HTTP
 * and reporting progress and outcomes to the screen through a Handler. show() stores the list in a
 * static field, onCreate stacks it, and TryToStartUpload runs one inner UploadAsyncTask per entry.
 * The task first asks the server whether it already knows a file with the same MD5. Otherwise it
 * posts the file chunk by chunk, carrying the server's tfid from one request to the next. Each
 * task ends by posting one final message: the handler caches successes with the App, shows a toast
 * and starts the next entry, and when the stack is empty it returns the collected ids to the
 * caller.
 */
package net.fenrezo.xueletong.Activity.Upload;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import net.fenrezo.xueletong.Activity.BaseActivity;
import net.fenrezo.xueletong.Activity.common.DialogActivity;
import net.fenrezo.xueletong.App;
import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.messages.UploadMessage;
import net.fenrezo.xueletong.model.FileCache;
import net.fenrezo.xueletong.model.re.RE_Upload;
import net.fenrezo.xueletong.model.re.Result;
import net.fenrezo.xueletong.utils.API;
import net.fenrezo.xueletong.utils.DateUtils;
import net.fenrezo.xueletong.utils.FileUtil;
import net.fenrezo.xueletong.utils.security.DES3;

public class UploadDynamiqueActivity extends BaseActivity {


    /**
     * Set by show() before launch and read in onCreate. Being static, it is shared by every
     * instance.
     */
    public static List<UploadMessage> messages = new LinkedList<UploadMessage>();
    public static int ASK_RETURN = 2;
    /**
     * The stack reverses the list order: for [A, B, C], C uploads first and B is shown as "2/3".
     */
    private Stack<UploadMessage> waiteforupload = new Stack<UploadMessage>();
    private int total = 0;
    private UploadAsyncTask uploadAsyncTask = null;
    private List<String> success_ids = new LinkedList<>();
    /**
     * Created while the activity is constructed, so it runs on the main thread and may touch
     * views. The background task only posts to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 114 && msg.obj != null) {
                UploadMessage m = (UploadMessage) msg.obj;
                // On failure, a toast is shown and the task reference is cleared so the guard in
                // TryToStartUpload lets the next entry start. The failed file is skipped, not
                // retried.
                if (m.result == 3) {
                    Toast.makeText(UploadDynamiqueActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    uploadAsyncTask.cancel(true);
                    uploadAsyncTask = null;
                    TryToStartUpload();
                } else if (m.result == 2) {
                    // On success, a cache record is built from the message and stored with the App
                    // before moving on.
                    Toast.makeText(UploadDynamiqueActivity.this, "上传完成", Toast.LENGTH_SHORT).show();

                    FileCache file = new FileCache();
                    file.setPath(m.path);
                    file.setUid(m.uid);
                    file.setFid(m.fid);
                    file.setPreview(m.previewtype);
                    file.setType(m.type);
                    file.setUrl(m.url);
                    file.setAname(m.unitname);
                    file.setAid(m.tid);
                    if (m.s) {
                        file.setName(m.name);
                    } else {
                        // The name is cut at the last place m.type appears in it. If m.type is not
                        // found, the whole name is kept.
                        int dot = m.name.lastIndexOf(m.type);
                        file.setName(dot >= 0 ? m.name.substring(0, dot) : m.name);
                    }
                    if (m.s) {
                        file.setType("student");
                    } else {
                        file.setType("teacher");
                    }
                    file.setPreview(m.previewtype);
                    file.setTime(DateUtils.getNow());
                    ((App) getApplicationContext()).add(file);
                    // A fid is listed once even if the same one finishes twice.
                    if (!success_ids.contains(m.fid)) {
                        success_ids.add(m.fid);
                    }
                    uploadAsyncTask.cancel(true);
                    uploadAsyncTask = null;
                    TryToStartUpload();
                } else if (m.result == 4) {
                    // Example: poit 512000 of size 2048000 gives 25%.
                    if (findViewById(R.id.percent) != null) {
                        ((TextView) findViewById(R.id.percent)).setText(m.poit * 100L / m.size + "%");
                    }
                }
            }
        }
    };

    public static void show(Activity activity, int requestCode, List<UploadMessage> messages) {
        Intent intent = new Intent();
        intent.setClass(activity, UploadDynamiqueActivity.class);
        UploadDynamiqueActivity.messages = messages;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_download);
        total = messages.size();
        for (int i = 0; i < messages.size(); i++) {
            waiteforupload.push(messages.get(i));
        }
        TryToStartUpload();
    }

    private void TryToStartUpload() {
        // A task still referenced and not cancelled blocks a second one, so only one upload runs
        // at a time. After the user confirmed leaving, nothing more starts.
        if ((uploadAsyncTask == null || uploadAsyncTask.isCancelled()) && !isclose) {
            if (waiteforupload.size() > 0) {
                UploadMessage msg = waiteforupload.pop();
                ((TextView) findViewById(R.id.percent)).setText("0%");
                ((TextView) findViewById(R.id.num)).setText(String.valueOf(total - waiteforupload.size()) + "/" + String.valueOf(total));
                // The code 114 is what the handler checks for, and the handler and context are
                // what the task posts to and reports statistics with.
                msg.requestCode = 114;
                msg.handler = handler;
                msg.context = this;
                uploadAsyncTask = new UploadAsyncTask();
                uploadAsyncTask.execute(msg);
            } else {
                // Successful fids are comma-joined, for example "f1,f2". The string is empty if
                // none succeeded.
                String ids = "";
                for (int i = 0; i < success_ids.size(); i++) {
                    if (!ids.equals("")) {
                        ids = ids + ",";
                    }
                    ids = ids + success_ids.get(i);
                }
                final String _ids = ids;
                Intent intent = getIntent();
                intent.putExtra("ids", _ids);
                // The result code counts entries taken off the stack, so it equals total once the
                // queue is drained.
                setResult(total - waiteforupload.size(), intent);
                finish();
            }
        }
    }

    /**
     * Leaves immediately with the count of entries started so far, including the one in progress,
     * and without the "ids" extra.
     */
    public void Back_OnClick(View view) {
        setResult(total - waiteforupload.size());
        finish();
    }

    /**
     * Set only when the user confirms leaving in the dialog.
     */
    private boolean isclose = false;

    @Override
    protected void onDestroy() {
        if (uploadAsyncTask != null && !uploadAsyncTask.isCancelled()) {
            uploadAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dofult = false;
        // Back opens a confirmation dialog instead of leaving. Returning true consumes the key,
        // and the menu key is swallowed too.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DialogActivity.show(this, ASK_RETURN, "提示", "您现在有上传任务，", "确定要离开吗？", "取消", -1, "确定", -1);
            dofult = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            dofult = true;
        }
        return dofult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 from the dialog confirms leaving. The running task is cancelled and the
        // screen closes with the count started so far.
        if (requestCode == ASK_RETURN && resultCode == 2) {
            isclose = true;
            if (uploadAsyncTask != null && !uploadAsyncTask.isCancelled()) {
                uploadAsyncTask.cancel(true);
            }
            setResult(total - waiteforupload.size());
            finish();
        }
    }

    /**
     * Runs one upload off the main thread. Everything it reports goes through the message's
     * handler, not onPostExecute. The success flag decides the final outcome in doInBackground, so
     * each file needs a fresh instance.
     */
    public class UploadAsyncTask extends AsyncTask<UploadMessage, UploadMessage, UploadMessage> {

        public static final int FILE_EXISTS_ERROR = 1;
        public static final int FILE_UPLOAD_SUCCESS = 2;
        public static final int FILE_UPLOAD_ERROR = 3;
        public static final int UPDATE_UPLOADINFO = 4;
        private boolean success = false;

        /**
         * Returns the message with result, size and fid filled in, or null when the file cannot be
         * opened. If the server does not already know the file, chunks are posted until one
         * carrying flag "1" is accepted. A rejected chunk, a non-200 reply, an exception or
         * cancellation stops the loop with success still false.
         */
        protected UploadMessage upload_for_student(UploadMessage uploadMessage) {
            String u = uploadMessage.u;
            String path = uploadMessage.path;
            String tfid = "";
            String flag = "0";
            File file = new File(path);
            // A missing file sets FILE_EXISTS_ERROR, but success stays false, so doInBackground
            // replaces it with FILE_UPLOAD_ERROR.
            if (!file.exists()) {
                uploadMessage.result = FILE_EXISTS_ERROR;
            } else {
                uploadMessage.size = file.length();
                String md5 = FileUtil.getFileMD5(file);

                Result result = API.getInstance().getCheckUpload(u, "" + file.length(), file.getName(), md5, uploadMessage.filetype);
                // State "1" means the server already has this file. Success is reported at once,
                // no bytes are read, and fid keeps the value it came in with.
                if (result != null && "1".equals(result.getState())) {
                    success = true;
                    uploadMessage.result = FILE_UPLOAD_SUCCESS;
                    Properties prop = new Properties();
                    prop.setProperty("uid", uploadMessage.uid);
                    StatService.trackCustomKVEvent(uploadMessage.context, "wczy", prop);//统计上传完成的数量
                } else {
                    InputStream is = null;
                    try {
                        is = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                    try {

                        // Counts the bytes of chunks already accepted. It is advanced only after a
                        // chunk's reply succeeds.
                        long total = 0;
                        int step = 0;
                        // The chunk size is about one hundredth of the file, kept between 102,400
                        // and 1,024,000 bytes. A 52,428,800-byte file gives 524,288, a
                        // 1,048,576-byte file is raised to 102,400, and a 209,715,200-byte file is
                        // capped at 1,024,000.
                        if (file.length() / 100 > (1024 * 1000)) {
                            step = (1024 * 1000);
                        } else {
                            step = (int) (file.length() / 100);
                        }
                        if (step < (1024 * 100)) {
                            step = (1024 * 100);
                        }

                        // the file is sent in chunks; flag "1" marks the last chunk
                        byte[] bytes = new byte[step];
                        while (true) {
                            // read may return fewer bytes than the buffer holds, and only len
                            // bytes are posted.
                            int len = is.read(bytes);
                            if (len == -1) break;
                            // Cancellation is noticed only between chunks, so a request already
                            // sent is finished first.
                            if (isCancelled()) break;
                            // Example: a 250,000-byte file in 102,400-byte chunks reaches 204,800
                            // + 45,200 = 250,000 on the third read, and that read is sent with
                            // flag "1".
                            if (len + total >= file.length()) {
                                flag = "1";
                            }

                            String Sign = URLEncoder.encode(DES3.des3Encode(new String[]{u, "" + file.length(), file.getName(), tfid, flag, md5, uploadMessage.filetype}, "$"));
                            String sUrl = String
                                    .format("http://upload.example/v2/SetUserTask?U=%s&Size=%s&Name=%s&tfid=%s&flag=%s&filecode=%s&filetype=%s&sign=1",
                                            u, "" + file.length(), URLEncoder.encode(file.getName()), tfid, flag, md5, uploadMessage.filetype, Sign);
                            URL url = new URL(sUrl);
                            // Each chunk opens a new connection. The chunk is the raw POST body as
                            // application/octet-stream, and the file's identity travels in the
                            // query string.
                            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                            httpConn.setDoOutput(true);
                            httpConn.setDoInput(true);
                            httpConn.setUseCaches(false);

                            // Connect waits up to 50 s and read up to 20 s. A timeout throws
                            // IOException, which ends the loop with the upload failed.
                            httpConn.setConnectTimeout(50000);
                            httpConn.setReadTimeout(20000);

                            httpConn.setRequestMethod("POST");
                            httpConn.setRequestProperty("Content-Type", "application/octet-stream");

                            OutputStream outputStream = httpConn.getOutputStream();
                            outputStream.write(bytes, 0, len);
                            outputStream.flush();
                            outputStream.close();

                            // Any status other than 200 ends the upload as failed.
                            int responseCode = httpConn.getResponseCode();
                            if (HttpURLConnection.HTTP_OK == responseCode) {
                                InputStream inStream = httpConn.getInputStream();
                                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                int count = -1;
                                while ((count = inStream.read(buffer, 0, 1024)) != -1) {
                                    outStream.write(buffer, 0, count);
                                }
                                // The reply is decoded with the platform default charset and
                                // trimmed before JSON parsing. A parse failure leaves re_ null and
                                // ends the loop.
                                String ret = new String(outStream.toByteArray()).trim();
                                RE_Upload re_ = null;
                                try {
                                    re_ = JSONArray.parseObject(ret, RE_Upload.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (re_ != null && "1".equals(re_.getState())) {
                                    // The tfid returned for one chunk is sent with the next, tying
                                    // the chunks to one server-side upload. The first request goes
                                    // out with an empty tfid.
                                    tfid = re_.getTfid();
                                    uploadMessage.fid = re_.getTfid();
                                    if (flag.equals("1")) {
                                        uploadMessage.result = FILE_UPLOAD_SUCCESS;
                                        success = true;
                                        Properties prop = new Properties();
                                        prop.setProperty("uid", uploadMessage.uid);
                                        StatService.trackCustomKVEvent(uploadMessage.context, "wczy", prop);//统计上传完成的数量
                                        break;
                                    } else {
                                        // poit is the total before this chunk is added, so the
                                        // percent shown trails the bytes just accepted by one
                                        // chunk. The same message object is posted each time and
                                        // keeps being updated by this thread.
                                        uploadMessage.result = UPDATE_UPLOADINFO;
                                        uploadMessage.poit = total;
                                        Message msg = uploadMessage.handler.obtainMessage();
                                        msg.what = uploadMessage.requestCode;
                                        msg.obj = uploadMessage;
                                        uploadMessage.handler.sendMessage(msg);
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                            // Advancing only here means the total and the last-chunk test count
                            // accepted chunks only.
                            total += len;
                        }

                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The stream is closed after every caught outcome of the loop: completion,
                    // rejection, or an I/O or URL exception.
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return uploadMessage;
        }

        @Override
        protected UploadMessage doInBackground(UploadMessage... uploadMessages) {
            // Only the first message passed to execute is uploaded.
            UploadMessage m = uploadMessages[0];
            m = upload_for_student(m);
            // A null return, when the file could not be opened, falls back to the original message
            // so the handler still gets a reply.
            if (m == null) {
                m = uploadMessages[0];
            }
            // Any outcome without success, a missing file included, is reported as
            // FILE_UPLOAD_ERROR, so the handler's final result is always 2 or 3.
            if (!success) {
                m.result = FILE_UPLOAD_ERROR;
            }
            // The final result is delivered by message, and it is sent even when the task was
            // cancelled, because doInBackground runs to its end either way.
            Message msg = m.handler.obtainMessage();
            msg.what = m.requestCode;
            msg.obj = m;
            m.handler.sendMessage(msg);
            return null;
        }
    }
}
