/*
 * Loads an image into an ImageView, first from a local icon cache and otherwise over HTTP. A cache
 * hit is decoded and set at once on the calling thread. A miss starts a background thread that
 * downloads the bytes, writes the decoded bitmap to the cache, and passes the bytes to the
 * callback. The default callback sends them in a Bundle to a Handler on the constructor's thread,
 * which decodes them into the view. The download thread is created once, so one instance can start
 * it only once.
 */
package com.mitenia.brideno;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.mitenia.photo.util.FileUtils3;
import com.mitenia.quateRia.ParseFdfsImageAddr;
import brideno.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageNetWorkHanlder {
	private NetWorkImageCallback callback=null;
	private Handler HandlerForNetWorkImage=null;
	private LoadingImageNetwork LoadingThead=null;
	private String ImageURL=null;
	private ImageView portrait=null;
	@SuppressLint("HandlerLeak")
	public ImageNetWorkHanlder(String ImageURL,ImageView View){
		this.ImageURL=ImageURL;
		portrait=View;
		LoadingThead=new LoadingImageNetwork();
		// Reads the bytes under the key "Bitmap", the same key the default callback writes.
		HandlerForNetWorkImage=new Handler(){
		 	@Override
	    	public void handleMessage(Message msg) {
		 		 Bundle B=msg.getData();
		 		 byte[] BitmapByteArray=B.getByteArray("Bitmap");
		 		if(portrait!=null)
		 			portrait.setImageBitmap(BitmapFactory.decodeByteArray(BitmapByteArray , 0, BitmapByteArray.length) );
	    	} 
		 };
		 
		 callback=new NetWorkImageCallback(){
		 	@Override
			public void onImageComplete(byte[] bm) {
		 		Message msg=new Message();
		 		Bundle B=new Bundle();
		 		B.putByteArray("Bitmap", bm);
		 		msg.setData(B);
		 		HandlerForNetWorkImage.sendMessage(msg);
			}
	    };
	}
	public void Loading(){
		// cached icons are stored under the file name taken from the URL
		String cacheimage= QuateRiaConfig.CacheIconDir+ImageURL.substring(ImageURL.lastIndexOf("/")+1);
		 if(FileUtils.FileIsExists(cacheimage)){
			 System.out.println("Loading image from cacheIMAGE="+cacheimage
					                          +"\nImageURL="+ImageURL+"\nparseURL="+ImageURL.lastIndexOf("/"));
			 setImage(FileUtils.readImageByPath(cacheimage));
		 }else{
			 System.out.println("Loading image from www="+ImageURL); 
			 LoadingThead.start();
		 }
	}
	private class LoadingImageNetwork extends Thread{
		@Override
		public void run() {
			 try {
		            URL url = new URL(ImageURL);
		            HttpURLConnection conn =(HttpURLConnection) url.openConnection();
		            conn.setRequestMethod("GET");
		            // Only a read timeout of 30000 ms is set; caching is turned off so each
		            // download goes to the server.
		            conn.setReadTimeout(30000);
		 
		            conn.setUseCaches(false); 

		            InputStream inputStream = conn.getInputStream();
		            byte[] buffer=new byte[10240];
		            int len=0;
		            ByteArrayOutputStream bos=new ByteArrayOutputStream();
		            // Reads in 10240-byte chunks and keeps the whole image in memory before
		            // decoding.
		            while ((len=inputStream.read(buffer))!=-1) {
		                bos.write(buffer, 0, len);
		            }
		            bos.close();
		            byte[] data = bos.toByteArray();
		            // With no callback set, the downloaded bytes are dropped and nothing is
		            // cached.
		            if(callback!=null){
		            	 String name=ImageURL.substring(ImageURL.lastIndexOf("/")+1, ImageURL.length());
		            	 // parseURL2ImageName is used only in this log line; the cache file name
		            	 // comes from the last path segment.
		            	 System.out.println("NetWorkImage="+QuateRiaConfig.CacheIconDir+"" +
		            	 		ParseFdfsImageAddr.parseURL2ImageName(ImageURL));
		            	FileUtils3.saveBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), QuateRiaConfig.CacheIconDir+name);
		            	callback.onImageComplete(data);
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		}	 
	}
	private void setImage(Bitmap bm) {
		portrait.setImageBitmap(bm);	
	}
	public interface NetWorkImageCallback{
        public void onImageComplete(byte[] bm);	
    }
	public NetWorkImageCallback getCallback() {
			return callback;
		}
	/**
	 * Replacing the default callback also bypasses the Handler, so the replacement must update the
	 * view itself, and it runs on the download thread.
	 */
	public void setCallback(NetWorkImageCallback callback) {
			this.callback = callback;
		}
	
}
