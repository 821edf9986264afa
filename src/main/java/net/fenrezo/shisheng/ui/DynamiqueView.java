/*
 * Renders one feed post, a GetQuansV2, as a card. The card shows the author's name and avatar, the
 * HTML content, the time, a grid of preview images, a liker list and a comment list. A slide-in
 * action panel holds delete, like, unlike and comment buttons. setDate calls init to look up the
 * child views and reset the comment list, fills those views from the post, then starts two
 * AsyncTasks that fetch the avatar and the preview bitmaps and apply them on the UI thread. Button
 * taps close the action panel and then forward to the listeners registered through the setters,
 * passing this card or the tapped comment row. The layout's children must already exist before
 * setDate, because init looks each one up by id.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.Comments;
import net.fenrezo.shisheng.model.Files;
import net.fenrezo.shisheng.model.GetQuansV2;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.DisplayUtil;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.ImageUtils;
import net.fenrezo.shisheng.utils.TextUtil;

/**
 * Also acts as the listener for the slide-out animation, whose end is what finally hides the
 * action panel.
 */
public class DynamiqueView extends RelativeLayout implements Animation.AnimationListener {
    private GetQuansV2 quansV2;

    /**
     * Horizontal space, in pixels, subtracted from the screen width before the preview grid is
     * sized. It is set to 128.5dp only when the view is built with attributes, as during XML
     * inflation, so it stays 0 when built from code with attrs null.
     */
    private int _width = 0;

    /**
     * True from the start of a close animation until onAnimationEnd clears it.
     */
    private boolean isClosing = false;

    View main_pan = null;
    ImageView head = null;
    TextView name = null;
    TextView content = null;
    RelativeLayout frameLayout = null;
    TextView time = null;
    TextView delete = null;
    RelativeLayout zan = null;
    RelativeLayout unzan = null;
    RelativeLayout dianping = null;

    RelativeLayout margin = null;
    RelativeLayout content_margin = null;
    LinearLayout user_pan = null;
    RelativeLayout content_pan = null;
    ImageButton show_action = null;
    View action_pan = null;
    LinearLayout comments = null;
    TextView zan_person = null;
    TextView zan_person_total = null;

    ImageView icon = null;

    private OnClickListener delete_OnClick = null;
    private OnClickListener zan_OnClick = null;
    private OnClickListener unzan_OnClick = null;
    private OnClickListener dianping_OnClick = null;
    private OnClickListener comment_OnClick = null;

    private OnClickListener actioning = null;
    private OnClickListener onClick = null;

    View zan_ic = null;
    View zan_line = null;
    View info_layout = null;

    /**
     * Comment row views keyed by comment id. The map is used to replace or remove a comment's row,
     * and its size tells resetLine whether any comments exist.
     */
    private HashMap<String, CommentView> commentsHashMap = new HashMap<String, CommentView>();

    /**
     * Files of the preview images keyed by ffid, so the key of a tapped KeyImageView resolves back
     * to its Files in the click handler.
     */
    private HashMap<String, Files> previewFiles = new HashMap<String, Files>();

    /**
     * Screen size from DisplayUtil, read in init; its x is the width the preview grid is sized
     * from.
     */
    Point p = null;

    Animation animation_right_in = null;
    Animation animation_right_out = null;

    /**
     * start_time is when the last close animation was started and end_time when one last finished;
     * hide_Action compares them to tell a stalled close from one still running.
     */
    private long start_time = 0L, end_time = 0L;

    /**
     * Whether the post has any likers; together with the comment count it decides whether the
     * separator line shows.
     */
    private boolean hasSupport = false;

