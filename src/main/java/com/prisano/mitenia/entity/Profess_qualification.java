/*
 * Mutable pair of an id and a qualification name. Its toString returns just the name, so code that
 * renders the object as text shows the name.
 */
package com.prisano.mitenia.entity;

public class Profess_qualification {
	private int id;
	private String pro_qualificationName;
	public Profess_qualification(int id, String pro_qualificationName) {
		super();
		this.id = id;
		this.pro_qualificationName = pro_qualificationName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPro_qualificationName() {
		return pro_qualificationName;
	}
	public void setPro_qualificationName(String pro_qualificationName) {
		this.pro_qualificationName = pro_qualificationName;
	}

	/**
	 * Returns the bare name, so "" + obj gives, for example, the name alone. If the name is null,
	 * this returns null.
	 */
	@Override
	public String toString()
	{
		return this.pro_qualificationName;
	}
}
