/*
 * Uploads the files described by an UploadMessage list passed as a serializable intent extra, one
 * after another on a background AsyncTask, and returns the comma-joined fids of finished files.
 * For each file it first asks the API whether an upload is needed, passing size, name and a
 * FileUtil.getFileMD5 value. A state "1" reply counts the file as done without sending bytes.
 * Otherwise the file goes up in 1 MiB blocks, each as a multipart POST carrying the previous
 * response's tfid, with flag "1" on the final block. The entity's transferred callback reports
 * progress, which handler posts to the views. Back() sets the result code to the number of
 * finished files.
 */
package net.fenrezo.shisheng.Activity.Upload;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tencent.stat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Properties;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.model.re.RE_CheckFile;
import net.fenrezo.shisheng.model.re.RE_Upload;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.FileUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UploadDyActivity extends BaseActivity {
    public static int ASK_RETURN = 2;

    Intent intent;
    ArrayList<UploadMessage> uploadHelpers = null;
    /**
     * Created on the UI thread during field setup, so runnables posted from the background loop
     * update views on that thread.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_download);

        intent = getIntent();
        // Read from the "uploadHelpers" extra as an ArrayList.
        uploadHelpers = (ArrayList<UploadMessage>) intent.getSerializableExtra("uploadHelpers");
        uploadResource();
    }

    private UploadResourceTask task_UploadResource=null;

    /**
     * Cancels any running task first, so only one task works on the list at a time.
     */
    private void uploadResource() {
        if(task_UploadResource!=null && !task_UploadResource.isCancelled()){
            task_UploadResource.cancel(true);
        }
        task_UploadResource=new UploadResourceTask();
        task_UploadResource.execute();
    }

    public class UploadResourceTask extends AsyncTask<String, String, String> implements CustomMultiPartEntity.CustomMutiPartEntityListener{

        /**
         * Block size: 1024*1024 = 1048576 bytes.
         */
        final long step=1024*1024;
        /**
         * Fields rather than locals because transferred() reads them from the entity's callback
         * while a block is being sent.
         */
        long contentSize,fileSize,blockSize;
        long blocks;
        long block=0;
        int i;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            for (i=0;i<uploadHelpers.size();i++){
                // Copied into a final local because the posted runnable runs later, by when the
                // field i may have advanced.
                final int cur=i;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int _i=cur + 1;
                        // Clamps the shown count so the label never exceeds the list size.
                        if(_i>uploadHelpers.size())_i=uploadHelpers.size();
                        ((TextView)findViewById(R.id.num)).setText(_i + "/" + uploadHelpers.size());
                        ((TextView) findViewById(R.id.percent)).setText( "0.0%");
                    }
                });

                //1.检查是否需要上传
                File file=FileUtil.getFile(uploadHelpers.get(i));
                // Named path but holds the FileUtil.getFileMD5 value, sent to the check call and
                // as filecode with every block.
                String path=FileUtil.getFileMD5(file);
                String u= uploadHelpers.get(i).u;
                String size= ""+file.length();
                String name=file.getName();
                FileUtil.getFileType(file);
                String sign="1";

                RE_CheckFile result= API.getInstance().getCheckUpload(u, size, name, path, uploadHelpers.get(i).filetype);

                // On state "1" the returned tfid is stored, the item is marked done (result 1), a
                // custom stat event with the uid is tracked, and nothing is uploaded.
                if(result!=null && "1".equals(result.getState())){
                    uploadHelpers.get(i).fid=result.getTfid();
                    uploadHelpers.get(i).result=1;

                    Properties prop = new Properties();
                    prop.setProperty("uid", uploadHelpers.get(i).uid);
                    StatService.trackCustomKVEvent(UploadDyActivity.this, "wczy", prop);
                    continue;
                }

                // Missing or empty files send nothing, so Back() counts them only if already
                // marked done.
                if(file.exists() && file.length()>0){
                    fileSize=file.length();
                    // Ceiling division, e.g. 2621440 bytes is 2 full blocks plus a remainder, so 3
                    // blocks.
                    blocks=fileSize/step;
                    if(fileSize%step!=0){
                        blocks++;
                    }
                    // Empty for the first block; after each accepted block it takes the tfid from
                    // the response.
                    String fid="";
                    String flag="0";
                    for (block=0;block<blocks;block++){
                        // Checked before each block, so cancelling stops between blocks; AsyncTask
                        // then skips onPostExecute.
                        if(isCancelled())return null;
                        if(block<blocks-1){
                            blockSize=step;
                        }else{
                            // The last block takes the remainder, e.g. 2621440 - 2*1048576 =
                            // 524288 bytes, and sets flag "1".
                            blockSize=fileSize-step*block;
                            flag="1";
                        }
                        // A fresh client per block, shut down in the finally clause whether the
                        // block succeeds or breaks.
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpContext localContext = new BasicHttpContext();
                        HttpPost httpPost = new HttpPost("http://api.example/v2/NewSetUserTask");
                        try {

                            CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(this);
                            // Sends the slice that starts at block*step and is blockSize long.
                            multipartContent.addPart("f", new OffsetFileBody(file, block*step, blockSize));
                            multipartContent.addPart("U",new StringBody(u));
                            multipartContent.addPart("Size",new StringBody(size));
                            multipartContent.addPart("Name", new StringBody(name, Charset.forName("UTF-8")));
                            multipartContent.addPart("tfid", new StringBody(fid));
                            multipartContent.addPart("flag",new StringBody(flag));
                            multipartContent.addPart("filecode",new StringBody(path));
                            multipartContent.addPart("filetype", new StringBody(uploadHelpers.get(i).filetype));
                            multipartContent.addPart("sign", new StringBody(sign));

                            // Saved before sending so transferred() can scale its count against
                            // the whole body length.
                            contentSize = multipartContent.getContentLength();

                            httpPost.setEntity(multipartContent);

                            HttpResponse response = httpClient.execute(httpPost,localContext);
                            HttpEntity result1 = response.getEntity();

                            RE_Upload result2=getResultJson(result1);

                            // The item is marked done only when the final block is accepted; a
                            // non-"1" reply or an IOException breaks out and moves to the next
                            // file.
                            if(result2!=null && "1".equals(result2.getState())) {
                                fid=result2.getTfid();
                                uploadHelpers.get(i).fid = fid;
                                if (flag.equals("1")) {
                                    uploadHelpers.get(i).result = 1;
                                }
                            }else{
                                break;
                            }

                        } catch (IOException e) {
                            System.out.println(e);
                            break;
                        } finally {
                            httpClient.getConnectionManager().shutdown();
                        }
                    }// end for block

                }




            }// end for i uploadHelpers
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs after every file has been tried, returning the results to the caller.
            Back();
        }

        @Override
        public void transferred(final long num) {
            // Tenths of a percent over the whole file: blockSize*num is multiplied before dividing
            // to keep precision. E.g. block 1 of a 2621440-byte file with num at half of
            // contentSize gives 1000*(1048576+524288)/2621440 = 600, shown as "60.0%".
            final int percent=(int)(1000*(block*step+blockSize*num/contentSize)/(fileSize));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.percent)).setText( String.format("%02d.%01d%%",percent / 10,percent % 10));
                }
            });
        }
    }

    /**
     * Reads the whole body, decodes it with the platform default charset and parses it as
     * RE_Upload; returns null for a null entity or stream, a read error or bad JSON.
     */
    public RE_Upload getResultJson(HttpEntity result1){
        RE_Upload result2=null;
        if (result1 != null) {
            try {
                InputStream instream = result1.getContent();
                if (instream != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = instream.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    String result = new String(out.toByteArray());
                    result2 = JSONArray.parseObject(result, RE_Upload.class);
                    if (result2 != null) {
                        return result2;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
        }
        return result2;
    }

    /**
     * Counts items marked done, whether uploaded or already on the server, and joins their fids,
     * e.g. two done items give result code 2 and "fid1,fid2".
     */
    public void Back(){
        int i=0;
        String ids= "";
        for (UploadMessage uploadMessage:uploadHelpers){
            if(uploadMessage.result==1){
                i++;
                if(!ids.equals("")){
                    ids+=",";
                }
                ids+=uploadMessage.fid;
            }
        }
        final String _ids=ids;
        //把成功的文件fid传回
        Intent intent = getIntent();
        intent.putExtra("ids",_ids);
        this.setResult(i, intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isfinsh = false;
        // Back opens a confirm dialog instead of closing, and menu is swallowed.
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

        // Result 2 from the dialog cancels the task and returns at once with whatever has finished
        // so far.
        if (ASK_RETURN == requestCode && resultCode == 2) {
            if (task_UploadResource != null && !task_UploadResource.isCancelled()) {
                task_UploadResource.cancel(true);
            }
            Back();
        }
    }

}
