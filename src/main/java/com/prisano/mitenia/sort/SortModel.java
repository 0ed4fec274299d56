package com.prisano.mitenia.sort;

/**
 * A brand name and the index letter it sorts under ("A" to "Z", or "#").
 */
public class SortModel {
	private String name;
	/**
	 * Null until setSortLetters is called; no default letter is given.
	 */
	private String sortLetters;

	public void setName(String name) {
		this.name = name;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
