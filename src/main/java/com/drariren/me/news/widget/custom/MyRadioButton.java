/*
 * A vertical, horizontally centered LinearLayout that stacks an image above a text label and keeps
 * a checked flag that MyRadioGroup sets. init creates both child views and fetches the shared
 * bitmap loader, so setText, setImgUrl and the other setters depend on init having run first.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.entity.ThemeEntity;
import com.drariren.me.news.utils.KJBitmapUtile;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;

public class MyRadioButton extends LinearLayout {
	private ImageView imgIv;
	private TextView textTv;
	private KJBitmap kjBitmap;
	private boolean checked;
	private ThemeEntity themeEntity;

	public MyRadioButton(Context context) {
		super(context);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// All buttons share the one KJBitmap held by the KJBitmapUtile singleton.
		kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
		imgIv = new ImageView(getContext());
		// CENTER draws the image at its own size, centered in the view, without scaling it.
		imgIv.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imgIv.setLayoutParams(imgParams);
		textTv = new TextView(getContext());
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textTv.setLayoutParams(textParams);
		// The order of these two calls puts the image above the label in the vertical layout.
		addView(imgIv);
		addView(textTv);
	}

	public void setText(String text) {
		textTv.setText(text);
	}

	public void setImgUrl(String path) {
		// The path goes to the shared loader, which places the result in imgIv.
		kjBitmap.display(imgIv, path);
	}

	public void setImgResource(int id) {
		imgIv.setImageResource(id);
	}

	public String getText() {
		return textTv.getText().toString();
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * The flag changes only when the new value differs from the current one.
	 */
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			if (themeEntity != null) {
				if(checked) {
				} else {
				}
			}
		}
	}
	
	
	/**
	 * A null or empty url leaves the current image in place. The color goes through
	 * Color.parseColor, for example "#FF0000". A null or malformed color throws, and the exception
	 * is logged, so the text keeps its old color.
	 */
	public void setImgAndText(String url, String color) {
		
		if(!isEmpty(url))
			kjBitmap.display(imgIv, url);
		try {
			textTv.setTextColor(Color.parseColor(color));
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	public void setThemeEntity(ThemeEntity themeEntity) {
		this.themeEntity = themeEntity;
	}
	
	/**
	 * This is true for both null and "", as TextUtils.isEmpty defines it.
	 */
	public boolean isEmpty(String str) {
		 return TextUtils.isEmpty(str);
	}
}
