/*
 * Applies incoming system messages to the user's in-memory contact, chat-list, group and
 * notice-counter collections, then writes each changed collection back through an XML wrapper
 * object and refreshes any attached adapters and badge views. QuateRiaSysMessageRecv switches on
 * the message's utype, with separate branches for friend events, group events and numbered notice
 * events; notice types from 100 to 119 also raise a shared total counter after the switch. Some
 * branches first load missing friend or group data through a LoadAnonymousFriendData subclass and
 * finish their work inside its completion callback. Subclasses learn through onCompleteSysMessage
 * that a friend or group change has been applied. QuateRiaNotify works in the other direction,
 * sending friend, group and system notifications through the qpidsrv instance.
 */
package com.mitenia.quateRia;

import android.view.View;
import android.widget.TextView;

import com.quateria.message.ChatGpMember;
import com.quateria.message.ChatGroups;
import com.quateria.message.ChatGroupsObj;
import com.quateria.message.ChatMessage;
import com.quateria.message.LoadAnonymousFriendData;
import com.quateria.message.LocalUsersLoginInfo;
import com.quateria.message.QuateRiaSysMsg;
import com.quateria.message.QuateRiaSysMsgObj;
import com.quateria.message.MessageUtils;
import com.quateria.message.User2Friends;
import com.quateria.message.User2FriendsObj;
import com.quateria.message.UsersChatLists;
import com.quateria.message.UsersChatListsObj;
import com.quateria.service.QuateRiaService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import brideno.AdapterMessage;
import com.prisano.mitenia.adapter.myAdapter;

import qpidfunc.qpidsrv;

/**
 * Subclasses supply onCompleteSysMessage. Only the full constructor wires in the shared
 * collections, adapters and views; the other constructors leave UserInfoList null, so
 * QuateRiaSysMessageRecv then returns at once.
 */
public abstract class QuateRiaSysManager {
	/**
	 * Chat-list entries keyed by "USER" plus the peer or group id. Every add or remove in this
	 * class updates this map and UsersChatList together, so the two stay in step.
	 */
	private HashMap<String, UsersChatLists> MapUsersChatList = new HashMap<String, UsersChatLists>();
	private ArrayList<UsersChatLists>       UsersChatList  = new ArrayList<UsersChatLists>();
	private ArrayList<User2Friends> UserBookLists;
	/**
	 * Contacts keyed by the bare friend id with no prefix, paired with UserBookLists.
	 */
	private HashMap<String, User2Friends> MapUserBookLists;
	private ArrayList<ChatGroups>   ChatGroupsLists;
	/**
	 * Groups keyed by group id, paired with ChatGroupsLists. Each group also holds a member map
	 * whose entries carry an in-group flag of 1 or 0.
	 */
	private HashMap<String, ChatGroups>   MapChatGroups;
	private ArrayList<ChatMessage>  UserChatMessageList;
	private ArrayList<LocalUsersLoginInfo> UserInfoList;
	/**
	 * Only element 0 is ever read or written. It holds every unread counter, so the list must be
	 * non-empty before any message that touches a counter arrives.
	 */
	private ArrayList<QuateRiaSysMsg>         QuateRiaSysMessages;
	private qpidsrv qpidManage;
	private myAdapter<UsersChatLists> AdapterQuateRiaChatList;
	private myAdapter<User2Friends>   AdapterQuateRiaMainBook;
	private AdapterMessage            AdapterQuateRiaMessage;
	/**
	 * Badge for the total notice count. It may be null, in which case only the counter is updated.
	 */
	private TextView RedPoint_newNotice;
	private TextView newFriendImgHint;
	/**
	 * Id of the first login entry, fixed at construction. It is used as the owner when saving
	 * after the notice block and in the group-merge callback.
	 */
	private String MyUserId;
	
	/**
	 * Stream handed to every friend or group loader created here.
	 */
	private InputStream crt_in;
	
	public QuateRiaSysManager() {
		qpidManage = new qpidsrv();
	}

	public QuateRiaSysManager(QuateRiaService.binder _binder) {
		qpidManage = new qpidsrv();
	}

