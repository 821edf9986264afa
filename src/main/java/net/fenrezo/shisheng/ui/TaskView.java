/*
 * Renders one task as a list row and lets the row delete its task on the server. Create inflates
 * the item layout, whose root is this class, and then setData binds a task. The first setData call
 * looks up the child views. setData then picks the icon, labels, participant count and delete
 * button from the task and from the signed-in user held by App. Clicks on the delete button and on
 * the row go to a TaskViewListener, while clicks on the two content views swap which one is
 * visible. Delete and the avatar load run as AsyncTasks that read the bound task and update the
 * row on the UI thread.
 */
package net.fenrezo.shisheng.ui;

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

import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.GetMyTasks;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.ImageUtils;
import net.fenrezo.shisheng.utils.security.BASE16;

public class TaskView extends LinearLayout implements View.OnClickListener {

	public static TaskView Create(Context context,GetMyTasks task){
		// The cast requires the root element of item_task to be a TaskView.
		TaskView view = (TaskView) LayoutInflater.from(context).inflate(R.layout.item_task, null);
		view.setData(task);
		return view;
	}

	ImageView head;
	TextView content;
	TextView short_content;
	TextView name;
	TextView time;
	TextView del;
	TextView count;
	TextView class_name;
	TextView completion;
	GetMyTasks task;
	/**
	 * Set by init so the child lookups and click wiring run only once, even when setData is called
	 * again.
	 */
	boolean isinited = false;

	private TaskViewListener taskViewListener;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public TaskView(Context context) {
		this(context,null);
	}

	/**
	 * Needs the children from item_task to exist, so it runs from setData rather than from a
	 * constructor. The row, the delete button and both content views all report to onClick.
	 */
	private void init(){

		head = (ImageView) findViewById(R.id.head);

		name = (TextView) findViewById(R.id.name);
		content = (TextView) findViewById(R.id.content);
		short_content = (TextView) findViewById(R.id.short_content);
		time = (TextView) findViewById(R.id.time);
		del = (TextView) findViewById(R.id.del);
		count = (TextView) findViewById(R.id.count);
		class_name = (TextView) findViewById(R.id.class_name);
		completion = (TextView) findViewById(R.id.completion);

		del.setOnClickListener(this);
		content.setOnClickListener(this);
		short_content.setOnClickListener(this);
		setOnClickListener(this);

		isinited = true;
	}

	public GetMyTasks getTask() {
		return task;
	}

	public void setData(GetMyTasks task){
		this.task =task;
		if(!isinited){
			init();
		}


		String userid = ((App)getContext().getApplicationContext()).getUserInfo().getUid();
		String usertype = ((App)getContext().getApplicationContext()).getUserInfo().getUsertype();

		// User type "2" shows an icon for the task type instead of the author name. The type is
		// compared as text, so each constant is turned into a String first. A type that matches
		// none of the three leaves the icon unchanged.
		if("2".equals(usertype)){
			if((SelectClassActivity.H_PIC +"").equals(task.getType())){
				head.setImageResource(R.drawable.ic_home_pic);
			}else if((SelectClassActivity.H_AUDIO +"").equals(task.getType())){
				head.setImageResource(R.drawable.ic_home_audio);
			}else if((SelectClassActivity.H_VIDEO +"").equals(task.getType())){
				head.setImageResource(R.drawable.ic_home_video);
			}
			name.setVisibility(GONE);
		}else{
			// Other users see the author name and an avatar loaded in the background instead of
			// the class name.
			class_name.setVisibility(GONE);
			new Task_GetHead().execute();
		}

		// Only the exact string "1" marks the task as complete.
		if("1".equals(task.getCompletion())){
			completion.setVisibility(VISIBLE);
		}else{
			completion.setVisibility(GONE);
		}

		// Only the first comma-separated class is shown, e.g. "A,B" displays "A". A name without
		// commas is shown whole.
		String[] cls = task.getGradeclassname().split(",");

		class_name.setText(cls[0]);
		name.setText(task.getRealname());
		// Both views get the same HTML-rendered text. Their visibility, set by the layout and
		// toggled in onClick, decides which one shows.
		content.setText(Html.fromHtml(task.getContent()));
		short_content.setText(Html.fromHtml(task.getContent()));
		time.setText(task.getDate());

		// A count of "0" shows a fixed message and an empty or null count hides the field. Any
		// other value is shown in grey followed by a suffix.
		if ("0".equals(task.getPartakenum())){
			count.setText("还没有人参与");
		}else{
			if(TextUtils.isEmpty(task.getPartakenum())){
				count.setVisibility(GONE);
			}else{
				count.setText(
						Html.fromHtml("<font color='#cccccc'>" + task.getPartakenum()+"</font>人参与"));

			}
		}

		// The delete button appears only on tasks owned by the signed-in user.
		if(userid.equals(task.getUserid())){
			del.setVisibility(VISIBLE);
		}else{
			del.setVisibility(GONE);
		}

	}

