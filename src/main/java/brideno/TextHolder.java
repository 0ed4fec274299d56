/*
 * Holds a text message row's portrait, message and timestamp views.
 */
package brideno;

import android.widget.ImageView;
import android.widget.TextView;

public class TextHolder
{
	public ImageView potrait = null;
	public TextView Message = null;
	public TextView messagedatetime = null;
}
