/*
 * Plain data holder for one chat message: its id, subject, content, sender, receiver, message
 * type, portrait, timestamp text, read flag and utype. It has two full constructors that differ
 * only in whether utype is set, plus getters and setters with no checks.
 */
package com.quateria.message;

public class ChatMessage {
	private long MsgId;
	private String subject;
	private String content;
	private String sender;
	private String receiver;
	private int MsgType;
	private String potrait;
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String datetime;
	/**
	 * Package-private, unlike the other fields, so classes in com.quateria.message can set it without
	 * the setter.
	 */
	int isRead ;
	
	/**
	 * Set only by the second full constructor or by setUtype; otherwise it stays 0.
	 */
	private  int utype;

	/**
	 * Leaves every String field null and every number 0.
	 */
	public ChatMessage() {
	}

	/**
	 * Does not set utype, so it stays 0.
	 */
	public ChatMessage(long msgId, String subject, String content,
			String sender, String receiver, int msgType, String potrait,
			String datetime,int isRead) {
		this.MsgId = msgId;
		this.subject = subject;
		this.content = content;
		this.sender = sender;
		this.receiver = receiver;
		this.MsgType = msgType;
		this.potrait = potrait;
		this.datetime = datetime;
		this.isRead = isRead;
	}
	//用户类别
    public ChatMessage(long msgId,String subject,String content,String sender,String receiver,int MsgType,int utype,String potrait,String datetime,int isRead){
    	// Same as the other full constructor but also sets utype; in the argument order, utype
    	// comes after MsgType and before potrait.
    	this.MsgId = msgId;
    	this.subject = subject;
    	this.content = content;
    	this.sender = sender;
    	this.receiver = receiver;
    	this.MsgType = MsgType;
    	this.utype = utype;
    	this.potrait = potrait;
    	this.datetime = datetime;
    	this.isRead = isRead;
    }

    public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getMsgType() {
		return MsgType;
	}

	public void setMsgType(int msgType) {
		this.MsgType = msgType;
	}

	public String getPotrait() {
		return potrait;
	}

	public void setPotrait(String portrait) {
		this.potrait = portrait;
	}

	public int getIsRead() {
		return isRead;
	}

	/**
	 * Any int is stored; nothing limits it to 0 or 1.
	 */
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}



	public long getMsgId() {
		return MsgId;
	}

	public void setMsgId(long msgId) {
		this.MsgId = msgId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}


}
