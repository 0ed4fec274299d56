/*
 * Fetches profile data from one server endpoint and hands the parsed result to subclass callbacks:
 * an anonymous friend, a chat group, group members, or a friend inside a group. A constructor
 * records ids, the triggering ChatMessage and flags. LoadData then picks one request from the
 * message's utype and those flags, and runs it on a new thread. Each request is passed
 * LoadAnonymousHandler and a code from 1 to 5 that matches a case of the handler's switch on
 * Msg.what. That switch parses the reply JSON, builds UsersChatLists, ChatGroups, ChatGpMember or
 * User2Friends objects, and calls the matching onLoadFriendDataComplete overload.
 */
package com.quateria.message;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.mitenia.brideno.DateTime;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the five onLoadFriendDataComplete overloads. The fields below are set by a
 * constructor and read both by the request threads and by the handler.
 */
public abstract class LoadAnonymousFriendData {
    /**
     * The message that triggered the load. Its utype selects the request in LoadData, and in group
     * replies its content and time fill the chat-list entry; null makes chatType 0.
     */
    private  ChatMessage chatMessage=null;
    /**
     * Sent as anonFriendId in the anonymous friend request; only the two constructors taking
     * chatFriendId set it.
     */
    private  String friendId;
    /**
     * currentFriendId is returned as the id argument to the callbacks; textMessage is passed as it
     * stands to the String overload in case 1.
     */
    private String currentFriendId,textMessage=null;
    /**
     * Chat-list entry built by handler cases 1, 2 and 4. Case 3 passes whatever it holds at that
     * moment.
     */
    private UsersChatLists usersChatLists;
    /**
     * Only the value 1 has an effect: it enables the last branch of LoadData.
     */
    private  int is_group=0;
    private  String ChatGroupId;
    private String ChatGpMemberId;
    private	boolean is_anonymous=false;
    /**
     * Copy of currentChatFriend, sent as GpMemberIds in the batch request and returned as the id
     * in the case 5 callback.
     */
    private String UserIds;
    /**
     * When true, LoadData requests member data instead of the group or friend data the utype alone
     * would select.
     */
    private boolean loadMember=false;
    /**
     * Passed unchanged to every HttpsPost2ServerWithCrt call.
     */
    private InputStream crt_in;
		
