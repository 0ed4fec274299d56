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
 * Group members to pick from for an @-mention (QuateRiaEdittextMemberslist): portrait and name per
 * row; subclasses add the row's click in initial().
 */
public abstract class AdapterGroupMembers extends BaseAdapter {

	private ArrayList<ChatGroupMember> groupmembers = null;
	private Context mContext;

	public AdapterGroupMembers(Context mContext, ArrayList<ChatGroupMember> groupmembers) {
		this.mContext = mContext;
		this.groupmembers = groupmembers;
	}

	@Override
	public int getCount() {
		return groupmembers.size();
	}

	@Override
	public Object getItem(int arg0) {
		return groupmembers.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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

		String image = groupmembers.get(position).getImage();
		if (image == null || image.equals("") || image.equals("null")) {
			image = "user_potrait.png";
		}
		holder.name.setText(groupmembers.get(position).getUname());
		new ImageLoading(mContext).ishaveimage(holder.image, "http://icons.chatapp.example/" + image, 200, 200, 1, 1);
		initial(convertView, position);
		return convertView;
	}

	protected abstract void initial(View convertView, int position);

	private class ViewHolder {
		public ImageView image;
		public TextView name;
	}
}
