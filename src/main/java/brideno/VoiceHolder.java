/*
 * Holds the views of a voice message row: portrait, audio-time text, timestamp and new-message
 * marker.
 */
package brideno;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

public class VoiceHolder implements Parcelable
{
	public ImageView potrait = null;
	public TextView mengqmessageaudiotime = null;
	public TextView messagedatetime = null;
	public ImageView mengqmessageisnew = null;
	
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
