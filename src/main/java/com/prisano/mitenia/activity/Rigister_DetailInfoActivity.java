/*
 * Collects the phone number, verification code, username and passwords for account registration,
 * and talks to the server over HTTPS in two steps. Tapping the verification button RSA-encrypts
 * the phone number and posts a send-code request on a worker thread. A success reply sets the flag
 * that CheckDate requires and starts a sixty-step countdown on the button. Submitting then
 * validates the form, hashes the password, encrypts a semicolon-joined record and posts it. Both
 * replies come back through one Handler keyed on msg.what, and a successful registration stores
 * the returned user data in preferences before opening the next screen.
 */
package com.prisano.mitenia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.CustomTimer;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.AgreementInfoActivity;
import com.prisano.mitenia.util.CheckUtil;
import com.prisano.mitenia.util.MD5Util;
import com.prisano.mitenia.util.RSAUtilEncrypt;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import brideno.HttpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qpidfunc.qpidsrv;

public class Rigister_DetailInfoActivity extends BaseActivity {
	private Button btn_rigister_submit;
	private Button btn_phone_vertification;
	private CheckBox ck_aggre;// 同意协议
	private TextView tv_xieyi;// 用户协议
	private EditText et_username;// 用户名
	private EditText et_password;// 输入密码
	private EditText et_password_confirm;// 密码确认
	private EditText et_phoneNumber;// 用户电话号码
	private EditText et_vertifiNumber;// 用户输入的电话验证码
	/**
	 * Request parameters as name/value pairs; both request buttons clear and refill this one list,
	 * and the worker thread reads it when it sends.
	 */
	private ArrayList<String[]> PostKeyValue;// 上传数据
	private ImageView img_rigister_black;// 返回按钮
	private ImageView img_number_delete;// 手机号码删除
	private ImageView img_rigister_show_pw;// 显示用户输入的密码

	private LinearLayout lv_aggreement;

	private CustomTimer customTimer;

	private UserSharePerference userinfo;

	private boolean isChezhu = true;// 是否是车主
	/**
	 * Countdown value shown on the verification button; set to 60 on a successful send and lowered
	 * by one per timer tick.
	 */
	private int i = 1;
	/**
	 * Stays 0 until a send-code reply reports success, then becomes 1; CheckDate refuses
	 * submission while it is 0, and nothing here sets it back.
	 */
	private int RESPONSE_VERTIFINUMBER = 0;

	/**
	 * Role code sent as the last field of the registration record; getIdentity overwrites it
	 * before each submit.
	 */
	private int identity = 2;

	/**
	 * 0 while both password fields are masked, 1 while they show plain text; the eye icon toggles
	 * it.
	 */
	private int show_pw = 0;// 显示用户密码的标记

	/**
	 * Mirrors the agreement checkbox; submit is blocked with a toast while it is false.
	 */
	private boolean xieTong = false;

