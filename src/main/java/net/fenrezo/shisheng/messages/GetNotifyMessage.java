/*
 * Holds an opt flag and a counter n, both starting at zero, a lastdate string and two layouts.
 */
package net.fenrezo.shisheng.messages;

import android.widget.LinearLayout;

public class GetNotifyMessage {
    public int opt = 0;
    public String lastdate;
    public int n = 0;
    public LinearLayout items;
    public LinearLayout old;
}