		   /**
		    * The no-argument Handler constructor binds this handler to the Looper of the thread
		    * constructing the object. That thread must have a Looper, and all parsing and every
		    * callback run there rather than on the request threads.
		    */
		   @SuppressLint("HandlerLeak")
	   	private Handler LoadAnonymousHandler = new Handler() {
	   	    public void handleMessage(Message Msg) {
	   		    String res=Msg.getData().getString("data");
       			// An empty or missing payload is dropped without any callback.
       			if (res==null || res.equals("")) return;

				try {
					// Every path in cases 1 to 4 returns, so only case 5 and unknown codes reach
					// the log line after this switch.
					switch (Msg.what) {
									 case 1:
						                // Anonymous friend profile. getString and getInt throw
						                // JSONException for a missing key, which ends handling
						                // with no callback.
						                JSONObject anonFriendObj=new JSONObject(res);
							            String  introduction=anonFriendObj.getString("introduction");
							            String  status=anonFriendObj.getString("status");
							            String  born=anonFriendObj.getString("born");
							            int    utype=anonFriendObj.getInt("utype");
							            int    sex=anonFriendObj.getInt("sex");
							            // Type 1 entry: the name carries a fixed prefix, a fixed
							            // text fills the last-message slot, and RegDt serves as
							            // its time.
							            usersChatLists=new UsersChatLists(anonFriendObj.getString("uid"),"[匿名]"+anonFriendObj.getString("Name"),anonFriendObj.getString("LoginName"),anonFriendObj.getString("image"),"匿名",anonFriendObj.getString("RegDt"), 1);
							            // Both overloads get the same entry in turn: first with
							            // the ChatMessage, then with the String field.
							            onLoadFriendDataComplete(currentFriendId,usersChatLists,chatMessage);
							            onLoadFriendDataComplete(currentFriendId,usersChatLists,textMessage);
                                      return;

									 case  2: // 接收到MESSAGE 开始加载群组数据并生成ChatGroup
										 JSONObject  JchatGpInfos = new JSONObject(res);
										 int gpstate=JchatGpInfos.getInt("state");
										 // Only state 200 leads to a callback; any other state
										 // returns silently.
										 switch (gpstate) {
											 case 200:
												 String GpInfo=JchatGpInfos.getString("GroupInfo");
												 JSONObject  JGpInfo = new JSONObject(GpInfo);
												 String gid=JGpInfo.getString("gid");
												 String creator=JGpInfo.getString("creator_id")	;
												 String gname=JGpInfo.getString("gname");
												 String gdespt=JGpInfo.getString("gdespt");
												 String potrait=JGpInfo.getString("image");
												 // mcount arrives as a string. A non-numeric value
												 // makes parseInt throw NumberFormatException, which
												 // the JSONException handler below does not catch.
												 int mcount=Integer.parseInt(JGpInfo.getString("mcount"));
												 String dt=JGpInfo.getString("dt");

										         	// Without a triggering message the preview is empty
										         	// and the time is the current one from
										         	// DateTime.getDataTime(). Otherwise the message's
										         	// content and datetime are used.
										         	String lastMessage="";
										         	String MsgDt=DateTime.getDataTime();
										         	if (chatMessage!=null) {
												        lastMessage=chatMessage.getContent();
												        MsgDt=chatMessage.getDatetime();
												    }
									             // Type 2 entry, with gname used for both name slots.
									             usersChatLists=new UsersChatLists(gid,gname,gname,potrait,lastMessage,MsgDt,2);
                                                 ChatGroups tmpChatGroup=new ChatGroups(gid,creator,gname,gdespt,potrait,mcount,dt);
												 String  StrChatGpMembers=JchatGpInfos.getString("GroupMembers");
												 // Members are parsed only when GroupMembers is a
												 // non-empty string and the array has entries;
												 // otherwise the group is delivered with no members
												 // added here.
												 if (StrChatGpMembers!=null && !StrChatGpMembers.equals("") ){
                                                     JSONArray JAChatGpMembers=new JSONArray(StrChatGpMembers);
                                                     if (JAChatGpMembers.length()>0){
                                                        JSONObject member;
												        for (int i = 0; i<JAChatGpMembers.length(); i++) {
												            member=JAChatGpMembers.getJSONObject(i);
												            String _mid=member.getString("id");
												            String _muid=member.getString("UserId");
												            String _mpuname=member.getString("Uname");
												            String _mgppotrait=member.getString("image");
												            ChatGpMember  _tmpMember=new ChatGpMember(_mid,_muid,_mpuname,_mgppotrait);
                                                            tmpChatGroup.getGroupMembers().add(_tmpMember);
                                                            // Each member goes into both the list and the map
                                                            // keyed by UserId. If two entries share a UserId,
                                                            // the list keeps both and the map keeps the later
                                                            // one.
                                                            tmpChatGroup.getMapGpMember().put(_muid,_tmpMember);
												        }
                                                     }
                                                 }
												    System.out.println("&&&&&&&&&&&&&&&&(((LoadAnonymousData 消息到来加载组信息))) &&&&&&&&&&&&&& LOADDATA \n"+res);
												    // ChatGroupId and currentFriendId are the
												    // constructor values, not the gid read from the
												    // reply.
												    onLoadFriendDataComplete(ChatGroupId,currentFriendId,tmpChatGroup,usersChatLists,chatMessage);
											 	    return;
											 default:
											        return;
										}

									 case 3:
										JSONObject  JGpMemberInfo = new JSONObject(res);
										int mstate=JGpMemberInfo.getInt("state");
										// Stays null when MemberInfo is empty, so the member
										// callback can receive null.
										ChatGpMember _tmpMember=null;
								 	    switch (mstate) {
											case 200:
												String StrMembers=JGpMemberInfo.getString("MemberInfo");
												if (StrMembers!=null && !StrMembers.equals("")) {
												    JSONObject member = new JSONObject(StrMembers);
													String _mid=member.getString("id");
													String _muid=member.getString("UserId");
													String _mpuname=member.getString("Name");
													String _mgppotrait=member.getString("image");
													 _tmpMember=new ChatGpMember(_mid,_muid,_mpuname,_mgppotrait);
												}
													// Passes the usersChatLists field as it stands. Case
													// 3 builds no entry, so this is whatever an earlier
													// reply or the setter left, and null on a fresh
													// object.
													onLoadFriendDataComplete(ChatGroupId,currentFriendId,_tmpMember,usersChatLists,chatMessage);
													// A second callback always follows the member one,
													// carrying an empty ChatGroups and a null entry.
													ChatGroups tmpChatGroup1=new ChatGroups();
                                                    onLoadFriendDataComplete(ChatGroupId,currentFriendId,tmpChatGroup1,null,chatMessage);
												   return;
											default:
												   return;
										}

									 case 4:
									 	      System.out.println("LoadAnonymous:Handle处理  444"+res);
										      JSONObject  JFriendInfo = new JSONObject(res);
										      int fstate=JFriendInfo.getInt("state");
										      // State 200 builds the friend, 201 only logs, and
										      // any other state returns silently.
										      switch (fstate) {
										      case 200:
												   String finfo=JFriendInfo.getString("FriendInfo");
												   if (finfo==null) {
													   System.out.println("###### LoadAnonymous:没有加载到用户好友信息");
													   return;
												   }
												   JSONObject FriendInfo=new JSONObject(finfo);
												   String _id=FriendInfo.getString("id");
												   String _UserId=FriendInfo.getString("UserId");
												   String _FriendId=FriendInfo.getString("FriendId");
												   String _Message=FriendInfo.getString("Message");
												   int _State=FriendInfo.getInt("State");
												   String _date=FriendInfo.getString("date");
												   int _sex=FriendInfo.getInt("sex");
												   String _Name=FriendInfo.getString("Name");
												   String _Potrait=FriendInfo.getString("image");
												   String _PhoneNo=FriendInfo.getString("PhoneNo");
												   String _LoginName=FriendInfo.getString("LoginName");
												   int _utype=FriendInfo.getInt("utype");
												   int _status=FriendInfo.getInt("status");
												   String _RegDt=FriendInfo.getString("RegDt");
												   // Type 1 entry keyed by _UserId, with a greeting
												   // containing the friend's name as preview and RegDt
												   // as its time.
												   usersChatLists=new UsersChatLists(_UserId,_Name,_LoginName,_Potrait,"你和"+_Name+"已是朋友，可以聊天了",_RegDt, 1);
												   User2Friends newFriend=new User2Friends(_UserId,_Message,_State,_date,_sex,_Name,_Potrait,_PhoneNo,_LoginName,_utype,_status,_RegDt);
					                               // Delivers the entry and the User2Friends built from
					                               // the same reply, together with the triggering
					                               // message.
					                               onLoadFriendDataComplete(currentFriendId,usersChatLists,newFriend,chatMessage);
												   return;
										 		case 201:
												     System.out.println("LoadAnonymous:没有找到用户！");
												     return;
										 		default:
												     return;
										       }

									 case 5:
	                                	// UTYPE=5 多个用户信息接收处理
										JSONObject GFriendInfo = new JSONObject(res);
										int _gstate=GFriendInfo.getInt("state");
                                        // Read before the state check, so a reply lacking
                                        // GpMembersInfo fails with JSONException whatever its
                                        // state.
                                        String MembersInfo=GFriendInfo.getString("GpMembersInfo");
										switch (_gstate) {
								 			  case 200:
													// For an array of three members with distinct
													// UserIds, the list ends with 3 entries and the map
													// with 3 keys; a repeated UserId leaves the map one
													// key short.
													JSONArray gpAMembers=new JSONArray(MembersInfo);
                                                    ArrayList<ChatGpMember> tempArrayGpMembers=new ArrayList<ChatGpMember>();
                                                    HashMap<String,ChatGpMember>  tempMapGpMembers=new HashMap<String,ChatGpMember>();
												    JSONObject gpOMember;
												    for (int m = 0; m<gpAMembers.length(); m++) {
														gpOMember=gpAMembers.getJSONObject(m);
														String _mid=gpOMember.getString("id");
												        String _muid=gpOMember.getString("UserId");
														String _mpuname=gpOMember.getString("Name");
														String _mgppotrait=gpOMember.getString("image");
														ChatGpMember  _tmpAMember=new ChatGpMember(_mid,_muid,_mpuname,_mgppotrait);
                                                        tempArrayGpMembers.add(_tmpAMember);
                                                        tempMapGpMembers.put(_muid,_tmpAMember);
												    }
                                                    // Only the member list and map are filled; every
                                                    // other field is what the no-argument ChatGroups
                                                    // constructor leaves.
                                                    ChatGroups tempAnonChatGroup=new ChatGroups();
                                                    tempAnonChatGroup.setGroupMembers(tempArrayGpMembers);
                                                    tempAnonChatGroup.setMapGpMember(tempMapGpMembers);
								 					 // Returns UserIds, the id list that was sent, in the
								 					 // currentFriendId slot, with a null entry.
								 					 onLoadFriendDataComplete(ChatGroupId,UserIds,tempAnonChatGroup,null,chatMessage);
										 	    break;
												 
								 			  // State 300 has no body and falls through to the
								 			  // failure log of 400.
								 			  case 300:

								 			  case 400:
													System.out.println("匿名加载成员信息组成 UTYPE=5 多个用户信息IDS失败，请检查网络...");
												break;								 			  
								 			  case 201:
														break;
								 			  default: System.out.println("------------------------------ DEFAULT Load ANONYMOUS HANDLER--------------------------------");
													break;
								        }
									        // Leaves the outer switch, so case 5 always reaches
									        // the log line below.
									        break;
								}
								// Logged for case 5 and for any Msg.what outside 1 to 5.
								System.out.println("LoadAnonymous:  OUT没有找到用户！ Msg.what="+Msg.what);
						} catch (JSONException e) {
								e.printStackTrace();
					     }
		        }
	   }; 

