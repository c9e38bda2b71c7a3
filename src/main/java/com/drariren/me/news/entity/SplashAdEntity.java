/*
 * Serializable holder for a splash ad's image, link, title and show time, with its JSON key names
 * as constants.
 */
package com.drariren.me.news.entity;

import java.io.Serializable;

public class SplashAdEntity implements Serializable {
	private static final long serialVersionUID = 3858794136516317948L;
	public static final String IMG = "img";
	public static final String URL = "url";
	public static final String TITLE = "title";
	public static final String SHOW_TIME = "show_time";
	public String img;
	public String url;
	public String title;
	public int showTime;

}
