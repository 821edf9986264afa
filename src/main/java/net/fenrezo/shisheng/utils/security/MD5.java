/*
 * Produces lowercase hex MD5 strings from a string, a whole file, or a byte range of a file, and
 * every path ends in MessageDigestToHex. A missing algorithm, a non-regular file or an I/O error
 * returns an empty string rather than throwing. The four-argument file overload also feeds each
 * chunk into a caller-owned digest, so a caller can hash a file piece by piece and keep a running
 * hash of all pieces.
 */
package net.fenrezo.shisheng.utils.security;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//MD5
public class MD5 {
	// 返回字符串类型的MD5哈希
	public static String encode( String str) {
		MessageDigest hash_md5;
		try {
			hash_md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		// The bytes come from the platform default charset, so the same text can hash differently
		// under different defaults.
		hash_md5.update(str.getBytes());
		return MessageDigestToHex(hash_md5);
	}
    // 返回字符串类型的MD5哈希, 同时把读取的数据更新到hash_md5
	public static String encode( File file, long seek, long restSize, MessageDigest hash_md5) {
		if (!file.isFile()) {
			return "";
		}
		byte[] fileBuf = new byte[1024 * 1024];
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			try {

			// 跳到进度处
			in.skip(seek);
			long alhash = 0;
			int bufSize = fileBuf.length;
			// Reads at most restSize bytes after seek, in chunks no larger than the 1 MiB buffer:
			// restSize 2,500,000 asks for 1,048,576, then 1,048,576, then 402,848. A file that
			// ends early stops the loop when read returns -1.
			while (alhash < restSize) {
				if ((restSize - alhash) > fileBuf.length) {
					bufSize = fileBuf.length;
				} else {
					bufSize = (int) (restSize - alhash);
				}
				bufSize = in.read(fileBuf, 0, bufSize);
				if (bufSize == -1)
					break;
				digest.update(fileBuf, 0, bufSize);
				// hash_md5 is never reset here, so it keeps accumulating across calls.
				hash_md5.update(fileBuf, 0, bufSize);
				alhash += bufSize;
			}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		String str = MessageDigestToHex(digest);
		return str;
	}
	public static String encode( File file, long seek, long restSize) {
		if (!file.isFile()) {
			return "";
		}
		byte[] fileBuf = new byte[1024];
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			try {

			// 跳到进度处
			in.skip(seek);
			long alhash = 0;
			int bufSize = fileBuf.length;
			while (alhash < restSize) {
				if ((restSize - alhash) > fileBuf.length) {
					bufSize = fileBuf.length;
				} else {
					bufSize = (int) (restSize - alhash);
				}
				bufSize = in.read(fileBuf, 0, bufSize);
				if (bufSize == -1)
					break;
				digest.update(fileBuf, 0, bufSize);
				alhash += bufSize;
			}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		String str = MessageDigestToHex(digest);
		return str;
	}
    // 返回字符串类型的MD5哈希
	public static String encode( File file) {
		if (!file.isFile()) {
			return "";
		}
		byte[] fileBuf = new byte[1024];
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			try {
			while (true) {
				int bufSize = in.read(fileBuf, 0, fileBuf.length);
				if (bufSize == -1)
					break;
				digest.update(fileBuf, 0, bufSize);
			}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		String str = MessageDigestToHex(digest);
		return str;
	}
	// 从MessageDigest中获取字符串
	public static String MessageDigestToHex(MessageDigest messagedigest) {
		MessageDigest md5;
		try {
			// Digesting a clone leaves the caller's digest unreset, so it can still take updates
			// after its current value is read.
			md5 = (MessageDigest) messagedigest.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// 应该不会发生
			return "error";
		}
		byte[] encryption = md5.digest();
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < encryption.length; i++) {
			// Single-digit bytes get a leading zero, so 0x0a gives "0a" and the 16-byte MD5
			// becomes 32 characters.
			if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
				strBuf.append("0").append(Integer.toHexString(0xff & encryption[i]));
			} else {
				strBuf.append(Integer.toHexString(0xff & encryption[i]));
			}
		}
		String str = strBuf.toString();
		return str;
	}
	
	 
}
