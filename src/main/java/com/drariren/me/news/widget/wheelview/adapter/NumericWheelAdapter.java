/*
 * Shows the integers from minValue to maxValue inclusive, one per wheel row. Each value can be
 * formatted and followed by a label, and the base adapter turns it into text views.
 */
package com.drariren.me.news.widget.wheelview.adapter;

import android.content.Context;

/**
 * 数字滚轮适配器：条目 i 显示 minValue + i（可按 format 格式化），后接标签
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;
    private String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * Observers are notified because the label changes the text of every row.
     */
    public void setLabel(String label) {
        this.label = label;
        notifyDataChangedEvent();
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        // With format "%02d" and minValue 0, index 5 gives "05". With no format it gives "5", and
        // with label "月" it gives "5月".
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }

    @Override
    public int getItemsCount() {
        // The count is inclusive: 1 to 12 gives 12 rows. If maxValue is below minValue, the count
        // is zero or negative.
        return maxValue - minValue + 1;
    }
}
