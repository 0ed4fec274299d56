/*
 * Connects one user's chat list, kept as a caller-owned list and map, to an XML data file at
 * QuateRiaDataDir/UserId/DataUsersChatList. The constructor can first create that file as an empty
 * root document. It then builds an XMLFetcher whose callbacks translate between UsersChatLists
 * objects and XML. One callback reads a DOM element, one writes an element, and one consumes
 * pull-parser events one at a time. The pull callback keeps state across calls in the TempUserChat
 * and newUserTag fields. Finished entries go into the same list and map that were passed in.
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
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UsersChatListsObj {

	/**
	 * State shared between successive pull events: the entry currently being filled, and the tag
	 * name whose closing tag completes it.
	 */
	private UsersChatLists TempUserChat;
	private String newUserTag = null;

	/**
	 * The caller's own list and map, handed to the fetcher and filled by the pull callback, so the
	 * caller sees parsed entries without copying.
	 */
	private ArrayList<UsersChatLists> UserChatLists;
	private HashMap<String, UsersChatLists> MapUserChatLists;
	private String UserId;
	private XMLFetcher<UsersChatLists> xmlfetch;

	public UsersChatListsObj(ArrayList<UsersChatLists> UserChatList,
			HashMap<String, UsersChatLists> MapUserChatList, String UserId,
			String DataDirectory) {
		this.UserChatLists = UserChatList;
		this.MapUserChatLists = MapUserChatList;
		this.UserId = UserId;

		// A new data file gets this minimal document so that it already has a root element to
		// parse and append to.
		String XMLHead = "<root></root>";
		// The data file is created only when DataDirectory is null; otherwise the fetcher still
		// points at the same path under QuateRiaConfig.QuateRiaDataDir, which must already exist.
		if (DataDirectory == null) {
			try {
				File CacheDir = new File(QuateRiaConfig.QuateRiaDataDir + "/"
						+ UserId);
				// Creates the per-user folder and any missing parent folders; the boolean result
				// of mkdirs is not checked.
				if (!CacheDir.exists()) {
					CacheDir.mkdirs();
				}
				File _DataFileUsersChatList = new File(
						QuateRiaConfig.QuateRiaDataDir + "/" + UserId + "/"
								+ "DataUsersChatList");
				// An existing file is left as it is, so saved entries are kept. Only a missing
				// file is created and filled with XMLHead, and the false flag means overwrite
				// rather than append.
				if (!_DataFileUsersChatList.exists()) {
					FileWriter fwriteWriter = new FileWriter(
							QuateRiaConfig.QuateRiaDataDir + "/" + UserId + "/"
									+ "DataUsersChatList", false);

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
		// The fetcher gets the file path plus the caller's list and map; the anonymous subclass
		// below supplies the conversion callbacks.
		xmlfetch = new XMLFetcher<UsersChatLists>(QuateRiaConfig.QuateRiaDataDir + "/"
				+ UserId + "/" + "DataUsersChatList" , UserChatLists, MapUserChatLists) {

			// Builds one entry from the element children of a user element, matching them by tag
			// name. Text nodes and unknown tags are skipped. Missing children leave null strings,
			// utype 1 and unreadCnt 0. Non-numeric utype or unreadCnt text throws
			// NumberFormatException.
			@Override
			public UsersChatLists ReadNodeElementCallBack(Element childNode) {
				UsersChatLists UserChat = new UsersChatLists();
				NodeList ChildrenNodes = childNode.getChildNodes();
				for (int i = 0; i < ChildrenNodes.getLength(); i++) {
					if (ChildrenNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
						Element node = (Element) ChildrenNodes.item(i);
						if (node.getNodeName().equals("UserId")) {
							UserChat.setUserId(node.getTextContent());
						} else if (node.getNodeName().equals("Name")) {
							UserChat.setName(node.getTextContent());
						} else if (node.getNodeName().equals("LoginName")) {
							UserChat.setLoginName(node.getTextContent());
						} else if (node.getNodeName().equals("Potrait")) {
							UserChat.setPotrait(node.getTextContent());
						} else if (node.getNodeName().equals("LastestMsg")) {
							UserChat.setLastestMsg(node.getTextContent());
						} else if (node.getNodeName()
								.equals("LastChatDateTime")) {
							UserChat.setLastChatDateTime(node.getTextContent());
						} else if (node.getNodeName().equals("utype")) {
							UserChat.setUtype(Integer.parseInt(node
									.getTextContent()));
						} else if (node.getNodeName().equals("unreadCnt")) {
							UserChat.setUnreadCnt(Integer.parseInt(node
									.getTextContent()));
						}
					}
				}
				return UserChat;
			}

			// Appends a user element under the root when elementId is null, otherwise under the
			// element returned by getElementById. For user id "42" the result is an element named
			// USER42 with id="USER42". Its children use the same tag names that both readers
			// match.
			@Override
			public Element userNode2XMLNodeCallBack(Document doc,
					UsersChatLists userNode, String elementId) {
				Node rootNode;

				if (elementId == null) {
					rootNode = doc.getDocumentElement();
				} else {
					rootNode = doc.getElementById(elementId);
				}
				Element eleUser = doc.createElement("USER"
						+ userNode.getUserId());
				eleUser.setAttribute("id", "USER" + userNode.getUserId());
				rootNode.appendChild(eleUser);
				Element eleFriendId = doc.createElement("UserId");
				Node nodeFriendId = doc.createTextNode(userNode.getUserId());
				eleFriendId.appendChild(nodeFriendId);
				eleUser.appendChild(eleFriendId);

				Element eleName = doc.createElement("Name");
				Node nodeName = doc.createTextNode(userNode.getName());
				eleName.appendChild(nodeName);
				eleUser.appendChild(eleName);

				Element eleLoginName = doc.createElement("LoginName");
				Node nodeLoginName = doc.createTextNode(userNode.getLoginName());
				eleLoginName.appendChild(nodeLoginName);
				eleUser.appendChild(eleLoginName);

				Element elePotrait = doc.createElement("Potrait");
				Node nodePotrait = doc.createTextNode(userNode.getPotrait());
				elePotrait.appendChild(nodePotrait);
				eleUser.appendChild(elePotrait);

				Element eleLastestMsg = doc.createElement("LastestMsg");
				// String concatenation turns a null latest message into the text "null" rather
				// than passing null to createTextNode.
				Node nodeLastestMsg = doc.createTextNode(""
						+ userNode.getLastestMsg());
				eleLastestMsg.appendChild(nodeLastestMsg);
				eleUser.appendChild(eleLastestMsg);

				Element eleLastChatDateTime = doc
						.createElement("LastChatDateTime");
				Node nodeLastChatDateTime = doc.createTextNode(userNode
						.getLastChatDateTime());
				eleLastChatDateTime.appendChild(nodeLastChatDateTime);
				eleUser.appendChild(eleLastChatDateTime);

				Element eleutype = doc.createElement("utype");
				// The numbers are written as decimal text, which the readers turn back into ints
				// with Integer.parseInt.
				Node nodeutype = doc.createTextNode(""
						+ userNode.getUtype());
				eleutype.appendChild(nodeutype);
				eleUser.appendChild(eleutype);
				
				Element eleunreadCnt = doc.createElement("unreadCnt");
				Node nodeunreadCnt = doc.createTextNode(""
						+ userNode.getUnreadCnt());
				eleunreadCnt.appendChild(nodeunreadCnt);
				eleUser.appendChild(eleunreadCnt);

				return eleUser;
			}

			// Handles one pull event per call. A start tag whose first four characters are "USER"
			// begins a new entry and registers it in the map at once. Later child tags fill that
			// entry via nextText, which reads the element's text. The closing tag with the same
			// name then appends the entry to the list. Every tag name reached here needs at least
			// four characters for substring(0, 4).
			@Override
			public void ReadNode2PullXMLNodeCallBack(XmlPullParser parser,
					int eventType, String elementId) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					try {
						if ("USER".equals(parser.getName().substring(0, 4))) {
							// The stored tag name is the element name itself, so the matching
							// closing tag is recognised.
							newUserTag = parser.getName();
							TempUserChat = new UsersChatLists();
							MapUserChatLists
									.put(parser.getAttributeValue(0) + "",
											TempUserChat);
						} else if ("UserId".equals(parser.getName())) {
							TempUserChat.setUserId(parser.nextText());
						} else if ("Name".equals(parser.getName())) {
							TempUserChat.setName(parser.nextText());
						} else if ("LoginName".equals(parser.getName())) {
							TempUserChat.setLoginName(parser.nextText());
						} else if ("Potrait".equals(parser.getName())) {
							TempUserChat.setPotrait(parser.nextText());
						} else if ("LastestMsg".equals(parser.getName())) {
							TempUserChat.setLastestMsg(parser.nextText());
						} else if ("LastChatDateTime".equals(parser.getName())) {
							TempUserChat
									.setLastChatDateTime(parser.nextText());
						} else if ("utype".equals(parser.getName())) {
							TempUserChat.setUtype(Integer.parseInt(parser
									.nextText()));
						} else if ("unreadCnt".equals(parser.getName())) {
							TempUserChat.setUnreadCnt(Integer.parseInt(parser
									.nextText()));
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				case XmlPullParser.END_TAG:
					// Only the closing tag of the current user element completes the entry; the
					// closing tags of its children do not match newUserTag.
					if (newUserTag != null
							&& newUserTag.equals(parser.getName())) {
						UserChatLists.add(TempUserChat);
						TempUserChat = null;
					}
					break;
				}
			}

			@Override
			public Element userNode2XMLNodeCallBackByMap(Document doc,
					UsersChatLists userNode, String elementId) {
				return null;
			}
		};

	}

	public boolean WriteUsersChatList(String __UsersChat) {

		return false;

	}

	public XMLFetcher<UsersChatLists> getXmlfetch() {
		return xmlfetch;
	}

	public void setXmlfetch(XMLFetcher<UsersChatLists> xmlfetch) {
		this.xmlfetch = xmlfetch;
	}

}
