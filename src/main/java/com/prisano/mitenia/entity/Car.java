package com.prisano.mitenia.entity;

/**
 * One entry of the category pickers: a car brand, car model, work type, system type or system.
 * imgpath is only set for brands (the brand logo URL); choice marks the entry picked in its list.
 */
public class Car {
	private String name;
	private int id;
	private String imgpath;
	/**
	 * The only field that can change, so a list can move the mark from one entry to another.
	 */
	private boolean choice;

	public Car(String name, int id, String imgpath, boolean choice) {
		this.name = name;
		this.id = id;
		this.imgpath = imgpath;
		this.choice = choice;
	}
	public String getName() {
		return name;
	}
	public int getId() {
		return id;
	}
	public String getImgpath() {
		return imgpath;
	}
	public boolean isChoice() {
		return choice;
	}
	public void setChoice(boolean choice) {
		this.choice = choice;
	}

}