	/**
	 * Stores the caller's collections by reference, so changes made here are seen by the caller
	 * and by the adapters built on the same lists.
	 */
	public QuateRiaSysManager(HashMap<String, UsersChatLists> mapUsersChatList,
			ArrayList<UsersChatLists> usersChatList,
			ArrayList<User2Friends> userBookLists,
			HashMap<String, User2Friends> mapUserBookLists,
			ArrayList<ChatGroups> chatGroupsLists, HashMap<String, ChatGroups> mapChatGroups,
			ArrayList<LocalUsersLoginInfo> userInfoList,
			ArrayList<ChatMessage> userChatMessageList,
			ArrayList<QuateRiaSysMsg> quateRiaSysMessages,
			myAdapter<UsersChatLists> adapterQuateRiaChatList,
			myAdapter<User2Friends> adapterQuateRiaMainBook,
			AdapterMessage adapterQuateRiaMessage, 
			TextView redPoint_newNotice,
			TextView NewFriendImgHint, InputStream _crt_in) {
		
		super();
		qpidManage = new qpidsrv();
		MapUsersChatList = mapUsersChatList;
		UsersChatList = usersChatList;
		UserBookLists = userBookLists;
		MapUserBookLists = mapUserBookLists;
		ChatGroupsLists = chatGroupsLists;
		MapChatGroups = mapChatGroups;
		UserChatMessageList = userChatMessageList;
		UserInfoList   = userInfoList;
		QuateRiaSysMessages = quateRiaSysMessages;
		
		AdapterQuateRiaChatList = adapterQuateRiaChatList;
		AdapterQuateRiaMainBook = adapterQuateRiaMainBook;
		AdapterQuateRiaMessage = adapterQuateRiaMessage;
		RedPoint_newNotice  = redPoint_newNotice;
		newFriendImgHint    = NewFriendImgHint;
		// userInfoList needs at least one entry here, or get(0) throws.
		MyUserId = UserInfoList.get(0).getUid();
		crt_in = _crt_in;
	}
	/**
	 * Uses the given sender instead of creating one; the collections stay null, as with the other
	 * short constructors.
	 */
	public QuateRiaSysManager(qpidsrv qpidManage) {
		
		this.qpidManage = qpidManage;
	}

