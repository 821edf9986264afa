/*
 * Displays one image in a zoomable gallery, downloading it first when no file exists at the given
 * path, and offers saving to the media store plus rename, change-directory and delete actions
 * against the server API. Callers start it through the static show overloads, which pack their
 * arguments into extras that onCreate reads back into fields. A local or freshly downloaded file
 * reaches the shared handler: its DOWNED case records the file's path and starts decoding, and its
 * IMAGE case builds the gallery. Menu and dialog choices come back through onActivityResult, which
 * starts AsyncTasks whose results finish the screen with a result code per action.
 */
package net.fenrezo.shisheng.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Upload.SelectEditionActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.DialogEditActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTaskMessage;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.DownloadMessage;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.ui.GalleryAdapter;
import net.fenrezo.shisheng.ui.MyImageView;
import net.fenrezo.shisheng.ui.PicGallery;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.DisplayUtil;
import net.fenrezo.shisheng.utils.FileCache;
import net.fenrezo.shisheng.utils.security.DES3;

public class PhotoPlayActivity extends BaseActivity {
    /**
     * Handler message kinds; DOWNED and CHANGE are also used as request codes, so each value must
     * stay distinct from the other constants here.
     */
    private static final int IMAGE=1;

    /**
     * Request code for the popup menu; the two below are request codes for the rename and delete
     * dialogs it leads to.
     */
    public static final int ACTION=7772001;

    public static final int ACTION_RENAME=7772002;
    public static final int ACTION_DELETE=7772003;

    /**
     * SELECT_EDITION and DOWN are only handled as request codes in onActivityResult.
     */
    private static final int SELECT_EDITION=2;

    private static final int DOWN=3;
    private static final int DOWNED=4;

    private static final int CHANGE=5;
    private static final int UPDATE=6;

    String path="";
    String url="";
    String uid="";
    String fid="";
    String type="";
    String name="";
    /**
     * Starts true and is cleared when onCreate has to download; while it is false, onDestroy
     * deletes the file at path. Only the resource download branch sets it back to true.
     */
    private boolean downed=true;
    boolean isshowsave=false;

    private PicGallery gallery;
    private GalleryAdapter mAdapter;
    ViewPager mViewPager;
    private int position=0;

    /**
     * Screen size in pixels, filled in onCreate and doubled as decode bounds, e.g. a 1080 by 1920
     * screen gives 2160 by 3840.
     */
    Point p=null;

    /**
     * Same as the full overload with the save button hidden.
     */
    public static void show(Activity activity,int requestCode,String path,String url,String uid,String fid,String type,
                            String name)
    {
        show(activity,requestCode,path,url,uid,fid,type,name,false);
    }

