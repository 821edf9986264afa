/*
 * A WeijiaoyuView variant that shows a title and the item's small image. The image is loaded from
 * getSmallurl and kept at an s_ path, named by the item id, under temp/weijiaoyu in the app's
 * folder.
 */
package net.fenrezo.xueletong.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.utils.FileUtil;

public class WeijiaoyuOtherView extends WeijiaoyuView {
    public WeijiaoyuOtherView(Context context) {
        this(context, null);
    }

    public WeijiaoyuOtherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeijiaoyuOtherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setView() {
        // The s_ prefix keeps this file apart from the b_ file that the big-image variants use for
        // the same id.
        if (weiJiaoYu != null) {
            url = weiJiaoYu.getSmallurl();
            path = FileUtil.initPath() + "/temp/weijiaoyu/s_" + weiJiaoYu.getId();
        }
        textView = (TextView) findViewById(R.id.weibos_title);
        imageView = (ImageView) findViewById(R.id.weibos_image);
    }
}
