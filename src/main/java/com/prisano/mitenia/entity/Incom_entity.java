/*
 * Mutable record of one income entry: an id, a double amount, and type, project, time and
 * payment-account strings. One constructor sets everything, and accessors read or replace each
 * field.
 */
package com.prisano.mitenia.entity;

public class Incom_entity {
	private int incomID;
	/**
	 * Held as a double, so sums of amounts such as 0.1 + 0.2 give 0.30000000000000004 rather than
	 * exactly 0.3. Round the result before showing or comparing it.
	 */
	private double incomMoney;
	private String incomType;
	private String incomProject;
	private String incomTime;
	private String alipay_ID;
	/**
	 * The amount is the only non-String value after the id. The four trailing Strings are matched
	 * by position, with no checks applied.
	 */
	public Incom_entity(int incomID, double incomMoney, String incomType,
			String incomProject, String incomTime,String alipay_ID) {
		super();
		this.incomID = incomID;
		this.incomMoney = incomMoney;
		this.incomType = incomType;
		this.incomProject = incomProject;
		this.incomTime = incomTime;
		this.alipay_ID = alipay_ID;
	}
	public int getIncomID() {
		return incomID;
	}
	public void setIncomID(int incomID) {
		this.incomID = incomID;
	}
	public double getIncomMoney() {
		return incomMoney;
	}
	public void setIncomMoney(double incomMoney) {
		this.incomMoney = incomMoney;
	}
	public String getIncomType() {
		return incomType;
	}
	public void setIncomType(String incomType) {
		this.incomType = incomType;
	}
	public String getIncomProject() {
		return incomProject;
	}
	public void setIncomProject(String incomProject) {
		this.incomProject = incomProject;
	}
	public String getIncomTime() {
		return incomTime;
	}
	public void setIncomTime(String incomTime) {
		this.incomTime = incomTime;
	}
	public String getAlipay_ID() {
		return alipay_ID;
	}
	public void setAlipay_ID(String alipay_ID) {
		this.alipay_ID = alipay_ID;
	}
	
}
