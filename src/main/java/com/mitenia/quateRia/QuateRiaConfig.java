/*
 * Holds the app's shared constants: action strings for server requests, login and media modes,
 * color strings, server and upload URLs, local data and cache paths, message type codes, database
 * names, session ID prefixes, and regular expressions for phone numbers and image addresses. Every
 * member is static except exp, and the path constants are computed once, when the class is first
 * initialized. Integer codes repeat across groups; for example, 1 is both LOGIN_PASSWORD and
 * MESSAGE_TEXT. A value's meaning therefore depends on which group the reader expects.
 */
package com.mitenia.quateRia;

import brideno.CacheUtilsQuateRia;

/**
 * 全局配置文件 <br>
 * <a>项目中用到的全局变量放在这个文件中</a><br>
 * 
 */

public class QuateRiaConfig {
	
	public static final String QUATERIA_SERVER_ERROR = "QUATERIA_SERVER_ERROR";// 服务器网络连接错误
	public static final String QUATERIA_USER_REGIST = "QUATERIA_USER_REGIST";// 用户注册
	public static final String QUATERIA_USER_LOGIN = "QUATERIA_USER_LOGIN";// 用户登录
	public static final String QUATERIA_USER_LOGOFF = "QUATERIA_USER_LOGOFF";// 用户退出
	public static final String QUATERIA_REQUEST_PUBLICKEY = "QUATERIA_REQUEST_PUBLICKEY";	
	public static final String QUATERIA_VCODE_SEND = "QUATERIA_VCODE_SEND";// 发送验证证码
	public static final String QUATERIA_VCODE_LOGIN = "QUATERIA_VCODE_LOGIN";// 验证码登录
	public static final String QUATERIA_MODIFIED_PORTRAIT = "QUATERIA_MODIFIED_PORTRAIT";// 修改头像
	/**
	 * Login mode codes 1 to 3; the same integers appear in other groups below, so compare only
	 * against constants of this group.
	 */
	public static final int LOGIN_PASSWORD = 1; // 密码登录方式
	public static final int LOGIN_VCODE = 2; // 验证码登录方式
	public static final int LOGIN_REGISTER = 3; // 注册
	/**
	 * Color strings use the #AARRGGBB form, where the first byte is alpha: ff is opaque, and the
	 * 00 in COLOR_TRANSPARENT is fully transparent.
	 */
	public static final String COLOR_RED = "#ffff0000"; // 红色	
	public static final String COLOR_GRAY = "#ffc0c0c0"; // 白灰色
	public static final  String COLOR_WHITE = "#ffffffff";
	public static final String COLOR_YELLOW = "#fffca000"; // 黄色	
	
