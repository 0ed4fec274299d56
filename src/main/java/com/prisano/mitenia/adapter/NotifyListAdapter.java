/*
 * Binds notices stored as ChatMessage objects to rows showing sender name, portrait, time, text
 * and a red unread dot, and shares mutable state with its caller: the message list, the
 * QuateRiaSysMsg list whose first element holds the unread counts, the position-to-selection map
 * and the select-all button. Each bind builds a fresh row and picks its click handlers by the
 * checkbox flag, so the two modes never mix on one row. In normal mode a tap reads the notice's
 * type code and semicolon-separated content to choose a counter and a target screen, then persists
 * through SavaSetting.
 */
package com.prisano.mitenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaConfig;
import com.mitenia.quateRia.QuateRiaTalk;
import com.mitenia.wxapi.WXEntryActivity;
import com.quateria.message.ChatMessage;
import com.quateria.message.ChatMessagesObj;
import com.quateria.message.QuateRiaSysMsg;
import com.quateria.message.QuateRiaSysMsgObj;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.jishi.activity.AppealActivity;
import com.prisano.mitenia.jishi.activity.NewCheckIncomActivity;
import com.prisano.mitenia.jishi.activity.ShowQuestionDetailActivity;
import com.prisano.mitenia.jishi.activity.Video_Data_ShowActivity;

import java.util.ArrayList;
import java.util.HashMap;

import brideno.ImageLoading;

/**
 * Lists chat-based system notices. Tapping a notice marks it read, lowers the matching unread
 * counter in the first QuateRiaSysMsg and saves both lists to disk. In checkbox mode a tap toggles
 * selection instead.
 */
public class NotifyListAdapter extends BaseAdapter {
	private boolean isshowcheckbox=false;
	private ArrayList<ChatMessage> dataList=null; 
	private ArrayList<QuateRiaSysMsg> quateRiaSysMsgs=null;
	private Context mContext=null; 
	/**
	 * Owned by the caller: a position maps to true while selected and is removed when unselected,
	 * so its size is the number of selected rows.
	 */
	private HashMap<Integer,Boolean> hashmap=null;
	private HashMap<String,String> hashName=null;
	private Button btnAllorDis;
	private DisplayMetrics dm;
	private UserSharePerference userinfos;
	private String UserId=null;
	private String DataFile=null;
 
	/**
	 * The context must be an Activity, since it is cast to one to read the display metrics.
	 */
	public NotifyListAdapter(String UserId,Context c, ArrayList<ChatMessage> dataList, ArrayList<QuateRiaSysMsg> quateRiaSysMsgs,
			HashMap<Integer,Boolean>hashmap,Button btnAllorDis,HashMap<String,String> hashName) { 
		this.mContext = c;
		this.dataList = dataList; 
		this.quateRiaSysMsgs=quateRiaSysMsgs;
		this.hashmap=hashmap;
		this.hashName=hashName;
		this.btnAllorDis=btnAllorDis;
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		userinfos = new UserSharePerference(c); 
		this.UserId=UserId;
		
		// The message file that SavaSetting rewrites, under the configured data directory, the
		// user id and DataChats.
		DataFile=QuateRiaConfig.QuateRiaDataDir+
				"/"+UserId+
				"/DataChats/DataSysNotifyMsg";
	} 
	
	/**
	 * getView reads the flag only while binding, so rows show or hide checkboxes and swap click
	 * handlers only after the caller refreshes the list.
	 */
	public void changeshow(){
		if(isshowcheckbox){
			isshowcheckbox=false;
		}else{
			isshowcheckbox=true;
		}
	}
	
