package com.mitenia.quateRia;

import android.graphics.Bitmap;

import brideno.DateTime;

/**
 **************************************************************************************************
 *@disc 聊天信息记录类：包括：用户昵称，头像，发送方向，消息类型，信息内容
 **************************************************************************************************
 */
public class QuateRiaMessages {
	private int MessageDirection=1;//消息方向-0：发送方；1：接收方；-1：未定义
	private int MessageType=1;	   //消息类型-0：WELCOM；1：文字；2：语音；3：图片；4：视频（视频加密信息传送，空口加密，打开密码）
	private long userid=0l;		   //发送和接受用户ID号
	private String datetime=null;  //消息发送时间，该时间为消息接收时间 
	
	private Bitmap bitmap=null;			//显示的头像，发送方默认应该为用户自己的头像，另一方为navi_main.xml头像
	private String uname=null;			//头像ID或者是URL，发送方默认应该为用户自己的头像，另一方为navi_main.xml
	/**
	 * No constructor sets portraitPath; it is filled only through setPortraitPath.
	 */
	private String portraitPath=null;	//用户头像路径
	
	/*--------------------------------------------------------------------------------------
	 *@disc  VideoInfo int[0-4]->{VideoLength,VideoWidth,VideoHeight,CoverImgWidth,CoverImgHeight}
	 *用户头像信息：头像ID 或者内存地址
	*/
	private int[] videoInfo=null;				
	private String videoPath=null;
	private Byte[] videoData=null;
	
	private Bitmap VideoCoverBitmap=null;
	/**
	 * No constructor sets VideoCoverPath; only the setter does.
	 */
	private String VideoCoverPath=null;
	/**
	 * Field initialisers run in order while bitmap is still null, so gifDrawable starts null and
	 * does not follow later bitmap changes.
	 */
	private Bitmap gifDrawable=bitmap;//GifDrawable
	
	/*--------------------------------------------------------------------------------------
	 *@disc: 以下各个成分的内容根据消息类型在运行时获取，具体应该放到哪一部分执行。
	 *@param: (1):Text 
	 *		  (2）:Voice
	 *		  (3):ImgMssage
	 *		  (4):Video
	 * Input： 1：	Text	
	 * 		   2： VoicePath
	 * 		   3： ImagePath
	 * 		   4： Video->[imagepath,0/1(sucessed/failed) ,public key,private(RSA) key]
	*/
	private String txtMssage=null;
	private String voicePath=null;
	private long voicetime=0l;
	//是否为新消息
	private boolean isnew=true;
	/**
	 * isnew starts true for every constructor; only setIsnew clears it.
	 */
	private String imagePath=null;
	
	/*
	 *@disc 终端显示的渲染 Layout：0：文字消息；1：语音消息；2：图片消息；3：视频消息 
	*/
	private int LayoutType=0;

	//1>文字信息
	public QuateRiaMessages(long userid,String uname,String portraitpath,int direction,int type,String txtmsg,String ImagePath,String VideoPath,String VoicePath,int layout){
		MessageDirection =direction;
		MessageType =type;
		this.userid=userid;				//传输用户ID号码
		this.uname=uname;
		this.imagePath=ImagePath;
		this.videoPath=VideoPath;
		this.voicePath=VoicePath;
		LayoutType=layout;//layout
		txtMssage=txtmsg;
		
		// Every constructor stamps datetime at creation; none takes a time from the caller.
		datetime= DateTime.getDataTime();
	}
	//2> 图片/Gif 信息
	public QuateRiaMessages(long userid,String uname,Bitmap bm,int direction,int type,int layout){
		MessageDirection =direction;
		MessageType =type;
		this.userid=userid;
		this.uname=uname;
		this.bitmap=bm;
		LayoutType=layout;//layout
		datetime= DateTime.getDataTime();
	}
	//3>语音
	public QuateRiaMessages(long userid,String uname,String voicepath,long time,int direction,int type,int layout){
		System.out.println("================== new voice =======================");
		MessageDirection =direction;
		MessageType =type;
		this.userid=userid;
		this.uname=uname;
		voicePath=voicepath;
		voicetime=time;
		LayoutType=layout;//layout
		datetime= DateTime.getDataTime();
	}
	
