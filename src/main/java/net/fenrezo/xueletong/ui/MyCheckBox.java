/*
 * A TextView used as a check box: its state is a boolean flag, shown by switching the background
 * between RES_NO and RES_YES. Nothing here toggles it on click; callers change it through
 * setChecked.
 */
package net.fenrezo.xueletong.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.fenrezo.xueletong.R;

public class MyCheckBox extends TextView {

    public static final int RES_NO = R.drawable.btn_choose02_default;
    public static final int RES_YES = R.drawable.btn_choose02_enter;

    private boolean checked = false;

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces any background from the layout with the unchecked drawable.
        setChecked(checked);
    }

    public void setChecked(boolean bCollected) {
        checked = bCollected;
        setBackgroundResource(bCollected ? RES_YES : RES_NO);
    }

    public boolean isChecked() {
        return checked;
    }
}
