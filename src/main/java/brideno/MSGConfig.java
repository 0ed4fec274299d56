/*
 * Defines integer codes for message content types, chat kinds and notice kinds.
 */
package brideno;

public class MSGConfig {
	/**
	 * Message content types are numbered 1 to 8.
	 */
	public static final int MESSAGE_TEXT      =1;
	public static final int MESSAGE_PICTURE	  =2;
	public static final int MESSAGE_RECORD    =3;
	public static final int MESSAGE_VIDEO     =4;
	public static final int MESSAGE_GIF	      =5;
	public static final int MESSAGE_SYSTEM_FACES =6;
	public static final int MESSAGE_LOCALFACES=7;
	public static final int MESSAGE_MULTI_MEDIA=8;
	
	/**
	 * Chat kinds 1 and 2 share values with MESSAGE_TEXT and MESSAGE_PICTURE, so a bare number has
	 * to be read in context.
	 */
	public static final int CHAT_TYPE_PERSON  =1;
	public static final int CHAT_TYPE_GROUP	  =2;
	
	/**
	 * Notice kinds run from 101 to 118, above every other code in this class.
	 */
	public static final int CHAT_TYPE_COMPLAINT = 101;		//投诉
	public static final int CHAT_TYPE_APPEAL    = 102;		//申诉
	public static final int CHAT_TYPE_APPEAL_EXPIRE =103;	//申诉过期
	public static final int CHAT_TYPE_DEMAND    =104;		//行动求助
	public static final int CHAT_TYPE_DEL_DATA  = 105;		//数据删除
	public static final int CHAT_TYPE_DEL_QUESTION=106;		//删除问题
	public static final int CHAT_TYPE_DEL_ANSWER=107;		//删除回答
	public static final int CHAT_TYPE_USER_DISABLE=108;		//用户冻结
	public static final int CHAT_TYPE_USER_ENABLE=109;		//解冻
	public static final int CHAT_TYPE_MODULE_DISABLE=110;	//模块禁用
	public static final int CHAT_TYPE_MODULE_ENABLE=111;	//模块启用
	public static final int CHAT_TYPE_PAY2SELLER=112;		//缴费给管理人
	public static final int CHAT_TYPE_REFUND=113;			//退款
	public static final int CHAT_TYPE_WITHDRAW=114;			//提款
	public static final int CHAT_TYPE_COMMENT=115;			//评论
	public static final int CHAT_TYPE_ADD_QUESTION=116;		//增加问题
	public static final int CHAT_TYPE_ADD_ANSWER=117;		//增加回答
	public static final int CHAT_TYPE_OPEN_WEB=118;			//新开web节点
	
	
	

}
