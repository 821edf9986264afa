/*
 * Bundles one delete request: its request code, item view, handler, UserID, TaskFileID, type and
 * the Result filled in for it.
 */
package net.fenrezo.shisheng.messages;

import android.os.Handler;
import android.view.View;

import net.fenrezo.shisheng.model.re.Result;

public class DeleteMessage {
    public int requestCode;
    public View item;
    public Handler handler;
    public String UserID;
    public Result result;
    public String TaskFileID;
    public int type;

}
