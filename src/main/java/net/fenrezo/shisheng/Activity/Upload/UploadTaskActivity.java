/*
 * Uploads the files listed in the launching intent one after another on a background task, then
 * reports back to the caller. For each file it first asks the server, by size, name, MD5 and type,
 * whether it already holds the content; if so it records the returned id without sending any
 * bytes. Otherwise it posts the file in 50 KiB chunks, passing the id the server returned for one
 * chunk along with the next. The multipart entity's byte callbacks drive a percent label through a
 * main-thread handler, and the per-file `fid` and `result` fields written by the task are read by
 * `Back`, which sets the result code and finishes. Back is reached when the loop ends or when the
 * user confirms leaving in a dialog.
 */
package net.fenrezo.shisheng.Activity.Upload;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tencent.stat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Properties;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.model.re.RE_CheckFile;
import net.fenrezo.shisheng.model.re.RE_Upload;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.FileUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UploadTaskActivity extends BaseActivity {
	/**
	 * Request code for the leave-confirmation dialog; `onActivityResult` matches on it.
	 */
	public static int ASK_RETURN = 2;

	/**
	 * The caller later receives a result code equal to the number of files that succeeded, plus an
	 * "ids" extra.
	 */
	public static void show(Activity activity, int requestCode, ArrayList<UploadMessage> uploadhelpers) {
		Intent intent = new Intent();
		intent.setClass(activity, UploadTaskActivity.class);
		intent.putExtra("uploadHelpers", uploadhelpers);
		activity.startActivityForResult(intent, requestCode);
	}

	Intent intent;
	ArrayList<UploadMessage> uploadHelpers = null;
	/**
	 * Created on the activity's thread, so runnables posted from `doInBackground` touch views on
	 * that thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_download);

		intent = getIntent();
		// The background task writes `fid` and `result` into these entries, and `Back` reads them
		// afterwards.
		uploadHelpers = (ArrayList<UploadMessage>) intent.getSerializableExtra("uploadHelpers");

		uploadResource();
	}

	private UploadResourceTask task_UploadResource = null;

	private void uploadResource() {
		// Cancels a task that is still running before starting a fresh one, so two tasks never
		// share the list.
		if (task_UploadResource != null && !task_UploadResource.isCancelled()) {
			// 之前有一个任务
			task_UploadResource.cancel(true);
		}

		task_UploadResource = new UploadResourceTask();
		task_UploadResource.execute();
	}

	public class UploadResourceTask extends AsyncTask<String, String, String> implements CustomMultiPartEntity.CustomMutiPartEntityListener {
		/**
		 * Chunk size in bytes (51200).
		 */
		final long step = 50 * 1024;
		long blocks;
		long blockSize;
		long fileSize;
		/**
		 * Total length of the current multipart request, used by `transferred` to map sent bytes
		 * back to file bytes.
		 */
		long contentSize;
		/**
		 * Index of the chunk being sent; a field so that `transferred` can read it.
		 */
		long block = 0;
		int index;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			for (index = 0; index < uploadHelpers.size(); index++) {
				// The runnable runs later, when `index` may already have moved on, so it captures
				// a final copy.
				final int cur = index;
				handler.post(new Runnable() {
					@Override
					public void run() {
						int x = cur + 1;
						((TextView) findViewById(R.id.num)).setText("" + x + "/" + uploadHelpers.size());
						((TextView) findViewById(R.id.percent)).setText("0.0%");
					}
				});
				File file = FileUtil.getFile(uploadHelpers.get(index));

				String filecode = FileUtil.getFileMD5(file);
				String unitid = uploadHelpers.get(index).u;
				String filelen = "" + file.length();
				String filename = file.getName();
				FileUtil.getFileType(file);

				String sign = "1";

				// If the server already has a file matching these values, no bytes are sent.
				RE_CheckFile re_CheckFile = API.getInstance().getCheckUpload(unitid, filelen, filename, filecode, uploadHelpers.get(index).filetype);

				// State "1" means the server already has the file: it is marked done with the
				// returned id and a "wczy" stat event is logged with the uid.
				if (re_CheckFile != null && ("1").equals(re_CheckFile.getState())) {
					uploadHelpers.get(index).fid = re_CheckFile.getTfid();
					uploadHelpers.get(index).result = 1;

					Properties prop = new Properties();
					prop.setProperty("uid", uploadHelpers.get(index).uid);
					StatService.trackCustomKVEvent(UploadTaskActivity.this, "wczy", prop);
				} else {
					// Missing or empty files are skipped without being marked as successful; this
					// check also keeps `fileSize` above zero for the division in `transferred`.
					if (file.exists() && file.length() > 0) {
						fileSize = file.length();
						// Ceiling division; for example, 120000 bytes gives 2 full chunks plus a
						// remainder, so 3 blocks.
						blocks = fileSize / step + (fileSize % step == 0 ? 0 : 1);

						String flag = "0";
						String fid = "";
						for (block = 0; block < blocks; block++) {
							// Cancellation is only checked between chunks; a cancelled AsyncTask
							// gets `onCancelled` rather than `onPostExecute`, so `Back` is not
							// called from here.
							if (this.isCancelled())
								return null;

							if (block < blocks - 1) {
								blockSize = step;
							} else {
								flag = "1";
								// The last chunk carries the remainder; in the 120000-byte example
								// that is 120000 - 102400 = 17600 bytes, and `flag` becomes "1".
								blockSize = fileSize - (step * block);
							}

							// Each chunk gets its own client, which is shut down in the finally
							// block.
							HttpClient httpclient = new DefaultHttpClient();
							HttpContext httpContext = new BasicHttpContext();
							HttpPost httpPost = new HttpPost("http://app-server.example/v2/NewSetUserTask");
							try {
								CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(this);
								// The chunk is described by an offset of `step * block` and a
								// length of `blockSize` within the file.
								multipartContent.addPart("f", new OffsetFileBody(file, step * block, blockSize));
								multipartContent.addPart("U", new StringBody(unitid));
								multipartContent.addPart("Size", new StringBody(filelen));
								multipartContent.addPart("Name", new StringBody(filename, Charset.forName("UTF-8")));
								// Empty on the first chunk, and then the id the server returned
								// for the previous chunk.
								multipartContent.addPart("tfid", new StringBody(fid));
								multipartContent.addPart("flag", new StringBody(flag));
								multipartContent.addPart("filecode", new StringBody(filecode));
								multipartContent.addPart("filetype", new StringBody(uploadHelpers.get(index).filetype));
								multipartContent.addPart("sign", new StringBody(sign));
								contentSize = multipartContent.getContentLength();

								httpPost.setEntity(multipartContent);
								HttpResponse response = httpclient.execute(httpPost, httpContext);
								HttpEntity httpEntity = response.getEntity();
								RE_Upload re_Upload = getResultJson(httpEntity);
								// A file is only marked successful when its final chunk is
								// accepted; a rejected chunk or an IOException stops this file's
								// loop and moves on to the next file, leaving the file unmarked.
								if (re_Upload != null && ("1").equals(re_Upload.getState())) {
									uploadHelpers.get(index).fid = fid = re_Upload.getTfid();
									if (flag.equals("1")) {
										uploadHelpers.get(index).result = 1;
										break;
									}
								} else {
									break;
								}
							} catch (IOException e) {
								System.out.println(e);
								break;
							} finally {
								httpclient.getConnectionManager().shutdown();
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs once every file has been processed, and hands the results back.
			Back();
		}

		@Override
		public void transferred(final long num) {
			// Progress is counted in tenths of a percent of the whole file. For example, with
			// fileSize 120000 on block 1 (51200 bytes), when half of contentSize has been sent:
			// 51200 + 25600 = 76800, and 76800 * 1000 / 120000 = 640, which shows as "64.0%".
			final int progress = (int) ((block * step + ((blockSize * num) / contentSize)) * 1000 / fileSize);
			handler.post(new Runnable() {
				@Override
				public void run() {
					((TextView) findViewById(R.id.percent)).setText(String.format("%02d.%01d%%", progress / 10, progress % 10));
				}
			});
		}
	}

	/**
	 * Counts the entries whose result is 1 and joins their `fid` values with commas, for example
	 * "a,b". That count is used as the result code, so zero successes gives 0, the same value as
	 * RESULT_CANCELED.
	 */
	public void Back() {
		int result = 0;
		String ids = "";

		for (UploadMessage helper : uploadHelpers) {
			if (helper.result == 1) {
				result++;
				if (!ids.equals(""))
					ids += ",";
				ids += helper.fid;
			}
		}

		final String _ids = ids;
		// Reuses the launching intent as the result data, so it still carries the "uploadHelpers"
		// extra as well.
		Intent intent = getIntent();
		intent.putExtra("ids", _ids);

		setResult(result, intent);
		finish();
	}

	/**
	 * Reads the whole body into memory, decodes it with the platform default charset and parses it
	 * as `RE_Upload`. Returns null for a null entity, a null stream, an I/O failure or a JSON
	 * failure.
	 */
	public RE_Upload getResultJson(HttpEntity resEntity) {
		if (resEntity == null)
			return null;
		try {
			InputStream is = resEntity.getContent();
			if (is != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[4096];
					int count;
					while ((count = is.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					is.close();
				}
				String jsonString = new String(out.toByteArray());
				RE_Upload state = JSONArray.parseObject(jsonString, RE_Upload.class);
				if (state != null) {
					return state;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (com.alibaba.fastjson.JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Only the first press of Back or Menu (repeat count 0) is consumed: Back opens the
	 * confirmation dialog instead of leaving, and Menu is swallowed. Repeats and other keys are
	 * reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				DialogActivity.show(this, ASK_RETURN, "提示", "您现在有上传任务，", "确定要离开吗？", "取消", -1, "确定", -1);
				result = true;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (event.getRepeatCount() == 0) {
				result = true;
			}
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ASK_RETURN == requestCode) {
			// Result code 2 from the dialog is treated as confirmation: the running task is
			// cancelled and `Back` reports whatever has completed so far.
			if (resultCode == 2) {
				if (task_UploadResource != null && !task_UploadResource.isCancelled()) {
					// 之前有一个任务
					task_UploadResource.cancel(true);
				}
				Back();
			}
		}
	}

}
