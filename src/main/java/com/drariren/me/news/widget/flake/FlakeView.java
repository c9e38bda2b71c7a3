/*
 * Animates dots falling down the view. A repeating ValueAnimator serves only as a frame tick: each
 * tick moves every flake by its speed times the time since the previous tick, wraps flakes that
 * have left the bottom, and redraws. Positions, speeds and sizes are seeded in onSizeChanged, and
 * the animator runs from attach until detach or pause().
 */
package com.drariren.me.news.widget.flake;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Falling flakes: white dots drifting down the view, wrapping to the top. Runs while attached
 * until pause() is called.
 */
public class FlakeView extends View {

	private static final int NUM_FLAKES = 24;

	// per flake: x, y, speed (px per second), radius
	private final float[][] flakes = new float[NUM_FLAKES][4];
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
	private long prevTime;

	public FlakeView(Context context) {
		super(context);
		init();
	}

	public FlakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(0xFFFFFFFF);
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = System.currentTimeMillis();
				// Uses real elapsed time instead of the animated value, so speed does not depend
				// on frame rate: at 200 px/s, a 16 ms gap moves a flake 3.2 px.
				float secs = (now - prevTime) / 1000f;
				prevTime = now;
				for (float[] flake : flakes) {
					flake[1] += flake[2] * secs;
					// A flake wraps once its top edge passes the bottom, then restarts just above
					// the top at a new random x.
					if (flake[1] - flake[3] > getHeight()) {
						flake[0] = random.nextFloat() * getWidth();
						flake[1] = -flake[3];
					}
				}
				invalidate();
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float density = getResources().getDisplayMetrics().density;
		for (float[] flake : flakes) {
			flake[0] = random.nextFloat() * w;
			flake[1] = random.nextFloat() * h;
			// Speed is 50 to 150 dp per second and radius 2 to 6 dp, both in pixels; they are
			// re-seeded on every size change.
			flake[2] = (50 + random.nextFloat() * 100) * density;
			flake[3] = (2 + random.nextFloat() * 4) * density;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reset so the first tick after attaching does not count the time spent detached.
		prevTime = System.currentTimeMillis();
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		animator.cancel();
		super.onDetachedFromWindow();
	}

	/** Stops the animation. */
	public void pause() {
		animator.cancel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (float[] flake : flakes) {
			canvas.drawCircle(flake[0], flake[1], flake[3], paint);
		}
	}
}
