/*
 * Builds a login popup that first obtains an RSA public key and key id, then sends the encrypted
 * credentials and stores the returned user record locally. ShowLoginDialog wires the buttons and
 * creates a SecurityUtils, whose background request fills in the key. A CustomTimer polls for it,
 * hides the loading view once both values exist, and gives up after ten ticks. Pressing login
 * encrypts the name and the password digest with that key and posts them on a worker thread.
 * HandlerUserLogin then parses the JSON reply into UserInfo and saves it through LoadUserInfoObj.
 */
package com.mitenia.quateRia;

import EldaLio.CustomDialog;
import EldaLio.CustomTimer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.R;
import com.quateria.message.LoadUserInfoObj;
import com.quateria.message.LocalUsersLoginInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import brideno.HttpsUtils;
import com.prisano.mitenia.util.MD5Util;
import com.prisano.mitenia.util.RSAUtilEncrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 **************************************************************************************************************
 *@disc 弹出登录对话框
 * 获取：秘钥，登录用户信息
 **************************************************************************************************************
 */
public class QuateRiaLoginDialog {
	//实例变量
	private Context mcontext=null;						//上下文
	/**
	 * Layout id passed through to CustomDialog when the popup is shown.
	 */
	private int Layout=0;								//视图
	private View DialogView=null;						//显示视图
	/**
	 * Popup handed to the Initialize override; set to null after either button dismisses it.
	 */
	private PopupWindow SysLoginDialog=null;			//系统登陆对话框
	/**
	 * Loading view that the timer hides once the key arrives.
	 */
	private RelativeLayout LoadingDialog=null;			//进度加载条
	
	/*
	 --------------------------------------------------------------------------------------------
	 *@disc：服务器请求通讯参数，SSL证书，相应HANDLER 
	 --------------------------------------------------------------------------------------------
	 */
	private ArrayList<String[]> PostKeyValue=null;//参数组
	/**
	 * Certificate stream opened from assets on each login click and read by the request thread.
	 */
	InputStream crt_in;
	/**
	 * Receives the login reply; it is created in the constructor, on the looper of the thread that
	 * builds this object.
	 */
	private Handler HandlerUserLogin;
	
	/*
	 --------------------------------------------------------------------------------------------
	 *@disc：登录对话框输出信息
	 --------------------------------------------------------------------------------------------
	 */
	private LocalUsersLoginInfo UserInfo=null;
	private TextView UserLoginMessage=null;
	/**
	 * Filled by the polling timer from SecurityUtils; null until the key request succeeds.
	 */
	private String public_key;
	private String keyid;
	private SecurityUtils SecurityLogin=null;
	private CustomTimer LoadingTimer = null;
	/**
	 * Counts timer ticks; reset to 1 before each timer start.
	 */
	private int WaitCount=1;
	
