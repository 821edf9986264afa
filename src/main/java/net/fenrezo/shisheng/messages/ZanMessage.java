/*
 * Carries one support request's code, handler, view, type, opt, rid and uid, plus the
 * RE_SetSupport response once it is set.
 */
package net.fenrezo.shisheng.messages;

import android.os.Handler;
import android.view.View;

import net.fenrezo.shisheng.model.re.RE_SetSupport;

public class ZanMessage {
    public int requestCode;
    public Handler handler;
    public View view;
    public String type;
    public String opt;
    public String rid;
    public String uid;
    public RE_SetSupport re_setSupport;
}
