/*
 * Keeps one user's system-message counters and tone settings in a per-user XML file and loads them
 * back into the first element of a list supplied by the caller. The constructor works out the file
 * path, creates the default directory and an empty root document if needed, then builds an
 * XMLFetcher. The fetcher's write callback turns each field into a child of root, and its pull
 * callback reads that layout back strictly. readPullElementsByRoot is a looser reader that applies
 * any matching start tag at any depth. Both readers write into the same list, so the list must be
 * non-null before either one runs.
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps one QuateRiaSysMsg per user, stored in slot 0 of the list, and persisted as flat XML under a
 * "root" element. The writer and both readers must use the same element names.
 */
public class QuateRiaSysMsgObj 
{	
	/**
	 * The caller's list, used by reference. Slot 0 is the single message object that both readers
	 * fill in, and the getter returns this same list.
	 */
	private ArrayList<QuateRiaSysMsg> QuateRiaSysMsgList;	
	/**
	 * Stays null unless setMapQuateRiaSysMsg is called. Nothing in this class reads it.
	 */
	private HashMap<String, QuateRiaSysMsg> mapQuateRiaSysMsg;
	private String UserId;
	private String newUserTag = null;
	
	/**
	 * Built once in the constructor around the data file path. Saving and strict reading go
	 * through this fetcher's callbacks.
	 */
	private XMLFetcher<QuateRiaSysMsg> xmlfetch;
	
