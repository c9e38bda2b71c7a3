/*
 * Bundles the text, link, image, type and ids for one share action.
 */
package com.drariren.me.news.entity;

import android.graphics.Bitmap;

public class ShareEntity {
	public String msg;
	public String url;
	public String imageurl;
	public String title;
	public Bitmap data;
	public String type;
	public String adsId;
	public String wxID;
}
