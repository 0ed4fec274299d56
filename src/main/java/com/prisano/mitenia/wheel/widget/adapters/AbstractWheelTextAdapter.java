package com.prisano.mitenia.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text adapter for the wheel. Each item is inflated from the item layout and its text is put in
 * the TextView with the item text id. The item at currentIndex gets the large text size, every
 * other item the small one. Every TextView handed out is kept, so a caller can resize them
 * later through getTestViews().
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private int currentIndex;
	private int maxsize;
	private int minsize;
	private ArrayList<View> arrayList = new ArrayList<View>();
	private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
			int currentIndex, int maxsize, int minsize) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentIndex = currentIndex;
		this.maxsize = maxsize;
		this.minsize = minsize;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * The item TextViews created so far.
	 */
	public ArrayList<View> getTestViews() {
		return arrayList;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (cachedView == null) {
			cachedView = inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = (TextView) cachedView.findViewById(itemTextResourceId);
		if (!arrayList.contains(textView)) {
			arrayList.add(textView);
		}
		CharSequence text = getItemText(index);
		textView.setText(text == null ? "" : text);
		textView.setTextSize(index == currentIndex ? maxsize : minsize);
		return cachedView;
	}

	/**
	 * No empty item layout is used: the wheel fills the places before the first and after the
	 * last item itself.
	 */
	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return cachedView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}
