/*
 * Draws the current item in the middle slot with up to three items on either side, each shifted by
 * the drag offset. Item views come from the adapter once per index and are cached. Touch moves
 * change offset and step currentItem each time offset passes half an item, and onDraw reads both,
 * so the two must change together. The view's natural height is five item heights, where an item's
 * height is the tallest one measured.
 */
package net.fenrezo.shisheng.ui.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import net.fenrezo.shisheng.ui.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical wheel showing the adapter's items with the current one in the middle, between two
 * lines. Dragging turns it; on release it settles on the item nearest the middle.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    /**
     * Item views keyed by index, filled lazily by item() and emptied only in setViewAdapter.
     */
    private final SparseArray<View> items = new SparseArray<View>();
    private final Paint linePaint = new Paint();
    /**
     * offset is the drag in pixels past the current item, positive when the wheel has been pulled
     * up, and the move handler keeps it within half an itemHeight either way. itemHeight starts at
     * 1, so an empty wheel still measures to a nonzero height of 5.
     */
    private int currentItem, itemHeight = 1, offset;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFF3F9FE0);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        items.clear();
        currentItem = offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Builds each item once and measures it unconstrained, so onMeasure can read its natural size.
     * No convertView is passed, so every index gets its own view.
     */
    private View item(int index) {
        View view = items.get(index);
        if (view == null) {
            view = adapter.getItem(index, null, null);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            items.put(index, view);
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        // Width comes from the widest item. itemHeight only ever grows, so items 40 and 48 px high
        // give a natural height of 5 × 48 = 240.
        for (int i = 0; i < count(); i++) {
            w = Math.max(w, item(i).getMeasuredWidth());
            itemHeight = Math.max(itemHeight, item(i).getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // top is the upper edge of the middle slot. Items sit one itemHeight apart from it and are
        // all moved up by offset.
        int top = (getHeight() - itemHeight) / 2;
        // One item beyond the two visible on each side keeps the edge filled while offset shifts
        // the row by up to half an item.
        for (int i = currentItem - VISIBLE_ITEMS / 2 - 1; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
            if (i < 0 || i >= count())
                continue;
            View view = item(i);
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), itemHeight);
            canvas.save();
            canvas.translate(0, top + (i - currentItem) * itemHeight - offset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops scrolling parents from taking over the vertical drag once the wheel has
                // the touch.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive delta, which turns the wheel toward later
                // items.
                offset += (int) (lastY - event.getY());
                lastY = event.getY();
                // Half an item past the middle makes the next item current.
                while (offset > itemHeight / 2 && currentItem < count() - 1) {
                    currentItem++;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && currentItem > 0) {
                    currentItem--;
                    offset += itemHeight;
                }
                // At the first or last item the loops stop stepping, and this clamp keeps the
                // wheel at most half an item past the end. For example, with itemHeight 48, an
                // offset of 30 at the last item becomes 24.
                offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps without animation to the current item. The move handling has
                // already made that the item nearest the middle.
                offset = 0;
                break;
        }
        invalidate();
        return true;
    }
}
