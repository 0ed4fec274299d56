package com.mitenia.quateRia;

import EldaLio.CustomTimer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.album.Album_ImageList;
import com.album.Album_image_selector;
import com.message.theme.GIFView;
import com.mitenia.R;
import com.quateria.message.ChatGpMember;
import com.quateria.message.ChatGroups;
import com.quateria.message.ChatMessage;
import com.quateria.message.ChatMessagesObj;
import com.quateria.message.LoadAnonymousFriendData;
import com.quateria.message.MessageUtils;
import com.quateria.message.User2Friends;
import com.quateria.message.UsersChatLists;
import com.quateria.message.UsersChatListsObj;
import com.quateria.service.BindServiceUserInfos;
import com.quateria.service.LoadingMessage;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.myAdapter;
import com.prisano.mitenia.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import brideno.AdapterMessage;
import brideno.DateTime;
import brideno.DateUtil;
import brideno.HttpsUtils;
import brideno.ImageLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qpidfunc.qpidsrv;

/**
 * 聊天窗口
 * Extras: AnonymousId (the friend's uid, or the group id with GroupChat="yes"), MyUserId,
 * QuateRiaEmbed, AnonymousTalk. The history is read from DataChats/<AnonymousId>; the window, its
 * message list and its AdapterMessage are handed to QuateRiaService, which appends the messages it
 * receives for this chat. A text is sent over qpid to QUATERIA-<uid> (utype 1) or
 * QUATERIA_CHATGROUP_<gid> (utype 2) and written to the history file. "图片" picks pictures with
 * the album screens; each is uploaded to QuateRiaConfig.Url_Send_Message and its stored name is sent
 * as a picture message (MsgType 2), which AdapterMessage loads from the image host. "表情" opens the
 * expression grids (faces, type 1; animations, type 2: GIFs on the image host); a tapped one is sent
 * as an expression message (MsgType 7) "ID:type:address", the form AdapterMessage draws. Tapping a
 * voice or video message loads its file from the media host into the cache with LoadingMessage, then
 * plays it (a video in the player above the input bar; a tap on the player closes it).
 */