	public static final String COLOR_GREEN = "#ff2dc909"; // 绿色
	public static final String COLOR_DEEPGREEN = "#ff009100"; // 深绿色
	public static final String COLOR_BLUELIGHT = "#ff3a71fd"; // 淡蓝色
	public static final String COLOR_TRANSPARENT = "#00000000"; // 透明色
	public static final String COLOR_SYSCOLOR = "#ffFCCF02"; // 系统色
	public static final String COLOR_SYSTEXT = "#ff444444"; // 系统字体默认颜色	
	/**
	 * Group 1 captures everything before a single trailing comma, so "a,b," gives "a,b"; a string
	 * without a trailing comma does not match.
	 */
	public static final String CLEAR_LAST_QUOTE = "^(.*),$"; //去除字符串后面逗号的正则式表达
	public static final String Url_search_friends = "https://www.chatapp.example/userchat/search_friends.php";
	public static final String QUATERIA_GET_ANONYMOUS_FRIEND = "GET_ANONYMOUS_FRIEND";// 注册取随机用户信息
	public static final String SEARCH_NEW_FRIEND = "SEARCH_NEW_FRIEND";// 查询新朋友
	public static final String SEARCH_MYNEW_FRIEND = "SEARCH_MYNEW_FRIEND";// 查询我的新朋友
	public static final String SEARCH_GET_MYFRIEND = "SEARCH_GET_MYFRIEND";// 查询真实的朋友
	public static final String FRIEND_DEL = "FRIEND_DEL";// 删除朋友关系
	public static final String FRIEND_GET_COUNT = "FRIEND_GET_COUNT";// 查询新的朋友关系总数
	public static final String FRIEND_SEND_REQUEST = "FRIEND_SEND_REQUEST";// 发送一个申请加好友的消息
	public static final String FRIEND_ACCEPT_REQUEST = "FRIEND_ACCEPT_REQUEST";// 接受一个申请
	public static final String FRIEND_AddToGroup = "AddToGroup";// 加入一个分组
	public static final String FRIEND_DelFromGroup = "DelFromGroup";// 退出一个分组
	/**
	 * Media capture request codes, numbered 0 to 4.
	 */
	public static final int QUATERIA_GET_PICTURE = 0;// 拍照或从相册获取聊天图片
	public static final int QUATERIA_GET_VIDEO = 1;// 录制拍录视频
	public static final int QUATERIA_GET_VOICE = 2;// 录制和获取语音
	public static final int QUATERIA_GET_PICTURE_CHAT = 3;// 录制聊天图片
	public static final int QUATERIA_GET_VIDEO_CHAT = 4;// 录制聊天视频	
	/**
	 * These paths are fixed once, at class initialization, from whatever CacheUtilsQuateRia returns
	 * at that moment.
	 */
	public static final String QuateRiaDataDir = CacheUtilsQuateRia.getDataDir();
	// 获取用户的朋友对话消息
	public static final String DataUsersChatList = QuateRiaDataDir + "DataUsersChatList";
	public static final String DataUsersChatMessages = QuateRiaDataDir + "UsersChatMessages";
	// 获取用户个人信息
	public static final String DataUserBookLists = QuateRiaDataDir + "DataUserBookLists"; // 通讯录存放数据路径
	public static final String DataLocalUserInfo = QuateRiaDataDir + "DataLocalUserInfo";
	//--------------------------------服务器服务端地址-----------------------------------------
	public static final String Url_Security_Server = "https://www.chatapp.example/userchat/search_friends.php";
	public static final String Url_Send_Message = "https://www.chatapp.example/userchat/send_message.php";
	  	//-------------------------------上传服务器接口------------------------------------
 	public static String UPLOAD_SERVER = "https://data.chatapp.example/";	
 	public static final String url_exchange_center = UPLOAD_SERVER
	+ "api/exchange_center_api.php";
 	public static String url_submit_news_questions = UPLOAD_SERVER
	+ "api/exchange_center_api.php";
 	public static String url_update_data = UPLOAD_SERVER
 	+ "api/android_upload_api.php";
   	public static String url_upload_pic = UPLOAD_SERVER
	+ "api/android_upload_api.php";
	
	// -------------------------------SD卡 设定 ---------------------------------
	public static final String CacheDir = CacheUtilsQuateRia.getCacheDir();	
	public static final String CacheImageDir = CacheDir + "ImageCache/"; // 图片缓存路径
	public static final String CacheVideoDir = CacheDir + "ViedeoCache/";// 缓存临时录制文件
	public static final String CacheIconDir = CacheDir + "IconCache/"; // 缓存头像目录
	public static final String CacheGifDir = CacheDir + "GifCache/"; // 缓存动化图像头像目录
		
