/*
 * Plays a short vibration pattern once when enabled, and uses a CustomTimer callback to cancel the
 * vibrator and clear a static busy flag.
 */
package com.quateria.service;

import EldaLio.CustomTimer;

import android.content.Context;
import android.os.Vibrator;

public class TrigVibrate {

	/**
	 * Static, so while any instance is vibrating, Trig does nothing on every instance until the
	 * timer callback clears the flag.
	 */
	public static boolean Vibratoring = false;
	private int On_Off;
	private Vibrator vibrator = null;//震动变量设置
	private Context mcontext;
	private CustomTimer time;
	
	public TrigVibrate(Context mcontext,int ON_OFF){
		vibrator=(Vibrator)mcontext.getSystemService(Context.VIBRATOR_SERVICE);  
		this.mcontext = mcontext;
		this.On_Off = ON_OFF;
	}
	/**
	 * 触发震动
	 */
	public void Trig(){
		if (On_Off == 1&&!Vibratoring) {//是否开启震动
			 Vibratoring = true;
			 // Android reads the pattern as wait 100, vibrate 450, wait 300 and vibrate 450
			 // milliseconds, 1300 in total; repeat index -1 plays it once.
			 long [] pattern = {100*1,300*3/2,100*3,300*3/2};   // 停止 开启 停止 开启
			 vibrator.vibrate(pattern,-1);    
			 time = new CustomTimer(mcontext){

					@Override
					protected void MyUITask(Context context) {
						vibrator.cancel();//停止震动
						Vibratoring = false;//关闭震动状态设置
						time.stopTask();
						System.out.println("############## Stop vibrator ################");
					}
				 
			 };
			 time.startTask(1500);//自定义的检测任务
		}
	}
}
