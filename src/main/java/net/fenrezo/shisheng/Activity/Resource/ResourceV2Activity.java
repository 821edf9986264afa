/*
 * Shows the signed-in user's "teacher" file caches as a timeline of date groups and uploads new
 * photos, videos or audio to them. The flow goes from a button tap, through an optional wifi
 * warning dialog and a menu, to a capture or picker activity, and back through onActivityResult,
 * which fills the shared unit/type/list_path fields and starts UploadResourceTask.
 * UploadResourceTask sends each file in 1 MiB chunks, registers each finished upload with App,
 * then calls loadResource. Task_LoadResource rebuilds the list from App's cache, and
 * addResourceView places each entry under its date. Request codes passed to launched activities
 * decide which branch of onActivityResult handles the reply.
 */
package net.fenrezo.shisheng.Activity.Resource;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Preview.AudioPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.ImagePreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectAudioActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectPicActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectVideoActivity;
import net.fenrezo.shisheng.Activity.Preview.VideoPlayActivity;
import net.fenrezo.shisheng.Activity.Record.AudioRecordActivity;
import net.fenrezo.shisheng.Activity.Record.VideoRecordActivity;
import net.fenrezo.shisheng.Activity.Upload.CustomMultiPartEntity;
import net.fenrezo.shisheng.Activity.Upload.OffsetFileBody;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.model.re.RE_Resources;
import net.fenrezo.shisheng.model.re.RE_UploadPan;
import net.fenrezo.shisheng.ui.AsyncScrollView;
import net.fenrezo.shisheng.ui.ResourceDateView;
import net.fenrezo.shisheng.ui.ResourceView;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.ImageUtils;
import net.fenrezo.shisheng.utils.NetState;
import net.fenrezo.shisheng.utils.SharedPref;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Listens to its ResourceDateView children for item and delete clicks, and to the scroll view to
 * toggle the back-to-top button.
 */
