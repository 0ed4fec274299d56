/*
 * Runs a login screen with three modes picked from a radio group: password login, SMS
 * verification-code login, and registration. On start a repeating CustomTimer polls SecurityUtils
 * until it yields both a public key and a key ID, then hides the loading overlay. Each request
 * RSA-encrypts its user fields under that key and sends KeyId with them. The request is built in
 * the shared PostKeyValue list and posted over HTTPS from a new thread, and LoginHandler receives
 * the reply and switches on 1 for login or registration and 5 for a code request. A login reply is
 * parsed into a LocalUsersLoginInfo, kept in a list and a uid map, passed to LoadUserInfoObj, and
 * sent in a Bundle to start the quateRia activity.
 */
package com.mitenia.quateRia;

import EldaLio.CustomTimer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.R;
import com.quateria.message.LoadUserInfoObj;
import com.quateria.message.LocalUsersLoginInfo;
import com.prisano.mitenia.activity.BaseActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import brideno.HttpsUtils;
import com.prisano.mitenia.util.MD5Util;
import com.prisano.mitenia.util.RSAUtilEncrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuateRiaLoginSys extends BaseActivity {

    /**
     * Collects every user parsed from a login reply; the shown code only ever adds to it, so
     * repeated logins in one session append, and the whole list is handed to LoadUserInfoObj.
     */
    private ArrayList<LocalUsersLoginInfo> LocalUsersLoginInfoList;

    /**
     * Holds the same users keyed by uid, so a repeated uid replaces the earlier map entry while
     * the list keeps both.
     */
    private HashMap<String, LocalUsersLoginInfo> mapLocalUsersLoginInfo;

	/**
	 * Built at the end of onCreate with the no-argument constructor, so it is bound to the main
	 * thread's looper; the request threads receive it and its handleMessage runs on the UI thread.
	 */
	private Handler LoginHandler;
    private LoadUserInfoObj LoadUser;

    private Intent retIntent;
    private Bundle bundle;

    /**
     * Reopened from the assets just before each request and then read by that request's thread, so
     * every send starts from a fresh certificate stream.
     */
    InputStream crt_in;

    /**
     * Each entry is a two-element name/value pair. One list is reused: whichever button sends next
     * clears it and refills it before starting its thread.
     */
    private ArrayList<String[]> PostKeyValue = null;

    private SecurityUtils SecurityLogin = null;

    private RadioGroup MoreLoginItemsLayout;
    private RadioGroup SexItemsLayout;
    private Button MoreLogin;
    private Button LoginGetVCode;
    private Button UserRegistGetVCode;
    private EditText UserName;
    private EditText UserRegistUserName;
	private EditText UserRegistPhoneNo;
	private EditText UserRegistVCode;
	private EditText UserRegistPassword;
	private EditText UserRegistPasswordConfirm;
	private EditText UserPwd;
    private TextView UserLoginMessage;

    private Button SystemLogoff;
	
    /**
     * keyid and public_key stay null until LoadingTimer sees SecurityLogin return non-null values
     * for both.
     */
    private String keyid;
    private String public_key;

    private Button SystemLogin;

    private RelativeLayout LoadingDialog = null;
    private LinearLayout VcodeLoginofLayout = null;
    private LinearLayout pwdLoginofLayout = null;
    private LinearLayout UserRegistofLayout = null;
    /**
     * Tracks whether the mode radio group is shown; the MoreLogin click handler flips it and
     * restyles the button to match.
     */
    private boolean is_open_MoreLogin = false;

    private LocalUsersLoginInfo UserInfo = null;
    /**
     * 1 is password login, 2 is code login and 3 is registration. The mode radio group sets it and
     * SystemLogin reads it; it starts at 1, so the password branch runs if no mode was picked.
     */
    private int LoginType = 1;

    private CustomTimer LoadingTimer = null;
    /**
     * Starts at 1 and is incremented once per loading tick; the limit check in LoadingTimer uses
     * it.
     */
    private int WaitCount = 1;

    /**
     * Shared by both "get code" countdowns. Each tick pre-decrements it, so from 12 the button
     * shows 11 down to 1, and on the twelfth tick it is reset to 12 and the button is restored.
     */
    private int CountDown = 12;
    private CustomTimer CountDownTimer = null;

    private EditText LoginVCode = null;
    private EditText LoginPhoneNo = null;

    /**
     * Set from the first element of a code-send reply, in case 5 of LoginHandler.
     */
    private String VCKeyID = null;

    private int UserSex = 1; // 默认是男；2是女
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android throws if a window feature is requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mengqlogin);

        // Both collections exist before any listener can trigger a reply, so the handler can add
        // to them without null checks.
        LocalUsersLoginInfoList = new ArrayList<LocalUsersLoginInfo>();
        mapLocalUsersLoginInfo = new HashMap<String, LocalUsersLoginInfo>();

        MoreLoginItemsLayout = (RadioGroup) this.findViewById(R.id.MoreLoginItemsLayout);
        SexItemsLayout = (RadioGroup) this.findViewById(R.id.SexItemsLayout);
        MoreLogin = (Button) this.findViewById(R.id.MoreLogin);
        LoadingDialog = (RelativeLayout) this.findViewById(R.id.LoadingKey);
        LoginGetVCode = (Button) this.findViewById(R.id.LoginGetVCode);
        LoginPhoneNo = (EditText) this.findViewById(R.id.LoginPhoneNo);
        LoginVCode = (EditText) this.findViewById(R.id.LoginVCode);
        VcodeLoginofLayout = (LinearLayout) this.findViewById(R.id.VcodeLoginofLayout);
        pwdLoginofLayout = (LinearLayout) this.findViewById(R.id.pwdLoginofLayout);
        UserRegistofLayout = (LinearLayout) this.findViewById(R.id.UserRegistofLayout);
        UserRegistUserName = (EditText) this.findViewById(R.id.UserRegistUserName);
        UserRegistPhoneNo = (EditText) this.findViewById(R.id.UserRegistPhoneNo);
        UserRegistVCode = (EditText) this.findViewById(R.id.UserRegistVCode);
        UserRegistGetVCode = (Button) this.findViewById(R.id.UserRegistGetVCode);
        UserRegistPassword = (EditText) this.findViewById(R.id.UserRegistPassword);
        UserRegistPasswordConfirm = (EditText) this.findViewById(R.id.UserRegistPasswordConfirm);
        UserLoginMessage = (TextView) this.findViewById(R.id.UserLoginMessage);

        SystemLogoff = (Button) this.findViewById(R.id.SystemLogoff);
        SystemLogin = (Button) this.findViewById(R.id.SystemLogin);

        UserName = (EditText) this.findViewById(R.id.LoginUserName);
        UserPwd = (EditText) this.findViewById(R.id.LoginUserPwd);

        // Created before the listeners are attached, since each of them clears and fills it.
        PostKeyValue = new ArrayList<String[]>();

        MoreLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening shows the mode radio group and applies the selected style; closing hides
                // it with GONE, so it takes no layout space.
                if (!is_open_MoreLogin) {
                	is_open_MoreLogin = true;
                	MoreLogin.setBackgroundResource(R.drawable.radius_btn_rright_selector_true);
                	MoreLogin.setTextColor(Color.parseColor("#ffffffff"));
                    MoreLoginItemsLayout.setVisibility(RadioGroup.VISIBLE);
                }else{
                	is_open_MoreLogin = false;
                	MoreLogin.setTextColor(Color.parseColor("#ff444444"));
                	MoreLogin.setBackgroundResource(R.drawable.radius_btn_rright_selector);
                	MoreLoginItemsLayout.setVisibility(RadioGroup.GONE);
                }

            }
        });

        // Requests an SMS code for registration. The empty check is on the untrimmed text, so a
        // phone field of only spaces passes here and becomes an empty string after the trim below.
        UserRegistGetVCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	
            	String LoginMobilePhone = UserRegistPhoneNo.getText().toString();
            	
            	if(!LoginMobilePhone.equals("")){
            		//需要发起一个timer计时器
            		UserRegistGetVCode.setEnabled(false);
            		// The button is disabled while the countdown runs, so no second code request
            		// can be made from it until the timer restores it.
            		UserRegistGetVCode.setTextColor(Color.parseColor("#ffff0000"));
            		// The CountDownTimer field is replaced on every click. The anonymous task
            		// calls stopTask on that field, which is the same instance it belongs to as
            		// long as no other countdown has been started since.
            		CountDownTimer = new CustomTimer(QuateRiaLoginSys.this){
            		@Override
	       			protected void MyUITask(Context context){
            			
            			// Worked trace: CountDown 12 becomes 11 and shows "11秒", and so on to
            			// "1秒"; the next tick makes it 0, takes the else branch, resets it to 12,
            			// re-enables the button and stops the timer.
            			if(--CountDown > 0){
            				UserRegistGetVCode.setText(CountDown+"秒");
            			}else{
            				CountDown = 12;
            				UserRegistGetVCode.setEnabled(true);
            				UserRegistGetVCode.setTextColor(Color.parseColor("#ff444444"));
            				UserRegistGetVCode.setText("获取");
            				CountDownTimer.stopTask();
            			}
            		}
            	};
            	
            	// The countdown starts before the request is built, so the button stays locked
            	// even if encryption or opening the asset throws below.
            	CountDownTimer.startTask(0, 1000);
            	//执行业务逻辑
            		LoginMobilePhone = LoginMobilePhone.trim();
	                // Uses the public_key loaded by LoadingTimer; a click before loading finishes
	                // passes null here.
	                RSAUtilEncrypt encrypter = new RSAUtilEncrypt(1024, public_key);
	                byte[] bteMobilePhone;
	                try {
	                    bteMobilePhone=LoginMobilePhone.getBytes("utf-8");
	                    String MobilePhoneEnrypt = encrypter.encryptBASE64(encrypter.RSAEncrypt(bteMobilePhone));

	                    // Three pairs make up the payload: the action name, the server key ID, and
	                    // the encrypted phone number.
	                    String[] action = {"ACTION", "QUATERIA_VCODE_SEND"};
	                    String[] KeyId={"KeyId",keyid};
	                    String[] MobilePhone={"LoginMobilePhone",MobilePhoneEnrypt};

	                    PostKeyValue.clear();
	                    PostKeyValue.add(action);
	                    PostKeyValue.add(KeyId);
	                    PostKeyValue.add(MobilePhone);
	                    // The asset is opened on the UI thread inside the try, so a missing asset
	                    // lands in the generic catch and no request thread is started.
	                    crt_in = getAssets().open("mitenia.crt");
	                    // The POST runs on a new thread because Android does not allow network
	                    // access on the main thread.
	                    new Thread(new Runnable(){
	                        @Override
	                        public void run() {

	                            // The 5 passed here is the same value LoginHandler's switch uses
	                            // for code-send replies.
	                            HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat-server.example/userchat/search_friends.php",crt_in,LoginHandler,PostKeyValue,null,null,null, 5,null);
	                        }
	                    }).start();           
	                } catch (UnsupportedEncodingException e) {
	                    e.printStackTrace();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
            	}else{
            		// An empty phone field only shows this toast; no countdown or request starts.
            		Toast.makeText(QuateRiaLoginSys.this,"手机号码不能为空，请检查！",Toast.LENGTH_LONG).show();
            	}
            }
        });

        // Same flow as the registration code button, but it reads LoginPhoneNo and locks
        // LoginGetVCode. Because both use the same CountDown field, their counts interleave if
        // both are running.
        LoginGetVCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            	String LoginMobilePhone = LoginPhoneNo.getText().toString();
            	
            	if(!LoginMobilePhone.equals("")){
            		//需要发起一个timer计时器
            		LoginGetVCode.setEnabled(false);
            		LoginGetVCode.setTextColor(Color.parseColor("#ffff0000"));
            		CountDownTimer = new CustomTimer(QuateRiaLoginSys.this){
            		@Override
            			protected void MyUITask(Context context){
            			
            			if(--CountDown > 0){
            				LoginGetVCode.setText(CountDown+"秒");
            			}else{
            				CountDown = 12;
            				LoginGetVCode.setEnabled(true);
            				LoginGetVCode.setTextColor(Color.parseColor("#ff444444"));
            				LoginGetVCode.setText("获取");
            				CountDownTimer.stopTask();
            			}
            		}
            	};
            	
            	// The same 0 and 1000 arguments as the registration countdown, so both count at
            	// the same pace.
            	CountDownTimer.startTask(0, 1000);
            	//执行业务逻辑
            		LoginMobilePhone = LoginMobilePhone.trim();
	                RSAUtilEncrypt encrypter = new RSAUtilEncrypt(1024, public_key);
	                byte[] bteMobilePhone;
	                try {
	                    bteMobilePhone=LoginMobilePhone.getBytes("utf-8");
	                    String MobilePhoneEnrypt = encrypter.encryptBASE64(encrypter.RSAEncrypt(bteMobilePhone));

	                    String[] action = {"ACTION", "QUATERIA_VCODE_SEND"};
	                    String[] KeyId={"KeyId",keyid};
	                    String[] MobilePhone={"LoginMobilePhone",MobilePhoneEnrypt};

	                    PostKeyValue.clear();
	                    PostKeyValue.add(action);
	                    PostKeyValue.add(KeyId);
	                    PostKeyValue.add(MobilePhone);
	                    crt_in = getAssets().open("mitenia.crt");
	                    new Thread(new Runnable(){
	                        @Override
	                        public void run() {

	                            // Sends the code request with the same handler code 5 as the
	                            // registration path, so the reply is handled identically.
	                            HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat-server.example/userchat/search_friends.php",crt_in,LoginHandler,PostKeyValue,null,null,null, 5,null);
	                        }
	                    }).start();
	                } catch (UnsupportedEncodingException e) {
	                    e.printStackTrace();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
            	}else{
            		Toast.makeText(QuateRiaLoginSys.this, "手机号码不能为空，请检查！", Toast.LENGTH_LONG).show();
            	}
            }
        });

        SexItemsLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup RadioGp, int arg1) {
                // Reads the checked id from the group rather than the arg1 parameter; UserSex
                // later becomes the last field of the registration string.
                switch (RadioGp.getCheckedRadioButtonId()) {
                    case R.id.IsMan:
                    	UserSex = 1;
                        Toast.makeText(QuateRiaLoginSys.this, "##### IS MAN   ######", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.IsWomen:
                    	UserSex = 2;
                        Toast.makeText(QuateRiaLoginSys.this, "##### IS WOMAN   ######", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });
        
        MoreLoginItemsLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int arg1) {
                // Each mode shows exactly one of the three input panels and hides the other two
                // with GONE. It also relabels SystemLogin, which dispatches on LoginType.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.IsPwdLogin:
                    	SystemLogin.setText("密码登陆");
                    	LoginType = 1;
                    	pwdLoginofLayout.setVisibility(RelativeLayout.VISIBLE);
                    	VcodeLoginofLayout.setVisibility(RelativeLayout.GONE);
                    	UserRegistofLayout.setVisibility(RelativeLayout.GONE);
                        break;
                    case R.id.IsVcodeLogin:
                    	SystemLogin.setText("验证码登陆");
                    	LoginType = 2;
                    	pwdLoginofLayout.setVisibility(RelativeLayout.GONE);
                    	UserRegistofLayout.setVisibility(RelativeLayout.GONE);
                    	VcodeLoginofLayout.setVisibility(RelativeLayout.VISIBLE);
                        break;
                    case R.id.IsUserRegister:
                    	SystemLogin.setText("注册并登陆");
                    	LoginType = 3;
                    	pwdLoginofLayout.setVisibility(RelativeLayout.GONE);
                    	VcodeLoginofLayout.setVisibility(RelativeLayout.GONE);
                    	UserRegistofLayout.setVisibility(RelativeLayout.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

        SystemLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // One try covers all three branches, so any encoding, encryption, asset or
                // thread-start failure is only printed and no request is sent.
                try {
                	if(LoginType == 1){

                		Toast.makeText(QuateRiaLoginSys.this, "使用密码登陆"+LoginType, Toast.LENGTH_LONG).show();

                        // The password is reduced to its MD5 digest before encryption. Name and
                        // digest are encrypted as separate RSA blocks under the same key.
                        byte[] LoginNameByte=UserName.getText().toString().getBytes("utf-8");
                        byte[] LoginUserByte= MD5Util.getDigest(UserPwd.getText().toString()).getBytes("utf-8");

                        RSAUtilEncrypt encrypter = new RSAUtilEncrypt(1024, public_key);

                        String LoginUserPwdEnrypt = encrypter.encryptBASE64(encrypter.RSAEncrypt(LoginUserByte));
                        String LoginNameEnrypt = encrypter.encryptBASE64(encrypter.RSAEncrypt(LoginNameByte));

                        // Four pairs are sent: action, encrypted login name, encrypted password
                        // digest and KeyId.
                        String[] action = {"ACTION", "QUATERIA_USER_LOGIN"};
                        String[] LoginName={"LoginName",LoginNameEnrypt};
                        String[] LoginUserPwd={"LoginUserPwd",LoginUserPwdEnrypt};
                        String[] LoginKeyid={"KeyId",keyid};
                        PostKeyValue.clear();
                        PostKeyValue.add(action);
                        PostKeyValue.add(LoginName);
                        PostKeyValue.add(LoginUserPwd);
                        PostKeyValue.add(LoginKeyid);
                        
                        crt_in = getAssets().open("mitenia.crt");
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                            	// Password login uses handler code 1, which routes the reply to
                            	// the user-parsing case.
                            	HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat-server.example/userchat/search_friends.php",crt_in,LoginHandler,PostKeyValue,null, null,null,1,null);
                            }
                        }).start();
                	}
                	else if(LoginType == 2){
                		
                		//后台发送验证码登陆请求
                		
                		byte[] LoginVCodeByte=LoginVCode.getText().toString().getBytes("utf-8");
                        // Code login encrypts the phone number and the typed code separately, and
                        // neither value is trimmed, unlike the code-request buttons.
                        byte[] LoginPhoneNoByte=LoginPhoneNo.getText().toString().getBytes("utf-8");
                        
                        RSAUtilEncrypt encrypter = new RSAUtilEncrypt(1024, public_key);
                        
                        String LoginPhoneNoEncrypt = encrypter.encryptBASE64(encrypter.RSAEncrypt(LoginPhoneNoByte));
                        String LoginVCodeEncrypt = encrypter.encryptBASE64(encrypter.RSAEncrypt(LoginVCodeByte));

                        // Shows the plain code and phone number, read again from the fields rather
                        // than from the encrypted copies.
                        Toast.makeText(QuateRiaLoginSys.this, "使用验证码："+LoginVCode.getText().toString()+"\n手机号："+LoginPhoneNo.getText().toString()+"\n whatLogin:"+LoginType, Toast.LENGTH_LONG).show();

                        // The field names here are PHONENO and VCODE, not the LoginMobilePhone
                        // name used by the code-request payload.
                        String[] action = {"ACTION", "QUATERIA_VCODE_LOGIN"};
                        String[] LoginPhone={"PHONENO",LoginPhoneNoEncrypt};
                        String[] VCode={"VCODE",LoginVCodeEncrypt};
                        String[] LoginKeyid={"KeyId",keyid};
                        PostKeyValue.clear();
                        PostKeyValue.add(action);
                        PostKeyValue.add(LoginPhone);
                        PostKeyValue.add(VCode);
                        PostKeyValue.add(LoginKeyid);
                        crt_in = getAssets().open("mitenia.crt");
                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                            	HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat-server.example/userchat/search_friends.php",crt_in,LoginHandler,PostKeyValue,null, null,null, 1,null);
                            }
                        }).start(); 
                	}
                	else if(LoginType == 3){
                		
                		// The password and its confirmation must match exactly; on a mismatch only
                		// the toast below runs and nothing is sent.
                		if(UserRegistPassword.getText().toString().equals(UserRegistPasswordConfirm.getText().toString())){
    	                	String RegistPassword=MD5Util.getDigest(UserRegistPassword.getText().toString()); //md5操作
    	                	
    	                	// Fields are joined with semicolons in a fixed order: digest, phone,
    	                	// user name, code and sex. For example, digest d, phone p, name n,
    	                	// code c and a female choice give "d;p;n;c;2".
    	                	String UserInfosStr=RegistPassword+";"+UserRegistPhoneNo.getText().toString()+";"+UserRegistUserName.getText().toString()+";"+UserRegistVCode.getText().toString()+";"+UserSex;
    	                	Toast.makeText(QuateRiaLoginSys.this, "#######"+UserRegistUserName.getText().toString()+"#######",Toast.LENGTH_LONG).show();
    	                	
                    		byte[] UserInfoStrByte=UserInfosStr.getBytes("utf-8");
                            RSAUtilEncrypt encrypter = new RSAUtilEncrypt(1024, public_key);
                            // The whole joined string goes into a single RSA encryption call,
                            // unlike the login branches, which encrypt each field on its own.
                            String UserInfoStrEncrypt = encrypter.encryptBASE64(encrypter.RSAEncrypt(UserInfoStrByte));
                            
                            String[] action = {"ACTION", "QUATERIA_USER_REGIST"};
                            String[] LoginKeyid={"KeyId",keyid};
                            String[] UserRegisterInfos={"UserRegisterInfos",UserInfoStrEncrypt};
                            PostKeyValue.clear();
                            PostKeyValue.add(action);
                            PostKeyValue.add(LoginKeyid);
                            PostKeyValue.add(UserRegisterInfos);
                            crt_in = getAssets().open("mitenia.crt");
                            new Thread(new Runnable(){
                                @Override
                                public void run() {
                                	// Registration also uses code 1, so a registration reply goes
                                	// through the same parsing and activity start as a login.
                                	HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat-server.example/userchat/search_friends.php",crt_in,LoginHandler,PostKeyValue,null, null,null, 1,null);
                                }
                            }).start(); 
                		}
                		else{
                			Toast.makeText(QuateRiaLoginSys.this, "两次输入的密码不相同，请重新输入！", Toast.LENGTH_SHORT).show();
                		}
                	}
                    // Runs after whichever branch ran, including a password mismatch. The size
                    // shows 4 after a login build, 3 after a registration build, or whatever the
                    // list held before if nothing was rebuilt.
                    Toast.makeText(QuateRiaLoginSys.this, PostKeyValue.size()+"" + "  用户登陆："+UserName.getText().toString(), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        SystemLogoff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passing null removes every pending message and callback on this handler, so
                // replies already queued are dropped; later replies from threads still running are
                // still delivered.
                LoginHandler.removeCallbacksAndMessages(null);
            }
        });

        // Created before LoadingTimer, whose first tick reads the key from it.
        SecurityLogin=new SecurityUtils(this);
        LoadingTimer = new CustomTimer(this){
        	@Override
			protected void MyUITask(Context context){

        		// Both values are re-read on every tick until the timer stops.
        		public_key=SecurityLogin.getPublicKey();
        		keyid=SecurityLogin.getKeyID();
        		
            	// Once both are present the overlay is hidden and the timer stops, which enables
            	// requests to be built with a real key.
            	if(public_key!=null && keyid!=null){
	                LoadingDialog.setVisibility(RelativeLayout.GONE);
	                LoadingTimer.stopTask();
	                System.out.println("\n####### QuateRiaLogin="+public_key+"\n"+keyid);
            	}
            	// This check also runs on the tick that succeeded. Worked trace: the first tick
            	// raises WaitCount to 2, and the tenth raises it to 11, which exceeds 10, shows
            	// the network failure message and stops polling.
            	if(++WaitCount>10){
            		UserLoginMessage.setText("提示，加载数据失败，请检查网络是否畅通！");
            		LoadingTimer.stopTask();
            	}
            	
            	System.out.println("\n####### wait count="+WaitCount+"\n");
        	}
        };
        
        LoadingTimer.startTask(0, 500); //0毫秒后开始，每500毫秒执行一次
        // Assigned after the listeners are attached, but the listeners read the field only when
        // clicked, so they see this handler.
        LoginHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies carry their payload under the "data" key of the message bundle; a
                // missing key gives null and lands in the else branch.
                Bundle b = msg.getData();
                String response = null;
                response = b.getString("data");
                
                try {
                    if (response != null) {
                        switch (msg.what) {
                            case 1:     //登陆过程，适用于密码或者验证码
                                // "IsEmpty" is the literal the server reply is compared against to
                                // mean no result; anything else is parsed as a JSON array.
                                if(!response.equals("IsEmpty")){ //返回的数据如果不为空才继续下面的处理
                                    Toast.makeText(QuateRiaLoginSys.this, response, Toast.LENGTH_LONG).show();
                                    System.out.println("##############  HandleQuateRiaLogin  ##############["+response+"]");

                                    // Only the first array element is used. A missing key makes
                                    // getString throw JSONException, which the outer catch prints,
                                    // and no activity starts.
                                    JSONArray UserInfos = new JSONArray(response) ;

    		                    	if (UserInfos.length() > 0 ){
    		                    		JSONObject User=(JSONObject) UserInfos.get(0);
    		                        	
    		                    		String uid = User.getString("uid");
	    		                        String Name=User.getString("Name");
	    		                        String Portrait=User.getString("image");
	    		                        String sex=User.getString("sex");
	    		                        String LoginName=User.getString("LoginName");
	    		                        String utype=User.getString("utype");
	    		                        String real_name=User.getString("real_name");
	    		                        String born=User.getString("born");
	    		                        String PhoneNo=User.getString("PhoneNo");
	    		                        String RsaPubKey=User.getString("RPUK");
	    		                        String RsaKeyVersion=User.getString("RsaKeyVersion");
	    		                        String rsaid=User.getString("rsaid");
	    		                        String introduction=User.getString("introduction");
	    		                        String status=User.getString("status");
	    		                        String RegDt=User.getString("RegDt");
	    		                        
	                                    // sex, utype and status arrive as strings and are parsed
	                                    // to int for the constructor.
	                                    UserInfo=new LocalUsersLoginInfo(uid,Name,Portrait,Integer.parseInt(sex),LoginName,Integer.parseInt(utype),real_name,born,PhoneNo,RsaPubKey,RsaKeyVersion,rsaid,introduction,Integer.parseInt(status),RegDt);
	                                    
	                                    // The same object goes into both the list and the uid map,
	                                    // so they share one instance.
	                                    LocalUsersLoginInfoList.add(UserInfo);
	                                    
	                                    mapLocalUsersLoginInfo.put(uid,UserInfo); //按照键值对存储起来，待使用
	                                    
	        	                        //save here
	                                    LoadUserInfoObj loadUserInfo = new LoadUserInfoObj(LocalUsersLoginInfoList,mapLocalUsersLoginInfo,UserInfo.getUid());
	                                    // The list, the map and the current uid are handed to
	                                    // LoadUserInfoObj before the next screen starts, and the
	                                    // fetch object is told to flush them.
	                                    loadUserInfo.getLoginifnoFetch().domSaveFlushToXmlDataFile(true);

	                                    retIntent = new Intent(QuateRiaLoginSys.this, quateRia.class);
	                                    // 用Bundle携带数据
	                                    bundle = new Bundle();
	                                    
	                                    
	                                    // putSerializable takes a Serializable, so
	                                    // LocalUsersLoginInfo must implement it for this to
	                                    // compile. The receiving activity reads it under the key
	                                    // "UserInfo".
	                                    bundle.putSerializable("UserInfo", UserInfo);
	                                    bundle.putString("tt", "LOGIN TESTING");

	                                    retIntent.putExtras(bundle);

	                                    System.out.println("#################### JSONONJECT " + retIntent + "#################");

	                                    // finish is not called, so this activity stays on the back
	                                    // stack beneath quateRia.
	                                    startActivity(retIntent);
    		                        }
                                }
                                break;
                                
                            case 5: //发送手机短信验证码过程，适用于登陆或者注册时发送的验证码请求
                                // The raw reply is toasted before the IsEmpty check, so an empty
                                // result is shown too.
                                Toast.makeText(QuateRiaLoginSys.this, "##验证码登陆 ##\n"+response, Toast.LENGTH_LONG).show();
                                System.out.println("####################" + response + "#################");
                                if(!response.equals("IsEmpty")) {//返回的数据如果不为空才进行继续下面的处理

                                    JSONArray jsonArray = null;
                                    try {
                                        // This inner catch handles parse errors for the code-send
                                        // path on its own, so the outer catch never sees them.
                                        jsonArray = new JSONArray(response);
                                        if (jsonArray.length() > 0) {
                                            JSONObject VCJsonObj = (JSONObject) jsonArray.get(0);
                                            // Keeps the key ID that goes with the sent code.
                                            VCKeyID=VCJsonObj.getString("VCKeyID");     //验证码对应的KeyID
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace(); }
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Reached when the message had no "data" string, whatever its what code.
                        System.out.println(" ########### UserLogin Error ############");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }
}
