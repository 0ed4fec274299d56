/*
 * Holds the views of a video message row: portrait, audio-time text, timestamp, new-message
 * marker, video info text, video background image and play button.
 */
package brideno;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoHolder implements Parcelable
{
	public ImageView potrait = null;
	public TextView mengqmessageaudiotime = null;
	public TextView messagedatetime = null;
	public ImageView mengqmessageisnew = null;
	public TextView mengqmessageVideoInfo = null;
	public ImageView mengqmessageVideoBg = null;
	public ImageButton mengqmessageVideoPlaybtn = null;
	
	@Override
	public int describeContents() 
	{
		// Zero tells Parcelable that the contents include no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		
	}

}
