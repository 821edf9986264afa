/*
 * Composes a new feed post of plain text, photos or videos, uploads any chosen files and then
 * submits the post. Chosen files sit in hashMap under counter-string keys that also name their
 * thumbnails in the ImagePoolView, while uploaded, isnot and ffids record per key what the server
 * did with each file. Send_OnClick goes to uploadResource, which hands the list to
 * BlockUploadActivity; its result fills uploaded and ffids and then calls Send_Dy, whose Task_Send
 * posts the text with a JSON array of file entries. UploadResourceTask is an in-process uploader
 * that sends 512 KB blocks and also ends by calling Send_Dy. Dialogs and pickers answer through
 * onActivityResult by request code, and result code 2 from DialogActivity is the one acted on.
 */
package net.fenrezo.shisheng.Activity.Dynamique;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.tencent.stat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Preview.ImagePreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectPicActivity;
import net.fenrezo.shisheng.Activity.Upload.BlockUploadActivity;
import net.fenrezo.shisheng.Activity.Upload.CustomMultiPartEntity;
import net.fenrezo.shisheng.Activity.Upload.OffsetFileBody;
import net.fenrezo.shisheng.Activity.Upload.UploadHelper;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.model.re.RE_CheckFeedFile;
import net.fenrezo.shisheng.model.re.RE_SetFeedFile;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.ui.ImagePoolView;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.DisplayUtil;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.ImageUtils;
import net.fenrezo.shisheng.utils.NetState;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDynamiqueActivity extends BaseActivity implements ImagePoolView.MyImageListener
{
	/**
	 * Request code for the leave-while-uploading dialog raised from onKeyDown; on result 2 both
	 * tasks are cancelled.
	 */
	public static int ASK_RETURN = 2;
	/**
	 * Request code for the discard-unsent-content dialog from Back_OnClick; on result 2 the
	 * activity finishes with RESULT_CANCELED.
	 */
	public static final int	BACK_ASK	    = 888880001;
	/**
	 * Request code for BlockUploadActivity; result code 1 carries the "UploadHelpers" list back.
	 */
	private static final int OPEN_UPLOAD    = 20150610;
	Intent intent;
	ImagePoolView poolView;
	/**
	 * Compared against "说说", "photo" and "video"; onCreate calls equals on it, so the starting
	 * intent must carry a non-null "type".
	 */
	String type = "";
	/**
	 * File paths joined by CRLF, split on "\r\n" in onCreate and again for picker results.
	 */
	String paths = "";
	/**
	 * Key source for chosen files; it only increases, so a key removed by onImageCloseClick is not
	 * handed out again.
	 */
	int keyCounter = 0;
	/**
	 * Created during construction on the main thread, so background tasks post view updates
	 * through it.
	 */
	Handler handler = new Handler();
	/**
	 * Insertion order decides upload order and the order of entries in the posted file array; the
	 * empty key of the add tile is not stored here.
	 */
	LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();

	/**
	 * Keys whose server file id is known; Task_Send posts only when this list plus isnot accounts
	 * for every entry in hashMap.
	 */
	List<String> uploaded = new LinkedList<String>();
	/**
	 * Keys for which a block upload returned state "-1".
	 */
	List<String> isnot = new LinkedList<String>();
	/**
	 * Maps a file key to the file id the server returned, later sent as "filekey".
	 */
	HashMap<String, String> ffids = new HashMap<String, String>();
	/**
	 * "11" for text, "12" for photos, "13" for video; sent with the post and reported to
	 * StatService.
	 */
	String typeCode = "";
	Point screenSize = null;
	/**
	 * Text captured by Send_OnClick and reused when the network dialog (request 404) is confirmed.
	 */
	private String content = null;
	private Task_Send task_send = null;
	private UploadResourceTask task_UploadResource = null;
	
	/**
	 * The caller gets RESULT_FIRST_USER after a successful post and RESULT_CANCELED when the user
	 * discards.
	 */
	public static void show(Activity activity ,int requestCode, String type ,String paths)
	{
		Intent intent = new Intent(activity, NewDynamiqueActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", type);
		intent.putExtra("paths", paths);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置主布局
		setContentView(R.layout.ac_new_dynamique);
		// 初始化图片选择池子视图
		poolView = (ImagePoolView) this.findViewById(R.id.image_pool);
		// 获得意图
		intent = this.getIntent();
		// 获得意图参数
		type = intent.getStringExtra("type");
		paths = intent.getStringExtra("paths");
		// 如果是纯文本的说说
		if (type.equals("说说"))
		{
			// 隐藏图片池
			this.findViewById(R.id.poolView_pan).setVisibility(View.GONE);
			typeCode = "11";
			((TextView) findViewById(R.id.tv_title)).setText("发文字");

		}
		else
		{
			// Media mode: the thumbnail pool is shown and sized before any thumbnails are added.
			this.findViewById(R.id.poolView_pan).setVisibility(View.VISIBLE);
			
			screenSize = DisplayUtil.getScreenMetrics(this);
			int width = screenSize.x - DisplayUtil.dip2px(this, 30);
			// Tiles per row = (screen width − 30dp) / 81dp; e.g. with dip2px giving 90 and 243
			// pixels on a 1080-pixel screen, (1080−90)/243 = 4.
			poolView.setMax_x(width/DisplayUtil.dip2px(this, 81));
			
			poolView.setImage_click(this);
			
			// The empty key marks the add tile; onImageClick reacts only to this key.
			poolView.addBitmap("", null);
			if (paths != null && !paths.equals(""))
			{
				String[] path = paths.split("\r\n");
				for (int i = 0; i < path.length; i++)
				{
					Bitmap bitmap = null;
					if (type.equals("photo"))
					{
						((TextView) findViewById(R.id.tv_title)).setText("发图片");

						typeCode = "12";
						// 140×140 thumbnail, rotated by the degree read from the image, so the
						// preview matches the photo's orientation.
						bitmap = ImageUtils.getRotateBitmap(ImageUtils.getImageThumbnail(path[i], 140, 140),ImageUtils.readPictureDegree(path[i]));
					}
					else if (type.equals("video"))
					{
						typeCode = "13";
						bitmap = ImageUtils.getRotateBitmap(ImageUtils.getVideoThumbnail(path[i], 140, 140, 3),ImageUtils.readPictureDegree(path[i]));
					}
					// Key is taken before the increment, so the first file gets "0", the next "1".
					String key = "" + keyCounter++;
					poolView.addBitmap(key, bitmap);
					hashMap.put(key, path[i]);
				}
			}
		}
	}

	public void Back_OnClick(View view)
	{
		String text = ((TextView) findViewById(R.id.dynamique_text)).getText().toString().trim();
		// Finishes at once only when the trimmed text is empty and no file is chosen; otherwise
		// asks before discarding.
		if (TextUtils.isEmpty(text) && hashMap.size() <= 0)
		{
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}
		else
		{
			DialogActivity.show(this, BACK_ASK, "提醒", "当前内容未提交，确认退出？", "", "取消", -1, "退出", -1);
		}
	}

	public void Null_Click(View view)
	{
	}

	public void Close_Keyboard(View view)
	{
		HideKeyboard(view);
	}

	public void Send_OnClick(View view)
	{
		content = ((EditText) this.findViewById(R.id.dynamique_text)).getText().toString();
		// The network warning runs only for an empty text with files; once text is entered,
		// sending goes on without the check.
		if (TextUtils.isEmpty(content))
		{
			if (hashMap.size() <= 0)
			{
				Toast.makeText(this, "请输入内容或选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				content = "";
                //提示网络
                if (NetState.checkNet(this) == 0) {
                    // Request 404 is resumed in onActivityResult, which on result 2 repeats the
                    // routing below.
                    DialogActivity.show(this,
                            404,
                            "提醒",
                            "您使用的不是wifi网络",
                            "是否要上传？", "取消", -1, "上传",
                            -1);
                    return;
                }
			}
		}

		// Files must be uploaded first; the post itself is sent after the upload result arrives.
		if (hashMap.size() > 0)
		{
			uploadResource();
		}
		else
		{
			Send_Dy(content);
		}
	}
	
	/**
	 * 文字、文字图片、图片发送
	 * @param content_text
	 */
	private void Send_Dy(String content_text)
	{
		// A still-running earlier send is cancelled, so its onPostExecute does not run and only
		// the newest result is handled.
		if (task_send != null && !task_send.isCancelled())
			task_send.cancel(true);
		task_send = new Task_Send();
		task_send.execute(content_text);
	}
	
	public class Task_Send extends AsyncTask<String, String, net.fenrezo.shisheng.model.re.Result>
	{
		@Override
		protected void onPreExecute()
		{
			displayLoadingDlg("发送中...");
			// Inputs are disabled while sending to block a second send; onPostExecute turns them
			// back on.
			findViewById(R.id.dynamique_text).setEnabled(false);
			poolView.setEnabled(false);
			findViewById(R.id.send_btn).setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result)
		{
			super.onPostExecute(result);
			dismissLoadingDlg();
			findViewById(R.id.dynamique_text).setEnabled(true);
			poolView.setEnabled(true);
			findViewById(R.id.send_btn).setEnabled(true);
			findViewById(R.id.upload_pan).setVisibility(View.GONE);
			// State "1" counts as success; anything else, including null from a failed count
			// check, shows the failure toast.
			if (result != null && result.getState().equals("1"))
			{
				Properties prop = new Properties();
				prop.setProperty("uid", ((App) getApplicationContext()).getUserInfo().getUid());
				prop.setProperty("type",typeCode);
				StatService.trackCustomKVEvent(NewDynamiqueActivity.this,"fbdt", prop);
				Toast.makeText(NewDynamiqueActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_FIRST_USER);
				NewDynamiqueActivity.this.finish();
			}
			else
			{
				Toast.makeText(NewDynamiqueActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Result doInBackground(String... strings)
		{
			// typeCode is reset to "11" here and becomes "12", or "13" for a video, only if at least
			// one uploaded entry exists.
			typeCode = "11";
			Result re_r = null;
			// For a text-only post all three collections are empty, so 0 == 0 and the post goes
			// out with an empty array "[]".
			if(uploaded.size()+isnot.size() == hashMap.size()){
				org.json.JSONArray ja = new org.json.JSONArray();
				for (int i=0;i<uploaded.size();i++)
				{
					JSONObject jo = new JSONObject();
					typeCode = type.equals("video") ? "13" : "12";
					String imgkey = uploaded.get(i);
					String imgpath = hashMap.get(imgkey);
					String ffid = ffids.get(imgkey);
					try {
						jo.put("filename", new File(imgpath).getName());
						jo.put("filekey", ffid);
						jo.put("filesize", new File(imgpath).length());
						// A photo is sent as its "jpg" copy with filetype "21"; a video keeps its own
						// extension, with filetype "23".
						jo.put("fileextension", type.equals("video") ? FileUtil.getFileType(imgpath).replace(".", "") : "jpg");
						jo.put("filetype", type.equals("video") ? "23" : "21");
					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
					ja.put(jo);
				}
				
				// Network call runs on the background thread; its Result goes to onPostExecute.
				re_r = API.getInstance().setFeedFileKey(((App)getApplicationContext()).getUserInfo().getUid(), typeCode, 
						((App)getApplicationContext()).getUserInfo().getGradeclass(), strings[0], ja.toString());
			}
			return re_r;
		}
	}
	
	/**
	 * 点击开启弹窗
	 */
	@Override
	public void onImageClick(View view, String key)
	{
		if (TextUtils.isEmpty(key))
		{
			// The nine-file cap is counted from hashMap; otherwise a menu opens whose result 1
			// means camera and 3 means album (request 513).
			if(hashMap.size()>=9){
				Toast.makeText(this, "最多可上传9张图片", Toast.LENGTH_SHORT).show();
			}else{
				PopmenuActivity.show(this, 513, "", "", "拍照", -1, "从相册选择", -1, "取消", -1);
			}
		}
	}

	@Override
	public void onImageCloseClick(View view, String key)
	{
		// The key leaves all four collections so the size check in Task_Send stays consistent.
		hashMap.remove(key);
		uploaded.remove(key);
		isnot.remove(key);
		ffids.remove(key);
		View parent = (View)view.getParent();
	}

	/**
	 * 批量上传资源
	 */
	private void uploadResource(){
		// One helper per chosen file, in hashMap order, including files already uploaded.
		ArrayList<UploadHelper> uploadHelpers = new ArrayList<UploadHelper>();
		Set<String> keySet = hashMap.keySet();
    	Iterator<String> iterator = keySet.iterator();
    	while(iterator.hasNext()){
    		String key = iterator.next();
    		String path = hashMap.get(key);
    		UploadHelper uploadHelper = new UploadHelper();
    		uploadHelper.path = path;
    		uploadHelper.key = key;
    		uploadHelpers.add(uploadHelper);
    	}
		BlockUploadActivity.show(NewDynamiqueActivity.this, OPEN_UPLOAD, uploadHelpers);
	}
	
	public class UploadResourceTask extends AsyncTask<String, String, String> implements CustomMultiPartEntity.CustomMutiPartEntityListener{
		/**
		 * Block size of 524,288 bytes.
		 */
		final long step = 512*1024;
    	/**
    	 * These fields are written on the background thread and read by transferred() to work out
    	 * progress.
    	 */
    	long blocks;
    	long fileSize;
    	long contentSize;
    	long block = 0;
    	long blockSize;
    	@Override
    	protected void onPreExecute()
    	{
    		findViewById(R.id.upload_pan).setVisibility(View.VISIBLE);
    		super.onPreExecute();
    	}
    	
		@Override
		protected String doInBackground(String... params)
		{
			if(hashMap.size()>0){
				typeCode = type.equals("video") ? "13" : "12";
				Set<String> keySet = hashMap.keySet();
				Iterator<String> iterator = keySet.iterator();
				while(iterator.hasNext()){
					String key = iterator.next();
					// Files already settled are skipped, so a repeated run handles only pending
					// ones.
					if(uploaded.contains(key) || isnot.contains(key))continue;
					String path1 = hashMap.get(key);
					handler.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							((TextView)findViewById(R.id.num)).setText((uploaded.size()+1)+"/"+hashMap.size());
							((TextView)findViewById(R.id.percent)).setText("0.0%");
						}
					});
					File fl = FileUtil.getFile(path1);
					String fpath = fl.getPath();
					String fkey = FileUtil.getFileMD5(fl);
					String fsize = FileUtil.getFileSize(fl);
					String rotate = "0";
					// Pipe-joined uid|md5|name|size|rotate, sent both to the pre-check and with
					// every block.
					String UploadInfo = ((App)getApplicationContext()).getUserInfo().getUid()+"|"+fkey+"|"+fl.getName()+"|"+fsize+"|"+rotate;
					RE_CheckFeedFile result = API.getInstance().CheckFeedFile(UploadInfo);
					// State "1" from the pre-check gives a file id without sending bytes; the file
					// is then copied to a temp name built from uid, file id and extension.
					if(result != null && "1".equals(result.getState())){
						Properties prop = new Properties();
						prop.setProperty("uid", ((App)getApplicationContext()).getUserInfo().getUid());
						StatService.trackCustomKVEvent(NewDynamiqueActivity.this,"dtfile", prop);
						uploaded.add(key);
						ffids.put(key, result.getFfid());
						String t_path = FileUtil.initPath() + "/temp/p"+ ((App)getApplicationContext()).getUserInfo().getUid()+result.getFfid()+ FileUtil.getFileType(fl);
						File file = new File(t_path);
						if (file.exists())
						{
							file.delete();
						}
						if (!new File(file.getParent()).exists())
						{
							new File(file.getParent()).mkdirs();
						}
						FileUtil.copyFile(fl, file);
					}else if(fl.exists() && fl.length()>0){
						fileSize = fl.length();
						// Ceiling division: 1,200,000 bytes gives 2 full blocks of 524,288 plus
						// 151,424 left, so blocks = 3.
						blocks = fileSize/step;
						if(fileSize%step != 0)blocks +=1;
						String ffid = "";
						String flag = "0";
						for(block = 0;block<blocks;block++){
							if(isCancelled()){
								return null;
							}
							// Only the last block is shorter: 1,200,000 − 524,288×2 = 151,424, and
							// flag "1" marks it as last.
							if(block<blocks-1)blockSize = step;
							else {
								flag = "1";
								blockSize = fileSize-step*(blocks-1);
							}
							HttpClient httpClient = new DefaultHttpClient();
							HttpContext httpContext = new BasicHttpContext();
							HttpPost httpPost = new HttpPost("http://api.example/v2/NewSetFeedFile");
							try {
				            	CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(this);
				            	
				            	// Sends only the slice starting at block*step; the empty ffid on
				            	// the first block is replaced by the server's ffid for later
				            	// blocks.
				            	multipartContent.addPart("f",new OffsetFileBody(fl,block*step,blockSize));
				            	multipartContent.addPart("U",new StringBody(UploadInfo)); 
				            	multipartContent.addPart("ffid",new StringBody(ffid)); 
				            	multipartContent.addPart("flag",new StringBody(flag)); 
				            	multipartContent.addPart("sign",new StringBody("1")); 
				            	// Multipart length including headers, used as the denominator for
				            	// this block's progress.
				            	contentSize = multipartContent.getContentLength();
		                        /** 设置http post */
				            	httpPost.setEntity(multipartContent);
				            	
		                        /** 获取相应 */
		                        HttpResponse response = httpClient.execute(httpPost, httpContext);
	                            /** 获取返回数据 */
		                        HttpEntity r_entity = response.getEntity();
		                        RE_SetFeedFile feedResult = getResultJson(r_entity);
		                        if(feedResult != null && "1".equals(feedResult.getState())){
	                            	ffid = feedResult.getFfid();
	                            	// After the last block the key counts as uploaded and the file
	                            	// is copied to the temp name, as in the pre-check path.
	                            	if(flag.equals("1")){
	                            		Properties prop = new Properties();
	            						prop.setProperty("uid", ((App)getApplicationContext()).getUserInfo().getUid());
	            						StatService.trackCustomKVEvent(NewDynamiqueActivity.this,"dtfile", prop);
	                            		ffids.put(key, ffid);
	                            		uploaded.add(key);
	                            		String t_path = FileUtil.initPath() + "/temp/p"
										+ ((App) getApplicationContext()).getUserInfo().getUid()+ffid+ FileUtil.getFileType(fl);
										File file = new File(t_path);
										if (file.exists())
										{
											file.delete();
										}
										if (!new File(file.getParent()).exists())
										{
											new File(file.getParent()).mkdirs();
										}
										FileUtil.copyFile(new File(fpath), file);
										break;
	                            	}
	                            }else{
	                            	// A null response or a state other than "1" or "-1" stops this
	                            	// file without marking it, so the later count check fails; on
	                            	// "-1" the key goes to isnot.
	                            	if(feedResult == null || !"-1".equals(feedResult.getState())){
	                            		break;
	                            	}
	                            	isnot.add(key);
	                            }
				            } catch (IOException e) {
				            	System.out.println(e);
				            	break;
				            } finally {
				            	httpClient.getConnectionManager().shutdown();
				            }
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// Sending is always attempted; Task_Send's count check decides whether anything is
			// posted.
			Send_Dy(((EditText) findViewById(R.id.dynamique_text)).getText().toString());
		}
		
		@Override
		public void transferred(long num)
		{
			// Tenths of a percent: e.g. fileSize 1,200,000, block 2, blockSize 151,424, half the
			// content sent gives (1,048,576 + 75,712)×1000/1,200,000 = 936, shown as "93.6%".
			final int p = (int)(((block*step+blockSize*num/contentSize)*1000)/fileSize);
			handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					((TextView)findViewById(R.id.percent)).setText(String.format("%02d.%01d%%", p/10,p%10));
				}
			});
		}
	}
    /**
     * Reads the whole body, decodes it with the platform default charset and parses it with
     * fastjson; returns null for a missing entity or stream, an I/O error or a parse error.
     */
    public RE_SetFeedFile getResultJson(HttpEntity r_entity){
    	if(r_entity != null){
            try {
				InputStream is = r_entity.getContent();
				if(is != null){
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = is.read(buf)) != -1)
					{
						bos.write(buf, 0, n);
					}
					byte[] ret = bos.toByteArray();
					String str = new String(ret);
					RE_SetFeedFile result = JSONArray.parseObject(str, RE_SetFeedFile.class);
					if (result != null)
					{
						return result;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (com.alibaba.fastjson.JSONException e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }
    
    
    /**
     * Set when the camera is launched and read for request 510, since the camera writes to this
     * URI.
     */
    private Uri photoUri;
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
    	if(requestCode == OPEN_UPLOAD){
    		if(resultCode == 1){
    			// Upload state is rebuilt from the helper list; only helpers with a non-empty
    			// fileKey count as uploaded.
    			ffids.clear();
        		uploaded.clear();
        		ArrayList<UploadHelper> uploadHelpers = (ArrayList<UploadHelper>) data.getSerializableExtra("UploadHelpers");
        		for (UploadHelper uploadHelper : uploadHelpers)
    			{
    				if(!TextUtils.isEmpty(uploadHelper.fileKey)){
    					ffids.put(uploadHelper.key, uploadHelper.fileKey);
    		    		uploaded.add(uploadHelper.key);
    		    		// Remove then put moves the key to the end of the LinkedHashMap and stores
    		    		// the helper's path.
    		    		hashMap.remove(uploadHelper.key);
    		    		hashMap.put(uploadHelper.key,uploadHelper.path);
    				}
    			}
    			// All files must have ids before posting; e.g. 3 files with 2 ids gives the toast
    			// "1个文件上传失败".
    			if(uploaded.size()==hashMap.size()){
    				Send_Dy(((EditText) findViewById(R.id.dynamique_text)).getText().toString());
    			}else{
    				Toast.makeText(NewDynamiqueActivity.this, (hashMap.size()-uploaded.size())+"个文件上传失败", Toast.LENGTH_SHORT).show();
    			}
    		}
    	}else if(404 == requestCode) {
        	if(resultCode==2){
        		if(hashMap.size()>0){
        			uploadResource();
        		}else{
        			Send_Dy(content);
        		}
            }
        }
    	else if(requestCode == BACK_ASK){
			if(resultCode == 2){
				this.setResult(RESULT_CANCELED);
				this.finish();
			}
		}else if(ASK_RETURN == requestCode){
			// Confirming cancels both tasks and hides the progress panel but leaves the activity
			// open.
			if(resultCode == 2){
				if(task_UploadResource!=null&&!task_UploadResource.isCancelled())
				task_UploadResource.cancel(true);
				if(task_send!=null&&!task_send.isCancelled())
					task_send.cancel(true);
    			findViewById(R.id.upload_pan).setVisibility(View.GONE);
    		}
		}
    	else if(requestCode == 513){
			if(resultCode == 1){
				String SDState = Environment.getExternalStorageState();
		        // The camera is used only with mounted external storage; a MediaStore row for a
		        // timestamped jpeg gives it somewhere to write.
		        if(SDState.equals(Environment.MEDIA_MOUNTED))
		        {
		    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        	ContentValues values = new ContentValues();
		            values.put(MediaStore.Images.Media.DISPLAY_NAME , System.currentTimeMillis()+".jpg");
		            values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
		            photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		            intent.putExtra("orientation", 0);
		            intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
		            startActivityForResult(intent, 510);
		        }
			}else if(resultCode == 3){
				// The album may pick only the slots left under nine.
				SelectPicActivity.show(this, 507, false, 9-hashMap.size());
			}
		}
	    else if(requestCode == 510)
	    {
	    	if(resultCode == Activity.RESULT_OK){
	            String image_path = ImageUtils.getPathFromUri(this, photoUri);
	            Intent i = new Intent();
	            ArrayList<ImageHelper> images = new ArrayList<ImageHelper>();
	            ImageHelper imageHelper = new ImageHelper();
	            imageHelper.setPath(image_path);
	            imageHelper.setUrl("");
	            images.add(imageHelper);
	            i.putExtra("imagehelpers", images);
	            i.putExtra("btn2", "上传");
	            i.putExtra("isshowbar", true);
	            // Request 507 sends the previewed camera photo through the same path as album
	            // picks.
	            ImagePreviewActivity.show(this, 507, i);
	    	}
		}else if (requestCode == 512||requestCode == 509||requestCode == 508|| requestCode == 507|| requestCode == 511)
		{
			if (resultCode == 1)
			{
				if (data == null)
					return;
				String paths = data.getStringExtra("paths");
				// Codes 508 and 511 are accepted but add nothing; 507, 509 and 512 add thumbnails
				// and paths, with keys continuing from keyCounter.
				if(requestCode != 508 && requestCode != 511){
					if (paths != null && !paths.equals(""))
					{
						String[] path = paths.split("\r\n");
						for (int i = 0; i < path.length; i++)
						{
							Bitmap bitmap = null;
							if (type.equals("photo"))
							{
								bitmap = ImageUtils.getRotateBitmap(ImageUtils.getImageThumbnail(path[i],
										140, 140),ImageUtils.readPictureDegree(path[i]));
							}
							else if (type.equals("video"))
							{
								bitmap = ImageUtils.getRotateBitmap(ImageUtils.getVideoThumbnail(path[i],
										140, 140, 3),ImageUtils.readPictureDegree(path[i]));
							}
							String key = "" + keyCounter++;
							poolView.addBitmap(key, bitmap);
							hashMap.put(key, path[i]);
						}
					}
				}
			}
		}
	}
    
	public void HideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the view's window only while the input method is active.
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back and menu presses are consumed by returning true; other keys return false.
		boolean cancel = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// A running send or a visible upload panel asks first; otherwise back finishes without
			// setting a result, unlike Back_OnClick.
			if((task_send!=null&&!task_send.isCancelled()&&task_send.getStatus()!=AsyncTask.Status.FINISHED) || this.findViewById(R.id.upload_pan).getVisibility() == View.VISIBLE){
				DialogActivity.show(this, ASK_RETURN, "提示", "您现在有上传任务，", "确定要离开吗？", "取消", -1, "确定", -1);
			}else{
				this.finish();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0)
		{
			//此处为得到菜单键code.可进行屏蔽或其他逻辑处理
		}
		else
		{
			cancel = false;
		}

		return cancel;
	}

	@Override
	protected void onDestroy(){
		// Both tasks are cancelled so they do not touch views of the destroyed activity.
		if(task_UploadResource!=null&&!task_UploadResource.isCancelled())
		task_UploadResource.cancel(true);
		if(task_send!=null&&!task_send.isCancelled())
			task_send.cancel(true);
		super.onDestroy();
	}
}
