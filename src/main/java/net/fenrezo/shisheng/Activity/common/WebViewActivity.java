/*
 * Opens one address in an embedded browser under a title, both passed as intent extras by show,
 * and closes on the back control.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.R;

/**
 * Titled page that shows one web address (activity banners, homework details, lottery). It
 * returns no result.
 */
public class WebViewActivity extends BaseActivity {

	public static void show(Activity activity, int requestCode, String url, String title) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.setClass(activity, WebViewActivity.class);
		// Because nothing here calls setResult, the caller's onActivityResult gets RESULT_CANCELED
		// with this requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_webview);

		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webView);
		// Scripts are on so pages that build their content with JavaScript still render.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Closes the screen at once rather than stepping back through pages opened inside the WebView.
	 */
	public void Back_OnClick(View view) {
		finish();
	}
}
