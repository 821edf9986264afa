/*
 * Uploads one local file to the server in chunks on a worker thread and reports progress and
 * outcome to the caller's handler. doInBackground picks the student or teacher path by the
 * message's s flag. Each path tries to shrink the file into a JPEG copy at quality 70; if one is
 * made, it uploads that copy and deletes it afterwards. Each chunk is POSTed raw, and the id the
 * server returns goes into the next chunk's query. The success field, set by either path, decides
 * whether the final message carries FILE_UPLOAD_ERROR.
 */
package net.fenrezo.shisheng.IxAsyncTask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.tencent.stat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.model.re.RE_CheckFile;
import net.fenrezo.shisheng.model.re.RE_Upload;
import net.fenrezo.shisheng.model.re.RE_UploadPan;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.ImageUtils;
import net.fenrezo.shisheng.utils.security.DES3;

public class UploadAsyncTask extends AsyncTask<UploadMessage, UploadMessage, UploadMessage> {

	/**
	 * Values for UploadMessage.result: UPDATE_UPLOADINFO marks an in-progress report, and the
	 * others mark a final outcome.
	 */
	public static final int FILE_EXISTS_ERROR = 1;
	public static final int FILE_UPLOAD_SUCCESS = 2;
	public static final int FILE_UPLOAD_ERROR = 3;
	public static final int UPDATE_UPLOADINFO = 4;

	/**
	 * Set only when the last chunk, or the student duplicate check, is accepted, and read once in
	 * doInBackground.
	 */
	private boolean success = false;

