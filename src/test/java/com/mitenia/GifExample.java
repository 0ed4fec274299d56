package com.mitenia;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import RallaRo.GifDecomposeOrGifSynthesis;

/**
 * The README's GIF example (its name keeps it out of `mvn test`): jpgToGif joins two images into an
 * animated GIF, splitGif splits it back into PNG frames. Run it with `mvn -q test -Dtest=GifExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifExample {

	@Test
	public void joinTwoImagesAndSplitThemAgain() throws Exception {
		File dir = new File("target/gif-example");
		dir.mkdirs();
		ArrayList<String[]> photos = new ArrayList<String[]>();             // {delay in ms, image path}
		int[] colours = { Color.RED, Color.BLUE };
		for (int i = 0; i < colours.length; i++) {
			Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			image.eraseColor(Color.WHITE);                               // white: the colour jpgToGif makes transparent
			Paint paint = new Paint();
			paint.setColor(colours[i]);
			new Canvas(image).drawRect(16, 12, 48, 36, paint);
			File file = new File(dir, "photo" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			photos.add(new String[] { "300", file.getPath() });
		}
		GifDecomposeOrGifSynthesis.jpgToGif(photos, dir + "/joined.gif");  // also deletes the two images
		ArrayList<String[]> frames = GifDecomposeOrGifSynthesis.splitGif(dir + "/joined.gif", dir + "/frames/");
		for (String[] frame : frames) {
			Bitmap png = BitmapFactory.decodeFile(frame[1]);
			System.out.printf("%s: %d ms, %dx%d, colour #%06X%n", frame[1], Integer.parseInt(frame[0]), png.getWidth(),
					png.getHeight(), png.getPixel(32, 24) & 0xffffff);
		}
		assertEquals(2, frames.size());
	}
}
