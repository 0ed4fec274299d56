/*
 * Shows the current user's stored system notices in a list and lets the user delete the ones they
 * select. onCreate reads the notices from a per-user file into dataList, gathers the distinct
 * sender ids and posts them in one HTTPS request on a background thread. The reply comes back
 * through the handler, which records sender names, fills in portraits, then starts and binds a
 * service and polls on a timer until its binder is available. Only then are the adapter, the
 * system-message counters and the click listeners set up. Deleting lowers the matching counters,
 * and both the counters and the remaining notices are written back to disk.
 */
package com.prisano.mitenia.jishi.activity;

import EldaLio.CustomTimer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.quateria.message.ChatMessage;
import com.quateria.message.ChatMessagesObj;
import com.quateria.message.QuateRiaSysMsg;
import com.quateria.message.QuateRiaSysMsgObj;
import com.quateria.service.BindServiceUserInfos;
import com.quateria.service.QuateRiaService;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.NotifyListAdapter;
import com.prisano.mitenia.deft.UserSharePerference;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays") public class NotifyList extends BaseActivity{
    
    private ImageView cleanNotify;
    private Button btnAllorDis,btnSure;
    private ListView notifyMessage;
	private ArrayList<QuateRiaSysMsg>quateRiaSysMsgs;
    /**
     * Sender uid to display name, filled from the server reply and passed to the adapter.
     */
    private HashMap<String,String> hashName;
    /**
     * dataList holds the notices shown in the list; al is scratch space for the notices chosen for
     * deletion in one confirm.
     */
    private ArrayList<ChatMessage> dataList, al;
    /**
     * List position to selected flag, shared with the adapter; cleared whenever delete mode
     * toggles or a deletion completes.
     */
    private HashMap<Integer,Boolean> hashmap;
    private QuateRiaService.binder binder;
    private String UserId,DataFile;
    private Handler handler;
	private TextView NoNotices,NoticeTitle;
    private LinearLayout deleteNotify;
	/**
	 * Request key/value pairs read by the background post; cleared and refilled before the request
	 * is built.
	 */
	private ArrayList<String[]>PostKeyValue=new ArrayList<String[]>();
	private UserSharePerference userInfo;
	private NotifyListAdapter notifyListAdapter;
	
	/**如果沒有绑定則用timer去延时*/
	private CustomTimer timer;
	/**
	 * Starts and binds the service that supplies the system-message counters; created only once
	 * the server reply arrives.
	 */
	private BindServiceUserInfos bindservice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_list);
        cleanNotify=(ImageView) findViewById(R.id.cleannotify);
        deleteNotify=(LinearLayout) findViewById(R.id.deletenotify);
        btnAllorDis=(Button) findViewById(R.id.btn_allordis);
        btnSure=(Button) findViewById(R.id.btn_sure);
        notifyMessage=(ListView) findViewById(R.id.notifymessage);
        NoticeTitle=(TextView) findViewById(R.id.NoticeTitle);
        NoNotices=(TextView) findViewById(R.id.NoNotices);
        
        userInfo=new UserSharePerference(this);
        dataList=new ArrayList<ChatMessage>();
        al=new ArrayList<ChatMessage>();
        hashmap=new HashMap<Integer, Boolean>();
        hashName=new HashMap<String, String>();
        
        UserId=userInfo.getStringInfo("uid");
		// Per-user file, e.g. <QuateRiaDataDir>/<uid>/DataChats/DataSysNotifyMsg. The same path is
		// used when saving after deletions.
		StringBuilder builder=new StringBuilder(String.valueOf(QuateRiaConfig.QuateRiaDataDir)).append("/").append(UserId).append("/DataChats/DataSysNotifyMsg");
		DataFile=builder.toString();
		// Reading fills dataList in place, so the size checks below reflect the stored notices.
		ChatMessagesObj chatMessagesObj=new ChatMessagesObj(dataList, UserId, null,DataFile);
		chatMessagesObj.readPullElementsByRoot();
		
		/**根据通知消息数显示提示或列表*/
		if(dataList.size()<=0)
		{
			NoNotices.setText("没有通知消息");
			NoNotices.setVisibility(View.VISIBLE);
			notifyMessage.setVisibility(View.GONE);
		}
		else 
		{
			NoNotices.setVisibility(View.GONE);
			notifyMessage.setVisibility(View.VISIBLE);
		}
		// The title count is taken from the list as loaded, before any reply or deletion.
		NoticeTitle.setText("通知消息("+dataList.size()+")");
        
    
		
        // Receives the reply posted from the background thread, so it can touch views and the
        // lists here. The reply is a JSON string under the key "data"; any parse or lookup error
        // is swallowed by the catch.
        handler=new Handler()
        {
        	@Override
        	public void handleMessage(Message msg)
        	{
        		super.handleMessage(msg);
        		try {
        			String res=msg.getData().getString("data");
					JSONObject reponse=new JSONObject(res);
					int state=Integer.parseInt(reponse.getString("state"));
					switch (msg.what) {
					case 0:
						switch (state) {
						case 200:
							/**取出json中的数据*/
							JSONArray dataArray=reponse.getJSONArray("AnonFriendsInfo");
							// Each returned friend's name is recorded and its image set on every
							// notice from that sender; e.g. two notices from uid 7 both get uid
							// 7's image.
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject json=dataArray.getJSONObject(i);
								String id=json.getString("uid");
								String image=json.getString("image");
								String name=json.getString("Name");
								hashName.put(id, name);
								for (int a = 0; a < dataList.size(); a++) {
									if (dataList.get(a).getSender().equals(id)) {
										dataList.get(a).setPotrait(image);
									}
								}
							}
							/**开启服务*/
							bindservice=new BindServiceUserInfos(NotifyList.this);
							bindservice.startService();
							bindservice.bind();
							// MyUITask repeats until the binder is non-null, then builds the
							// adapter, attaches the listeners and stops itself; initlisten must
							// come after the adapter exists because its listeners call it.
							timer=new CustomTimer(NotifyList.this) {
								@Override
								protected void MyUITask(Context mContext) {
									binder=bindservice.getBinder();
									if(binder!=null){
										System.out.println("服务已经绑定");
										quateRiaSysMsgs=binder.getQuateRiaSysMessages();
										notifyListAdapter=new NotifyListAdapter(UserId, NotifyList.this, dataList, quateRiaSysMsgs, hashmap, btnAllorDis,hashName);
										notifyMessage.setAdapter(notifyListAdapter);
										initlisten();
										timer.stopTask();
									}
								}
							};
							timer.startTask(0, 1000);
							break;

						default:
							break;
						}
					default:
						break;
					}
					
				} catch (Exception e) {
				}
        	}
        };

        /**收集不重复的发送者id*/
		ArrayList<String> sendersid=new ArrayList<String>();
        // Each sender is removed if already present and then appended, so the list ends ordered by
        // last occurrence: senders A, B, A give [B, A].
        for(int i=0;i<dataList.size();i++){
			for (Iterator iterator = sendersid.iterator(); iterator.hasNext();) {
				String senderid = (String) iterator.next();
				if(senderid.equals(dataList.get(i).getSender()))
				{
					iterator.remove();
				}
			}
	        sendersid.add(dataList.get(i).getSender());
        }
        
        String ids=null;
         // With no notices nothing is requested, so the handler never runs and the adapter and
         // listeners are not set up.
         if(sendersid.size()>0)
         {
            // Joins the ids with commas, e.g. [B, A] becomes "B,A".
            for (int i = 0; i < sendersid.size(); i++) {
            	if(i==0){
            		ids=sendersid.get(i);
            	}else{
            		ids+=","+sendersid.get(i);
            	}
            }
            
            
    		/**初始化请求参数*/
    		PostKeyValue.clear();
    		String[]ACTION={ "ACTION", "GET_ANONYMOUS_FRIEND_BY_BATCH"};
    		String anonFriendIds[] = { "anonFriendIds",ids};
    		PostKeyValue.add(ACTION);
    		PostKeyValue.add(anonFriendIds);
    		/**发送请求*/
    		new Thread()
    		{
				public void run() {
					try {
						// The certificate from assets is handed to the HTTPS helper together with
						// the handler that receives the reply.
						InputStream crt_in = getAssets().open("mitenia.crt");
						HttpsUtils.HttpsPost2ServerWithCrt("https://www.server.example/userchat/search_friends.php", crt_in,handler,PostKeyValue,null, null,null,0,null);
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
		}.start();
         }
    }
    
	/**
	 * 初始化各个监听事件
	 * */
	private void initlisten() {
		//删除监听
		cleanNotify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the delete panel; both branches clear the selection and reset the
				// select-all label, so each delete session starts empty.
				if(deleteNotify.getVisibility()==View.GONE)
				{
					//让hashmap清空
					hashmap.clear();
					cleanNotify.setImageResource(R.drawable.del_focused);
					deleteNotify.setVisibility(View.VISIBLE);
				}
				else {
					hashmap.clear();
					cleanNotify.setImageResource(R.drawable.del_unfocused);
					deleteNotify.setVisibility(View.GONE);
				}
				btnAllorDis.setText("全选");
				notifyListAdapter.changeshow();
				notifyListAdapter.notifyDataSetChanged();
			}
		});
		
		//确定删除
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**先把所选的数据赋值到ArrayList中*/
				al.clear();
				Iterator<Map.Entry<Integer, Boolean>> iter=hashmap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, Boolean> entry=iter.next();
					int postion=entry.getKey();
					boolean istrue=entry.getValue();
					if(istrue){
						al.add(dataList.get(postion));
					}
				}
				for (int i = 0; i < al.size(); i++) {
					// Only messages with isRead equal to 1 lower a counter. All counters live in
					// the first element of quateRiaSysMsgs, so that list must be non-empty here.
					if(al.get(i).getIsRead()==1){
						switch (al.get(i).getUtype()) {
						case 101:
							quateRiaSysMsgs.get(0).set_CNT_COMPLAINT(quateRiaSysMsgs.get(0).get_CNT_COMPLAINT()-1);
							break;
						case 102:
							quateRiaSysMsgs.get(0).set_CNT_APPEAL(quateRiaSysMsgs.get(0).get_CNT_APPEAL()-1);
							break;
						case 103:
							quateRiaSysMsgs.get(0).set_CNT_APPEAL_EXPIRE(quateRiaSysMsgs.get(0).get_CNT_APPEAL_EXPIRE()-1);
							break;
						case 104:
							quateRiaSysMsgs.get(0).set_CNT_DEMAND(quateRiaSysMsgs.get(0).get_CNT_DEMAND()-1);
							break;
						case 105:
							quateRiaSysMsgs.get(0).set_CNT_DEL_DATA(quateRiaSysMsgs.get(0).get_CNT_DEL_DATA()-1);
							break;
						case 106:
							quateRiaSysMsgs.get(0).set_CNT_DEL_QUESTION(quateRiaSysMsgs.get(0).get_CNT_DEL_QUESTION()-1);
							break;
						case 107:
							quateRiaSysMsgs.get(0).set_CNT_DEL_ANSWER(quateRiaSysMsgs.get(0).get_CNT_DEL_ANSWER()-1);
							break;
						case 108:
							quateRiaSysMsgs.get(0).set_CNT_USER_DISABLE(quateRiaSysMsgs.get(0).get_CNT_USER_DISABLE()-1);
							break;
						case 109:
							quateRiaSysMsgs.get(0).set_CNT_USER_ENABLE(quateRiaSysMsgs.get(0).get_CNT_USER_ENABLE()-1);
							break;
						case 110:
							quateRiaSysMsgs.get(0).set_CNT_MODULE_DISABLE(quateRiaSysMsgs.get(0).get_CNT_MODULE_DISABLE()-1);
							break;
						case 111:
							quateRiaSysMsgs.get(0).set_CNT_MODULE_ENABLE(quateRiaSysMsgs.get(0).get_CNT_MODULE_ENABLE()-1);
							break;
						case 112:
							quateRiaSysMsgs.get(0).set_CNT_PAY2SELLER(quateRiaSysMsgs.get(0).get_CNT_PAY2SELLER()-1);
							break;
						case 113:
							quateRiaSysMsgs.get(0).set_CNT_REFUND(quateRiaSysMsgs.get(0).get_CNT_REFUND()-1);
							break;
						case 114:
							quateRiaSysMsgs.get(0).set_CNT_WITHDRAW(quateRiaSysMsgs.get(0).get_CNT_WITHDRAW()-1);
							break;
						case 115:
							quateRiaSysMsgs.get(0).set_CNT_COMMENT(quateRiaSysMsgs.get(0).get_CNT_COMMENT()-1);
							break;
						case 116:
							quateRiaSysMsgs.get(0).set_CNT_ADD_QUESTION(quateRiaSysMsgs.get(0).get_CNT_ADD_QUESTION()-1);
							break;
						case 117:
							quateRiaSysMsgs.get(0).set_CNT_ADD_ANSWER(quateRiaSysMsgs.get(0).get_CNT_ADD_ANSWER()-1);
						
							break;
						case 118:
							quateRiaSysMsgs.get(0).set_CNT_OPEN_WEB(quateRiaSysMsgs.get(0).get_CNT_OPEN_WEB()-1);
							break;
						default:
							break;
						}
						// Keeps the total from going below zero: a total of 0 stays 0 instead of
						// becoming -1.
						if((quateRiaSysMsgs.get(0).get_CNT_TOTAL_NOTICE()-1)>=0)
						{
							quateRiaSysMsgs.get(0).set_CNT_TOTAL_NOTICE(quateRiaSysMsgs.get(0).get_CNT_TOTAL_NOTICE()-1);
						}else if((quateRiaSysMsgs.get(0).get_CNT_TOTAL_NOTICE()-1)<0)
						{
							quateRiaSysMsgs.get(0).set_CNT_TOTAL_NOTICE(0);
						}
						// Saves the counters and the notice file for each read notice; the notice
						// is not yet removed from dataList here, so the file written now still
						// holds it until the save after the loop.
						SavaSetting();
					}
					// Removes by object, so the entry is found whatever its current index.
					dataList.remove((al.get(i)));
				}
				//hashmap清空
				hashmap.clear();
				// Writes the reduced list back to the same per-user file read in onCreate.
				ChatMessagesObj chatMessagesObj=new ChatMessagesObj(dataList,userInfo.getStringInfo("uid"), null,DataFile);
				chatMessagesObj.domSaveFlushToXmlDataFile();
				// The title count is refreshed from the reduced list, and delete mode is closed.
				NoticeTitle.setText("通知消息("+dataList.size()+")");
				cleanNotify.setImageResource(R.drawable.del_unfocused);
				deleteNotify.setVisibility(View.GONE);
				notifyListAdapter.changeshow();
				notifyListAdapter.notifyDataSetChanged();
			}
		});
		
		//全选/全不选
		btnAllorDis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果集合长度和数据集合的长度不同
			   if(hashmap.size()!=dataList.size())
			   {
				   //清空集合
				   hashmap.clear();
				   for (int i = 0; i < dataList.size(); i++) {
					  hashmap.put(i, true);
				   }
				   btnAllorDis.setText("取消");
				   notifyListAdapter.notifyDataSetChanged();
			   }
			   else{
				   hashmap.clear();
				   btnAllorDis.setText("全选");
				   notifyListAdapter.notifyDataSetChanged();
			   }
			}
		});
	}
	
	
	/**
	 * Writes the counter objects and the current notice list to disk; synchronized on the
	 * activity.
	 */
	protected  synchronized void SavaSetting() {	
		QuateRiaSysMsgObj quateRiaSysMsgObj=new QuateRiaSysMsgObj(quateRiaSysMsgs,UserId, null);
		quateRiaSysMsgObj.getXmlfetch().domSaveFlushToXmlDataFile(true);
		ChatMessagesObj chatMessagesObj=new ChatMessagesObj(dataList,UserId, null,DataFile);
		chatMessagesObj.domSaveFlushToXmlDataFile();
	}
	
	
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public void onBackPressed() {
		// finish here only delegates to the base class; super.onBackPressed runs afterwards as
		// well.
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}
}
