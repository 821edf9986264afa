/*
 * A TextView used as a check box. setChecked records the state and swaps the background between
 * the RES_YES and RES_NO drawables, and the constructor applies the unchecked look when the view
 * is created.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.fenrezo.shisheng.R;

public class MyCheckBox extends TextView {

    public static final int RES_YES = R.drawable.btn_choose02_enter;
    public static final int RES_NO = R.drawable.btn_choose02_default;

    private boolean checked = false;

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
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
