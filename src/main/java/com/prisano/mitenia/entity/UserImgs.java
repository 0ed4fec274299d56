package com.prisano.mitenia.entity;

/**
 * One image of an answer: its 1-based number in the answer, the stored file name and the full
 * url it is loaded from.
 */
public class UserImgs {
	private int id;
	private String imgName;
	private String imgUrl;

	public UserImgs(int id, String imgName, String imgUrl) {
		super();
		this.id = id;
		this.imgName = imgName;
		this.imgUrl = imgUrl;
	}

	/**
	 * Only the url has a getter; MyGridAdapter loads each image from it.
	 */
	public String getImgUrl() {
		return imgUrl;
	}
}
