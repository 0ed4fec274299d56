/*
 * Groups two image views and one text view as public fields for one item.
 */
package brideno;

import android.widget.ImageView;
import android.widget.TextView;

public class GifHolder {
    public ImageView portrait;
    public ImageView gifimage;
    public TextView messagedatetime;
}
