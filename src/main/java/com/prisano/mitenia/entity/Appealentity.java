/*
 * Mutable record for one appeal: an id, a title, an int state, and several time and text fields.
 * Two constructors fill either a short summary set of fields or the full set. A separate
 * is_show_reason flag starts false and is changed only through its setter.
 */
package com.prisano.mitenia.entity;

public class Appealentity {
	private int id;
	private String title;
	private String appeal_time;
	private int cp_state;
	private String cp_out_time;
	private String cp_tt_cl;
	private String app_time;
	private String app_reason;
	private String out_time;
	private String app_tt_cl;

    /**
     * A boolean getter with a get prefix rather than is. Any code that looks up the property by
     * accessor name has to use this exact name.
     */
    public boolean getIs_show_reason() {
        return is_show_reason;
    }

    public void setIs_show_reason(boolean is_show_reason) {
        this.is_show_reason = is_show_reason;
    }

    /**
     * Declared after its accessors but initialised before any constructor body runs. Neither
     * constructor sets it, so every new instance starts with false.
     */
    private boolean is_show_reason = false;


	/**
	 * Sets only id, title, cp_state and appeal_time. The other six String fields stay null until a
	 * setter fills them, so readers must handle null.
	 */
	public Appealentity(int id, String title, int cp_state,
			String appeal_time) {
		super();
		this.id = id;
		this.appeal_time = appeal_time;
		this.cp_state = cp_state;
		this.title=title;
	}
	/**
	 * Argument order is id, title, cp_state, appeal_time, then the six remaining Strings in
	 * declaration order. Because all of these are Strings, the compiler cannot catch a misordered
	 * call.
	 */
	public Appealentity(int id, String title,int cp_state, String appeal_time, String cp_out_time,
			String cp_tt_cl, String app_time, String app_reason,
			String out_time, String app_tt_cl) {
		super();
		this.id = id;
		this.appeal_time = appeal_time;
		this.cp_state = cp_state;
		this.title=title;
		this.cp_out_time = cp_out_time;
		this.cp_tt_cl = cp_tt_cl;
		this.app_time = app_time;
		this.app_reason = app_reason;
		this.out_time = out_time;
		this.app_tt_cl = app_tt_cl;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAppeal_time() {
		return appeal_time;
	}
	public void setAppeal_time(String appeal_time) {
		this.appeal_time = appeal_time;
	}
	public int getCp_state() {
		return cp_state;
	}
	public void setCp_state(int cp_state) {
		this.cp_state = cp_state;
	}
	public String getCp_out_time() {
		return cp_out_time;
	}
	public void setCp_out_time(String cp_out_time) {
		this.cp_out_time = cp_out_time;
	}
	public String getCp_tt_cl() {
		return cp_tt_cl;
	}
	public void setCp_tt_cl(String cp_tt_cl) {
		this.cp_tt_cl = cp_tt_cl;
	}
	public String getApp_time() {
		return app_time;
	}
	public void setApp_time(String app_time) {
		this.app_time = app_time;
	}
	public String getApp_reason() {
		return app_reason;
	}
	public void setApp_reason(String app_reason) {
		this.app_reason = app_reason;
	}
	public String getOut_time() {
		return out_time;
	}
	public void setOut_time(String out_time) {
		this.out_time = out_time;
	}
	public String getApp_tt_cl() {
		return app_tt_cl;
	}
	public void setApp_tt_cl(String app_tt_cl) {
		this.app_tt_cl = app_tt_cl;
	}
	
}
