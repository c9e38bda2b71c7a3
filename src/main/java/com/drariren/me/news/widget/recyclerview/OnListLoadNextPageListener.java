/*
 * Callback that a list calls with a view to request the next page of data.
 */
package com.drariren.me.news.widget.recyclerview;

import android.view.View;

/**
 * <p>描述：下页监听器</p>
 */
public interface OnListLoadNextPageListener {

    void onLoadNextPage(View view);

}
