/*
 * Sends a login form (action, password, user name and verification code) to
 * QuateRiaConfig.Url_Security_Server on a background thread and parses the reply into a
 * LocalUsersLoginInfo. The constructor builds the key-value list and a Handler. Logoin() copies
 * the list and starts the post, passing that Handler to HttpsUtils for the reply, and
 * handleMessage fills userLoginInfo. Because the result arrives later on the Handler's thread,
 * getUserLoginInfo() returns null until a reply has been parsed.
 */
package com.mitenia.quateRia;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quateria.message.LocalUsersLoginInfo;

import java.io.InputStream;
import java.util.ArrayList;

import brideno.CopyNewObject;
import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {

	private String UserName;
	private String Password;
	private String VCode;
	private Handler LoginHandler = null;
	private LocalUsersLoginInfo userLoginInfo = null;
	/**
	 * Each entry is a two-element {key, value} array, added in the order action, password, user
	 * name, verification code.
	 */
	private  ArrayList<String[]> PostKeyValues = null;
	private  ArrayList<String[]> tmp_keyValues = null;
	InputStream crt_in;
	/**
	 * The Handler binds to the constructing thread's Looper, so construct this on a thread that
	 * has one, usually the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	
	public LoginUtils(String UserName,String Password,String VCode){
		this.UserName = UserName;
		this.Password = Password;
		this.VCode = VCode;
		PostKeyValues = new ArrayList<String[]>();
		String[] Action = {"ACTION","QuateRiaLogin"};
		String[] HttpUserName = {"UserName", this.UserName};
		String[] HttpPassword = {"Password", this.Password};
		String[] HttpVCode = {"VCode", this.VCode};
		PostKeyValues.add(Action);
		PostKeyValues.add(HttpPassword);
		PostKeyValues.add(HttpUserName);
		PostKeyValues.add(HttpVCode);
		LoginHandler = new Handler() {
			@Override
			public void handleMessage(Message Msg) {
				super.handleMessage(Msg);
				Bundle loginBundle = Msg.getData();
				String Response = loginBundle.getString("data");
				if(Response!=null){//返回用户登录信息
					Response = Response.trim();
					System.out.println("###################" + Response);
					// After trimming, the exact text "Error" leaves userLoginInfo unchanged; any
					// other reply is parsed as a JSON array of user objects.
					if(!Response.equals("Error")){
						System.out.println(Response);
						try { 
							JSONArray UserInfos = new  JSONArray(Response);
							// Only the first object is used; an empty array leaves userLoginInfo
							// unchanged.
							if(UserInfos.length() > 0){
								JSONObject userobj = (JSONObject) UserInfos.get(0);
								String uid = userobj.getString("uid");
								// sex, utype and status arrive as strings and are parsed to int. A
								// missing key throws JSONException, caught below; Integer.parseInt
								// throws NumberFormatException on non-numeric text, and only
								// JSONException is caught here.
								int sex = Integer.parseInt(userobj.getString("sex"));
								String Name = userobj.getString("Name");
								String PhoneNo = userobj.getString("PhoneNo");
								String LoginName = userobj.getString("LoginName");
								int Utype = Integer.parseInt(userobj.getString("utype"));
								String Real_name = userobj.getString("real_name");
								String Born = userobj.getString("born");
								String Portrait = userobj.getString("image");
								String RsaPubKey = userobj.getString("RsaPubKey");
								String RsaKeyVersion = userobj.getString("RsaKeyVersion");
								String Rsaid = userobj.getString("rsaid");
								String Introduction = userobj.getString("introduction");
								int status = Integer.parseInt(userobj.getString("status"));
								String RegDt = userobj.getString("RegDt");
								userLoginInfo = new LocalUsersLoginInfo(uid, Name, Portrait, sex, LoginName, Utype, 
										Real_name, Born, PhoneNo, RsaPubKey, RsaKeyVersion, 
										Rsaid, Introduction, status, RegDt);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
	}
	public LocalUsersLoginInfo getUserLoginInfo() {
		return userLoginInfo;
	}
	public void setUserLoginInfo(LocalUsersLoginInfo userLoginInfo) {
		this.userLoginInfo = userLoginInfo;
	}
	public void Logoin() {
		// The post sends the copy held in tmp_keyValues; if cloning throws, tmp_keyValues keeps
		// its previous value, which is null on the first call.
		CopyNewObject<ArrayList<String[]>> copy   = new CopyNewObject<ArrayList<String[]>>(); 
		try {
			tmp_keyValues  = copy.cloneobject(PostKeyValues);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// Runs off the UI thread; the reply is read in handleMessage from the Bundle key
				// "data".
				HttpsUtils.HttpsPost2ServerWithCrt(QuateRiaConfig.Url_Security_Server, crt_in, 
						LoginHandler, tmp_keyValues, null,null,null, 0, null); 
			}
		}).start();
	}

	public void Logoff() {

	}
}
