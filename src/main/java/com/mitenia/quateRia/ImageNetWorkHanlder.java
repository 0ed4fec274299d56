/*
 * Loads an image from a URL into an ImageView, using a file in QuateRiaConfig.CacheImageDir named
 * after the last URL path segment as a local cache. Loading() shows the cached file directly when
 * it exists; otherwise it starts the LoadingImageNetwork thread. That thread downloads the bytes,
 * saves a decoded copy to the cache file and passes the raw bytes to callback. The default
 * callback, built in each constructor, wraps the bytes in a Message under the key "Bitmap" and
 * sends it to HandlerForNetWorkImage, which decodes them and sets the view on the Handler's
 * thread. Each instance holds a single Thread object, created in the constructor.
 */
package com.mitenia.quateRia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import brideno.CircleImageView;
import brideno.FileUtils;
import brideno.RoundImageView;

/**
 * @function:可以下载网络图片的操作类
 */
public class ImageNetWorkHanlder {
	private Context context;
	/**
	 * Called from the download thread with the raw response bytes; replacing it through
	 * setCallback bypasses the Handler, so the view is not updated, and setting it to null also
	 * skips writing the cache file.
	 */
	private NetWorkImageCallback callback = null;
	private Handler HandlerForNetWorkImage = null;
	private LoadingImageNetwork LoadingThead = null;
	private String ImageURL = null;
	private ImageView portrait = null;
	/**
	 * Set by Loading() and cleared by Loading(int, int); only the handler built by the ImageView
	 * constructor reads it.
	 */
	private boolean toloading;

	private int lwidth;
	private int lheight;

