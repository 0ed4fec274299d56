package com.prisano.mitenia.gridview_net_pic_util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitenia.R;

import java.util.ArrayList;
import java.util.Map;

import brideno.ImageLoading;

/**
 * Grid of network pictures. Each map holds the full image url under "picname_hospital_s". The
 * list given here is kept, so the caller refills it and sets the adapter again to show new
 * pictures.
 */
public class GriviAdapter_Net_Pic extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept, not copied: refilling this same list and setting the adapter again shows the new
	 * pictures.
	 */
	private ArrayList<Map<String, Object>> mList;

	public GriviAdapter_Net_Pic(Context context, ArrayList<Map<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
		}
		// Looked up on every bind, so a recycled cell shows the picture of its new position.
		ImageView picname_hospital_s = (ImageView) convertView.findViewById(R.id.picname_hospital_s);
		// A map without this key gives a null url; a value that is not a String throws
		// ClassCastException.
		new ImageLoading(mContext).ishaveimage(picname_hospital_s,
				(String) mList.get(position).get("picname_hospital_s"), 0, 0, 1, 2);
		return convertView;
	}
}