	@Override
	public int getCount() { 
		return dataList.size(); 
	}
	@Override
	public Object getItem(int position) { 
		return dataList.get(position);
	}
	@Override
	public long getItemId(int position) { 
		return 0;
	}
	  
	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) { 
		// A new row is inflated on every call and any recycled convertView is dropped, so each
		// bind starts with no listeners or checkbox state left from another position.
		final ViewHolder holder = new ViewHolder();
		convertView=null;
		convertView=LayoutInflater.from(mContext).inflate(R.layout.notify_list_item, parent,false);
		
			holder.time= (TextView) convertView.findViewById(R.id.time);
			holder.RedPoint_notifyitem= (TextView) convertView.findViewById(R.id.RedPoint_notifyitem);
			holder.content= (TextView) convertView.findViewById(R.id.content);
			holder.name= (TextView) convertView.findViewById(R.id.name);
			holder.checkbox= (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.image= (ImageView) convertView.findViewById(R.id.image); 
 
		  
		convertView.setTag(holder);
		
		final String senderid=dataList.get(postion).getSender();		
		holder.name.setText(hashName.get(senderid));	
		String mUserPotrait="";
		// A portrait path that is null, empty or the text "null" leaves the address empty for
		// ImageLoading.
		if(dataList.get(postion).getPotrait()!=null
				&&
				!dataList.get(postion).getPotrait().equals("null")
				&&
				!dataList.get(postion).getPotrait().equals("")){
				mUserPotrait = "http://icons.app-host.example/"+dataList.get(postion).getPotrait();
		}
		ImageLoading imageLoading=new ImageLoading(mContext);
		imageLoading.ishaveimage(holder.image, mUserPotrait, 0, 0, 1, 1);
		
		// The last part is the visible text and the first part becomes the numeric id on tap; for
		// "42;Your data was removed" the row shows "Your data was removed" and the id is 42, while
		// content without a semicolon uses its single part for both.
		final String [] contentParts=dataList.get(postion).getContent().split(";");
		 
		holder.time.setText(dataList.get(postion).getDatetime());
		holder.content.setText(contentParts[contentParts.length-1]);
		
		// Values of 1 or less keep the red dot; a tap sets the value to 2, which hides it.
		if(dataList.get(postion).getIsRead()>1){
			holder.RedPoint_notifyitem.setVisibility(android.view.View.INVISIBLE);
		}else{
			holder.RedPoint_notifyitem.setVisibility(android.view.View.VISIBLE);
		}
		
		if(isshowcheckbox){
			holder.checkbox.setVisibility(android.view.View.VISIBLE); 
			if(hashmap.get(postion)!=null&&hashmap.get(postion)){
				holder.checkbox.setChecked(true); 
			}else{
				holder.checkbox.setChecked(false);
			}
			// A row tap does not toggle the CheckBox, so this flips the box by hand and records
			// only the checked state in hashmap.
			convertView.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {  
					if(hashmap.get(postion)!=null){
						hashmap.remove(postion);
					}  
				   if(holder.checkbox.isChecked()){
					   holder.checkbox.setChecked(false);
				   }else{
					   holder.checkbox.setChecked(true);
					   hashmap.put(postion, true);
				      } 
				   // The first label is set once every row is selected, the second otherwise; with
				   // three notices and two selected, checking the third makes both sizes 3.
				   if(hashmap.size()==dataList.size()){//如果全部选中 
					   btnAllorDis.setText("\u53d6\u6d88"); 
				   }else{
					   btnAllorDis.setText("\u5168\u9009"); 
				   } 
				}
			});
			// A tap on the CheckBox itself has already toggled it before this listener runs, so it
			// only reads isChecked to update hashmap.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {   
				@Override
				public void onClick(View v) {  
					if(hashmap.get(postion)!=null){
						hashmap.remove(postion); 
					} 
				   if(holder.checkbox.isChecked()){
					   hashmap.put(postion, true);
				      }
				   if(hashmap.size()==dataList.size()){//如果全部选中 
					   btnAllorDis.setText("\u53d6\u6d88"); 
				   }else{
					   btnAllorDis.setText("\u5168\u9009"); 
				   } 
				}
			});
		}else{
			holder.checkbox.setVisibility(android.view.View.INVISIBLE);
			// Tapping the portrait opens a QuateRiaTalk conversation with the sender, passing the
			// sender and user ids plus two extras set to "yes".
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,QuateRiaTalk.class);
					intent.putExtra("AnonymousId",senderid);
					intent.putExtra("MyUserId",UserId);
					intent.putExtra("AnonymousTalk","yes");
					intent.putExtra("QuateRiaEmbed","yes");
					mContext.startActivity(intent);
				}
			});
		// In normal mode a tap opens the target for this notice type and, on the first read,
		// decrements that type's counter.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				int id;
				try {
					// A non-numeric first part gives id 0, which skips every navigation below that
					// needs id > 0 while the counters are still updated.
					id=Integer.parseInt(contentParts[0]);
				} catch (Exception e) {
					e.printStackTrace();
					id=0;
				}
				final int utype=dataList.get(postion).getUtype();
				// Read before isRead is set to 2 at the end, so only the first tap on a notice
				// with isRead exactly 1 lowers counters; later taps only navigate.
				final boolean firstRead=dataList.get(postion).getIsRead()==1;
				// Codes 101 to 117 each lower one counter; 102, 104, 112 and 115 to 117 also open
				// a screen when the id is positive, and 104 and 115 both open
				// Video_Data_ShowActivity with a URL built from the id and two values stored for
				// the user.
				switch (utype) {
					case 101: 
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_COMPLAINT(quateRiaSysMsgs.get(0).get_CNT_COMPLAINT()-1); 
						break;
					case 102: 
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_APPEAL(quateRiaSysMsgs.get(0).get_CNT_APPEAL()-1); 
						if(id>0){
							Intent appealIntent=new Intent(mContext,AppealActivity.class);
							appealIntent.putExtra("cp_id", contentParts[0]);
							mContext.startActivity(appealIntent);
						}
						break;
					case 103:   
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_APPEAL_EXPIRE(quateRiaSysMsgs.get(0).get_CNT_APPEAL_EXPIRE()-1); 
						break;
					case 104:  
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_DEMAND(quateRiaSysMsgs.get(0).get_CNT_DEMAND()-1);
						if(id>0){
							Intent commentIntent=new Intent(mContext,Video_Data_ShowActivity.class); 
							commentIntent.putExtra("url", new Mitenia_Url(mContext).getUrl_show_data(Integer.parseInt(String.valueOf(contentParts[0])),
									userinfos.getStringInfo("rsaid"),userinfos.getStringInfo("CEMUNGSESSION")));
							mContext.startActivity(commentIntent);
						}
						break;
					case 105: 
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_DEL_DATA(quateRiaSysMsgs.get(0).get_CNT_DEL_DATA()-1); 
						break;
					case 106: 
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_DEL_QUESTION(quateRiaSysMsgs.get(0).get_CNT_DEL_QUESTION()-1); 
						break;
					case 107: 
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_DEL_ANSWER(quateRiaSysMsgs.get(0).get_CNT_DEL_ANSWER()-1); 
						break;
					case 108: 
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_USER_DISABLE(quateRiaSysMsgs.get(0).get_CNT_USER_DISABLE()-1); 
						break;
					case 109: 
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_USER_ENABLE(quateRiaSysMsgs.get(0).get_CNT_USER_ENABLE()-1); 
						break;
					case 110: 
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_MODULE_DISABLE(quateRiaSysMsgs.get(0).get_CNT_MODULE_DISABLE()-1); 
						break;
					case 111: 
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_MODULE_ENABLE(quateRiaSysMsgs.get(0).get_CNT_MODULE_ENABLE()-1); 
						break;
					case 112:  
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_PAY2SELLER(quateRiaSysMsgs.get(0).get_CNT_PAY2SELLER()-1);
						if(id>0){
							Intent withdraw=new Intent(mContext,NewCheckIncomActivity.class); 
							mContext.startActivity(withdraw);
						}
						break;
					case 113:  
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_REFUND(quateRiaSysMsgs.get(0).get_CNT_REFUND()-1);
						break;
					case 114: 
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_WITHDRAW(quateRiaSysMsgs.get(0).get_CNT_WITHDRAW()-1); 
						break;
					case 115:  
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_COMMENT(quateRiaSysMsgs.get(0).get_CNT_COMMENT()-1);
						if(id>0){
							Intent commentIntent=new Intent(mContext,Video_Data_ShowActivity.class); 
							commentIntent.putExtra("url", new Mitenia_Url(mContext).getUrl_show_data(Integer.parseInt(String.valueOf(contentParts[0])),
									userinfos.getStringInfo("rsaid"),userinfos.getStringInfo("CEMUNGSESSION")));
							mContext.startActivity(commentIntent);
						} 
						break;
					case 116:    
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_ADD_QUESTION(quateRiaSysMsgs.get(0).get_CNT_ADD_QUESTION()-1);
						if(id>0){
							Intent questioner=new Intent(mContext,ShowQuestionDetailActivity.class);
							questioner.putExtra("qt_id", contentParts[0]);
							mContext.startActivity(questioner);
						}
						break;
					case 117:    
						if(firstRead) quateRiaSysMsgs.get(0).set_CNT_ADD_ANSWER(quateRiaSysMsgs.get(0).get_CNT_ADD_ANSWER()-1);
						if(id>0){
							Intent answer=new Intent(mContext,ShowQuestionDetailActivity.class);
							answer.putExtra("qt_id", contentParts[0]);
							answer.putExtra("from","myqt_list");
							mContext.startActivity(answer);
						}
						break;
					// Code 118 lowers no per-type counter and opens WXEntryActivity whatever the
					// id, passing the first part as id and the second as url.
					case 118:
						Intent rechangeIntent=new Intent(mContext,WXEntryActivity.class);
						rechangeIntent.putExtra("from", 118);
						rechangeIntent.putExtra("id", contentParts[0]);
						rechangeIntent.putExtra("url", contentParts[1]);
						mContext.startActivity(rechangeIntent); 
						break;
					default:
						break;
				}
				
				// The total drops by one only on a first read while it is at least 1, and is reset
				// to 0 when already 0 or below: total 3 on a first read becomes 2, total 0 stays
				// 0, total 3 on a repeat tap stays 3.
				if((dataList.get(postion).getIsRead()==1) && (quateRiaSysMsgs.get(0).get_CNT_TOTAL_NOTICE()-1>=0)){
					quateRiaSysMsgs.get(0).set_CNT_TOTAL_NOTICE(quateRiaSysMsgs.get(0).get_CNT_TOTAL_NOTICE()-1);
				}else if(quateRiaSysMsgs.get(0).get_CNT_TOTAL_NOTICE()-1<0){
					quateRiaSysMsgs.get(0).set_CNT_TOTAL_NOTICE(0);
				}
				holder.RedPoint_notifyitem.setVisibility(android.view.View.INVISIBLE);

				// Set before saving, so the written file records the notice as read.
				dataList.get(postion).setIsRead(2);
				SavaSetting();
			}
		}); 
	}
		return convertView;
	}
 
	
	/**
	 * Writes the counter list through QuateRiaSysMsgObj, then the whole message list to DataFile;
	 * synchronized so two saves on this adapter never interleave, and it runs on the thread of the
	 * tap handler.
	 */
	protected synchronized void SavaSetting(){

		/**把MengQSysMsg数据保存到硬盘*/ 
		 new QuateRiaSysMsgObj (quateRiaSysMsgs,UserId,null).getXmlfetch().domSaveFlushToXmlDataFile(true);
		 /**把ChatMessages数据保存到硬盘*/  
		 ChatMessagesObj chatMessagesObj=new ChatMessagesObj(dataList,UserId,null,DataFile);
		 chatMessagesObj.domSaveFlushToXmlDataFile();//将集合里面的数据更新到本地文件中 
	}
	
	private class ViewHolder{  
		private TextView time,name,content,RedPoint_notifyitem; 
		private ImageView image;
		private CheckBox checkbox;
	} 
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			Bundle bundle=msg.getData();
			bundle.getString("data");
		}
	};
}
