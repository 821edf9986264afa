/*
 * Groups file helpers around one root directory on external storage. The download and temp paths
 * hang off initPath, so every call recreates any missing directories. getFile turns a picture into
 * a reduced, upright JPEG in the temp directory by chaining an ImageUtils decode, the EXIF
 * rotation and saveBitmap, and falls back to the original file if any step fails. The other
 * helpers format sizes and times, extract extensions, hash with MD5 and copy files, logging I/O
 * errors instead of throwing them.
 */
package net.fenrezo.shisheng.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.utils.security.MD5;

/**
 * 文件工具：缓存路径、文件大小/类型/MD5、图片压缩副本、复制。
 */
public class FileUtil {

    // 缓存根目录，不存在时创建
    public static String initPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "shisheng");
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The file to upload for a path: a picture is replaced by a compressed JPEG copy with its
     * rotation applied; anything else, or a picture that cannot be decoded, is the file itself.
     */
    public static File getFile(String path) {
        // The extension test ignores case, so PHOTO.JPG also gets a reduced copy.
        String type = getFileType(path).toLowerCase();
        if (".jpg".equals(type) || ".jpeg".equals(type) || ".png".equals(type) || ".bmp".equals(type)) {
            // The -1 bounds let getSmallLocalImage apply its default limit. The decoded bitmap
            // carries no orientation, so the EXIF angle read from the original is applied to its
            // pixels.
            Bitmap bitmap = ImageUtils.getRotateBitmap(ImageUtils.getSmallLocalImage(path, -1, -1),
                    ImageUtils.readPictureDegree(path));
            if (bitmap != null) {
                // Quality 70, and each call writes a new temporary file.
                String smallpath = saveBitmap(bitmap, 70);
                if (!TextUtils.isEmpty(smallpath))
                    return new File(smallpath);
            }
        }
        return new File(path);
    }

    public static File getFile(UploadMessage msg) {
        return getFile(msg.path);
    }

    public static String getFileMD5(File file) {
        return MD5.encode(file);
    }

    // 可读的文件大小，如 "1.50MB"
    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds are powers of 1024. For example, 1572864 bytes prints as 1.50MB, and anything
        // under 1024 prints as whole bytes.
        if (size < 1024)
            return size + "B";
        if (size < 1024 * 1024)
            return df.format(size / 1024.0) + "KB";
        if (size < 1024 * 1024 * 1024)
            return df.format(size / (1024.0 * 1024)) + "MB";
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String getFileSize(String path) {
        return getFileSize(new File(path));
    }

    public static String getFileSize(File file) {
        return getFileSize(file.length());
    }

    // 扩展名，带点，如 ".jpg"；没有扩展名时为 ""
    public static String getFileType(String name) {
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a directory name, so a.b/c has no extension.
        if (dot < 0 || dot < name.lastIndexOf('/'))
            return "";
        return name.substring(dot);
    }

    public static String getFileType(File file) {
        return getFileType(file.getName());
    }

    public static String getFileLastModifiedTime(File file) {
        // Formatted in the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
    }

    // 每次调用返回一个新的临时文件路径（文件本身不创建）
    public static String getNewFilePath(String ext) {
        File dir = new File(initPath() + "/temp");
        dir.mkdirs();
        // The random UUID name keeps paths distinct without checking what is already in the
        // directory.
        return dir.getPath() + "/" + UUID.randomUUID().toString() + ext;
    }

    // 保存为 JPEG，返回路径；失败时返回 ""
    public static String saveBitmap(Bitmap bitmap, int quality) {
        String path = getNewFilePath(".jpg");
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                // When compress returns false the path is not returned; the finally block still
                // closes the stream.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out))
                    return "";
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return path;
    }

    /**
     * Overwrites dst. Both streams close even when a read or write throws, and errors are only
     * logged, so a partial copy can remain.
     */
    public static void copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
