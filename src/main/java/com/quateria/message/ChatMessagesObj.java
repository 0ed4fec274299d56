/*
 * Keeps one conversation's chat messages in an XML file and moves them between that file and an
 * ArrayList of ChatMessage supplied by the caller. The constructor settles the file path and, if
 * the file is missing, seeds it with an empty root element so later reads find a parseable
 * document. domSaveFlushToXmlDataFile rewrites the whole file from the list, one Message element
 * per entry. readPullElementsByRoot streams the file back and appends each rebuilt message to that
 * same list. The list is shared by reference, so both directions act on whatever the caller passed
 * in, and reading never clears it first.
 */
package com.quateria.message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.mitenia.quateRia.QuateRiaConfig;

/**
功能：聊天消息类，该类负责聊天消息管理，读写消息
 */
public class ChatMessagesObj {
	/**
	 * List supplied by the caller and kept by reference, not copied; saves read from it and loads
	 * append to it.
	 */
	private ArrayList<ChatMessage> chatMessagesList;
	private ChatMessage TempChatMessages;
	/**
	 * Message under construction while parsing: created at a Message start tag, filled by the
	 * field tags inside it, and appended at the Message end tag.
	 */
	private ChatMessage TempMessage=null;
	private String newUserTag=null;
	private int lastNo=0;
	private String UserId;
	private String FriendId;
	/**
	 * Full path of the XML data file, either given to the constructor or built from the data
	 * directory, user id and friend id.
	 */
	private String DataFileName;

