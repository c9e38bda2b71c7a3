/*
 * Dialog using the given theme, with R.layout.shake_dialog set as its content in the constructor;
 * callers only show and place it.
 */
package com.drariren.me.news.utils;

import android.app.Dialog;
import android.content.Context;

import com.drariren.me.news.R;

/**
 * Small "signing in" dialog shown during the shake animation; the caller positions its window.
 */
public class ShakeDialog extends Dialog {

	public ShakeDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.shake_dialog);
	}
}
