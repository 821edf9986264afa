/*
 * LinearLayout subclass that exposes three TextViews, time_1 to time_3, looked up by id; its
 * constructors only pass their arguments through to LinearLayout. The package-private accessors
 * return null when those children are absent.
 */
package net.fenrezo.shisheng.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.R;

public class AnswerInfoView extends LinearLayout {

    public AnswerInfoView(Context context) {
        this(context, null);
    }

    public AnswerInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AnswerInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnswerInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Nothing is cached: each call repeats the findViewById search.
     */
    TextView Time1() {
        return (TextView) findViewById(R.id.time_1);
    }

    TextView Time2() {
        return (TextView) findViewById(R.id.time_2);
    }

    TextView Time3() {
        return (TextView) findViewById(R.id.time_3);
    }


}
