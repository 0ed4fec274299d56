/*
 * Schedules work on a java.util.Timer background thread and runs the subclass's MyUITask on the
 * thread that built the object. Each startTask overload schedules a TimerTask that only sends a
 * message with what=1. The Handler then calls MyUITask. All overloads share one Timer, so several
 * tasks can be pending at once, and stopTask cancels them all a single time.
 */
package com.mitenia.brideno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class CustomTimer {
	private Context mcontext=null;
	private Timer timer=null;
	private Handler TimerHandler=null;
	private boolean task_is_stop=false;
	@SuppressLint("HandlerLeak")
	public CustomTimer(Context context){
		mcontext=context;
		timer = new Timer();
		// A Handler built without a Looper binds to the constructing thread's Looper, so that
		// thread must have one, and MyUITask runs there.
		TimerHandler=new Handler() {
			@Override
			public void handleMessage(Message Msg) {
				super.handleMessage(Msg);
				if(Msg.what==1){
				MyUITask(mcontext);
				}
			}	
		};
	}
	public void startTask(int delay){
		TimerTask timetask= new TimerTask() {		
			@Override
			public void run() {
				 Message Msg=new Message();
				Msg.what=1;
				 TimerHandler.sendMessage(Msg);
			}
		};
		timer.schedule(timetask, delay);
	} 
	public void startTask(Date time){
		TimerTask timetask= new TimerTask() {		
			@Override
			public void run() {
				 Message Msg=new Message();
				 Msg.what=1;
				 TimerHandler.sendMessage(Msg);
			}
		};
		timer.schedule(timetask, time);
	} 
	/**
	 * Timer.schedule with a period uses fixed-delay timing, so a late run pushes later runs back
	 * rather than catching up.
	 */
	public void startTask(long delay,long period){
		TimerTask timetask= new TimerTask() {		
			@Override
			public void run() {
				 Message Msg=new Message();
				Msg.what=1;
				 TimerHandler.sendMessage(Msg);
			}
		};
		timer.schedule(timetask, delay,period);
	} 
	public void startTask(Date firstTime,long period){
		TimerTask timetask= new TimerTask() {		
			@Override
			public void run() {
			     Message Msg=new Message();
				 Msg.what=1;
				 TimerHandler.sendMessage(Msg);
			}
		};
		timer.schedule(timetask, firstTime,period);
	}  
    public void stopTask(){
    	// The flag makes a second call do nothing, and because timer becomes null, no startTask
    	// overload can be used after this.
    	if(task_is_stop!=true){
	    	try{
	    	task_is_stop=true;
	    	// Cancelling the timer does not remove messages already sent, so one posted just
	    	// before this can still reach MyUITask.
	    	timer.cancel();
	    	timer.purge();
	    	
	    	timer=null;
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		System.out.println("timer.cancel().....异常");
	    	}
    	}
    }
	protected abstract void MyUITask(Context mcontext);
	public boolean isTask_is_stop() {
		return task_is_stop;
	}
    
}
