/*
 * Shows a grid of video thumbnails where a long press toggles a highlighted selection. On a short
 * tap it checks a local SQLite record before opening the video in PlayerActivity, and it passes
 * the auth hash from the launching intent on to the player. A static flag shared by both listeners
 * makes a long press cancel the tap that follows it. The grid adapter is rebuilt in onCreate,
 * onStart and onResume, and start, stop and a one-time screen view are reported to Google
 * Analytics.
 */
package com.dalvoza.google.camera.galery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvoza.google.camera.DalvozaApp;
import com.dalvoza.google.camera.R;
import com.dalvoza.google.camera.Tools;
import com.dalvoza.google.camera.preview_pack.PlayerActivity;

public class tab_2_Activity extends Activity {
    final Tools tools = new Tools();
	/**
	 * Becomes null if the launching intent carries no "hash" extra.
	 */
	public String auth_hash = "";
	/**
	 * Maps a grid position to 1 when selected; get returns 0 for positions never touched, so they
	 * count as unselected, and being static it outlives the activity.
	 */
	static final SparseIntArray sel_pos = new SparseIntArray();
	static boolean flag_on_press = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.tab2);
 		
 		// Get hash data
 		Intent intent = getIntent();
		auth_hash = intent.getStringExtra("hash");
		
		GridView gridview = findViewById(R.id.gridview2);   
        gridview.setAdapter(new VideoAdapter(this));   
        
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Handles long click on grid items
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		        // Set here and cleared by the next short tap, so that tap does not open the
		        // player; needed because this handler returns false.
		        flag_on_press = true;
				
		        if(sel_pos.get(position) == 1){
		        	v.setBackgroundResource(R.layout.border_off);
		        	sel_pos.put(position, 0);
		        }
		        else {
		        	v.setBackgroundResource(R.layout.border);
		        	sel_pos.put(position, 1);
		        }
		        
				return false;
			}
		});
		
		/* Handles fast tapping the grid item */
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	// Handles short click on grid items (Opens the video in a new activity)
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	if(flag_on_press) flag_on_press = false;
            	else{
                	ImageView imv = (ImageView) v;
                	
                	// Check what is the status of upload ...
                	String video_tag = imv.getTag().toString();
                	// The tag holds the thumbnail path: for ".../abc.jpg" the text after the last
                	// slash is "abc.jpg", which the lookup then reduces to "abc".
                	int status = getVideoUploadStatus(video_tag.substring(video_tag.lastIndexOf("/") + 1));
                	
                	if(status == 1){
                    	Intent intent = new Intent(tab_2_Activity.this, PlayerActivity.class);
        	            // Swaps the extension to point at the video beside the thumbnail, so
        	            // ".../abc.jpg" becomes ".../abc.mp4".
        	            intent.putExtra("video_preview", video_tag.substring(0, video_tag.lastIndexOf(".")) + ".mp4");
        	            intent.putExtra("class", "tab_2");
        	            intent.putExtra("hash", auth_hash);
        	            startActivity(intent);                   		
                	}
                	else {
                		// Shown while the local record still has uploaded set to 0.
                		tools.Alert(tab_2_Activity.this, "Ops", "Video is being processed, please try later... Thank you.");
                	}

            	}
            }
        });   
        
		final String ACTIVITY_NAME = "tab2";
    	Tracker t = ((DalvozaApp) getApplication()).getTracker(DalvozaApp.TrackerName.APP_TRACKER);
    	t.setScreenName(ACTIVITY_NAME);
    	t.send(new HitBuilders.AppViewBuilder().build());	      		                
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                       
	}

	@Override
    protected void onResume() {
		super.onResume();
		GridView gridview = findViewById(R.id.gridview2);
        // A fresh adapter makes the grid reread its videos each time the activity returns to the
        // foreground.
        gridview.setAdapter(new VideoAdapter(this));   
    }
	
	
    @Override
    protected void onStop() {
    	super.onStop();
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

	@Override
    protected void onStart() {
        super.onStart();
		GridView gridview = findViewById(R.id.gridview2);
        gridview.setAdapter(new VideoAdapter(this));   
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    // Returns 0 while the video is not uploaded yet, 1 otherwise (also when no record exists)
    private int getVideoUploadStatus(String videoHashName){
		// Defaults to 1, so a video with no matching row is treated as finished.
		int flag = 1;   		 		
		String TableName = "OctoLocalVideo";
		SQLiteDatabase myDB = this.openOrCreateDatabase("OctoDB", MODE_PRIVATE, null);
		// The name is matched without its ".jpg" suffix and surrounding spaces, and it is passed
		// as a bound argument.
		Cursor c = myDB.rawQuery("SELECT * FROM " + TableName + " WHERE VideoHashName=?", new String[] { videoHashName.replace(".jpg", "").trim() });
		int uploadedColumn = c.getColumnIndex("uploaded");
		c.moveToFirst();
		if (c != null) {
            // No matching row leaves flag at 1.
            if (c.getCount() <= 0) { 
            	c.close();
            } else {
      			// Only the first matching row is read; an uploaded value of 0 there means the
      			// video is still being processed.
      			if(c.getInt(uploadedColumn) == 0) flag = 0;// NOT FINISHED
      			else flag = 1;// FINISHED            	
      			c.close();
            }
		}
		// The database is opened and closed on every tap, on the UI thread.
		myDB.close();
    	return flag;
    }


}
