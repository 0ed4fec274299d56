/*
 * Mutable holder for one announcement: an int id plus title, detail and time text. The constructor
 * fills all four fields, and getters and setters read or replace them one at a time.
 */
package com.prisano.mitenia.entity;

public class Announceentity {
	private int id;
	private String annouce_Title;
	private String annouce_Detail;
	private String announce_Time;
	
	/**
	 * There is no empty constructor, so every field must be supplied up front. The time is kept as
	 * the given String and is never parsed.
	 */
	public Announceentity(int id, String annouce_Title, String annouce_Detail, String announce_Time) {
		super();
		this.id = id;
		this.annouce_Title = annouce_Title;
		this.annouce_Detail = annouce_Detail;
		this.announce_Time = announce_Time;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAnnouce_Title() {
		return annouce_Title;
	}
	public void setAnnouce_Title(String annouce_Title) {
		this.annouce_Title = annouce_Title;
	}
	public String getAnnouce_Detail() {
		return annouce_Detail;
	}
	public void setAnnouce_Detail(String annouce_Detail) {
		this.annouce_Detail = annouce_Detail;
	}
	public String getAnnounce_Time() {
		return announce_Time;
	}
	public void setAnnounce_Time(String announce_Time) {
		this.announce_Time = announce_Time;
	}
	
}