	/*
	 --------------------------------------------------------------------------------------------
	 *@disc：构造函数
	 --------------------------------------------------------------------------------------------
	 */
	@SuppressLint("HandlerLeak")
	public QuateRiaLoginDialog(Context context,int Layout){
		mcontext=context;
		this.Layout=Layout;
		
		DialogView=LayoutInflater.from(mcontext).inflate(R.layout.mengqlogin, null);
	
		/*
		 ------------------------------------------------------------------------------------------
		 *@disc 信息服务器通讯及数据加载
		 ------------------------------------------------------------------------------------------
		 */
		PostKeyValue =new  ArrayList<String[]>();
		//用户登录信息
		HandlerUserLogin =new Handler(){
			@Override
			public void handleMessage(Message Msg) {
				super.handleMessage(Msg);
		    	Bundle LoginBundle= Msg.getData();
		    	// The reply text is stored under the key "data". A null reply is only logged, and
		    	// the literal "IsEmpty" means no user came back.
		    	String LoginInfoFromServer =LoginBundle.getString("data");
		    	if(LoginInfoFromServer!=null){
		    		if(!LoginInfoFromServer.equals("IsEmpty")){	
	   	    			Toast.makeText(mcontext, LoginInfoFromServer, Toast.LENGTH_LONG).show();
	   	    			/*下面处理服务器通讯*/
	   	    			JSONArray UserInfos=null;
	   	    			try{
	   	    				UserInfos=new JSONArray(LoginInfoFromServer);
	   	    				// Only the first array element is used. Every field below is required,
	   	    				// since getString throws JSONException for a missing key.
	   	    				if(UserInfos.length()>0){
		   	    				JSONObject User=(JSONObject)UserInfos.get(0);
		   	    				String uid=User.getString("uid");
		   	    				String Name=User.getString("Name");
		   	    				String Portrait=User.getString("image");
		   	    				String sex=User.getString("sex");
		   	    				String LoginName=User.getString("LoginName");
		   	    				String utype=User.getString("utype");
		   	    				String real_name=User.getString("real_name");
		   	    				String born=User.getString("born");
		   	    				String PhoneNo=User.getString("PhoneNo");
		   	    				String RsaPubKey=User.getString("RsaPubKey");
		   	    				String RsaKeyVersion=User.getString("RsaKeyVersion");
		   	    				String rsaid=User.getString("rsaid");
		   	    				String introduction=User.getString("introduction");
		   	    				String status=User.getString("status");
		   	    				String RegDt=User.getString("RegDt");
		   	    				// sex, utype and status must be numeric text. On anything else,
		   	    				// Integer.parseInt throws NumberFormatException, which the
		   	    				// JSONException catch does not handle.
		   	    				UserInfo=new LocalUsersLoginInfo(uid, Name, Portrait, Integer.parseInt(sex), LoginName, Integer.parseInt(utype), real_name, born, PhoneNo, RsaPubKey, RsaKeyVersion, rsaid, introduction, Integer.parseInt(status), RegDt);
		   	    				ArrayList<LocalUsersLoginInfo> userInfoList=new ArrayList<LocalUsersLoginInfo>();
		   	    				HashMap<String, LocalUsersLoginInfo> mapUserInfo=new HashMap<String, LocalUsersLoginInfo>();
		   	    				userInfoList.add(UserInfo);
		   	    				// Built from a one-element list, an empty map and this user's uid
		   	    				// before the save below.
		   	    				LoadUserInfoObj loadmyFriendObj=new LoadUserInfoObj(userInfoList, mapUserInfo, UserInfo.getUid());
		   	    				//将登陆的用户信息写入到本地数据文件中
		   	    				loadmyFriendObj.getLoginifnoFetch().domSaveFlushToXmlDataFile(true);
	   	    				}
	   	    			}catch(JSONException e){e.printStackTrace();};
		    		}
		    	}else{System.out.println(" ########### UserLogin Error ############");}
			}
		};
	};
	
