/*
 * Renders one submitted answer: name, time, file size styled by the task's type, support (zan)
 * names, the dianping text, and the buttons the current user may use. Create inflates item_answer
 * and calls setData, which runs init once to look up the children and bind click handlers. The zan
 * and unzan buttons start Task_ZanOrUn, which calls the server and redraws the support views from
 * the reply. Delete runs Task_Delete, which removes this view from its parent on success. Taps on
 * the delete and dianping texts are only forwarded to AnswerViewListener, which decides what
 * follows.
 */
package net.fenrezo.shisheng.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.GetTaskDetail;
import net.fenrezo.shisheng.model.Usertasks;
import net.fenrezo.shisheng.model.re.RE_SetSupport;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.TextUtil;

public class AnswerView extends LinearLayout {

    /**
     * Inflating with a null root means the layout's root element must itself be an AnswerView for
     * the cast to succeed, and the view has no layout params until a parent adds it.
     */
    public static AnswerView Create(Context context, Usertasks task, GetTaskDetail task_detail) {
        AnswerView v = (AnswerView) LayoutInflater.from(context).inflate(R.layout.item_answer, null);
        v.setData(task, task_detail);
        return v;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerView(Context context) {
        this(context, null);
    }

    /**
     * onDelete fires when the delete text is tapped, and onDianping when the dianping text is
     * tapped.
     */
    public interface AnswerViewListener {
        void onClick(AnswerView v);

        void onDelete(AnswerView v);

        void onDianping(AnswerView v);
    }

    public void setAnswerViewListener(AnswerViewListener listener) {
        this.answerViewListener = listener;
    }

    AnswerViewListener answerViewListener;

    /**
     * Guards init so the child lookup and listener binding happen once, on the first setData call;
     * until then the view fields below are null.
     */
    boolean isinited = false;

    ImageView head;
    TextView name;
    ImageButton btn_zan, btn_unzan, btn_dianpin;
    TextView dianpin, zan, zan_total;
    ImageView zan_ic;
    View zan_line;
    RelativeLayout frame_for_preview;
    TextView time, size;
    TextView del;

    Usertasks answer;

    /**
     * Must run after inflation, because findViewById only finds children that already exist.
     */
    protected void init() {
        //body
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        frame_for_preview = (RelativeLayout) findViewById(R.id.frame_for_preview);
        time = (TextView) findViewById(R.id.time);
        size = (TextView) findViewById(R.id.size);
        del = (TextView) findViewById(R.id.delete);

        btn_dianpin = (ImageButton) findViewById(R.id.btn_dianping);
        btn_unzan = (ImageButton) findViewById(R.id.btn_zan_un);
        btn_zan = (ImageButton) findViewById(R.id.btn_zan);
        dianpin = (TextView) findViewById(R.id.dianping);
        zan = (TextView) findViewById(R.id.zan_person);
        zan_total = (TextView) findViewById(R.id.zan_person_total);
        zan_ic = (ImageView) findViewById(R.id.zan_ic);
        zan_line = findViewById(R.id.zan_line);

        //bind
        btn_zan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" asks to zan, while unzan sends "2". onPreExecute disables both buttons,
                // which blocks repeat taps until the reply arrives.
                new Task_ZanOrUn().execute("1");
            }
        });

        btn_unzan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new Task_ZanOrUn().execute("2");
            }
        });

        // Tapping the short support text swaps it for the full one, and the handler below swaps
        // back, so at most one of the two is visible.
        zan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zan.setVisibility(View.GONE);
                zan_total.setVisibility(View.VISIBLE);
            }
        });

        zan_total.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zan.setVisibility(View.VISIBLE);
                zan_total.setVisibility(View.GONE);
            }
        });

        // This only notifies the listener; the view is removed only if Delete is later called and
        // the server answers with state "1".
        del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerViewListener != null) {
                    answerViewListener.onDelete(AnswerView.this);
                }
            }
        });

        dianpin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (answerViewListener != null) {
                    answerViewListener.onDianping(AnswerView.this);
                }
            }
        });

        isinited = true;
    }

    public void setData(Usertasks d, GetTaskDetail task) {
        // The current user's uid and usertype come from the App's user info and decide which
        // buttons are shown below.
        String userid = ((App) getContext().getApplicationContext()).getUserInfo().getUid();
        String usertype = ((App) getContext().getApplicationContext()).getUserInfo().getUsertype();

        if (!isinited)
            init();
        Resources res = getResources();

        //帖子数据
        answer = d;

        name.setText(answer.getUsername());
        time.setText(answer.getTime());

        if (!userid.equals(answer.getUserid()) && !usertype.equals("2"))
            del.setVisibility(View.GONE);
        else
            del.setVisibility(View.VISIBLE);

        //显示文件信息
        size.setText(FileUtil.getFileSize(Long.parseLong(answer.getFilesize())));
        // The type is compared as text, since H_PIC + "" turns the constant into its string form;
        // a type that matches none of the three keeps the layout's default styling. The filesize
        // above must parse as a long.
        if (task.getType().equals(SelectClassActivity.H_PIC + "")) {
            size.setBackgroundColor(Color.parseColor("#66d4f3"));
            size.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_photo_small), null, null, null);
        } else if (task.getType().equals(SelectClassActivity.H_AUDIO + "")) {
            size.setBackgroundColor(Color.parseColor("#fcbc4d"));
            size.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_audio_small), null, null, null);
        } else if (task.getType().equals(SelectClassActivity.H_VIDEO + "")) {
            size.setBackgroundColor(Color.parseColor("#f58c85"));
            size.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_video_small), null, null, null);
        }

        //[start]点评和赞数据

        //点赞信息
        if (answer.getSupportlist().equals("")) {
            zan_ic.setVisibility(View.GONE);
            zan.setVisibility(View.GONE);
            zan_total.setVisibility(View.GONE);
        } else {
            zan_ic.setVisibility(View.VISIBLE);
            zan.setVisibility(View.VISIBLE);
            zan_total.setVisibility(View.GONE);
        }
        // Both texts are filled even when hidden: zan gets getNameByNum with 2 and false,
        // zan_total with 0 and true, and the taps bound in init switch between them.
        zan.setText(TextUtil.getNameByNum(answer.getSupportlist(), 2, false, answer.getSupportnum()));
        zan_total.setText(TextUtil.getNameByNum(answer.getSupportlist(), 0, true, answer.getSupportnum()));

        //点评回复信息
        if (answer.getComment().equals("")) {
            dianpin.setVisibility(View.GONE);
        } else {
            dianpin.setVisibility(View.VISIBLE);
            // The prefix uses the task's realname, not the answer author's name.
            dianpin.setText(task.getRealname() + "老师点评：" + answer.getComment());
        }

        // This runs after both the support block and the dianping block so it sees their final
        // visibility; the divider shows only when the dianping text and a support text are both
        // visible.
        if (dianpin.getVisibility() == View.VISIBLE && (zan.getVisibility() == View.VISIBLE || zan_total.getVisibility() == View.VISIBLE))
            zan_line.setVisibility(View.VISIBLE);
        else
            zan_line.setVisibility(View.GONE);

        //[end]点评和赞数据


        //[start]点评操作

        //点赞按钮
        if (answer.getSupport().equals("1")) {
            // When support is "1", the unzan button replaces the zan button; any other value shows
            // zan.
            btn_zan.setVisibility(View.GONE);
            btn_unzan.setVisibility(View.VISIBLE);
        } else {
            btn_zan.setVisibility(View.VISIBLE);
            btn_unzan.setVisibility(View.GONE);
        }

        //点评按钮
        if (task.getUserid().equals(userid)) {
            // The dianping button is shown only to the user who owns the task.
            btn_dianpin.setVisibility(View.VISIBLE);
        } else {
            btn_dianpin.setVisibility(View.GONE);
        }


        //[end]点评操作

        //删除按钮
        if (answer.getUserid().equals(userid) || task.getUserid().equals(userid))
            del.setVisibility(View.VISIBLE);
        else
            del.setVisibility(View.GONE);
    }

    /**
     * This is the only call that starts removal; onDelete merely reaches the listener.
     */
    public void Delete() {
        new Task_Delete().execute();
    }

    /**
     * Disables this view while the request runs. On state "1" the view removes itself from its
     * parent, which must be a LinearLayout or the cast throws; any other state only re-enables the
     * view.
     */
    public class Task_Delete extends AsyncTask<String, String, Result> {
        @Override
        protected void onPreExecute() {
            AnswerView.this.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(String... strings) {
            // Deletes by the answer's taskfileid, sent with the current user's uid.
            return API.getInstance().getDelMyTaskAnswers(((App) AnswerView.this.getContext().getApplicationContext()).getUserInfo().getUid(), answer.getTaskfileid());
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            AnswerView.this.setEnabled(true);

            if (result.getState().equals("1")) {
                // remove from parent.
                ((LinearLayout) AnswerView.this.getParent()).removeView(AnswerView.this);
            }
        }
    }

    /**
     * Its single argument is "1" to zan or another value to unzan. It sends that value with the
     * current uid, a fixed "2" and the answer's taskfileid.
     */
    public class Task_ZanOrUn extends AsyncTask<String, String, RE_SetSupport> {

        boolean iszan = false;

        @Override
        protected void onPreExecute() {
            AnswerView.this.setEnabled(false);
            btn_zan.setEnabled(false);
            btn_unzan.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected RE_SetSupport doInBackground(String... strings) {
            // Set on the worker thread; AsyncTask makes fields set in doInBackground visible to
            // onPostExecute.
            iszan = "1".equals(strings[0]);
            return API.getInstance().getSetSupport(((App) AnswerView.this.getContext().getApplicationContext()).getUserInfo().getUid(), "2", answer.getTaskfileid(), strings[0]);
        }

        @Override
        protected void onPostExecute(RE_SetSupport result) {
            super.onPostExecute(result);

            //按钮
            if (iszan == true) {
                // The buttons swap only on state "1"; on failure the old button stays and is
                // re-enabled at the end.
                if (result.getState().equals("1")) {
                    btn_zan.setVisibility(View.GONE);
                    btn_unzan.setVisibility(View.VISIBLE);
                }
            } else {
                if (result.getState().equals("1")) {
                    btn_unzan.setVisibility(View.GONE);
                    btn_zan.setVisibility(View.VISIBLE);
                }
            }

            if (result.getState().equals("1")) {
                // The views are redrawn from the reply rather than from answer. An empty list
                // hides the icon, both texts and the divider.
                if (result.getSupportlist().equals("")) {
                    zan_ic.setVisibility(View.GONE);
                    zan.setVisibility(View.GONE);
                    zan_total.setVisibility(View.GONE);
                    zan_line.setVisibility(View.GONE);
                } else {
                    // The divider is only ever turned on here, when the dianping text is visible;
                    // otherwise it keeps its current state.
                    if (dianpin.getVisibility() == View.VISIBLE)
                        zan_line.setVisibility(View.VISIBLE);
                    zan_ic.setVisibility(View.VISIBLE);
                    zan.setVisibility(View.VISIBLE);
                    zan_total.setVisibility(View.GONE);
                }
                zan.setText(TextUtil.getNameByNum(result.getSupportlist(), 2, false, result.getSupportnum()));
                zan_total.setText(TextUtil.getNameByNum(result.getSupportlist(), 0, true, result.getSupportnum()));
            }
            // Re-enabled for every outcome, so a failed request does not leave the buttons locked.
            btn_zan.setEnabled(true);
            btn_unzan.setEnabled(true);
            AnswerView.this.setEnabled(true);
        }

    }

}
