/*
 * Holds one friend request together with the requester's profile fields, and implements
 * Serializable so it can be serialized as a whole. Values arrive either as ready ints or as text.
 * The text paths (the string constructor and FillContent) turn State, sex, utype and status into
 * ints with Integer.parseInt. All other fields stay as the strings given. Apart from the two
 * value-taking constructors and FillContent, each field is read or written through its own getter
 * or setter.
 */
package com.quateria.message;

import java.io.Serializable;

public class User2MyFriendRequests implements Serializable {
	private static final long serialVersionUID = 1L;
	private String UserId;
	private String FriendId;
	private String Message;
	private int State;
	private String date;
	private int sex;
	private String Name;
	private String Portrait;
	private String PhoneNo;
	private String LoginName;
	private int utype;
	private int status;
	private String RegDt;

	public User2MyFriendRequests() {

	}

	/**
	 * State, sex, utype and status must be decimal integer text. For example, "1" becomes 1, while
	 * null, "" or " 1" throw NumberFormatException, so no object is returned.
	 */
	public User2MyFriendRequests(String UserId, String FriendId,
			String Message, String State, String date, String sex, String Name,
			String Portrait, String PhoneNo, String LoginName, String utype,
			String status, String RegDt) {
		this.UserId = UserId;
		this.FriendId = FriendId;
		this.Message = Message;
		this.State = Integer.parseInt(State);
		this.date = date;
		this.sex = Integer.parseInt(sex);
		this.Name = Name;
		this.Portrait = Portrait;
		this.PhoneNo = PhoneNo;
		this.LoginName = LoginName;
		this.utype = Integer.parseInt(utype);
		this.status = Integer.parseInt(status);
		this.RegDt = RegDt;
	}

	/**
	 * Takes the four numeric fields already as ints and stores every argument unchanged.
	 */
	public User2MyFriendRequests(String UserId, String FriendId,
			String Message, int State, String date, int sex, String Name,
			String Portrait, String PhoneNo, String LoginName, int utype,
			int status, String RegDt) {
		this.UserId = UserId;
		this.FriendId = FriendId;
		this.Message = Message;
		this.State = State;
		this.date = date;
		this.sex = sex;
		this.Name = Name;
		this.Portrait = Portrait;
		this.PhoneNo = PhoneNo;
		this.LoginName = LoginName;
		this.utype = utype;
		this.status = status;
		this.RegDt = RegDt;
	}

	/**
	 * Overwrites every field except UserId, so an object whose UserId is already set can be
	 * refilled. The fields are assigned in order, so a parse failure keeps earlier assignments.
	 * For example, a bad State leaves FriendId and Message already replaced.
	 */
	public void FillContent(String FriendId, String Message, String State,
			String date, String sex, String Name, String Portrait,
			String PhoneNo, String LoginName, String utype, String status,
			String RegDt) {
		this.FriendId = FriendId;
		this.Message = Message;
		this.State = Integer.parseInt(State);
		this.date = date;
		this.sex = Integer.parseInt(sex);
		this.Name = Name;
		this.Portrait = Portrait;
		this.PhoneNo = PhoneNo;
		this.LoginName = LoginName;
		this.utype = Integer.parseInt(utype);
		this.status = Integer.parseInt(status);
		this.RegDt = RegDt;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}
	
	public String getPhoneNo() {
		return PhoneNo;
	}

	public void setPhoneNo(String PhoneNo) {
		this.PhoneNo = PhoneNo;
	}

	/**
	 * Writes the same RegDt field as setRetDt further down.
	 */
	public void setRegDt(String RegDt) {
		this.RegDt = RegDt;
	}

	public String getFriendId() {
		return FriendId;
	}

	public void setFriendId(String FriendId) {
		this.FriendId = FriendId;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPortrait() {
		return Portrait;
	}

	public void setPortrait(String portrait) {
		Portrait = portrait;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRegDt() {
		return RegDt;
	}

	/**
	 * Writes RegDt, the field that getRegDt returns and setRegDt also sets.
	 */
	public void setRetDt(String regDt) {
		RegDt = regDt;
	}

}
