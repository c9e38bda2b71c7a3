/*
 * Modal loading dialog in the progress_dialog style. The image plays the caller's animation
 * resource from onStart and clears it in onStop, so the animation runs only while the dialog is
 * showing. The message can be changed at any time, and its TextView is hidden when the message is
 * empty or null. Touches outside the dialog do not cancel it.
 */
package com.drariren.me.news.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariren.me.news.R;

/**
 * Loading dialog: an image running the given looping animation above a message.
 */
public class CustomProgressDialog extends Dialog {

	private final int animResId;
	private final ImageView loadingIv;
	private final TextView loadingTv;

	public CustomProgressDialog(Context context, String content, int animResId) {
		super(context, R.style.progress_dialog);
		this.animResId = animResId;
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
		loadingIv = (ImageView) findViewById(R.id.loading_iv);
		loadingTv = (TextView) findViewById(R.id.loading_tv);
		setContent(content);
	}

	public void setContent(String content) {
		loadingTv.setText(content);
		loadingTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new Animation is loaded on each start, so showing the dialog again restarts the
		// animation from the beginning.
		loadingIv.startAnimation(AnimationUtils.loadAnimation(getContext(), animResId));
	}

	@Override
	protected void onStop() {
		super.onStop();
		loadingIv.clearAnimation();
	}
}
