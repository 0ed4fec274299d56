/*
 * Lets a user search chat groups by name and ask to join one. A search click posts the keyword
 * over HTTPS on a worker thread. The reply reaches SchChatGpHandler on the main thread, which
 * turns the GroupInfo array into ChatGroup rows shown through a list adapter. A join click on a
 * row opens a verification panel, and Send posts the join request, whose reply goes to
 * ResultHandler; on success the row's button shows waiting and a message goes to the group creator
 * through qpidsrv. The flags is_search and is_Accepting stop a second search or join from starting
 * while one is pending, and leaving returns the count of accepted requests as AddFriendCnt.
 */
package com.mitenia.quateRia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.R;
import com.quateria.message.ChatGroup;
import com.prisano.mitenia.activity.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import brideno.CopyNewObject;
import brideno.HttpsUtils;
import brideno.ImageLoading;
import com.prisano.mitenia.util.ToastUtil;
import brideno.searchChatGroupAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qpidfunc.qpidsrv;

/**
 * The activity is its own click listener for the back button, the search box and the search
 * button, and its own touch listener for the result list.
 */
public class AddSearchChatGroup extends BaseActivity implements OnClickListener,OnTouchListener{
	/**
	 * 搜索输入框
	 */
	private EditText searchChatGroupInput = null;
	/**
	 * 搜索按钮
	 */
	private ImageButton searchChatGroup = null;
	/**
	 * 返回
	 */
	private ImageButton QuateRiaGoBack = null;
	/**
	 * 列表信息
	 */
	private ListView searchChatGroupLists = null;
	/**
	 * 显示搜索
	 */
	private Handler SchChatGpHandler = null;
	/**
	 * 显示结果
	 */
	private Handler ResultHandler = null;
	/**
	 * 按钮事件锁
	 */
	private boolean is_Accepting = false;
	/**
	 * 记录点击条目
	 */
	private int currentPos = -1;
	/**
	 * 记录发送入群请求的群组
	 */
	private ChatGroup pendingGroup = null;
	/**
	 * 返回新加好友数据
	 */
	public static final int ADDNEW_FRIEND_RESAULTCODE = 101;
	/**
	 * 添加朋友请求发送数量
	 */
	private int newFriendCnt = 0;
	/**
	 * 显示加载信息
	 */
	private TextView loading_state;
	/**
	 * 系统参数
	 */
	private ArrayList<String[]> PostKeyValues = new ArrayList<String[]>(); 
	/**
	 * 群组对象
	 */
	private JSONArray schGroups = null;
	/**
	 * 信息内容显示
	 */
	private PopupWindow RequestMessage = null;
	/**
	 * 各条目适配
	 */
	private searchChatGroupAdapter schChatGroupAdapter = null;
	/**
	 * 搜索到的群组
	 */
	private ArrayList<ChatGroup> schGPRlsList = null;
	/**
	 * 正在搜索
	 */
	private boolean is_search = false;
	/**
	 * 搜索内容
	 */
	private String searchStr = null;
	/**
	 * 用户ID
	 */
	private String UserID = null;
	/**
	 * 我的名字
	 */
	private String UserName = "";
	/**
	 * 申请框
	 */
	private LinearLayout VerfifyLayout;
	/**
	 * 申请验证信息
	 */
	private EditText VerifiyMsgEdit;
	/**
	 * 发送申请信息
	 */
	private Button SendVerifyMsg;
	/**
	 * 取消申请
	 */
	private Button CancelVerifyMsg;
	
	
	/**
	 * 当前按钮
	 */
	private Button CurrentButn;
	
	public Handler HandlerForNetWorkImage = null;
	
