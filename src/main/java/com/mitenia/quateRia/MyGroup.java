/*
 * Holds group fields: message type, direction, name, description, portrait, creator id, group id
 * and user id.
 */
package com.mitenia.quateRia;

public class MyGroup {
	private int MsgType;
	private int drection;
	private String GroupName=null;
	private int id=0;
	private long GId=0l;
	private long Gcreator=0l;
	private long uid=0l;
	private String Portrait=null;
	private String GroupDespt=null;
}
