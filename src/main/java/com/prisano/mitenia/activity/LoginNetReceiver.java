package com.prisano.mitenia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.prisano.mitenia.util.NetUtils;

/**
 * Connectivity receiver of the login screen. Before login there is no session to restore, so
 * unlike NetReceiver it only tells the user that the network is gone.
 */
public class LoginNetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other broadcasts that reach this receiver are ignored.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// Only losing the network shows a toast; getting it back shows nothing.
			if (!NetUtils.isNetworkConnected(context)) {
				Toast.makeText(context, "网络不给力，已经断开网络", Toast.LENGTH_LONG).show();
			}
		}
	}
}
