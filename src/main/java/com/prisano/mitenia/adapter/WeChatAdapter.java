/*
 * Binds a list of answers or shared posts to list rows and sends like and adopt requests for a row
 * to the server. getView fills each recycled row through a ViewHolder and tags its like, adopt and
 * chat views with one Bundle holding the row position, question id, answer id and holder, which
 * onClick reads back. Like and adopt posts run on a new thread. Their replies go through a
 * per-click replyHandler made on onClick's thread, which stores the clicked holder and position in
 * mybundle and mposition and then passes the message to handler. handler updates that holder and
 * the list items and calls notifyDataSetChanged.
 */
package com.prisano.mitenia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.quateRia.QuateRiaTalk;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.AnswerUserInfo;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import brideno.HttpsUtils;
import brideno.ImageLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAdapter extends BaseAdapter implements View.OnClickListener
{
	private Context mContext;
	private List<AnswerUserInfo> mList;
	/**
	 * Holder of the row whose reply is being handled; replyHandler sets it right before calling
	 * handler, and only handler reads it.
	 */
	private ViewHolder mybundle;
	private String sessionID;
	private String aw_u_id;
	/**
	 * A value of 2 hides the adopt button while qt_state is 0.
	 */
	private int mcomfrom;
	private String mqt_id;
	private String adopt_aw_id;
	/**
	 * 0 means no answer is adopted yet and 1 means one is; handler sets it to 1 after a successful
	 * adopt. Any other value leaves the adopt button as the recycled row last had it.
	 */
	private int qt_state;
	private UserSharePerference myuserinfo;

	private int mposition;
	/**
	 * Time of the last accepted like click in milliseconds; it starts at 0, so the first click
	 * always passes the 2000 ms check. It is shared by all rows, so a like on one row blocks likes
	 * on every row for two seconds.
	 */
	private long firstclick;
	
	private long firstclick_adopt;
	
	private InputStream crt_in;
	/**
	 * Leaves mqt_id, adopt_aw_id and crt_in null and qt_state 0, so rows show the adopt button
	 * unless comfrom is 2.
	 */
	public WeChatAdapter(Context _context,String session_Id,int comfrom)
	{
		mContext = _context;
		sessionID = session_Id;
		mcomfrom=comfrom;
	}
	public WeChatAdapter(Context _context,String session_Id,int comfrom,String qt_id,String adopt_aw_id,int qt_state,InputStream crt_in)
	{
		mContext = _context;
		sessionID = session_Id;
		mcomfrom=comfrom;
		mqt_id=qt_id;
		this.adopt_aw_id=adopt_aw_id;
		this.qt_state=qt_state;
		this.crt_in=crt_in;
	}

	/**
	 * 传递数据
	 */
	public void setData(List<AnswerUserInfo> _list)
	{
		mList = _list;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public AnswerUserInfo getItem(int position) 
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// aw_type is compared as a string: "1", "2" and "4" select the answer layout, and any
		// other value selects the share layout with title, text and picture.
		String type = mList.get(position).getAw_type();
		ViewHolder holder;
		
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_answer_question_item, parent, false);
			holder.gridView = (GridView) convertView.findViewById(R.id.noScrollgridview_answerquestion_item_img);
			holder.userHead= (ImageView) convertView.findViewById(R.id.img_data_answer_item_touxiang);
			holder.totalkmas2 = (ImageView)convertView.findViewById(R.id.totalkmas2);
			holder.img_answer_comment=(ImageView)convertView.findViewById(R.id.img_answer_comment);
			holder.aw_content=(TextView) convertView.findViewById(R.id.tv_data_answer_item_title);
			holder.aw_date=(TextView) convertView.findViewById(R.id.tv_answer_time);
			holder.aw_praiseNum=(TextView) convertView.findViewById(R.id.tv_praised_num);
			holder.layout_praise=(LinearLayout)convertView.findViewById(R.id.layout_praise);
			holder.btn_adopt=(Button)convertView.findViewById(R.id.btn_adopt);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.images = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.fenxiangshow = (LinearLayout)convertView.findViewById(R.id.fenxiangshow);
			holder.answershow = (LinearLayout)convertView.findViewById(R.id.answershow);
			holder.saytext = (TextView)convertView.findViewById(R.id.saytext);			
			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still show the previous row's picture, so it is reset to the
			// default portrait before the new one is loaded.
			holder.images.setImageResource(R.drawable.user_potrait);
			holder.images.requestLayout();
		}
		if(type.equals("2")||type.equals("1")||type.equals("4"))
		{
			holder.answershow.setVisibility(View.VISIBLE);
			holder.fenxiangshow.setVisibility(View.GONE);
		}
		else
		{
			holder.answershow.setVisibility(View.GONE);
			holder.fenxiangshow.setVisibility(View.VISIBLE);
		}
		AnswerUserInfo mUserInfo = getItem(position);
		new ImageLoading(mContext).ishaveimage( holder.userHead,  mList.get(position).getHeadUrl(), 0, 0, 1, 1);
		if (mList == null || mList.size() <= 0) 
		{
			return convertView;
		} 
		else 
		{	
			if(type.equals("2")||type.equals("1")||type.equals("4"))
			{
				holder.aw_content.setText(mList.get(position).getAw_content());
			}
			else
			{
				holder.saytext.setText(mList.get(position).getAw_content());
				holder.title.setText(mList.get(position).getTitle());
				new ImageLoading(mContext).ishaveimage( holder.images,  mList.get(position).getImages(), 0, 0, 1, 1);
			}
			holder.aw_date.setText(mList.get(position).getAw_date());
			holder.aw_praiseNum.setText(mList.get(position).getAw_praiseNum());
			
			// The praise count is kept as a string and must parse as a decimal integer; for "0"
			// the praise row is hidden, for "3" it is shown.
			if(Integer.parseInt(mList.get(position).getAw_praiseNum())>0)
			{
				holder.layout_praise.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.layout_praise.setVisibility(View.GONE);
			}
			//判断是否已经点过赞
			if(mList.get(position).getPraised()>0)
			{
				// A nonzero praised flag, which handler sets after a successful like, disables the
				// like icon for this row.
				holder.img_answer_comment.setEnabled(false);
			}
			else
			{
				holder.img_answer_comment.setEnabled(true);
			}
			// With qt_state 1, only the row whose id as a string equals adopt_aw_id shows the
			// disabled button; with adopt_aw_id "57", the row with id 57 shows it and every other
			// row hides it.
			switch (qt_state)
			{
				//未采纳
				case 0:
					//mcomfrom为2时不显示采纳按钮
					if(mcomfrom==2)
					{
						holder.btn_adopt.setVisibility(View.GONE);
					}
					else
					{
						holder.btn_adopt.setEnabled(true);
						holder.btn_adopt.setVisibility(View.VISIBLE);
					}
					
					break;
					//已采纳
				case 1:
					//判断是否是本条回答
					if(adopt_aw_id.equals(String.valueOf(mList.get(position).getId())))
					{
						holder.btn_adopt.setEnabled(false);
						holder.btn_adopt.setText("已采纳");
						holder.btn_adopt.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.btn_adopt.setVisibility(View.GONE);
						holder.btn_adopt.setEnabled(false);
						
					}
					break;

				default:
					break;
			}
            //用来传递值
			Bundle budle=new Bundle();
			// One Bundle is the tag of the like, chat and adopt views, so onClick gets the same
			// position, ids and holder whichever is tapped. Because the Bundle is only held in
			// memory as a tag, getParcelable later returns this same holder object.
			budle.putInt("position", position);
			budle.putString("mqt_id", mqt_id);
			budle.putInt("aw_id", mList.get(position).getId());
			budle.putParcelable("data", holder);	
			holder.img_answer_comment.setTag(budle);
			holder.totalkmas2.setTag(budle);
			holder.btn_adopt.setTag(budle);
			holder.img_answer_comment.setOnClickListener(WeChatAdapter.this);
			holder.btn_adopt.setOnClickListener(WeChatAdapter.this);
			holder.totalkmas2.setOnClickListener(this);
			// A new MyGridAdapter is set each time the row is bound, and clearing it when there
			// are no images keeps a recycled row from showing another answer's grid.
			if (mUserInfo.getUi().size() > 0)
			{
				holder.gridView.setVisibility(View.VISIBLE);
				holder.gridView.setAdapter(new MyGridAdapter(mUserInfo.getUi(), mContext));
			} else 
			{
				holder.gridView.setVisibility(View.GONE);
				holder.gridView.setAdapter(null);
			}
		}
		return convertView;
	}
	@Override
	public void onClick(View view)
	{
		// position and aw_id are copied to finals so the request thread and replyHandler can read
		// them after onClick returns.
		Bundle bundle=(Bundle) view.getTag();
		ViewHolder holder=(ViewHolder)bundle.getParcelable("data");
		final int position=bundle.getInt("position");
		final int aw_id=bundle.getInt("aw_id");
		// The handler updates the clicked row after the request returns, through the holder and
		// position fields. Each request's own handler sets them just before its reply is handled.
		final Handler replyHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				mybundle=holder;
				mposition=position;
				handler.handleMessage(msg);
			}
		};
		switch (view.getId())
		{
			// Opens the chat screen for the answer's author, passing the answerer's and the
			// current user's ids with the anonymous and embed flags set to "yes".
			case R.id.totalkmas2:
				 String awuid = mList.get(position).getAw_u_id();
				 String myuid = mList.get(position).getMyuid();
				 Intent intent = new Intent(mContext, QuateRiaTalk.class);
				 intent.putExtra("AnonymousId", awuid);
				 intent.putExtra("MyUserId", myuid);
				 intent.putExtra("AnonymousTalk", "yes");
				 intent.putExtra("QuateRiaEmbed", "yes");
				 mContext.startActivity(intent);
				break;
			//点赞
			case R.id.img_answer_comment:
				//防止重复点击
				if ((System.currentTimeMillis() - firstclick) > 2000) 
				{
					// The timestamp is taken before the thread starts, so a second tap within 2000
					// ms is dropped even if the request is still pending or fails.
					firstclick = System.currentTimeMillis();
					new Thread()
					{
						public void run() 
						{
							// Each request thread builds its own PostKeyValue list, so two
							// requests running at once keep their parameters apart.
							ArrayList<String[]> PostKeyValue=new ArrayList<String[]>();
							String[] AW_ID = { "AW_ID",String.valueOf(aw_id) };
							String[] OPERATION = { "OPERATION","mitenia_answer_laud" };

							PostKeyValue.add(OPERATION);
							PostKeyValue.add(AW_ID);

							try {
								// The certificate asset is opened anew for each request. An
								// IOException from opening it is only printed, and then this code
								// sends nothing to replyHandler.
								HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_exchange_center, 
										mContext.getAssets().open("mitenia.crt"), replyHandler,PostKeyValue, null, null, null, 0,sessionID);
							} catch (IOException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
				break;
			case R.id.btn_adopt:
				// Uses its own timestamp, so the adopt and like throttles do not block each other.
				if ((System.currentTimeMillis() - firstclick_adopt) > 2000) 
				{
					firstclick_adopt = System.currentTimeMillis();
					new Thread()
					{
						public void run() 
						{
							ArrayList<String[]> PostKeyValue=new ArrayList<String[]>();
							String[] OPERATION = { "OPERATION","mitenia_adopt_answer" };
							
							String[] AW_ID = { "AW_ID",String.valueOf(aw_id) };
							String[] QT_ID = { "QT_ID", String.valueOf(mqt_id) };

							PostKeyValue.add(OPERATION);
							PostKeyValue.add(AW_ID);
							PostKeyValue.add(QT_ID);


							try {
								// Same post as the like request, with 1 in place of 0 and the
								// extra QT_ID parameter; handler treats msg.what 1 as an adopt
								// reply.
								HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_exchange_center, 
										mContext.getAssets().open("mitenia.crt"), replyHandler,PostKeyValue, null, null, null, 1,sessionID);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 优化listview，寻找控件
	 *
	 */
	public class ViewHolder implements Parcelable
	{
		/**
		 * Holds the row's views. It is Parcelable only so it can go into the tag Bundle, and its
		 * parcel methods write nothing.
		 */
		public ImageView userHead,totalkmas2;
		public TextView aw_content,aw_date,aw_praiseNum;
		public Button btn_adopt;
		public GridView gridView;
		public UserSharePerference myuserinfo = new UserSharePerference();
		public ImageView img_answer_comment;
		public LinearLayout layout_praise;
		public TextView title;
		public ImageView images;
		public LinearLayout fenxiangshow;
		public LinearLayout answershow;
		public TextView saytext;
		@Override
		public int describeContents() 
		{
			return 0;
		}

		public void setTag(View convertView) 
		{
		}

		@Override
		public void writeToParcel(Parcel arg0, int arg1) 
		{
		}
		

	}
	/**
     * 处理信息
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            // Both replies carry their JSON text under the "data" key. Malformed JSON or a missing
            // key is caught below and only printed, and the state string must parse as an integer.
            String res=msg.getData().getString("data");
            try 
            {
				switch (msg.what) 
				{
				//点赞
				case 0:
					int question_id_state = Integer.parseInt(new JSONObject(res).getString("answer_laud_state"));//返回1，成功，返回其他，失败
					if (question_id_state==1)
					{
						ToastUtil.show(mContext, "点赞成功");
						//刷新界面
						mybundle.layout_praise.setVisibility(View.VISIBLE);
						mybundle.img_answer_comment.setEnabled(false);
						//数加1
						mybundle.aw_praiseNum.setText(String.valueOf(Integer.parseInt(mList.get(mposition).getAw_praiseNum())+1));
						// the row's item too, so that a redraw shows the like
						mList.get(mposition).setPraised(1);
						mList.get(mposition).setAw_praiseNum(mybundle.aw_praiseNum.getText().toString());
						notifyDataSetChanged();
					}
					else 
					{
						ToastUtil.show(mContext, "点赞失败");
					}
					break;
				//采纳
				case 1:
					JSONObject result1=new JSONObject(res);
					int answer_adopt_state = Integer.parseInt(result1.getString("answer_adopt_state"));//返回1，成功，返回其他，失败
					if (answer_adopt_state==1)
					{
						ToastUtil.show(mContext, "采纳成功");
						//刷新界面
						for (int i = 0; i <mList.size(); i++) 
						{
							// Clears every item's adopted flag first, so that only the clicked
							// item ends up marked adopted.
							mList.get(i).setIsadopted(0);
						}
						mList.get(mposition).setIsadopted(1);
						// adopt_aw_id comes from the reply, not from the clicked row. With
						// qt_state 1, getView shows the adopted button only on the row whose id
						// matches it.
						adopt_aw_id=result1.getString("aw_id");
						qt_state=1;
						notifyDataSetChanged();
						mybundle.btn_adopt.setText("已采纳");
						mybundle.btn_adopt.setEnabled(false);
					}
					else 
					{
						ToastUtil.show(mContext, "采纳失败");
					}
					break;

				default:
					break;
				}
            } catch (JSONException e)
            {
				e.printStackTrace();
			}	
        }
    };
}
