/*
 * Fills the screen with a single ImageView, built in code, holding the bitmap decoded from the
 * path in the image_preview extra; a path that cannot be decoded gives a null bitmap and a blank
 * view.
 */
package com.dalvoza.google.camera.galery;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture whose path is in the extra "image_preview".
 */
public class GIFViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image_preview")));
		setContentView(image);
	}
}
