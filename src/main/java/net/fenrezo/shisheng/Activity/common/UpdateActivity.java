package net.fenrezo.shisheng.Activity.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.R;

/**
 * Forced-update screen. It shows the guide address the server gave and opens it in the browser;
 * the back key is swallowed so the old version cannot be used past it.
 */
public class UpdateActivity extends BaseActivity {

	public static void show(Context context, String guideUrl) {
		Intent intent = new Intent(context, UpdateActivity.class);
		intent.putExtra("url", guideUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_update);

		url = getIntent().getStringExtra("url");
		((TextView) findViewById(R.id.update_url)).setText(url);
	}

	public void Update_OnClick(View view) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
