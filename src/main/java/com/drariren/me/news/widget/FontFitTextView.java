/*
 * Fits the text to the view width by lowering the size one pixel at a time from the starting size
 * until a copy of the view's paint measures it as fitting, or the size reaches 8 sp. It refits
 * whenever the text or the width changes.
 */
package com.drariren.me.news.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its width.
 */
public class FontFitTextView extends TextView {

	private float maxTextSize;
	private float minTextSize;
	private final Paint testPaint = new Paint();

	public FontFitTextView(Context context) {
		super(context);
		init();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The text size at construction is the upper bound, and every refit starts from it, so
		// shorter text grows back to that size.
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
	}

	private void refitText(String text, int viewWidth) {
		// Before layout the width is 0, so text set early is fitted later by onSizeChanged.
		if (viewWidth <= 0 || maxTextSize <= 0) {
			return;
		}
		int available = viewWidth - getPaddingLeft() - getPaddingRight();
		float size = maxTextSize;
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		// For example, with a 48 px start, text measuring 600 px and 500 px available, the loop
		// steps down to about 40 px, where the width scales to about 600 × 40 / 48 = 500.
		while (size > minTextSize && testPaint.measureText(text) > available) {
			size -= 1;
			testPaint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// This can run from the superclass constructor before init, while maxTextSize is still 0,
		// and refitText then returns early.
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
