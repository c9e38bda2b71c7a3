/*
 * Binds a news row with one thumbnail. The constructor sizes the image view to the given width and
 * height and takes the KJBitmap loader. bindView then loads the thumb1 URL into the image, fills
 * the title, view count and day, and wires a tap to open HotNewsDetailsActivity with the item's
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

public class News01Holder extends TMHolder<Map<String,Object>> {
    private ImageView news_img;
    private TextView news_title;
    private TextView news_source;
    private TextView news_count;
    private TextView news_time;
    private KJBitmap kjBitmap;
    public News01Holder(View itemView,Activity aty,int w,int h) {
        super(itemView,aty);
        news_img= (ImageView) itemView.findViewById(R.id.news_img);
        // The cast assumes the image sits inside a RelativeLayout in the row layout, and setting
        // the params again applies the fixed size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) news_img.getLayoutParams();
        params.height=h;
        params.width=w;
        news_img.setLayoutParams(params);
        news_title= (TextView) itemView.findViewById(R.id.news_title);
        news_source= (TextView) itemView.findViewById(R.id.news_source);
        news_count= (TextView) itemView.findViewById(R.id.news_count);
        news_time= (TextView) itemView.findViewById(R.id.news_time);
        // Taken from the KJBitmapUtile singleton rather than created per holder.
        kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();

    }
    @Override
    public void bindView(final Map<String,Object> data) {
        kjBitmap.display(news_img,(String)data.get("thumb1"));
        news_title.setText((String)data.get("news_title"));
        news_count.setText("浏览:" + data.get("count_view"));
        news_time.setText((String)data.get("day"));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(aty, HotNewsDetailsActivity.class);
                // Same contract as the other row holders: news_id must be an Integer.
                intent.putExtra("news_id", (Integer) data.get("news_id"));
                aty.startActivity(intent);
            }
        });
    }
}
