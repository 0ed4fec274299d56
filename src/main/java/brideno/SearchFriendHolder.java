/*
 * Groups an image view, three text views and a button so a caller can keep them together and reach
 * them directly.
 */
package brideno;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class SearchFriendHolder {
	public ImageView friendPortrait;
	public TextView friendName;
	public TextView friendDatetime;
	public TextView friendPhoneNumber;
	public Button addnewfriendBtn;
}
