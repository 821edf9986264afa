/*
 * Groups a download's request code, handler, url, path, uid and fid.
 */
package net.fenrezo.shisheng.messages;

import android.os.Handler;

public class DownloadMessage {
    public int requestCode;
    public Handler handler;
    public String url;
    public String path;
    public String uid;
    public String fid;
}
