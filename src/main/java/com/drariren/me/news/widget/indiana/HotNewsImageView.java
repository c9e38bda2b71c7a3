/*
 * Resizes an image view inside a LinearLayout to a fixed 0.65 height-to-width ratio whenever its
 * size changes, and indents views tagged "2" or "3" by a small left margin.
 */
package com.drariren.me.news.widget.indiana;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 根据比例重构图片
 */

public class HotNewsImageView extends ImageView {

    public HotNewsImageView(Context context) {
        super(context);
    }

    public HotNewsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The cast assumes the parent is a LinearLayout. Example: w of 310 gives a width of 300
        // and a height of 195.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.width = w-10;
        params.height=(int) (params.width*(0.65f));
        if("2".equals((String)getTag()) || "3".equals((String)getTag())){
            params.leftMargin=5;
        }
        setLayoutParams(params);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
