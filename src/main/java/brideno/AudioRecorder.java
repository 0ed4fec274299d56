/*
 * Records microphone audio to an AAC file and reports the input level while recording.
 * startRecording builds a MediaRecorder that writes to the constructor's path prefix plus the
 * current millisecond time, starts it and launches a polling thread. stopRecording ends that
 * thread, stops and releases the recorder, and stamps the finish time that GetRecordTime uses. The
 * recorder field is guarded by the instance lock, which both the poller and stopRecording take, so
 * the poller never reads an amplitude from a released recorder.
 */
package brideno;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;

import java.io.IOException;

@SuppressWarnings("unused")
public class AudioRecorder {
	private Context mContext = null;
	private final static int MIN_INTERVAL_TIME = 2000;// 2s
	private MediaRecorder recorder;
	private VolumnHandlerCallback CallBack = null;
	private long start_timestamp=0;
	private long finish_timestamp=0;
	private String	audioFullPath = null ;
	private String audioFileName=null;
	private ObtainDecibelThread thread;
	 private String	mFileName=null;

	    public interface OnFinishedRecordListener {
	        public void onFinishedRecord(String audioPath);
	    }
	    
	public AudioRecorder(Context context,String FileName) {
		this.mContext = context;
		this.mFileName=FileName;
	}

	/**
	 * Stops the recording when the dialog this listener is attached to is dismissed.
	 */
	private DialogInterface.OnDismissListener onDismiss =
	        new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	                stopRecording();
	            }
	    };
	

	public void startRecording() {

		recorder = new MediaRecorder(); // 创建MediaRecorder
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		
		
		System.out.println("########################  "+mFileName+"  ###########################");
		audioFileName=new StringBuilder().append(System.currentTimeMillis()).toString();
		// mFileName is used as a plain prefix with no separator added, so a folder prefix must end
		// with one: "a/" and time 12345 give "a/12345".
		audioFullPath=new StringBuilder().append(mFileName).append(audioFileName).toString();
		recorder.setOutputFile(audioFullPath);
		
		// A prepare failure is only logged; start below then throws, and the recorder is then
		// released and the output path and file name cleared.
		try {
			recorder.prepare();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try{
		// 开始录音
		recorder.start();
		// start_timestamp is set only after start succeeds.
		start_timestamp=System.currentTimeMillis();
		// 获取波形音频Amplitude线程
		thread=new ObtainDecibelThread();
		thread.start();
		}catch(Exception ex){
			ex.printStackTrace();
			recorder.release();
			recorder = null;
			audioFullPath = null;
			audioFileName = null;
		}
	
	}
	
	private class ObtainDecibelThread extends Thread {  
        
        private volatile boolean running = true;  
          
        public void exit() {  
            running = false;  
        }  
          
        @Override  
        public void run() {
            while (running) {  
                try {  
                    // The loop polls about every 50 ms. An interrupt is only logged, and the loop
                    // goes on until exit is called or the recorder is gone.
                    Thread.sleep(50);  
                } catch (InterruptedException e) {  
                    e.printStackTrace();  
                }
                int x = 0;
                // The poller checks recorder and running under the same lock as stopRecording, so
                // reading the amplitude cannot overlap release.
                synchronized (AudioRecorder.this) {
                    if (recorder == null || !running) {  
                        break;  
                    }  
                    if (CallBack!=null)
                    {
                    	// getMaxAmplitude returns the peak since its previous call, so each
                    	// reading covers roughly the last 50 ms. The recorder is queried only
                    	// while a callback is set.
                    	x = recorder.getMaxAmplitude();
                    }
                }
                // The callback is read once into a local and called outside the lock, on this
                // background thread, so a slow listener does not block stopRecording. Zero
                // readings are not reported.
                VolumnHandlerCallback cb = CallBack;
                if (cb != null && x != 0) {
                	cb.onChangeAmplitude(x);
                }
            }  
        }  
    }  
	
	public void stopRecording() {
		// The thread is only flagged, not joined; it notices the flag on its next wake-up or at
		// the locked check.
		if (thread != null) {  
            thread.exit();  
            thread = null;  
        }  
		synchronized (this) {
		if (recorder != null) {
			finish_timestamp=System.currentTimeMillis();
			try
			{
				recorder.stop();
			}catch(Exception ex){}
			recorder.release(); // 一定要调用stop()方法
			recorder = null;
		}
		}
	}

	
	
	
	public String getAudioFullPath() {
		return audioFullPath;
	}

	public void setAudioFullPath(String audioFullPath) {
		this.audioFullPath = audioFullPath;
	}


	public long GetRecordTime()
	{
		// Integer division truncates to whole seconds, so 2500 ms gives 2.
		long ls_timer_m= (finish_timestamp - start_timestamp)/1000;
		return ls_timer_m;
	}
	
	public void resetRecordTime() {
		finish_timestamp=0;
		start_timestamp=0;
	}

	public VolumnHandlerCallback getCallBack() {
		return CallBack;
	}

	public void setCallBack(VolumnHandlerCallback callBack) {
		CallBack = callBack;
	}

	public String getAudioFileName() {
		return audioFileName;
	}

	public void setAudioFileName(String audioFileName) {
		this.audioFileName = audioFileName;
	}


	public static interface VolumnHandlerCallback  {
		  public void onChangeAmplitude( int amplitude) ;
		}


}
