/*
 * Feeds a wheel picker from a list of string maps, one row per map, showing each map's "name"
 * value; a null list counts as zero rows.
 */
package com.drariren.me.news.adapter;

import android.content.Context;

import com.drariren.me.news.widget.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 月收入滚轮适配器：条目 i 显示 list.get(i) 的 "name"
 */
public class IncomeSelectAdapter extends AbstractWheelTextAdapter {

    private List<HashMap<String, String>> list;

    public IncomeSelectAdapter(Context context, List<HashMap<String, String>> list) {
        super(context);
        this.list = list;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A map without a "name" key yields null text for that row.
        return list.get(index).get("name");
    }

    @Override
    public int getItemsCount() {
        return list == null ? 0 : list.size();
    }
}
