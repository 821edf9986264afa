/*
 * A two-button dialog with one editable text field, configured by extras from show the same way as
 * DialogActivity, except the second content string serves as the field's hint. Whichever way it
 * closes, it returns the launching intent with the field's current "text" and "hint" added. The
 * result code is 1 or 2 for the buttons, or RESULT_CANCELED for a touch outside the dialog body.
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
import net.fenrezo.shisheng.ui.ClearEditText;

public class DialogEditActivity extends Activity implements View.OnClickListener
{

	String titleText, contentText, hintText, button1Text, button2Text;
	int button1Background, button2Background;

	public static void show(Activity activity, int requestCode,
			String titleText, String contentText, String hintText,
			String button1Text, int button1Background, String button2Text,
			int button2Background)
	{
		Intent intent = new Intent();
		intent.putExtra("t0", titleText);
		intent.putExtra("c1", contentText);
		// The hint travels under "c2", the key DialogActivity uses for its second content line.
		intent.putExtra("c2", hintText);
		intent.putExtra("t1", button1Text);
		intent.putExtra("b1", button1Background);
		intent.putExtra("t2", button2Text);
		intent.putExtra("b2", button2Background);
		intent.setClass(activity, DialogEditActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	private LinearLayout layout;
	private TextView title;
	private ClearEditText content;
	private Button btn_1, btn_2;
	private Intent intent;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dialog_edit);

		intent = getIntent();
		titleText = intent.getStringExtra("t0");
		contentText = intent.getStringExtra("c1");
		hintText = intent.getStringExtra("c2");
		button1Text = intent.getStringExtra("t1");
		// As in DialogActivity, 0 or a missing extra hides the button, -1 keeps the layout's
		// background, and any other value is a drawable resource id.
		button1Background = intent.getIntExtra("b1", 0);
		button2Text = intent.getStringExtra("t2");
		button2Background = intent.getIntExtra("b2", 0);

		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);

		title = (TextView) findViewById(R.id.title);
		content = (ClearEditText) findViewById(R.id.text);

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

		if (titleText.equals(""))
		{
			title.setVisibility(View.GONE);
		}
		else
		{
			title.setText(titleText);
		}

		// Prefilled text puts the cursor at its end, e.g. "abc" gives selection 3, so typing
		// continues after it.
		if (!contentText.equals(""))
		{
			content.setText(contentText);
			content.setSelection(contentText.length());
		}

		// An empty hint leaves the hint from the layout in place.
		if (!hintText.equals(""))
		{
			content.setHint(hintText);
		}

		// 点击对话框内部不关闭
		layout = (LinearLayout) findViewById(R.id.pop_layout);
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
		// The typed text is returned even on cancel, and since this is the launching intent, the
		// original t0 to b2 extras come back too.
		intent.putExtra("text",
				((TextView) findViewById(R.id.text)).getText().toString());
		intent.putExtra("hint",
				((TextView) findViewById(R.id.text)).getHint().toString());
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
			// Both buttons return the same extras, so the caller tells them apart only by result
			// code 1 or 2.
			intent.putExtra("text", ((TextView) findViewById(R.id.text))
					.getText().toString());
			intent.putExtra("hint", ((TextView) findViewById(R.id.text))
					.getHint().toString());
			setResult(1, intent);
			finish();
			break;

		case R.id.btn_2:
			intent.putExtra("text", ((TextView) findViewById(R.id.text))
					.getText().toString());
			intent.putExtra("hint", ((TextView) findViewById(R.id.text))
					.getHint().toString());
			setResult(2, intent);
			finish();
			break;
		}
	}
}
