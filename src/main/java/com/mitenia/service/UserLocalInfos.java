/*
 * Plain holder for a user's locally kept strings: phone, identities, public key, login value,
 * nickname, rsaid, session id and portrait picture. Each string has its own getter and setter, and
 * every String field starts as null.
 */
package com.mitenia.service;

public class UserLocalInfos {
	private String PHONE;
	private String IDENTITY;
	/**
	 * This is a separate field from lastIDENTITY below, so getLAST_IDENTITY and getLastIDENTITY
	 * return different values, and setting one leaves the other unchanged.
	 */
	private String LAST_IDENTITY;
	private String publicKey;
	private String login_encrypt;
	private String userNichen;
	private String rsaid;
	private String session_id;
	private String touxiang_pic;
	/**
	 * Read and written only by getLastIDENTITY and setLastIDENTITY, never by the LAST_IDENTITY
	 * accessors.
	 */
	private String lastIDENTITY;
	private int t_data;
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
	public void setPHONE(String pHONE) {
		// The parameter differs from the field only in case, so no this prefix is needed.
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
