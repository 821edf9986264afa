/*
 * Uploads a list of files in blocks on a background task, showing a file counter and a one-decimal
 * percentage, and returns the list with each item's fileKey filled in. show starts the screen for
 * a result; onCreate reads the serialized list and starts Task_Uploading. Its doInBackground walks
 * the items and calls UploadFile, which drives a BlockUploadHelper through an exist check, init, a
 * put for each block and complete. The helper reports progress back through transferred, and view
 * updates go through handler. The result code is -1 for a missing list, 0 for an empty one, and 1
 * with the list once the task finishes or the user confirms leaving.
 */
package net.fenrezo.shisheng.Activity.Upload;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.BlockUpload.BlockUploadHelper;
import net.fenrezo.shisheng.BlockUpload.ResultJson;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.utils.FileUtil;

/**
 * 文件据片上传界面
 *
 */
public class BlockUploadActivity extends BaseActivity implements BlockUploadHelper.BlockUploadHelperListener {
    /**
     * 返回
     */
    public static int ASK_RETURN = 2;
    /**
     * 上传百分比
     */
    TextView percent;
    /**
     * 文件数量（现在是第几个文件）
     */
    TextView num;
    /**
     * 上传实用类
     */
    protected ArrayList<UploadHelper> uploadHelpers;

	/**
	 * 据片上传异步任务
	 */
    protected Task_Uploading task_uploading = null;
	/**
	 * 据片上传回到主线程
	 */
	Handler handler = new Handler();

	/**
	 * 文件据片上传方法
	 */
	public static void show(Activity activity,int resultCod,
			ArrayList<UploadHelper> uploadHelpers) {
		// The list goes in as a Serializable extra under the same key that onCreate, Back and
		// onPostExecute use, so UploadHelper has to be Serializable.
		Intent intent = new Intent();
		intent.setClass(activity, BlockUploadActivity.class);
		intent.putExtra("UploadHelpers", uploadHelpers);
		activity.startActivityForResult(intent, resultCod);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_upload);

		percent = (TextView) findViewById(R.id.percent);
		num = (TextView) findViewById(R.id.num);

