/*
 * A NumberPicker used as one wheel of a date or time picker. It adapts the change callback so
 * listeners receive the WheelView, not a plain NumberPicker. It also offers one call that changes
 * the labels and the maximum together, in an order NumberPicker accepts.
 */
package cn.dradaria.calendar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Number wheel of the date and time picker. The framework's NumberPicker does the work: min, max,
 * value, displayed values, formatter and its two-digit formatter come from it; this class adds a
 * listener that is handed the wheel itself, and one call that swaps the labels and the maximum.
 */
public class WheelView extends NumberPicker {

    /**
     * Called when the value of the wheel changes.
     */
    public interface OnValueChangeListener {
        void onValueChange(WheelView picker, int oldVal, int newVal);
    }

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the earlier listener. The listener must be non-null, since the wrapper
     * calls it on every change.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Passes WheelView.this, the same object as picker but with the subclass type.
                listener.onValueChange(WheelView.this, oldVal, newVal);
            }
        });
    }

    /**
     * Shows the labels for the values from the minimum up to maxValue. The old labels are dropped
     * first, because NumberPicker refuses labels fewer than its current range.
     */
    public void setDisplayedValuesAndMaxValue(String[] displayedValues, int maxValue) {
        // Example: going from range 1..31 with 31 labels to 28 labels and max 28, setting the
        // labels first would give 28 labels for a 31-value range. Clearing them first lets the
        // maximum change freely, and the new array must then hold maxValue - min + 1 labels.
        setDisplayedValues(null);
        setMaxValue(maxValue);
        setDisplayedValues(displayedValues);
    }
}
