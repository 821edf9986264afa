/*
 * Shows an item as the lead tile of a group, using the big image URL and a local path prefixed b_
 * plus the item id. url and path stay unset until an item is bound.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.utils.FileUtil;

public class WeijiaoyuFirstView  extends WeijiaoyuView {
	public WeijiaoyuFirstView(Context context) {
		this(context,null);
	}

	public WeijiaoyuFirstView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public WeijiaoyuFirstView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setView() {
		if(weiJiaoYu!=null){
			url = weiJiaoYu.getBigurl();
			path = FileUtil.initPath()+"/temp/weijiaoyu/b_"+weiJiaoYu.getId();
		}
		// Only the title and image views are looked up here; the base class fills the title text.
		textView = (TextView) findViewById(R.id.weibos_title);
		imageView = (ImageView) findViewById(R.id.weibos_image);
	}
}
