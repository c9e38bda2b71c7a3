/*
 * Fills an option grid from string maps, inflating the row layout given by the caller. Each new
 * row stores a ViewHolder as its tag, so recycled rows skip the findViewById lookups. Callers can
 * read that tag to reach the holder's layout and change its background.
 */
package com.drariren.me.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 完善资料选项网格（兴趣、行业、学历、收入）：每格显示条目的 "name"，格子的 tag 为其 ViewHolder
 */
public class PerfectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> items;
    /**
     * The layout passed in must contain R.id.layout as a LinearLayout and R.id.text as a TextView,
     * because getView looks up and uses both.
     */
    private int itemLayoutId;

    public PerfectAdapter(Context context, ArrayList<HashMap<String, String>> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder attached when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(getItem(position).get("name"));
        return convertView;
    }

    public static class ViewHolder {
        /** 选中状态用它的背景表示 */
        public LinearLayout layout;
        /**
         * Package-private, so only code in this package reaches the text view through the holder.
         */
        TextView text;
    }
}
