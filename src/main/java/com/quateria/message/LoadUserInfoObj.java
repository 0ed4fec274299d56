/*
 * Keeps one user's local login record in an XML file under that user's data directory and moves it
 * between the file and a list of LocalUsersLoginInfo objects. The constructor makes sure the
 * directory exists and that a file with an empty root element exists. It then builds an XMLFetcher
 * whose callbacks turn one record into a USER element and one USER element back into a record.
 * readPullElementsByRoot reads the file with a pull parser and writes every recognised tag into
 * the first entry of the shared list. Both readers accept the tag names that the DOM callback
 * writes.
 */
package com.quateria.message;

import java.io.File;
import java.io.FileInputStream;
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
import org.xmlpull.v1.XmlPullParserFactory;

public class LoadUserInfoObj {
	/**
	 * Full path of the XML data file. It is set first in the constructor's try block, and
	 * readPullElementsByRoot opens it.
	 */
	private String DataFileName;
	private XMLFetcher<LocalUsersLoginInfo> loginifnoFetch;
	
	/**
	 * Shared with the caller: the constructor stores the list it is given, and
	 * readPullElementsByRoot fills element 0 of it or adds that element.
	 */
	private ArrayList<LocalUsersLoginInfo> userLoginInfolist;//本地用户登录信息
	private String UserId;
	/**
	 * Static, so one flag is shared by all instances; nothing in this class reads or sets it.
	 */
	public static  boolean USER_IS_LOGIN=false;
	/**
	 * Sets up the file and the fetcher for userId. An IOException while creating the file is
	 * printed and swallowed, so the object and its fetcher are still built even when nothing was
	 * written; a later readPullElementsByRoot then reports false.
	 */
	public LoadUserInfoObj(
			final ArrayList<LocalUsersLoginInfo> userLoginInfolists,
			HashMap<String, LocalUsersLoginInfo> mapLocalInfo,final String userId) {
		this.UserId = userId;
		this.userLoginInfolist = userLoginInfolists;
		// Seed content for a new file: an XML declaration plus an empty root element, so a parser
		// opening the file finds a well-formed document that holds no records.
		String XMLHead="<?xml version=\"1.0\" encoding=\"UTF-8\"?><root></root>";
		FileWriter fwriteWriter;
		try {
			// The path is data dir + userId + "/" + file name. With a data dir "/d/" and user "7"
			// this gives "/d/7/DataLocalUserInfo", so QuateRiaDataDir is expected to end with a
			// separator.
			DataFileName = QuateRiaConfig.QuateRiaDataDir+UserId+"/"+ QuateRiaConfig.DataLocalUserInfo;
			File CacheDir=new File(QuateRiaConfig.QuateRiaDataDir+UserId);
			if (! CacheDir.exists()) 
				CacheDir.mkdirs();
			
			// create an empty XML data file on first use
			File _DataFileLocalUserInfo=new File(DataFileName);
			// Writes only when the file is absent, so an existing record file is never truncated
			// here.
			if(!_DataFileLocalUserInfo.exists()){
				fwriteWriter= new FileWriter(DataFileName,false);
				fwriteWriter.write(XMLHead,0,XMLHead.length());
				fwriteWriter.flush();
				fwriteWriter.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		 // The fetcher gets this instance's list and its own path string, which has a '/' between
		 // the data dir and the user id. The anonymous subclass supplies the conversions between
		 // record and element.
		 loginifnoFetch = new XMLFetcher<LocalUsersLoginInfo>(QuateRiaConfig.QuateRiaDataDir+"/"+UserId+"/"+ QuateRiaConfig.DataLocalUserInfo, this.userLoginInfolist,null) {
			 // Builds one USER element for a record. It appends it under the document root when
			 // elementId is null, otherwise under the node doc.getElementById returns for
			 // elementId. The id attribute is "USER" plus the uid, so uid "42" gives "USER42".
			 // Children are added in this order: UserId, sex, Name, utype, real_name, born, image,
			 // RPUK, RsaKeyVersion, rsaid, introduction, status, RegDt. The appended element is
			 // also returned.
			 @Override
				public Element userNode2XMLNodeCallBack(Document doc,
						LocalUsersLoginInfo userNode, String elementId) {
					 System.out.println("domSaveFlushToXmlDataFile LocalUsersLoginInfo = "+userNode.getName());  
					 Node rootNode;
					  if (elementId==null) {//find root
						rootNode = doc.getDocumentElement();
					  }else {//find user child tree;
						  rootNode= doc.getElementById(elementId);
					   }
					  Element eleUser=doc.createElement("USER");
					  eleUser.setAttribute("id", "USER"+userNode.getUid());
					  rootNode.appendChild(eleUser);
					  System.out.println("\n$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$LoadUserInfoObj$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$\n"+
							  userNode.getUid()+",\n"+
							  userNode.getName()+",\n"+
							  userNode.getPotrait()+",\n"+
							  userNode.getSex()+",\n"+
							  userNode.getLoginName()+",\n"+
							  userNode.getUtype()+",\n"+
							  userNode.getReal_name()+",\n"+
							  userNode.getBorn()+",\n"+
							  userNode.getPhoneNo()+",\n"+
							  userNode.getRsaPubKey()+",\n"+
							  userNode.getRsaKeyVersion()+",\n"+
							  userNode.getRsaid()+",\n"+
							  userNode.getIntroduction()+",\n"+
							  userNode.getStatus()+",\n"+
							  userNode.getRegDt()
							  );
					 
					  //UserId
					  Element elesex=doc.createElement("UserId");
					  // elesex holds the UserId element and eleuid below holds the sex element;
					  // the tag strings, not the variable names, decide what is written.
					  Node nodesex=doc.createTextNode(""+userNode.getUid());
					  elesex.appendChild(nodesex);
					  eleUser.appendChild(elesex);
					  //sex
					  Element eleuid=doc.createElement("sex");
					  // Int fields become text through string concatenation, so sex 1 becomes "1",
					  // and the readers turn it back with Integer.parseInt.
					  Node nodeuid=doc.createTextNode(""+userNode.getSex());
					  eleuid.appendChild(nodeuid);
					  eleUser.appendChild(eleuid);
					  
					  //Name
					  Element eleName=doc.createElement("Name");
					  Node nodeName=doc.createTextNode(userNode.getName());
					  eleName.appendChild(nodeName);
					  eleUser.appendChild(eleName);
					  //utype
					  Element eleutype=doc.createElement("utype");
					  Node nodeutype=doc.createTextNode(userNode.getUtype()+"");
					  eleutype.appendChild(nodeutype);
					  eleUser.appendChild(eleutype);
					  //real_name
					  Element elereal_name=doc.createElement("real_name");
					  Node nodereal_name=doc.createTextNode(userNode.getReal_name());
					  elereal_name.appendChild(nodereal_name);
					  eleUser.appendChild(elereal_name);
					  //born
					  Element eleborn=doc.createElement("born");
					  Node nodeborn=doc.createTextNode(userNode.getBorn()+"");
					  eleborn.appendChild(nodeborn);
					  eleUser.appendChild(eleborn);					  
					  //image
					  Element eleimage=doc.createElement("image");
					  Node nodeimage=doc.createTextNode(userNode.getPotrait());
					  eleimage.appendChild(nodeimage);
					  eleUser.appendChild(eleimage);
					  //RPUK
					  Element eleRPUK=doc.createElement("RPUK");
					  // Written under the tag RPUK; both readers accept RPUK as well as RsaPubKey.
					  // LoginName and PhoneNo are read but never written.
					  Node nodeRPUK=doc.createTextNode(userNode.getRsaPubKey());
					  eleRPUK.appendChild(nodeRPUK);
					  eleUser.appendChild(eleRPUK);
					  //RsaKeyVersion
					  Element eleRsaKeyVersion=doc.createElement("RsaKeyVersion");
					  Node nodeRsaKeyVersion=doc.createTextNode(userNode.getRsaKeyVersion()+"");
					  eleRsaKeyVersion.appendChild(nodeRsaKeyVersion);
					  eleUser.appendChild(eleRsaKeyVersion);
					  //rsaid
					  Element elersaid=doc.createElement("rsaid");
					  Node nodersaid=doc.createTextNode(userNode.getRsaid());
					  elersaid.appendChild(nodersaid);
					  eleUser.appendChild(elersaid);
					  //introduction
					  Element eleintroduction=doc.createElement("introduction");
					  Node nodeintroduction=doc.createTextNode(userNode.getIntroduction());
					  eleintroduction.appendChild(nodeintroduction);
					  eleUser.appendChild(eleintroduction);					  
					  //status
					  Element elestatus=doc.createElement("status");
					  Node nodestatus=doc.createTextNode(userNode.getStatus()+"");
					  elestatus.appendChild(nodestatus);
					  eleUser.appendChild(elestatus);
					  //RegDt
					  Element eleRegDt=doc.createElement("RegDt");
					  Node nodeRegDt=doc.createTextNode(userNode.getRegDt());
					  eleRegDt.appendChild(nodeRegDt);
					  eleUser.appendChild(eleRegDt);
					return eleUser;
				}
			
			// Builds a fresh record from the direct element children of one USER element. Text
			// nodes such as whitespace are skipped, unknown tag names are ignored, and a repeated
			// tag overwrites the earlier value. The id attribute is not read, so uid comes only
			// from the UserId child.
			@Override
				public LocalUsersLoginInfo ReadNodeElementCallBack(
						Element childNode) {
					LocalUsersLoginInfo userinfo=new LocalUsersLoginInfo();
					NodeList ChildrenNodes=childNode.getChildNodes();
					for(int i=0;i<ChildrenNodes.getLength();i++){
						if (ChildrenNodes.item(i).getNodeType()==Node.ELEMENT_NODE) {
							Element node=(Element) ChildrenNodes.item(i);
							if (node.getNodeName().equals("UserId")) {								
								userinfo.setUid(node.getTextContent());
							}else if (node.getNodeName().equals("Name")) {								
								userinfo.setName(node.getTextContent());
							}else  if (node.getNodeName().equals("image")) {								
								userinfo.setPotrait(node.getTextContent());
							}else if (node.getNodeName().equals("sex")) {								
								// sex, utype and status go through Integer.parseInt. An empty or
								// non-numeric text throws NumberFormatException, which is not
								// caught here and leaves this method.
								userinfo.setSex(Integer.parseInt(node.getTextContent()));
							}else if (node.getNodeName().equals("LoginName")) {
								userinfo.setLoginName(node.getTextContent());
							}else if (node.getNodeName().equals("utype")) {
								userinfo.setUtype(Integer.parseInt(node.getTextContent()));
							}else if (node.getNodeName().equals("real_name")) {
								userinfo.setReal_name(node.getTextContent());
							}else if (node.getNodeName().equals("born")) {
								userinfo.setBorn(node.getTextContent());
							}else if (node.getNodeName().equals("PhoneNo")) {
								userinfo.setPhoneNo(node.getTextContent());
							}else if (node.getNodeName().equals("RsaPubKey") || node.getNodeName().equals("RPUK")) {
								userinfo.setRsaPubKey(node.getTextContent());
							}else if (node.getNodeName().equals("RsaKeyVersion")) {
								userinfo.setRsaKeyVersion(node.getTextContent());
							}else if (node.getNodeName().equals("rsaid")) {
								userinfo.setRsaid(node.getTextContent());
							}else if (node.getNodeName().equals("introduction")) {
								userinfo.setIntroduction(node.getTextContent());
							}else if (node.getNodeName().equals("status")) {
								userinfo.setStatus(Integer.parseInt(node.getTextContent()));
							}else if (node.getNodeName().equals("RegDt")) {
								userinfo.setRegDt(node.getTextContent());
							}
						}						
					}					
					return userinfo;
				}

				@Override
				public void ReadNode2PullXMLNodeCallBack(
						XmlPullParser parser, int eventType, String elementId) {
				}

				@Override
				public Element userNode2XMLNodeCallBackByMap(Document doc,
						LocalUsersLoginInfo userNode, String elementId) {
					return null;
				}
			 
		 };
	}
	/**
	 * Streams the whole data file and copies every recognised tag into one record, list element 0,
	 * instead of making one object per USER element. Tags are matched by name anywhere in the
	 * document, so if two USER elements hold Name "A" and then "B", the record ends with Name "B".
	 * Returns false when the parser cannot be created, the file cannot be opened or the XML is
	 * malformed. Fields read before such a failure keep their new values, and a
	 * NumberFormatException from a numeric tag propagates instead of returning false.
	 */
	public boolean readPullElementsByRoot(){
		boolean btols=true;
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser;			
			parser = factory.newPullParser();
			
			parser.setInput(new FileInputStream(DataFileName),"utf-8");
			LocalUsersLoginInfo userinfo=new LocalUsersLoginInfo();	
			
			// fill the first entry of the list, creating it when the list is empty
			if (userLoginInfolist.size()==0) {
				userinfo=new LocalUsersLoginInfo();	
				userLoginInfolist.add(userinfo);
			}else {
				userinfo=userLoginInfolist.get(0);	
			}
			
		int eventType=parser.getEventType();
		while(eventType!=XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_TAG:	
				String TagName=parser.getName();
				if ("UserId".equals(TagName)) {								
					// nextText returns the element's text and leaves the parser on its END_TAG, so
					// the next() call at the bottom of the loop moves past this element.
					userinfo.setUid(parser.nextText());
				}
				else if ("Name".equals(TagName)) {								
					userinfo.setName(parser.nextText());
				}
				else  if ("image".equals(TagName)) {								
					userinfo.setPotrait(parser.nextText());
				}
				else if ("sex".equals(TagName)) {								
					userinfo.setSex(Integer.parseInt(parser.nextText()));
				}
				else if ("LoginName".equals(TagName)) {									
					userinfo.setLoginName(parser.nextText());
				}
				else if ("utype".equals(TagName)) {
					userinfo.setUtype(Integer.parseInt(parser.nextText()));
				}
				else if ("real_name".equals(TagName)) {
					userinfo.setReal_name(parser.nextText());
				}
				else if ("born".equals(TagName)) {
					userinfo.setBorn(parser.nextText());
				}
				else if ("PhoneNo".equals(TagName)) {
					userinfo.setPhoneNo(parser.nextText());
				}
				else if ("RsaPubKey".equals(TagName) || "RPUK".equals(TagName)) {
					userinfo.setRsaPubKey(parser.nextText());
				}
				else if ("RsaKeyVersion".equals(TagName)) {
					userinfo.setRsaKeyVersion(parser.nextText());
				}
				else if ("rsaid".equals(TagName)) {
					userinfo.setRsaid(parser.nextText());
				}
				else if ("introduction".equals(TagName)) {
					userinfo.setIntroduction(parser.nextText());
				}
				else if ("status".equals(TagName)) {
					userinfo.setStatus(Integer.parseInt(parser.nextText()));
				}
				else if ("RegDt".equals(TagName)) {
					userinfo.setRegDt(parser.nextText());
				}
				
				break;
			case XmlPullParser.END_TAG:
				
				break;
			}
			eventType=parser.next();
		}
		
		
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			btols=false;
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			btols=false;
		}catch (IOException e) {
			e.printStackTrace();
			btols=false;
		}
		
		return btols;
	}
	public XMLFetcher<LocalUsersLoginInfo> getLoginifnoFetch() {
		return loginifnoFetch;
	}
	public void setLoginifnoFetch(XMLFetcher<LocalUsersLoginInfo> loginifnoFetch) {
		this.loginifnoFetch = loginifnoFetch;
	}
	/**
	 * Returns the same list object that readPullElementsByRoot fills, not a copy.
	 */
	public ArrayList<LocalUsersLoginInfo> getUserLoginInfolist() {
		return userLoginInfolist;
	}
	/**
	 * Replaces the list that readPullElementsByRoot fills. It does not change the argument that
	 * was passed to the fetcher when the constructor ran.
	 */
	public void setUserLoginInfolist(
			ArrayList<LocalUsersLoginInfo> userLoginInfolist) {
		this.userLoginInfolist = userLoginInfolist;
	}
	
	
}
