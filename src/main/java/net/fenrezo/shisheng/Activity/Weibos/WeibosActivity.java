/*
 * Displays one item: its title, formatted date, HTML body and an optional image scaled to the
 * view's width. All data comes from intent extras. The image comes either from the App's cache,
 * delivered after a one-second delay, or from `ImageAsyncTask`, and both paths reach the handler
 * as GETIMAGE messages. Opening the screen also logs a "ckwjy" stat event with the user id.
 */
package net.fenrezo.shisheng.Activity.Weibos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.stat.StatService;

import java.util.Properties;

import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTaskMessage;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.GetWeiJiaoYu;
import net.fenrezo.shisheng.utils.DateUtils;

@SuppressLint("HandlerLeak")
public class WeibosActivity extends Activity {
	/**
	 * Sets the view's height so the image keeps its aspect ratio at the view's current width,
	 * preferring the drawable over the bitmap. For example, a width of 600 and a 400x300 image
	 * give a height of 450; a view that has not been laid out yet has width 0, which gives height
	 * 0.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETIMAGE:
				ImageAsyncTaskMessage imgMessage = (ImageAsyncTaskMessage) msg.obj;
				if (imgMessage != null && imgMessage.view != null) {
					int width = imgMessage.view.getWidth();
					ViewGroup.LayoutParams params = imgMessage.view.getLayoutParams();
					if (imgMessage.drawable != null) {
						int height = imgMessage.drawable.getIntrinsicHeight() * width / imgMessage.drawable.getIntrinsicWidth();
						params.height = height;
						imgMessage.view.setLayoutParams(params);
						imgMessage.view.setImageDrawable(imgMessage.drawable);
					} else if (imgMessage.bitmap != null) {
						int height = imgMessage.bitmap.getHeight() * width / imgMessage.bitmap.getWidth();
						params.height = height;
						imgMessage.view.setLayoutParams(params);
						imgMessage.view.setImageBitmap(imgMessage.bitmap);
					}
				}
				break;
			}
		}
	};

	public static void show(Context context, GetWeiJiaoYu weijiaoyu) {
		Intent intent = new Intent(context, WeibosActivity.class);
		// CLEAR_TOP reuses an existing instance and removes any activities stacked above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("id", weijiaoyu.getId());
		intent.putExtra("title", weijiaoyu.getTitle());
		intent.putExtra("content",weijiaoyu.getContent());
		intent.putExtra("time", weijiaoyu.getTime());
		intent.putExtra("url", weijiaoyu.getImageurl());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ac_weibo);

		Intent intent = this.getIntent();

		((TextView) findViewById(R.id.weibos_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.weibos_date)).setText(DateUtils.formatDate1(intent.getStringExtra("time")));
		((TextView) findViewById(R.id.weibos_info)).setText(Html.fromHtml(intent.getStringExtra("content").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")));
		String url = intent.getStringExtra("url");

		Properties prop = new Properties();
		prop.setProperty("uid", ((App) getApplicationContext()).getUserInfo().getUid());
		StatService.trackCustomKVEvent(this, "ckwjy", prop);

		// An empty URL hides the image view entirely.
		if (url.equals("")) {
			findViewById(R.id.weibos_image).setVisibility(View.GONE);
		} else {
			if (((App) getApplicationContext()).imgCache.containsKey(url)) {
				final Message msg = handler.obtainMessage();
				msg.what = GETIMAGE;
				msg.obj = new ImageAsyncTaskMessage();
				((ImageAsyncTaskMessage) msg.obj).drawable = ((App) getApplicationContext()).imgCache.get(url);
				((ImageAsyncTaskMessage) msg.obj).view = (ImageView) findViewById(R.id.weibos_image);
				// A cached image is delivered after 1000 ms rather than immediately, giving the
				// view time to be laid out before the handler reads its width.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.sendMessage(msg);
					}
				}, 1000);
			} else {
				// The fetched result comes back through the same handler as a GETIMAGE message.
				ImageAsyncTask.loadWebImage(handler, GETIMAGE, (ImageView) findViewById(R.id.weibos_image), url, intent.getStringExtra("id"));
			}
		}
	}

	public void Back_OnClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The `what` code for image-ready messages handled above.
	 */
	private static final int GETIMAGE = 1;
}
