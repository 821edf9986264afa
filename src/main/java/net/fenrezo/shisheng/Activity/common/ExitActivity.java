/*
 * Screens open this logout prompt through show with a request code, then read the result code in
 * onActivityResult to decide whether to log out.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import net.fenrezo.shisheng.R;

/**
 * Dialog-styled logout confirmation. It returns 1 for the confirm button and RESULT_CANCELED for
 * the cancel button or a touch outside the panel.
 */
public class ExitActivity extends Activity implements View.OnClickListener {

	public static void show(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, ExitActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_exit);

		// The empty listener makes the panel clickable, so touches on it stop there and never
		// reach onTouchEvent, which would cancel the dialog.
		findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed get here, meaning outside the panel; the first event
		// of a touch is enough to close.
		setResult(RESULT_CANCELED);
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// 1 equals RESULT_FIRST_USER, so it cannot be confused with RESULT_OK (-1) or
			// RESULT_CANCELED (0).
			setResult(1);
			finish();
			break;

		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
