/*
 * Supplies wheel items as single-line centred TextViews whose text subclasses give through
 * getItemText, and reuses a TextView passed in as convertView. Observers are only stored in a
 * DataSetObservable; nothing here notifies them.
 */
package net.fenrezo.shisheng.ui.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are TextViews showing getItemText.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    /**
     * Handed to TextView.setTextSize, which reads it as scaled pixels. A change affects only items
     * styled afterwards.
     */
    private int textSize = 24;
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 返回条目的文本，下标越界时返回null
     */
    protected abstract CharSequence getItemText(int index);

    protected void configureTextView(TextView view) {
        view.setTextColor(0xFF585858);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setLines(1);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index gives null before any view is built or reused.
        if (index < 0 || index >= getItemsCount())
            return null;
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8 dp of padding on every side, converted with the screen density; density 2 gives 16 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(getItemText(index));
        // Subclasses can override configureTextView to restyle every item. It also runs on reused
        // views, so their style is reset each time.
        configureTextView(view);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Empty slots reuse whatever view is passed in, which may be null.
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
