/*
 * List adapter for picking group members: each row shows a member's avatar, name and a checkbox
 * that mirrors the item's checked flag. Rows are recycled through a ViewHolder stored as the
 * view's tag. After binding, each row is passed to the subclass's initial hook for further wiring.
 * SelectCount is stored for callers, and the adapter never changes it.
 */
package brideno;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;

import java.util.ArrayList;

public abstract class ChatGroupaddMemberAdapter extends BaseAdapter {

	private ArrayList<ChatGroupFriendOrMember> chatgronpfriendormember = null;
	private Context mContext;
	private int SelectCount;
	private DisplayMetrics dm;

	public ChatGroupaddMemberAdapter(Context mContext, ArrayList<ChatGroupFriendOrMember> chatgronpfriendormember) {
		this.mContext = mContext;
		this.chatgronpfriendormember = chatgronpfriendormember;
		// The context must be an Activity, because it is cast to one to read the display metrics;
		// any other Context throws ClassCastException here.
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getSelectCount() {
		return SelectCount;
	}

	public void setSelectCount(int selectCount) {
		SelectCount = selectCount;
	}

	@Override
	public int getCount() {
		return chatgronpfriendormember.size();
	}

	@Override
	public Object getItem(int arg0) {
		return chatgronpfriendormember.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chatgroup_addmember_item, parent, false);

			holder.image = (ImageView) convertView.findViewById(R.id.touxiang);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null image, an empty one and the literal text "null" all count as no image and give an
		// empty path. Any other value is appended to a fixed avatar URL prefix.
		String imagepath = "";
		if (chatgronpfriendormember.get(position).getImage() != null && !chatgronpfriendormember.get(position).getImage().equals("")
				&& !chatgronpfriendormember.get(position).getImage().equals("null")) {
			imagepath = "http://avatars.example/"+chatgronpfriendormember.get(position).getImage();
		}else{
			imagepath = "";
		}
		holder.name.setText(chatgronpfriendormember.get(position).getName());
		new ImageLoading(mContext).ishaveimage(holder.image, imagepath, 200, 200, 1, 1);
		// Both branches set the checkbox, because a recycled row may still show the previous
		// item's state.
		if (chatgronpfriendormember.get(position).isIscheckboxtrue()){
			holder.checkbox.setChecked(true);
		}else{
			holder.checkbox.setChecked(false);
		}
		// The hook runs on every bind, for both new and recycled rows.
		initial(convertView, position);
		return convertView;
	}

	protected abstract void initial(View convertView, int position);

	private class ViewHolder {
		public ImageView image;
		public TextView name;
		public CheckBox checkbox;
	}


}
