/*
 * Tracks one picture's local path, selection flag, and the file name and URL returned after
 * upload.
 */
package com.drariren.me.news.entity;

public class ImageEntity {
	/**
	 * 图片上传服务器之后返回的文件名
	 */
	public String fileName;
	/**
	 * 图片在本地的路径
	 */
	public String nativePath;
	/**
	 * 判断是否被选中
	 */
	public boolean selected;
	/**
	 * 将图片上传到服务器之后，服务器返回的网络地址
	 */
	public String httpUrl;

}
