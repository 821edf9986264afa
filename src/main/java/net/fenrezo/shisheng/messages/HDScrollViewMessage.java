/*
 * Holds three view references, a, b and c, all starting null.
 */
package net.fenrezo.shisheng.messages;

import android.view.View;

public class HDScrollViewMessage {
    public View a;
    public View b;
    public View c;
}
