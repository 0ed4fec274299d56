/*
 * Agreement screen with two entries and a back arrow. onCreate inflates the layout and finds the
 * three views before initListener wires them, since the listeners are set on those fields. The
 * first entry opens AgreementInfoActivity, the second opens Jishu_Xieyi_Activity, and the back
 * arrow finishes this activity.
 */
package com.prisano.mitenia.jishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitenia.R;
import com.prisano.mitenia.activity.BaseActivity;

public class Jishi_Chakan_Xieyi extends BaseActivity {

	private LinearLayout yongHuXieYi,jiShuXieYi;
	private ImageView backbutton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chakan_xieyi);
		yongHuXieYi = (LinearLayout) findViewById(R.id.yonghuxieyi);
		jiShuXieYi = (LinearLayout) findViewById(R.id.jishuxieyi);
		backbutton = (ImageView) findViewById(R.id.chakanxieyi_black);
		initListener();
	}

	/**
	 * Each entry starts its activity on top of this one, which stays in the back stack.
	 */
	private void initListener( ) {
		
		yongHuXieYi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Jishi_Chakan_Xieyi.this,AgreementInfoActivity.class);
				startActivity(intent);
			}
		});
		
		
		jiShuXieYi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Jishi_Chakan_Xieyi.this,Jishu_Xieyi_Activity.class);
				startActivity(intent);
			}
		});
		
		backbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

	

	
}
