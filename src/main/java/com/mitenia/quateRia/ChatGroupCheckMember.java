/*
 * Shows a chat group's details and member grid, and lets the user rename the group, change its
 * description, add or remove members, clear local chat history, and leave or dissolve the group.
 * Each server action clears and refills the shared PostKeyValue list, then posts it over HTTPS on
 * a background thread with an integer code. The Handler built in myhandler switches on that code
 * as msg.what and parses the JSON reply on the main thread. Replies update the grid list
 * ChatGroupMember, the group and chat-list caches held by the service binder, and the XML files
 * saved from those caches. Membership edits made in ChatGroupAddCreate come back through
 * onActivityResult, which patches the grid and the allmembers JSON text in place.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.quateria.message.ChatGpMember;
import com.quateria.message.ChatGroups;
import com.quateria.message.ChatGroupsObj;
import com.quateria.message.ChatMessage;
import com.quateria.message.UsersChatLists;
import com.quateria.message.UsersChatListsObj;
import com.quateria.service.BindServiceUserInfos;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import brideno.ChatGroupCheckMemberAdapter;
import brideno.ChatGroupMember;
import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qpidfunc.qpidsrv;

public class ChatGroupCheckMember extends BaseActivity {
	
	/**
	 * Copy of the current user's id. Comparing it with creator_id decides every creator-only
	 * branch: the remove tile, dissolve instead of leave, and editable name and description.
	 */
	private String mychatgronp_id="";
	private String UserId="";
	/**
	 * Gid comes from the launching intent and is what every request sends. The lower-case gid is
	 * the id echoed back in GroupInfo, and it is what cache keys, the add-member intent and
	 * notifications use.
	 */
	private String Gid="";
	/**
	 * Set when a member tile opens a talk screen, so that onResume closes this screen once the
	 * user comes back.
	 */
	private boolean _StartTalk_On_GroupInfoCheck=false;

	private LoadingDialog progresDialog;
	private ImageView ChatGroup_checkmembe_black;
	private GridView showmember;
	private Button deleteandback;
	private EditText Gname,Gdespt;
	private TextView titlemes,updatagname,updatagdespt,waitloading,cleantalkmess;
	private ChatGroupCheckMemberAdapter qlmAdapter;
	private LinearLayout showall;
	/**
	 * Copied from the GroupInfo object of the load reply; these stay null until that reply
	 * arrives.
	 */
	private String gid,creator_id,gname,gdespt,image,dt;
	private int mcount;
	/**
	 * JSON array text of the member list as the server sent it. It is passed to the remove-member
	 * screen and kept aligned with the grid list by onActivityResult.
	 */
	private String allmembers;
	/**
	 * One request body shared by every action: each action clears and refills it before its
	 * background thread posts it.
	 */
	private ArrayList<String[]> PostKeyValue;
	/**
	 * Grid entries: one per member in server order, then an add tile and, for the creator only, a
	 * remove tile. The two tiles are told apart from members by their image values.
	 */
	private ArrayList<ChatGroupMember> ChatGroupMember;
	private BindServiceUserInfos bindservice;
	private QuateRiaService.binder binder;
    private CustomTimer timer;
	
	/**
	 * Result codes set before finishing: 500 after the group is dissolved, 502 after the user
	 * leaves.
	 */
	public static final int CHECK_GROUP_MEMBERS_RELEASE = 500;
	public static final int CHECK_GROUP_MEMBERS_QUIT    = 502;
	public static final int CHECK_GROUP_MEMBERS         = 501;
	
	/**
	 * Request codes for ChatGroupAddCreate, matched in onActivityResult.
	 */
	private static final int CHATGROUP_ADD_MEMBERS      = 1;
	private static final int CHATGROUP_DELETE_MEMBERS   = 2;
	
	private Handler handler;
	
	/**
	 * Messaging client used to send group-change notifications and to drop the group address on
	 * dissolve or leave.
	 */
	private qpidsrv qpidMemberManage=new qpidsrv();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatgroup_checkmember);
		PostKeyValue=new ArrayList<String[]>();
		ChatGroupMember=new ArrayList<ChatGroupMember>();
		
		ChatGroup_checkmembe_black=(ImageView)findViewById(R.id.qunliao_checkmembe_black);
		titlemes=(TextView)findViewById(R.id.titlemes);
		showmember=(GridView)findViewById(R.id.showmember);
		deleteandback=(Button)findViewById(R.id.deleteandback);
		Gname=(EditText)findViewById(R.id.Gname);
		updatagname=(TextView)findViewById(R.id.updatagname);
		updatagdespt=(TextView)findViewById(R.id.updatagdespt);
		Gdespt=(EditText)findViewById(R.id.Gdespt);
		showall=(LinearLayout)findViewById(R.id.showall);
		waitloading=(TextView)findViewById(R.id.waitloading);
		cleantalkmess=(TextView)findViewById(R.id.cleantalkmess);
		
		Intent intent=getIntent();
		// Gid goes into every request; MyUserId goes into the creator check and the local chat
		// data path.
		Gid=intent.getStringExtra("Gid");
		UserId=intent.getStringExtra("MyUserId");
		mychatgronp_id=UserId;
    	
    	// Binding does not hand over the binder at once, so the timer task polls getBinder and
    	// stops itself on the first non-null result. Until then binder is null, and the load reply
    	// handler checks it before touching the caches.
    	bindservice = new BindServiceUserInfos(ChatGroupCheckMember.this);
    	bindservice.startService();
        bindservice.bind();
        
        timer = new CustomTimer(ChatGroupCheckMember.this)
        {
	        
	        @Override
	        protected void MyUITask(Context context)
	        {
	            binder = bindservice.getBinder();
	            if(binder!=null){
	            	timer.stopTask();
	            }

	        }
	    }; 
	    timer.startTask(0, 500);
		
		// The adapter wraps the same list object that later code mutates, so notifyDataSetChanged
		// is enough to redraw after edits.
		qlmAdapter=new ChatGroupCheckMemberAdapter(ChatGroupCheckMember.this,ChatGroupMember);
		// The handler must exist before any request thread starts, since each post is given the
		// handler field.
		myhandler();

		initListener();
		// Loads group info and members. Code 0 matches the case 0 branch of the handler's msg.what
		// switch. If the certificate asset cannot be opened, the stack trace is printed and no
		// request is sent.
		new Thread(){
			@Override
			public void run() {
				String[] OPERATION={"ACTION","GetMembersChatGroup"};
				String[] QUN_ID={"Gid",Gid};
				
				PostKeyValue.clear();
				PostKeyValue.add(OPERATION);
				PostKeyValue.add(QUN_ID);
				try {
					InputStream crt_in=getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat-server.example/userchat/search_friends.php", crt_in, handler, PostKeyValue, null, null, null, 0,null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	private void initListener(){
		// Clicks are routed by the tile's image value. The add tile opens the add screen. The
		// remove tile opens the remove screen with the creator id and the full member JSON. Any
		// other tile opens an anonymous talk screen with that member.
		showmember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(ChatGroupMember.get(position).getImage().equals("camera_default")){
					System.out.println("++");
					Intent intent=new Intent(ChatGroupCheckMember.this, ChatGroupAddCreate.class);
					intent.putExtra("Action", "++");
					intent.putExtra("Gid", gid);
					intent.putExtra("MyUserId", UserId);
					// The add screen gets the server's gid, not the intent Gid; its result returns
					// under CHATGROUP_ADD_MEMBERS.
					startActivityForResult(intent, CHATGROUP_ADD_MEMBERS);
				}else if(ChatGroupMember.get(position).getImage().equals("removecamera_default")){
					System.out.println("--");
					Intent intent=new Intent(ChatGroupCheckMember.this, ChatGroupAddCreate.class);
					intent.putExtra("Action", "--");
					intent.putExtra("creator_id", creator_id);
					intent.putExtra("Members", allmembers);
					intent.putExtra("Gid", gid);
					intent.putExtra("MyUserId", UserId);
					startActivityForResult(intent, CHATGROUP_DELETE_MEMBERS);
				}else{
					
					
					//拉起信息界面
					_StartTalk_On_GroupInfoCheck=true;

					// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing talk screen in
					// the task instead of stacking a new one. This screen is then closed on return
					// through the flag set above.
					Intent talkIntent=new Intent(ChatGroupCheckMember.this, QuateRiaTalk.class);
            		talkIntent.putExtra("AnonymousId", ChatGroupMember.get(position).getUserid());
            		talkIntent.putExtra("MyUserId", UserId);
            		
            		talkIntent.putExtra("AnonymousTalk", "yes");
            		talkIntent.putExtra("QuateRiaEmbed", "yes");
                	talkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(talkIntent);  
					
				}
				
			}
		});
		
		// Sends the edited name with code 1. The cached group and chat-list entry change only
		// after the server replies with state 200.
		updatagname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PostKeyValue.clear();
				
				// The name is read on the main thread before the post thread starts. The reply
				// handler reads the field again when it applies the change.
				String groupname = Gname.getText().toString();
				String[] OPERATION={"ACTION","ModifyChatGroupName"};
				String[] QUN_ID={"Gid",Gid};
				String[] _UserId={"UserId",UserId};
				String[] ChatGroupName={"ChatGroupName",groupname};
				
				PostKeyValue.add(OPERATION);
				PostKeyValue.add(QUN_ID);
				PostKeyValue.add(_UserId);
				PostKeyValue.add(ChatGroupName);
				new Thread(){
					@Override
					public void run(){
						try {
							InputStream crt_in=getAssets().open("mitenia.crt");
							HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat-server.example/userchat/search_friends.php", crt_in, handler, PostKeyValue, null, null, null, 1,null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		
		// Same flow as the rename, using code 2 and the description field.
		updatagdespt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PostKeyValue.clear();
				
				String groupdespt = Gdespt.getText().toString();
				String[] OPERATION={"ACTION","ModifyChatGroupDescpt"};
				String[] QUN_ID={"Gid",Gid};
				String[] _UserId={"UserId",UserId};
				String[] ChatGroupName={"ChatGroupDespt",groupdespt};
				
				PostKeyValue.add(OPERATION);
				PostKeyValue.add(QUN_ID);
				PostKeyValue.add(_UserId);
				PostKeyValue.add(ChatGroupName);
				new Thread(){
					@Override
					public void run(){
						try {
							InputStream crt_in=getAssets().open("mitenia.crt");
							HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat-server.example/userchat/search_friends.php", crt_in, handler, PostKeyValue, null, null, null,2,null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		
		ChatGroup_checkmembe_black.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Clears local history for the binder's message list. Cached media files named by image,
		// voice and video messages are deleted, the in-memory list is emptied, and the group's
		// chat data file is removed. Nothing happens while the binder or its list is null.
		cleantalkmess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(binder != null && binder.getUserChatMessageList()!=null){
					ArrayList<ChatMessage> al =binder.getUserChatMessageList();   //获取消息列表进行删除操作
					int type;
					//清除语音和图片    格式
					progresDialog=new LoadingDialog(ChatGroupCheckMember.this, ChatGroupCheckMember.this);
					for(int i=0;i<al.size();i++){
						type = al.get(i).getMsgType();
						switch(type){
						// Type 2 holds an image path, and only its last segment is looked up in
						// the image cache. Example: content "pics/a.jpg" gives path
						// CacheImageDir+"pics/a.jpg", then the file CacheImageDir+"a.jpg".
						case 2:
							String path=QuateRiaConfig.CacheImageDir+al.get(i).getContent();
							String imagesaveName=QuateRiaConfig.CacheImageDir+path.substring(path.lastIndexOf("/")+1,path.length());
							File imageFile=new File(imagesaveName);
								if(imageFile.exists()){
									imageFile.delete();
								}

							break;
						// Type 3 holds the voice path before the first semicolon; its last segment
						// is looked up in the video cache directory.
						case 3:
								/*
								 * 清除聊天录音文件
								 */
							String audioFileName=al.get(i).getContent().split(";")[0];
							String LocalVoiceName=QuateRiaConfig.CacheVideoDir+audioFileName.substring(audioFileName.lastIndexOf("/")+1,audioFileName.length());
							File audioFile=new File(LocalVoiceName);
								if(audioFile.exists()){
									audioFile.delete();
								}
							break;
						// Type 4 holds "thumbnail;video". The thumbnail's last segment is looked
						// up in the image cache and the video's last segment in the video cache.
						// Example: "t/v1.jpg;d/v1.mp4" deletes CacheImageDir+"v1.jpg" and
						// CacheVideoDir+"v1.mp4".
						case 4:
							String UrlFiles = al.get(i).getContent();
							String[] filearr;
							filearr = UrlFiles.split(";");
							path=QuateRiaConfig.CacheImageDir+filearr[0];
							String videosaveName=QuateRiaConfig.CacheImageDir+path.substring(path.lastIndexOf("/")+1,path.length());
							File videopicFile=new File(videosaveName);
							if(videopicFile.exists()){
								videopicFile.delete();
							}
							String videoPath=filearr[1];
							String VideoName=QuateRiaConfig.CacheVideoDir+videoPath.substring(videoPath.lastIndexOf("/")+1,videoPath.length());
							File videoFile=new File(VideoName);
							if(videoFile.exists()){
								videoFile.delete();
							}
							break;
						
						}

					}
					// Emptied only after the loop, since the loop reads each message's content to
					// find its files.
					al.clear();
					
				    // Per-user, per-group chat data file:
				    // QuateRiaDataDir/<UserId>/DataChats/<Gid>.
				    String messPath=QuateRiaConfig.QuateRiaDataDir+"/"+UserId+"/"+"DataChats/"+Gid;
					File messFile=new File(messPath);
					if(messFile.exists()){
						messFile.delete();
					}
					
					// The dialog is created before the loop and closed here. All the deletion work
					// runs synchronously on the main thread in between.
					progresDialog.hide();
					progresDialog.dismiss();

					ToastUtil.show(ChatGroupCheckMember.this, "清除完成");
				}
			}
		});
		
		// The creator dissolves the group with code 3; anyone else leaves it with code 4, sending
		// their own id as the member to delete. Until the load reply sets creator_id, equals
		// returns false, so the leave branch is taken.
		deleteandback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PostKeyValue.clear();
				String[] OPERATION;
				String[] QUN_ID={"Gid",Gid};
				String[] _UserId={"UserId",UserId};
				if(mychatgronp_id.equals(creator_id)){
					OPERATION=new String[]{"ACTION", "ReleaseChatGroup"};
					
					PostKeyValue.add(OPERATION);
					PostKeyValue.add(QUN_ID);
					PostKeyValue.add(_UserId);
					new Thread(){
						@Override
						public void run() {
							try {
								InputStream crt_in=getAssets().open("mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat-server.example/userchat/search_friends.php", crt_in, handler, PostKeyValue, null, null, null, 3,null);
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}.start();
					
				}else{
					OPERATION=new String[]{"ACTION", "DelFromChatGroup"};
					String[] UserIds={"UserIds", UserId};
					
					PostKeyValue.add(OPERATION);
					PostKeyValue.add(QUN_ID);
					PostKeyValue.add(_UserId);
					PostKeyValue.add(UserIds);
					
					new Thread(){
						@Override
						public void run() {
							try {
								InputStream crt_in=getAssets().open("mitenia.crt");
								HttpsUtils.HttpsPost2ServerWithCrt("https://www.chat-server.example/userchat/search_friends.php", crt_in, handler, PostKeyValue, null, null, null, 4,null);
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}.start();
				}
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private void myhandler(){
		// Handles every request reply on the main thread. The reply text is the "data" bundle
		// entry, its "state" field is read, and msg.what picks the action. A null or empty reply
		// is ignored. A missing or malformed JSON field jumps to the catch, which shows an error
		// and closes the screen.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				String res = msg.getData().getString("data");
				String id, Userid,Uname,touxiang;
				
				try {
				
					if(res == null || res.equals("")){;}
					else{
						JSONObject resobject=new JSONObject(res);
						int state = resobject.getInt("state");
						
						switch(msg.what){
						case 0:
							// GroupInfo is read with getString and parsed again, so a nested
							// object and a JSON string both work.
							JSONObject GroupInfoobject=new JSONObject(resobject.getString("GroupInfo"));
							gid = GroupInfoobject.getString("gid");
							creator_id = GroupInfoobject.getString("creator_id");
							gname = GroupInfoobject.getString("gname");
							gdespt = GroupInfoobject.getString("gdespt");
							image = GroupInfoobject.getString("image");
							mcount = GroupInfoobject.getInt("mcount");
							dt = GroupInfoobject.getString("dt");
							
							// The title first shows the server's mcount. On state 200 it is
							// replaced by the length of the returned member array.
							titlemes.setText("聊天信息("+mcount+")");
							Gname.setText(gname);
							Gdespt.setText(gdespt);
							
							// Cleared before refilling so that a repeated load does not duplicate
							// tiles.
							ChatGroupMember.clear();
							

							switch(state){
							case 200:
								JSONArray GroupMembersobjectarray=resobject.getJSONArray("GroupMembers");
								allmembers = resobject.getString("GroupMembers");
								
								titlemes.setText("聊天信息("+GroupMembersobjectarray.length()+")");
								
								for(int i=0;i<GroupMembersobjectarray.length();i++){
									JSONObject GroupMembersobject=GroupMembersobjectarray.getJSONObject(i);
									id = GroupMembersobject.getString("id");
									Userid = GroupMembersobject.getString("UserId");
									Uname = GroupMembersobject.getString("Uname");
									touxiang = GroupMembersobject.getString("image");
									
									// An empty or literal "null" image value is replaced by the
									// default portrait file name.
									if( touxiang != null && (touxiang.equals("") || touxiang.equals("null")) ){
										System.out.println("##################  user_potrait.png  #############");
										touxiang = "user_potrait.png";
									}
									
									ChatGroupMember ChatGroupMember_0=new ChatGroupMember(id, Userid, Uname, touxiang);
									ChatGroupMember.add(ChatGroupMember_0);
									
									
									// Keeps the binder's group cache in step with the reply. A
									// cached member gets its fields refreshed, and an unknown
									// member is added to both the member map and the member list.
									// A group not yet cached is created holding this member, so
									// later iterations take the first branch. All of this is
									// skipped while the binder is null.
									if(binder !=null &&  binder.getMapChatGroups().get(gid) != null){
		                     		   ChatGroups  _CGroups=(ChatGroups) binder.getMapChatGroups().get(gid);
		                     		   
		                     		   if(_CGroups.getMapGpMember().get(Userid) != null){
		                     			   ((ChatGpMember) _CGroups.getMapGpMember().get(Userid)).setPotrait(touxiang);
		                     			   ((ChatGpMember) _CGroups.getMapGpMember().get(Userid)).setId(id);
		                     			   ((ChatGpMember) _CGroups.getMapGpMember().get(Userid)).setUserId(Userid);
		                     			   ((ChatGpMember) _CGroups.getMapGpMember().get(Userid)).setUname(Uname);
		                     		   }else{
		                     		        ChatGpMember _GpMember =new ChatGpMember(id, Userid, Uname, touxiang);
		                         		    _CGroups.getMapGpMember().put(Userid,  _GpMember);
		                         		    _CGroups.getGroupMembers().add(_GpMember);
		                     		   };
		                     		   
		                        }else if(binder != null){
		                    	    ChatGroups _chatGp = new ChatGroups( gid,  creator_id,  gname,  gdespt,  image,  mcount,  dt );
		                    	
		                    	    ChatGpMember _GpMember =new ChatGpMember(id, Userid, Uname, touxiang);
		                    	    _chatGp.getGroupMembers().add(_GpMember);
		                    	    _chatGp.getMapGpMember().put(Userid, _GpMember);
		                    	    
		                    	    binder.getMapChatGroups().put(gid,  _chatGp);
		                        }
		                        
		                        // The group cache is written to XML after every member, not once
		                        // after the loop.
		                        if(binder != null){
		                        ChatGroupsObj   chatGroups = new ChatGroupsObj(binder.getChatGroupsLists(),binder.getMapChatGroups(),UserId,null);
		           	            chatGroups.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
		                        }
									
								};
								   
								
								// These locals are reused for the placeholder tiles, which carry
								// empty ids and names.
								id="";
								Userid="";
								Uname="";
								// The add tile always comes right after the members, and the
								// creator's remove tile after it. onActivityResult depends on this
								// order when it strips and re-adds the tiles.
								String addtouxiang = "camera_default";
								
								ChatGroupMember addmember=new ChatGroupMember(id, Userid, Uname, addtouxiang);
								ChatGroupMember.add(addmember);
								
								if(mychatgronp_id.equals(creator_id)){
									String removetouxiang = "removecamera_default";
									
									ChatGroupMember removemember=new ChatGroupMember(id, Userid, Uname, removetouxiang);
									
									ChatGroupMember.add(removemember);
									
									deleteandback.setText("解散群组");
									// Only the creator can edit the name and description; others
									// get non-focusable fields and no update buttons.
									Gname.setFocusable(true);
									Gdespt.setFocusable(true);
									updatagname.setVisibility(View.VISIBLE);
									updatagdespt.setVisibility(View.VISIBLE);
								}else{
									Gname.setFocusable(false);
									Gdespt.setFocusable(false);
									updatagname.setVisibility(View.GONE);
									updatagdespt.setVisibility(View.GONE);
								};
								 
								// The grid and content appear only on state 200. State 201 keeps
								// the screen open with a message; any other state closes it.
								showmember.setAdapter(qlmAdapter);
								waitloading.setVisibility(View.GONE);
								showall.setVisibility(View.VISIBLE);
								break;
							case 201:
								ToastUtil.show(ChatGroupCheckMember.this, "你不在该群，获取失败");
								break;
								
							default:
								ToastUtil.show(ChatGroupCheckMember.this, "获取失败");
								finish();
								break;
							}
							
							break;
							
							
						// Rename succeeded: the new name goes to the chat-list entry keyed
						// "USER"+gid and to the cached group. The groups cache is then saved and a
						// type 6 notification carrying the name is sent. These lookups expect the
						// binder and both cache entries to be present.
						case 1:
							switch(state){
							case 200:
								
								  //群聊列表定义
								  UsersChatLists   _UsersChatLists  =  (UsersChatLists) binder.getMapUsersChatList().get( "USER"+gid);              	    
				        	      _UsersChatLists.setName(Gname.getText().toString());
								
								//群聊定义
								ChatGroups  chatGp =   (ChatGroups) binder.getMapChatGroups().get(gid);
					    	
								 chatGp.setGname(Gname.getText().toString());
				        	   
				        	      
				        	      ChatGroupsObj   chatGroups = new ChatGroupsObj(binder.getChatGroupsLists(),binder.getMapChatGroups(),UserId,null);
			           	          
				        	      chatGroups.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
								
								// The empty onCompleteSysMessage override means nothing is done
								// when the notification completes.
								new QuateRiaSysManager(qpidMemberManage){

										@Override
										public void onCompleteSysMessage(
												ChatMessage chatMessage) {
								
										}
	                            }.QuateRiaNotify(UserId, gid, Gname.getText().toString(), 6);
								
								System.out.println(UserId+ "," + gid + ","+ Gname.getText().toString()+","+6);
			
								ToastUtil.show(ChatGroupCheckMember.this, "修改组名“"+Gname.getText().toString()+"”成功");
								break;
							default:
								ToastUtil.show(ChatGroupCheckMember.this, "修改失败");
								break;
							}
							break;
							
						// Description changed. The notify type here is 7 and carries the new
						// description.
						case 2:
							switch(state){
							// Same flow as the rename, except the notification is sent before the
							// groups cache is saved.
							case 200:
								//群聊定义
								ChatGroups  chatGp =   (ChatGroups) binder.getMapChatGroups().get(gid);
							    	
								chatGp.setGdespt(Gdespt.getText().toString()); 
								
								new QuateRiaSysManager(qpidMemberManage){

									@Override
									public void onCompleteSysMessage(
											ChatMessage chatMessage) {
							
									}
                                 }.QuateRiaNotify(UserId, gid, Gdespt.getText().toString(), 7);
							
                                 ChatGroupsObj   chatGroups = new ChatGroupsObj(binder.getChatGroupsLists(),binder.getMapChatGroups(),UserId,null);
		           	            
			        	         chatGroups.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
			
			
								ToastUtil.show(ChatGroupCheckMember.this, "修改组描述成功");
								break;
							default:
								ToastUtil.show(ChatGroupCheckMember.this, "修改失败");
								break;
							}
							break;
							
						// Dissolve succeeded. "members" is a comma list of ids. Example: gid 12
						// and members "7,9" give "QUATERIA_CHATGROUP_12+QUATERIA-7+QUATERIA-9". Only the
						// bare group address is passed to DeleteGroupChat.
						case 3:
							switch(state){
							case 200:
								String GpName_Members;
								
								String GpName_DeletedMember=resobject.getString("members");
								
								GpName_Members="QUATERIA_CHATGROUP_"+gid;
								GpName_DeletedMember=("QUATERIA-"+GpName_DeletedMember).replace(",", "+QUATERIA-");
								GpName_Members+="+"+GpName_DeletedMember;
								
							    String ChatGpAddr = "QUATERIA_CHATGROUP_"+gid;
								
								qpidMemberManage.DeleteGroupChat(ChatGpAddr);
				        	    
				        	    // The group is removed from the recent-chat list and from the
				        	    // group list, and each change is followed by an XML save.
				        	    if(binder!=null){
				        	    	/*
						        	 * 删除最近联系人列表项
						        	 */
									
									 System.out.println("聊天列表前CHECKGROUPMEMBERS="+binder.getUsersChatList().size());
									 
									 // The list entry is found through the map, so it must leave
									 // the list before its map key is dropped. Reversed, the
									 // lookup would return null and the entry would stay in the
									 // list.
									 binder.getUsersChatList().remove( binder.getMapUsersChatList().get("USER"+gid));
									 binder.getMapUsersChatList().remove("USER"+gid);
					
									 UsersChatListsObj usersChatList = new UsersChatListsObj(binder.getUsersChatList(), binder.getMapUsersChatList(), UserId, null);
									 usersChatList.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
									 
									 System.out.println("聊天列表CHECKGROUPMEMBERS="+binder.getUsersChatList().size());
									
									
									 // The same list-before-map order applies to the group list
									 // and its map.
									 binder.getChatGroupsLists().remove(binder.getMapChatGroups().get(gid));
									 binder.getMapChatGroups().remove(gid);
									
									 ChatGroupsObj   chatGroups = new ChatGroupsObj(binder.getChatGroupsLists(),binder.getMapChatGroups(),UserId,null);
			           	            
					        	     chatGroups.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
				        	    }else{
				        	    	ToastUtil.show(ChatGroupCheckMember.this, "服务绑定失效");
				        	    }
				        	    
								ToastUtil.show(ChatGroupCheckMember.this, "解散群成功");
								// The caller receives CHECK_GROUP_MEMBERS_RELEASE. It is set even
								// when the binder was missing and the caches were left untouched.
								setResult(CHECK_GROUP_MEMBERS_RELEASE);
								finish();
								break;
							default:
								ToastUtil.show(ChatGroupCheckMember.this, "解散群失败");
								break;
							}
							break;
							
						// For a leave request, state 201 is the success path. Example: gid 12 and
						// member 7 give "QUATERIA_CHATGROUP_12+QUATERIA-7".
						case 4:
							
							switch(state){
							case 201:
								// The member id returned by the server is used both to build the
								// address and to find the member in the cached group.
								String delMemberId=resobject.getString("members");
								String GpName_Members="QUATERIA_CHATGROUP_"+gid;
								String delMember="QUATERIA-"+ delMemberId;
								GpName_Members=GpName_Members+"+"+delMember;
								System.out.println("%%%%%%("+delMember+")%%%(("+String.valueOf(binder)+"))%%% GpName_Members ="+GpName_Members);
								qpidMemberManage.DeleteFromGroupChat(GpName_Members);
								
								//群聊定义			
								ChatGroups  chatGp =  (ChatGroups) binder.getMapChatGroups().get(gid);
								
								ToastUtil.show(ChatGroupCheckMember.this, ((ChatGpMember) chatGp.getMapGpMember().get(delMemberId)).getUname()+"退出群成功");
								
								((ChatGpMember) chatGp.getMapGpMember().get(delMemberId)).setIsInGroup(0); 
								ChatGroupsObj   chatGroups = new ChatGroupsObj(binder.getChatGroupsLists(),binder.getMapChatGroups(),UserId,null);
	        	                chatGroups.getXmlfetch().domSaveFlushToXmlDataFileByMap(true);
                                
                                setResult(CHECK_GROUP_MEMBERS_QUIT);
                                finish();
								break;
							default:
								ToastUtil.show(ChatGroupCheckMember.this, "退出群失败");
								break;
							}
							
							break;
							
							
							
						}
						
										
					}
				}catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(ChatGroupCheckMember.this, "获取失败，你可能不在该群");
					finish();
				}

				
			}
		};
	}

	/**
	 * Patches the grid after ChatGroupAddCreate returns, without reloading from the server. NewApi
	 * is suppressed because JSONArray.remove, used below, needs API level 19.
	 */
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int sum;
		switch (requestCode) {
            case CHATGROUP_ADD_MEMBERS:
            	
            	if(data != null){
            		 String res=data.getStringExtra("members");
            		 
            		 System.out.println("+"+res);
            		 
            		 // The creator's list ends with two tiles and others' with one. They are
            		 // removed first so new members land before the re-added tiles.
            		 if(mychatgronp_id.equals(creator_id)){
            			ChatGroupMember.remove( ChatGroupMember.size()-1);
 						ChatGroupMember.remove( ChatGroupMember.size()-1);
            		 }else{
            			ChatGroupMember.remove( ChatGroupMember.size()-1);
            		 };
					 
					 /******** 添加新成员 ***********/
					 String oldaddmembers;
					try {
						// Extends the JSON text: the text up to the first "]" gets ",{member}" per
						// new entry, then a closing bracket. Example: "[{A}]" plus {B} gives
						// "[{A},{B}]".
						oldaddmembers = allmembers.split("]")[0];
						 // "members" is a JSON array of objects with id, UserId, Uname and image.
						 // A parse error skips the rest and leaves allmembers unchanged, but the
						 // tiles are still re-added below.
						 JSONArray resjson = new JSONArray(res);
						 for(int i=0;i<resjson.length();i++){
							 JSONObject GroupMembersobject = resjson.getJSONObject(i);
							
							 oldaddmembers+=","+GroupMembersobject.toString();
							 String id = GroupMembersobject.getString("id");
							 String Userid = GroupMembersobject.getString("UserId");
							 String Uname = GroupMembersobject.getString("Uname");
							 String touxiang = GroupMembersobject.getString("image");
								
							 ChatGroupMember member = new ChatGroupMember(id, Userid, Uname, touxiang);
							
							 ChatGroupMember.add(member);
							 
							 
						 }
						 allmembers=oldaddmembers+"]";
					} catch (JSONException e) {
						e.printStackTrace();
					}
					 

					 String id="";
					 String Userid="";
					 String Uname="";
					 String addtouxiang = "camera_default";
					
					 ChatGroupMember addmember=new ChatGroupMember(id, Userid, Uname, addtouxiang);
					 ChatGroupMember.add(addmember);
					 
					 if(mychatgronp_id.equals(creator_id)){
							String removetouxiang = "removecamera_default";
							
							ChatGroupMember removemember=new ChatGroupMember(id, Userid, Uname, removetouxiang);
							
							ChatGroupMember.add(removemember);
							// The count excludes both tiles. Example: 3 members plus 2 tiles is
							// size 5, so the title shows 3; with fewer than 3 entries it shows 1.
							sum=1;
							if(ChatGroupMember.size()>=3)
								sum=ChatGroupMember.size()-2;
							titlemes.setText("聊天信息("+sum+")");
					 }else{
						    // A non-creator has one tile, so 3 members plus 1 tile gives size 4
						    // and the title 3.
						    sum=1;
							if(ChatGroupMember.size()>=3)
								sum=ChatGroupMember.size()-1;
							titlemes.setText("聊天信息("+sum+")");
					 }
					
					qlmAdapter.notifyDataSetChanged();
            		 
            	 }
                break;

            case CHATGROUP_DELETE_MEMBERS:
            	
            	if(data != null){
            		 // "members" is a comma-separated list of user ids. Each id is matched to the
            		 // first grid entry with that user id, and unmatched ids are skipped.
            		 String res=data.getStringExtra("members");
            		 String[] removemember = res.split(",");
            		 int j;
            		 ArrayList<String> willremovepostion = new ArrayList<String>();
            		 System.out.println(ChatGroupMember.size());
            		 
            		 for(int i=0;i< removemember.length;i++){
            			 String nomember = removemember[i];
            			 for( j=0;j<ChatGroupMember.size();j++){
            				
            				 if(nomember.equals(ChatGroupMember.get(j).getUserid())){
            					
            					 willremovepostion.add(j+"");
            					 
            					 break;
            				 }
            					 
            			 }
            			 
            			 
            		 }
            		 
            		 // Each removal shifts later entries down by one, so the i-th recorded
            		 // position is reduced by i. Example: positions 1 and 3, recorded in that
            		 // order, remove index 1 and then index 2.
            		 for(int i=0;i<willremovepostion.size();i++){
            			 ChatGroupMember.remove(Integer.parseInt(willremovepostion.get(i))-i);
            		 }
            		
            		 try {
						// The same positions are applied to the member JSON array, whose order
						// matches the member entries of the grid.
						JSONArray jsonarry = new JSONArray(allmembers);
						for(int i=0;i<willremovepostion.size();i++){
							jsonarry.remove(Integer.parseInt(willremovepostion.get(i))-i);
						}
						allmembers=jsonarry.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
            		
					
					 // Counted as the creator's list with two trailing tiles: size minus 2, or 1
					 // when there are fewer than 3 entries.
					 sum=1;
					if(ChatGroupMember.size()>=3)
						sum=ChatGroupMember.size()-2;
					
					titlemes.setText("聊天信息("+sum+")");
					
					qlmAdapter.notifyDataSetChanged();
            	 
            	 }
                break;
        }
	}
	
	@Override
	protected void onResume() {
		// Returning from the talk screen opened by a member tile closes this screen instead of
		// showing it again.
		if(_StartTalk_On_GroupInfoCheck)
		   finish();

		super.onResume();
	}

	/**
	 * Unbinding is attempted on every finish. Any exception it throws is printed so that
	 * super.finish still runs.
	 */
	@Override
	public void finish() {
		 try {
			 bindservice.unbind();
	        }
	        catch(Exception e){
	            e.printStackTrace();
	        }
		
		super.finish();
	}
	
}
