/*
 * Maps one row of the ThemeVersion table through the kjframe database annotations, describing one
 * themed tab: a label, normal and selected image paths with their sizes and offsets, and normal
 * and selected text colors. Every getter and setter only reads or writes its field, with no
 * checks, defaults or conversions, so unset ints read 0 and unset strings read null.
 */
package com.drariren.me.news.entity;

import org.kymjs.kjframe.database.annotate.Id;
import org.kymjs.kjframe.database.annotate.Table;

@Table(name = "ThemeVersion")
public class ThemeEntity {
	@Id
	private int id;
	private String themeId;
	private String icon_name;
	/**
	 * Sizes and x/y offsets are plain ints with no unit or range enforced here; the normal and
	 * selected states each have their own set.
	 */
	private int image_normal_height;
	private int image_normal_width;
	private int image_select_height;
	private int image_select_width;
	private String label_title;
	/**
	 * Paths and colors are stored as text; nothing in this class checks that a path exists or
	 * parses a color.
	 */
	private String image_select_path;
	private String image_normal_path;
	private String text_select_color;
	private String text_normal_color;
	private int image_normal_y;
	private int image_normal_x;
	private int image_select_y;
	private int image_select_x;

	/**
	 * Accessor names follow the field names, underscores included, rather than camelCase bean
	 * names.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getIcon_name() {
		return icon_name;
	}

	public void setIcon_name(String icon_name) {
		this.icon_name = icon_name;
	}

	public String getImage_select_path() {
		return image_select_path;
	}

	public void setImage_select_path(String image_select_path) {
		this.image_select_path = image_select_path;
	}

	public String getImage_normal_path() {
		return image_normal_path;
	}

	public void setImage_normal_path(String image_normal_path) {
		this.image_normal_path = image_normal_path;
	}

	public String getText_select_color() {
		return text_select_color;
	}

	public void setText_select_color(String text_select_color) {
		this.text_select_color = text_select_color;
	}

	public String getText_normal_color() {
		return text_normal_color;
	}

	public void setText_normal_color(String text_normal_color) {
		this.text_normal_color = text_normal_color;
	}

	public int getImage_normal_y() {
		return image_normal_y;
	}

	public void setImage_normal_y(int image_normal_y) {
		this.image_normal_y = image_normal_y;
	}

	public int getImage_normal_x() {
		return image_normal_x;
	}

	public void setImage_normal_x(int image_normal_x) {
		this.image_normal_x = image_normal_x;
	}

	public int getImage_select_y() {
		return image_select_y;
	}

	public void setImage_select_y(int image_select_y) {
		this.image_select_y = image_select_y;
	}

	public int getImage_select_height() {
		return image_select_height;
	}

	public void setImage_select_height(int image_select_height) {
		this.image_select_height = image_select_height;
	}

	public int getImage_select_x() {
		return image_select_x;
	}

	public void setImage_select_x(int image_select_x) {
		this.image_select_x = image_select_x;
	}

	public int getImage_select_width() {
		return image_select_width;
	}

	public void setImage_select_width(int image_select_width) {
		this.image_select_width = image_select_width;
	}

	public String getLabel_title() {
		return label_title;
	}

	public void setLabel_title(String label_title) {
		this.label_title = label_title;
	}

	public int getImage_normal_width() {
		return image_normal_width;
	}

	public void setImage_normal_width(int image_normal_width) {
		this.image_normal_width = image_normal_width;
	}

	public int getImage_normal_height() {
		return image_normal_height;
	}

	public void setImage_normal_height(int image_normal_height) {
		this.image_normal_height = image_normal_height;
	}

}