	/**
	 * DataDirectory is used as the full path of the data file, not as a directory. When it is null
	 * the path defaults to QuateRiaDataDir/userId/DataQuateRiaSysMsg, so userId "u1" gives
	 * <dataDir>/u1/DataQuateRiaSysMsg.
	 */
	public QuateRiaSysMsgObj(ArrayList<QuateRiaSysMsg> quateRiaSysMsgList, String userId, String DataDirectory)
	{
		QuateRiaSysMsgList = quateRiaSysMsgList;
		// DataFileName is declared further down, but its "= null" initializer runs before this
		// constructor body, so this assignment is not overwritten.
		DataFileName = DataDirectory;
		UserId = userId;
		
		try {
			if(DataFileName == null)
			{
				DataFileName = QuateRiaConfig.QuateRiaDataDir + "/" + UserId + "/" + "DataQuateRiaSysMsg";
				//判断用户数据目录是否存在
				File CacheDir = new File(QuateRiaConfig.QuateRiaDataDir + "/" + UserId);

				// The directory is created only for the default path. A path passed in by the
				// caller must already have a parent directory, or the FileWriter below throws an
				// IOException, which is printed and ignored.
				if(!CacheDir.exists())
				{
					// The result of mkdirs is not checked. If it fails, the failure shows up as an
					// IOException when the file is written.
					CacheDir.mkdirs();
				}

			}
			File _DataQuateRiaSysMsg = new File(DataFileName);
			// A new file is seeded with an empty root so that both readers find a document that
			// parses. An existing file is left as it is, even if it is empty or malformed.
			if(!_DataQuateRiaSysMsg.exists())
			{
				String XMLHead = "<root></root>";
				// Passing false truncates the file rather than appending to it. The seed text is
				// plain ASCII, so the platform charset used here gives the same bytes as the UTF-8
				// the readers expect.
				FileWriter fwriteWriter = new FileWriter(DataFileName, false);
				fwriteWriter.write(XMLHead, 0, XMLHead.length());
				fwriteWriter.flush();
				fwriteWriter.close();
			}
			
		} catch (FileNotFoundException e) {
			// The constructor still finishes and builds the fetcher after this. A missing file
			// then only shows up later as a read failure.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The fetcher gets the same data file path that readPullElementsByRoot reads. It also gets
		// the map reference held at this moment, which is still null here, so a
		// later setMapQuateRiaSysMsg does not reach the fetcher.
		xmlfetch = new XMLFetcher<QuateRiaSysMsg>(DataFileName, QuateRiaSysMsgList, mapQuateRiaSysMsg)
		{

			// elementId is ignored. Every field is appended under the document element, so calling
			// this twice on the same Document produces each child twice. Values become text
			// through string concatenation, so a null reference field would be written as the text
			// "null".
			@Override
			public Element userNode2XMLNodeCallBack(Document doc, QuateRiaSysMsg SysMsg,
					String elementId) 
			{
				Element rootNode = doc.getDocumentElement();
				
				// Printed on every save, whether or not anything changed.
				System.out.println("保存配置。。。。。。。。。。。。。。。。");
				
				// 每个字段写成根节点下的一个子元素: root/<字段名>/值
				Element eleGid = doc.createElement("FriCnt");
				// The local variable names do not match the tags. Only the string passed to
				// createElement has to match the readers' names.
				Node nodeGid = doc.createTextNode(SysMsg.getFriCnt() + "");
				eleGid.appendChild(nodeGid);
				rootNode.appendChild(eleGid);
				
				Element eleMsgId = doc.createElement("GpCnt");
				Node nodeMsgId = doc.createTextNode(SysMsg.getGpCnt() + "");
				eleMsgId.appendChild(nodeMsgId);
				rootNode.appendChild(eleMsgId);
				
				Element eleIncome = doc.createElement("Income");
				Node nodeIncome = doc.createTextNode(SysMsg.getIncome() + "");
				eleIncome.appendChild(nodeIncome);
				rootNode.appendChild(eleIncome);
				
				Element eleAQCnt = doc.createElement("AQCnt");
				Node nodeAQCnt = doc.createTextNode(SysMsg.getAQCnt() + "");
				eleAQCnt.appendChild(nodeAQCnt);
				rootNode.appendChild(eleAQCnt);
				
				Element elesender = doc.createElement("AppealCnt");
				Node nodesender = doc.createTextNode(SysMsg.getAppealCnt() + "");
				elesender.appendChild(nodesender);
				rootNode.appendChild(elesender);
				
				Element elereceiver = doc.createElement("Announcement");
				Node nodereceiver = doc.createTextNode(SysMsg.getAnnouncement() + "");
				elereceiver.appendChild(nodereceiver);
				rootNode.appendChild(elereceiver);
				
				Element eledIsUpdate = doc.createElement("IsUpdate");
				Node nodeIsUpdate = doc.createTextNode(SysMsg.getIsUpdate()+"");
				eledIsUpdate.appendChild(nodeIsUpdate);
				rootNode.appendChild(eledIsUpdate);
				
				Element eledEnableVibrate = doc.createElement("EnableVibrate");
				Node nodeEnableVibrate = doc.createTextNode(SysMsg.getEnableVibrate()+"");
				eledEnableVibrate.appendChild(nodeEnableVibrate);
				rootNode.appendChild(eledEnableVibrate);
				
				Element eledEnableTone = doc.createElement("EnableTone");
				Node nodeEnableTone = doc.createTextNode(SysMsg.getEnableTone()+"");
				eledEnableTone.appendChild(nodeEnableTone);
				rootNode.appendChild(eledEnableTone);
				
				Element eledToneMsg = doc.createElement("ToneMsg");
				Node nodeToneMsg = doc.createTextNode(SysMsg.getToneMsg()+"");
				eledToneMsg.appendChild(nodeToneMsg);
				rootNode.appendChild(eledToneMsg);
				
				Element eledToneSys = doc.createElement("ToneSys");
				Node nodeToneSys = doc.createTextNode(SysMsg.getToneSys()+"");
				eledToneSys.appendChild(nodeToneSys);
				rootNode.appendChild(eledToneSys);
				
				// The write order differs from the read order here. That does no harm, because
				// both readers match children by name and not by position.
				Element eledComplaint = doc.createElement("Complaint");
				Node nodeComplaint = doc.createTextNode(SysMsg.get_CNT_COMPLAINT()+"");
				eledComplaint.appendChild(nodeComplaint);
				rootNode.appendChild(eledComplaint);
				
				Element eledTotalNotice = doc.createElement("TotalNotice");
				Node nodeTotalNotice = doc.createTextNode(SysMsg.get_CNT_TOTAL_NOTICE()+"");
				eledTotalNotice.appendChild(nodeTotalNotice);
				rootNode.appendChild(eledTotalNotice);
				
				Element eledAppeal = doc.createElement("Appeal");
				Node nodeAppeal = doc.createTextNode(SysMsg.get_CNT_APPEAL()+"");
				eledAppeal.appendChild(nodeAppeal);
				rootNode.appendChild(eledAppeal);
				
				Element eledAppealExpire = doc.createElement("AppealExpire");
				Node nodeAppealExpire = doc.createTextNode(SysMsg.get_CNT_APPEAL_EXPIRE()+"");
				eledAppealExpire.appendChild(nodeAppealExpire);
				rootNode.appendChild(eledAppealExpire);
				
				Element eledDemand = doc.createElement("Demand");
				Node nodeDemand = doc.createTextNode(SysMsg.get_CNT_DEMAND()+"");
				eledDemand.appendChild(nodeDemand);
				rootNode.appendChild(eledDemand);
				
				Element eledDelData = doc.createElement("DelData");
				Node nodeDelData = doc.createTextNode(SysMsg.get_CNT_DEL_DATA()+"");
				eledDelData.appendChild(nodeDelData);
				rootNode.appendChild(eledDelData);
				
				Element eledDelQuestion = doc.createElement("DelQuestion");
				Node nodeDelQuestion = doc.createTextNode(SysMsg.get_CNT_DEL_QUESTION()+"");
				eledDelQuestion.appendChild(nodeDelQuestion);
				rootNode.appendChild(eledDelQuestion);
				
				Element eledDelAnswer = doc.createElement("DelAnswer");
				Node nodeDelAnswer = doc.createTextNode(SysMsg.get_CNT_DEL_ANSWER()+"");
				eledDelAnswer.appendChild(nodeDelAnswer);
				rootNode.appendChild(eledDelAnswer);
				
				Element eledUserDisable = doc.createElement("UserDisable");
				Node nodeUserDisable = doc.createTextNode(SysMsg.get_CNT_USER_DISABLE()+"");
				eledUserDisable.appendChild(nodeUserDisable);
				rootNode.appendChild(eledUserDisable);
				
				Element eledUserEnable = doc.createElement("UserEnable");
				Node nodeUserEnable = doc.createTextNode(SysMsg.get_CNT_USER_ENABLE()+"");
				eledUserEnable.appendChild(nodeUserEnable);
				rootNode.appendChild(eledUserEnable);
				
				Element eledModuleDisable = doc.createElement("ModuleDisable");
				Node nodeModuleDisable = doc.createTextNode(SysMsg.get_CNT_MODULE_DISABLE()+"");
				eledModuleDisable.appendChild(nodeModuleDisable);
				rootNode.appendChild(eledModuleDisable);
				
				Element eledModuleEnable = doc.createElement("ModuleEnable");
				Node nodeModuleEnable = doc.createTextNode(SysMsg.get_CNT_MODULE_ENABLE()+"");
				eledModuleEnable.appendChild(nodeModuleEnable);
				rootNode.appendChild(eledModuleEnable);
				
				Element eledPay2Seller = doc.createElement("Pay2Seller");
				Node nodePay2Seller = doc.createTextNode(SysMsg.get_CNT_PAY2SELLER()+"");
				eledPay2Seller.appendChild(nodePay2Seller);
				rootNode.appendChild(eledPay2Seller);
				
				Element eledRefund = doc.createElement("Refund");
				Node nodeRefund = doc.createTextNode(SysMsg.get_CNT_REFUND()+"");
				eledRefund.appendChild(nodeRefund);
				rootNode.appendChild(eledRefund);
				
				Element eledWithdraw = doc.createElement("Withdraw");
				Node nodeWithdraw = doc.createTextNode(SysMsg.get_CNT_WITHDRAW()+"");
				eledWithdraw.appendChild(nodeWithdraw);
				rootNode.appendChild(eledWithdraw);
								
				Element eledComment = doc.createElement("Comment");
				Node nodeComment = doc.createTextNode(SysMsg.get_CNT_COMMENT()+"");
				eledComment.appendChild(nodeComment);
				rootNode.appendChild(eledComment);
				
				Element eledAddQuestion = doc.createElement("AddQuestion");
				Node nodeAddQuestion = doc.createTextNode(SysMsg.get_CNT_ADD_QUESTION()+"");
				eledAddQuestion.appendChild(nodeAddQuestion);
				rootNode.appendChild(eledAddQuestion);
				
				Element eledAddAnswer = doc.createElement("AddAnswer");
				Node nodeAddAnswer = doc.createTextNode(SysMsg.get_CNT_ADD_ANSWER()+"");
				eledAddAnswer.appendChild(nodeAddAnswer);
				rootNode.appendChild(eledAddAnswer);
								
				// The return value is the same document element the children were appended to, not
				// a new node.
				return rootNode;
			}

			// eventType and elementId are ignored. The parser must still be at the start of the
			// document, because a single next() is expected to land on root and require throws
			// otherwise.
			@Override
			public void ReadNode2PullXMLNodeCallBack(XmlPullParser parser,
					int eventType, String elementId) {
				try 
				{
					
					QuateRiaSysMsg tmpSysMsg = null;
					// A new object is created when the list is empty or slot 0 holds null, and
					// it is stored in slot 0.
					if(QuateRiaSysMsgList.size() == 0)
					{
						tmpSysMsg = new QuateRiaSysMsg();
						QuateRiaSysMsgList.add(tmpSysMsg);
					}else if(QuateRiaSysMsgList.get(0) == null)
					{
						tmpSysMsg = new QuateRiaSysMsg();
						QuateRiaSysMsgList.set(0, tmpSysMsg);
					}else
					{
						tmpSysMsg = QuateRiaSysMsgList.get(0);
					}
							
					// This moves from the start-document event to the first real event, which must
					// be the root start tag.
					parser.next();	//进入到root节点

					parser.require(XmlPullParser.START_TAG,null,"root");//验证节点
						
					// nextTag skips whitespace-only text. It throws if root contains other text.
					// The loop ends on the root end tag.
					while(parser.nextTag() == XmlPullParser.START_TAG)	//进入root下的下一个子节点
					{
						
					String TagName = parser.getName();//子节点名称
					// nextText needs a text-only element and leaves the parser on that element's
					// end tag, which is where the next nextTag call continues from. A nested child
					// element makes it throw. The exception is caught below, and the fields read
					// up to then are kept.
					String TagValue = parser.nextText();
					
					
					// Tag names that match no branch are skipped silently. If a tag appears twice,
					// the later value overwrites the earlier one.
					if("FriCnt".equals(TagName))
					{
						// For example, <FriCnt>12</FriCnt> sets 12. An empty or non-numeric value
						// makes parseInt throw NumberFormatException, which the generic handler
						// catches. That ends the read, and fields later in the file keep their old
						// values.
						tmpSysMsg.setFriCnt(Integer.parseInt(TagValue));
					}
					else if("GpCnt".equals(TagName))
					{
						tmpSysMsg.setGpCnt(Integer.parseInt(TagValue));
					}
					else if("Income".equals(TagName))
					{
						tmpSysMsg.setIncome(Integer.parseInt(TagValue));
					}
					else if("AQCnt".equals(TagName))
					{
						tmpSysMsg.setAQCnt(Integer.parseInt(TagValue));
					}
					else if("AppealCnt".equals(TagName))
					{
						tmpSysMsg.setAppealCnt(Integer.parseInt(TagValue));
					}
					else if("Announcement".equals(TagName))
					{
						tmpSysMsg.setAnnouncement(Integer.parseInt(TagValue));
					}																							
					else if("IsUpdate".equals(TagName))
					{
						tmpSysMsg.setIsUpdate(Integer.parseInt(TagValue));
					}
					else if("EnableVibrate".equals(TagName))
					{
						tmpSysMsg.setEnableVibrate(Integer.parseInt(TagValue));
					}
					else if("EnableTone".equals(TagName))
					{
						tmpSysMsg.setEnableTone(Integer.parseInt(TagValue));
					}
					else if("ToneMsg".equals(TagName))
					{
						// The two tone fields are kept as strings, so an empty element stores an
						// empty string instead of failing.
						tmpSysMsg.setToneMsg(TagValue);
					}
					else if("ToneSys".equals(TagName))
					{
						tmpSysMsg.setToneSys(TagValue);
					}
					else if("TotalNotice".equals(TagName))
					{
						tmpSysMsg.set_CNT_TOTAL_NOTICE(Integer.parseInt(TagValue));
					}
					else if("Complaint".equals(TagName))
					{
						tmpSysMsg.set_CNT_COMPLAINT(Integer.parseInt(TagValue));
					}
					else if("Appeal".equals(TagName))
					{
						tmpSysMsg.set_CNT_APPEAL(Integer.parseInt(TagValue));
					}
					else if("AppealExpire".equals(TagName))
					{
						tmpSysMsg.set_CNT_APPEAL_EXPIRE(Integer.parseInt(TagValue));
					}
					else if("Demand".equals(TagName))
					{
						tmpSysMsg.set_CNT_DEMAND(Integer.parseInt(TagValue));
					}
					else if("DelData".equals(TagName))
					{
						tmpSysMsg.set_CNT_DEL_DATA(Integer.parseInt(TagValue));
					}
					else if("DelQuestion".equals(TagName))
					{
						tmpSysMsg.set_CNT_DEL_QUESTION(Integer.parseInt(TagValue));
					}
					else if("DelAnswer".equals(TagName))
					{
						tmpSysMsg.set_CNT_DEL_ANSWER(Integer.parseInt(TagValue));
					}
					else if("UserDisable".equals(TagName))
					{
						tmpSysMsg.set_CNT_USER_DISABLE(Integer.parseInt(TagValue));
					}
					else if("UserEnable".equals(TagName))
					{
						tmpSysMsg.set_CNT_USER_ENABLE(Integer.parseInt(TagValue));
					}
					else if("ModuleDisable".equals(TagName))
					{
						tmpSysMsg.set_CNT_MODULE_DISABLE(Integer.parseInt(TagValue));
					}
					else if("ModuleEnable".equals(TagName))
					{
						tmpSysMsg.set_CNT_MODULE_ENABLE(Integer.parseInt(TagValue));
					}
					else if("Pay2Seller".equals(TagName))
					{
						tmpSysMsg.set_CNT_PAY2SELLER(Integer.parseInt(TagValue));
					}
					else if("Refund".equals(TagName))
					{
						tmpSysMsg.set_CNT_REFUND(Integer.parseInt(TagValue));
					}
					else if("Withdraw".equals(TagName))
					{
						tmpSysMsg.set_CNT_WITHDRAW(Integer.parseInt(TagValue));
					}
					else if("Comment".equals(TagName))
					{
						tmpSysMsg.set_CNT_COMMENT(Integer.parseInt(TagValue));
					}
					else if("AddQuestion".equals(TagName))
					{
						tmpSysMsg.set_CNT_ADD_QUESTION(Integer.parseInt(TagValue));
					}
					else if("AddAnswer".equals(TagName))
					{
						tmpSysMsg.set_CNT_ADD_ANSWER(Integer.parseInt(TagValue));
					}
					
					}
					// The loop has consumed every child of root, so the parser is on the root end
					// tag.
					parser.require(XmlPullParser.END_TAG,null,"root");
					// After the root end tag, only the end of the document is allowed. Trailing
					// content makes the next require throw.
					parser.next();
					
					// The parser must then be at the end of the document.
					parser.require(XmlPullParser.END_DOCUMENT,null,null);
						
				} catch (XmlPullParserException e) 
				{
					// Errors are only printed. The method returns void, so the caller cannot tell
					// that a read stopped part way.
					e.printStackTrace();
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
					
				
			}

			// Always returns null. This type is read only through the pull callback.
			@Override
			public QuateRiaSysMsg ReadNodeElementCallBack(Element childNode) {
				return null;
			}

			@Override
			public Element userNode2XMLNodeCallBackByMap(Document doc,
					QuateRiaSysMsg SysMsg, String elementId) {
				// Always returns null. Saving uses userNode2XMLNodeCallBack instead.
				return null;
			}
		};
	}

	/**
	 * Stays null only if the constructor is not reached. The constructor always sets it to the
	 * argument or to the default path.
	 */
	private String DataFileName = null;
	
	
	/**
	 * Walks every parser event up to the end of the document and applies each start tag whose name
	 * matches a field, at any depth, without checking the root name. It returns false on a parse,
	 * missing-file or I/O error, and true otherwise, even if no field was found. Values applied
	 * before an error stay in slot 0.
	 */
	public boolean readPullElementsByRoot()
	{
		boolean success = true;
		try 
		{	
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();//获得parser对象
			// A file that is missing causes FileNotFoundException here, so the method returns
			// false and the list is unchanged.
			parser.setInput(new FileInputStream(DataFileName), "utf-8");//设置输入流并指明编码方式
			
			QuateRiaSysMsg tmpSysMsg = null;
			// This only adds an object when the list is empty. Unlike the fetcher's pull callback,
			// a null already in slot 0 is used as it is.
			if(QuateRiaSysMsgList.size()==0)
			{
				tmpSysMsg = new QuateRiaSysMsg();
				QuateRiaSysMsgList.add(tmpSysMsg);
			}else
			{
				tmpSysMsg = QuateRiaSysMsgList.get(0);
			}
				
			int eventType = parser.getEventType();
				
			while (eventType != XmlPullParser.END_DOCUMENT) //判断当前事件不是文档的结尾
			{
				switch (eventType) 
				{
					case XmlPullParser.START_DOCUMENT:
						break;
							
					case XmlPullParser.START_TAG: 
						// A nextText call in the branches below leaves the parser on the matching
						// end tag. The next() at the bottom of the loop then moves past it, so
						// such end tags never reach the END_TAG case.
						String TagName = parser.getName();//节点名称
						
						// For example, <root><GpCnt>3</GpCnt></root> sets GpCnt to 3 and leaves
						// every other field unchanged. A non-numeric value throws
						// NumberFormatException, which this method does not catch, so it reaches
						// the caller.
						if("FriCnt".equals(TagName))
						{
							tmpSysMsg.setFriCnt(Integer.parseInt(parser.nextText()));
						}
						else if("GpCnt".equals(TagName))
						{
							tmpSysMsg.setGpCnt(Integer.parseInt(parser.nextText()));
						}
						else if("Income".equals(TagName))
						{
							tmpSysMsg.setIncome(Integer.parseInt(parser.nextText()));
						}
						else if("AQCnt".equals(TagName))
						{
							tmpSysMsg.setAQCnt(Integer.parseInt(parser.nextText()));
						}
						else if("AppealCnt".equals(TagName))
						{
							tmpSysMsg.setAppealCnt(Integer.parseInt(parser.nextText()));
						}
						else if("Announcement".equals(TagName))
						{
							tmpSysMsg.setAnnouncement(Integer.parseInt(parser.nextText()));
						}
						else if("IsUpdate".equals(TagName))
						{
							tmpSysMsg.setIsUpdate(Integer.parseInt(parser.nextText()));
						}
						else if("EnableVibrate".equals(TagName))
						{
							tmpSysMsg.setEnableVibrate(Integer.parseInt(parser.nextText()));
						}
						else if("EnableTone".equals(TagName))
						{
							tmpSysMsg.setEnableTone(Integer.parseInt(parser.nextText()));
						}
						else if("ToneMsg".equals(TagName))
						{
							tmpSysMsg.setToneMsg(parser.nextText());
						}
						else if("ToneSys".equals(TagName))
						{
							tmpSysMsg.setToneSys(parser.nextText());
						}
						else if("TotalNotice".equals(TagName))
						{
							tmpSysMsg.set_CNT_TOTAL_NOTICE(Integer.parseInt(parser.nextText()));
						}
						else if("Complaint".equals(TagName))
						{
							tmpSysMsg.set_CNT_COMPLAINT(Integer.parseInt(parser.nextText()));
						}
						else if("Appeal".equals(TagName))
						{
							tmpSysMsg.set_CNT_APPEAL(Integer.parseInt(parser.nextText()));
						}
						else if("AppealExpire".equals(TagName))
						{
							tmpSysMsg.set_CNT_APPEAL_EXPIRE(Integer.parseInt(parser.nextText()));
						}
						else if("Demand".equals(TagName))
						{
							tmpSysMsg.set_CNT_DEMAND(Integer.parseInt(parser.nextText()));
						}
						else if("DelData".equals(TagName))
						{
							tmpSysMsg.set_CNT_DEL_DATA(Integer.parseInt(parser.nextText()));
						}
						else if("DelQuestion".equals(TagName))
						{
							tmpSysMsg.set_CNT_DEL_QUESTION(Integer.parseInt(parser.nextText()));
						}
						else if("DelAnswer".equals(TagName))
						{
							tmpSysMsg.set_CNT_DEL_ANSWER(Integer.parseInt(parser.nextText()));
						}
						else if("UserDisable".equals(TagName))
						{
							tmpSysMsg.set_CNT_USER_DISABLE(Integer.parseInt(parser.nextText()));
						}
						else if("UserEnable".equals(TagName))
						{
							tmpSysMsg.set_CNT_USER_ENABLE(Integer.parseInt(parser.nextText()));
						}
						else if("ModuleDisable".equals(TagName))
						{
							tmpSysMsg.set_CNT_MODULE_DISABLE(Integer.parseInt(parser.nextText()));
						}
						else if("ModuleEnable".equals(TagName))
						{
							tmpSysMsg.set_CNT_MODULE_ENABLE(Integer.parseInt(parser.nextText()));
						}
						else if("Pay2Seller".equals(TagName))
						{
							tmpSysMsg.set_CNT_PAY2SELLER(Integer.parseInt(parser.nextText()));
						}
						else if("Refund".equals(TagName))
						{
							tmpSysMsg.set_CNT_REFUND(Integer.parseInt(parser.nextText()));
						}
						else if("Withdraw".equals(TagName))
						{
							tmpSysMsg.set_CNT_WITHDRAW(Integer.parseInt(parser.nextText()));
						}
						else if("Comment".equals(TagName))
						{
							tmpSysMsg.set_CNT_COMMENT(Integer.parseInt(parser.nextText()));
						}
						else if("AddQuestion".equals(TagName))
						{
							tmpSysMsg.set_CNT_ADD_QUESTION(Integer.parseInt(parser.nextText()));
						}
						else if("AddAnswer".equals(TagName))
						{
							tmpSysMsg.set_CNT_ADD_ANSWER(Integer.parseInt(parser.nextText()));
						}																								

						break;
							
					case XmlPullParser.END_TAG:
							
							break;    
						}
				// Each pass must advance the parser here. Without this call the loop would keep
				// handling the same event forever.
				eventType = parser.next();//进入下一个元素并触发相应事件
			}
		} catch (XmlPullParserException e) 
		{
			// Fields set before the failure are kept, so false can mean the object was partly
			// updated.
			success = false;
			e.printStackTrace();
		}catch (FileNotFoundException e) 
		{
			success = false;
			e.printStackTrace();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}


	

	/**
	 * This is the same list object the readers fill, not a copy.
	 */
	public ArrayList<QuateRiaSysMsg> getQuateRiaSysMsgList() {
		return QuateRiaSysMsgList;
	}

	/**
	 * Only this object's field changes. The reference handed to the XMLFetcher constructor stays
	 * the same, and readPullElementsByRoot uses the new list from then on.
	 */
	public void setQuateRiaSysMsgList(ArrayList<QuateRiaSysMsg> QuateRiaSysMsgList) {
		this.QuateRiaSysMsgList = QuateRiaSysMsgList;
	}

	public HashMap<String, QuateRiaSysMsg> getMapQuateRiaSysMsg() {
		return mapQuateRiaSysMsg;
	}

	/**
	 * The parameter name differs from the field, but it sets the same map field.
	 */
	public void setMapQuateRiaSysMsg(HashMap<String, QuateRiaSysMsg> mapChatGroup) {
		this.mapQuateRiaSysMsg = mapChatGroup;
	}

	public XMLFetcher<QuateRiaSysMsg> getXmlfetch() {
		return xmlfetch;
	}

	/**
	 * Replacing the fetcher does not affect readPullElementsByRoot, which opens the data file
	 * directly.
	 */
	public void setXmlfetch(XMLFetcher<QuateRiaSysMsg> xmlfetch) {
		this.xmlfetch = xmlfetch;
	}
	
	
}
