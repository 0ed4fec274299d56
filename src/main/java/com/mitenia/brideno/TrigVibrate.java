/*
 * Plays a one-time vibration pattern and stops the vibrator after 1500 ms through a CustomTimer,
 * which runs the stop on the calling thread.
 */
package com.mitenia.brideno;

import android.content.Context;
import android.os.Vibrator;

public class TrigVibrate {
	private Vibrator vibrator=null;
	private CustomTimer time =null;
	private Context mcontext=null;
	public TrigVibrate(Context mcontext){
		vibrator=(Vibrator) mcontext.getSystemService(Context.VIBRATOR_SERVICE);
		this.mcontext=mcontext;
	}
	public void Trig(){
		long [] pattern = {100, 450, 300,450}; 
		// The pattern is off 100, on 450, off 300, on 450, which is 1300 ms in all; -1 means play
		// it once, so the stop at 1500 ms comes after it ends.
		vibrator.vibrate(pattern,-1);
		time=new CustomTimer(mcontext){
			@Override
			protected void MyUITask(Context mcontext) {
			   vibrator.cancel();
			   time.stopTask();
			   System.out.println("############## Stop vibrator ################");
			}
		};
		time.startTask(1500);
	}
}