	// -------------------------------消息类型
	public static final int MESSAGE_TEXT = 1;// 普通文本消息
	public static final int MESSAGE_PICTURE = 2;// 图片消息
	public static final int MESSAGE_RECORD = 3;// 音频消息
	public static final int MESSAGE_VIDEO= 4;// 视频消息
	public static final int MESSAGE_GIF = 5;// gif对象消息
	public static final int MESSAGE_SYSTEM_FACES = 6;// 常用即时聊天微笑表情集合
	public static final int MESSAGE_LOCALFACES = 7;// 本地表情消息
	public static final int MESSAGE_COMMAND_SEND = 8;// 发送的命令消息
	public static final int MESSAGE_COMMAND_RECV = 9;// 接收的命令消息
	// -----------------服务器地址
	public static final String SERVER_MITENIA_QA_IMAGE = "http://qa-image.chatapp.example/";
	public static final String SERVER_MITENIA_QA_VIDEO = "http://qa-video.chatapp.example/";
	public static final String SERVER_QUATERIA_IMAGES = "http://quateria-images.chatapp.example/";
	public static final String SERVER_QUATERIA_VOICES = "http://quateria-voice.chatapp.example/";
	public static final String SERVER_QUATERIA_VIDEOS = "http://quateria-video.chatapp.example/";	
	public static final String SERVER_QUATERIA_ICONS = "http://icons.chatapp.example/"; 
	public static final String SERVER_QUATERIA_WEBCHAT = "https://www.chatapp.example/";
	public static final String SERVER_CENUNG_COM = "https://www.chatapp.example/";
	public static final String SERVER_CENUNG_IMAGES = "http://image.chatapp.example/";
	public static final String SERVER_CENUNG_VIDEOS = "http://videos.chatapp.example/";
	public static final String SERVER_CENUNG_ICONS = "http://icons.chatapp.example/";	
 	public static final String SEND_QUATERIA_PICTURE = "SEND_QUATERIA_PICTURE"; // 发送聊天图片
	public static final String SEND_QUATERIA_VOICES = "SEND_QUATERIA_VOICES"; // 发送聊声音
	public static final String SEND_QUATERIA_VIDEOS = "SEND_QUATERIA_VIDEOS"; // 发送视频
	/**
	 * Direction codes (1, 2) and target codes (3, 4) for a message.
	 */
	public static final int QUATERIA_RECEIVED = 1; // 接受的消息
	public static final int QUATERIA_SEND = 2; // 发送的消息
	public static final int QUATERIA_FOR_USER = 3; // 发送给用户
	public static final int QUATERIA_FOR_GROUP = 4; // 发送给群组	

	public static final String DBQuateRiaDatabase = "mengqtest_db";//MengQ默认数据库
	public static final String DBQuateRiaUserLogin = "QuateRiaUserLogin";//MengQ本地用户的登录信息
	public static final String DBQuateRiaChatList = "QuateRiaChatList";//MengQ对话记录列表
	public static final String DBQuateRiaChatRecords = "QuateRiaChatRecords";//MengQ对话记录表
	public static final String DBQuateRiaUser2Friends = "MengQUser2Friends";//好友列表
	public static final String DBQuateRiaUser2MyFriends = "MengQUser2MyFriends";//我的好友列表
	public static final String DBQuateRiaUser2Groups = "MengQUser2Groups";//群列表			
	public static final String DBQuateRia_DELETE = "DELETE";	
	public static final String DBQuateRia_CREATE_DB = "CREATE_DATABASE";
	public static final String DBQuateRia_CREATE_Table = "CREATE_TABLE";
	public static final String DBQuateRia_INSERT = "INSERT";
	public static final String DBQuateRia_UPDATE = "UPDATE";	
	
	
	// ----------------------------------------会话变量设定---------------------------------------------------
	public static final String MESSAGE_SESSION_PREFIX = "QUATERIA-"; // 会话ID前缀  
	/**
	 * A group session ID starting with QUATERIA_CHATGROUP_ never starts with QUATERIA-, so a
	 * startsWith check separates the two kinds.
	 */
	public static final String MESSAGE_TOPIC_SESSION_PREFIX = "QUATERIA_CHATGROUP_"; // 群组会话ID前缀  
 	//--------------------------------用户的一些认证数据----------------
	public static final String PhoneNumberExp = "^1[0-9]{10}$";//手机号码格式
	public static final String ImageAddrExp_URL = "^http://([^/]*)(/.*/)([^/]*\\.jpg)$";//URL 路径
	/**
	 * The first group is greedy, so the split is at the last "|": "g1|M00/00/p.jpg" gives g1,
	 * M00/00/, p.jpg.
	 */
	public static final String ImageAddrExp_FastDfs = "^(.*)\\|(.*/)([^/]*\\.jpg)$";//FastDFS 路径
	public static final String pregx = "http://((?:(?!http).)*)/([^/]*\\.jpg)";
	public static final String CERT = "mitenia.crt";

	String exp = "(?<=http://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)";

}
