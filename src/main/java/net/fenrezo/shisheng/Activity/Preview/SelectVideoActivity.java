/*
 * Lists the device's videos as thumbnail tiles, four to a row, lets the user narrow them to one
 * parent folder, and opens a preview for a tapped tile. On create, a background task queries the
 * media store and fills all_list and the per-folder hash_list, then on the UI thread builds the
 * folder menu and the first 32 tiles. Scrolling to the bottom adds 16 more, and picking a folder
 * calls reload to restart the grid from that folder's list. A tapped tile's id is looked up in the
 * current list to open VideoPreviewActivity, whose result code 1 is passed back to this screen's
 * caller.
 */
package net.fenrezo.shisheng.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTaskMessage;
import net.fenrezo.shisheng.R;

public class SelectVideoActivity extends BaseActivity {
	
	LinearLayout lines;
	/**
	 * Row currently being filled. Null means the next tile must start a new row.
	 */
	LinearLayout items = null;
	/**
	 * Tiles placed so far from the current list. It also sets the next tile's slot (shownCount %
	 * 4) and which list entry it shows, counting from the end.
	 */
	int shownCount = 0;
	private static final int PREVIEW = 2;
	private static final int IMAGE = 1;
	private LinkedList<String> selects = new LinkedList<String>();//选中的，将要上传的地址
	/**
	 * A LinkedHashMap keeps folders in the order they were first met in the ID-sorted query, so
	 * the folder menu lists them in that order.
	 */
	private HashMap<String,LinkedList<HashMap<String, String>>> hash_list = new LinkedHashMap<String,LinkedList<HashMap<String, String>>>();
	private LinkedList<HashMap<String, String>> all_list = new LinkedList<HashMap<String, String>>();
	/**
	 * List the grid is drawn from. GetNext falls back to all_list while this is null.
	 */
	private LinkedList<HashMap<String, String>> list = null;
	boolean isResource = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_selectvideo);
		// Not read here except to be passed unchanged to the preview screen.
		isResource = getIntent().getBooleanExtra("isResource",false);
		init();
		
		// The query runs off the main thread. all_list and hash_list are only read once
		// onPostExecute has run.
		new LoadedPic().execute();
		
	}
	
	private void init(){
		lines = (LinearLayout) findViewById(R.id.items);
	}
	
    public void Path_OnClick(View view) {
    	// Folder rows carry their full folder path in the hint. The "all videos" row has an empty
    	// hint, so it, like any unknown path, falls back to all_list.
    	String p = ((TextView)view).getHint().toString();
    	LinkedList<HashMap<String, String>> l = null;
    	if(!TextUtils.isEmpty(p) && hash_list.containsKey(p)){
    		l = hash_list.get(p);
    	}
    	if(l == null){
    		l = all_list;
    	}
    	reload(l);
    	Hide_This(findViewById(R.id.menu_pan));
    }
    
    public void Select_Path(View view) {
    	findViewById(R.id.menu_pan).setVisibility(View.VISIBLE);
    }
    
    public void Hide_This(View view) {
    	view.setVisibility(View.GONE);
    }
    
	/**
	 * Clearing the row and the count makes GetNext start a fresh first row. 32 tiles fill eight
	 * rows.
	 */
	private void reload(LinkedList<HashMap<String, String>> list){
		this.list = list;
		shownCount = 0;
		items = null;
		lines.removeAllViews();
		GetNext(32);
	}
	
    /**
     * The Handler is created with the activity, so thumbnails are set on the main thread. Messages
     * with what 1 carry the target view and its bitmap.
     */
    Handler handler = new Handler(){
    	public void handleMessage(Message msg){
    		switch (msg.what){
    		case 1://读取图片成功
    			if(msg.obj != null){
    				((ImageAsyncTaskMessage)msg.obj).view.setImageBitmap(((ImageAsyncTaskMessage)msg.obj).bitmap);
    			}
    			break;
    		}
    	}
    };
    
	private void loadPics(){
		
		
		getContentResolver();
		final String[] projection = new String[] {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA};
		// Rows come in ascending _ID order. managedQuery leaves the cursor to the activity to
		// manage, so it is not closed here.
		Cursor cur = this.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,MediaStore.Video.Media._ID);
		 if(cur!=null && cur.moveToFirst())  
	        {  
	            //获取视频ID  
	            int _idColumn = cur.getColumnIndex(MediaStore.Video.Media._ID);  
	            //获取视频路径  
	            int dataMedia = cur.getColumnIndex(MediaStore.Video.Media.DATA);  
	            do {  
	                //获取视频的ID  
	                int _id = cur.getInt(_idColumn);  
	                //获取视频的路径  
	                String image_path = cur.getString(dataMedia);  
	                
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", "" + _id);
					hash.put("path", image_path );
					File f = new File(image_path);
					// Skips files that are missing, empty or under /fenrezo/temp. Kept videos are
					// also grouped by parent folder.
					if(f != null && f.exists() && f.length()>0 && !image_path.contains("/fenrezo/temp")){
						all_list.add(hash);
						String p = f.getParent();
						LinkedList<HashMap<String, String>> list_for_path = null;
						if(!hash_list.containsKey(p)){
							list_for_path = new LinkedList<HashMap<String, String>>();
							hash_list.put(p, list_for_path);
						}else{
							list_for_path = hash_list.get(p);
						}
						if(list_for_path != null){
							list_for_path.add(hash);
						}
					}
	                
	            } while (cur.moveToNext());  
	        }
		return;
	}
	
	/**
	 * Adds up to count tiles, stopping early at the end of the list, so repeated calls just
	 * append.
	 */
	public void GetNext(int count){
		if(list == null){
			list = all_list;
		}
		if(list == null)return;
		for(int i=0;i<count;i++){
			if(shownCount >= list.size())break;
			//每四个建一条
			if(items == null || shownCount % 4 == 0){
				items = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_preview_video, null);
				lines.addView(items);
			}
			
			if(shownCount % 4 == 0){
				items.findViewById(R.id.pre_pan1).setVisibility(View.VISIBLE);
				// Tiles run backwards through the list (index size - shownCount - 1), so the
				// highest _ID comes first. With 10 videos, tiles show indexes 9, 8, 7 and so on.
				// The hidden id text is what Click1 reads back.
				ImageAsyncTask.loadVideoPreview(handler, 1,getApplicationContext().getContentResolver(), (ImageView)items.findViewById(R.id.preview_image_1), list.get(list.size() - shownCount - 1).get("id"));
				((TextView)items.findViewById(R.id.id_1)).setText(list.get(list.size() - shownCount - 1).get("id"));
			}else if(shownCount % 4 == 1){
				items.findViewById(R.id.pre_pan2).setVisibility(View.VISIBLE);
				ImageAsyncTask.loadVideoPreview(handler, 1,getApplicationContext().getContentResolver(), (ImageView)items.findViewById(R.id.preview_image_2), list.get(list.size() - shownCount - 1).get("id"));
				((TextView)items.findViewById(R.id.id_2)).setText(list.get(list.size() - shownCount - 1).get("id"));
			}else if(shownCount % 4 == 2){
				items.findViewById(R.id.pre_pan3).setVisibility(View.VISIBLE);
				ImageAsyncTask.loadVideoPreview(handler, 1,getApplicationContext().getContentResolver(), (ImageView)items.findViewById(R.id.preview_image_3), list.get(list.size() - shownCount - 1).get("id"));
				((TextView)items.findViewById(R.id.id_3)).setText(list.get(list.size() - shownCount - 1).get("id"));
			}else if(shownCount % 4 == 3){
				items.findViewById(R.id.pre_pan4).setVisibility(View.VISIBLE);
				ImageAsyncTask.loadVideoPreview(handler, 1,getApplicationContext().getContentResolver(), (ImageView)items.findViewById(R.id.preview_image_4), list.get(list.size() - shownCount - 1).get("id"));
				((TextView)items.findViewById(R.id.id_4)).setText(list.get(list.size() - shownCount - 1).get("id"));
				
			}
			shownCount ++;
		}
	}
	
	

	/**
	 * The tapped view and its slot's id TextView share one RelativeLayout parent. Click2 to Click4
	 * do the same for their slots.
	 */
	public void Click1(View view){
		Click(((TextView)(((RelativeLayout)view.getParent())).findViewById(R.id.id_1)).getText().toString());
	}
	
	public void Click2(View view){
		Click(((TextView)(((RelativeLayout)view.getParent())).findViewById(R.id.id_2)).getText().toString());
	}
	
	public void Click3(View view){
		Click(((TextView)(((RelativeLayout)view.getParent())).findViewById(R.id.id_3)).getText().toString());
	}
	
	public void Click4(View view){
		Click(((TextView)(((RelativeLayout)view.getParent())).findViewById(R.id.id_4)).getText().toString());
	}
	
	public static void show(Activity activity, int requestCode,boolean isResource) {
		Intent intent = new Intent(activity, SelectVideoActivity.class);
		intent.putExtra("isResource",isResource);
		// CLEAR_TOP removes activities above an existing instance in the task. The caller gets the
		// result under requestCode.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Linear search of the current list by id. Every entry whose id matches opens a preview with
	 * its file path.
	 */
	public void Click(String id){
		if(!id.equals("")){
			for(int i=0;i<list.size();i++){
				if(list.get(i).get("id").equals(id)){
					VideoPreviewActivity.show(this,PREVIEW,list.get(i).get("path"),isResource);
				}
			}
		}
	}
	
	/** 异步加载视频列表 */
	private class LoadedPic extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			displayLoadingDlg("加载中...");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... arg0) {
			loadPics();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LinearLayout paths = (LinearLayout)findViewById(R.id.paths);
			paths.removeAllViews();
			// The first row always covers all videos. Its empty hint makes Path_OnClick use
			// all_list.
			View p = LayoutInflater.from(SelectVideoActivity.this).inflate(R.layout.item_path_for_select, null);
			((TextView)((RelativeLayout)p).getChildAt(0)).setText("所有视频");
			((TextView)((RelativeLayout)p).getChildAt(0)).setHint("");
			paths.addView(p);
			Resources res = getResources();
			for(String path : hash_list.keySet()){
				String name = new File(path).getName();
				// Since the "all" row is added first, the count is already above zero, so each
				// folder row gets a divider before it.
				if(paths.getChildCount() > 0){
					View l = LayoutInflater.from(SelectVideoActivity.this).inflate(R.layout.line_for_select, null);
					
					paths.addView(l);
				}
				p = LayoutInflater.from(SelectVideoActivity.this).inflate(R.layout.item_path_for_select, null);
				((TextView)((RelativeLayout)p).getChildAt(0)).setText(name);
				((TextView)((RelativeLayout)p).getChildAt(0)).setHint(path);
				// Folder paths containing "/sdcard" in any letter case get an SD-card icon.
				if(path != null && path.toLowerCase().contains("/sdcard")){
					((TextView)((RelativeLayout)p).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.iconfont_sdqia), null, null, null);
				}
				paths.addView(p);
			}
			// list is still null here, so this first batch of 32 comes from all_list.
			items = null;
			lines.removeAllViews();
			GetNext(32);
			((android.widget.ScrollView)findViewById(R.id.scroll)).setOnTouchListener(new View.OnTouchListener() {
				
				// On a move, when the content's bottom is in view, 16 more tiles are loaded.
				// Returning false lets the ScrollView keep handling the scroll.
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// 滑动到底部时加载更多
					if(arg1.getAction() == MotionEvent.ACTION_MOVE 
							&& arg0.getScrollY()>0 
							&& ((android.widget.ScrollView)findViewById(R.id.scroll)).getChildAt(0).getMeasuredHeight() <= arg0.getHeight() + arg0.getScrollY()){
							// Only ACTION_MOVE after some scrolling counts, so a touch at the top,
							// scrollY 0, loads nothing.
							GetNext(16);
						}
					return false;
				}
			});
			// Closes the dialog opened in onPreExecute once the menu and first tiles exist.
			dismissLoadingDlg();
		}
	}
	
	public void UpLoad(View view) {
		String result = "";
		// Joins the paths of current-list entries whose id is in selects, each followed by "\r\n",
		// and then closes.
		for(int i =0;i<list.size();i++){
			if(selects.contains(list.get(i).get("id"))){
				result += (String) list.get(i).get("path") + "\r\n";
			}
		}
		finish();
	}
	
	/**
     * 返回
     * @param view
     */
    public void Back_OnClick(final View view){
        // RESULT_CANCELED tells the caller that no video was chosen.
        setResult(RESULT_CANCELED);
        finish();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 from the preview is passed on with its data to whoever opened this
		// screen, and this screen closes.
		if(requestCode == PREVIEW && resultCode == 1){setResult(1,data);finish();}
	}
}
