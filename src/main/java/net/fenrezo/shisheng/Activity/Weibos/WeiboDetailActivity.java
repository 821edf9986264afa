/*
 * Shows an article in a WebView whose URL is built from the passed id, with a slide-in share menu
 * offering QQ, two WeChat targets and copying the link. The values from `show` are stored in
 * fields during `onCreate`, and the share handlers read them when a button is clicked. WeChat
 * sharing first downloads the image on a background task to use as a thumbnail, then calls
 * `App.wechatShare` on the main thread. The QQ share callbacks do nothing.
 */
package net.fenrezo.shisheng.Activity.Weibos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;

public class WeiboDetailActivity extends BaseActivity implements IUiListener {
	public static void show(Activity activity, int requestCode, String id, String title, String content, String image) {
		Intent intent = new Intent();
		intent.setClass(activity, WeiboDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("image", image);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Tells the caller the screen was cancelled, then closes it.
	 */
	public void Back_OnClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	View menu;
	Animation animation_for_menu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_weibodetail);

		menu = findViewById(R.id.menu_share);
		// The menu starts hidden; tapping the surrounding overlay hides it again.
		menu.setVisibility(View.GONE);

		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		// The empty listener makes the inner panel clickable, so taps on it are consumed and do
		// not reach the overlay's hide listener.
		menu.findViewById(R.id.share_menu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		menu.findViewById(R.id.share_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClickShare();

				menu.setVisibility(View.GONE);
			}
		});
		menu.findViewById(R.id.share_wx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes 0 as the task's flag, which is forwarded to `wechatShare`; the `share_fr`
				// button below passes 1 instead.
				new Task_Wechat().execute(0);
				menu.setVisibility(View.GONE);
			}
		});
		menu.findViewById(R.id.share_fr).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new Task_Wechat().execute(1);
				menu.setVisibility(View.GONE);
			}
		});
		menu.findViewById(R.id.share_cp).setOnClickListener(new OnClickListener() {
			// `android.content.ClipboardManager` needs API 11, which is why the copy button is
			// hidden on older versions below.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View arg0) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(String.format("http://portal.example/v2/%s/GetWJYDetail", id));

				menu.setVisibility(View.GONE);

				Toast.makeText(WeiboDetailActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
			}
		});

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			menu.findViewById(R.id.share_cp).setVisibility(View.GONE);
		}

		Intent intent = this.getIntent();

		// The click listeners above only read these fields when clicked, so it is fine that they
		// are set after the listeners are attached.
		id = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		image = intent.getStringExtra("image");

		((WebView) findViewById(R.id.webView)).loadUrl(String.format("http://portal.example/v2/%s/GetWJYDetail", id));
	}

	/**
	 * Loads the animation once and attaches it to the panel again on each call, so it plays every
	 * time the menu opens.
	 */
	public void Show_Menu(View v) {
		if (menu != null) {
			if (animation_for_menu == null)
				animation_for_menu = AnimationUtils.loadAnimation(this, R.anim.push_top_in);

			menu.findViewById(R.id.share_menu).clearAnimation();
			menu.findViewById(R.id.share_menu).setAnimation(animation_for_menu);
			menu.setVisibility(View.VISIBLE);

			animation_for_menu.start();
		}
	}

	private IWXAPI wxApi = null;
	Tencent mTencent = null;

	String id;
	String title;
	String content;
	String image;

	private void onClickShare() {
		if (mTencent == null) {
			// Created on the first QQ share and reused after that.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", WeiboDetailActivity.this);
		}

		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", String.format("http://portal.example/v2/%s/GetWJYDetail", id));
		params.putString("imageUrl", image);

		// This activity is passed as the listener, and its callbacks ignore the outcome.
		mTencent.shareToQQ(WeiboDetailActivity.this, params, this);
	}

	@Override
	public void onComplete(Object arg0) {
	}

	@Override
	public void onError(UiError arg0) {
	}

	@Override
	public void onCancel() {
	}

	/**
	 * `flag` is set in the background from the first argument and read later in `onPostExecute`.
	 */
	public class Task_Wechat extends AsyncTask<Integer, Integer, Bitmap> {
		int flag = 0;

		@Override
		protected Bitmap doInBackground(Integer... args) {
			flag = args[0];
			Bitmap thumb = null;
			try {
				// A null or malformed image URL throws MalformedURLException, which is an
				// IOException, so it also falls back to the launcher icon.
				InputStream is = (InputStream) new URL(image).getContent();
				try {
					thumb = BitmapFactory.decodeStream(is);
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			} catch (IOException e) {
				thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			}
			return thumb;
		}

		@Override
		protected void onPostExecute(Bitmap thumb) {
			super.onPostExecute(thumb);

			((App) getApplicationContext()).wechatShare(WeiboDetailActivity.this, flag, String.format("http://portal.example/v2/%s/GetWJYDetail", id), title, content, thumb);
		}
	}
}
