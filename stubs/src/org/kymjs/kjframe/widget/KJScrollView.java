// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A plain ScrollView. */
public class KJScrollView extends ScrollView {

	public KJScrollView(Context context) {
		super(context);
	}

	public KJScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KJScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
