/*
 * Fills a text-only news row from a map of news fields and makes a tap open HotNewsDetailsActivity
 * for that item. The constructor looks up the child views once, and bindView, called per item,
 * writes the title, view count and day and replaces the click listener.
 */
package com.drariren.me.news.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.HotNewsDetailsActivity;

import java.util.Map;

public class News00Holder extends TMHolder<Map<String, Object>> {
    private TextView news_title;
    private TextView news_source;
    private TextView news_count;
    private TextView news_time;

    public News00Holder(View itemView,Activity aty) {
        super(itemView,aty);
        news_title= (TextView) itemView.findViewById(R.id.news_title);
        news_source= (TextView) itemView.findViewById(R.id.news_source);
        news_count= (TextView) itemView.findViewById(R.id.news_count);
        news_time= (TextView) itemView.findViewById(R.id.news_time);
    }
    @Override
    public void bindView(final Map<String, Object> data) {
        news_title.setText((String) data.get("news_title"));
        // The count is appended after the views label, so any value type prints through its
        // toString.
        news_count.setText("浏览:"+data.get("count_view"));
        news_time.setText((String) data.get("day"));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(aty, HotNewsDetailsActivity.class);
                // news_id must be stored as an Integer, since it is unboxed to an int extra.
                intent.putExtra("news_id", (Integer) data.get("news_id"));
                aty.startActivity(intent);
            }
        });
    }
}
