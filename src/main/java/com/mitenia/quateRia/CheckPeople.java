/*
 * Shows another user's profile, fetched over HTTPS, and lets the current user send a friend
 * request, delete the friend, or wipe the local chat media and history with them. onCreate starts
 * and binds the info service, then a timer waits for its binder before posting the profile lookup.
 * Every server call runs on a worker thread that hands its reply to the shared handler, tagged 0
 * for the lookup, 1 for a request and 2 for a delete. The handler fills the views, decides from
 * the binder's friend list whether the main button deletes or requests, and updates and saves the
 * binder's friend and chat lists. finish is overridden so that leaving through it unbinds the
 * service.
 */
package com.mitenia.quateRia;

import EldaLio.CustomTimer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitenia.R;
import com.quateria.message.ChatMessage;
import com.quateria.message.User2Friends;
import com.quateria.message.User2FriendsObj;
import com.quateria.message.UsersChatLists;
import com.quateria.message.UsersChatListsObj;
import com.quateria.service.BindServiceUserInfos;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.util.CheckUtil;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import brideno.HttpsUtils;
import brideno.ImageLoading;

import org.json.JSONObject;

import qpidfunc.qpidsrv;

public class CheckPeople extends BaseActivity{
	private TextView LoadingInfo;
	private ImageView imageview,checkpeople_black;
	private TextView nameview,bornview,phoneview,introductionview,cleantalkmess,sexview;
	private ScrollView SVUserInfos;
	/**
	 * Form fields for the lookup and for the friend request; each clears and refills it before
	 * posting, while the delete builds its own list.
	 */
	private ArrayList<String[]> PostKeyValue;
	/**
	 * friendid starts as the intent extra and is replaced by the uid in the lookup reply, so later
	 * requests and deletes use the server's id.
	 */
	private String myuid,friendid;
	private Handler handler;
	private BindServiceUserInfos bindservice;
	private Button truebutton;
	/**
	 * Filled when the lookup reply arrives and used in the notification text after a request or
	 * delete.
	 */
	private String myname;
	private qpidsrv qpidSrv;
	/**
	 * Null until the timer sees the bound service; the handler and the clean action read the
	 * friend and chat lists through it.
	 */
	private QuateRiaService.binder binder;
	/**
	 * Set true only when the looked-up uid is in the binder's friend book; it switches the main
	 * button from sending a request to deleting.
	 */
	private boolean isfriend = false;
	private ArrayList<User2Friends> UserBookLists;
	private InputStream crt_in;
	private LoadingDialog progresDialog;
	private CustomTimer timer;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quateria_checkpeople);
		PostKeyValue = new ArrayList<String[]>();
		imageview = (ImageView) findViewById(R.id.image);
		nameview = (TextView) findViewById(R.id.name);
		bornview = (TextView) findViewById(R.id.born);
		phoneview = (TextView) findViewById(R.id.phonenumber);
		introductionview = (TextView) findViewById(R.id.introduction);
		sexview  = (TextView) findViewById(R.id.sex);
		cleantalkmess = (TextView) findViewById(R.id.cleantalkmess);
		LoadingInfo = (TextView) findViewById(R.id.LoadingInfo);
		SVUserInfos = (ScrollView) findViewById(R.id.SVUserInfos);
		truebutton  = (Button) findViewById(R.id.truebutton);
		checkpeople_black = (ImageView) findViewById(R.id.checkpeople_black);
		Intent intent = getIntent();
		friendid = intent.getStringExtra("FriendId");
		myuid = intent.getStringExtra("MyUserId");
		// Sends the notifications to the friend after a request or delete succeeds.
		qpidSrv = new qpidsrv(); 
		
		myhandler();
		intelisten();
		// The service is started and bound here, but its binder is only read later by polling,
		// which is why the timer exists.
		bindservice = new BindServiceUserInfos(CheckPeople.this);
		bindservice.startService();
		bindservice.bind();
		
		try {
			crt_in = getAssets().open("mitenia.crt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Poll until the service binder is available, then request the friend's base info once
		timer = new CustomTimer(CheckPeople.this) {
			@Override
			protected void MyUITask(Context context) {
				// The assignment inside the test keeps the binder in the field for the handler and
				// click listeners.
				if ((binder = bindservice.getBinder()) != null) {
					PostKeyValue.clear();
					String[] ACTION = new String[]{"ACTION", "GET_FRIEND_BASEINFO"};
					String[] UserId = new String[]{"FriendId", friendid};
					PostKeyValue.add(ACTION);
					PostKeyValue.add(UserId);
					
					new Thread() {
						public void run() {
							try {
								InputStream crt_in = getAssets().open("mitenia.crt");
								// The 0 passed here matches case 0 of the handler's msg.what
								// switch, which fills the profile.
								HttpsUtils.HttpsPost2ServerWithCrt("https://www.app-server.example/userchat/search_friends.php", crt_in, handler, PostKeyValue,
										null, null, null, 0, null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
					// Stopping after the first successful tick keeps later ticks from posting the
					// lookup again.
					timer.stopTask();
				}
			}
		};
		timer.startTask(0, 500);
	}
	
	private void intelisten(){
		checkpeople_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		truebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A confirmed friend is deleted without a prompt; anyone else gets the request
				// dialog.
				if(isfriend == true){
					new Thread(new Runnable() {
						@Override
						public void run() {
							ArrayList<String[]> PostKeyValueForDel = new ArrayList<String[]>();
							String[] ACTION = new String[]{"ACTION","FRIEND_DELETE_MYFRIEND"};
							String[] UserId = new String[]{"UserId",myuid};
							String[] FriendId = new String[]{"FriendId",friendid};
							
							PostKeyValueForDel.add(ACTION);
							PostKeyValueForDel.add(UserId);
							PostKeyValueForDel.add(FriendId);
							
							try {
								InputStream crt_in = getAssets().open("mitenia.crt");
								// Tag 2 routes the reply to handler case 2, which drops the friend
								// from the local lists and notifies them.
								HttpsUtils.HttpsPost2ServerWithCrt("https://www.app-server.example/userchat/search_friends.php", crt_in, handler, PostKeyValueForDel,
										null, null, null, 2, null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}else{
					showdialog();
				}
			}
		});
		// Delete cached media of the chat messages and the stored chat history with this friend
		cleantalkmess.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Does nothing until the binder is bound and has a message list.
				if(binder!=null && binder.getUserChatMessageList()!=null){
					
					ArrayList<ChatMessage> al = binder.getUserChatMessageList();
					progresDialog = new LoadingDialog(CheckPeople.this, CheckPeople.this);
					
					// Only message types 2, 3 and 4 carry cached files; other types are skipped.
					for(int i=0;i<al.size();i++){
						int type = al.get(i).getMsgType();
						switch(type){
							case 2:
								// For content "img/a.jpg", path becomes CacheImageDir +
								// "img/a.jpg" and the file deleted is CacheImageDir + "a.jpg",
								// because only the part after the last slash is kept.
								String path = QuateRiaConfig.CacheImageDir + al.get(i).getContent();
								String imagesaveName = QuateRiaConfig.CacheImageDir+path.substring(path.lastIndexOf("/")+1,path.length());
								File imageFile = new File(imagesaveName);
								if(imageFile.exists()){
									imageFile.delete();
								}
								break;
							case 3:
								// Voice content holds the audio URL before the first semicolon;
								// its base name is looked up in CacheVideoDir.
								String audioFileName = al.get(i).getContent().split(";")[0];
								String LocalVoiceName = QuateRiaConfig.CacheVideoDir+audioFileName.substring(audioFileName.lastIndexOf("/")+1,audioFileName.length());
								File audioFile = new File(LocalVoiceName);
								if(audioFile.exists()){
									audioFile.delete();
								}
								break;
							case 4:
								String UrlFiles = al.get(i).getContent();
								// Video content is "picture;video": the picture's base name is
								// deleted from CacheImageDir and the video's from CacheVideoDir.
								String[] filearr = UrlFiles.split(";");
								String VideoPicName = QuateRiaConfig.CacheImageDir + filearr[0];
								String videosaveName = QuateRiaConfig.CacheImageDir+VideoPicName.substring(VideoPicName.lastIndexOf("/")+1,VideoPicName.length());
								File videopicFile = new File(videosaveName);
								if(videopicFile.exists()){
									videopicFile.delete();
								}
								String videoPath = filearr[1];
								String VideoName = QuateRiaConfig.CacheVideoDir+videoPath.substring(videoPath.lastIndexOf("/")+1,videoPath.length());
								File videoFile = new File(VideoName);
								if(videoFile.exists()){
									videoFile.delete();
								}
								break;
						}
 					}
					// Empties the list the binder returned, so the in-memory messages go along
					// with the files.
					al.clear();
					// Stored history is kept per user and per friend under
					// QuateRiaDataDir/<myuid>/DataChats/<friendid>.
					String messPath = QuateRiaConfig.QuateRiaDataDir + "/" + myuid + "/DataChats/" + friendid;
					File messFile = new File(messPath);
					if(messFile.exists()){
						messFile.delete();
					}
					// The dialog is created before the loop and closed here after both the files
					// and the history file are gone.
					progresDialog.hide();
					progresDialog.dismiss();
					ToastUtil.show(CheckPeople.this , "清除完成");
				}
			}
		});
		
	}
	
	private void showdialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.checkpeople_test_dialog, null);
		dialog.setView(view);
		// The dialog's own truebutton shadows the activity's field inside this method.
		final Dialog showdialog = dialog.show();
		final EditText edtext = (EditText) view.findViewById(R.id.testmes);
		Button falsebutton = (Button) view.findViewById(R.id.falsebutton);
		Button truebutton = (Button) view.findViewById(R.id.truebutton);
		
		falsebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showdialog.dismiss();
			}
		});
		
		truebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				PostKeyValue.clear();
				System.out.println("uid = " + myuid + "  Fid=" + friendid);
				// The typed text goes to the server as the Message field of the friend request.
				String textmes = edtext.getText().toString();
				String[] ACTION = new String[]{"ACTION","FRIEND_SEND_REQUEST"};
				String[] UserId = new String[]{"UserId",myuid};
				String[] FriendId = new String[]{"FriendId",friendid};
				String[] Message = new String[]{"Message",textmes};
				PostKeyValue.add(ACTION);
				PostKeyValue.add(UserId);
				PostKeyValue.add(FriendId);
				PostKeyValue.add(Message);
				
				new Thread() {
					public void run() {
						try {
							InputStream crt_in = getAssets().open("mitenia.crt");
							// Tag 1 sends the reply to handler case 1; the dialog is dismissed
							// right away without waiting for it.
							HttpsUtils.HttpsPost2ServerWithCrt("https://www.app-server.example/userchat/search_friends.php", crt_in, handler, PostKeyValue,
									null,null,null,1,null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
				showdialog.dismiss();
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private void myhandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The reply body arrives as a JSON string under "data"; any parse error or
				// exception in the branches is caught at the end and the message is dropped.
				String data = msg.getData().getString("data"); 
				try {
					JSONObject res = new JSONObject(data); 
					int state = res.getInt("state");
					int what  = msg.what;
					switch(what){
						case 0:
							switch(state){
								case 200:
									// On state 200 the members object supplies the profile shown
									// and the values copied into the cached lists.
									JSONObject member = res.getJSONObject("members");
									String image = member.getString("image");
									String name = member.getString("Name");
									// The current user's own name, for the notification text sent
									// after a friend request or delete.
									myname = binder.getUserInfo().getName();
									String uid = member.getString("uid");
									String sex = member.getString("sex");
									String born = member.getString("born");
									String LoginName = member.getString("LoginName");
									String introduction = member.getString("introduction");
									
									// Later deletes and requests use this uid.
									friendid = uid;
									String imagepath = "http://icons.app-server.example/"+image;
									new ImageLoading(CheckPeople.this).ishaveimage(imageview, imagepath, 200, 200, 1, 1);
									nameview.setText(name);
									// The server can send the literal text "null" for an unset
									// birth date, which is shown as empty; the introduction is
									// treated the same way.
									if(born==null||born.equals("null")){
										born = "";
									}
									bornview.setText(born);
									phoneview.setText(CheckUtil.getPhone(LoginName));
									if(introduction==null||introduction.equals("null")){
										introduction = "";
									}
									introductionview.setText(introduction);
									// A sex value of "1" shows the male sign; every other value
									// shows the female sign.
									if(sex.equals("1")){
										sexview.setText("♂");
									}else{
										sexview.setText("♀");
									}
									SVUserInfos.setVisibility(View.VISIBLE);
									LoadingInfo.setVisibility(View.GONE);
									
									if(binder!=null){
										
										UserBookLists = binder.getUserBookLists();
										
										// The loop stops at the first entry whose id matches,
										// after flipping isfriend and relabelling the button to
										// delete.
										for(int i=0;i<UserBookLists.size();i++){
											
											if(UserBookLists.get(i).getUserId().equals(uid)){
												
												isfriend = true;
												truebutton.setText("删除好友");
												break;
											}
										}
										// Chat entries are keyed "USER" + uid, while friend book
										// entries are keyed by the bare uid.
										if(binder.getMapUsersChatList().get("USER" + uid)!=null){
											UsersChatLists _chatUser = binder.getMapUsersChatList().get("USER" + uid);
											_chatUser.setPotrait(image);
											_chatUser.setLoginName(LoginName);
											_chatUser.setName(name);
										}
										if(binder.getMapUserBookLists().get(uid)!=null){
											User2Friends _User = binder.getMapUserBookLists().get(uid);
											_User.setName(name);
											_User.setLoginName(LoginName);
											_User.setPotrait(image);
											// Integer.parseInt throws on a non-numeric sex value,
											// which skips the saves below.
											_User.setSex(Integer.parseInt(sex));
										}
										
										// Writes the edited friend book and chat list back through
										// their XML helpers so the refreshed names and portraits
										// persist.
										new User2FriendsObj(binder.getUserBookLists(),binder.getMapUserBookLists(),myuid,null).getXmlfetch().domSaveFlushToXmlDataFile(true);
										new UsersChatListsObj(binder.getUsersChatList(),binder.getMapUsersChatList(),myuid,null).getXmlfetch().domSaveFlushToXmlDataFile(true);
										
										System.out.println("==================刷新 读取信息====================");
									}
									break;
									
								default:
									// Any state other than 200 shows a network error text and
									// closes the screen.
									LoadingInfo.setVisibility(View.VISIBLE);
									LoadingInfo.setText("用户信息加载失败，请查看网络!");
									finish();
									break;
							}
							break;
						case 1:
							switch(state){
								case 200:
									// State 200 means the request was stored; the friend is told
									// through a message on the "QUATERIA-" + friendid queue.
									qpidSrv.QuateRiaSendMessage(
											"QUATERIA-"+friendid, "好友“"+myname+"”请求你加为好友", myuid,
											friendid,"1","4","");
									ToastUtil.show(CheckPeople.this, "已向好友发送请求");
									
									finish();
									break;
								// State 201 only shows a toast and keeps the screen open, unlike
								// 200.
								case 201:
									ToastUtil.show(CheckPeople.this, "添加请求成功");
									break;
								default:
									ToastUtil.show(CheckPeople.this, "添加请求失败");
									break;
							}
							break;
						case 2:
							// Removes the friend from both chat structures with the same "USER"
							// key used in case 0; the state field is not read here.
							UsersChatLists chatUser = binder.getMapUsersChatList().get("USER" + friendid);
							if(chatUser!=null){
								binder.getUsersChatList().remove(chatUser);
								binder.getMapUsersChatList().remove("USER" + friendid);
							}
							if(binder.getMapUserBookLists()!=null){
								User2Friends bookUser = binder.getMapUserBookLists().get(friendid);
								// If friendid has no book entry, bookUser is null and remove(null)
								// just returns false.
								binder.getUserBookLists().remove(bookUser);
								binder.getMapUserBookLists().remove(friendid);
							}
							// Saves both edited lists before telling the friend they were removed.
							new UsersChatListsObj(binder.getUsersChatList(),binder.getMapUsersChatList(),myuid,null).getXmlfetch().domSaveFlushToXmlDataFile(true);
							new User2FriendsObj(binder.getUserBookLists(),binder.getMapUserBookLists(),myuid,null).getXmlfetch().domSaveFlushToXmlDataFile(true);
							
							qpidSrv.QuateRiaSendMessage("QUATERIA-"+friendid,
									 "好友“"+myname+"”将你移出通讯录", myuid, friendid,
									 "1","8","");
							break;
					}
				} catch (Exception e) {
					
				}
			}
		};
	}
	
	/**
	 * Unbinds the service before the activity closes, whether the back image, a failed lookup or a
	 * sent request triggers it.
	 */
	public void finish(){
		bindservice.unbind();
		super.finish();
	}
	
}
