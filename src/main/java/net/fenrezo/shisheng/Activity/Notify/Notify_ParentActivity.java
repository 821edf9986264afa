/*
 * Shows the current user's messages as a pull-to-refresh list and opens homework or playback
 * screens from some rows. GetNotify starts a Task_LoadNotify, which fetches a page of ten messages
 * from API. It builds one row view per message, packs the rows and their ids, states, head URLs
 * and times into a GetMyMsgsMessage, and sends that through handler to the main thread. The
 * handler adds rows to the items layout: a top load prepends them and a footer load appends them.
 * Two fields are shared across loads: ids prevents the same message being added twice, and
 * lastdate is the cursor for the next footer load. Head images load asynchronously and come back
 * to the same handler as G_HEAD messages.
 */
package net.fenrezo.shisheng.Activity.Notify;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Homework.HomeworkDetailV2Activity;
import net.fenrezo.shisheng.Activity.Preview.AudioPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.Activity.Preview.VideoPlayActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTaskMessage;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.GetMyMsgsMessage;
import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.model.GetMyMsgs;
import net.fenrezo.shisheng.model.re.RE_GetMyMsgs;
import net.fenrezo.shisheng.ui.PullToRefreshView;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.TextUtil;

public class Notify_ParentActivity extends BaseActivity {
	/**
	 * UPDATE carries a page of rows and G_HEAD carries a loaded head image. P_HOMEWORK and PLAY
	 * are request codes passed to the activities opened from rows.
	 */
	private static final int UPDATE = 1;
	private static final int G_HEAD = 2;
	private static final int P_NOTIFY = 3;
	private static final int P_HOMEWORK = 4;
	private static final int PLAY = 5;
	App app;
	/**
	 * Cursor sent on footer refresh. "0" means no cursor, which the request and the handler both
	 * treat as a load from the top.
	 */
	public String lastdate = "0";
	/**
	 * Ids of every message already inserted into the items layout. The handler checks this list
	 * before each insert, so repeated top loads add only unseen messages.
	 */
	public List<String> ids = new LinkedList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (App) getApplicationContext();
		setContentView(R.layout.ac_notify_parent);
		// The first load starts before notify_PullToRefreshView is assigned. The handler only uses
		// that view after the task posts back to the main thread, and onCreate has finished by
		// then.
		GetNotify("0");
		notify_PullToRefreshView = (PullToRefreshView) findViewById(R.id.notify_pull);
		notify_PullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Sends the time of the last appended row, so the server returns the page
						// that follows it.
						GetNotify(lastdate);
					}
				});
		notify_PullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Reloads from the top. Rows already listed in ids are skipped, so only
						// new messages appear.
						GetNotify("0");
					}
				});
	}

	public static void show(Context context) {
		Intent intent = new Intent(context, Notify_ParentActivity.class);
		// CLEAR_TOP reuses an instance already on the back stack by finishing the activities above
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public void Back_OnClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Switches the clicked row between the shortened text (30 characters via getShortText) and the
	 * full content.
	 */
	public void Notify_onClick(View view) {
		if (view.findViewById(R.id.msg_content).getVisibility() == View.VISIBLE) {
			view.findViewById(R.id.msg_content).setVisibility(View.GONE);
			view.findViewById(R.id.msg_content_total).setVisibility(
					View.VISIBLE);
		} else {
			view.findViewById(R.id.msg_content_total).setVisibility(View.GONE);
			view.findViewById(R.id.msg_content).setVisibility(View.VISIBLE);
		}
	}

	Task_LoadNotify task_loadNotify = null;

	public void GetNotify(String time) {
		// A running load is cancelled before a new one starts. With cancel(true) AsyncTask calls
		// onCancelled instead of onPostExecute, so only the newest request reaches the handler.
		if (task_loadNotify == null || task_loadNotify.isCancelled()) {

		} else {
			task_loadNotify.cancel(true);
		}
		task_loadNotify = new Task_LoadNotify();
		task_loadNotify.execute(time);
	}

	private class Task_LoadNotify extends AsyncTask<String, String, Message> {
		@Override
		protected void onPreExecute() {
			displayLoadingDlg("加载中...");
			super.onPreExecute();
		}

		@Override
		protected Message doInBackground(String... params) {
			// Asks for "10" messages for the logged-in uid, starting from the given time cursor.
			RE_GetMyMsgs re_GetMyMsgs = API.getInstance().getGetMyMsgs(
					app.getUserInfo().getUid(), "10", params[0]);
			View item;
			Message message = handler.obtainMessage();
			message.what = UPDATE;
			// arg1 is 0 for a top load and 1 for a paging load. The handler uses it to choose
			// which refresh to complete and whether to prepend or append.
			if ("0".equals(params[0])) {
				message.arg1 = 0;
			} else {
				message.arg1 = 1;
			}
			// arg2 stays 0 and obj stays null when the response is null. For a response with no
			// messages, obj is set but arg2 stays 0, which lets onPostExecute tell an empty page
			// from a failed request.
			if (re_GetMyMsgs != null) {
				message.arg2 = 0;
				message.obj = new GetMyMsgsMessage();
				for (int i = 0; i < re_GetMyMsgs.getMsgs().size(); i++) {
					GetMyMsgs mmsg = re_GetMyMsgs.getMsgs().get(i);
					item = LayoutInflater.from(Notify_ParentActivity.this)
							.inflate(R.layout.item_notify_parent, null);
					// The url TextView is filled only for a non-empty URL, and the review click
					// handlers read this text back.
					if (!TextUtils.isEmpty(mmsg.getUrl())) {
						((TextView) item.findViewById(R.id.url)).setText(mmsg
								.getUrl());
					}
					// Hints carry the ids that the click handlers read back
					((TextView) item.findViewById(R.id.teacher_name))
							.setText(mmsg.getRealname());
					((TextView) item.findViewById(R.id.notify_type))
							.setHint(mmsg.getUserid());
					((TextView) (item.findViewById(R.id.msg_content)))
							.setText(TextUtil.getShortText(mmsg.getContent(), 30));
					((TextView) item.findViewById(R.id.msg_content_total))
							.setText(mmsg.getContent());
					((TextView) item.findViewById(R.id.msg_content))
							.setHint(mmsg.getRelationid());
					((TextView) item.findViewById(R.id.msg_time))
							.setHint(mmsg.getTagid());
					((TextView) item.findViewById(R.id.msg_time)).setText(mmsg
							.getTime());
					if (mmsg.getState().equals("10")) {
					}
					// The first matching branch sets the label and icon. User "10000" is checked
					// before any tag, so its rows always get the system style. Click listeners are
					// attached only in the homework and review branches.
					if ("10000".equals(mmsg.getUserid())) {
						((TextView) item.findViewById(R.id.notify_type))
								.setText("系统消息");
						((ImageView) item.findViewById(R.id.type_img))
								.setImageResource(R.drawable.ic_system);
						((ImageView) item.findViewById(R.id.head_img))
								.setImageResource(R.drawable.head_system);
					} else if ("15".equals(mmsg.getTagid())) {
						((TextView) item.findViewById(R.id.notify_type))
								.setText("发布通知");
						((ImageView) item.findViewById(R.id.type_img))
								.setImageResource(R.drawable.ic_notice);
					} else if ((SelectClassActivity.H_PIC + "").equals(mmsg
							.getTagid())) {
						((TextView) item.findViewById(R.id.notify_type))
								.setText("提醒作业");
						((ImageView) item.findViewById(R.id.type_img))
								.setImageResource(R.drawable.ic_home_new_photo);
						// The homework id is read back from the clicked row's msg_content hint,
						// which was set above from getRelationid.
						item.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String hwid = ((TextView) v
										.findViewById(R.id.msg_content))
										.getHint().toString();
								HomeworkDetailV2Activity.show(
										Notify_ParentActivity.this, P_HOMEWORK,
										SelectClassActivity.H_PIC, hwid, app
												.getUserInfo().getUid());
							}
						});
					} else if ((SelectClassActivity.H_AUDIO + "").equals(mmsg
							.getTagid())) {
						((TextView) item.findViewById(R.id.notify_type))
								.setText("提醒作业");
						((ImageView) item.findViewById(R.id.type_img))
								.setImageResource(R.drawable.ic_home_new_audio);
						item.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String hwid = ((TextView) v
										.findViewById(R.id.msg_content))
										.getHint().toString();
								HomeworkDetailV2Activity.show(
										Notify_ParentActivity.this, P_HOMEWORK,
										SelectClassActivity.H_AUDIO, hwid,
										app.getUserInfo().getUid());
							}
						});
					} else if ((SelectClassActivity.H_VIDEO + "").equals(mmsg
							.getTagid())) {
						((TextView) item.findViewById(R.id.notify_type))
								.setText("提醒作业");
						((ImageView) item.findViewById(R.id.type_img))
								.setImageResource(R.drawable.ic_home_new_video);
						item.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String hwid = ((TextView) v
										.findViewById(R.id.msg_content))
										.getHint().toString();
								HomeworkDetailV2Activity.show(
										Notify_ParentActivity.this, P_HOMEWORK,
										SelectClassActivity.H_VIDEO, hwid, app
												.getUserInfo().getUid());
							}
						});
					} else if (mmsg.getTagid().equals("210")) {
						((TextView) item.findViewById(R.id.notify_type))
								.setText("点评作业");
						((ImageView) item.findViewById(R.id.type_img))
								.setImageResource(R.drawable.ic_home_new_photo);
						// Looks up a cached file for this user and homework. The cached path, or
						// an empty path if there is none, is passed along with the URL.
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String hwid = ((TextView) v
										.findViewById(R.id.msg_content))
										.getHint().toString();
								String userid = app.getUserInfo().getUid();
								FileCache fileCache = app.getFileCache(userid,
										hwid, "student");
								String path = "";
								String url = ((TextView) v
										.findViewById(R.id.url)).getText()
										.toString();
								if (fileCache != null) {
									path = fileCache.getPath();
								}
								PhotoPlayActivity.show(Notify_ParentActivity.this,
										PLAY, path, url, userid, hwid,
										"homework");
							}
						});
					} else if (mmsg.getTagid().equals("220")) {
						((TextView) item.findViewById(R.id.notify_type))
								.setText("点评作业");
						((ImageView) item.findViewById(R.id.type_img))
								.setImageResource(R.drawable.ic_home_new_audio);
						// Same cache lookup as the photo review, but opens the audio player with
						// extra empty arguments.
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String url = ((TextView) v
										.findViewById(R.id.url)).getText()
										.toString();
								String hwid = ((TextView) v
										.findViewById(R.id.msg_content))
										.getHint().toString();
								String userid = app.getUserInfo().getUid();
								FileCache fileCache = app.getFileCache(userid,
										hwid, "student");
								String path = "";
								if (fileCache != null) {
									path = fileCache.getPath();
								}
								AudioPlayActivity.show(Notify_ParentActivity.this,
										PLAY, path, url, userid, hwid,
										"homework", "", "", null);
							}
						});
					} else if (mmsg.getTagid().equals("230")) {
						((TextView) item.findViewById(R.id.notify_type))
								.setText("点评作业");
						((ImageView) item.findViewById(R.id.type_img))
								.setImageResource(R.drawable.ic_home_new_video);
						// Same cache lookup again, opening the video player.
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String url = ((TextView) v
										.findViewById(R.id.url)).getText()
										.toString();
								String hwid = ((TextView) v
										.findViewById(R.id.msg_content))
										.getHint().toString();
								String userid = app.getUserInfo().getUid();
								FileCache fileCache = app.getFileCache(userid,
										hwid, "student");
								String path = "";
								if (fileCache != null) {
									path = fileCache.getPath();
								}
								VideoPlayActivity.show(Notify_ParentActivity.this,
										PLAY, path, url, userid, hwid,
										"homework");
							}
						});
					}
					((GetMyMsgsMessage) message.obj).views.add(item);
					((GetMyMsgsMessage) message.obj).ids.add(mmsg.getId());
					((GetMyMsgsMessage) message.obj).states
							.add(mmsg.getState());
					((GetMyMsgsMessage) message.obj).urls.add(mmsg.getHead());
					((GetMyMsgsMessage) message.obj).times.add(mmsg.getTime());
					// Marks that at least one row was built.
					message.arg2 = 1;
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(Message result) {
			super.onPostExecute(result);
			dismissLoadingDlg();
			// An empty page is reported only when paging, and not for a failed request. An empty
			// load from the top shows the no_notify view instead.
			if (result.arg2 == 0 && result.arg1 == 1 && result.obj != null) {
				Toast.makeText(Notify_ParentActivity.this, "没有更多内容了", Toast.LENGTH_SHORT)
						.show();
			}
			// Delivers the result to handleMessage on the main thread, including the cases with no
			// rows, so the pull view's refresh state is always completed.
			handler.sendMessage(result);
		}
	}

	PullToRefreshView notify_PullToRefreshView = null;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == G_HEAD) {
				ImageAsyncTaskMessage m = (ImageAsyncTaskMessage) msg.obj;
				if (m == null) {
					return;
				}
				// Keeps the image's aspect ratio at the view's current width, multiplying before
				// dividing in integer arithmetic. Example: width 300 and a 200×100 drawable give a
				// height of 300*100/200 = 150.
				if (m.drawable != null) {
					int w = m.view.getWidth();
					ViewGroup.LayoutParams params = m.view.getLayoutParams();
					params.height = w * m.drawable.getIntrinsicHeight()
							/ m.drawable.getIntrinsicWidth();
					m.view.setLayoutParams(params);
					m.view.setImageDrawable(m.drawable);
				}
			} else if (msg.what == UPDATE) {
				// Ends whichever refresh animation started this load.
				if (msg.arg1 == 0) {
					notify_PullToRefreshView.onHeaderRefreshComplete();
				} else {
					notify_PullToRefreshView.onFooterRefreshComplete();
				}
				// The empty view appears only when a top load returned nothing and no rows are
				// shown yet.
				if (msg.arg1 == 0 && msg.arg2 == 0
						&& Notify_ParentActivity.this.ids.isEmpty()) {
					findViewById(R.id.no_notify).setVisibility(View.VISIBLE);
				}
				if (msg.arg2 == 1) {
					findViewById(R.id.no_notify).setVisibility(View.GONE);
					GetMyMsgsMessage m = (GetMyMsgsMessage) msg.obj;
					if (msg.arg1 == 0) {
						// Walks the page from last to first and inserts each row at index 0, so
						// the page keeps its response order at the top. Example: A,B,C inserts C,
						// then B gives B,C, then A gives A,B,C.
						for (int i = m.views.size() - 1; i >= 0; i--) {
							// lastdate is set only while it is still "0". The first top load
							// therefore sets it to the time of the page's last message, and later
							// top loads leave the cursor alone.
							if ("0".equals(lastdate)) {
								lastdate = m.times.get(i);
							}
							if (!Notify_ParentActivity.this.ids.contains(m.ids
									.get(i))) {
								Notify_ParentActivity.this.ids.add(m.ids.get(i));
								((LinearLayout) findViewById(R.id.items))
										.addView(m.views.get(i), 0);
								// A head image is requested only when the row has a head URL.
								if (!TextUtils.isEmpty(m.urls.get(i))) {
									ImageAsyncTask.loadWebImage(handler,
											G_HEAD,
											(ImageView) m.views.get(i)
													.findViewById(R.id.head_img),
											m.urls.get(i));
								}
							}

						}
					} else {
						// Appends rows in response order. lastdate follows the last newly added
						// row and becomes the cursor for the next footer load.
						for (int i = 0; i < m.views.size(); i++) {
							if (!Notify_ParentActivity.this.ids
									.contains(m.ids.get(i))) {
								lastdate = m.times.get(i);
								Notify_ParentActivity.this.ids.add(m.ids.get(i));
								((LinearLayout) findViewById(R.id.items))
										.addView(m.views.get(i));
								ImageAsyncTask.loadWebImage(handler, G_HEAD,
										(ImageView) m.views.get(i)
												.findViewById(R.id.head_img),
										m.urls.get(i));
							}
						}
					}
				}
			}
		}
	};
}
