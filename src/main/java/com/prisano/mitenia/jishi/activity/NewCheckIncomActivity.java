/*
 * Fetches the user's income records on a worker thread and lists them. handler() first builds the
 * main-thread Handler and the loading dialog. It then starts a thread that posts OPERATION over
 * HTTPS, checked against the bundled mitenia.crt and sent with the session cookie. The reply
 * arrives at that Handler as message 0, which parses the JSON into incom_list and attaches the
 * adapter. Only the Handler and the row binder touch incom_list, both on the main thread.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.R;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.adapter.myAdapter;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;
import com.prisano.mitenia.entity.Incom_entity;
import com.prisano.mitenia.util.LoadingDialog;
import com.prisano.mitenia.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import brideno.HttpsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收入：成交流水列表
 * Loads the income records of the logged-in user from Mitenia_Url.url_checkincom
 * (transaction_record_api.php, OPERATION=mitenia_transaction_record, session cookie) and lists
 * them; "暂无收入记录" when there are none.
 */
public class NewCheckIncomActivity extends BaseActivity {

	/**
	 * The adapter holds this same list object, so clearing and refilling it here changes what the
	 * ListView shows.
	 */
	private List<Incom_entity> incom_list = new ArrayList<Incom_entity>();
	private myAdapter<Incom_entity> adapter_incom;

	private ImageView img_incom_black;
	private ListView sllv;
	private LinearLayout ly_wujilu;
	private Handler handler_incom;
	private LoadingDialog progresDialog;
	private UserSharePerference userinfos;
	/**
	 * Request fields, cleared and refilled by the worker thread before the post.
	 */
	private ArrayList<String[]> PostKeyValue = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_check_incom);
		userinfos = new UserSharePerference(this);
		initView();
		initListener();
		handler();
	}

	private void initView() {
		img_incom_black = (ImageView) findViewById(R.id.img_incom_black);//后退键
		sllv = (ListView) findViewById(R.id.sllv);
		ly_wujilu = (LinearLayout) findViewById(R.id.ly_wujilu);
	}

	private void initListener() {
		img_incom_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Built before any data arrives; it is attached to sllv only when a state-1 reply has been
		// parsed.
		adapter_incom = new myAdapter<Incom_entity>(this, incom_list, R.layout.activity_incom_item) {
			@Override
			protected void initial(int position, View layout, ViewGroup parent) {
				TextView tv_incom_project = (TextView) layout.findViewById(R.id.tv_incom_project);
				TextView tv_incom_id = (TextView) layout.findViewById(R.id.tv_incom_id);
				TextView tv_incom_money = (TextView) layout.findViewById(R.id.tv_incom_money);
				TextView tv_incom_time = (TextView) layout.findViewById(R.id.tv_incom_time);
				Incom_entity incom = incom_list.get(position);
				tv_incom_project.setText(incom.getIncomProject());
				tv_incom_id.setText("流水号：" + incom.getIncomID());
				tv_incom_money.setText(String.format("%.2f", incom.getIncomMoney()));
				tv_incom_time.setText(incom.getIncomTime());
			}
		};
	}

	/**
	 * 请求收入记录
	 */
	@SuppressLint("HandlerLeak")
	private void handler() {
		// Runs on the main thread; what 0 carries the reply under "data". State 1 lists the
		// records, state 2 means there are none.
		handler_incom = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						String res = msg.getData().getString("data");
						JSONObject result = new JSONObject(res);
						// A missing or non-integer state throws JSONException, which is caught
						// below, so nothing is listed and the dialog still closes after the
						// switch.
						int state = result.getInt("transaction_record_state");
						switch (state) {
						case 1:
							// Cleared first so that a second reply replaces the records instead of
							// appending to them.
							incom_list.clear();
							JSONArray records = result.getJSONArray("transaction_record");
							for (int i = 0; i < records.length(); i++) {
								JSONObject record = records.getJSONObject(i);
								// Each record needs all six fields. One missing field throws and
								// ends the loop, leaving the records read so far in incom_list but
								// the adapter not attached.
								incom_list.add(new Incom_entity(record.getInt("incomID"),
										record.getDouble("incomMoney"),
										record.getString("incomType"),
										record.getString("incomProject"),
										record.getString("incomTime"),
										record.getString("alipay_ID")));
							}
							sllv.setAdapter(adapter_incom);
							// State 1 with an empty array also shows the empty-records view.
							if (incom_list.size() == 0) {
								ly_wujilu.setVisibility(View.VISIBLE);
							}
							break;
						case 2:
							ly_wujilu.setVisibility(View.VISIBLE);
							break;
						default:
							ToastUtil.show(NewCheckIncomActivity.this, "未知错误");
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				// Runs whatever the reply was, including parse failures and other message codes,
				// so the dialog closes once a message arrives.
				progresDialog.hide();
				progresDialog.dismiss();
			}
		};

		// Created before the thread starts, so it exists by the time the Handler closes it.
		progresDialog = new LoadingDialog(this, this);

		new Thread() {
			@Override
			public void run() {
				// Only OPERATION is posted; the user is identified by the session cookie passed as
				// the last argument.
				String[] OPERATION = { "OPERATION", "mitenia_transaction_record" };
				PostKeyValue.clear();
				PostKeyValue.add(OPERATION);
				try {
					// If the certificate asset cannot be opened, the IOException is printed and no
					// message reaches handler_incom.
					InputStream crt_in = getAssets().open("mitenia.crt");
					HttpsUtils.HttpsPost2ServerWithCrt(Mitenia_Url.url_checkincom, crt_in, handler_incom, PostKeyValue,
							null, null, null, 0, userinfos.getStringInfo("CEMUNGSESSION"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
