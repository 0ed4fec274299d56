/*
 * Wraps a layout in a PopupWindow that fills its parent and takes focus, and hands the content
 * view and window to the subclass's Initialize from the constructor. DIALOG_MODAL puts the layout
 * inside a centering RelativeLayout; the other features use the bare layout. When touch events are
 * enabled, touching the content view dismisses the popup. show places the popup according to the
 * feature, and finish dismisses it and drops the window reference.
 */
package com.mitenia.brideno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mitenia.R;

public abstract class CustomDialog {
    private PopupWindow window = null;
    private boolean ENABLE_TOUCH_SCREEN_EVENT=true;
    private Context mcontext=null;
    private int Feature=0;
    private View contentview=null;
    private View FromEventView=null;
    private View myview=null;
    public static final int DIALOG_NORMAL=0;
    public static final int DIALOG_MODAL=1;
    public static final int DIALOG_CENTER=2;
    
    public CustomDialog(Context context,View FromView,int Layout,int DIALOG_FEATURE,boolean ENABLE_TOUCH_SCREEN_EVENT) {
    	Feature=DIALOG_FEATURE;
    	this.ENABLE_TOUCH_SCREEN_EVENT=ENABLE_TOUCH_SCREEN_EVENT;	
        mcontext=context;
        if(FromView!=null)FromEventView=FromView;
        // The full-size wrapper with centered gravity keeps the inflated layout in the middle of
        // the screen while the wrapper itself covers all of it.
        if(DIALOG_FEATURE==DIALOG_MODAL){
        	 RelativeLayout dialogLayout=new RelativeLayout(context);
             RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(   
            		   		RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);   
        	 lp.addRule(RelativeLayout.CENTER_HORIZONTAL);   
        	 lp.addRule(RelativeLayout.CENTER_VERTICAL); 
             dialogLayout.setGravity(Gravity.CENTER);
             dialogLayout.setLayoutParams(lp);
             View outfromview= LayoutInflater.from(context).inflate(Layout, null, false);
             dialogLayout.addView(outfromview);
             contentview= dialogLayout;
        }
        // Features other than modal show the bare inflated layout.
        if(DIALOG_FEATURE!=DIALOG_MODAL)contentview= LayoutInflater.from(context).inflate(Layout, null, false);
        // The final true makes the popup focusable, so it can receive key input; ADJUST_RESIZE
        // then lets the soft keyboard resize it.
        window = new PopupWindow(contentview,RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT,true); 
        window.setAnimationStyle(R.style.anim_fadein_fadeout);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if(ENABLE_TOUCH_SCREEN_EVENT){
        	contentview.setOnTouchListener(new View.OnTouchListener() {
	    			@SuppressLint("ClickableViewAccessibility")
					@Override
	    			public boolean onTouch(View v, MotionEvent event) {
	    				// Returning false leaves the event unconsumed, so the touch still passes
	    				// on after the dismiss.
	    				if(window!=null&&window.isShowing()){
	    				    window.dismiss();
	    				}
	    				return false;
	    			}
	    		});
        }
        
        Initialize(context, contentview, window);
    }
    public void finish(){
    	// Only a showing window is dismissed and released; if it is already hidden, the reference
    	// is kept.
    	if(window!=null&&window.isShowing()){
	    	System.out.println("$$$$$$$$$$$$$$$$$$$$$  Dialog Loading is exit $$$$$$$$$$$$$$$");
	    	window.dismiss(); 
	    	window=null; 
    	}
    }
    /**
     * DIALOG_NORMAL needs a non-null FromView or getLocationOnScreen throws; DIALOG_CENTER is shown
     * like DIALOG_MODAL.
     */
    public void show(){
    	if(Feature==DIALOG_NORMAL){
        int[] location = new int[2];  
        // The location is read only for the log below; the popup sits at the right edge,
        // vertically centered, with no offset.
        FromEventView.getLocationOnScreen(location);  
        window.showAtLocation(FromEventView,  
                Gravity.RIGHT| Gravity.CENTER_VERTICAL, 0, 0);  
        System.out.println("##### X="+location[0]+",Y="+location[1]);
		}else
		if(Feature==DIALOG_MODAL||Feature==DIALOG_CENTER){
			 // Every branch uses FromEventView as the parent for showAtLocation; a Feature value
			 // other than 0, 1 or 2 shows nothing.
			 window.showAtLocation(FromEventView,  
		                Gravity.CENTER, 0, 0); 
		}
    }
    public abstract void Initialize(Context context,View contentview,PopupWindow window);
}
