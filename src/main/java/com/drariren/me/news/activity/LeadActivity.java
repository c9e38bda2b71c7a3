/*
 * Shows three guide pages in a ViewPager and moves to MainActivity when the close button is
 * tapped. The pages are inflated once in initData. The pager adapter hands those same view objects
 * out directly, adding each to the container on demand and removing it when the pager drops it.
 */
package com.drariren.me.news.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;

import java.util.ArrayList;

/**
 * 首次启动的引导页
 */
public class LeadActivity extends BaseActivity {
	private ViewPager viewPager;
	private Button shut;
	private ArrayList<View> pages = new ArrayList<View>();

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_lead);
	}

	@Override
	public void initData() {
		super.initData();
		// WelcomeActivity只在count为0时显示引导页
		writeShare("count", 1);
		LayoutInflater inflater = LayoutInflater.from(this);
		pages.add(inflater.inflate(R.layout.what_new_two, null));
		pages.add(inflater.inflate(R.layout.what_new_three, null));
		pages.add(inflater.inflate(R.layout.what_new_four, null));
	}

	@Override
	public void initWidget() {
		super.initWidget();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		shut = (Button) findViewById(R.id.shut);
		shut.setOnClickListener(this);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own key object, so identity comparison matches what
				// instantiateItem returned.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view is added again each time the page is rebuilt, so destroyItem must
				// remove it first. Adding a view that still has a parent throws.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.shut) {
			// This is the only way onward from the guide; swiping past the last page does nothing.
			skipActivity(aty, MainActivity.class);
		}
	}
}
