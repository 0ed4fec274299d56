/*
 * Dialog with one wheel for picking a year, from the current year back 30 years. onCreate builds
 * the year list and positions the wheel on currentHours. As the wheel turns, it keeps selectHour
 * and currentHours in step and enlarges the centred item's text. The confirm button passes the
 * selected year text to the listener set with setNianFenListener, cancel passes null to the cancel
 * listener, and every click then dismisses the dialog. setDate must be called before the dialog is
 * created to change the starting year.
 */
package com.prisano.mitenia_dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.DateTime;
import com.prisano.mitenia.wheel.widget.OnWheelChangedListener;
import com.prisano.mitenia.wheel.widget.OnWheelScrollListener;
import com.prisano.mitenia.wheel.widget.WheelView;
import com.prisano.mitenia.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class ChangeNianFenDialog extends Dialog implements View.OnClickListener{
	private View ly_myinfo_nianfen,ly_nianfen_child;
	private TextView  btnSure,btnCancel,tv_setType;
	private Context context;
	 /**
	  * Holds year strings in descending order, filled by initYears: a current year Y gives Y, Y-1
	  * and so on down to Y-30, 31 entries in all.
	  */
	 private ArrayList<String> arry_hours = new ArrayList<String>();
     private ArrayList<String> arry_mins = new ArrayList<String>();
     /**
      * The year the wheel starts at (mapped to an item index in onCreate) and, once the wheel
      * turns, the parsed selected year.
      */
     private int currentHours=2015;
     private int currentMin=30;
     private int month,day;
     /**
      * Text sizes for the centred item and for all others, used by the adapter and by
      * setTextviewSize.
      */
     private int maxTextSize = 28;
     private int minTextSize = 18;
     private boolean issetdata=false;
     private String setType="时间选择";
     private CalendarTextAdapter mHoursAdapter,mMinAdapter;
     private WheelView wvHour;
     private  String selectHour,selectMin;
     private OnNianFenListener onNianFenListener,onNianFenCancelListener;
     /**
      * The constructor only stores values; views are looked up in onCreate, which runs when the
      * dialog is first created or shown.
      */
     public ChangeNianFenDialog(Context context,String setType) {
         super(context, R.style.ShareDialog);
         this.context = context;
         this.setType=setType;
     }
     
     
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.dialog_data_carstyle);
 		wvHour = (WheelView) findViewById(R.id.wv_nianfen);
 		ly_myinfo_nianfen=findViewById(R.id.ly_myinfo_nianfen);
 		ly_nianfen_child=findViewById(R.id.ly_nianfen_child);
 		btnSure = (TextView) findViewById(R.id.btn_nianfen_sure);
 		btnCancel = (TextView) findViewById(R.id.btn_nianfen_cancel);
 		tv_setType = (TextView) findViewById(R.id.tv_nianfenType);
 		
 		//只有加上了点击监听才生效
 		ly_myinfo_nianfen.setOnClickListener(this);
 		// Taps on both layouts fall to the default branch of onClick, which dismisses the dialog.
 		ly_nianfen_child.setOnClickListener(this);
 		btnSure.setOnClickListener(this);
 		btnCancel.setOnClickListener(this);
 		tv_setType.setText(setType);
 		
 		// This must run before the adapter is built, because startIndex is looked up in the list
 		// it fills.
 		initYears() ;
 		 // 设置"小时"的显示数据
         int startIndex = Math.max(0, arry_hours.indexOf(String.valueOf(currentHours)));
         mHoursAdapter = new CalendarTextAdapter(context, arry_hours, startIndex, maxTextSize, minTextSize);
         wvHour.setVisibleItems(5);// 设置显示行数
         // currentHours is a year, so its position in the year list is used as the item index;
         // a year not in the list starts at the first entry.
         wvHour.setCurrentItem(startIndex);
         wvHour.setViewAdapter(mHoursAdapter);
         wvHour.addChangingListener(new OnWheelChangedListener() {
             public void onChanged(WheelView wheel, int oldValue, int newValue) {
                 // The text is read from the adapter at the wheel's current item, not from
                 // newValue. Entries built by initYears are decimal integers, so parseInt does not
                 // fail on them.
                 String currentText = (String) mHoursAdapter.getItemText(wheel.getCurrentItem());
                 selectHour=currentText;
                 setTextviewSize(currentText, mHoursAdapter);
                 currentHours=Integer.parseInt(currentText);
             }
         });
         wvHour.addScrollingListener(new OnWheelScrollListener() {
             
              public void onScrollingStarted(WheelView wheel) {
             }
             
              // When scrolling settles, the sizes are applied again so that the item finally left
              // in the centre is the large one.
              public void onScrollingFinished(WheelView wheel) {
                 String currentText = (String) mHoursAdapter.getItemText(wheel.getCurrentItem());
                 setTextviewSize(currentText, mHoursAdapter);
             }
         });
 	}
 	   public void initYears() {  
		   // If the year cannot be read (0 or less), the list stays empty and only a message is
		   // printed. The wheel then has no items, startIndex is 0, and confirm sends whatever
		   // selectHour holds, possibly null.
		   int currentYear=DateTime.getFormateDate2Year(DateTime.getDataTime());
		   if (currentYear > 0) {
			// The bounds are inclusive and give 31 years, newest first: for 2015 the list runs
			// from 2015 down to 1985.
			for (int i = currentYear; i >= currentYear-30; i--) {  
			 arry_hours.add(new StringBuilder().append(i).toString());  
			}
		}else{
			System.out.println("获取年份失败");
			}
      }  
	   public void setNianFenListener(OnNianFenListener listener){
     	  onNianFenListener=listener;
       }
       
       public void setNianFenCancelListener(OnNianFenListener onNianFenListener){
       	this.onNianFenCancelListener=onNianFenListener;
       }

     
       public interface OnNianFenListener {
           /**
            * dialog点击回调
            */
           void onClick(String value);

       }
     
     @Override
     public void onClick(View view) {
         switch (view.getId()){
             case R.id.btn_nianfen_sure:
                 // selectHour stays null until the wheel changes or setDate is called, so the
                 // year shown on the wheel is taken in that case.
                 if (selectHour == null && !arry_hours.isEmpty()) {
                     selectHour = arry_hours.get(wvHour.getCurrentItem());
                 }
                 onNianFenListener.onClick(selectHour);
                 break;
             case R.id.btn_nianfen_cancel:
             	try {
                 onNianFenCancelListener.onClick(null);
			} catch (Exception e) {
			}
                 break;
           default:
           	dismiss();
           	break;
         }
         // Every branch ends here, so each click the dialog handles closes it.
         dismiss();
     }
     
     
     /**
      * 设置字体大小
      * @param curriteItemText
      * @param adapter
      */
     public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
         // Matching is by displayed text. The view that shows curriteItemText gets maxTextSize and
         // every other view the adapter has created gets minTextSize; the cast assumes each of
         // those views is a TextView.
         ArrayList<View> arrayList = adapter.getTestViews();
         int size = arrayList.size();
         String currentText;
         for (int i = 0; i < size; i++) {
             TextView textvew = (TextView) arrayList.get(i);
             currentText = textvew.getText().toString();
             if (curriteItemText.equals(currentText)) {
                 textvew.setTextSize(maxTextSize);
             } else {
                 textvew.setTextSize(minTextSize);
             }
         }
     }

	/**
	 * Sets the value reported on confirm without moving the wheel; if called before the dialog is
	 * created, it also sets the starting year used in onCreate.
	 */
	public void setDate(int hour) {
		selectHour =  new StringBuilder().append(hour).toString();
		issetdata=true;
		currentHours=hour;
		}
      
     
     /**
      * 给时间控件设置适配器
      * */
     private class CalendarTextAdapter extends AbstractWheelTextAdapter {   
         ArrayList<String> list;   
         protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {  
             super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);  
             this.list = list;  
             // Selects the view id inside each item_birth_year layout that is used for the year
             // text.
             setItemTextResource(R.id.tempValue);  
         }   
         @Override  
         public View getItem(int index, View cachedView, ViewGroup parent) {  
             View view = super.getItem(index, cachedView, parent);   
             return view;  
         }  
         @Override  
         public int getItemsCount() {  
             // The item count and text come straight from the shared year list, so the wheel shows
             // exactly what initYears added.
             return list.size();  
         }  
         @Override  
         protected CharSequence getItemText(int index) {  
             return new StringBuilder().append(list.get(index)).toString();
         }  
     } 
}
