/*
 * Shows a lone item in full: the big image, the title, a short date and the item content rendered
 * from HTML. setView fills the date and content itself, since the base class only sets the title
 * and image.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.FileUtil;

public class WeijiaoyuOneView extends WeijiaoyuView{

	/**
	 * Java runs these initializers after the base constructor has already called setView, so views
	 * found during construction are reset to null. setView finds them again when setDate reruns
	 * init.
	 */
	private TextView content = null;
	private TextView date = null;

	public WeijiaoyuOneView(Context context) {
		this(context,null);
	}

	public WeijiaoyuOneView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeijiaoyuOneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setView() {
		if(weiJiaoYu!=null){
			url = weiJiaoYu.getBigurl();
			path = FileUtil.initPath()+"/temp/weijiaoyu/b_"+weiJiaoYu.getId();
		}
		textView = (TextView) findViewById(R.id.weibos_title);
		content = (TextView) findViewById(R.id.weibos_info);
		imageView = (ImageView) findViewById(R.id.weibos_image);
		date = (TextView) findViewById(R.id.weibos_date);

		if(weiJiaoYu != null){
			// Both lookups are null-checked, so a layout without a date or info view still binds.
			if(date != null){
				date.setText(DateUtils.FormateDateYYMMdd(weiJiaoYu.getTime()));
			}
			if(content != null){

				// &lt; and &gt; are unescaped before the <p> tags are stripped, so escaped
				// paragraph tags are removed too. The remaining unescaped markup is then rendered
				// by Html.fromHtml.
				String temp = weiJiaoYu.getContent().replace("&quot;","\"").replace("&lt;","<").replace("&gt;",">").replace("<p>","").replace("</p>","");
				// For example, "&lt;p&gt;Hi&lt;/p&gt;" becomes "<p>Hi</p>" and then "Hi" before
				// rendering.
				content.setText(Html.fromHtml(temp));
			}
		}

	}
}
