/*
 * Groups one text view and two image views so a caller can keep them together.
 */
package brideno;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageHolder {
	public TextView messagedatetime;
	public ImageView potrait;
	public ImageView imageview;
}
