// Stand-in for looking at the device's screen: whether an activity's window is shown, letting the screen settle,
// the texts a user can see, and a PNG screenshot (needs @GraphicsMode(NATIVE) for real pixels).
package com.mitenia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public final class Screen {
	private Screen() {
	}

	/** The decor view is attached, shown and laid out with a size > 0. */
	public static boolean isDisplayed(Activity a) {
		View root = a.getWindow() == null ? null : a.getWindow().getDecorView();
		return root != null && root.isShown() && root.getWidth() > 0 && root.getHeight() > 0;
	}

	/**
	 * Advances the main looper's clock in 100 ms steps until the visible texts have stayed the same for quietMs of
	 * real time, or until timeoutMs of real time have passed (then it returns anyway).
	 */
	public static void settle(Activity a, long quietMs, long timeoutMs) {
		long start = System.currentTimeMillis();
		long lastChange = start;
		List<String> last = visibleTexts(a);
		while (System.currentTimeMillis() - start < timeoutMs) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			List<String> now = visibleTexts(a);
			if (!now.equals(last)) {
				last = now;
				lastChange = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - lastChange >= quietMs) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Non-empty texts of the shown TextViews (buttons and edit texts included), in view-tree order. */
	public static List<String> visibleTexts(Activity a) {
		List<String> out = new ArrayList<String>();
		if (a.getWindow() != null) {
			collect(a.getWindow().getDecorView(), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the decor view into a PNG file (parent directories are created). */
	public static void screenshot(Activity a, File file) throws IOException {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (FileOutputStream o = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