	public void setTaskViewListener(TaskViewListener taskViewListener) {
		this.taskViewListener = taskViewListener;
	}

	@Override
	public void onClick(View v) {
		// Nothing reacts until a listener is set, not even the content toggle.
		if(taskViewListener != null) {
			if (v == del) {
				taskViewListener.onTaskViewDelete(TaskView.this);
			} else if (v == this) {
				taskViewListener.onTaskViewClick(TaskView.this);
			} else if (v == content) {

				// Tapping either content view hides it and shows the other.
				content.setVisibility(GONE);
				short_content.setVisibility(VISIBLE);


			} else if (v == short_content){
				content.setVisibility(VISIBLE);
				short_content.setVisibility(GONE);
			}
		}
	}

	private Task_Delete task_delete = null;

	/**
	 * A running delete is cancelled before a new one starts, so only the latest request updates
	 * the row.
	 */
	public void Delete(){
		if(task_delete != null && !task_delete.isCancelled()){
			task_delete.cancel(true);
		}
		task_delete = new Task_Delete();
		task_delete.execute();
	}

	private class Task_Delete extends AsyncTask<String, String, Result> {
		@Override
		protected void onPreExecute() {
			// The row is disabled while the request is in flight and re-enabled when it finishes,
			// whatever the result.
			setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(String... params) {
			// Runs off the UI thread with the owner id and task id of the bound task.
			return API.getInstance().getDelTask(task.getUserid(),task.getId());
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			setEnabled(true);
			if(result!=null){
				// Only state "1" removes the row from its parent. A null result or any other state
				// leaves it in place.
				if(result.getState().equals("1")) {
					((LinearLayout) getParent()).removeView(TaskView.this);
				}
			}
		}
	}

	private class Task_GetHead extends AsyncTask<String, String, Drawable> {
		@Override
		protected Drawable doInBackground(String... params) {
			Drawable bitmap = null;
			String url;
			try {
				// The image address is built from the encoded user id plus a size suffix.
				url = "http://img.example/" + BASE16.Base16Encrypt(task.getUserid() + "+0,1,40x40")+".jpg";
				int i = 0;
				// retry the avatar download a few times, one second apart
				while (bitmap == null){
					bitmap = ImageUtils.getWebImage(url, -1, -1);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// i is checked before it is incremented. The check passes at 0 through 5 and
					// breaks at 6, so the loop makes at most seven attempts, each followed by a
					// one-second sleep.
					if(i++ > 5){
						break;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			super.onPostExecute(drawable);
			// A failed download keeps whatever icon the layout set.
			if(drawable != null){
				head.setImageDrawable(drawable);
			}
		}
	};

	public interface TaskViewListener{
		void onTaskViewClick(TaskView view);
		void onTaskViewDelete(TaskView view);
	}
}