	/**
	 * Used only after the server accepts a join request, to send the verification text to the
	 * group creator as a follow-up message.
	 */
	private qpidsrv qpidAddFriend = new qpidsrv();
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, because Android rejects
		// requestWindowFeature once content has been set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addsearchchatgroup);
		// Both values come from the starting Intent; UserID is sent with every request and
		// UserName pre-fills the verification text as "我是" plus the name.
		UserID = getIntent().getStringExtra("MyUserId");
		UserName = getIntent().getStringExtra("UserName");
		searchChatGroupInput =(EditText)findViewById(R.id.searchChatGroupInput);
		searchChatGroup = (ImageButton)findViewById(R.id.searchChatGroup);
		QuateRiaGoBack = (ImageButton)findViewById(R.id.QuateRiaGoBack);
		loading_state = (TextView)findViewById(R.id.loading_state);
		VerfifyLayout = (LinearLayout)findViewById(R.id.VerfifyLayout);
		SendVerifyMsg = (Button)findViewById(R.id.SendVerifyMsg);
		VerifiyMsgEdit = (EditText)findViewById(R.id.VerifiyMsgEdit);
		CancelVerifyMsg = (Button)findViewById(R.id.CancelVerifyMsg);
		searchChatGroupLists =(ListView) findViewById(R.id.searchChatGroupLists);
		
