/*
 * Callback that passes a WheelView along with its old and new values.
 */
package com.drariren.me.news.widget.wheelview;

/**
 * <p>描述：转轮滚轮监听器</p>
 */
public interface OnWheelChangedListener {
    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