	public void ShowLoginDialog(View view){
		// All button and timer wiring is done in the Initialize override.
		CustomDialog LoginDialog=new CustomDialog(mcontext, view, Layout, 1, false){
			@Override
			public void Initialize(Context context,View EventView,PopupWindow Dialog){		
				SysLoginDialog=Dialog;
				//加载进度条显示
				LoadingDialog=(RelativeLayout)EventView.findViewById(R.id.LoadingKey);
				UserLoginMessage=(TextView)EventView.findViewById(R.id.UserLoginMessage);
				//登录对话框的处理
				Button SystemLogoff=(Button)EventView.findViewById(R.id.SystemLogoff);
				Button SystemLogin=(Button)EventView.findViewById(R.id.SystemLogin);
				// The dialog view is carried in the button's tag so the listener can find the
				// input fields.
				SystemLogin.setTag(EventView);
				SystemLogin.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
		    			View EventView=(View)v.getTag();
		    			EditText UserName=(EditText)EventView.findViewById(R.id.LoginUserName);
		    			EditText UserPwd=(EditText)EventView.findViewById(R.id.LoginUserPwd);
		    			//POST方式数据处理，登录请求
		    			try{
		    				//将明文加密
		    				byte[] LoginNameByte=UserName.getText().toString().getBytes("utf-8");
		    				// The password is MD5-hashed before encryption, so the typed text
		    				// itself is never sent.
		    				byte[] LoginUserByte=MD5Util.getDigest(UserPwd.getText().toString()).getBytes("utf-8");
		    				//公钥加密
		    				RSAUtilEncrypt encrypter=new RSAUtilEncrypt(1024,public_key);
		    				// Both values are RSA-encrypted with the polled public_key and then
		    				// Base64-encoded.
		    				String LoginUserPwdEnrypt= RSAUtilEncrypt.encryptBASE64(encrypter.RSAEncrypt(LoginUserByte));
		    				String LoginNameEnrypt=RSAUtilEncrypt.encryptBASE64(encrypter.RSAEncrypt(LoginNameByte));
		    				
		    				//发送加密的登录信息，服务器验证
		    				String [] action={"ACTION","QUATERIA_USER_LOGIN"};
		    				String [] LoginName={"LoginName",LoginNameEnrypt};
		    				String [] LoginUserPwd={"LoginUserPwd",LoginUserPwdEnrypt};
		    				String [] LoginKeyid={"KeyId",keyid};		    				
		    				// The shared list is cleared so repeated clicks do not pile up earlier
		    				// parameters.
		    				PostKeyValue.clear();
		    				PostKeyValue.add(action);
		    				PostKeyValue.add(LoginName);
		    				PostKeyValue.add(LoginUserPwd);
		    				PostKeyValue.add(LoginKeyid);		    				
		    				crt_in=mcontext.getAssets().open("mitenia.crt");
		    				// The HTTPS call runs off the UI thread and is given HandlerUserLogin
		    				// to deliver its result.
		    				new Thread(new Runnable() {
		    				    public void run() {	    				        
		    				    	// Same endpoint and call as the key request in SecurityUtils,
		    				    	// but it passes 0 where that one passes 1; this handler does
		    				    	// not check Msg.what.
		    				    	HttpsUtils.HttpsPost2ServerWithCrt("https://www.app-host.example/userchat/search_friends.php",crt_in, HandlerUserLogin, PostKeyValue, null, null, null, 0, null);	
		    				    }
		    				}).start();
		    			}catch (Exception e) {  
		    			    e.printStackTrace();  
		    			} 
		    			// Shown at once, before any reply arrives; after a normal build the count
		    			// shown is 4.
		    			Toast.makeText(mcontext, PostKeyValue.size()+"  用户登陆："+UserName.getText().toString(),Toast.LENGTH_SHORT).show();
		    			// The popup closes immediately, and the login result is handled later by
		    			// HandlerUserLogin even though the dialog is gone.
		    			SysLoginDialog.dismiss();SysLoginDialog=null;
		    			}
				});
				SystemLogoff.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			// Dropping queued messages keeps a late login reply from being parsed
		    			// after the user backs out.
		    			HandlerUserLogin.removeCallbacksAndMessages(null);
		    			SysLoginDialog.dismiss();SysLoginDialog=null;}
				});
				
				// Constructing SecurityUtils starts the public-key request; the timer below polls
				// its getters.
				SecurityLogin=new SecurityUtils(mcontext);

				LoadingTimer= new CustomTimer(mcontext){
					@Override                                                                                                      
					 protected void MyUITask(Context context) {
						public_key=SecurityLogin.getPublicKey();
						keyid=SecurityLogin.getKeyID();
						if(public_key!=null&&keyid!=null){
							LoadingDialog.setVisibility(View.GONE);
							// Stopping here ends polling once both values are present.
							LoadingTimer.stopTask();
							
							System.out.println("\n####### QuateRiaLogin="+public_key+"\n"+keyid);
						}
						WaitCount++;
						// WaitCount starts at 1, so the tenth tick without a key raises it to 11
						// and shows the failure text. The tick that finds the key still increments
						// the count.
						if(WaitCount>10){UserLoginMessage.setText("提示，加载数据失败，请检查网络是否畅通！");LoadingTimer.stopTask();}
						System.out.println("\n####### wait count="+ WaitCount+"\n");
					}
				};
				// Reset so that reopening the dialog gets a fresh ten-tick limit.
				WaitCount=1;
				LoadingTimer.startTask(0, 500);
			}

		};
		LoginDialog.show();
	}
	
	/**
	 * @return the userInfo
	 */
	public LocalUsersLoginInfo getUserInfo() {
		// Null until HandlerUserLogin has parsed a reply containing at least one user.
		return UserInfo;
	}

	/**
	 * @param userInfo the userInfo to set
	 */
	public void setUserInfo(LocalUsersLoginInfo userInfo) {
		UserInfo = userInfo;
	}
}
