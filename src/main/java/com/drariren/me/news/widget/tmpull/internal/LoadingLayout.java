package com.drariren.me.news.widget.tmpull.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.widget.tmpull.ILoadingLayout;

/**
 * Header (pull down) or footer (pull up) view of a PullToRefreshBase: an icon, a progress
 * spinner, the state label and an optional sub label (last update time).
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mText;
	private final TextView mSubText;
	private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;
	private int mState = STATE_PULL;

	public LoadingLayout(Context context, boolean footer) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		if (footer) {
			mPullLabel = "上拉加载更多";
			mReleaseLabel = "松开加载更多";
			mRefreshingLabel = "正在加载...";
		} else {
			mPullLabel = "下拉刷新";
			mReleaseLabel = "松开刷新";
			mRefreshingLabel = "正在刷新...";
		}
		reset();
	}

	/** Pulled, but not far enough to refresh on release. */
	public void pullToRefresh() {
		mState = STATE_PULL;
		mText.setText(mPullLabel);
	}

	/** Pulled far enough: releasing starts the refresh. */
	public void releaseToRefresh() {
		mState = STATE_RELEASE;
		mText.setText(mReleaseLabel);
	}

	public void refreshing() {
		mState = STATE_REFRESHING;
		mText.setText(mRefreshingLabel);
		mImage.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.VISIBLE);
	}

	public void reset() {
		pullToRefresh();
		mImage.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void setPullLabel(CharSequence label) {
		mPullLabel = label;
		if (mState == STATE_PULL) {
			mText.setText(label);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		mReleaseLabel = label;
		if (mState == STATE_RELEASE) {
			mText.setText(label);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence label) {
		mRefreshingLabel = label;
		if (mState == STATE_REFRESHING) {
			mText.setText(label);
		}
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		mImage.setImageDrawable(imageDrawable);
	}

	@Override
	public void setTextTypeface(Typeface typeface) {
		mText.setTypeface(typeface);
		mSubText.setTypeface(typeface);
	}
}
