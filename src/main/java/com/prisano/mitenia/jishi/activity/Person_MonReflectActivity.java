/*
 * Shows the user's withdrawable balance and linked account, and submits cash-withdrawal requests.
 * onCreate and onRestart post an "mitenia_access_account" query over HTTPS on a worker thread,
 * using the bundled certificate and the stored session. The Handler built in handler() receives
 * each reply on the main thread and switches on the request ID: 0 fills the account and balance
 * views, and 1 handles the withdrawal outcome. The withdraw button checks the amount before
 * diolog() builds a password dialog, whose confirm button RSA-encrypts the amount and password
 * digest and posts "mitenia_withdraw_cash". PostKeyValue is one shared request buffer that is
 * cleared and refilled before every request.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.CustomDialog;
import com.prisano.mitenia.activity.AlipayLoginActivity;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.MD5Util;
import com.prisano.mitenia.util.RSAUtilEncrypt;
import com.prisano.mitenia.util.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;

import brideno.HttpsUtils;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams", "ClickableViewAccessibility" })
public class Person_MonReflectActivity extends BaseActivity {
	
	// Null whenever the menu popup is closed; setOnTouch relies on that null to know which popup
	// is still open.
	private PopupWindow xiala_popupWindow=null;
	private PopupWindow tixian_popupWindow;
	// Holds the root of whichever popup was inflated last; setOnTouch attaches its listener to
	// this view, so it must be called right after inflation.
	private View popupWindow_view;
	private ImageView img_tixian;
	private RelativeLayout isshow;
	private RelativeLayout rl;
	// Shows the account number, or an underlined link to the binding screen when no account is
	// bound.
	private TextView zhanHu;
	private TextView yuEr;
	private LinearLayout updatazfb;
	private LinearLayout tixiansm;
	private ImageView img_tixian_info;
	private Button tixianButton;
	// Replaced before each request; the handler hides and dismisses whatever instance is current
	// when a reply arrives.
	private LoadingDialog progresDialog; 
	//传入到服务器端的数据数组
	private ArrayList<String[]> PostKeyValue=new ArrayList<String[]>();
	// Stays null until a withdrawal amount first passes validation, and is rebuilt on each later
	// attempt; the withdrawal reply branches close it.
	private CustomDialog dialog_Verified_pwd;
	//提现金额
	private EditText tixianJiner;
	//支付宝账户
	private String zhanhu;
	// Balance string from the account reply; the withdraw button parses it with Double.parseDouble
	// to compare it with the entered amount.
	private String yuer;
	private Handler handler;
	private UserSharePerference userinfo;
	// The RSA key is read once from preferences, and the encryptor built from it is reused by
	// getCiphertext for every withdrawal.
	private String publikey;
	private RSAUtilEncrypt rsa;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_person_reflect);
		super.onCreate(savedInstanceState);
		userinfo=new UserSharePerference(this);
		publikey = userinfo.getStringInfo("publicKey");
		rsa = new RSAUtilEncrypt(1024, publikey);
		System.out.println("33333333");
		initView();
		initListener();
		// Must run before the request thread starts, because that thread reads the handler field
		// to deliver its reply.
		handler();

		//构建接口传入到服务器端的数据
		String []OPERATION={"OPERATION","mitenia_access_account"};
		PostKeyValue.clear();
		PostKeyValue.add(OPERATION);
		progresDialog = new LoadingDialog(this,this);
		// The network call runs off the main thread; its reply comes back through handler as
		// message 0.
		new Thread()
		{
			public void run()
			{
				try
				{
					// The certificate asset is opened again for each request and passed with the
					// session token to HttpsUtils.
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_checkincom,//传入服务器的URL
							crt_in,
							handler,
							PostKeyValue, null, null, null,//PostKeyValue是上传到服务器上的数据
							0,//访问接口的ID
							userinfo.getStringInfo("CEMUNGSESSION"));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void initView() {

		img_tixian = (ImageView) findViewById(R.id.img_tixian);
		isshow = (RelativeLayout) findViewById(R.id.isshow);
		zhanHu = (TextView) findViewById(R.id.zhanhu);
		yuEr = (TextView) findViewById(R.id.yuer1);
		img_tixian_info = (ImageView) findViewById(R.id.img_tixian_info);
		rl = (RelativeLayout) findViewById(R.id.rv_reflect);
		tixianButton = (Button) findViewById(R.id.tixianButton);	
		tixianJiner = (EditText) findViewById(R.id.tixianjiner);
	}
	
	//提现密码确认对话框
		private void diolog() { 
			// Anchored to the withdraw button; Initialize wires the dialog's own views each time
			// it is built.
			dialog_Verified_pwd = new CustomDialog(Person_MonReflectActivity.this, tixianButton,R.layout.tixian_mima_layout, 1, false){ 
				public void Initialize(Context context, View EventView, PopupWindow Dialog){ 
					final TextView xianshijiner =(TextView)EventView.findViewById(R.id.xianshijiner); 
					Button queding =(Button)EventView.findViewById(R.id.queding); 
					Button quxiao =(Button)EventView.findViewById(R.id.quxiao); 
					final EditText pw =(EditText)EventView.findViewById(R.id.pw); 	
					// Echoes the amount exactly as typed, so the user can confirm what will be
					// sent.
					xianshijiner.setText(tixianJiner.getText().toString());
					queding.setOnClickListener(new View.OnClickListener(){ 
						@Override 
						public void onClick(View v) { 
							// Only the MD5 digest of the password leaves the device. It is joined
							// to the amount with ';', so amount "300" becomes "300;<digest>"
							// before encryption.
							String password=MD5Util.getDigest(pw.getText().toString());// 密码的MD5摘要
							String tixianjiner=tixianJiner.getText().toString();
							
							// getCiphertext returns null if encryption throws, and that null is
							// still added to the request.
							String []tixian={"MoneyPwd ",getCiphertext(tixianjiner+";"+password)};
							
							String []OPERATION={"OPERATION","mitenia_withdraw_cash"};
							PostKeyValue.clear();
							PostKeyValue.add(OPERATION);
							PostKeyValue.add(tixian);
							progresDialog = new LoadingDialog(Person_MonReflectActivity.this,Person_MonReflectActivity.this);
							new Thread()
							{
							    public void run()
							    {
							    	try
							    	{
							    		InputStream crt_in = getAssets().open("mitenia.crt");
							    		// ID 1 routes this reply to case 1 of the handler.
							    		HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_checkincom,//传入服务器的URL
							                                           crt_in,
							                                           handler,
							                                           PostKeyValue, null, null, null,//PostKeyValue是上传到服务器上的数据
							                                           1, //访问接口的ID
							                                           userinfo.getStringInfo("CEMUNGSESSION"));
							    	}catch(Exception e){
							    		e.printStackTrace();
							    	}
							    }
							}.start();

						} 
					}); 
					quxiao.setOnClickListener(new View.OnClickListener(){ 
						@Override 
						public void onClick(View v) { 
							dialog_Verified_pwd.finish(); 
						} 
					}); 
				} 
			}; 
		}
		
		public void handler() {
			// Created on the main thread from onCreate, so handleMessage runs there and may update
			// views directly.
			handler = new Handler() {
				 
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					// msg.what is the interface ID given to HttpsPost2ServerWithCrt: 0 for the
					// account query and 1 for the withdrawal.
					switch (msg.what) {
					case 0:	
						try{
							String res;
							System.out.println("...1..");
							Bundle data = msg.getData();
							res = data.getString("data");
							System.out.println("...2..");
							// An empty reply to the account query closes the screen. An empty
							// withdrawal reply is only logged (see the "data" check in case 1).
							if(res.equals("")){
								finish();
								break;
							}
							else{
								JSONObject result = new JSONObject(res);

								System.out.println("..3...");
								// State 1 fills the views, state 2 leaves them unchanged, and any
								// other value closes the screen with an error toast.
								int bind=result.getInt("access_account_state");;

								System.out.println(".....");
								System.out.println(bind);
								switch (bind) {
								   
								case 1:
									zhanhu=result.getString("account");
									yuer=result.getString("balance");
									yuEr.setText(yuer);
									// The server may send the literal string "null"; that string,
									// a real null, and an empty string all count as unbound.
									if(zhanhu!=null&&!zhanhu.equals("null")&&!zhanhu.equals("")){
										zhanHu.setText(zhanhu);
										// Disabling the view stops its click from opening the
										// binding screen once an account is bound.
										zhanHu.setEnabled(false);
										isshow.setVisibility(View.VISIBLE);
									}else{
										zhanHu.setText(Html.fromHtml("<u>现在绑定</u>"));
										zhanHu.setTextColor(getResources().getColor(R.color.xzbdyanse));
										isshow.setVisibility(View.VISIBLE);
									}
									break;
								case 2:
									break;
								default:
									finish();
									ToastUtil.show(Person_MonReflectActivity.this, "未知错误");
									break;
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					case 1:
						try{
							String res;
							System.out.println("...1..");
							Bundle data = msg.getData();
							res = data.getString("data");
							System.out.println("...2..");
							if(res.equals("")){
								System.out.println("data 没有数据");
								break;
							}
							else{
								JSONObject result = new JSONObject(res);

								System.out.println("..3...");
								// States 3 (wrong password) and 5 (bad amount) keep the password
								// dialog open so the user can retry. Every other state closes it.
								int bind=result.getInt("withdraw_cash_state");;

								System.out.println(".....");
								System.out.println(bind);
								switch (bind) {
								   
								case 1:
									progresDialog.hide(); //隐藏进度对话框
									progresDialog.dismiss();
									dialog_Verified_pwd.finish();	
									ToastUtil.show(Person_MonReflectActivity.this, "申请提现成功");
									// A successful withdrawal triggers a fresh account query under
									// ID 0, so the balance view updates.
									String []OPERATION={"OPERATION","mitenia_access_account"};
									PostKeyValue.clear();
									PostKeyValue.add(OPERATION);
						
									progresDialog = new LoadingDialog(Person_MonReflectActivity.this,Person_MonReflectActivity.this);
									new Thread()
									{
									    public void run()
									    {
									    	try
									    	{
									    		InputStream crt_in = getAssets().open("mitenia.crt");
									    		HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_checkincom,//传入服务器的URL
									                                           crt_in,
									                                           handler,
									                                           PostKeyValue, null, null, null,//PostKeyValue是上传到服务器上的数据
									                                           0, //访问接口的ID
									                                           userinfo.getStringInfo("CEMUNGSESSION"));
									    	}catch(Exception e){
									    		e.printStackTrace();
									    	}
									    }
									}.start();
									break;
								case 2:
									dialog_Verified_pwd.finish();	
									ToastUtil.show(Person_MonReflectActivity.this, "申请提现失败");
									break;
								case 3:
									ToastUtil.show(Person_MonReflectActivity.this, "密码有误");
									break; 
								case 4:
									dialog_Verified_pwd.finish();	
									ToastUtil.show(Person_MonReflectActivity.this, "没有满足提现周期，申请提现失败");
									break;
								case 5:
									ToastUtil.show(Person_MonReflectActivity.this, "提现金额有误");
									break;
								default:
									dialog_Verified_pwd.finish();	
									ToastUtil.show(Person_MonReflectActivity.this, "数据异常");
									break;
								}	
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
					

					// Runs after every reply, whatever its ID or state, because each case's break
					// leads here.
					progresDialog.hide(); //隐藏进度对话框
					progresDialog.dismiss();
				};
			};	
		}
	private void initListener() {
		// Opens the binding screen with isFirst "yes"; the menu's change-account entry passes "no"
		// instead.
		zhanHu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent=new Intent(Person_MonReflectActivity.this,AlipayLoginActivity.class);
				intent.putExtra("isFirst","yes" );
				startActivity(intent);
			}
		});

		img_tixian_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu popup is inflated again on every tap, not reused.
				initxiala_popupWindow();
				xiala_popupWindow.showAsDropDown(v, 0, 0);
			}
		});
		
		img_tixian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		
		// Checks run in this order: balance loaded, entry not empty, whole number, range 200–5000,
		// no more than the balance. With balance "350.00", an entry of "300" opens the password
		// dialog, "400" shows insufficient balance, and "150" shows the range message.
		tixianButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println(tixianJiner.getText().toString());
				
				System.out.println(tixianJiner.getText().toString()+".....");
				// yuer is only set once the account query reply (what == 0) arrives with state 1;
				// until then it is null and the tap is ignored, so the amount check cannot run
				// before that reply.
				if(yuer==null){
					return;
				}
				double balance=Double.parseDouble(yuer);
				if(!tixianJiner.getText().toString().equals(null)&&!tixianJiner.getText().toString().equals("")){					
					// Whole yuan only: a decimal entry such as "200.5" makes parseInt throw, and
					// the entry is then rejected with a toast.
					int txjiner;
					try{
						txjiner=Integer.parseInt(tixianJiner.getText().toString());
					}catch(NumberFormatException e){
						ToastUtil.show(Person_MonReflectActivity.this, "提现金额有误");
						return;
					}
					if(txjiner>=200 && txjiner <=5000){
						//判断输入的金额小于用户的账上余额
						if(txjiner<=balance){
							diolog();
							dialog_Verified_pwd.show();
						}else {
							ToastUtil.show(Person_MonReflectActivity.this, "余额不足");
						}
					}else {
						ToastUtil.show(Person_MonReflectActivity.this, "最低提现额度为200元,最大提现金额为5000元");
					}
				}else {
					ToastUtil.show(Person_MonReflectActivity.this, "请输入提现金额");
				}
					
			}
		});
	}

	protected void initxiala_popupWindow() {

		// Each popup makes the rl overlay visible, and every path that closes a popup hides it
		// again.
		popupWindow_view = getLayoutInflater().inflate(
				R.layout.tixian_xiala_layout, null, false);
		rl.setVisibility(View.VISIBLE);
		// A focusable popup takes focus while it is shown.
		xiala_popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		xiala_popupWindow.setAnimationStyle(R.style.AnimHead);

		updatazfb = (LinearLayout) popupWindow_view
				.findViewById(R.id.updatazfb);
		tixiansm = (LinearLayout) popupWindow_view.findViewById(R.id.tixiansm);

		updatazfb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent=new Intent(Person_MonReflectActivity.this,AlipayLoginActivity.class);
				intent.putExtra("isFirst","no" );
				startActivity(intent);
				
				
				rl.setVisibility(View.GONE);
				xiala_popupWindow.dismiss();
				// Nulling the field stops setOnTouch from dismissing this popup a second time.
				xiala_popupWindow = null;
			}
		});

		tixiansm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				rl.setVisibility(View.GONE);
				xiala_popupWindow.dismiss();
				xiala_popupWindow = null;
				// The info popup is built only after the menu is closed, so setOnTouch below
				// attaches to the info popup's root.
				initTixianInfo_PopuptWindow();
				tixian_popupWindow.showAtLocation(v, Gravity.CENTER, -1, 0);
			}
		});

		// Attaches to the menu root that was just inflated.
		setOnTouch();
	}

	protected void initTixianInfo_PopuptWindow() {
		popupWindow_view = getLayoutInflater().inflate(R.layout.pop_tixian_info,
				null,  false);
		rl.setVisibility(View.VISIBLE);
		
		// Fills the screen, so a touch anywhere outside its button lands on the root and closes it
		// through setOnTouch.
		tixian_popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		tixian_popupWindow.setAnimationStyle(R.style.AnimationFade);
		
		Button btn_close = (Button)popupWindow_view.findViewById(R.id.btn_reflect_colse);
		btn_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl.setVisibility(View.GONE);
				tixian_popupWindow.dismiss();
				tixian_popupWindow = null;
			}
		});
		
		setOnTouch();
	}

	private void setOnTouch(){
		
		// Any touch on the current popup root hides the overlay and closes whichever popups are
		// open. Returning false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("+--------+");
				
				rl.setVisibility(View.GONE);
				if(xiala_popupWindow!=null){
					xiala_popupWindow.dismiss();
					xiala_popupWindow=null;
				}
				
				if(tixian_popupWindow!=null){
					tixian_popupWindow.dismiss();
					tixian_popupWindow=null;
				}
				
				return false;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 1 && resultCode == RESULT_OK){
			
			 Intent i=getIntent();
			 zhanHu.setText(i.getStringExtra("zfbzhanhao"));
			 isshow.setVisibility(View.VISIBLE);
			System.out.println("11111111111111");
		}
		
		
	}
	@Override
	protected void onRestart() {
		// Repeats the account query when the screen returns to the front, for example after the
		// binding screen, so the account and balance show current values. No new progress dialog
		// is created, and the handler dismisses the existing one.
		super.onRestart();
		String []OPERATION={"OPERATION","mitenia_access_account"};
		PostKeyValue.clear();
		PostKeyValue.add(OPERATION);
				
		new Thread()
		{
			public void run()
			{
				try
				{
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_checkincom,//传入服务器的URL
							crt_in,
							handler,
							PostKeyValue, null, null, null,//PostKeyValue是上传到服务器上的数据
							0,//访问接口的ID
							userinfo.getStringInfo("CEMUNGSESSION"));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
		
		
	}
		
	// Encrypts the string's default-charset bytes with the shared RSA instance and returns them
	// Base64-encoded. Base64.DEFAULT inserts line breaks and a trailing newline. Any exception is
	// printed and null is returned.
	public String getCiphertext(String str_encrode){
		String str_result = null;
		try{
			System.out.println("@@@@@@@@@@@@@");
			
			str_result=Base64.encodeToString(rsa.RSAEncrypt(str_encrode.getBytes()), Base64.DEFAULT);
			System.out.println(str_result);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return str_result;
	}

}
