/*
 * Lets a user search for other users by phone number or name and send them friend requests. A
 * search click puts key/value pairs in a buffer, copies them and posts them over HTTPS from a
 * worker thread with a bundled certificate and code 2. The reply arrives at ResultHandler on the
 * main thread, whose case 2 turns the JSON array into User2NewFriends rows and binds an adapter.
 * Each row's button posts a request with code 1, and case 1 handles that reply. On state 200 it
 * notifies the target through qpid and counts the request. The flags is_search and is_Accepting
 * allow only one search and one request in flight, and the count goes back to the caller when the
 * screen closes.
 */
package com.mitenia.quateRia;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.R;
import com.quateria.message.User2NewFriends;
import com.prisano.mitenia.activity.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brideno.HttpsUtils;
import brideno.ImageLoading;
import com.prisano.mitenia.util.ToastUtil;
import brideno.searchNewFriendAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qpidfunc.qpidsrv;

/**
 * Serves as the click listener for the back button, the search button and the input field, and as
 * the touch listener for the result list.
 */
public class AddNewFriends extends BaseActivity implements View.OnClickListener, View.OnTouchListener{
	private ImageLoading imageLoader;
	private EditText searchAddNewFirendInput = null;
	private ImageButton searchAddNewFriend = null;
	private ImageButton QuateRiaGoBack = null;
	
	private ListView searchNewFirendLists = null;
	private Handler ResultHandler = null;
	/**
	 * Set true when a row button starts a request; case 1 clears it after any reply, even one that
	 * fails to parse. While it is true, row clicks only show a toast.
	 */
	private boolean is_Accepting = false;
	/**
	 * Row index of the pending request. Only one request may be pending at a time.
	 */
	private int currentPos = -1;
	/**
	 * User of the pending request. The case 1 reply reads it to address the notification.
	 */
	private User2NewFriends pendingFriend = null;
	/**
	 * Counts requests answered with state 200; both exit paths return it as the "AddFriendCnt"
	 * extra.
	 */
	private int newFriendCnt = 0;
	
	/**
	 * Buffer of key/value pairs for the next post. Each click copies it for its worker thread and
	 * clears it at once on the main thread.
	 */
	private ArrayList<String[]> PostKeyValues = new ArrayList<String[]>();
	/**
	 * Holds the array parsed from the latest non-empty search reply.
	 */
	private JSONArray schFriends = null;
	
	/**
	 * Result code passed to setResult by both the back key and the back button.
	 */
	public static final int ADDNEW_FRIEND_RESAULTCODE = 101;
	/**
	 * Popup built on each click of the request-message view; touching it dismisses it and nulls
	 * this field.
	 */
	private PopupWindow RequestMessage = null;
	
	private searchNewFriendAdapter searchFriendResultAdapter = null;
	/**
	 * Shared by the handler, the adapter's row binding and the click listeners; it is created at
	 * the end of onCreate.
	 */
	private ArrayList<User2NewFriends> searchFriendResultList = null;
	private TextView loading_state;

	/**
	 * True from an accepted search click until case 2 finishes, so a second search click is
	 * ignored meanwhile.
	 */
	private boolean is_search = false;
	private String searchStr = null;
	private String UserID = null;
	private String UserName = "";
	private qpidsrv qpidAddFriend = new qpidsrv();
	public Handler HandlerForNetWorkImage = null;
	

