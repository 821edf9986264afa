/*
 * Loads bitmaps from the network, from files and from content URIs. Web and file images are
 * decoded in two passes: the first reads only the dimensions, sampleSize picks a power-of-two
 * reduction that fits the bounds, and the second decodes at that reduction. Network images are
 * first fetched whole into memory by download. They are then decoded straight from the bytes, or
 * written to a cache file and decoded from there. Other helpers crop thumbnails, rotate by the
 * EXIF angle and resolve a URI to a file path.
 */
package net.fenrezo.shisheng.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：网络图片（可缓存到文件）、本地图片、缩略图、旋转。maxW/maxH 小于等于 0 表示不限制。
 */
public class ImageUtils {

    // Bound of the reduced copy made for upload when no bound is given.
    private static final int SMALL_SIZE = 1280;

    /**
     * Returns null when the download fails or the bytes do not decode as an image.
     */
    public static Drawable getWebImage(String url, int maxW, int maxH) {
        byte[] data = download(url);
        if (data == null)
            return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds pass fills only outWidth and outHeight and allocates no pixels, so the sample
        // size is known before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = sampleSize(opts, maxW, maxH);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    /**
     * A file already at path is decoded without any download; otherwise url is downloaded to path
     * first. Without a path nothing is cached.
     */
    public static Bitmap getWebImage(String url, String path, int maxW, int maxH) {
        if (TextUtils.isEmpty(path)) {
            Drawable drawable = getWebImage(url, maxW, maxH);
            // The cast holds because the other overload returns only a BitmapDrawable or null.
            return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
        }
        File file = new File(path);
        // An existing file counts as the cached copy and is decoded without being compared to the
        // URL.
        if (!file.exists()) {
            byte[] data = download(url);
            if (data == null)
                return null;
            file.getParentFile().mkdirs();
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(data);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
                // A failed write deletes the partial file, so a later call downloads again instead
                // of decoding a truncated copy.
                file.delete();
                return null;
            }
        }
        // A freshly written cache file is also decoded here, so the bounds apply the same way in
        // both cases.
        return getLocalImage(path, maxW, maxH);
    }

    public static Bitmap getLocalImage(String path, int maxW, int maxH) {
        if (TextUtils.isEmpty(path) || !new File(path).exists())
            return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts, maxW, maxH);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    // 上传用的缩小副本
    public static Bitmap getSmallLocalImage(String path, int maxW, int maxH) {
        // Unset bounds become 1280 px. A 4000×3000 photo then samples by 4, giving 1000×750.
        return getLocalImage(path, maxW > 0 ? maxW : SMALL_SIZE, maxH > 0 ? maxH : SMALL_SIZE);
    }

    public static Bitmap getImageThumbnail(String path, int width, int height) {
        // The decode is first bounded near width×height. extractThumbnail then scales and
        // centre-crops to exactly that size and recycles the intermediate bitmap.
        return ThumbnailUtils.extractThumbnail(getLocalImage(path, width, height), width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    // kind: MediaStore.Video.Thumbnails.MINI_KIND 或 MICRO_KIND
    public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(path, kind), width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap getRotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated pixels. The result is a new bitmap, and the input is not
        // recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // EXIF 方向（度）
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Any orientation other than the three pure rotations, including flips, counts as 0,
            // as does a file whose EXIF cannot be read.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A file URI carries the path directly. Any other URI is queried for the DATA column.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null)
            return null;
        try {
            // Only the first row is read; an empty result gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static int sampleSize(BitmapFactory.Options opts, int maxW, int maxH) {
        int size = 1;
        // Doubles the sample size until both sides fit, using integer division. For example,
        // 3000×2000 with maxW 800 and no maxH gives 1500, then 750, so the size is 4.
        while ((maxW > 0 && opts.outWidth / size > maxW) || (maxH > 0 && opts.outHeight / size > maxH))
            size *= 2;
        return size;
    }

    // 下载内容；url 为空或失败时返回 null
    private static byte[] download(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, even another 2xx, gives null before the body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            // Disconnects in every outcome, including the early return on a bad status.
            if (conn != null)
                conn.disconnect();
        }
    }
}
