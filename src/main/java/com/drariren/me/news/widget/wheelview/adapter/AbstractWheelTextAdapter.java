/*
 * Builds the row views of a text wheel. getItem and getEmptyItem both go through getTextView,
 * which reuses a cached TextView or builds a centred single-line one, so rows differ only in their
 * text. Subclasses supply the count and getItemText. After a change, a subclass calls
 * notifyDataChangedEvent so that every observer registered through the two register methods hears
 * of it.
 */
package com.drariren.me.news.widget.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器的公共部分：每个条目是一个居中的 TextView，文字由 getItemText 给出
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;

    /**
     * Holds the observers added and removed through registerDataSetObserver and
     * unregisterDataSetObserver; notifyDataChangedEvent calls each of them.
     */
    private DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** 第 index 个条目的文字 */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An index outside 0..count-1 gives null instead of a view: with a count of 5, both 5 and
        // -1 return null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = getTextView(cachedView);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = getTextView(cachedView);
        // An empty row reuses the same styled view with no text, so it keeps the height of a real
        // row.
        view.setText("");
        return view;
    }

    /**
     * Any TextView passed in is reused as it stands and its style is not set again; only a newly
     * built view gets the size, colour and padding below.
     */
    private TextView getTextView(View cachedView) {
        if (cachedView instanceof TextView) {
            return (TextView) cachedView;
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(0xFF333333);
        // This is 8 dp in pixels. At a density of 2.0 it gives 16, and at 1.5 it gives 12,
        // truncated by the cast.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    protected void notifyDataChangedEvent() {
        observable.notifyChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
