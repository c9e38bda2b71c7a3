/*
 * Builds a dialog from a fixed layout and style, shows the given message, and stays open when the
 * area outside it is tapped.
 */
package com.drariren.me.news.widget.oversroll;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.drariren.me.news.R;

/**
 * Simple loading dialog: a spinner and a message.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, String message) {
		super(context, R.style.loadingStyle);
		setContentView(R.layout.dialog);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
