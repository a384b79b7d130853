/*
 * Plays one local video on a SurfaceView, where a tap on the surface or on the play button cycles
 * between start, pause and resume. The video path and auth hash arrive in the launching intent.
 * From the menu, the user can forward both to gif_choose, delete the video and its thumbnail
 * locally, or also ask the server to remove it through the RemoveVideo background task. The
 * pausing field together with MediaPlayer.isPlaying decides whether a tap resumes, pauses or
 * rebuilds the player from scratch. The MediaPlayer created in onCreate is released in onDestroy.
 */
package com.dalvoza.google.camera.preview_pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvoza.google.camera.DalvozaApp;
import com.dalvoza.google.camera.R;
import com.dalvoza.google.camera.Tools;
import com.dalvoza.google.camera.camera.sendRequest;
import com.dalvoza.google.camera.galery.gif_choose;

import java.io.File;
import java.io.IOException;

public class PlayerActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Parsed from the "video_preview" extra; its string form is also used as a file path for
	 * deletion and for the server request.
	 */
	Uri targetUri;
	MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    /**
     * True only while playback is paused by a tap; it tells a pause apart from a finished or
     * never-started video, since isPlaying is false in all three.
     */
    boolean pausing = false;
    boolean flag= true;
    String auth_hash = "";
    Tools tools = new Tools();
    ImageButton play_btn = null; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_preview);                
        // Shows the up arrow, which is handled as android.R.id.home in onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Get the video uri and authentication hash.
        Intent intent = getIntent();
    	targetUri = Uri.parse(intent.getStringExtra("video_preview"));
    	auth_hash = intent.getStringExtra("hash");
    	
    	// Get player button
    	play_btn = findViewById(R.id.play_button);
    	
        getWindow().setFormat(PixelFormat.UNKNOWN);
        surfaceView = findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
      
        // The callbacks are empty; the display is attached each time playback is rebuilt.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mediaPlayer = new MediaPlayer();
        
        // Handle video end
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Shows the play button again when the video ends; the next tap then rebuilds the
				// player, since pausing is false.
				play_btn.setVisibility(View.VISIBLE);
			}
        });
        
        View.OnClickListener surfaceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Toggles the play button on every tap, whichever playback branch runs.
            	if(play_btn.getVisibility() == View.INVISIBLE) play_btn.setVisibility(View.VISIBLE);
            	else play_btn.setVisibility(View.INVISIBLE);
		       	// True when nothing is playing and nothing is paused. Trace: the first tap sees
		       	// true and plays from scratch; the second sees playing, so it pauses and sets
		       	// pausing; the third sees pausing, so it resumes.
		       	flag = !mediaPlayer.isPlaying() && !pausing;
		       	if(!flag) {
		       		if(pausing){  pausing = false; mediaPlayer.start();	}
		       		else {  pausing = true;	mediaPlayer.pause(); }
		       	}
		       	else {
		       		pausing = false;
		       		// Reset returns the player to its idle state so a new data source can be set,
		       		// even after completion or an error.
		       		mediaPlayer.reset();
		       		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		       		mediaPlayer.setDisplay(surfaceHolder);	
		       		// prepare blocks until the file is ready; a failure in any of these steps
		       		// leaves playback stopped and shows an error message.
		       		try {mediaPlayer.setDataSource(getApplicationContext(), targetUri); mediaPlayer.prepare(); mediaPlayer.start();} 
		       		catch (IllegalArgumentException | IOException | IllegalStateException e) { e.printStackTrace(); tools.Toast(PlayerActivity.this, "ups, have some error..."); }      	 
		       	}
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
          }; 
        
          setTitle("DalvoZa Video");
          surfaceView.setOnClickListener(surfaceClickListener);
              
          final String ACTIVITY_NAME = "PlayerActivity";
          Tracker t = ((DalvozaApp) getApplication()).getTracker(DalvozaApp.TrackerName.APP_TRACKER);
          t.setScreenName(ACTIVITY_NAME);
          t.send(new HitBuilders.AppViewBuilder().build());	                      
    }
    
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player; it must not be used after this.
        mediaPlayer.release();
    }
	    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_preview_menu, menu);
		return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Repeats the surface tap's cycle, so both controls share pausing and the button's visibility.
     */
    public void player_button(View view) {
    	if(play_btn.getVisibility() == View.INVISIBLE) play_btn.setVisibility(View.VISIBLE);
    	else play_btn.setVisibility(View.INVISIBLE);
       	flag = !mediaPlayer.isPlaying() && !pausing;
       	if(!flag) {
       		if(pausing){  pausing = false; mediaPlayer.start();	}
       		else {  pausing = true;	mediaPlayer.pause(); }
       	}
       	else {
       		pausing = false;
       		mediaPlayer.reset();
       		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
       		mediaPlayer.setDisplay(surfaceHolder);	
       		try {mediaPlayer.setDataSource(getApplicationContext(), targetUri); mediaPlayer.prepare(); mediaPlayer.start();} 
       		catch (IllegalArgumentException | IOException | IllegalStateException e) { e.printStackTrace(); tools.Toast(this, "ups, have some error..."); }      	 
       	}
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True means the item was handled here; other items fall through to the superclass.
        boolean flag = true;
        switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            break;
            case R.id.action_send:
                Intent intent = new Intent();

                // gif_choose receives the video path, the hash and the name of this player.
                intent.putExtra("video_path", targetUri.toString());
                intent.putExtra("hash", auth_hash);
                intent.putExtra("player", "PlayerActivity");
                intent.setClass(this, gif_choose.class);
                startActivity(intent);
                break;
            case R.id.action_trash:
            	trash_action();// Open trash action alert.
                break;
            // Consumed with no action.
            case R.id.action_upload: // nothing to do here...
                break;
            default:
            	flag = super.onOptionsItemSelected(item);
        }
        return flag;
	}

	/*
	 * Delete video action (delete from server/local device)
	 */
	private void trash_action(){
		// Set the dialogue menu
		final CharSequence[] items = {"Delete from device", "Delete from device and server", "Cancel"};
		// Choice 0 deletes locally and closes the player, choice 1 also sends the server request,
		// and choice 2 only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        if (item == 0) {  
		        	File f = new File(targetUri.toString()); f.delete();
		        	// The thumbnail path replaces every "mp4" in the path with "jpg", so
		        	// ".../abc.mp4" becomes ".../abc.jpg".
		        	File ff = new File(targetUri.toString().replace("mp4", "jpg")); ff.delete();
		        	// Success is judged by both files being gone afterwards, so a file that was
		        	// already missing also counts as removed.
		        	if(f.exists() == false && ff.exists() == false) {
		        		tools.Toast(PlayerActivity.this, "removed"); finish();
		        	}else {
		        		tools.Toast(PlayerActivity.this, "ups, have some error...");
		        	}
		        }
		        // The else after this block pairs with this test, so choices 0 and 2 both end by
		        // dismissing the dialog.
		        if (item == 1) {  
		        	File f = new File(targetUri.toString()); f.delete();
		        	File ff = new File(targetUri.toString().replace("mp4", "jpg")); ff.delete();
		        	if(f.exists() == false && ff.exists() == false) {
		        		tools.Toast(PlayerActivity.this, "removed");
		        	}else {
		        		tools.Toast(PlayerActivity.this, "ups, have some error...");
		        	}
		        	// Runs whether or not the local delete worked; the player closes only when the
		        	// request completes.
		        	new RemoveVideo().execute();
		        } else dialog.dismiss();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public class RemoveVideo extends AsyncTask<Void, Void, Boolean> {   	 	
		
     	@Override
 		protected Boolean doInBackground(Void... params) {
    		 
			sendRequest requestTools = new sendRequest();
				
			// Two name/value pairs: row 0 holds the auth token and row 1 the file name.
			String[][] params2 = new String[2][2];
			params2[0][0] = "auth_token"; params2[0][1] = auth_hash; 
			// Strips the extension and the folder, so "/sdcard/dalvoza/video/abc.mp4" becomes
			// "abc".
			params2[1][0] = "file_name"; params2[1][1] = targetUri.toString().replace(".mp4", "").replace("/sdcard/dalvoza/video/", "");
				
			try {
			   	// The reply is not inspected; only an exception counts as failure.
			   	requestTools.sendGetRequest(getString(R.string.server_address) + "/android/remove.php", params2, 2).trim();
	    	}catch(final Exception e)
	    	{ return false; }    	  		
			
			return true;
 		}

 		/* Close the player once the server has answered the request, else tell of the error */
 		@Override
 		protected void onPostExecute(final Boolean result) {
 			// Runs on the UI thread after the request finishes.
 			if (result) finish();
 			else tools.Toast(PlayerActivity.this, "ups, have some error...");
 		}
	}

	/**
	 * Required by SurfaceHolder.Callback; playback attaches the display itself, so these three
	 * callbacks do nothing.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {		
	}
       
    
}
