/*
 * Shows the GIF grid and, on a tap, uploads the video named in the video_path extra, with the
 * tapped GIF's name in the query and the hash extra as the auth token. SendVideo does this off the
 * main thread, then a toast reports the outcome and the screen closes.
 */
package com.dalvoza.google.camera.galery;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalvoza.google.camera.R;
import com.dalvoza.google.camera.Tools;
import com.dalvoza.google.camera.camera.videoUploadClass;

import java.io.File;

/**
 * Lists the GIFs; the chosen one is sent to the server with the video of the extra "video_path".
 */
public class gif_choose extends Activity {
	final Tools tools = new Tools();
	String video_path = "";
	String auth_hash = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab1);
		video_path = getIntent().getStringExtra("video_path");
		auth_hash = getIntent().getStringExtra("hash");

		GridView gridview = findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapterFormGIF(this));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The adapter tags each item with its full path; only the bare name, such as
				// f3.gif, is sent.
				new SendVideo().execute(new File(v.getTag().toString()).getName());
			}
		});
	}

	public class SendVideo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... gif) {
			// Videos are keyed in the table by file name without .mp4, so
			// /sdcard/dalvoza/video/v.mp4 is stored as v.
			String name = new File(video_path).getName().replace(".mp4", "");
			String ret = "";
			SQLiteDatabase myDB = openOrCreateDatabase("OctoDB", MODE_PRIVATE, null);
			// The row is inserted with uploaded 0 before the upload. A failed or thrown upload
			// leaves ret empty, so the row keeps uploaded 0.
			myDB.execSQL("INSERT INTO OctoLocalVideo (VideoHashName, uploaded) VALUES (?, 0)", new Object[] { name });
			try {
				ret = new videoUploadClass().uploadFile(getString(R.string.server_address) + "/android/upload.php?gif=" + gif[0], video_path, auth_hash).trim();
			} catch (Exception e) {
			}
			if (ret.equals("ok")) {
				myDB.execSQL("UPDATE OctoLocalVideo SET uploaded = 1 WHERE VideoHashName = ?", new Object[] { name });
			}
			myDB.close();
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			tools.Toast(gif_choose.this, result.equals("ok") ? "sent" : "upload failed");
			finish();
		}
	}
}
