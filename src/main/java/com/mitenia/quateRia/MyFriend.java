/*
 * Holds a person's fields: message type, direction code, name, int and long ids, portrait and
 * phone number.
 */
package com.mitenia.quateRia;

public class MyFriend {
	private int MsgType;		//info_title->0-me;1-contactors manager;2-configurations
	private int drection;		//0-send;1-receive;2-others
	private String Name=null;
	private int id=0;
	private long uid=0l;
	private String Portrait=null;
	private String PhoneNumber=null;
}
