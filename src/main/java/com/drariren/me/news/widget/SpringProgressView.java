/*
 * Draws a horizontal bar as two rounded rectangles: a full-width track, then a gradient fill sized
 * by currentCount / maxCount. The setters only store a value and request a redraw; onDraw works
 * out everything from the current size.
 */
package com.drariren.me.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal experience bar: a rounded track filled in proportion to currentCount / maxCount.
 */
public class SpringProgressView extends View {

	private static final int TRACK_COLOR = 0xFFE6E6E6;
	private static final int START_COLOR = 0xFFFFB23F;
	private static final int END_COLOR = 0xFFFF5A4C;

	private float maxCount;
	private float currentCount;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float radius = height / 2f;
		// The shared Paint may still hold the last gradient, so the shader is cleared before the
		// plain track is drawn.
		paint.setShader(null);
		paint.setColor(TRACK_COLOR);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// With no maximum or no progress only the track is drawn; a value above the maximum caps
		// the fraction at 1.
		if (maxCount <= 0 || currentCount <= 0) {
			return;
		}
		float fraction = Math.min(currentCount / maxCount, 1f);
		// The fill is never narrower than the height, so a small value shows as a round dot: width
		// 300, height 20 and 3 of 100 give 9, which is raised to 20.
		float fillWidth = Math.max(width * fraction, height);
		paint.setShader(new LinearGradient(0, 0, fillWidth, 0, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
		rect.set(0, 0, fillWidth, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