    /**
     * Sets _width only when attrs is non-null; the one- and two-argument constructors both end up
     * here.
     */
    public DynamiqueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (null != attrs && _width == 0) {
            _width = DisplayUtil.dip2px(getContext(), 128.5f);

        }


    }

    public DynamiqueView(Context context) {
        this(context, null);

    }

    public DynamiqueView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public void setActioning(OnClickListener l) {
        actioning = l;
    }

    /**
     * Loads the slide animations, finds every child view and wires its click handlers, then hides
     * the action panel and empties the comment list and its id map. It must run before any method
     * that touches the child views. setDate calls it first, so a card rebound to another post
     * starts with no comment rows and a closed panel. Only the slide-out animation gets this view
     * as its listener, so only closing reaches onAnimationEnd.
     */
    public void init() {
        animation_right_in = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_right_in);
        animation_right_out = AnimationUtils.loadAnimation(getContext(),
                R.anim.push_right_out);
        animation_right_out.setAnimationListener(this);
        head = (ImageView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.user_name);
        content = (TextView) findViewById(R.id.content);
        icon = (ImageView) findViewById(R.id.icon_notify);
        frameLayout = (RelativeLayout) findViewById(R.id.frame_for_preview);

        time = (TextView) findViewById(R.id.time);

        comments = (LinearLayout) findViewById(R.id.comments);

        delete = (TextView) findViewById(R.id.delete);
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                on_delete();

            }
        });

        zan = (RelativeLayout) findViewById(R.id.action_zan);
        zan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                on_zan();

            }
        });
        unzan = (RelativeLayout) findViewById(R.id.action_unzan);
        unzan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                on_unzan();

            }
        });
        dianping = (RelativeLayout) findViewById(R.id.action_comment);
        dianping.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                on_dianping();

            }
        });

        zan_person = (TextView) findViewById(R.id.zan_person);
        zan_person_total = (TextView) findViewById(R.id.zan_person_total);
        // The two liker labels stand in for each other on tap: tapping the short one hides it and
        // shows the full one, and the reverse. Either tap also closes the action panel.
        zan_person.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                arg0.setVisibility(View.GONE);
                zan_person_total.setVisibility(View.VISIBLE);
                hide_Action();

            }
        });

        zan_person_total.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                arg0.setVisibility(View.GONE);
                zan_person.setVisibility(View.VISIBLE);
                hide_Action();

            }
        });

        info_layout = findViewById(R.id.info_layout);
        zan_ic = findViewById(R.id.zan_ic);
        zan_line = findViewById(R.id.zan_line);

        margin = (RelativeLayout) findViewById(R.id.dynamique_action_margin);
        user_pan = (LinearLayout) findViewById(R.id.user_pan);
        content_pan = (RelativeLayout) findViewById(R.id.content_pan);
        show_action = (ImageButton) findViewById(R.id.btn_action_show);
        // Opens or closes the action panel depending on whether it is visible right now.
        show_action.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (action_pan.getVisibility() == View.VISIBLE) {
                    hide_Action();
                } else {
                    show_Action();
                }

            }
        });
        content_margin = (RelativeLayout) findViewById(R.id.content_margin);
        p = DisplayUtil.getScreenMetrics(getContext());

        action_pan = findViewById(R.id.dynamique_action_pan);
        action_pan.setVisibility(View.GONE);

        comments.removeAllViews();
        comments.setVisibility(View.GONE);

        commentsHashMap.clear();

        main_pan = findViewById(R.id.main_pan);
        // A tap on the card body is forwarded with this whole card, not the tapped child, as the
        // source.
        main_pan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onClick != null) {
                    onClick.onClick(DynamiqueView.this);
                }

            }
        });

    }

    /**
     * Binds one post to the card. It calls init first, so any earlier state on the card is reset
     * before the new data goes in.
     */
    public void setDate(GetQuansV2 date) {
        String cid = ((App) getContext().getApplicationContext())
                .getUserInfo().getUid();
        String ctype = ((App) getContext().getApplicationContext())
                .getUserInfo().getUsertype();

        init();

        quansV2 = date;

        name.setText(quansV2.getRealname());
        content.setText(Html.fromHtml(quansV2.getContent()));
        // Emptiness is checked on the raw content, so an empty post hides the text view even
        // though setText already ran above.
        if (TextUtils.isEmpty(quansV2.getContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }

        time.setText(DateUtils.FormateDate(quansV2.getTime()));

        // The delete button shows only when the post's del value is "1".
        if ("1".equals(quansV2.getDel())) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }

        // A support value of "1" shows the unlike button instead of the like button; getSupport
        // must not return null here.
        setSupported(quansV2.getSupport().equals("1"));
        setSupportList(quansV2.getSupportlist());

        // Comments are appended in list order (index 1 means append), and each one replaces any
        // row that already has the same id.
        if (null != quansV2.getComments()) {
            for (int i = 0; i < quansV2.getComments().size(); i++) {
                addComment(quansV2.getComments().get(i), 1);
            }
        }

        // For type "10" the notify icon shows and the content is set again with a leading U+3000
        // ideographic space, so the text begins indented.
        if (quansV2.getType().equals("10")) {
            icon.setVisibility(View.VISIBLE);
            content.setText(Html.fromHtml("\u3000" + quansV2.getContent()));
        } else {
            icon.setVisibility(View.GONE);
        }

        new Task_GetHead().execute();

        int pre_count = quansV2.getFiles() == null ? 0 : quansV2.getFiles()
                .size();

        if (pre_count > 0) {
            frameLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
            // Each cell is a third of the screen width minus _width, and the frame is three cells
            // wide with one cell of height per started row of three. With p.x 1080 and _width 386,
            // w is 231. Five files give two rows, so 693 by 462. Ten files give four rows, 924
            // high, which the cap below cuts to 693. A single file gets a 693 square, which
            // Task_GetPreImage later reshapes to the bitmap's aspect ratio.
            int w = (p.x - _width) / 3;
            params.height = ((pre_count - 1) / 3 + 1) * w;
            params.width = w * 3;
            if (pre_count == 1) {
                params.height = params.width = w * 3;
            }

            if (params.height > params.width) {
                params.height = params.width;
            }
            frameLayout.setLayoutParams(params);

            // Assumes the frame's first child is a MultiPreView. Each image's click key is its
            // ffid, looked up in previewFiles.
            MultiPreView multiPreView = (MultiPreView) (frameLayout
                    .getChildAt(0));
            multiPreView.setOnClick(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String key = ((KeyImageView) arg0).getKey();
                    onfileclick(previewFiles.get(key));
                }
            });

            // Four files go into slots 0, 1, 3 and 4, leaving slot 2 empty.
            // Task_GetPreImage.onPostExecute uses the same slots, so the two must change together.
            if (pre_count == 4) {
                multiPreView.setBitmap(0, null, quansV2.getFiles().get(0)
                        .getFfid());
                if (!previewFiles
                        .containsKey(quansV2.getFiles().get(0).getFfid())) {
                    previewFiles.put(quansV2.getFiles().get(0).getFfid(),
                            quansV2.getFiles().get(0));
                }

                multiPreView.setBitmap(1, null, quansV2.getFiles().get(1)
                        .getFfid());
                if (!previewFiles
                        .containsKey(quansV2.getFiles().get(1).getFfid())) {
                    previewFiles.put(quansV2.getFiles().get(1).getFfid(),
                            quansV2.getFiles().get(1));
                }

                multiPreView.setBitmap(3, null, quansV2.getFiles().get(2)
                        .getFfid());
                if (!previewFiles
                        .containsKey(quansV2.getFiles().get(2).getFfid())) {
                    previewFiles.put(quansV2.getFiles().get(2).getFfid(),
                            quansV2.getFiles().get(2));
                }

                multiPreView.setBitmap(4, null, quansV2.getFiles().get(3)
                        .getFfid());
                if (!previewFiles
                        .containsKey(quansV2.getFiles().get(3).getFfid())) {
                    previewFiles.put(quansV2.getFiles().get(3).getFfid(),
                            quansV2.getFiles().get(3));
                }

            } else if (pre_count == 1) {
                multiPreView.setOnlyOne();
                multiPreView.setBitmap(0, null, quansV2.getFiles().get(0)
                        .getFfid());
                if (!previewFiles
                        .containsKey(quansV2.getFiles().get(0).getFfid())) {
                    previewFiles.put(quansV2.getFiles().get(0).getFfid(),
                            quansV2.getFiles().get(0));
                }
            } else {
                // Other counts fill the slots in order, nine at most. Each slot gets a null bitmap
                // now, with the ffid as its key, and the real image arrives from Task_GetPreImage.
                for (int i = 0; i < pre_count && i < 9; i++) {
                    if (!previewFiles
                            .containsKey(quansV2.getFiles().get(i).getFfid())) {
                        previewFiles.put(quansV2.getFiles().get(i).getFfid(),
                                quansV2.getFiles().get(i));
                    }

                    multiPreView.setBitmap(i, null, quansV2.getFiles().get(i)
                            .getFfid());
                }
            }

            new Task_GetPreImage().execute();

        } else {
            frameLayout.setVisibility(View.GONE);
        }

        // The margin panel's height becomes the sum of the header, content and preview heights as
        // last measured. Measured heights come from the previous layout pass, not from the layout
        // params set just above.
        ViewGroup.LayoutParams params = margin.getLayoutParams();
        params.height = user_pan.getMeasuredHeight()
                + content_pan.getMeasuredHeight() + frameLayout.getMeasuredHeight();
        margin.setLayoutParams(params);

    }

    public GetQuansV2 getQuansV2() {
        return quansV2;
    }

    /**
     * Resizes the margin the same way setDate does. If the panel is not already visible, it shows
     * the panel with the slide-in animation and notifies actioning; calling it while the panel is
     * open only does the resize.
     */
    public void show_Action() {
        ViewGroup.LayoutParams params = margin.getLayoutParams();
        params.height = user_pan.getMeasuredHeight()
                + content_pan.getMeasuredHeight() + frameLayout.getMeasuredHeight();
        margin.setLayoutParams(params);

        if (action_pan.getVisibility() != View.VISIBLE) {
            action_pan.setVisibility(View.VISIBLE);
            action_pan.clearAnimation();
            action_pan.setAnimation(animation_right_in);
            animation_right_in.start();

            if (actioning != null) {
                actioning.onClick(DynamiqueView.this);
            }

        }

    }

    /**
     * A close starts when none is running, or when the running one has not reported its end and
     * began more than 500 ms ago. For example, with start_time 1000 and no end recorded since, a
     * call at 1400 only notifies actioning, while a call at 1600 restarts the animation. The panel
     * itself is hidden later, in onAnimationEnd. actioning is notified on every call made while
     * the panel is not GONE, even when no new animation starts.
     */
    public void hide_Action() {
        if (action_pan.getVisibility() != View.GONE) {
            if (!isClosing || (end_time <= start_time
                    && start_time + 500 < System.currentTimeMillis())) {
                isClosing = true;
                start_time = System.currentTimeMillis();
                action_pan.clearAnimation();
                action_pan.setAnimation(animation_right_out);
                animation_right_out.start();
            }

            if (actioning != null) {
                actioning.onClick(DynamiqueView.this);
            }

        }

    }

    public String getQuanId() {
        return quansV2.getId();
    }

    public String getTime() {
        return quansV2.getTime();
    }

    public void setSupported(boolean b) {
        if (b) {
            zan.setVisibility(View.GONE);
            unzan.setVisibility(View.VISIBLE);
        } else {
            zan.setVisibility(View.VISIBLE);
            unzan.setVisibility(View.GONE);
        }
    }

    /**
     * Variant that also passes the supporter count through to TextUtil.getNameByNum; result must
     * not be null. An empty result hides both labels and the like icon and clears hasSupport.
     * Otherwise the short label (built with 2, false) shows, and the full label (built with 0,
     * true) stays hidden until the short one is tapped.
     */
    public void setSupportList(String result, String supportnum) {
        if (result.equals("")) {
            hasSupport = false;
            zan_person.setVisibility(View.GONE);
            zan_person_total.setVisibility(View.GONE);
            zan_ic.setVisibility(View.GONE);
        } else {
            hasSupport = true;
            zan_person.setText(TextUtil.getNameByNum(result, 2, false, supportnum));
            zan_person_total.setText(TextUtil.getNameByNum(result, 0, true, supportnum));
            zan_person.setVisibility(View.VISIBLE);
            zan_person_total.setVisibility(View.GONE);
            zan_ic.setVisibility(View.VISIBLE);
        }
        resetLine();

    }

    /**
     * Same as the two-argument version, but without a supporter count.
     */
    public void setSupportList(String result) {
        if (result.equals("")) {
            hasSupport = false;
            zan_person.setVisibility(View.GONE);
            zan_person_total.setVisibility(View.GONE);
            zan_ic.setVisibility(View.GONE);
        } else {
            hasSupport = true;
            zan_person.setText(TextUtil.getNameByNum(result, 2, false));
            zan_person_total.setText(TextUtil.getNameByNum(result, 0, true));
            zan_person.setVisibility(View.VISIBLE);
            zan_person_total.setVisibility(View.GONE);
            zan_ic.setVisibility(View.VISIBLE);
        }
        resetLine();

    }

    /**
     * Removes the row for a comment id if one exists, then hides the list when no rows are left
     * and refreshes the separator line. An unknown id only does the visibility and line refresh.
     */
    public void removeComment(String cid) {
        if (commentsHashMap.containsKey(cid)) {
            View v = commentsHashMap.get(cid);
            if (v != null) {
                comments.removeView(v);
                commentsHashMap.remove(cid);
            }
        }

        if (comments.getChildCount() == 0) {
            comments.setVisibility(View.GONE);
        } else {
            comments.setVisibility(View.VISIBLE);
        }
        resetLine();
    }

    /**
     * Same as removal by id, but takes the id from the Comments object.
     */
    public void removeComment(Comments comment) {
        if (commentsHashMap.containsKey(comment.getId())) {
            View v = commentsHashMap.get(comment.getId());
            if (v != null) {
                comments.removeView(v);
                commentsHashMap.remove(comment.getId());
            }
        }

        if (comments.getChildCount() == 0) {
            comments.setVisibility(View.GONE);
        } else {
            comments.setVisibility(View.VISIBLE);
        }

        resetLine();
    }

    /**
     * Inserts a row for the comment, first dropping any existing row with the same id, so each
     * comment shows once. An index of 0 puts the row at the top; any other value appends it. A tap
     * on the row goes through on_comment with the row view, not this card, as the source.
     */
    public void addComment(Comments comment, int index) {
        if (commentsHashMap.containsKey(comment.getId())) {
            View v = commentsHashMap.get(comment.getId());
            if (v != null) {
                comments.removeView(v);
                commentsHashMap.remove(comment.getId());
            }
        }
        if (!comment.equals("")) {

            CommentView layout = (CommentView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_comment, null);
            layout.setComments(this, comment);
            layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    on_comment(arg0);
                }
            });

            if (index == 0) {
                comments.addView(layout, index);
            } else {
                comments.addView(layout);
            }

            commentsHashMap.put(comment.getId(), layout);

        }
        if (comments.getChildCount() == 0) {
            comments.setVisibility(View.GONE);
        } else {
            comments.setVisibility(View.VISIBLE);
        }
        resetLine();
    }

    public String getUserID() {
        return quansV2.getUserid();
    }

    public String getUserName() {
        return quansV2.getRealname();
    }

    public void setDelete_OnClick(OnClickListener l) {
        delete_OnClick = l;
    }

    public void setZan_OnClick(OnClickListener l) {
        zan_OnClick = l;
    }

    public void setUnZan_OnClick(OnClickListener l) {
        unzan_OnClick = l;
    }

    public void setDianping_OnClick(OnClickListener l) {
        dianping_OnClick = l;
    }

    public void setComment_OnClick(OnClickListener l) {
        comment_OnClick = l;
    }

    public void setOnClick(OnClickListener l) {
        onClick = l;
    }

    /**
     * The separator between likers and comments shows only when both exist.
     */
    private void resetLine() {
        if (commentsHashMap.size() == 0 || !hasSupport) {
            zan_line.setVisibility(View.GONE);
        } else {
            zan_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each action handler closes the panel before forwarding to its listener, so the panel starts
     * closing even when no listener is set.
     */
    private void on_delete() {
        hide_Action();
        if (delete_OnClick != null) {
            delete_OnClick.onClick(DynamiqueView.this);
        }
    }

    private void on_zan() {
        hide_Action();
        if (zan_OnClick != null) {
            zan_OnClick.onClick(DynamiqueView.this);
        }
    }

    private void on_unzan() {
        hide_Action();
        if (unzan_OnClick != null) {
            unzan_OnClick.onClick(DynamiqueView.this);
        }
    }

    private void on_dianping() {
        hide_Action();
        if (dianping_OnClick != null) {
            dianping_OnClick.onClick(DynamiqueView.this);
        }
    }

    private void on_comment(View view) {
        hide_Action();
        if (comment_OnClick != null) {
            comment_OnClick.onClick(view);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        isClosing = false;
        action_pan.setVisibility(View.GONE);
        end_time = System.currentTimeMillis();

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Bitmaps keyed by ffid; Task_GetPreImage fills this map in the background and hands it to
     * onPostExecute as its result.
     */
    HashMap<String, Bitmap> hashMap = new HashMap<String, Bitmap>();

    public class Task_GetPreImage extends
            AsyncTask<String, String, HashMap<String, Bitmap>> {
        @Override
        protected HashMap<String, Bitmap> doInBackground(String... params) {
            List<Files> files = quansV2.getFiles();
            for (int i = 0; i < files.size(); i++) {
                Bitmap bitmap = ImageUtils.getWebImage(files.get(i)
                        .getSmallurl(), FileUtil.initPath() + "/temp/k"
                        + quansV2.getUserid() + files.get(i).getFfid() + "."
                        + files.get(i).getExtension(), 600, 600);
                hashMap.put(files.get(i).getFfid(), bitmap);
            }
            return hashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, Bitmap> result) {
            super.onPostExecute(result);
            List<Files> files = quansV2.getFiles();
            MultiPreView multiPreView = (MultiPreView) (frameLayout
                    .getChildAt(0));
            if (multiPreView != null) {
                if (files.size() == 1) {
                    Bitmap bitmap = result.get(files.get(0).getFfid());
                    if (bitmap != null) {
                        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
                        int w = (p.x - _width) / 3;
                        params.width = w * 3;
                        params.height = params.width * bitmap.getHeight()
                                / bitmap.getWidth();
                        if (params.height > params.width) {
                            params.height = params.width;
                        }
                        frameLayout.setLayoutParams(params);
                    }

                    multiPreView.setBitmap(0,
                            result.get(files.get(0).getFfid()));
                } else if (files.size() == 4) {

                    multiPreView.setBitmap(0,
                            result.get(files.get(0).getFfid()));

                    multiPreView.setBitmap(1,
                            result.get(files.get(1).getFfid()));

                    multiPreView.setBitmap(3,
                            result.get(files.get(2).getFfid()));

                    multiPreView.setBitmap(4,
                            result.get(files.get(3).getFfid()));

                } else {
                    for (int i = 0; i < files.size(); i++) {
                        multiPreView.setBitmap(i,
                                result.get(files.get(i).getFfid()));
                    }
                }
            }

        }
    }

    /**
     * Forwards a preview tap with its Files and this card; with no listener set, nothing happens.
     */
    private void onfileclick(Files files) {
        if (onFileClick != null) {
            onFileClick.Click(files, this);
        }

    }

    private OnFileClick onFileClick = null;

    /**
     * Receives the tapped preview's Files and the card it belongs to.
     */
    public interface OnFileClick {
        void Click(Files file, DynamiqueView v);
    }

    public void setOnFileClick(OnFileClick onFileclick) {
        onFileClick = onFileclick;
    }

    /**
     * Loads the avatar from the post's head URL off the UI thread, passing -1, -1 as sizes. It
     * then sets whatever comes back, including null, on the head view.
     */
    public class Task_GetHead extends AsyncTask<String, String, Drawable> {
        @Override
        protected Drawable doInBackground(String... params) {
            return ImageUtils.getWebImage(quansV2.getHead(), -1, -1);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            head.setImageDrawable(result);

        }
    }
}
