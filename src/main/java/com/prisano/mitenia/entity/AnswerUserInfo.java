/*
 * Mutable record for one answer as shown to a viewer: the answerer's avatar URL, content, date,
 * praise count and attached image list, plus int flags for whether it was praised and adopted.
 * Three constructors fill different subsets of these fields. Whatever a constructor skips stays at
 * its default: null for Strings, 0 for ints, and the empty ArrayList for ui. Getters and setters
 * then read or replace each field on its own.
 */
package com.prisano.mitenia.entity;

import java.util.ArrayList;
import java.util.List;

public class AnswerUserInfo {
	private int id;
	private String headUrl;
	private String aw_content;
	private String aw_date;
	private String aw_praiseNum;
	private int praised;//是否点赞了 
	private int isadopted ;//是否采纳了
	/**
	 * Starts as an empty list, but every constructor overwrites it with the caller's list
	 * reference. Passing null therefore leaves ui null, not empty.
	 */
	private List<UserImgs> ui=new ArrayList<UserImgs>();
	private String aw_u_id;//回答者的id
	private String myuid;//我的id
	private String aw_type;
	private String title;
	private String data_id;
	private String images;

	/**
	 * Note the argument order: myuid comes before aw_u_id, the reverse of the field order above.
	 * Both are Strings, so a swap compiles without error. This constructor leaves isadopted at 0
	 * and title, data_id and images at null.
	 */
	public AnswerUserInfo(int id, String headUrl, String aw_content,
						  String aw_date, String aw_praiseNum, int praised, List<UserImgs> ui, String myuid,String aw_u_id,String aw_type) {
		super();
		this.id = id;
		this.headUrl = headUrl;
		this.aw_content = aw_content;
		this.aw_date = aw_date;
		this.aw_praiseNum = aw_praiseNum;
		this.praised = praised;
		this.ui=ui;
		this.aw_u_id=aw_u_id;
		this.myuid=myuid;
		this.aw_type=aw_type;
	}
	/**
	 * Same as the constructor above, and also sets title, data_id and images. isadopted is still
	 * left at 0.
	 */
	public AnswerUserInfo(int id, String headUrl, String aw_content,
						  String aw_date, String aw_praiseNum, int praised, List<UserImgs> ui, String myuid,String aw_u_id,String aw_type,String title,String data_id,String images) {
		super();
		this.id = id;
		this.headUrl = headUrl;
		this.aw_content = aw_content;
		this.aw_date = aw_date;
		this.aw_praiseNum = aw_praiseNum;
		this.praised = praised;
		this.ui=ui;
		this.aw_u_id=aw_u_id;
		this.myuid=myuid;
		this.aw_type=aw_type;
		this.title=title;
		this.data_id=data_id;
		this.images=images;
	}
	public String getImages() {
		return images;
	}
	public void setImages(String images) {
		this.images = images;
	}
	/**
	 * The only constructor that sets isadopted, taken from madopt. myuid, aw_u_id, aw_type, title,
	 * data_id and images all stay null.
	 */
	public AnswerUserInfo(int id, String headUrl, String aw_content,
						  String aw_date, String aw_praiseNum, int praised, List<UserImgs> ui, int madopt) {
		super();
		this.id = id;
		this.headUrl = headUrl;
		this.aw_content = aw_content;
		this.aw_date = aw_date;
		this.aw_praiseNum = aw_praiseNum;
		this.praised = praised;
		this.ui=ui;
		this.isadopted=madopt;
	}
	public String getHeadUrl() {
		return headUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getData_id() {
		return data_id;
	}

	public void setData_id(String data_id) {
		this.data_id = data_id;
	}

	/**
	 * Assigns the same headUrl field as setHeadUrl further down, so calling either one has the
	 * same effect.
	 */
	public void setHeadUrle(String headUrl) {
		this.headUrl = headUrl;
	}
	public List<UserImgs> getUi() {
		return ui;
	}
	public void setUi(List<UserImgs> ui) {
		this.ui = ui;
	}
	public String getAw_content() {
		return aw_content;
	}
	public void setAw_content(String aw_content) {
		this.aw_content = aw_content;
	}
	public String getAw_date() {
		return aw_date;
	}
	public void setAw_date(String aw_date) {
		this.aw_date = aw_date;
	}
	public String getMyuid() {
		return myuid;
	}
	public void setMyuid(String myuid) {
		this.myuid = myuid;
	}
	/**
	 * The praise count is kept as a String, so callers must parse it before doing any arithmetic
	 * on it.
	 */
	public String getAw_praiseNum() {
		return aw_praiseNum;
	}
	public void setAw_praiseNum(String aw_praiseNum) {
		this.aw_praiseNum = aw_praiseNum;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAw_u_id() {
		return aw_u_id;
	}

	public void setAw_u_id(String aw_u_id) {
		this.aw_u_id = aw_u_id;
	}

	public int getIsadopted() {
		return isadopted;
	}

	public void setIsadopted(int isadopted) {
		this.isadopted = isadopted;
	}

	public String getAw_type() {
		return aw_type;
	}

	public void setAw_type(String aw_type) {
		this.aw_type = aw_type;
	}
}
