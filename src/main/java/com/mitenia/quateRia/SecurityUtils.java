/*
 * Fetches a server public key and key id as soon as the object is constructed. The constructor
 * posts a key request on a new thread, and the Handler parses the reply into PublicKey and KeyID
 * on the thread that built the object. The getters return null until that reply arrives, so
 * callers must poll them, as the login dialog's timer does.
 */
package com.mitenia.quateRia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityUtils {
	/**
	 * Null until a non-empty JSON array reply is parsed; it is filled from the first element's
	 * public_key.
	 */
	private String PublicKey=null;
	private String KeyID=null;
	InputStream crt_in;
	
	private Handler handlerSecurity=null;
	private Context mcontext=null;
	
	private static boolean IS_REQUESTING=false;
	
	//抓取信息任务
	@SuppressLint("HandlerLeak")
	public SecurityUtils(Context context){
		mcontext=context;
		//公钥请求结果处理
		handlerSecurity =new Handler(){
			@Override
			public void handleMessage(Message Msg) {
				super.handleMessage(Msg);
		    	Bundle bundle= Msg.getData();
		    	String response=bundle.getString("data");
				try{
					// Only what code 1 is handled, which matches the 1 passed to the request
					// below; other codes are ignored.
					switch(Msg.what){
					case 1:
						if(!response.equals("")){
							response=bundle.getString("data").trim();
							// The server's error sentinel only shows a toast and leaves both key
							// fields unchanged.
							if(response.equals("REQUEST_KEY_ERROR")){
								System.out.println("############## REQUEST KEY ERROR ###############"+response);
               	    			Toast.makeText(mcontext,"请求Key错误，网络不可达！", Toast.LENGTH_LONG).show();
							}else{
								
								if (!response.equals("")) {
									JSONArray 	JsonArray= new JSONArray(response);								    
								    // An empty array is only logged and keeps the previous values.
								    if(JsonArray.length()>0){
								    	JSONObject PubKey=(JSONObject)JsonArray.get(0);
								    	PublicKey=PubKey.getString("public_key");
								    	KeyID=PubKey.getString("keyid");
								    	System.out.println("############## REQUEST PUBLICKEY= <<<"+KeyID+":::"+PublicKey+">>> #############");
								    }else{
								    	System.out.println("############# 取回KEY为空 ##########");
								    }	
								}
							}
						}
					}
				}catch(JSONException e){e.printStackTrace();};
			}
		};

		new Thread(new Runnable() {
		    public void run() {	    	    		 
		    	ArrayList<String[]> PostKeyValue =new  ArrayList<String[]>();		
			    String [] action={"ACTION","QUATERIA_REQUEST_PUBLICKEY"};
			    PostKeyValue.add(action);				
			    try{crt_in=mcontext.getAssets().open("mitenia.crt");}catch(IOException e){e.printStackTrace();};
		    	HttpsUtils.HttpsPost2ServerWithCrt ("https://www.app-host.example/userchat/search_friends.php",crt_in, handlerSecurity, PostKeyValue, null, null, null, 1, null);	
			    }
			}).start();
			
		};
		
	public String getPublicKey() {return PublicKey;}
	public void setPublicKey(String publicKey) {PublicKey = publicKey;}
	public String getKeyID() {return KeyID;}
	public void setKeyID(String keyID) {KeyID = keyID;}
	
}
