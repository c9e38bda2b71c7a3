/*
 * String-based item source for a wheel: item by index, item count and maximum item length.
 */
package com.drariren.me.news.widget.wheelview;

/**
 * <p>描述：转轮适配器</p>
 */
public interface WheelAdapter {
    public String getItem(int index);
    public int getItemsCount();
    public int getMaximumLength();
}