		/**
		 * Group load. UserIds copies currentChatFriend, and IS_GROUP 1 enables the final branch
		 * when the message's utype selects nothing earlier.
		 */
		public LoadAnonymousFriendData(String ChatGroupId, String currentChatFriend, ChatMessage chatMessage, int IS_GROUP, InputStream crt_in) {
		    this.ChatGroupId=ChatGroupId;
		    this.currentFriendId=currentChatFriend;
		    this.UserIds=currentChatFriend;
		    this.chatMessage=chatMessage;
		    this.is_group=IS_GROUP;
            this.crt_in=crt_in;
		}
	   
		/**
		 * Friend load with no flags, so LoadData sends a request only for message utype 1, 2 or 3.
		 */
		public LoadAnonymousFriendData(String currentFriend, String chatFriendId, ChatMessage chatMessage, InputStream crt_in) {
		    this.friendId=chatFriendId;
		    this.currentFriendId=currentFriend;
		    this.chatMessage=chatMessage;
            this.crt_in=crt_in;
		}
		
		/**
		 * Member load. With loadMember true, utype 5 goes to the batch request and utype 2 to the
		 * sender lookup; any other utype except 1 and 3 goes to the currentFriendId lookup.
		 */
		public LoadAnonymousFriendData(String ChatGroupId, String currentChatFriend, ChatMessage chatMessage, boolean loadMember, InputStream crt_in) {
        		    this.ChatGroupId=ChatGroupId;
        		    this.currentFriendId=currentChatFriend;
        		    this.UserIds=currentChatFriend;
        		    this.chatMessage=chatMessage;
        		    this.loadMember=loadMember;
                    this.crt_in=crt_in;
        		}
		
