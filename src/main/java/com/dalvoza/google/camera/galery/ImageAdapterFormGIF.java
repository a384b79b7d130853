/*
 * Scans one folder once, at construction, for files with a given ending, keeps their paths in
 * sorted order, and serves them to a GridView as fixed-height, centre-cropped thumbnails tagged
 * with their paths. VideoAdapter reuses the same scan with a different folder and ending. Files
 * added or removed later are not seen until a new adapter is built.
 */
package com.dalvoza.google.camera.galery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid items for the .gif files of /sdcard/Dalvoza/gif in name order; each item's tag is its path.
 */
public class ImageAdapterFormGIF extends BaseAdapter {
	private final Context mContext;
	final ArrayList<String> paths = new ArrayList<String>();

	public ImageAdapterFormGIF(Context c) {
		this(c, "/sdcard/Dalvoza/gif", ".gif");
	}

	protected ImageAdapterFormGIF(Context c, String folder, String extension) {
		mContext = c;
		// listFiles returns null when the folder is missing or unreadable, which leaves the grid
		// empty.
		File[] files = new File(folder).listFiles();
		if (files != null) {
			// File compares by path, so names sort lexically: f10.gif comes before f2.gif.
			Arrays.sort(files);
			for (File f : files) {
				if (f.getName().endsWith(extension)) paths.add(f.getPath());
			}
		}
	}

	public int getCount() {
		return paths.size();
	}

	public Object getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, 200));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
			imageView.setCropToPadding(true);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
		imageView.setTag(paths.get(position));
		return imageView;
	}
}