		// 文件实用类信息
 		uploadHelpers = (ArrayList<UploadHelper>) getIntent().getSerializableExtra("UploadHelpers");
		// A missing list ends the screen at once with result -1 and an empty one with 0; only a
		// non-empty list starts an upload.
		if (uploadHelpers == null) {
			setResult(-1);
			finish();
			return;
		}
		if (uploadHelpers.size() == 0) {
			setResult(0);
			finish();
			return;
		}
		Start_Upload();
	}

	/**
	 * 开始据片上传
	 */
	protected void Start_Upload() {
		// A task still running is cancelled first, so the earlier task stops at its next
		// isCancelled check instead of carrying on beside the new one.
		if (task_uploading != null && (!task_uploading.isCancelled())) {
			task_uploading.cancel(true);
		}
		task_uploading = new Task_Uploading();
		task_uploading.execute();
	}
	/**
	 * 设置上传百分比
	 * @param _percent 百分比
     */
	protected void setPercent(final String _percent) {
		// handler was created with the activity on the main thread, so posting lets doInBackground
		// update the views.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (percent != null) {
					percent.setText(_percent);
				}
			}
		});
	}

	/**
	 * 设置上传文件数量
	 * @param _num 文件数量
	 *
	 */

	protected void setNum(final String _num) {
		// 回到主线程
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (num != null) {
					num.setText(_num);
				}
			}
		});
	}

	/**
	 * 显示提示信息
	 * @param message 提示信息
     */
	protected void showToast(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BlockUploadActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void transferred(long fileSize, long autoId, long buffLen,
			long blockSize, long position) {
		// The bytes done are autoId whole steps plus the share buffLen*position/blockSize of the
		// current block, and times 1000 over fileSize this gives tenths of a percent; for example,
		// if that sum is 375 and fileSize is 1000, _per is 375 and the text reads 37.5%.
		int _per = (int) ((autoId * BlockUploadHelper.step + ((buffLen * position) / blockSize)) * 1000 / fileSize);
		String __per = String.format("%d.%01d%%", _per / 10, _per % 10);
		setPercent(__per);
	}

	/**
	 * The block-info and timing callbacks are not used on this screen.
	 */
	@Override
	public void updateBlockInfo(long blockNum, String lastBlockMD5, long sumtime) {
	}

	@Override
	public void updateMd5Time(long size, long time) {
	}

	@Override
	public void updateTime(long time) {
	}

	/**
	 * 监听手机的后退键，弹出相应的dialog是否结束据片上传
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the confirmation dialog instead of leaving, and Menu is swallowed; repeats of
		// a held key are ignored, so the dialog opens only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			DialogActivity.show(this, ASK_RETURN,
					"提示", "您现在有上传任务，", "确定要离开吗？", "取消", -1, "确定", -1);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ASK_RETURN == requestCode) {
			// Result code 2 from the dialog cancels the running task and returns the list as it
			// stands, keeping keys for the files already done.
			if (resultCode == 2) {
				if (task_uploading != null && (!task_uploading.isCancelled())) {
					task_uploading.cancel(true);
				}
				Back();
			}
		}
	}

	public void Back () {
		Intent intent = new Intent();
		intent.putExtra("UploadHelpers", uploadHelpers);
		setResult(1, intent);
		finish();
	}

	/**
	 * 文件据片上传的异步任务
	 */
	protected class Task_Uploading extends
			AsyncTask<String, String, String> {
		// 尝试上传的最大次数
		protected static final int MAX_TRY_TIME = 5;
		// 尝试上传的实际次数
		int try_time = 0;

		/**
		 * 上传据片
		 * @param blockUploadHelper 文件据片上传实用类
		 * @param file 据片的文件
         * @param index 第几个据片
         * @return 返回结果信息实体类
         */
		protected ResultJson UploadBlock(
				final BlockUploadHelper blockUploadHelper, final File file,
				long index) {
			return blockUploadHelper.put(file, index);
		}

		/**
		 * 据片文件上传
		 * @param path 文件路径
         * @return 成功则返回文件的凭证，失败则返回空字符串
         */
		protected String UploadFile(String path) {
			File file = new File(path);
			// Only a non-empty regular file is sent; anything else, or a cancelled task, yields an
			// empty string.
			if ((file.isFile()) && file.exists() && file.length() > 0
					&& (!isCancelled())) {

				BlockUploadHelper blockUploadHelper = new BlockUploadHelper();
				blockUploadHelper.setListener(BlockUploadActivity.this);
				ResultJson json;
				// 判断据片上传的据片是否已经在服务器中
				json = blockUploadHelper.isExist(file);
				// If the exist check answers status 1, nothing is uploaded: its fileKey is
				// returned, or the helper's MD5 when that key is empty.
				if (json != null && "1".equals(json.getStatus())) {
					if (!TextUtils.isEmpty(json.getFileKey())) {
						return json.getFileKey();
					} else {
						return blockUploadHelper.getMd5();
					}
				}
				boolean ret = false;
				try_time = 0;
				while (!ret) {
					if (isCancelled()) {
						break;
					}
					// The check runs before each init call, so init is tried at most five times
					// and the sixth pass returns an empty key; cancelling ends the loop with ret
					// still false.
					if (try_time++ >= MAX_TRY_TIME) {
						return "";
					}
					ret = blockUploadHelper.init(file);
				}

				if (ret && (!isCancelled())) {
					json = blockUploadHelper.getInit_json();
					// Blocks go up in order from 0 to getBlocks()-1, each with up to five put
					// attempts; a fifth failure abandons the whole file.
					if (json != null && "true".equals(json.getStatus())) {
						long i = 0;
						while (i < blockUploadHelper.getBlocks()) {
							try_time = 0;
							while (true) {
								// On cancel the inner loop exits and the remaining indices are
								// stepped through without uploading; the complete loop then exits
								// too, and the method returns an empty key.
								if (isCancelled()) {
									break;
								}
								json = UploadBlock(blockUploadHelper, file, i);
								if (json != null
										&& "true".equals(json.getStatus())) {
									break;
								}
								if (++try_time >= MAX_TRY_TIME) {
									return "";
								}
							}
							i++;
						}

						// complete is tried up to five times, and only a true status returns its
						// fileKey; otherwise the method falls through to the empty key.
						try_time = 0;
						while (true) {
							if (isCancelled()) {
								break;
							}
							if (blockUploadHelper.complete()) {
								json = blockUploadHelper.getComplete_json();
								if (json != null
										&& "true".equals(json.getStatus())) {
									return json.getFileKey();
								}
							}

							if (++try_time >= MAX_TRY_TIME) {
								break;
							}
						}

					}
				}
			}
			return "";
		}

		@Override
		protected String doInBackground(String... params) {
			// 遍历每个需要上传的文件
			for (int i = 0; i < uploadHelpers.size(); i++) {
				// The counter is 1-based, e.g. 2/5 for the second of five items.
				setNum((1 + i) + "/" + uploadHelpers.size() + "");
				setPercent("请稍后...");

				// Items that already have a fileKey are skipped, so running the task again over a
				// returned list uploads only the files that failed.
				if (TextUtils.isEmpty(uploadHelpers.get(i).fileKey)) {
					UploadHelper item = uploadHelpers.get(i);
					// The item is changed in place with the path FileUtil resolves, so the caller
					// gets back both the new path and the key.
					item.path = FileUtil.getFile(item.path).getPath();
					item.fileKey = UploadFile(item.path);
					// No failure toast is shown after cancelling, since an empty key is then
					// expected.
					if (TextUtils.isEmpty(item.fileKey) && !isCancelled()) {
						showToast("第" + (1 + i) + "个文件上传失败");
					}
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (percent != null) {
				percent.setText("请稍后...");
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Intent intent = new Intent();
			// AsyncTask skips onPostExecute for a cancelled task, so a cancel from the dialog
			// leaves through Back instead.
			intent.putExtra("UploadHelpers", uploadHelpers);
			setResult(1, intent);
			finish();
		}
	}
}
