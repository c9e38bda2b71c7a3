/*
 * Adapts a list of object maps for a spinner-style list: each row shows the map's "name" and
 * reports the map's numeric "id" as its item id. The row layout is inflated once and recycled when
 * the list passes back a convertView.
 */
package com.drariren.me.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drariren.me.news.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务列表的分类/状态下拉项：显示 "name"，条目 id 为 "id"
 */
public class MissionListTabAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> items;
    private Context context;

    public MissionListTabAdapter(ArrayList<HashMap<String, Object>> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return items.get(position);
    }

    /** 点击回调的 id 就是条目的 "id"（作为 ads_type / ads_status 发送） */
    @Override
    public long getItemId(int position) {
        // No parsing is done: the "id" value must already be a Number (Integer, Long and so on),
        // or the cast fails; a missing id throws NullPointerException.
        return ((Number) items.get(position).get("id")).longValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed only for layout params; attachToRoot is false because the
            // AdapterView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.mission_tab_select_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        // String.valueOf turns a missing name into the text "null" instead of throwing.
        name.setText(String.valueOf(items.get(position).get("name")));
        return convertView;
    }
}
