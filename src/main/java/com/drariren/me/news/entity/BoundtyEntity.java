/*
 * Public-field data holder for one reward entry's counts and flags, filled by outside code.
 */
package com.drariren.me.news.entity;

public class BoundtyEntity {
	public int id;
	public String reward;
	/**
	 * 是否需要验证微信uid 0 不需要 1 需要
	 */
	public int isNeed;
	public int invite_num;
	/**
	 * 是否已领取
	 */
	public int isGet;
	public int remain_num;

}
