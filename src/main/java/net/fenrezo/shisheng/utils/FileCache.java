/*
 * Gives the download directory under FileUtil's root. It also reads and writes whole strings by
 * name in the app's private files, encoded as UTF-8.
 */
package net.fenrezo.shisheng.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 下载缓存目录，以及应用私有文件中保存的文本（如 "RE_Login"、"RE_FileCache" 的 JSON）。
 */
public class FileCache {

    // 下载缓存目录，不存在时创建
    public static String initPath() {
        String path = FileUtil.initPath() + "/download";
        new File(path).mkdirs();
        return path;
    }

    // 没有保存过或读取失败时返回 ""
    public static String readFileData(String name, Context context) {
        // The whole file is gathered in 4 KB chunks before decoding, so a multi-byte character
        // split across two chunks still decodes intact.
        try (InputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void writeFileData(String name, String data, Context context) {
        // MODE_PRIVATE truncates the file, so each write replaces the previous text. Failures are
        // only logged, and the caller gets no result to check.
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