	/**
	 * Handler() with no Looper binds to the Looper of the constructing thread, so construct this
	 * on the UI thread; messages sent from the download thread then run handleMessage there, where
	 * touching the view is allowed.
	 */
	@SuppressLint("HandlerLeak")
	public ImageNetWorkHanlder(String ImageURL, ImageView View) {
		this.ImageURL = ImageURL;
		portrait = View;
		LoadingThead = new LoadingImageNetwork();
		HandlerForNetWorkImage = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				byte[] BitmapByteArray = msg.getData().getByteArray("Bitmap");
				// With toloading false, as after Loading(int, int), the downloaded image is cached
				// but not shown. decodeByteArray returns null for bytes that are not an image,
				// which clears the view.
				if (ImageNetWorkHanlder.this.portrait != null && toloading) {
					ImageNetWorkHanlder.this.portrait.setImageBitmap(BitmapFactory.decodeByteArray(
							BitmapByteArray, 0, BitmapByteArray.length));
				}
			}
		};
		// Runs on the download thread; the Bundle key must match the one read in handleMessage.
		callback = new ImageNetWorkHanlder.NetWorkImageCallback() {
			@Override
			public void onImageComplete(byte[] BitmapByteArray) {
				Message msg = new Message();
				Bundle B = new Bundle();
				B.putByteArray("Bitmap", BitmapByteArray);
				msg.setData(B);
				HandlerForNetWorkImage.sendMessage(msg);
			}
		};
	}
	/**
	 * Chosen over the ImageView constructor only when the argument's static type is
	 * CircleImageView; unlike that variant, its handler ignores toloading.
	 */
	@SuppressLint("HandlerLeak")
	public ImageNetWorkHanlder(String ImageURL, CircleImageView View) {
		this.ImageURL = ImageURL;
		portrait = View;
		LoadingThead = new LoadingImageNetwork();
		HandlerForNetWorkImage = new Handler(){
			@Override  
            public void handleMessage(Message msg) {  
                byte[] BitmapByteArray = msg.getData().getByteArray("Bitmap");
				if (portrait != null)
					portrait.setImageBitmap(BitmapFactory.decodeByteArray(
								BitmapByteArray, 0, BitmapByteArray.length));
            }
		};
		callback = new ImageNetWorkHanlder.NetWorkImageCallback() {
			@Override
			public void onImageComplete(byte[] BitmapByteArray) {
				Message msg = new Message();
				Bundle B = new Bundle();
				B.putByteArray("Bitmap", BitmapByteArray);
				msg.setData(B);
				HandlerForNetWorkImage.sendMessage(msg);
			}
		};
	}
	/**
	 * Selected when the argument's static type is RoundImageView; like the CircleImageView
	 * variant, its handler ignores toloading.
	 */
	@SuppressLint("HandlerLeak")
	public ImageNetWorkHanlder(String ImageURL, RoundImageView View) {
		this.ImageURL = ImageURL;
		portrait = View;
		LoadingThead = new LoadingImageNetwork();
		HandlerForNetWorkImage = new Handler(){
			@Override  
            public void handleMessage(Message msg) {
                byte[] BitmapByteArray = msg.getData().getByteArray("Bitmap");
				if (portrait != null)
					portrait.setImageBitmap(BitmapFactory.decodeByteArray(
								BitmapByteArray, 0, BitmapByteArray.length));
            }
		};
		callback = new ImageNetWorkHanlder.NetWorkImageCallback() {
			@Override
			public void onImageComplete(byte[] BitmapByteArray) {
				Message msg = new Message();
				Bundle B = new Bundle();
				B.putByteArray("Bitmap", BitmapByteArray);
				msg.setData(B);
				HandlerForNetWorkImage.sendMessage(msg);
			}
		};
	}
	/**
	 * 加载网络图片，本地缓存存在时直接使用缓存
	 */
	public void Loading() {
		toloading = true;
		String cacheimage = QuateRiaConfig.CacheImageDir + ImageURL.substring(ImageURL.lastIndexOf("/") + 1, ImageURL.length());
		try {
			File f = new File(cacheimage);
			// On a cache hit the image is read and set synchronously on the caller's thread, and
			// no download starts.
			if (FileUtils.FileIsExists(cacheimage) && f.isFile()) {
				setImage(FileUtils.readImageByPath(cacheimage));
			} else {
				LoadingThead.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 开始下载网络图片
	 * @param width 下载的图片宽度
	 * @param height 下载的图片高度
	 */
	public void Loading(int width,int height) {
		// Skips the cache lookup and goes straight to the download; width and height are only
		// stored.
		toloading = false;
		lwidth = width;
		lheight = height;
		LoadingThead.start();
	}
	/**
	 * Exceptions from setting the bitmap are swallowed, leaving the view unchanged.
	 */
	private void setImage(Bitmap bm) {
		try {
			portrait.setImageBitmap(bm);
		} catch (Exception e) {

		}
	}
	/**
	 * 下载网络图片的线程
	 *
	 */
	private class LoadingImageNetwork extends Thread {
		@Override
		public void run() {
			try {
				URL url = new URL(ImageURL);
				// 得到连接对象
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 设置请求类型
				conn.setRequestMethod("GET");
				// 设置请求的超时时间
				conn.setReadTimeout(30 * 1000);
				// HTTP caching is off, so the file cache checked by Loading() is the only reuse of
				// a downloaded image.
				conn.setUseCaches(false);
				// 获取请求的数据返回输入流
				InputStream inputStream = conn.getInputStream();
				// Reads in 10 KB chunks until read returns -1, collecting the whole body in
				// memory.
				byte[] buffer = new byte[10 * 1024];
				int len = 0;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = inputStream.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				bos.close();
				byte[] data = bos.toByteArray();
				// 保存到本地缓存并回调
				if (ImageNetWorkHanlder.this.callback != null) {
					// Uses the same naming rule as Loading(), so a later Loading() finds this
					// file.
					String saveName =  QuateRiaConfig.CacheImageDir + ImageURL.
							substring(ImageURL.lastIndexOf("/") + 1, ImageURL.length());
					// Saving happens before the callback is called.
					FileUtils.saveBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), saveName);
					ImageNetWorkHanlder.this.callback.onImageComplete(data);
				}
			} catch (Exception e) {
				// On any network, decode or save failure the trace is only printed; the callback
				// is not called and the view keeps its old image.
				e.printStackTrace();
			}

		}
	}

	
	/**
	 * 获取Image的Callback
	 * @return
	 */
	public NetWorkImageCallback getCallback() {
		return callback;
	}
	/**
	 * 改写Image的Callback
	 */
	public void setCallback(NetWorkImageCallback callback) {
		this.callback = callback;
	}
	/**
	 * 网络图获取完成之后回调<br/>
	 */
	public interface NetWorkImageCallback {
		public abstract void onImageComplete(byte[] data);
	}

}
