/*
 * A list row for one task, inflated from item_task by Create and filled by setData from a
 * GetMyTasks record. setData looks up the child views on first use, then decides what to show from
 * the signed-in user's type and id held by App. Taps on the row and on the delete text go to a
 * TaskViewListener. Delete sends the deletion request on a background AsyncTask and removes the
 * row from its LinearLayout parent when the reply has state 1. For users whose type is not 2, the
 * author's avatar is downloaded by a second AsyncTask.
 */
package net.fenrezo.xueletong.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import net.fenrezo.xueletong.Activity.Preview.SelectClassActivity;
import net.fenrezo.xueletong.App;
import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.model.GetMyTasks;
import net.fenrezo.xueletong.model.re.Result;
import net.fenrezo.xueletong.utils.API;
import net.fenrezo.xueletong.utils.ImageUtils;
import net.fenrezo.xueletong.utils.security.BASE16;

public class TaskView extends LinearLayout implements View.OnClickListener {

    ImageView head;//头像
    TextView name;//名字
    TextView content;//内容
    TextView time;//时间
    TextView del;//删除
    TextView count;//参与人数
    TextView class_name;//班级名字
    TextView completion;

    GetMyTasks task;

    public static TaskView Create(Context context, GetMyTasks task) {
        // The root of item_task must be a TaskView, or this cast fails.
        TaskView taskView = (TaskView) LayoutInflater.from(context).inflate(R.layout.item_task, null);
        taskView.setData(task);
        return taskView;
    }

    boolean isinited = false;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskView(Context context) {
        this(context, null);
    }

    /**
     * Child lookups must wait until the layout's children exist, so setData calls this lazily
     * instead of the constructors doing it; isinited keeps it to a single run.
     */
    private void init() {
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        content = (TextView) findViewById(R.id.content);
        time = (TextView) findViewById(R.id.time);
        del = (TextView) findViewById(R.id.del);
        count = (TextView) findViewById(R.id.count);
        class_name = (TextView) findViewById(R.id.class_name);
        completion = (TextView) findViewById(R.id.completion);
        // The delete text and the whole row share this view as their listener; onClick tells them
        // apart by identity.
        del.setOnClickListener(this);
        setOnClickListener(this);
        isinited = true;
    }

    public GetMyTasks getTask() {
        return task;
    }

    public void setData(GetMyTasks task) {
        this.task = task;
        if (!isinited) init();
        // The application object must be App, which supplies the signed-in user's id and type.
        String id = ((App) (getContext().getApplicationContext())).getUserInfo().getUid();
        String user = ((App) (getContext().getApplicationContext())).getUserInfo().getUsertype();
        // User type 2 gets an icon for the task's type and no author name; any other type hides
        // the class name and fetches the author's avatar.
        if ("2".equals(user)) {
            if (("" + SelectClassActivity.H_PIC).equals(task.getType())) {
                head.setImageResource(R.drawable.ic_home_pic);
            } else if (("" + SelectClassActivity.H_AUDIO).equals(task.getType())) {
                head.setImageResource(R.drawable.ic_home_audio);
            } else if (("" + SelectClassActivity.H_VIDEO).equals(task.getType())) {
                head.setImageResource(R.drawable.ic_home_video);
            }
            name.setVisibility(GONE);
        } else {
            class_name.setVisibility(GONE);
            new Task_GetHead().execute();
        }
        // Only a completion value of exactly 1 shows the completed mark.
        if ("1".equals(task.getCompletion())) {
            completion.setVisibility(VISIBLE);
        } else {
            completion.setVisibility(GONE);
        }
        // Only the first of the comma-separated class names is shown, so A,B shows A.
        String[] classnams = task.getGradeclassname().split(",");
        class_name.setText(classnams[0]);
        name.setText(task.getRealname());
        content.setText(Html.fromHtml(task.getContent()));
        time.setText(task.getDate());
        // A count of 0 shows a fixed message, an empty count hides the field, and any other value
        // is shown in grey followed by the participant text.
        if ("0".equals(task.getPartakenum())) {
            count.setText("还没有人参与");
        } else {
            if (TextUtils.isEmpty(task.getPartakenum()))
                count.setVisibility(GONE);
            else
                count.setText(Html.fromHtml("<font color='#cccccc'>" + task.getPartakenum() + "</font>人参与"));
        }
        // Deletion is offered only on tasks whose userid matches the signed-in user.
        if (id.equals(task.getUserid())) {
            del.setVisibility(VISIBLE);
        } else {
            del.setVisibility(GONE);
        }

    }

    public void setTaskViewListener(TaskViewListener taskViewListener) {
        this.taskViewListener = taskViewListener;
    }

    private TaskViewListener taskViewListener;

    @Override
    public void onClick(View view) {
        // Without a listener, taps do nothing.
        if (taskViewListener != null) {
            if (view == del) {
                taskViewListener.onTaskViewDelete(this);
            } else if (view == this) {
                taskViewListener.onTaskViewClick(this);
            }
        }
    }

    private Task_Delete task_delete = null;

    /**
     * A delete request still pending is cancelled before a new one starts; a cancelled AsyncTask
     * skips onPostExecute, so only the newest request can remove the row.
     */
    public void Delete() {
        if (task_delete != null && !task_delete.isCancelled()) {
            task_delete.cancel(true);
        }
        task_delete = new Task_Delete();
        task_delete.execute();
    }

    private class Task_Delete extends AsyncTask<String, String, Result> {

        @Override
        protected void onPreExecute() {
            // The row stays disabled while the request runs and is enabled again when it finishes,
            // whatever the result.
            setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(String... strings) {
            return API.getInstance().getDelTask(task.getUserid(), task.getId());
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            setEnabled(true);
            // Only a non-null result whose state is 1 removes the row, and the parent must then be
            // a LinearLayout.
            if (result != null && result.getState().equals("1")) {
                ((LinearLayout) getParent()).removeView(TaskView.this);
            }
        }
    }

    private class Task_GetHead extends AsyncTask<String, String, Drawable> {

        @Override
        protected Drawable doInBackground(String... strings) {
            // Builds the avatar address from the BASE16-encoded user id, then downloads it with
            // retries. Each attempt, including a successful one, is followed by a one-second
            // sleep. The loop gives up after the seventh failure: i starts at 0, and the check i >
            // 5 first passes after the attempt made with i at 6.
            String url = null;
            try {
                url = "http://img.example/" + BASE16.Base16Encrypt(task.getUserid() + "+0,1,40x40") + ".jpg";
                Drawable result = null;
                int i = 0;
                while (result == null) {
                    result = ImageUtils.getWebImage(url, -1, -1);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (i > 5) return result;
                    i++;
                }
                return result;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            // A null result leaves the current head image in place.
            if (drawable != null) head.setImageDrawable(drawable);
        }
    }

    public interface TaskViewListener {
        void onTaskViewDelete(TaskView taskView);

        void onTaskViewClick(TaskView taskView);
    }
}
