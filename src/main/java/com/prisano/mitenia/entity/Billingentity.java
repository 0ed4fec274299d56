/*
 * Mutable record of one billing entry: an id, an invoice indicator, an amount, from and to values,
 * a date and a style. All fields are kept as Strings except the id, set by one constructor and
 * read or replaced through accessors.
 */
package com.prisano.mitenia.entity;

public class Billingentity {
	private int id;
	/**
	 * The invoice indicator is a String, not a boolean, so callers compare its text rather than
	 * test a flag.
	 */
	private String isInvoic;
	private String Billing_mon;
	private String Billing_From;
	private String Billing_To;
	private String Billing_Date;
	private String Billing_Style;
	/**
	 * The fields start with a capital letter and the parameters do not, so assignments without
	 * this still reach the fields. If a parameter were renamed to the exact field name, the line
	 * would assign the parameter to itself and leave the field null.
	 */
	public Billingentity(int id, String isInvoic, String billing_mon,
			String billing_From, String billing_To, String billing_Date,
			String billing_Style) {
		super();
		this.id = id;
		this.isInvoic = isInvoic;
		Billing_mon = billing_mon;
		Billing_From = billing_From;
		Billing_To = billing_To;
		Billing_Date = billing_Date;
		Billing_Style = billing_Style;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIsInvoic() {
		return isInvoic;
	}
	public void setIsInvoic(String isInvoic) {
		this.isInvoic = isInvoic;
	}
	public String getBilling_mon() {
		return Billing_mon;
	}
	public void setBilling_mon(String billing_mon) {
		Billing_mon = billing_mon;
	}
	public String getBilling_From() {
		return Billing_From;
	}
	public void setBilling_From(String billing_From) {
		Billing_From = billing_From;
	}
	public String getBilling_To() {
		return Billing_To;
	}
	public void setBilling_To(String billing_To) {
		Billing_To = billing_To;
	}
	public String getBilling_Date() {
		return Billing_Date;
	}
	public void setBilling_Date(String billing_Date) {
		Billing_Date = billing_Date;
	}
	public String getBilling_Style() {
		return Billing_Style;
	}
	public void setBilling_Style(String billing_Style) {
		Billing_Style = billing_Style;
	}
	
}
