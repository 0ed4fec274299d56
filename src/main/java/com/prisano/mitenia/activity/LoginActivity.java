/*
 * Runs the login screen. Once permissions are granted and the server version has been checked, it
 * either offers an update download or moves on to sign-in. Sign-in first tries a stored cookie
 * together with a saved RSA id. Without a cookie, or after a failed cookie login, it fetches a
 * temporary RSA id and public key, then shows the form, where the user name and password digest
 * are RSA-encrypted and posted. Each network call runs on a new thread and is handed the Handler
 * that parses its reply; results are kept in instance fields and UserSharePerference, and a
 * successful login stores the returned profile and opens JishiIndextActivity.
 */
package com.prisano.mitenia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.FindPwActivity;
import com.prisano.mitenia.jishi.activity.JishiIndextActivity;
import com.prisano.mitenia.util.CheckUtil;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.MD5Util;
import com.prisano.mitenia.util.RSAUtilEncrypt;
import com.prisano.mitenia.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import brideno.HttpsUtils;
import brideno.MultiThreadDownLoad;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Override")
public class LoginActivity extends BaseActivity{


	/**
	 * Listens for connectivity changes. It is registered in onCreate and unregistered in
	 * onDestroy, so those two calls must stay paired.
	 */
	LoginNetReceiver mReceiver = new LoginNetReceiver();
	IntentFilter mFilter = new IntentFilter();

	private Button btn_login,btn_rigister;
	private TextView btn_forgetpw;
	private EditText et_phoneNumber, ed_password;
	/**
	 * Shared request body of key/value pairs. Each sender clears and refills it just before
	 * starting its thread, so it holds only the fields of the latest request.
	 */
	private ArrayList<String[]> PostKeyValue;
	/**
	 * RsaId names the server-side key that publikey belongs to. The login post sends the two
	 * together so the encrypted LoginInfos can be matched to its key.
	 */
	private String RsaId,publikey;
	private RSAUtilEncrypt rsa;
	private Handler loginhandler,handler;
	private Handler getVERSIONHandler;
	private ImageView imgV_delete,img_show_pw;
	private LoadingDialog  progresDialog;
	private LinearLayout showlogin;
	private UserSharePerference userinfo;
	/**
	 * 0 while the password is masked and 1 while it is shown; the eye icon flips it.
	 */
	private int show_pw = 0;
	/**
	 * Set by init2 from preferences before it posts message 500 to mHandler.
	 */
	private boolean isFirstUse=false;
	/**
	 * Guards the update button so a second tap during a download only shows a toast. It is cleared
	 * when the download callback fires or the cached package has been handled.
	 */
	public boolean is_update = false;

