package com.prisano.mitenia.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "loading" dialog. Callers never call show(): the dialog shows itself when it is created
 * and the caller's handler hides and dismisses it when the reply arrives.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, Context owner) {
		super(context);
		// This must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is in raw pixels, not dp. The owner argument is not used.
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("正在加载，请稍候...");
		text.setPadding(30, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		// The dialog shows itself here, so constructing one is enough to display it.
		show();
	}
}
