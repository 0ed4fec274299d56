/*
 * Mutable pair of an int id and one support-card string, set by the constructor and read or
 * replaced through accessors.
 */
package com.prisano.mitenia.entity;

public class SupportCard {
	private int id;
	private String supportCard;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSupportCard() {
		return supportCard;
	}
	public void setSupportCard(String supportCard) {
		this.supportCard = supportCard;
	}
	/**
	 * The only constructor takes both values, so there is no empty constructor.
	 */
	public SupportCard(int id, String supportCard) {
		this.id=id;
		this.supportCard=supportCard;
	}
	

}
