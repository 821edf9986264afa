/*
 * Shows a paged list of posts fetched from the API for the current user's school and user type,
 * with pull-to-refresh at both ends. GetWeibos cancels any running Task_LoadWeibos and starts a
 * new one with a time cursor. The task builds each row view in doInBackground and packs rows and
 * models into a GetWeijiaoyuMessage. onPostExecute then either rebuilds the list (cursor "0") or
 * appends the next page, recording models in weibos and moving lastdate_micro_teach. Row images
 * load through ImageAsyncTask, which posts results with code 103 back to handler, which scales
 * each image to its view's width.
 */
package net.fenrezo.shisheng.Activity.Weibos;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTaskMessage;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.GetWeijiaoyuMessage;
import net.fenrezo.shisheng.model.GetWeiJiaoYu;
import net.fenrezo.shisheng.model.re.RE_GetWeiJiaoYu;
import net.fenrezo.shisheng.ui.PullToRefreshView;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.DateUtils;

public class WeibosForTeacherActivity extends BaseActivity
{

	/**
	 * Cast from the application context; supplies the user info sent with each request and the
	 * shared imgCache used by handler.
	 */
	App app;
	PullToRefreshView micro_teach_PullToRefreshView = null;
	/**
	 * Paging cursor passed to the API. "0" asks for the first page; otherwise it holds the time
	 * string of a row already shown, so a footer refresh loads what comes after it.
	 */
	public String lastdate_micro_teach = "0";

