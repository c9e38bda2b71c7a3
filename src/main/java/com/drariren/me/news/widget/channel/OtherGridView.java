/*
 * A GridView measured with a huge AT_MOST height, so it lays out every row at full height and
 * leaves scrolling to an enclosing ScrollView.
 */
package com.drariren.me.news.widget.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 其它频道网格，放在 ScrollView 中，高度随内容全部展开
 */
public class OtherGridView extends GridView {

    public OtherGridView(Context context) {
        super(context);
    }

    public OtherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
