/*
 * Shows the current user's chat groups in a list and opens a group chat when one is tapped.
 * onCreate starts and binds a service helper and runs a timer until that helper yields a binder.
 * In parallel, a background thread posts a request to the server; GPHandler and the code 1 are
 * passed with it, and the handler's outer switch expects that code. The handler parses the JSON
 * reply, fills chatGroupLists, and attaches the adapter and click listener. A tap reads and
 * updates the binder's shared group and chat-list maps, writes them to XML, unbinds, and starts
 * QuateRiaTalk.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.quateria.message.ChatGpMember;
import com.quateria.message.ChatGroupLists;
import com.quateria.message.ChatGroups;
import com.quateria.message.ChatGroupsObj;
import com.quateria.message.ChatMessage;
import com.quateria.message.LoadAnonymousFriendData;
import com.quateria.message.User2Friends;
import com.quateria.message.UsersChatLists;
import com.quateria.message.UsersChatListsObj;
import com.quateria.service.BindServiceUserInfos;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.activity.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import brideno.DateTime;
import brideno.HttpsUtils;
import brideno.ImageLoading;
import com.prisano.mitenia.adapter.myAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组弹出页面
 GPHandler处理，显示群组列表 ，如果点击群组，直接进入群组聊天
 */
@SuppressLint("HandlerLeak")
public class ChatGroupsList extends BaseActivity{
   
