/*
 * Lists pageable items fetched from a server, lets the user search or jump between pages of
 * twenty, and posts a chosen item as a share answer to a question. onCreate reads the question id
 * and asker id from the launching Intent, builds the views, creates the Handler and then sends the
 * first list request. Each request runs on a new thread that fills the shared PostKeyValue list
 * and posts over HTTPS with a bundled certificate and the stored session value. The reply comes
 * back through the Handler, which rebuilds the list or reacts to the share result. Page state
 * lives in qt_page, count and keyword, which the listeners change before calling httppost.
 */
package com.prisano.mitenia.jishi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mitenia.R;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FenXiang_Activity extends BaseActivity {

	private ListView fenxian_ziliao_list;
	private ImageView goback, find;
	private LinearLayout showtitle, chazhao;
	private EditText searchText, gopage;
	private SimpleAdapter adapter;
	private String qt_id, ask_uid;
	private TextView showcount;
	private Button gobutton, up, down;
	private ImageButton SearhDataForBlur;
	/**
	 * 1-based page index sent as QT_PAGE; every list request reads it, and the listeners change it
	 * before calling httppost.
	 */
	private int qt_page = 1;
	private LoadingDialog progresDialog;
	private UserSharePerference myuserinfo;
	/**
	 * Backing rows for the adapter, one map per reply item with title, data_id, images and
	 * position keys; the adapter is built over this same list object, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Request parameters as name/value pairs, reused by both the list and the share request and
	 * cleared before each is filled.
	 */
	private ArrayList<String[]> PostKeyValue;
	private Handler handler;// 定义全局Handler对象
	/**
	 * Total item count from the server, set only from replies while qt_page is 1 and used for page
	 * arithmetic at 20 items per page.
	 */
	private int count = 0;
	/**
	 * Search term sent as key_word; it is empty until a search is run and is kept for later page
	 * changes.
	 */
	private String keyword = "";
	private String title, data_id, images;// 标题内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fenxiang_choice_layout);
		Intent intent = getIntent();
		qt_id = intent.getStringExtra("qt_id");
		ask_uid = intent.getStringExtra("ask_uid");
		PostKeyValue = new ArrayList<String[]>();
		myuserinfo = new UserSharePerference(this);
		fenxian_ziliao_list = (ListView) findViewById(R.id.fenxian_ziliao_list);
		goback = (ImageView) findViewById(R.id.fenxiang_choice_black);
		showtitle = (LinearLayout) findViewById(R.id.showtitle);
		chazhao = (LinearLayout) findViewById(R.id.chazhao);
		searchText = (EditText) findViewById(R.id.searchText);
		gopage = (EditText) findViewById(R.id.gopage);
		find = (ImageView) findViewById(R.id.find);
		showcount = (TextView) findViewById(R.id.showcount);
		SearhDataForBlur = (ImageButton) findViewById(R.id.SearhDataForBlur);
		up = (Button) findViewById(R.id.up);
		gobutton = (Button) findViewById(R.id.gobutton);
		down = (Button) findViewById(R.id.down);
		// Only the title key is drawn, into textView1 of each row.
		adapter = new SimpleAdapter(this, list, R.layout.fenxxiang_ziliao_show,
				new String[] { "title" }, new int[] { R.id.textView1 });

		// The Handler must exist before httppost, because the request thread passes it to the
		// HTTPS call.
		handler();
		initListener();
		httppost();
	}

	/**
	 * 请求HTTP
	 */
	private void httppost() {
		progresDialog = new LoadingDialog(FenXiang_Activity.this,
				FenXiang_Activity.this);
		new Thread() {

			public void run() {
				// Cleared first so that parameters from an earlier request, such as the share
				// fields, are not sent again.
				PostKeyValue.clear();
				String OPERATION[] = { "OPERATION", "question_share" };
				String QT_PAGE[] = {
						"QT_PAGE",
						new StringBuilder(String.valueOf(qt_page)).toString()
								.trim() };
				String key_word[] = { "key_word", keyword };
				PostKeyValue.add(key_word);
				PostKeyValue.add(OPERATION);
				PostKeyValue.add(QT_PAGE);
				InputStream crt_in;
				try {
					// The certificate asset is opened anew for each request; if opening it fails,
					// the post is skipped and only the trace is printed.
					crt_in = getAssets().open("mitenia.crt");
					// Passes 0 as the int argument and the stored CEMUNGSESSION value; the share
					// post passes 1, and the Handler has cases for msg.what 0 and 1.
					HttpsUtils.HttpsPost2ServerWithCrt(
							Mitenia_Url.url_exchange_center, crt_in, handler,
							PostKeyValue, null, null, null, 0,
							myuserinfo.getStringInfo("CEMUNGSESSION"));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		gobutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!gopage.getText().toString().equals("")) {
					int page = Integer.parseInt(gopage.getText().toString());
					int countpage;
					// Page count rounds up: count 45 gives 45 / 20 = 2 plus 1 = 3 pages, count 40
					// gives exactly 2, and count 0 gives 0, so every entered page is rejected.
					if (count % 20 > 0) {
						countpage = (count / 20) + 1;
					} else {
						countpage = (count / 20);
					}
					if (page > 0 && page <= countpage) {
						qt_page = page;
						gopage.setText("");
						httppost();
					} else {
						ToastUtil.show(FenXiang_Activity.this, "请正确输入跳转的页数");
					}

				} else {
					ToastUtil.show(FenXiang_Activity.this, "请输入页数");
				}
			}
		});
		find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the title bar for the search bar; the search button swaps them back.
				showtitle.setVisibility(View.GONE);
				chazhao.setVisibility(View.VISIBLE);
			}
		});
		SearhDataForBlur.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyword = searchText.getText().toString();
				showtitle.setVisibility(View.VISIBLE);
				chazhao.setVisibility(View.GONE);
				// A new search restarts at page 1, which also lets the Handler refresh count from
				// the new total.
				qt_page = 1;
				httppost();
			}
		});
		up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (qt_page > 1) {
					qt_page = qt_page - 1;
					httppost();
				}

			}
		});
		down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Moves on only while items remain past this page: with count 45, page 2 gives 45
				// > 40 and goes to page 3, where 45 > 60 fails.
				if (count > qt_page * 20) {
					qt_page = qt_page + 1;
					httppost();
				}
			}
		});
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		fenxian_ziliao_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Copies the tapped row's fields into activity fields, which the share button of
				// showdialog reads later.
				title = list.get(arg2).get("title").toString();
				data_id = list.get(arg2).get("data_id").toString();
				images = list.get(arg2).get("images").toString();
				showdialog();
			}
		});

	}

	/**
	 * 显示对话框
	 */
	private void showdialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				FenXiang_Activity.this);
		dialog.setTitle("请输入文字说明");
		// Whatever is typed here is sent as AW_CONTENT.
		final EditText edtext = new EditText(FenXiang_Activity.this);
		dialog.setView(edtext);
		dialog.setPositiveButton("分享",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						String textContent = edtext.getText().toString();
						// Replaces the list-request parameters with the share parameters: question
						// id, AW_TYPE 3, the chosen item's title, data_id and images, and the
						// asker id from the Intent.
						PostKeyValue.clear();
						String OPERATION[] = { "OPERATION",
								"mitenia_question_answer" };
						String QT_CONTENT[] = { "AW_CONTENT", textContent };
						String QT_CID[] = { "QT_ID", qt_id };
						String QT_TYPE[] = { "AW_TYPE", "3" };
						String AW_TITLE[] = { "AW_TITLE", title };
						String AW_DATA_ID[] = { "AW_DATA_ID", data_id };
						String AW_IMAGES[] = { "AW_IMAGES", images };
						String ASK_UID[] = { "ASK_UID", ask_uid };
						PostKeyValue.add(OPERATION);
						PostKeyValue.add(QT_CONTENT);
						PostKeyValue.add(QT_CID);
						PostKeyValue.add(QT_TYPE);
						PostKeyValue.add(AW_TITLE);
						PostKeyValue.add(AW_DATA_ID);
						PostKeyValue.add(AW_IMAGES);
						PostKeyValue.add(ASK_UID);
						// A new dialog replaces the field, so the Handler closes the one made for
						// this request.
						progresDialog = new LoadingDialog(FenXiang_Activity.this,
								FenXiang_Activity.this);
						new Thread(new Runnable() {

							@Override
							public void run() {
								InputStream crt_in;
								try {
									crt_in = getAssets().open("mitenia.crt");
									HttpsUtils.HttpsPost2ServerWithCrt(
											Mitenia_Url.url_exchange_center,
											crt_in, handler, PostKeyValue, null,
											null, null, 1, myuserinfo
													.getStringInfo("CEMUNGSESSION"));
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						}).start();

					}
				});

		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {// 点击button执行的方法

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Returning does nothing more; the dialog closes and no request is sent.
						return;
					}
				});

		dialog.show();

	}

	// 处理返回结果
	private void handler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Case 0 handles list replies and case 1 share replies, judged by the fields each
				// reads; other values only close the loading dialog.
				switch (msg.what) {
				case 0:// 为了标识返回的消息内容
					try {
						String res = msg.getData().getString("data");
						JSONObject result = new JSONObject(res);
						int mitenia_state = Integer.parseInt(result
								.getString("mitenia_state"));

						// Total is taken only on page 1, so later pages reuse the first page's
						// count.
						if (qt_page == 1) {
							count = Integer.parseInt(result.getString("total"));// 获取条数
						}
						// Rows are cleared before the state switch, so a state other than 1 leaves
						// an empty list.
						list.clear();
						switch (mitenia_state) {
						case 1:
							JSONArray alldt = result.getJSONArray("dt");
							for (int i = 0; i < alldt.length(); i++) {
								JSONObject alltitle = alldt.getJSONObject(i);
								String title = alltitle.getString("title");
								String data_id = alltitle.getString("data_id");
								String images = alltitle.getString("images");
								HashMap<String, Object> item = new HashMap<String, Object>();
								item.put("position", i);
								item.put("title", title);
								item.put("data_id", data_id);
								item.put("images", images);
								list.add(item);
							}
							String text;
							// Label shows the current page over the page count, rounded up as in
							// the jump button: page 2 with count 45 shows 2/3.
							if (count % 20 > 0) {
								text = new StringBuilder(String.valueOf(qt_page))
										.append("/").append(count / 20 + 1)
										.toString();
							} else {
								text = new StringBuilder(String.valueOf(qt_page))
										.append("/").append(count / 20)
										.toString();
							}
							showcount.setText(text);
							fenxian_ziliao_list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							break;
						// State 2 shows the now empty list with a notice.
						case 2:
							ToastUtil.show(FenXiang_Activity.this, "无资料");
							fenxian_ziliao_list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							break;
						}
					} catch (Exception e) {

					}
					// Any parse error is dropped without a message; rows already added stay in the
					// list, but the adapter is not notified.
					break;
				case 1:// 分享结果
					try {
						String res = msg.getData().getString("data");
						JSONObject contentObject = new JSONObject(res);
						int arraignment_state = contentObject
								.getInt("question_answer_state");
						switch (arraignment_state) {
						case 1:
							// Only state 1 counts as success: the activity finishes and a toast
							// confirms; any other state shows a failure toast and stays open.
							finish();
							ToastUtil.show(FenXiang_Activity.this, "分享成功");
							break;
						default:
							ToastUtil.show(FenXiang_Activity.this, "分享失败");
							break;
						}
					} catch (Exception e) {

					}
					break;
				default:
					break;
				}
				// Runs after every message, including failed parses, so the dialog from the latest
				// request is closed.
				progresDialog.hide();
				progresDialog.dismiss();
			}
		};

	}
	@Override
	protected void onDestroy() {
		// Empties the shared row and parameter lists as the activity is destroyed.
		list.clear();
		PostKeyValue.clear();
		super.onDestroy();
	}

}