	/**
	 * A null DataFileFullPath selects the default location; for example userId "u1" and friendId
	 * "f9" give QuateRiaDataDir/u1/DataChats/f9, and the DataChats directory is created first so
	 * the FileWriter below can open the file. I/O failures are only printed, so the object is
	 * still built even when the file could not be created.
	 */
	public ChatMessagesObj(ArrayList<ChatMessage> ChatMessages,String userId,String friendId,String DataFileFullPath) {
		this.UserId=userId;
		this.FriendId=friendId;
		this.chatMessagesList=ChatMessages;
		try {
			DataFileName=DataFileFullPath;
			if(DataFileFullPath==null)
			{
				DataFileName=QuateRiaConfig.QuateRiaDataDir+"/"+UserId+"/DataChats/"+FriendId;
				File CacheDir=new File(QuateRiaConfig.QuateRiaDataDir+"/"+UserId+"/DataChats/");
				if(!CacheDir.exists())
				{
					CacheDir.mkdirs();
				}
			}
			File _DataUsersChatMessages=new File(DataFileName);
			if(!_DataUsersChatMessages.exists())
			{// 不存在数据并创建数据文件头部
				// An existing file is left untouched; only a missing one gets the bare root
				// element, the same content a save of an empty list writes.
				String XMLHead="<root></root>";
				FileWriter fwriteWriter = new FileWriter(DataFileName, false);
				fwriteWriter.write(XMLHead, 0, XMLHead.length());
				fwriteWriter.flush();
				fwriteWriter.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	功能：使用XML-DOM方式更新数据到XML文件中
	返回值：成功：true，失败：false
	 */
	public boolean domSaveFlushToXmlDataFile()
	{
		// An empty list skips the DOM work and overwrites the file with just the root element, so
		// a save after all messages are gone still leaves a readable file.
		if(this.chatMessagesList.size()==0)
		{// 消息为空
			try {
				// 准备目录转入文件路径 <始>
				File CacheDir=new File(QuateRiaConfig.QuateRiaDataDir+"/"+UserId);
				if(!CacheDir.exists())
				{
					CacheDir.mkdirs();
				}// 准备目录转入文件路径 <终>
				String XMLHead="<root></root>";
				FileWriter fwriteWriter = new FileWriter(this.DataFileName, false);
				fwriteWriter.write(XMLHead, 0, XMLHead.length());
				fwriteWriter.flush();
				fwriteWriter.close();
				return true;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return false;
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
		}else
		{// 消息存在,写入
			// The document is built and serialised in memory, and the file is opened only after
			// that succeeds, so a DOM or transformer exception returns false before the old file
			// is truncated.
			try {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				// Create a new document.
				Document doc = docBuilder.newDocument();
				// Create root element.
				Element rootNode = doc.createElement("root");
				doc.appendChild(rootNode);
				// 定义元素节点
				for(int i=0;i<this.chatMessagesList.size();i++)
				{
					Element eleMessageNode=doc.createElement("Message");
					// The id attribute mirrors MsgId; readPullElementsByRoot ignores it and takes
					// the id from the MsgId child element.
					eleMessageNode.setAttribute("id", ""+this.chatMessagesList.get(i).getMsgId());
					rootNode.appendChild(eleMessageNode);
					// 写MsgId
					Element eleMsgId=doc.createElement("MsgId");
					Node nodeMsgId=doc.createTextNode(""+this.chatMessagesList.get(i).getMsgId());
					eleMsgId.appendChild(nodeMsgId);
					eleMessageNode.appendChild(eleMsgId);
					// 写subject
					Element elesubject=doc.createElement("subject");
					Node nodesubject=doc.createTextNode(this.chatMessagesList.get(i).getSubject());
					elesubject.appendChild(nodesubject);
					eleMessageNode.appendChild(elesubject);
					// 写content
					Element elecontent=doc.createElement("content");
					Node nodecontent=doc.createTextNode(this.chatMessagesList.get(i).getContent());
					elecontent.appendChild(nodecontent);
					eleMessageNode.appendChild(elecontent);
					// 写sender
					Element elesender=doc.createElement("sender");
					Node nodesender=doc.createTextNode(""+this.chatMessagesList.get(i).getSender());
					elesender.appendChild(nodesender);
					eleMessageNode.appendChild(elesender);
					// 写receiver
					Element elereceiver=doc.createElement("receiver");
					Node nodereceiver=doc.createTextNode(""+this.chatMessagesList.get(i).getReceiver());
					elereceiver.appendChild(nodereceiver);
					eleMessageNode.appendChild(elereceiver);
	
					// 写MsgType
					Element eleMsgType=doc.createElement("MsgType");
					Node nodeMsgType=doc.createTextNode(""+this.chatMessagesList.get(i).getMsgType());
					eleMsgType.appendChild(nodeMsgType);
					eleMessageNode.appendChild(eleMsgType);
					// 写Utype
					Element eleUType=doc.createElement("Utype");
					Node nodeUType=doc.createTextNode(""+this.chatMessagesList.get(i).getUtype());
					eleUType.appendChild(nodeUType);
					eleMessageNode.appendChild(eleUType);
					// 写potrait
					Element elepotrait=doc.createElement("potrait");
					// The portrait is always stored as empty text, whatever the message holds, and
					// the reader sets it back to an empty string.
					String potrait="";
					Node nodepotrait=doc.createTextNode(""+potrait);
					elepotrait.appendChild(nodepotrait);
					eleMessageNode.appendChild(elepotrait);
					// 写datetime
					Element eledatetime=doc.createElement("datetime");
					Node nodedatetime=doc.createTextNode(this.chatMessagesList.get(i).getDatetime());
					eledatetime.appendChild(nodedatetime);
					eleMessageNode.appendChild(eledatetime);
					// 写isRead
					Element eleisRead=doc.createElement("isRead");
					Node nodeisRead=doc.createTextNode(""+this.chatMessagesList.get(i).getIsRead());
					eleisRead.appendChild(nodeisRead);
					eleMessageNode.appendChild(eleisRead);
				}
				
				// No indentation and no XML declaration, so a saved file starts directly with
				// <root>, like the seeded empty file.
				Properties properties = new java.util.Properties();
		        properties.setProperty ("indent", "no"); 
		        properties.setProperty ("media-type", "xml");
		        properties.setProperty ("version", "1.0");
		        properties.setProperty ("encoding", "utf-8");
		        properties.setProperty ("method", "xml");
		        properties.setProperty ("omit-xml-declaration", "yes"); // 是否输出xml定义语句  
		        Transformer  transformer = TransformerFactory.newInstance().newTransformer();
		        transformer.setOutputProperties (properties);
				// Serialises from the document element into an in-memory buffer, then writes the
				// resulting string over the file in one FileWriter pass.
				DOMSource domSource = new DOMSource(doc.getDocumentElement()); 
				OutputStream output = new ByteArrayOutputStream();  
				StreamResult streamResult = new StreamResult(output); 
				transformer.transform(domSource, streamResult);  
				String xmlWriter = output.toString();
				FileWriter fwriteWriter = new FileWriter(this.DataFileName, false);
				fwriteWriter.write(xmlWriter, 0, xmlWriter.length());
				fwriteWriter.flush();
				fwriteWriter.close();
				return true;
			} catch (DOMException e) {
				e.printStackTrace();
				return false;
			} catch (TransformerFactoryConfigurationError e2) {
				e2.printStackTrace();
				return false;
			} catch (TransformerConfigurationException e2) {
				e2.printStackTrace();
				return false;
			} catch (TransformerException e2) {
				e2.printStackTrace();
				return false;
			} catch (Exception e2) {
				// This broad catch turns any other exception, including ones raised by the message
				// getters, into a false result.
				e2.printStackTrace();
				return false;
			}			
		}
	}
	/**
	功能：使用Pull-XML方式读取XML数据文件，并把读取到的数据追加到加入chatMessagesList聊天数据集合中
	返回值：成功：true，失败：false
	 */
	public boolean readPullElementsByRoot()
	{
		// Parsing appends to chatMessagesList without clearing it, so calling this twice on the
		// same list adds every stored message twice. A missing file or malformed XML prints the
		// exception and returns false, and any messages appended before the failure stay in the
		// list.
		try
		{
			// 必须使用XmlPullParserFactory工厂来生产解析器，不能直接new出XmlPullParser。
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// The file is decoded as UTF-8, the same encoding named in the save properties.
			parser.setInput(new FileInputStream(this.DataFileName),"utf-8");// 设置输入流 并指明编码方式 
			int eventType = parser.getEventType();   // 获得事件类型 
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:// 开始元素事件 
						// Field tags are handled only after a Message start tag has created
						// TempMessage; a field element outside a Message would find it null.
						if ("Message".equals(parser.getName()))
						{// 数据
							this.TempMessage=new ChatMessage();
						}else
						{
							if ("MsgId".equals(parser.getName()))
							{// MsgId
								// nextText() consumes the element's text and moves to its end tag.
								// A non-numeric MsgId makes Long.parseLong throw
								// NumberFormatException, which none of the catch clauses below
								// handle, so it reaches the caller.
								this.TempMessage.setMsgId(Long.parseLong(parser.nextText()));
							}
							if ("subject".equals(parser.getName()))
							{// subject
								this.TempMessage.setSubject(parser.nextText());
							}
							if ("content".equals(parser.getName()))
							{// content
								this.TempMessage.setContent(parser.nextText());
							}
							if ("sender".equals(parser.getName()))
							{// sender
								this.TempMessage.setSender(parser.nextText());
							}
							if ("receiver".equals(parser.getName()))
							{// receiver
								this.TempMessage.setReceiver(parser.nextText());
							}
	
							if ("MsgType".equals(parser.getName()))
							{// MsgType
								this.TempMessage.setMsgType(Integer.parseInt(parser.nextText()));
							}
							if ("Utype".equals(parser.getName()))
							{// Utype
								this.TempMessage.setUtype(Integer.parseInt(parser.nextText()));
							}
							if ("potrait".equals(parser.getName()))
							{// potrait
								this.TempMessage.setPotrait("");
							}
							if ("datetime".equals(parser.getName()))
							{// datetime
								this.TempMessage.setDatetime(parser.nextText());
							}
							if ("isRead".equals(parser.getName()))
							{// isRead
								this.TempMessage.setIsRead(Integer.parseInt(parser.nextText()));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (newUserTag!=null&&newUserTag.equals(parser.getName()))
						{// 在检测到新用户标记结束标签，并已经把该用户的数据全部读取到，就把数据加入到chatMessagesList中 
							// 一个用户数据读取完毕，加入到集合对象中
							this.chatMessagesList.add(this.TempChatMessages);
							TempMessage=null;// 释放临时消息
						}else if ("Message".equals(parser.getName()))
						{// 记录读取完
							// Each finished Message is appended in file order, so after loading
							// the list keeps the order in which the messages were saved.
							chatMessagesList.add(TempMessage);
						}
						break;
				}
				// next() advances to the following event; the loop ends at END_DOCUMENT, and
				// events other than start and end tags, such as text, fall through the switch.
				eventType = parser.next();  // 获得下一个事件类型 
			}
		}catch (XmlPullParserException e){
			
			e.printStackTrace();
			return false;
		}catch (FileNotFoundException e){
			e.printStackTrace();
			return false;
		}catch (IOException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
