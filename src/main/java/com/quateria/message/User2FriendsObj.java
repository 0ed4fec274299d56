/*
 * Loads and stores a user's contact list kept as XML in the file DataUserBookLists under the
 * user's data directory. The constructor keeps the caller's list and map by reference, optionally
 * creates the directory and an empty root file, and builds an XMLFetcher whose callbacks translate
 * between USER elements and User2Friends objects. Reading can go through DOM, where each USER
 * element becomes one object. It can also go through the pull-parser callback, which is driven one
 * event at a time and keeps the half-built entry in TempFriend between calls. WriteUserFriendList
 * and RemoveUserFriendList change only these shared in-memory collections.
 */
package com.quateria.message;

import static com.mitenia.quateRia.QuateRiaConfig.QuateRiaDataDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class User2FriendsObj {
	/**
	 * Same instance the caller passed in; entries added here, including by the pull callback, are
	 * visible to the caller.
	 */
	private ArrayList<User2Friends> UserFriendsList;
	private HashMap<String,User2Friends> MapUserFriendList;
 	/**
 	 * Carries the entry being filled across successive ReadNode2PullXMLNodeCallBack calls; set on
 	 * a USER start tag and cleared on its end tag.
 	 */
 	private  User2Friends TempFriend = null;
 	/**
 	 * Remains null until the first USER start tag, which keeps END_TAG from adding anything before
 	 * then; it is not reset afterwards.
 	 */
 	private  String newFriendTag = null;
	private String UserId;
	private XMLFetcher<User2Friends> xmlfetch ;
	public  User2FriendsObj(ArrayList<User2Friends> UserFriendsLists,HashMap<String,User2Friends> MapUserFriendLists,String userId,String DataDirectory){
		this.UserId = userId;
		this.UserFriendsList = UserFriendsLists;
		this.MapUserFriendList = MapUserFriendLists;
		String XMLHead ="<root></root>";
		// File setup runs only when DataDirectory is null; any other value skips it, yet the
		// fetcher below still uses the path built from QuateRiaDataDir.
		if(DataDirectory == null){
		try {
			
			//判断是否有UserId目录
			File CacheDir = new File(QuateRiaDataDir+"/"+UserId);
			if(!CacheDir.exists()){
				CacheDir.mkdirs();
			}
			File _DataFileUsersChatList = new File( QuateRiaDataDir+"/"+UserId+"/"+"DataUserBookLists"); 
			// A new file gets "<root></root>" so a parser finds a root element that USER nodes can
			// be appended to.
			if(!_DataFileUsersChatList.exists()){
					FileWriter fwriteWriter = new FileWriter(QuateRiaDataDir+"/"+UserId+"/"+"DataUserBookLists",false);
					fwriteWriter.write(XMLHead,0,XMLHead.length());
					fwriteWriter.flush();
					fwriteWriter.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		// The file path is fixed here; the callbacks below fill the list and map passed to the
		// constructor.
		xmlfetch = new XMLFetcher<User2Friends>(
				QuateRiaDataDir+"/"+UserId+"/"+"DataUserBookLists",
				UserFriendsList,MapUserFriendList){

			// Builds one entry from a USER element by matching each child element name; unknown
			// names are skipped, "image" fills the portrait, and State, sex, utype and status
			// throw NumberFormatException on non-numeric text.
			@Override
			public  User2Friends ReadNodeElementCallBack(Element childNode) {

				User2Friends friend = new User2Friends();

				NodeList ChildrenNodes = childNode.getChildNodes();
				for (int i = 0; i < ChildrenNodes.getLength(); i++) {

					// Text and whitespace nodes between elements are skipped so only element
					// children are matched.
					if (ChildrenNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
						Element node = (Element) ChildrenNodes.item(i);
						if (node.getNodeName().equals("FriendId")) {
							friend.setUserId(node.getTextContent());
						} else if (node.getNodeName().equals("Message")) {
							friend.setMessage(node.getTextContent());
						} else if (node.getNodeName().equals("State")) {
							friend.setState(Integer.parseInt(node.getTextContent()));
						} else if (node.getNodeName().equals("date")) {
							friend.setDate(node.getTextContent());
						} else if (node.getNodeName().equals("sex")) {
							friend.setSex(Integer.parseInt(node.getTextContent()));
						} else if (node.getNodeName().equals("Name")) {
							friend.setName(node.getTextContent());
						} else if (node.getNodeName().equals("image")) {
							friend.setPotrait(node.getTextContent());
						} else if (node.getNodeName().equals("PhoneNo")) {
							friend.setPhoneNo(node.getTextContent());
						} else if (node.getNodeName().equals("LoginName")) {
							friend.setLoginName(node.getTextContent());
						} else if (node.getNodeName().equals("utype")) {
							friend.setUtype(Integer.parseInt(node.getTextContent()));
						} else if (node.getNodeName().equals("status")) {
							friend.setStatus(Integer.parseInt(node.getTextContent()));
						} else if (node.getNodeName().equals("RegDt")) {
							friend.setRegDt(node.getTextContent());
						}

					}
				}
				return friend;
			}

			// Appends a USER element whose id is "USER" plus the user id, e.g. user 42 yields id
			// "USER42" with FriendId text 42, followed by one child per field using the same names
			// the readers match, so a written entry reads back; a null elementId attaches it to
			// the document root, otherwise under the element found by that id.
			@Override
			public  Element userNode2XMLNodeCallBack( Document doc,
					User2Friends userNode, String elementId) {
				Node rootNode;
				if (elementId == null) {
					// 为空则添加到根结点下
					rootNode = doc.getDocumentElement(); // 获得根节点
				} else {
					// 否则放到指定的elementId结点下
					rootNode = doc.getElementById(elementId);
				}

				Element eleUser = doc.createElement("USER");
				eleUser.setAttribute("id", "USER" + userNode.getUserId());
				rootNode.appendChild(eleUser);

				Element eleFriendId = doc.createElement("FriendId");
				Node nodeFriendId = doc.createTextNode(userNode.getUserId());
				eleFriendId.appendChild(nodeFriendId);
				eleUser.appendChild(eleFriendId);

				Element eleMessage = doc.createElement("Message");
				Node nodeMessage = doc.createTextNode(userNode.getMessage());
				eleMessage.appendChild(nodeMessage);
				eleUser.appendChild(eleMessage);

				Element eleState = doc.createElement("State");
				Node nodeState = doc.createTextNode(userNode.getState()+"");
				eleState.appendChild(nodeState);
				eleUser.appendChild(eleState);
				
				Element eledate = doc.createElement("date");
				Node nodedate = doc.createTextNode(userNode.getDate());
				eledate.appendChild(nodedate);
				eleUser.appendChild(eledate);

				Element elesex= doc.createElement("sex");
				Node nodesex = doc.createTextNode(userNode.getSex()+"");
				elesex.appendChild(nodesex);
				eleUser.appendChild(elesex);

				Element eleName = doc.createElement("Name");
				Node nodeName = doc.createTextNode(userNode.getName());
				eleName.appendChild(nodeName);
				eleUser.appendChild(eleName);

				Element eleimage = doc.createElement("image");
				Node nodeimage = doc.createTextNode(userNode.getPotrait());
				eleimage.appendChild(nodeimage);
				eleUser.appendChild(eleimage);

				Element elePhoneNo = doc.createElement("PhoneNo");
				Node nodePhoneNo = doc.createTextNode(userNode.getPhoneNo());
				elePhoneNo.appendChild(nodePhoneNo);
				eleUser.appendChild(elePhoneNo);

				Element eleLoginName= doc.createElement("LoginName");
				Node nodeLoginName = doc.createTextNode(userNode.getLoginName());
				eleLoginName.appendChild(nodeLoginName);
				eleUser.appendChild(eleLoginName);

				Element eleutype= doc.createElement("utype");
				Node nodeutype = doc.createTextNode(userNode.getUtype()+"");
				eleutype.appendChild(nodeutype);
				eleUser.appendChild(eleutype);

				Element elestatus= doc.createElement("status");
				Node nodestatus = doc.createTextNode(userNode.getStatus()+"");
				elestatus.appendChild(nodestatus);
				eleUser.appendChild(elestatus);

				Element eleRegDt= doc.createElement("RegDt");
				Node nodeRegDt = doc.createTextNode(userNode.getRegDt());
				eleRegDt.appendChild(nodeRegDt);
				eleUser.appendChild(eleRegDt);

				return eleUser;
			}

			// Returns null, so this map-based variant produces no element.
			@Override
			public Element userNode2XMLNodeCallBackByMap(Document doc,
					User2Friends userNode, String elementId) {
				return null;
			}

			// Relies on being fed events in document order, so each USER start tag arrives before
			// its field tags and its end tag closes them.
			@Override
			public void ReadNode2PullXMLNodeCallBack(XmlPullParser parser,
					int eventType, String elementId) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					try {
						// Any start tag whose name begins with "USE" opens a new entry, and its
						// first attribute is taken as the id.
						if ("USE".equals(parser.getName().substring(0, 3))) {
							// 如果是USER标签开始，则说明需要实例化一个对象
							newFriendTag = parser.getAttributeValue(0);
							TempFriend = new User2Friends();
							// 通讯录 Map 以好友 id 为键（文件里的 id 属性是 "USER"+好友 id）
							MapUserFriendList.put(parser.getAttributeValue(0).replaceFirst("^USER", ""), TempFriend);
						} else if ("FriendId".equals(parser.getName())) {
							// Field tags assume a USER start tag has already set TempFriend.
							TempFriend.setUserId(parser.nextText());
						} else if ("Message".equals(parser.getName())) {
							TempFriend.setMessage(parser.nextText());
						} else if ("State".equals(parser.getName())) {
							TempFriend
									.setState(Integer.parseInt(parser.nextText()));
						} else if ("date".equals(parser.getName())) {
							TempFriend.setDate (parser.nextText());
						} else if ("sex".equals(parser.getName())) {
							TempFriend.setSex(Integer.parseInt(parser.nextText()));
						} else if ("Name".equals(parser.getName())) {
							TempFriend.setName(parser.nextText());
						} else if ("image".equals(parser.getName())) {
							TempFriend.setPotrait(parser.nextText());
						} else if ("PhoneNo".equals(parser.getName())) {
							TempFriend.setPhoneNo(parser.nextText());
						} else if ("LoginName".equals(parser.getName())) {
							TempFriend.setLoginName(parser.nextText());
						} else if ("utype".equals(parser.getName())) {
							TempFriend.setUtype(Integer.parseInt(parser.nextText()));
						} else if ("status".equals(parser.getName())) {
							TempFriend
									.setStatus(Integer.parseInt(parser.nextText()));
						} else if ("RegDt".equals(parser.getName())) {
							TempFriend.setRegDt(parser.nextText());
						}

					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				// Only a closing USER tag adds the entry to the list; the map already received it
				// at the start tag.
				case XmlPullParser.END_TAG:

					if (newFriendTag != null) {
						if ("USER".equals(parser.getName())) {
							UserFriendsList.add(TempFriend);
							TempFriend = null;
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * 添加新的好友
	 * @param UserId
	 * @param Friend
	 * @return
	 */
	public boolean WriteUserFriendList(String UserId,User2Friends Friend){
		// Updates only the in-memory map and list, not the file, and always returns true; a
		// repeated UserId replaces the map entry but adds a second list entry.
		MapUserFriendList.put(UserId, Friend);
		UserFriendsList.add(Friend);
		return true;
	}
	/**
	 * 删除结点关系
	 * @param UserId
	 * @param removeFriend
	 * @return
	 */
	public boolean RemoveUserFriendList(String UserId,User2Friends removeFriend){
		// Removes by key from the map and by equals from the list; User2Friends does not override
		// equals, so removeFriend must be the same instance that was added. Always returns true.
		MapUserFriendList.remove(UserId);
		UserFriendsList.remove(removeFriend);
		return true;
	}
	public XMLFetcher<User2Friends> getXmlfetch() {
		return xmlfetch;
	}
	public void setXmlfetch(XMLFetcher<User2Friends> xmlfetch) {
		this.xmlfetch = xmlfetch;
	}
}
