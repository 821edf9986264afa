/*
 * Loads one image off the main thread in one of four ways and hands it to a handler together with
 * the target view. Callers use the static helpers, which build a task with a kind constant and
 * start it. The execute argument, when present, is a file path used to read a rotation for
 * previews, or a cache file name for web images. doInBackground builds the result with the source
 * string as url. onPostExecute attaches the view and sends the result with what set to the request
 * code and arg1 to the kind.
 */
package net.fenrezo.shisheng.IxAsyncTask;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.ImageUtils;

public class ImageAsyncTask extends AsyncTask<String, String, ImageAsyncTaskMessage> {
	String path;
	/**
	 * Holds a media-store id as decimal text for previews, a file path for local images, or the
	 * address for web images.
	 */
	String source = null;
	int type = 0;
	int requestCode = 0;
	private Handler handler;
	private ImageView view;
	ContentResolver contentResolver;

	/**
	 * Target size used only by ImageUtils.getLocalImage; the other kinds pass -1.
	 */
	int width;
	int height;

	public final static int PREVIEW_VIDEO = 1;
	public final static int PREVIEW_IMAGE = 2;
	public final static int LOCAL_IMAGE = 3;
	public final static int WEB_IMAGE = 4;

	/**
	 * No execute argument is given, so no rotation is read for local images.
	 */
	public static void loadLocalImage(Handler handler, int requestCode, ImageView view, String path, int w, int h) {
		new ImageAsyncTask(handler, requestCode, null, view, path, w, h, LOCAL_IMAGE).execute();
	}

	public static void loadImagePreview(Handler handler, int requestCode, ContentResolver contentResolver,
			ImageView view, String id, String path) {
		// The id becomes the source, and the path is the execute argument, used only to read the
		// picture's rotation.
		new ImageAsyncTask(handler, requestCode, contentResolver, view, id, -1, -1, PREVIEW_IMAGE).execute(path);
	}

	public static void loadVideoPreview(Handler handler, int requestCode, ContentResolver contentResolver,
			ImageView view, String id) {
		// Without a path argument, video thumbnails keep rotation 0.
		new ImageAsyncTask(handler, requestCode, contentResolver, view, id, -1, -1, PREVIEW_VIDEO).execute();
	}

	public static void loadWebImage(Handler handler, int requestCode, ImageView view, String s) {
		new ImageAsyncTask(handler, requestCode, null, view, s, -1, -1, WEB_IMAGE).execute();
	}
	
	public static void loadWebImage(Handler handler, int requestCode, ImageView view, String s,String key) {
		// With a key, the image comes back as a bitmap through a file named by the key under the
		// temp folder; without one, it comes back as a drawable.
		new ImageAsyncTask(handler, requestCode, null, view, s, -1, -1, WEB_IMAGE).execute(key);
	}

	public ImageAsyncTask(Handler handler, int requestCode, ContentResolver contentResolver, ImageView view, String path,
			int width, int height, int type) {
		this.view = view;
		this.handler = handler;
		this.source = path;
		this.contentResolver = contentResolver;
		this.type = type;
		this.width = width;
		this.height = height;
		this.requestCode = requestCode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ImageAsyncTaskMessage doInBackground(String... params) {
		
		int degree = 0;
		// Rotation is read only when a path argument came with a non-web kind; for web images
		// params[0] is the cache key, not a file.
		if(params.length>0){
			if(type!=WEB_IMAGE){
				degree = ImageUtils.readPictureDegree(params[0]);
			}
		}
		ImageAsyncTaskMessage msg = new ImageAsyncTaskMessage();
		msg.url = source;
		switch (type) {
		case PREVIEW_VIDEO:
			// parseInt throws NumberFormatException for a non-numeric id, and nothing here catches
			// it.
			msg.bitmap = ImageUtils.getRotateBitmap(MediaStore.Video.Thumbnails.getThumbnail(contentResolver,
					Integer.parseInt(source), MediaStore.Video.Thumbnails.MICRO_KIND, null),degree);
			break;
		case PREVIEW_IMAGE:
			msg.bitmap = ImageUtils.getRotateBitmap(MediaStore.Images.Thumbnails.getThumbnail(contentResolver,
					Integer.parseInt(source), MediaStore.Video.Thumbnails.MICRO_KIND, null),degree);
			break;
		case LOCAL_IMAGE:
			msg.bitmap = ImageUtils.getLocalImage(source, width, height);
			break;
		case WEB_IMAGE:
			if(params.length > 0){
				msg.bitmap = ImageUtils.getWebImage(source,FileUtil.initPath()+"/temp/"+params[0], -1, -1);
			}else{
				msg.drawable = ImageUtils.getWebImage(source, -1, -1);
			}
			
			break;
		default:
			break;
		}

		return msg;
	}

	/**
	 * Runs on the main thread after doInBackground, so the view is only attached here and never
	 * touched in the background.
	 */
	@Override
	protected void onPostExecute(ImageAsyncTaskMessage obj) {
		super.onPostExecute(obj);
		obj.view = view;
		// The handler must be non-null; a load that produced no bitmap or drawable still sends a
		// message.
		Message msg = handler.obtainMessage();
		msg.what = requestCode;
		msg.arg1 = type;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

}
