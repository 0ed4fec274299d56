/*
 * Activity that lets the user pick contacts or group members from a checkbox list and then create
 * a chat group, invite people to a group, or remove members, chosen by the "Action" extra
 * ("CreateChatGroup", "++" or "--"). In onCreate the shared row list chatgronpfriendormember is
 * filled. For create and invite it comes from the bound service's friend list, which a timer polls
 * until the binder exists; for removal it comes from a JSON "Members" extra. Checkbox clicks and
 * row clicks keep the adapter's select count and the confirm button in step. Confirm joins the
 * checked user ids, posts them on a worker thread, and the Handler from myhandler takes the reply
 * by msg.what 0, 1 or 2. It then updates the service's group list and maps, saves them to XML,
 * sends notifications through qpidsrv, and finishes or opens the group chat.
 */
package com.mitenia.quateRia;

import EldaLio.CustomTimer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.DateTime;
import com.quateria.message.ChatGpMember;
import com.quateria.message.ChatGroups;
import com.quateria.message.ChatGroupsObj;
import com.quateria.message.ChatMessage;
import com.quateria.message.MessageUtils;
import com.quateria.message.User2Friends;
import com.quateria.message.UsersChatLists;
import com.quateria.service.BindServiceUserInfos;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.activity.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import brideno.ChatGroupFriendOrMember;
import brideno.ChatGroupaddMemberAdapter;
import brideno.DateUtil;
import brideno.HttpsUtils;
import com.prisano.mitenia.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import qpidfunc.qpidsrv;

public class ChatGroupAddCreate extends BaseActivity {
	private ListView myfriend;
	/**
	 * Friend entries copied from binder.getUserBookLists() by the create and invite timers, once
	 * the binder is available.
	 */
	private ArrayList<User2Friends> UserBookLists = null;
	private BindServiceUserInfos bindservice;
	/**
	 * Rows shown in the ListView, indexed like the list positions; each row carries its own
	 * checked flag, and the confirm click reads those flags.
	 */
	private ArrayList<ChatGroupFriendOrMember> chatgronpfriendormember;
	private ChatGroupaddMemberAdapter chatgronpaddmemberadapter;
	private ImageView chatgronp_addmember_black;
	/**
	 * Key/value pairs for the HTTPS POST. The confirm click clears and refills it, and the worker
	 * thread then reads the same list.
	 */
	private ArrayList<String[]> PostKeyValue;
	private Button ConfirmAdd;
	/**
	 * Sends group and per-member notification messages after a successful create, invite or
	 * delete.
	 */
	private qpidsrv qpidChatGroup = new qpidsrv();
	/**
	 * Result code returned to the caller when creating fails; the two constants below are returned
	 * with the invite and delete results.
	 */
	private final static int CHATGROUP_CREATE=100;
	private final static int CHATGROUP_ADD_MEMBERS=1;
	private final static int CHATGROUP_DELETE_MEMBERS=2;
	/**
	 * Selects the mode in onCreate, intelisten and the confirm click. Only "CreateChatGroup", "++"
	 * and "--" are handled, and a null value would make the String switch throw.
	 */
	private String Action;
	private String Userid;
	/**
	 * Group id from the "Gid" extra. Invite and delete post it, and the handler uses it as the key
	 * into binder.getMapChatGroups().
	 */
	private String gid;

	private Handler handler;
	/**
	 * Stays null until the service is bound. The timers poll bindservice.getBinder() for that
	 * reason, and the handler and the create post dereference it.
	 */
	private QuateRiaService.binder binder;
	private CustomTimer timer;

