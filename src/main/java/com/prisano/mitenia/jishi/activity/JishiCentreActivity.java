/*
 * Member centre screen: fills in the stored display name, portrait and a grade badge, adds one to
 * the demand count of the first system-message record read for the user id passed in the intent,
 * and turns each row into a link to another screen. Name and portrait come from
 * UserSharePerference and are read again in onRestart; the remaining lifecycle overrides only call
 * the superclass.
 */
package com.prisano.mitenia.jishi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.ImageNetWorkHanlder;
import com.quateria.message.QuateRiaSysMsg;
import com.quateria.message.QuateRiaSysMsgObj;
import com.prisano.mitenia.activity.BaseActivity;
import com.prisano.mitenia.activity.Jishi_InfoActivity;
import com.prisano.mitenia.deft.Mitenia_Url;
import com.prisano.mitenia.deft.UserSharePerference;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class JishiCentreActivity extends BaseActivity {

	private ImageView person_center_black, identity_set,
			ra_jishi_centre_grade, img_jishi_touxiango;
	private LinearLayout layout_mydata, identity_person_layout,
			jishi_xieyi_layout, incom_layout, mon_tixian_layout,
			history_order_layout, common_problem_layout,
			layout_mappeal, layout_myqt;
	private String MyUserId;
	private TextView tv_jishi_nichengo;
	/**
	 * The field has the same name as its element type; inside new ArrayList<QuateRiaSysMsg>() the
	 * name is taken as the type.
	 */
	private ArrayList<QuateRiaSysMsg> QuateRiaSysMsg;
	private UserSharePerference userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jishi_centre);
		
		userInfo = new UserSharePerference(this);
		// MyUserId comes from the "MyUserId" intent extra and is used only to select which message
		// records are read.
		MyUserId = getIntent().getStringExtra("MyUserId");

		ra_jishi_centre_grade = (ImageView) findViewById(R.id.ra_jishi_centre_grade);

		identity_person_layout = (LinearLayout) findViewById(R.id.jishi_person_layout);
		layout_mappeal = (LinearLayout) findViewById(R.id.layout_mappeal);
		incom_layout = (LinearLayout) findViewById(R.id.jishi_incom_layout);
		mon_tixian_layout = (LinearLayout) findViewById(R.id.jishi_mon_tixian_layout);
		history_order_layout = (LinearLayout) findViewById(R.id.jishi_history_order_layout);
		common_problem_layout = (LinearLayout) findViewById(R.id.jishi_common_problem_layout);
		layout_myqt = (LinearLayout) findViewById(R.id.layout_myqt);
		jishi_xieyi_layout = (LinearLayout) findViewById(R.id.chakanxieyi);

		identity_set = (ImageView) findViewById(R.id.img_jishicentre_set);
		person_center_black = (ImageView) findViewById(R.id.jishi_center_black);

		img_jishi_touxiango = (ImageView) findViewById(R.id.img_jishi_touxiango);
		tv_jishi_nichengo = (TextView) findViewById(R.id.tv_jishi_nichengo);

		tv_jishi_nichengo.setText(userInfo.getStringInfo("Name"));

		layout_mydata = (LinearLayout) findViewById(R.id.layout_mydata);

		String imgPath = userInfo.getStringInfo("image");
		// A portrait is loaded only when a path is stored and it is not the literal text "null";
		// otherwise the layout's default image stays.
		if (imgPath != null && !imgPath.equals("null")) {
			String url = Mitenia_Url.ServerOSS_Portrait + imgPath;
			new ImageNetWorkHanlder(url, img_jishi_touxiango).Loading();
		}

		// grade stays 0 when "t_data" is missing or not an integer. Badges by threshold: 20000 and
		// up v5, 10000 v4, 5000 v3, 1000 v2, anything lower v1; for example 7500 gives v3.
		int grade = 0;
		try {
			grade = Integer.parseInt(userInfo.getStringInfo("t_data"));
		} catch (Exception e) {
			
		}
		if (grade >= 20000) {
			ra_jishi_centre_grade.setImageResource(R.drawable.v5);
		} else if (grade >= 10000) {
			ra_jishi_centre_grade.setImageResource(R.drawable.v4);
		} else if (grade >= 5000) {
			ra_jishi_centre_grade.setImageResource(R.drawable.v3);
		} else if (grade >= 1000) {
			ra_jishi_centre_grade.setImageResource(R.drawable.v2);
		} else if (grade >= 100) {
			ra_jishi_centre_grade.setImageResource(R.drawable.v1);
		} else if (grade < 100) {
			ra_jishi_centre_grade.setImageResource(R.drawable.v1);
		}

		QuateRiaSysMsg = new ArrayList<QuateRiaSysMsg>();
		// readPullElementsByRoot fills the list; the next line needs at least one element, because
		// get(0) on an empty list throws IndexOutOfBoundsException.
		new QuateRiaSysMsgObj(QuateRiaSysMsg, MyUserId, null).readPullElementsByRoot();
		// Adds one to the demand count of the first record on every creation of this screen.
		QuateRiaSysMsg.get(0).set_CNT_DEMAND(QuateRiaSysMsg.get(0).get_CNT_DEMAND() + 1);

		initListener();
	}

	private void initListener() {
		jishi_xieyi_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(JishiCentreActivity.this,
						Jishi_Chakan_Xieyi.class);
				// SINGLE_TOP reuses the target activity when it is already at the top of the task
				// instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		layout_mappeal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(JishiCentreActivity.this,
						AppealActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		layout_mydata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(JishiCentreActivity.this,
						MyDataManageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		layout_myqt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(JishiCentreActivity.this,
						MyAskQuestionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		person_center_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		common_problem_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JishiCentreActivity.this,
						CommonProblemActivity.class);
				// This row and the history, withdrawal and settings rows start their screens
				// without SINGLE_TOP, so repeated taps can stack copies.
				startActivity(intent);
			}
		});

		history_order_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JishiCentreActivity.this,
						ShopManageActivity.class);
				startActivity(intent);
			}
		});

		// 收入
		incom_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JishiCentreActivity.this,
						NewCheckIncomActivity.class);
				// addFlags keeps any flags already set on the intent, unlike the setFlags calls
				// above.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		});

		// 月提现
		mon_tixian_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JishiCentreActivity.this,
						Person_MonReflectActivity.class);
				startActivity(intent);
			}
		});

		identity_person_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JishiCentreActivity.this,
						Jishi_InfoActivity.class);
				// Tells Jishi_InfoActivity it was opened from this screen, using the value "1".
				intent.putExtra("from", "1");
				startActivity(intent);
			}
		});

		// 设置
		identity_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(JishiCentreActivity.this,
						JishiCentre_SetActivtiy.class);
				startActivity(intent);

			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Preferences are read again so a name or portrait saved while this screen was stopped
		// shows on return.
		userInfo = new UserSharePerference(this);
		tv_jishi_nichengo.setText(userInfo.getStringInfo("Name"));

		String imgPath = userInfo.getStringInfo("image");
		if (imgPath != null && !imgPath.equals("null")) {
			String url = Mitenia_Url.ServerOSS_Portrait + imgPath;
			new ImageNetWorkHanlder(url, img_jishi_touxiango).Loading();
		}

	}

	@Override
	public void onBackPressed() {
		// finish() is called before the default back handling, which also ends the activity.
		this.finish();

		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
