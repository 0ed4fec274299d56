/*
 * Backs a list view of ChatGroup items kept in the caller's list, which is stored and changed in
 * place rather than copied. add and remove change that list and then call notifyDataSetChanged so
 * the view redraws. getView inflates a new row or reuses a recycled one and caches a
 * SearchFriendHolder in the row's tag. It then stores the row position on the holder's button and
 * hands the row to the subclass's initial to fill in its content.
 */
package brideno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.mitenia.R;
import com.quateria.message.ChatGroup;

import java.util.List;

/**
 * List adapter for chat group search results; subclasses fill each row in {@link #initial}.
 */
public abstract class searchChatGroupAdapter extends BaseAdapter 
{
	
	public Handler adapterHandler = null;
	
	private List<ChatGroup> lists = null;
	private int resId = 0;
	private Context context = null;
	private String MyUserId = null;
	
	@SuppressLint("HandlerLeak")
	public searchChatGroupAdapter(Context mcontext, List<ChatGroup> Lists,String userId,int resId) 
	{
		this.MyUserId = userId;
		this.lists = Lists;
		this.resId = resId;
		this.context = mcontext;
		
	}

	public Context getContext() 
	{
		return this.context;
	}

	public void add(ChatGroup item) 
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
		// On an empty list this calls remove(-1), which the list rejects with an
		// IndexOutOfBoundsException.
		remove(getCount() - 1);
	}


	@Override
	public int getCount()
	{
		return lists.size();
	}

	@Override
	public ChatGroup getItem(int position)
	{
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Ids are positions, so they shift on removal: after remove(0), the item that had id 1
		// gets id 0.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		SearchFriendHolder searchFriendHolder = null;
		// A null convertView means there is no recycled row, so a row is inflated and its holder
		// is cached in the tag; a reused row skips the findViewById lookup.
		if (convertView == null) 
		{
			searchFriendHolder = new SearchFriendHolder();
			convertView = LayoutInflater.from(getContext()).inflate(this.resId, null);
			searchFriendHolder.addnewfriendBtn = (Button) convertView.findViewById(R.id.Request2GPBtn);
			convertView.setTag(searchFriendHolder);
			searchFriendHolder.addnewfriendBtn.setTag(position);
		} 
		else 
		{
			searchFriendHolder = (SearchFriendHolder) convertView.getTag();
			// The position tag is set again on reuse because a recycled row may now show a
			// different item.
			searchFriendHolder.addnewfriendBtn.setTag(position);
		}
		
		initial(position, convertView, parent);
		
		return convertView;
	}
	
	protected abstract void initial(int position, View convertView,
			ViewGroup parent);
	

}
