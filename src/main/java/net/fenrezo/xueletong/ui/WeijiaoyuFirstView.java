/*
 * A WeijiaoyuView variant that shows only a title and the item's big image. The image is loaded
 * from getBigurl and kept at a b_ path, named by the item id, under temp/weijiaoyu in the app's
 * folder.
 */
package net.fenrezo.xueletong.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.utils.FileUtil;

public class WeijiaoyuFirstView extends WeijiaoyuView {
    public WeijiaoyuFirstView(Context context) {
        this(context, null);
    }

    public WeijiaoyuFirstView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeijiaoyuFirstView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setView() {
        // url and path are set only once data exists; the call made from the constructor comes
        // before any data.
        if (weiJiaoYu != null) {
            url = weiJiaoYu.getBigurl();
            path = FileUtil.initPath() + "/temp/weijiaoyu/b_" + weiJiaoYu.getId();
        }
        textView = (TextView) findViewById(R.id.weibos_title);
        imageView = (ImageView) findViewById(R.id.weibos_image);
    }
}
