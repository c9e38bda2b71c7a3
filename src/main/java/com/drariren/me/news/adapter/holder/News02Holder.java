/*
 * Binds a three-thumbnail news row. The constructor gives each of the three image views the same
 * width and height. bindView then loads the thumb1, thumb2 and thumb3 URLs into them in order,
 * sets the title, view count and day, and makes a tap open HotNewsDetailsActivity with the item's
 * news_id.
 */
package com.drariren.me.news.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.HotNewsDetailsActivity;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.util.Map;

import org.kymjs.kjframe.KJBitmap;

public class News02Holder extends TMHolder<Map<String,Object>> {
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private TextView news_title;
    private TextView news_source;
    private TextView news_count;
    private TextView news_time;
    private KJBitmap kjBitmap;
    public News02Holder(View itemView,Activity aty,int w,int h,int mar) {
        super(itemView,aty);
        thumb1= (ImageView) itemView.findViewById(R.id.thumb1);
        // Each thumbnail's params must be RelativeLayout.LayoutParams, and writing h and w to all
        // three keeps the images equal in size whatever the layout file sets.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb1.getLayoutParams();
        params.height=h;
        params.width=w;
        thumb1.setLayoutParams(params);
        thumb2= (ImageView) itemView.findViewById(R.id.thumb2);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) thumb2.getLayoutParams();
        params1.height=h;
        params1.width=w;
        thumb2.setLayoutParams(params1);
        thumb3= (ImageView) itemView.findViewById(R.id.thumb3);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) thumb3.getLayoutParams();
        params2.height=h;
        params2.width=w;
        thumb3.setLayoutParams(params2);
        news_title= (TextView) itemView.findViewById(R.id.news_title);
        news_source= (TextView) itemView.findViewById(R.id.news_source);
        news_count= (TextView) itemView.findViewById(R.id.news_count);
        news_time= (TextView) itemView.findViewById(R.id.news_time);
        // Image loading goes through the loader held by the KJBitmapUtile singleton.
        kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
    }
    @Override
    public void bindView(final Map<String,Object> data) {
        // Display is called for all three views on every bind, so a recycled holder gets the new
        // item's images.
        kjBitmap.display(thumb1,(String)data.get("thumb1"));
        kjBitmap.display(thumb2, (String) data.get("thumb2"));
        kjBitmap.display(thumb3,(String)data.get("thumb3"));
        news_title.setText((String)data.get("news_title"));
        news_count.setText("浏览:"+data.get("count_view"));
        news_time.setText((String)data.get("day"));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(aty, HotNewsDetailsActivity.class);
                // Unboxing news_id requires an Integer value in the map.
                intent.putExtra("news_id", (Integer) data.get("news_id"));
                aty.startActivity(intent);
            }
        });
    }
}
