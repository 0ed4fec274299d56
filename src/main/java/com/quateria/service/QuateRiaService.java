/*
 * Receives chat messages pushed through a qpidsrv connection, turns each JSON payload into a
 * ChatMessage on a main-thread Handler, and routes it by its Utype. Type 1 is a one-to-one chat,
 * type 2 a group chat, and the other types go to QuateRiaSysManager as system maintenance
 * messages. Bound clients use the inner binder to hand in the friend, group and conversation
 * lists, the adapters and the badge views, so the service and the UI share the same objects;
 * received messages mutate those lists, are persisted through MessageUtils, UsersChatListsObj and
 * ChatGroupsObj, and then trigger adapter refreshes. Clients must set userId, QuateRiaSysMessages,
 * the maps and RedPoint_JishiIndex before messages arrive, because onCreate starts a CustomTimer
 * that subscribes to the user's queue once userId is set and the connection is open. The service
 * also shows app-update notifications, downloads the new APK on a background thread and installs
 * it only when its signatures match the installed package.
 */
package com.quateria.service;

import EldaLio.CustomTimer;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.quateRia.QuateRiaSysManager;
import com.quateria.message.ChatGpMember;
import com.quateria.message.ChatGroups;
import com.quateria.message.ChatGroupsObj;
import com.quateria.message.ChatMessage;
import com.quateria.message.LoadAnonymousFriendData;
import com.quateria.message.LocalUsersLoginInfo;
import com.quateria.message.QuateRiaSysMsg;
import com.quateria.message.MessageUtils;
import com.quateria.message.User2Friends;
import com.quateria.message.UsersChatLists;
import com.quateria.message.UsersChatListsObj;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.JishiIndextActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import brideno.AdapterMessage;
import brideno.DateTime;
import brideno.DateUtil;
import com.prisano.mitenia.adapter.myAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import qpidfunc.qpidsrv;

