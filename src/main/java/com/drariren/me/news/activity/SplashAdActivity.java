/*
 * Shows a splash ad received as a serialized SplashAdEntity in the Intent, then opens
 * MainActivity. The image is taken from KJBitmap's memory cache. A Handler runnable counts down
 * showTime one second at a time. onPause removes the runnable and onResume posts it again, so the
 * countdown continues from where it stopped instead of restarting. Tapping the image opens the ad
 * url in a VIEW intent. The skip button cancels the countdown and moves on at once.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.entity.SplashAdEntity;
import com.drariren.me.news.utils.KJBitmapUtile;
import com.drariren.me.news.utils.TMUtile;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 启动页广告Activity
 */
public class SplashAdActivity extends BaseActivity {

    private SplashAdEntity adEntity;
    private KJBitmap kjBitmap;//图像加载器
    private TextView timeTv;
    private ImageView adIv;
    private int currentTime;
    private Handler handler;
    private Runnable runnable;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_splash_ad);
    }

    @Override
    public void initData() {
        super.initData();
        kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
        handler = new Handler();
        try {
            adEntity = (SplashAdEntity) getIntent().getExtras().getSerializable("ad");
            // If the extras or the entity are missing, the error is logged and currentTime stays
            // 0, so the first tick goes straight to MainActivity.
            currentTime = adEntity.showTime;
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        findViewById(R.id.skip_bt).setOnClickListener(this);
        timeTv = (TextView) findViewById(R.id.time);
        adIv = (ImageView) findViewById(R.id.ad_iv);
        adIv.setOnClickListener(this);
        try {
            // Only the memory cache is read, so the image must already have been loaded there.
            Bitmap bitmap = kjBitmap.getMemoryCache(adEntity.img);
            adIv.setImageBitmap(bitmap);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                // The label shows the current value before it is decremented. With showTime 3, the
                // ticks show 3s, 2s, 1s and 0s one second apart, and the 0s tick calls getNext.
                TMUtile.setText(timeTv, currentTime + "s", 0, (currentTime + "").length());
                if (currentTime > 0) {
                    currentTime--;
                    handler.postDelayed(runnable, 1000);
                } else {
                    //进入App主页
                    getNext();
                }
            }
        };
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ad_iv:
                try {
                    if (!TextUtils.isEmpty(adEntity.url)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(adEntity.url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
                break;
            case R.id.skip_bt:
                //跳过
                handler.removeCallbacks(runnable);
                getNext();
                break;
        }
    }

    /**
     * 进入App主页
     */
    private void getNext() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(runnable);
    }
}
