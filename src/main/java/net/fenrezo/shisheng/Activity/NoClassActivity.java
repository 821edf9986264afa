/*
 * Shows a fixed screen whose only action, Relogin, opens the login screen and closes this one.
 */
package net.fenrezo.shisheng.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.fenrezo.shisheng.LoginActivity;
import net.fenrezo.shisheng.R;

public class NoClassActivity extends BaseActivity {

	public static void show(Context context) {
		Intent intent = new Intent(context, NoClassActivity.class);
		// CLEAR_TOP clears activities above an existing instance instead of stacking a new copy
		// over them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the title bar cannot be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_noclass);
	}

	/**
	 * Click handler for the layout; finish keeps this screen off the back stack.
	 */
	public void Relogin(View view){
		LoginActivity.show(this);
		finish();
	}
}
