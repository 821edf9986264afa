/*
 * Shows one photo full-screen in a zoomable gallery. It takes a local path and a remote URL from
 * the starting intent. A background task decodes the file at path if it exists. Otherwise it
 * downloads the URL to path plus ".temp", renames it onto path and decodes that. Decoding is
 * bounded to twice the screen size. On success the gallery gets a one-item adapter and a gesture
 * detector whose double tap toggles the selected view between minimum and maximum zoom.
 */
package net.fenrezo.shisheng.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Upload.SelectEditionActivity;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.ui.GalleryAdapter;
import net.fenrezo.shisheng.ui.MyImageView;
import net.fenrezo.shisheng.ui.PicGallery;
import net.fenrezo.shisheng.utils.DisplayUtil;
import net.fenrezo.shisheng.utils.ImageUtils;

public class PhotoPreviewActivity extends BaseActivity {

	private final static int IMAGE = 1;
	private final static int SELECT_EDITION = 2;
	private final static int DOWN = 3;
	private final static int DOWNED = 4;
	private final static int CHANGE = 5;
	private final static int UPDATE = 6;
	private PicGallery gallery;
	private GalleryAdapter mAdapter;
	/**
	 * Local file the image is read from and the download is saved to; url is fetched only when
	 * this file does not exist yet.
	 */
	String path = "";
	String url = "";
	/**
	 * Set false before the task starts and true only after a downloaded file has been fully
	 * written and renamed onto path.
	 */
	private boolean downed = true;
	private int position = 0;
	/**
	 * Screen size, doubled in doInBackground as the decode bound, so it must be set before the
	 * task is executed.
	 */
	Point p = null;

	/**
	 * Starts the preview for a result under the caller's request code; the Back button answers
	 * RESULT_CANCELED.
	 */
	public static void show(Activity activity, int code, String path, String url) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("url", url);
		intent.setClass(activity, PhotoPreviewActivity.class);
		activity.startActivityForResult(intent, code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_photoplay);

		gallery = (PicGallery) findViewById(R.id.pic_gallery);
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		p = DisplayUtil.getScreenMetrics(this);

		findViewById(R.id.btn_upload).setVisibility(View.INVISIBLE);
		url = intent.getStringExtra("url");
		findViewById(R.id.btn_change).setVisibility(View.GONE);
		downed = false;
		// The URL arrives as params[0], while the local path is read from the field.
		new DownloadAsyncTask().execute(url);
	}

	public void ChangeUnit(View v) {
		// Opens the edition picker under request code CHANGE; onActivityResult here ignores
		// whatever comes back.
		SelectEditionActivity.show(this, CHANGE, "", "resource");
	}

	public void Back_OnClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class DownloadAsyncTask extends AsyncTask<String, String, Bitmap> {
		@Override
		protected void onPreExecute() {
			displayLoadingDlg("加载中...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			dismissLoadingDlg();
			// A null bitmap means the decode failed, the server did not answer 200, or an
			// IOException was caught.
			if (result == null) {
				Toast.makeText(PhotoPreviewActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			} else {
				gallery.setVerticalFadingEdgeEnabled(false);
				gallery.setHorizontalFadingEdgeEnabled(false);

				gallery.setDetector(new GestureDetector(PhotoPreviewActivity.this,new MySimpleGesture()));
				// The adapter gets a single-entry list, so the gallery only ever holds this one
				// image.
				ArrayList<ImageHelper> list = new ArrayList<ImageHelper>();

				ImageHelper image = new ImageHelper();
				image.setUrl(url);
				image.setPath(path);
				list.add(image);

				mAdapter = new GalleryAdapter(PhotoPreviewActivity.this, list);
				gallery.setAdapter(mAdapter);

				gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Returning false leaves a long press unconsumed.
						return false;
					}
				});
			}
		}

		private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				View view = gallery.getSelectedView();
				if (view instanceof MyImageView) {
					MyImageView imageView = (MyImageView) view;
					// Toggles zoom: any scale above the minimum snaps back to it, otherwise it
					// jumps to the maximum; e.g. scale 1.0 with minimum 1.0 zooms to max.
					if (imageView.getScale() > imageView.getMiniZoom())
						imageView.zoomTo(imageView.getMiniZoom());
					else
						imageView.zoomTo(imageView.getMaxZoom());
				}

				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Single taps are consumed without any action.
				return true;
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			if (new File(path).exists()) {
				// Decode bound is twice the screen; a 1080x1920 screen gives limits of 2160x3840.
				bitmap = ImageUtils.getLocalImage(path,p.x*2,p.y*2);
			} else {
				URL myFileUrl = null;
				HttpURLConnection conn = null;
				try {
					String filename = params[0];
					myFileUrl = new URL(filename);
					conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoOutput(false);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					// Waits up to 50 s to connect and 20 s between reads.
					conn.setConnectTimeout(50000);
					conn.setReadTimeout(20000);

					conn.setRequestMethod("GET");
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						Map<String, List<String>> map = conn.getHeaderFields();
						List<String> filenames = map.get("Content-FileName");
						InputStream is = conn.getInputStream();
						// Writing to a side file means path only appears once the whole body is
						// saved; a stale .temp from an earlier attempt is deleted first.
						File file = new File(path + ".temp");
						if (file.exists())
							file.delete();

						FileOutputStream os = new FileOutputStream(file);
						try {
							int bytesRead = 0; byte[] buffer = new byte[1024];
							// Copies in 1 KiB chunks until read returns -1 at end of stream.
							while ((bytesRead = is.read(buffer, 0, 1024)) != -1) {
								os.write(buffer, 0, bytesRead);
							}
						} finally {
							// Both streams are closed even when a write throws; the exception then
							// reaches the IOException handler.
							os.close();
							is.close();
						}
						file.renameTo(new File(path));
						downed = true;

						bitmap = ImageUtils.getLocalImage(path,p.x*2,p.y*2);
					}
				} catch (IOException e) {
					// The error is only logged; bitmap stays null so onPostExecute shows the
					// failure toast.
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
			return bitmap;
		}
	}
}
