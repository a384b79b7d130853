package com.dalvoza.google.camera.galery;

import android.content.Context;

/**
 * Grid items for the video thumbnails (<name>.jpg beside <name>.mp4) of /sdcard/dalvoza/video/.
 */
public class VideoAdapter extends ImageAdapterFormGIF {

	public VideoAdapter(Context c) {
		// The folder name is lower-case, unlike the gif folder. The thumbnails are the .jpg files.
		super(c, "/sdcard/dalvoza/video/", ".jpg");
	}
}
