/*
 * Auto-cycling image banner built from banner_layout. A ViewPager shows one page per item map, and
 * a row of dot views marks the current page. setImageResources must be called first: it stores the
 * items and listener, installs a new adapter, rebuilds the dots and restarts the timer. A single
 * Runnable on the view's Handler turns the page every four seconds and re-posts itself. Touch,
 * attach and detach stop or restart that same Runnable, and startCycle always removes it before
 * posting, so at most one is ever pending.
 */
package com.drariren.me.news.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Auto-cycling image banner. Each item's "img" URL is loaded through the listener's displayImage,
 * a tap on a page reports its index in the item list to onImageClick.
 */
public class BannerView extends FrameLayout {

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}

	/**
	 * Milliseconds between automatic page turns, and also the delay before the first turn.
	 */
	private static final long CYCLE_DELAY = 4000;

	private final ViewPager viewPager;
	private final LinearLayout dotLayout;
	private final Handler handler = new Handler();
	/**
	 * Starts empty so that cycleTask and the adapter count work before setImageResources; after
	 * that call it is the caller's own list.
	 */
	private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	private ImageCycleViewListener listener;

	private final Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			int count = items.size();
			if (count > 1) {
				// Wraps to the first page after the last: with 3 items, page 2 goes to (2 + 1) % 3
				// = 0. With one item or none the task stops re-posting, and cycling resumes only
				// when startCycle runs again.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
				handler.postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.banner_layout, this);
		viewPager = (ViewPager) findViewById(R.id.vp);
		dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		// The dots follow every page change, whether from a swipe or from the timer.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
	}

	public void setImageResources(ArrayList<HashMap<String, String>> items, ImageCycleViewListener listener) {
		this.items = items;
		this.listener = listener;
		viewPager.setAdapter(new BannerAdapter());
		// The dot diameter is 8 dp in pixels, for example 24 px at density 3, with half of that as
		// the margin on each side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		dotLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = size / 2;
			lp.rightMargin = size / 2;
			dotLayout.addView(dot, lp);
		}
		// Marks the first dot, since a new adapter starts at page 0.
		updateDots(0);
		startCycle();
	}

	private void updateDots(int selected) {
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			// Opaque white for the current page, half-transparent white for the others.
			d.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
			dotLayout.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	private void startCycle() {
		handler.removeCallbacks(cycleTask);
		handler.postDelayed(cycleTask, CYCLE_DELAY);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// no auto paging while the user touches the banner
		int action = ev.getActionMasked();
		// A down touch cancels the pending turn, and up or cancel restarts the full delay, so no
		// page turn lands right after the finger lifts.
		if (action == MotionEvent.ACTION_DOWN) {
			handler.removeCallbacks(cycleTask);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Cycling resumes when the view returns to a window; the removal in onDetachedFromWindow
		// keeps a detached banner from paging.
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(cycleTask);
		super.onDetachedFromWindow();
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View page = LayoutInflater.from(getContext()).inflate(R.layout.banner_content_layout, container, false);
			final ImageView imageView = (ImageView) page.findViewById(R.id.iv_title);
			TextView titleView = (TextView) page.findViewById(R.id.tv_title);
			HashMap<String, String> item = items.get(position);
			String title = item.get("title");
			titleView.setText(title);
			titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			// listener must be set by now; setImageResources assigns it before it creates the
			// adapter.
			listener.displayImage(item.get("img"), imageView);
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pages map one to one onto items, so position is the index in the item list.
					listener.onImageClick(position, imageView);
				}
			});
			// The page is added to the container and returned as its own key, matching the
			// identity check in isViewFromObject and the removal in destroyItem.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
