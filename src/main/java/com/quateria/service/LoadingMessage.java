/*
 * Fetches a video or voice file to a local path and reports through a Handler. LoadingData sends
 * the completion message at once when the target file already exists. Otherwise it starts a thread
 * that streams the URL into target plus ".part", renames that file to target at end of stream and
 * then sends the completion message. The canceled flag is shared between that thread and callers:
 * setCanceled(true) stops the loop, and the thread also sets the flag itself after finishing.
 */
package com.quateria.service;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadingMessage {
	
	/**
	 * Data types passed in as DATA_TYPE; any other value makes LoadingData send nothing and
	 * download nothing.
	 */
	public final static int IS_VIDEO = 1;//视频
	public final static int IS_VOICE = 2;//声音
	/**
	 * Handler what values for completion; progress updates on the video path use what 1.
	 */
	public final static int LOADING_VOICE_COMPLETE = 5;
	public final static int LOADING_VIDEO_COMPLETE = 6;
	
	private String httpUrl;
	private String target;
	private int progress;//进度当前的数值
	/**
	 * Lowest percentage that triggers the next progress message; it starts at 0 and is not reset
	 * when a download restarts.
	 */
	private int lastRate;
	private boolean canceled;
	private Handler mHandler;
	private int MSGDATA_TYPE;



	public LoadingMessage(Handler msgHandler,String httpUrl,String target,int DATA_TYPE){
		this.httpUrl = httpUrl;
		progress = 0;
		lastRate = 0;
		// 设置下载状态：没有被取消
		canceled = false;
		this.MSGDATA_TYPE = DATA_TYPE;//消息类型：1、视频 2、声音
		this.mHandler = msgHandler;
		this.target = target;
	}
	
	/**
	 * synchronized covers only the existence check and the thread start; the download itself runs
	 * outside the lock.
	 */
	public synchronized void LoadingData(){
		File targetFile = new File(target);
		if(targetFile.exists()){//本地存在文件
			System.out.println("local loading data!+++"+target);
				// The completion message is sent synchronously from the calling thread, with no
				// progress messages.
				Message msg = mHandler.obtainMessage();
					switch(MSGDATA_TYPE){
					case IS_VIDEO:
						msg.what = LOADING_VIDEO_COMPLETE;//消息目的
						// 发送消息给主程序
						mHandler.sendMessage(msg);
						break;
					case IS_VOICE:
						msg.what = LOADING_VOICE_COMPLETE;//消息目的
						// 发送消息给主程序
						mHandler.sendMessage(msg);
						break;
					}
		}else{
		// 动态请求数据
		new Thread(new Runnable() {
		@Override
			public void run() {
				// 打开网络输入流
				switch(MSGDATA_TYPE){
				case IS_VIDEO://视频
					try {
						URL url = new URL(httpUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.connect();
						// 获取下载数据的总长度
						int length = conn.getContentLength();
						
						// 创建输入流
						InputStream is = conn.getInputStream();
		
						File targetFile = new File(target);
						// Data goes to a .part file first, so target exists only after a download
						// reaches end of stream; a canceled or failed download leaves the .part
						// file behind.
						File partFile = new File(target + ".part");
						FileOutputStream fos = new FileOutputStream(partFile);
						int count = 0;  //已下载的数据长度 
						byte[] buf = new byte[1024];//创建缓冲区
						progress = 0;
							// 循环读取数据
							while (true) {
								int numread = is.read(buf);
								count += numread;
								// 计算当前下载的百分比，并经由Handler传出
								progress = (int) (((float) count / length) * 100);
								
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								msg.arg1 = progress;
							 //更新进度
								if (progress >= lastRate) {
									mHandler.sendMessage(msg);
									lastRate = progress + 1;
								}
								// read returns -1 at end of stream, which ends the loop after
								// renaming the file and sending LOADING_VIDEO_COMPLETE.
								if(numread <= 0){
									fos.close();
									partFile.renameTo(targetFile);
									msg.what = LOADING_VIDEO_COMPLETE;
									mHandler.sendMessage(msg);//当网上下载完毕发送消息。
									// Because canceled is set after success, isCanceled also
									// reports true for a finished download.
									canceled = true;
									break;
								}else{
									fos.write(buf,0,numread);//文件写操作
								}
								// Checked after each write, so setCanceled(true) from another
								// thread stops the loop within one more 1024-byte read.
								if (canceled) {
									break;
								}
							}
							fos.close();
							is.close();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// The voice path mirrors the video path but sends no progress messages, only
				// LOADING_VOICE_COMPLETE.
				case IS_VOICE://声音
					try {
					URL url = new URL(httpUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取下载数据的总长度
					@SuppressWarnings("unused")
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();
		
					File targetFile = new File(target);
					File partFile = new File(target + ".part");
					FileOutputStream fos = new FileOutputStream(partFile);
					byte[] buf = new byte[1024];//创建缓冲区
					// 循环读取数据
					while (true) {
						int numread = is.read(buf);
						
						Message msg = mHandler.obtainMessage();
						if(numread <= 0){
							fos.close();
							partFile.renameTo(targetFile);
							msg.what = LOADING_VOICE_COMPLETE;
							mHandler.sendMessage(msg);//当网上下载完毕发送消息。
							canceled = true;
							break;
						}else{
							fos.write(buf,0,numread);//文件写操作
						}
						if (canceled) {
							break;
						}
					}
					fos.close();
					is.close();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
					}
			}
		}).start();
	}
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
