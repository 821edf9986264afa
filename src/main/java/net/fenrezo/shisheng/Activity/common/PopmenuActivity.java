/*
 * Dialog-like popup that shows an optional title, optional content and up to four buttons, all set
 * through intent extras, and reports which button was pressed. show() stores the values under
 * short keys. The ten-argument overload fills the second slot with an empty text and background 0,
 * so that slot is hidden. onCreate reads each slot: background 0 hides the button, -1 shows it
 * with the layout's own background, and any other value is used as a background resource. Button
 * slots return RESULT_FIRST_USER plus 0–3, and a touch outside returns RESULT_CANCELED.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.R;

public class PopmenuActivity extends Activity implements android.view.View.OnClickListener {

    private LinearLayout layout;

    private Button btn_1;
    private Button btn_2;
    private Button btn_3;
    private Button btn_4;
    private TextView title;
    private TextView content;

    private Intent intent;
    String titleText;
    String contentText;

    String btn1Text;
    int btn1Background;
    String btn2Text;
    int btn2Background;
    String btn3Text;
    int btn3Background;
    String btn4Text;
    int btn4Background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_popmenu);

        intent = this.getIntent();
        // Title and content are compared with equals below, so callers must pass non-null strings;
        // an empty string hides that view.
        titleText = intent.getStringExtra("t0");
        contentText = intent.getStringExtra("c");
        btn1Text = intent.getStringExtra("t1");
        // A missing background extra defaults to 0, which hides that button.
        btn1Background = intent.getIntExtra("b1", 0);
        btn2Text = intent.getStringExtra("t2");
        btn2Background = intent.getIntExtra("b2", 0);
        btn3Text = intent.getStringExtra("t3");
        btn3Background = intent.getIntExtra("b3", 0);
        btn4Text = intent.getStringExtra("t4");
        btn4Background = intent.getIntExtra("b4", 0);


        btn_1 = (Button) findViewById(R.id.pop_btn_1);
        btn_2 = (Button) findViewById(R.id.pop_btn_2);
        btn_3 = (Button) findViewById(R.id.pop_btn_3);
        btn_4 = (Button) findViewById(R.id.pop_btn_4);
        title = (TextView) findViewById(R.id.pop_title);
        content = (TextView) findViewById(R.id.pop_content);

        // The same rule applies to all four slots: 0 hides, -1 keeps the layout background but
        // sets the text, and any other value is a resource id.
        if (btn1Background != 0) {
            if (btn1Background != -1) {
                btn_1.setBackgroundResource(btn1Background);
            }
            btn_1.setText(btn1Text);
        } else {
            btn_1.setVisibility(View.GONE);
        }

        if (btn2Background != 0) {
            if (btn2Background != -1) {
                btn_2.setBackgroundResource(btn2Background);
            }
            btn_2.setText(btn2Text);
        } else {
            btn_2.setVisibility(View.GONE);
        }

        if (btn3Background != 0) {
            if (btn3Background != -1) {
                btn_3.setBackgroundResource(btn3Background);
            }
            btn_3.setText(btn3Text);
        } else {
            btn_3.setVisibility(View.GONE);
        }

        if (btn4Background != 0) {
            if (btn4Background != -1) {
                btn_4.setBackgroundResource(btn4Background);
            }
            btn_4.setText(btn4Text);
        } else {
            btn_4.setVisibility(View.GONE);
        }

        if (titleText.equals("")) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleText);
        }
        if (contentText.equals("")) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(contentText);
        }

        layout = (LinearLayout) findViewById(R.id.pop_layout);
        // The click listener makes the panel consume taps, so touches inside it do not reach
        // onTouchEvent and close the popup.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                return;
            }
        });

        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
    }

    public static void show(Activity activity, int requestCode, String title, String content, String btn1Text, int btn1Background,
                            String btn2Text, int btn2Background, String btn3Text, int btn3Background) {
        // The caller's second and third buttons move to slots 3 and 4, so they come back as
        // RESULT_FIRST_USER + 2 and + 3.
        show( activity, requestCode, title, content, btn1Text, btn1Background, "", 0, btn2Text, btn2Background, btn3Text, btn3Background );
    }

    public static void show(Activity activity, int requestCode, String title, String content, String btn1Text, int btn1Background,
                          String btn2Text, int btn2Background, String btn3Text, int btn3Background, String btn4Text, int btn4Background) {
        Intent intent = new Intent();
        intent.putExtra("t0", title);
        intent.putExtra("c", content);
        intent.putExtra("t1", btn1Text);
        intent.putExtra("b1", btn1Background);
        intent.putExtra("t2", btn2Text);
        intent.putExtra("b2", btn2Background);
        intent.putExtra("t3", btn3Text);
        intent.putExtra("b3", btn3Background);
        intent.putExtra("t4", btn4Text);
        intent.putExtra("b4", btn4Background);

        intent.setClass(activity, PopmenuActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {// 菜单触摸事件
        setResult(Activity.RESULT_CANCELED, intent);
        PopmenuActivity.this.finish();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu has no entries.
        return true;
    }


    public void onClick(View view) {
        // RESULT_FIRST_USER is 1, so slots 1 to 4 return result codes 1 to 4 with the launching
        // intent attached.
        switch (view.getId()) {
            case R.id.pop_btn_1:
                setResult(Activity.RESULT_FIRST_USER, intent);
                PopmenuActivity.this.finish();
                break;
            case R.id.pop_btn_2:
                setResult(Activity.RESULT_FIRST_USER + 1, intent);
                PopmenuActivity.this.finish();
                break;
            case R.id.pop_btn_3:
                setResult(Activity.RESULT_FIRST_USER + 2, intent);
                PopmenuActivity.this.finish();
                break;
            case R.id.pop_btn_4:
                setResult(Activity.RESULT_FIRST_USER + 3, intent);
                PopmenuActivity.this.finish();
                break;
            default:
                break;
        }

    }

}
