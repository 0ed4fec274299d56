/*
 * Runs an action on a view's next animation frame through postOnAnimation, a method added in API
 * level 16.
 */
package com.mitenia.photo.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
  public static void postOnAnimation(View view, Runnable action) {
    view.postOnAnimation(action);
  }
}
