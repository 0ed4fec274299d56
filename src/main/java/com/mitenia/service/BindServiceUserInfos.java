/*
 * Starts, stops, binds and unbinds one service for a given context, using the single intent and
 * connection built in the constructor. Binding is asynchronous, so getService and getBinder return
 * null until the connection callback has run. That callback stores both the binder and the service
 * it hands out.
 */
package com.mitenia.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BindServiceUserInfos {
	private Context mcontext;
	private Intent intent;
	private ServiceConnection sc;
	private cemungserv mservice;
	private cemungserv.binder binder;
	public BindServiceUserInfos(Context context){
		mcontext=context;
		intent=new Intent(mcontext, cemungserv.class);
		sc=new ServiceConnection() {
	
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only logs, so the stored binder and service still point at the old objects after
				// a disconnect.
				System.out.println("############ Binding Serivce on BinderserviceUserinfo class ########");
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The cast throws ClassCastException if the bound service returns a binder of any
				// other type.
				binder=(com.mitenia.service.cemungserv.binder) service;
				mservice=binder.getMyservice();
			}
		};
	}
	public cemungserv getService()
	{
	 
		return mservice;
	}
	public void stopService(){
		mcontext.stopService(intent);
	}
	public void startService(){
		mcontext.startService(intent);
	}
	public void bind(){
		mcontext.bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}
	public void unbind(){
		// Must pass the same connection that bind used; unbinding a connection that is not bound
		// throws IllegalArgumentException.
		mcontext.unbindService(sc);
	}
	public cemungserv.binder getBinder(){
		return binder;
	}
}
