/*
 * Backs a list view of User2Friends entries kept in the caller's ArrayList, which is changed in
 * place by add and remove. Each change calls notifyDataSetChanged so the view redraws. getView
 * inflates or recycles a row and caches the row's date, name, phone-number and portrait views in a
 * SearchFriendHolder stored as the row's tag. Subclasses implement initial, which receives that
 * row and can read the holder back from its tag to fill in the item at the given position.
 */
package brideno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;
import com.quateria.message.User2Friends;

import java.util.ArrayList;

/**
 * List adapter for friend search results; subclasses fill each row in {@link #initial}.
 */
public abstract class searchFriendAdapter extends BaseAdapter 
{
	private ArrayList<User2Friends> lists = null;
	private int resId = 0;
	private Context context = null;
	private String MyUserId = null;
	
	@SuppressLint("HandlerLeak")
	public searchFriendAdapter(Context mcontext, ArrayList<User2Friends> Lists,int resId,String UserId ) 
	{
		this.MyUserId = UserId;
		this.lists = Lists;
		this.resId = resId;
		this.context = mcontext;
		
	}

	public Context getContext() 
	{
		return this.context;
	}

	public void add(User2Friends item) 
	{
		lists.add(item);
		notifyDataSetChanged();
	}

	public void remove(int position)
	{
		lists.remove(position);
		notifyDataSetChanged();
	}

	public void removeLast() 
	{
		// With no items this becomes remove(-1), and ArrayList throws an
		// IndexOutOfBoundsException.
		remove(getCount() - 1);
	}


	@Override
	public int getCount()
	{
		return lists.size();
	}

	@Override
	public User2Friends getItem(int position)
	{
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Ids equal positions, so an item's id drops by one whenever an earlier item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		SearchFriendHolder searchFriendHolder = null;
		// A new row gets its four child views looked up once and kept in the holder tag; later
		// reuses of the same row read them back from the tag instead.
		if (convertView == null) 
		{
			searchFriendHolder = new SearchFriendHolder();
			convertView = LayoutInflater.from(getContext()).inflate(this.resId, null);
			searchFriendHolder.friendDatetime = (TextView) convertView.findViewById(R.id.friendDatetime);
			searchFriendHolder.friendName = (TextView) convertView.findViewById(R.id.friendName);
			searchFriendHolder.friendPhoneNumber = (TextView) convertView.findViewById(R.id.friendPhoneNumber);
			searchFriendHolder.friendPortrait = (ImageView) convertView.findViewById(R.id.friendPortrait);
			
			convertView.setTag(searchFriendHolder);
		} 
		else 
		{
			searchFriendHolder = (SearchFriendHolder) convertView.getTag();
		}
		
		// The subclass fills the row after the holder is attached, so initial can always find it
		// through convertView.getTag().
		initial(position, convertView, parent);
		
		return convertView;
	}
	
	protected abstract void initial(int position, View convertView,
			ViewGroup parent);
	

}
