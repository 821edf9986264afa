/*
 * Shows an item as a smaller tile using the small image URL and a local path prefixed s_ plus the
 * id, distinct from the b_ path built by the other tiles.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.utils.FileUtil;

public class WeijiaoyuOtherView  extends WeijiaoyuView {
	public WeijiaoyuOtherView(Context context) {
		this(context,null);
	}

	public WeijiaoyuOtherView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public WeijiaoyuOtherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setView() {
		if(weiJiaoYu!=null){
			url = weiJiaoYu.getSmallurl();
			path = FileUtil.initPath()+"/temp/weijiaoyu/s_"+weiJiaoYu.getId();
		}
		// Only the title and image are bound; this tile has no date or content view.
		textView = (TextView) findViewById(R.id.weibos_title);
		imageView = (ImageView) findViewById(R.id.weibos_image);

	}
}