		// Touching the list only hides the keyboard; onTouch returns false, so scrolling and item
		// clicks still work.
		searchChatGroupLists.setOnTouchListener(this);
		QuateRiaGoBack.setOnClickListener(this);
		searchChatGroup.setOnClickListener(this);
		searchChatGroupInput.setOnClickListener(this); // 搜索栏输入事情
		searchChatGroupInput.addTextChangedListener(new TextWatcher() { // 文字改变检测
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {  
						if (s.toString().length() < 0) {
							Toast.makeText(AddSearchChatGroup.this,
									"输入的内容不能为空", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		// Runs on the main thread, so it may change views; it receives the reply to the join
		// request sent by SendVerifyMsg.
		ResultHandler = new Handler() { // 显示结果
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The reply is read from the "data" string in the message bundle and trimmed
				// before JSON parsing.
				String res = msg.getData().getString("data").trim();
				System.out.println("######## 申请加入群聊="+res);
				try {
					switch (msg.what) { // 判断返回结果来源
					case 1:
						JSONObject Result = new JSONObject(res);
						// The server's state code chooses the outcome: 200 accepted, 201 already a
						// member or already requested, and anything else is shown as a network
						// failure.
						int state = Result.getInt("state");
						switch (state) {
						case 200:
							is_Accepting = false;
							/* 开始更变状态 */
							CurrentButn.setEnabled(false);
							// CurrentButn is the button clicked in the row, so only that row shows
							// waiting, without rebuilding the list.
							CurrentButn.setText("等待验证"); 
							CurrentButn.setTextColor(Color.parseColor("#fffca000"));
							CurrentButn.setBackgroundColor(Color.parseColor("#00000000"));
							String verifyMsg = VerifiyMsgEdit.getText().toString().trim();
							if(verifyMsg.length()<=0){
								verifyMsg = "";
							}
							// This reads pendingGroup, which stays valid even if a new search
							// replaced schGPRlsList while the request was in flight.
							qpidAddFriend.QuateRiaSendMessage("QUATERIA-"+pendingGroup.getCreator(),verifyMsg, UserID,pendingGroup.getCreator(), "1", "4","");							                        	
							// Counts accepted requests; the total is returned to the caller as
							// AddFriendCnt when the screen closes.
							newFriendCnt++;
							break; 
						case 201:
							ToastUtil.show(AddSearchChatGroup.this, "你已在群或已发送入群请求");
							break;
						default:
							ToastUtil.show(AddSearchChatGroup.this, "发送请求失败，请检查网络.");
							System.out
									.println("===== [发送请求失败  MYFRIEND ADAPTER SETTING out] ======> ["
											+ res + "] <===========");

							break;
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The join lock is released on every reply with what 1, including failures and
				// JSON errors, so the user can try again.
				is_Accepting = false;
			}
		}; 
		
		
		// One list instance is kept for the whole activity; the adapter and its click handlers
		// read it by position, so it is cleared and refilled rather than replaced.
		schGPRlsList = new ArrayList<ChatGroup>();
		SchChatGpHandler = new Handler() { // 显示搜索
			/**
			 * 显示结果
			 */
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The same "data" key as ResultHandler; a null or empty reply skips parsing but
				// still resets is_search below.
				String res = msg.getData().getString("data"); // JSON 返回值
				try {
					switch (msg.what) { // 判断返回结果来源
					case 1:
						if(res!=null&& !res.equals("")){
							/******* 请求数据 *********/
							JSONObject JSchGroup = new JSONObject(res);
							int state = JSchGroup.getInt("state");
							// Cleared before the state is checked, so a 201 reply also empties the
							// rows behind the "not found" message.
							schGPRlsList.clear();
							switch (state) { // 根据返回结果来源判断状态数据
							case 200: // 请求数据
								String GpInfos = JSchGroup.getString("GroupInfo");
								// GroupInfo is read as a string and parsed again, so the server
								// sends the group array as JSON text inside the object.
								schGroups = new JSONArray(GpInfos);
								if(schGroups.length()>0){
									schGPRlsList.clear();
									for(int i=0;i<schGroups.length();i++){
										// Each entry must have all seven keys; a missing key
										// throws JSONException, which ends the loop with only the
										// rows parsed so far.
										JSONObject JTmpGp = (JSONObject)schGroups.get(i);
										String Gid = JTmpGp.getString("gid");              
										String Creator = JTmpGp.getString("creator_id");  
										String Gname = JTmpGp.getString("gname"); 
										String Gdespt = JTmpGp.getString("gdespt"); 
										String Potrait = JTmpGp.getString("image");              
										int Mcount = JTmpGp.getInt("mcount");        
										String dt = JTmpGp.getString("dt");
										ChatGroup Group = new ChatGroup(Gid,Creator,Gname,Gdespt,Potrait,Mcount,dt);
										schGPRlsList.add(Group);
										// The adapter is built again on each loop pass over the
										// same list, so after the loop the last one is set on the
										// list and shows every row.
										schChatGroupAdapter = new searchChatGroupAdapter(AddSearchChatGroup.this,schGPRlsList,UserID,R.layout.chatgroup_item){
											@Override
											protected void initial(final int position, View layout,ViewGroup parent){
												Button Request2GPBtn = (Button)layout.findViewById(R.id.Request2GPBtn);
												// The row position is stored on the button, so the
												// shared click code can recover which group was
												// chosen through currentPos.
												Request2GPBtn.setTag(position);
												ImageView GPPotrait = (ImageView)layout.findViewById(R.id.GPPotrait);
												TextView friendPhoneNumber = (TextView)layout.findViewById(R.id.friendPhoneNumber);
												TextView GPCreateDt = (TextView)layout.findViewById(R.id.GPCreateDt);
												TextView ChatGPName = (TextView)layout.findViewById(R.id.ChatGPName);
												/***************基本信息显示********************/
												if(schGPRlsList.get(position).getGname().length()>15){
													ChatGPName.setText("["+schGPRlsList.get(position).getMcount()+"人] "+schGPRlsList.get(position).getGname().substring(0, 15)+"..");
												}else{
													ChatGPName.setText("["+schGPRlsList.get(position).getMcount()+"人] "+schGPRlsList.get(position).getGname());
												}
												friendPhoneNumber.setText("群ID:"+ schGPRlsList.get(position).getGid());
												SimpleDateFormat dateformater = new SimpleDateFormat(
														"yyyy-MM-dd", Locale.CHINESE);
												// A new ParsePosition is needed for each parse. On a
												// malformed dt, parse returns null, and the date is
												// then left blank.
												ParsePosition pos = new ParsePosition(0);
												Date strtodate = dateformater
														.parse(schGPRlsList.get(position).getDt(), pos);
												GPCreateDt.setText(strtodate != null ? dateformater.format(strtodate) : "");
												/****************头像显示************************/
												String portraitUrl = schGPRlsList.get(position).getPotrait().trim(); 
												String ImageURL = "";
						    					// The server may send the text "null" or an empty
						    					// string for a missing picture; both give an empty
						    					// URL, and any other value is appended to a fixed
						    					// icon host.
						    					if(portraitUrl.equals("null") || portraitUrl.equals("")){
						    							ImageURL = "";
						    					}else{
						    							ImageURL = "http://icons.chatapp.example/"+portraitUrl;
						    					}
												new ImageLoading(AddSearchChatGroup.this).ishaveimage(GPPotrait, ImageURL ,0, 0, 1, 1);
												/********** 设置状态 ***********/
												/**
												 * 按钮状态设置
												 * 1.加入
												 * 2.等待验证
												 */
												int state = schGPRlsList.get(position).getState();
												// State 1 shows an enabled join button and state 2 a
												// disabled waiting label; each bind resets the
												// reused row view from the model, so recycled rows
												// do not keep another row's look.
												switch(state){
												case 1:
													Request2GPBtn.setText("加入");
													Request2GPBtn.setTextColor(Color.parseColor("#ffffffff"));
													Request2GPBtn.setBackgroundResource(R.drawable.quateria_btn_selector);
													Request2GPBtn.setEnabled(true);
													break;
												case 2:
													Request2GPBtn.setEnabled(false);
													Request2GPBtn.setText("等待验证");
													Request2GPBtn.setTextColor(Color.parseColor("#fffca000"));
													Request2GPBtn.setBackgroundColor(Color.parseColor("#00000000"));													
													break;													
												}
												
												Request2GPBtn.setOnClickListener(new OnClickListener(){
													@Override
													public void onClick(View v) {
													/****************按钮锁屏*****************/
														if(!is_Accepting){
															// The lock is taken here and released only by Cancel
															// or by ResultHandler, so a second row cannot start
															// a request while the panel is open or a reply is
															// pending.
															is_Accepting = true;
															CurrentButn = (Button)v;
															// currentPos is what Send and Cancel use to find the
															// group, so it must be set before the panel is
															// shown.
															currentPos = (Integer)v.getTag();
															VerifiyMsgEdit.setText("我是"+UserName);
															VerfifyLayout.setVisibility(View.VISIBLE);
															// The row is marked as waiting before the server
															// answers; a cancelled dialog sets the model back
															// to state 1.
															schGPRlsList.get(position).setState(2);
										                        	
														}
													}
												});
											}
										};
										// Item clicks only show the group name in a Toast; joining
										// is done only through the row button.
										searchChatGroupLists.setAdapter(schChatGroupAdapter);
										searchChatGroupLists.setOnItemClickListener(new OnItemClickListener() { // 各项点击事件处理
											@Override
											public void onItemClick(
													AdapterView<?> adapter,
													View view, int adapterpos,
													long listpos) {
												Toast.makeText(AddSearchChatGroup.this,"【"+schGPRlsList.get(adapterpos).getGname()+"】",Toast.LENGTH_LONG).show();  
											}
										});
									}
								}
								// The list is shown and the loading text hidden even when the
								// array is empty.
								searchChatGroupLists.setVisibility(View.VISIBLE);
								loading_state.setVisibility(View.GONE);
								// If the first search returns 200 with an empty array,
								// schChatGroupAdapter is still null here.
								if(schChatGroupAdapter!=null){
								   schChatGroupAdapter.notifyDataSetChanged();	
								}
								break;	
							// For 201 the list is hidden and the loading text becomes the "not
							// found" hint.
							case 201:// 没有找到群组
								searchChatGroupLists.setVisibility(View.GONE);
								loading_state.setVisibility(View.VISIBLE);
								loading_state.setText("  提示，没有找到相关群组！\n请重新在搜索栏输入关键字");
								if(schChatGroupAdapter!=null){
								   schChatGroupAdapter.notifyDataSetChanged();	
								}
								break;															
							}
						}
						// Releases the search lock after a reply with what 1 is handled, so the
						// next search click is accepted.
						is_search = false;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					is_search = false;
				}
			}
		};	
		// Sends the join request for the group at currentPos with the text from the panel.
		SendVerifyMsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				/**
				 * 发送数据，发送后等待返回
				 */
				String VerifyMsgStr = VerifiyMsgEdit.getText().toString().trim();
				if(VerifyMsgStr.length() <=0){
					VerifyMsgStr = "";
				}
				// A new list is built for each request, so nothing from an earlier request is sent
				// again.
				ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
				String[] action = { "ACTION", "AnonRequest2ChatGroup" };
				// The group is saved in pendingGroup before the thread starts, so ResultHandler
				// does not have to look it up by position later.
				pendingGroup = schGPRlsList.get(currentPos);
				String[] Gid = { "Gid", schGPRlsList.get(currentPos).getGid()+"" };
				String[] Create_ID = { "Create_ID", schGPRlsList.get(currentPos).getCreator()+"" };
				String[] FriendId = { "FriendId", UserID };
				String[] FriName = { "FriName", UserName };
				String[] VerifyMsg = { "VerifyMsg", VerifyMsgStr };
				PostKeyValue.add(action);
				PostKeyValue.add(FriendId);
				PostKeyValue.add(Gid);
				PostKeyValue.add(Create_ID);
				PostKeyValue.add(VerifyMsg);
				PostKeyValue.add(FriName);
				try {
					// The certificate stream is opened on the main thread and used by the worker
					// thread; if opening fails, no request is sent but the panel still closes.
					InputStream crt_in = getAssets().open("mitenia.crt");
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The network call runs off the main thread; its reply comes back
							// through ResultHandler.
							HttpsUtils.HttpsPost2ServerWithCrt(
									"https://www.chatapp.example/userchat/search_friends.php", crt_in,
									ResultHandler, PostKeyValue, null, null, null, 1,
									null);
						}
					}).start();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The panel closes as soon as the request is started; is_Accepting stays set until
				// the reply arrives.
				VerfifyLayout.setVisibility(View.GONE);
			}
		});
		// Only here does the panel close without a reply being awaited.
		CancelVerifyMsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Cancel releases the request lock without contacting the server and undoes the
				// state 2 already set on the row.
				schGPRlsList.get(currentPos).setState(1);
				is_Accepting = false;
				VerifiyMsgEdit.setText("");
				VerfifyLayout.setVisibility(View.GONE);	
			}
		});
	}
	
	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the same result as the on-screen back button, so the caller gets the
		// request count either way.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent retIntent = new Intent();
			// The result code is always 101 with the count, even when the count is 0.
			retIntent.putExtra("AddFriendCnt", newFriendCnt);
			this.setResult(ADDNEW_FRIEND_RESAULTCODE, retIntent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same result as the Back key: code 101 with AddFriendCnt, then the activity closes.
		case R.id.QuateRiaGoBack: {
			Intent retIntent = new Intent();
			retIntent.putExtra("AddFriendCnt", newFriendCnt);
			this.setResult(ADDNEW_FRIEND_RESAULTCODE, retIntent);
			this.finish();
			break;
		}
		// A tap on the search box clears it and changes the search button's icon.
		case R.id.searchChatGroupInput:
			searchChatGroupInput.setText("");
			searchChatGroup.setImageResource(R.drawable.search_true);
			break;
		case R.id.searchChatGroup:
			if (searchChatGroupInput.getText().toString().trim().length() >= 0) {
				// The search lock stops a second request while one is pending; it is released by
				// SchChatGpHandler or by the empty-input branch below.
				if(!is_search){
					is_search = true;
						loading_state.setVisibility(View.GONE);
						loading_state.setText("正在查找，请等待...");
						searchChatGroupLists.setVisibility(View.VISIBLE);
						searchStr = searchChatGroupInput.getText().toString().trim();
					    // An empty keyword sends no request and releases the lock at once.
					    if(!searchStr.equals("")){	
							/*****************系统参数**************/
							String action[] = { "ACTION", "SEARCH_CHATGROUP" };
							String uid[] = {"UserId",UserID};
							// PostKeyValues is a field shared with the worker thread, which clears
							// it once its request has been sent.
							PostKeyValues.add(action);
							PostKeyValues.add(uid);
							String GroupName[] = { "GroupName",searchStr};
							PostKeyValues.add(GroupName);
							// The request runs on a new thread; SchChatGpHandler gets the reply on
							// the main thread.
							new Thread(new Runnable() {

								@Override
								public void run() {
									/*****************系统参数**************/
									ArrayList<String[]> KV = new ArrayList<String[]>(); 
									try {
										// The request is sent with the object from
										// CopyNewObject.cloneobject, and the field is cleared
										// afterward so the next search does not add three more
										// pairs to the old ones.
										KV  = (ArrayList<String[]>) new CopyNewObject().cloneobject(PostKeyValues);
										InputStream crt_in = getAssets().open("mitenia.crt");
										HttpsUtils
												.HttpsPost2ServerWithCrt(
														"https://www.chatapp.example/userchat/search_friends.php",
														crt_in, SchChatGpHandler,KV, null,
														null, null, 1, null);
									} catch (CloneNotSupportedException | IOException e) {
										e.printStackTrace();
									}
									PostKeyValues.clear();
								}
							}).start();
						} else {
							Toast.makeText(this, "搜索用户不能为空，请重新输入！", Toast.LENGTH_LONG)
									.show();
							is_search = false;
						}
						// The keyboard is hidden whether or not a request was sent.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(getWindow()
									.getDecorView().getWindowToken(), 0);
						}		
					}
				}else {
					Toast.makeText(
							this,
							"输入的内容不能为空"
									+ searchChatGroupInput.getText().toString().trim().length(),
							Toast.LENGTH_SHORT).show();

				}
			break;
		

		// Opens a pop-up under the clicked view, placed at the view's screen y plus its height.
		case R.id.friendrequestmessage: {
			View pop2menu_view = getLayoutInflater().inflate(
					R.layout.friendrequestmessage, null, false);
			int[] location = new int[2];
			v.getLocationOnScreen(location);

			RequestMessage = new PopupWindow(pop2menu_view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			RequestMessage.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 0,
					v.getHeight() + location[1]);
			// Any touch in the pop-up closes it and clears the field; returning false lets the
			// touch go on to the pop-up's own views.
			pop2menu_view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (RequestMessage != null && RequestMessage.isShowing()) {
						RequestMessage.dismiss();
						RequestMessage = null;
					}
					return false;
				}
			});
			break;
		}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the result list is handled; every touch returns false, so it is never consumed.
		switch (v.getId()) {
		case R.id.searchChatGroupLists:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindow()
						.getDecorView().getWindowToken(), 0);
			}		
			break;
		}
		return false;
	}
/**
 * 移动抽象类
 *
 */
	abstract class onTranslateListener implements OnClickListener {

		/**
		 * The view to move and its target offsets, as fractions of the view's own size.
		 */
		private View TranslateView;
		private float destX;
		private float destY;

		public onTranslateListener(View translateView, float x, float y) {
			TranslateView = translateView;
			destX = x;
			destY = y;
		}

		protected void doAnimation() {
			AnimationSet animationSet = new AnimationSet(true);
			// Offsets are relative to the view itself: destX of 1.0 moves it right by one view
			// width, and 0 keeps that axis still.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, destX, Animation.RELATIVE_TO_SELF,
					destY);

			// The move lasts 1000 ms; with no fill-after set, the view goes back to its first
			// place when the animation ends.
			translateAnimation.setDuration(1000);
			animationSet.addAnimation(translateAnimation);
			TranslateView.startAnimation(animationSet);
		}

		@Override
		public abstract void onClick(View v);
	}
	
	
	
	
}
