/*
 * Lets the view scroll past either end by up to 80 dp, passing that limit to ScrollView's own
 * overscroll handling in place of the maximum it supplies.
 */
package com.drariren.me.news.widget.oversroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * An elastic ScrollView: it can be dragged (or flung) a little past its top and bottom and
 * springs back on release.
 */
public class OverScrollView extends ScrollView {

	private static final int MAX_OVERSCROLL_DP = 80;

	private int maxOverScroll;

	public OverScrollView(Context context) {
		super(context);
		init();
	}

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// At density 2 the limit is 160 px.
		maxOverScroll = (int) (MAX_OVERSCROLL_DP * getResources().getDisplayMetrics().density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only the vertical limit is replaced; the horizontal one passes through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScroll, isTouchEvent);
	}
}
