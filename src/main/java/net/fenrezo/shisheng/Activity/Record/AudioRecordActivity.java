/*
 * Records 8000 Hz mono 16-bit PCM from the microphone into a temporary raw file, then converts it
 * to MP3 and hands it to the preview screen. The record button switches between start() and
 * pause(). Each start launches a writer thread that reads samples until the recorder is stopped,
 * appends them to the shared output stream and sends elapsed-time messages to handler, which adds
 * them to duration and shows a running clock. Stop_OnClick stops the recorder and runs Task_MP3,
 * which waits for the writer to set isSaved, closes the stream, encodes the MP3, opens the preview
 * and prepares fresh file names. A PREVIEW result from the preview is passed back to this screen's
 * caller.
 */
package net.fenrezo.shisheng.Activity.Record;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.fenrezo.shisheng.Activity.Preview.AudioPreviewActivity;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.utils.FileUtil;

/**
 * 录音模块.
 */
public class AudioRecordActivity extends Activity {
	ImageView record, playButton; 

	AudioRecord mRecorder = null;
	private static final int UPDATE = 1;
	private static final int PREVIEW = 1;
	/**
	 * Sized from getMinBufferSize, which counts bytes, so as a short array it holds that many
	 * samples, twice the minimum size in bytes.
	 */
	private short[] mBuffer;
	private ProgressDialog progressDlg;

	/**
	 * 1 means the next tap on the record button starts recording, and 2 means it pauses.
	 */
	private int flag = 1;
	private Handler mHandler = null;

	private boolean isRecording = false;
    private boolean isStop = false;
	private String tempFile = "";
	private String mp3File = "";
	/**
	 * Recorded milliseconds, summed from the writer thread's messages. Paused time is not counted
	 * because t_s is reset on each start, and the value returns to 0 after conversion.
	 */
	private long duration = 0;

	boolean isResource = false; // 区分 校外 和 校内
	/**
	 * Written by the writer thread. It is true once a read returns no data after the recorder
	 * stops, and false while samples keep arriving. Task_MP3 polls it before closing the stream.
	 */
	private boolean isSaved = false;

	// 跳转到录音模块
	public static void show(Activity activity, int requestCode,
			boolean isResource) {

		Intent intent = new Intent(activity, AudioRecordActivity.class);
		intent.putExtra("isResource", isResource);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 半透明窗口，无标题栏
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ac_record_audio);

		isResource = getIntent().getBooleanExtra("isResource", false);

		mHandler = new Handler();
		// 定义临时文件名称
		tempFile = FileUtil.getNewFilePath(".temp");
		mp3File = FileUtil.getNewFilePath(".mp3");
		initRecorder();

