package com.prisano.mitenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of T and one row layout; subclasses fill each row in {@link #initial}.
 */
public abstract class myAdapter<T> extends BaseAdapter {

	/**
	 * The caller's list is kept as given; clearLists and remove change that same list.
	 */
	private List<T> lists = null;
	private int layoutId = 0;
	private Context context = null;

	public myAdapter(Context mcontext, List<T> Lists, int layoutId) {
		this.lists = Lists;
		this.layoutId = layoutId;
		this.context = mcontext;
	}

	public void clearLists() {
		lists.clear();
		notifyDataSetChanged();
	}

	/**
	 * position is an index into the list; one outside it throws before the view is refreshed.
	 */
	public void remove(int position) {
		lists.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public T getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the views and listeners an earlier bind gave them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		// Called on every bind, for new and recycled rows.
		initial(position, convertView, parent);
		return convertView;
	}

	protected abstract void initial(int position, View layout, ViewGroup parent);
}
