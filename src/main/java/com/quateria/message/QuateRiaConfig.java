/*
 * Gathers application-wide constants: colour strings, login result codes, database operation and
 * table names, message kind codes, control message headers, server addresses, data and cache
 * directory paths, data file names, and regular expressions for phone numbers and image addresses.
 * QuateRiaDataDir and CacheDir are computed once, at class initialisation, by calling
 * brideno.CacheUtilsQuateRia. The cache subdirectory paths are built from CacheDir at that same
 * point.
 */
package com.quateria.message;

public class QuateRiaConfig {
	/*控件颜色宏*/
	public static final String COLOR_TRANSPARENT="#00000000";
	public static final String COLOR_WHITE="#ffffffff";
	public static final String COLOR_GRAY="#ffc0c0c0";
	public static final String COLOR_RED="#ffff0000";
	public static final String COLOR_YELLOW="#fffca000";
	public static final String COLOR_BLUELIGHT="#ff3a71fd";
	public static final String COLOR_GREEN="#ff2dc909";
	public static final String COLOR_DEEPGREEN="#ff009100";
	public static final String COLOR_SYSTEXT="#ff444444";
	public static final String COLOR_SYSCOLOR="#ffFCCF02";
	/*控件颜色宏结束*/
	
	//返回登录信息给应用程序的通知值
	public static final int LOGIN_PASSWORD=1;
	public static final int LOGIN_VCODE=2;
	public static final int LOGIN_REGISTER=3;
	
	//文件创建的数据库类型
	public static final String DBQuateRia_INSERT="INSERT";
	public static final String DBQuateRia_UPDATE="UPDATE";
	public static final String DBQuateRia_DELETE="DELETE";
	public static final String DBQuateRia_CREATE_DB="CREATE_DATABASE";
	public static final String DBQuateRia_CREATE_Table="CREATE_TABLE";
	public static final String DBQuateRiaDatabase="mengqtest_db";
	
	public static final String DBQuateRiaUserLogin="QuateRiaUserLogin";
	public static final String DBQuateRiaUser2MyFriends="MengQUser2MyFriends";
	public static final String DBQuateRiaUser2Friends="MengQUser2Friends";
	public static final String DBQuateRiaUser2Groups="MengQUser2Groups";
	public static final String DBQuateRiaChatList="QuateRiaChatList";
	public static final String DBQuateRiaChatRecords="QuateRiaChatRecords";
	//control messages in each chat session
	public static final String MESSAGE_SESSION_PREFIX="QUATERIA-";
	public static final int MESSAGE_TEXT=1;
	public static final int MESSAGE_PICTURE=2;
	public static final int MESSAGE_VIDEO=3;
	public static final int MESSAGE_RECORD=4;
	public static final int MESSAGE_GIF=5;
	public static final int MESSAGE_LOCALFACES=6;
	/*********QUATERIA 控制广播相套的消息头*/
	public static final String  QUATERIA_SERVER_ERROR="QUATERIA_SERVER_ERROR";
	
	//获取在线版本公钥的消息控制
	public static final String  QUATERIA_REQUEST_PUBLICKEY="QUATERIA_REQUEST_PUBLICKEY";
	//登录、注册校验
	public static final String  QUATERIA_USER_LOGIN="QUATERIA_USER_LOGIN";
	public static final String  QUATERIA_VCODE_LOGIN="QUATERIA_VCODE_LOGIN";
	public static final String  QUATERIA_VCODE_SEND="QUATERIA_VCODE_SEND";
	public static final String  QUATERIA_USER_LOGOFF="QUATERIA_USER_LOGOFF";
	public static final String  QUATERIA_USER_REGIST="QUATERIA_USER_REGIST";
	public static final String  FRIEND_ACCEPT_REQUEST="FRIEND_ACCEPT_REQUEST";
	
	//搜索好友消息类
	public static final String SEARCH_NEW_FRIEND="SEARCH_NEW_FRIEND";//搜索好友
	public static final String SEARCH_MYNEW_FRIEND="SEARCH_MYNEW_FRIEND";
	public static final String SEARCH_GET_MYFRIEND="SEARCH_GET_MYFRIEND";//获取我的好友情况
	
