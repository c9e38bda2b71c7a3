/*
 * A LinearLayout that makes its MyRadioButton children act as a single-choice group. The group
 * registers itself as the click listener of each MyRadioButton that is added. On a click, it
 * checks the child whose id matches the clicked view and unchecks every other button. When a
 * button newly becomes checked, its id is stored and reported to the OnCheckedChangeListener, if
 * one is set. Buttons are matched only by view id, so each button needs its own id.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MyRadioGroup extends LinearLayout implements View.OnClickListener,
		ViewGroup.OnHierarchyChangeListener {
	private OnCheckedChangeListener mChildOnCheckedChangeListener;
	private int mCheckedId;

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void init() {
		setOnClickListener(this);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The other ViewGroup addView overloads, including the calls made during layout inflation,
		// all reach this method. Buttons from XML and buttons added in code therefore both get
		// this group as their click listener.
		if (child instanceof MyRadioButton) {
			MyRadioButton button = (MyRadioButton) child;
			button.setOnClickListener(this);
		}
		super.addView(child, index, params);
	}

	@Override
	public void onClick(View v) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view instanceof MyRadioButton) {
				MyRadioButton myRadioBt = (MyRadioButton) view;
				if (myRadioBt.getId() == v.getId()) {
					// Clicking a button that is already checked changes nothing and fires no
					// callback.
					if (!myRadioBt.isChecked()) {
						myRadioBt.setChecked(true);
						setCheckedId(v.getId());
					}
				} else {
					// Every button whose id differs from the clicked one is cleared, leaving at
					// most the clicked id checked.
					myRadioBt.setChecked(false);
				}
			}
		}
	}

	private void setCheckedId(@IdRes int id) {
		mCheckedId = id;
		if (mChildOnCheckedChangeListener != null) {
			mChildOnCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		// This gives the same click registration as addView whenever hierarchy callbacks reach the
		// group.
		if (child instanceof MyRadioButton) {
			((MyRadioButton) child).setOnClickListener(this);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
	}

	public void setOnCheckedChangeListener(
			OnCheckedChangeListener mChildOnCheckedChangeListener) {
		// Only one listener is held. A later call replaces it, and null stops notifications.
		this.mChildOnCheckedChangeListener = mChildOnCheckedChangeListener;
	}

	public interface OnCheckedChangeListener {
		/**
		 * Called when the checked radio button has changed.
		 * 
		 * @param group
		 *            the group in which the checked radio button has changed
		 * @param checkedId
		 *            the unique identifier of the newly checked radio button
		 */
		public void onCheckedChanged(MyRadioGroup group, @IdRes int checkedId);
	}

}
