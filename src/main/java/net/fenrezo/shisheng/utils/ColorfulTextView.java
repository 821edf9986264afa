/*
 * Recolors part of a TextView's text: the current text is trimmed, wrapped in a
 * SpannableStringBuilder, given a ForegroundColorSpan taken from a color resource, and written
 * back to the view.
 */
package net.fenrezo.shisheng.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class ColorfulTextView {


    public static void addPartColorForTextView(Context mContext, TextView tv, int start, int length, int color) {

        if (tv == null || TextUtils.isEmpty(tv.getText().toString())) return;

        SpannableStringBuilder ss = new SpannableStringBuilder(tv.getText().toString().trim());
        // Span offsets index the trimmed text. The end index is `length` itself, not start plus
        // length. A zero or negative length colors from start to the end of the text.
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(color)), start, length <= 0 ? ss.length() : length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ss);


    }


}
