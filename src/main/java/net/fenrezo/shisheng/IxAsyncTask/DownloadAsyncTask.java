/*
 * Downloads one file by GET on a worker thread into the cache folder and reports to the caller's
 * handler. The local name is built from the user id, the file id and an extension derived from the
 * response's Content-FileName header. That name must resolve inside the cache folder before the
 * body is streamed to it in 1 KB reads. An IOException is logged and leaves the reported flag at
 * 0. A handler, when set, receives what as the request code, arg1 as the flag and the message
 * object.
 */
package net.fenrezo.shisheng.IxAsyncTask;

import android.os.AsyncTask;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import net.fenrezo.shisheng.messages.DownloadMessage;
import net.fenrezo.shisheng.utils.FileCache;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.security.DES3;

public class DownloadAsyncTask extends AsyncTask<DownloadMessage,DownloadMessage,DownloadMessage> {

	@Override
	protected DownloadMessage doInBackground(DownloadMessage... params) {
		DownloadMessage obj = (DownloadMessage) params[0];
		int responseCode;
		HttpURLConnection httpConn = null;
		int downloaded = 0;
		try {
			String sign = DES3.des3Encode(new String[] { obj.uid, obj.fid }, "$");
			sign = URLEncoder.encode(sign);
			String sUrl = String.format("http://api.example/v2/ShowFile?UserID=%s&TFID=%s&sign=1",obj.uid, obj.fid,sign);
			URL url = new URL(sUrl);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setDoOutput(false);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			// Up to 50 s to connect and 20 s between reads; a timeout is an IOException and lands
			// in the catch below.
			httpConn.setConnectTimeout(50000);
			httpConn.setReadTimeout(20000);
			httpConn.setRequestMethod("GET");
			
			httpConn.setRequestProperty("Content-Type", "application/octet-stream");

			httpConn.connect();
			responseCode = httpConn.getResponseCode();
			// Any status other than 200 skips the write entirely, so arg1 stays 0.
			if (HttpURLConnection.HTTP_OK == responseCode) {
				Map<String, List<String>> map = httpConn.getHeaderFields();
				List<String> list = map.get("Content-FileName");
				InputStream inStream = httpConn.getInputStream();
				String dir = FileCache.initPath();
				// The name is the uid, an underscore and the fid, followed by whatever
				// FileUtil.getFileType derives from the header's first value.
				File file = new File(dir+"/"+obj.uid+"_"+obj.fid+FileUtil.getFileType(list.get(0)));
				// Canonical paths resolve any .. or links the derived suffix might introduce, so a
				// name escaping the folder aborts before any byte is written.
				if (!isInsideFolder(new File(dir), file)) {
					inStream.close();
					throw new IOException("File name outside cache folder");
				}
				// An earlier download of the same uid and fid is replaced.
				if (file.exists()){
					file.delete();
				}
				FileOutputStream fileOutput = null;
				try {
					fileOutput= new FileOutputStream(file);
					// 下载文件
					byte[] buffer=new byte[1024];
					int adj = 0;
					while(( adj = inStream.read(buffer,0,1024)) != -1) {
						fileOutput.write(buffer,0,adj);
					}
				} finally {
					// Both streams are closed even if a read or write throws; that exception still
					// reaches the outer catch, skipping downloaded = 1.
					if (fileOutput != null) {
						fileOutput.close();
					}
					inStream.close();
				}
				downloaded = 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnect runs on success and failure alike.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		if (obj.handler!=null){
			Message msg = obj.handler.obtainMessage();
			msg.what = obj.requestCode;
			// arg1 is 1 only when the whole file was written, as in the other handlers' results.
			msg.arg1 = downloaded;
			msg.obj = obj;
			obj.handler.sendMessage(msg);
		}
		return null;
	}

	/**
	 * Comparing against the base path plus a trailing separator stops a sibling such as /cache2/a
	 * from counting as inside /cache; the folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

}
