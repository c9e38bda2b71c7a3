/*
 * Shows the list header as a rotating ad banner. bindView pulls the ad list from the map under the
 * ads key and hands it to the BannerView together with a listener. The listener draws each image
 * through KJBitmap and, on a tap, looks up the same list by position. Because the listener reads
 * adv_list, it only works after a bind has set it.
 */
package com.drariren.me.news.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVAnalytics;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.PreviewActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.utils.KJBitmapUtile;
import com.drariren.me.news.widget.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;

public class NewsHeaderHolder extends TMHolder<Map<String,Object>> {
    private BannerView cycleView;//广告
    private KJBitmap kjBitmap;
    private ArrayList<HashMap<String, String>> adv_list;
    /**
     * Tapping an ad whose urlType is 1 opens PreviewActivity with its link and share data and
     * records two analytics events, while other urlType values do nothing.
     */
    private BannerView.ImageCycleViewListener mAdCycleViewListener = new BannerView.ImageCycleViewListener() {
        public void onImageClick(int position, View imageView) {
            HashMap<String, String> hashMap = adv_list.get(position);
            String url = hashMap.get("url");
            String urlType = hashMap.get("urlType");
            String img = hashMap.get("img");
            String title = hashMap.get("title");
            String description = hashMap.get("description");
            String wxID= hashMap.get("wxID");
            if(urlType.equals("1")){
                Intent intent=new Intent(aty.getApplicationContext(), PreviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("isShare", true);
                intent.putExtra("img", img);
                intent.putExtra("title", title);
                intent.putExtra("description", description);
                intent.putExtra("wxID",wxID);
                AVAnalytics.onEvent(aty.getApplicationContext(),"首页binner："+title);
                AVAnalytics.onEvent(aty.getApplicationContext(),"首页广告",title);
                aty.startActivity(intent);
            }
        }
        public void displayImage(String imageURL, ImageView imageView) {
            kjBitmap.display(imageView, imageURL, (int) Constans.SCREEN_WIDTH,0, R.drawable.icon_nopic);
        }
    };
    public NewsHeaderHolder(View itemView,Activity aty) {
        super(itemView,aty);
        cycleView= (BannerView) itemView.findViewById(R.id.cycle_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cycleView.getLayoutParams();
        // Banner height is the screen width divided by 2.5 and truncated, so a 1080-pixel screen
        // gives 432.
        layoutParams.height= (int) (Constans.SCREEN_WIDTH/2.5);
        cycleView.setLayoutParams(layoutParams);
        kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
    }

    @Override
    public void bindView(final Map<String,Object> ads) {
        try{
            // If the ads value is not an ArrayList the cast throws, and the catch logs any
            // exception from this block instead of letting it escape bindView.
            adv_list=(ArrayList<HashMap<String,String>>)ads.get("ads");
            //设置轮播图
            cycleView.setImageResources(adv_list, mAdCycleViewListener);
        }catch (Exception e){
            KJLoger.exception(e);
        }

    }
}
