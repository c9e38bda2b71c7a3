/*
 * Shows a clear icon as the right compound drawable only while the field has focus and text. Focus
 * and text callbacks check this again, and a touch that ends on the icon's area empties the field.
 * The icon is a right drawable set in the layout, or a 20 dp system icon if none is set.
 */
package com.drariren.me.news.widget.oversroll;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear ("×") icon on the right, shown while it has focus and text; tapping the
 * icon empties the field. setType(TYPE.PASSWORD) switches to hidden password input.
 */
public class AutoClearEditText extends EditText {

	public enum TYPE {
		PASSWORD
	}

	private Drawable clearDrawable;

	public AutoClearEditText(Context context) {
		super(context);
		init();
	}

	public AutoClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Index 2 is the right drawable; one set in the layout is kept as the icon.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = (int) (20 * getResources().getDisplayMetrics().density);
			// setCompoundDrawables uses the drawable's own bounds, so the bounds must be set here.
			clearDrawable.setBounds(0, 0, size, size);
		}
		updateClearIcon();
	}

	public void setType(TYPE type) {
		if (type == TYPE.PASSWORD) {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	private void updateClearIcon() {
		// Callbacks that arrive before init has assigned the icon do nothing.
		if (clearDrawable == null) {
			return;
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] d = getCompoundDrawables();
		// Drawables are swapped only when the shown state has to change.
		if ((d[2] != null) != visible) {
			setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon area runs from the right edge of the text area (width minus total right
		// padding) to the inner edge of the right padding.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}
}
