/*
 * Holds one user's profile and login fields as plain values: strings for ids, names, key data and
 * dates, and ints for sex, user type and status. The XML readers fill it through the setters; the
 * full constructor fills it in one call, and FillContent does the same when the numeric fields
 * arrive as text. It is Serializable with a fixed serialVersionUID.
 */
package com.quateria.message;

import java.io.Serializable;

public class LocalUsersLoginInfo implements Serializable{
	/**
	 * Java serialization treats any stream written with this same value as the same class version,
	 * so changing the fields without changing this value can make reading stored objects go wrong.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;//用户id
	private String Name;//用户姓名
	private String Potrait;//该用户的头像URL
	private int sex;//用户性别
	private String LoginName;//用户登录名
	private int utype;//用户类型
	private String real_name;//用户真实姓名
	private String born;//出生日期
	private String PhoneNo;//电话号
	private String RsaPubKey;//RSA公钥
	private String RsaKeyVersion;//秘钥版本
	private String rsaid;//RSA
	private String introduction;//签名、用户个人信息介绍
	private int status;//用户状态
	private String RegDt;//注册时间
	
	/**
	 * Leaves every string field null and sex, utype and status at 0 until a setter runs.
	 */
	public LocalUsersLoginInfo() {
		super();
	}
	public LocalUsersLoginInfo(String uid, String name, String potrait,
			int sex, String loginName, int utype, String real_name,
			String born, String phoneNo, String rsaPubKey,
			String rsaKeyVersion, String rsaid, String introduction,
			int status, String regDt) {
		super();
		this.uid = uid;
		Name = name;
		Potrait = potrait;
		this.sex = sex;
		LoginName = loginName;
		this.utype = utype;
		this.real_name = real_name;
		this.born = born;
		PhoneNo = phoneNo;
		RsaPubKey = rsaPubKey;
		RsaKeyVersion = rsaKeyVersion;
		this.rsaid = rsaid;
		this.introduction = introduction;		
		this.status = status;
		RegDt = regDt;
	}



	/**
	 * Sets the same fields as the full constructor but parses sex, utype and status from text, so
	 * "2" gives 2. Assignments run in order. If one of those three strings is null or not a
	 * decimal integer, Integer.parseInt throws NumberFormatException after the earlier fields have
	 * been replaced; for example, a bad sex leaves the new uid, Name and Potrait in place.
	 */
	public void FillContent(
			String uid, String name, String potrait,
			String sex, String loginName, String utype, String real_name,
			String born, String phoneNo, String rsaPubKey,
			String rsaKeyVersion, String rsaid, String introduction,
			String status, String regDt) {
		this.uid = uid;
		Name = name;
		Potrait = potrait;
		this.sex = Integer.parseInt(sex);
		LoginName = loginName;
		this.utype = Integer.parseInt(utype);
		this.real_name = real_name;
		this.born = born;
		PhoneNo = phoneNo;
		RsaPubKey = rsaPubKey;
		RsaKeyVersion = rsaKeyVersion;
		this.rsaid = rsaid;
		this.introduction = introduction;
		this.status = Integer.parseInt(status);
		RegDt = regDt;
	}
   
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getPotrait() {
		return Potrait;
	}
	public void setPotrait(String potrait) {
		Potrait = potrait;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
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
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getBorn() {
		return born;
	}
	public void setBorn(String born) {
		this.born = born;
	}
	public String getPhoneNo() {
		return PhoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}
	public String getRsaPubKey() {
		return RsaPubKey;
	}
	public void setRsaPubKey(String rsaPubKey) {
		RsaPubKey = rsaPubKey;
	}
	public String getRsaKeyVersion() {
		return RsaKeyVersion;
	}
	public void setRsaKeyVersion(String rsaKeyVersion) {
		RsaKeyVersion = rsaKeyVersion;
	}
	public String getRsaid() {
		return rsaid;
	}
	public void setRsaid(String rsaid) {
		this.rsaid = rsaid;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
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
	public void setRegDt(String regDt) {
		RegDt = regDt;
	}
	
	
}
