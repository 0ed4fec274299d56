/*
 * Mutable record for one balance entry: an id, a style, a time, an order number and two money
 * values. One constructor sets everything, and accessors read or replace each field.
 */
package com.prisano.mitenia.entity;

public class Balance_detailentity {
	private int id;
	private String balance_style;
	private String time;
	private String order_number;
	private String user_mon;
	private String balance_mon;
	/**
	 * Both money values are passed as Strings in the order user_mon, then balance_mon. Because
	 * both are Strings, a swap compiles unnoticed, and no numeric check or parsing is done here.
	 */
	public Balance_detailentity(int id, String balance_style, String time,
			String order_number, String user_mon,String balance_mon) {
		super();
		this.id = id;
		this.balance_style = balance_style;
		this.time = time;
		this.order_number = order_number;
		this.user_mon = user_mon;
		this.balance_mon=balance_mon;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBalance_style() {
		return balance_style;
	}
	public void setBalance_style(String balance_style) {
		this.balance_style = balance_style;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public String getUser_mon() {
		return user_mon;
	}
	public void setUser_mon(String user_mon) {
		this.user_mon = user_mon;
	}
	public String getBalance_mon() {
		return balance_mon;
	}
	public void setBalance_mon(String balance_mon) {
		this.balance_mon = balance_mon;
	}
	
}
