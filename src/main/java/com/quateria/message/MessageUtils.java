/*
 * Persists chat messages as XML fragments into per-user data files and offers string escaping
 * helpers. Write2DataFile and Write2NotifyDataFile build a Message element from a ChatMessage,
 * pick the target file name and pass it to WriteData2File. WriteData2File creates the file as an
 * empty root element if needed and splices the fragment in just before the closing tag. The splice
 * reads the file tail into memory, overwrites from the insertion point with the new bytes, then
 * writes the old tail back after them. WriteData2File is static synchronized, so writes through it
 * from threads of this process run one at a time.
 */
package com.quateria.message;

import static com.mitenia.quateRia.QuateRiaConfig.QuateRiaDataDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MessageUtils {
	/**
	 * Replaces "&" first so that entities produced by the later replacements are not escaped a
	 * second time; backslashes are doubled rather than turned into an entity, e.g. a\b becomes
	 * a\\b.
	 */
	public static String MsgEntity(String txtMessage){
		return txtMessage.replaceAll("&", "&amp;").replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "&quot;")
				.replaceAll("'", "&apos;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;");
	}
	/**
	 * Reverses the entity replacements, decoding "&amp;" last so that text like "&amp;lt;" becomes
	 * "&lt;" and not "<"; doubled backslashes are left as they are.
	 */
	public static String MsgUnentity(String txtMessage){
		return txtMessage
				.replaceAll("&gt;", ">")
				.replaceAll("&lt;", "<")
				.replaceAll("&apos;", "'")
				.replaceAll("&quot;", "\"")
				.replaceAll("&amp;", "&");
	}
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test; the separator is appended so that a sibling directory such as "DataChats2" does not
	 * match "DataChats".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	/**
	 * Inserts Content into a file and returns true on success, or false on an IO error or when the
	 * built path falls outside the user's DataChats directory. With _IS_PATH false,
	 * FriendId_Or_Path is a file name under that directory; otherwise it is used as the path
	 * itself. write_positon is a byte offset from the start when _IS_START_HEAD is true and from
	 * the end otherwise.
	 */
	protected static synchronized boolean WriteData2File(String UserId,
			String FriendId_Or_Path, int write_positon, String Content,
			boolean _IS_START_HEAD, boolean _IS_PATH) {
		String _Message = Content;
		
  		System.out.println("车囧消息写入:UserId="+UserId+"FriendId"+FriendId_Or_Path+"======>"+Content);
  		boolean success = false;
  		String DataFileName =FriendId_Or_Path;
		try {
			if(!_IS_PATH){
				//发送消息写
				DataFileName = QuateRiaDataDir + UserId + "/DataChats/" + FriendId_Or_Path;
	  			// 判断是否有UserId目录
	  			File CacheDir = new File(
	  					QuateRiaDataDir + UserId + "/DataChats/");
	  			if (!CacheDir.exists()) {
	  				CacheDir.mkdirs();
	  			}
	  			// A name that resolves outside DataChats is rejected here, before any file is
	  			// created or written.
	  			if (!isInsideDir(CacheDir, new File(DataFileName))) {
	  				return false;
	  			}
			}
  			File _DataFileUsersChatList = new File(DataFileName);
  			// A new file gets "<root></root>", 13 bytes, so an offset of 7 counted from the end
  			// lands right before "</root>".
  			if (!_DataFileUsersChatList.exists()) {
  				// 如果不存在文件
  				String XMLHead = "<root></root>";
  				FileWriter fwriteWriter = new FileWriter(
  						DataFileName, false);
  				fwriteWriter.write(XMLHead, 0, XMLHead.length());
  				fwriteWriter.flush();
  				fwriteWriter.close();
  			}
  			RandomAccessFile raf = new RandomAccessFile(DataFileName, "rw");
  			
  			int StartByte = write_positon;
  			// Example: a fresh 13-byte file with offset 7 gives StartByte 6, the index where
  			// "</root>" begins.
  			if(_IS_START_HEAD == false){StartByte = (int)(raf.length()-StartByte);}
  			
            // Everything from StartByte to the end, 7 bytes in the example, is held in memory and
            // rewritten after the new content, so the whole tail must fit in an int-sized array.
            long _BuffLen = raf.length() - StartByte; 
            //写入数据
            byte[] _data = _Message.getBytes("UTF-8");
            int _MsgLen  = _data.length;
            //读取旧数据
            byte[] _data_old = new byte[(int) _BuffLen];
            
            raf.seek(StartByte);
            raf.read(_data_old, 0, (int) _BuffLen);
            
            System.out.println("随机读写文件db1  长度："+ _data.length+" 尾部："+StartByte+new String(_data_old,"UTF-8").toString());
            raf.seek(StartByte); //重新定位写文件指针
            // Writing the new bytes first and then the saved tail shifts the tail right by _MsgLen
            // bytes, leaving the closing tag at the end of the file.
            raf.write(_data,0,_MsgLen);
            System.out.println("随机读写文件FilePointer:"+raf.getFilePointer());
            raf.write(_data_old,0,_data_old.length);
  		    
            raf.close();
			
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			success =false;
		} catch (IOException e) {
			e.printStackTrace();
			success =false;
		}
		return success;
	}
  	/**
  	 * 发送的消息写入到数据文件
  	 * @param userId
  	 * @param RecvMsg
  	 * @param _txtMessage 该参数如果不空，则直接使用该值写入，否则通过RecvMsg.getContent()获取内容
  	 * ,_IS_SEND表示是否是当前用户主动发出去的消息 
  	 */
	public static void Write2DataFile(String userId,ChatMessage RecvMsg,
			String _txtMessage,int isRead,boolean _IS_SEND) {
		String txtMessage = _txtMessage;
		if (txtMessage == null)
		txtMessage =	RecvMsg.getContent();
     
      // Values are concatenated into the markup without passing through MsgEntity, so any escaping
      // must already be applied by the caller; only a null _txtMessage falls back to
      // RecvMsg.getContent().
      String NewMsg = 
				"<Message id=\"" + RecvMsg.getMsgId() + "\">"
				      + "<MsgId>" + RecvMsg.getMsgId() + "</MsgId>"
				      + "<subject>" + RecvMsg.getSubject() + "</subject>"
				      + "<content>" + txtMessage + "</content>"
				      + "<sender>" + RecvMsg.getSender() + "</sender>"
				      + "<receiver>" + RecvMsg.getReceiver() + "</receiver>"
				      + "<MsgType>" + RecvMsg.getMsgType() + "</MsgType>"
				      + "<Utype>" + RecvMsg.getUtype() + "</Utype>"
				      + "<potrait></potrait>"
				      + "<datetime>" + RecvMsg.getDatetime() + "</datetime>"
				      + "<isRead>"+isRead+"</isRead>"
				+"</Message>";
		
        // 写入数据文件
        String ChatUserId = RecvMsg.getReceiver();
        // Utype 1 is one-to-one chat: a received message (_IS_SEND false) goes to the sender's
        // file and a sent one keeps the receiver's; Utype 2 and any other value also use the
        // receiver.
        if (RecvMsg.getUtype() == 1) {// 说明是个人用户对个人用户之间聊天
            // ，取保存文件为sender的UserId
        	//判断该消息写的是自己发的消息，还是对方发过来的消息
        	if(_IS_SEND == false){
        		ChatUserId = RecvMsg.getSender();
        	}
            // 当前用户发出去的消息保存文件为receiver的UserId
        } else if (RecvMsg.getUtype() == 2) {// 群组消息直接存该数据到receiver对应的群组ID文件中就行了
        	ChatUserId = RecvMsg.getReceiver();
        }
        // Offset 7 counted from the end inserts the fragment just before "</root>", so each new
        // message is appended after the earlier ones.
        boolean success = WriteData2File(userId,ChatUserId, 7, NewMsg,false,false);
        System.out.println("发送消息:success="+success);
	}
	/**
	 * Builds the same Message fragment as Write2DataFile but always writes it to the fixed file
	 * name DataSysNotifyMsg under the user's DataChats directory, and the write's result is not
	 * returned.
	 */
	public static void Write2NotifyDataFile(String userId,ChatMessage RecvMsg,
			String _txtMessage,int isRead,boolean _IS_SEND) {
		String txtMessage = _txtMessage;
		if (txtMessage == null)
		txtMessage =	RecvMsg.getContent();
     
      String NewMsg = 
				"<Message id=\"" + RecvMsg.getMsgId() + "\">"
				      + "<MsgId>" + RecvMsg.getMsgId() + "</MsgId>"
				      + "<subject>" + RecvMsg.getSubject() + "</subject>"
				      + "<content>" + txtMessage + "</content>"
				      + "<sender>" + RecvMsg.getSender() + "</sender>"
				      + "<receiver>" + RecvMsg.getReceiver() + "</receiver>"
				      + "<MsgType>" + RecvMsg.getMsgType() + "</MsgType>"
				      + "<Utype>" + RecvMsg.getUtype() + "</Utype>"
				      + "<potrait></potrait>"
				      + "<datetime>" + RecvMsg.getDatetime() + "</datetime>"
				      + "<isRead>"+isRead+"</isRead>"
				+"</Message>";
		
        // 写入数据文件
        String ChatUserId = RecvMsg.getReceiver();
        if (RecvMsg.getUtype() == 1) {// 说明是个人用户对个人用户之间聊天
            // ，取保存文件为sender的UserId
        	//判断该消息写的是自己发的消息，还是对方发过来的消息
        	if(_IS_SEND == false){
        		ChatUserId = RecvMsg.getSender();
        	}
            // 当前用户发出去的消息保存文件为receiver的UserId
        } else if (RecvMsg.getUtype() == 2) {// 群组消息直接存该数据到receiver对应的群组ID文件中就行了
        	ChatUserId = RecvMsg.getReceiver();
        }
        System.out.println("车囧消息写入。。。");
        WriteData2File(userId,"DataSysNotifyMsg", 7, NewMsg,false,false);
	}
	
}
