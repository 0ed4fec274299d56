// Stand-in for the native ffmpeg binding (mengffmpeg.ffmpeg): a JNI wrapper around FFmpeg that re-encodes a
// recorded video as H.264; no package registry serves it. This pure-Java copy keeps only the members the app
// calls (AskQuestionActivity) and does no encoding:
//  - AVCodecH264(inputPath, outputDir) copies the input file to outputDir + "cheMeng_" + <input file name> on a
//    background thread. Each chunk copied is handed to doOnEncoding (view null), and the progress handler gets
//    a Message with arg1 = percent done (0..100) each time the percentage changes; 100 is sent once, after the
//    output file is complete and closed (also when the copy fails, which only prints the stack trace, so the
//    caller's wait for 100 always ends).
//  - setmHandler(Handler) replaces the progress handler given to the constructor.
package mengffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ffmpeg {
	private Handler mHandler;

	public ffmpeg(Context context, Handler handler) {
		mHandler = handler;
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	protected abstract void doOnEncoding(View view, byte[] bytes, int size, int off);

	public void AVCodecH264(final String inputPath, final String outputDir) {
		new Thread() {
			@Override
			public void run() {
				File in = new File(inputPath);
				File out = new File(outputDir, "cheMeng_" + in.getName());
				long total = in.length();
				long done = 0;
				int sent = -1;
				try {
					FileInputStream fis = new FileInputStream(in);
					FileOutputStream fos = new FileOutputStream(out);
					byte[] buffer = new byte[64 * 1024];
					int len;
					while ((len = fis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						doOnEncoding(null, buffer, len, (int) done);
						done += len;
						int percent = (int) (done * 99 / total);
						if (percent != sent) {
							sent = percent;
							progress(percent);
						}
					}
					fis.close();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				progress(100);
			}
		}.start();
	}

	private void progress(int percent) {
		Message msg = new Message();
		msg.arg1 = percent;
		mHandler.sendMessage(msg);
	}
}