	/**
	 * Dispatches on chatMessage.getUtype(), as described case by case below. Does nothing when no
	 * login info was wired in or the message is null.
	 */
	public void QuateRiaSysMessageRecv(ChatMessage chatMessage) {
		if (UserInfoList == null || chatMessage == null) {
			return ;
		}
		// Read again on each call, so the owner id used in most saves follows the current first
		// login entry rather than MyUserId.
		String UserId = UserInfoList.get(0).getUid();
		
		String sender      = chatMessage.getSender();
		String receiver    = chatMessage.getReceiver();
		
		switch (chatMessage.getUtype()) {
		
		case 3: {// 好友请求已被接受：加载好友资料后加入聊天列表和通讯录
			
			// The sender is the friend who accepted. The merge into the lists happens in the
			// loader's callback, not in this branch.
			String chatFriendId = chatMessage.getSender();
			
			// Only the overload taking a User2Friends does any work; the other overloads are
			// empty, so a result delivered through one of them leaves this message without effect.
			class ThreadLoadFriend extends LoadAnonymousFriendData{
				public ThreadLoadFriend(String ChatGroupId, String FriendIds, 
						ChatMessage chatMessage, InputStream crt_in) {
					super(ChatGroupId, FriendIds, chatMessage, crt_in);
					
				}
				@Override
				protected void onLoadFriendDataComplete(String ChatGroupId,
						String currentFriendId, ChatGroups chatGroup,
						UsersChatLists usersChatLists, ChatMessage chatMessage) {
					
				} 
				@Override
				protected void onLoadFriendDataComplete(
						String ChatGroupId, String currentFriendId,
						ChatGpMember chatGpMember, UsersChatLists usersChatLists,
						ChatMessage chatMessage) {
					
				}
				@Override
				protected void onLoadFriendDataComplete(String currentFriendId,
						UsersChatLists usersChatLists, String textMessage) {
					
				}
				@Override
				protected void onLoadFriendDataComplete(String currentFriendId,
						UsersChatLists usersChatLists, ChatMessage chatMessage) {
					
				}
				@Override
				protected void onLoadFriendDataComplete(String currentFriendId,
						UsersChatLists usersChatLists, User2Friends friendBook,
						ChatMessage chatMessage) {
					
					// If the friend already has a chat entry, only its latest message is
					// refreshed, so a repeated accept message does not add a duplicate row.
					if (MapUsersChatList.get("USER" + chatMessage.getSender()) == null) {
						UsersChatList.add(usersChatLists);
						MapUsersChatList.put("USER" + chatMessage.getSender(), usersChatLists);
					} else {
						MapUsersChatList.get("USER" + chatMessage.getSender()).setLastestMsg(usersChatLists.getLastestMsg());
					}
					// The contact is added once; an existing contact entry is left as is.
					if (MapUserBookLists.get(chatMessage.getSender()) == null) {
						MapUserBookLists.put(chatMessage.getSender(), friendBook);
						UserBookLists.add(friendBook);				
					}
					
					// Saved under the receiver id, the local user the message was addressed to.
					User2FriendsObj tmp_b = new User2FriendsObj(UserBookLists, MapUserBookLists, chatMessage.getReceiver(), null);
					tmp_b.getXmlfetch().domSaveFlushToXmlDataFile(true);
					UsersChatListsObj tmp_a = new UsersChatListsObj(UsersChatList, MapUsersChatList, chatMessage.getReceiver(), null);
					tmp_a.getXmlfetch().domSaveFlushToXmlDataFile(true);
					
					// 发送与接收，好友申请，只有一个累计列表
					QuateRiaSysMessages.get(0).setFriCnt(QuateRiaSysMessages.get(0).getFriCnt()-1);
					  
					// The pending friend-request counter has just been lowered by one for this
					// accepted request, and it is saved before the hint is refreshed.
					QuateRiaSysMsgObj tmp_s = new QuateRiaSysMsgObj(QuateRiaSysMessages, chatMessage.getReceiver(), null);
					tmp_s.getXmlfetch().domSaveFlushToXmlDataFile(true);
					// The hint shows the pending count while it is above zero and hides otherwise.
					// A count going from 2 to 1 stays visible with text "1"; going from 1 to 0
					// hides it.
					if(newFriendImgHint != null){
						if(QuateRiaSysMessages.get(0).getFriCnt()>0)
							newFriendImgHint.setVisibility(View.VISIBLE);
						else
							newFriendImgHint.setVisibility(View.GONE);
						newFriendImgHint.setText(QuateRiaSysMessages.get(0).getFriCnt()+ "");
					} // 更新新消息提示
					// Adapters are refreshed after the lists change, so the views redraw from the
					// updated shared lists.
					if(AdapterQuateRiaChatList != null)
					   AdapterQuateRiaChatList.notifyDataSetChanged();
					if (AdapterQuateRiaMessage != null)
						AdapterQuateRiaMessage.notifyDataSetChanged();
					if (AdapterQuateRiaMainBook != null) {
						AdapterQuateRiaMainBook.notifyDataSetChanged();
					}					
					
					// The subclass is signalled only after all saving and view updates for this
					// friend are done.
					onCompleteSysMessage(chatMessage);
						
				}
			};
			// No group id is passed because a single friend is loaded.
			new ThreadLoadFriend(null, chatFriendId, chatMessage, crt_in).LoadData();			
			
			break;
		}

		case 4: {
			// An incoming friend request raises the same pending counter that case 3 lowers.
			QuateRiaSysMessages.get(0).setFriCnt(QuateRiaSysMessages.get(0).getFriCnt()+1);
			//更新新消息提示
			if(newFriendImgHint != null){
				if(QuateRiaSysMessages.get(0).getFriCnt()>0)
					newFriendImgHint.setVisibility(View.VISIBLE);
				else
					newFriendImgHint.setVisibility(View.GONE);
				newFriendImgHint.setText(QuateRiaSysMessages.get(0).getFriCnt()+ "");
			} 
			// Saved under UserId; this type makes no onCompleteSysMessage call.
			QuateRiaSysMsgObj tmp_s = new QuateRiaSysMsgObj(QuateRiaSysMessages, UserId, null);
			tmp_s.getXmlfetch().domSaveFlushToXmlDataFile(true);
			break;
		}
		
		case 5:
			if(chatMessage == null || chatMessage.getContent().equals("")) {
				System.out.println("###### 不是有效的消息 ######");
				break;
			}
			// The content is a semicolon list of at least six fields: index 2 is the group id, 3
			// the command and 5 a comma-separated list of member ids. For example,
			// "u9;0;G1;Invite;u9;u2,u3" gives GpId G1, Command Invite and ArrayIds [u2, u3].
			String[] InviteInfo = chatMessage.getContent().split(";");
			if(InviteInfo.length < 6) {
				System.out.println("###### 不是有效的消息 ######");
				break;
			}
			String f_userId=InviteInfo[0],      isEncrypt=InviteInfo[1],  GpId=InviteInfo[2],
					Command=InviteInfo[3], personID=InviteInfo[4], Ids=InviteInfo[5];
			String[] ArrayIds = Ids.split(",");
			
			if(Command.equals("Invite")) {
				// Every Invite raises the group-notice counter and saves it before any membership
				// work, even when the group or the sender turns out to be unknown.
				QuateRiaSysMessages.get(0).setGpCnt(QuateRiaSysMessages.get(0).getGpCnt()+1);
				QuateRiaSysMsgObj tmp_s2 = new QuateRiaSysMsgObj(QuateRiaSysMessages, UserInfoList.get(0).getUid(), null);
				tmp_s2.getXmlfetch().domSaveFlushToXmlDataFile(true);
				
				// For a known group, members are updated in place. If the sender is not already in
				// its member map, nothing further happens, including no onCompleteSysMessage call.
				if(MapChatGroups.get(GpId) != null){ //不为空
					//更新或添加群好友
					if(MapChatGroups.get(GpId).getMapGpMember().get(sender) != null) {
						// Collects ids not yet in the member map; ids already known are only
						// flagged back into the group.
						String NoExistIds = "";
						for (int i=0; i<ArrayIds.length; i++){
							if(MapChatGroups.get(GpId).getMapGpMember().get(ArrayIds[i]) != null) {
								//这里可以只更新一个状态好了
								MapChatGroups.get(GpId).getMapGpMember().get(ArrayIds[i]).setIsInGroup(1);
							} else { //不存在，则记录，同步作处理。
								NoExistIds += ArrayIds[i] + ","; 
							} //  end if
						} //  end for
						if(!NoExistIds.equals("")) {// 表示有新的朋友
							// Drops the trailing comma, so "u3,u4," becomes "u3,u4".
							NoExistIds = NoExistIds.replaceAll("^(.*),$", "$1");
							// Loads only the new members (LoadMember true). The callback appends
							// them to the existing group's member list and map, then saves under
							// MyUserId.
							class ThreadLoadFriend extends LoadAnonymousFriendData{
								public ThreadLoadFriend(String ChatGroupId, String FriendIds, 
										ChatMessage chatMessage, boolean LoadMember, InputStream crt_in) {
									super(ChatGroupId, FriendIds, chatMessage, LoadMember, crt_in);
								}
								@Override
								protected void onLoadFriendDataComplete(String ChatGroupId,
										String currentFriendId, ChatGroups chatGroup,
										UsersChatLists usersChatLists, ChatMessage chatMessage) {
									
									MapChatGroups.get(ChatGroupId).getGroupMembers().addAll(chatGroup.getGroupMembers());
									MapChatGroups.get(ChatGroupId).getMapGpMember().putAll(chatGroup.getMapGpMember());
									
								    ChatGroupsObj tmp_gc_b2 = new ChatGroupsObj(ChatGroupsLists, MapChatGroups, MyUserId, null);
								     tmp_gc_b2.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
								     onCompleteSysMessage(chatMessage);
								    
								}
								@Override
								protected void onLoadFriendDataComplete(
										String ChatGroupId, String currentFriendId,
										ChatGpMember chatGpMember,
										UsersChatLists usersChatLists, ChatMessage chatMessage) {
									
								}
								@Override
								protected void onLoadFriendDataComplete(String currentFriendId,
										UsersChatLists usersChatLists, String textMessage) {
									
								}
								@Override
								protected void onLoadFriendDataComplete(String currentFriendId,
										UsersChatLists usersChatLists, ChatMessage chatMessage) {
									
								}
								@Override
								protected void onLoadFriendDataComplete(String currentFriendId,
										UsersChatLists usersChatLists,
										User2Friends friendBook, ChatMessage chatMessage) {
								
								}
							}; new ThreadLoadFriend(GpId, NoExistIds, chatMessage, true, crt_in).LoadData();
							
						} else {
						    // Every invited id was already a member, so the group is saved and the
						    // subclass notified without any loading.
						    ChatGroupsObj tmp_gc_b2 = new ChatGroupsObj(ChatGroupsLists, MapChatGroups, UserId, null);
						     tmp_gc_b2.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
						     onCompleteSysMessage(chatMessage);
						}
						
					}
				} else { //为空
					// For an unknown group, the whole group is loaded using the receiver id with
					// Is_Group set to 1, and the callback adds it to both group collections.
					class ThreadLoadFriend extends LoadAnonymousFriendData{
						public ThreadLoadFriend(String ChatGroupId, String FriendIds, 
								ChatMessage chatMessage, int Is_Group, InputStream crt_in) {
							super(ChatGroupId, FriendIds, chatMessage, Is_Group, crt_in);
						}
						@Override
						protected void onLoadFriendDataComplete(String ChatGroupId,
								String currentFriendId, ChatGroups chatGroup,
								UsersChatLists usersChatLists, ChatMessage chatMessage) {
							
							MapChatGroups.put(ChatGroupId, chatGroup);
							ChatGroupsLists.add(chatGroup);
							// 与接收到信息里一样，分割字符串
							String[] ArrayIds = chatMessage.getContent().split(";")[5].split(",");
							// Uses field 5 of the same content, split as the outer code did, and
							// flags each listed id as in the group. Every listed id must be
							// present in the loaded group's member map.
							for(int i=0; i<ArrayIds.length; i++) {
								MapChatGroups.get(ChatGroupId).getMapGpMember().get(ArrayIds[i]).setIsInGroup(1);
								
							}
						     // Saved under currentFriendId as reported by the loader.
						     ChatGroupsObj tmp_gc_b2 = new ChatGroupsObj(ChatGroupsLists, MapChatGroups, currentFriendId, null);
						     tmp_gc_b2.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
						     onCompleteSysMessage(chatMessage);
							
						}

						@Override
						protected void onLoadFriendDataComplete(
								String ChatGroupId, String currentFriendId,
								ChatGpMember chatGroupMember, UsersChatLists usersChatLists, 
								ChatMessage chatMessage) {
							
						}
						@Override
						protected void onLoadFriendDataComplete(String currentFriendId,
								UsersChatLists usersChatLists, String textMessage) {
							
						}
						@Override
						protected void onLoadFriendDataComplete(String currentFriendId,
								UsersChatLists usersChatLists, ChatMessage chatMessage) {
							
						}
						@Override
						protected void onLoadFriendDataComplete(String currentFriendId,
								UsersChatLists usersChatLists, User2Friends friendBook,
								ChatMessage chatMessage) {
							
						}
					}; new ThreadLoadFriend(GpId, receiver, chatMessage, 1, crt_in).LoadData();					
				}				
			} else if(Command.equals("Delete")){
				// Delete only touches a group already held locally. Ids missing from its member
				// map are skipped, and listed members are flagged 0 rather than removed, so they
				// stay in the member map.
				if(MapChatGroups.get(GpId) != null) { //有本地组信息
					System.out.println("$$$$$$$$$$$$$$$$$$ 群组聊天 本地组信息（（不为空）），把组成员及组信息添加到列表里   $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
					for(int i=0; i<ArrayIds.length; i++) {
												
						if(MapChatGroups.get(GpId).getMapGpMember().get(ArrayIds[i]) != null) {
							MapChatGroups.get(GpId).getMapGpMember().get(ArrayIds[i]).setIsInGroup(0);
							System.out.println("Delete----16");
						}
					}
				    ChatGroupsObj tmp_gc_b2 = new ChatGroupsObj(ChatGroupsLists, MapChatGroups, UserId, null);
				     tmp_gc_b2.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
				     onCompleteSysMessage(chatMessage);
				    }
			}  
			break;
		//***修改群组名
		case 6:
			// For this type the receiver is the group id and the content is the new name. The
			// group and its chat-list entry ("USER" plus the group id) are renamed and saved
			// independently, each only if present.
			if(MapChatGroups.get(receiver) != null){
			MapChatGroups.get(receiver).setGname(chatMessage.getContent());
			ChatGroupsObj tmp_gc_b2 = new ChatGroupsObj(ChatGroupsLists, MapChatGroups, UserId, null);
		    tmp_gc_b2.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
			}
			if(MapUsersChatList.get("USER" + receiver) != null){
				MapUsersChatList.get("USER" + receiver).setName(chatMessage.getContent());
				UsersChatListsObj tmp_b = new UsersChatListsObj(UsersChatList, MapUsersChatList, UserId, null);
				tmp_b.getXmlfetch().domSaveFlushToXmlDataFile(true);
			}
			break;
		//***修改群组描述
		case 7:
			// The content is the new group description; only the group record changes.
			if(MapChatGroups != null && MapChatGroups.get(receiver) != null) {
				MapChatGroups.get(receiver).setGdespt(chatMessage.getContent());
				ChatGroupsObj tmp_gc_b2 = new ChatGroupsObj(ChatGroupsLists, MapChatGroups, UserId, null);
			    tmp_gc_b2.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
			}
			break;
    //***将某好友从通讯录中删除
		case 8: {
			// The sender is the friend to remove. Each entry is taken from its map first so the
			// same object can be removed from the paired list.
			String DelFriendId = chatMessage.getSender();
			if (MapUsersChatList.get("USER" + DelFriendId) != null) {
				System.out.println("================== 999999999999999999  delete friend=" + DelFriendId + "-------------------------------");
				UsersChatLists TmpCleanChat2Null = MapUsersChatList.get("USER" + DelFriendId);
				MapUsersChatList.remove("USER" + DelFriendId);
				UsersChatList.remove(TmpCleanChat2Null);
			}
			if (MapUserBookLists.get(DelFriendId) != null) {
				System.out.println("================== 101010101010101010  delete friend=" + DelFriendId + "-------------------------------");
				User2Friends TmpClean2Null = MapUserBookLists.get(DelFriendId);
				MapUserBookLists.remove(DelFriendId);
				UserBookLists.remove(TmpClean2Null);
			}
			// Both collections are saved whether or not anything was removed.
			if (UsersChatList != null && MapUsersChatList != null) {
			UsersChatListsObj tmp_s = new UsersChatListsObj(UsersChatList, MapUsersChatList, UserId, null);
			     tmp_s.getXmlfetch().domSaveFlushToXmlDataFile(true);
			}
			
			if(UserBookLists != null && MapUserBookLists != null){
			User2FriendsObj tmp_b = new User2FriendsObj(UserBookLists, MapUserBookLists, UserId, null);
		         tmp_b.getXmlfetch().domSaveFlushToXmlDataFile(true);	
			}
			break;
		}
		// Uses the same content layout as case 5. Only the BeDeleted command is handled, and it
		// flags the listed members 0 exactly as Delete does.
		case 9:
			// 其他群用户被群主踢出
			if(chatMessage == null || chatMessage.getContent().equals(""))
				break;
			String[] InviteInfo_d = chatMessage.getContent().split(";");
			if(InviteInfo_d.length < 6)
				break;
			String f_userId_d=InviteInfo_d[0],      isEncrypt_d=InviteInfo_d[1],  GpId_d=InviteInfo_d[2],
					Command_d=InviteInfo_d[3], personID_d=InviteInfo_d[4], Ids_d=InviteInfo_d[5];
			String[] ArrayIds_d = Ids_d.split(",");
			
			if(Command_d.equals("BeDeleted")){
				if(MapChatGroups.get(GpId_d) != null) { //有本地组信息
					System.out.println("$$$$$$$$$$$$$$$$$$ 群组聊天 本地组信息（（不为空）），把组成员及组信息添加到列表里   $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
					for(int i=0; i<ArrayIds_d.length; i++) {
						if(MapChatGroups.get(GpId_d).getMapGpMember().get(ArrayIds_d[i]) != null) {
							MapChatGroups.get(GpId_d).getMapGpMember().get(ArrayIds_d[i]).setIsInGroup(0);
						}
					}
				    ChatGroupsObj tmp_gc_b2 = new ChatGroupsObj(ChatGroupsLists, MapChatGroups, UserId, null);
				     tmp_gc_b2.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
				     onCompleteSysMessage(chatMessage);
				    }
			} //end if
			break;
		// These types change nothing in the switch; 100 still counts toward the total notice
		// counter below.
		case 50:
		case 100:
			break;
	case 112:// pay to seller
		// Each case from 101 to 118 follows this pattern: the message is written to the
		// notification data file for UserId, and its own counter in element 0 goes up by one. The
		// counters are saved by the block after the switch, not inside the case.
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_PAY2SELLER(QuateRiaSysMessages.get(0).get_CNT_PAY2SELLER()+1);
		
		break;
	case 113:// refund
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_REFUND(QuateRiaSysMessages.get(0).get_CNT_REFUND()+1);

		
		break;
	case 114:// points withdraw
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_WITHDRAW(QuateRiaSysMessages.get(0).get_CNT_WITHDRAW()+1);
		break;

	case 115:// new comments
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_COMMENT(QuateRiaSysMessages.get(0).get_CNT_COMMENT()+1);

		
		break;
	case 116:// new question added
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_ADD_QUESTION(QuateRiaSysMessages.get(0).get_CNT_ADD_QUESTION()+1);

		
		break;
	case 117:// new answer added
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_ADD_ANSWER(QuateRiaSysMessages.get(0).get_CNT_ADD_ANSWER()+1);

		
		break;
	case 118:// open web
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_OPEN_WEB(QuateRiaSysMessages.get(0).get_CNT_OPEN_WEB()+1);
		
		break;
	
	case 101:// a complaint was posted
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_COMPLAINT(QuateRiaSysMessages.get(0).get_CNT_COMPLAINT()+1);
		
		break;
	case 102:// new appeal
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_APPEAL(QuateRiaSysMessages.get(0).get_CNT_APPEAL()+1);
		break;
	case 103:// appeal expired
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_APPEAL_EXPIRE(QuateRiaSysMessages.get(0).get_CNT_APPEAL_EXPIRE()+1);
		
		break;
	case 104:// demands
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_DEMAND(QuateRiaSysMessages.get(0).get_CNT_DEMAND()+1);
		
		break;  
	case 105:// user data deleted 
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_DEL_DATA(QuateRiaSysMessages.get(0).get_CNT_DEL_DATA()+1);
		
		break;
	case 106:// question deleted
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_DEL_QUESTION(QuateRiaSysMessages.get(0).get_CNT_DEL_QUESTION()+1);
		
		break;
	case 107:// answer deleted 
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_DEL_ANSWER(QuateRiaSysMessages.get(0).get_CNT_DEL_ANSWER()+1);
		
		break;
	case 108:// user disabled 
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_USER_DISABLE(QuateRiaSysMessages.get(0).get_CNT_USER_DISABLE()+1);
		
		break;
	case 109:// user enabled 
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_USER_ENABLE(QuateRiaSysMessages.get(0).get_CNT_USER_ENABLE()+1);
		
		break;
	case 110:// module disabled
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_MODULE_DISABLE(QuateRiaSysMessages.get(0).get_CNT_MODULE_DISABLE()+1);
		
		break;
	case 111:// module enabled
		MessageUtils.Write2NotifyDataFile(UserId, chatMessage, null, 1, false);
		QuateRiaSysMessages.get(0).set_CNT_MODULE_ENABLE(QuateRiaSysMessages.get(0).get_CNT_MODULE_ENABLE()+1);
		
		break;
	default:
		System.out.println("###QuateRiaSysManager:非系统消息 ");		
		break;
	}

	// 通知类消息：累计未读数目并写入本地
	if (chatMessage.getUtype() >= 100 && chatMessage.getUtype() < 120) {
		
		// Any utype from 100 to 119 adds one to the total, including 100 and 119, which do nothing
		// in the switch itself.
		QuateRiaSysMessages.get(0).set_CNT_TOTAL_NOTICE(QuateRiaSysMessages.get(0).get_CNT_TOTAL_NOTICE() + 1);

		if (RedPoint_newNotice != null) {
			RedPoint_newNotice.setVisibility(View.VISIBLE);
			// The badge shows the exact count up to 99 and "..." from 100 on; 99 shows "99", and
			// 100 shows "...".
			if (QuateRiaSysMessages.get(0).get_CNT_TOTAL_NOTICE() < 100) {
				RedPoint_newNotice.setText(QuateRiaSysMessages.get(0)
						.get_CNT_TOTAL_NOTICE() + "");
			} else {
				RedPoint_newNotice.setText("...");
			}
		}
		System.out.println("保存配置信息MengQSysManager...");
		// Saved under MyUserId, whereas the cases above save under UserId.
		QuateRiaSysMsgObj tmp_c = new QuateRiaSysMsgObj(QuateRiaSysMessages, MyUserId, null);
		tmp_c.getXmlfetch().domSaveFlushToXmlDataFile(true);

	}

	}

    /**
     * Sends a notification for the given chat type through qpidManage, passing ChatType on as the
     * matching string. Friend types 3 and 4 go to "QUATERIA-" plus the receiver id, group types 5
     * to 7 go to "QUATERIA_CHATGROUP_" plus the group id, and type 100 goes to a fixed system
     * address with fixed ids. Any other type sends nothing.
     */
    public void QuateRiaNotify(String senderId, String Receiver_groupID, String NotifyMessage, int ChatType) {
		switch (ChatType) {

		case 3:
			// 接受好友请求
			qpidManage.QuateRiaSendMessage("QUATERIA-"+Receiver_groupID, "NOTIFY_ACCEPT_REQUEST:" + NotifyMessage, senderId, Receiver_groupID, "-1", "3", "0");
		    break;
		case 4:
			// 发送好友请求
			qpidManage.QuateRiaSendMessage("QUATERIA-" + Receiver_groupID, "NOTIFY_SEND_REQUEST", senderId, Receiver_groupID, "-1", "4", "0");
			break;
		case 5:
			qpidManage.QuateRiaSendMessage("QUATERIA_CHATGROUP_" + Receiver_groupID, "NOTIFY_INVITE_GROUP", senderId, Receiver_groupID, "-1", "5", "");
		    break;
		case 6:
			// Receiver_groupID is the chat group id.
			qpidManage.QuateRiaSendMessage("QUATERIA_CHATGROUP_" + Receiver_groupID, NotifyMessage, senderId, Receiver_groupID, "-1", "6", "");
			break;
		case 7:
			qpidManage.QuateRiaSendMessage("QUATERIA_CHATGROUP_" + Receiver_groupID, NotifyMessage, senderId, Receiver_groupID, "-1", "7", "");
			break;
		case 100:
			qpidManage.QuateRiaSendMessage("QUATERIA-SYSTEMMESSAGE", NotifyMessage, "100000000", "100000002", "0", "0", "0");
			break;
		default:      
		    break;
		}
	}
    /**
     * Called after a friend accept (case 3), an applied group invite, and group member removals
     * (Delete, BeDeleted). It is not called for friend requests, renames, description changes,
     * friend deletion or notices.
     */
    public abstract void onCompleteSysMessage(ChatMessage chatMessage);
	
	public qpidsrv getQpidManage() {
		return qpidManage;
	}

	/**
	 * Replaces the sender that QuateRiaNotify uses from then on.
	 */
	public void setQpidManage(qpidsrv qpidManage) {
		this.qpidManage = qpidManage;
	}	

}
