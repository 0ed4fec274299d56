package com.mitenia.quateRia;

import EldaLio.CustomTimer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.quateria.message.User2Friends;
import com.quateria.message.UsersChatLists;
import com.quateria.service.BindServiceUserInfos;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.myAdapter;

import brideno.DateTime;
import brideno.ImageLoading;

/**
 * 聊天首页：会话列表和通讯录
 * Started from the home screen with UserInfo, QuateRiaEmbed="yes", AnonymousTalk="no", UserName
 * and MyUserId. The recent chats and the friends are the lists the home screen read from the
 * XML data files and handed to QuateRiaService; this screen shows them through the service
 * binder and gives the service its two adapters, so received messages refresh them. A row opens
 * QuateRiaTalk; "更多" opens add-friend, group search and group creation; "我的群组" opens
 * ChatGroupsList.
 */
public class quateRia extends BaseActivity {
	private ImageView QuateRiaGoBack;
	private TextView Quateria_Main_More, QuateRiaChatList, QuateRiaChatBook;
	private TextView chatfriendmainmenu, chatgroupmainmenu, CreateNewChatGroup;
	private LinearLayout QuateRiaMainMenu, QuateRiaBooksLayout, ChatGroupLayout;
	private ListView ListViewQuateRiaChatList, ListView_QuateRiaMainBook;
	private myAdapter<UsersChatLists> AdapterQuateRiaChatList;
	private myAdapter<User2Friends> AdapterQuateRiaMainBook;
	private ImageLoading imgLoader;
	private BindServiceUserInfos bindservice;
	private QuateRiaService.binder binder;
	private CustomTimer timer;
	private String MyUserId, UserName, AnonymousTalk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quateria);
		Intent intent = getIntent();
		MyUserId = intent.getStringExtra("MyUserId");
		UserName = intent.getStringExtra("UserName");
		AnonymousTalk = intent.getStringExtra("AnonymousTalk");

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
		ListView_QuateRiaMainBook = (ListView) findViewById(R.id.ListView_QuateRiaMainBook);
		QuateRiaChatList.setSelected(true);
		imgLoader = new ImageLoading(quateRia.this);
		initListener();

		//加个服务和绑定一下
		bindservice = new BindServiceUserInfos(this);
		bindservice.startService();
		bindservice.bind();
		timer = new CustomTimer(quateRia.this) {
			@Override
			protected void MyUITask(Context ctx) {
				binder = bindservice.getBinder();
				if (binder != null) {
					timer.stopTask();  //拿到binder后直接停止计时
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
		// 会话 / 通讯录 两个标签
		QuateRiaChatList.setOnClickListener(new View.OnClickListener() {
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
	 * Runs once the binder is there: clears the home screen's unread badge, then shows the
	 * service's chat list and friend list and hands both adapters to the service.
	 */
	private void ShowLists() {
		binder.setRedPoint_JishiIndex_MsgCnt(0);
		binder.getRedPoint_JishiIndex().setVisibility(View.GONE);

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
				StartTalk(binder.getUserBookLists().get(pos).getUserId(), false);
			}
		});
	}

	/**
	 * Portraits are file names on the chat icon host; "" or "null" gets the default portrait.
	 */
	private String PotraitURL(String potrait) {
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
		timer.stopTask();
		bindservice.unbind();
		super.onDestroy();
	}
}
