/*
 * Builds an AlertDialog around a layout inflated from the given resource id, and sets its window
 * to 85% opacity, centered, at the given width and height. It then passes the inflated view and
 * the dialog to the subclass's Initialize, all inside the constructor. Because Initialize runs
 * during the superclass constructor, subclass field initializers have not run yet when it is
 * called.
 */
package com.mitenia.brideno;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.prisano.mitenia.activity.BaseActivity;

public abstract class CustomAlertDialog extends BaseActivity {
	
	private AlertDialog Dialog = null;
	private String title="";
	private int Layout=0;
	private int width=300;
	private int height=500;
	private View Dialogview=null;
	public CustomAlertDialog(int layout,Context context, String Title,int Width,int Height) {
		Layout = layout;
		width = Width;
		height=Height;
		title = Title;
		Dialogview = LayoutInflater.from(context).inflate(Layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(Dialogview);
		Dialog = builder.create();
		 
		final WindowManager.LayoutParams params=Dialog.getWindow().getAttributes();
		params.alpha =0.85f; 
		params.gravity=Gravity.CENTER;
		// Height comes from the height argument passed to the constructor.
		params.height = height;
		params.width =width;
	    Dialog.getWindow().setAttributes(params);
		
		// Runs before show, so the subclass can wire up views in the hidden dialog; show only
		// makes it visible.
		Initialize(Dialogview, Dialog);
	}
	public int getLayout() {
		return Layout;
	}
    public void show(){
    	Dialog.show();
    }
	public abstract void Initialize(View dialogView, AlertDialog dialog);
}
