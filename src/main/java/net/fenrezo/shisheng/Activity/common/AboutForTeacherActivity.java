/*
 * Opens and closes a fixed, untitled screen whose content comes entirely from its layout; it takes
 * no input and returns nothing.
 */
package net.fenrezo.shisheng.Activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.R;

/**
 * Introduction of the app for teachers; the text is in the layout.
 */
public class AboutForTeacherActivity extends BaseActivity {

	public static void show(Context context) {
		Intent intent = new Intent(context, AboutForTeacherActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the platform refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_about_teacher);
	}

	public void Back_OnClick(View view) {
		finish();
	}
}
