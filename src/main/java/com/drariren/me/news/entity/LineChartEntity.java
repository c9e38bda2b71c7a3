/*
 * One line chart point pairing an int money amount with a time label, set by the constructor and
 * changeable through setters.
 */
package com.drariren.me.news.entity;

public class LineChartEntity {
	private int money;
	private String time;

	public LineChartEntity(int money, String time) {
		super();
		this.money = money;
		this.time = time;
	}

	public int getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
