/*
 * Mutable holder for one answer: an id, the answerer's avatar path, the answer text, its time, and
 * a list of image paths, all set by one constructor and then exposed through getters and setters.
 */
package com.prisano.mitenia.entity;

import java.util.List;

public class Answer_entity {
	private int id;
	private String answerMan_touxiang_path;
	private String answerDetail;
	private String answerTime;
	/**
	 * Held per instance, so each answer keeps its own list of images.
	 */
	private List<String> list_img;//回答的图片
	/**
	 * The list reference is stored as given, not copied. Later changes the caller makes to that
	 * list show up through getList_img, and a null argument is kept as null.
	 */
	public Answer_entity(int id, String answerMan_touxiang_path,
			String answerDetail, String answerTime,List<String>list_img) {
		super();
		this.id = id;
		this.answerMan_touxiang_path = answerMan_touxiang_path;
		this.answerDetail = answerDetail;
		this.answerTime = answerTime;
		this.list_img=list_img;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAnswerMan_touxiang_path() {
		return answerMan_touxiang_path;
	}
	public void setAnswerMan_touxiang_path(String answerMan_touxiang_path) {
		this.answerMan_touxiang_path = answerMan_touxiang_path;
	}
	public String getAnswerDetail() {
		return answerDetail;
	}
	public void setAnswerDetail(String answerDetail) {
		this.answerDetail = answerDetail;
	}
	public String getAnswerTime() {
		return answerTime;
	}
	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}
	public List<String> getList_img() {
		return list_img;
	}
	public void setList_img(List<String> list_img) {
		this.list_img = list_img;
	}
	
}
