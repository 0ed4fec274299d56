/*
 * A mutable data holder for a set of integer counters, two on/off settings stored as ints, two
 * tone file names and a list of strings. It contains no logic: each field has a getter that
 * returns it directly and a setter that overwrites it without checks. No field is derived from
 * another, so callers must set every value they later read. Before any setter runs, all counters
 * are 0, both settings are 1, both tone names share one default, and the list is empty.
 */
package com.quateria.message;

import java.util.ArrayList;

public class QuateRiaSysMsg {
	/**
	 * Int fields without an initializer start at 0, as Java requires, so a fresh instance reports
	 * zero until the matching setter runs.
	 */
	private int IsUpdate;
	private int FriCnt;
	private int GpCnt;
	private int Income;
	/**
	 * AppealCnt is stored apart from _CNT_APPEAL and _CNT_APPEAL_EXPIRE, and nothing copies one
	 * into another, so each keeps only what its own setter last stored.
	 */
	private int AQCnt,AppealCnt;
	private int Announcement;
	private int QuestionCnt, AnswerCnt;
	/**
	 * Both settings default to 1 rather than 0, so a new instance starts with them on; any int is
	 * accepted later, since no setter restricts the range.
	 */
	private int EnableVibrate = 1;
	private int EnableTone =1 ;
	/**
	 * Starts as an empty, non-null list, so getToneList on a fresh instance can be iterated
	 * without a null check.
	 */
	private ArrayList<String> ToneList = new ArrayList<String>();
	/**
	 * ToneMsg and ToneSys default to the same file name, so both return identical values until one
	 * of them is set.
	 */
	private String ToneMsg ="msgcome.wav";
	private String ToneSys ="msgcome.wav";
	/**
	 * The explicit zeros here match Java's default, and _CNT_TOTAL_NOTICE is never computed from
	 * the other counters; for example, setting _CNT_COMPLAINT to 2 and _CNT_REFUND to 3 still
	 * leaves it at 0 until set_CNT_TOTAL_NOTICE is called.
	 */
	private int _CNT_TOTAL_NOTICE =0;
	private int _CNT_COMPLAINT=0;
	private int _CNT_APPEAL=0;
	private int _CNT_APPEAL_EXPIRE=0;
	private int _CNT_DEMAND=0;
	private int _CNT_DEL_DATA=0;
	private int _CNT_DEL_QUESTION=0;
	private int _CNT_DEL_ANSWER=0;
	private int _CNT_USER_DISABLE=0;
	private int _CNT_USER_ENABLE=0;
	private int _CNT_MODULE_DISABLE=0;
	private int _CNT_MODULE_ENABLE=0;
	private int _CNT_PAY2SELLER=0;
	private int _CNT_REFUND=0;
	private int _CNT_WITHDRAW=0;
	private int _CNT_COMMENT=0;
	private int _CNT_ADD_QUESTION=0;
	private int _CNT_ADD_ANSWER=0;
	private int _CNT_OPEN_WEB=0;
	
	
	public String getToneMsg() {
		return ToneMsg;
	}
	public void setToneMsg(String toneMsg) {
		ToneMsg = toneMsg;
	}
	public String getToneSys() {
		return ToneSys;
	}
	public void setToneSys(String toneSys) {
		ToneSys = toneSys;
	}
	
	public int getEnableTone() {
		return EnableTone;
	}
	public void setEnableTone(int enableTone) {
		EnableTone = enableTone;
	}
	public int getEnableVibrate() {
		return EnableVibrate;
	}
	public void setEnableVibrate(int enableVibrate) {
		EnableVibrate = enableVibrate;
	}
	