	/**
	 * Runs the step chosen by init2: 500 starts sign-in and 1001 runs goGuide.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 500:
					String rsaid = userinfo.getStringInfo("rsaid");
					String login_encrypt = userinfo.getStringInfo("login_encrypt");
					// With both a stored rsaid and a stored cookie, a cookie login is tried;
					// otherwise a new temporary id is requested.
					if(rsaid != null && login_encrypt != null){
						// init2 posts 500 only when isFirstUse is false, so this test holds
						// whenever message 500 arrives.
						if (!isFirstUse) {
							PostKeyValue.clear();
							String[] RSAID = {"RSAID",rsaid};
							String[] COOKIE = {"COOKIE",login_encrypt};
							String[] OPERATION = {"OPERATION", "mitenia_login_cookie"};
							String[] IFSEND = {"IFSEND ", "IFSENDEXIT"};
							PostKeyValue.add(RSAID);//rsa_id
							PostKeyValue.add(COOKIE);//login_encrypt
							PostKeyValue.add(OPERATION);
							PostKeyValue.add(IFSEND);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										InputStream crt_in = getAssets().open("mitenia.crt");
										// The 1 matches case 1 of handler, which parses the
										// cookie-login reply.
										HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_login_cookie, crt_in, handler, PostKeyValue, null,null,null,1,null);
									} catch (IOException e) {
										e.printStackTrace();
									}

								}
							}).start();
						}
					}else {
						PostKeyValue.clear();
						String[] action = {"OPERATION", "get_temporary_id"};
						PostKeyValue.add(action);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									InputStream crt_in = getAssets().open("mitenia.crt");
									// The 0 matches case 0 of handler, which stores the temporary
									// id and key and then shows the login form.
									HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_create_publickey, crt_in, handler, PostKeyValue, null,null,null,0,null);
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						}).start();
					}
					break;

				case 1001:
					goGuide();
					break;

				default:
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);//登陆 

		showlogin = (LinearLayout) findViewById(R.id.showlogin);
		PostKeyValue = new ArrayList<String[]>();
		userinfo = new UserSharePerference(LoginActivity.this);
		// handler is built before any request is started, because every temporary-id and
		// cookie-login reply is delivered to it.
		myhandler();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);

		// Receives the version-check reply as what 1 and the download results as 200 (finished) or
		// 500 (failed); the download callback copies its return code into what.
		getVERSIONHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
						case 1:
							String res = msg.getData().getString("data");
							// A missing or empty reply skips the update step and continues
							// straight to init2.
							if(res != null && !res.equals("")){
								JSONObject Jver = new JSONObject(res);
								int state = Jver.getInt("state");
								switch (state) {
									case 200:
										JSONObject jenviron = new JSONObject(Jver.getString("enironment"));
										final String Version = jenviron.getString("Mitenia_APKVersion");
										final String isupdate = jenviron.getString("isupdate");
										// Any difference triggers the dialog, not only a newer
										// server value. With an installed versionName of "1.2", a
										// server value of "1.3" or "1.1" both prompt, while "1.2"
										// goes on to init2.
										if (!Version.equals(getVersion(true))) {
											AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
											builder.setTitle("更新提示");
											builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog, int which) {
													// A package left at this path by an earlier download
													// is reused when it matches, so no new download is
													// needed.
													final String apkPath = QuateRiaConfig.CacheDir + "mitenia.apk";
													final File apkfile1 = new File(apkPath);
													if (!is_update) {
														is_update = true;
														if (apkfile1.exists()){

															String pkgvercode = getVersionNameFromApk(LoginActivity.this,apkPath);

															// Downloads again when the cached package has no
															// readable version name, a version other than the
															// server's, or a signature unlike the installed
															// app's. For example, a cached "1.2" against a
															// server "1.3" downloads again.
															if(pkgvercode.equals("") || !pkgvercode.equals(Version) || !isSignedLikeThisApp(apkPath))
															{
																ToastUtil.show(LoginActivity.this, "正在下载车囱更新包" + Version + "，请耐心等待...");
																new Thread(new Runnable() {
																	public void run() {
																		// Downloads into the cache as mitenia.apk. The 3 is
																		// passed to MultiThreadDownLoad as given.
																		new MultiThreadDownLoad("https://www.vendor.example/apk/update.apk", "mitenia.apk", 3) {
																			@Override
																			protected void downCompleteCallBack(String fileName, int retCode) {
																				// The download's return code becomes what, so
																				// getVERSIONHandler case 200 or 500 handles the
																				// outcome on the main thread.
																				Message msg = Message.obtain();
																				msg.what = retCode;
																				Bundle data = new Bundle();
																				data.putString("fileName", fileName);
																				msg.setData(data);
																				getVERSIONHandler.sendMessage(msg);
																				is_update = false;
																			}
																		}.downLoadHttps();
																	}
																}).start();
															} else {
																// Reached with a cached package that already matches
																// the server version and signature, so it is
																// installed without downloading.
																if (pkgvercode != null && pkgvercode.equals(Version)) {
																	is_update = false;
																	Intent installIntent = new Intent(Intent.ACTION_VIEW);
																	installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

																	installIntent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
																	startActivity(installIntent);
																} else {
																	is_update = false;
																	ToastUtil.show(LoginActivity.this, "已经是最新版本" + getVersion(true) + ",无需更新");
																}
															}
														}else{
															ToastUtil.show(LoginActivity.this, "正在下载车囱更新包" + Version + "，请耐心等待...");
															new Thread(new Runnable() {
																public void run() {
																	new MultiThreadDownLoad("https://www.vendor.example/apk/update.apk", "mitenia.apk", 3) {
																		@Override
																		protected void downCompleteCallBack(String fileName, int retCode) {
																			Message msg = Message.obtain();
																			msg.what = retCode;
																			Bundle data = new Bundle();
																			data.putString("fileName", fileName);
																			msg.setData(data);
																			getVERSIONHandler.sendMessage(msg);
																			is_update = false;
																		}
																	}.downLoadHttps();
																}
															}).start();
														}
													} else {
														ToastUtil.show(LoginActivity.this, "正在下载车囱更新包，请耐心等待...");
													}
												}
											});
											builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// An isupdate value of "1" marks a mandatory update:
													// cancelling closes the activity instead of
													// continuing to init2.
													if (isupdate.equals("1")) {
														ToastUtil.show(LoginActivity.this, "必须更新才能使用");
														LoginActivity.this.finish();
													} else {
														init2();
													}
												}
											});
											AlertDialog dialog = builder.create();
											// For a mandatory update, back and outside taps cannot
											// dismiss the dialog, so only its two buttons decide
											// the outcome.
											if (isupdate.equals("1")) {
												dialog.setCancelable(false);
											} else {
												dialog.setCancelable(true);
											}

											dialog.show();
										} else {
											init2();
										}
										break;
									default:
										init2();
										break;
								}
							} else {
								init2();
							}

							break;
						// After a download, the file is checked again here, because the signature
						// check in the dialog covers only a cached copy.
						case 200:
							String FileName = msg.getData().getString("fileName");
							File apkfile = new File(FileName);
							ToastUtil.show(LoginActivity.this, "下载完成");
							if (!apkfile.exists()) {
								ToastUtil.show(LoginActivity.this, "文件不存在，可能已经被删除，请重新下载！");
							} else if (!isSignedLikeThisApp(FileName)) {
								apkfile.delete();
								ToastUtil.show(LoginActivity.this, "更新包校验失败，请重新下载");
							} else {
								Intent installIntent = new Intent(Intent.ACTION_VIEW);
								installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								installIntent.setDataAndType(Uri.parse("file://" + FileName), "application/vnd.android.package-archive");
								startActivity(installIntent);
							}
							break;
						// On a failed download the partial file is removed, so the next attempt
						// does not find a stale mitenia.apk.
						case 500:
							String failedFileName = msg.getData().getString("fileName");
							File failedApk = new File(failedFileName);
							failedApk.delete();
							ToastUtil.show(LoginActivity.this, "下载出错,请检查网络");
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (msg.what == 1) {
						init2();
					}
				}
			}
		};

		// The version check starts only when storage, camera and audio permissions are all
		// granted. Otherwise the first missing permission is requested with code 10, 11 or 12, and
		// onRequestPermissionsResult continues the chain.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
					// A local list, separate from the PostKeyValue field, so other senders
					// clearing the shared list cannot change this request.
					final ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
					String[] ACTION = {"ACTION", "CHECK_MITENIA_VERSION"};
					PostKeyValue.add(ACTION);
					new Thread(new Runnable() {
						public void run() {
							try {
								InputStream crt_in = getAssets().open("mitenia.crt");
								// The 1 matches case 1 of getVERSIONHandler, which reads the
								// version fields from the reply.
								HttpsUtils.HttpsPost2ServerWithCrt("https://www.vendor.example/userchat/search_friends.php",
										crt_in, getVERSIONHandler, PostKeyValue, null, null, null, 1, null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 12);
				}
			} else {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 11);
			}
		} else {
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
		}
	}

	/**
	 * Builds loginhandler, which parses form-login replies (what 0) and the temporary-key reply
	 * requested by init (what 2). Handler case 0 calls this before init, so loginhandler exists
	 * before the login button can send.
	 */
	@SuppressLint("HandlerLeak")
	public void handler(){
		loginhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						try {
							String res = msg.getData().getString("data");
							JSONObject result = new JSONObject(res);
							int login_state = result.getInt("login_state");
							// login_state 1 is success; 2 to 5 each show their own error toast,
							// and any other value shows a network toast. Every branch closes
							// progresDialog.
							switch (login_state)
							{
								case 1:
									// The phone number is read from the form before the activity
									// finishes, so it can be passed on to the next screen.
									String phone = et_phoneNumber.getText().toString().trim();
									//登陆成功
									String CEMUNGSESSION = result.getString("CEMUNGSESSION");
									// The returned cookie is stored here; a later launch uses it
									// with the stored rsaid for the cookie login in mHandler case
									// 500.
									String login_cookie = result.getString("login_encrypt");
									userinfo.setUserInfo("CEMUNGSESSION", CEMUNGSESSION);
									userinfo.setUserInfo("login_encrypt", login_cookie);

									JSONObject userdata = result.getJSONObject("user_info");
									userinfo.setUserInfo("RsaKeyVersion", userdata.getString("RsaKeyVersion"));
									userinfo.setUserInfo("utype", userdata.getString("utype"));
									userinfo.setUserInfo("status", userdata.getString("status"));
									userinfo.setUserInfo("uid", userdata.getString("uid"));
									userinfo.setUserInfo("rsaid", userdata.getString("rsaid"));
									userinfo.setUserInfo("publicKey", userdata.getString("RPUK"));
									userinfo.setUserInfo("t_data", userdata.getString("t_data"));					
									userinfo.setUserInfo("image", userdata.getString("image"));
									userinfo.setUserInfo("Name", userdata.getString("Name"));
									userinfo.setUserInfo("RegDt", userdata.getString("RegDt"));
									userinfo.setUserInfo("tid", userdata.getString("tid"));
									userinfo.setUserInfo("gid", userdata.getString("gid"));
									userinfo.setUserInfo("LoginName", userdata.getString("LoginName"));
									userinfo.setUserInfo("real_name", userdata.getString("real_name"));
									userinfo.setUserInfo("sex", userdata.getString("sex"));
									userinfo.setUserInfo("born", userdata.getString("born"));
									userinfo.setUserInfo("workage", userdata.getString("workage"));
									userinfo.setUserInfo("sid", userdata.getString("sid"));
									userinfo.setUserInfo("introduction", userdata.getString("introduction"));
									userinfo.setUserInfo("addrResidt", userdata.getString("addrResidt"));
									userinfo.setUserInfo("addrAncest", userdata.getString("addrAncest"));
									userinfo.setUserInfo("PhoneNo", userdata.getString("PhoneNo"));
									userinfo.setUserInfo("idimage", userdata.getString("idimage"));
									userinfo.setUserInfo("logintime", result.getString("login_time"));

									// The start time is kept in whole seconds: 12,345 ms gives
									// "12".
									long time = System.currentTimeMillis()/1000;
									String startTime = String.valueOf(time);
									userinfo.setUserInfo("starttime", startTime);

									progresDialog.hide();
									progresDialog.dismiss();

									Intent intent2 = new Intent(LoginActivity.this, JishiIndextActivity.class);
									intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent2.putExtra("login_encrypt", login_cookie);
									intent2.putExtra("PHONE", phone);
									startActivity(intent2);
									// Finishing removes the login screen, so back from the next
									// screen does not return to it.
									LoginActivity.this.finish();
									break;
								case 2:
									ToastUtil.show(LoginActivity.this, "已封号");
									progresDialog.hide();
									progresDialog.dismiss();
									break;
								case 3:
									ToastUtil.show(LoginActivity.this, "账户或密码不对");
									progresDialog.hide();
									progresDialog.dismiss();
									break;
								case 4:
									ToastUtil.show(LoginActivity.this, "数据异常");
									progresDialog.hide();
									progresDialog.dismiss();
									break;
								case 5:
									ToastUtil.show(LoginActivity.this, "数据有误");
									progresDialog.hide();
									progresDialog.dismiss();
									break;
								default:
									ToastUtil.show(LoginActivity.this, "网络异常");
									progresDialog.hide();
									progresDialog.dismiss();
									break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.show(LoginActivity.this, "登陆失败，网络异常");
							progresDialog.hide();
							progresDialog.dismiss();
						}
						break;
					case 2:
						try {
							String res = msg.getData().getString("res");
							// A null reply closes the screen. Otherwise the key is stored under
							// "publikey" and a 1024-bit RSAUtilEncrypt is built for getCiphertext.
							if (res != null) {
								JSONObject result = new JSONObject(res);
								RsaId = result.getString("TEMPORARY_ID");
								// The key is looked up under the id's own value:
								// {"TEMPORARY_ID":"k7","k7":"<key>"} gives RsaId "k7" and that
								// key.
								publikey = result.getString(RsaId);
								userinfo.setUserInfo("publikey", publikey);
								rsa = new RSAUtilEncrypt(1024, publikey);
							} else {
								LoginActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Prepares encryption and wires up the form. A stored public key is reused with the stored
	 * rsaid; without one, a temporary key is fetched and arrives at loginhandler case 2.
	 */
	public void init(){
		publikey = userinfo.getStringInfo("publicKey");
		if(publikey!=null){
			rsa = new RSAUtilEncrypt(1024, publikey);
			RsaId = userinfo.getStringInfo("rsaid");
		}else{

			PostKeyValue.clear();
			String[] action = {"OPERATION", "get_temporary_id"};
			PostKeyValue.add(action);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream crt_in = getAssets().open("mitenia.crt");
						HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_create_publickey, crt_in, loginhandler, PostKeyValue, null,null,null,2,null);	
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}).start();
		}

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_rigister = (Button) findViewById(R.id.btn_rigister);
		btn_forgetpw = (TextView) findViewById(R.id.btn_forgetpw);
		imgV_delete = (ImageView) findViewById(R.id.imgV_delete);
		img_show_pw = (ImageView) findViewById(R.id.img_show_pw);
		et_phoneNumber = (EditText) findViewById(R.id.et_myphoneNumber);
		ed_password = (EditText) findViewById(R.id.ed_password);
		btn_forgetpw.setText(Html.fromHtml("<u>&nbsp;&nbsp;忘记密码？</u>"));

		// Focus is placed on the phone field so typing can start as soon as the form appears.
		et_phoneNumber.setFocusable(true);
		et_phoneNumber.setFocusableInTouchMode(true);
		et_phoneNumber.requestFocus();
		et_phoneNumber.requestFocusFromTouch();

		img_show_pw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the cursor position before changing the input type and restores it
				// afterwards, so toggling visibility keeps the cursor where it was.
				if (show_pw == 0) {
					int temp1 = ed_password.getSelectionStart();
					img_show_pw.setImageResource(R.drawable.mitenia_eye_true);
					ed_password.setInputType(144);
					ed_password.setSelection(temp1);
					show_pw = 1;
				} else {
					int temp1 = ed_password.getSelectionStart();
					img_show_pw.setImageResource(R.drawable.mitenia_eye_false);
					ed_password.setInputType(129);
					ed_password.setSelection(temp1);
					show_pw = 0;
				}
			}
		});

		imgV_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				et_phoneNumber.setText("");
			}
		});

		btn_forgetpw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this,FindPwActivity.class);
				startActivity(intent);
			}
		});


		btn_rigister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, Rigister_DetailInfoActivity.class);
				startActivity(intent);
			}
		});


		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = et_phoneNumber.getText().toString().trim();
				String password = MD5Util.getDigest(ed_password.getText().toString());
				// The check runs on the digest returned by MD5Util, not on the typed text.
				if (password.length() == 0 || !CheckUtil.isPw(password)) {
					ToastUtil.show(LoginActivity.this, "密码不能为空或输入的密码不符合规范");
				} else {
					// A new dialog is made for each attempt; every branch of loginhandler case 0
					// dismisses it.
					progresDialog = new LoadingDialog(LoginActivity.this,
							LoginActivity.this);
					PostKeyValue.clear();
					// The plaintext is "name;digest", for example "alice;<digest>". It is
					// encrypted with rsa and sent with TEMPORARY_RSAID so the reply is tied to the
					// same key.
					String LoginInfo = userName + ";" + password;
					String[] LoginInfos = {"LoginInfos",getCiphertext(LoginInfo)};
					String[] TEMPORARY_RSAID = {"TEMPORARY_RSAID", RsaId};// rsa_id
					String[] OPERATION = {"OPERATION", "mitenia_login_submit"};
					PostKeyValue.add(OPERATION);
					PostKeyValue.add(TEMPORARY_RSAID);
					PostKeyValue.add(LoginInfos);

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								InputStream crt_in = getAssets().open("mitenia.crt");
								// The 0 matches case 0 of loginhandler, which reads login_state.
								HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_login, crt_in, loginhandler, PostKeyValue, null,null,null,0,null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * Reads the first-use flag from the "prisano" preferences, which default to true. On first
	 * use the flag is written back as false, so the guide path runs only once.
	 */
	private void init2(){
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences firstUseperPreferences = getSharedPreferences("prisano", 0);
		isFirstUse = firstUseperPreferences.getBoolean("isFirstUse", true);

		if (!isFirstUse) {
			// The 100 ms delay queues the next step on the main looper instead of running it
			// inside init2.
			mHandler.sendEmptyMessageDelayed(500, 100);
		} else {
			userinfo.setUserInfo("tlBtn_zhengdong",true);
			mHandler.sendEmptyMessageDelayed(1001, 100);
			// The flag is written back as false right after scheduling 1001, so a later call to
			// init2 takes the 500 path.
			SharedPreferences.Editor editor = firstUseperPreferences.edit();
			editor.putBoolean("isFirstUse", false);
			editor.commit();
		}
	}
	 /**
	  * Requests a temporary id whose reply goes to handler case 0, which shows the login form; a
	  * first launch therefore skips the cookie login.
	  */
	 private void goGuide() {

			PostKeyValue.clear();
			String[] OPERATION = {"OPERATION", "get_temporary_id"};
			PostKeyValue.add(OPERATION);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream crt_in = getAssets().open("mitenia.crt");
						HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_create_publickey, crt_in, handler, PostKeyValue, null,null,null,0,null);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}).start();

		}
	
	/**
	 * Builds handler, which takes temporary-key replies (what 0) from mHandler, goGuide and the
	 * failed-cookie retry, and cookie-login replies (what 1).
	 */
	public void myhandler(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						try {
							String res = msg.getData().getString("data");
							JSONObject result = new JSONObject(res);
							String RsaId = result.getString("TEMPORARY_ID");
							// Same lookup as in loginhandler: the public key is stored under the
							// key named by TEMPORARY_ID.
							String publickey = result.getString(RsaId);
							if (RsaId != null) {
								userinfo.setUserInfo("publicKey", publickey);
								userinfo.setUserInfo("rsaid", RsaId);
								// Order matters: the key is stored first, loginhandler is built,
								// and then init reads the stored publicKey and wires the buttons.
								// The form is made visible last.
								handler();
								init();
								showlogin.setVisibility(View.VISIBLE);

							} else {
								ToastUtil.show(LoginActivity.this,"网络异常!");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						try {
							String res = msg.getData().getString("data");
							JSONObject result = new JSONObject(res);
							int login_state = result.getInt("login_state");
							switch (login_state) {
								case 1:
									// 缓存数据
									userinfo.setUserInfo("uid", result.getString("uid"));
									userinfo.setUserInfo("CEMUNGSESSION", result.getString("CEMUNGSESSION"));

									JSONObject userdata = result.getJSONObject("user_info");

									userinfo.setUserInfo("RsaKeyVersion", userdata.getString("RsaKeyVersion"));
									userinfo.setUserInfo("utype", userdata.getString("utype"));
									userinfo.setUserInfo("status", userdata.getString("status"));
									userinfo.setUserInfo("uid", userdata.getString("uid"));
									userinfo.setUserInfo("rsaid", userdata.getString("rsaid"));
									userinfo.setUserInfo("publicKey", userdata.getString("RPUK"));
									userinfo.setUserInfo("t_data", userdata.getString("t_data"));
									userinfo.setUserInfo("image", userdata.getString("image"));
									userinfo.setUserInfo("Name", userdata.getString("Name"));
									userinfo.setUserInfo("RegDt", userdata.getString("RegDt"));
									userinfo.setUserInfo("tid", userdata.getString("tid"));
									userinfo.setUserInfo("gid", userdata.getString("gid"));
									userinfo.setUserInfo("LoginName", userdata.getString("LoginName"));
									userinfo.setUserInfo("real_name", userdata.getString("real_name"));
									userinfo.setUserInfo("sex", userdata.getString("sex"));
									userinfo.setUserInfo("born", userdata.getString("born"));
									userinfo.setUserInfo("workage", userdata.getString("workage"));
									userinfo.setUserInfo("sid", userdata.getString("sid"));
									userinfo.setUserInfo("introduction", userdata.getString("introduction"));
									userinfo.setUserInfo("addrResidt", userdata.getString("addrResidt"));
									userinfo.setUserInfo("addrAncest", userdata.getString("addrAncest"));
									userinfo.setUserInfo("PhoneNo", userdata.getString("PhoneNo"));
									userinfo.setUserInfo("idimage", userdata.getString("idimage"));
									userinfo.setUserInfo("logintime", result.getString("login_time"));

									long time = System.currentTimeMillis() / 1000;
									String startTime = String.valueOf(time);
									userinfo.setUserInfo("starttime", startTime);

									Intent intt = new Intent(LoginActivity.this, JishiIndextActivity.class);
									intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intt);
									LoginActivity.this.finish();
									break;
								case 2:
									ToastUtil.show(LoginActivity.this, "已封号");

									break;
								// Any state other than 1 or 2 clears all stored user info, so the
								// cookie login is not retried, and requests a new temporary id.
								// That reply returns to case 0 and shows the form.
								default:
									ToastUtil.show(LoginActivity.this, "登陆失败");
									userinfo.clear();
									PostKeyValue.clear();
									String[] action = {"OPERATION", "get_temporary_id"};
									PostKeyValue.add(action);
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												InputStream crt_in = getAssets().open("mitenia.crt");
												HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_create_publickey, crt_in, handler, PostKeyValue, null,null,null,0,null);
											} catch (IOException e) {
												e.printStackTrace();
											}

										}
									}).start();
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * Encrypts with rsa and Base64-encodes using DEFAULT, which inserts line breaks. Returns null
	 * when rsa has not been built yet or encryption throws, because the exception is caught.
	 */
	public String getCiphertext(String str_encrode) {
		String cipher_string = null;

		try {
			byte[] enByte = rsa.RSAEncrypt(str_encrode.getBytes());
			cipher_string = Base64.encodeToString(enByte, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cipher_string;
	}

	@Override
	public void onBackPressed() {
		// With false, the task is moved back only when this activity is the task root; the default
		// back handling then runs.
		moveTaskToBack(false);
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 10:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
							init2();
						} else {
							ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 12);
						}
					} else {
						ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 11);
					}
				}
				else {
					finish();
				}
				break;
			case 11:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
						init2();
					} else {
						ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 12);
					}
				} else {
					finish();
				}
				break;
			case 12:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					init2();
				}
				else {
					finish();
				}
				break;
		}
	}

	/**
	 * Returns the installed versionName: true gives it bare and false prefixes "V", so "1.4" gives
	 * "V1.4". On failure it returns "" for true and a fallback message for false.
	 */
	public String getVersion(boolean JUST_VERSION_CODE) {
		String ver = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			if(JUST_VERSION_CODE)
				ver = version;
			else
				ver = "V" + version;
		} catch (Exception e) {
			e.printStackTrace();
			if(!JUST_VERSION_CODE)
				ver ="没有正确读取版本号";
		}
		return ver;
	}

	/**
	 * True only when the archive parses, carries at least one signature, has this app's package
	 * name, and has a signature array equal to the installed app's, compared in order. Any
	 * exception yields false.
	 */
	private boolean isSignedLikeThisApp(String archiveFilePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(archive.signatures, own.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the archive's versionName, or "" when parsing fails; a null PackageInfo throws
	 * inside the try and is caught.
	 */
	public String getVersionNameFromApk(Context context,String archiveFilePath) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packInfo = pm.getPackageArchiveInfo(archiveFilePath,PackageManager.GET_ACTIVITIES);
			versionName = packInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
