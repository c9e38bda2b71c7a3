/*
 * Base row holder that keeps the host Activity for subclasses, and its bindView does nothing until
 * overridden.
 */
package com.drariren.me.news.adapter.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TMHolder<T> extends RecyclerView.ViewHolder {
    protected Activity aty;
    protected T mData;
    /**
     * Leaves aty null.
     */
    public TMHolder(View itemView) {
        super(itemView);
    }
    public TMHolder(View itemView,Activity aty) {
        super(itemView);
        this.aty=aty;
    }
    public void bindView(T data){};
}