	/**
	 * Student upload: first asks the server whether the file is already known, and otherwise sends
	 * chunks with up to five attempts each, chaining them through the returned tfid.
	 */
	protected UploadMessage upload_for_student(UploadMessage msg){
		String unitId = msg.u;
		String path = msg.path;
		String tfid = "";
		String flag = "0";
		File file = new File(path);
		if (!file.exists()) {
			msg.result = FILE_EXISTS_ERROR;
		} else {
			msg.size = file.length();
			String file_md5 = FileUtil.getFileMD5(file);
			// The server is asked about a file with this size, name and MD5 for the unit; state
			// "1" counts as done at once, reusing the returned tfid without sending bytes.
			RE_CheckFile check = API.getInstance().getCheckUpload(unitId, file.length() + "", file.getName(), file_md5, msg.filetype);
			if (check != null && "1".equals(check.getState())) {
				msg.fid = check.getTfid();
				success = true;
				msg.result = FILE_UPLOAD_SUCCESS;
				Properties prop = new Properties();
				prop.setProperty("uid", msg.uid);
				StatService.trackCustomKVEvent(msg.context, "wczy", prop);
			} else {
				String smallpath = "";

				// Unlike the teacher path, the rotation is applied to the bitmap itself before
				// compressing.
				Bitmap bitmap = ImageUtils.getRotateBitmap(
						ImageUtils.getSmallLocalImage(path, -1, -1),
						ImageUtils.readPictureDegree(path));
				if (bitmap != null) {
					smallpath = FileUtil.saveBitmap(bitmap, 70);
				}
				// upload the compressed copy instead of the original when one was made
				if (!TextUtils.isEmpty(smallpath)) {
					file = new File(smallpath);
					msg.size = file.length();
					msg.type = ".jpg";
				}
				
				try {
					InputStream is = new FileInputStream(file);
					try {
						/**
						 * 以二进制流的形式读取文件内容
						 */
						long total = 0;
						int len;
						int s_size;
						// Chunk size is a hundredth of the file, kept between 409,600 and
						// 1,024,000 bytes. For example, 10,485,760 bytes gives 104,857, which is
						// raised to 409,600, and 209,715,200 bytes gives 2,097,152, which is cut
						// to 1,024,000.
						if (file.length() / 100 > 1024000) {
							s_size = 1024000;
						} else {
							s_size = (int) (file.length() / 100);
						}

						if (s_size < 1024 * 400) {
							s_size = 1024 * 400;
						}
						byte[] bytes = new byte[s_size];
						// read may return fewer bytes than the buffer holds, so len, not the
						// buffer size, is what gets sent and counted.
						while ((len = is.read(bytes)) != -1) {

							// Cancelling stops before the next chunk; success stays false, so the
							// final result is FILE_UPLOAD_ERROR.
							if(isCancelled()){
								break;
							}
							// Marks the last chunk. For 900,000 bytes read 409,600 at a time, the
							// third read returns 80,800, and 819,200 + 80,800 reaches 900,000, so
							// flag becomes "1".
							if (len + total >= file.length()) {
								flag = "1";
							}
							
							String sign = URLEncoder.encode(DES3.des3Encode(new String[]{ unitId, file.length()
									+ "", file.getName(), tfid, flag, file_md5, msg.filetype}, "$"));
							
							// tfid is empty for the first chunk and then holds the id the server
							// returned, tying later chunks to the same upload.
							String sUrl = String.format("http://api.example/v2/SetUserTask?U=%s&Size=%s&Name=%s&tfid=%s&flag=%s&filecode=%s&filetype=%s&sign=1",
									unitId,
									file.length() + "",
									URLEncoder.encode(file.getName()),
									tfid,
									flag,file_md5,msg.filetype
									,sign);
							URL url = new URL(sUrl);
							boolean isUploaded = false;
							boolean blockSent = false;
							// i counts attempts at this chunk; after five attempts that all throw,
							// the loop stops with blockSent still false.
							int i = 0;
							// retry each chunk up to five times
							while (!isUploaded) {
								try {
									if (i>=5) {
										break;
									}
									HttpURLConnection httpConn = (HttpURLConnection) url
											.openConnection();
									httpConn.setDoOutput(true);
									httpConn.setDoInput(true);
									httpConn.setUseCaches(false);
									httpConn.setConnectTimeout(50000);
									httpConn.setReadTimeout(20000);
									httpConn.setRequestMethod("POST");
									httpConn
											.setRequestProperty("Content-Type",
													"application/octet-stream");

									OutputStream outputStream = httpConn
											.getOutputStream();
									outputStream.write(bytes, 0, len);
									outputStream.flush();
									outputStream.close();
									int responseCode = httpConn.getResponseCode();
									// A request that completes ends the retries whatever its
									// status; only a 200 response with state "1" marks the chunk
									// as sent.
									if (HttpURLConnection.HTTP_OK == responseCode) {
										InputStream inStream = httpConn
												.getInputStream();
										ByteArrayOutputStream outStream = new ByteArrayOutputStream();
										byte[] buffer = new byte[1024];
										int bytesRead = 0;
										while ((bytesRead = inStream.read(buffer, 0,
												buffer.length)) != -1) {
											outStream.write(buffer, 0, bytesRead);
										}
										inStream.close();
										httpConn.disconnect();

										String ret = new String(outStream
												.toByteArray()).trim();
										RE_Upload upload = null;
										try {
											// A body that is not valid JSON leaves upload null, so
											// the chunk counts as rejected.
											upload = JSONArray.parseObject(ret,
													RE_Upload.class);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										if (upload != null
												&& "1".equals(upload.getState())) {
											tfid = upload.getTfid();
											msg.fid = upload.getTfid();
											blockSent = true;
											
											if (flag.equals("1")) {
												msg.result = FILE_UPLOAD_SUCCESS;
												success = true;
												Properties prop = new Properties();
												prop.setProperty("uid", msg.uid);
												StatService.trackCustomKVEvent(msg.context, "wczy", prop);
												// This break leaves only the retry loop; the next
												// read then returns -1 and ends the chunk loop.
												break;
											}else{
												// Progress report: poit is the byte count sent
												// before this chunk, since total grows only after
												// it.
												msg.result = UPDATE_UPLOADINFO;
												msg.poit = total;

												// The handler receives the same UploadMessage
												// instance each time, and this thread keeps changing
												// it afterwards.
												Message message = msg.handler.obtainMessage();
												message.what = msg.requestCode;
												message.obj = msg;
												msg.handler.sendMessage(message);
											}
										}
									}
									httpConn.disconnect();
									isUploaded = true;
									i++;
									// total advances once per completed request, before the
									// blockSent check decides whether to go on.
									total += len;
								} catch (Exception e) {
									// Any exception, including a timeout, counts as a failed
									// attempt, and the chunk is sent again.
									e.printStackTrace();
									i++;
								}
								

							}
							// a block the server did not take, or that failed every try, ends the upload
							if (!blockSent) {
								break;
							}
						}
					} catch (MalformedURLException e) {
						// A URL or stream error outside the retries ends the upload with success
						// still false.
						e.printStackTrace();
					} catch (ProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (FileNotFoundException fnfe) {
					// Returning null makes doInBackground fall back to the original message.
					fnfe.printStackTrace();
					return null;
				}
				
				// Only the compressed copy is deleted; the original file at msg.path is left in
				// place.
				if(!TextUtils.isEmpty(smallpath)){
					new File(smallpath).delete();
				}
			}
		}
		return msg;
	}

	/**
	 * Teacher upload: sends each chunk once, with no duplicate check or retry. The id and url from
	 * each accepted chunk are kept in the message, and the id is sent with the next chunk.
	 */
	protected UploadMessage upload_for_teacher(UploadMessage msg) {
		// Cleared so that the first chunk's query carries an empty id.
		msg.fid = "";
		String userId = msg.uid;
		String path = msg.path;
		String tid = msg.tid;
		String flag = "0";
		
		File file = new File(path);
		if (!file.exists()) {
			msg.result = FILE_EXISTS_ERROR;
		} else {
			// The original's rotation is read once and sent with every chunk as a query value
			// rather than applied to the bitmap.
			int rotate = ImageUtils.readPictureDegree(path);
			msg.name = file.getName();
			msg.size = file.length();
			// The name stays the original file's even when the compressed copy is sent; size and
			// type are replaced below in that case.
			msg.type = FileUtil.getFileType(file);
			
			Bitmap bitmap = null;
			String smallpath = "";
			try {
					bitmap = ImageUtils.getSmallLocalImage(path, -1, -1);
				
				if (bitmap != null) {
					smallpath = FileUtil.saveBitmap(bitmap, 70);
				}
				// upload the compressed copy instead of the original when one was made
				if (!TextUtils.isEmpty(smallpath)) {
					file = new File(smallpath);
					msg.size = file.length();
					msg.type = ".jpg";
				}
				InputStream is = new FileInputStream(file);
				try {
					/**
					 * 以二进制流的形式读取文件内容
					 */
					long total = 0;
					int len;
					int s_size;
					if (file.length() / 100 > 1024000) {
						s_size = 1024000;
					} else {
						s_size = (int) (file.length() / 100);
					}

					if (s_size < 1024 * 400) {
						s_size = 1024 * 400;
					}
					byte[] bytes = new byte[s_size];
					while ((len = is.read(bytes)) != -1) {
						if(isCancelled()){
							break;
						}
						if (len + total >= file.length()) {
							flag = "1";
						}
						// msg.size and msg.type describe the compressed copy when one was made, so
						// the server sees the copy's length.
						String sUrl = String.format("http://files.example/muploadv2.ashx?U=%s&type=%s&Size=%s&Name=%s&aid=%s&id=%s&flag=%s&rotate=%s",
								userId,
								msg.type,
								msg.size + "",
								URLEncoder.encode(msg.name),
								msg.tid,
								msg.fid,
								flag,rotate+"");

						URL url = new URL(sUrl);
						boolean blockSent = false;

						HttpURLConnection httpConn = (HttpURLConnection) url
								.openConnection();
						httpConn.setDoOutput(true);
						httpConn.setDoInput(true);
						httpConn.setUseCaches(false);
						httpConn.setConnectTimeout(50000);
						httpConn.setReadTimeout(20000);
						httpConn.setRequestMethod("POST");
						httpConn.setRequestProperty("Content-Type",
								"application/octet-stream");

						OutputStream outputStream = httpConn.getOutputStream();
						outputStream.write(bytes, 0, len);
						outputStream.flush();
						outputStream.close();
						int responseCode = httpConn.getResponseCode();
						if (HttpURLConnection.HTTP_OK == responseCode) {
							InputStream inStream = httpConn.getInputStream();
							ByteArrayOutputStream outStream = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							int bytesRead = 0;
							while ((bytesRead = inStream
									.read(buffer, 0, buffer.length)) != -1) {
								outStream.write(buffer, 0, bytesRead);
							}
							inStream.close();
							httpConn.disconnect();

							String ret = new String(outStream.toByteArray())
									.trim();
							RE_UploadPan upload = null;
							try {
								upload = JSONArray.parseObject(ret,
										RE_UploadPan.class);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							if (upload != null
									&& "1".equals(upload.getState())) {
								msg.fid = upload.getId();
								msg.url = upload.getUrl();
								blockSent = true;
								if (flag.equals("1")) {
									msg.result = FILE_UPLOAD_SUCCESS;
									success = true;
									Properties prop = new Properties();
									prop.setProperty("uid", msg.uid);
									StatService.trackCustomKVEvent(msg.context, "sczy", prop);
									break;
								}else{
									msg.result = UPDATE_UPLOADINFO;
									msg.poit = total;
									Message message = msg.handler.obtainMessage();
									message.what = msg.requestCode;
									message.obj = msg;
									msg.handler.sendMessage(message);
								}
							}
						}
						httpConn.disconnect();
						// a block the server did not take ends the upload
						if (!blockSent) {
							break;
						}
						// Counted only for accepted chunks, since a rejected one has already
						// broken out above.
						total += len;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
				return null;
			}
			if(!TextUtils.isEmpty(smallpath)){
				new File(smallpath).delete();
			}
		}
		return msg;
	}

	/**
	 * Runs the chosen path, then sends one final message under the request code, so the message's
	 * handler must be non-null.
	 */
	@Override
	protected UploadMessage doInBackground(UploadMessage... params) {
		UploadMessage msg = params[0];
		if (msg.s) {
			msg = upload_for_student(msg);
		} else {
			msg = upload_for_teacher(msg);
		}
		// Only the FileNotFoundException branches return null.
		if (msg == null) {
			msg = params[0];
		}
		// Whenever success is false, this overrides whatever result the path left, such as
		// FILE_EXISTS_ERROR or a last UPDATE_UPLOADINFO.
		if (!success){
			msg.result = FILE_UPLOAD_ERROR;
		}
		Message message = msg.handler.obtainMessage();
		message.what = msg.requestCode;
		message.obj = msg;
		msg.handler.sendMessage(message);
		return null;
	}

}
