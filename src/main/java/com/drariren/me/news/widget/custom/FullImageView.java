/*
 * Draws a supplied bitmap at its natural size against the left edge, centred vertically in the
 * view, so a bitmap taller than the view is cut off equally at top and bottom.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.kymjs.kjframe.utils.KJLoger;

public class FullImageView extends View {

    private Paint paint;
    private Bitmap bitmap;

    public FullImageView(Context context) {
        super(context);
    }

    public FullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public FullImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // For an 800 px bitmap in a 600 px view, the top is drawn at -100. A draw error, such
            // as no bitmap having been set, is logged through KJLoger.
            canvas.drawBitmap(bitmap, 0,
                    -(bitmap.getHeight() - getHeight()) / 2, paint);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * There is no invalidate here, so the new bitmap shows on the next redraw.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