		record = (ImageView) findViewById(R.id.btn_audio_record);
		record.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Click(v);
			}
		});
		playButton = (ImageView) findViewById(R.id.btn_audio_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Click(v);
			}
		});

	}

	public void initRecorder() {
		int bufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// 8000 采样率 16 单声道 第四个是采样精度 bufferSIze 是最小的缓存 16bit(short) 缓存一次有2个字节
		mBuffer = new short[bufferSize];
		mRecorder = new AudioRecord(AudioSource.MIC, 8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
		// 第一个是设备 第二个是设置采样 第三个是 设置录音的声音通道,单声道 第四个是采样精度 bufferSIze
		// 是最小的缓存
	}

	/*
	 * 录音开始
	 */
	public void start() {
		if (mRecorder == null) {
			finish();// 录音组建初始化失败 关闭界面
		} else {
			isRecording = true;
			mRecorder.startRecording();
			t_s = System.currentTimeMillis();
			startBufferedWrite();
		}

	}

	/*
	 * 录音停止
	 */
	public void stop() {
		// Only a running recorder is stopped, so calling stop() after pause() or from onDestroy
		// does not stop it a second time.
		if (isRecording) {
			mRecorder.stop();
		}
		isRecording = false;
	}

	@Override
	protected void onDestroy() {
		stop();
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		super.onDestroy();
	}

	/*
	 * 点击完成 录音 并通知预览界面
	 */
	public void Stop_OnClick(View v) {
		isStop = true;

		File file = new File(tempFile);
		// The temp file exists only once the writer thread has opened it, so its absence means
		// record was never pressed. A total under 1000 ms is rejected as well.
		if (!file.exists()) {
			isStop = false;
			Toast.makeText(this, "还没有录音", Toast.LENGTH_SHORT).show();
			return;
		} else if (duration < 1000) {
			isStop = false;
			Toast.makeText(this, "录音时间过短", Toast.LENGTH_SHORT).show();
			return;
		}

		// Stopping makes the writer thread's next read return no data, which sets isSaved and lets
		// Task_MP3 go on.
		stop();
		((TextView) findViewById(R.id.audio_duration))
				.setText(String.format("00:00:00"));
		record.setBackgroundResource(R.drawable.btn_audio_record_start);
		flag = 1;
		new Task_MP3().execute(new String[0]);

	}

	/*
	 * 录音暂停
	 */
	public void pause() {
		// Leaves output open, so the next start() appends to the same temp file and the pieces
		// join into one recording.
		mRecorder.stop();
		isRecording = false;
	}

	/* 定义写入缓冲 */
	private DataOutputStream output = null;

	private void startBufferedWrite() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// The stream is opened only when null, so after a pause the existing stream is
					// kept; reopening would truncate the file. Task_MP3 sets it back to null after
					// closing it.
					if (output == null)
						output = new DataOutputStream(new BufferedOutputStream(
								new FileOutputStream(new File(tempFile))));
					t_s = System.currentTimeMillis();
					// onDestroy nulls mRecorder after releasing it; this thread keeps its own
					// reference, whose reads then fail and end the loop.
					AudioRecord recorder = mRecorder;

					while (true) {
						// Blocks until samples are available; readSize is a count of shorts, not
						// bytes.
						int readSize = recorder.read(mBuffer, 0,
								mBuffer.length);

						if (readSize <= 0) {
							isSaved = true;
							break;
						}
						isSaved = false;
						for (int i = 0; i < readSize; i++) {
							// DataOutputStream writes each sample as two bytes, high byte first.
							output.writeShort(mBuffer[i]);
						}
						Long t_e = System.currentTimeMillis();

						// The message carries the milliseconds since the previous chunk. Advancing
						// t_s afterwards makes all messages add up to the time actually spent
						// recording.
						Message msg = handler.obtainMessage();
						msg.what = UPDATE;
						msg.obj = t_e - t_s;
						handler.sendMessage(msg);
						t_s = t_e;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/*
	 * 按下录音 和 暂停的图标切换
	 */
	public void Click(View v) {

		if (flag == 1) {

			if (!Environment.getExternalStorageDirectory().exists()) {
				Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			} else {

				record.setBackgroundResource(R.drawable.btn_audio_record_pause);
				System.out.println("3");
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
					}
				}, 300);

				start();
				flag = 2;
			}
		} else if (flag == 2) {
			System.out.println("4");
			record.setBackgroundResource(R.drawable.btn_audio_record_start);
			pause();
			flag = 1;
		}

	}

	/*
	 * 取消录音 关闭界面
	 */
	public void Back_OnClick(View v) {

		finish();
	}

	Long t_s = System.currentTimeMillis();

	/*
	 * 时间计数器
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE) {
				// For example, a duration of 3725000 ms gives hh "01", mm 62 % 60 = 2 and ss 3725
				// % 60 = 5, which is shown as 01:02:05.
				duration = duration + (Long) msg.obj;
				String hh = duration / 1000 / 60 / 60 + "";
				// Hours get a leading zero only when they have one digit; 100 hours or more print
				// every digit.
				if (hh.length() == 1)
					hh = "0" + hh;
				long mm = duration / 1000 / 60 % 60;
				long ss = duration / 1000 % 60;

				((TextView) findViewById(R.id.audio_duration))
						.setText(String.format("%s:%02d:%02d", hh, mm, ss));
			}
		}
	};

	/*
	 * 显示一个加载动画
	 */
	public void displayLoadingDlg(String sMsg) {
		// A dialog already on screen is reused, and only its message changes.
		if (progressDlg != null && progressDlg.isShowing()) {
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

	/*
	 * 关闭一个加载动画
	 */

	public void dismissLoadingDlg() {
		if (progressDlg != null && progressDlg.isShowing())
			progressDlg.cancel();
	}

	/*
	 * 转 mp3
	 */
	private class Task_MP3 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			displayLoadingDlg("转码中...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// A non-null stream means samples were written. It is flushed only after the writer
			// thread has finished. It is then closed and cleared in finally, so the next recording
			// opens a new stream.
			if (output != null) {

				try {
					try {
						for (;;) {
							if (isSaved) {
								break;
							}
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						output.flush();
					} catch (IOException e) {
						publishProgress(e.getMessage());
					}
				} finally {
					try {
						output.close();
						output = null;
					} catch (IOException e) {
						publishProgress(e.getMessage());
					}

				}
			}

			// Polls every 200 ms until the writer thread reports that the recorder has stopped
			// delivering data.
			for (;;) {
				if (isSaved) {
					break;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Encodes the raw temp file into mp3File; the result of raw2mp3 is only printed.
			FLameUtils lameUtils = new FLameUtils(1, 8000, 56);
			System.out.println(lameUtils.raw2mp3(tempFile, mp3File));
			return "";
		}

		@Override
		protected void onProgressUpdate(String... values) {
			Toast.makeText(AudioRecordActivity.this, values[0], Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDlg();
			AudioPreviewActivity.show(AudioRecordActivity.this, PREVIEW,
					mp3File, isResource);
			// Fresh paths and a zero duration make the screen ready for a new recording while the
			// preview shows the finished file.
			tempFile = FileUtil.getNewFilePath(".temp");
			mp3File = FileUtil.getNewFilePath(".mp3");
			isStop = false;
			duration = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a PREVIEW result from the preview request closes this screen, handing the preview's
		// data on to the caller with result code 1.
		if (requestCode == PREVIEW && resultCode == PREVIEW) {
			setResult(1, data);
			finish();
		}
	}

}
