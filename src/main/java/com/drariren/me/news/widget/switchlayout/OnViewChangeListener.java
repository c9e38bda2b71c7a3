/*
 * Callback that reports the position of the page just switched to.
 */
package com.drariren.me.news.widget.switchlayout;

/**
 * <p>描述：页面切换回调</p>
 */
public interface OnViewChangeListener {
    public void onViewChange(int position);
}
