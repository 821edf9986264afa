/*
 * Maps item index i to the number minValue + i, so the count is maxValue - minValue + 1. For
 * example, 1..12 gives 12 items, and index 0 shows 1.
 */
package net.fenrezo.shisheng.ui.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter for the integers minValue..maxValue, shown as plain decimals.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue, maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return index >= 0 && index < getItemsCount() ? Integer.toString(minValue + index) : null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
