/*
 * Holds one entry of a group list: group id, creator, name, description, portrait and dt strings,
 * a member count kept as text, and an is_admin int. The only constructor takes all eight values,
 * so each instance starts with every field set by the caller, and setters change them afterwards.
 */
package com.quateria.message;

public class ChatGroupLists {
	private String gid;
	private String creator;
	private String gname;
	private String gdespt;
	private String potrait;
	/**
	 * A String, unlike the int count in ChatGroup and ChatGroups; turning it into a number with
	 * Integer.parseInt throws NumberFormatException on text that is not numeric.
	 */
	private String mcount;
	private String dt;
	/**
	 * Holds whatever int the caller passes in; this class reads no meaning into its value.
	 */
	private int is_admin;
	
	
	public ChatGroupLists(String gid, String creator, String gname,
			String gdespt, String potrait, String mcount, String dt,int is_admin) {
		super();
		this.gid = gid;
		this.creator = creator;
		this.gname = gname;
		this.gdespt = gdespt;
		this.potrait = potrait;
		this.mcount = mcount;
		this.dt = dt;
		this.is_admin=is_admin;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getGname() {
		return gname;
	}
	public void setGname(String gname) {
		this.gname = gname;
	}
	public String getGdespt() {
		return gdespt;
	}
	public void setGdespt(String gdespt) {
		this.gdespt = gdespt;
	}
	public String getPotrait() {
		return potrait;
	}
	public void setPotrait(String potrait) {
		this.potrait = potrait;
	}
	public String getMcount() {
		return mcount;
	}
	public void setMcount(String mcount) {
		this.mcount = mcount;
	}
	public String getDt() {
		return dt;
	}
	public void setDt(String dt) {
		this.dt = dt;
	}
	public int getIs_admin() {
		return is_admin;
	}
	public void setIs_admin(int is_admin) {
		this.is_admin = is_admin;
	}
	
}
