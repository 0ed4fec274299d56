/*
 * Mutable holder for one news item: an id, a style, the message text and a send time. The
 * constructor fills all fields, and accessors read or replace them.
 */
package com.prisano.mitenia.entity;

public class Newsentity {
	private int id;
	private String newsStyle;
	private String newsInfo;
	private String sendTime;
	/**
	 * The send time is stored as the given String, with no parsing, so any ordering by time has to
	 * be done by whoever reads it.
	 */
	public Newsentity(int id, String newsStyle, String newsInfo, String sendTime) {
		super();
		this.id = id;
		this.newsStyle = newsStyle;
		this.newsInfo = newsInfo;
		this.sendTime = sendTime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNewsStyle() {
		return newsStyle;
	}
	public void setNewsStyle(String newsStyle) {
		this.newsStyle = newsStyle;
	}
	public String getNewsInfo() {
		return newsInfo;
	}
	public void setNewsInfo(String newsInfo) {
		this.newsInfo = newsInfo;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	
}
