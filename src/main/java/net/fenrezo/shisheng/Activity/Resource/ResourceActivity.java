/*
 * Lists the signed-in user's own "teacher" entries from the app-wide file cache and runs every
 * add, open, rename and delete action through child activities and their results. Each of the
 * three buttons (photo, video, audio) opens a three-choice popup menu, first going through a
 * non-wifi warning dialog when NetState reports 0. onActivityResult then chains request codes from
 * the menu choice to a capture or picker screen, then to UploadActivity, and reloads the list when
 * the upload screen returns a positive code. A swipe on a list row stores the row in
 * file_for_delete and opens a rename or delete dialog, and a tap stores it in file_for_down and
 * opens the matching player. Renames and deletes call API on AsyncTasks and then update both the
 * App cache and the adapter.
 */
package net.fenrezo.shisheng.Activity.Resource;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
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
import net.fenrezo.shisheng.Activity.Upload.UploadActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.DialogEditActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.ListAdapter;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.model.re.RE_Resources;
import net.fenrezo.shisheng.ui.ListViewSwipeGesture;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.ImageUtils;
import net.fenrezo.shisheng.utils.NetState;
import net.fenrezo.shisheng.utils.SharedPref;

public class ResourceActivity extends BaseActivity{
	private ListView 				cmn_list_view;
	private ListAdapter 			listAdapter;
	App								app;
	/**
	 * Row last tapped in the list; read again when the 404 download-confirm dialog returns, so it
	 * must still hold the same row at that point.
	 */
	private FileCache		file_for_down = null;
	/**
	 * Row last swiped; shared by the rename (401) and delete (302) dialogs and by ReName and
	 * Task_DeleteResource, which use it after the dialog or network call finishes.
	 */
	private FileCache		file_for_delete = null;
    /**
     * Built in initListView; Task_DeleteResource and Task_LoadResource call Reset on it after
     * changing the list.
     */
    ListViewSwipeGesture touchListener;
    private String new_name = "";
    
