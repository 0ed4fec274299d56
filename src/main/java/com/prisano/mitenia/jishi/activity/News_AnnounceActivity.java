/*
 * Shows a list of announcements and lets the user clear it or delete one entry. initListener fills
 * the adapter from the shared default list. handler() then posts a JSON request on a background
 * thread, and the reply comes back to a Handler keyed by msg.what: 0 loads, 1 clears all, 2
 * deletes one. initmPopupWindowView shows a confirm popup whose submit button sends request 1 or
 * 2. initView must run first, because the later steps read the views, rsaid and session id it
 * sets, and the single json_product_all object is reused by every request.
 */
package com.prisano.mitenia.jishi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.SysDefaultData;
import com.prisano.mitenia.adapter.myAdapter;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.Announceentity;
import com.prisano.mitenia.util.ToastUtil;

import java.util.List;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News_AnnounceActivity extends BaseActivity {

	/**
	 * Wraps announcelist; the handler changes that list and then calls notifyDataSetChanged so the
	 * ListView redraws.
	 */
	private myAdapter<Announceentity> adapter;
	private LinearLayout haveMes_layout;
	private ListView lv_announcelist;
	private ImageView img_news_announce_black;
	/**
	 * This is the same list object as SysDefaultData.announcedlist, so entries added here also
	 * appear in that shared list.
	 */
	private List<Announceentity> announcelist;
	private Handler handler_product_all;
	/**
	 * Shared by all requests; each put overwrites the same three keys rather than adding new ones.
	 */
	private JSONObject json_product_all = new JSONObject();
	/**
	 * Index handed to adapter.remove when a single-delete reply reports success.
	 */
	private int delposition;// 删除
	private TextView tv_show_announce;
	private String myRsaid;
	private String sessionID;
	private UserSharePerference userinfo;
	private PopupWindow popupwindow;
	private RelativeLayout rl_annouce;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news_announce);
		super.onCreate(savedInstanceState);
		// initListener must run before handler(), so that announcelist and adapter exist before
		// any reply reaches case 0.
		initView();
		initListener();
		handler();
	}

	public void handler() {
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
		// update views directly.
		handler_product_all = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The last argument passed to httpsPostMethodByJSON is 0, 1 or 2, and this switch
				// handles those same codes.
				switch (msg.what) {
				case 0:
					try {
						String res = msg.getData().getString("res");
						JSONObject result = new JSONObject(res);
						int del_response = result.getInt("user_info");
						// Read before the status switch, so a reply without this array throws
						// JSONException even for status 1 or 2, and no toast is shown.
						JSONArray jsonarry = result.getJSONArray("system_category_info");

						// Status 0 means rows were returned, 1 means a server error and 2 means
						// there is no data; any other value does nothing.
						switch (del_response) {
						case 0:
							ToastUtil.show(News_AnnounceActivity.this, "加载成功");
							tv_show_announce.setVisibility(View.GONE);
							haveMes_layout.setVisibility(View.VISIBLE);
							
							int jsonlength = jsonarry.length();
							// Each item becomes an Announceentity with its id, its title, an empty
							// third field and a fixed date. Items are appended after the default
							// entries, so three defaults plus two items give five rows.
							for(int i=0;i<jsonlength;i++){
								JSONObject obj = jsonarry.getJSONObject(i);
								int newId = obj.getInt("newId");
								String newTitle = obj.getString("title");
								Announceentity announce = new Announceentity(newId, newTitle, "", "2015-12-20");
								announcelist.add(announce);
							}	
							adapter.notifyDataSetChanged();
							break;
						case 1:
							ToastUtil.show(News_AnnounceActivity.this, "加载失败");
							
							tv_show_announce.setVisibility(View.VISIBLE);
							 tv_show_announce.setText("加载异常");
							break;
						case 2:
							ToastUtil.show(News_AnnounceActivity.this, "加载成功，没有数据");
							tv_show_announce.setVisibility(View.VISIBLE);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:// 清空
					try {
						String res = msg.getData().getString("res");
						JSONObject result = new JSONObject(res);
						int del_response = result.getInt("user_info");
						// A positive count counts as success; zero or a negative value shows the
						// failure toast.
						if (del_response > 0) {// 成功
							adapter.clearLists();
							ToastUtil.show(News_AnnounceActivity.this, "删除成功");
						} else {
							ToastUtil.show(News_AnnounceActivity.this, "删除失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:// 删除单个
					try {
						String res = msg.getData().getString("res");
						JSONObject result = new JSONObject(res);
						int del_response = result.getInt("user_info");
						if (del_response > 0) {// 成功
							// Removes the row at delposition from the adapter.
							adapter.remove(delposition);
							ToastUtil.show(News_AnnounceActivity.this, "删除成功");
						} else {
							ToastUtil.show(News_AnnounceActivity.this, "删除失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
		// 获取所有通知
		new Thread() {
			@Override
			public void run() {
				try {
					// The request runs off the main thread. It sends the operation, rsaid and
					// session id, with reply code 0.
					json_product_all.put("OPERATION", "get_users_info");
					json_product_all.put("RSAID", myRsaid);
					json_product_all.put("SESSION_ID", sessionID);
					HttpsUtils.httpsPostMethodByJSON(Mitenia_Url.url_get_newsAnnounce, json_product_all,
							handler_product_all, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	private void initView() {
		haveMes_layout = (LinearLayout)findViewById(R.id.havemes_layout);
		lv_announcelist = (ListView) findViewById(R.id.lv_announcelist);
		img_news_announce_black = (ImageView) findViewById(R.id.img_news_announce_black);
		tv_show_announce = (TextView) findViewById(R.id.tv_show_announce);
		rl_annouce = (RelativeLayout) findViewById(R.id.rv_annouce);
		userinfo = new UserSharePerference(this);
		// Credentials stored by an earlier login; every request in this screen sends them.
		myRsaid = userinfo.getStringInfo("rsaid");
		sessionID = userinfo.getStringInfo("session_id");
	}

	private void initListener() {
		img_news_announce_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Fills SysDefaultData.announcedlist first, so the adapter starts with those entries
		// before the server reply arrives.
		SysDefaultData.GetAnnouncelist(News_AnnounceActivity.this);
		announcelist = SysDefaultData.announcedlist;
		// The root of simple_list_item_1 is a TextView, which is why initial can cast the layout
		// directly.
		adapter = new myAdapter<Announceentity>(this, announcelist, android.R.layout.simple_list_item_1) {
			@Override
			protected void initial(int position, View layout, ViewGroup parent) {
				((TextView) layout).setText(announcelist.get(position).getAnnouce_Title());
			}
		};
		lv_announcelist.setAdapter(adapter);

	}
	/**
	 * flage 1 asks to clear everything; any other value asks to delete a single entry.
	 */
	public void initmPopupWindowView(final int flage) {
		// 获取自定义布局的视图
		final View customView = getLayoutInflater().inflate(R.layout.pop_alterdialog, null, false);
		// 创建PopupWindow实例，宽高自适应内容
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// rl_annouce is shown behind the popup and both buttons hide it again.
		rl_annouce.setVisibility(View.VISIBLE);
		popupwindow.setFocusable(true);
		popupwindow.showAtLocation(rl_annouce, Gravity.CENTER, 0, 0);
		popupwindow.update();
		Button cancel = (Button)customView.findViewById(R.id.btn_pop_del_cancel);
		Button submit = (Button)customView.findViewById(R.id.btn_pop_del_submit);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rl_annouce.setVisibility(View.GONE);
				popupwindow.dismiss();
				customView.clearAnimation();
				// A new PopupWindow is built on every call, so the field is cleared once this one
				// is dismissed.
				popupwindow = null;
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rl_annouce.setVisibility(View.GONE);
				popupwindow.dismiss();
				popupwindow = null;
				customView.clearAnimation();
				if (flage == 1) {
					// 清空
					new Thread() {
						@Override
						public void run() {
							try {
								// Same body as the load request; only reply code 1 differs, and
								// the handler then reads user_info as a count.
								json_product_all.put("OPERATION", "get_users_info");
								json_product_all.put("RSAID", myRsaid);
								json_product_all.put("SESSION_ID", sessionID);
								HttpsUtils.httpsPostMethodByJSON(Mitenia_Url.url_get_newsAnnounce, json_product_all,
										handler_product_all, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					// 删除对应的
					new Thread() {
						@Override
						public void run() {
							try {
								// Reply code 2 routes the answer to the single-delete branch,
								// which removes delposition.
								json_product_all.put("OPERATION", "get_users_info");
								json_product_all.put("RSAID", myRsaid);
								json_product_all.put("SESSION_ID", sessionID);
								HttpsUtils.httpsPostMethodByJSON(Mitenia_Url.url_get_newsAnnounce, json_product_all,
										handler_product_all, 2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});

	}

}
