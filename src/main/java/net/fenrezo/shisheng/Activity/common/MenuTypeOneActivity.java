/*
 * Shows a list of menu entries passed as a string array and returns the tapped entry's array index
 * as the result code. show() starts the screen for a result. onCreate adds one item per non-empty
 * entry and stores the entry's original index in the item's hint, and a tap reads that index back.
 * Back, Close_Menu and touches outside the list all return RESULT_OK (-1). An index of 0 comes
 * back as the same code as RESULT_CANCELED.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.R;

public class MenuTypeOneActivity extends Activity {

	String[] menus;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_type_1);

		// Default result, so leaving without choosing an entry yields RESULT_OK rather than
		// RESULT_CANCELED.
		this.setResult(Activity.RESULT_OK);

		intent = this.getIntent();
		menus = intent.getStringArrayExtra("menus");

		for (int i = 0; i < menus.length; i++) {
			// Empty entries are skipped but indices are kept: {"A","","C"} shows two items whose
			// hints are "0" and "2".
			if( !menus[i].equals("") ){
				final View itemView = LayoutInflater.from(this).inflate(R.layout.item_menu_type_1, null);
				((TextView) itemView.findViewById(R.id.menu_item)).setHint("" + i);
				((TextView) itemView.findViewById(R.id.menu_item)).setText(menus[i]);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The hint carries the index, so the result code matches the position in
						// the caller's array, not the visible row.
						final int n = Integer.parseInt(((TextView) itemView.findViewById(R.id.menu_item)).getHint().toString());
						MenuTypeOneActivity.this.setResult(n, intent);
						MenuTypeOneActivity.this.finish();
					}
				});
				((LinearLayout) findViewById(R.id.menus)).addView(itemView);
				((LinearLayout) findViewById(R.id.menus)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
		}
	}

	public void Close_Menu(View view) {
		this.setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {// 菜单触摸事件
		// Only touches that no view consumed arrive here, i.e. outside the menu list.
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
		return true;
	}

	/**
	 * @param activity
	 * @param requestCode
	 *            返回的Code
	 * @param menus
	 *            Menu文字定义 不需要显示的就是空
	 */
	public static void show(Activity activity, int requestCode, String[] menus) {
		Intent intent = new Intent(activity, MenuTypeOneActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("menus", menus);
		activity.startActivityForResult(intent, requestCode);
	}

}
