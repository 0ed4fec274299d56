/*
 * Describes one group chat member by id, user id, name and portrait string, plus a membership
 * flag. An instance can be filled by the four-argument constructor, or made empty and filled later
 * with FillContent.
 */
package com.quateria.message;

public class ChatGpMember 
{
	public ChatGpMember() {
	}
	/**
	 * Overwrites all four strings but leaves isInGroup untouched, so a reused member that was
	 * marked 0 stays 0.
	 */
	public void FillContent(String id,String UserId,String Uname,String Potrait)
	{
		this.UserId=UserId;
		this.id=id;
		this.Uname=Uname;
		this.Potrait=Potrait;
	}
	
	/**
	 * Sets the same four fields as FillContent; isInGroup keeps its initial value of 1.
	 */
	public ChatGpMember(String id,String UserId,String Uname,String Potrait) {
		super();
		this.UserId = UserId;
		this.id = id;
		this.Uname=Uname;
		this.Potrait=Potrait;
	}
	
	private String id;//群成员的uid
	private int isInGroup = 1;//1表示在群里，0表示不再群里（可能已经退群了）
	public int getIsInGroup() {
		return isInGroup;
	}
	public void setIsInGroup(int isInGroup) {
		this.isInGroup = isInGroup;
	}
	private String UserId;
	private String Uname;
	private String Potrait;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getUname() {
		return Uname;
	}
	public void setUname(String uname) {
		Uname = uname;
	}
	public String getPotrait() {
		return Potrait;
	}
	public void setPotrait(String potrait) {
		Potrait = potrait;
	}	
}