	// 防抖标志
	private boolean _isAccepting = false;
	
	
	private TextView titlemes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatbook_memberlist);
		chatgronpfriendormember=new ArrayList<ChatGroupFriendOrMember>();
		PostKeyValue=new ArrayList<String[]>();
		myfriend=(ListView) findViewById(R.id.myfriend);
		chatgronp_addmember_black=(ImageView) findViewById(R.id.chatgronp_addmember_black);
		ConfirmAdd=(Button) findViewById(R.id.ConfirmAdd);
		titlemes=(TextView) findViewById(R.id.titlemes);
		// MyUserId is the current user, Action is the mode, and Gid is only meaningful for invite
		// and delete.
		Intent intent = this.getIntent();
		Userid = intent.getStringExtra("MyUserId");
		Action = intent.getStringExtra("Action");
		gid = intent.getStringExtra("Gid");
		// Binding does not complete inside this call, so getBinder() may return null on the first
		// timer runs.
		bindservice = new BindServiceUserInfos(ChatGroupAddCreate.this);
		bindservice.startService();
		bindservice.bind();
		
		String data=null;
		JSONArray GroupMembersobjectarray;
		JSONObject GroupMembersobject;
		switch(Action){
		case "CreateChatGroup":
			UserBookLists=new ArrayList<User2Friends>();
			chatgronpfriendormember.clear();
			// Runs at once and then every 5000 ms. On the first run where the binder exists, it
			// copies every friend in as an unchecked row and stops itself. The adapter is rebuilt
			// and set on every run, so an empty list shows while the binder is still null.
			timer = new CustomTimer(ChatGroupAddCreate.this) {

				@Override
				protected void MyUITask(Context context) {
					binder = bindservice.getBinder();
					if (binder != null) {
						UserBookLists = binder.getUserBookLists();
						for(int i=0;i<UserBookLists.size();i++){
							System.out.println("-------"+UserBookLists.get(i).getName()+"~~~~~~"+UserBookLists.get(i).getPotrait());
							ChatGroupFriendOrMember cgfom=new ChatGroupFriendOrMember(UserBookLists.get(i).getPotrait(), UserBookLists.get(i).getName(), UserBookLists.get(i).getUserId(), false);
							chatgronpfriendormember.add(cgfom);
						}
						// The title shows the number of friends loaded.
						titlemes.setText("好友列表("+UserBookLists.size()+")");
						ChatGroupAddCreate.this.timer.stopTask();
					}
					// initial(view, pos) hooks up the checkbox of the row at pos. The listener
					// reads the box after the click has toggled it, then updates that row's flag
					// and the adapter's shared count.
					chatgronpaddmemberadapter=new ChatGroupaddMemberAdapter(ChatGroupAddCreate.this, chatgronpfriendormember){

						@Override
						protected void initial(View view, int pos) {
							final CheckBox checkbox=(CheckBox) view.findViewById(R.id.checkBox);
							checkbox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									CheckBox checkbox = (CheckBox)view;
									if(checkbox.isChecked()){
										chatgronpfriendormember.get(pos).setIscheckboxtrue(true);
										int seltcount=chatgronpaddmemberadapter.getSelectCount();
										seltcount++;
										chatgronpaddmemberadapter.setSelectCount(seltcount);
										ConfirmAdd.setText("确定("+seltcount+")");
										// Creating a group needs at least three selected friends.
										// For example, with two checked the label reads "确定(2)"
										// and stays disabled, and checking a third enables it.
										if(seltcount>=3){
											ConfirmAdd.setBackgroundResource(R.drawable.btn_green_red_select);
											ConfirmAdd.setEnabled(true);
										}
									}else{
										chatgronpfriendormember.get(pos).setIscheckboxtrue(false);
										int seltcount=chatgronpaddmemberadapter.getSelectCount();
										seltcount--;
										chatgronpaddmemberadapter.setSelectCount(seltcount);
										// At zero the count is dropped from the label. The button
										// state is only lowered here, mirroring the raise in the
										// branch above.
										if(seltcount>0)
											ConfirmAdd.setText("确定("+seltcount+")");
										else
											ConfirmAdd.setText("确定");
										if(seltcount<3){
											ConfirmAdd.setBackgroundResource(R.drawable.bg_unable_btn);
											ConfirmAdd.setEnabled(false);
										}
									}
								}
							});
						}
					};
					myfriend.setAdapter(chatgronpaddmemberadapter);
				}
			};
			timer.startTask(0,	5000);
			break;
		// Invite mode loads the same friend list as create mode but enables confirm from one
		// selection, and it does not set the title.
		case "++":
			UserBookLists=new ArrayList<User2Friends>();
			chatgronpfriendormember.clear();
			timer = new CustomTimer(ChatGroupAddCreate.this) {

				@Override
				protected void MyUITask(Context context) {
					binder = bindservice.getBinder();
					if (binder != null) {
						UserBookLists = binder.getUserBookLists();
						for(int i=0;i<UserBookLists.size();i++){
							System.out.println("-------"+UserBookLists.get(i).getName()+"~~~~~~"+UserBookLists.get(i).getPotrait());
							ChatGroupFriendOrMember cgfom=new ChatGroupFriendOrMember(UserBookLists.get(i).getPotrait(), UserBookLists.get(i).getName(), UserBookLists.get(i).getUserId(), false);
							chatgronpfriendormember.add(cgfom);
						}
						ChatGroupAddCreate.this.timer.stopTask();
					}
					
					chatgronpaddmemberadapter=new ChatGroupaddMemberAdapter(ChatGroupAddCreate.this, chatgronpfriendormember){

						@Override
						protected void initial(View view, int pos) {
							final CheckBox checkbox=(CheckBox) view.findViewById(R.id.checkBox);
							checkbox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									CheckBox checkbox = (CheckBox)view;
									if(checkbox.isChecked()){
										chatgronpfriendormember.get(pos).setIscheckboxtrue(true);
										int seltcount=chatgronpaddmemberadapter.getSelectCount();
										seltcount++;
										chatgronpaddmemberadapter.setSelectCount(seltcount);
										ConfirmAdd.setText("确定("+seltcount+")");
										// A single selected friend is enough to invite.
										if(seltcount>=1){
											ConfirmAdd.setBackgroundResource(R.drawable.btn_green_red_select);
											ConfirmAdd.setEnabled(true);
										}
									}else{
										chatgronpfriendormember.get(pos).setIscheckboxtrue(false);
										int seltcount=chatgronpaddmemberadapter.getSelectCount();
										seltcount--;
										chatgronpaddmemberadapter.setSelectCount(seltcount);
										if(seltcount>0)
											ConfirmAdd.setText("确定("+seltcount+")");
										else
											ConfirmAdd.setText("确定");
										if(seltcount<1){
											ConfirmAdd.setBackgroundResource(R.drawable.bg_unable_btn);
											ConfirmAdd.setEnabled(false);
										}
									}
								}
							});
						}
					};
					myfriend.setAdapter(chatgronpaddmemberadapter);
				}
			};
			timer.startTask(0,	5000);
			break;
		// Delete mode takes its rows from the "Members" extra rather than the friend list, so the
		// timer here only waits for the binder that the reply handler needs.
		case "--":
			ConfirmAdd.setText("删除");
			timer = new CustomTimer(ChatGroupAddCreate.this) {
				@Override
				protected void MyUITask(Context context) {
					binder = bindservice.getBinder();
					if (binder != null) {
						ChatGroupAddCreate.this.timer.stopTask();
					}
				}
			};
			timer.startTask(0,5000);
			// A JSON array of objects, each needing "id", "UserId", "Uname" and "image". A parse
			// error keeps the rows added so far and is swallowed.
			data=intent.getStringExtra("Members");
			System.out.println(data);
			try {
				GroupMembersobjectarray = new JSONArray(data);
				titlemes.setText("成员列表("+GroupMembersobjectarray.length()+")");
				for(int i =0;i<GroupMembersobjectarray.length();i++){
					GroupMembersobject=GroupMembersobjectarray.getJSONObject(i);
					String id=GroupMembersobject.getString("id");
					// This local Userid shadows the field only inside the loop; the field still
					// holds the current user.
					String Userid=GroupMembersobject.getString("UserId");
					String Uname=GroupMembersobject.getString("Uname");
					String touxiang=GroupMembersobject.getString("image");
					ChatGroupFriendOrMember cgfom=new ChatGroupFriendOrMember(touxiang, Uname, Userid, false);
					chatgronpfriendormember.add(cgfom);
					System.out.println("~~~~~~~~~~~~~"+GroupMembersobject);
				}
			} catch (Exception e) {}

			// The data is already at hand, so the adapter is set directly. Delete uses the red
			// button style and the "删除" label, with a threshold of one.
			chatgronpaddmemberadapter=new ChatGroupaddMemberAdapter(this, chatgronpfriendormember){
				@Override
				protected void initial(View view, int pos) {
					final CheckBox checkbox=(CheckBox) view.findViewById(R.id.checkBox);
					checkbox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							CheckBox checkbox = (CheckBox)view;
							if(checkbox.isChecked()){
								chatgronpfriendormember.get(pos).setIscheckboxtrue(true);
								int seltcount=chatgronpaddmemberadapter.getSelectCount();
								seltcount++;
								chatgronpaddmemberadapter.setSelectCount(seltcount);
								ConfirmAdd.setText("删除("+seltcount+")");
								if(seltcount>=1){
									ConfirmAdd.setBackgroundResource(R.drawable.btn_red_green_select);
									ConfirmAdd.setEnabled(true);
								}
							}else{
								chatgronpfriendormember.get(pos).setIscheckboxtrue(false);
								int seltcount=chatgronpaddmemberadapter.getSelectCount();
								seltcount--;
								chatgronpaddmemberadapter.setSelectCount(seltcount);
								if(seltcount>0)
									ConfirmAdd.setText("删除("+seltcount+")");
								else
									ConfirmAdd.setText("删除");
								if(seltcount<1){
									ConfirmAdd.setBackgroundResource(R.drawable.bg_unable_btn);
									ConfirmAdd.setEnabled(false);
								}
							}
						}
					});
				}
			};
			myfriend.setAdapter(chatgronpaddmemberadapter);
			break;
		}
		intelisten();
		myhandler();
	}

	/**
	 * Hooks up the row clicks, the back image and the confirm button. It is called after onCreate
	 * has filled the rows and set the adapter.
	 */
	private void intelisten(){
		myfriend.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int adpos, long pos) {
				CheckBox checkSelected=(CheckBox) view.findViewById(R.id.checkBox);
				int seltcount=chatgronpaddmemberadapter.getSelectCount();
				switch(Action){
				case "CreateChatGroup":
					if(checkSelected.isChecked()){
						checkSelected.setChecked(false);
						chatgronpfriendormember.get(adpos).setIscheckboxtrue(false);
						seltcount--;
					}
					else{
						checkSelected.setChecked(true);
						chatgronpfriendormember.get(adpos).setIscheckboxtrue(true);
						seltcount++;
					}
					chatgronpaddmemberadapter.setSelectCount(seltcount);
					if(seltcount>0)
						ConfirmAdd.setText("确定("+seltcount+")");
					else
						ConfirmAdd.setText("确定");
					// For example, going from 3 to 2 selected disables the button again.
					if(seltcount<3){
						ConfirmAdd.setBackgroundResource(R.drawable.bg_unable_btn);
						ConfirmAdd.setEnabled(false);
					}
					else
					{
						ConfirmAdd.setBackgroundResource(R.drawable.btn_green_red_select);
						ConfirmAdd.setEnabled(true);
					}
					break;
				case "++":
					if(checkSelected.isChecked()){
						checkSelected.setChecked(false);
						chatgronpfriendormember.get(adpos).setIscheckboxtrue(false);
						seltcount--;
					}
					else{
						checkSelected.setChecked(true);
						chatgronpfriendormember.get(adpos).setIscheckboxtrue(true);
						seltcount++;
					}
					chatgronpaddmemberadapter.setSelectCount(seltcount);
					if(seltcount>0)
						ConfirmAdd.setText("确定("+seltcount+")");
					else
						ConfirmAdd.setText("确定");
					if(seltcount<1){
						ConfirmAdd.setBackgroundResource(R.drawable.bg_unable_btn);
						ConfirmAdd.setEnabled(false);
					}
					else
					{
						ConfirmAdd.setBackgroundResource(R.drawable.btn_green_red_select);
						ConfirmAdd.setEnabled(true);
					}
					break;
				case "--":
					// The label set inside either branch is overwritten by the if/else after
					// setSelectCount, which also covers the zero case.
					if(checkSelected.isChecked()){
						checkSelected.setChecked(false);
						chatgronpfriendormember.get(adpos).setIscheckboxtrue(false);
						seltcount--;
						ConfirmAdd.setText("删除("+seltcount+")");
					}
					else{
						checkSelected.setChecked(true);
						chatgronpfriendormember.get(adpos).setIscheckboxtrue(true);
						seltcount++;
						ConfirmAdd.setText("删除("+seltcount+")");
					}
					chatgronpaddmemberadapter.setSelectCount(seltcount);
					if(seltcount>0)
						ConfirmAdd.setText("删除("+seltcount+")");
					else
						ConfirmAdd.setText("删除");
					if(seltcount<1){
						ConfirmAdd.setBackgroundResource(R.drawable.bg_unable_btn);
						ConfirmAdd.setEnabled(false);
					}
					else
					{
						ConfirmAdd.setBackgroundResource(R.drawable.btn_red_green_select);
						ConfirmAdd.setEnabled(true);
					}
					break;
				}
				
			}
		});
		
		
		// The back image just finishes the activity, and finish() also unbinds the service.
		chatgronp_addmember_black.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChatGroupAddCreate.this.finish();
			}
		});
		
		ConfirmAdd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// 防抖
				if(_isAccepting){ ToastUtil.show(ChatGroupAddCreate.this, "正在处理，请耐心等待..."); return; }
				_isAccepting = true;

				// Cleared first so that a retry after a failed reply does not resend old pairs.
				PostKeyValue.clear();
				String[] UserId={"UserId",Userid};
				String[] Gid={"Gid",gid};
				String addmember="";
				int isfirst=0;
				// Joins the checked rows' user ids in list order. For example, checked ids a and c
				// give "a,c". isfirst counts the selected rows so that only later ids get a
				// leading comma.
				for(int i=0;i < chatgronpfriendormember.size();i++){
					if(chatgronpfriendormember.get(i).isIscheckboxtrue()){
						System.out.println(chatgronpfriendormember.get(i).getName());
						if(isfirst==0){
							addmember = chatgronpfriendormember.get(i).getUserId();
						}else{
							addmember+=","+chatgronpfriendormember.get(i).getUserId();
						}
						isfirst++;
					}
				}
				
				switch(Action){
				// Create posts ACTION, a blank ChatGpName, the user id, the joined member ids and
				// a description built from binder.getUserInfoList().get(0). That needs the binder
				// bound and the user list non-empty.
				case "CreateChatGroup":
					System.out.println(addmember);
					String[] ACTION={"ACTION","CreateChatGroup"};
					String[] ChatGpName={"ChatGpName"," "};
					String[] MembersID={"MembersID",addmember};
					String[] myUserId={"UserId",Userid};
					String[] GpDescript={"GpDescript","好友“"+binder.getUserInfoList().get(0).getName()+"”发起了群聊"};
					PostKeyValue.add(ACTION);
					PostKeyValue.add(ChatGpName);
					PostKeyValue.add(myUserId);
					PostKeyValue.add(MembersID);
					PostKeyValue.add(GpDescript);
					
					// Network I/O runs off the main thread. The certificate asset stream and the
					// handler are passed along, and the reply is handled in myhandler. The 0
					// argument matches the handler's case 0.
					new Thread(){
						@Override
						public void run() {
							try{
								InputStream crt_in = getAssets().open("mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt("https://www.chatapp.example/userchat/search_friends.php",
										crt_in,handler, PostKeyValue,null,null,null,0,null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				// Invite posts ACTION "InviteUser2ChatGroup", the user id, the group id and the
				// joined ids. The 1 argument matches the handler's case 1.
				case "++":

					System.out.println(addmember);
					String[] add_ACTION={"ACTION","InviteUser2ChatGroup"};
					String[] add_UserIds={"UserIds",addmember};
					
					PostKeyValue.add(add_ACTION);
					PostKeyValue.add(UserId);
					PostKeyValue.add(Gid);
					PostKeyValue.add(add_UserIds);
					new Thread(){
						@Override
						public void run() {
							try{
								InputStream crt_in = getAssets().open("mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt("https://www.chatapp.example/userchat/search_friends.php",
										crt_in,handler, PostKeyValue,null,null,null,1,null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
					
					break;
				// Delete posts ACTION "DelFromChatGroup" with the same fields as invite. The 2
				// argument matches the handler's case 2.
				case "--":
					System.out.println(addmember);
					String[] del_ACTION={"ACTION","DelFromChatGroup"};
					String[] del_UserIds={"UserIds",addmember};
					
					PostKeyValue.add(del_ACTION);
					PostKeyValue.add(UserId);
					PostKeyValue.add(Gid);
					PostKeyValue.add(del_UserIds);
					new Thread(){
						@Override
						public void run() {
							try{
								InputStream crt_in = getAssets().open("mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt("https://www.chatapp.example/userchat/search_friends.php",
										crt_in,handler, PostKeyValue,null,null,null,2,null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();

					break;
				}
			}
		});
	}

	// 更新当前群聊群的信息，如果此群为新建，有可能还未生成.xml； 或者增加、删除成员
	private void UpdateChatGroupInfo(){

		// 保存群聊成员；加入群聊名称（可能为空）、群公告信息
		ChatGroupsObj GpObj = new ChatGroupsObj(binder.getChatGroupsLists(), binder.getMapChatGroups(), Userid, null);
		// Wraps the service's group list and map in a ChatGroupsObj and flushes them to the XML
		// data file. It reads the binder, so it must run after binding.
		GpObj.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
	}

	/**
	 * The Handler is created on the main thread in onCreate and uses that thread's looper, so
	 * handleMessage may touch views and start activities.
	 */
	@SuppressLint("HandlerLeak")
	private void myhandler(){
		handler=new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The reply body arrives under "data". A null or empty body skips all parsing, but
				// the re-tap guard is still cleared afterwards.
				Bundle b = msg.getData();
				String data = b.getString("data");
				System.out.println(data);
				// Any JSON error or failed lookup inside this block is caught and dropped without
				// a message, and control falls through to clearing _isAccepting.
				if(data!=null&&!data.equals("")){
					try {
						JSONObject JsonRtn = new JSONObject(data);
						// A state of 200 means success; other codes choose a toast or the failure
						// path below.
						int state = JsonRtn.getInt("state");
						switch (msg.what) {
						// Reply to the create request.
						case 0:
							switch(state){
							case 200:
								String members = JsonRtn.getString("members");
								String Gid = JsonRtn.getString("Gid");
								// For example, Gid "7" with members "a,b" becomes
								// "QUATERIA_CHATGROUP_7+QUATERIA-a+QUATERIA-b".
								String GpName_Members = "QUATERIA_CHATGROUP_" + Gid;//大群组qname
								members = "QUATERIA-" + members;
								String _members = members.replace(",", "+QUATERIA-");
								GpName_Members = GpName_Members + "+" + _members;
								String GroupInfo = JsonRtn.getString("GroupInfo");
								System.out.println("聊天列表CHATGROUPADDCRATE=" + GroupInfo);
								// GroupInfo is a JSON object with gid, creator_id, gname, gdespt,
								// image, mcount and dt. When it is empty, only the navigation
								// below runs.
								if(GroupInfo != null && !GroupInfo.equals("")){
								
									JSONObject Jgpinfo = new JSONObject(GroupInfo);
									String gid = Jgpinfo.getString("gid");
									String creator_id = Jgpinfo.getString("creator_id");
									String gname = Jgpinfo.getString("gname");
									String gdespt = Jgpinfo.getString("gdespt");
									String potrait = Jgpinfo.getString("image");
									int Mcount = Jgpinfo.getInt("mcount");
									String dt = Jgpinfo.getString("dt");
									ChatGroups newChatGroup = new ChatGroups(gid, creator_id, gname, gdespt, potrait, Mcount, dt);

									ArrayList<ChatGpMember> groupMembers = new ArrayList<ChatGpMember>();
									HashMap<String, ChatGpMember> mapGpMember = new HashMap<String, ChatGpMember>();
									
									// The new group is registered in both the service's list and
									// its map, so later lookups by gid find it.
									binder.getChatGroupsLists().add(newChatGroup);
									binder.getMapChatGroups().put(gid, newChatGroup); // 注意：gid为标识群的KEY
									
									// 增加CHATGROUP聊天列表记录
									String ChatMsg = "你发起了群聊" + "“" + gname + "”";
									// Adds a chat list entry with type 2 under the map key "USER"
									// plus gid, beside the list append.
									UsersChatLists GpChat = new UsersChatLists(Gid, gname, gname, potrait, ChatMsg, DateTime.getDataTime(), 2);
									binder.getMapUsersChatList().put("USER" + gid, GpChat);
									binder.getUsersChatList().add(GpChat);

									// 自动将群聊的MembersInfo信息添加到群成员MAP列表中
									String membersInfo = JsonRtn.getString("MembersInfo");
									// Each member goes into the group's member list and into a map
									// keyed by UserId; the delete path later looks members up in
									// that map.
									JSONArray JAmembersInfo = new JSONArray(membersInfo);
									if(JAmembersInfo != null && JAmembersInfo.length() > 0){
										for(int i = 0; i < JAmembersInfo.length(); i++){
											JSONObject JOmember = JAmembersInfo.getJSONObject(i);
											ChatGpMember TmpGpMember = new ChatGpMember(JOmember.getString("id"),
													JOmember.getString("UserId"),
													JOmember.getString("Uname"),
													JOmember.getString("image"));
											groupMembers.add(TmpGpMember);
											mapGpMember.put(JOmember.getString("UserId"), TmpGpMember);
										}
									}
									newChatGroup.setGroupMembers(groupMembers);
									newChatGroup.setMapGpMember(mapGpMember);

									// 自己创建群聊时，直接初始化群聊XML数据
									final ArrayList<ChatMessage> GpchatMsgList = new ArrayList<ChatMessage>();
									// Writes the opening message straight to the local message
									// file so the group chat has history when it opens.
									ChatMessage GpChatMessage = new ChatMessage(System.currentTimeMillis(),
											Gid, ChatMsg, Userid, Gid, 1, 2, potrait, DateUtil.getCurrentDataTime(), 2);
									MessageUtils.Write2DataFile(Userid, GpChatMessage, null, 2, true);
									GpchatMsgList.add(GpChatMessage);

									final String FGid = Gid, FPotrait = potrait;
									// A one-shot timer sends the group-wide "started a group chat"
									// notice after 1500 ms. FGid and FPotrait are finals so the
									// anonymous class can capture them.
									new CustomTimer(ChatGroupAddCreate.this){
										@Override
										protected void MyUITask(Context context) {
											qpidChatGroup.QuateRiaSendMessage("QUATERIA_CHATGROUP_" + FGid,
													"好友“" + binder.getUserInfoList().get(0).getName() + "”发起了群聊",
													Userid,
													FGid,
													"1",
													"2", FPotrait);
										}

									}.startTask(1500);

									// 保存群聊成员；加入群聊名称（可能为空）、群公告信息
									UpdateChatGroupInfo();
								}

								// Unbinds before leaving for the chat screen. The top-level Gid
								// from the reply identifies the chat, and NO_HISTORY keeps that
								// screen off the back stack.
								bindservice.unbind();
								final Intent intent1=new Intent(ChatGroupAddCreate.this,QuateRiaTalk.class);
								intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								intent1.putExtra("AnonymousId",Gid);
								intent1.putExtra("MyUserId",Userid);
								intent1.putExtra("AnonymousTalk", "yes");
								intent1.putExtra("QuateRiaEmbed", "yes");
								intent1.putExtra("GroupChat", "yes");
								startActivity(intent1);
								break;
							// Any non-200 state returns CHATGROUP_CREATE to the caller and closes
							// this screen.
							default:
								setResult(CHATGROUP_CREATE, null);
								ChatGroupAddCreate.this.finish();
								ToastUtil.show(ChatGroupAddCreate.this, "创建群聊失败");
								break;
							}
							break;
						// Reply to the invite request. Here "members" is a JSON array of the added
						// members, not a comma string.
						case 1:
							switch(state){
							case 200:
								String members = JsonRtn.getString("members");
								
								String _InviteMembers = "", _InvitedIDs = "", InvitedMemberNames = "";

								ArrayList<String> _InviteUids = new ArrayList<String>();

								JSONArray jmembers = new JSONArray(members);

								int InviteCnt = jmembers.length();

								for(int i = 0; i < InviteCnt; i++){

									JSONObject JGPMember = jmembers.getJSONObject(i);

									String id = JGPMember.getString("id");
									String Userid = JGPMember.getString("UserId");
									String Uname = JGPMember.getString("Uname");
									String Potrait = JGPMember.getString("image");

									_InviteUids.add(Userid);

									_InvitedIDs += Userid + ",";
									// 更新聊天客户端HashMap列表
									ChatGpMember tmpGpMember = new ChatGpMember(id, Userid, Uname, Potrait);
									// Each added member is appended to the group found by the
									// intent's gid, which must already be in the service's map.
									binder.getMapChatGroups().get(gid).getGroupMembers().add(tmpGpMember);
									binder.getMapChatGroups().get(gid).getMapGpMember().put(Userid, tmpGpMember);

									// 增加MENGQ-成员
									_InviteMembers = "+QUATERIA-" + Userid + _InviteMembers;

									InvitedMemberNames += Uname + ",";
								}

								System.out.println(",,,,,,,,,,,,,,,,,,,,,,,,,,哈哈33...," + _InvitedIDs);

								// Strips one trailing comma, so "Ann,Bob," becomes "Ann,Bob"; an
								// empty string is left as is.
								final String FriendNames = InvitedMemberNames.replaceAll("^(.*),$", "$1");
								final String InvitedIDs = _InvitedIDs.replaceAll("^(.*),$", "$1");
								final int FinalCnt = InviteCnt;

								final String GpName_Members = "QUATERIA_CHATGROUP_" + gid;
								final String GpAddrId = GpName_Members;

								// 每个接收者需要100ms的发送间隔
								final int timerWait = 1000 + (_InviteUids.size() * 100);
								System.out.println(",,,,,,,,,,,,,,,,,,,,,,,,,,哈哈666...," + members);
								
								new CustomTimer(ChatGroupAddCreate.this){

									@Override
									protected void MyUITask(Context context) {
										System.out.println("============================" + "ChatGroupAddCreate=  发送组添加成功通知消息5"
												+ "\n" + GpAddrId + "\n" + binder.getUserInfoList().get(0).getName() + ";" +
												binder.getMapChatGroups().get(gid).getGname() + ";" + gid +
												";Invite;" + FriendNames + ";" + InvitedIDs + ";" + FinalCnt + "\n" + Userid + "\n" + gid + "\n"
												+ "1" + "\n" + "5" + "==================");
										// The payload is sender name;group
										// name;gid;Invite;names;ids;count, sent to the group
										// address with type "5".
										qpidChatGroup.QuateRiaSendMessage(GpAddrId,
												binder.getUserInfoList().get(0).getName() + ";" +
														binder.getMapChatGroups().get(gid).getGname() + ";" + gid +
														";Invite;" + FriendNames + ";" + InvitedIDs + ";" + FinalCnt,
												Userid,
												gid,
												"1",
												"5", "");

									}

								}.startTask(timerWait);
									
								// 保存群聊成员；加入群聊名称（可能为空）、群公告信息；增加、删除成员
								UpdateChatGroupInfo();
								// Hands the members JSON back to the caller with
								// CHATGROUP_ADD_MEMBERS and closes. The save above runs first, so
								// the caller sees the stored members.
								Intent intent = new Intent(ChatGroupAddCreate.this,	ChatGroupCheckMember.class);
								intent.putExtra("members", members);
								ChatGroupAddCreate.this.setResult(CHATGROUP_ADD_MEMBERS, intent);
								ChatGroupAddCreate.this.finish();									
								break;
							// Codes 306 (already a member) and 401 (no longer in the group) only
							// show a toast. The screen stays open, and the cleared guard allows
							// another try.
							case 306:
								ToastUtil.show(ChatGroupAddCreate.this, "好友已经在该群");
								break;
							case 401:
								ToastUtil.show(ChatGroupAddCreate.this, "你已经不在该群，不能邀请好友");
								break;
							default:
								ToastUtil.show(ChatGroupAddCreate.this, "邀请好友失败");
								break;
							}
							
							break;
						// Reply to the delete request. Here "members" is a comma-separated string
						// of the removed user ids.
						case 2:
							switch(state){
							case 200:
								String DelMemberIDs = JsonRtn.getString("members");
								final String[] DelMembersIdsArray = DelMemberIDs.split(",");

								final ArrayList<String> DelMembersNameArr = new ArrayList<>();
								String FriendNames = "";
								final int DeleteCnt = DelMembersIdsArray.length;

								// 更新当前群聊成员本地MAP列表(包括isInGroup字段)
								for(int i = 0; i < DelMembersIdsArray.length; i++){

									System.out.println("#$#$#$##$########### DEL Member" + i + "=" + DelMembersIdsArray[i]);

									String MemberKey = DelMembersIdsArray[i];
									// Each id must already be in the group's member map. Members
									// are flagged with isInGroup 0 instead of being removed, so
									// they stay in the map and the list.
									ChatGpMember delMember = binder.getMapChatGroups().get(gid).getMapGpMember().get(MemberKey);

									delMember.setIsInGroup(0);
									FriendNames += delMember.getUname() + ",";
									DelMembersNameArr.add(delMember.getUname());
								}
								FriendNames = FriendNames.replaceAll("^(.*),$", "$1");

								// 保存群聊成员；加入群聊名称（可能为空）、群公告信息
								ChatGroupsObj ChatGpObj = new ChatGroupsObj(binder.getChatGroupsLists(), binder.getMapChatGroups(), Userid, null);
								// Saves the changed flags before the notices are sent;
								// UpdateChatGroupInfo below saves the same data again.
								ChatGpObj.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);

								final String GpName_Members = "QUATERIA_CHATGROUP_" + gid;//大群组qname
								final String GpAddrId = GpName_Members;
								System.out.println("============================" + "ChatGroupAddCreate=  发送组成员删除成功通知消息5"
										+ "\n" + GpAddrId + "\n" +
										binder.getUserInfoList().get(0).getName() + ";" + binder.getMapChatGroups().get(gid).getGname() + ";"
										+ gid + ";" + "Delete;" + FriendNames + ";" + DelMemberIDs + ";" + DeleteCnt +
										"\n" + Userid + "\n" + gid + "\n" + "1" + "\n" + "5" + "==================");
								// Unlike invite, the group-wide "Delete" notice is sent
								// immediately, with the payload fields in the same order as the
								// invite notice.
								qpidChatGroup.QuateRiaSendMessage(GpAddrId,
										binder.getUserInfoList().get(0).getName() + ";" +
												binder.getMapChatGroups().get(gid).getGname() + ";" + gid +
												";Delete;" + FriendNames + ";" + DelMemberIDs + ";" + DeleteCnt,
										Userid,
										gid,
										"1",
										"5", "");

								// 通知被删除的成员，更新聊天列表与群聊状态
								for(int i = 0; i < DelMembersIdsArray.length; i++){
									// Each removed member also gets a direct "BeDeleted" message
									// addressed to "QUATERIA-" + id with type "9". DelMembersNameArr
									// shares its index with DelMembersIdsArray.
									final String mydata = binder.getUserInfoList().get(0).getName() + ";" +
											binder.getMapChatGroups().get(gid).getGname() + ";" + gid +
											";BeDeleted;" + DelMembersNameArr.get(i) + ";" + DelMemberIDs + ";" + DeleteCnt;
									qpidChatGroup.QuateRiaSendMessage(
											"QUATERIA-" + DelMembersIdsArray[i], mydata, Userid, 
											DelMembersIdsArray[i], "1", "9", "");
								}
								System.out.println(" MEMBER SIZE = " + binder.getMapChatGroups().get(gid).getMapGpMember().size());
								
								// 保存群聊成员；加入群聊名称（可能为空）、群公告信息；增加、删除成员
								UpdateChatGroupInfo();
								// Returns the removed ids to the caller with
								// CHATGROUP_DELETE_MEMBERS and closes.
								Intent intent = new Intent(ChatGroupAddCreate.this,	ChatGroupCheckMember.class);
								intent.putExtra("members", DelMemberIDs);
								ChatGroupAddCreate.this.setResult(CHATGROUP_DELETE_MEMBERS, intent);
								ChatGroupAddCreate.this.finish();									
								
								break;
							default:
								// On a failed delete the screen stays open with the selection
								// intact.
								ToastUtil.show(ChatGroupAddCreate.this, "删除失败");
								break;
							}
							break;
						}
					} catch (Exception e) {}

					// 防抖标志
					_isAccepting = false;
				}
			}
		};
	}
	
	@Override
	public void finish() {
		try{
			// The create success path may already have unbound, so an exception from a second
			// unbind is ignored and super.finish() still runs.
			bindservice.unbind();
		}catch(Exception e){}
		super.finish();
	}
}