	public static final String FRIEND_GET_COUNT="FRIEND_GET_COUNT";
	public static final String FRIEND_SEND_REQUEST="FRIEND_SEND_REQUEST";//好友请求消息类
	public static final String FRIEND_AddToGroup="AddToGroup";//将好友添加到好友分组
	public static final String FRIEND_DelFromGroup="DelFromGroup";//将好友从好友分组清除
	public static final String FRIEND_DEL="FRIEND_DEL";//删除好友的消息控制
	
	public static final String QUATERIA_MODIFIED_PORTRAIT="QUATERIA_MODIFIED_PORTRAIT";//修改用户或聊天组头像控制
	
	public static final String   Url_Security_Server="http://www.chatapp.example/userchat/search_friends.php";//搜索用户ID
	public static final String   Url_search_friends="http://www.chatapp.example/userchat/search_friends.php";//搜索用户ID
	
	
	
	//用户数据保存
	public static final String QuateRiaDataDir=brideno.CacheUtilsQuateRia.getDataDir();
	public static final String CacheDir=brideno.CacheUtilsQuateRia.getCacheDir();
	
	/**
	 * Built by plain concatenation, so CacheDir must end with a separator: a CacheDir of "/c/"
	 * gives "/c/ImageCache/". Each subdirectory name also ends in "/", so file names can be
	 * appended directly.
	 */
	public static final String CacheImageDir=CacheDir+"ImageCache/";
	public static final String CacheVideoDir=CacheDir+"ViedeoCache/";
	public static final String CacheIconDir=CacheDir+"IconCache/";
	/*****************************数据文件名*************************************/
	public static final String  DataUserBookLists="DataUserBookLists";//用户通信录数据文件
	public static final String  DataUsersChatList="DataUsersChatList";//用户的聊天用户列表
	public static final String  DataQuateRiaSysMsg="DataQuateRiaSysMsg";//用户系统消息、好友请求信息汇总
	public static final String  DataUsersChatMessages="UsersChatMessages";//用户聊天信息汇总
	public static final String  DataLocalUserInfo="DataLocalUserInfo";//本地用户登录信息
	public static final String  DataChatGroupsList="DataChatGroupsList";//用户聊天群组
	/*****************************数据文件名*************************************/
	
	
	//MENQ对方Id或群组的用户类型
	public static final int QUATERIA_FOR_USER=3;//对方Id类型为用户
	public static final int QUATERIA_FOR_GROUP=4;//对方Id类型为群组
	
	//MENGQ索取图片、视频、声音等的目标方
	public static final int QUATERIA_GET_PICTURE=0;
	public static final int QUATERIA_GET_VIDEO=1;
	public static final int QUATERIA_GET_VOICE=2;
	
	
	
	
	//聊天消息的接收或发送
	public static final int QUATERIA_RECEIVED=1;
	public static final int QUATERIA_SEND=2;
	
	//服务器上存放媒体文件的地址
	public static final String SERVER_QUATERIA_AUDIOS="http://audio.storage.example/";
	public static final String SERVER_QUATERIA_ICONS="http://icons.storage.example/";
	public static final String SERVER_QUATERIA_IMAGES="http://images.storage.example/";
	public static final String SERVER_QUATERIA_VIDEOS="http://video.storage.example/";
	public static final String SERVER_QUATERIA_WEBCHAT="http://www.chatapp.example/";
	
	
	//URL判断
	
	public static final String PhoneNumberExp="^1[0-9]{10}$";    //电话号码的属性
	String exp = "(?<=http://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)";//URL地址的属性
	public static final String ImageAddrExp_URL="^http://([^/]*)(/.*/)([^/]*\\.jpg)$"; //图片属性
	/**
	 * Splits at a "|" into a prefix, a directory part ending in "/" and a .jpg file name, so
	 * "g1|M00/00/x.jpg" gives "g1", "M00/00/" and "x.jpg". The first group is greedy, so with
	 * several "|" it takes everything up to the last one that still lets the rest match.
	 */
	public static final String ImageAddrExp_FastDfs="^(.*)\\|(.*/)([^/]*\\.jpg)$"; //图片属性
	
}
