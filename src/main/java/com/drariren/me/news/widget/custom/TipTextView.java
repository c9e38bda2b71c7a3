/*
 * A TextView that draws the same count badge as TipImageView. Here the badge is placed near the
 * right edge of the top compound drawable, assuming the drawable is horizontally centered. The
 * first onDraw call caches that drawable. setTipNums stores the count and calls invalidate so
 * onDraw repaints.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drariren.me.news.R;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class TipTextView extends TextView {
	private Drawable topDrawble;
	private Paint paint;
	private Paint.FontMetrics metrics;
	
	private int tipNums = 0;
	private boolean isFirst = true;
	private float tipX, tipY;
	
	public TipTextView(Context context) {
		this(context, null);
	}

	public TipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setTextSize(DensityUtils.dip2px(context, 10));
		metrics = paint.getFontMetrics();

	}

	public TipTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			
			if(isFirst) {
				isFirst = false;
				// Index 1 of getCompoundDrawables is the top drawable. It is read only once, so a
				// top drawable set after the first draw is not picked up.
				topDrawble = getCompoundDrawables()[1];	
			}
			
			// With no top drawable this block throws a NullPointerException, which is logged, and
			// no badge is drawn.
			if (this.tipNums > 0) {
				String msg = tipNums + "";
				if (tipNums >= 100) {
					msg = "...";
				}
				metrics = paint.getFontMetrics();
				float w = paint.measureText(msg);
				float h = Math.abs(metrics.ascent + metrics.descent);
				// A centered drawable's left edge is (width minus drawable width)/2, and adding
				// its width gives its right edge. For a width of 100 and a drawable width of 40
				// that edge is 70, and the text ends 3dp before it.
				float x = (getWidth()-topDrawble.getMinimumWidth())/2+topDrawble.getMinimumWidth() - w - DensityUtils.dip2px(getContext(), 3);
				// The badge sits 3dp lower than in TipImageView.
				float y = h + DensityUtils.dip2px(getContext(), 3);

				paint.setColor(getResources().getColor(R.color.theme_color));

				float radius = w / 2 > h / 2 ? w / 2 : h / 2;
				canvas.drawCircle(x + w / 2, y, radius
						+ DensityUtils.dip2px(getContext(), 1.5f), paint);

				paint.setColor(Color.WHITE);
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
