/*
 * Wraps one Bitmap and returns the same reference unchanged from getBitmap.
 */
package com.mitenia.video.component;

import android.graphics.Bitmap;

public class LoadedImage {
    Bitmap mBitmap;

    public LoadedImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

}
