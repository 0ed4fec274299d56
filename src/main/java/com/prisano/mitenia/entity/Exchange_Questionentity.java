/*
 * Mutable record for one question: an id, an optional int qt_cid, a style, a title and an optional
 * time. Three constructors each fill a different subset, and any field a constructor skips keeps
 * its Java default until a setter runs.
 */
package com.prisano.mitenia.entity;

public class Exchange_Questionentity {
	private int id;
	private int qt_cid;
	private String questionStyle;
	private String questionTitle;
	private String qt_time;
	/**
	 * Leaves qt_cid at 0, so a caller reading it cannot tell this object apart from one whose real
	 * value is 0.
	 */
	public Exchange_Questionentity(int id, String questionStyle,
			String questionTitle,String qt_time) {
		super();
		this.id = id;
		this.questionStyle = questionStyle;
		this.questionTitle = questionTitle;
		this.qt_time=qt_time;
	}
	/**
	 * Sets only id, style and title. qt_cid stays 0 and qt_time stays null.
	 */
	public Exchange_Questionentity(int id, String questionStyle,
								   String questionTitle) {
		super();
		this.id = id;
		this.questionStyle = questionStyle;
		this.questionTitle = questionTitle;
	}

	/**
	 * Distinguished from the constructor above only by the int in second position. qt_time stays
	 * null.
	 */
	public Exchange_Questionentity(int id, int qt_cid, String questionStyle,
								  String questionTitle) {
		super();
		this.id = id;
		this.qt_cid=qt_cid;
		this.questionStyle = questionStyle;
		this.questionTitle = questionTitle;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getQt_cid() {
		return qt_cid;
	}

	public void setQt_cid(int qt_cid) {
		this.qt_cid = qt_cid;
	}

	public String getQuestionStyle() {
		return questionStyle;
	}
	public void setQuestionStyle(String questionStyle) {
		this.questionStyle = questionStyle;
	}
	public String getQuestionTitle() {
		return questionTitle;
	}
	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}
	public String getQt_time() {
		return qt_time;
	}
	public void setQt_time(String qt_time) {
		this.qt_time = qt_time;
	}
	
}
