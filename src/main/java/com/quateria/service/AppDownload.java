/*
 * A broadcast receiver that turns any received broadcast into an empty Handler message with what
 * 0. The message goes to whichever Handler was last registered through the static setendHandler.
 */
package com.quateria.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class AppDownload extends BroadcastReceiver{

	/**
	 * Static, so it is shared by all receiver instances, and a later registration replaces an
	 * earlier one.
	 */
	private static Handler endHandler = null;
	
	public static void setendHandler(Handler downhandler){
		endHandler = downhandler;
		System.out.println("$$$$$$$$$$$$$$$$$$$ 系统下载消息 $$$$$$$$$$$$$$$$$$$$$$$$$$$$");
	}
	
	@Override
	public void onReceive(Context arg0, Intent arg1) {
		Message m = Message.obtain();
		m.what = 0;
		System.out.println("$$$$$$$$$$$$$$$$$$$ 接收消息 $$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		// endHandler is null until setendHandler has been called, so a broadcast arriving earlier
		// is dropped here.
		Handler handler = endHandler;
		if (handler != null) {
			handler.sendMessage(m);
		}
		
	}

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}
}