	/**
	 * NoFoundChatGroup replaces the list when the reply has an unexpected message code or a state
	 * other than 200; ChatGpListTitle shows the group count.
	 */
	private TextView NoFoundChatGroup, ChatGpListTitle;
	private ImageView chatGroups_black;
	private ListView ListView_ChatGroups;
	public static final int START_CHATGROUP_CHATING = 200;
	private Handler GPHandler;
	/**
	 * Key/value pairs for the POST body, filled inside the background thread just before the
	 * request is sent.
	 */
	private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
     private myAdapter<ChatGroupLists> AdapterChatGroupList;
     private ImageLoading imgLoader ;
     /**
      * Backing list of the adapter; click positions index straight into it.
      */
     private ArrayList<ChatGroupLists> chatGroupLists; 
     /**
      * Stays null until the timer task obtains it from bindservice; the click handler calls
      * methods on it.
      */
     private QuateRiaService.binder binder;  
     private String UserId;
	 private BindServiceUserInfos bindservice;
	 private CustomTimer timer;
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quateria_chatgroups_show);
		
		// The same user id is sent in the request, passed to the XML writers and forwarded to the
		// chat screen.
		UserId = getIntent().getStringExtra("MyUserId");
		
		NoFoundChatGroup = (TextView)findViewById(R.id.NoFoundChatGroup);
		ChatGpListTitle = (TextView)findViewById(R.id.ChatGpListTitle);
		
		ListView_ChatGroups = (ListView)findViewById(R.id.ListView_ChatGroups);
		chatGroupLists = new ArrayList<ChatGroupLists>();
		
		 //加个服务和绑定一下
		 bindservice = new BindServiceUserInfos(this);   
	     bindservice.startService(); 
	     bindservice.bind();
	     imgLoader=new ImageLoading(ChatGroupsList.this){};
	     
	     //设置个timer
	     timer = new CustomTimer(ChatGroupsList.this){
			@Override
			protected void MyUITask(Context ctx) {			      
				binder = bindservice.getBinder();
				if (binder != null) {
					timer.stopTask();  //拿到binder后直接停止计时
				}  
			}
	    };
	    timer.startTask(0, 500);
	    
	    //处理群组显示以及进入
	    GPHandler = new Handler(){
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				 // A null or empty reply is ignored completely, so the views keep whatever
				 // visibility the layout gave them.
				 String res_GP = msg.getData().getString("data");
				 
				 if(res_GP!=null && !res_GP.equals("")){
					 try{
						switch(msg.what){
						   case 1:
							   JSONObject JSrtn = new JSONObject(res_GP);
							   // Only state 200 builds the list; any other state falls to the
							   // default branch and shows NoFoundChatGroup.
							   int state = JSrtn.getInt("state");
							    switch(state){
								   case 200:
									   	String GroupInfo = JSrtn.getString("Groups");
									   	if(GroupInfo!=null && !GroupInfo.equals("")){
									   		JSONArray JAGroups = new JSONArray(GroupInfo);
									   		// With an empty array the title is not updated, yet
									   		// the code below still shows the (empty) list and
									   		// hides NoFoundChatGroup.
									   		if(JAGroups.length()>0){    //至少有1个群才显示
										   		ChatGpListTitle.setText("群组("+JAGroups.length()+")");
										   		for(int i=0; i<JAGroups.length();i++){
										   			JSONObject Group = JAGroups.getJSONObject(i);
										   			// Every group object must carry all eight keys, and
										   			// "admin" must be an int. A missing key throws
										   			// JSONException, which the outer catch handles: rows
										   			// added so far stay in chatGroupLists, but the
										   			// adapter is never attached.
										   			chatGroupLists.add(new ChatGroupLists(Group.getString("gid"),
										   					                                 Group.getString("creator_id"),
										   					                                 Group.getString("gname"),
										   					                                 Group.getString("gdespt"),
										   					                                 Group.getString("image"), 
										   					                                 Group.getString("mcount"),
										   					                                 Group.getString("dt"),
										   					                                 Group.getInt("admin")));
										   		}
									   		}
									   	}
									    ListView_ChatGroups.setVisibility(View.VISIBLE);
									    NoFoundChatGroup.setVisibility(View.GONE);
									    
									    AdapterChatGroupList = new  myAdapter<ChatGroupLists>(ChatGroupsList.this, chatGroupLists, R.layout.mengqchatgroup_item) {
											protected void initial(int position, View layout, ViewGroup parent){
												ImageView GroupPortrait = (ImageView)layout.findViewById(R.id.GroupPortrait);
												ImageView is_admin = (ImageView)layout.findViewById(R.id.is_admin);
												TextView GroupName = (TextView)layout.findViewById(R.id.GroupName);
												TextView GroupDatetime = (TextView)layout.findViewById(R.id.GroupDatetime);
												// An admin value of 1 shows the badge and 2 hides
												// it; any other value leaves the badge view
												// unchanged.
												if(chatGroupLists.get(position).getIs_admin()==1){
												    is_admin.setVisibility(View.VISIBLE);
												}else if(chatGroupLists.get(position).getIs_admin()==2){
													is_admin.setVisibility(View.GONE);
												}
												// The group's image name is appended to a fixed base
												// URL and handed to the image loader for this row.
												imgLoader.ishaveimage(GroupPortrait, "http://icons.chatservice.example/"+chatGroupLists.get(position).getPotrait(), 0, 0, 1, 1);
												GroupName.setText(chatGroupLists.get(position).getGname());
												// The group's dt string is formatted for display
												// with the false flag.
												GroupDatetime.setText(DateTime.FormateDate2ChinaStyle(chatGroupLists.get(position).getDt(),false));
											}
										};
										
									   ListView_ChatGroups.setAdapter(AdapterChatGroupList);
									   
									   ListView_ChatGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> arg0,View v, int pos1, long pos2) {
												 // The binder's group map is keyed by gid; a null
												 // entry means the group details are not cached yet
												 // and must be fetched before chatting.
												 if(binder.getMapChatGroups().get(chatGroupLists.get(pos1).getGid())==null){
													String ChatGroupId = chatGroupLists.get(pos1).getGid();
													System.out.println("###################### =============>不存在组信息 <==============#####################");
												    int IS_GROUP = 1;
												    try {
														// The certificate asset is needed for the HTTPS
														// load; IS_GROUP = 1 is passed so the loader handles
														// a group id.
														InputStream crt_in = getAssets().open("mitenia.crt");
														new LoadAnonymousFriendData(ChatGroupId, UserId, null, IS_GROUP, crt_in){

															// This overload, which receives a ChatGroups object,
															// is the only one with a body; the other overloads
															// are empty.
															@Override
															protected void onLoadFriendDataComplete(
																	String ChatGroupId,
																	String currentFriendId,
																	ChatGroups chatGroup,
																	UsersChatLists usersChatLists,
																	ChatMessage chatMessage) {
																// group chat
																// 更新mapChatGroups, chatGroupsList
																// 对$mapChatgroups and $mapUsersChatList, --->$chatLists<----写XML文件
																System.out.println("$$$$$$$$$$$$$$$$$$ 群组聊天 把组成员及组信息添加到列表里   $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
																// The map and the list are updated together, then
																// the XML file is rewritten from both, so the stored
																// copy matches memory.
																binder.getMapChatGroups().put(ChatGroupId, chatGroup);
																binder.getChatGroupsLists().add(chatGroup);
																new ChatGroupsObj(binder.getChatGroupsLists(),binder.getMapChatGroups(), UserId, null).getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
																
																//// 对mapUsersChatList, ---->usersChatLists<---写XML文件 
																if(binder.getMapUsersChatList().get("USER"+ChatGroupId)==null){
																	System.out.println("$$$$$$$$$$$$$$$$$$ 群组聊天  MESSAGE RECEIVED 2 $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
																	binder.getMapUsersChatList().put("USER"+usersChatLists.getUserId(), usersChatLists);
																	binder.getUsersChatList().add(usersChatLists);
																}
																new UsersChatListsObj(binder.getUsersChatList(), binder.getMapUsersChatList(), UserId, null).getXmlfetch().domSaveFlushToXmlDataFile(true);
																System.out.println("组群临 chatgroupsLists CURRENTFRIEND=("+currentFriendId+")时聊天记录chatMessage =(mapUserChatMessage)=");
																
																// The service is unbound before leaving this screen.
																// FLAG_ACTIVITY_NO_HISTORY keeps this QuateRiaTalk
																// instance out of the back stack once the user
																// leaves it.
																bindservice.unbind();
														    	Intent intent = new Intent(ChatGroupsList.this, QuateRiaTalk.class);
														    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY );
														    	intent.putExtra("AnonymousId", ChatGroupId);
														    	intent.putExtra("MyUserId", UserId);
														    	intent.putExtra("AnonymousTalk", "yes");
														    	intent.putExtra("QuateRiaEmbed", "yes");
														    	intent.putExtra("GroupChat", "yes");
														    	startActivity(intent);
															}
															@Override
															protected void onLoadFriendDataComplete(
																	String ChatGroupId,
																	String currentFriendId,
																	ChatGpMember chatGpMember,
																	UsersChatLists usersChatLists,
																	ChatMessage chatMessage) {  }
															@Override
															protected void onLoadFriendDataComplete(
																	String currentFriendId,
																	UsersChatLists usersChatLists,
																	User2Friends user2Friend,
																	ChatMessage chatMessage) {  }
															@Override
															protected void onLoadFriendDataComplete(
																	String currentFriendId,
																	UsersChatLists usersChatLists,
																	ChatMessage chatMessage) {  }
															@Override
															protected void onLoadFriendDataComplete(String currentFriendId, UsersChatLists usersChatLists, String textMessage){ }
												    	}.LoadData();
												    	} catch (IOException e) {
														e.printStackTrace();
												    }
												}else{
												    	System.out.println("###################### =============>存在组信息 <==============#####################");
												    	// For a cached group, a chat-list entry is created
												    	// from the tapped row only if none exists under
												    	// "USER" plus the gid.
												    	if(binder.getMapUsersChatList().get("USER"+chatGroupLists.get(pos1).getGid())==null){
												    		UsersChatLists GpChat = new UsersChatLists(chatGroupLists.get(pos1).getGid(), chatGroupLists.get(pos1).getGname(),chatGroupLists.get(pos1).getGname(),
												    				chatGroupLists.get(pos1).getPotrait(), "", DateTime.getDataTime(), 2);
															binder.getMapUsersChatList().put("USER"+chatGroupLists.get(pos1).getGid(), GpChat);
															binder.getUsersChatList().add(GpChat);
															new UsersChatListsObj(binder.getUsersChatList(), binder.getMapUsersChatList(), UserId, null).getXmlfetch().domSaveFlushToXmlDataFile(true);
												    	}
												    	bindservice.unbind();
												    	// This launch sends the same extras as the
												    	// group-load path but sets no NO_HISTORY flag.
												    	Intent intent = new Intent(ChatGroupsList.this, QuateRiaTalk.class);
												    	intent.putExtra("AnonymousId", chatGroupLists.get(pos1).getGid());
												    	intent.putExtra("MyUserId", UserId);
														intent.putExtra("AnonymousTalk", "yes");
												    	intent.putExtra("QuateRiaEmbed", "yes");
												    	intent.putExtra("GroupChat", "yes");
												    	startActivity(intent);
												}
											}
										});
									   
								   break;
								   default:
								       // The reply's state was not 200.
								       ListView_ChatGroups.setVisibility(View.GONE);
								       NoFoundChatGroup.setVisibility(View.VISIBLE);
								      break;
							   }
						    break;
						    default:
								// Any message code other than 1 is treated as "no groups".
								ListView_ChatGroups.setVisibility(View.GONE);
								NoFoundChatGroup.setVisibility(View.VISIBLE);
							  break;
						}
					   }catch(JSONException e){
						   e.printStackTrace();
					   }
				 }
			   }
		};
		
		// The request runs on a separate thread because Android forbids network calls on the main
		// thread; results come back through GPHandler.
		new Thread(new Runnable(){
				public void run() {
					String[] ACTION = { "ACTION", "GetAllOfMyChatGroups" };
		    		String[] UId = { "UserId", UserId };
		    		// The body holds two pairs: ACTION=GetAllOfMyChatGroups and UserId=the current
		    		// user.
		    		PostKeyValue.add(ACTION); PostKeyValue.add(UId);
		    		InputStream crt_in;
					try {
						crt_in = getAssets().open("mitenia.crt");
						HttpsUtils.HttpsPost2ServerWithCrt("https://www.chatservice.example/userchat/search_friends.php",  crt_in, GPHandler, PostKeyValue, null, null, null, 1, null);
					} catch (IOException e) {
						e.printStackTrace();
					}
			    }
		}).start();
		
		// The back image only calls finish, which also unbinds the service.
		chatGroups_black = (ImageView)findViewById(R.id.chatGroups_black);
		chatGroups_black.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
	}
	@Override
	protected void onPause() {
    	super.onPause();
    }

    @Override
	protected void onResume() {
    	super.onResume();

    }
    @Override
	public void finish() {
    	// This null check guards the unbind, for example when finish runs before onCreate has
    	// created bindservice.
    	if(bindservice!=null){
    		bindservice.unbind();
    	}
    	super.finish();
    }
    
  
}
