package com.drariren.me.news.widget.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>描述：滚轮选择器适配器</p>
 */
public abstract interface WheelViewAdapter {
    /**
     * cachedView may be an earlier view passed in for reuse. The result is the view for index.
     */
    public abstract View getItem(int index, View cachedView, ViewGroup parent);

    public abstract int getItemsCount();

    /**
     * Supplies views for slots without an item; cachedView plays the same reuse role.
     */
    public abstract View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    public abstract void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object to unregister.
     */
    public abstract void unregisterDataSetObserver(DataSetObserver observer);
}
