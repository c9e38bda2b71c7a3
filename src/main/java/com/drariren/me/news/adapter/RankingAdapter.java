/*
 * Lists the earnings ranking: each row binds a string map's "name" and "money" as text and hands
 * its "picurl" to the shared KJBitmap loader, with a default head image. Rows are recycled, but
 * the three child views are looked up again on every bind.
 */
package com.drariren.me.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收益排行：头像 "picurl"、昵称 "name"、金额 "money"
 */
public class RankingAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> items;

    public RankingAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ranking_item, parent, false);
        }
        HashMap<String, String> item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon_item);
        TextView name = (TextView) convertView.findViewById(R.id.name_item);
        TextView money = (TextView) convertView.findViewById(R.id.money_item);
        // A missing key gives null, which a TextView shows as empty text.
        name.setText(item.get("name"));
        money.setText(item.get("money"));
        // This runs on every bind, recycled or not, so a reused row's ImageView is pointed at this
        // row's picurl; head_default_img is passed as the default drawable.
        KJBitmapUtile.getInstance().getKjBitmap().display(icon, item.get("picurl"), 0, 0, R.drawable.head_default_img);
        return convertView;
    }
}
