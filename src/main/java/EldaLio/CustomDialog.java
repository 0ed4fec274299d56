/*
 * Shows an inflated layout in a focusable full-screen PopupWindow with a fade animation and
 * input-resize mode, either aligned to a source view's vertical position or centred on screen. The
 * constructor picks the content view from the feature constant, optionally makes touches dismiss
 * the popup, then hands the content and window to the subclass through Initialize; show() later
 * places the window.
 */
package EldaLio;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mitenia.R;

public abstract class CustomDialog {
	public static final int DIALOG_ALERT = -1;
	public static final int DIALOG_NORMAL = 0;
	public static final int DIALOG_MODAL = 1;
	public static final int DIALOG_CENTER = 2;
	/**
	 * Holds one of the four DIALOG_ constants; show() displays nothing for any other value.
	 */
	private int Feature = DIALOG_NORMAL;
	private boolean ENABLE_TOUCH_SCREEN_EVENT = true;
	private Context mcontext = null;
	private PopupWindow window;
	private View contentview;
	private View myview;
	private View FromEventView;

	/** 弹出的对话框 */
	public CustomDialog(Context context, View FromView, int Layout, int DIALOG_FEATURE, boolean ENABLE_TOUCH_SCREEN_EVENT) {
		Feature = DIALOG_FEATURE;
		this.ENABLE_TOUCH_SCREEN_EVENT = ENABLE_TOUCH_SCREEN_EVENT;
		mcontext = context;
		FromEventView = FromView;
		// DIALOG_MODAL wraps the layout in a centering RelativeLayout; other features show the
		// plain inflated layout.
		if (DIALOG_FEATURE == CustomDialog.DIALOG_MODAL) {
			RelativeLayout dialogLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			dialogLayout.setGravity(Gravity.CENTER);
			dialogLayout.setBackgroundColor(Color.parseColor("#00000000"));
			dialogLayout.setLayoutParams(lp);
			View outfromview = LayoutInflater.from(context).inflate(Layout, null, false);
			dialogLayout.addView(outfromview);
			contentview = dialogLayout;
		} else {
			contentview = LayoutInflater.from(context).inflate(Layout, null, false);
		}
		// The fourth argument makes the popup focusable, so it takes key and touch input instead
		// of the window beneath it.
		window = new PopupWindow(contentview, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
		window.setAnimationStyle(R.style.anim_fadein_fadeout);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (ENABLE_TOUCH_SCREEN_EVENT) {
			// A touch anywhere on the full-screen content closes the popup.
			contentview.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (window != null && window.isShowing()) {
						window.dismiss();
					}
					return false;
				}
			});
		}
		// Called last, after the listener and window settings, and from inside this constructor,
		// so subclass field initializers have not yet run.
		Initialize(context, contentview, window);
	}

	/** 显示 */
	public void show() {
		// DIALOG_CENTER and DIALOG_ALERT are shown like DIALOG_MODAL.
		if (Feature == DIALOG_NORMAL) {
			// FromEventView serves as the anchor in both branches, so it must be non-null.
			// Example: if its top edge is at screen y 300, the popup is horizontally centred with
			// its top 300 pixels below the top of the screen.
			int[] location = new int[2];
			FromEventView.getLocationOnScreen(location);
			window.showAtLocation(FromEventView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, location[1]);

		} else if (Feature == DIALOG_MODAL || Feature == DIALOG_CENTER || Feature == DIALOG_ALERT) {
			window.showAtLocation(FromEventView, Gravity.CENTER, 0, 0);
		}

	}

	public abstract void Initialize(Context mcontext, View Layout, PopupWindow window);

}
