/*
 * Binds each UserImgs of one answer to a grid cell and loads its url into the cell's ImageView
 * through ImageLoading. The list passed in is kept by reference, not copied, so changes to it show
 * once the grid redraws.
 */
package com.prisano.mitenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitenia.R;
import com.prisano.mitenia.entity.UserImgs;

import java.util.List;

import brideno.ImageLoading;

/**
 * Grid of the images of one answer (the grid inside each WeChatAdapter row).
 */
public class MyGridAdapter extends BaseAdapter {

	private List<UserImgs> mList;
	private Context mContext;

	public MyGridAdapter(List<UserImgs> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public UserImgs getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its inflated layout, but the image is loaded again on every bind,
		// so a reused cell gets the picture of its new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_img_item, parent, false);
		}
		ImageView iv_user_img = (ImageView) convertView.findViewById(R.id.iv_user_img);
		// picType 2: a missing image shows icon_error instead of the portrait placeholder.
		new ImageLoading(mContext).ishaveimage(iv_user_img, mList.get(position).getImgUrl(), 0, 0, 1, 2);
		return convertView;
	}
}
