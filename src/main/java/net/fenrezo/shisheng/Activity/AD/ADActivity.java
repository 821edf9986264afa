/*
 * Shows an advertisement image with a close button, and opens a link when the image is tapped. The
 * static show method puts the two drawables into static fields and passes the url as an intent
 * extra. onCreate then reads both, sizes the image to the screen width while keeping its aspect
 * ratio, and scales the close button by the same factor. It also stores the current time in shared
 * preferences under a key built from the user's uid. show must have set the drawables before
 * onCreate runs, or the views get no images and keep their layout sizes.
 */
package net.fenrezo.shisheng.Activity.AD;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.DisplayUtil;

public class ADActivity extends Activity {
	
	/**
	 * Incoming intent; its "url" extra is copied into url during onCreate.
	 */
	Intent intent;
	String url;

	public void Back_OnClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_ad);

		intent = this.getIntent();
		this.url = intent.getStringExtra("url");

		RelativeLayout dialog = (RelativeLayout) findViewById(R.id.ad_pan);
		Point screen = DisplayUtil.getScreenMetrics(this);
		int screenWidth = screen.x;
		// Leaves a 40dp margin; e.g. a 1080px screen at density 3 loses 120px, giving 960px.
		screenWidth -= DisplayUtil.dip2px(this, 40);
		if (_img != null) {
			ViewGroup.LayoutParams params = ((ImageView) findViewById(R.id.ad_image))
					.getLayoutParams();
			params.width = screenWidth;
			// Keeps the aspect ratio: a 600x300 image at width 960 gets height 300*960/600 = 480.
			params.height = (_img.getIntrinsicHeight() * screenWidth)
					/ _img.getIntrinsicWidth();
			((ImageView) findViewById(R.id.ad_image)).setLayoutParams(params);

			if (_close != null) {
				ViewGroup.LayoutParams clsParams = ((ImageButton) findViewById(R.id.ad_close))
						.getLayoutParams();
				// Uses the image's scale factor, so a 60x60 close icon becomes 96x96 when the
				// image is stretched from 600 to 960.
				clsParams.width = (_close.getIntrinsicWidth() * screenWidth)
						/ _img.getIntrinsicWidth();
				clsParams.height = (_close.getIntrinsicHeight() * screenWidth)
						/ _img.getIntrinsicWidth();
				((ImageButton) findViewById(R.id.ad_close))
						.setLayoutParams(clsParams);
			}
		}
		((ImageView) findViewById(R.id.ad_image)).setBackgroundDrawable(_img);
		((ImageView) findViewById(R.id.ad_image))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// A null or empty url makes a tap simply close the ad.
						if (TextUtils.isEmpty(ADActivity.this.url)) {
							ADActivity.this.finish();
						} else {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri
									.parse(ADActivity.this.url);
							intent.setData(content_url);
							// If no app can handle the url, the exception is swallowed and the ad
							// stays open.
							try {
								ADActivity.this.startActivity(intent);
							} catch (ActivityNotFoundException e) {
							}
						}
					}
				});
		((ImageButton) findViewById(R.id.ad_close))
				.setBackgroundDrawable(_close);
		((ImageButton) findViewById(R.id.ad_close))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ADActivity.this.finish();
					}
				});
		SharedPreferences preference = getSharedPreferences("logs",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preference.edit();
		// The key is the uid followed by "adshowtime", so each user has their own last-shown time.
		editor.putString(
				((App) getApplicationContext()).getUserInfo().getUid()
						+ "adshowtime", DateUtils.getNow());
		editor.commit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the activity itself.
		return true;
	}

	/**
	 * Static so show can hand drawables across the intent; shared by all instances.
	 */
	private static Drawable _img;
	private static Drawable _close;

	public static void show(Activity context, Drawable adimg,
			Drawable closeImage, String url) {
		Intent intent = new Intent(context, ADActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		_img = adimg;
		_close = closeImage;
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
}
