package com.prisano.mitenia.entity;

/**
 * One year a technician can pick as the year he entered the trade, kept as the string given,
 * for example "1998".
 */
public class RuhangTimeentity {
	/**
	 * Kept as text and never parsed, so it is not checked as a number.
	 */
	private String ruhangTime;

	public RuhangTimeentity(String ruhangTime) {
		super();
		this.ruhangTime = ruhangTime;
	}
	public String getRuhangTime() {
		return ruhangTime;
	}
}
