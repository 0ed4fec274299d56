package com.prisano.mitenia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.prisano.mitenia.deft.UserSharePerference;

/**
 * Base of every screen. maincontent holds the application context for brideno.HttpsUtils,
 * which reads the version name from it for the User-Agent of each request.
 * onCreate looks up no view, because some screens call setContentView before super.onCreate.
 * While a screen is in front it receives QuateRiaService's broadcast "发送广播" (sendmsg=showdailog),
 * sent after the service stopped itself because the account logged in on another device: the user
 * is told, the stored login is cleared and the login form comes back.
 */
public class BaseActivity extends Activity {

	/**
	 * Static and rewritten by every screen's onCreate. It is always the application context, so it
	 * outlives any single screen.
	 */
	public static Context maincontent;

	private BroadcastReceiver LogoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("showdailog".equals(intent.getStringExtra("sendmsg"))) {
				// Not cancelable, so the only way out of the dialog is the re-login button.
				new AlertDialog.Builder(BaseActivity.this).setTitle("下线通知")
						.setMessage("你的账号已在其他设备登录，你被迫下线。如非本人操作，请尽快修改密码。")
						.setCancelable(false)
						.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The stored login is cleared before the screens close. NO_HISTORY
								// keeps the login form out of the back stack once the user leaves
								// it.
								new UserSharePerference(BaseActivity.this).clear();
								finishAffinity();
								Intent login = new Intent(BaseActivity.this, LoginActivity.class);
								login.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(login);
							}
						}).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maincontent = getApplicationContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so only the screen in front receives the notice. Unregistering
		// without a matching register throws IllegalArgumentException.
		registerReceiver(LogoutReceiver, new IntentFilter("发送广播"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(LogoutReceiver);
		super.onPause();
	}
}