public class ResourceV2Activity extends BaseActivity implements ResourceDateView.ResourceDateViewListener,
    AsyncScrollView.OnScrollChangedListener
{

    /**
     * Filtered caches built by InitializeValues on a background thread and read by
     * Task_LoadResource.onPostExecute after it finishes.
     */
    List<FileCache> files;
    /**
     * Date group and item chosen by the last click, kept so that onActivityResult can act on them
     * when the launched dialog or player returns.
     */
    private ResourceDateView action_resource_date_view;
    private ResourceView action_resource_view;
    App app;
    /**
     * Holds one ResourceDateView per day, ordered newest first by addResourceView.
     */
    LinearLayout resource_date_items;

    /**
     * Starts this screen from any activity with a plain explicit intent and no extras.
     */
    public static void show(Activity activity )
    {
        Intent intent = new Intent();
        intent.setClass( activity, ResourceV2Activity.class );
        activity.startActivity( intent );
    }

    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void Back_OnClick( View v ) {
        finish();
    }

    public void Null_Click(View v){
        
    }
    
    /**
     * Cancels any running clean, upload or load task so none goes on touching views or shared
     * fields after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if(task_CleanResource != null && !task_CleanResource.isCancelled())
            task_CleanResource.cancel(true);
        if(task_UploadResource != null && !task_UploadResource.isCancelled())
            task_UploadResource.cancel(true);
        if(task_loadResource != null && !task_loadResource.isCancelled())
            task_loadResource.cancel(true);
        super.onDestroy();
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Requested before setContentView, since Android rejects window features once content has
        // been set.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.ac_resourcev2);

        AsyncScrollView scrollView = (AsyncScrollView) findViewById(R.id.async_scroll_view);
        scrollView.setOnScrollChangedListener( this );

        // The back-to-top button scrolls to the top; onScrollChanged decides when it is visible.
        findViewById(R.id.move_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncScrollView scrollView = (AsyncScrollView) findViewById(R.id.async_scroll_view);
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        
        app = (App) getApplicationContext();
        resource_date_items = (LinearLayout) findViewById( R.id.resource_date_items );
        // Starts with an empty list; the date groups are only built by the load task started at
        // the end of onCreate.
        resource_date_items.removeAllViews();
        View vi = findViewById( R.id.layout_resource );
        View v;
        v = vi.findViewById( R.id.btn_photo );
        // Each capture button is optional in the layout, so a missing view simply gets no
        // listener.
        if(v!=null){
            v.setOnClickListener( new View.OnClickListener()
            {

                public void onClick( View v ) {
                    // When no teaching unit is set, a toast asks the user to set one on the
                    // website and no upload flow starts.
                    if(TabbedActivity.no_unit){
                        Toast.makeText( ResourceV2Activity.this, "请先去网站设置教材", Toast.LENGTH_SHORT ).show();
                        return;
                    }
                    int cn = NetState.checkNet( ResourceV2Activity.this );
                    // When checkNet returns 0 (the case the dialog calls not being on wifi), a
                    // confirm dialog is shown first; its reply under request code 527 reopens the
                    // same menu in onActivityResult.
                    if ( cn == 0 )
                    {
                        DialogActivity.show( ResourceV2Activity.this, 527, "提醒",
                            "您使用的不是wifi网络", "是否要上传？", "取消", -1, "上传", -1 );
                        return;
                    }
                    // The menu's reply arrives as request 201: result 1 takes a photo and result 3
                    // picks from the album.
                    PopmenuActivity.show( ResourceV2Activity.this, 201, "", "", "拍照",
                        -1, "从相册选择", -1, "取消", -1 );
                }
            } );
        }
        v = vi.findViewById( R.id.btn_video );
        if(v!=null){
            v.setOnClickListener( new View.OnClickListener()
            {

                public void onClick( View v )
                {
                    if(TabbedActivity.no_unit){
                        Toast.makeText( ResourceV2Activity.this, "请先去网站设置教材", Toast.LENGTH_SHORT ).show();
                        return;
                    }
                    int cn = NetState.checkNet( ResourceV2Activity.this );
                    // Same wifi check as the photo button, using request 528 so that
                    // onActivityResult reopens the video menu.
                    if ( cn == 0 )
                    {
                        DialogActivity.show( ResourceV2Activity.this, 528, "提醒",
                            "您使用的不是wifi网络", "是否要上传？", "取消", -1, "上传", -1 );
                        return;
                    }
                    // Reply 202: result 1 records a new video and result 3 selects one already on
                    // the phone.
                    PopmenuActivity.show( ResourceV2Activity.this, 202, "", "", "拍新视频",
                        -1, "从手机选择", -1, "取消", -1 );
                }
            } );
        }
        v = vi.findViewById( R.id.btn_audio );
        if(v!= null){
            v.setOnClickListener( new View.OnClickListener()
            {

                public void onClick( View v )
                {
                    if(TabbedActivity.no_unit){
                        Toast.makeText( ResourceV2Activity.this, "请先去网站设置教材", Toast.LENGTH_SHORT ).show();
                        return;
                    }
                    int cn = NetState.checkNet( ResourceV2Activity.this );
                    // Same check again, with request 529 for the audio menu.
                    if ( cn == 0 )
                    {
                        DialogActivity.show( ResourceV2Activity.this, 529, "提醒",
                            "您使用的不是wifi网络", "是否要上传？", "取消", -1, "上传", -1 );
                        return;
                    }
                    // Reply 203: result 1 records audio and result 3 selects an existing file.
                    PopmenuActivity.show( ResourceV2Activity.this, 203, "", "", "录制声音",
                        -1, "从手机选择", -1, "取消", -1 );
                }
            } );
        }
        // The first load runs in the background under the loading dialog.
        loadResource();
    }

    /**
     * Builds files from App's cache, keeping only entries of type "teacher" owned by the current
     * uid, and returns true when at least one matches.
     */
    private boolean InitializeValues() {
        List<FileCache> fcs = app.getRe_fileCache().getFilecaches();
        files = new LinkedList<FileCache>();
        // Walks the cache from its end, so files holds the matching entries in reverse of cache
        // order.
        for ( int k = fcs.size() - 1; k >= 0; k-- )
        {
            FileCache fc = fcs.get( k );
            if ( !fc.getType().equals( "teacher" ) )
                continue;
            if ( !app.getUserInfo().getUid().equals( fc.getUid() ) )
                continue;
            files.add( fc );
        }
        return files.size() > 0;
    }

    /**
     * Files one cache entry under its day's group and creates the group when the day is new.
     */
    public void addResourceView(FileCache fileCache) {
        int y = fileCache.getYearInt();
        int m = fileCache.getMonthInt();
        int d = fileCache.getDateInt();
        // Packs the date into a key that sorts by year, then month, then day: since day is below
        // 100 and month*100 below 10000, month 3 day 31 gives 331 and month 4 day 1 gives 401
        // within the same year.
        int t = y * 10000 + m * 100 + d;

        ResourceDateView resourceDateView = null;
        // Defaults to appending, which is what happens when every existing group is newer than
        // this date.
        int position = resource_date_items.getChildCount();
        // Children are kept in descending key order, so the scan stops at the first equal key
        // (reuse that group) or the first smaller key (insert before it). With keys [50, 30, 10],
        // t=40 gives position 1 and t=5 gives position 3.
        for (int i = 0; i < resource_date_items.getChildCount(); i++) {
            ResourceDateView p = (ResourceDateView) resource_date_items.getChildAt(i);
            if (p.getDate() == t) {
                resourceDateView =  p;
                break;
            }
            if (t > p.getDate()) {
                position = i;
                break;
            }
        }

        // A new group gets this activity as listener so that its item and delete clicks reach the
        // callbacks below.
        if (resourceDateView == null) {
            resourceDateView = ResourceDateView.create(this, y, m, d);
            resource_date_items.addView(resourceDateView, position);
            resourceDateView.setListener(this);
        }

        resourceDateView.addResourceView(fileCache);
    }

    /**
     * Opens the tapped item in the matching player by its preview type ("pic", "video" or "audio")
     * under VIEW_RESOURCE_BACK, and remembers the item for the follow-up results.
     */
    @Override
    public void onResourceViewClick(ResourceDateView resourceDateView, ResourceView resourceView) {

        action_resource_date_view = resourceDateView;
        action_resource_view = resourceView;
        FileCache file_for_down =  resourceView.getResourceInfo();
        // An empty path stands for no local file when the item has no cache info, so the File
        // check below sees nothing on disk.
        String path = "";
        if ( file_for_down != null )
            path = file_for_down.getPath();

        if ( file_for_down.getPreview().equals( "pic" ) ) {
            // The download warning appears only when all three hold: no local copy, checkNet
            // returns 0, and the user's photo download setting is off. Confirming it returns as
            // request 404, handled in onActivityResult.
            if ( new File( path ).exists() == false && NetState.checkNet( this ) == 0
                && SharedPref.getInstance().getSharedPreferenceAsBoolean( "setting_down_photo", false ) == false )
            {
                DialogActivity.show( this, 404, "提醒", "您使用的不是wifi网络",
                        "是否要下载？", "取消", -1, "下载", -1 );
            }
            else
            {
                PhotoPlayActivity.show( this, VIEW_RESOURCE_BACK, file_for_down.getPath(), file_for_down.getUrl(),
                        file_for_down.getUid(), file_for_down.getFid(), "resource" );
            }
        }
        else if ( file_for_down.getPreview().equals( "video" ) ) {
            // Same rule for videos, checked against the video download setting.
            if ( new File( path ).exists() == false && NetState.checkNet( this ) == 0
                    && SharedPref.getInstance().getSharedPreferenceAsBoolean( "setting_down_video", false ) == false )
            {
                DialogActivity.show( this, 404, "提醒", "您使用的不是wifi网络",
                        "是否要下载？", "取消", -1, "下载", -1 );
            }
            else
            {
                VideoPlayActivity.show( this, VIEW_RESOURCE_BACK, file_for_down.getPath(), file_for_down.getUrl(),
                        file_for_down.getUid(), file_for_down.getFid(), "resource" );
            }
        }
        else if ( file_for_down.getPreview().equals( "audio" ) )
        {
            // Same rule for audio; the player gets two empty strings and a null as its extra
            // arguments.
            if ( new File( path ).exists() == false && NetState.checkNet( this ) == 0
                    && SharedPref.getInstance().getSharedPreferenceAsBoolean( "setting_down_audio", false ) == false )
            {
                DialogActivity.show( this, 404, "提醒", "您使用的不是wifi网络",
                        "是否要下载？", "取消", -1, "下载", -1 );
            }
            else
            {
                AudioPlayActivity.show( this, VIEW_RESOURCE_BACK, file_for_down.getPath(), file_for_down.getUrl(),
                        file_for_down.getUid(), file_for_down.getFid(), "resource", "", "", null );
            }
        }

    }

    /**
     * Remembers which date group to delete and asks for confirmation; a result of 2 under
     * DEL_RESOURCES_BACK removes the group and its files.
     */
    @Override
    public void onResourceDateViewDelClick(ResourceDateView resourceDateView) {
        action_resource_date_view = resourceDateView;
        DialogActivity.show( ResourceV2Activity.this, DEL_RESOURCES_BACK, "提醒", "你确定要删除记录吗？",
                "", "取消", -1, "删除", -1 );
    }

    /**
     * Request codes for the player and the delete dialog, set far from the small literal codes
     * used elsewhere in this screen.
     */
    private static final int VIEW_RESOURCE_BACK = 77711001;
    private static final int DEL_RESOURCES_BACK = 77711002;

    private CleanResourceTask task_CleanResource = null;
    /**
     * Shows the back-to-top button once the view is scrolled more than 100 pixels down and hides
     * it otherwise.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t > 100) {
            findViewById(R.id.move_top).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.move_top).setVisibility(View.GONE);
        }
    }

    /**
     * Routes every child result by request code. The dialogs return 2 to confirm, the menus return
     * 1 or 3 for their first or second choice, and the capture and picker screens return 1 with
     * the chosen paths.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if ( requestCode == 527 )
        {
            if ( resultCode == 2 )
            {
                PopmenuActivity.show( ResourceV2Activity.this, 201, "", "", "拍照", -1,
                        "从相册选择", -1, "取消", -1 );
            }
        }
        else if ( requestCode == 528 )
        {
            if ( resultCode == 2 )
            {
                PopmenuActivity.show( ResourceV2Activity.this, 202, "", "", "拍新视频",
                        -1, "从手机选择", -1, "取消", -1 );
            }
        }
        else if ( requestCode == 529 )
        {
            if ( resultCode == 2 )
            {
                PopmenuActivity.show( ResourceV2Activity.this, 203, "", "", "录制声音", -1,
                        "从手机选择", -1, "取消", -1 );
            }
        }
        else if ( requestCode == 201 )
        {
            if ( resultCode == 1 )
            {
                // The camera only starts when external storage is mounted, because the photo is
                // written to a MediaStore entry on it.
                if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
                {
                    Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                    ContentValues values = new ContentValues();
                    values.put( MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg" );
                    values.put( MediaStore.Images.Media.MIME_TYPE, "image/jpeg" );
                    // The new entry's Uri is kept in photoUri, since the camera result under 204
                    // gives back no path and the file is found again through it.
                    photoUri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                    intent.putExtra( MediaStore.Images.Media.ORIENTATION, 0 );
                    intent.putExtra( MediaStore.EXTRA_OUTPUT, photoUri );
                    startActivityForResult( intent, 204 );
                }
            }
            else if ( resultCode == 3 )
            {
                // Picker result 501 returns to the upload branch below.
                SelectPicActivity.show( ResourceV2Activity.this, 501, true, 0 );
                return;
            }
        }
        else if ( requestCode == 202 )
        {
            if ( resultCode == 1 )
            {
                VideoRecordActivity
                        .show( ResourceV2Activity.this, 505, true );
            }
            else if ( resultCode == 3 )
            {
                SelectVideoActivity.show( ResourceV2Activity.this, 502, true );
            }
        }
        else if ( requestCode == 203 )
        {
            if ( resultCode == 1 )
            {
                AudioRecordActivity
                        .show( ResourceV2Activity.this, 506, true );
            }
            else if ( resultCode == 3 )
            {
                SelectAudioActivity.show( ResourceV2Activity.this, 503, true );
            }
        }
        else if ( requestCode == 506
                || requestCode == 503
                || requestCode == 502
                || requestCode == 501 || requestCode == 505
                || requestCode == 207 )
        {
            if ( resultCode == 1 )
            {
                if ( data == null )
                    return;
                // unit, unitname and type are fields that UploadResourceTask reads while it runs,
                // so a new selection replaces what the next upload sends.
                unit = data.getStringExtra( "unit" );
                unitname = data.getStringExtra( "unitname" );
                type = data.getStringExtra( "type" );
                String paths = data.getStringExtra( "paths" );
                list = new LinkedList<UploadMessage>();
                // Paths arrive as a single string separated by CRLF; one path yields a one-element
                // array.
                String[] path = paths.split( "\r\n" );
                // list_path is cleared so the upload covers only this selection; it also sets the
                // total shown as "k/n" and the count of failures.
                list_path.clear();
                for ( int i = 0; i < path.length; i++ )
                {
                    list_path.add( path[i] );
                    UploadMessage m = new UploadMessage();
                    m.u = app.getUserInfo().getUid();
                    m.tid = unit;
                    m.path = path[i];
                    m.unitname = unitname;
                    m.previewtype = type;
                    m.s = false;
                    m.uid = app.getUserInfo().getUid();
                    list.add( m );
                }
                // Any upload still running is cancelled before the new one starts.
                uploadResource();
            }

        }
        else if ( requestCode == 204 )
        {
            // The camera wrote into photoUri; its path is shown in an editable preview whose
            // upload button returns as 207, which goes to the upload branch above.
            if ( resultCode == RESULT_OK )
            {
                // SDK拍摄回来
                String image_path = ImageUtils.getPathFromUri( this, photoUri );
                Intent intent = new Intent();
                ArrayList<ImageHelper> images = new ArrayList<ImageHelper>();
                ImageHelper image = new ImageHelper();
                image.setPath( image_path );
                images.add( image );
                intent.putExtra( "imagehelpers", images );
                intent.putExtra( "btn2", "上传" );
                intent.putExtra( "isshowbar", true );
                intent.putExtra( "edition", true );
                ImagePreviewActivity.show( ResourceV2Activity.this,
                        207, intent );
            }
        }
        else if ( requestCode == 217 )
        {
            if ( resultCode > 0 )
            {
                loadResource();
            }
        }
        else if ( requestCode == VIEW_RESOURCE_BACK )
        {
            // Result 5 means the viewer removed the item, so it is dropped from App and from its
            // group without a reload; results above 2 reload the whole list.
            if ( resultCode == 5 ) {
                app.remove(action_resource_view.getResourceInfo());
                action_resource_date_view.removeResourceView(action_resource_view);
            } else if ( resultCode > 2 )
                new Task_LoadResource().execute();
        }
        else if ( requestCode == DEL_RESOURCES_BACK )
        {
            // The group view is removed at once, and its cached files are then removed from App in
            // the background.
            if ( resultCode == 2 )
            {
                if ( action_resource_date_view != null ) {
                    resource_date_items.removeView(action_resource_date_view);
                    cleanResource(action_resource_date_view.getFileCaches());

                    // The back-to-top button is hidden because removing a group may shorten the
                    // list below the scroll threshold.
                    findViewById(R.id.move_top).setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 404) {
            // Download confirmed: opens the same player as onResourceViewClick, this time passing
            // the item's name as well.
            if (resultCode == 2) {
                if (action_resource_view != null) {
                    FileCache file_for_down = action_resource_view.getResourceInfo();
                    if (file_for_down.getPreview().equals("pic")) {
                        PhotoPlayActivity.show(this, VIEW_RESOURCE_BACK, file_for_down.getPath(), file_for_down.getUrl(),
                                file_for_down.getUid(), file_for_down.getFid(), "resource", file_for_down.getName());
                    } else if (file_for_down.getPreview().equals("video")) {
                        VideoPlayActivity.show(this, VIEW_RESOURCE_BACK, file_for_down.getPath(), file_for_down.getUrl(),
                                file_for_down.getUid(), file_for_down.getFid(), "resource", file_for_down.getName());
                    } else if (file_for_down.getPreview().equals("audio")) {
                        AudioPlayActivity.show(this, VIEW_RESOURCE_BACK, file_for_down.getPath(), file_for_down.getUrl(),
                                file_for_down.getUid(), file_for_down.getFid(), "resource", file_for_down.getName(),
                                "", null);
                    }
                }
            }
        }
        else if ( ASK_RETURN == requestCode )
        {
            if ( resultCode == 2 )
            {
                if ( task_UploadResource != null && !task_UploadResource.isCancelled() )
                    task_UploadResource.cancel(true);
                findViewById( R.id.upload_pan ).setVisibility( View.GONE );
                loadResource();
            }
        }
    }

    /**
     * Cancels any load in flight before starting a new one, so two loads do not rebuild the list
     * at the same time.
     */
    private void loadResource() {
        if (task_loadResource != null && !task_loadResource.isCancelled())
            task_loadResource.cancel(true);
        task_loadResource = new Task_LoadResource();
        task_loadResource.execute();
    }
    /**
     * Same pattern for removing files, so only one removal task is tracked at a time.
     */
    private void cleanResource(List<FileCache> fcs) {
        if (task_CleanResource != null && !task_CleanResource.isCancelled())
            task_CleanResource.cancel(true);
        task_CleanResource = new CleanResourceTask();
        task_CleanResource.execute(fcs);
    }

    /**
     * Removes the given caches from App off the UI thread; only params[0] is used.
     */
    public class CleanResourceTask extends AsyncTask<List<FileCache>, String, String>
    {
        @Override
        protected String doInBackground( List<FileCache>... params ) {
            app.remove(params[0]);
            return null;
        }
    }

    /**
     * Rebuilds the list: filtering runs in the background and the views are built on the UI
     * thread. It carries no result, so onPostExecute reads the files field.
     */
    private class Task_LoadResource extends AsyncTask<String, String, RE_Resources>
    {
        @Override
        protected void onPreExecute() {
            // The loading dialog stays up until onPostExecute dismisses it.
            displayLoadingDlg( "加载中" );
            super.onPreExecute();
        }

        @Override
        protected RE_Resources doInBackground( String... params ) {
            InitializeValues();
            return null;
        }

        @Override
        protected void onPostExecute(RE_Resources result) {
            super.onPostExecute(result);
            // Old groups are cleared before the re-add, otherwise addResourceView would add
            // duplicate items to existing groups.
            resource_date_items.removeAllViews();
            View vi = findViewById(R.id.layout_resource);
            if (vi != null) {
                // The empty-state view shows only when no file matched.
                if (files.size() > 0) {
                    vi.findViewById(R.id.no_resource).setVisibility(View.GONE);
                } else {
                    vi.findViewById(R.id.no_resource).setVisibility(View.VISIBLE);
                }
            }
            for ( int i = 0; i < files.size(); i++ ) {
                addResourceView(files.get(i));
                findViewById( R.id.no_resource ).setVisibility( View.GONE );
            }

            dismissLoadingDlg();
        }
    }

    /**
     * MediaStore entry the camera writes into; onActivityResult reads it back under 204.
     */
    private Uri photoUri;
    private String new_name = "";

    /**
     * Files of the current upload, filled by onActivityResult and read by UploadResourceTask for
     * its loop, its progress text and its failure count.
     */
    List<String> list_path = new LinkedList<String>();

    String unit = "";
    String unitname = "";
    String type = "";

    List<UploadMessage> list;

    private Task_LoadResource task_loadResource = null;
    private UploadResourceTask task_UploadResource = null;
    /**
     * Created on the UI thread, so runnables posted from background tasks update views on that
     * thread.
     */
    Handler handler = new Handler();

    /**
     * Cancels any earlier upload before starting, so only one upload task runs at a time.
     */
    private void uploadResource() {
        if (task_UploadResource != null && !task_UploadResource.isCancelled())
            task_UploadResource.cancel(true);
        task_UploadResource = new UploadResourceTask();
        task_UploadResource.execute();
    }

    /**
     * Uploads each file of list_path in chunks and gets byte counts back from
     * CustomMultiPartEntity through transferred to drive the percent text.
     */
    public class UploadResourceTask extends AsyncTask<String, String, String> implements CustomMultiPartEntity.CustomMutiPartEntityListener
    {
        /**
         * Chunk size of 1 MiB (1048576 bytes); every chunk but the last has exactly this size.
         */
        final long step = 1024 * 1024;

        /**
         * Progress state shared with transferred, which runs on this task's thread while a chunk
         * is being written.
         */
        long contentSize;
        long blocks;
        long block = 0;
        long fileSize;
        int i;
        long blockSize;

        /**
         * Caches created for files whose last chunk the server accepted; the failure count is
         * list_path's size minus this list's size.
         */
        List<FileCache> newRes = new LinkedList<FileCache>();

        @Override
        protected void onPreExecute() {
            findViewById( R.id.upload_pan ).setVisibility( View.VISIBLE );
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // i is a field, so it keeps the index of the file being uploaded.
            for ( i = 0; i < list_path.size(); i++ )
            {
                final String p = list_path.get( i );
                final int idx = i;
                // Shows "k/n" and resets the percent; idx is copied because the loop variable
                // changes before the runnable runs.
                handler.post(new Runnable() {
                    public void run() {
                        int k = idx + 1;
                        if ( k > list_path.size() )
                            k = list_path.size();
                        ( (TextView) findViewById( R.id.num ) ).setText( k + "/" + list_path.size() );
                        ( (TextView) findViewById( R.id.percent ) ).setText( "0.0%" );
                    }
                });

                File file;
                String filePath = p;

                // Pictures are resolved through FileUtil.getFile, and the resulting path is what
                // gets stored in the cache.
                if ( "pic".equals( type ) ) {
                    file = FileUtil.getFile( p );
                    filePath = file.getPath();
                }
                else {
                    file = new File( p );
                }

                // Missing or empty files are skipped without a request and end up counted as
                // failures in onPostExecute.
                if ( file.exists() == false )
                    continue;
                if ( file.length() <= 0 )
                    continue;

                String filetype = FileUtil.getFileType( file );
                int rotate = ImageUtils.readPictureDegree( filePath );
                String fid = "";
                // flag stays "0" for every chunk but the last, which sends "1" to mark the end of
                // the file.
                String flag = "0";
                fileSize = file.length();
                // Ceiling division: a file of 2621440 bytes gives 2 full chunks plus a remainder
                // of 524288, so 3 blocks.
                blocks = fileSize / step;
                if ( fileSize % step != 0 )
                    blocks++;

                for ( block = 0; block < blocks; block++ )
                {
                    // Checked once per chunk, so a cancel stops before the next request is sent.
                    if (isCancelled()) return null;
                    if ( block < blocks - 1 ) {
                        blockSize = step;
                    } else {
                        flag = "1";
                        // The last chunk takes what is left: 2621440 - 2*1048576 = 524288 bytes in
                        // the example above.
                        blockSize = fileSize - step * block;
                    }
                    // Send data
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpContext httpContext = new BasicHttpContext();
                    HttpPost httpPost = new HttpPost( "http://files.example/muploadv3.ashx" );
                    try {
                        CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(this);
                        // Sends only the bytes from block*step up to blockSize of them, together
                        // with the full size and name, so the server can put the chunks back
                        // together.
                        multipartContent.addPart( "f",
                                new OffsetFileBody( file, block * step, blockSize ) );
                        multipartContent.addPart( "U", new StringBody( app.getUserInfo().getUid() ) );
                        multipartContent.addPart( "type", new StringBody( filetype ) );
                        multipartContent.addPart( "Size", new StringBody( fileSize + "" ) );
                        multipartContent.addPart( "Name", new StringBody( file.getName(), Charset.forName( "UTF-8" ) ) );
                        multipartContent.addPart( "aid", new StringBody( unit ) );
                        // fid starts empty and is replaced by the id in each reply, so later
                        // chunks of the same file are sent under the id the server handed out.
                        multipartContent.addPart( "id", new StringBody( fid ) );
                        multipartContent.addPart( "flag", new StringBody( flag ) );
                        multipartContent.addPart("rotate", new StringBody(rotate + ""));

                        // Total multipart size including headers; transferred divides by it to get
                        // how far this chunk has gone.
                        contentSize = multipartContent.getContentLength();

                        httpPost.setEntity( multipartContent );
                        HttpResponse response = httpClient.execute( httpPost, httpContext );
                        HttpEntity entity = response.getEntity();
                        RE_UploadPan re_ = getResultJson( entity );
                        // A missing reply or a state other than "1" ends this file's chunk loop,
                        // and the file counts as failed.
                        if ( re_ == null )
                            break;
                        if ( "1".equals( re_.getState() ) == false )
                            break;
                        fid = re_.getId();
                        // Chunks before the last only carry fid forward; the cache entry is made
                        // after the final chunk is accepted.
                        if ( flag.equals( "1" ) == false )
                            continue;
                        // 上传成功
                        FileCache filecache = new FileCache();
                        filecache.setPath( filePath );
                        filecache.setUid( app.getUserInfo().getUid() );
                        filecache.setFid( fid );
                        filecache.setUrl( re_.getUrl() );
                        filecache.setAname( unitname );
                        filecache.setAid( unit );
                        int dot = file.getName().lastIndexOf( "." );
                        // Strips the extension from the last dot: "clip.mp4" becomes "clip", and a
                        // name with no dot is kept whole.
                        filecache.setName( dot < 0 ? file.getName() : file.getName().substring( 0, dot ) );
                        filecache.setType( "teacher" );
                        filecache.setPreview( type );
                        filecache.setTime( DateUtils.getNow() );

                        App app = (App) getApplicationContext();
                        // Registered with App so that the next InitializeValues sees it, as it has
                        // type "teacher" and the current uid.
                        app.add( filecache );

                        newRes.add(filecache);

                        // The final chunk has been handled, so the loop for this file ends.
                        break;
                    }
                    catch ( IOException e ) {
                        System.out.println( e );
                        break;
                    }
                    finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
            return null;
        }

        /**
         * Turns bytes written so far into tenths of a percent of the whole file. With block=1,
         * blockSize=1048576, half of contentSize written and fileSize=2621440:
         * (1048576+524288)*1000/2621440 = 600, shown as "60.0%".
         */
        @Override
        public void transferred(long num) {
            // num counts multipart header bytes as well as file bytes, so the value is scaled by
            // the chunk's share of contentSize.
            final int p = (int) (((block * step + blockSize * num / contentSize) * 1000) / fileSize);
            handler.post(new Runnable() {
                public void run() {
                    ( (TextView) findViewById( R.id.percent ) ).setText(
                            String.format( "%02d.%01d%%", p / 10, p % 10 ) );
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Reloads only if something was saved; the toast reports how many files were skipped
            // or failed.
            if ( newRes.size() > 0 ) loadResource();
            if ( newRes.size() < list_path.size() )
                Toast.makeText( ResourceV2Activity.this,
                        ( list_path.size() - newRes.size() ) + "个文件上传失败", Toast.LENGTH_SHORT ).show();
            findViewById( R.id.upload_pan ).setVisibility( View.GONE );
        }

    }

    /**
     * Reads the whole reply and parses it as RE_UploadPan JSON, returning null for a missing
     * entity or body, a read or parse error, or a null parse result.
     */
    public RE_UploadPan getResultJson( HttpEntity entity )
    {
        if ( entity != null )
        {
            try
            {
                InputStream input = entity.getContent();
                if ( input != null )
                {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    // a single read may return only part of the body
                    int n;
                    // Loops until read returns -1; n can be 0 and then writes nothing.
                    while ( ( n = input.read(buf, 0, buf.length) ) >= 0 )
                    {
                        body.write(buf, 0, n);
                    }
                    // Bytes are decoded with the platform default charset.
                    String result = body.toString();
                    RE_UploadPan resource = JSONArray.parseObject( result, RE_UploadPan.class );
                    if ( resource != null )
                        return resource;
                }
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Back while the upload panel is visible asks for confirmation under ASK_RETURN instead of
     * leaving; otherwise it closes the screen.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && event.getRepeatCount() == 0 )
        {
            if ( findViewById( R.id.upload_pan ).getVisibility() == View.VISIBLE )
            {
                DialogActivity.show( ResourceV2Activity.this, ASK_RETURN, "提示",
                        "您现在有上传任务，", "确定要离开吗？", "取消", -1, "确定", -1 );
            }
            else
            {
                finish();
            }
            return true;
        }
        else if ( keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 )
        {
            // The menu key is consumed so that nothing further happens on it.
            return true;
        }
        return false;
    }

    /**
     * Request code for the leave-during-upload dialog.
     */
    public static int ASK_RETURN = 2;
}
