package com.mitenia.photo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;
import com.mitenia.brideno.ImageNetWorkHanlder;

import java.util.ArrayList;
import java.util.Map;

/**
 * Full-screen view of a question's pictures, opened from the picture grid of
 * ShowQuestionDetailActivity. Extras: "imglist", the question's pictures (maps whose
 * "picname_hospital_s" is the picture URL), and "position", the index of the picture tapped, as a
 * String. 上一张 / 下一张 step through the list; back closes the screen. No result is returned.
 */
public class AnswerGalleryActivity extends Activity {

	private ArrayList<Map<String, Object>> imglist;
	private int position;
	private ImageView answer_page;
	private TextView pange_num;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_plugin_camera_gallery);
		imglist = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("imglist");
		// position comes as a String; a missing or non-numeric extra throws NumberFormatException
		// here.
		position = Integer.parseInt(getIntent().getStringExtra("position"));
		answer_page = (ImageView) findViewById(R.id.answer_page);
		pange_num = (TextView) findViewById(R.id.pange_num);
		Button btn_gallery_prev = (Button) findViewById(R.id.btn_gallery_prev);
		Button btn_gallery_next = (Button) findViewById(R.id.btn_gallery_next);
		btn_gallery_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the first picture; there is no wrap-around.
				if (position > 0) {
					position--;
					showPicture();
				}
			}
		});
		btn_gallery_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the last picture; an empty list gives size() - 1 = -1, so next never
				// moves.
				if (position < imglist.size() - 1) {
					position++;
					showPicture();
				}
			}
		});
		showPicture();
	}

	/**
	 * Shows the page number and loads the picture at position (from the icon cache, or over http).
	 */
	private void showPicture() {
		// One-based for display: position 0 of 5 pictures reads "1/5".
		pange_num.setText((position + 1) + "/" + imglist.size());
		// The placeholder goes up first, so the previous picture is not left on screen while the
		// next one loads.
		answer_page.setImageResource(R.drawable.plugin_camera_no_pictures);
		String url = (String) imglist.get(position).get("picname_hospital_s");
		new ImageNetWorkHanlder(url, answer_page).Loading();
	}
}
