package com.quateria.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BindServiceUserInfos {

	private QuateRiaService mservice;
	private QuateRiaService.binder binder;
	private Context mcontext;
	private Intent intent;//intent绑定服务
    private ServiceConnection sc;//接口也是服务绑定的要素
    private boolean bound;
    
    public BindServiceUserInfos(Context context){
    	mcontext = context;
    	intent = new Intent(mcontext,QuateRiaService.class);
    	sc= new ServiceConnection(){

			@Override
			public void onServiceDisconnected(ComponentName name) {
				System.out.println("############ Binding Serivce on BinderserviceUserinfo class ########");
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The cast assumes the bound service returns a QuateRiaService.binder from onBind.
				binder=(QuateRiaService.binder)service;
				mservice = binder.getMyservice();//通过IBinder取得服务实例
			}
    	};
    }
    /**
     * 绑定的服务
     */
    public QuateRiaService getService(){
    	return mservice;
    }
    /**
     * 停止服务
     */
    public void stopService(){
    	mcontext.stopService(intent);
    }
    /**
     * 打开服务
     */
    public void startService(){
    	mcontext.startService(intent);
    }
    /**
     * 绑定服务
     */
    public void bind(){
         bound = mcontext.bindService(intent,sc,Context.BIND_AUTO_CREATE);
    }
    /**
     * 解绑定服务
     */
    public void unbind(){
    	// Only a connection that bind() bound and that is not unbound yet, so a repeated call does nothing.
    	if (bound) {
    		bound = false;
    		mcontext.unbindService(sc);
    	}
    }
    
    public QuateRiaService.binder getBinder(){
    	return binder;
    }
}
