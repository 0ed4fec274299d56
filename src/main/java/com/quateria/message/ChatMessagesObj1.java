/*
 * Holds a user's chat messages grouped per contact, both as a list of per-contact lists and as a
 * map from contact id to those same lists, both supplied by the caller. The constructor may seed a
 * UsersChatMessages XML file under the user's data directory. It then builds an XMLFetcher whose
 * overridden callbacks turn a contact's messages into a USER element and rebuild messages from
 * pull-parser events. WriteUsersChatMessage and RemoveUsersChatMessages change only the in-memory
 * collections and do not touch the file themselves.
 */
package com.quateria.message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
功能：聊天消息类，该类负责聊天消息管理，读写消息
 */
public class ChatMessagesObj1 {
	/**
	 * One list per contact. The same list objects are values in mapChatMessages, so a message
	 * added through one view is visible through the other.
	 */
	private ArrayList<ArrayList<ChatMessage>> chatMessagesList;
	private HashMap<String, ArrayList<ChatMessage>> mapChatMessages;
	/**
	 * Message list of the contact whose USER element is being parsed; replaced at each USER start
	 * tag.
	 */
	private ArrayList<ChatMessage> TempNewUserMessages = new ArrayList<ChatMessage>();
	private ChatMessage TempMessage=null;
	/**
	 * Tag name of the USER element being parsed, e.g. USER42, compared at end tags to tell when a
	 * contact's messages are complete.
	 */
	private String newUserTag=null;
	private XMLFetcher<ArrayList<ChatMessage>> xmlfetch;
	private String UserId;

