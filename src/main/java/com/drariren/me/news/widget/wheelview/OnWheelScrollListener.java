/*
 * Callbacks fired when a WheelView starts scrolling and when it stops.
 */
package com.drariren.me.news.widget.wheelview;

/**
 * <p>描述：转轮滚轮监听器</p>
 */
public interface OnWheelScrollListener {
    public void onScrollingStarted(WheelView wheel);
    public void onScrollingFinished(WheelView wheel);
}
