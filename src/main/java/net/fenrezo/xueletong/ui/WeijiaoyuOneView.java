/*
 * A WeijiaoyuView variant that shows the title, the big image, the item's formatted date and its
 * content as HTML. All views are looked up in setView, which the base class runs again on each
 * setDate. That second run matters: the field initializers below reset content and date to null
 * after the constructor's first setView.
 */
package net.fenrezo.xueletong.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.utils.DateUtils;
import net.fenrezo.xueletong.utils.FileUtil;

public class WeijiaoyuOneView extends WeijiaoyuView {

    private TextView content = null, date = null;

    public WeijiaoyuOneView(Context context) {
        this(context, null);
    }

    public WeijiaoyuOneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeijiaoyuOneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setView() {
        if (weiJiaoYu != null) {
            url = weiJiaoYu.getBigurl();
            path = FileUtil.initPath() + "/temp/weijiaoyu/b_" + weiJiaoYu.getId();
        }
        textView = (TextView) findViewById(R.id.weibos_title);
        content = (TextView) findViewById(R.id.weibos_info);
        imageView = (ImageView) findViewById(R.id.weibos_image);
        date = (TextView) findViewById(R.id.weibos_date);
        // Date and content are filled only when data exists and their views are present in the
        // layout.
        if (weiJiaoYu != null) {
            if (date != null)
                date.setText(DateUtils.FormateDateYYMMdd(weiJiaoYu.getTime()));
            if (content != null) {
                // Turns &quot;, &lt; and &gt; back into characters, so escaped markup is parsed by
                // fromHtml, and drops <p> tags. "&lt;b&gt;Hi&lt;/b&gt;" shows a bold "Hi".
                content.setText(Html.fromHtml(weiJiaoYu.getContent().replace("&quot;","\"").replace("&lt;","<").replace("&gt;",">").replace("<p>","").replace("</p>","")));
            }
        }
    }
}
