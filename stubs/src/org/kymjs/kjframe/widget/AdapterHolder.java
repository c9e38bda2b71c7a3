// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.kymjs.kjframe.KJBitmap;

/** Row holder of CJAdapter/KJAdapter: the inflated row (tagged with this holder) and its child views by id. */
public class AdapterHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private AdapterHolder(ViewGroup parent, int layoutId, int position) {
		mConvertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
		mPosition = position;
	}

	/** Reuses the holder of convertView, or inflates a new row when convertView is not one of ours. */
	public static AdapterHolder get(View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView != null && convertView.getTag() instanceof AdapterHolder) {
			AdapterHolder holder = (AdapterHolder) convertView.getTag();
			holder.mPosition = position;
			return holder;
		}
		return new AdapterHolder(parent, layoutId, position);
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public void setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
	}

	public void setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
	}

	public void setImageByUrl(KJBitmap bitmap, int viewId, String url) {
		bitmap.display(getView(viewId), url);
	}

	/** VISIBLE or GONE. */
	public void setVisible(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRating(int viewId, int rating) {
		RatingBar view = getView(viewId);
		view.setRating(rating);
	}
}
