/*
 * Re-establishes a logged-in session when the device regains connectivity or the screen comes back
 * on, by posting the stored "rsaid" and "login_encrypt" values to the login-cookie URL over HTTPS
 * with a bundled certificate. Connectivity loss is recorded in ishavenet, and a screen-off timer
 * clears isopen once it can reach the service binder. Reconnect and screen-on then re-post only if
 * those flags were cleared. The request runs on a worker thread and reports back through the
 * handler, which parses the JSON reply, stores the returned user fields in preferences and
 * restarts and rebinds the service through JishiIndextActivity.bindservice2.
 */
package com.prisano.mitenia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mitenia.brideno.CustomTimer;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.JishiIndextActivity;
import com.prisano.mitenia.util.NetUtils;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import brideno.HttpsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qpidfunc.qpidsrv;

public class NetReceiver extends BroadcastReceiver { // 继承 BroadcastReceiver
	/**
	 * Starts true and is cleared only by a disconnect broadcast, so the first connected broadcast
	 * this instance sees does not trigger a re-login.
	 */
	boolean ishavenet = true;
	/**
	 * Cleared only by the screen-off timer after it reaches the binder; a later screen-on re-logs
	 * in only when this is false.
	 */
	boolean isopen = true;
	/**
	 * Ordered key/value pairs for the POST body; rebuilt on each re-login and read by the worker
	 * thread when it runs.
	 */
	ArrayList<String[]> PostKeyValue;
	private UserSharePerference userinfo;
	private QuateRiaService.binder binder2;
	private CustomTimer timer2;
	private qpidsrv qpidSend = new qpidsrv();
	/**
	 * Kept so the worker threads, timers and handler can use the Context of the latest broadcast
	 * after onReceive returns.
	 */
	Context mcontext;
	@Override
	public void onReceive(Context context, Intent intent) { // 重写onReceive方法
		userinfo = new UserSharePerference(context);
		mcontext = context;
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			boolean isConnected = NetUtils.isNetworkConnected(context);
			if (!isConnected) {
				Toast.makeText(context, "网络不给力，已经断开网络", Toast.LENGTH_LONG).show();
				ishavenet = false;
			} else {
				// A connected broadcast re-logs in only after a disconnect was seen first, so
				// repeated connected broadcasts do not send duplicate requests.
				if (!ishavenet) {
					String rsaid = userinfo.getStringInfo("rsaid");
					String login_encrypt = userinfo
							.getStringInfo("login_encrypt");
					PostKeyValue = new ArrayList<String[]>();
					// If either stored credential is missing, no request is made, but ishavenet is
					// still reset below.
					if ((rsaid != null) && (login_encrypt != null)) {
						PostKeyValue.clear();
						String[] RSAID = { "RSAID", rsaid };
						String[] COOKIE = { "COOKIE", login_encrypt };
						String[] OPERATION = { "OPERATION",
								"mitenia_login_cookie" };
						String[] IFSEND = { "IFSEND ", "IFSENDEXIT" };
						PostKeyValue.add(RSAID);
						PostKeyValue.add(COOKIE);
						PostKeyValue.add(OPERATION);
						PostKeyValue.add(IFSEND);
						// The POST runs off the main thread because Android forbids network calls
						// on the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {

								try {
									// The certificate is read from the app's assets and handed to
									// the HTTPS helper as a stream for this one request.
									InputStream crt_in = mcontext.getAssets()
											.open("mitenia.crt");
									// Passes 2 here and 1 in the screen-on path; the handler below
									// has matching cases 1 and 2.
									HttpsUtils.HttpsPost2ServerWithCrt(
											Mitenia_Url.url_login_cookie,
											crt_in, handler, PostKeyValue, null,
											null,null, 2,null);

								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						}).start();
					}
					ishavenet = true;
				}
			}
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {

			// Each screen-off replaces timer2, so only the latest timer can be stopped by
			// screen-on.
			timer2 = new CustomTimer(mcontext) {
				@Override
				protected void MyUITask(Context context) {
					// The binder can still be null while the service is not bound yet; the timer
					// then keeps firing until it is available.
					binder2 = JishiIndextActivity.bindservice2.getBinder();
					if (binder2 != null) {
						binder2.setIsWaitingMsg(false);
						isopen = false;

						timer2.stopTask();
					}
				}
			};
			// The two values are 1,800,000 and 60,000 milliseconds, i.e. thirty minutes and one
			// minute.
			timer2.startTask(1000L * 60 * 30, 1000L * 60);

		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
			// Cancels a pending screen-off timer, so a screen that comes back on within that time
			// leaves isopen true and skips the re-login.
			if (timer2 != null) {
				timer2.stopTask();
			}
			if (!isopen) {
				String rsaid = userinfo.getStringInfo("rsaid");
				String login_encrypt = userinfo
						.getStringInfo("login_encrypt");
				PostKeyValue = new ArrayList<String[]>();
				if ((rsaid != null) && (login_encrypt != null)) {
					PostKeyValue.clear();
					String[] RSAID = { "RSAID", rsaid };
					String[] COOKIE = { "COOKIE", login_encrypt };
					String[] OPERATION = { "OPERATION",
							"mitenia_login_cookie" };
					String[] IFSEND = { "IFSEND ", "IFSENDEXIT" };
					PostKeyValue.add(RSAID);
					PostKeyValue.add(COOKIE);
					PostKeyValue.add(OPERATION);
					PostKeyValue.add(IFSEND);
					new Thread(new Runnable() {
						@Override
						public void run() {

							try {
								InputStream crt_in = mcontext.getAssets()
										.open("mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt(
										Mitenia_Url.url_login_cookie,
										crt_in, handler, PostKeyValue, null,
										null, null,1,null);

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				isopen = true;
			}

		}
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the receiver, which lets the toasts and preference writes happen there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				try {
					// The reply body arrives as a JSON string under the "data" key of the message
					// bundle.
					String res = msg.getData().getString("data");
					JSONObject result = new JSONObject(res);
					int login_state = result.getInt("login_state");
					
						
					
				    // 1 means the login succeeded, 2 shows the banned-account toast, and any other
				    // value shows a generic failure toast.
				    switch(login_state)
				    {
				    case 1:
				    // uid is written again below from user_info.
				    userinfo.setUserInfo("uid", result.getString("uid"));
					   userinfo.setUserInfo("CEMUNGSESSION",
							result.getString("CEMUNGSESSION"));
					 
					   JSONObject userdata = result.getJSONObject("user_info");
					   userinfo.setUserInfo("RsaKeyVersion",userdata.getString("RsaKeyVersion"));
					   
					   userinfo.setUserInfo("utype", userdata.getString("utype"));
					   userinfo.setUserInfo("status", userdata.getString("status"));
					   // If any of these keys is missing, getString throws JSONException and the
					   // remaining writes are skipped, while the ones already made stay stored.
					   userinfo .setUserInfo("uid", userdata.getString("uid"));
					   userinfo.setUserInfo("rsaid",userdata.getString("rsaid"));
					   userinfo.setUserInfo("publicKey", userdata.getString("RPUK"));
					   userinfo.setUserInfo("t_data", userdata.getString("t_data"));
					   
					   userinfo.setUserInfo("image", userdata.getString("image"));
					   userinfo.setUserInfo("Name", userdata.getString("Name"));
					   userinfo.setUserInfo("RegDt", userdata.getString("RegDt"));
					   userinfo.setUserInfo("tid", userdata.getString("tid"));
					   userinfo.setUserInfo("gid",userdata.getString("gid"));
					   userinfo.setUserInfo("LoginName", userdata.getString("LoginName"));
					   userinfo.setUserInfo("real_name",userdata.getString("real_name"));
					   userinfo.setUserInfo("sex", userdata.getString("sex"));
					   userinfo.setUserInfo("born", userdata.getString("born"));
					   userinfo.setUserInfo("workage", userdata.getString("workage"));
					   userinfo.setUserInfo("sid",userdata.getString("sid"));
					   userinfo.setUserInfo("introduction", userdata.getString("introduction"));
					   userinfo.setUserInfo("addrResidt", userdata.getString("addrResidt"));
					   userinfo.setUserInfo("addrAncest", userdata.getString("addrAncest"));
					   userinfo.setUserInfo("PhoneNo", userdata.getString("PhoneNo"));
					   userinfo.setUserInfo("idimage", userdata.getString("idimage"));
			
					   userinfo.setUserInfo("logintime", result.getString("login_time"));
					   
					   // Login start time in whole seconds, e.g. 1700000000123 ms becomes
					   // "1700000000".
					   long time=System.currentTimeMillis()/1000;
						
						String str=String.valueOf(time);
						userinfo.setUserInfo("starttime", str);
					    // The service is started before binding, so it keeps running on its own
					    // after the bind.
					    JishiIndextActivity.bindservice2.startService();
						JishiIndextActivity.bindservice2.bind();

						// Polls every 200 ms from the start until the freshly bound service
						// exposes its binder, then asks it to restart receiving messages and stops
						// itself.
						timer2 = new CustomTimer(mcontext) {
							@Override
							protected void MyUITask(Context context) {
								binder2 = JishiIndextActivity.bindservice2
										.getBinder();
								if (binder2 != null) {
									binder2.restartrecvmess();
									timer2.stopTask();
								}
							}
						};
						timer2.startTask(0, 200);
					   Toast.makeText(mcontext,"重新登陆成功",Toast.LENGTH_LONG).show();
				    	break;
				    	
				    case 2:
				    	ToastUtil.show(mcontext, "已封号");
						
				    	break;
				    default:
				    	ToastUtil.show(mcontext, "登陆失败");
				    	break;
				    }	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				break;
				
			// Same handling as case 1, except that no timer is started to call restartrecvmess on
			// the binder.
			case 2:
				try {
					String res = msg.getData().getString("data");
					JSONObject result = new JSONObject(res);
					int login_state = result.getInt("login_state");
					
						
					
				    switch(login_state)
				    {
				    case 1:
				    userinfo.setUserInfo("uid", result.getString("uid"));
					   userinfo.setUserInfo("CEMUNGSESSION",
							result.getString("CEMUNGSESSION"));
					 
					   JSONObject userdata = result.getJSONObject("user_info");
					   userinfo.setUserInfo("RsaKeyVersion",userdata.getString("RsaKeyVersion"));
					   
					   userinfo.setUserInfo("utype", userdata.getString("utype"));
					   userinfo.setUserInfo("status", userdata.getString("status"));
					   userinfo .setUserInfo("uid", userdata.getString("uid"));
					   userinfo.setUserInfo("rsaid",userdata.getString("rsaid"));
					   userinfo.setUserInfo("publicKey", userdata.getString("RPUK"));
					   userinfo.setUserInfo("t_data", userdata.getString("t_data"));
					   
					   userinfo.setUserInfo("image", userdata.getString("image"));
					   userinfo.setUserInfo("Name", userdata.getString("Name"));
					   userinfo.setUserInfo("RegDt", userdata.getString("RegDt"));
					   userinfo.setUserInfo("tid", userdata.getString("tid"));
					   userinfo.setUserInfo("gid",userdata.getString("gid"));
					   userinfo.setUserInfo("LoginName", userdata.getString("LoginName"));
					   userinfo.setUserInfo("real_name",userdata.getString("real_name"));
					   userinfo.setUserInfo("sex", userdata.getString("sex"));
					   userinfo.setUserInfo("born", userdata.getString("born"));
					   userinfo.setUserInfo("workage", userdata.getString("workage"));
					   userinfo.setUserInfo("sid",userdata.getString("sid"));
					   userinfo.setUserInfo("introduction", userdata.getString("introduction"));
					   userinfo.setUserInfo("addrResidt", userdata.getString("addrResidt"));
					   userinfo.setUserInfo("addrAncest", userdata.getString("addrAncest"));
					   userinfo.setUserInfo("PhoneNo", userdata.getString("PhoneNo"));
					   userinfo.setUserInfo("idimage", userdata.getString("idimage"));
			
					   userinfo.setUserInfo("logintime", result.getString("login_time"));
					   
					   long time=System.currentTimeMillis()/1000;
						
						String str=String.valueOf(time);
						userinfo.setUserInfo("starttime", str);
					    JishiIndextActivity.bindservice2.startService();
						JishiIndextActivity.bindservice2.bind();
					   Toast.makeText(mcontext,"重新登陆成功",Toast.LENGTH_LONG).show();
				    	break;
				    	
				    case 2:
				    	ToastUtil.show(mcontext, "已封号");
						
				    	break;
				    default:
				    	ToastUtil.show(mcontext, "登陆失败");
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
