/*
 * Shows the logged-in user's recent chats and friends, both held in QuateRiaService and reached
 * through its binder. A CustomTimer polls the binding every 500 ms. Once the binder is there,
 * LoadLists fills the service from the data files if it has no user id yet, and ShowLists then
 * builds the two list adapters over the binder's own lists and gives both adapters to the binder.
 * Friend requests are fetched and accepted with HTTPS posts on background threads, and their
 * replies come back on NewFriendsHandler. AcceptingBtn lets only one accept run at a time.
 */
package com.mitenia.quateRia;

import EldaLio.CustomTimer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.quateria.message.ChatGroups;
import com.quateria.message.ChatGroupsObj;
import com.quateria.message.ChatMessage;
import com.quateria.message.LocalUsersLoginInfo;
import com.quateria.message.QuateRiaSysMsg;
import com.quateria.message.QuateRiaSysMsgObj;
import com.quateria.message.User2Friends;
import com.quateria.message.User2FriendsObj;
import com.quateria.message.User2NewFriends;
import com.quateria.message.UsersChatLists;
import com.quateria.message.UsersChatListsObj;
import com.quateria.service.BindServiceUserInfos;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.myAdapter;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import brideno.DateTime;
import brideno.DateUtil;
import brideno.HttpsUtils;
import brideno.ImageLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qpidfunc.qpidsrv;

/**
 * 聊天首页：会话列表和通讯录
 * Started from the home screen with UserInfo, QuateRiaEmbed="yes", AnonymousTalk="no", UserName
 * and MyUserId. The recent chats and the friends are the lists the home screen read from the
 * XML data files and handed to QuateRiaService; this screen shows them through the service
 * binder and gives the service its two adapters, so received messages refresh them. A row opens
 * QuateRiaTalk; "更多" opens add-friend, group search and group creation; "我的群组" opens
 * ChatGroupsList. "新的朋友" shows the count of friend requests the service received and opens the
 * list of waiting requests (SEARCH_MYNEW_FRIEND); accepting one (FRIEND_ACCEPT_REQUEST) tells the
 * requester (utype 3) and adds the friend as a received acceptance does.
 * Started by the stand-alone chat login (QuateRiaLoginSys) it gets only UserInfo: the user comes from
 * there, and while the service has no user yet this screen reads that user's lists from the XML data
 * files and hands them to the service as the home screen does.
 */
