package com.prisano.mitenia.entity;

/**
 * One data style (机电维修, 维修喷涂, ...) offered when uploading data: the style id sent to the
 * server, its name and the icon shown beside it.
 */
public class DataStyle {
	/**
	 * UploadVideoDataActivity keeps this id in Car_System and sends it as catego; an id of 0 or
	 * less keeps its brand picker closed.
	 */
	private int id;
	private String style_name;
	private int drawableId;

	public DataStyle(int id, String style_name, int drawableId) {
		this.id = id;
		this.style_name = style_name;
		this.drawableId = drawableId;
	}
	public int getId() {
		return id;
	}
	public String getStyle_name() {
		return style_name;
	}
	public int getDrawableId() {
		return drawableId;
	}

}
