/*
 * Shows a teacher's notices as a pull-to-refresh list grouped under day headers, loading pages by
 * a time cursor and deleting notices after a confirmation dialog. GetNotify starts
 * Task_LoadNotify, which fetches a page, builds the views off the main thread and posts an UPDATE
 * message that the handler attaches to the screen. The cursor lastdate and the open day group
 * lastdateView are shared between the background task and the handler, and they decide whether a
 * new page continues the last day or opens new headers. Deletion goes from Delete_Notify to the
 * dialog, then onActivityResult, then DeleteAsyncTask, then handler code 215, and ends by
 * reloading from the first page.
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
import net.fenrezo.shisheng.IxAsyncTask.DeleteAsyncTask;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.messages.DeleteMessage;
import net.fenrezo.shisheng.messages.GetNotifyMessage;
import net.fenrezo.shisheng.model.re.RE_GetMyNotices;
import net.fenrezo.shisheng.ui.PullToRefreshView;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.TextUtil;

public class Notify_TeacherActivity extends BaseActivity {

    App app;
    /**
     * Time text of the last notice loaded, sent as the cursor for the next page; "0" means start
     * from the newest.
     */
    public String lastdate = "0";
    /**
     * Inner item container of the last day header built, so a following page whose first notices
     * share that day appends to it instead of repeating the header.
     */
    public LinearLayout lastdateView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (App) getApplicationContext();
        setContentView(R.layout.ac_notify_teacher);
        notify_PullToRefreshView = (PullToRefreshView) findViewById(R.id.notify_pull);
        notify_PullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                GetNotify(lastdate);
            }
        });
        notify_PullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pulling the header always reloads from the start, and the handler then clears
                // the list because opt becomes 0.
                GetNotify("0");
            }
        });
        GetNotify("0");
    }

    PullToRefreshView notify_PullToRefreshView = null;
    Task_LoadNotify task_loadNotify = null;

    public void GetNotify(String time) {
        // Cancelling with interruption means AsyncTask skips onPostExecute for the old task, so
        // only the newest page reaches the handler.
        if (task_loadNotify != null && !task_loadNotify.isCancelled()) {
            task_loadNotify.cancel(true);
        }
        task_loadNotify = new Task_LoadNotify();
        task_loadNotify.execute(time);
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, Notify_TeacherActivity.class);
        // CLEAR_TOP reuses an instance already in the task and drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void Back_OnClick(View view) {
        setResult(RESULT_CANCELED);
        this.finish();
    }

    public void Click_Notify(View view) {
        // Each item stores its notice id as the hint of its name view rather than as text.
        String huifuID = ((TextView) view.findViewById(R.id.teacher_name)).getHint().toString();
        NotifyDetailActivity.show(this, D_NOTIFY, huifuID, app.getUserInfo().getUid());
    }

    /**
     * Swaps the short supporter line for the full one; the clicked view is hidden and its sibling
     * shown.
     */
    public void Show_Zan(View view) {
        view.setVisibility(view.GONE);
        ((View) view.getParent()).findViewById(R.id.zan_person_total).setVisibility(View.VISIBLE);
    }

    public void Hide_Zan(View view) {
        view.setVisibility(view.GONE);
        ((View) view.getParent()).findViewById(R.id.zan_person).setVisibility(View.VISIBLE);
    }

    public View delete_Notify_View;

    public void Delete_Notify(View view) {
        // The delete button's grandparent is the whole notice item, kept until the dialog result
        // arrives.
        delete_Notify_View = (View) view.getParent().getParent();
        DialogActivity.show(this, 212, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
    }

    private static final int UPDATE = 1;
    public static final int D_NOTIFY = 10;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 215) {
                DeleteMessage m = (DeleteMessage) msg.obj;
                // Only state "1" counts as success; other states leave the list untouched.
                if (m.result != null && m.result.getState().equals("1")) {
                    Message ms = TabbedActivity.main_handler.obtainMessage();
                    ms.obj = m;
                    ms.what = TabbedActivity.D_NOTIFYED;
                    TabbedActivity.main_handler.sendMessage(ms);
                    lastdateView = null;
                    lastdate = "0";
                    // Reloads with a task of its own rather than through GetNotify, so
                    // task_loadNotify is neither cancelled nor replaced.
                    new Task_LoadNotify().execute("0");
                }
            } else if (msg.what == UPDATE) {
                GetNotifyMessage m = (GetNotifyMessage) msg.obj;
                // opt 0 means a first-page load: the list is emptied and the empty notice shown,
                // then hidden again below if the page had items.
                if (m.opt == 0) {
                    ((LinearLayout) findViewById(R.id.items)).removeAllViews();
                    findViewById(R.id.no_notify).setVisibility(View.VISIBLE);
                }
                notify_PullToRefreshView.onFooterRefreshComplete();
                notify_PullToRefreshView.onHeaderRefreshComplete();
                // newdate stays "0" when the page was empty, so the cursor only moves when notices
                // arrived.
                if (!m.lastdate.equals("0")) {
                    lastdate = m.lastdate;
                }
                // old holds notices continuing the previous day; its tag is the day group that
                // existed when the page was requested.
                if (m.old.getChildCount() > 0) {
                    ((LinearLayout) m.old.getTag()).addView(m.old);
                }
                if (m.items.getChildCount() > 0) {
                    ((LinearLayout) findViewById(R.id.items)).addView(m.items);
                    findViewById(R.id.no_notify).setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 212 matches the request code given to the dialog; the notice is only deleted for result
        // code 2.
        if (requestCode == 212 && resultCode == 2 && delete_Notify_View != null) {
            // Disabling the item blocks repeated taps while the delete runs.
            delete_Notify_View.setEnabled(false);
            DeleteMessage m = new DeleteMessage();
            m.handler = handler;
            m.type = DeleteAsyncTask.DELETE_NOTIFY;
            m.item = delete_Notify_View;
            m.requestCode = 215;
            m.UserID = app.getUserInfo().getUid();
            m.TaskFileID = ((TextView) delete_Notify_View.findViewById(R.id.teacher_name)).getHint().toString();
            new DeleteAsyncTask().execute(m);
        }
    }


    private class Task_LoadNotify extends AsyncTask<String, String, GetNotifyMessage> {
        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected GetNotifyMessage doInBackground(String... params) {
            // params[0] is the cursor, "0" or the time of the last notice loaded.
            RE_GetMyNotices re_getMyNotices = API.getInstance().getGetMyNotices(app.getUserInfo().getUid(), params[0]);
            LinearLayout items = (LinearLayout) LayoutInflater.from(Notify_TeacherActivity.this).inflate(R.layout.item_base, null);
            LinearLayout old = (LinearLayout) LayoutInflater.from(Notify_TeacherActivity.this).inflate(R.layout.item_base, null);
            View date = null;
            String newdate = "0";
            // opt is 1 for a follow-on page, 0 for a first page and 2 when the request returned
            // nothing.
            int opt = 1;
            if (re_getMyNotices == null) {
                // A failed request leaves the list, the cursor and the day group as they are.
                opt = 2;
            } else if (params[0].equals("0")) {
                opt = 0;
                // Clearing the group here keeps a first page from merging into headers that the
                // handler is about to remove.
                lastdateView = null;
            }
            // The day group on screen when this page was requested.
            LinearLayout group = lastdateView;
            int count = 0;
            if (re_getMyNotices != null) {
                count = re_getMyNotices.getMyNoticeses().size();
                for (int i = 0; i < re_getMyNotices.getMyNoticeses().size(); i++) {
                    View item = LayoutInflater.from(Notify_TeacherActivity.this).inflate(R.layout.item_notify, null);
                    ((TextView) item.findViewById(R.id.teacher_name)).setText(re_getMyNotices.getMyNoticeses().get(i).getRealname());
                    ((TextView) item.findViewById(R.id.teacher_name)).setHint(re_getMyNotices.getMyNoticeses().get(i).getId());
                    ((TextView) item.findViewById(R.id.notify_content)).setText(TextUtil.getShortText(re_getMyNotices.getMyNoticeses().get(i).getContent(), 30));
                    ((TextView) item.findViewById(R.id.zan_person)).setText(TextUtil.getNameByNum(re_getMyNotices.getMyNoticeses().get(i).getSupportlist(), 3, false, re_getMyNotices.getMyNoticeses().get(i).getSupportnum()));
                    ((TextView) item.findViewById(R.id.zan_person_total)).setText(TextUtil.getNameByNum(re_getMyNotices.getMyNoticeses().get(i).getSupportlist(), 0, true, re_getMyNotices.getMyNoticeses().get(i).getSupportnum()));
                    item.findViewById(R.id.btn_zan).setVisibility(View.GONE);
                    item.findViewById(R.id.btn_zan_un).setVisibility(View.GONE);
                    ((TextView) item.findViewById(R.id.to_someone)).setText(TextUtil.getClassName(re_getMyNotices.getMyNoticeses().get(i).getGradeclassname()));
                    ((TextView) item.findViewById(R.id.to_someone)).setHint(re_getMyNotices.getMyNoticeses().get(i).getGradeclass());
                    // A notice joins the old group when its time text, up to the first space,
                    // matches that of the cursor and a group is on screen. For example, with a
                    // cursor of "X 09:00", a notice timed "X 08:00" goes into old, while "Y 17:00"
                    // gets a header of its own.
                    if ((lastdate != null && !lastdate.equals("0")) && (group != null && re_getMyNotices.getMyNoticeses().get(i).getTime().startsWith(lastdate.substring(0, lastdate.indexOf(" "))))) {
                        old.addView(item);
                    } else {
                        // A header is made for the first new notice, then whenever the day part
                        // differs from that of the previous notice; date is null on the first
                        // pass, so newdate is never cut while it is still "0".
                        if ((date == null) || (!re_getMyNotices.getMyNoticeses().get(i).getTime().startsWith(newdate.substring(0, newdate.indexOf(" "))))) {
                            date = LayoutInflater.from(Notify_TeacherActivity.this).inflate(R.layout.item_layout_base, null);
                            ((TextView) date.findViewById(R.id.time_day)).setText(re_getMyNotices.getMyNoticeses().get(i).getDay());
                            ((TextView) date.findViewById(R.id.time_moth)).setText(re_getMyNotices.getMyNoticeses().get(i).getMoth() + "月");
                            items.addView(date);
                            // Always points at the newest header, ready for the next page's
                            // continuation check.
                            lastdateView = (LinearLayout) date.findViewById(R.id.items);
                        }
                        ((LinearLayout) date.findViewById(R.id.items)).addView(item);
                    }
                    // Ends holding the last notice's time, which becomes the next cursor.
                    newdate = re_getMyNotices.getMyNoticeses().get(i).getTime();
                }
            }
            GetNotifyMessage msg = new GetNotifyMessage();
            // The tag carries the target group to the handler, because old is only attached on the
            // main thread.
            old.setTag(group);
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
            // Only a follow-on page with zero notices gets the no-more-content toast; a failed or
            // first load does not.
            if (result.opt == 1 && result.n == 0) {
                Toast.makeText(Notify_TeacherActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
            }
            Message msg =
                    handler.obtainMessage();
            msg.what = UPDATE;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }



}