public class quateRia extends BaseActivity {
	private ImageView QuateRiaGoBack;
	private TextView Quateria_Main_More, QuateRiaChatList, QuateRiaChatBook;
	private TextView chatfriendmainmenu, chatgroupmainmenu, CreateNewChatGroup;
	private LinearLayout QuateRiaMainMenu, QuateRiaBooksLayout, ChatGroupLayout, MyNewFriendsLayout;
	private TextView newFriendImgHint;
	/**
	 * A new dialog and list view are made on each ShowNewFriends call, so the handler's what 1
	 * reply always fills the most recently opened dialog.
	 */
	private Dialog NewFriendsDialog;
	private ListView MyNewFirendLists;
	/**
	 * This list is reused by every dialog and cleared on each search reply. AdapterNewFriends and
	 * its rows read from it by position.
	 */
	private ArrayList<User2NewFriends> NewFriendsList = new ArrayList<User2NewFriends>();
	private myAdapter<User2NewFriends> AdapterNewFriends;
	/**
	 * This is non-null while an accept request is waiting for its reply, and it is the button
	 * whose tag holds the friend being accepted. Handler case 2 reads it and sets it back to null.
	 */
	private Button AcceptingBtn;
	private ListView ListViewQuateRiaChatList, ListView_QuateRiaMainBook;
	private myAdapter<UsersChatLists> AdapterQuateRiaChatList;
	private myAdapter<User2Friends> AdapterQuateRiaMainBook;
	private ImageLoading imgLoader;
	private BindServiceUserInfos bindservice;
	/**
	 * This stays null until the timer gets it from bindservice. ShowLists, the adapters and
	 * NewFriendsHandler dereference it, so they rely on the binder having arrived.
	 */
	private QuateRiaService.binder binder;
	private CustomTimer timer;
	private String MyUserId, UserName, AnonymousTalk;
	private LocalUsersLoginInfo UserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quateria);
		Intent intent = getIntent();
		MyUserId = intent.getStringExtra("MyUserId");
		UserName = intent.getStringExtra("UserName");
		AnonymousTalk = intent.getStringExtra("AnonymousTalk");
		UserInfo = (LocalUsersLoginInfo) intent.getSerializableExtra("UserInfo");
		// Without a MyUserId extra, the id and name come from UserInfo, so in that start mode
		// UserInfo must be present.
		if (MyUserId == null) {
			MyUserId = UserInfo.getUid();
			UserName = UserInfo.getName();
		}

		QuateRiaGoBack = (ImageView) findViewById(R.id.QuateRiaGoBack);
		Quateria_Main_More = (TextView) findViewById(R.id.Quateria_Main_More);
		QuateRiaMainMenu = (LinearLayout) findViewById(R.id.QuateRiaMainMenu);
		chatfriendmainmenu = (TextView) findViewById(R.id.chatfriendmainmenu);
		chatgroupmainmenu = (TextView) findViewById(R.id.chatgroupmainmenu);
		CreateNewChatGroup = (TextView) findViewById(R.id.CreateNewChatGroup);
		QuateRiaChatList = (TextView) findViewById(R.id.QuateRiaChatList);
		QuateRiaChatBook = (TextView) findViewById(R.id.QuateRiaChatBook);
		ListViewQuateRiaChatList = (ListView) findViewById(R.id.ListViewQuateRiaChatList);
		QuateRiaBooksLayout = (LinearLayout) findViewById(R.id.QuateRiaBooksLayout);
		ChatGroupLayout = (LinearLayout) findViewById(R.id.ChatGroupLayout);
		MyNewFriendsLayout = (LinearLayout) findViewById(R.id.MyNewFriendsLayout);
		newFriendImgHint = (TextView) findViewById(R.id.newFriendImgHint);
		ListView_QuateRiaMainBook = (ListView) findViewById(R.id.ListView_QuateRiaMainBook);
		// The chat tab starts selected, which matches the layout state the tab listeners set: chat
		// list visible and book layout gone.
		QuateRiaChatList.setSelected(true);
		imgLoader = new ImageLoading(quateRia.this);
		initListener();

		//加个服务和绑定一下
		bindservice = new BindServiceUserInfos(this);
		bindservice.startService();
		bindservice.bind();
		// MyUITask runs first at once and then every 500 ms. It stops the timer as soon as a
		// binder appears, so the lists are set up only once.
		timer = new CustomTimer(quateRia.this) {
			@Override
			protected void MyUITask(Context ctx) {
				binder = bindservice.getBinder();
				if (binder != null) {
					timer.stopTask();  //拿到binder后直接停止计时
					// A null user id means nothing has handed the service its lists yet. LoadLists
					// must run before ShowLists, which reads getQuateRiaSysMessages().get(0) and
					// the other lists from the binder.
					if (binder.getUserId() == null) {
						LoadLists();
					}
					ShowLists();
				}
			}
		};
		timer.startTask(0, 500);
	}

	private void initListener() {
		QuateRiaGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The "更多" view toggles the menu between shown and gone.
		Quateria_Main_More.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (QuateRiaMainMenu.getVisibility() == View.VISIBLE) {
					QuateRiaMainMenu.setVisibility(View.GONE);
				} else {
					QuateRiaMainMenu.setVisibility(View.VISIBLE);
				}
			}
		});
		// Each menu entry hides the menu before starting its screen, so the menu is closed when
		// the user comes back.
		chatfriendmainmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuateRiaMainMenu.setVisibility(View.GONE);
				Intent intent = new Intent(quateRia.this, AddNewFriends.class);
				intent.putExtra("MyUserId", MyUserId);
				intent.putExtra("UserName", UserName);
				startActivity(intent);
			}
		});
		chatgroupmainmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuateRiaMainMenu.setVisibility(View.GONE);
				Intent intent = new Intent(quateRia.this, AddSearchChatGroup.class);
				intent.putExtra("MyUserId", MyUserId);
				intent.putExtra("UserName", UserName);
				startActivity(intent);
			}
		});
		CreateNewChatGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuateRiaMainMenu.setVisibility(View.GONE);
				Intent intent = new Intent(quateRia.this, ChatGroupAddCreate.class);
				intent.putExtra("Action", "CreateChatGroup");
				intent.putExtra("MyUserId", MyUserId);
				startActivity(intent);
			}
		});
		ChatGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(quateRia.this, ChatGroupsList.class);
				intent.putExtra("MyUserId", MyUserId);
				startActivity(intent);
			}
		});
		// ShowNewFriends opens the requests dialog and starts the server query.
		MyNewFriendsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowNewFriends();
			}
		});
		// 会话 / 通讯录 两个标签
		QuateRiaChatList.setOnClickListener(new View.OnClickListener() {
			// Each tab selects itself, deselects the other and shows only its own list.
			@Override
			public void onClick(View v) {
				QuateRiaChatList.setSelected(true);
				QuateRiaChatBook.setSelected(false);
				ListViewQuateRiaChatList.setVisibility(View.VISIBLE);
				QuateRiaBooksLayout.setVisibility(View.GONE);
			}
		});
		QuateRiaChatBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuateRiaChatBook.setSelected(true);
				QuateRiaChatList.setSelected(false);
				QuateRiaBooksLayout.setVisibility(View.VISIBLE);
				ListViewQuateRiaChatList.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 独立登录时：像首页一样从数据文件读取该用户的通讯录、群组、系统消息和会话列表并交给服务
	 */
	private void LoadLists() {
		// The service gets a user-info list with just the logged-in user.
		ArrayList<LocalUsersLoginInfo> UserInfoList = new ArrayList<LocalUsersLoginInfo>();
		UserInfoList.add(UserInfo);
		ArrayList<User2Friends> UserBookLists = new ArrayList<User2Friends>();
		HashMap<String, User2Friends> MapUserBookLists = new HashMap<String, User2Friends>();
		new User2FriendsObj(UserBookLists, MapUserBookLists, MyUserId, null).getXmlfetch().readPullElementsByRoot();
		ArrayList<ChatGroups> ChatGroupsLists = new ArrayList<ChatGroups>();
		HashMap<String, ChatGroups> MapChatGroups = new HashMap<String, ChatGroups>();
		new ChatGroupsObj(ChatGroupsLists, MapChatGroups, MyUserId, null).getXmlfetch().readPullElementsTreeByRoot();
		ArrayList<QuateRiaSysMsg> QuateRiaSysMsgs = new ArrayList<QuateRiaSysMsg>();
		// The system-message list is seeded with one entry before reading, so the get(0) call in
		// ShowLists has an element to read.
		QuateRiaSysMsgs.add(new QuateRiaSysMsg());
		new QuateRiaSysMsgObj(QuateRiaSysMsgs, MyUserId, null).readPullElementsByRoot();
		ArrayList<UsersChatLists> UsersChatList = new ArrayList<UsersChatLists>();
		// The chat-list map the binder keeps is the one readElementsByRoot returns, while the list
		// is filled in place through UsersChatList, which is handed over on the next line.
		binder.setMapUsersChatList(new UsersChatListsObj(UsersChatList, new HashMap<String, UsersChatLists>(), MyUserId, null)
				.getXmlfetch().readElementsByRoot());
		binder.setUsersChatList(UsersChatList);
		binder.setUserInfo(UserInfo);
		binder.setUserBookLists(UserBookLists);
		binder.setMapUserBookLists(MapUserBookLists);
		binder.setUserInfoList(UserInfoList);
		binder.setChatGroupsLists(ChatGroupsLists);
		binder.setMapChatGroups(MapChatGroups);
		binder.setQuateRiaSysMessages(QuateRiaSysMsgs);
		// 独立登录时没有首页：服务把未读总数记在一个不显示的提示上
		binder.setRedPoint_JishiIndex(new TextView(quateRia.this));
		// The user id is set last. It is the value checked in MyUITask, so it is non-null only
		// after all lists have been handed over, and later openings skip LoadLists.
		binder.setUserId(MyUserId);
	}

	/**
	 * Runs once the binder is there: clears the home screen's unread badge, then shows the
	 * service's chat list and friend list and hands both adapters to the service.
	 */
	private void ShowLists() {
		// Opening this screen counts as reading everything, so the unread total is zeroed and its
		// badge hidden.
		binder.setRedPoint_JishiIndex_MsgCnt(0);
		binder.getRedPoint_JishiIndex().setVisibility(View.GONE);
		// The binder gets the hint view so the service can update it when friend requests arrive.
		binder.setNewFriendImgHint(newFriendImgHint);
		int FriCnt = binder.getQuateRiaSysMessages().get(0).getFriCnt();
		// With no requests waiting, the hint keeps the visibility the layout gives it.
		if (FriCnt > 0) {
			newFriendImgHint.setText(FriCnt + "");
			newFriendImgHint.setVisibility(View.VISIBLE);
		}

		// The adapter wraps the binder's list itself, not a copy, and each row reads
		// binder.getUsersChatList().get(position). Anything the service adds or changes shows
		// after notifyDataSetChanged.
		AdapterQuateRiaChatList = new myAdapter<UsersChatLists>(quateRia.this, binder.getUsersChatList(), R.layout.mengqmain_chatlistitem) {
			protected void initial(int position, View layout, ViewGroup parent) {
				ImageView FriendOrGroupPortrait = (ImageView) layout.findViewById(R.id.FriendOrGroupPortrait);
				TextView FriendOrGroupName = (TextView) layout.findViewById(R.id.FriendOrGroupName);
				TextView ChatLastMessage = (TextView) layout.findViewById(R.id.ChatLastMessage);
				TextView LastChatDateTime = (TextView) layout.findViewById(R.id.LastChatDateTime);
				TextView RedPoint_ChatList = (TextView) layout.findViewById(R.id.RedPoint_ChatList);
				UsersChatLists chat = binder.getUsersChatList().get(position);
				imgLoader.ishaveimage(FriendOrGroupPortrait, PotraitURL(chat.getPotrait()), 0, 0, 1, 1);
				FriendOrGroupName.setText(chat.getName());
				ChatLastMessage.setText(chat.getLastestMsg());
				LastChatDateTime.setText(DateTime.FormateDate2ChinaStyle(chat.getLastChatDateTime(), false));
				// The red count appears only for a positive unread count. The else branch hides it
				// again, so a count drawn earlier in this row view does not stay.
				if (chat.getUnreadCnt() > 0) {
					RedPoint_ChatList.setText(chat.getUnreadCnt() + "");
					RedPoint_ChatList.setVisibility(View.VISIBLE);
				} else {
					RedPoint_ChatList.setVisibility(View.GONE);
				}
			}
		};
		ListViewQuateRiaChatList.setAdapter(AdapterQuateRiaChatList);
		binder.setAdapterQuateRiaChatList(AdapterQuateRiaChatList);
		ListViewQuateRiaChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
				// A chat-list entry with utype 2 is opened as a group. StartTalk then adds
				// GroupChat="yes", and QuateRiaTalk reads that as a group chat.
				UsersChatLists chat = binder.getUsersChatList().get(pos);
				// 会话类型 2 为群组
				StartTalk(chat.getUserId(), chat.getUtype() == 2);
			}
		});

		AdapterQuateRiaMainBook = new myAdapter<User2Friends>(quateRia.this, binder.getUserBookLists(), R.layout.mengqmain_booksitem) {
			protected void initial(int position, View layout, ViewGroup parent) {
				ImageView FriendOrGroupPortrait = (ImageView) layout.findViewById(R.id.FriendOrGroupPortrait);
				TextView FriendOrGroupName = (TextView) layout.findViewById(R.id.FriendOrGroupName);
				TextView FriendOrGroupDatetime = (TextView) layout.findViewById(R.id.FriendOrGroupDatetime);
				User2Friends friend = binder.getUserBookLists().get(position);
				imgLoader.ishaveimage(FriendOrGroupPortrait, PotraitURL(friend.getPotrait()), 0, 0, 1, 1);
				FriendOrGroupName.setText(friend.getName());
				FriendOrGroupDatetime.setText(DateTime.FormateDate2ChinaStyle(friend.getFriendDate(), false));
			}
		};
		ListView_QuateRiaMainBook.setAdapter(AdapterQuateRiaMainBook);
		binder.setAdapterQuateRiaMainBook(AdapterQuateRiaMainBook);
		ListView_QuateRiaMainBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
				// Entries of the friends list are always opened as one-to-one chats.
				StartTalk(binder.getUserBookLists().get(pos).getUserId(), false);
			}
		});
	}

	/**
	 * 新的朋友：向服务器查询等待我验证的好友请求
	 */
	private void ShowNewFriends() {
		// The dialog is a full-screen light theme without a title bar and is rebuilt on each call.
		// Its list view is empty until the what 1 reply arrives.
		NewFriendsDialog = new Dialog(quateRia.this, android.R.style.Theme_Light_NoTitleBar);
		NewFriendsDialog.setContentView(R.layout.mynewfriends);
		MyNewFirendLists = (ListView) NewFriendsDialog.findViewById(R.id.MyNewFirendLists);
		NewFriendsDialog.findViewById(R.id.SearchNewFriendAndAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewFriendsDialog.dismiss();
				Intent intent = new Intent(quateRia.this, AddNewFriends.class);
				intent.putExtra("MyUserId", MyUserId);
				intent.putExtra("UserName", UserName);
				startActivity(intent);
			}
		});
		NewFriendsDialog.show();
		// The query runs on a new thread because it goes over the network. The 1 passed to the
		// post matches the handler's case 1, which parses the reply.
		final ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
		PostKeyValue.add(new String[] { "ACTION", QuateRiaConfig.SEARCH_MYNEW_FRIEND });
		PostKeyValue.add(new String[] { "UserId", MyUserId });
		new Thread() {
			@Override
			public void run() {
				try {
					// The bundled certificate is opened for each request. If opening it fails, the
					// error is only printed and the dialog stays empty.
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(QuateRiaConfig.Url_search_friends, crt_in, NewFriendsHandler,
							PostKeyValue, null, null, null, 1, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void AcceptFriend(final User2NewFriends friend, Button btn) {
		// While one accept is waiting, taps on any other 接受 button are ignored.
		if (AcceptingBtn != null) {
			return;
		}
		AcceptingBtn = btn;
		final ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
		PostKeyValue.add(new String[] { "ACTION", QuateRiaConfig.FRIEND_ACCEPT_REQUEST });
		PostKeyValue.add(new String[] { "UserId", MyUserId });
		PostKeyValue.add(new String[] { "FriendId", friend.getUid() });
		// The friend rides on the button's tag, so the reply can tell whom it accepted and which
		// button to change.
		btn.setTag(friend);
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(QuateRiaConfig.Url_search_friends, crt_in, NewFriendsHandler,
							PostKeyValue, null, null, null, 2, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// what 1: SEARCH_MYNEW_FRIEND 的返回（"IsEmpty" 或好友请求数组）；what 2: FRIEND_ACCEPT_REQUEST 的返回
	@SuppressLint("HandlerLeak")
	private Handler NewFriendsHandler = new Handler() {
		public void handleMessage(Message msg) {
			String data = msg.getData().getString("data");
			try {
				switch (msg.what) {
				case 1:
					// The list is cleared before parsing. On "IsEmpty" it stays empty, but an
					// adapter is still set and shows no rows.
					NewFriendsList.clear();
					if (!data.equals("IsEmpty")) {
						JSONArray requests = new JSONArray(data);
						for (int i = 0; i < requests.length(); i++) {
							JSONObject f = requests.getJSONObject(i);
							// Every field is read as a string, and sex, utype and status are
							// parsed to int. A missing key throws JSONException and a non-numeric
							// value throws NumberFormatException. The JSONException is caught
							// below, after the setAdapter call has already been skipped.
							NewFriendsList.add(new User2NewFriends(f.getString("uid"), Integer.parseInt(f.getString("sex")),
									f.getString("image"), f.getString("Name"), f.getString("LoginName"), f.getString("PhoneNo"),
									f.getString("real_name"), Integer.parseInt(f.getString("utype")),
									Integer.parseInt(f.getString("status")), f.getString("RegDt")));
						}
					}
					AdapterNewFriends = new myAdapter<User2NewFriends>(quateRia.this, NewFriendsList, R.layout.frienditem) {
						protected void initial(int position, View layout, ViewGroup parent) {
							final User2NewFriends friend = NewFriendsList.get(position);
							ImageView friendPortrait = (ImageView) layout.findViewById(R.id.friendPortrait);
							TextView friendName = (TextView) layout.findViewById(R.id.friendName);
							TextView friendPhoneNumber = (TextView) layout.findViewById(R.id.friendPhoneNumber);
							TextView friendDatetime = (TextView) layout.findViewById(R.id.friendDatetime);
							Button FunctionNewfriendBtn = (Button) layout.findViewById(R.id.FunctionNewfriendBtn);
							imgLoader.ishaveimage(friendPortrait, PotraitURL(friend.getPortrait()), 0, 0, 1, 1);
							friendName.setText(friend.getName());
							friendPhoneNumber.setText(friend.getPhoneNo());
							friendDatetime.setText(DateTime.FormateDate2ChinaStyle(friend.getRegDt(), false));
							// Whether someone is already a friend is checked in the binder's
							// friend map at draw time. After an accept adds the friend there, the
							// row redraws as 已添加 and disabled.
							if (binder.getMapUserBookLists().get(friend.getUid()) != null) {
								FunctionNewfriendBtn.setText("已添加");
								FunctionNewfriendBtn.setEnabled(false);
							} else {
								FunctionNewfriendBtn.setText("接受");
								FunctionNewfriendBtn.setEnabled(true);
								FunctionNewfriendBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AcceptFriend(friend, (Button) v);
									}
								});
							}
						}
					};
					MyNewFirendLists.setAdapter(AdapterNewFriends);
					break;
				case 2:
					// AcceptingBtn is cleared before the state check, so after a failed accept
					// (toast, button still 接受) the user can try again.
					Button btn = AcceptingBtn;
					AcceptingBtn = null;
					User2NewFriends friend = (User2NewFriends) btn.getTag();
					if (new JSONObject(data).getInt("state") != 200) {
						ToastUtil.show(quateRia.this, "添加好友失败");
						break;
					}
					// The system manager works on the binder's lists and this screen's adapters
					// and hint. Its callback refreshes the requests dialog, so the accepted row
					// redraws against the updated friend map. If the certificate cannot be opened
					// here, the catch at the end of the handler takes the IOException.
					QuateRiaSysManager sysManager = new QuateRiaSysManager(binder.getMapUsersChatList(), binder.getUsersChatList(),
							binder.getUserBookLists(), binder.getMapUserBookLists(), binder.getChatGroupsLists(),
							binder.getMapChatGroups(), binder.getUserInfoList(), binder.getUserChatMessageList(),
							binder.getQuateRiaSysMessages(), AdapterQuateRiaChatList, AdapterQuateRiaMainBook, null,
							null, newFriendImgHint, getAssets().open("mitenia.crt")) {
						@Override
						public void onCompleteSysMessage(ChatMessage chatMessage) {
							if (AdapterNewFriends != null) {
								AdapterNewFriends.notifyDataSetChanged();
							}
						}
					};
					// 通知对方请求已被接受，并像收到接受消息一样把对方加入通讯录和会话列表
					sysManager.setQpidManage(new qpidsrv());
					sysManager.QuateRiaNotify(MyUserId, friend.getUid(), UserName, 3);
					// This builds a system message as if the requester had sent it: content
					// "NOTIFY_ACCEPT_REQUEST:" plus the requester's name, from the requester to
					// this user, MsgType -1, utype 3 and the requester's portrait. It is fed
					// through the receive path so the friend is added the same way.
					sysManager.QuateRiaSysMessageRecv(new ChatMessage(System.currentTimeMillis(), MyUserId,
							"NOTIFY_ACCEPT_REQUEST:" + friend.getName(), friend.getUid(), MyUserId, -1, 3, friend.getPortrait(),
							DateUtil.getCurrentDataTime(), 1));
					// The clicked button is marked at once, without waiting for the list to
					// redraw.
					btn.setText("已添加");
					btn.setEnabled(false);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Portraits are file names on the chat icon host; "" or "null" gets the default portrait.
	 */
	private String PotraitURL(String potrait) {
		// A null, empty or literal "null" portrait gives the default picture. Anything else, such
		// as "a.png", is appended to the icon host's base URL.
		if (potrait == null || potrait.equals("") || potrait.equals("null")) {
			return "http://icons.chatapp.example/user_potrait.png";
		}
		return "http://icons.chatapp.example/" + potrait;
	}

	private void StartTalk(String AnonymousId, boolean isGroup) {
		Intent intent = new Intent(quateRia.this, QuateRiaTalk.class);
		intent.putExtra("AnonymousId", AnonymousId);
		intent.putExtra("MyUserId", MyUserId);
		intent.putExtra("AnonymousTalk", AnonymousTalk);
		// Chats opened from here are always embedded. AnonymousTalk is passed on as this screen
		// received it, and GroupChat is added only for groups.
		intent.putExtra("QuateRiaEmbed", "yes");
		if (isGroup) {
			intent.putExtra("GroupChat", "yes");
		}
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The chat window resets unread counts and last messages while this screen waits below it.
		if (AdapterQuateRiaChatList != null) {
			AdapterQuateRiaChatList.notifyDataSetChanged();
			AdapterQuateRiaMainBook.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is stopped in case the binder never arrived, so MyUITask cannot run after the
		// screen is gone. Then the service is unbound.
		timer.stopTask();
		bindservice.unbind();
		super.onDestroy();
	}
}
