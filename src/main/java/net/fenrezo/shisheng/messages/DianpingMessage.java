/*
 * Carries one comment request: request code, handler, target view, uid, tid, content text and the
 * Result returned for it.
 */
package net.fenrezo.shisheng.messages;

import android.os.Handler;
import android.view.View;

import net.fenrezo.shisheng.model.re.Result;

public class DianpingMessage {
    public int requestCode;
    public Result result;
    public Handler handler;
    public View view;
    public String uid;
    public String tid;
    public String content;
}
