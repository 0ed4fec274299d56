/*
 * Backs a list view of User2NewFriends entries kept in the caller's list, changed in place by add
 * and remove, which then call notifyDataSetChanged. On construction the adapter loads local login
 * info for the given user id and keeps the first entry as UserInfo. getView inflates or recycles a
 * row and caches its add button, date, name, phone-number and portrait views in a
 * SearchFriendHolder set as the row tag. It stores the row position on the button, then calls the
 * subclass's initial to fill the row.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;
import com.quateria.message.LoadUserInfoObj;
import com.quateria.message.LocalUsersLoginInfo;
import com.quateria.message.User2NewFriends;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter for new friend search results; subclasses fill each row in {@link #initial}.
 */
public abstract class searchNewFriendAdapter extends BaseAdapter 
{
	
	public Handler adapterHandler = null;
	
	private List<User2NewFriends> lists = null;
	private int resId = 0;
	private Context context = null;
	private String MyUserId = null;
	private ArrayList<String[]> PostKeyValues = null;
	private String IS_HAVE_ADD_NEWFRIEND = "NO";
	private ArrayList<LocalUsersLoginInfo> userInfoList = null;
	private HashMap<String, LocalUsersLoginInfo> mapUserInfoList=null;
	private LocalUsersLoginInfo UserInfo = null;
	
	@SuppressLint("HandlerLeak")
	public searchNewFriendAdapter(Context mcontext, List<User2NewFriends> Lists,String userId,int resId) 
	{
		this.MyUserId = userId;
		this.lists = Lists;
		this.resId = resId;
		this.context = mcontext;
		this.PostKeyValues = new ArrayList<String[]>();
		this.userInfoList = new ArrayList<LocalUsersLoginInfo>();
		this.mapUserInfoList = new HashMap<String, LocalUsersLoginInfo>();
		// userInfoList is new and empty here, so any entry read at index 0 must come from the
		// loader that receives this list.
		LoadUserInfoObj userObj = new LoadUserInfoObj(this.userInfoList,null,MyUserId);
		userObj.readPullElementsByRoot();
		// If the loader added nothing, get(0) throws an IndexOutOfBoundsException and construction
		// fails.
		this.UserInfo = this.userInfoList.get(0);
	}

	public Context getContext() 
	{
		return this.context;
	}

	public void add(User2NewFriends item) 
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
		// An empty list turns this into remove(-1), which the list rejects with an
		// IndexOutOfBoundsException.
		remove(getCount() - 1);
	}


	@Override
	public int getCount()
	{
		return lists.size();
	}

	@Override
	public User2NewFriends getItem(int position)
	{
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Ids are positions, so removing an item shifts the ids of every item after it down by
		// one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		SearchFriendHolder searchFriendHolder = null;
		// Only a freshly inflated row has its five child views looked up; a recycled row gets them
		// from the cached holder.
		if (convertView == null) 
		{
			searchFriendHolder = new SearchFriendHolder();
			convertView = LayoutInflater.from(getContext()).inflate(this.resId, null);
			
			searchFriendHolder.addnewfriendBtn = (Button) convertView.findViewById(R.id.FunctionNewfriendBtn);
			searchFriendHolder.friendDatetime = (TextView) convertView.findViewById(R.id.friendDatetime);
			searchFriendHolder.friendName = (TextView) convertView.findViewById(R.id.friendName);
			searchFriendHolder.friendPhoneNumber = (TextView) convertView.findViewById(R.id.friendPhoneNumber);
			searchFriendHolder.friendPortrait = (ImageView) convertView.findViewById(R.id.friendPortrait);
			
			convertView.setTag(searchFriendHolder);
			// The button carries its row's position so code holding just the button can find the
			// matching item through getItem.
			searchFriendHolder.addnewfriendBtn.setTag(position);
		} 
		else 
		{
			searchFriendHolder = (SearchFriendHolder) convertView.getTag();
			// The tag is refreshed on reuse because a recycled row may now display a different
			// position.
			searchFriendHolder.addnewfriendBtn.setTag(position);
		}
		
		initial(position, convertView, parent);
		
		return convertView;
	}
	
	protected abstract void initial(int position, View convertView, ViewGroup parent);
	

}
