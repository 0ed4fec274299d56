/*
 * Shows one category of questions (hot, newest or cold, chosen by the "question" extra) in a
 * pull-to-refresh list, eight per page. handler() builds the reply handler and at once fetches
 * page 1 on a background thread, and geneItems repeats that request for the current page. Replies
 * are parsed on the main thread, appended to question_more_list, and a new adapter is bound each
 * time. onRefresh and onLoadMore change the shared page counter, then issue the request after two
 * seconds, and tapping a row opens the detail screen for that question's id.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.myAdapter;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.Exchange_Questionentity;
import com.prisano.miteniaXListview.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Show_More_QuestionActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView mListView;
	/**
	 * Accumulates questions across pages; only onRefresh clears it, so each loaded page is added
	 * after the earlier ones.
	 */
	private List<Exchange_Questionentity> question_more_list = new ArrayList<Exchange_Questionentity>();
	private myAdapter<Exchange_Questionentity> question_more_adapter;
	private ImageView img_show_more_question_black;
	private TextView tv_more_question;
	private String operation;
	private String qt_cid;
	/**
	 * Page number sent as QT_PAGE, starting at 1; onRefresh resets it to 1 and onLoadMore raises
	 * it before requesting.
	 */
	private int page = 1;
	private Handler handler;
	/**
	 * Request parameters shared by both request threads; each thread clears and refills it in the
	 * order OPERATION, QT_CID, PAGE_NUM, QT_PAGE.
	 */
	private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();
	private UserSharePerference userinfoss;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_more_question);
		userinfoss=new UserSharePerference(this);
		initView();
		initListener();
		handler();
		mListView.setXListViewListener(this);
		mHandler=new Handler();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.lv_show_more_question);
		mListView.setPullLoadEnable(true);

		img_show_more_question_black = (ImageView) findViewById(R.id.img_show_more_question_black);
		tv_more_question = (TextView) findViewById(R.id.tv_more_question);
		Intent intent = getIntent();
		// A missing or non-numeric "question" extra makes parseInt throw here, before any view is
		// filled.
		int qt_style = Integer.parseInt(intent.getStringExtra("question"));
		qt_cid = intent.getStringExtra("qt_cid");
		// For example "2" sets the title to the newest label and operation to "newest_qt_area";
		// any value other than 1 to 3 leaves operation null.
		switch (qt_style) {
		case 1:
			tv_more_question.setText("最热问题");
			operation = "hot_qt_area";
			break;
		case 2:
			tv_more_question.setText("最新问题");
			operation = "newest_qt_area";
			break;

		case 3:
			tv_more_question.setText("最冷问题");
			operation = "cold_qt_area";
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private void handler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						String res = msg.getData().getString("data");
						JSONObject result = new JSONObject(res);
						// Only a positive qt_state is treated as data; otherwise the list and
						// adapter stay as they were.
						int State = result.getInt("qt_state");
						if (State > 0) {
							JSONArray jsonarry_more_question = result
									.getJSONArray("more_qt_content");
							int jsonlength_hot_question = jsonarry_more_question
									.length();
							for (int i = 0; i < jsonlength_hot_question; i++) {
								JSONObject obj = jsonarry_more_question
										.getJSONObject(i);
								// qt_id arrives as a string and is parsed, while qt_cid is read
								// directly as an int.
								int qt_id = Integer.parseInt(obj
										.getString("qt_id"));
								int qt_cid = obj.getInt("qt_cid");
								String problem = obj.getString("qt_content");
								Exchange_Questionentity newest_question = new Exchange_Questionentity(
										qt_id, qt_cid, "", problem);
								question_more_list.add(newest_question);
							}
							// A fresh adapter over the whole accumulated list is created and bound
							// for every reply, rather than notifying the old one.
							question_more_adapter = new myAdapter<Exchange_Questionentity>(
									Show_More_QuestionActivity.this,
									question_more_list, R.layout.item_askquestion) {
								@Override
								protected void initial(int position,
										View layout, ViewGroup parent) {
									TextView tv_hotproblemtitle = (TextView) layout
											.findViewById(R.id.tv_quesion_title);
									TextView tv_question_style = (TextView) layout
											.findViewById(R.id.tv_question_style);
									tv_hotproblemtitle.setText(question_more_list
											.get(position).getQuestionTitle());
									int qt_cid = question_more_list
											.get(position).getQt_cid();
									// Category ids 1 to 4 map to bracketed labels; any other id
									// sets no label text.
									switch (qt_cid) {
									// 机电
									case 1:
										tv_question_style.setText("【机电】");
										break;
									// 喷涂
									case 2:
										tv_question_style.setText("【喷涂】");
										break;
									// 美容
									case 3:
										tv_question_style.setText("【美容】");
										break;
									// 钣金
									case 4:
										tv_question_style.setText("【钣金】");
										break;
									default:
										break;
									}
								}
							};
							mListView.setAdapter(question_more_adapter);
							// Scrolls toward the end of the list so newly appended questions come
							// into view.
							mListView.setSelection(mListView.getBottom());
						}
					} catch (Exception e) {
						// Any parsing failure is only printed; questions added before the failure
						// stay in the list but no new adapter is bound.
						e.printStackTrace();
					}
					break;
				default:
					break;
				}

			};
		};

		new Thread() {
			@Override
			public void run() {
				PostKeyValue.clear();
				// Page size is fixed at eight questions per request.
				String[] PAGE_NUM = { "PAGE_NUM", "8" };
				String[] QT_CID = { "QT_CID", qt_cid };
				String[] PAGE = { "QT_PAGE", String.valueOf(page) };
				String[] OPERATION = { "OPERATION", operation };
				PostKeyValue.add(OPERATION);
				PostKeyValue.add(QT_CID);
				PostKeyValue.add(PAGE_NUM);
				PostKeyValue.add(PAGE);
				try {
					// The bundled certificate and the stored session value are passed along with
					// the handler, which receives the reply.
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(
							Mitenia_Url.url_exchange_center, crt_in, handler,
							PostKeyValue, null, null, null,
							0,userinfoss.getStringInfo("CEMUNGSESSION"));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	private void initListener() {
		img_show_more_question_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Show_More_QuestionActivity.this,
						ShowQuestionDetailActivity.class);
				// The tapped position is reduced by one before indexing the list, so row 1 opens
				// the first question.
				intent.putExtra("qt_id", String
						.valueOf(question_more_list.get(position - 1).getId()));
				startActivity(intent);
			}
		});
	}


	private void geneItems() {
		new Thread() {
			@Override
			public void run() {
				// Same request as the one started in handler(), but sent with whatever page value
				// onRefresh or onLoadMore set.
				PostKeyValue.clear();
				String[] PAGE_NUM = { "PAGE_NUM", "8" };
				String[] QT_CID = { "QT_CID", qt_cid };
				String[] PAGE = { "QT_PAGE", String.valueOf(page) };
				String[] OPERATION = { "OPERATION", operation };
				PostKeyValue.add(OPERATION);
				PostKeyValue.add(QT_CID);
				PostKeyValue.add(PAGE_NUM);
				PostKeyValue.add(PAGE);
				try {
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(
							Mitenia_Url.url_exchange_center, crt_in, handler,
							PostKeyValue, null, null, null,
							0,userinfoss.getStringInfo("CEMUNGSESSION"));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	private void onLoad() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);// 小时
		int minute = c.get(Calendar.MINUTE);// 分
		int second = c.get(Calendar.SECOND);// 秒
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The time is not zero-padded, so 9:05:07 shows as "9 时 5 分 7 秒 ".
		mListView.setRefreshTime(hour + " 时 " + minute + " 分 " + second + " 秒 ");
	}

	public void onRefresh() {
		// Resets paging to the first page; after two seconds it clears the list, requests the
		// first page again and ends the refresh animation.
		page = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				question_more_list.clear();
				if (question_more_adapter != null) {
					question_more_adapter.notifyDataSetChanged();
				}
				geneItems();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the delayed request, so the first load-more asks for page 2.
		page++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				geneItems();
				// the adapter only exists once a page with questions has arrived
				if (question_more_adapter != null) {
					question_more_adapter.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 2000);
	}
}
