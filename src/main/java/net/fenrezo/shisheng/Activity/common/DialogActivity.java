/*
 * Acts as a configurable two-button dialog: show packs title, two content lines and two button
 * labels and backgrounds into extras, and onCreate lays them out. The caller receives the choice
 * through onActivityResult as result code 1 or 2 for the buttons, or RESULT_CANCELED when the user
 * touches outside the dialog body.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.R;

public class DialogActivity extends Activity implements View.OnClickListener
{

	String titleText, content1Text, content2Text, button1Text, button2Text;
	int button1Background, button2Background;
	public static void show(Activity activity, int requestCode,
			String titleText, String content1Text, String content2Text,
			String button1Text, int button1Background, String button2Text,
			int button2Background)
	{
		Intent intent = new Intent();
		// These short keys must match the ones read back in onCreate.
		intent.putExtra("t0", titleText);
		intent.putExtra("c1", content1Text);
		intent.putExtra("c2", content2Text);
		intent.putExtra("t1", button1Text);
		intent.putExtra("b1", button1Background);
		intent.putExtra("t2", button2Text);
		intent.putExtra("b2", button2Background);
		intent.setClass(activity, DialogActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	private LinearLayout layout;
	private TextView title;
	private TextView content1, content2;
	private Button btn_1, btn_2;
	private Intent intent;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dialog);

		intent = getIntent();
		
		titleText = intent.getStringExtra("t0");
		content1Text = intent.getStringExtra("c1");
		content2Text = intent.getStringExtra("c2");
		button1Text = intent.getStringExtra("t1");
		// A missing extra reads as 0, which hides that button. -1 shows the label but keeps the
		// layout's background; any other value is used as a drawable resource id.
		button1Background = intent.getIntExtra("b1", 0);
		button2Text = intent.getStringExtra("t2");
		button2Background = intent.getIntExtra("b2", 0);

		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);

		title = (TextView) findViewById(R.id.title);
		content1 = (TextView) findViewById(R.id.text1);
		content2 = (TextView) findViewById(R.id.text2);

		if (button1Background != 0)
		{
			if (button1Background != -1)
			{
				btn_1.setBackgroundResource(button1Background);
			}
			btn_1.setText(button1Text);
		}
		else
		{
			btn_1.setVisibility(View.GONE);
		}

		if (button2Background != 0)
		{
			if (button2Background != -1)
			{
				btn_2.setBackgroundResource(button2Background);
			}
			btn_2.setText(button2Text);
		}
		else
		{
			btn_2.setVisibility(View.GONE);
		}

		// An empty string hides the view. The three text extras must be present, because equals is
		// called on each value.
		if (titleText.equals(""))
		{
			title.setVisibility(View.GONE);
		}
		else
		{
			title.setText(titleText);
		}
		if (content1Text.equals(""))
		{
			content1.setVisibility(View.GONE);
		}
		else
		{
			content1.setText(content1Text);
		}
		if (content2Text.equals(""))
		{
			content2.setVisibility(View.GONE);
		}
		else
		{
			content2.setText(content2Text);
		}

		// 点击对话框内部不关闭
		layout = (LinearLayout) findViewById(R.id.pop_layout);
		// The clickable body consumes its own touches, so they never reach onTouchEvent and do not
		// close the dialog.
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Runs only for touches no view consumed, i.e. outside the dialog body, and closes on the
		// first one. The launching intent is returned as the result data.
		setResult(RESULT_CANCELED, intent);
		finish();
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_1:
			// RESULT_CANCELED is 0 and RESULT_OK is -1, so 1 and 2 can't be confused with either.
			setResult(1, intent);
			finish();
			break;

		case R.id.btn_2:
			setResult(2, intent);
			finish();
			break;
		}
	}
}
