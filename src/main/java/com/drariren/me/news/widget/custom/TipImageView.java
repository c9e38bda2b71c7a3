/*
 * An ImageView that draws a count badge near its top-right corner: a theme-colored circle with the
 * number in white, or "..." for 100 and above. Counts of zero or below draw no badge. setTipNums
 * stores the count and calls invalidate so onDraw repaints. The badge paint is set up in the
 * two-argument constructor, which the one-argument constructor delegates to.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drariren.me.news.R;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class TipImageView extends ImageView {
	
	private Paint paint;
	private Paint.FontMetrics metrics;
	
	private int tipNums = 0;
	private boolean isFirst = true;
	private float tipX, tipY;
	
	public TipImageView(Context context) {
		this(context, null);
	}

	public TipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setTextSize(DensityUtils.dip2px(context, 10));
		paint.setAlpha(255);
		metrics = paint.getFontMetrics();

	}

	public TipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			if (this.tipNums > 0) {
				String msg = tipNums + "";
				if (tipNums >= 100) {
					msg = "...";
				}
				metrics = paint.getFontMetrics();
				float w = paint.measureText(msg);
				// Ascent is negative, so this sum gives a text height that is used both as the
				// circle's center y and for the text offset.
				float h = Math.abs(metrics.ascent + metrics.descent);
				// The text ends 3dp inside the right edge.
				float x = getWidth() - w - DensityUtils.dip2px(getContext(), 3);
				float y = h;

				paint.setColor(getResources().getColor(R.color.theme_color));

				// The radius is the larger of half the width and half the height, plus 1.5dp, so
				// the circle encloses the text.
				float radius = w / 2 > h / 2 ? w / 2 : h / 2;
				canvas.drawCircle(x + w / 2, y, radius
						+ DensityUtils.dip2px(getContext(), 1.5f), paint);

				paint.setColor(Color.WHITE);
				// Putting the baseline h/2 below the circle center centers the text vertically on
				// the circle.
				canvas.drawText(msg, x, y + h / 2, paint);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	public void setTipNums(int tipNums) {
		this.tipNums = tipNums;
		invalidate();
	}

}