	public int getIsUpdate() {
		return IsUpdate;
	}
	public void setIsUpdate(int isUpdate) {
		IsUpdate = isUpdate;
	}
	public int getFriCnt() {
		return FriCnt;
	}
	public void setFriCnt(int friCnt) {
		FriCnt = friCnt;
	}
	public int getGpCnt() {
		return GpCnt;
	}
	public void setGpCnt(int gpCnt) {
		GpCnt = gpCnt;
	}
	public int getIncome() {
		return Income;
	}
	public void setIncome(int income) {
		Income = income;
	}
	public int getAQCnt() {
		return AQCnt;
	}
	public void setAQCnt(int aQCnt) {
		AQCnt = aQCnt;
	}
	public int getAppealCnt() {
		return AppealCnt;
	}
	public void setAppealCnt(int appealCnt) {
		AppealCnt = appealCnt;
	}
	public int getAnnouncement() {
		return Announcement;
	}
	public void setAnnouncement(int announcement) {
		Announcement = announcement;
	}
	public int getQuestionCnt() {
		return QuestionCnt;
	}
	public void setQuestionCnt(int questionCnt) {
		QuestionCnt = questionCnt;
	}
	public int getAnswerCnt() {
		return AnswerCnt;
	}
	public void setAnswerCnt(int answerCnt) {
		AnswerCnt = answerCnt;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding or removing through the returned
	 * reference changes this object's list.
	 */
	public ArrayList<String> getToneList() {
		return ToneList;
	}
	/**
	 * Keeps the caller's reference as is, so later changes the caller makes to that list show
	 * through getToneList; passing null is accepted and getToneList then returns null.
	 */
	public void setToneList(ArrayList<String> toneList) {
		ToneList = toneList;
	}
	public int get_CNT_TOTAL_NOTICE() {
		return _CNT_TOTAL_NOTICE;
	}
	/**
	 * Stores the given total as is; it is not checked against the sum of the individual counters.
	 */
	public void set_CNT_TOTAL_NOTICE(int _CNT_TOTAL_NOTICE) {
		this._CNT_TOTAL_NOTICE = _CNT_TOTAL_NOTICE;
	}
	public int get_CNT_COMPLAINT() {
		return _CNT_COMPLAINT;
	}
	public void set_CNT_COMPLAINT(int _CNT_COMPLAINT) {
		this._CNT_COMPLAINT = _CNT_COMPLAINT;
	}
	public int get_CNT_APPEAL() {
		return _CNT_APPEAL;
	}
	public void set_CNT_APPEAL(int _CNT_APPEAL) {
		this._CNT_APPEAL = _CNT_APPEAL;
	}
	public int get_CNT_APPEAL_EXPIRE() {
		return _CNT_APPEAL_EXPIRE;
	}
	public void set_CNT_APPEAL_EXPIRE(int _CNT_APPEAL_EXPIRE) {
		this._CNT_APPEAL_EXPIRE = _CNT_APPEAL_EXPIRE;
	}
	public int get_CNT_DEMAND() {
		return _CNT_DEMAND;
	}
	public void set_CNT_DEMAND(int _CNT_DEMAND) {
		this._CNT_DEMAND = _CNT_DEMAND;
	}
	public int get_CNT_DEL_DATA() {
		return _CNT_DEL_DATA;
	}
	public void set_CNT_DEL_DATA(int _CNT_DEL_DATA) {
		this._CNT_DEL_DATA = _CNT_DEL_DATA;
	}
	public int get_CNT_DEL_QUESTION() {
		return _CNT_DEL_QUESTION;
	}
	public void set_CNT_DEL_QUESTION(int _CNT_DEL_QUESTION) {
		this._CNT_DEL_QUESTION = _CNT_DEL_QUESTION;
	}
	public int get_CNT_DEL_ANSWER() {
		return _CNT_DEL_ANSWER;
	}
	public void set_CNT_DEL_ANSWER(int _CNT_DEL_ANSWER) {
		this._CNT_DEL_ANSWER = _CNT_DEL_ANSWER;
	}
	public int get_CNT_USER_DISABLE() {
		return _CNT_USER_DISABLE;
	}
	public void set_CNT_USER_DISABLE(int _CNT_USER_DISABLE) {
		this._CNT_USER_DISABLE = _CNT_USER_DISABLE;
	}
	public int get_CNT_USER_ENABLE() {
		return _CNT_USER_ENABLE;
	}
	public void set_CNT_USER_ENABLE(int _CNT_USER_ENABLE) {
		this._CNT_USER_ENABLE = _CNT_USER_ENABLE;
	}
	public int get_CNT_MODULE_DISABLE() {
		return _CNT_MODULE_DISABLE;
	}
	public void set_CNT_MODULE_DISABLE(int _CNT_MODULE_DISABLE) {
		this._CNT_MODULE_DISABLE = _CNT_MODULE_DISABLE;
	}
	public int get_CNT_MODULE_ENABLE() {
		return _CNT_MODULE_ENABLE;
	}
	public void set_CNT_MODULE_ENABLE(int _CNT_MODULE_ENABLE) {
		this._CNT_MODULE_ENABLE = _CNT_MODULE_ENABLE;
	}
	public int get_CNT_PAY2SELLER() {
		return _CNT_PAY2SELLER;
	}
	public void set_CNT_PAY2SELLER(int _CNT_PAY2SELLER) {
		this._CNT_PAY2SELLER = _CNT_PAY2SELLER;
	}
	public int get_CNT_REFUND() {
		return _CNT_REFUND;
	}
	public void set_CNT_REFUND(int _CNT_REFUND) {
		this._CNT_REFUND = _CNT_REFUND;
	}
	public int get_CNT_WITHDRAW() {
		return _CNT_WITHDRAW;
	}
	public void set_CNT_WITHDRAW(int _CNT_WITHDRAW) {
		this._CNT_WITHDRAW = _CNT_WITHDRAW;
	}
	public int get_CNT_COMMENT() {
		return _CNT_COMMENT;
	}
	public void set_CNT_COMMENT(int _CNT_COMMENT) {
		this._CNT_COMMENT = _CNT_COMMENT;
	}
	public int get_CNT_ADD_QUESTION() {
		return _CNT_ADD_QUESTION;
	}
	public void set_CNT_ADD_QUESTION(int _CNT_ADD_QUESTION) {
		this._CNT_ADD_QUESTION = _CNT_ADD_QUESTION;
	}
	public int get_CNT_ADD_ANSWER() {
		return _CNT_ADD_ANSWER;
	}
	public void set_CNT_ADD_ANSWER(int _CNT_ADD_ANSWER) {
		this._CNT_ADD_ANSWER = _CNT_ADD_ANSWER;
	}
	public int get_CNT_OPEN_WEB() {
		return _CNT_OPEN_WEB;
	}
	/**
	 * Like every setter in this class, stores the value without validation, so negative counts are
	 * kept exactly as passed.
	 */
	public void set_CNT_OPEN_WEB(int _CNT_OPEN_WEB) {
		this._CNT_OPEN_WEB = _CNT_OPEN_WEB;
	}

}
