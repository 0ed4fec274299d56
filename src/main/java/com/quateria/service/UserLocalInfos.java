/*
 * A plain holder for one user's profile and session strings, each with a getter and a setter that
 * store and return the value as given. Nothing is validated or saved here, and every string field
 * is null until it is set.
 */
package com.quateria.service;

public class UserLocalInfos {

	private String userNichen;//用户昵称
 	private String touxiang_pic;//用户户头像的路径
	private String login_encrypt;
	private String publicKey;
	
	private String PHONE;//全局变量
	private String IDENTITY;//当前选中
	private String LAST_IDENTITY;//历史选中
	/**
	 * lastIDENTITY and LAST_IDENTITY differ only in case, so they are two separate fields with
	 * separate accessors; setting one leaves the other untouched.
	 */
	private String lastIDENTITY;//最后公司
	private String session_id;
	private String rsaid;
	
	
	public String getRsaid() {
		return rsaid;
	}
	public void setRsaid(String rsaid) {
		this.rsaid = rsaid;
	}
	public String getSession_id() {
		return session_id;
	}
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	public String getLastIDENTITY() {
		return lastIDENTITY;
	}
	public void setLastIDENTITY(String lastIDENTITY) {
		this.lastIDENTITY = lastIDENTITY;
	}

	
	private int t_data;
	
	public UserLocalInfos(){
		
	}
	public String getUserNichen() {
		return userNichen;
	}
	public void setUserNichen(String userNichen) {
		this.userNichen = userNichen;
	}

	public String getTouxiang_pic() {
		return touxiang_pic;
	}
	public void setTouxiang_pic(String touxiang_pic) {
		this.touxiang_pic = touxiang_pic;
	}
	public String getLogin_encrypt() {
		return login_encrypt;
	}
	public void setLogin_encrypt(String login_encrypt) {
		this.login_encrypt = login_encrypt;
	}
	public String getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
	public String getPHONE() {
		return PHONE;
	}
	/**
	 * The parameter is spelled pHONE, so the bare assignment reaches the PHONE field without using
	 * this; setIDENTITY and setLAST_IDENTITY follow the same pattern.
	 */
	public void setPHONE(String pHONE) {
		PHONE = pHONE;
	}
	public String getIDENTITY() {
		return IDENTITY;
	}
	public void setIDENTITY(String iDENTITY) {
		IDENTITY = iDENTITY;
	}
	public String getLAST_IDENTITY() {
		return LAST_IDENTITY;
	}
	public void setLAST_IDENTITY(String lAST_IDENTITY) {
		LAST_IDENTITY = lAST_IDENTITY;
	}
	
}
