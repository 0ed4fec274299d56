package com.mitenia.video.videofile;

/**
 * A video item of the list an AbstructProvider supplies.
 */
public class Video {
}
