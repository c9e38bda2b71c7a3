/*
 * Spaces and divides the rows of a RecyclerView. getItemOffsets reserves space plus one divider
 * height below every row. onDraw paints a line at the bottom of that gap, inset by margin on both
 * sides, under each visible row except the adapter's last. Sizes are given in dp and converted to
 * pixels once, in the constructor.
 */
package com.drariren.me.news.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 资讯列表的分隔：每行下方留 space dp 间距，并画一条左右各缩进 margin dp 的细线（最后一行除外）
 */
public class NewsItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_COLOR = 0xFFE5E5E5;

    private int space;
    private int margin;
    private int dividerHeight;
    private Paint paint;

    public NewsItemDecoration(int space, int margin, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; for example, space 3 dp at density 1.5 gives (int)(4.5 +
        // 0.5) = 5 px.
        this.space = (int) (space * density + 0.5f);
        this.margin = (int) (margin * density + 0.5f);
        // Half the density, but never below 1 px: density 1 gives max(1, 0) = 1, density 3 gives
        // 1, and density 4 gives 2.
        this.dividerHeight = Math.max(1, (int) (density / 2));
        paint = new Paint();
        paint.setColor(DIVIDER_COLOR);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last row still gets the full gap; onDraw only skips its line.
        outRect.set(0, 0, 0, space + dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Compares adapter positions with the state's item count, so the line is dropped only
            // under the final item, not under the last visible child.
            if (parent.getChildAdapterPosition(child) == last) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line fills the bottom dividerHeight pixels of the offset reserved in
            // getItemOffsets: row bottom + bottom margin + space.
            int top = child.getBottom() + params.bottomMargin + space;
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
