package net.fenrezo.shisheng.BlockUpload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.alibaba.fastjson.JSONArray;

import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.security.MD5;

/**
 * Client of the block upload on file.example: isExist, then init, put for every block and
 * complete, all keyed by the MD5 of the whole file. Every answer is a ResultJson; a failed request
 * gives null.
 */
public class BlockUploadHelper {

	public interface BlockUploadHelperListener {
		void transferred(long fileSize, long autoId, long buffLen, long blockSize, long position);

		void updateBlockInfo(long blockNum, String lastBlockMD5, long sumtime);

		void updateMd5Time(long size, long time);

		void updateTime(long time);
	}

	/**
	 * Block size in bytes (512 KiB); only the last block may be shorter.
	 */
	public static final long step = 512 * 1024;

	private BlockUploadHelperListener listener;
	private String md5 = "";
	private long blocks = 0;
	private long startTime = 0;
	private ResultJson init_json;
	private ResultJson complete_json;

	public void setListener(BlockUploadHelperListener listener) {
		this.listener = listener;
	}

	public String getMd5() {
		return md5;
	}

	public long getBlocks() {
		return blocks;
	}

	public ResultJson getInit_json() {
		return init_json;
	}

	public ResultJson getComplete_json() {
		return complete_json;
	}

	/**
	 * Hashes the whole file, which every later call needs, and asks whether the server already
	 * holds it (status "1").
	 */
	public ResultJson isExist(File file) {
		long t = System.currentTimeMillis();
		md5 = MD5.encode(file);
		if (listener != null) {
			listener.updateMd5Time(file.length(), System.currentTimeMillis() - t);
		}
		return get(API.upload_host + "BlockExist?" + fileQuery(file));
	}

	/**
	 * Announces the upload; true once the server answers status "true".
	 */
	public boolean init(File file) {
		startTime = System.currentTimeMillis();
		blocks = (file.length() + step - 1) / step;
		init_json = get(API.upload_host + "BlockInit?" + fileQuery(file) + "&blocks=" + blocks);
		return init_json != null && "true".equals(init_json.getStatus());
	}

	/**
	 * Sends block index as the raw request body, reporting the bytes sent as it goes.
	 */
	public ResultJson put(File file, long index) {
		long t = System.currentTimeMillis();
		long fileSize = file.length();
		long offset = index * step;
		int len = (int) Math.min(step, fileSize - offset);
		HttpURLConnection conn = null;
		try {
			byte[] buf = new byte[len];
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				raf.seek(offset);
				raf.readFully(buf);
			} finally {
				raf.close();
			}
			conn = (HttpURLConnection) new URL(API.upload_host + "BlockPut?md5=" + md5 + "&index=" + index).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(len);
			OutputStream out = conn.getOutputStream();
			int position = 0;
			while (position < len) {
				int n = Math.min(8192, len - position);
				out.write(buf, position, n);
				position += n;
				if (listener != null) {
					listener.transferred(fileSize, index, len, len, position);
				}
			}
			out.close();
			ResultJson json = read(conn);
			if (listener != null) {
				listener.updateBlockInfo(index, MD5.encode(file, offset, len), System.currentTimeMillis() - t);
			}
			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Asks the server to join the blocks; true once it answers at all, the caller then checks
	 * getComplete_json() for status "true" and the file key.
	 */
	public boolean complete() {
		complete_json = get(API.upload_host + "BlockComplete?md5=" + md5);
		if (listener != null) {
			listener.updateTime(System.currentTimeMillis() - startTime);
		}
		return complete_json != null;
	}

	private String fileQuery(File file) {
		return "md5=" + md5 + "&size=" + file.length() + "&name=" + URLEncoder.encode(file.getName());
	}

	private ResultJson get(String sUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(sUrl).openConnection();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private ResultJson read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return JSONArray.parseObject(new String(out.toByteArray(), "UTF-8"), ResultJson.class);
	}
}
