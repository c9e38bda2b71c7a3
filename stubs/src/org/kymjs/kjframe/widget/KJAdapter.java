// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.widget;

import java.util.Collection;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.AbsListView;
import android.widget.ListView;

/** CJAdapter whose convert is an overridable no-op. */
public abstract class KJAdapter<T> extends CJAdapter<T> {

	public KJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
		super(onActivity(view), mDatas, itemLayoutId);
		mList = view;
	}

	/**
	 * CJAdapter takes its Activity from the list's context, while KJAdapter works with any list,
	 * e.g. one in a dialog, whose context only wraps the Activity: CJAdapter then gets a list on it.
	 */
	private static AbsListView onActivity(AbsListView view) {
		Context c = view.getContext();
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c == view.getContext() ? view : new ListView(c);
	}

	@Override
	public void convert(AdapterHolder helper, T item, boolean isScrolling) {
	}
}