	/**
	 * File seeding happens only when DataDirectory is null, while the fetcher below is always
	 * given QuateRiaDataDir/userId/UsersChatMessages whatever DataDirectory holds. I/O errors are
	 * printed and construction continues.
	 */
	public ChatMessagesObj1(ArrayList<ArrayList<ChatMessage>> ChatMessages,HashMap<String, ArrayList<ChatMessage>> MapChatMessages,String userId,String DataDirectory) {
		this.UserId=userId;
		this.chatMessagesList=ChatMessages;
		this.mapChatMessages=MapChatMessages;
		String XMLHead="<root></root>";
		if(DataDirectory==null)
		{
			try {
				File CacheDir=new File(QuateRiaConfig.QuateRiaDataDir+"/"+userId);
				if(!CacheDir.exists())
				{
					CacheDir.mkdirs();
				}
				File _DataUsersChatMessages=new File(QuateRiaConfig.QuateRiaDataDir+"/"+userId+"/"+"UsersChatMessages");
				if(!_DataUsersChatMessages.exists())
				{// 不存数据并创建数据文件头部
					// A missing file gets the bare root element, so a later parse has a document
					// element to start from.
					FileWriter fwriteWriter = new FileWriter(QuateRiaConfig.QuateRiaDataDir+"/"+userId+"/"+"UsersChatMessages", false);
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
		// The anonymous subclass supplies the conversion callbacks. ReadNodeElementCallBack and
		// userNode2XMLNodeCallBackByMap return null here, so only the DOM writer and the
		// pull-reader callbacks do work.
		xmlfetch=new XMLFetcher<ArrayList<ChatMessage>>(QuateRiaConfig.QuateRiaDataDir+"/"+userId+"/"+"UsersChatMessages",ChatMessages,MapChatMessages) {
			@Override
			public ArrayList<ChatMessage> ReadNodeElementCallBack(Element childNode) {
				return null;
			}
			// XML-DOM,将消息集合转换成用户节点，挂到根节点下，并返回根节点。
			@Override
			public Element userNode2XMLNodeCallBack(Document doc, ArrayList<ChatMessage> userMsgNode,String elementId) {
				// 取得跟节点
				Element rootNode=doc.getDocumentElement();
				// The doc must already have a document element, because the USER node is hung
				// under it. Each contact becomes USER plus its id, with the id repeated as the
				// only attribute; elementId 42 gives <USER42 id="42">, which the reader relies on.
				Element userNode =doc.createElement("USER"+elementId);
				userNode.setAttribute("id", elementId);
				rootNode.appendChild(userNode);
				for(int i=0;i<userMsgNode.size();i++)
				{
					System.out.println("############# 22 Message="+userMsgNode.get(i).getContent());
					Element eleMessageNode=doc.createElement("Message");
					eleMessageNode.setAttribute("id", ""+userMsgNode.get(i).getMsgId());
					userNode.appendChild(eleMessageNode);
					
					// 写MsgId
					Element eleMsgId=doc.createElement("MsgId");
					Node nodeMsgId=doc.createTextNode(""+userMsgNode.get(i).getMsgId());
					eleMsgId.appendChild(nodeMsgId);
					eleMessageNode.appendChild(eleMsgId);
					// 写subject
					Element elesubject=doc.createElement("subject");
					Node nodesubject=doc.createTextNode(userMsgNode.get(i).getSubject());
					elesubject.appendChild(nodesubject);
					eleMessageNode.appendChild(elesubject);
					// 写content
					Element elecontent=doc.createElement("content");
					Node nodecontent=doc.createTextNode(userMsgNode.get(i).getContent());
					elecontent.appendChild(nodecontent);
					eleMessageNode.appendChild(elecontent);
					// 写sender
					Element elesender=doc.createElement("sender");
					Node nodesender=doc.createTextNode(""+userMsgNode.get(i).getSender());
					elesender.appendChild(nodesender);
					eleMessageNode.appendChild(elesender);
					// 写receiver
					Element elereceiver=doc.createElement("receiver");
					Node nodereceiver=doc.createTextNode(""+userMsgNode.get(i).getReceiver());
					elereceiver.appendChild(nodereceiver);
					eleMessageNode.appendChild(elereceiver);

					System.out.println("(((sender="+userMsgNode.get(i).getSender()+")))"+" ---(((receiver="+userMsgNode.get(i).getReceiver()+")))");
					// 写MsgType
					Element eleMsgType=doc.createElement("MsgType");
					Node nodeMsgType=doc.createTextNode(""+userMsgNode.get(i).getMsgType());
					eleMsgType.appendChild(nodeMsgType);
					eleMessageNode.appendChild(eleMsgType);
					// 写Utype
					Element eleUType=doc.createElement("Utype");
					Node nodeUType=doc.createTextNode(""+userMsgNode.get(i).getUtype());
					eleUType.appendChild(nodeUType);
					eleMessageNode.appendChild(eleUType);
					// 写potrait
					Element elepotrait=doc.createElement("potrait");
					// The message's own portrait text is stored here and restored by the reader.
					Node nodepotrait=doc.createTextNode(userMsgNode.get(i).getPotrait());
					elepotrait.appendChild(nodepotrait);
					eleMessageNode.appendChild(elepotrait);
					// 写datetime
					Element eledatetime=doc.createElement("datetime");
					Node nodedatetime=doc.createTextNode(userMsgNode.get(i).getDatetime());
					eledatetime.appendChild(nodedatetime);
					eleMessageNode.appendChild(eledatetime);
					// 写isRead
					Element eleisRead=doc.createElement("isRead");
					Node nodeisRead=doc.createTextNode(""+userMsgNode.get(i).getIsRead());
					eleisRead.appendChild(nodeisRead);
					eleMessageNode.appendChild(eleisRead);
				}
				System.out.println("$$$$$$$$$$$$$$$$"+rootNode+"$$$$$$$$$$$$$$$$$$$  Document object="+doc+"$$$$$$$$$$$$$$$$$$$$$$$$$$");
				// Returns the root, which now holds this contact's USER element after any added
				// earlier to the same doc.
				return rootNode;
			}
			@Override
			public Element userNode2XMLNodeCallBackByMap(Document doc,ArrayList<ChatMessage> userMsgNode, String elementId) {
				return null;
			}

			@Override
			public void ReadNode2PullXMLNodeCallBack(XmlPullParser parser,int eventType, String elementId) {
				try {
					switch (eventType)
					{
						case XmlPullParser.START_TAG:// 开始元素事件 
							// Every element name must be at least four characters long, or
							// substring throws StringIndexOutOfBoundsException, which is not
							// caught here. The names written by this class all qualify, with root
							// exactly four. Any name starting with USER opens a new contact.
							if ("USER".equals(parser.getName().substring(0, 4)))
							{// 新用户标记<USERxxx>开始标签，创建该用户的消息集合
								// getAttributeValue(0) reads the first attribute, the id the
								// writer sets. The new list goes into the map at once but joins
								// chatMessagesList only at the matching end tag.
								newUserTag="USER"+parser.getAttributeValue(0);
								TempNewUserMessages=new ArrayList<ChatMessage>(); 
								mapChatMessages.put(parser.getAttributeValue(0)+"", TempNewUserMessages);
							}else
							{
								if ("Message".equals(parser.getName()))
								{// 新的一条聊天消息 
									System.out.println("\n\n");
									ChatMessagesObj1.this.TempMessage=new ChatMessage();
								}
								if ("MsgId".equals(parser.getName()))
								{// 消息编号
									// A non-numeric MsgId, MsgType, Utype or isRead raises
									// NumberFormatException, which gets past the two catch clauses
									// below.
									ChatMessagesObj1.this.TempMessage.setMsgId(Long.parseLong(parser.nextText()));
								}
								if ("subject".equals(parser.getName()))
								{// 主题
									ChatMessagesObj1.this.TempMessage.setSubject(parser.nextText());
								}
								if ("content".equals(parser.getName()))
								{// 内容
									ChatMessagesObj1.this.TempMessage.setContent(parser.nextText());
								}
								if ("sender".equals(parser.getName()))
								{// 发送者
									ChatMessagesObj1.this.TempMessage.setSender(parser.nextText());
								}
								if ("receiver".equals(parser.getName()))
								{// 接收者
									ChatMessagesObj1.this.TempMessage.setReceiver(parser.nextText());
								}
								if ("MsgType".equals(parser.getName()))
								{// 消息类型
									ChatMessagesObj1.this.TempMessage.setMsgType(Integer.parseInt(parser.nextText()));
								}
								if ("Utype".equals(parser.getName()))
								{// 会话类型
									ChatMessagesObj1.this.TempMessage.setUtype(Integer.parseInt(parser.nextText()));
								}
								if ("potrait".equals(parser.getName()))
								{// 头像
									ChatMessagesObj1.this.TempMessage.setPotrait(parser.nextText());
								}
								if ("datetime".equals(parser.getName()))
								{// 消息时间
									ChatMessagesObj1.this.TempMessage.setDatetime(parser.nextText());
								}
								if ("isRead".equals(parser.getName()))
								{// 消息已读标志
									ChatMessagesObj1.this.TempMessage.setIsRead(Integer.parseInt(parser.nextText()));
								}
							}
							break;
						case XmlPullParser.END_TAG:
							// An end tag matching the remembered USER name closes the contact; its
							// list, already filled message by message, is appended to
							// chatMessagesList.
							if (newUserTag!=null&&newUserTag.equals(parser.getName()))
							{// 在检测到新用户标记<USERxxx>结束标签，并且已经把该用户的数据全部读取到，就把用户数据加入到集合中
								// 一个用户数据读取完毕，加入到集合对象中
								chatMessagesList.add(TempNewUserMessages);
								ChatMessagesObj1.this.TempMessage=null;// 释放临时消息
							}else if ("Message".equals(parser.getName()))
							{// 记录读取完
								// Each completed Message is appended to the current contact's list
								// in file order.
								TempNewUserMessages.add(ChatMessagesObj1.this.TempMessage);
							}
							break;
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		};
	}
	public boolean WriteUsersChatMessage(String UserId,ChatMessage message)
	{// 将消息回写到内存
		// Looks up the contact's list by id. A first message for a new id creates the list and
		// registers it in both the map and chatMessagesList, so the two stay in step. Always
		// returns true.
		ArrayList<ChatMessage> userMessages=this.mapChatMessages.get(UserId);
		if(userMessages==null)
		{// 该用户尚无消息集合，创建并加入集合对象中
			userMessages=new ArrayList<ChatMessage>();
			this.mapChatMessages.put(UserId, userMessages);
			this.chatMessagesList.add(userMessages);
		}
		userMessages.add(message);
		return true;
	}
	public boolean RemoveUsersChatMessages(String UserId,ChatMessage message)
	{
		// The id must already have a list in the map; otherwise get returns null and this throws
		// NullPointerException. ArrayList.remove matches by equals and drops only the first match,
		// and the method returns false whatever happened.
		this.mapChatMessages.get(UserId).remove(message);
		return false;
	}
	// 以下是获得与设置的缺省函数
	public ArrayList<ArrayList<ChatMessage>> getChatMessages() {
		return chatMessagesList;
	}
	public void setChatMessages(ArrayList<ArrayList<ChatMessage>> chatMessages) {
		// Replaces only this object's reference; the map is not changed to match.
		this.chatMessagesList = chatMessages;
	}
	public HashMap<String, ArrayList<ChatMessage>> getMapChatMessages() {
		return mapChatMessages;
	}
	public void setMapChatMessages(HashMap<String, ArrayList<ChatMessage>> mapChatMessages) {
		this.mapChatMessages = mapChatMessages;
	}
	public XMLFetcher<ArrayList<ChatMessage>> getXmlfetch() {
		return xmlfetch;
	}
	public void setXmlfetch(XMLFetcher<ArrayList<ChatMessage>> xmlfetch) {
		this.xmlfetch = xmlfetch;
	}


}