	/**
	 * Models keyed by post id. Rows whose id is already here are not added again, and
	 * WeibosItem_OnClick looks up the opened post here.
	 */
	private HashMap<String, GetWeiJiaoYu> weibos = new HashMap<String, GetWeiJiaoYu>();
	/**
	 * At most one load runs at a time, because GetWeibos cancels the previous task before starting
	 * another.
	 */
	private Task_LoadWeibos loadWeibos = null;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_weibos);

		app = (App) getApplicationContext();

		micro_teach_PullToRefreshView = (PullToRefreshView) findViewById(R.id.micro_teach_pull);
		micro_teach_PullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
				{
					@Override
					public void onHeaderRefresh(PullToRefreshView view)
					{
						// A header pull always restarts from "0", which marks the result as new so
						// the whole list is rebuilt.
						GetWeibos("0");
					}
				});
		micro_teach_PullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
				{
					@Override
					public void onFooterRefresh(PullToRefreshView view)
					{
						// A footer pull continues from the time of the last row appended.
						GetWeibos(lastdate_micro_teach);
					}
				});

		GetWeibos("0");
	}

	public static void show(Context context)
	{
		Intent intent = new Intent(context, WeibosForTeacherActivity.class);
		// With CLEAR_TOP, an instance already in the task is brought forward and the activities
		// above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	// 查看微教育点击操作
	public void WeibosItem_OnClick(View view)
	{
		// The id is read from the hidden weibos_id text that doInBackground writes into each row,
		// so the clicked row maps back to its model in weibos.
		String id = ((TextView) view.findViewById(R.id.weibos_id)).getText()
				.toString();
		WeibosActivity.show(this, weibos.get(id));
	}

	// 图片加载完成后按宽度等比缩放显示
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Only code 103, the code passed to loadWebImage, is handled. onDestroy sets handler
			// to null, so results arriving after destroy are dropped.
			if ((msg.what == 103) && (handler != null))
			{
				ImageAsyncTaskMessage m = (ImageAsyncTaskMessage) msg.obj;
				if ((m != null) && (m.drawable != null))
				{
					int w = m.view.getWidth();
					ViewGroup.LayoutParams params = m.view.getLayoutParams();
					// Height is scaled to keep the aspect ratio at the view's current width, e.g.
					// a 400x300 drawable in an 800 px wide view gets height 300*800/400 = 600.
					// Integer division truncates.
					params.height = (m.drawable.getIntrinsicHeight() * w)
							/ m.drawable.getIntrinsicWidth();
					m.view.setLayoutParams(params);
					m.view.setImageDrawable(m.drawable);
					// Drawables are cached by URL and the first one stored is kept; the bitmap
					// branch below scales the same way but adds nothing to the cache.
					if (!app.imgCache.containsKey(m.url))
					{
						app.imgCache.put(m.url, m.drawable);
					}
				}
				else if ((m != null) && (m.bitmap != null))
				{
					int w = m.view.getWidth();
					ViewGroup.LayoutParams params = m.view.getLayoutParams();
					params.height = (m.bitmap.getHeight() * w)
							/ m.bitmap.getWidth();
					m.view.setLayoutParams(params);
					m.view.setImageBitmap(m.bitmap);
				}
			}
		}
	};

	// 退出
	public void Back_OnClick(View view)
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	// 获取微教育信息
	protected void GetWeibos(String time)
	{
		// A cancelled AsyncTask skips onPostExecute, so only the newest request updates the list
		// and the refresh indicators.
		if ((loadWeibos != null) && !loadWeibos.isCancelled())
		{
			loadWeibos.cancel(true);
		}
		loadWeibos = new Task_LoadWeibos();
		loadWeibos.execute(time);
	}

	private class Task_LoadWeibos extends
			AsyncTask<String, String, GetWeijiaoyuMessage>
	{
		@Override
		protected void onPreExecute()
		{
			displayLoadingDlg("加载中...");
			super.onPreExecute();
		}

		@Override
		protected GetWeijiaoyuMessage doInBackground(String... strings)
		{
			// The request is filtered by the user's school id and user type; strings[0] is the
			// cursor.
			RE_GetWeiJiaoYu re_getWeiJiaoYu = API
					.getInstance()
					.getWeiJiaoYu(
							app.getUserInfo().getSchoolid(),
							app.getUserInfo().getUsertype(),
							strings[0], "");

			GetWeijiaoyuMessage getWeijiaoyuMessage = null;

			// For cursor "0" the message exists even if nothing comes back, so onPostExecute can
			// show the empty placeholder. For any other cursor the message is created only when at
			// least one row arrives, and a null result means no more content.
			if ("0".equals(strings[0]))
			{
				getWeijiaoyuMessage = new GetWeijiaoyuMessage();
				getWeijiaoyuMessage.isnew = true;
			}

			if (re_getWeiJiaoYu != null)
			{
				List<GetWeiJiaoYu> weijiaoyus = re_getWeiJiaoYu.getList();
				for (int i = 0; i < weijiaoyus.size(); i++)
				{
					if (getWeijiaoyuMessage == null)
					{
						getWeijiaoyuMessage = new GetWeijiaoyuMessage();
					}
					GetWeiJiaoYu weijiaoyu = weijiaoyus.get(i);

					// Each row view is inflated and filled here, on the task's thread, before
					// being handed to onPostExecute.
					View item = LayoutInflater.from(WeibosForTeacherActivity.this)
							.inflate(R.layout.item_weibos, null);
					((TextView) item.findViewById(R.id.weibos_time))
							.setText(DateUtils.FormateDate(weijiaoyu.getTime()));
					((TextView) item.findViewById(R.id.weibos_title))
							.setText(weijiaoyu.getTitle());
					((TextView) item.findViewById(R.id.weibos_id))
							.setText(weijiaoyu.getId());
					((TextView) item.findViewById(R.id.weibos_date))
							.setText(DateUtils.formatDate1(weijiaoyu.getTime()));
					String contentstring = weijiaoyu.getContent();
					// Entities are unescaped before the paragraph tags are stripped, so escaped
					// markup is removed as well, e.g. "&lt;p&gt;Hi&lt;/p&gt;" becomes "Hi" before
					// Html.fromHtml renders the rest.
					contentstring = contentstring.replace("&quot;", "\"");
					contentstring = contentstring.replace("&lt;", "<");
					contentstring = contentstring.replace("&gt;", ">");
					contentstring = contentstring.replace("<p>", "");
					contentstring = contentstring.replace("</p>", "");
					((TextView) item.findViewById(R.id.weibos_info))
							.setText(Html.fromHtml(contentstring));

					// items is keyed by id, while ids, times and weijiaoyus are parallel lists
					// filled in the same order. onPostExecute relies on index i meaning the same
					// post in all three.
					getWeijiaoyuMessage.items.put(weijiaoyu.getId(), item);
					getWeijiaoyuMessage.ids.add(weijiaoyu.getId());
					getWeijiaoyuMessage.times.add(weijiaoyu.getTime());
					getWeijiaoyuMessage.weijiaoyus.add(weijiaoyu);
				}
			}
			return getWeijiaoyuMessage;
		}

		@Override
		protected void onPostExecute(GetWeijiaoyuMessage m)
		{
			super.onPostExecute(m);
			dismissLoadingDlg();
			// Both indicators are completed because the task does not record which pull started
			// it.
			micro_teach_PullToRefreshView.onFooterRefreshComplete();
			micro_teach_PullToRefreshView.onHeaderRefreshComplete();

			if (m == null)
			{
				Toast.makeText(WeibosForTeacherActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The placeholder is hidden first and shown again only for a new load that
				// returned no rows.
				findViewById(R.id.no_weibo).setVisibility(View.GONE);
				if (m.isnew && (m.weijiaoyus.size() == 0))
				{
					findViewById(R.id.no_weibo).setVisibility(View.VISIBLE);
				}
				else if (m.isnew)
				{
					// A new load discards the previous rows, models and cursor before rebuilding.
					weibos.clear();
					((LinearLayout) findViewById(R.id.items)).removeAllViews();
					lastdate_micro_teach = "0";
					// Walks the list backwards and inserts each row at the top, so the screen
					// keeps the list order: for ids [a,b,c], c goes in first, then b above it,
					// then a gives a,b,c.
					for (int i = m.ids.size() - 1; i >= 0; i--)
					{
						if (!weibos.containsKey(m.ids.get(i)))
						{
							weibos.put(m.ids.get(i), m.weijiaoyus.get(i));
							View item = m.items.get(m.ids.get(i));
							if (item != null)
							{
								// The cursor is taken only while it still holds "0", from the
								// first row added here, normally the last list entry. It is
								// reset to "0" above, so each header refresh takes it anew.
								if (lastdate_micro_teach.equals("0"))
								{
									lastdate_micro_teach = m.times.get(i);
								}
								((LinearLayout) findViewById(R.id.items))
										.addView(item, 0);
								// An empty image URL hides the image view. Otherwise the image is
								// fetched with the extra key "web_" plus the post id, which the
								// footer branch below does not pass.
								if (m.weijiaoyus.get(i).getImageurl()
										.equals(""))
								{
									item.findViewById(R.id.weibos_image)
											.setVisibility(View.GONE);
								}
								else
								{
									ImageAsyncTask.loadWebImage(
											handler,
											103,
											(ImageView) item
													.findViewById(R.id.weibos_image),
											m.weijiaoyus.get(i).getImageurl(),
											"web_" + m.weijiaoyus.get(i).getId());
								}
							}
						}
					}
				}
				else
				{
					// The next page starts after the cursor, so every row is added. Rows are appended
					// and the cursor moves to each added row's time, ending at the last one.
					for (int i = 0; i < m.ids.size(); i++)
					{
						// An id already on screen, e.g. from overlapping pages, is skipped so no
						// row appears twice.
						if (!weibos.containsKey(m.ids.get(i)))
						{
							weibos.put(m.ids.get(i), m.weijiaoyus.get(i));
							View item = m.items.get(m.ids.get(i));
							if (item != null)
							{
								((LinearLayout) findViewById(R.id.items))
										.addView(item);
								lastdate_micro_teach = m.times.get(i);
								if (m.weijiaoyus.get(i).getImageurl()
										.equals(""))
								{
									item.findViewById(R.id.weibos_image)
											.setVisibility(View.GONE);
								}
								else
								{
									ImageAsyncTask.loadWebImage(
											handler,
											103,
											(ImageView) item
													.findViewById(R.id.weibos_image),
											m.weijiaoyus.get(i).getImageurl());
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Nulling handler first makes handleMessage ignore image results that arrive after
		// destroy.
		handler = null;

		// Cancelling stops onPostExecute from touching views of the destroyed activity.
		if ((loadWeibos != null) && !loadWeibos.isCancelled())
		{
			loadWeibos.cancel(true);
		}

		super.onDestroy();

	}
}
