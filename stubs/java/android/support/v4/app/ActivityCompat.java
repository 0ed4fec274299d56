// Stand-in for the support library's ActivityCompat (not on Maven Central): the one member the
// app calls, handed on to the framework.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	/**
	 * Needs API 23. The support library also answers the callback on older releases.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
