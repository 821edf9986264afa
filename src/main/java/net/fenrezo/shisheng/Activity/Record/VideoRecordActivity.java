/*
 * Shows the camera preview on a SurfaceView and records H.264 video with AAC audio into a
 * timestamped MP4 under /sdcard/fenrezo. surfaceCreated opens the camera and picks a preview size,
 * surfaceChanged applies the parameters and starts the preview, and surfaceDestroyed stops any
 * recording and releases the recorder and camera. An orientation listener keeps orientationHint
 * current, and startVideo writes that hint into the file when recording begins. A successful stop
 * releases the camera and opens the preview screen. A PREVIEW result from that screen is returned
 * to the caller, while any other result shows the start button again.
 */
package net.fenrezo.shisheng.Activity.Record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fenrezo.shisheng.Activity.Preview.VideoPreviewActivity;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.ui.MyTextView;
import net.fenrezo.shisheng.utils.DisplayUtil;

public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback {

	SurfaceView surfaceView = null; // 预览SurfaceView
	SurfaceHolder mSurfaceHolder = null; // SurfaceHolder
	Camera camera = null; // Camera
	boolean isRecording = false; // 录制状态，没有录像
	Animation animation;
	MyOrientationDetector myOrientationDetector;

	ImageButton startBtn, stopBtn;

	private static final String DST_FOLDER_NAME = "fenrezo";
	float previewRate = -1f; // 缩放比例
	Size size = null; // 预览分辨率
	Parameters parameters = null; // 相机参数
	private MediaRecorder mediarecorder = null;
	String mp4Name = "";
	private static final int PREVIEW = 1;
	/**
	 * Rotation written into the next recording. The default of 90 matches a phone held upright,
	 * and the orientation listener replaces it.
	 */
	public int orientationHint = 90;

	boolean isResource = false; // 区分 校外 和 校内
	private static String storagePath = "";

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ac_record_video);

		isResource = getIntent().getBooleanExtra("isResource", false);

		myOrientationDetector = new MyOrientationDetector(this);

		initUI();
		init();
		startBtn.setOnClickListener(new BtnListeners());
		stopBtn.setOnClickListener(new BtnListeners());

	}

	@Override
	public void onResume() {
		super.onResume();
		myOrientationDetector.enable();
	}

	@Override
	public void onPause() {
		myOrientationDetector.disable();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class MyOrientationDetector extends OrientationEventListener {
		public MyOrientationDetector(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(final int orientation) {

			// The cancel label is turned against the device rotation on every reading, including
			// readings that leave the hint unchanged.
			handler.post(new Runnable() {
				@Override
				public void run() {
					((MyTextView) findViewById(R.id.cancel))
							.setRotation(360 - orientation);

					int or = 0;

					// Only readings within 10 degrees of a right angle change the hint: near 0
					// gives 90, near 90 gives 180, near 180 gives 270 and near 270 gives 0. Any
					// other reading returns without a change, including the -1 reported when the
					// device lies flat.
					if (orientation > 350 || orientation >= 0 && orientation < 10) {
						// 0度，相当于平时竖屏拿手机，此时surfaceView应该旋转90°，宽高相反
						or = 90;
					} else if (orientation > 80 && orientation < 100) {
						// 90度，相当于手机顺时针转90 或者 逆时针270 的角度
						or = 180;
					} else if (orientation > 170 && orientation < 190) {
						or = 270;
					} else if (orientation > 260 && orientation < 280) {
						or = 0;
					} else {
						return;
					}
					if (or != orientationHint) {
						orientationHint = or;
						Log.i("MyOrientationDetector ", "onOrientationChanged:"
								+ orientationHint);
					}
				}
			});

		}
	}

	private void initCamera() {

		parameters = camera.getParameters();
		List<Camera.Size> vSizeList = parameters.getSupportedPreviewSizes();
		// The comparator orders by width only, so the list runs from narrowest to widest.
		Collections.sort(vSizeList, sizeComparator);
		// Only the first call chooses a size; surfaceChanged calls this method again and reuses
		// that size.
		if (size == null) {
			int num = 0;
			for (num = 0; num < vSizeList.size(); num++) {
				// Moving upward through the list, a size replaces the current choice only if
				// neither dimension shrinks. The loop stops at the first choice of at least
				// 640x480, so for 176x144, 320x240, 640x480, 1280x720 it stops at 640x480.
				if (size == null
						|| vSizeList.get(num).width >= size.width
						&& vSizeList.get(num).height >= size.height) {
					size = vSizeList.get(num);
					if (size.width >= 640 && size.height >= 480) {
						break;
					}
				}
			}
		}
		if (size == null)
			size = vSizeList.get(0);
		parameters.setPreviewSize(size.width, size.height);
		// On a portrait screen the preview is rotated 90 degrees so the camera's landscape image
		// appears upright.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			camera.setDisplayOrientation(90);
		} else {
			camera.setDisplayOrientation(0);
		}
		// Continuous video focus is set only where the camera lists it as supported.
		if (parameters.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);// 连续对焦
		}

	}

	private static String initPath() {
		// The folder is created on the first call only; later calls return the cached path.
		if (storagePath.equals("")) {
			storagePath = "/sdcard/" + DST_FOLDER_NAME;
			File f = new File(storagePath);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return storagePath;
	}

	private void init() {

	}

	/**
	 * 跳转到录像模块
	 */
	public static void show(Activity activity, int requestCode,
			boolean isResource) {

		Intent intent = new Intent(activity, VideoRecordActivity.class);
		intent.putExtra("isResource", isResource);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void initUI() {

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

		startBtn = (ImageButton) findViewById(R.id.video_record_start);
		stopBtn = (ImageButton) findViewById(R.id.video_record_stop);
		stopBtn.setVisibility(View.GONE);
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(this);

	}

	/**
	 * SurfaceView初始化：按预览分辨率设置surface尺寸
	 */
	private void initViewParams() {

		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		Point p = DisplayUtil.getScreenMetrics(this);
		params.width = p.x;

		if (size != null) {
			// Preview sizes are given in landscape, so width over height serves as the portrait
			// height ratio. A 640x480 preview on a 1080-pixel-wide screen gives a 1080 by 1440
			// surface.
			params.height = p.x * size.width / size.height;
		} else {
			params.height = p.y;
		}

		previewRate = DisplayUtil.getScreenRate(this); // 默认全屏的比例
		surfaceView.setLayoutParams(params);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void startVideo() {

		mediarecorder = new MediaRecorder();

		if (camera != null) {
			// The preview must stop and the camera be unlocked before the recorder may use it.
			// isRecording marks that the camera is now unlocked.
			camera.stopPreview();
			camera.setDisplayOrientation(90);
			camera.unlock();
			mediarecorder.setCamera(camera);
			isRecording = true;
		}
		// MediaRecorder needs the sources set before the output format, and the encoders, size and
		// bit rate after it. In another order these calls throw IllegalStateException.
		mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mediarecorder.setOrientationHint(orientationHint);
		mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediarecorder.setVideoSize(size.width, size.height);
		// 5 * 1024 * 1024 = 5242880 bits per second.
		mediarecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
		mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediarecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

		// 每次调用这都会新建一个临时的文件名称
		String path = initPath();
		long dataTake = System.currentTimeMillis();
		// The name comes from the current milliseconds, so each recording gets its own file.
		mp4Name = path + "/" + dataTake + ".mp4";
		mediarecorder.setOutputFile(mp4Name);

		// If prepare or start fails, abortVideo frees the recorder and returns the camera to
		// preview. This leaves mediarecorder null, so the click handler shows the start button
		// again.
		try {
			mediarecorder.prepare();
			mediarecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			abortVideo();
		} catch (IOException e) {
			e.printStackTrace();
			abortVideo();
		}

	}

	private void abortVideo() {
		mediarecorder.release();
		mediarecorder = null;
		if (camera != null) {
			// Locking takes the camera back from the recorder before the preview restarts.
			camera.lock();
			camera.startPreview();
		}
		isRecording = false;
	}

	private void stopVideo() {

		if (mediarecorder != null) {
			try {
				// stop throws a RuntimeException when no valid data was recorded, for example when
				// stop follows start too quickly. The unusable file is then deleted and the start
				// button shown again.
				mediarecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				new File(mp4Name).delete();
				mp4Name = "";
				abortVideo();
				startBtn.setVisibility(View.VISIBLE);
				return;
			}
			mediarecorder.release();
			mediarecorder = null;
			// After a successful recording the camera is released instead of returning to preview,
			// because the preview screen takes over.
			if (camera != null) {
				camera.lock();
				camera.release();
				camera = null;
				isRecording = false;
			}
			if (!mp4Name.equals("")) {

				VideoPreviewActivity.show(this, PREVIEW, mp4Name, isResource);
			}
		}

	}

	private CameraSizeComparator sizeComparator = new CameraSizeComparator();

	public class CameraSizeComparator implements Comparator<Size> {
		public int compare(Size lhs, Size rhs) {
			// Sizes with equal width compare equal, so Collections.sort, which is stable, keeps
			// them in their listed order.
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}

	}

	private class BtnListeners implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.video_record_start:
				// Hiding the button first prevents a second tap. The button reappears if
				// startVideo left no recorder, which means it failed.
				v.setVisibility(View.GONE);
				startVideo();
				if (mediarecorder != null) {
					stopBtn.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.video_record_stop:
				v.setVisibility(View.GONE);
				stopVideo();
				break;
			}
		}
	}

	private void switchCamera() {
	}

	/**
	 * SurfaceHolder.Callback监听器
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Runs on every surface change. initCamera keeps the size chosen earlier, so this step
		// mostly reapplies the same parameters. If setting the preview display fails, the camera
		// is released.
		initCamera();
		camera.setParameters(parameters);

		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A camera left from an earlier surface is released before Camera.open() takes the first
		// back-facing camera again.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		camera = Camera.open();

		initCamera();
		// Runs after initCamera so the surface height can follow the chosen preview size.
		initViewParams();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// While recording the recorder still holds the camera. The recorder is stopped, the camera
		// locked back and the recorder released before the camera itself.
		if (mediarecorder != null) {
			try {
				mediarecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			stopBtn.setVisibility(View.GONE);
			startBtn.setVisibility(View.VISIBLE);
		}
		// isRecording true means the camera is still unlocked from startVideo, so it is locked
		// back before release.
		if (isRecording) {
			camera.lock();
			isRecording = false;
		}
		if (mediarecorder != null) {
			mediarecorder.release();
			mediarecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}

	}

	/**
	 * 预览比例检测
	 */
	public float chkRate(Size s, float rate) {
		// Returns how far the size's width-to-height ratio is from rate. For example, 640x480
		// gives 1.333, and against a rate of 1.5 the result is about 0.167.
		float r = (float) (s.width) / s.height;
		float ret = Math.abs(r - rate);
		return (ret);
	}

	/**
	 * 返回动作监听
	 */
	public void Back_OnClick(View v) {
		// Result code 0 is RESULT_CANCELED.
		setResult(0);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	if(PREVIEW==requestCode){
    		// A preview that ends with any other code lets the user record again, since the start
    		// button was hidden when recording began.
    		if(resultCode != PREVIEW){
    			startBtn.setVisibility(View.VISIBLE);
    		}else if(resultCode == PREVIEW){
    			setResult(1, data);
        		finish();
    		}
    	}
	}

}
