package net.fenrezo.shisheng;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.robolectric.RuntimeEnvironment;

/** Puts media on the device the way a camera app does: a MediaStore row, then the file's bytes. */
public final class MediaRows {
    private MediaRows() {}

    /** Adds a small JPEG of one colour under relativePath (e.g. "DCIM/Camera/"); returns its file path. */
    public static String addImage(String relativePath, String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, relativePath, name, "image/jpeg", out -> b.compress(Bitmap.CompressFormat.JPEG, 90, out));
    }

    /** Adds a file with the given bytes (a video or an MP3) under relativePath; returns its file path. */
    public static String add(Uri table, String relativePath, String name, String mime, byte[] data) throws Exception {
        return add(table, relativePath, name, mime, out -> out.write(data));
    }

    interface Writer { void write(OutputStream out) throws Exception; }

    private static String add(Uri table, String relativePath, String name, String mime, Writer w) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        Uri uri = cr.insert(table, v);
        String path;
        try (Cursor c = cr.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            w.write(out);
        }
        return path;
    }
}
