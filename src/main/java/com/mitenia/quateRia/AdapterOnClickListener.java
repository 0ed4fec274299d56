/*
 * Shows a long toast through the stored context when the clicked view's id is the new-friend
 * button, and does nothing for any other id.
 */
package com.mitenia.quateRia;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.mitenia.R;

public class AdapterOnClickListener implements View.OnClickListener {

	private Context mcontext = null;
	private Handler handler = null;
	
	public AdapterOnClickListener(Context context,Handler handler){
		mcontext = context;
		this.handler = handler;	
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.FunctionNewfriendBtn:
				Toast.makeText(mcontext, "添加新好友，自定义事件监听器", Toast.LENGTH_LONG).show();
				break;
			default: break;
		}	
	}
}
