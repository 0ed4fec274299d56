package brideno;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Group members to pick from for an @-mention (QuateRiaEdittextMemberslist): the member grid's
 * portrait and name per row; subclasses add the row's click in initial().
 */
public abstract class AdapterGroupMembers extends ChatGroupCheckMemberAdapter {

	public AdapterGroupMembers(Context mContext, ArrayList<ChatGroupMember> groupmembers) {
		super(mContext, groupmembers);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class fills portrait and name first, so initial() receives a finished row and
		// only adds its own behaviour, such as the click.
		convertView = super.getView(position, convertView, parent);
		initial(convertView, position);
		return convertView;
	}

	protected abstract void initial(View convertView, int position);
}
