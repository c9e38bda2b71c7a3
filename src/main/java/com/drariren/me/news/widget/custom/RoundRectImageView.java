/*
 * Clips the image drawn by ImageView to a rounded rectangle the size of the view; the background
 * is drawn before onDraw and so is not clipped.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to a rounded rectangle.
 */
public class RoundRectImageView extends ImageView {

	private float radius;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundRectImageView(Context context) {
		super(context);
		init();
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The 5 dp corner radius is converted to pixels once for this display.
		radius = 5 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so it always matches the current size.
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
