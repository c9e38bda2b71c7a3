/*
 * Callback that passes a WheelView and the index of a clicked item.
 */
package com.drariren.me.news.widget.wheelview;

/**
 * <p>描述：转轮滚轮点击监听器</p>
 */
public interface OnWheelClickedListener {
    public void onItemClicked(WheelView wheel, int itemIndex);
}
