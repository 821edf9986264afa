package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps one scrollable child. Pulling down past the top of the child calls the header listener,
 * pulling up past its bottom calls the footer listener; the layout stays pulled open until the
 * matching ...Complete() call.
 */
public class PullToRefreshView extends LinearLayout {

    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private View.OnTouchListener onPull;
    private final int touchSlop, threshold;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private boolean pulling, pullDown, refreshing;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    /**
     * Sees every touch first; a listener that returns true consumes it, so no pull happens.
     */
    public void setOnPull(View.OnTouchListener listener) {
        onPull = listener;
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
        scrollTo(0, 0);
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
        scrollTo(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onPull != null && onPull.onTouch(this, ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A pull down needs the child at its top, a pull up needs it at its bottom.
     */
    private boolean canPull(float dy) {
        View content = getChildAt(0);
        if (refreshing || content == null || Math.abs(dy) <= touchSlop)
            return false;
        pullDown = dy > 0;
        return pullDown ? headerListener != null && !content.canScrollVertically(-1)
                : footerListener != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && canPull(ev.getY() - downY)) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!pulling)
                    pulling = canPull(dy);
                // Only the direction the pull started in is followed, at half the finger's speed.
                if (pulling)
                    scrollTo(0, pullDown ? Math.min(0, (int) (-dy / 2)) : Math.max(0, (int) (-dy / 2)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshing)
                    break;
                int pulled = getScrollY();
                pulling = false;
                if (pulled <= -threshold) {
                    refreshing = true;
                    scrollTo(0, -threshold);
                    headerListener.onHeaderRefresh(this);
                } else if (pulled >= threshold) {
                    refreshing = true;
                    scrollTo(0, threshold);
                    footerListener.onFooterRefresh(this);
                } else {
                    scrollTo(0, 0);
                }
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int y = getScrollY();
        if (y == 0)
            return;
        String text = refreshing ? "正在加载…" : Math.abs(y) >= threshold ? "松开刷新" : y < 0 ? "下拉刷新" : "上拉加载更多";
        // The text sits in the middle of the strip the pull uncovers.
        float base = y < 0 ? y / 2f : getHeight() + y / 2f;
        canvas.drawText(text, getWidth() / 2f, base - (paint.ascent() + paint.descent()) / 2, paint);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