		/**
		 * No ChatMessage is kept, so chatType is 0 and is_anonymous true selects the anonymous
		 * friend request.
		 */
		public LoadAnonymousFriendData(String currentFriend, String chatFriendId,boolean is_anonymous, InputStream crt_in) {
		    this.currentFriendId=currentFriend;
		    this.friendId=chatFriendId;
		    this.is_anonymous=is_anonymous;   //需要加载USERSCHATLISTS
            this.crt_in=crt_in;
		}

		// 根据消息类型和加载标志向服务器请求好友或群组数据
	    public void LoadData(){
	    	       // chatType stays 0 without a message, leaving only the flag-driven branches. In
	    	       // the utype branches chatMessage is therefore non-null.
	    	       int chatType=0;
	    	       if (chatMessage!=null)
					 chatType=chatMessage.getUtype();
	    	       // Branches are tested in order and the first match wins. For example, utype 2
	    	       // with loadMember true sends GetMemberOfChatGroup for the sender (code 3); the
	    	       // same message with loadMember false sends GetMembersChatGroup for the receiver
	    	       // (code 2).
	    	       if (chatType==1) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Each request is a list of name/value pairs, where ACTION names
								// the server operation.
								ArrayList<String[]> PostKeyValue=new ArrayList<String[]>();    				//1定义并初始化要传递给服务器的参数集合
								String[] ACTIOIN = new String[] {"ACTION", "GET_ANONYMOUS_FRIEND"};
								String[] anonFriendId = new String[] {"anonFriendId", friendId};
								   PostKeyValue.add(ACTIOIN);
								   PostKeyValue.add(anonFriendId);
								   // Code 1 matches case 1 of the handler, which builds the
								   // anonymous friend entry.
								   HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat.example/userchat/search_friends.php", crt_in, LoadAnonymousHandler, PostKeyValue, null, null,null, 1, null);
	    	                  }
	    	               }).start();
                }else if (is_anonymous) {
                    // Same request as the utype 1 branch, reached through the is_anonymous flag of
                    // the fourth constructor.
                    System.out.println("$$$$$$$$$$$$$$ LoadAnonymous 22");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String[]> PostKeyValue=new ArrayList<String[]>();    				//1定义并初始化要传递给服务器的参数集合
                            String[] ACTIOIN = new String[] {"ACTION", "GET_ANONYMOUS_FRIEND"};
                            String[] anonFriendId = new String[] {"anonFriendId", friendId};
                               PostKeyValue.add(ACTIOIN);
                               PostKeyValue.add(anonFriendId);
                             HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat.example/userchat/search_friends.php", crt_in, LoadAnonymousHandler, PostKeyValue, null, null,null, 1, null);
                        }
                    }).start();
                }else if (chatType==5 && loadMember) {   //匿名加载成员信息组成 UTYPE=5 多个用户信息IDS
					    // Code 5 matches the batch member case, and UserIds is sent as
					    // GpMemberIds.
					    new Thread(new Runnable() {
			    	       @Override
			    	    public void run() {
						    		    ArrayList<String[]> PostKeyValue=new ArrayList<String[]>(); 
						                String[] ACTIOIN = new String[] {"ACTION","GET_GROUP_SPECIFIED_MEMBERS_BY_BATCH"};
						                String[] Gid = new String[] {"Gid",ChatGroupId};
						                String[] MembersIds = new String[] {"GpMemberIds", UserIds};                                   
						                PostKeyValue.add(ACTIOIN);
						                PostKeyValue.add(Gid);
						                PostKeyValue.add(MembersIds);
										HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat.example/userchat/search_friends.php", crt_in, LoadAnonymousHandler, PostKeyValue, null, null,null, 5, null);
                               }
                         }).start();
                }else if (chatType==2 && loadMember) {   // 加载发送者的群成员信息
                     // Code 3 matches the single member case, looking up the message sender within
                     // ChatGroupId.
                     new Thread(new Runnable() {
                         @Override
                      public void run() {
                           ArrayList<String[]> PostKeyValue=new ArrayList<String[]>();    				//1定义并初始化要传递给服务器的参数集合
                           String[] ACTIOIN = new String[] {"ACTION","GetMemberOfChatGroup"};
                           String[] Gid = new String[] {"Gid",ChatGroupId};     
                           String[] UserId = new String[] {"UserId", chatMessage.getSender()};
                            PostKeyValue.add(ACTIOIN); 
                            PostKeyValue.add(Gid);
                            PostKeyValue.add(UserId);
                            HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat.example/userchat/search_friends.php", crt_in, LoadAnonymousHandler, PostKeyValue, null, null,null, 3, null);
                      }
                     }).start();
                }else if (chatType==3) {  // 加载群内好友信息
                     	    // Sends the receiver as UserId and the sender as FriendId; code 4
                     	    // matches the friend info case.
                     	    new Thread(new Runnable() {
                     	       @Override
                     	    public void run() {
                     			   ArrayList<String[]> PostKeyValue=new ArrayList<String[]>();    				//1定义并初始化要传递给服务器的参数集合
                     			   String[] ACTIOIN = new String[] {"ACTION","GET_FRIEND_INFO_IN_GROUP"};
                     			   String[] UserId = new String[] {"UserId", chatMessage.getReceiver()};
                     			   String[] FriendId = new String[] {"FriendId", chatMessage.getSender()};
									  PostKeyValue.add(ACTIOIN); 
									  PostKeyValue.add(UserId); 
									  PostKeyValue.add(FriendId); 
			    	               	  HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat.example/userchat/search_friends.php", crt_in, LoadAnonymousHandler, PostKeyValue, null, null,null, 4, null);
			    	               }
                    	     }).start();
	    	         }else if (loadMember) {   // 加载当前用户的群成员信息
				    		 // Same operation as the sender lookup but for currentFriendId;
				    		 // reached when loadMember is set and the utype matched no earlier
				    		 // branch.
				    		 new Thread(new Runnable() {
				    	       @Override
				    	    public void run() {
								    		    ArrayList<String[]> PostKeyValue=new ArrayList<String[]>();    				//1定义并初始化要传递给服务器的参数集合
								                String[] ACTIOIN = new String[] {"ACTION","GetMemberOfChatGroup"};
								                String[] Gid = new String[] {"Gid", ChatGroupId};     
								                String[] UserId = new String[] {"UserId", currentFriendId};
								                PostKeyValue.add(ACTIOIN); 
								                PostKeyValue.add(Gid);
								                PostKeyValue.add(UserId);
												HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat.example/userchat/search_friends.php", crt_in, LoadAnonymousHandler, PostKeyValue, null, null,null, 3, null);
		    	                       }
		    	               }).start();
				    	}else if (chatType==2) {   //加载群组信息
				    		 // The group id comes from the message receiver; code 2 matches the
				    		 // group info case.
				    		 new Thread(new Runnable() {
				    			  @Override
				    			 public void run() {
								    		    ArrayList<String[]> PostKeyValue=new ArrayList<String[]>();    				//1定义并初始化要传递给服务器的参数集合
								                String[] ACTIOIN = new String[] {"ACTION","GetMembersChatGroup"};
								                String[] anonFriendId = new String[] {"Gid",chatMessage.getReceiver()};
								                PostKeyValue.add(ACTIOIN); 
								                PostKeyValue.add(anonFriendId); 
								                HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat.example/userchat/search_friends.php", crt_in, LoadAnonymousHandler, PostKeyValue, null, null,null, 2, null);
	    				                  }
	    			             }).start();
                           }else if (is_group==1) { // 利用IS_GROUP加载群组信息
											 // Same request as the utype 2 branch, but the group
											 // id comes from the ChatGroupId field.
											 new Thread(new Runnable() {
									    	       @Override
									    	    public void run() {
													    		    ArrayList<String[]> PostKeyValue=new ArrayList<String[]>();    				//1定义并初始化要传递给服务器的参数集合
													                String[] ACTIOIN = new String[] {"ACTION","GetMembersChatGroup"};
													                String[] anonFriendId = new String[] {"Gid",ChatGroupId};
													                PostKeyValue.add(ACTIOIN); 
													                PostKeyValue.add(anonFriendId); 
													                HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat.example/userchat/search_friends.php", crt_in, LoadAnonymousHandler, PostKeyValue, null, null,null, 2, null);
										    	               }
									    	               }).start();
		      	           }
			}

	    /**
	     * Null until a case 1, 2 or 4 reply or the setter assigns it. The handler writes it on its
	     * Looper thread.
	     */
	    public UsersChatLists getUsersChatLists() {
			return usersChatLists;
		}

		/**
		 * The value set here is what case 3 passes to the member callback, unless a later reply
		 * replaces it.
		 */
		public void setUsersChatLists(UsersChatLists usersChatLists) {
			this.usersChatLists = usersChatLists;
		}

		/**
		 * Case 1 calls this and then the String overload with the same entry.
		 */
		protected abstract void onLoadFriendDataComplete(String mypurename,UsersChatLists usersChatLists, ChatMessage chatMessage);    //使用于LOAD ANONYMOUS FRIEND

		/**
		 * Receives the textMessage field as its last argument in case 1.
		 */
		protected abstract void onLoadFriendDataComplete(String mypurename,UsersChatLists usersChatLists, String chatMessage);

		/**
		 * Called from case 4 on state 200 with the new friend and its chat-list entry.
		 */
		protected abstract void onLoadFriendDataComplete(String currentFriendId,UsersChatLists usersChatLists,User2Friends friend, ChatMessage chatMessage);

		/**
		 * Called from three cases: case 2 with the full group and its entry, case 3 with an empty
		 * group and null entry, and case 5 with members only, UserIds as the id and a null entry.
		 */
		protected abstract void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,ChatGroups chatGroup,UsersChatLists usersChatLists, ChatMessage chatMessage);

		/**
		 * Called from case 3 before the empty-group callback; the member is null when MemberInfo
		 * was empty.
		 */
		protected abstract void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,ChatGpMember chatGroupMember,UsersChatLists usersChatLists, ChatMessage chatMessage);
}
