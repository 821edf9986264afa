/*
 * Bundles what one upload passes around: context, file path, name, url, size, request code and
 * handler, plus type and id strings and a few status fields; filetype starts empty and result
 * starts at zero.
 */
package net.fenrezo.shisheng.messages;

import android.content.Context;
import android.os.Handler;

import java.io.Serializable;

public class UploadMessage implements Serializable {
    public Context context;
    public String path;
    public String name;
    public String url;
    public int requestCode;
    public Handler handler;
    public long size;
    public String filetype = "";
    public String type;
    public String tid;
    public String uid;
    public String fid;
    public int result = 0;
    public long poit;
    public boolean s;
    public String u;
    public String unitname;
    public String previewtype;
}
