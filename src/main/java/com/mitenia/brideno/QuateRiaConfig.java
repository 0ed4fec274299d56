/*
 * Holds shared constants: cache directories built from a base path, regular expressions, ARGB
 * colour strings, database and table names, operation tags, and integer codes for media and
 * message types. The subdirectory names are appended to the base with no separator, so they rely
 * on however the base string ends.
 */
package com.mitenia.brideno;

import brideno.CacheUtilsQuateRia;

public class QuateRiaConfig {
	/**
	 * Constant expression
	 */
    public static final String  CacheDir= CacheUtilsQuateRia.getCacheDir();
    public static final String  CacheImageDir=CacheDir+"ImageCache/";
    public static final String  CacheVideoDir=CacheDir+"ViedeoCache/";
    public static final String  CacheIconDir=CacheDir+"IconCache/";
     
	/**
	 * Matches when the first character is an ASCII letter and the rest contains no line
	 * terminator: "a1" matches, "1a" does not.
	 */
	public static final String AlphetExp="^[a-zA-Z]{1}(.*)$";
	/**
	 * "g|d/s/x.jpg" splits into "g", "d/s/" and "x.jpg"; only .jpg names match.
	 */
	public static final String ImageAddrExp_FastDfs="^(.*)\\|(.*/)([^/]*\\.jpg)$";
	public static final String ImageAddrExp_URL="^http://([^/]*)(/.*/)([^/]*\\.(jpg|png))$";
	/**
	 * Instance field, not static, so it is only reachable through a QuateRiaConfig object.
	 */
	String exp="(?<=http://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)";
	/**
	 * Accepts exactly 11 digits beginning with 1.
	 */
	public static final String PhoneNumberExp="^1[0-9]{10}$";
	
	/**
	 * UIColor
	 */
	
	public static final String COLOR_GRAY="#ffc0c0c0";
	/**
	 * Colours are #AARRGGBB strings; an ff alpha makes them fully opaque.
	 */
	public static final String COLOR_YELLOW = "#fffca000";
	public static final String COLOR_GREEN="#ff2dc909";
	public static final String COLOR_WHITE="#ffffffff";
	 
	
	/**
	 * Database 
	 */
	
	 public static final String DBQuateRiaDatabase="mengqtest_db";
	 public static final String DBQuateRiaUserLogin="QuateRiaUserLogin";
	 public static final String DBQuateRiaUser2Friends="MengQUser2Friends";
	 public static final String DBQuateRiaUser2MyFriends="MengQUser2MyFriends";
	 public static final String DBQuateRiaUser2Groups="MengQUser2Groups";
	 public static final String DBQuateRiaChatList="QuateRiaChatList";
	 public static final String DBQuateRiaChatRecords="QuateRiaChatRecords";
	 public static final String DBQuateRia_CREATE_DB="CREATE_DATABASE";
	 public static final String DBQuateRia_CREATE_Table="CREATE_TABLE";
	 public static final String DBQuateRia_INSERT="INSERT";
	 public static final String DBQuateRia_UPDATE="UPDATE";
	 public static final String DBQuateRia_DELETE="DELETE";
	 public static final String SEARCH_MYNEW_FRIEND="SEARCH_MYNEW_FRIEND";
	 public static final String SEARCH_NEW_FRIEND="SEARCH_NEW_FRIEND";
	 public static final String FRIEND_DEL="FRIEND_DEL";
	 public static final String FRIEND_ADD_REQUEST="FRIEND_ADD_REQUEST";
	 public static final String FRIEND_ADD_ACCEPT="FRIEND_ADD_ACCEPT";
	 public static final String FRIEND_AddToGroup="AddToGroup";
	 public static final String FRIEND_DelFromGroup="DelFromGroup";
	 
	 /**
	  * The QUATERIA_GET codes and the QUATERIA_MSGTYPE codes share the values 0 to 2, so a value alone
	  * does not say which set it came from.
	  */
	 public static final int QUATERIA_GET_PICTURE=0;
	 public static final int QUATERIA_GET_VIDEO=1;
	 public static final int QUATERIA_GET__VOICE=2;
	 
	 /**
	  * These targets, 3 and 4, overlap MSGTYPE_TEXT, and RECEIVED and SEND overlap codes 1 and 2,
	  * so each value needs its context.
	  */
	 public static final int QUATERIA_FOR_USER=3;
	 public static final int QUATERIA_FOR_GROUP=4; 
	 
	 public static final int QUATERIA_MSGTYPE_PICTURE=0;
	 public static final int QUATERIA_MSGTYPE_VIDEO=1;
	 public static final int QUATERIA_MSGTYPE_VOICE=2;
	 public static final int QUATERIA_MSGTYPE_TEXT=3;
	 public static final int QUATERIA_RECEIVED=1;
	 public static final int QUATERIA_SEND=2;
	 
}
