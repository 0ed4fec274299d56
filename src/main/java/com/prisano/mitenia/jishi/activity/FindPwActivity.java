/*
 * Resets a forgotten password by phone in two rounds: a button sends an RSA-encrypted phone number
 * to request a verification code and starts a countdown, then a submit button sends the phone,
 * code and an MD5 digest of the new password as one encrypted field. Each request runs on its own
 * thread over HTTPS with the bundled mitenia.crt asset and hands the Handler; case 0 of the
 * Handler reads the code-request reply and case 1 the reset reply, paired with the 0 and 1 passed
 * to HttpsPost2ServerWithCrt. Both requests share PostKeyValue and loadDialog, and a reset is only
 * allowed after a code-send reply of 1.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mitenia.R;
import com.mitenia.brideno.CustomTimer;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.activity.LoginActivity;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.util.CheckUtil;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.MD5Util;
import com.prisano.mitenia.util.MytextUtils;
import com.prisano.mitenia.util.RSAUtilEncrypt;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import brideno.HttpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwActivity extends BaseActivity {

	private ImageView img_findpw_black, img_show_pw;
	private EditText et_find_phone, et_find_vertificat, et_find_newPw,
			et_find_secondPW;
	private Button btn_find_vertifi, btnt_find_sub;
	private Handler handler;
	/**
	 * RESPONSE_VERTIFINUMBER stays 0 until the code-send reply is 1, and submission is refused
	 * while it is 0; show_pw is 0 while the password fields are masked and 1 while they are
	 * visible.
	 */
	private int RESPONSE_VERTIFINUMBER = 0, show_pw = 0;
	private UserSharePerference userinfo;
	private LoadingDialog loadDialog;
	private RSAUtilEncrypt rsa;
	private String publikey;
	private String RsaId;
	/**
	 * Reused for both requests: it is cleared and refilled before each one, and the worker thread
	 * reads it after the click handler returns.
	 */
	private ArrayList<String[]> PostKeyValue;
	private CustomTimer myTimer;
	/**
	 * Set true by the Handler when a code send fails, so the next timer tick ends the countdown
	 * early.
	 */
	private boolean IsTimeOver = false;
	/**
	 * Countdown length in ticks. Starting from 30, each tick pre-decrements TimeCnt and shows 29,
	 * 28 … 1; the tick that takes it to 0 stops the timer and re-enables the button.
	 */
	int TimeCounter = 30;
	int TimeCnt = TimeCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpw);

		PostKeyValue = new ArrayList<String[]>();
		userinfo = new UserSharePerference(this);
		publikey = userinfo.getStringInfo("publicKey");
		// The stored public key and 1024 build the encryptor that getCiphertext uses for every
		// encrypted field.
		rsa = new RSAUtilEncrypt(1024, publikey);

		// Sent as TEMPORARY_RSAID with each request alongside the encrypted data.
		RsaId = userinfo.getStringInfo("rsaid");

		img_show_pw = (ImageView) findViewById(R.id.img_show_pw);
		et_find_phone = (EditText) findViewById(R.id.et_find_phone);
		et_find_vertificat = (EditText) findViewById(R.id.et_find_vertificat);
		et_find_newPw = (EditText) findViewById(R.id.et_find_newPw);
		et_find_secondPW = (EditText) findViewById(R.id.et_find_secondPW);
		btn_find_vertifi = (Button) findViewById(R.id.btn_find_vertifi);
		btnt_find_sub = (Button) findViewById(R.id.btnt_find_sub);
		img_findpw_black = (ImageView) findViewById(R.id.img_findpw_black);

		initListener();
		// The Handler is built here, before any click can start a worker thread that posts to it.
		handler();
	}

	@SuppressLint("HandlerLeak")
	public void handler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						// The reply body arrives as a JSON string under the bundle key "data".
						String res = msg.getData().getString("data");
						JSONObject obj1 = new JSONObject(res);
						int vertificat = obj1
								.getInt("mitenia_retrieve_password_sendvcode_msg");

						// The dialog is closed before the status switch, so it goes away for every
						// status code, known or not.
						loadDialog.hide();
						loadDialog.dismiss();
						switch (vertificat) {
						// Only status 1 unlocks submission; statuses 2–4 also set IsTimeOver so
						// the button becomes usable again at once.
						case 1:
							ToastUtil.show(FindPwActivity.this, "成功发送");
							RESPONSE_VERTIFINUMBER = 1;
							break;
						case 2:
							ToastUtil.show(FindPwActivity.this, "未能发送");
							IsTimeOver = true;
							break;
						case 3:
							ToastUtil.show(FindPwActivity.this, "账号有误");
							IsTimeOver = true;
							break;
						case 4:
							ToastUtil.show(FindPwActivity.this, "数据异常");
							IsTimeOver = true;
							break;

						default:
							break;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 1:
					try {
						String res = msg.getData().getString("data");
						JSONObject obj1 = new JSONObject(res);

						int findPW_state = obj1
								.getInt("mitenia_retrieve_password_state");

						loadDialog.hide();
						loadDialog.dismiss();
						switch (findPW_state) {
						case 1:
							ToastUtil.show(FindPwActivity.this, "修改成功");
							// CLEAR_TOP removes any activities above an existing LoginActivity in
							// the task, this screen among them.
							Intent intent = new Intent(FindPwActivity.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							break;
						case 2:
							ToastUtil.show(FindPwActivity.this, "新密码不能和旧密码相同");
							break;
						case 3:
							ToastUtil.show(FindPwActivity.this, "输入有误");
							break;
						case 4:
							ToastUtil.show(FindPwActivity.this, "数据异常");
							break;

						default:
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

	private void initListener() {
		img_findpw_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 眼睛
		img_show_pw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between showing and masking both new-password fields and swaps
				// the eye icon to match.
				if (show_pw == 0) {
					img_show_pw.setImageResource(R.drawable.mitenia_eye_true);
					et_find_secondPW
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					et_find_newPw
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					show_pw = 1;
				} else {
					img_show_pw.setImageResource(R.drawable.mitenia_eye_false);
					et_find_secondPW.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					et_find_newPw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					show_pw = 0;
				}
			}
		});

		// 获取验证码
		btn_find_vertifi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phonNumber = et_find_phone.getText().toString().trim();
				// A request is only sent for a number that CheckUtil.isMobileNO accepts; otherwise
				// a toast is shown and nothing else changes.
				if (CheckUtil.isMobileNO(phonNumber)) {
					loadDialog = new LoadingDialog(FindPwActivity.this,
							FindPwActivity.this);

					PostKeyValue.clear();
					// getCiphertext returns null if encryption throws, and that null is then sent
					// as the value.
					String[] CIPHER_PHONENUMBER = {
							"CIPHER_PHONENUMBER",
							getCiphertext(phonNumber) };
					String[] OPERATION = { "OPERATION",
							"mitenia_retrieve_password_sendvcode" };
					String[] TEMPORARY_RSAID = { "TEMPORARY_RSAID", RsaId };
					PostKeyValue.add(OPERATION);
					PostKeyValue.add(TEMPORARY_RSAID);
					PostKeyValue.add(CIPHER_PHONENUMBER);

					// The network call is kept off the UI thread; the certificate asset is opened
					// again for each request.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								InputStream crt_in = getAssets().open(
										"mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt(
										Mitenia_Url.url_findPw_vertificat,
										crt_in, handler, PostKeyValue, null,
										null, null, 0, null);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}).start();

					// The countdown state is reset before the new timer starts, so a flag left
					// over from an earlier failed send cannot end it at once.
					IsTimeOver = false;
					TimeCnt = TimeCounter;
					btn_find_vertifi.setEnabled(false);
					btn_find_vertifi.setTextColor(Color.parseColor("#ff0000"));


					myTimer = new CustomTimer(FindPwActivity.this) {

						@Override
						protected void MyUITask(Context context) {
							// The pre-decrement happens only when IsTimeOver is false; once it is
							// true the short-circuit skips it and the timer ends on that tick.
							if (!IsTimeOver && --TimeCnt > 0) {
								btn_find_vertifi.setText(TimeCnt
										+ " 秒");
								return;
							}
							myTimer.stopTask();
							btn_find_vertifi.setEnabled(true);
							btn_find_vertifi.setText("重新获取");
							btn_find_vertifi.setTextColor(Color
									.parseColor("#444444"));
							// TimeCnt is set back to 30 so the next request starts a full
							// countdown.
							TimeCnt = TimeCounter;
						}
					};

					myTimer.startTask(0L, 1000L);
				} else {
					ToastUtil.show(FindPwActivity.this, "手机号码输入有误");
				}
			}
		});

		// 提交
		btnt_find_sub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phoneNumber = et_find_phone.getText().toString().trim();
				String vertificatNumber = et_find_vertificat.getText()
						.toString().trim();
				String newPw = et_find_newPw.getText().toString().trim();
				String secondPw = et_find_secondPW.getText().toString().trim();

				// Checks run in this order and only the first failure is shown: code requested,
				// phone valid, code not empty, password accepted by CheckUtil.isPw, then both
				// passwords equal.
				if (RESPONSE_VERTIFINUMBER == 0) {
					ToastUtil.show(FindPwActivity.this, "请发送验证码");
				} else if (!CheckUtil.isMobileNO(phoneNumber)) {
					ToastUtil.show(FindPwActivity.this, "手机号码输入有误");
				} else if (MytextUtils.isEmpty(vertificatNumber)) {
					ToastUtil.show(FindPwActivity.this, "验证码输入有误");
				} else if (MytextUtils.isEmpty(newPw) || !CheckUtil.isPw(newPw)) {
					ToastUtil.show(FindPwActivity.this, "密码输入有误");
				} else {
					if (!newPw.equals(secondPw)) {
						ToastUtil.show(FindPwActivity.this, "两次密码输入不一致，请重新输入");
					} else {
						PostKeyValue.clear();

						String[] OPERATION = { "OPERATION",
								"mitenia_retrieve_password" };
						String[] TEMPORARY_RSAID = { "TEMPORARY_RSAID", RsaId };
						// The fields are joined with semicolons and encrypted as one value, for
						// example phone 13800000000 and code 123456 give "13800000000;123456;"
						// followed by the MD5 digest of the new password.
						String PwdInfosStr = phoneNumber + ";" + vertificatNumber
								+ ";" + MD5Util.getDigest(newPw);
						String[] PwdInfos = { "PwdInfos",
								getCiphertext(PwdInfosStr) };
						PostKeyValue.add(OPERATION);
						PostKeyValue.add(TEMPORARY_RSAID);
						PostKeyValue.add(PwdInfos);

						loadDialog = new LoadingDialog(FindPwActivity.this,
								FindPwActivity.this);

						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									InputStream crt_in = getAssets().open(
											"mitenia.crt");
									HttpsUtils.HttpsPost2ServerWithCrt(
											Mitenia_Url.url_findPw_vertificat,
											crt_in, handler, PostKeyValue, null,
											null, null, 1, null);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
		});
	}

	/**
	 * RSA-encrypts the string's bytes in the platform default charset and Base64-encodes the
	 * result; Base64.DEFAULT adds line breaks and a trailing newline. Returns null when encryption
	 * throws.
	 */
	public String getCiphertext(String str_encrode) {
		String ciphertext = null;
		try {
			ciphertext = Base64.encodeToString(
					rsa.RSAEncrypt(str_encrode.getBytes()), Base64.DEFAULT);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ciphertext;
	}
}
