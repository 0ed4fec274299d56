/*
 * Mutable record of one stored set of billing details: an id plus header text, address, style,
 * user, contact and zip code. The constructor fills every field, and plain accessors then read or
 * replace each one independently.
 */
package com.prisano.mitenia.entity;

public class Billing_Prestentity {
	private int id;
	private String taiTou;
	private String address;
	private String billingStyle;
	private String billing_user;
	private String billing_contact;
	private String zipCode;

	/**
	 * Takes six Strings after the id, matched purely by position. Passing contact and zip code in
	 * the wrong order would compile and be stored silently, with nothing validated or trimmed.
	 */
	public Billing_Prestentity(int id, String taiTou, String address,
			String billingStyle, String billing_user, String billing_contact,
			String zipCode) {
		super();
		this.id = id;
		this.taiTou = taiTou;
		this.address = address;
		this.billingStyle = billingStyle;
		this.billing_user = billing_user;
		this.billing_contact = billing_contact;
		this.zipCode = zipCode;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTaiTou() {
		return taiTou;
	}
	public void setTaiTou(String taiTou) {
		this.taiTou = taiTou;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBillingStyle() {
		return billingStyle;
	}
	public void setBillingStyle(String billingStyle) {
		this.billingStyle = billingStyle;
	}
	public String getBilling_user() {
		return billing_user;
	}
	public void setBilling_user(String billing_user) {
		this.billing_user = billing_user;
	}
	public String getBilling_contact() {
		return billing_contact;
	}
	public void setBilling_contact(String billing_contact) {
		this.billing_contact = billing_contact;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	
}
