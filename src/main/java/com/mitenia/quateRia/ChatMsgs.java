package com.mitenia.quateRia;

public class ChatMsgs {
	int id;
	/**
	 * Same as the current user's id, which is the sender's id.
	 */
	long userid; //=current_userId= sender_userId
	String portrait;
	String username;
	long GroupId;
	String MessageTxt; /// or Picture
	String MediaPath; /// or Audio, video
	String datetime;
	int MsgType; // message_type  0=text, 1= picture, 2= audio, 3= video
	/**
	 * Direction: -1 for sent, +1 for received.
	 */
	int drection; // 发(-1)信人还是收(+1)到的
	/**
	 * Sent messages use 0, 1, -2 and 3; received messages use -1 and 2.
	 */
	int status; // 发送中0, 发送成功(1), 发送失败(-2, 3); -1,2收到的; for message_saved status
}
