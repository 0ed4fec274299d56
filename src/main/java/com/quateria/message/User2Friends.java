/*
 * Holds one contact entry: identity, display data, state codes and dates. The three constructors
 * and FillContent set the same fields; the String-typed variants parse the numeric fields with
 * Integer.parseInt, so a null or non-numeric value throws NumberFormatException. Date and
 * FriendDate receive the same friend-added date on construction, and the setters let them diverge
 * later. Only the constructor taking id also sets id and gname.
 */
package com.quateria.message;

public class User2Friends{
	/**
	 * Stays 0 unless set by the id-taking constructor or setId.
	 */
	private long id = 0;
	private String UserId;
	private String Name;
	private String potrait;
	private String PhoneNo;
	private String Message;
	private int sex;
	private String Date;
	private String RegDt;
	private int utype;
	/**
	 * Defaults to 0 for objects made with the no-argument constructor, which the XML readers then
	 * fill field by field.
	 */
	private  int State = 0;
	private int status;
	private String FriendDate;
	private String LoginName;
	public User2Friends(){
		
	}
	/**
	 * Maps FriendId to UserId; state, sex, utype and status arrive as text and are parsed, so "1"
	 * is accepted while "" or null throws and no object is returned.
	 */
	public User2Friends(String FriendId,String message,String state,String Add_Friend_date,
			String sex,String name,String potrait,String PhoneNo, String loginName,String utype,String status,String RegDt){
		this.UserId = FriendId;
		this.Message = message;
		this.State = Integer.parseInt(state);
		this.FriendDate = Add_Friend_date;
		this.Date = Add_Friend_date;
		this.sex = Integer.parseInt(sex);
		this.Name = name;
		this.potrait = potrait;
		this.PhoneNo = PhoneNo;
		this.LoginName = loginName;
		this.utype = Integer.parseInt(utype);
		this.status = Integer.parseInt(status);
		this.RegDt = RegDt;
	}
	/**
	 * Same as the String constructor, plus the numeric id and gname.
	 */
	public User2Friends(long  id,String gname,String FriendId,String message,String state,String Add_Friend_date,
			String sex,String name,String potrait,String PhoneNo, String loginName,String utype,String status,String RegDt){
		this.id = id;
		this.UserId = FriendId;
		this.gname = gname;
		this.Message = message;
		this.State = Integer.parseInt(state);
		this.FriendDate = Add_Friend_date;
		this.Date = Add_Friend_date;
		this.sex = Integer.parseInt(sex);
		this.Name = name;
		this.potrait = potrait;
		this.PhoneNo = PhoneNo;
		this.LoginName = loginName;
		this.utype = Integer.parseInt(utype);
		this.status = Integer.parseInt(status);
		this.RegDt = RegDt;
	}
	/**
	 * Takes the numeric fields already as int, so nothing is parsed and no NumberFormatException
	 * can arise here.
	 */
	public User2Friends(String FriendId,String message,int state,String Add_Friend_date,
			int sex,String name,String potrait,String PhoneNo, String loginName,int utype,int status,String RegDt){
		this.UserId = FriendId;
		this.Message = message;
		this.State = state;
		this.FriendDate = Add_Friend_date;
		this.Date = Add_Friend_date;
		this.sex = sex;
		this.Name = name;
		this.potrait = potrait;
		this.PhoneNo = PhoneNo;
		this.LoginName = loginName;
		this.utype = utype;
		this.status = status;
		this.RegDt = RegDt;
	}
	/**
	 * Overwrites the fields the String constructor sets, on an existing object; a parse failure
	 * leaves the fields assigned before it changed, e.g. a bad state leaves the new UserId and
	 * Message in place.
	 */
	public void FillContent(String UserId,String message,String state,String FriendDate,
			String sex,String name,String potrait,String PhoneNo, String loginName,String utype,String status,String RegDt){
		this.UserId = UserId;
		this.Message = message;
		this.State = Integer.parseInt(state);
		this.FriendDate = FriendDate;
		this.Date = FriendDate;
		this.sex = Integer.parseInt(sex);
		this.Name = name;
		this.potrait = potrait;
		this.PhoneNo = PhoneNo;
		this.LoginName = loginName;
		this.utype = Integer.parseInt(utype);
		this.status = Integer.parseInt(status);
		this.RegDt = RegDt;
	}
	public  String getMessage() {
		return Message;
	}
	public  void setMessage(String message) {
		Message = message;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getGname() {
		return gname;
	}
	public void setGname(String gname) {
		this.gname = gname;
	}
	/**
	 * Declared after its accessors; set only by the id-taking constructor and setGname, so it is
	 * null otherwise.
	 */
	private String gname;
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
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
	public String getPotrait() {
		return potrait;
	}
	public void setPotrait(String potrait) {
		this.potrait = potrait;
	}
	public String getPhoneNo() {
		return PhoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getRegDt() {
		return RegDt;
	}
	public void setRegDt(String regDt) {
		RegDt = regDt;
	}
	public String getFriendDate() {
		return FriendDate;
	}
	public void setFriendDate(String friendDate) {
		FriendDate = friendDate;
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
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	
}
