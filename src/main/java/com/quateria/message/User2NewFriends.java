package com.quateria.message;

/**
 * One user found by the "search new friend" request (SEARCH_NEW_FRIEND); AddNewFriends builds one
 * per entry of the reply array and searchNewFriendAdapter lists them.
 */
public class User2NewFriends {
	private String uid;
	private int sex;
	private String Portrait;
	private String Name;
	private String LoginName;
	private String PhoneNo;
	private String real_name;
	private int utype;
	private int status;
	private String RegDt;

	public User2NewFriends(String uid, int sex, String Portrait, String Name,
			String LoginName, String PhoneNo, String real_name, int utype,
			int status, String RegDt) {
		this.uid = uid;
		this.sex = sex;
		this.Portrait = Portrait;
		this.Name = Name;
		this.LoginName = LoginName;
		this.PhoneNo = PhoneNo;
		this.real_name = real_name;
		this.utype = utype;
		this.status = status;
		this.RegDt = RegDt;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * The portrait file name as the server sent it; it may be empty or the text "null".
	 */
	public String getPortrait() {
		return Portrait;
	}

	public String getName() {
		return Name;
	}

	public String getPhoneNo() {
		return PhoneNo;
	}

	/**
	 * Registration time as the server sent it, e.g. "2015-06-01 12:30:00".
	 */
	public String getRegDt() {
		return RegDt;
	}
}
