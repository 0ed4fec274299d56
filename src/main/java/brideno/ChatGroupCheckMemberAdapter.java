package brideno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.R;

import java.util.ArrayList;

/**
 * Grid of group members on ChatGroupCheckMember: portrait and name per member, then the
 * "camera_default" tile (add members) and, for the creator, the "removecamera_default" tile
 * (remove members).
 */
public class ChatGroupCheckMemberAdapter extends BaseAdapter {

	/**
	 * The caller's own list, held by reference; its changes show after notifyDataSetChanged.
	 */
	private ArrayList<ChatGroupMember> chatgroupmember = null;
	private Context mContext;

	public ChatGroupCheckMemberAdapter(Context mContext, ArrayList<ChatGroupMember> chatgroupmember) {
		this.mContext = mContext;
		this.chatgroupmember = chatgroupmember;
	}

	@Override
	public int getCount() {
		return chatgroupmember.size();
	}

	@Override
	public Object getItem(int arg0) {
		return chatgroupmember.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row carries its ViewHolder as tag, so findViewById runs only when a row is
		// inflated.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chatgroup_checkmember_item, parent, false);

			holder.image = (ImageView) convertView.findViewById(R.id.touxiang);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image value selects the tile: the two marker names give the add and remove tiles,
		// any other value is a portrait file name.
		String image = chatgroupmember.get(position).getImage();
		holder.name.setText(chatgroupmember.get(position).getUname());
		// The two trailing tiles show a drawable; their tag is set too, so a portrait still loading
		// for the recycled view is not drawn over the tile.
		if ("camera_default".equals(image)) {
			holder.image.setTag(image);
			holder.image.setImageResource(R.drawable.icon_addpic_unfocused);
		} else if ("removecamera_default".equals(image)) {
			holder.image.setTag(image);
			holder.image.setImageResource(R.drawable.del_unfocused);
		} else {
			// An empty or "null" portrait shows user_potrait.png, as ChatGroupCheckMember's load does.
			if ("".equals(image) || "null".equals(image)) {
				image = "user_potrait.png";
			}
			// Portraits are requested from the icon host by file name.
			new ImageLoading(mContext).ishaveimage(holder.image, "http://icons.chatapp.example/" + image, 200, 200, 1, 1);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView image;
		public TextView name;
	}
}
