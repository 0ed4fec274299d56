/*
 * Holds a chat group's details, with the same fields as ChatGroup but no state flag, together with
 * its members in both a list and a map keyed by string. This class keeps neither collection in
 * step with the other or with Mcount, so callers that add or remove members must update each
 * structure they rely on. Both collections start empty rather than null.
 */
package com.quateria.message;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatGroups {
	private String Gid;
	private String Creator;
	private String Gname;
	private String Gdespt;
	private String Potrait;
	private int Mcount;
	private String dt;
	
	/**
	 * Starts empty, so a new group has no members until a caller adds them or replaces the list.
	 */
	private ArrayList<ChatGpMember> GroupMembers= new ArrayList<ChatGpMember>();
	/**
	 * Nothing in this class adds entries, so which string each member is keyed by is set entirely
	 * by callers.
	 */
	private HashMap<String,ChatGpMember> mapGpMember = new HashMap<String, ChatGpMember>();
	
	public ArrayList<ChatGpMember> getGroupMembers() {
		// Returns the live list, not a copy, so changes made by the caller alter this group's
		// members directly.
		return GroupMembers;
	}
	public void setGroupMembers(ArrayList<ChatGpMember> groupMembers) {
		// Replaces only the list reference; the map is not rebuilt, so it can still hold the old
		// members.
		GroupMembers = groupMembers;
	}
	public HashMap<String, ChatGpMember> getMapGpMember() {
		return mapGpMember;
	}
	public void setMapGpMember(HashMap<String, ChatGpMember> mapGpMember) {
		// Replaces the map reference without touching GroupMembers; passing null makes
		// getMapGpMember return null.
		this.mapGpMember = mapGpMember;
	}
	public ChatGroups() {
	}
	public ChatGroups(String Gid, String Creator,String Gname,String Gdespt,String Potrait,int Mcount,String dt) {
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
