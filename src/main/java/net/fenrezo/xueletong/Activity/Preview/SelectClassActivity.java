/*
 * Lets the user tick one or more classes and returns their codes and display names to the caller.
 * onCreate sets up the header from the "Type" extra, then Task_LoadClass builds one row per class
 * from the App's class list. When it finishes, it posts the rows through the handler so they are
 * attached to the screen. The Click method toggles a class code in selects, and OK_OnClick turns
 * selects into the result extras.
 */
package net.fenrezo.xueletong.Activity.Preview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.xueletong.App;
import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.model.ClassInfo;

public class SelectClassActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_selectclass);

        intent = getIntent();

        ((TextView) findViewById(R.id.tv_title)).setText("电子作业");
        // Type 21, 22 and 23 select the image, video and audio homework header; any other value,
        // including the default 0, gives the class notice title.
        type = intent.getIntExtra("Type", 0);
        if (type == H_PIC) {
            ((ImageView) findViewById(R.id.message_logo)).setImageResource(R.drawable.ic_home_new_photo);
            ((TextView) findViewById(R.id.homework_type)).setText("图片作业");
        } else if (type == H_VIDEO) {
            ((ImageView) findViewById(R.id.message_logo)).setImageResource(R.drawable.ic_home_new_video);
            ((TextView) findViewById(R.id.homework_type)).setText("视频作业");
        } else if (type == H_AUDIO) {
            ((ImageView) findViewById(R.id.message_logo)).setImageResource(R.drawable.ic_home_new_audio);
            ((TextView) findViewById(R.id.homework_type)).setText("音频作业");
        } else {
            // Without a homework type the homework info block is hidden, so the screen only picks
            // classes for a notice.
            findViewById(R.id.info_homework).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_title)).setText("班级通知");
        }
        app = (App) getApplicationContext();
        // Rows are built in the task, and a loading dialog stays up until it finishes.
        new Task_LoadClass().execute();
    }

    /**
     * Keeps the launching intent, because OK_OnClick adds its result extras to it, so the returned
     * intent still carries the original "Type" extra.
     */
    Intent intent;
    public int type;
    public static int N_PERSON = 15;
    public static int N_CLASS = 10;
    public static int H_PIC = 21;
    public static int H_VIDEO = 23;
    public static int H_AUDIO = 22;

    private static final int UPDATE = 1;
    private static final int SEND_HOMEWORK = 2;
    private static final int SEND_NOTIFY = 3;

    private App app;
    private ArrayList<String> selects = new ArrayList<String>();


    public static void show(Activity activity, int requestCode, int type) {
        Intent intent = new Intent(activity, SelectClassActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public void Back_OnClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Needs at least one ticked class; otherwise it only shows a toast and the screen stays open.
     */
    public void OK_OnClick(View view) {
        if (selects.size() <= 0) {
            Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show();
        } else {
            List<ClassInfo> classes = app.getArrClassInfos();
            String c = "";
            String classesName = "";
            // Output follows the App's class order, not tap order: classes [A "g1", B "g2", C
            // "g3"] with g3 then g1 ticked give classes "g1,g3" and classesName "A、C".
            for (int i = 0; i < classes.size(); i++) {
                if (selects.contains(classes.get(i).getGradeClass())) {
                    if (!c.equals(""))
                        c = c + ",";
                    c = c + classes.get(i).getGradeClass();
                    if (!classesName.equals(""))
                        classesName = classesName + "、";
                    classesName = classesName + classes.get(i).getName();
                }
            }
            intent.putExtra("classes", c);
            intent.putExtra("classesName", classesName);
            setResult(1, intent);
            finish();
        }
    }

    /**
     * Each tap flips membership of the row's class code, which Task_LoadClass stored as its hint,
     * and keeps the checkbox in step with selects.
     */
    public void Click(View view) {
        String id = ((TextView) view.findViewById(R.id.class_name)).getHint().toString();
        if (selects.contains(id)) {
            selects.remove(id);
            ((CheckBox) view.findViewById(R.id.class_chk)).setChecked(false);
        } else {
            selects.add(id);
            ((CheckBox) view.findViewById(R.id.class_chk)).setChecked(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from either request closes this screen with 1 and no data; other codes
        // leave it open.
        if (requestCode == SEND_HOMEWORK) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            }
        } else if (requestCode == SEND_NOTIFY) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            }
        }
    }

    /**
     * Runs on the main thread and attaches the finished row container sent by Task_LoadClass under
     * R.id.items.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE) {
                ((LinearLayout) findViewById(R.id.items)).addView((LinearLayout) msg.obj);
            }
        }
    };
    private ProgressDialog progressDlg;

    /**
     * If a dialog is already showing, only its text changes, so repeated calls do not stack
     * dialogs; otherwise a new cancelable, indeterminate one is shown.
     */
    public void displayLoadingDlg(String sMsg) {
        if (null != progressDlg && progressDlg.isShowing()) {
            progressDlg.setMessage(sMsg);
        } else {
            progressDlg = new ProgressDialog(this);
            progressDlg.setMessage(sMsg);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(true);
            progressDlg.show();
        }
    }

    public void displayLoadingDlg(int resId) {
        displayLoadingDlg(getString(resId));
    }

    /**
     * Does nothing when no dialog exists or it was already dismissed.
     */
    public void dismissLoadingDlg() {
        if (null != progressDlg && progressDlg.isShowing()) {
            progressDlg.cancel();
        }
    }

    /**
     * Builds the class rows off the main thread and returns one container holding them all.
     */
    private class Task_LoadClass extends AsyncTask<String, String, LinearLayout> {

        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected LinearLayout doInBackground(String... params) {

            // With an empty class list, the empty container is still returned and attached.
            LinearLayout items = (LinearLayout) LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.item_base, null);
            List<ClassInfo> classes = app.getArrClassInfos();
            if (classes.size() > 0) {
                for (int i = 0; i < classes.size(); i++) {
                    View item = LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.item_class, null);
                    ((TextView) item.findViewById(R.id.class_name)).setText(classes.get(i).getName());
                    ((TextView) item.findViewById(R.id.class_name)).setHint(classes.get(i).getGradeClass());
                    items.addView(item);

                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(LinearLayout result) {
            super.onPostExecute(result);
            // The dialog is closed before the rows are posted, so they appear on the next handler
            // pass.
            dismissLoadingDlg();

            Message msg = handler.obtainMessage();
            msg.what = UPDATE;
            msg.obj = result;
            handler.sendMessage(msg);
        }

    }

}
