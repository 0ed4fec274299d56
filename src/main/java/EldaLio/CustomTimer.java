/*
 * Runs a subclass's MyUITask on the thread that built the object, on a one-shot or repeating
 * schedule. Each startTask replaces the Timer, whose background task only sends a message with
 * what = 1 to a Handler; the Handler then calls MyUITask. stopTask cancels the current Timer and
 * records the stopped state that isTask_is_stop reports.
 */
package EldaLio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器的使用
 * 
 * 
 */

public abstract class CustomTimer {

	private Context mcontext = null;
	private Timer timer = null;
	private boolean task_is_stop = false;
	private Handler TimerHandler = null;

	@SuppressLint("HandlerLeak")
	public CustomTimer(Context context) {
		mcontext = context;
		timer = new Timer();
		// The no-argument Handler binds to the constructing thread's Looper, so the constructor
		// must run on a thread that has one, such as the main thread.
		TimerHandler = new Handler() {
			public void handleMessage(Message Msg) {
				super.handleMessage(Msg);
				if (Msg.what == 1) {
					MyUITask(mcontext);
				}
			}
		};
	}

	/**
	 * 在指定毫秒之后执行任务
	 * 
	 * @param delay
	 */
	public void startTask(int delay) {
		// Each start cancels the previous Timer before creating a new one.
		renewTimer();
		TimerTask timetask = new TimerTask() {
			public void run() {
				Message Msg = new Message();
				Msg.what = 1;
				TimerHandler.sendMessage(Msg);
			}
		};
		timer.schedule(timetask, delay);
	}

	public void startTask(Date time) {
		renewTimer();
		TimerTask timetask = new TimerTask() {
			public void run() {
				Message Msg = new Message();
				Msg.what = 1;
				TimerHandler.sendMessage(Msg);
			}
		};
		timer.schedule(timetask, time);
	}

	public void startTask(long delay, long period) {
		renewTimer();
		TimerTask timetask = new TimerTask() {

			@Override
			public void run() {
				Message Msg = new Message();
				Msg.what = 1;
				TimerHandler.sendMessage(Msg);

			}
		};
		// Fixed-delay repetition: each run is timed from when the previous one actually ran.
		timer.schedule(timetask, delay, period);
	}

	public void startTask(Date firstTime, long period) {
		renewTimer();
		TimerTask timetask = new TimerTask() {

			@Override
			public void run() {
				Message Msg = new Message();
				Msg.what = 1;
				TimerHandler.sendMessage(Msg);

			}
		};
		timer.schedule(timetask, firstTime, period);
	}

	/**
	 * 停止任务
	 */
	public void stopTask() {
		// The flag is reset by each start, so stopTask works again after a restart.
		if (task_is_stop == false) {
			// Messages already posted to the Handler are not removed, so a pending MyUITask call
			// can still run after this.
			task_is_stop = true;
			try {
				timer.cancel();
				timer.purge();
				timer = null;

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("timer.cancel().....异常");
			}

		}

	}

	private void renewTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task_is_stop = false;
	}

	protected abstract void MyUITask(Context context);

	public boolean isTask_is_stop() {
		return task_is_stop;
	}
}
