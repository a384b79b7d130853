/*
 * Shows a grid of GIF thumbnails. A long press toggles a highlighted selection on a cell, and a
 * short tap opens that item in GIFViewActivity. The selection lives in a static per-position
 * array, and a static flag shared by the two listeners lets a long press cancel the tap that
 * follows it. The grid adapter is rebuilt in onCreate, onStart and onResume. Each start and stop
 * is reported to Google Analytics, along with a screen view sent once on creation.
 */
package com.dalvoza.google.camera.galery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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

public class tab_1_Activity extends Activity {
	
	/**
	 * One slot per grid position, 1 when selected and 0 otherwise; being static it outlives this
	 * activity, and only positions 0 to 29 fit.
	 */
	static final int[] sel_pos = new int[30];
	/**
	 * Set by a long press and cleared by the next short tap, so that one tap is ignored instead of
	 * opening the viewer.
	 */
	static boolean flag_on_press = false;
	View old;
	final Tools tools = new Tools();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.tab1);  			
		GridView gridview = findViewById(R.id.gridview);   
        gridview.setAdapter(new ImageAdapterFormGIF(this));   
        
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Handles long click on grid items
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		        flag_on_press = true;
				
		        // Toggles the position: a second long press on the same cell clears its border and
		        // its slot.
		        if(sel_pos[position] == 1){
		        	v.setBackgroundResource(R.layout.border_off);
		        	sel_pos[position] = 0;
		        }
		        else {
		        	v.setBackgroundResource(R.layout.border);
		        	sel_pos[position] = 1;
		        }
		        
				// Returning false leaves the event unconsumed, which is why flag_on_press is
				// needed to swallow the click that follows.
				return false;
			}
		});
		
		/* Handles fast tapping the grid item */
		
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	// Handles short click on grid items (Opens the image in a new activity)
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Consumes the flag once, so only the tap right after a long press is skipped.
            	if(flag_on_press) flag_on_press = false;
            	else{
                	Intent intent = new Intent(tab_1_Activity.this, GIFViewActivity.class);
                	ImageView imv = (ImageView) v;
	                // The view's tag is expected to hold the image path; concatenating with an
	                // empty string turns it into a String, giving "null" if no tag is set.
	                intent.putExtra("image_preview", imv.getTag()+"");
	                // Tells the viewer which tab opened it.
	                intent.putExtra("class", "tab_1");
	            	startActivity(intent);            		
            	}
            }
        });    
        
		final String ACTIVITY_NAME = "tab1";
    	// The tracker comes from the application object; the screen name is set before the view
    	// hit is built so the hit carries it.
    	Tracker t = ((DalvozaApp) getApplication()).getTracker(DalvozaApp.TrackerName.APP_TRACKER);
    	t.setScreenName(ACTIVITY_NAME);
    	t.send(new HitBuilders.AppViewBuilder().build());	      		                
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);        
	}

	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_send);
		super.onPrepareOptionsMenu(menu);
	    // Returning true keeps the options menu shown.
	    return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * Resume the activity
	 */
    @Override
    protected void onResume() {
        super.onResume();
		GridView gridview = findViewById(R.id.gridview);
        // A new adapter each time the activity returns to the foreground makes the grid reread its
        // contents.
        gridview.setAdapter(new ImageAdapterFormGIF(this));   
    }

	@Override
    protected void onStart() {
        super.onStart();
		GridView gridview = findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapterFormGIF(this));   
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	
    @Override
    protected void onStop() {
    	super.onStop();
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.action_send:
            	// The send item only shows a short message here.
            	tools.Toast(this, "send");
                break;
            default:
            	flag = super.onOptionsItemSelected(item);
        }
        return flag;
	}
}
