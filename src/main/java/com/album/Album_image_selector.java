package com.album;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.mitenia.R;
import com.mitenia.photo.util.FileUtils3;
import com.mitenia.photo.util.PublicWay;
import com.prisano.mitenia.adapter.myAdapter;
import com.prisano.mitenia.util.ToastUtil;

import java.util.ArrayList;

/**
 * Second screen of the picture picker: the pictures of one folder ("imageList") in a grid, opened
 * by Album_ImageList. Tapping a picture checks or unchecks it. The selection starts as the caller's
 * current one ("dataList"), so it may hold pictures of other folders; it holds at most
 * PublicWay.uploadData_num pictures when "wherePut" is UploadPicDataActivity, PublicWay.num
 * otherwise.
 * "完成" sends the whole selection to the handler the upload screen gave to setmHandler, as a
 * message with what 0 and obj the ArrayList<String> of picture paths, and closes the picker with
 * RESULT_OK. That message is the only way the selection goes back: UploadPicDataActivity reads it
 * nowhere else, and the other screens would compress the pictures twice if it also came as an
 * activity result.
 */
public class Album_image_selector extends Activity {

	/**
	 * Static so the upload screen can set it before this activity starts; only the last handler
	 * set receives the selection, and one must be set before "完成" is tapped.
	 */
	private static Handler mHandler;

	private ArrayList<String> imageList;
	private ArrayList<String> selectedList;
	private int maxNum;
	private Button ok_button;
	private myAdapter<String> adapter;

	/**
	 * Called by the upload screen in its onCreate: the handler that receives the selection.
	 */
	public static void setmHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_image_selector);
		PublicWay.activityList.add(this);
		imageList = getIntent().getStringArrayListExtra("imageList");
		// Edited in place and sent back whole, so picks from other folders stay in the selection.
		selectedList = getIntent().getStringArrayListExtra("dataList");
		if ("UploadPicDataActivity".equals(getIntent().getStringExtra("wherePut"))) {
			maxNum = PublicWay.uploadData_num;
		} else {
			maxNum = PublicWay.num;
		}
		ok_button = (Button) findViewById(R.id.ok_button);
		showNum();

		GridView gridView = (GridView) findViewById(R.id.myGrid);
		adapter = new myAdapter<String>(this, imageList, R.layout.album_select_imageview) {
			@Override
			protected void initial(int position, View layout, ViewGroup parent) {
				String path = imageList.get(position);
				ImageView image_view = (ImageView) layout.findViewById(R.id.image_view);
				image_view.setImageBitmap(FileUtils3.getImageThumbnail(path));
				ToggleButton toggle_button = (ToggleButton) layout
						.findViewById(R.id.toggle_button);
				toggle_button.setChecked(selectedList.contains(path));
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imageList.get(position);
				// Unchecking always works; a new pick is refused with a toast once maxNum pictures
				// are selected.
				if (selectedList.contains(path)) {
					selectedList.remove(path);
				} else if (selectedList.size() < maxNum) {
					selectedList.add(path);
				} else {
					ToastUtil.show(Album_image_selector.this, "最多只能选择" + maxNum + "张图片");
					return;
				}
				showNum();
				// Redraws every cell so each toggle matches selectedList again.
				adapter.notifyDataSetChanged();
			}
		});
		ok_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 0;
				// obj is selectedList itself, not a copy.
				msg.obj = selectedList;
				mHandler.sendMessage(msg);
				// RESULT_OK makes Album_ImageList finish as well, so one tap closes both picker
				// screens.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void showNum() {
		// e.g. two picked with maxNum 6 reads "完成(2/6)".
		ok_button.setText("完成(" + selectedList.size() + "/" + maxNum + ")");
	}
}
