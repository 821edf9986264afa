/*
 * Screen for composing a homework assignment or class notice: text plus picture, video and audio
 * attachments. Each attach button opens a popup menu. Its result starts a capture or picker
 * activity, and that activity's result adds an AppendixView and an entry in the appendixes map.
 * Sending goes through class selection (request 1000001). If attachments exist,
 * BlockUploadActivity (OPEN_UPLOAD) runs next and returns file keys, and then Task_Send posts the
 * type, classes, text and file list through API. The order matters: classes is only set by the
 * class-selection result, which must come before the upload result starts Task_Send.
 */
package net.fenrezo.shisheng.Activity.Homework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;

import net.fenrezo.shisheng.Activity.Preview.AudioPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.ImagePreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectAudioActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectPicActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectVideoActivity;
import net.fenrezo.shisheng.Activity.Preview.VideoPlayActivity;
import net.fenrezo.shisheng.Activity.Record.AudioRecordActivity;
import net.fenrezo.shisheng.Activity.Record.VideoRecordActivity;
import net.fenrezo.shisheng.Activity.Upload.BlockUploadActivity;
import net.fenrezo.shisheng.Activity.Upload.UploadHelper;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.ui.AppendixView;
import net.fenrezo.shisheng.ui.ResizeLinearLayout;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.ImageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeworkActivity extends Activity implements AppendixView.AppendixViewListener,ResizeLinearLayout.ResizeListener {

	/**
	 * Application object, used here only for the current user's uid.
	 */
	App app;
	/**
	 * Request code for the leave-confirmation dialog; a result of RESULT_FIRST_USER + 1 means the
	 * user chose to exit.
	 */
	public static final int BACK_ASK = 888880001;
	/**
	 * Request code for BlockUploadActivity; its RESULT_FIRST_USER result carries the uploaded
	 * files' keys.
	 */
	private static final int OPEN_UPLOAD = 20150610;
	/**
	 * Request code for the video and audio players; onActivityResult has no branch for it, so
	 * their results cause no action.
	 */
	private static final int PREVIEW = 301;
	
	public void Close_Keyboard(View v){
		HideKeyboard(v);
	}
	/**
	 * Starts this screen for a result: RESULT_FIRST_USER after a successful send, RESULT_CANCELED
	 * when the user backs out.
	 */
	public static void show(Activity ac,int requestCode,int type) {
		Intent intent = new Intent(ac, NewHomeworkActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", type);
		ac.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Kind of post: H_PIC, H_VIDEO, H_AUDIO, or any other value (default 0), which is treated as a
	 * notice; it is passed to SelectClassActivity and sent to the server as the first parameter.
	 */
	public int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_new_homework);
		
		app = (App) getApplicationContext();
		type = getIntent().getIntExtra("type", 0);
		
		// Sets the header icon and describing texts to match the homework type.
		if (type == SelectClassActivity.H_PIC) {
			((ImageView)findViewById(R.id.message_logo)).setImageResource(R.drawable.ic_home_pic);
			((TextView)findViewById(R.id.homework_type)).setText("图像作业");
			((TextView)findViewById(R.id.homework_info)).setText("老师布置了一个题目，由学生拍摄图片完成作业。");
		}else if (type == SelectClassActivity.H_VIDEO) {
			((ImageView)findViewById(R.id.message_logo)).setImageResource(R.drawable.ic_home_video);
			((TextView)findViewById(R.id.homework_type)).setText("录像作业");
			((TextView)findViewById(R.id.homework_info)).setText("老师布置了一个题目，由学生拍摄一段视频完成作业。");
		}else if (type == SelectClassActivity.H_AUDIO) {
			((ImageView)findViewById(R.id.message_logo)).setImageResource(R.drawable.ic_home_audio);
			((TextView)findViewById(R.id.homework_type)).setText("录音作业");
			((TextView)findViewById(R.id.homework_info)).setText("老师布置了一个题目，由学生录一段声音完成作业。");
		}else{
			// Any unmatched type hides the homework description block and replaces the title text.
			findViewById(R.id.info_homework).setVisibility(View.GONE);
			((TextView)findViewById(R.id.tv_title)).setText("班级通知");
		}
		
		
		
		// findViewById returns null when the layout lacks the view, so each attach button is
		// optional.
		View v = findViewById(R.id.btn_photo);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// onActivityResult reads RESULT_FIRST_USER as the first menu option (capture)
					// and RESULT_FIRST_USER + 2 as the second (pick from the device); request
					// codes 201/202/203 tell the three menus apart.
					PopmenuActivity.show(NewHomeworkActivity.this, 201, "", "", "拍照",-1, "从相册选择",-1,"取消", -1);
				}
			});
		}

		v = findViewById(R.id.btn_video);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					PopmenuActivity.show(NewHomeworkActivity.this, 202, "", "", "拍新视频", -1,"从手机选择",-1, "取消",-1);
				}
			});
		}

		v = findViewById(R.id.btn_audio);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					PopmenuActivity.show(NewHomeworkActivity.this, 203, "", "", "录制声音",-1, "从手机选择",-1,"取消",-1);
				}
			});
		}

		//上传
		findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Toggles the attachment panel; opening it hides the keyboard because the panel is
				// sized to take the keyboard's place (see onSizeChanged).
				if (findViewById(R.id.upload_pan).getVisibility() == View.VISIBLE) {
					findViewById(R.id.upload_pan).setVisibility(View.GONE);
				} else {
					findViewById(R.id.upload_pan).setVisibility(View.VISIBLE);
					HideKeyboard(findViewById(R.id.homework_text));
				}
			}
		});
		
		// Tapping the text field closes the panel so only the keyboard occupies that space.
		findViewById(R.id.homework_text).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				findViewById(R.id.upload_pan).setVisibility(View.GONE);
			}
		});
		
		((ResizeLinearLayout)findViewById(R.id.resize)).setResizeListener(this);
	}
	
	/**
	 * Attachments keyed by a millisecond timestamp string; LinkedHashMap keeps attach order, which
	 * fixes both image preview positions and upload order.
	 */
	LinkedHashMap<String, UploadMessage> appendixes = new LinkedHashMap<String, UploadMessage>();
	
	/**
	 * Asks for confirmation only when there is trimmed text or at least one attachment; otherwise
	 * leaves at once.
	 */
	public void Back_OnClick(View v){
		String text = ((TextView)findViewById(R.id.homework_text)).getText().toString().trim();
		if (!TextUtils.isEmpty(text) || appendixes.size() > 0) {
			DialogActivity.show(this, BACK_ASK, "提醒", "当前内容未提交，确认退出？", "", "取消", -1, "退出", -1);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * Text is mandatory: attachments alone do not allow sending. Class selection returns under
	 * request code 1000001.
	 */
	public void Send_OnClick(View v){
		String text = ((TextView)findViewById(R.id.homework_text)).getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(NewHomeworkActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
		} else {
			SelectClassActivity.show(this,1000001,type);
		}
	}
	
	/**
	 * The attachment key is stored as the hint of the sibling appendix_content view; the row
	 * removed from R.id.items is the clicked view's grandparent.
	 */
	public void Del_Appendix(View v) {
		String key = ((TextView) ((View) v.getParent()).findViewById(R.id.appendix_content)).getHint().toString();
		if (appendixes.containsKey(key)) {
			appendixes.remove(key);
		}

		LinearLayout images_view = (LinearLayout) findViewById(R.id.items);
		images_view.removeView((View) v.getParent().getParent());
	}
	@Override
	public void onClick(AppendixView view) {
		String key = view.getKey();
		UploadMessage up = appendixes.get(key);
		if (up.filetype.equals(""+SelectClassActivity.H_VIDEO)) {
			VideoPlayActivity.show(this, PREVIEW, up.path, "", up.uid, "", "homework");
		} else if (up.filetype.equals(""+SelectClassActivity.H_AUDIO)) {
			AudioPlayActivity.show(this, PREVIEW, up.path, "", up.uid, "", "homework","", "",null);
		} else if (up.filetype.equals(""+SelectClassActivity.H_PIC)) {
			Intent data = new Intent();
			ArrayList<ImageHelper> imagehelpers = new ArrayList<ImageHelper>();
			int n = 0;
			for (UploadMessage um : appendixes.values()) {
				if (um.filetype.equals(""+SelectClassActivity.H_PIC)) {
					String p = um.path;
					ImageHelper imageHelper = new ImageHelper();
					imageHelper.setPath(p);
					imagehelpers.add(imageHelper);
					if (um.equals(up)) {
						data.putExtra("position", n);
					}
					n++;
				}
			}
			data.putExtra("imagehelpers", imagehelpers);
			ImagePreviewActivity.show(this, 521, data);
		}
	}
	
	/**
	 * Shows or hides the delete control on every row; each child of attachments_view is cast to
	 * AppendixView, so that container must hold only those.
	 */
	public void Show_Delete(boolean show) {
		int status = View.GONE;
		if (show) {
			status = View.VISIBLE;
		}

		for (int i = 0; i < ((LinearLayout) findViewById(R.id.attachments_view)).getChildCount(); i++) {
			AppendixView view = (AppendixView) ((LinearLayout) findViewById(R.id.attachments_view)).getChildAt(i);
			view.show_del(status);
		}
	}
	@Override
	public boolean onLongClick(AppendixView view) {
		Show_Delete(true);
		return true;
	}
	@Override
	public void onCloseClick(AppendixView view) {
		String key = view.getKey();
		if (appendixes.containsKey(key)) {
			appendixes.remove(key);
		}
		((LinearLayout) findViewById(R.id.attachments_view)).removeView(view);
	}
	/**
	 * MediaStore entry created just before the camera is launched; the camera writes into it, and
	 * the 204 result reads the path back from it.
	 */
	private Uri photoUri;
	int pan_h = 0;
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (oldh != 0) {
			if (h < oldh) {
				pan_h = oldh - h;
				if (pan_h >= 100 && h >= 100) {
					LinearLayout view = (LinearLayout) findViewById(R.id.upload_pan);
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = pan_h;
					view.setLayoutParams(params);
					
					view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void HideKeyboard(View view) {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard only when the input method reports it is active.
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}
	
	private ProgressDialog progressDlg;

	public void displayLoadingDlg(String sMsg) {

		// Reuses a dialog that is already showing and only changes its text, so repeated calls do
		// not stack dialogs.
		if (null != progressDlg && progressDlg.isShowing()) {
			progressDlg.setMessage(sMsg);
		} else {
			progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(sMsg);
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(true);
			progressDlg.show();
		}
	}

	public void displayLoadingDlg(int resId) {
		displayLoadingDlg(getString(resId));
	}

	/**
	 * Uses cancel rather than dismiss; this does nothing if no dialog is showing.
	 */
	public void dismissLoadingDlg() {
		if (null != progressDlg && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}
	
	/**
	 * Background send. params[0] is the type, params[1] the classes string and params[2] the text;
	 * any further parameter is not read.
	 */
	private class Task_Send extends AsyncTask<String, String, Result> {

		@Override
		protected void onPreExecute() {
			displayLoadingDlg("发送中...");
			super.onPreExecute();
		}

		/**
		 * Counts attachments whose upload returned no file key; any such attachment aborts the
		 * send with a null result, which shows the failure toast. Each send creates a new task, so
		 * the count starts at 0.
		 */
		int n = 0;
		@Override
		protected Result doInBackground(String... params) {
			JSONArray jsonArray = new JSONArray();
			try {
				// With no upload result (uploadHelpers null), the array stays empty and "[]" is
				// sent.
				if (uploadHelpers != null && uploadHelpers.size() > 0) {
					for (int i = 0; i < uploadHelpers.size(); i++) {
						if (TextUtils.isEmpty(uploadHelpers.get(i).fileKey)) {
							n = n + 1;
						} else {
							JSONObject file = new JSONObject();
							String path = uploadHelpers.get(i).path;
							String fid = uploadHelpers.get(i).fileKey;
							file.put("filename", new File(path).getName());
							file.put("filekey", fid);
							file.put("filesize", new File(path).length());
							file.put("fileextension", FileUtil.getFileType(path).replace(".", ""));
							// filetype is looked up through the helper's key, so the attachment
							// must still be in appendixes when the task runs.
							file.put("filetype", appendixes.get(uploadHelpers.get(i).key).filetype);
							jsonArray.put(file);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			// Returns null instead of calling the API when any file lacks a key.
			return n > 0 ? null : API.getInstance().setTaskFileKey(app.getUserInfo().getUid(),params[0], params[1], params[2],jsonArray.toString());
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			dismissLoadingDlg();
			// Server state "1" means success: a stats event is logged, TabbedActivity's handler is
			// told of the new homework, and this screen finishes with RESULT_FIRST_USER.
			if (result != null && "1".equals(result.getState())) {
				Properties prop = new Properties();
				prop.setProperty("uid",app.getUserInfo().getUid());
				StatService.trackCustomKVEvent(NewHomeworkActivity.this,"fbzy",prop);
				
				Message m = TabbedActivity.main_handler.obtainMessage();
				m.what = TabbedActivity.S_HOMEWORK_SUCCES;
				TabbedActivity.main_handler.sendMessage(m);
				
				setResult(RESULT_FIRST_USER);
				NewHomeworkActivity.this.finish();
			} else {
				Toast.makeText(NewHomeworkActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
				// Re-enables the praising_btn view so the user can try sending again.
				findViewById(R.id.praising_btn).setEnabled(true);
			}
		}

	}

	/**
	 * Class list chosen in SelectClassActivity, stored until the upload finishes so Task_Send can
	 * send it.
	 */
	private String classes;
	/**
	 * Filled only from BlockUploadActivity's result; each entry pairs an appendixes key and path
	 * with the returned fileKey.
	 */
	ArrayList<UploadHelper> uploadHelpers = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == OPEN_UPLOAD) {
			if (resultCode == RESULT_FIRST_USER) {
				uploadHelpers = (ArrayList<UploadHelper>) data.getSerializableExtra("UploadHelpers");
				// Same parameters as the no-attachment send in the 1000001 branch, now with the
				// upload results available.
				new Task_Send().execute(new String[] { "" + type, classes, ((TextView) findViewById(R.id.homework_text)).getText().toString().trim() });
			}else{
				findViewById(R.id.praising_btn).setEnabled(true);
			}
		}else if (requestCode == BACK_ASK) {
			// Only the dialog's exit button closes the screen; cancelling keeps the draft.
			if (resultCode == RESULT_FIRST_USER + 1) {
				setResult(RESULT_CANCELED);
				NewHomeworkActivity.this.finish();
			}
		}else if (requestCode == 201) {
			if (resultCode == RESULT_FIRST_USER) {
				// The camera is launched only when external storage is mounted; otherwise the
				// choice does nothing.
				String SDState = Environment.getExternalStorageState();
				if (SDState.equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// 定义一个ContentValues来存储了一些meta数据,包括带有扩展名的文件名和MIME类型
					ContentValues values = new ContentValues();
					// A timestamp display name keeps each new capture entry distinct in
					// MediaStore.
					values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()) + ".jpg");
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					// Uri指明了存放这张图片的地址
					photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

					intent.putExtra("orientation", 0);
					// 调用Mediastore的传入地址的重载
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(intent, 204);
				}
			} else if (resultCode == RESULT_FIRST_USER + 2) {
				// Picture picker; its result arrives under 501 and goes through the shared attach
				// branch below.
				SelectPicActivity.show(this, 501, false,0);
			}
		}else if (requestCode == 202) {
			if (resultCode == RESULT_FIRST_USER) {
				VideoRecordActivity.show(this, 505, false);
			} else if (resultCode == RESULT_FIRST_USER + 2) {
				SelectVideoActivity.show(this, 502, false);
			}
		}else if (requestCode == 203) {
			if (resultCode == RESULT_FIRST_USER) {
				AudioRecordActivity.show(this, 506, false);
			} else if (resultCode == RESULT_FIRST_USER + 2) {
				SelectAudioActivity.show(this, 503, false);
			}
		}else if (requestCode == 506 || requestCode==503 || requestCode==502 ||requestCode==501 || requestCode==505 || requestCode==207) {
			if (resultCode == RESULT_FIRST_USER) {
				if (data != null) {
					// This local type (pic/audio/video) shadows the homework type field.
					String type = data.getStringExtra("type");
					String paths = data.getStringExtra("paths");
							
					String[] path = paths.split("\r\n");
					for (String p : path) {
						final AppendixView appendixView = AppendixView.Create(this);
						appendixView.setAppendixViewListener(this);
						UploadMessage message = new UploadMessage();
						
						String fileType;
						int o = 0;
						if (type.equals("pic")) {
							// Rotation is read from the file so the 140x140 thumbnail is shown
							// upright; a null bitmap falls back to a stock icon.
							o = ImageUtils.readPictureDegree(p);
							Bitmap bitmap = ImageUtils.getRotateBitmap(ImageUtils.getImageThumbnail(p, 140, 140), o);
							if (bitmap != null) {
								appendixView.setImage(bitmap);
							} else {
								appendixView.setImage(R.drawable.ic_home_new_photo2);
							}
							fileType = ""+SelectClassActivity.H_PIC;
						}else if (type.equals("audio")) {
							appendixView.setImage(R.drawable.ic_home_new_audio2);
							fileType = ""+SelectClassActivity.H_AUDIO;
						}else if (type.equals("video")) {
							o = ImageUtils.readPictureDegree(p);
							Bitmap bitmap = ImageUtils.getRotateBitmap(ImageUtils.getVideoThumbnail(p, 140, 140, 3), o);
							if (bitmap != null) {
								appendixView.setImage(bitmap);
							} else {
								appendixView.setImage(R.drawable.ic_home_new_video2);
							}
							fileType = ""+SelectClassActivity.H_VIDEO;
						}else {
							// An unrecognised type string is kept as the filetype unchanged and
							// the row gets no image.
							fileType = type;
						}
						
						message.path = p;
						message.s = true;
						// Builds the u field as uid, "|0|", uid.
						message.u = app.getUserInfo().getUid()+"|0|"+app.getUserInfo().getUid();
						message.uid = app.getUserInfo().getUid();
						message.tid = "0";
						message.filetype = fileType;
						// Keys must be unique. When several paths arrive within one millisecond,
						// the loop spins until the clock moves on: two paths at time T get keys T
						// and T+1 (or later).
						String dataTake = "" + System.currentTimeMillis();
						while (appendixes.containsKey(dataTake)) {
							dataTake = "" + System.currentTimeMillis();
						}
						appendixView.setKey(dataTake);
						// The row label shows the file size text from FileUtil, not the file name.
						appendixView.setFilename(FileUtil.getFileSize(message.path));
						appendixes.put(dataTake, message);
						
						LinearLayout items = (LinearLayout) findViewById(R.id.attachments_view);
						if (items != null) {
							items.addView(appendixView);
						}
						// Fades each new row in.
						Animation animation = AnimationUtils.loadAnimation(this, R.anim.item_alpha_in);
						appendixView.setAnimation(animation);
						animation.start();
					}
				}
			}
		}else if (requestCode == 204) {
			// The captured photo's path is resolved from photoUri and shown in a preview with an
			// upload button; that preview's result (207) goes through the attach branch above.
			if (resultCode == RESULT_OK) {
				// 拍照
				String image_path = ImageUtils.getPathFromUri(this, photoUri);
				
				Intent data2 = new Intent();
				ArrayList<ImageHelper> imagehelpers = new ArrayList<ImageHelper>();
				ImageHelper imageHelper = new ImageHelper();
				imageHelper.setPath(image_path);
				imagehelpers.add(imageHelper);
				data2.putExtra("imagehelpers", imagehelpers);
				data2.putExtra("btn2", "上传");
				data2.putExtra("isshowbar", true);
				
				ImagePreviewActivity.show(this, 207, data2);
			}
		}else if (requestCode == 1000001) {
			if (resultCode == RESULT_FIRST_USER) {
				// Classes must be stored here because the upload result arrives later and
				// Task_Send needs them.
				classes = data.getStringExtra("classes");
				if (appendixes.size() > 0) {
					// This local list is what gets uploaded; the uploadHelpers field is set only
					// from the upload result.
					ArrayList<UploadHelper> uploadHelpers = new ArrayList<UploadHelper>();
					for (String key : appendixes.keySet()) {
						UploadHelper uploadHelper = new UploadHelper();
						uploadHelper.key = key;
						uploadHelper.path = appendixes.get(key).path;
						uploadHelpers.add(uploadHelper);
					}
					BlockUploadActivity.show(this, OPEN_UPLOAD, uploadHelpers);
				}else{
					// With no attachments, the upload step is skipped and Task_Send runs directly.
					new Task_Send().execute(new String[] { "" + type, classes, ((TextView) findViewById(R.id.homework_text)).getText().toString().trim(),""});
				}
			}
		}
	}
}
