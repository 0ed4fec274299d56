/*
 * Decodes a whole GIF stream with Glide's StandardGifDecoder into two parallel lists, one bitmap
 * and one delay per frame, so index n in each list describes the same frame. read fills both lists
 * and must run before the getters are used; recycle frees the bitmaps and empties both lists.
 */
package RallaRo;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * 拆分gif用的解码器：read 读入整个gif并解出每一帧，之后按序号取帧图片和毫秒数。
 * 解码由 glide 的 gifdecoder（com.github.bumptech.glide:gifdecoder）完成。
 */
public class GifHelper {

	private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private ArrayList<Integer> delays = new ArrayList<Integer>();

	/**
	 * @return the decoder's status, GifDecoder.STATUS_OK (0) when the gif was read
	 */
	public int read(InputStream is) {
		// Each obtain allocates a new bitmap or array and each release does nothing, so the
		// provider keeps no pool.
		StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
			public Bitmap obtain(int width, int height, Bitmap.Config config) {
				return Bitmap.createBitmap(width, height, config);
			}

			public void release(Bitmap bitmap) {
			}

			public byte[] obtainByteArray(int size) {
				return new byte[size];
			}

			public void release(byte[] bytes) {
			}

			public int[] obtainIntArray(int size) {
				return new int[size];
			}

			public void release(int[] array) {
			}
		});
		int status = decoder.read(is, 0);
		// Frames are appended, so a second read without recycle adds to the frames already held;
		// advance has to come before getNextFrame to move onto frame i.
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			decoder.advance();
			frames.add(decoder.getNextFrame());
			delays.add(decoder.getDelay(i));
		}
		decoder.clear();
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return frames.get(n);
	}

	/** Delay of frame n in milliseconds. */
	public int getDelay(int n) {
		return delays.get(n);
	}

	public void recycle() {
		for (Bitmap frame : frames) {
			frame.recycle();
		}
		frames.clear();
		delays.clear();
	}
}