public class QuateRiaTalk extends BaseActivity {
	private ImageView black, QuateRiaSetting;
	private TextView QuateRiaChatTitle;
	private ListView LVQuateRiaMessageBox;
	private EditText QuateRiaEditText;
	private Button BtnQuateRiaSend, BtnQuateRiaMore, BtnQuateRiaExpress, ShowFaceImageBtn, ShowMarioImageBtn;
	private LinearLayout QuateRiaExpresssionsPick;
	private GridView QuateRiaExpressFaceGridView, QuateRiaExpressMarioGridView;
	private LinearLayout MengQplayerVideoLayout;
	private VideoView MengQplayerVideo;
	private MediaPlayer VoicePlayer;
	private String PlayingFile;
	/** 表情：图片服务器上的 face_<n>.gif（类型 1）和 mario_<n>.gif（类型 2） */
	private static final int FACE_COUNT = 8, MARIO_COUNT = 4;
	/**
	 * Expression URLs are built from this host and sent inside the message, so receivers load the
	 * same address.
	 */
	private static final String EXPRESSION_HOST = "http://images.chatapp.example/";
	private String AnonymousId, MyUserId;
	private boolean isGroupChat;
	private ArrayList<ChatMessage> ChatMessages = new ArrayList<ChatMessage>();
	private AdapterMessage AdapterQuateRiaMessage;
	private BindServiceUserInfos bindservice;
	private QuateRiaService.binder binder;
	private CustomTimer timer;
	private qpidsrv qpidSrv = new qpidsrv();
	/**
	 * Used as the request code, and also compared with the result code the member list returns
	 * along with a name.
	 */
	private static final int MENTION_MEMBER = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mengqchat);
		Intent intent = getIntent();
		AnonymousId = intent.getStringExtra("AnonymousId");
		MyUserId = intent.getStringExtra("MyUserId");
		// Only the exact extra "yes" marks a group chat; a missing one means a one-to-one chat.
		isGroupChat = "yes".equals(intent.getStringExtra("GroupChat"));

		black = (ImageView) findViewById(R.id.black);
		QuateRiaSetting = (ImageView) findViewById(R.id.QuateRiaSetting);
		QuateRiaChatTitle = (TextView) findViewById(R.id.QuateRiaChatTitle);
		LVQuateRiaMessageBox = (ListView) findViewById(R.id.LVQuateRiaMessageBox);
		QuateRiaEditText = (EditText) findViewById(R.id.QuateRiaEditText);
		BtnQuateRiaSend = (Button) findViewById(R.id.BtnQuateRiaSend);
		BtnQuateRiaMore = (Button) findViewById(R.id.BtnQuateRiaMore);
		BtnQuateRiaExpress = (Button) findViewById(R.id.BtnQuateRiaExpress);
		ShowFaceImageBtn = (Button) findViewById(R.id.ShowFaceImageBtn);
		ShowMarioImageBtn = (Button) findViewById(R.id.ShowMarioImageBtn);
		QuateRiaExpresssionsPick = (LinearLayout) findViewById(R.id.QuateRiaExpresssionsPick);
		QuateRiaExpressFaceGridView = (GridView) findViewById(R.id.QuateRiaExpressFaceGridView);
		QuateRiaExpressMarioGridView = (GridView) findViewById(R.id.QuateRiaExpressMarioGridView);
		MengQplayerVideoLayout = (LinearLayout) findViewById(R.id.MengQplayerVideoLayout);
		MengQplayerVideo = (VideoView) findViewById(R.id.MengQplayerVideo);
		// These listeners exist before the binder does, so each one that needs the history checks
		// AdapterQuateRiaMessage first.
		initListener();
		initPictureListener();
		initExpressions();
		initPlayer();

		//加个服务和绑定一下
		bindservice = new BindServiceUserInfos(this);
		bindservice.startService();
		bindservice.bind();
		// Binding is asynchronous: the binder is polled at once and then every 500 ms, and the
		// chat loads only when it arrives.
		timer = new CustomTimer(QuateRiaTalk.this) {
			@Override
			protected void MyUITask(Context ctx) {
				binder = bindservice.getBinder();
				if (binder != null) {
					timer.stopTask();  //拿到binder后直接停止计时
					LoadChatUser();
				}
			}
		};
		timer.startTask(0, 500);
	}

	private void initListener() {
		black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 群聊：群信息和成员；单聊：对方资料
		QuateRiaSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isGroupChat) {
					Intent intent = new Intent(QuateRiaTalk.this, ChatGroupCheckMember.class);
					intent.putExtra("Gid", AnonymousId);
					intent.putExtra("MyUserId", MyUserId);
					startActivityForResult(intent, ChatGroupCheckMember.CHECK_GROUP_MEMBERS);
				} else {
					Intent intent = new Intent(QuateRiaTalk.this, CheckPeople.class);
					intent.putExtra("FriendId", AnonymousId);
					intent.putExtra("MyUserId", MyUserId);
					startActivity(intent);
				}
			}
		});
		// 群聊输入“@”时选择要提及的群成员（QuateRiaEdittextMemberslist，结果150带回name）
		QuateRiaEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires only when exactly one character, an '@', was typed, and only for a group
				// the service already knows. A paste that contains '@' does not open the picker.
				if (isGroupChat && binder != null && count == 1 && s.charAt(start) == '@'
						&& binder.getMapChatGroups().get(AnonymousId) != null) {
					JSONArray members = new JSONArray();
					for (ChatGpMember member : binder.getMapChatGroups().get(AnonymousId).getGroupMembers()) {
						// Members no longer in the group (IsInGroup 0) and the user are left out.
						if (member.getIsInGroup() != 0 && !member.getUserId().equals(MyUserId)) {
							members.put(MemberJson(member));
						}
					}
					Intent intent = new Intent(QuateRiaTalk.this, QuateRiaEdittextMemberslist.class);
					// Passed as a JSON array string of {potrait, name} objects built by
					// MemberJson.
					intent.putExtra("members", members.toString());
					startActivityForResult(intent, MENTION_MEMBER);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});
		BtnQuateRiaSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the service is bound and the history shown, a click does nothing.
				if (AdapterQuateRiaMessage == null) {
					return;
				}
				String txtMessage = QuateRiaEditText.getText().toString();
				// Blank text is refused, but any other text goes out untrimmed, spaces included.
				if (txtMessage.trim().equals("")) {
					ToastUtil.show(QuateRiaTalk.this, "发送内容不能为空");
					return;
				}
				SendTextMessage(txtMessage);
				// Cleared only after a send; refused text stays in the box.
				QuateRiaEditText.setText("");
			}
		});
	}

	/**
	 * 发送图片：相册选择的图片经 PictureHandler（what 0）回来，逐张上传，服务器回复（what 1）的
	 * content 是图片在图片服务器上的名字。
	 */
	private void initPictureListener() {
		BtnQuateRiaMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AdapterQuateRiaMessage == null) {
					return;
				}
				// Set before the album opens, so the picked paths come back to this window's
				// handler.
				Album_image_selector.setmHandler(PictureHandler);
				Intent intent = new Intent(QuateRiaTalk.this, Album_ImageList.class);
				intent.putStringArrayListExtra("dataList", new ArrayList<String>());
				intent.putExtra("wherePut", "QuateRiaTalk");
				startActivity(intent);
			}
		});
	}

	private void initExpressions() {
		BtnQuateRiaExpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuateRiaExpresssionsPick.setVisibility(
						QuateRiaExpresssionsPick.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		ShowFaceImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuateRiaExpressFaceGridView.setVisibility(View.VISIBLE);
				QuateRiaExpressMarioGridView.setVisibility(View.GONE);
			}
		});
		ShowMarioImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuateRiaExpressMarioGridView.setVisibility(View.VISIBLE);
				QuateRiaExpressFaceGridView.setVisibility(View.GONE);
			}
		});
		ExpressionGrid(QuateRiaExpressFaceGridView, "face_", FACE_COUNT, 1);
		ExpressionGrid(QuateRiaExpressMarioGridView, "mario_", MARIO_COUNT, 2);
	}

	private void ExpressionGrid(GridView grid, String prefix, int count, final int ExpType) {
		final ArrayList<String> urls = new ArrayList<String>();
		// IDs run from 1, face_1.gif to face_8.gif, so grid position pos is ID pos + 1.
		for (int i = 1; i <= count; i++) {
			urls.add(EXPRESSION_HOST + prefix + i + ".gif");
		}
		final ImageLoading GifLoader = new ImageLoading(QuateRiaTalk.this);
		grid.setAdapter(new myAdapter<String>(QuateRiaTalk.this, urls, R.layout.giffacelayout) {
			protected void initial(int position, View layout, ViewGroup parent) {
				GifLoader.ishavegif(
						(GIFView) layout.findViewById(R.id.QuateRiaExpressGifImageView), urls.get(position));
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
				if (AdapterQuateRiaMessage == null) {
					return;
				}
				// 格式: ID:表情类型:地址
				String ExpressionMsg = (pos + 1) + ":" + ExpType + ":" + urls.get(pos);
				// Sent, stored and shown as the same unescaped string, since it holds only digits,
				// colons and the URL.
				SendChatMessage(ExpressionMsg, ExpressionMsg, 7, "[表情]");
				QuateRiaExpresssionsPick.setVisibility(View.GONE);
			}
		});
	}

	private void initPlayer() {
		LVQuateRiaMessageBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
				// The row position is the index into ChatMessages, the list the adapter shows.
				PlayMessage(ChatMessages.get(pos));
			}
		});
		MengQplayerVideoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MengQplayerVideo.stopPlayback();
				MengQplayerVideoLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 语音 "文件;秒数"，视频 "封面;视频;大小;..."：文件存入 CacheVideoDir（清除聊天记录时从这里删除）
	 */
	private void PlayMessage(ChatMessage chatMsg) {
		String[] files = chatMsg.getContent().split(";");
		String name;
		int DataType;
		// Voice takes part 0. Video needs at least two parts and takes part 1. Any other message
		// type ignores the tap.
		if (chatMsg.getMsgType() == 3) {
			name = files[0];
			DataType = LoadingMessage.IS_VOICE;
		} else if (chatMsg.getMsgType() == 4 && files.length > 1) {
			name = files[1];
			DataType = LoadingMessage.IS_VIDEO;
		} else {
			return;
		}
		// Only the last path segment is kept: "a/b/c.amr" becomes "c.amr", which is fetched from
		// the media host and cached under that name.
		name = name.substring(name.lastIndexOf("/") + 1);
		// The cache directory must exist before LoadingMessage writes the file into it.
		new File(QuateRiaConfig.CacheVideoDir).mkdirs();
		// Only the latest request is remembered; the completion handler plays whatever PlayingFile
		// names when it arrives.
		PlayingFile = QuateRiaConfig.CacheVideoDir + name;
		new LoadingMessage(MediaHandler, "http://video.chatapp.example/" + name, PlayingFile, DataType).LoadingData();
	}

	@SuppressLint("HandlerLeak")
	private Handler MediaHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoadingMessage.LOADING_VOICE_COMPLETE:
				try {
					// The previous player is released first, so only one voice plays at a time and
					// its resources are freed.
					if (VoicePlayer != null) {
						VoicePlayer.release();
					}
					VoicePlayer = new MediaPlayer();
					VoicePlayer.setDataSource(PlayingFile);
					VoicePlayer.prepare();
					VoicePlayer.start();
				} catch (IOException e) {
					ToastUtil.show(QuateRiaTalk.this, "语音播放失败");
				}
				break;
			case LoadingMessage.LOADING_VIDEO_COMPLETE:
				// The player is shown before it starts; a tap on it stops playback and hides it.
				MengQplayerVideoLayout.setVisibility(View.VISIBLE);
				MengQplayerVideo.setVideoPath(PlayingFile);
				MengQplayerVideo.start();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler PictureHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj is the list of picked paths. Each picture gets its own upload thread, so
				// replies may come back in any order and each one becomes its own message.
				for (String path : (ArrayList<String>) msg.obj) {
					final ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
					PostKeyValue.add(new String[] { "UserId", MyUserId });
					PostKeyValue.add(new String[] { "FriendId", AnonymousId });
					final ArrayList<String[]> FileList = new ArrayList<String[]>();
					// The file entry is {name, path}: "/sdcard/a.jpg" gives {"a.jpg",
					// "/sdcard/a.jpg"}.
					FileList.add(new String[] { path.substring(path.lastIndexOf("/") + 1), path });
					new Thread() {
						@Override
						public void run() {
							try {
								InputStream crt_in = getAssets().open("mitenia.crt");
								// The 1 argument is the what of the reply delivered to
								// PictureHandler.
								HttpsUtils.HttpsPost2ServerWithCrt(QuateRiaConfig.Url_Send_Message, crt_in, PictureHandler,
										PostKeyValue, FileList, "uploadedfile[]", null, 1, null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				break;
			case 1:
				try {
					JSONObject res = new JSONObject(msg.getData().getString("data"));
					// state 200 means the picture was stored; any other state, or a reply that is
					// not JSON, shows the failure toast.
					if (res.getInt("state") == 200 && AdapterQuateRiaMessage != null) {
						String PicName = res.getString("content");
						SendChatMessage(PicName, PicName, 2, "[图片]");
					} else {
						ToastUtil.show(QuateRiaTalk.this, "图片发送失败");
					}
				} catch (JSONException e) {
					ToastUtil.show(QuateRiaTalk.this, "图片发送失败");
				}
				break;
			}
		}
	};

	/**
	 * The chat list needs an entry "USER"+AnonymousId before the bubbles can be drawn
	 * (AdapterMessage takes the friend's portrait from it). Groups come with their entry from the
	 * screens that open them; a friend's entry is made from the friend list; anyone else is loaded
	 * from the chat server first (GET_ANONYMOUS_FRIEND).
	 */
	private void LoadChatUser() {
		// Groups need no lookup, and a chat already in the list is shown at once.
		if (isGroupChat || binder.getMapUsersChatList().get("USER" + AnonymousId) != null) {
			ShowMessages();
			return;
		}
		User2Friends friend = binder.getMapUserBookLists().get(AnonymousId);
		if (friend != null) {
			// The new entry starts with no last message and the current time.
			AddChatUser(new UsersChatLists(AnonymousId, friend.getName(), friend.getLoginName(),
					friend.getPotrait(), "", DateTime.getDataTime(), 1));
			ShowMessages();
		} else {
			try {
				InputStream crt_in = getAssets().open("mitenia.crt");
				// This load is asynchronous: until the callback runs ShowMessages,
				// AdapterQuateRiaMessage stays null and the buttons do nothing. An IOException
				// opening the certificate leaves the window without its history.
				new LoadAnonymousFriendData(MyUserId, AnonymousId, true, crt_in) {
					@Override
					protected void onLoadFriendDataComplete(String currentFriendId,
							UsersChatLists usersChatLists, ChatMessage chatMessage) {
						AddChatUser(usersChatLists);
						ShowMessages();
					}

					// Only the anonymous friend overload above is called for this load.
					@Override
					protected void onLoadFriendDataComplete(String currentFriendId,
							UsersChatLists usersChatLists, String textMessage) { }

					@Override
					protected void onLoadFriendDataComplete(String currentFriendId,
							UsersChatLists usersChatLists, User2Friends friend, ChatMessage chatMessage) { }

					@Override
					protected void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,
							ChatGroups chatGroup, UsersChatLists usersChatLists, ChatMessage chatMessage) { }

					@Override
					protected void onLoadFriendDataComplete(String ChatGroupId, String currentFriendId,
							ChatGpMember chatGroupMember, UsersChatLists usersChatLists, ChatMessage chatMessage) { }
				}.LoadData();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void AddChatUser(UsersChatLists chatUser) {
		// The entry is kept in both the map and the list, then the chat list is saved to its XML
		// data file.
		binder.getMapUsersChatList().put("USER" + chatUser.getUserId(), chatUser);
		binder.getUsersChatList().add(chatUser);
		new UsersChatListsObj(binder.getUsersChatList(), binder.getMapUsersChatList(), MyUserId, null).getXmlfetch()
				.domSaveFlushToXmlDataFile(true);
	}

	private void ShowMessages() {
		// Cleared first, so a reload from onResume does not duplicate the history.
		ChatMessages.clear();
		new ChatMessagesObj(ChatMessages, MyUserId, AnonymousId, null).readPullElementsByRoot();
		// A new adapter is made on every load; SetChatWindow hands it to the service.
		AdapterQuateRiaMessage = new AdapterMessage(QuateRiaTalk.this, ChatMessages, binder.getMapUsersChatList(),
				binder.getChatGroupsLists(), binder.getMapChatGroups(), new int[] { R.layout.messagelayout },
				binder.getUserInfo()) {
			@Override
			protected void initial(int position, View convertView, ViewGroup parent, int viewId) {
				// AdapterMessage has drawn the whole bubble; nothing is added per row.
			}
		};
		LVQuateRiaMessageBox.setAdapter(AdapterQuateRiaMessage);
		SetChatWindow();
	}

	/**
	 * Makes this window the service's current chat and marks the chat as read.
	 */
	private void SetChatWindow() {
		// From here on, the service appends received messages of this chat to this list and
		// window. onPause takes them back.
		binder.setChatFriendId(AnonymousId);
		binder.setUserChatMessageList(ChatMessages);
		binder.setChatMessageWindow(LVQuateRiaMessageBox);
		binder.setAdapterMessage(AdapterQuateRiaMessage);
		UsersChatLists chatUser = binder.getMapUsersChatList().get("USER" + AnonymousId);
		// The entry must exist here; for a group it comes from the screen that opened the chat.
		QuateRiaChatTitle.setText(chatUser.getName());
		chatUser.setUnreadCnt(0);
		new UsersChatListsObj(binder.getUsersChatList(), binder.getMapUsersChatList(), MyUserId, null).getXmlfetch()
				.domSaveFlushToXmlDataFile(true);
		LVQuateRiaMessageBox.setSelection(ChatMessages.size() - 1);
	}

	/**
	 * The text goes over qpid entity-escaped (the receiver unescapes it) and is stored the same way
	 * in the history file; the window shows it as typed.
	 */
	private void SendTextMessage(String txtMessage) {
		String _lastChatMsg = txtMessage;
		// A 25-character text becomes its first 18 characters plus "..", 20 in all; 18 or fewer
		// stay as typed.
		if (txtMessage.length() > 18) {
			_lastChatMsg = txtMessage.substring(0, 18) + "..";
		}
		SendChatMessage(MessageUtils.MsgEntity(txtMessage), txtMessage, 1, _lastChatMsg);
	}

	/**
	 * Sends one message of a kind (MsgType 1 text, 2 picture ...): MsgEntity goes over qpid and
	 * into the history file, content into the window, lastChatMsg into the chat list.
	 */
	private void SendChatMessage(String MsgEntity, String content, int MsgType, String _lastChatMsg) {
		String potrait = binder.getUserInfo().getPotrait();
		int Utype = 1;
		// One-to-one goes to the friend's address with utype 1, a group to the group's address
		// with utype 2.
		String address = "QUATERIA-" + AnonymousId;
		if (isGroupChat) {
			Utype = 2;
			address = "QUATERIA_CHATGROUP_" + AnonymousId;
		}
		// Sent over qpid first, then written to the history file, shown, and put into the chat
		// list.
		qpidSrv.QuateRiaSendMessage(address, MsgEntity, MyUserId, AnonymousId, "" + MsgType, "" + Utype, potrait);

		ChatMessage chatMsg = new ChatMessage(System.currentTimeMillis(), AnonymousId, content, MyUserId,
				AnonymousId, MsgType, Utype, potrait, DateUtil.getCurrentDataTime(), 2);
		MessageUtils.Write2DataFile(MyUserId, chatMsg, MsgEntity, 2, true);
		AdapterQuateRiaMessage.add(chatMsg);
		LVQuateRiaMessageBox.setSelection(ChatMessages.size() - 1);

		// 更新会话列表的最后一条消息
		UsersChatLists chatUser = binder.getMapUsersChatList().get("USER" + AnonymousId);
		// _lastChatMsg is the short preview. The entry must exist, as SetChatWindow needs it too.
		chatUser.setLastestMsg(_lastChatMsg);
		chatUser.setLastChatDateTime(chatMsg.getDatetime());
		new UsersChatListsObj(binder.getUsersChatList(), binder.getMapUsersChatList(), MyUserId, null).getXmlfetch()
				.domSaveFlushToXmlDataFile(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from another screen: messages that came meanwhile were only written to the history
		// file, and CheckPeople may have removed the chat entry, so both are loaded again before
		// this window takes the service back. A window closing after its group was dissolved skips
		// this.
		if (AdapterQuateRiaMessage != null && !isFinishing()) {
			// Reloads the chat entry and the history, and gives this window back to the service.
			LoadChatUser();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While another screen is in front, received messages count as unread.
		if (AdapterQuateRiaMessage != null) {
			binder.setChatFriendId(null);
			binder.setChatMessageWindow(null);
			binder.setAdapterMessage(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen member's name goes after the "@" at the cursor.
		if (resultCode == MENTION_MEMBER && data != null) {
			// The name goes in at the cursor with a trailing space: "hi @" and "Ann" give "hi @Ann
			// ".
			QuateRiaEditText.getText().insert(QuateRiaEditText.getSelectionStart(), data.getStringExtra("name") + " ");
		}
		// The group was dissolved or left in ChatGroupCheckMember.
		if (resultCode == ChatGroupCheckMember.CHECK_GROUP_MEMBERS_RELEASE
				|| resultCode == ChatGroupCheckMember.CHECK_GROUP_MEMBERS_QUIT) {
			finish();
		}
	}

	private JSONObject MemberJson(ChatGpMember member) {
		JSONObject jo = new JSONObject();
		String potrait = member.getPotrait();
		try {
			// 没有头像的成员显示默认头像（同 ChatGroupCheckMember）
			jo.put("potrait", potrait == null || potrait.equals("") || potrait.equals("null") ? "user_potrait.png" : potrait);
			jo.put("name", member.getUname());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	@Override
	protected void onDestroy() {
		if (VoicePlayer != null) {
			VoicePlayer.release();
		}
		// Also stops the poll if the binder never came.
		timer.stopTask();
		bindservice.unbind();
		super.onDestroy();
	}
}
