/*
 * Shows one wheel item per array element, using the element's toString as its text. The count is
 * the array's length, and indexes outside it give no text.
 */
package net.fenrezo.shisheng.ui.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return index >= 0 && index < items.length ? items[index].toString() : null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
