/*
 * Describes one conversation entry in a user's chat list: the partner's id, name, login name,
 * portrait, latest message and last chat time, plus a type and an unread counter. Its natural
 * order puts entries with more unread messages first, so sorting a list of them brings the busiest
 * chats to the top.
 */
package com.quateria.message;

public class UsersChatLists implements Comparable<UsersChatLists> {
	private static final long serialVersionUID = 1L;

	private String UserId;
	private String Name;
	private String LoginName;
	private String Potrait;
	private String LastestMsg;
	private String LastChatDateTime;

	/**
	 * Defaults apply when a constructor does not set them. utype stays 1 unless the seven-argument
	 * constructor or setUtype changes it, and unreadCnt starts at 0 because no constructor takes
	 * it.
	 */
	private int utype = 1;
	private int unreadCnt = 0;

	public UsersChatLists() {

	}

	/**
	 * Sets only the id and latest message, leaving the other strings null and the numeric defaults
	 * in place.
	 */
	public UsersChatLists(String UserId, String LastestMsg) {
		this.UserId = UserId;
		this.LastestMsg = LastestMsg;
	}

	public UsersChatLists(String UserId, String Name, String LoginName,
			String Potrait, String LastestMsg, String LastChatDateTime,
			int utype) {
		this.UserId = UserId;
		this.Name = Name;
		this.LoginName = LoginName;
		this.Potrait = Potrait;
		this.LastestMsg = LastestMsg;
		this.LastChatDateTime = LastChatDateTime;
		this.utype = utype;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	public String getLastestMsg() {
		return LastestMsg;
	}

	public void setLastestMsg(String LastestMsg) {
		this.LastestMsg = LastestMsg;
	}

	public String getLastChatDateTime() {
		return LastChatDateTime;
	}

	public void setLastChatDateTime(String LastChatDateTime) {
		this.LastChatDateTime = LastChatDateTime;
	}

	public String getPotrait() {
		return Potrait;
	}

	public void setPotrait(String potrait) {
		Potrait = potrait;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}


	/**
	 * Returns the count boxed as Integer so compareTo can call Integer.compareTo on it directly.
	 */
	public Integer getUnreadCnt() {
		return this.unreadCnt;
	}

	public void setUnreadCnt(int unreadCnt) {
		this.unreadCnt = unreadCnt;
	}
	/**
	 * Negating the ascending comparison gives descending order by unread count. With this=5 and
	 * another=2, compareTo yields a positive value, and times -1 that is negative, so this entry
	 * sorts first. Equal counts give 0.
	 */
	@Override
	public int compareTo(UsersChatLists another) {
		return this.getUnreadCnt().compareTo(another.getUnreadCnt())*(-1);
	}
}