    public static void show(Activity activity,int requestCode,String path,String url,String uid,String fid,String type
            ,String name,boolean isshowsave)
    {
        Intent intent=new Intent();
        intent.putExtra("path",path);
        intent.putExtra("url",url);
        intent.putExtra("uid",uid);
        intent.putExtra("fid",fid);
        intent.putExtra("type",type);
        intent.putExtra("name",name);
        intent.putExtra("isshowsave",isshowsave);
        intent.setClass(activity,PhotoPlayActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Passes an empty name, which later pre-fills the rename dialog.
     */
    public static void show(Activity activity,int requestCode,String path,String url,String uid,String fid,String type)
    {
        show(activity,requestCode,path,url,uid,fid,type,"",false);
    }

    /**
     * Save button handler; path stays empty until a file is known, so the early return covers a
     * load still in progress.
     */
    public void Btn3_OnClick(View view)
    {
        if(TextUtils.isEmpty(path))
        {
            Toast.makeText(this,"图片还在加载中...",Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Copies the file at path into the media store, using fid as the title.
            MediaStore.Images.Media.insertImage(getContentResolver(), path, fid, null);
            Toast.makeText(this, "保存至图库", Toast.LENGTH_SHORT).show();
            //通知图库更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.ac_photoplay);

        gallery= (PicGallery)findViewById(R.id.pic_gallery);

        Intent intent=getIntent();

        p= DisplayUtil.getScreenMetrics(this);

        findViewById(R.id.btn_upload).setVisibility(View.INVISIBLE);

        // Missing extras come back as null; type and path are dereferenced below, so callers must
        // supply both.
        path=intent.getStringExtra("path");
        url=intent.getStringExtra("url");
        uid=intent.getStringExtra("uid");
        fid=intent.getStringExtra("fid");
        type=intent.getStringExtra("type");
        name=intent.getStringExtra("name");
        isshowsave=intent.getBooleanExtra("isshowsave",false);

        // Only the "resource" type shows the change button that opens the action menu.
        if(type.equals("resource"))
        {
            findViewById(R.id.btn_change).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.btn_change).setVisibility(View.GONE);
        }

        // An existing local file is decoded directly; otherwise the image is fetched and decoding
        // starts from the handler's DOWNED case.
        if(!path.equals("")&&new File(path).exists())
            ImageAsyncTask.loadLocalImage(handler,IMAGE,(ImageView)findViewById(R.id.preview),path,p.x*2,p.y*2);
        else
        {
            downed=false;
            DownloadMessage msg=new DownloadMessage();
            msg.uid=uid;
            msg.fid=fid;
            msg.url=url;
            msg.path=path;
            // The request code becomes the what of the completion message, routing it to the
            // handler's DOWNED case.
            msg.requestCode=DOWNED;
            msg.handler=handler;
            new DownloadAsyncTask().execute(msg);
        }

    }

    public void ChangeUnit(View view)
    {
        PopmenuActivity.show(this, ACTION,"","","重命名",-1,"修改目录",-1,"删除",-1,"取消",-1);
    }

    public void Back_OnClick(View view)
    {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroy() {

        // Removes the file at path when downed is still false at teardown.
        if(!downed && new File(path).exists())
            new File(path).delete();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Separate from the else-if chain below, so a confirmed delete (result 2) only starts the
        // delete task and matches none of the later branches.
        if(requestCode==ACTION_DELETE&&resultCode==2)
        {
            new Task_DeleteResource().execute(uid,fid);
        }

        if(requestCode==ACTION_RENAME)
        {
            if(resultCode==2&&data!=null)
            {
                String text=data.getStringExtra("text");
                String hint=data.getStringExtra("hint");

                // Renames only when the entered text differs from the returned hint, so an
                // unchanged name makes no API call.
                if(text!=null&&(!text.equals(hint)))
                    new ReName().execute(uid,text,fid);
            }
        }
        else if(requestCode==ACTION)
        {
            // Menu results 1, 2 and 3 follow the item order passed in ChangeUnit: rename, change
            // directory, delete.
            if(resultCode==1)
            {
                DialogEditActivity.show(this, ACTION_RENAME,"重命名","",name,"取消",-1,"确定",-1);
            }
            else if(resultCode==2)
            {
                SelectEditionActivity.show(this,CHANGE,"","resource");
            }
            else if(resultCode==3)
            {
                DialogActivity.show(this, ACTION_DELETE, "删除确认", "你确定要删除吗？", "", "取消", -1, "删除", -1);
            }
        }
        else if(requestCode==CHANGE)
        {
            // Any returned data triggers the move, whatever the result code.
            if(data!=null)
            {
                // Kept in fields because the handler's CHANGE case reads them after the background
                // call ends.
                unit_new=data.getStringExtra("unit");
                unitname_new=data.getStringExtra("unitname");
                new ChangeUnitAsyncTask().execute(uid,unit_new,fid);
            }
        }
        else if(requestCode==SELECT_EDITION)
        {
            if(resultCode==1)
            {
                setResult(1);
                finish();
            }
        }
        else if(requestCode==DOWN)
        {
            // Result 2 restarts the same download as onCreate; result 1 closes the screen.
            if(resultCode==2)
            {
                DownloadMessage msg=new DownloadMessage();
                msg.uid=uid;
                msg.fid=fid;
                msg.url=url;
                msg.path=path;
                msg.requestCode=DOWNED;
                msg.handler=handler;
                new DownloadAsyncTask().execute(msg);
            }
            else if(resultCode==1)
                finish();
        }
    }

    private String unit_new="";
    private String unitname_new="";

    /**
     * Sends the move's outcome to the handler as a CHANGE message with arg1 1 on success and 0
     * otherwise, instead of using onPostExecute; arguments are uid, new unit, fid.
     */
    public class ChangeUnitAsyncTask extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... strings) {
            Result r=API.getInstance().SetMyFileUnit(strings[0],strings[1],strings[2]);

            Message msg=handler.obtainMessage();
            msg.what=CHANGE;
            // A state of "1" means success; a null result would throw here.
            if(r.getState().equals("1"))
                msg.arg1=1;
            else
                msg.arg1=0;
            handler.sendMessage(msg);
            return null;
        }
    }

    /**
     * Created during construction on the main thread, so every case runs on the UI thread and may
     * touch views.
     */
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what==IMAGE)
            {
                // A failed decode (no message object or no bitmap) leaves the screen without a
                // gallery.
                if(msg.obj!=null&&((ImageAsyncTaskMessage) msg.obj).bitmap!=null)
                {
                    gallery.setVerticalFadingEdgeEnabled(false);
                    gallery.setHorizontalFadingEdgeEnabled(false);
                    gallery.setDetector(new GestureDetector(PhotoPlayActivity.this, new MySimpleGesture()));

                    ArrayList<ImageHelper> imageHelpers=new ArrayList<ImageHelper>();
                    ImageHelper imageHelper=new ImageHelper();
                    imageHelper.setUrl("");
                    // The decoded file's location comes from the message's url field and becomes
                    // the single item's path.
                    imageHelper.setPath(((ImageAsyncTaskMessage) msg.obj).url);
                    imageHelper.setUid(uid);
                    imageHelper.setFid(fid);
                    imageHelper.setType(type);
                    imageHelpers.add(imageHelper);

                    mAdapter=new GalleryAdapter(PhotoPlayActivity.this,imageHelpers);
                    gallery.setAdapter(mAdapter);

                    // Returning false leaves long presses unhandled.
                    gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                int arg2, long arg3) {
                            return false;
                        }
                    });