	@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addnewfriends);
		
		// Both values come from the launching intent; with a null UserID, row buttons post
		// nothing.
		UserID = this.getIntent().getStringExtra("MyUserId");
		UserName = this.getIntent().getStringExtra("UserName");
		// Used by each row binding to load the portrait.
		imageLoader= new ImageLoading(this){};
		
		System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ 用户名是 ："+ UserName + "   $$$$$$$$$$$$$$$$$$$$$$$$$$$");
		
		searchAddNewFirendInput = (EditText)findViewById(R.id.searchAddNewFirendInput);
		searchAddNewFriend = (ImageButton)findViewById(R.id.searchAddNewFriend);
		QuateRiaGoBack = (ImageButton)findViewById(R.id.QuateRiaGoBack);
		loading_state = (TextView)findViewById( R.id.loading_state );
		
		
		searchNewFirendLists = (ListView)findViewById(R.id.searchNewFirendLists);
		// Touching the list hides the soft keyboard (see onTouch).
		searchNewFirendLists.setOnTouchListener(this);
		
		QuateRiaGoBack.setOnClickListener(this);
		searchAddNewFriend.setOnClickListener(this);
		// A click on the field clears its text and swaps the search button icon.
		searchAddNewFirendInput.setOnClickListener(this);
		
		searchAddNewFirendInput.addTextChangedListener( new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if( s.toString().length() < 0 )
					Toast.makeText(AddNewFriends.this , "输入的内容不能为空", Toast.LENGTH_LONG ).show();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		
		// Built with the no-argument constructor in onCreate, so it is tied to the main thread's
		// looper and handleMessage may touch views even though the posts run on worker threads.
		ResultHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				// Each message is expected to carry a "data" string; without one, trim throws
				// NullPointerException.
				String AddRequestIsSuccess = b.getString("data").trim();
				
				switch(msg.what){
					
					/**
					 来自于  searchNewFriendAdapter 里的请求添加为好友接口返回值.
					*/
					
					case 1:
						try {
							
							System.out.println("请求加好友返回状态：" + AddRequestIsSuccess );
		
							JSONObject Jstate = new JSONObject( AddRequestIsSuccess );
							
							// A reply without an int "state" throws JSONException, which is caught
							// below; is_Accepting is still cleared afterwards.
							switch( Jstate.getInt("state")){
									
								case 200:
									
										// Notifies the target user through the qpid service. It
										// reads pendingFriend, which stays valid even if the list
										// is replaced while the request is pending.
										qpidAddFriend.QuateRiaSendMessage("QUATERIA-" + pendingFriend.getUid(),
																		    "好友“" + UserName + "”请求你加为好友", 
																		    UserID, 
																		    pendingFriend.getUid(), 
																		    "1", "4", "");
					
										
										newFriendCnt++;
										
										System.out.println("##### (New FRIEND ADAPTER SETTING) ##### " + b.getString("data") + " <===========" );
										
									break;
									
								// State 201 shows a toast and leaves the count unchanged.
								case 201:
									ToastUtil.show(AddNewFriends.this, "你已向好友发送过请求或已经是好友");
									break;
									
								default:
									ToastUtil.show(AddNewFriends.this, "发送请求失败，请检查网络.");
									System.out.println("===== [发送请求失败  MYFRIEND ADAPTER SETTING out] ======> [" + AddRequestIsSuccess + "] <===========" );
									break;
									
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Releases the one-request lock whatever the reply was, so the next row
						// click can start a request.
						is_Accepting = false;
						break;
						
					// "IsEmpty" is the reply for no matches: the list is emptied and hidden, and
					// loading_state shows a message instead.
					case 2:  if( b.getString("data").equals("IsEmpty")){
									
									searchFriendResultList.clear();
									searchNewFirendLists.setVisibility(View.GONE);
									loading_state.setVisibility(View.VISIBLE);
									loading_state.setText( "没有找到关键字匹配的好友" );
									
								}else{
									try {
										searchFriendResultList.clear();
										// Any other reply must be a JSON array of objects, each
										// with string fields uid, sex, image, Name, LoginName,
										// PhoneNo, real_name, utype, status and RegDt.
										schFriends = new JSONArray(b.getString("data"));
										if(schFriends.length()>0){
											String Portrait = "";
											String uid = "";
											String Name = "";
											String LoginName = "";
											String PhoneNo = "";
											String real_name = "";
											
											int sex = -1;
											int utype = -1;
											int status = -1;
											
											String RegDt = "";
											searchFriendResultList.clear();
											// A missing key or a bad number stops the loop. Rows
											// added before it stay in the list, but the visibility
											// switch after the loop is skipped.
											for(int i=0; i<schFriends.length(); i++){
												JSONObject friend= (JSONObject) schFriends.get(i);
												uid = friend.getString("uid");
												// sex, utype and status arrive as strings and are
												// parsed to ints. A non-numeric value throws
												// NumberFormatException, which is caught below.
												sex = Integer.parseInt(friend.getString("sex"));
												Portrait = friend.getString("image");
												Name = friend.getString("Name");
												LoginName = friend.getString("LoginName");
												PhoneNo = friend.getString("PhoneNo");
												real_name = friend.getString("real_name");
												utype = Integer.parseInt(friend.getString("utype"));
												status = Integer.parseInt(friend.getString("status"));
												RegDt = friend.getString("RegDt");
												
												User2NewFriends MyFriend= new User2NewFriends(uid, sex, Portrait, 
																							  Name, LoginName, PhoneNo, 
																							  real_name, utype, status, RegDt);
												searchFriendResultList.add(MyFriend);

												System.out.println("searchFriendResultList=" +searchFriendResultList + "\nUserID=" + UserID );
												
												// A new adapter is built and set on every pass, so
												// after the loop the list view shows the one built
												// last, over the whole list.
												searchFriendResultAdapter = new searchNewFriendAdapter(AddNewFriends.this, searchFriendResultList, UserID, R.layout.frienditem) {
													
													@Override
													protected void initial(int position, View layout, ViewGroup parent) {
														Button addnewfriendBtn = (Button)layout.findViewById(R.id.FunctionNewfriendBtn);
														ImageView friendPortrait = (ImageView)layout.findViewById(R.id.friendPortrait);
														
														TextView friendPhoneNumber = (TextView)layout.findViewById(R.id.friendPhoneNumber);
														TextView friendDatetime = (TextView)layout.findViewById(R.id.friendDatetime);
														TextView friendName = (TextView)layout.findViewById(R.id.friendName);
														
														friendName.setText( searchFriendResultList.get(position).getName());
														friendPhoneNumber.setText(searchFriendResultList.get(position).getPhoneNo());
														
														// parse reads only a leading yyyy-MM-dd from RegDt,
														// so any time part after the day is dropped; a value
														// that does not start with such a date parses to
														// null.
														SimpleDateFormat dateformater = new SimpleDateFormat("yyyy-MM-dd");
														ParsePosition pos = new ParsePosition(0);
														Date strtodate = dateformater.parse(searchFriendResultList.get(position).getRegDt(), pos);
														friendDatetime.setText(dateformater.format(strtodate));
														
														String ImageURL  = searchFriendResultList.get(position).getPortrait().trim();
														String newImageURL = "";
														// An empty portrait or the literal text "null"
														// leaves the URL empty; any other value is appended
														// to the icon host's base path.
														if(!ImageURL.equals("null")&&!ImageURL.equals("")){
															newImageURL = "http://icons.app.example/" + ImageURL;
														}

														imageLoader.ishaveimage(friendPortrait, newImageURL, 0, 0, 1, 1);
														
														addnewfriendBtn.setOnClickListener(new View.OnClickListener() {
															@Override
															public void onClick(View view) {
																// The button's tag must hold the row index as an
																// Integer; a missing tag fails on unboxing.
																int pos = (Integer) view.getTag();
																User2NewFriends m = searchFriendResultList.get(pos);
																Button b = (Button)view;
																
																// Only the first click starts a request. currentPos
																// and pendingFriend record it, and the reply handler
																// reads pendingFriend.
																if( !is_Accepting ){
																	is_Accepting = true;
																	
																	currentPos = pos;
																	pendingFriend = m;
																	String[] action = new String[]{"ACTION","FRIEND_SEND_REQUEST"};
																	// Without a user id nothing is posted and the button
																	// keeps its label.
																	if(UserID!=null){
																		String[] UserId = new String[]{"UserId",UserID};
																		String[] FriendId = new String[]{"FriendId",m.getUid() + ""};
																		String[] Message = new String[]{"Message","你好,请加我！"};
																		
																		PostKeyValues.add(action);
																		PostKeyValues.add(UserId);
																		PostKeyValues.add(FriendId);
																		PostKeyValues.add(Message);
																		final ArrayList<String[]> sendKV = new ArrayList<String[]>(PostKeyValues);
																		PostKeyValues.clear();
																		
																		// The post runs off the main thread and opens the
																		// bundled certificate each time. Code 1 routes the
																		// reply to case 1 of ResultHandler.
																		new Thread(){
																			@Override
																			public void run() {			  

																				try {
																					InputStream crt_in = getAssets().open("mitenia.crt");
																					HttpsUtils.HttpsPost2ServerWithCrt( "https://www.app.example/userchat/search_friends.php", 
																																  crt_in,
																															      ResultHandler, 
																															      sendKV, 
																															      null, null, null, 1, null );
																				} catch (IOException e) {
																					e.printStackTrace();
																				}
																			}
																		}.start();
																		
																		// The button switches to a disabled waiting style at
																		// once, before any reply arrives.
																		b.setText("等待好友验证");
																		b.setEnabled( false );
																		b.setBackgroundColor( Color.parseColor("#00000000"));
																		b.setTextColor( Color.parseColor("#ff3a71fd"));
																		Toast.makeText(AddNewFriends.this, "正在向“"+m.getName()+"”的好友发送请求，请等待好友验证！", Toast.LENGTH_SHORT).show();
																	}else{
																		System.out.println("##=######+++From SearchFriendAdapter+++######>你还未登陆，本人ID为空！=======########++####+######");
																	}
																}else{
																	// While a request is pending, further clicks only
																	// name the row recorded in currentPos.
																	Toast.makeText(AddNewFriends.this, "正在向好友“"+searchFriendResultList.get(currentPos).getName() + "”发送请求,请等待..", Toast.LENGTH_SHORT).show();
																}
															}
												        });
													}
												};
	
												searchNewFirendLists.setAdapter(searchFriendResultAdapter);
												// Tapping a row body shows only the user's name in a
												// toast.
												searchNewFirendLists.setOnItemClickListener(new AdapterView.OnItemClickListener(){
											        @Override
											        public void onItemClick(AdapterView<?> adapter, View view, int adapterpos, long listpos) {
											        	Toast.makeText(AddNewFriends.this, "【" + searchFriendResultList.get(adapterpos).getName()+"】", Toast.LENGTH_LONG).show();
											        }
												});
											}
										}
										
										// Reached only when parsing finishes without an exception;
										// the list is shown even for an empty array.
										searchNewFirendLists.setVisibility(View.VISIBLE);
										loading_state.setVisibility(View.GONE);
										if (searchFriendResultAdapter != null) {
											searchFriendResultAdapter.notifyDataSetChanged();
										}
										
									} catch (JSONException e) {
										
										e.printStackTrace();
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									
								}
							// Reset after both branches and after a caught parse error, so the
							// next search click is accepted.
							is_search = false;
							break;
						}

			}
		};
		
		// Created before any click can start a post, so the handler always finds the list when a
		// reply arrives.
		searchFriendResultList = new ArrayList<User2NewFriends>();
	}
	

	
	/**
	 * The back key does the same as the back button: it returns the request count with
	 * ADDNEW_FRIEND_RESAULTCODE and finishes, and it consumes the event. Other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// 返回时把新加好友的数量带回上一层
			Intent retIntent = new Intent();
			retIntent.putExtra("AddFriendCnt", newFriendCnt);
			AddNewFriends.this.setResult(ADDNEW_FRIEND_RESAULTCODE, retIntent);
			AddNewFriends.this.finish();
			
			isReturn = true;
		}else
			isReturn= super.onKeyDown(keyCode, event);
		return isReturn;
	}

	@Override
	public void onClick(View v) {
		switch( v.getId()){
			case R.id.QuateRiaGoBack:
				Intent retIntent = new Intent();
				retIntent.putExtra("AddFriendCnt", newFriendCnt);
				AddNewFriends.this.setResult(ADDNEW_FRIEND_RESAULTCODE, retIntent);
				AddNewFriends.this.finish();
				break;
			// Clearing the field on click means each search starts from empty input.
			case R.id.searchAddNewFirendInput:
				searchAddNewFirendInput.setText("");
				searchAddNewFriend.setImageResource(R.drawable.search_true);
				break;
			case R.id.searchAddNewFriend:
				if(searchAddNewFirendInput.getText().toString().trim().length()>=0){
					// The loading message is set while kept hidden, and the list is shown at once.
					if( !is_search){
						loading_state.setVisibility(View.GONE);
						loading_state.setText("正在查找，请等待...");
						searchNewFirendLists.setVisibility(View.VISIBLE);
						is_search = true;
						searchStr = searchAddNewFirendInput.getText().toString().trim();
						// Blank input after trimming shows a toast and releases is_search without
						// posting.
						if(searchStr.equals("")){
							Toast.makeText(AddNewFriends.this, "搜索用户不能为空，请重新输入！", Toast.LENGTH_LONG).show();
							is_search = false;
						}else{

							String[] action = new String[]{"ACTION","SEARCH_NEW_FRIEND"};
							PostKeyValues.add(action);
							
							// Eleven digits starting with 1 count as a phone number. For example,
							// "10000000000" is sent as PhoneNumber, while "alice" or "1000" is
							// sent as name.
							Pattern p = Pattern.compile("^1[0-9]{10}$");
							searchStr = searchStr.trim();
							Matcher m = p.matcher(searchStr);
							
							if( m.matches() ){
								String[] phonenumber = new String[]{"PhoneNumber", searchStr};
								PostKeyValues.add(phonenumber);
							}else{
								String[] PostKeyValue = new String[]{"name",searchStr};
								PostKeyValues.add(PostKeyValue);
							}							
								
							// The worker thread gets its own copy, so clearing the buffer here
							// cannot affect the post.
							final ArrayList<String[]> sendKV = new ArrayList<String[]>(PostKeyValues);
							PostKeyValues.clear();
							new Thread( new Runnable(){
								@Override
								public void run() {

									try {
										InputStream crt_in = AddNewFriends.this.getAssets().open("mitenia.crt");
										
										HttpsUtils.HttpsPost2ServerWithCrt( "https://www.app.example/userchat/search_friends.php", 
																					  crt_in,
																				      ResultHandler, 
																				      sendKV, 
																				      null, null, null, 2, null);
										
									} catch (IOException e) {
										e.printStackTrace();
									}
								}}).start();
							}
							
							// The keyboard is hidden after every search click that passes the
							// in-progress check, whether or not anything was posted.
							InputMethodManager imm = (InputMethodManager)AddNewFriends.this.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.hideSoftInputFromWindow( AddNewFriends.this.getWindow().getDecorView().getWindowToken(), 0);
							}
						}					
					}else		
						Toast.makeText(this, "输入的内容不能为空"+searchAddNewFirendInput.getText().toString().trim().length(),Toast.LENGTH_SHORT ).show();
					break;
					
			// Shows a popup anchored right and top, with its y offset equal to the view's height
			// plus its screen top. For example, a view at y 200 with height 48 gives an offset of
			// 248, which puts the popup just below the view.
			case R.id.friendrequestmessage:
				View pop2menu_view= this.getLayoutInflater().inflate(R.layout.friendrequestmessage, null, false);
				int[] location = new int[2];  
				v.getLocationOnScreen(location);
				
				RequestMessage = new PopupWindow(pop2menu_view, ViewGroup.LayoutParams.WRAP_CONTENT, 
														   ViewGroup.LayoutParams.WRAP_CONTENT,
														   true);
		
				RequestMessage.showAtLocation(v, Gravity.RIGHT|Gravity.TOP, 0, v.getHeight() + location[1] );
				pop2menu_view.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// Any touch on the popup closes it. Returning false leaves the event
						// unconsumed.
						if(RequestMessage!=null && RequestMessage.isShowing()){
							RequestMessage.dismiss();
							RequestMessage = null;
						}
						return false;
					}
					
				});
				break;
		}
	}



	/**
	 * Hides the keyboard when the result list is touched. Returning false lets the list still
	 * scroll and handle clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
				case R.id.searchNewFirendLists:
					 InputMethodManager imm = (InputMethodManager)AddNewFriends.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					 if (imm != null) {
							imm.hideSoftInputFromWindow( AddNewFriends.this.getWindow().getDecorView().getWindowToken(), 0);
					 }	
					 break;
		}
		return false;
	}
	
}
