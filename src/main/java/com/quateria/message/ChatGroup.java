/*
 * Describes one chat group: id, creator, name, description, portrait string, member count as an
 * int, a dt string and a state flag. The seven-argument constructor sets every field except state,
 * and any field can be changed afterwards through its setter.
 */
package com.quateria.message;

public class ChatGroup 
{
	private String Gid;
	private String Creator;
	private String Gname;
	private String Gdespt;
	private String Potrait;
	/**
	 * An int here, while ChatGroupLists keeps the member count as a string, so moving values
	 * between the two needs a conversion.
	 */
	private int Mcount;
	private String dt;
	/**
	 * Both constructors leave this at 1; only setState assigns any other value.
	 */
	private int state=1;
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public ChatGroup() {
	}
	public ChatGroup(String Gid, String Creator,String Gname,String Gdespt,String Potrait,int Mcount,String dt) {
		super();
		this.Gid = Gid;
		this.Creator = Creator;
		this.Gname=Gname;
		this.Gdespt=Gdespt;
		this.Potrait=Potrait;
		this.Mcount=Mcount;
		this.dt=dt;
	}
	public String getGid() {
		return Gid;
	}
	public void setGid(String gid) {
		Gid = gid;
	}
	public String getCreator() {
		return Creator;
	}
	public void setCreator(String creator) {
		Creator = creator;
	}
	public String getGdespt() {
		return Gdespt;
	}
	public void setGdespt(String gdespt) {
		Gdespt = gdespt;
	}
	public String getGname() {
		return Gname;
	}
	public void setGname(String gname) {
		Gname = gname;
	}
	public String getPotrait() {
		return Potrait;
	}
	public void setPotrait(String potrait) {
		Potrait = potrait;
	}
	public int getMcount() {
		return Mcount;
	}
	public void setMcount(int mcount) {
		Mcount = mcount;
	}
	public String getDt() {
		return dt;
	}
	public void setDt(String dt) {
		this.dt = dt;
	}
}
