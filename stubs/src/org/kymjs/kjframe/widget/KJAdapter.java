// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.widget;

import java.util.Collection;

import android.widget.AbsListView;

/** CJAdapter whose convert is an overridable no-op. */
public abstract class KJAdapter<T> extends CJAdapter<T> {

	public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public void convert(AdapterHolder helper, T item, boolean isScrolling) {
	}
}
