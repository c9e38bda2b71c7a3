/*
 * Pair of methods for handing an empty-state view to its owner.
 */
package com.drariren.me.news.widget.tmpull.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);
}