    public static void show(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ResourceActivity.class);
		activity.startActivity(intent);
	}
	
	public void Back_OnClick(View view){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_resourcev2);
		// The App object holds the file cache and the user info that every list rebuild and upload
		// message reads.
		app = (App)getApplicationContext();
		
		View layout = findViewById(R.id.layout_resource);
		View btn = layout.findViewById(R.id.btn_photo);
		if (btn != null){
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// While this static flag is set, the button only shows a toast and opens no
					// menu or dialog.
					if (TabbedActivity.no_unit) {
						Toast.makeText(ResourceActivity.this, "请先去网站设置教材", Toast.LENGTH_SHORT)
						.show();
						return;
					}
					// A checkNet result of 0 shows the warning with request 527, and
					// onActivityResult opens this same menu (201) when the dialog returns 2, so
					// both branches can reach menu 201.
					if (NetState.checkNet(ResourceActivity.this) == 0) {
						DialogActivity.show(ResourceActivity.this, 527, "提醒", "您使用的不是wifi网络", "是否要上传？", "取消", -1, "上传", -1);
					}else {
					PopmenuActivity.show(ResourceActivity.this, 201,
							"", "", "拍照", -1, "从相册选择", -1, "取消", -1);
					}
				}
			});
		}
		
		// Same gate as the photo button, with warning code 528 leading to menu 202.
		btn = layout.findViewById(R.id.btn_video);
		if (btn != null){
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TabbedActivity.no_unit) {
						Toast.makeText(ResourceActivity.this, "请先去网站设置教材", Toast.LENGTH_SHORT)
						.show();
						return;
					}
					if (NetState.checkNet(ResourceActivity.this) == 0) {
						DialogActivity.show(ResourceActivity.this, 528, "提醒", "您使用的不是wifi网络", "是否要上传？", "取消", -1, "上传", -1);
					}else {
					PopmenuActivity.show(ResourceActivity.this, 202,
							"", "", "拍新视频", -1, "从手机选择", -1, "取消", -1);
					}
				}
			});
		}
		
		// Same gate again, with warning code 529 leading to menu 203.
		btn = layout.findViewById(R.id.btn_audio);
		if (btn != null){
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TabbedActivity.no_unit) {
						Toast.makeText(ResourceActivity.this, "请先去网站设置教材", Toast.LENGTH_SHORT)
						.show();
						return;
					}
					if (NetState.checkNet(ResourceActivity.this) == 0) {
						DialogActivity.show(ResourceActivity.this, 529, "提醒", "您使用的不是wifi网络", "是否要上传？", "取消", -1, "上传", -1);
					}else {
					PopmenuActivity.show(ResourceActivity.this, 203,
							"", "", "录制声音", -1, "从手机选择", -1, "取消", -1);
					}
				}
			});
		}
		
		// initListView reports whether the user owns any cached file, and that decides whether the
		// no_resource placeholder is shown.
		if (initListView((ListView)layout.findViewById(R.id.scroll_for_resource))) {
			layout.findViewById(R.id.no_resource).setVisibility(View.GONE);
		}else {
			layout.findViewById(R.id.no_resource).setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Builds a new adapter from the App cache, keeping only entries of type "teacher" whose uid
	 * equals the current user's uid. The loop runs from the last index down, so the list shows
	 * them in reverse cache order. For example, a cache of [A teacher/me, B student/me, C
	 * teacher/other, D teacher/me] gives [D, A]. cmn_list_view must already be assigned, which
	 * initListView does before calling this.
	 */
	private boolean InitializeValues() {
		listAdapter = new ListAdapter(this);
		List<FileCache> filecaches = app.getRe_fileCache().getFilecaches();
		List<FileCache> ownFiles = new LinkedList<FileCache>();
		for (int i = filecaches.size() - 1; i >= 0; i--) {
			FileCache item = filecaches.get(i);
			if (item.getType().equals("teacher")&&app.getUserInfo().getUid().equals(item.getUid())) {
				ownFiles.add(item);
			}
		}
		boolean hasOwnFiles = ownFiles.size() > 0;
		listAdapter.setFileCaches(ownFiles);
		cmn_list_view.setAdapter(listAdapter);
		return hasOwnFiles;
	}

	/**
	 * Callbacks that ListViewSwipeGesture invokes with the adapter position of the touched row.
	 */
	ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {
		// Full swipe: rename the file
		@Override
		public void FullSwipeListView(int position) {
			// Opens the edit dialog as request 401, prefilled with the file's current name. The
			// rename runs only if the dialog returns 2 with text that differs from its hint.
			file_for_delete = (FileCache)listAdapter.getItem( position);
			DialogEditActivity.show(ResourceActivity.this, 401, "重命名",
					"", file_for_delete.getName(), "取消", -1, "确定",
					-1);
		}
		// Half swipe: confirm deletion
		@Override
		public void HalfSwipeListView(int position) {
			// Only stores the row and asks for confirmation; the delete request starts in
			// onActivityResult when request 302 returns 2.
			file_for_delete = (FileCache)listAdapter.getItem( position);
			DialogActivity.show(ResourceActivity.this, 302, "删除确认",
					"你确定要删除吗？", "", "取消", -1, "删除", -1);
		}

		@Override
		public void LoadDataForScroll(int position) {
			
		}

		@Override
		public void onDismiss(ListView listview, int[] reverseSortedList) {
			Toast.makeText(getApplicationContext(), "Delete", Toast.LENGTH_SHORT).show();
			for (int item : reverseSortedList) {
				listAdapter.notifyDataSetChanged();
			}
		}

		// Opens a player for "pic", "video" or "audio" entries. It first asks through the 404
		// dialog only when all three hold: no local file at getPath(), checkNet returns 0, and the
		// matching setting_down_* preference is false. For example, a missing photo on a non-wifi
		// connection with setting_down_photo unset shows the dialog, while the same photo already
		// on disk opens straight away. Any other preview value opens nothing.
		@Override
		public void OnClickListView(int position) {
			file_for_down = (FileCache)listAdapter.getItem( position);
			String path = "";
			if (file_for_down != null) {
				path = file_for_down.getPath();
			}
			if (file_for_down.getPreview().equals("pic")) {
				if (!new File(path).exists() && NetState.checkNet(ResourceActivity.this)==0
		    			&& !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_photo", false)) {
		    		DialogActivity.show(ResourceActivity.this, 404, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
		    	}else {
					PhotoPlayActivity.show(ResourceActivity.this, 301, 
							file_for_down.getPath(), 
							file_for_down.getUrl(), 
							file_for_down.getUid(), 
							file_for_down.getFid(), "resource",
							file_for_down.getName());
		    	}
			}
			else if (file_for_down.getPreview().equals("video")) {
				if (!new File(path).exists() && NetState.checkNet(ResourceActivity.this)==0
		    			&& !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_video", false)) {
		    		DialogActivity.show(ResourceActivity.this, 404, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
		    	}else {
					VideoPlayActivity.show(ResourceActivity.this, 301, 
							file_for_down.getPath(), 
							file_for_down.getUrl(), 
							file_for_down.getUid(), 
							file_for_down.getFid(), 
							"resource");
		    	}
			}
			else if (file_for_down.getPreview().equals("audio")) {
				if (!new File(path).exists() && NetState.checkNet(ResourceActivity.this)==0
		    			&& !SharedPref.getInstance().getSharedPreferenceAsBoolean("setting_down_audio", false)) {
		    		DialogActivity.show(ResourceActivity.this, 404, "提醒", "您使用的不是wifi网络", "是否要下载？", "取消", -1, "下载", -1);
		    	}else {
					AudioPlayActivity.show(ResourceActivity.this, 301, 
							file_for_down.getPath(), 
							file_for_down.getUrl(), 
							file_for_down.getUid(), 
							file_for_down.getFid(), 
							"resource",
							"","",null);
		    	}
			}
		}

		@Override
		public void onItemLongClick(int position) {
			
		}
		
	};
	
	/**
	 * params are uid, new name and fid, in that order, as passed from the 401 handler. A state of
	 * "1" renames the entry in the App cache and starts Task_LoadResource so the list is rebuilt
	 * from that cache.
	 */
	public class ReName extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			net.fenrezo.shisheng.model.re.Result re = API.getInstance()
					.SetMyFileName(params[0], params[1], params[2]);
			if (re.getState().equals("1")) {
				app.rename(file_for_delete.getUid(), file_for_delete.getFid(),
						params[1]);
				new Task_LoadResource().execute();
			}
			return null;
		}

	}
	
	/**
	 * params are uid and fid. onPostExecute runs on the UI thread, removes the file from both the
	 * adapter and the App cache only when the state is "1", and resets the swipe gesture whatever
	 * the result.
	 */
	private class Task_DeleteResource extends
			AsyncTask<String, String, net.fenrezo.shisheng.model.re.Result> {

		@Override
		protected net.fenrezo.shisheng.model.re.Result doInBackground(String... params) {
			return API.getInstance().DelMyFileName(params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(net.fenrezo.shisheng.model.re.Result result) {
			super.onPostExecute(result);
			if (result.getState().equals("1")) {
				listAdapter.removeFile(file_for_delete);
				app.remove(file_for_delete);
			}
			touchListener.Reset();
		}
	}
	
	/**
	 * doInBackground returns null, so onPostExecute ignores its argument and rebuilds the list
	 * from the App cache only. It uses the same owner and type filter and the same reverse order
	 * as InitializeValues.
	 */
	private class Task_LoadResource extends
			AsyncTask<String, String, RE_Resources> {

		@Override
		protected RE_Resources doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(RE_Resources result) {
			super.onPostExecute(result);
			List<FileCache> filecaches = app.getRe_fileCache().getFilecaches();
			List<FileCache> ownFiles = new LinkedList<FileCache>();
			for (int i = filecaches.size() - 1; i >= 0; i--) {
				FileCache item = filecaches.get(i);
				if (item.getType().equals("teacher")&&app.getUserInfo().getUid().equals(item.getUid())) {
					ownFiles.add(item);
				}
			}
			// A non-empty result replaces the adapter's list and hides the placeholder. An empty
			// result clears the adapter, redraws it and shows the placeholder.
			if (ownFiles.size() > 0) {
				findViewById(R.id.no_resource).setVisibility(View.GONE);
				listAdapter.setFileCaches(ownFiles);
			}else {
				findViewById(R.id.no_resource).setVisibility(View.VISIBLE);
				listAdapter.removeAll();
				listAdapter.notifyDataSetChanged();
			}
			touchListener.Reset();
		}

	}
	
	/**
	 * The order matters: cmn_list_view has to be set before InitializeValues attaches the adapter
	 * to it, and the gesture wraps that same view afterwards.
	 */
	private boolean initListView(ListView listView) {
		cmn_list_view = listView;
		boolean hasOwnFiles = InitializeValues();
        touchListener = new ListViewSwipeGesture(cmn_list_view, swipeListener, this);
        touchListener.SwipeType=ListViewSwipeGesture.Double;
		cmn_list_view.setOnTouchListener(touchListener);
		return hasOwnFiles;
	}
	
	/**
	 * Dispatches on request code. Codes 527–529 are the wifi warnings leading to menus 201–203.
	 * Menus 201–203 lead to capture (result 1) or pick (result 3). 204 is the camera and 207 the
	 * preview of the new photo. 501–506 are pickers and recorders, and they, like 207, lead to
	 * upload screen 217. 217 reloads the list. 401, 302 and 404 are the rename, delete and
	 * download dialogs.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 527) {
			if (resultCode == 2) {//上传
					PopmenuActivity.show(ResourceActivity.this, 201,
							"", "", "拍照", -1, "从相册选择", -1, "取消", -1);
			}
		}else if (requestCode == 528) {
			if (resultCode == 2) {//上传
				PopmenuActivity.show(ResourceActivity.this, 202,
						"", "", "拍新视频", -1, "从手机选择", -1, "取消", -1);
			}
		}else if (requestCode == 529) {
			if (resultCode == 2) {//上传
				PopmenuActivity.show(ResourceActivity.this, 203,
						"", "", "录制声音", -1, "从手机选择", -1, "取消", -1);
			}
		}else if (requestCode == 201) {//拍照
			if (resultCode == 1) {
				// The camera starts only when external storage is mounted; otherwise choosing to
				// take a photo does nothing.
				if (Environment.getExternalStorageState().equals(
		                Environment.MEDIA_MOUNTED)) {
		            Intent intent = new Intent(
		                    MediaStore.ACTION_IMAGE_CAPTURE);
		            ContentValues values = new ContentValues();
		    		// The display name is the current time in milliseconds plus ".jpg", so two
		    		// photos get distinct names unless taken in the same millisecond.
		    		values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()) + ".jpg");
		    		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		    		// The camera writes to this MediaStore row, and the 204 result reads the path
		    		// back from photoUri, so the field must be set before the intent is launched.
		    		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    		intent.putExtra("orientation",0);
		    		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		            startActivityForResult(intent, 204);
		        }
			}else if (resultCode == 3) {
				SelectPicActivity.show(this, 501, true, 0);
			}
		}else if (requestCode == 202) {
			if (resultCode == 1) {
				VideoRecordActivity.show(this, 505, true);
			}else if (resultCode == 3) {
				SelectVideoActivity.show(this, 502, true);
			}
		}else if (requestCode == 203) {
			if (resultCode == 1) {
				AudioRecordActivity.show(this, 506, true);
			}else if (resultCode == 3) {
				SelectAudioActivity.show(this, 503, true);
			}
		}else if (requestCode == 506) {
			// The recorder returns its paths as one string joined by "\r\n", and each path becomes
			// one UploadMessage sharing the unit, unit name and type. For example,
			// "a.amr\r\nb.amr" gives two messages. Both u and uid are set to the current user, and
			// s starts false.
			if (resultCode == 1 && data!=null) {
				String unit = data.getStringExtra("unit");
				String unitname = data.getStringExtra("unitname");
				String type = data.getStringExtra("type");
				String paths = data.getStringExtra("paths");
				List<UploadMessage> messagelist = new LinkedList<UploadMessage>();
				String[] p = paths.split("\r\n");
				for (int i = 0; i < p.length; i++) {
					UploadMessage message = new UploadMessage();
					message.u = app.getUserInfo().getUid();
					message.tid = unit;
					message.path = p[i];
					message.unitname = unitname;
					message.previewtype = type;
					message.s = false;
					message.uid = app.getUserInfo().getUid();
					messagelist.add(message);
				}
				UploadActivity.show(this, 217, messagelist);
			}
		}else if (requestCode == 503) {
			// Audio picker result, turned into upload messages the same way as 506.
			if (resultCode == 1 && data!=null) {
				String unit = data.getStringExtra("unit");
				String unitname = data.getStringExtra("unitname");
				String type = data.getStringExtra("type");
				String paths = data.getStringExtra("paths");
				List<UploadMessage> messagelist = new LinkedList<UploadMessage>();
				String[] p = paths.split("\r\n");
				for (int i = 0; i < p.length; i++) {
					UploadMessage message = new UploadMessage();
					message.u = app.getUserInfo().getUid();
					message.tid = unit;
					message.path = p[i];
					message.unitname = unitname;
					message.previewtype = type;
					message.s = false;
					message.uid = app.getUserInfo().getUid();
					messagelist.add(message);
				}
				UploadActivity.show(this, 217, messagelist);
			}
		}else if (requestCode == 502) {
			// Video picker result, handled the same way.
			if (resultCode == 1 && data!=null) {
				String unit = data.getStringExtra("unit");
				String unitname = data.getStringExtra("unitname");
				String type = data.getStringExtra("type");
				String paths = data.getStringExtra("paths");
				List<UploadMessage> messagelist = new LinkedList<UploadMessage>();
				String[] p = paths.split("\r\n");
				for (int i = 0; i < p.length; i++) {
					UploadMessage message = new UploadMessage();
					message.u = app.getUserInfo().getUid();
					message.tid = unit;
					message.path = p[i];
					message.unitname = unitname;
					message.previewtype = type;
					message.s = false;
					message.uid = app.getUserInfo().getUid();
					messagelist.add(message);
				}
				UploadActivity.show(this, 217, messagelist);
			}
		}else if (requestCode == 501) {
			// Picture picker result, handled the same way.
			if (resultCode == 1 && data!=null) {
				String unit = data.getStringExtra("unit");
				String unitname = data.getStringExtra("unitname");
				String type = data.getStringExtra("type");
				String paths = data.getStringExtra("paths");
				List<UploadMessage> messagelist = new LinkedList<UploadMessage>();
				String[] p = paths.split("\r\n");
				for (int i = 0; i < p.length; i++) {
					UploadMessage message = new UploadMessage();
					message.u = app.getUserInfo().getUid();
					message.tid = unit;
					message.path = p[i];
					message.unitname = unitname;
					message.previewtype = type;
					message.s = false;
					message.uid = app.getUserInfo().getUid();
					messagelist.add(message);
				}
				UploadActivity.show(this, 217, messagelist);
			}
		}else if (requestCode == 505) {
			// Video recorder result, handled the same way.
			if (resultCode == 1 && data!=null) {
				String unit = data.getStringExtra("unit");
				String unitname = data.getStringExtra("unitname");
				String type = data.getStringExtra("type");
				String paths = data.getStringExtra("paths");
				List<UploadMessage> messagelist = new LinkedList<UploadMessage>();
				String[] p = paths.split("\r\n");
				for (int i = 0; i < p.length; i++) {
					UploadMessage message = new UploadMessage();
					message.u = app.getUserInfo().getUid();
					message.tid = unit;
					message.path = p[i];
					message.unitname = unitname;
					message.previewtype = type;
					message.s = false;
					message.uid = app.getUserInfo().getUid();
					messagelist.add(message);
				}
				UploadActivity.show(this, 217, messagelist);
			}
		}else if (requestCode == 207) {
			// Result of the preview shown after a camera capture, handled the same way, so camera
			// photos reach the upload screen too.
			if (resultCode == 1 && data!=null) {
				String unit = data.getStringExtra("unit");
				String unitname = data.getStringExtra("unitname");
				String type = data.getStringExtra("type");
				String paths = data.getStringExtra("paths");
				List<UploadMessage> messagelist = new LinkedList<UploadMessage>();
				String[] p = paths.split("\r\n");
				for (int i = 0; i < p.length; i++) {
					UploadMessage message = new UploadMessage();
					message.u = app.getUserInfo().getUid();
					message.tid = unit;
					message.path = p[i];
					message.unitname = unitname;
					message.previewtype = type;
					message.s = false;
					message.uid = app.getUserInfo().getUid();
					messagelist.add(message);
				}
				UploadActivity.show(this, 217, messagelist);
			}
		}else if (requestCode == 204) {
			// Only this branch checks the platform RESULT_OK, because the camera is a system
			// activity; the app's own screens return codes 1, 2 and 3.
			if (resultCode==RESULT_OK) {
				String image_path = ImageUtils.getPathFromUri(this,photoUri);
				Intent data1 = new Intent();
				List<ImageHelper> imagehelpers = new ArrayList<ImageHelper>();
				ImageHelper imagehelper = new ImageHelper();
				imagehelper.setPath(image_path);
				imagehelpers.add(imagehelper);
				// The ArrayList cast makes putExtra bind to its Serializable overload.
				data1.putExtra("imagehelpers", (ArrayList<ImageHelper>)imagehelpers);
				data1.putExtra("btn2", "上传");
				data1.putExtra("isshowbar", true);
				data1.putExtra("edition", true);
				ImagePreviewActivity.show(this, 207, data1);
			}
		}else if (requestCode == 217) {
				// Any positive code from the upload screen reloads the list; RESULT_CANCELED (0)
				// or a negative code leaves it as is.
				if (resultCode > 0) {
					new Task_LoadResource().execute();
				}
			
		}else if (requestCode == 401) {
			// Needs the confirm code 2, returned data and a swiped row. A null text, or text equal
			// to the returned hint, skips the rename.
			if (resultCode == 2 && data!=null && file_for_delete!=null) {
				String result = data.getStringExtra("text");
				String source = data.getStringExtra("hint");
				if (((result != null) && (!result.equals(source)))) {
					new ReName().execute(file_for_delete.getUid(),result,file_for_delete.getFid());
				}
			}
		}else if (requestCode == 302) {
			// Deletes only on the confirm code 2, using the row stored by HalfSwipeListView.
			if (resultCode == 2 && file_for_delete!=null) {
				new Task_DeleteResource().execute(file_for_delete.getUid(), file_for_delete.getFid());
			}
		}else if (requestCode == 404) {
			// After confirmation, opens the same player, with the same arguments, that
			// OnClickListView would have opened without the warning.
			if (resultCode == 2 && file_for_down != null) {//下载
				if (file_for_down.getPreview().equals("pic")) {
					PhotoPlayActivity.show(this, 301, file_for_down.getPath(), file_for_down.getUrl(),
							file_for_down.getUid(), file_for_down.getFid(), "resource", file_for_down.getName());
				} else if (file_for_down.getPreview().equals("video")) {
					VideoPlayActivity.show(this, 301, file_for_down.getPath(), file_for_down.getUrl(),
							file_for_down.getUid(), file_for_down.getFid(), "resource");
				} else if (file_for_down.getPreview().equals("audio")) {
					AudioPlayActivity.show(this, 301, file_for_down.getPath(), file_for_down.getUrl(),
							file_for_down.getUid(), file_for_down.getFid(), "resource", "", "", null);
				}
			}
		}
	}
	/**
	 * Written when the camera intent is built and read when request 204 returns.
	 */
	private Uri photoUri;
}
