/*
 * Collects an Alipay account typed twice, the holder's real name and the login password, and
 * checks them on the main thread. It then posts them over HTTPS from a worker thread. The password
 * is MD5-hashed, RSA-encrypted with the stored public key and Base64-encoded by getCiphertext
 * before it is sent. The reply comes back through the Handler built in handler(); onCreate builds
 * it after the listeners, which is enough because no click is delivered before onCreate returns.
 * The account field keeps the value that was sent, so the success branch can return it to the
 * caller.
 */
package com.prisano.mitenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;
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

/**
 * 绑定/修改提现用的支付宝账号
 * Started by Person_MonReflectActivity with isFirst "yes" (no account bound yet) or "no" (change
 * the account). The account is saved on Mitenia_Url.url_checkincom
 * (OPERATION=mitenia_bind_account) with the login password; the withdrawal screen reloads the
 * account when it comes back. The result intent carries the account under "zfbzhanhao".
 */
@SuppressLint("HandlerLeak")
public class AlipayLoginActivity extends BaseActivity {
	private ImageView alipay_zhifubao_black;
	private TextView titletext;
	private EditText et_name, et_name2, et_real_name, et_pw;
	private Button btn_alipaylogin;
	/**
	 * Request fields as name/value pairs, cleared and refilled on each valid tap, so a second tap
	 * replaces the pairs rather than adding to them.
	 */
	private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
	private Handler handler;
	private UserSharePerference userinfo;
	/**
	 * Built once in onCreate with a key size of 1024 and the public key saved under "publicKey";
	 * every getCiphertext call uses this one instance.
	 */
	private RSAUtilEncrypt rsa;
	private LoadingDialog progresDialog;
	/**
	 * Set on every tap before validation and read by the handler's success branch, so it holds the
	 * account of the latest tap.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_login);
		userinfo = new UserSharePerference(this);
		rsa = new RSAUtilEncrypt(1024, userinfo.getStringInfo("publicKey"));
		initView();
		// Any other or missing value keeps the layout's own title; only "no" switches to the
		// change wording.
		if ("no".equals(getIntent().getStringExtra("isFirst"))) {
			titletext.setText("修改支付宝账号");
		}
		initListener();
		handler();
	}

	private void initView() {
		alipay_zhifubao_black = (ImageView) findViewById(R.id.alipay_zhifubao_black);
		titletext = (TextView) findViewById(R.id.titletext);
		et_name = (EditText) findViewById(R.id.et_name);
		et_name2 = (EditText) findViewById(R.id.et_name2);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_pw = (EditText) findViewById(R.id.et_pw);
		btn_alipaylogin = (Button) findViewById(R.id.btn_alipaylogin);
	}

	private void initListener() {
		alipay_zhifubao_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_alipaylogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account and name are trimmed, but the password is taken exactly as typed, so
				// leading or trailing spaces are part of it.
				account = et_name.getText().toString().trim();
				String realName = et_real_name.getText().toString().trim();
				String pw = et_pw.getText().toString();
				// The checks run in order and stop at the first failure: with every field empty,
				// only the account toast is shown.
				if (account.equals("")) {
					ToastUtil.show(AlipayLoginActivity.this, "请输入支付宝账号");
				} else if (!account.equals(et_name2.getText().toString().trim())) {
					ToastUtil.show(AlipayLoginActivity.this, "两次输入的支付宝账号不一致");
				} else if (realName.equals("")) {
					ToastUtil.show(AlipayLoginActivity.this, "请输入真实姓名");
				} else if (pw.equals("")) {
					ToastUtil.show(AlipayLoginActivity.this, "请输入登录密码");
				} else {
					String[] OPERATION = { "OPERATION", "mitenia_bind_account" };
					String[] ACCOUNT = { "ACCOUNT", account };
					String[] REAL_NAME = { "REAL_NAME", realName };
					// The login password's MD5 digest, encrypted with the user's public key as the
					// withdrawal password is.
					String[] AccountPwd = { "AccountPwd", getCiphertext(MD5Util.getDigest(pw)) };
					PostKeyValue.clear();
					PostKeyValue.add(OPERATION);
					PostKeyValue.add(ACCOUNT);
					PostKeyValue.add(REAL_NAME);
					PostKeyValue.add(AccountPwd);
					// Created before the thread starts so that the handler can close it when the
					// reply arrives.
					progresDialog = new LoadingDialog(AlipayLoginActivity.this, AlipayLoginActivity.this);
					new Thread() {
						public void run() {
							try {
								// The certificate asset is opened on the worker thread and handed
								// to HttpsUtils with the request. If it cannot be opened, no
								// request is sent.
								InputStream crt_in = getAssets().open("mitenia.crt");
								// The 0 is the what value that the handler's case 0 reads, and the
								// stored CEMUNGSESSION value goes along with the request.
								HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_checkincom, crt_in, handler,
										PostKeyValue, null, null, null, 0,
										userinfo.getStringInfo("CEMUNGSESSION"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});
	}

	private void handler() {
		// what 0: the bind reply under "data", bind_account_state 1 bound, 2 failed, 3 wrong
		// password.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						// A missing or non-JSON "data" value, or a reply without
						// bind_account_state, throws into the catch below, which shows no toast.
						String res = msg.getData().getString("data");
						JSONObject result = new JSONObject(res);
						int state = result.getInt("bind_account_state");
						switch (state) {
						case 1:
							ToastUtil.show(AlipayLoginActivity.this, "绑定成功");
							Intent data = new Intent();
							data.putExtra("zfbzhanhao", account);
							setResult(RESULT_OK, data);
							finish();
							break;
						case 2:
							ToastUtil.show(AlipayLoginActivity.this, "绑定失败");
							break;
						case 3:
							ToastUtil.show(AlipayLoginActivity.this, "密码有误");
							break;
						// Any other state, such as 0 or 4, ends here.
						default:
							ToastUtil.show(AlipayLoginActivity.this, "数据异常");
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				// Runs after the switch for every message, including unknown what values and parse
				// failures, so the dialog closes whatever the reply.
				progresDialog.hide();
				progresDialog.dismiss();
			}
		};
	}

	/**
	 * Encrypts the string's bytes in the platform default charset (UTF-8 on Android) and
	 * Base64-encodes the result. With a 1024-bit key the 128 cipher bytes become 172 characters,
	 * which Base64.DEFAULT splits with line breaks. On any failure it prints the trace and returns
	 * null, and that null becomes the AccountPwd value in the pair list.
	 */
	public String getCiphertext(String str_encrode) {
		String str_result = null;
		try {
			str_result = Base64.encodeToString(rsa.RSAEncrypt(str_encrode.getBytes()), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str_result;
	}
}