	//4>视频信息
	public QuateRiaMessages(long userid,String uname,String VideoPath,int[] VideoInfo,Bitmap VideoCoverBitmap,int direction,int type,int layout){
		MessageDirection =direction;
		MessageType =type;
		this.userid=userid;
		this.uname=uname;
		videoPath=VideoPath;
		videoInfo=VideoInfo;
		this.VideoCoverBitmap=VideoCoverBitmap;//内存读取，还需要根据地址写视频
		LayoutType=layout;//layout
		datetime= DateTime.getDataTime();
	}
	
	/**
	 * @return the videoInfo
	 */
	public int[] getVideoInfo() {
		// Returns the stored array itself, not a copy.
		return videoInfo;
	}

	/**
	 * @param videoInfo the videoInfo to set
	 */
	public void setVideoInfo(int[] videoInfo) {
		this.videoInfo = videoInfo;
	}

	/**
	 * @return the videoCoverBitmap
	 */
	public Bitmap getVideoCoverBitmap() {
		return VideoCoverBitmap;
	}

	/**
	 * @param videoCoverBitmap the videoCoverBitmap to set
	 */
	public void setVideoCoverBitmap(Bitmap videoCoverBitmap) {
		VideoCoverBitmap = videoCoverBitmap;
	}

	/**
	 * @return the videoCoverPath
	 */
	public String getVideoCoverPath() {
		return VideoCoverPath;
	}

	/**
	 * @param videoCoverPath the videoCoverPath to set
	 */
	public void setVideoCoverPath(String videoCoverPath) {
		VideoCoverPath = videoCoverPath;
	}

	/**
	 * @return the voicetime
	 */
	public long getVoicetime() {
		return voicetime;
	}

	/**
	 * @param voicetime the voicetime to set
	 */
	public void setVoicetime(long voicetime) {
		this.voicetime = voicetime;
	}

	/**
	 * @return the isnew
	 */
	public boolean isIsnew() {
		return isnew;
	}

	/**
	 * @param isnew the isnew to set
	 */
	public void setIsnew(boolean isnew) {
		this.isnew = isnew;
	}

	/**
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @param bitmap the bitmap to set
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @return the datatime
	 */
	public String getDatetime() {
		return datetime;
	}

	/**
	 * @param datatime the datatime to set
	 */
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}


	/**
	 * @param gifDrawable the gifDrawable to set
	 */
	public void setGifDrawable(Bitmap gifDrawable) {
		this.gifDrawable = gifDrawable;
	}

	/**
	 * @return the messageDirection
	 */
	public int getMessageDirection() {
		return MessageDirection;
	}

	/**
	 * @param messageDirection the messageDirection to set
	 */
	public void setMessageDirection(int messageDirection) {
		MessageDirection = messageDirection;
	}

	/**
	 * @return the messageType
	 */
	public int getMessageType() {
		return MessageType;
	}

	/**
	 * @return the gifDrawable
	 */
	public Bitmap getGifDrawable() {
		return gifDrawable;
	}

	/**
	 * @param messageType the messageType to set
	 */
	public void setMessageType(int messageType) {
		MessageType = messageType;
	}

	/**
	 * @return the userid
	 */
	public long getUserid() {
		return userid;
	}

	/**
	 * @param userid the userid to set
	 */
	public void setUserid(long userid) {
		this.userid = userid;
	}

	/**
	 * @return the uname
	 */
	public String getUname() {
		return uname;
	}

	/**
	 * @param uname the uname to set
	 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/**
	 * @return the txtmssage
	 */
	public String getTxtMssage() {
		return txtMssage;
	}

	/**
	 * @param txtmssage the txtmssage to set
	 */
	public void setTxtMssage(String txtMssage) {
		this.txtMssage = txtMssage;
	}

	/**
	 * @return the voicePath
	 */
	public String getVoicePath() {
		return voicePath;
	}

	/**
	 * @param voicePath the voicePath to set
	 */
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	/**
	 * @return the videoPath
	 */
	public String getVideoPath() {
		return videoPath;
	}

	/**
	 * @param videoPath the videoPath to set
	 */
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @param imagePath the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * @return the portraitPath
	 */
	public String getPortraitPath() {
		return portraitPath;
	}

	/**
	 * @param portraitPath the portraitPath to set
	 */
	public void setPortraitPath(String portraitPath) {
		this.portraitPath = portraitPath;
	}

	/**
	 * @return the layoutType
	 */
	public int getLayoutType() {
		return LayoutType;
	}

	/**
	 * @param layoutType the layoutType to set
	 */
	public void setLayoutType(int layoutType) {
		LayoutType = layoutType;
	}
}
