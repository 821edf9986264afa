/*
 * Holds done and undone layouts with their counts; getTotal sums the two counts, so 3 done and 2
 * undone give 5.
 */
package net.fenrezo.shisheng.messages;

import android.widget.LinearLayout;

public class CheckHomeworkMessage {
    public LinearLayout done;
    public long donenum;
    public LinearLayout undone;
    public long undonenum;

    public long getTotal() {
        return donenum + undonenum;
    }
}