                    if(isshowsave)
                        findViewById(R.id.btn3).setVisibility(View.VISIBLE);
                }

            }
            else if(msg.what==CHANGE)
            {
                if(msg.arg1==1)
                {
                    ((App)getApplicationContext()).Change(uid,fid,unit_new,unitname_new);
                    Toast.makeText(PhotoPlayActivity.this,"修改目录成功",Toast.LENGTH_SHORT).show();
                    // Result 3 tells the caller the file moved; the application object's record
                    // was updated just before.
                    setResult(3);
                    finish();
                }
                else
                    Toast.makeText(PhotoPlayActivity.this,"修改目录失败",Toast.LENGTH_SHORT).show();
            }
            else if(msg.what==DOWNED)
            {
                DownloadMessage m=(DownloadMessage)msg.obj;
                ((App)getApplicationContext()).ChangeFilePath(uid,fid,m.path,"pic");
                ImageAsyncTask.loadLocalImage(handler,IMAGE,(ImageView)findViewById(R.id.preview),m.path,p.x*2,p.y*2);
            }
            else if(msg.what==UPDATE)
            {

            }
        }
    };

    /**
     * Writes the image to disk off the main thread and, on success, posts the message back with
     * its final path; it always returns null, so onPostExecute only closes the loading dialog.
     */
    public class DownloadAsyncTask extends AsyncTask<DownloadMessage,DownloadMessage,DownloadMessage>
    {
        @Override
        protected void onPreExecute() {
            // Shown before the background work starts and dismissed in onPostExecute whether or
            // not the download succeeded.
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

            DownloadMessage m=downloadMessages[0];

            // Branches on the activity's type field rather than on anything in the message.
            if(type.equals("resource"))
            {
                // With an empty target path the task ends without notifying the handler, so
                // nothing is shown.
                if(m.path.equals(""))
                    return null;
                try
                {
                    // Downloads into a ".tmp" sibling and renames it only after a complete read,
                    // so m.path exists only with full content.
                    File file=new File(m.path+".tmp");
                    new File(file.getPath()).mkdirs();

                    URL Url=new URL(url);
                    HttpURLConnection httpConn = (HttpURLConnection) Url.openConnection();
                    httpConn.setDoOutput(false);
                    httpConn.setDoInput(true);
                    httpConn.setUseCaches(false);
                    httpConn.setConnectTimeout(50000);
                    httpConn.setReadTimeout(20000);
                    httpConn.setRequestMethod("GET");
                    httpConn.setRequestProperty("Content-Type",
                            "application/octet-stream");
                    int responseCode = httpConn.getResponseCode();

                    // Any status other than 200 aborts without a file or a handler message.
                    if (HttpURLConnection.HTTP_OK == responseCode)
                    {
                        InputStream inStream = httpConn.getInputStream();
                        FileOutputStream fo=null;
                        try
                        {
                            if(file.exists())
                                file.delete();
                            fo=new FileOutputStream(file);
                            byte[] buffer=new byte[1024];
                            while(true)
                            {
                                int count=inStream.read(buffer, 0,1024);
                                if(count==-1)
                                    break;
                                fo.write(buffer, 0,count);
                            }
                        }
                        finally
                        {
                            if(fo!=null)
                                fo.close();
                            inStream.close();
                            httpConn.disconnect();
                        }
                        // Marks the file as kept, so onDestroy will not delete the path.
                        downed=true;
                        file.renameTo(new File(m.path));
                    }
                    else
                    {
                        httpConn.disconnect();
                        return null;
                    }
                }
                catch(MalformedURLException e)
                {
                    e.printStackTrace();
                    return null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
            else
            {
                try
                {
                    // Cache location built from the ids, e.g. uid "7" and fid "42" give
                    // "<cache>/7_42.jpg"; this replaces m.path, which the DOWNED case then uses.
                    m.path = FileCache.initPath()+"/"+m.uid+"_"+m.fid+".jpg";
                    File file=new File(m.path);
                    String Sign= DES3.des3Encode(new String[]{m.uid,m.fid}, "$");
                    Sign= URLEncoder.encode(Sign);
                    // A url from the intent takes precedence; the built address is used only when
                    // it is empty.
                    String sUrl=url;
                    if(TextUtils.isEmpty(sUrl))
                        sUrl=String.format("http://files.example/v2/ShowFile?UserID=%s&TFID=%s&sign=1", m.uid, m.fid, Sign);
                    URL Url=new URL(sUrl);
                    // The content object is cast to an InputStream; a null content ends the task
                    // without a message.
                    Object o=Url.getContent();
                    if (o == null)
                        return null;
                    InputStream is=(InputStream)o;
                    if (!new File(file.getParent()).exists())
                        new File(file.getParent()).mkdirs();
                    // Same write-then-rename pattern as the resource branch, using a ".temp"
                    // suffix.
                    File temp = new File(m.path + ".temp");
                    FileOutputStream fileOutputStream = null;
                    try
                    {
                        fileOutputStream = new FileOutputStream(temp);
                        byte[] buffer = new byte[1024];
                        int n = 0;
                        // Copies in 1024-byte chunks until read returns 0 or less.
                        while ((n = is.read(buffer, 0, 1024)) > 0)
                        {
                            fileOutputStream.write(buffer, 0, n);
                            fileOutputStream.flush();
                        }
                    }
                    finally
                    {
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                        is.close();
                    }
                    temp.renameTo(file);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }

            // Not sent after a failed download, which returns early above.
            if(m.handler!=null)
            {
                Message msg=m.handler.obtainMessage();
                msg.what=m.requestCode;
                msg.obj=m;
                m.handler.sendMessage(msg);
            }

            return null;
        }

    }


    /**
     * Double tap toggles zoom: above the minimum it zooms out to the minimum, otherwise to the
     * maximum, e.g. with limits 1.0 and 3.0 a scale of 2.5 goes to 1.0 and a scale of 1.0 goes to
     * 3.0.
     */
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

        public boolean onDoubleTap(MotionEvent e)
        {
            View view = gallery.getSelectedView();

            if(view instanceof MyImageView)
            {
                MyImageView imageView=((MyImageView) view);

                if(imageView.getScale()>((MyImageView) view).getMiniZoom())
                    ((MyImageView)view).zoomTo(((MyImageView)view).getMiniZoom());
                else
                    ((MyImageView)view).zoomTo(((MyImageView)view).getMaxZoom());
            }

            return true;
        }

        /**
         * Consumes confirmed single taps without acting on them.
         */
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return true;
        }
    }

    private String new_name="";

    /**
     * Arguments are uid, new name, fid; the new name is kept so onPostExecute can update the
     * application object's record.
     */
    public class ReName extends AsyncTask<String,String,Result> {

        String _name="";
        @Override
        protected Result doInBackground(String... strings) {
            _name=strings[1];
            Result result= API.getInstance().SetMyFileName(strings[0],strings[1],strings[2]);
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            // On success result 4 tells the caller the file was renamed; otherwise the screen
            // stays open with a toast.
            if(result.getState().equals("1"))
            {
                ((App)getApplicationContext()).rename(uid,fid,_name);
                setResult(4);
                finish();
            }
            else
               Toast.makeText(PhotoPlayActivity.this,"重命名失败",Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Deletes the file on the server with arguments uid and fid, showing a loading dialog
     * meanwhile.
     */
    private class Task_DeleteResource extends AsyncTask<String, String, Result> {

        @Override
        protected Result doInBackground(String... strings) {
            return API.getInstance().DelMyFileName(strings[0],strings[1]);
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

            // On success result 5 tells the caller the file is gone; a failure keeps the screen
            // open.
            if(result.getState().equals("1"))
            {
                setResult(5);
                finish();
            }
            else
                Toast.makeText(PhotoPlayActivity.this,"删除失败",Toast.LENGTH_SHORT).show();

        }
    }
}
