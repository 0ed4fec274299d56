/*
 * Abstract full-screen PopupWindow built from a layout resource, with three placement modes. The
 * constructor inflates the layout, creates a focusable window that fills the screen, sets a fade
 * animation and keyboard resize, and optionally dismisses on touch. It then calls Initialize so
 * that subclasses can bind views before show. The window field is shared by show, finish and the
 * touch listener; once any of them dismisses the window it is set to null, and the instance cannot
 * be shown again.
 */
package brideno;

import android.annotation.SuppressLint;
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

@SuppressWarnings("unused")
public abstract class CustomDialog

{

	private int Feature = 0; // 特征
	private boolean ENABLE_TOUCH_SCREEN_EVENT = true; // 是否使能触摸屏事件 让其解散
	private PopupWindow window = null;
	private View FromEventView; // 标识 对话框是从哪个控件触发上来的
	private Context mcontext = null;
	private View contentview;  // 周边的内容
	private View myview;

	/**
	 * Mode values passed as DIALOG_FEATURE. Any other value is stored, but show displays nothing
	 * for it.
	 */
	public static final int DIALOG_NORMAL = 0;
	public static final int DIALOG_MODAL = 1;
	public static final int DIALOG_CENTER = 2;

	public CustomDialog(Context context, final View FromView, int Layout,
            int DIALOG_FEATURE, boolean ENABLE_TOUCH_SCREEN_EVENT) {
            this.Feature = DIALOG_FEATURE;
            this.ENABLE_TOUCH_SCREEN_EVENT = ENABLE_TOUCH_SCREEN_EVENT;
            this.mcontext = context;
            // A null FromView leaves FromEventView null, and show anchors every mode on that
            // field.
            if (FromView != null) {
            this.FromEventView = FromView;
            }
            // Modal mode wraps the inflated layout in a full-screen container; other modes show the
            // plain inflated layout.
            if (DIALOG_FEATURE == DIALOG_MODAL) {
            RelativeLayout dialogLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                     RelativeLayout.LayoutParams.MATCH_PARENT,
                     RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            dialogLayout.setGravity(Gravity.CENTER);
            // 设置背景色坐标
            dialogLayout.setBackgroundColor(Color.parseColor("#00000000"));
            dialogLayout.setLayoutParams(lp);

            // create a floatOutsideview
            View outfromview = LayoutInflater.from(context).inflate(
                     Layout, null, false);
            dialogLayout.addView(outfromview);
            contentview = dialogLayout;
            } else {
            contentview = LayoutInflater.from(context).inflate(Layout, null,
                      false);
            }
            // The final true makes the window focusable, so it receives key events and soft
            // keyboard input.
            window = new PopupWindow(contentview,
                      RelativeLayout.LayoutParams.MATCH_PARENT,
                      RelativeLayout.LayoutParams.MATCH_PARENT, true);

            window.setAnimationStyle(R.style.anim_fadein_fadeout);
             // set the inputmode of softkeyboard
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Dismisses on any touch that reaches the content view itself rather than being
            // consumed by a child. Returning false lets the event keep propagating.
            if (ENABLE_TOUCH_SCREEN_EVENT) {
            contentview.setOnTouchListener(new View.OnTouchListener() {
             @SuppressLint("ClickableViewAccessibility")
            @Override
             public boolean onTouch(View view, MotionEvent event) {
             if (window != null && window.isShowing()) {
             window.dismiss();
             window = null;
             }
             return false;
            }
          });
        }
        // Called last in the constructor, so fields that a subclass initialises in its own
        // declarations or constructor are not yet set while this runs.
        Initialize(context, contentview, window);
    }
	 
	 public void finish() {
		 if (window != null && window.isShowing()) {
			 System.out
			 .println("$$$$$$$$$$$$$$$$$$$$$  Dialog Loading is exit $$$$$$$$$$$$$$$");
			 window.dismiss();
			 // Cleared after dismissal, so show or finish afterwards do nothing.
			 window = null;
	            }
	    }
	 
	 public abstract void Initialize(Context context, View contentView,
	                PopupWindow window);
	 
	 @SuppressLint("RtlHardcoded")
	    public void show() {
	        // NORMAL mode needs a non-null FromView; its location is only logged, and the window
	        // is placed at the right edge regardless. CENTER mode is shown like MODAL.
	        if (window == null) {
	            return;
	        }
	        if (this.Feature == DIALOG_NORMAL) {
	            int[] location = new int[2];
	            // The screen location is read only for the log line below.
	            FromEventView.getLocationOnScreen(location);
	            window.showAtLocation(FromEventView, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
	            System.out
	                    .println("##### X=" + location[0] + "," + "Y="
	                            + location[1]);
	        }else if (this.Feature == DIALOG_MODAL || this.Feature == DIALOG_CENTER) {
                    window.showAtLocation(FromEventView, Gravity.CENTER, 0, 0);
	        }
	    }

}