	// handler对象
	private Handler HandlerRegister;
	/**
	 * Id of the server key, read from preferences in init; it is sent in clear next to each
	 * ciphertext and also placed inside the registration record.
	 */
	private String keyId;
	private String publikey;
	private RSAUtilEncrypt rsa;
	/**
	 * Ciphertext of the number from the most recent send-code click.
	 */
	private String ciphertext_phoneNumber;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rigister_detail_info);

		PostKeyValue = new ArrayList<String[]>();
		init();

		// An optional phone_number extra prefills the field.
		String phone_number = getIntent().getStringExtra("phone_number");
		if (phone_number != null) {
			et_phoneNumber.setText(phone_number);
		}

		// Created on the main thread in onCreate, so handleMessage runs there and may touch the
		// views. Worker threads deliver replies with what 0 for registration and 1 for send-code,
		// with the JSON text under "data".
		HandlerRegister = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 0:// 注册页面handler
					try {
						String res = msg.getData().getString("data");
						JSONObject result = new JSONObject(res);
						// Unknown codes match no case and are ignored; a malformed reply lands in
						// the catch below without any toast.
						int success = result.getInt("mitenia_submit_registr_msg");
						switch (success) {
						case 1:
							JSONObject userdata = result.getJSONObject("user_info");

							String CEMUNGSESSION = result.getString("CEMUNGSESSION");
							String rsaId = userdata.getString("rsaid");

							userinfo.setUserInfo("CEMUNGSESSION", CEMUNGSESSION);
							userinfo.setUserInfo("rsaid", rsaId);

							userinfo.setUserInfo("uid", userdata.getString("uid"));
							userinfo.setUserInfo("RsaKeyVersion", userdata.getString("RsaKeyVersion"));
							userinfo.setUserInfo("t_data", userdata.getString("t_data"));
							userinfo.setUserInfo("image", userdata.getString("image"));
							userinfo.setUserInfo("RegDt", userdata.getString("RegDt"));
							userinfo.setUserInfo("LoginName", userdata.getString("LoginName"));
							userinfo.setUserInfo("PhoneNo", userdata.getString("PhoneNo"));
							userinfo.setUserInfo("status", userdata.getString("status"));
							userinfo.setUserInfo("utype", userdata.getString("utype"));

							// 创建qpid队列
							qpidsrv mqpid = new qpidsrv();
							// Builds a message queue named after the new user's uid.
							mqpid.buildqueue(userdata.getString("uid"));

							// 获取当前时间戳，java知道精确到毫秒
							long time = System.currentTimeMillis();
							// 处理得到10位，精确到秒的时间戳。然后转化成String
							String str = String.valueOf(time / 1000);
							// Milliseconds divided by 1000 give whole seconds, e.g. 12345678 ms
							// becomes "12345".
							userinfo.setUserInfo("starttime", str);

							// The second call reads preferences with the rsaid string itself as
							// the key and saves that value under publicKey.
							userinfo.updateStringInfo("publicKey", rsaId);
							userinfo.setUserInfo("publicKey", userinfo.getStringInfo(rsaId));

							// finishAffinity closes this activity and those below it in the task,
							// so back from the next screen does not return to registration; that
							// screen gets from "2" and the trimmed username as nichen.
							finishAffinity();

							Intent intent_jishi = new Intent(Rigister_DetailInfoActivity.this, Jishi_InfoActivity.class);
							intent_jishi.putExtra("from", "2");
							intent_jishi.putExtra("nichen", et_username.getText().toString().trim());
							startActivity(intent_jishi);
							finish();
							break;

						case 2:
							ToastUtil.show(Rigister_DetailInfoActivity.this, "注册失败，请重新输入");
							break;

						case 3:
							ToastUtil.show(Rigister_DetailInfoActivity.this, "您的输入有误，请重新输入");
							break;

						case 4:
							ToastUtil.show(Rigister_DetailInfoActivity.this, "请求数据有误!");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 1:
					try {
						String res = msg.getData().getString("data");
						JSONObject result = new JSONObject(res);
						int value = result.getInt("mitenia_sendvcode_msg");
						switch (value) {
						case 1:
							ToastUtil.show(Rigister_DetailInfoActivity.this, "发送成功");
							// Unlocks submission in CheckDate; the button stays disabled, as set
							// on click, until the countdown ends.
							RESPONSE_VERTIFINUMBER = 1;
							btn_phone_vertification.setTextColor(Color.parseColor("#ff0000"));
							i = 60;
							customTimer = new CustomTimer(Rigister_DetailInfoActivity.this) {
								@Override
								protected void MyUITask(Context context) {
									// Each call lowers i by one, so from 60 the button reads 59,
									// 58 … 0 over sixty calls. The next call re-enables it, shows
									// the retry text and stops the timer.
									if (i > 0) {
										i--;
										btn_phone_vertification.setText(i + " 秒");
									} else {
										i = 0;
										btn_phone_vertification.setEnabled(true);
										btn_phone_vertification.setTextColor(Color.parseColor("#444444"));
										btn_phone_vertification.setText("重新获取");
										customTimer.stopTask();
									}
								}
							};
							customTimer.startTask(0, 1000);
							break;

						case 2:
							ToastUtil.show(Rigister_DetailInfoActivity.this, "发送失败");
							// Failure and already-registered replies re-enable the button at once,
							// so the user can retry or change the number.
							btn_phone_vertification.setEnabled(true);
							break;
						case 3:
							ToastUtil.show(Rigister_DetailInfoActivity.this, "该手机号已被注册，请更换手机号码");
							btn_phone_vertification.setEnabled(true);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				}
			}
		};

	}

	public void init() {
		userinfo = new UserSharePerference(this);

		keyId = userinfo.getStringInfo("rsaid");
		publikey = userinfo.getStringInfo("publicKey");
		// Encrypter built once from the stored public key with size 1024; getCiphertext uses it
		// for both requests.
		rsa = new RSAUtilEncrypt(1024, publikey);

		btn_rigister_submit = (Button) findViewById(R.id.btn_rigister_submit);
		btn_phone_vertification = (Button) findViewById(R.id.btn_phone_vertification);

		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		tv_xieyi.setText((Html.fromHtml("<u>" + "《用户协议》" + "</u>")));

		ck_aggre = (CheckBox) findViewById(R.id.ck_aggre);// 同意协议

		et_phoneNumber = (EditText) findViewById(R.id.et_myphoneNumber);// 手机号码
		et_username = (EditText) findViewById(R.id.et_username);// 用户名
		et_password = (EditText) findViewById(R.id.et_password);// 输入密码
		et_password_confirm = (EditText) findViewById(R.id.et_password_confirm);// 密码确认
		et_vertifiNumber = (EditText) findViewById(R.id.et_phone_vertificationCode);// 短信验证码

		img_rigister_black = (ImageView) findViewById(R.id.img_rigister_black);// 返回按钮
		img_number_delete = (ImageView) findViewById(R.id.img_number_delete);// 删除按钮
		img_rigister_show_pw = (ImageView) findViewById(R.id.img_rigister_show_pw);// 显示用户输入的密码

		lv_aggreement = (LinearLayout) findViewById(R.id.lv_aggreement);

		// Puts the cursor in the phone field, which may already hold the number passed in the
		// intent.
		et_phoneNumber.setFocusable(true);
		et_phoneNumber.setFocusableInTouchMode(true);
		et_phoneNumber.requestFocus();
		et_phoneNumber.requestFocusFromTouch();

		initListener();
	}

	public void initListener() {

		lv_aggreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Rigister_DetailInfoActivity.this, AgreementInfoActivity.class);
				startActivity(intent);
			}
		});

		img_rigister_show_pw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Changing the input type can reset the cursor, so each field's cursor position is
				// read first and restored afterwards. Visible mode uses only the visible-password
				// variation; hidden mode combines the text class with the password variation.
				if (show_pw == 0) {
					int a = et_password.getSelectionStart();
					int b = et_password_confirm.getSelectionStart();

					img_rigister_show_pw.setImageResource(R.drawable.mitenia_eye_true);
					et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					et_password_confirm.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					et_password.setSelection(a);
					et_password_confirm.setSelection(b);
					show_pw = 1;
				} else {
					int a = et_password.getSelectionStart();
					int b = et_password_confirm.getSelectionStart();

					img_rigister_show_pw.setImageResource(R.drawable.mitenia_eye_false);
					et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					et_password_confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					et_password.setSelection(a);
					et_password_confirm.setSelection(b);
					show_pw = 0;
				}
			}
		});

		img_number_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				et_phoneNumber.setText("");
			}
		});

		btn_phone_vertification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phoneNumber = et_phoneNumber.getText().toString().trim();

				// An empty or malformed number shows a toast and sends nothing.
				if (phoneNumber.length() <= 0 || !CheckUtil.isMobileNO(phoneNumber)) {
					ToastUtil.show(Rigister_DetailInfoActivity.this, "请输入正确的手机号码");
				} else {
					// Disabled right away so repeated taps cannot send again while the request is
					// in flight.
					btn_phone_vertification.setEnabled(false);
					PostKeyValue.clear();

					// 加密手机号码
					ciphertext_phoneNumber = getCiphertext(phoneNumber);

					final String[] OPERATION = { "OPERATION", "mitenia_sendvcode" };
					final String[] TEMPORARY_RSAID = { "TEMPORARY_RSAID", keyId };
					final String[] MiWEN = { "MiWEN", ciphertext_phoneNumber };
					System.out.println("Encrypt No="+ciphertext_phoneNumber);
					

					PostKeyValue.add(OPERATION);
					PostKeyValue.add(TEMPORARY_RSAID);
					PostKeyValue.add(MiWEN);

					// Network work runs off the main thread. The certificate asset stream is
					// handed to HttpsUtils along with the handler, and the 1 passed here is the
					// same value as the handler case that reads mitenia_sendvcode_msg.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								InputStream crt_in = getAssets().open("mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_vertificat, crt_in, HandlerRegister, PostKeyValue, null, null, null, 1, null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});

		ck_aggre.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flage) {
				if (flage) {
					ck_aggre.setSelected(true);
					xieTong = true;
				} else {
					ck_aggre.setSelected(false);
					xieTong = false;
				}
			}
		});

		img_rigister_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btn_rigister_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Form validation runs first, then the agreement check, so an unchecked box is
				// reported only for an otherwise valid form.
				if (CheckDate()) {
					if (xieTong) {
						identity = getIdentity();

						PostKeyValue.clear();

						String username = et_username.getText().toString().trim();
						String vertifiNumber = et_vertifiNumber.getText().toString().trim();
						String password = et_password.getText().toString().trim();

						// Only the MD5 digest of the trimmed password is placed in the record, and
						// the record is encrypted before sending.
						password = MD5Util.getDigest(password);

						String identity_1 = String.valueOf(identity);
						String phoneNumber = et_phoneNumber.getText().toString().trim();

						// Six fields joined by ';' in a fixed order: name, phone, code, password
						// digest, key id, role, e.g. "user1;PHONE;123456;DIGEST;7;1".
						String UserRegInfos = username + ";" + phoneNumber + ";" + vertifiNumber + ";" + password + ";" + keyId + ";" + identity_1;

						final String[] OPERATION = { "OPERATION", "mitenia_submit_registr" };
						final String[] RsakeyId = { "CIPHER_KEYID", keyId };
						final String[] Cipher_UserRegInfos = { "UserRegInfos", getCiphertext(UserRegInfos) };

						PostKeyValue.add(Cipher_UserRegInfos);
						PostKeyValue.add(RsakeyId);
						PostKeyValue.add(OPERATION);

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									 InputStream crt_in =
									 getAssets().open("mitenia.crt");
									 // The 0 passed here is the same value as the handler case
									 // that reads mitenia_submit_registr_msg.
									 HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_vertificat,
									 crt_in, HandlerRegister, PostKeyValue, null,
									 null, null, 0, null);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						ToastUtil.show(Rigister_DetailInfoActivity.this, "请确定用户协议");
					}
				}
			}
		});

	}

	/**
	 * Runs the checks in order and shows only the first failure; returns true only when every
	 * check passes. The confirmation compare uses the raw text, while the rule checks use trimmed
	 * text.
	 */
	private boolean CheckDate() {
		boolean flage = false;
		if (RESPONSE_VERTIFINUMBER == 0) {
			ToastUtil.show(Rigister_DetailInfoActivity.this, "请单击发送验证码");
		} else if (et_vertifiNumber.getText().toString().length() <= 0) {
			ToastUtil.show(Rigister_DetailInfoActivity.this, "请输入验证码");
		} else if (et_phoneNumber.getText().toString().length() <= 0) {
			ToastUtil.show(Rigister_DetailInfoActivity.this, "请输入手机号码");
		} else if (!et_password_confirm.getText().toString().equals(et_password.getText().toString())) {
			ToastUtil.show(Rigister_DetailInfoActivity.this, "两次输入的密码不一致");
		} else if (et_username.getText().toString().length() <= 0 || !CheckUtil.isUsername(et_username.getText().toString().trim())) {
			ToastUtil.show(Rigister_DetailInfoActivity.this, "用户名输入密码不合法");
		} else if (et_password.getText().toString().length() <= 0 || !CheckUtil.isPw(et_password.getText().toString().trim())) {
			ToastUtil.show(Rigister_DetailInfoActivity.this, "用户密码输入不合法");
		} else if (RESPONSE_VERTIFINUMBER == 0) {
			ToastUtil.show(Rigister_DetailInfoActivity.this, "没有发送验证码");
		} else {
			flage = true;
		}

		return flage;
	}

	/**
	 * Encrypts the string's bytes in the platform default charset with the stored key and returns
	 * Base64 with DEFAULT flags, which can insert line breaks; returns null if anything throws.
	 */
	public String getCiphertext(String str_encrode) {
		String ciphertext = null;

		try {
			ciphertext = Base64.encodeToString(rsa.RSAEncrypt(str_encrode.getBytes()), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ciphertext;
	}

	/**
	 * Returns 1 when isChezhu is true and 2 otherwise, and also stores the result in identity.
	 */
	public int getIdentity() {
		if (isChezhu) {
			identity = 1;
		} else {
			identity = 2;
		}
		return identity;
	}
}
