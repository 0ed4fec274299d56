/*
 * Mutable pair of an int id and a billing instruction string, set by the constructor and exposed
 * through accessors.
 */
package com.prisano.mitenia.entity;

public class Billing_Instructionentity {
	private int id;
	private String billingInstruct;

	public Billing_Instructionentity(int id, String billingInstruct) {
		super();
		this.id = id;
		this.billingInstruct = billingInstruct;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBillingInstruct() {
		return billingInstruct;
	}
	public void setBillingInstruct(String billingInstruct) {
		this.billingInstruct = billingInstruct;
	}
	
}
