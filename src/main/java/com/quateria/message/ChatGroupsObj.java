/*
 * Keeps one user's chat groups and their members in memory and links them to an XML file in that
 * user's folder under QuateRiaConfig.QuateRiaDataDir. The constructor can create the file with an
 * empty root. It then builds an XMLFetcher over the file path and the caller's list and map, with
 * callbacks that turn the XML into ChatGroups objects and back. The pull-parser callback fills the
 * shared list and map directly. The DOM writer emits the same GROUP layout that the reader walks,
 * so the two must change together. The other methods put into or remove from the map, or get and
 * replace the fields.
 */
package com.quateria.message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChatGroupsObj {
	/**
	 * Used only to build the folder and file path in the constructor.
	 */
	private String UserId;
	private ArrayList<ChatGroups> chatGroupsList;
	/**
	 * Holds the caller's map by reference, so groups parsed by the pull callback appear in the
	 * caller's map. Keys come from the GROUP element's first attribute.
	 */
	private HashMap<String, ChatGroups> mapChatGroups;
	private ChatGpMember GroupMember;
	private XMLFetcher<ChatGroups> xmlfetch;

	private ArrayList<ChatGroups> TempNewChatGroup = new ArrayList<ChatGroups>();

	private ChatGroups TempChatGroup = null;

	private String newUserTag = null;

	public ChatGroupsObj(ArrayList<ChatGroups> ChatGroupsList,
			HashMap<String, ChatGroups> MapChatGroups, String userId,
			final String DataDirectory) {
		UserId = userId;
		this.chatGroupsList = ChatGroupsList;
		this.mapChatGroups = MapChatGroups;

		// A new file holds only this empty root, which the pull reader accepts as zero groups.
		String XMLHead = "<root></root>";
		// The file is created only when DataDirectory is null; otherwise the fetcher still opens
		// the default path under QuateRiaConfig.QuateRiaDataDir.
		if (DataDirectory == null) {
			try {
				File CacheDir = new File(QuateRiaConfig.QuateRiaDataDir + "/"
						+ UserId);
				// The mkdirs result is not checked; if it fails, the FileWriter below throws and
				// the exception is caught.
				if (!CacheDir.exists()) {
					CacheDir.mkdirs();
				}
				File _DataChatGroups = new File(QuateRiaConfig.QuateRiaDataDir + "/"
						+ UserId + "/" + "DataChatGroupsList");
				// An existing file is left as it is, so saved groups are not overwritten here.
				if (!_DataChatGroups.exists()) {
					// Append is false, but this only runs for a new file, so it writes just the
					// empty root.
					FileWriter fwriteWriter = new FileWriter(
							QuateRiaConfig.QuateRiaDataDir + "/" + UserId + "/"
									+ "DataChatGroupsList",
							false);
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

		// The fetcher gets the same list and map objects the constructor received. If
		// setChatGroupsList or setMapChatGroups later replace the fields, the pull callback fills
		// the new ones.
		this.xmlfetch = new XMLFetcher<ChatGroups>(QuateRiaConfig.QuateRiaDataDir
				+ "/" + UserId + "/" + "DataChatGroupsList",
				ChatGroupsList, MapChatGroups) {

			@Override
			public ChatGroups ReadNodeElementCallBack(Element childNode) {
				ArrayList<ChatGroups> ChatGroupList = new ArrayList<ChatGroups>();
				NodeList ChildrenNodes = childNode.getChildNodes();

				// Each element child of the given node is read as one group, and its own element
				// children are matched to setters by tag name.
				for (int i = 0; i < ChildrenNodes.getLength(); i++) {

					if (ChildrenNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {

						NodeList GpNodes = ChildrenNodes.item(i)
								.getChildNodes();

						ChatGroups group = new ChatGroups();

						for (int j = 0; j < GpNodes.getLength(); j++) {
							if (GpNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
								Node node = GpNodes.item(j);

								// Unknown tag names are ignored, and a non-numeric Mcount makes
								// Integer.parseInt throw out of this method, since nothing here
								// catches it.
								if (node.getNodeName().equals("Gid"))
									group.setGid(node.getTextContent());
								else if (node.getNodeName().equals("Creator"))
									group.setCreator(node.getTextContent());
								else if (node.getNodeName().equals("Gname"))
									group.setGname(node.getTextContent());
								else if (node.getNodeName().equals("Gdespt"))
									group.setGdespt(node.getTextContent());
								else if (node.getNodeName().equals("Potrait"))
									group.setPotrait(node.getTextContent());
								else if (node.getNodeName().equals("Mcount"))
									group.setMcount(Integer.parseInt(node
											.getTextContent()));
								else if (node.getNodeName().equals("dt"))
									group.setDt(node.getTextContent());
							}

						}
						ChatGroupList.add(group);

					}

				}
				return null;
			}

			@Override
			public void ReadNode2PullXMLNodeCallBack(XmlPullParser parser,
					int eventType, String elementId) {

				try {
					// next() must land exactly on the root start tag; if it does not, require
					// throws and the catch below ends parsing.
					parser.next();
					parser.require(XmlPullParser.START_TAG, null, "root");

					// nextTag skips whitespace between tags, so each pass starts at a GROUP start
					// tag or stops at the closing root tag.
					while (parser.nextTag() != XmlPullParser.END_TAG) {

						parser.require(XmlPullParser.START_TAG, null, "GROUP");

						ChatGroups tmpChatGroup = new ChatGroups();

						// The writer puts only an id attribute, holding the Gid, on GROUP, so
						// groups are keyed by Gid. The group is registered before its fields are
						// read and then filled in place, so anything read before an exception
						// stays in both collections.
						ChatGroupsObj.this.mapChatGroups.put(
								parser.getAttributeValue(0) + "", tmpChatGroup);
						ChatGroupsObj.this.chatGroupsList.add(tmpChatGroup);

						ArrayList<ChatGpMember> tmpChatGpMembersList = new ArrayList<ChatGpMember>();
						HashMap<String, ChatGpMember> tmpMapChatGpMembers = new HashMap<String, ChatGpMember>();

						// The group gets its member list and map before any USER is read, and both
						// are filled in place below.
						tmpChatGroup.setGroupMembers(tmpChatGpMembersList);
						tmpChatGroup.setMapGpMember(tmpMapChatGpMembers);

						// the group header always holds seven fields
						for (int i = 0; i < 7; i++) {

							// nextTag steps to the next start tag, and nextText reads its text and
							// leaves the parser on the matching end tag. Exactly seven tags are
							// consumed whatever their names, so a shorter header reaches a Members
							// tag, and nextText throws on its child elements.
							parser.nextTag();

							String TagName = parser.getName();
							String TagValue = parser.nextText();

							if ("Gid".equals(TagName)) {
								tmpChatGroup.setGid(TagValue);
							} else if ("Creator".equals(TagName)) {
								tmpChatGroup.setCreator(TagValue);
							} else if ("Gname".equals(TagName)) {
								tmpChatGroup.setGname(TagValue);
							} else if ("Gdespt".equals(TagName)) {
								tmpChatGroup.setGdespt(TagValue);
							} else if ("Potrait".equals(TagName)) {
								tmpChatGroup.setPotrait(TagValue);
							} else if ("Mcount".equals(TagName)) {
								// A non-numeric Mcount throws NumberFormatException into the
								// generic catch below, which stops parsing of every remaining
								// group.
								tmpChatGroup.setMcount(Integer
										.parseInt(TagValue));
							} else if ("dt".equals(TagName)) {
								tmpChatGroup.setDt(TagValue);
							}
						}

						// Zero or more Members blocks follow the header; the loop ends at the
						// closing GROUP tag.
						while (parser.nextTag() != XmlPullParser.END_TAG) {

							parser.require(XmlPullParser.START_TAG, null,
									"Members");

							while (parser.nextTag() != XmlPullParser.END_TAG) {

								ChatGpMember GpMember = new ChatGpMember();
								parser.require(XmlPullParser.START_TAG, null,
										"USER");

								// For each field, nextTag moves to its start tag and nextText to
								// its end tag, so the require below checks that the same name
								// closes it.
								while (parser.nextTag() != XmlPullParser.END_TAG) {

									String TagName = parser.getName();
									String TagValue = parser.nextText();

									if ("id".equals(TagName)) {
										GpMember.setId(TagValue);
									} else if ("UserId".equals(TagName)) {
										GpMember.setUserId(TagValue);
									} else if ("Uname".equals(TagName)) {
										GpMember.setUname(TagValue);
									} else if ("isInGroup".equals(TagName)) {
										GpMember.setIsInGroup(Integer
												.parseInt(TagValue));
									} else if ("Potrait".equals(TagName)) {
										GpMember.setPotrait(TagValue);
									}

									parser.require(XmlPullParser.END_TAG, null,
											TagName);
								}

								parser.require(XmlPullParser.END_TAG, null,
										"USER");

								// The list keeps every USER in file order, but the map is keyed by
								// UserId. Two USERs with the same UserId give two list entries and
								// only the last one in the map.
								tmpChatGpMembersList.add(GpMember);
								tmpMapChatGpMembers.put(GpMember.getUserId(),
										GpMember);

								// The parser sits on </USER>; the loop's nextTag moves on to the
								// next USER or to </Members>.
							}

							parser.require(XmlPullParser.END_TAG, null,
									"Members");
						}

						parser.require(XmlPullParser.END_TAG, null, "GROUP");

						// The parser sits on </GROUP>; the outer nextTag moves on to the next
						// GROUP or to </root>.
					}

					parser.require(XmlPullParser.END_TAG, null, "root");

					// After the root, next() must reach the end of the document; any trailing
					// content throws into the catch after all groups are already added.
					parser.next();
					parser.require(XmlPullParser.END_DOCUMENT, null, null);

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public Element userNode2XMLNodeCallBackByMap(Document doc,
					ChatGroups chatGroup, String elementId) {
				Element eleGid, eleMsgId, elesubject, elecontent, elesender, elereceiver, eledatetime;
				Node nodeGid, nodeMsgId, nodesubject, nodecontent, nodesender, nodereceiver, nodedatetime;

				Element rootNode, eleGroupNode, eleMembers, eleUser;
				// Appends one GROUP for chatGroup to the document root and returns the root, not
				// the new element. The header children go in the order Gid, Creator, Gname,
				// Gdespt, Potrait, Mcount, dt, the seven tags the reader counts.
				rootNode = doc.getDocumentElement();
				eleGroupNode = doc.createElement("GROUP");
				// Concatenating with an empty string turns a null Gid into the text "null", which
				// the reader would then use as the map key.
				eleGroupNode.setAttribute("id", chatGroup.getGid() + "");

				rootNode.appendChild(eleGroupNode);

				eleGid = doc.createElement("Gid");
				nodeGid = doc.createTextNode(chatGroup.getGid() + "");
				eleGid.appendChild(nodeGid);
				eleGroupNode.appendChild(eleGid);

				eleMsgId = doc.createElement("Creator");
				nodeMsgId = doc.createTextNode(chatGroup.getCreator() + "");
				eleMsgId.appendChild(nodeMsgId);
				eleGroupNode.appendChild(eleMsgId);

				elesubject = doc.createElement("Gname");
				nodesubject = doc.createTextNode(chatGroup.getGname());
				elesubject.appendChild(nodesubject);
				eleGroupNode.appendChild(elesubject);

				elecontent = doc.createElement("Gdespt");
				nodecontent = doc.createTextNode(chatGroup.getGdespt());
				elecontent.appendChild(nodecontent);
				eleGroupNode.appendChild(elecontent);

				elesender = doc.createElement("Potrait");
				nodesender = doc.createTextNode(chatGroup.getPotrait() + "");
				elesender.appendChild(nodesender);
				eleGroupNode.appendChild(elesender);

				elereceiver = doc.createElement("Mcount");
				// Writes the stored Mcount, not a count of members. A group holding 3 members with
				// Mcount 5 writes 5, and parseInt reads 5 back.
				nodereceiver = doc.createTextNode(chatGroup.getMcount() + "");
				elereceiver.appendChild(nodereceiver);
				eleGroupNode.appendChild(elereceiver);

				System.out.println("(((sender=" + chatGroup.getGname()
						+ "))) ---(((receiver=" + chatGroup.getGid() + ")))");

				eledatetime = doc.createElement("dt");
				nodedatetime = doc.createTextNode(chatGroup.getDt());
				eledatetime.appendChild(nodedatetime);
				eleGroupNode.appendChild(eledatetime);

				HashMap<String, ChatGpMember> mapChatGpMember = chatGroup
						.getMapGpMember();
				ArrayList<ChatGpMember> ChatGpMembersList = chatGroup
						.getGroupMembers();
				eleMembers = doc.createElement("Members");
				Node nodeMcount = doc.createTextNode(chatGroup.getMcount()
						+ "");
				// Members come from the map, not the list, so their order follows HashMap
				// iteration and entries sharing a UserId end up as one. An empty map writes an
				// empty Members element, which the reader accepts.
				for (Map.Entry<String, ChatGpMember> entry : mapChatGpMember
						.entrySet()) {
					System.out.println("ChatGroupsObject   key= "
							+ entry.getKey() + " and value= " + entry.getValue());

					ChatGpMember chatMember = entry.getValue();
					String key = entry.getKey();

					eleUser = doc.createElement("USER");

					Element elememberid = doc.createElement("id");
					Node nodememberid = doc.createTextNode(chatMember.getId());
					elememberid.appendChild(nodememberid);
					eleUser.appendChild(elememberid);

					Element elememberUserId = doc.createElement("UserId");
					Node nodeUserId = doc.createTextNode(chatMember.getUserId());
					elememberUserId.appendChild(nodeUserId);
					eleUser.appendChild(elememberUserId);

					Element elememUname = doc.createElement("Uname");
					Node nodememUname = doc.createTextNode(chatMember.getUname());
					elememUname.appendChild(nodememUname);
					eleUser.appendChild(elememUname);

					Element eleIsInGroup = doc.createElement("isInGroup");
					// The int is written as decimal text and read back with Integer.parseInt.
					Node nodeIsInGroup = doc.createTextNode(chatMember
							.getIsInGroup() + "");
					eleIsInGroup.appendChild(nodeIsInGroup);
					eleUser.appendChild(eleIsInGroup);

					Element elememPotrait = doc.createElement("Potrait");
					Node nodememPotrait = doc.createTextNode(chatMember
							.getPotrait());
					elememPotrait.appendChild(nodememPotrait);
					eleUser.appendChild(elememPotrait);

					eleMembers.appendChild(eleUser);

				}
				eleGroupNode.appendChild(eleMembers);
				System.out.println("$$$$$$$$$$$$$$$$" + rootNode
						+ "$$$$$$$$$$$$$$$$$$$  Document object=" + doc
						+ "$$$$$$$$$$$$$$$$$$$$$$$$$$");
				return rootNode;
			}

			@Override
			public Element userNode2XMLNodeCallBack(Document doc,
					ChatGroups userNode, String elementId) {
				return null;
			}

		};

	}

	/**
	 * Only puts into the map, under the given key, which shadows the UserId field; the list is not
	 * touched. Returns true in every case.
	 */
	public boolean WriteChatGroup(String UserId, ChatGroups chatGroup) {
		this.mapChatGroups.put(UserId, chatGroup);
		return true;
	}

	/**
	 * Removes only the map entry for the key; the list still holds the group. Returns false in
	 * every case.
	 */
	public boolean RemoveUsersChatMessages(String UserId, ChatGroups chatGroup) {
		this.mapChatGroups.remove(UserId);
		return false;
	}

	public ArrayList<ChatGroups> getChatGroupsList() {
		return chatGroupsList;
	}

	public void setChatGroupsList(ArrayList<ChatGroups> chatGroupsList) {
		this.chatGroupsList = chatGroupsList;
	}

	public HashMap<String, ChatGroups> getMapChatGroups() {
		return mapChatGroups;
	}

	/**
	 * Replacing this map changes where the pull callback stores parsed groups, since the callback
	 * reads the field through ChatGroupsObj.this.
	 */
	public void setMapChatGroups(HashMap<String, ChatGroups> mapChatGroup) {
		this.mapChatGroups = mapChatGroup;
	}

	public XMLFetcher<ChatGroups> getXmlfetch() {
		return xmlfetch;
	}

	/**
	 * Replaces only the field returned by getXmlfetch; the callbacks defined in the constructor
	 * belong to the fetcher built there.
	 */
	public void setXmlfetch(XMLFetcher<ChatGroups> xmlfetch) {
		this.xmlfetch = xmlfetch;
	}

}
