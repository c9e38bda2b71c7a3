package com.drariren.me.news.widget.tmpull;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text and image setters for a pull-to-refresh loading view. Each label belongs to one state:
 * pulling, ready to release, or refreshing. A separate last-updated line and the text typeface can
 * also be set.
 */
public interface ILoadingLayout {

	/**
	 * @param label
	 *            Label to set for when the user is pulling.
	 */
	public void setPullLabel(CharSequence label);

	/**
	 * @param label
	 *            Label to set for when the user is releasing.
	 */
	public void setReleaseLabel(CharSequence label);

	/**
	 * @param label
	 *            Label to set for when refreshing.
	 */
	public void setRefreshingLabel(CharSequence label);

	/**
	 * @param label
	 *            Last updated label to set
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * @param imageDrawable
	 *            - Drawable to display when loading
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
	
	/**
	 * @param typeface
	 *            - Typeface用来设置textview的字体
	 */
	public void setTextTypeface(Typeface typeface);
}
