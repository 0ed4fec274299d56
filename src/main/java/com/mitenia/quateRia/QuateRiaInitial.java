/*
 * Makes sure the message, image, video and icon cache directories named in QuateRiaConfig exist,
 * creating any that are missing along with their parent directories.
 */
package com.mitenia.quateRia;

import android.content.Context;

import java.io.File;

public class QuateRiaInitial {
	private Context mcontext=null;

	//构造函数
	public QuateRiaInitial(Context context){
		mcontext=context;
	}
	
	//检测本地存储目录是否存在，不存在则创建目录
	public static void initialCacheDir(){
		File F1=new File(QuateRiaConfig.CacheDir);											//消息缓存目录
		File F2=new File(QuateRiaConfig.CacheImageDir);									//图片缓存目录
		File F3=new File(QuateRiaConfig.CacheVideoDir);									//视频缓存目录
		File F4=new File(QuateRiaConfig.CacheIconDir);										//头像缓存目录
		// Each directory is checked on its own, so one that already exists does not stop the
		// others from being created.
		if(!F1.exists()){F1.mkdirs();}
		if(!F2.exists()){F2.mkdirs();}
		if(!F3.exists()){F3.mkdirs();}
		if(!F4.exists()){F4.mkdirs();}
	}
	
	//检测本地存储目录是否存在，不存在则创建目录
	public static void initialCacheDir(String UserId){
		File F1=new File(QuateRiaConfig.CacheDir);											//消息缓存目录
		File F2=new File(QuateRiaConfig.CacheImageDir);									//图片缓存目录
		File F3=new File(QuateRiaConfig.CacheVideoDir);									//视频缓存目录
		File F4=new File(QuateRiaConfig.CacheIconDir);										//头像缓存目录
		if(!F1.exists()){F1.mkdirs();}
		if(!F2.exists()){F2.mkdirs();}
		if(!F3.exists()){F3.mkdirs();}
		if(!F4.exists()){F4.mkdirs();}
	}
}
