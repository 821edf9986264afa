/*
 * Tracks one touch at a time across down, move, up and cancel, keeping the touched row, its
 * adapter position and start point in fields so later events of the same gesture can use them. A
 * posted runnable turns a held touch into a long press unless movement past the touch slop, lift
 * or cancel removes it first. swipedView outlives the gesture, so a swiped row stays shifted until
 * Reset or the next swipe.
 */
package net.fenrezo.shisheng.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Touch listener for a ListView. A row dragged sideways past half the list's width reports a
 * full swipe, past a quarter (SwipeType Double only) a half swipe; the swiped row stays shifted
 * until Reset. A short touch reports a tap, a held one a long press.
 */
public class ListViewSwipeGesture implements View.OnTouchListener {

    /**
     * Not final, so it and SwipeType can be changed; any SwipeType other than Double turns half
     * swipes off.
     */
    public static int Double = 2;

    public int SwipeType = Double;

    private final ListView list;
    private final TouchCallbacks callbacks;
    private final int touchSlop;
    /**
     * Built with the constructing thread's Looper, so the long-press runnable runs on that thread;
     * construct this on the UI thread.
     */
    private final Handler handler = new Handler();
    private View downView, swipedView;
    private int downPosition = ListView.INVALID_POSITION;
    private float downX, downY;
    private boolean swiping, moved, longPressed;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // Set before the callback so the later move and up steps skip both swiping and the
            // tap.
            longPressed = true;
            callbacks.onItemLongClick(downPosition);
        }
    };

    public ListViewSwipeGesture(ListView list, TouchCallbacks callbacks, Activity activity) {
        this.list = list;
        this.callbacks = callbacks;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Puts a swiped row back in place.
     */
    public void Reset() {
        if (swipedView != null)
            swipedView.animate().translationX(0);
        swipedView = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = moved = longPressed = false;
                // pointToPosition gives an adapter position but getChildAt takes a child index,
                // hence the subtraction: with position 12 touched and first visible 10, the row is
                // child 2.
                downPosition = list.pointToPosition((int) downX, (int) downY);
                downView = downPosition == ListView.INVALID_POSITION ? null
                        : list.getChildAt(downPosition - list.getFirstVisiblePosition());
                if (downView != null)
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                // Returning false leaves the down event to the ListView, so it can still scroll or
                // press the row.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null)
                    return false;
                float dx = event.getX() - downX;
                // Decided once per gesture, on the first move beyond the slop in either axis; with
                // slop 8, dx 12 and dy 5 start a swipe, while dx 5 and dy 12 only mark the touch
                // as moved, so the list scrolls and no tap follows.
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                    swiping = !longPressed && Math.abs(dx) > Math.abs(event.getY() - downY);
                    if (swiping) {
                        // The list gives up the touch, so it neither scrolls nor keeps a pressed row.
                        list.requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        list.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (swiping)
                    downView.setTranslationX(dx);
                // Consuming moves only while swiping keeps vertical drags with the list.
                return swiping;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (downView == null)
                    return false;
                // With width 800, a distance of 450 is a full swipe, 250 a half swipe when
                // SwipeType is Double, and 150 animates the row back.
                float width = list.getWidth(), distance = Math.abs(event.getX() - downX);
                if (swiping) {
                    if (distance > width / 2) {
                        // Both swipe kinds call swiped, so even after a full swipe the row rests
                        // at a quarter-width offset.
                        swiped();
                        callbacks.FullSwipeListView(downPosition);
                    } else if (SwipeType == Double && distance > width / 4) {
                        swiped();
                        callbacks.HalfSwipeListView(downPosition);
                    } else {
                        downView.animate().translationX(0);
                    }
                    downView = null;
                    return true;
                }
                if (!moved && !longPressed)
                    callbacks.OnClickListView(downPosition);
                downView = null;
                return false;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                if (downView != null)
                    downView.setTranslationX(0);
                downView = null;
                return false;
        }
        return false;
    }

    /**
     * Keeps the row shifted by a quarter of the width until Reset; an earlier one is reset first.
     */
    private void swiped() {
        Reset();
        swipedView = downView;
        // The sign of the row's translation picks the side: a row left at -450 in an 800 wide list
        // animates to -200.
        swipedView.animate().translationX(Math.signum(swipedView.getTranslationX()) * list.getWidth() / 4);
    }

    public interface TouchCallbacks {
        void FullSwipeListView(int position);

        void HalfSwipeListView(int position);

        void LoadDataForScroll(int count);

        void onDismiss(ListView listView, int[] reverseSortedPositions);

        void OnClickListView(int position);

        void onItemLongClick(int position);
    }
}
