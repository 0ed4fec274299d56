package com.album.adapter_utils2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitenia.R;
import com.mitenia.photo.util.FileUtils3;

import java.util.ArrayList;

/**
 * Grid of the pictures chosen on an upload screen. dataList holds local file paths; the entry
 * "camera_default" is the add tile, shown with the add-picture icon. The list is the caller's own,
 * so notifyDataSetChanged shows whatever the caller put in it.
 */
public class GridImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> dataList;
	private int size;

	public GridImageAdapter(Context c, ArrayList<String> dataList) {
		mContext = c;
		this.dataList = dataList;
		// 每格 80dp 见方
		size = (int) (80 * c.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This adapter makes only ImageViews, so a recycled convertView can be cast directly.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// Cell size is fixed at construction, e.g. 80dp at density 2.0 is 160 px square.
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String path = dataList.get(position);
		// Both branches set the image, so a recycled view never keeps an earlier picture.
		if ("camera_default".equals(path)) {
			imageView.setImageResource(R.drawable.icon_addpic_unfocused);
		} else {
			imageView.setImageBitmap(FileUtils3.getImageThumbnail(path));
		}
		return imageView;
	}
}