/**
 * The Handlers below are anonymous inner classes stored in fields and so hold a reference to the
 * service; the annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class QuateRiaService extends Service {

	/**
	 * These data fields start out null and are filled only through the binder setters. ConsumMsgs
	 * and MessageRecv dereference them directly, so every list and map a message path touches must
	 * be set before the first message is handled.
	 */
	private ArrayList<LocalUsersLoginInfo> UserInfoList;
	private ArrayList<ChatMessage> userChatMessageList;
	private ArrayList<User2Friends> UserBookLists;
	private HashMap<String, User2Friends> MapUserBookLists;
	private ArrayList<ChatGroups> ChatGroupsLists;
	private HashMap<String, ChatGroups> MapChatGroups;
	/**
	 * Only element 0 of this list is ever read. It supplies the tone and vibrate switches, the
	 * new-friend count and the update flag, so the list must hold at least one entry.
	 */
	private ArrayList<QuateRiaSysMsg> QuateRiaSysMessages;
	/**
	 * Mirrors the connection state that qpidsrv reports through the listener registered in
	 * onCreate, and is cleared every time receiving is stopped here. recvmess only subscribes
	 * while this is true.
	 */
	private boolean isopen = false;
	/**
	 * Either null or the list view of the open conversation. MessageRecv uses it to decide whether
	 * an incoming message counts as unread and to scroll to the newest row.
	 */
	private ListView ChatMessageWindow;
	private myAdapter<UsersChatLists> AdapterQuateRiaChatList;
	private myAdapter<User2Friends> AdapterQuateRiaMainBook;
	private AdapterMessage AdapterQuateRiaMessage;
	public static final int CACHESIZE = 10;
	private CustomTimer ReceiverTimer;
	/**
	 * This is a reference that is stored through binder.setMainService and returned by
	 * getMainService; the class itself never reads it otherwise.
	 */
	private QuateRiaService MainService;
	/**
	 * Set to false when receiving is stopped, on destroy and on a forced logout. MsgRecvThread
	 * also uses it as a busy flag around its subscribe call.
	 */
	private boolean IsWaitingMsg = true;
	/**
	 * Ensures the timer task in recvmess subscribes at most once per timer. restartrecvmess clears
	 * it so that a fresh timer can subscribe again.
	 */
	private boolean istimetalkrun = false;
	private ExecutorService CacheThreadPool = Executors.newCachedThreadPool();
	public static final int MIN_WRITE_COUNT = 20;
	private int unwrite_cnt = 0;
	private LinkedBlockingQueue<String> MessagesCache = new LinkedBlockingQueue<String>();
	private boolean _IsConsumCacheMsg = false;
	private int _Consum_Count = MIN_WRITE_COUNT;
	/**
	 * The callback handed to qpidrecv.QuateRiaRecvMessage. It is created on the thread that
	 * constructs the service, so its messages are handled on the main thread, where touching views
	 * and adapters is allowed. Each message must carry the JSON text under the bundle key "txtMsg"
	 * and a Long timestamp in msg.obj.
	 */
	private Handler _HandlerCacheMessage = new Handler() {
		public void handleMessage(Message msg) {
			String response = (String) msg.getData().getString("txtMsg");
			try {
				JSONObject MsgObj = null;
				String sender = "";
				String receiver = "";
				String subject = "";
				String content = "";
				String potrait = "";
				long MsgTime = 0;
				int MsgType = 1;
				int Utype = 0;
				// A null or empty payload is ignored without building a message.
				if (response != null && !response.equals("")) {
					// 所有从服务器返回的消息均是JSON格式消息
					MsgObj = new JSONObject(response);
					// getString and getInt throw JSONException when a key is missing. The catch
					// below then logs the error and drops the whole message, so all seven keys
					// must be present.
					sender = MsgObj.getString("sender");
					receiver = MsgObj.getString("receiver");
					subject = MsgObj.getString("subject");
					content = MsgObj.getString("content");
					potrait = MsgObj.getString("potrait");
					// The timestamp comes from msg.obj and not from the JSON, so the sender of
					// this Message must put a Long there.
					MsgTime = (Long) msg.obj;
					MsgType = MsgObj.getInt("MsgType");
					Utype = MsgObj.getInt("Utype");
					new Date(MsgTime);
					// The message id is taken from the local clock at the moment of handling, not
					// from the server.
					long msgId = System.currentTimeMillis();
					String datetime = DateTime.getDataTime(MsgTime);
					System.out.println("#_HandlerCacheMessage 44内部接收处理消息!!! ################");
					System.out.println("[[Recv Message Handler  (" + MsgTime + ")" + "(" + datetime + ")]] "
							+ response);

					// The message is built as unread here; MessageRecv later builds its own copies
					// with its own read flag before it persists them.
					int isRead = 0;

					ChatMessage ChatMsgss = new ChatMessage(msgId, subject, content, sender, receiver, MsgType, Utype,
							potrait, datetime, isRead);
					_Consum_Count++;
					// 直接消费获取到的消息
					ConsumMsgs(ChatMsgss);
					System.out.println("#QuateRiaService内部接收处理消息!!! ################");
				}
			} catch (JSONException e) {
				System.out.println("消息数据格式不正确！");
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returned from onBind. Every setter stores the reference it is given, so the client and the
	 * service work on the same list, map and view objects, and changes made by either side are
	 * visible to the other.
	 */
	public class binder extends Binder {

		public QuateRiaService getMyservice() {
			return QuateRiaService.this;
		}

		public void setChatMessageWindow(ListView chatMessageWindow) {
			ChatMessageWindow = chatMessageWindow;
		}

		public ListView getChatMessageWindow() {
			return ChatMessageWindow;
		}

		public void setUserChatMessageList(ArrayList<ChatMessage> UserChatMessageList) {
			userChatMessageList = UserChatMessageList;
		}

		public ArrayList<ChatMessage> getUserChatMessageList() {
			return userChatMessageList;
		}

		public void setUserBookLists(ArrayList<User2Friends> UserBookLists) {
			QuateRiaService.this.UserBookLists = UserBookLists;
		}

		public ArrayList<User2Friends> getUserBookLists() {
			return UserBookLists;
		}
		
		public void setMapUserBookLists(HashMap<String, User2Friends> MapUserBookLists) {
			QuateRiaService.this.MapUserBookLists = MapUserBookLists;
		}

		public HashMap<String, User2Friends> getMapUserBookLists() {
			return MapUserBookLists;
		}

		public void setUsersChatList(ArrayList<UsersChatLists> UsersChatList) {
			QuateRiaService.this.UsersChatList = UsersChatList;
		}

		public ArrayList<UsersChatLists> getUsersChatList() {
			return UsersChatList;
		}

		public void setMapUsersChatList(HashMap<String, UsersChatLists> MapUsersChatList) {
			QuateRiaService.this.MapUsersChatList = MapUsersChatList;
		}

		public HashMap<String, UsersChatLists> getMapUsersChatList() {
			return MapUsersChatList;
		}

		public void setChatGroupsLists(ArrayList<ChatGroups> ChatGroupsLists) {
			QuateRiaService.this.ChatGroupsLists = ChatGroupsLists;
		}

		public ArrayList<ChatGroups> getChatGroupsLists() {
			return ChatGroupsLists;
		}

		public void setMapChatGroups(HashMap<String, ChatGroups> MapChatGroups) {
			QuateRiaService.this.MapChatGroups = MapChatGroups;
		}

		public HashMap<String, ChatGroups> getMapChatGroups() {
			return MapChatGroups;
		}

		public qpidsrv getQpidrecv() {
			return qpidrecv;
		}

		public void setUserInfoList(ArrayList<LocalUsersLoginInfo> UserInfoList) {
			QuateRiaService.this.UserInfoList = UserInfoList;
		}

		public ArrayList<LocalUsersLoginInfo> getUserInfoList() {
			return UserInfoList;
		}

		public void setQuateRiaSysMessages(ArrayList<QuateRiaSysMsg> QuateRiaSysMessages) {
			QuateRiaService.this.QuateRiaSysMessages = QuateRiaSysMessages;
		}

		public ArrayList<QuateRiaSysMsg> getQuateRiaSysMessages() {
			return QuateRiaSysMessages;
		}

		public void setUserInfo(LocalUsersLoginInfo UserInfo) {
			QuateRiaService.this.UserInfo = UserInfo;
		}

		public LocalUsersLoginInfo getUserInfo() {
			return UserInfo;
		}

		public void setAdapterMessage(AdapterMessage AdapterMessage) {
			AdapterQuateRiaMessage = AdapterMessage;
		}

		public void setAdapterQuateRiaChatList(myAdapter<UsersChatLists> AdapterQuateRiaChatList) {
			QuateRiaService.this.AdapterQuateRiaChatList = AdapterQuateRiaChatList;
		}

		public void setAdapterQuateRiaMainBook(myAdapter<User2Friends> AdapterQuateRiaMainBook) {
			QuateRiaService.this.AdapterQuateRiaMainBook = AdapterQuateRiaMainBook;
		}

		public void setUserId(String userId) {
			QuateRiaService.this.userId = userId;
		}

		public String getUserId() {
			return userId;
		}

		public void setChatFriendId(String FriendId) {
			QuateRiaService.this.chatFriendId = FriendId;
		}

		public String getChatFriendId() {
			return chatFriendId;
		}

		public QuateRiaService getMainService() {
			return MainService;
		}

		public void setMainService(QuateRiaService cserv) {
			QuateRiaService.this.MainService = cserv;
		}

		/**
		 * toneIndex is not read. The descriptor always opens the asset tone/msgcome.wav, and
		 * PlayerVoiceAsset reuses it instead of opening the asset again.
		 */
		public void setToneDescriptor(int toneIndex) {
			try {
				ToneDescriptor = getAssets().openFd("tone/msgcome.wav");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void setRedPoint_JishiIndex(TextView RedPoint_JishiIndex) {
			QuateRiaService.this.RedPoint_JishiIndex = RedPoint_JishiIndex;
		}

		public TextView getRedPoint_JishiIndex() {
			return RedPoint_JishiIndex;
		}

		/**
		 * Stops an open subscription and clears istimetalkrun so that the new timer started by
		 * recvmess is allowed to subscribe again after openconnection.
		 */
		public void restartrecvmess() {
			if (qpidrecv != null && isopen) {
				qpidrecv.stoprecvmess();
				isopen = false;
			}
			istimetalkrun = false;
			qpidrecv.openconnection();
			recvmess();
		}

		public boolean getIsWaitingMsg() {
			return IsWaitingMsg;
		}

		/**
		 * Whatever value is passed, an existing receiver is told to stop and isopen is cleared, so
		 * this also ends message delivery.
		 */
		public void setIsWaitingMsg(boolean IsWaitingMsg) {
			QuateRiaService.this.IsWaitingMsg = IsWaitingMsg;
			if (qpidrecv != null) {
				qpidrecv.stoprecvmess();
				isopen = false;
			}
		}

		public void setRedPoint_newNotice(TextView RedPoint_newNotice) {
			QuateRiaService.this.RedPoint_newNotice = RedPoint_newNotice;
		}

		public TextView getRedPoint_newNotice() {
			return RedPoint_newNotice;
		}

		public void setNewFriendImgHint(TextView NewFriendImgHint) {
			QuateRiaService.this.newFriendImgHint = NewFriendImgHint;
		}

		public TextView getNewFriendImgHint() {
			return newFriendImgHint;
		}

		public void setRedPoint_JishiIndex_MsgCnt(int RedPoint_JishiIndex_MsgCnt) {
			QuateRiaService.this.RedPoint_JishiIndex_MsgCnt = RedPoint_JishiIndex_MsgCnt;
		}

		/**
		 * Unlike restartrecvmess, this subscribes to the queue "QUATERIA-"+userId directly,
		 * without the timer and without waiting for isopen to become true.
		 */
		public void restartMsgServ() {
			if (qpidrecv != null && isopen) {
				qpidrecv.stoprecvmess();
				isopen = false;
			}
			if (qpidrecv != null) {
				qpidrecv.openconnection();
				qpidrecv.QuateRiaRecvMessage("QUATERIA-" + userId, userId, _HandlerCacheMessage);
			}
		}
	}

	/**
	 * At most one player is kept. Both play methods stop and release the previous player before
	 * they create a new one.
	 */
	private MediaPlayer TonePlayer = null;
	private AssetFileDescriptor ToneDescriptor = null;
	private TextView newFriendImgHint;

	private TextView RedPoint_newNotice;

	/**
	 * Each bind gets a new binder instance, but all of them read and write the fields of this
	 * single service.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return new binder();
	}

	/**
	 * Returning true asks the system to call onRebind, not onBind, when a client binds again
	 * later.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		return true;
	}

	/**
	 * Returns the versionName from the manifest, or null if the lookup throws.
	 */
	public String getVersion() {
		String versionName = null;
		try {
			// 获取软件版本名称，对应AndroidManifest.xml下android:versionName
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Plays the tone from the file msgcome.wav in QuateRiaConfig.CacheDir instead of from the APK
	 * assets.
	 */
	public void PlayerVoice() {
		if (TonePlayer != null) {
			if (TonePlayer.isPlaying()) {
				TonePlayer.stop();
			}
			TonePlayer.release();
			TonePlayer = null;
		}
		try {
			TonePlayer = new MediaPlayer();
			TonePlayer.setDataSource(QuateRiaConfig.CacheDir + "/msgcome.wav");
			TonePlayer.prepare();
			TonePlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A value of 1 plays the asset tone; any other value only logs. The asset descriptor is opened
	 * lazily on the first play and kept for later plays.
	 */
	public void PlayerVoiceAsset(int OFF_ON) {
		if (OFF_ON == 1) {
			if (TonePlayer != null) {
				if (TonePlayer.isPlaying()) {
					TonePlayer.stop();
				}
				TonePlayer.release();
				TonePlayer = null;
			}
			try {
				if (ToneDescriptor == null) {
					ToneDescriptor = getAssets().openFd("tone/msgcome.wav");
				}
				TonePlayer = new MediaPlayer();
				// An asset descriptor points into the APK file, so both the offset and the length
				// must be passed for the player to read only the tone's bytes.
				TonePlayer.setDataSource(ToneDescriptor.getFileDescriptor(), ToneDescriptor.getStartOffset(),
						ToneDescriptor.getLength());
				TonePlayer.prepare();
				TonePlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("提示声音已经关闭");
		}
	}

	/**
	 * First dispatch step for every parsed message. It plays the tone, handles update and notice
	 * messages from the fixed system sender, briefly wakes the screen, and then routes the message
	 * by Utype. For types 1 and 2 it calls MessageRecv; the other types go to QuateRiaSysManager
	 * with every shared list. Each branch ends by refreshing whichever adapters are set.
	 */
	protected void ConsumMsgs(ChatMessage chatMsg) {
		if (chatMsg != null) {
			int utype = chatMsg.getUtype();

			// Messages that the current user sent, such as group echoes, produce no tone.
			if (!chatMsg.getSender().equals(userId)) {
				// 播放提示音
				PlayerVoiceAsset(QuateRiaSysMessages.get(0).getEnableTone());
			}
			// For this sender, Utype 1 combined with the portrait field "UPDATE" carries a version
			// name in the receiver field. An update notice is shown only when that version differs
			// from getVersion; the portrait "SYSMSG" shows the content as a plain notification.
			if (chatMsg.getSender().equals("100000000")) {
				switch (chatMsg.getUtype()) {
				case 1:
					if (chatMsg.getPotrait().equals("UPDATE")) {
						if (!getVersion().equals(chatMsg.getReceiver())) {
							updata_app_mes(chatMsg.getContent());
							// 震动提示消息
							TrigVibrate vibrate = new TrigVibrate(this, QuateRiaSysMessages.get(0).getEnableVibrate());
							vibrate.Trig();
							// Records in the shared system-message entry that an update has been
							// offered.
							QuateRiaSysMessages.get(0).setIsUpdate(1);
						}
					} else if (chatMsg.getPotrait().equals("SYSMSG")) {
						ShowSytemNotifiyMsg(R.layout.view, null, chatMsg.getContent());
					}
					break;
				default:
					break;
				}
			}

			// 屏幕唤醒
			if (utype != 99) {
				// The true call creates and acquires a wake lock and disables the keyguard; the
				// false call reenables the keyguard and releases the same lock. The order matters,
				// because the false branch uses the fields that the true branch fills.
				wakeAndUnlock2(true);
				wakeAndUnlock2(false);
			}

			// Case 50 falls through into case 5 after a forced logout, and cases 3 and 4 fall
			// through into default after updating the friend hint. Case 99 does nothing here and
			// was also excluded from the screen wake above.
			switch (utype) {
			case 1:
				MessageRecv(chatMsg);
				if (AdapterQuateRiaChatList != null) {
					AdapterQuateRiaChatList.notifyDataSetChanged();
				}
				if (AdapterQuateRiaMessage != null) {
					AdapterQuateRiaMessage.notifyDataSetChanged();
				}
				if (AdapterQuateRiaMainBook != null) {
					AdapterQuateRiaMainBook.notifyDataSetChanged();
				}
				break;
			case 2:
				// Group messages that come back from this user are skipped, so the user's own
				// sends are not added twice to the group history.
				if (!chatMsg.getSender().equals(userId)) {
					MessageRecv(chatMsg);
					if (AdapterQuateRiaChatList != null) {
						AdapterQuateRiaChatList.notifyDataSetChanged();
					}
					if (AdapterQuateRiaMessage != null) {
						AdapterQuateRiaMessage.notifyDataSetChanged();
					}
				}
				break;
			// The device vibrates for every type 9 message, but only messages from other users are
			// passed to QuateRiaSysManager. In the callback, the content is split and logged, and
			// no further action is taken.
			case 9:
				// 震动提示消息
				TrigVibrate vibrate = new TrigVibrate(this, QuateRiaSysMessages.get(0).getEnableVibrate());
				vibrate.Trig();
				if (!chatMsg.getSender().equals(userId)) {
					// 系统维护消息：
					try {
						// The certificate asset is opened again for each message and given to the
						// manager. If opening it fails, this message skips system processing, but
						// the adapters are still refreshed.
						InputStream crt_in = getAssets().open("mitenia.crt");
						new QuateRiaSysManager(MapUsersChatList, UsersChatList, UserBookLists, MapUserBookLists,
								ChatGroupsLists, MapChatGroups, UserInfoList, userChatMessageList, QuateRiaSysMessages,
								AdapterQuateRiaChatList, AdapterQuateRiaMainBook, AdapterQuateRiaMessage, RedPoint_newNotice,
								newFriendImgHint, crt_in) {
							@Override
							public void onCompleteSysMessage(ChatMessage chatMsg) {
								System.out.println("============Sender" + "=" + chatMsg.getSender() + "=======接收系统9 BE DELETE 被踢出系统维护消息，只修改被删除的人的组数据库的状态相关信息，并回调处理该消息处理=");
								// The content holds semicolon-separated fields: owner name, owner
								// id, group id, command, invited names and invited ids. For
								// example "A;11;g7;Invite;B;22" gives the command "Invite" and the
								// group id "g7"; with fewer than six fields the indexing throws.
								String[] InviteInfo = chatMsg.getContent().split(";");
								String GpOwnerName = InviteInfo[0];
								String GpOwnerId = InviteInfo[1];
								String GpId = InviteInfo[2];
								String Command = InviteInfo[3];
								String InvitedNames = InviteInfo[4];
								String InvitedIds = InviteInfo[5];
								Command.equals("BeDeleted");
							}
						}.QuateRiaSysMessageRecv(chatMsg);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (AdapterQuateRiaChatList != null) {
						AdapterQuateRiaChatList.notifyDataSetChanged();
					}
					if (AdapterQuateRiaMessage != null) {
						AdapterQuateRiaMessage.notifyDataSetChanged();
					}
					if (AdapterQuateRiaMainBook != null) {
						AdapterQuateRiaMainBook.notifyDataSetChanged();
					}
				}
				break;
			case 99:
				break;
			// Forced logout check. The stored login time and the message content are compared as
			// integers: stored 1000 against content 1005 means a newer login elsewhere, so
			// receiving stops and the notice is posted. A missing value, or a stored time that is
			// equal or greater, just breaks.
			case 50:
				// 接收系统广播消息，是否登陆时间发生变更，变更则提示系统强制下线
				if (UserInfos == null) {
					UserInfos = new UserSharePerference(this);
				}
				if (UserInfos.getStringInfo("logintime") == null
						|| Integer.parseInt(UserInfos.getStringInfo("logintime")) >= Integer
								.parseInt(chatMsg.getContent())) {
					break;
				}
				// IsWaitingMsg is cleared and receiving is stopped before the dialog message is
				// posted, so no further messages are handled for the old login.
				IsWaitingMsg = false;
				// 取消定时接收消息
				if (qpidrecv != null && isopen) {
					qpidrecv.stoprecvmess();
					isopen = false;
				}
				// 发broadcast 提示被顶号
				Message m = new Message();
				m.what = 50;
				// The unbind and stop steps are posted to the main-thread queue and run after the
				// current message has finished processing.
				showdialog.sendMessage(m);
				// 之后按组系统消息继续处理
			case 5:
				// 震动提示消息
				TrigVibrate vibrate1 = new TrigVibrate(this, QuateRiaSysMessages.get(0).getEnableVibrate());
				vibrate1.Trig();
				if (!chatMsg.getSender().equals(userId)) {
					// 系统维护消息：
					try {
						InputStream crt_in = getAssets().open("mitenia.crt");
						new QuateRiaSysManager(MapUsersChatList, UsersChatList, UserBookLists, MapUserBookLists, ChatGroupsLists,
								MapChatGroups, UserInfoList, userChatMessageList, QuateRiaSysMessages, AdapterQuateRiaChatList,
								AdapterQuateRiaMainBook, AdapterQuateRiaMessage, RedPoint_newNotice, newFriendImgHint, crt_in) {
							@Override
							public void onCompleteSysMessage(ChatMessage chatMsg) {
								String[] InviteInfo = chatMsg.getContent().split(";");
								String GpOwnerName = InviteInfo[0];
								String GpOwnerId = InviteInfo[1];
								String GpId = InviteInfo[2];
								String Command = InviteInfo[3];
								String InvitedNames = InviteInfo[4];
								String InvitedIds = InviteInfo[5];
								// An invite or removal notice becomes a synthetic text message
								// with MsgType 1, Utype 2 and read flag 2, and goes through
								// MessageRecv. MessageRecv treats the receiver as the group id and
								// adds the notice to that group's conversation. The portrait
								// lookup needs GpId to be a known group with the sender among its
								// members.
								if (Command.equals("Invite")) {
									// 接收到组系统邀请入组消息，回调，生成一条消息，添加到组聊天记录，和用户消息列表～
									String content = "“" + GpOwnerName + "” 邀请 “" + InvitedNames + "” 入群";
									long msgId = chatMsg.getMsgId();
									String potrait = MapChatGroups.get(GpId).getMapGpMember().get(chatMsg.getSender())
											.getPotrait();
									String nowDate = DateUtil.getCurrentDataTime();
									ChatMessage IreGenerateMsg = new ChatMessage(msgId, chatMsg.getSubject(), content,
											chatMsg.getSender(), chatMsg.getReceiver(), 1, 2, potrait, nowDate, 2);
									MessageRecv(IreGenerateMsg);
								} else if (Command.equals("Delete")) {
									// 接收到群主踢出成员消息，回调，生成一条消息，添加到组聊天记录，和用户消息列表～
									String content = "“" + GpOwnerName + "” 把 “" + InvitedNames + "” 移出群";
									long msgId = chatMsg.getMsgId();
									String potrait = MapChatGroups.get(GpId).getMapGpMember().get(chatMsg.getSender())
											.getPotrait();
									String nowDate = DateUtil.getCurrentDataTime();
									ChatMessage DreGenerateMsg = new ChatMessage(msgId, chatMsg.getSubject(), content,
											chatMsg.getSender(), chatMsg.getReceiver(), 1, 2, potrait, nowDate, 2);
									MessageRecv(DreGenerateMsg);
								}
								if (AdapterQuateRiaChatList != null) {
									AdapterQuateRiaChatList.notifyDataSetChanged();
								}
								if (AdapterQuateRiaMessage != null) {
									AdapterQuateRiaMessage.notifyDataSetChanged();
								}
							}

						}.QuateRiaSysMessageRecv(chatMsg);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (AdapterQuateRiaChatList != null) {
						AdapterQuateRiaChatList.notifyDataSetChanged();
					}
					if (AdapterQuateRiaMessage != null) {
						AdapterQuateRiaMessage.notifyDataSetChanged();
					}
					if (AdapterQuateRiaMainBook != null) {
						AdapterQuateRiaMainBook.notifyDataSetChanged();
					}
				}
				break;
			// Shows the new-friend count from the first system-message entry on the hint view, if
			// one was set, before the common processing in default.
			case 3:
			case 4:
				if (newFriendImgHint != null) {
					newFriendImgHint.setVisibility(View.VISIBLE);
					newFriendImgHint.setText(QuateRiaSysMessages.get(0).getFriCnt()+"");
				}
				// 之后按通用系统消息继续处理
			default:
				// 震动提示消息
				TrigVibrate vibrate2 = new TrigVibrate(this, QuateRiaSysMessages.get(0).getEnableVibrate());
				vibrate2.Trig();
				// 系统维护消息：
				try {
					InputStream crt_in1 = getAssets().open("mitenia.crt");
					new QuateRiaSysManager(MapUsersChatList, UsersChatList, UserBookLists, MapUserBookLists, ChatGroupsLists,
							MapChatGroups, UserInfoList, userChatMessageList, QuateRiaSysMessages, AdapterQuateRiaChatList,
							AdapterQuateRiaMainBook, AdapterQuateRiaMessage, RedPoint_newNotice, newFriendImgHint, crt_in1) {
						@Override
						public void onCompleteSysMessage(ChatMessage chatMessage) {
							
						}
					}.QuateRiaSysMessageRecv(chatMsg);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (AdapterQuateRiaChatList != null) {
					AdapterQuateRiaChatList.notifyDataSetChanged();
				}
				if (AdapterQuateRiaMessage != null) {
					AdapterQuateRiaMessage.notifyDataSetChanged();
				}
				if (AdapterQuateRiaMainBook != null) {
					AdapterQuateRiaMainBook.notifyDataSetChanged();
				}
				break;
			}

		}
	}

	// 查看是否顶号
	private Handler showdialog = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 50) {
				try {
					JishiIndextActivity.bindservice.unbind();
					JishiIndextActivity.bindservice2.unbind();
				} catch (Exception e) {
				}
				JishiIndextActivity.bindservice.stopService();
				JishiIndextActivity.bindservice2.stopService();
				Intent intent = new Intent("发送广播");
				intent.putExtra("sendmsg", "showdailog");
				sendBroadcast(intent);
			}
		}
	};

	/**
	 * 用户服务上下文
	 */
	private HashMap<String, UsersChatLists> MapUsersChatList = new HashMap<String, UsersChatLists>();
	private ArrayList<UsersChatLists> UsersChatList = new ArrayList<UsersChatLists>();
	private LocalUsersLoginInfo UserInfo = null;
	private UserSharePerference UserInfos = new UserSharePerference(
			this);
	private TextView RedPoint_JishiIndex;
	/**
	 * Running count shown on the home badge; it is only ever incremented here, and
	 * binder.setRedPoint_JishiIndex_MsgCnt is the only place it can be reset.
	 */
	private int RedPoint_JishiIndex_MsgCnt = 0;
	/**
	 * 同即时共享相关全局变量
	 */
	private String userId = null;
	private String chatFriendId = null;
	/**
	 * QPID消息服务对象
	 */
	private qpidsrv qpidrecv = new qpidsrv();
	
	/**
	 * Within this class the three callbacks below are only stored and returned, except InitView,
	 * which ShowSytemNotifiyMsg passes each notification layout to.
	 */
	private CallBack callback = null;
	
	private OnMessageReceived MessageCallback = null;
	
	private InitialView InitView = null;

	public CallBack getCallback() {
		return callback;
	}

	public void setCallback(CallBack callback) {
		this.callback = callback;
	}
	public QuateRiaService.OnMessageReceived getMessageCallback() {
		return MessageCallback;
	}
	public void setMessageCallback(QuateRiaService.OnMessageReceived messageCallback) {
		MessageCallback = messageCallback;
	}

	public InitialView getInitView() {
		return InitView;
	}

	public void setInitView(InitialView initView) {
		InitView = initView;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Delegates to the base Service, so the start mode returned is whatever the base class
		// chooses.
		return super.onStartCommand(intent, 1, startId);

	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate() {
		// The connection is opened and the polling timer started before the connection listener is
		// registered. From then on the listener is the only thing that sets isopen to true.
		qpidrecv.openconnection();
		recvmess();
		qpidrecv.setonConnChangedListener(new qpidsrv.OnConnChangedListener() {
			
			@Override
			public void connChanged(boolean coonchange) {
				isopen  =coonchange;
			}
		});

		super.onCreate();
	}

	/**
	 * Starts a repeating CustomTimer with arguments 0 and 200. Each tick does nothing until userId
	 * is set. On the first tick after that, the task subscribes if the connection is open and then
	 * stops the timer either way, so if isopen is still false at that moment no subscription
	 * happens until restartrecvmess or restartMsgServ is called.
	 */
	public void recvmess() {
		ReceiverTimer = new CustomTimer(this) {
			@Override
			protected void MyUITask(Context myContext) {
				if (userId != null) {
					if (!istimetalkrun) {
						if (isopen) {
							istimetalkrun = true;
							qpidrecv.QuateRiaRecvMessage("QUATERIA-" + userId, userId, _HandlerCacheMessage);
						}

					}
					ReceiverTimer.stopTask();
				}
			}
		};
		ReceiverTimer.startTask(0, 200);
	}

	/**
	 * A thread that subscribes once for the current user. onPause and onResume toggle a flag under
	 * mPauseLock; pauseThread blocks on that lock while the flag is set and is released by the
	 * notifyAll in onResume.
	 */
	class MsgRecvThread extends Thread {
		private Object mPauseLock = new Object();
		private boolean mPauseFlag = false;

		public MsgRecvThread() {
		}

		public void onPause() {
			synchronized (mPauseLock) {
				mPauseFlag = true;
			}
		}

		public void onResume() {
			synchronized (mPauseLock) {
				mPauseFlag = false;
				mPauseLock.notifyAll(); // 唤醒暂停的线程
			}
		}

		private void pauseThread() {
			synchronized (mPauseLock) {
				if (mPauseFlag) {
					try {
						mPauseLock.wait();
					} catch (Exception e) {
						System.out.println("thread fails");
					}
				}
			}
		}

		@Override
		public boolean isInterrupted() {
			return super.isInterrupted();
		}

		@Override
		public void run() {
			if (userId != null) {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> SERVICE Reaceiving Message >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>QUATERIA-"
								+ userId);
				// IsWaitingMsg is true while QuateRiaRecvMessage runs and is set back to false
				// when that call returns. If the flag is already true, this run only logs that a
				// wait is in progress.
				if (!IsWaitingMsg) {
					IsWaitingMsg = true;

					if (qpidrecv != null) {
						System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$ 启动消息后台服务 [[" + "QUATERIA-" + userId
								+ "]]   $$$$$$$$$$$$$$$$$$$$$$$$$$$$");
						qpidrecv.QuateRiaRecvMessage("QUATERIA-" + userId, userId, _HandlerCacheMessage);
						IsWaitingMsg = false;
						System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$ 启动消息后台服务退出 [[" + "QUATERIA-" + userId
								+ "]]   $$$$$$$$$$$$$$$$$$$$$$$$$$$$");
					} else {
						System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$ 启动消息后台服务对象被回收 [[" + "QUATERIA-" + userId
								+ "]]   $$$$$$$$$$$$$$$$$$$$$$$$$$$$");
					}
				} else {
					System.out.println("%%%%%%%%%%%%%%%  。。。。等待消息。。。。。  %%%%%%%%%%%%%%%%%");
				}
			} else {
				System.out
						.println("########### SERVICE Reaceiving Message userID is null,The user is not login. >>>>>>");
			}

			super.run();
		}

		@Override
		public synchronized void start() {
			super.start();
		}

	}

	public interface CallBack {
		void onChangeData(String data);
	}
	
	public interface OnMessageReceived {
		void onMessage(String message);
	}
	
	public interface InitialView {
		void Initial(RemoteViews view);
	}

	@Override
	public void onDestroy() {
		System.out.println("停止服务。。。");
		IsWaitingMsg = false;
		// 取消定时接收消息
		if (qpidrecv != null && isopen) {
			qpidrecv.stoprecvmess();
			isopen = false;
		}
		super.onDestroy();
	}

	/**
	 * Applies a chat message to the three shared views of the data: the contact maps, the open
	 * conversation window and the conversation list. Utype 1 uses the sender as the conversation
	 * key, and Utype 2 uses the receiver as the group id. When the sender or the group is not
	 * known yet, LoadAnonymousFriendData fetches it first and finishes the same steps in its
	 * callback.
	 */
	public void MessageRecv(ChatMessage RecvMsg) {
		// 消息处理三方需要同时响应并同步处理的事件列表：
		// 1. 用户列表（UserBookLists MapUserBookLists）
		// 2. 会话窗口（ChatMessageWindow）
		// 3. 会话列表（UsersChatList MapUsersChatList）
		int utype = RecvMsg.getUtype();
		// 震动提示消息
		TrigVibrate vibrate = new TrigVibrate(this, QuateRiaSysMessages.get(0).getEnableVibrate());
		vibrate.Trig();
		switch (utype) {
		case 1:
			// Snapshot of the id of the open conversation, either a friend id or a group id; every
			// comparison in this method is against this value.
			String GotoUID = chatFriendId;
			String UidTmp = RecvMsg.getSender();
			String txtMessage = RecvMsg.getContent();
			int MsgType = RecvMsg.getMsgType();
			String tmpMsg = MsgTranslate(txtMessage, MsgType);

			String _lastChatMsg = tmpMsg;
			// Previews are limited to 18 characters plus "..". For example, a 25-character text
			// becomes its first 18 characters followed by "..", which is 20 characters in all.
			if (tmpMsg.length() > 18) {
				_lastChatMsg = tmpMsg.substring(0, 18) + "..";
			}

			// 更新首页未读消息总数提示
			if (ChatMessageWindow == null || ChatMessageWindow.getVisibility() == View.VISIBLE
					|| (ChatMessageWindow.getVisibility() != View.VISIBLE && chatFriendId != null
							&& !chatFriendId.equals(UidTmp))) {
				// The badge is incremented when no chat window is registered, when the window is
				// visible, or when it is hidden while a different friend is selected. Every count
				// from 1 up, including 100 and more, shows "..." and makes the badge visible,
				// overwriting the number set just before. RedPoint_JishiIndex must have been set
				// through the binder.
				RedPoint_JishiIndex_MsgCnt++;
				RedPoint_JishiIndex.setText(RedPoint_JishiIndex_MsgCnt + "");
				// 获取首页未读消息的总数目
				if (RedPoint_JishiIndex_MsgCnt > 0 && RedPoint_JishiIndex_MsgCnt < 100) {
					RedPoint_JishiIndex.setText("...");
					RedPoint_JishiIndex.setVisibility(View.VISIBLE);
				} else if (RedPoint_JishiIndex_MsgCnt >= 100) {
					RedPoint_JishiIndex.setText("...");
					RedPoint_JishiIndex.setVisibility(View.VISIBLE);
				} else {
					RedPoint_JishiIndex.setVisibility(View.GONE);
				}
			}

			int isRead = 1;
			System.out.println("MapUserBookLists.get(" + UidTmp + ") = " + MapUserBookLists.get(UidTmp));
			if (MapUserBookLists.get(UidTmp) != null) {
				// A known friend who has no conversation yet gets a new entry of type 1, which is
				// added to both the map and the list so that the two stay in step.
				if (MapUsersChatList.get("USER" + UidTmp) == null) {
					UsersChatLists newChat = new UsersChatLists(UidTmp, MapUserBookLists.get(UidTmp).getName(),
							MapUserBookLists.get(UidTmp).getLoginName(), MapUserBookLists.get(UidTmp).getPotrait(),
							_lastChatMsg, DateTime.getDataTime(), 1);

					MapUsersChatList.put("USER" + UidTmp, newChat);
					UsersChatList.add(newChat);
				}
				MapUsersChatList.get("USER" + UidTmp).setLastestMsg(MessageUtils.MsgUnentity(_lastChatMsg));
				// 将消息列表的改变写入文件
				new UsersChatListsObj(UsersChatList, MapUsersChatList, userId, null).getXmlfetch()
						.domSaveFlushToXmlDataFile(true);

				// 向当前会话窗口中插入接收到的消息
				ChatMessage chatMsg = new ChatMessage(System.currentTimeMillis(), RecvMsg.getSubject(),
						MessageUtils.MsgUnentity(txtMessage), RecvMsg.getSender(), RecvMsg.getReceiver(), MsgType,
						RecvMsg.getUtype(), RecvMsg.getPotrait(), RecvMsg.getDatetime(), isRead);
				// 如果当前会话的用户正式接收消息用户，则插入当前会话窗口中插入接收到的消息
				if ((GotoUID != null)) {
					if (GotoUID.equals(UidTmp)) {
						userChatMessageList.add(chatMsg);
					}
				}

				// 最后，将消息写入文件
				MessageUtils.Write2DataFile(userId, RecvMsg, null, isRead, false);
				// A message counts as read only when a chat window is registered and the open
				// conversation is with the sender; in every other case the entry's unread count
				// goes up by one.
				if ((ChatMessageWindow != null) && (UidTmp.equals(GotoUID))
						&& (UidTmp.equals(GotoUID) && ChatMessageWindow != null)) {
				} else {
					int unreadCnt = MapUsersChatList.get("USER" + UidTmp).getUnreadCnt();
					MapUsersChatList.get("USER" + UidTmp).setUnreadCnt(unreadCnt + 1);
				}
				// Sorting after the unread count and preview have changed lets the order defined
				// by UsersChatLists' compareTo place this conversation correctly.
				Collections.sort(UsersChatList);
				if (AdapterQuateRiaChatList != null) {
					AdapterQuateRiaChatList.notifyDataSetChanged();
				}
				System.out.println(
						"MapUsersChatList GET USS == NULL 44  (" + UidTmp + "   " + GotoUID + ")" + ChatMessageWindow);
				if (AdapterQuateRiaMessage != null) {
					System.out.println("MapUsersChatList GET USS == NULL 55" + tmpMsg);
					AdapterQuateRiaMessage.notifyDataSetChanged();
				}
				if (ChatMessageWindow != null && GotoUID != null) {
					if (GotoUID.equals(UidTmp)) {
						// Scrolls the open conversation to its last row, which is the message just
						// added.
						ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
					}
				}
			} else {
				// A sender who is not among the friends and has no conversation is loaded first.
				// Of the callback overloads, only the one that receives a UsersChatLists and a
				// ChatMessage has a body; it creates the entry, updates the window and unread
				// count, and persists the message and the list.
				if (MapUsersChatList.get("USER" + UidTmp) == null) {
					// 对于未验证通过的用户，应该首先获取该用户的相关信息，存入列表，然后继续处理消息
					try {
						InputStream crt_in = getAssets().open("mitenia.crt");
						new LoadAnonymousFriendData(GotoUID, UidTmp, RecvMsg, crt_in) {
							@Override
							protected void onLoadFriendDataComplete(String currentFriendId, UsersChatLists UserFriend,
									ChatMessage chatMessage) {
								String textMsg = chatMessage.getContent();
								int MsgType = chatMessage.getMsgType();
								String tmpMsg = MsgTranslate(textMsg, MsgType);

								String _lastChatMsg = tmpMsg;
								if (tmpMsg.length() > 18) {
									_lastChatMsg = tmpMsg.substring(0, 18) + "..";
								}
								if (MapUsersChatList.get("USER" + chatMessage.getSender()) == null) {
									UsersChatLists newChat = new UsersChatLists(UserFriend.getUserId(), UserFriend.getName(),
											UserFriend.getLoginName(), UserFriend.getPotrait(), _lastChatMsg,
											DateTime.getDataTime(), 1);
									MapUsersChatList.put("USER" + UserFriend.getUserId(), newChat);
									UsersChatList.add(newChat);

								}
								// The raw message is appended first and then replaced further down
								// by an unescaped copy with read flag 1. Both steps use the same
								// sender test, so the element that gets replaced is the one added
								// here.
								if (chatMessage.getSender().equals(currentFriendId)) {
									userChatMessageList.add(chatMessage);
								}
								if (AdapterQuateRiaChatList != null) {
									AdapterQuateRiaChatList.notifyDataSetChanged();
								}
								if (AdapterQuateRiaMessage != null) {
									AdapterQuateRiaMessage.notifyDataSetChanged();
								}
								if (ChatMessageWindow != null && chatMessage.getSender().equals(currentFriendId)) {
									ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
								}
								if ((ChatMessageWindow != null) && (chatMessage.getSender().equals(currentFriendId))
										&& (chatMessage.getSender().equals(currentFriendId) && ChatMessageWindow != null)) {
								} else {
									int unreadCnt = MapUsersChatList.get("USER" + chatMessage.getSender()).getUnreadCnt();
									MapUsersChatList.get("USER" + chatMessage.getSender()).setUnreadCnt(unreadCnt + 1);
								}
								Collections.sort(UsersChatList);

								MapUsersChatList.get("USER" + chatMessage.getSender())
										.setLastestMsg(MessageUtils.MsgUnentity(_lastChatMsg));

								ChatMessage recvMsg = new ChatMessage(System.currentTimeMillis(), chatMessage.getSubject(),
										MessageUtils.MsgUnentity(chatMessage.getContent()), chatMessage.getSender(),
										chatMessage.getReceiver(), chatMessage.getMsgType(), chatMessage.getUtype(),
										chatMessage.getPotrait(), chatMessage.getDatetime(), 1);
								if (chatMessage.getSender().equals(currentFriendId)) {
									userChatMessageList.set(userChatMessageList.size() - 1, recvMsg);
								}
								MessageUtils.Write2DataFile(userId, chatMessage, null, 1, false);
								new UsersChatListsObj(UsersChatList, MapUsersChatList, userId, null).getXmlfetch()
										.domSaveFlushToXmlDataFile(true);
								if (ChatMessageWindow != null) {
									if (chatMessage.getSender().equals(currentFriendId)) {
										ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
									}
								}
							}

							@Override
							protected void onLoadFriendDataComplete(String ChatGroupId,
									String currentFriendId, ChatGroups myGroup, UsersChatLists usersLists, ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String currentFriendId, UsersChatLists usersLists,
									String textMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String currentFriendId, UsersChatLists usersLists,
									User2Friends user2friend, ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,
									ChatGpMember curGpMember, UsersChatLists usersLists, ChatMessage chatMessage) {
								
							}
						}.LoadData();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					// A sender who is not a friend but already has a conversation is handled
					// inline: the preview is updated, the list persisted, the unread count raised,
					// and the message appended if that conversation is open.
					MapUsersChatList.get("USER" + UidTmp).setLastestMsg(MessageUtils.MsgUnentity(_lastChatMsg));
					// 将消息列表的改变写入文件
					new UsersChatListsObj(UsersChatList, MapUsersChatList, userId, null).getXmlfetch()
							.domSaveFlushToXmlDataFile(true);
					if ((ChatMessageWindow != null) && (RecvMsg.getSender().equals(GotoUID))
							&& (RecvMsg.getSender().equals(GotoUID) && ChatMessageWindow != null)) {
					} else {
						int unreadCnt = MapUsersChatList.get("USER" + UidTmp).getUnreadCnt();
						MapUsersChatList.get("USER" + UidTmp).setUnreadCnt(unreadCnt + 1);
					}
					ChatMessage chatMsg = new ChatMessage(System.currentTimeMillis(), RecvMsg.getSubject(),
							MessageUtils.MsgUnentity(txtMessage), RecvMsg.getSender(), RecvMsg.getReceiver(), MsgType,
							RecvMsg.getUtype(), RecvMsg.getPotrait(), RecvMsg.getDatetime(), isRead);
					if (RecvMsg.getSender().equals(GotoUID)) {
						userChatMessageList.add(chatMsg);
					}
					MessageUtils.Write2DataFile(userId, RecvMsg, null, isRead, false);
					if (AdapterQuateRiaChatList != null) {
						AdapterQuateRiaChatList.notifyDataSetChanged();
					}
					if (AdapterQuateRiaMessage != null) {
						AdapterQuateRiaMessage.notifyDataSetChanged();
					}
					if (ChatMessageWindow != null) {
						if (RecvMsg.getSender().equals(GotoUID)) {
							ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
						}
					}
				}
			}

			break;
		// Group message: the receiver is the group id, and the open conversation matches when
		// chatFriendId equals that id. The preview and the badge logic are the same as for
		// one-to-one chats.
		case 2:
			unwrite_cnt++;
			MsgType = RecvMsg.getMsgType();
			String ChatGroupId = RecvMsg.getReceiver();
			String SenderId = RecvMsg.getSender();
			txtMessage = RecvMsg.getContent();
			
			GotoUID = chatFriendId;
			
			tmpMsg = MsgTranslate(txtMessage, MsgType);
			_lastChatMsg = tmpMsg;
			if (_lastChatMsg.length() > 18) {
				_lastChatMsg = _lastChatMsg.substring(0, 18) + "..";
			}

			// 更新首页未读消息总数提示
			if (ChatMessageWindow == null || ChatMessageWindow.getVisibility() == View.VISIBLE
					|| (ChatMessageWindow.getVisibility() != View.VISIBLE && chatFriendId != null
							&& !chatFriendId.equals(GotoUID))) {
				RedPoint_JishiIndex_MsgCnt++;
				RedPoint_JishiIndex.setText(RedPoint_JishiIndex_MsgCnt + "");
				// 获取首页未读消息的总数目
				if (RedPoint_JishiIndex_MsgCnt > 0 && RedPoint_JishiIndex_MsgCnt < 100) {
					RedPoint_JishiIndex.setText("...");
					RedPoint_JishiIndex.setVisibility(View.VISIBLE);
				} else if (RedPoint_JishiIndex_MsgCnt >= 100) {
					RedPoint_JishiIndex.setText("...");
					RedPoint_JishiIndex.setVisibility(View.VISIBLE);
				} else {
					RedPoint_JishiIndex.setVisibility(View.GONE);
				}
			}
			isRead = 1;

			// Three cases follow: a known group with an unknown member, a known group with a known
			// member, and an unknown group. Only the first and the last call the loader.
			if (MapChatGroups.get(ChatGroupId) != null) {
				if (MapChatGroups.get(ChatGroupId).getMapGpMember().get(SenderId) == null) {
					// 对于未验证通过的成员，应该首先获取该用户的相关信息，存入列表，然后继续处理消息
					boolean LoaderMember = true;
					try {
						InputStream crt_in = getAssets().open("mitenia.crt");
						// With the member flag set, the loader fetches the sender's group member
						// record. Only the ChatGpMember callback has a body: it adds the member to
						// the group's map and list, persists the groups, adds a conversation entry
						// if there is none, and then stores the message.
						new LoadAnonymousFriendData(ChatGroupId, GotoUID, RecvMsg, LoaderMember, crt_in) {

							@Override
							protected void onLoadFriendDataComplete(String currentFriendId, UsersChatLists UserFriend,
									ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String currentFriendId, UsersChatLists UserFriend,
									String textMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String currentFriendId, UsersChatLists UserFriend,
									User2Friends user2friend, ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,
									ChatGroups myGroup, UsersChatLists usersLists, ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,
									ChatGpMember GpPeople, UsersChatLists usersLists, ChatMessage chatMessage) {
								String textMsg = chatMessage.getContent();
								int MsgType = chatMessage.getMsgType();
								String tmpMsg = MsgTranslate(textMsg, MsgType);

								// 将该群员信息添加进群成员列表，同时更新到文件中
								MapChatGroups.get(ChatGroupId).getMapGpMember().put(chatMessage.getSender(), GpPeople);
								MapChatGroups.get(ChatGroupId).getGroupMembers().add(GpPeople);
								new ChatGroupsObj(ChatGroupsLists, MapChatGroups, userId, null).getXmlfetch()
										.domSaveFlushToXmlDataFileByMap(true);

								// 将该用户列表对象添加到会话列表中
								if (MapUsersChatList.get("USER" + ChatGroupId) == null) {
									// 文件与缓存对应的Map和List均需要更新
									MapUsersChatList.put("USER" + usersLists.getUserId(), usersLists);
									UsersChatList.add(usersLists);
								}
								if (AdapterQuateRiaChatList != null) {
									AdapterQuateRiaChatList.notifyDataSetChanged();
								}
								if (AdapterQuateRiaMessage != null) {
									AdapterQuateRiaMessage.notifyDataSetChanged();
								}
								if (ChatMessageWindow != null) {
									ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
								}
								if ((ChatMessageWindow != null) && (chatMessage.getReceiver().equals(currentFriendId))
										&& (chatMessage.getReceiver().equals(currentFriendId) && ChatMessageWindow != null)) {
								} else {
									int unreadCnt = MapUsersChatList.get("USER" + chatMessage.getReceiver()).getUnreadCnt();
									MapUsersChatList.get("USER" + chatMessage.getReceiver()).setUnreadCnt(unreadCnt + 1);
								}
								Collections.sort(UsersChatList);

								// 更新会话列表中的最新消息，带未读条数
								MapUsersChatList.get("USER" + chatMessage.getReceiver())
										.setLastestMsg("(" + MapUsersChatList.get("USER" + chatMessage.getReceiver())
												.getUnreadCnt() + "条)" + textMsg);
								// 生成该消息入库
								long msgId = System.currentTimeMillis();
								// Messages stored from the loader callbacks get Utype 2 and read
								// flag 0 and are written with read flag 0, unlike the inline
								// paths, which use 1.
								ChatMessage recvMsg = new ChatMessage(msgId, chatMessage.getSubject(),
										MessageUtils.MsgUnentity(chatMessage.getContent()), chatMessage.getSender(),
										chatMessage.getReceiver(), chatMessage.getMsgType(), 2, chatMessage.getPotrait(),
										chatMessage.getDatetime(), 0);
								if (chatMessage.getReceiver().equals(currentFriendId)) {
									userChatMessageList.add(recvMsg);
								}
								MessageUtils.Write2DataFile(userId, chatMessage, null, 0, false);
								new UsersChatListsObj(UsersChatList, MapUsersChatList, userId, null).getXmlfetch()
										.domSaveFlushToXmlDataFile(true);
								if (ChatMessageWindow != null) {
									if (chatMessage.getReceiver().equals(currentFriendId)) {
										ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
									}
								}
							}
						}.LoadData();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// A known member in a known group: a conversation entry of type 2 is created
					// from the group's name and portrait if there is none, then the preview, the
					// file, the window, the unread count and the order are updated as in the
					// friend path.
					if (MapUsersChatList.get("USER" + ChatGroupId) == null) {
						if (MapUsersChatList.get("USER" + ChatGroupId) == null) {
							UsersChatLists newChat = new UsersChatLists(ChatGroupId,
									MapChatGroups.get(ChatGroupId).getGname(), MapChatGroups.get(ChatGroupId).getGname(),
									MapChatGroups.get(ChatGroupId).getPotrait(), _lastChatMsg, RecvMsg.getDatetime(), 2);

							MapUsersChatList.put("USER" + ChatGroupId, newChat);
							UsersChatList.add(newChat);
						} else {
							MapUsersChatList.get("USER" + ChatGroupId).setLastestMsg(MessageUtils.MsgUnentity(_lastChatMsg));
							MapUsersChatList.get("USER" + ChatGroupId).setLastChatDateTime(RecvMsg.getDatetime());
						}
					}
					MapUsersChatList.get("USER" + ChatGroupId).setLastestMsg(MessageUtils.MsgUnentity(_lastChatMsg));
					// 将消息列表的改变写入文件
					new UsersChatListsObj(UsersChatList, MapUsersChatList, userId, null).getXmlfetch()
							.domSaveFlushToXmlDataFile(true);

					// 向当前会话窗口中插入接收到的消息
					ChatMessage chatMsg = new ChatMessage(System.currentTimeMillis(), RecvMsg.getSubject(),
							MessageUtils.MsgUnentity(txtMessage), RecvMsg.getSender(), RecvMsg.getReceiver(), MsgType,
							RecvMsg.getUtype(), RecvMsg.getPotrait(), RecvMsg.getDatetime(), isRead);
					// 如果当前会话的用户正式接收消息用户，则插入当前会话窗口中插入接收到的消息
					if ((GotoUID != null)) {
						if (GotoUID.equals(ChatGroupId)) {
							userChatMessageList.add(chatMsg);
						}
					}

					// 最后，将消息写入文件
					MessageUtils.Write2DataFile(userId, RecvMsg, null, isRead, false);
					// Unread count for a group message: it is not raised only when a chat window
					// is registered and the open conversation is this group.
					if ((ChatMessageWindow != null) && (ChatGroupId.equals(GotoUID))
							&& (ChatGroupId.equals(GotoUID) && ChatMessageWindow != null)) {
					} else {
						int unreadCnt = MapUsersChatList.get("USER" + ChatGroupId).getUnreadCnt();
						MapUsersChatList.get("USER" + ChatGroupId).setUnreadCnt(unreadCnt + 1);
					}

					Collections.sort(UsersChatList);
					if (AdapterQuateRiaChatList != null) {
						AdapterQuateRiaChatList.notifyDataSetChanged();
					}
					if (AdapterQuateRiaMessage != null) {
						System.out.println("MapUsersChatList GET USS == NULL 55" + tmpMsg);
						AdapterQuateRiaMessage.notifyDataSetChanged();
					}
					if (ChatMessageWindow != null) {
						if (GotoUID != null) {
							if (GotoUID.equals(ChatGroupId)) {
								ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
							}
						}
					}
				}
			} else {

				if (MapChatGroups.get(ChatGroupId) == null) {
					// 对于未验证通过的群关系，应该首先获取该组的相关信息，存入列表，然后继续处理消息
					int IsGroup = 1;
					try {
						InputStream crt_in = getAssets().open("mitenia.crt");
						// With the group flag set, the loader fetches the group itself. Only the
						// ChatGroups callback has a body: it registers the group in MapChatGroups
						// and ChatGroupsLists, persists them, adds the conversation entry, and
						// then stores the message with read flag 0.
						new LoadAnonymousFriendData(ChatGroupId, GotoUID, RecvMsg, IsGroup, crt_in) {
							@Override
							protected void onLoadFriendDataComplete(String currentFriendId, UsersChatLists UserFriend,
									ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String currentFriendId, UsersChatLists UserFriend,
									String textMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String currentFriendId, UsersChatLists UserFriend,
									User2Friends user2friend, ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,
									ChatGpMember myPeople, UsersChatLists usersLists, ChatMessage chatMessage) {
							}

							@Override
							protected void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,
									ChatGroups myGroup, UsersChatLists usersLists, ChatMessage chatMessage) {
								String textMsg = chatMessage.getContent();
								int MsgType = chatMessage.getMsgType();
								String tmpMsg = MsgTranslate(textMsg, MsgType);

								String _lastChatMsg = tmpMsg;
								if (_lastChatMsg.length() > 18) {
									_lastChatMsg = _lastChatMsg.substring(0, 18) + "..";
								}

								// The preview is set on the loaded entry before it is added, so a
								// new conversation appears with the latest text already filled in.
								usersLists.setLastestMsg(MessageUtils.MsgUnentity(_lastChatMsg));
								// 将该组群列表对象添加到会话列表中并更新缓存和文件
								MapChatGroups.put(ChatGroupId, myGroup);
								ChatGroupsLists.add(myGroup);
								new ChatGroupsObj(ChatGroupsLists, MapChatGroups, userId, null).getXmlfetch()
										.domSaveFlushToXmlDataFileByMap(true);

								// 将该用户列表对象添加到会话列表中
								if (MapUsersChatList.get("USER" + ChatGroupId) == null) {
									// 文件与缓存对应的Map和List均需要更新
									MapUsersChatList.put("USER" + usersLists.getUserId(), usersLists);
									UsersChatList.add(usersLists);
								}
								if (AdapterQuateRiaChatList != null) {
									AdapterQuateRiaChatList.notifyDataSetChanged();
								}
								if (AdapterQuateRiaMessage != null) {
									AdapterQuateRiaMessage.notifyDataSetChanged();
								}
								if (ChatMessageWindow != null && chatMessage.getReceiver().equals(currentFriendId)) {
									ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
								}
								if ((ChatMessageWindow != null) && (chatMessage.getReceiver().equals(currentFriendId))
										&& (chatMessage.getReceiver().equals(currentFriendId) && ChatMessageWindow != null)) {
								} else {
									int unreadCnt = MapUsersChatList.get("USER" + chatMessage.getReceiver()).getUnreadCnt();
									MapUsersChatList.get("USER" + chatMessage.getReceiver()).setUnreadCnt(unreadCnt + 1);
								}
								Collections.sort(UsersChatList);

								MapUsersChatList.get("USER" + chatMessage.getReceiver())
										.setLastestMsg(MessageUtils.MsgUnentity(_lastChatMsg));

								// 生成该消息入库
								long msgId = System.currentTimeMillis();
								ChatMessage recvMsg = new ChatMessage(msgId, chatMessage.getSubject(),
										MessageUtils.MsgUnentity(chatMessage.getContent()), chatMessage.getSender(),
										chatMessage.getReceiver(), chatMessage.getMsgType(), 2, chatMessage.getPotrait(),
										chatMessage.getDatetime(), 0);
								if (chatMessage.getReceiver().equals(currentFriendId)) {
									userChatMessageList.add(recvMsg);
								}
								MessageUtils.Write2DataFile(userId, chatMessage, null, 0, false);
								new UsersChatListsObj(UsersChatList, MapUsersChatList, userId, null).getXmlfetch()
										.domSaveFlushToXmlDataFile(true);
								System.out.println("组群临时聊天记录chatMessage =(" + "USER" + chatMessage.getReceiver() + ")="
										+ chatMessage);
								if (ChatMessageWindow != null) {
									if (chatMessage.getReceiver().equals(currentFriendId)) {
										ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
									}
								}
							}
						}.LoadData();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					if (MapChatGroups.get(ChatGroupId) != null) {
						if (MapChatGroups.get(ChatGroupId).getMapGpMember().get(SenderId) == null) {
							try {
								InputStream crt_in = getAssets().open("mitenia.crt");
								int IsGroup = 1;
								new LoadAnonymousFriendData(ChatGroupId, GotoUID, RecvMsg, IsGroup, crt_in) {
									@Override
									protected void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,
											ChatGpMember GpMember, UsersChatLists usersLists, ChatMessage chatMessage) {
									}

									@Override
									protected void onLoadFriendDataComplete(String currentFriendId,
											UsersChatLists UserFriend, ChatMessage chatMessage) {
									}

									@Override
									protected void onLoadFriendDataComplete(String currentFriendId,
											UsersChatLists UserFriend, String textMessage) {
									}

									@Override
									protected void onLoadFriendDataComplete(String currentFriendId,
											UsersChatLists UserFriend, User2Friends user2friend, ChatMessage chatMessage) {
									}

									@Override
									protected void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,
											ChatGroups myGroup, UsersChatLists usersLists, ChatMessage chatMessage) {
										String textMessage = chatMessage.getContent();
										int MsgType = chatMessage.getMsgType();
										String tmpMsg = MsgTranslate(textMessage, MsgType);

										String _lastChatMsg = tmpMsg;
										if (_lastChatMsg.length() > 18) {
											_lastChatMsg = _lastChatMsg.substring(0, 18) + "..";
										}
										// 将该组群对象添加到组群列表中，同时更新到文件中
										MapChatGroups.put(ChatGroupId, myGroup);
										ChatGroupsLists.add(myGroup);
										new ChatGroupsObj(ChatGroupsLists, MapChatGroups, userId, null).getXmlfetch()
												.domSaveFlushToXmlDataFileByMap(true);

										// 将该用户列表对象添加到会话列表中
										if (MapUsersChatList.get("USER" + ChatGroupId) == null) {
											// 文件与缓存对应的Map和List均需要更新
											MapUsersChatList.put("USER" + usersLists.getUserId(), usersLists);
											UsersChatList.add(usersLists);
										}
										if (AdapterQuateRiaChatList != null) {
											AdapterQuateRiaChatList.notifyDataSetChanged();
										}
										if (AdapterQuateRiaMessage != null) {
											AdapterQuateRiaMessage.notifyDataSetChanged();
										}
										if (ChatMessageWindow != null) {
											ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
										}
										if ((ChatMessageWindow != null) && (chatMessage.getReceiver().equals(currentFriendId))
												&& (chatMessage.getReceiver().equals(currentFriendId) && ChatMessageWindow != null)) {
										} else {
											int unreadCnt = MapUsersChatList.get("USER" + chatMessage.getReceiver())
													.getUnreadCnt();
											MapUsersChatList.get("USER" + chatMessage.getReceiver())
													.setUnreadCnt(unreadCnt + 1);
										}
										Collections.sort(UsersChatList);
										MapUsersChatList.get("USER" + chatMessage.getReceiver())
												.setLastestMsg(MessageUtils.MsgUnentity(_lastChatMsg));

										// 生成该消息入库
										long msgId = System.currentTimeMillis();
										ChatMessage recvMsg = new ChatMessage(msgId, chatMessage.getSubject(),
												MessageUtils.MsgUnentity(chatMessage.getContent()), chatMessage.getSender(),
												chatMessage.getReceiver(), chatMessage.getMsgType(), 2,
												chatMessage.getPotrait(), chatMessage.getDatetime(), 0);
										if (chatMessage.getReceiver().equals(currentFriendId)) {
											userChatMessageList.add(recvMsg);
										}
										MessageUtils.Write2DataFile(userId, chatMessage, null, 0, false);
										new UsersChatListsObj(UsersChatList, MapUsersChatList, userId, null).getXmlfetch()
												.domSaveFlushToXmlDataFile(true);
										if (ChatMessageWindow != null) {
											if (chatMessage.getReceiver().equals(currentFriendId)) {
												ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
											}
										}
									}
								}.LoadData();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else if (MapChatGroups.get(ChatGroupId).getMapGpMember().get(SenderId) != null) {
							if (MapUsersChatList.get("USER" + ChatGroupId) == null) {
								UsersChatLists newChat = new UsersChatLists(ChatGroupId,
										MapChatGroups.get(ChatGroupId).getGname(), MapChatGroups.get(ChatGroupId).getGname(),
										MapChatGroups.get(ChatGroupId).getPotrait(), _lastChatMsg, RecvMsg.getDatetime(), 2);

								MapUsersChatList.put("USER" + ChatGroupId, newChat);
								UsersChatList.add(newChat);
							}
							if ((ChatMessageWindow != null) && (RecvMsg.getReceiver().equals(GotoUID))
									&& (RecvMsg.getReceiver().equals(GotoUID) && ChatMessageWindow != null)) {
							} else {
								int unreadCnt = MapUsersChatList.get("USER" + ChatGroupId).getUnreadCnt();
								MapUsersChatList.get("USER" + ChatGroupId).setUnreadCnt(unreadCnt + 1);
							}
							Collections.sort(UsersChatList);

							MapUsersChatList.get("USER" + ChatGroupId).setLastestMsg(MessageUtils.MsgUnentity(_lastChatMsg));
							// 向当前会话窗口中插入接收到的消息
							ChatMessage RecvMsg2 = new ChatMessage(System.currentTimeMillis(), RecvMsg.getSubject(),
									MessageUtils.MsgUnentity(txtMessage), RecvMsg.getSender(), RecvMsg.getReceiver(), MsgType,
									RecvMsg.getUtype(), RecvMsg.getPotrait(), RecvMsg.getDatetime(), isRead);
							// 如果当前会话的用户正式接收消息用户，则插入当前会话窗口中插入接收到的消息
							if (RecvMsg.getReceiver().equals(GotoUID)) {
								userChatMessageList.add(RecvMsg2);
							}

							// 最后，将消息写入文件
							MessageUtils.Write2DataFile(userId, RecvMsg, txtMessage, isRead, false);
							if (AdapterQuateRiaChatList != null) {
								AdapterQuateRiaChatList.notifyDataSetChanged();
							}
							if (AdapterQuateRiaMessage != null) {
								AdapterQuateRiaMessage.notifyDataSetChanged();
							}
							if (ChatMessageWindow != null && RecvMsg.getReceiver().equals(GotoUID)) {
								ChatMessageWindow.setSelection(userChatMessageList.size() - 1);
							}
							new UsersChatListsObj(UsersChatList, MapUsersChatList, userId, null).getXmlfetch()
									.domSaveFlushToXmlDataFile(true);
						}

					}
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Builds the preview text: MsgType 1 keeps the text, and 2, 3, 4, 5 and 7 become the bracketed
	 * labels for image, sound, video, GIF and emoji. Any other type, such as 6, returns an empty
	 * string, so its preview is empty.
	 */
	private String MsgTranslate(String txtMessage, int MsgType) {
		String tmpMsg = "";
		switch (MsgType) {
		case 1:
			tmpMsg = txtMessage;
			break;
		case 2:
			tmpMsg = "[图片]";
			break;
		case 3:
			tmpMsg = "[声音]";
			break;
		case 4:
			tmpMsg = "[视频]";
			break;
		case 5:
			tmpMsg = "[Gif图片]";
			break;
		case 7:
			tmpMsg = "[表情]";
			break;
		default:
			break;
		}
		return tmpMsg;
	}

	/**
	 * Filled by each wakeAndUnlock2(true) call and used by the matching false call; every new true
	 * call overwrites them.
	 */
	KeyguardManager km;
	KeyguardManager.KeyguardLock kl;
	PowerManager pm;
	PowerManager.WakeLock wl;
	/**
	 * The update and system notifications share this id, so each new notification replaces the one
	 * shown before.
	 */
	private static final int NOTIFY_ID = 0;
	AppDownload appdownload;
	RemoteViews SystemView;
	Notification sysnotification;
	NotificationManager sysNotificationManager;
	private Thread downLoadThread;// 下载线程
	/**
	 * Set once the download loop reaches the end of the stream, which ends the loop.
	 */
	private boolean canceled;// 下载结束标记
	int progress;
	private static final String saveFileName = QuateRiaConfig.CacheDir + "mitenia.apk";
	@SuppressLint("NewApi")
	public void updata_app_mes(String NotifiyTxt) {
		AppDownload.setendHandler(mHandler);
		System.out.println("%%%%%%%%%%% LOADING BROCAST ##############");
		// 构建Notification
		sysNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		sysnotification = new NotificationCompat.Builder(QuateRiaService.this).setSmallIcon(R.drawable.logo_circle)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_circle)).build();
		System.out.println("$$$$$$$$$$$$$$getPackageName" + getPackageName() + "    [[[[[[[" + NotifiyTxt
				+ "]]]]]]]]   $$$$$$$$$$$$$$$");
		SystemView = new RemoteViews(getPackageName(), R.layout.update_app);
		SystemView.setImageViewResource(R.id.notifyLogo, R.drawable.logo_circle);
		SystemView.setTextViewText(R.id.text, NotifiyTxt);
		sysnotification.contentView = SystemView;
		// 广播开始下载
		Intent updateIntent = new Intent(QuateRiaService.this, AppDownload.class);
		// FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 1 and updates its
		// extras instead of creating a second one.
		PendingIntent intent_prev = PendingIntent.getBroadcast(QuateRiaService.this, 1, updateIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		SystemView.setOnClickPendingIntent(R.id.DownLoadApk, intent_prev);
		sysNotificationManager.notify(NOTIFY_ID, sysnotification);
	}

	/**
	 * Shows a system notice with the given layout. The title argument only decides whether the
	 * title row is visible; when it is shown, the row displays a fixed string instead of the
	 * argument. The notice vibrates the device, and the layout is also passed to InitView if one
	 * is set.
	 */
	public void ShowSytemNotifiyMsg(int viewLayout, String title, String content) {
		// 构建Notification
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(QuateRiaService.this).setSmallIcon(R.drawable.logo_circle)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_circle)).build();
		RemoteViews contentView = new RemoteViews(getPackageName(), viewLayout);
		contentView.setImageViewResource(R.id.image, R.drawable.logo_circle);
		if (title == null || title.trim().equals("")) {
			contentView.setViewVisibility(R.id.MsgTitle, View.GONE);
		} else {
			contentView.setViewVisibility(R.id.MsgTitle, View.VISIBLE);
			contentView.setTextViewText(R.id.MsgTitle, "车囧提示您：");
		}
		contentView.setTextViewText(R.id.text, content);
		notification.contentView = contentView;
		Intent notificationIntent = new Intent(QuateRiaService.this, QuateRiaService.class);
		PendingIntent contentIntent = PendingIntent.getActivity(QuateRiaService.this, 0, notificationIntent, 0);
		// 指定内容意图
		notification.when = System.currentTimeMillis();
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(NOTIFY_ID, notification);
		// 震动提示消息
		TrigVibrate vibrate = new TrigVibrate(QuateRiaService.this, QuateRiaSysMessages.get(0).getEnableVibrate());
		vibrate.Trig();

		// 提示更新好友系统消息
		if (InitView != null) {
			InitView.Initial(contentView);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 开始下载
				startdrownload();
				// 启动新线程下载
				downLoadThread = new Thread(mdownApkRunnable);
				downLoadThread.start();
				break;
			case 1:
				// 下载进度发生变化
				SystemView.setProgressBar(R.id.progressBar1, 100, msg.arg1, false);
				sysNotificationManager.notify(NOTIFY_ID, sysnotification);
				break;
			case 2:
				// 下载完毕
				SystemView.setTextViewText(R.id.textView1, "更新完成");
				SystemView.setViewVisibility(R.id.progressBar1, View.GONE);
				sysNotificationManager.notify(NOTIFY_ID, sysnotification);
				// 安装应用
				installApk();
				// cancel Notification
				sysNotificationManager.cancel(NOTIFY_ID);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Downloads the APK into saveFileName in 1 KB chunks, replacing any existing file. Progress
	 * messages are throttled through lastRate: for example, at 30 percent with lastRate 30, a
	 * message is sent and lastRate becomes 31, so each whole percent is reported at most once.
	 * When read returns no data, what 2 is sent and the loop ends.
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL("http://apk-download.example/apk/app.apk");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				if (ApkFile.exists()) {
					ApkFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				progress = 0;
				do {
					int numread = is.read(buf);
					count += numread;
					// Percentage of the Content-Length header; with a length of 10240 bytes and
					// 3072 bytes read, this gives 30.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;
					if (progress >= lastRate) {
						mHandler.sendMessage(msg);
						lastRate = progress + 1;
					}
					if (numread <= 0) {
						// 下载完成通知安装
						msg.what = 2;
						mHandler.sendMessage(msg);
						canceled = true;
						break;
					}
					fos.write(buf, 0, numread);
				} while (!canceled);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The threshold that the next progress value must reach before a message is sent; it is only
	 * ever raised.
	 */
	private int lastRate = 0;

	/**
	 * Swaps the download button for the progress bar and reposts the notification, because changes
	 * to RemoteViews only show once notify is called again.
	 */
	public void startdrownload() {
		// 修改标签下载进度
		SystemView.setViewVisibility(R.id.DownLoadApk, View.GONE);
		SystemView.setViewVisibility(R.id.progressBar1, View.VISIBLE);
		sysNotificationManager.notify(NOTIFY_ID, sysnotification);
	}

	@SuppressWarnings("deprecation")
	private void wakeAndUnlock2(boolean b) {
		if (b) {
			// 获取电源管理器对象
			pm = (PowerManager) getSystemService(QuateRiaService.this.POWER_SERVICE);
			// 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是调试用的Tag
			wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			wl.acquire();
			km = (KeyguardManager) getSystemService(this.KEYGUARD_SERVICE);
			kl = km.newKeyguardLock("unLock");
			kl.disableKeyguard();
		} else {
			kl.reenableKeyguard();
			wl.release();
		}
	}

	/**
	 * The downloaded file is installed only when it exists and passes the signature check;
	 * otherwise it is deleted. FLAG_ACTIVITY_NEW_TASK is required because the installer activity
	 * is started from a Service, which has no task of its own.
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsInstalledApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);
	}

	@SuppressWarnings("deprecation")
	private boolean isSignedAsInstalledApp(File apkfile) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archiveInfo = manager.getPackageArchiveInfo(apkfile.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo == null || installedInfo.signatures == null
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
