/*
 * Shows the signed-in user's own personal notices in a pull-to-refresh list, grouped under day
 * headers. A header pull reloads from cursor "0", and a footer pull fetches the next page from
 * `lastdate`. `GetNotify` starts a `Task_LoadNotify`, which fetches a page and inflates its rows
 * in the background, then packs them into a `GetNotifyMessage`. `handler` attaches those views and
 * moves the shared cursor (`lastdate`) and the open day group (`lastdateView`) forward. Rows from
 * a new page that fall on the same day as the cursor are appended to the existing day group
 * instead of getting a second header.
 */
package net.fenrezo.shisheng.Activity.Notify;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.GetNotifyMessage;
import net.fenrezo.shisheng.model.GetMyMsgs;
import net.fenrezo.shisheng.model.re.RE_GetMyMsgs;
import net.fenrezo.shisheng.ui.PullToRefreshView;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.TextUtil;

public class Message_TeacherActivity extends BaseActivity {
	/**
	 * Application object, read in the background task for the current user's id.
	 */
	App app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (App) getApplicationContext();
		setContentView(R.layout.ac_notify_teacher);

		((TextView) findViewById(R.id.tv_title)).setText("我发布的个人通知");
		notify_PullToRefreshView = (PullToRefreshView)findViewById(R.id.notify_pull);
		notify_PullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Loads the next page, using the time of the last message shown as the cursor.
				GetNotify(lastdate);
			}
		});
		notify_PullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Reloads from the start; the handler then clears the list because the cursor is
				// "0".
				GetNotify("0");
			}
		});
		GetNotify("0");
	}
	private static final int UPDATE = 1;
	public static final int D_NOTIFY = 10;
	/**
	 * Paging cursor: the time string of the last message received, or "0" before any data. Its
	 * date part is taken as the text before the first space, so a value without a space would make
	 * `substring(0, -1)` throw during paging.
	 */
	public String lastdate = "0";
	/**
	 * Inner `items` container of the last day group on screen; null before the first page and
	 * after a reload.
	 */
	public LinearLayout lastdateView = null;
	PullToRefreshView notify_PullToRefreshView = null;
	Task_LoadNotify task_loadNotify = null;
	/**
	 * Cancels a task that is still running so only the newest request delivers a result; a
	 * cancelled `AsyncTask` does not reach `onPostExecute`.
	 */
	public void GetNotify(String time){
		if(task_loadNotify!=null && !task_loadNotify.isCancelled()){
			task_loadNotify.cancel(true);
		}
		task_loadNotify = new Task_LoadNotify();
		task_loadNotify.execute(time);
	}
	
	private class Task_LoadNotify extends
			AsyncTask<String, String, GetNotifyMessage> {

		/**
		 * Captured on the UI thread before the task starts, so the background code knows whether a
		 * day group exists to continue.
		 */
		private boolean hasGroup;

		@Override
		protected void onPreExecute() {
			hasGroup = lastdateView != null;
			displayLoadingDlg("加载中...");
			super.onPreExecute();
		}

		@Override
		protected GetNotifyMessage doInBackground(String... params) {
			// Passes the user id, a fixed "5" and the cursor to the request; a null reply is
			// treated as a failed request.
			String id = app.getUserInfo().getUid();
			RE_GetMyMsgs re_getMyMsgs = API.getInstance()
					.getGetMyMsgs(id, "5", params[0]);
			// `items` collects new day groups, while `old` collects rows that continue the day
			// group already on screen.
			LinearLayout items = (LinearLayout) LayoutInflater.from(
					Message_TeacherActivity.this)
					.inflate(R.layout.item_base, null);
			LinearLayout old = (LinearLayout) LayoutInflater.from(
					Message_TeacherActivity.this)
					.inflate(R.layout.item_base, null);
	
			// `date` is the day group being filled in this page, and `newdate` is the time of the
			// previous row, used to detect a day change.
			View date = null;
			String newdate = "0";
			int opt=1;
			// A cursor of "0" means reload (opt 0); the handler drops the remembered day group
			// because the list will be rebuilt.
			if (re_getMyMsgs == null) {
				// A failed request leaves the list and the cursor as they are.
				opt = 2;
			} else if(params[0].equals("0")){
				opt = 0;
			}
			int count=0;
			if (re_getMyMsgs != null) {
				count = re_getMyMsgs.getMsgs().size();
				for (int i = 0; i < re_getMyMsgs.getMsgs().size(); i++) {
					GetMyMsgs msgs = (GetMyMsgs) re_getMyMsgs.getMsgs().get(i);
					View item = LayoutInflater.from(
							Message_TeacherActivity.this).inflate(
							R.layout.item_notify, null);
					((TextView) item.findViewById(R.id.teacher_name))
							.setText(msgs.getRealname());
					((TextView) item.findViewById(R.id.teacher_name))
							.setHint(msgs.getId());
					((TextView) item.findViewById(R.id.notify_content))
							.setText(TextUtil.getShortText(msgs.getContent(), 30));
					((TextView) item.findViewById(R.id.notify_content))
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									view.setVisibility(View.GONE);

									((View) view.getParent())
											.findViewById(
													R.id.notify_content_detail)
											.setVisibility(View.VISIBLE);

								}
							});
					((TextView) item.findViewById(R.id.notify_content_detail))
							.setText(msgs.getContent());
					item.findViewById(R.id.notify_content_detail)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									view.setVisibility(View.GONE);

									((View) view.getParent())
											.findViewById(R.id.notify_content)
											.setVisibility(View.VISIBLE);

								}
							});
					((TextView) item.findViewById(R.id.zan_person))
							.setVisibility(View.GONE);
					item.findViewById(R.id.notify_delete).setVisibility(
							View.GONE);
					item.findViewById(R.id.btn_zan).setVisibility(View.GONE);
					item.findViewById(R.id.btn_zan_un).setVisibility(View.GONE);
					((TextView) item.findViewById(R.id.to_someone))
							.setText(TextUtil.getClassName(msgs.getRecipientname()) );
					((TextView) item.findViewById(R.id.to_someone))
							.setHint(msgs.getRecipentid());
					item.findViewById(R.id.show_all).setVisibility(View.GONE);

					// Only while paging: a row whose time starts with the cursor's date part goes
					// into `old`, to be appended under the existing header rather than a duplicate
					// one.
					if (params[0] != null && !params[0].equals("0") && hasGroup
							&& msgs.getTime().startsWith(params[0].substring(0, params[0].indexOf(" ")))) {
						// 如果加载更多时时间跟刷新时时间相同 加到刷新时的list里面
						old.addView(item);
					} else {
						// Same date part as the previous row in this page means the same day
						// group; otherwise a new header is built from the row's day and month.
						if (date != null
								&& msgs.getTime().startsWith(
										newdate.substring(0,
												newdate.indexOf(" ")))) {
							// 更新时日期是同一天
							((LinearLayout) date.findViewById(R.id.items))
									.addView(item);
						} else {
							// 跟刷新时日期不是同一天
							date = LayoutInflater.from(
									Message_TeacherActivity.this).inflate(
									R.layout.item_layout_base, null);
							((TextView) date.findViewById(R.id.time_day))
									.setText(msgs.getDay());
							((TextView) date.findViewById(R.id.time_moth))
									.setText(msgs.getMoth() + "月");
							items.addView(date);
							((LinearLayout) date.findViewById(R.id.items))
									.addView(item);
						}
					}
					// After the loop this holds the last row's time and becomes the next cursor;
					// it stays "0" if the page was empty.
					newdate = msgs.getTime();
				}
			}
			GetNotifyMessage msg = new GetNotifyMessage();
			msg.old = old;
			msg.items = items;
			msg.lastdate = newdate;
			msg.opt = opt;
			msg.n = count;
			return msg;
		}

		@Override
		protected void onPostExecute(GetNotifyMessage result) {
			super.onPostExecute(result);
			dismissLoadingDlg();

			// `opt` 1 only for a successful paging request, so an empty page there means the end
			// of the list was reached.
			if (result.opt == 1 && result.n==0) {// 加载更多时count==0
				Toast.makeText(Message_TeacherActivity.this,
						 "没有更多内容了", Toast.LENGTH_SHORT).show();
			}

			// Hands the result to `handler`, which performs all changes to the displayed list.
			Message msg = handler.obtainMessage();
			msg.what = UPDATE;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE:
				GetNotifyMessage m = (GetNotifyMessage) msg.obj;
				// A reload clears the list and forgets the open day group; the empty placeholder
				// stays visible unless new day groups arrive below.
				if (m.opt == 0) {
					((LinearLayout) findViewById(R.id.items)).removeAllViews();
					lastdateView = null;
					findViewById(R.id.no_notify).setVisibility(View.VISIBLE);
				}
				// Both indicators are completed whichever pull started the load.
				notify_PullToRefreshView.onFooterRefreshComplete();
				notify_PullToRefreshView.onHeaderRefreshComplete();
				
				// An empty page keeps the old cursor, so the next footer pull retries from the
				// same point.
				if (!m.lastdate.equals("0"))
					lastdate = m.lastdate;
				// `old` can only have rows when `lastdateView` was non-null at task start, which
				// is what keeps this call from hitting null.
				if (m.old.getChildCount() > 0) {
					lastdateView.addView(m.old);
				}
				if (m.items.getChildCount() > 0) {
					((LinearLayout) findViewById(R.id.items))
							.addView(m.items);
					// Remembers the last day group's inner container so the next page can keep
					// adding to it.
					lastdateView = (LinearLayout) m.items.getChildAt(
							m.items.getChildCount() - 1).findViewById(R.id.items);
					findViewById(R.id.no_notify).setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	public static void show(Context context) {
		Intent intent = new Intent(context, Message_TeacherActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public void Back_OnClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public View delete_Notify_View;

	public void Delete_Notify(View view) {
		// Keeps the row two levels above the tapped view, then asks for confirmation through
		// `DialogActivity` with request code 212.
		delete_Notify_View = (View) view.getParent().getParent();
		DialogActivity.show(Message_TeacherActivity.this, 212,
				"删除确认", "", "你真的要删除吗？", "取消", -1,
				"删除", -1);
	}

	public void Click_Notify(View view) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
}
