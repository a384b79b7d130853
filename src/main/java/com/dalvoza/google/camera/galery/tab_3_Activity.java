/*
 * Hosts a WebView that loads the profile page from the server address resource, with JavaScript
 * enabled and the page scaled to fit the screen width. Page loads are logged, and a short message
 * appears when the current URL carries the post-1 action fragment. The WebView is set up in
 * onCreate and torn down in onDestroy.
 */
package com.dalvoza.google.camera.galery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvoza.google.camera.R;

public class tab_3_Activity extends Activity implements View.OnTouchListener {

	WebView webView;
	private WebViewClient client;
	private RelativeLayout rl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile);
 		
		// Must run after setContentView, since it looks up the WebView in the inflated layout.
		generalWebViewinit(); // create and initialize webview
		
		rl = findViewById(R.id.profile_layout);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onDestroy() {
		// Clean up the WebView if no longer needed
		if (webView != null) {
			// Detaches the WebView from its parent before it is destroyed.
			rl.removeAllViews();
			webView.clearHistory();
			webView.clearCache(true);
			// Loads a blank page so the profile page stops running before destroy.
			webView.loadUrl("about:blank");
			webView.freeMemory();
			webView.destroy();
			webView = null;
		}		
		super.onDestroy();
	}
	
	// ***************************************************************
	//		Set the web component
	// ***************************************************************
	@SuppressLint("SetJavaScriptEnabled")
	private void generalWebViewinit() {		
		webView = findViewById(R.id.myProfile);
		webView.setOnTouchListener(this);
		// With overview mode and a wide viewport, an initial scale of 1 lets the page zoom out to
		// fit the screen width.
		webView.setInitialScale(1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient() {
		});

		WebSettings ws = webView.getSettings();
		ws.setSaveFormData(false);
		webView.clearCache(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Replaced by the client set at the end of this method, which is the one that handles the
		// load events.
		webView.setWebViewClient(client);

		getResources().getDisplayMetrics();
		
		// The height and width query values are fixed and not read from the device.
		webView.loadUrl(getString(R.string.server_address) + "/android/prf.php?height=1920&width=1080");

		webView.setWebViewClient(new WebViewClient() {
			
	        @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	            // Reads the WebView's current URL rather than the url argument, and checks it for
	            // null before looking for the fragment.
	            String url_new = view.getUrl();
	            Log.v("asd", "Webview Function URL: " + url_new);
	            if(url_new != null && url_new.contains("#user_action_post_1")){
	            	Toast.makeText(tab_3_Activity.this, "selected post 1", Toast.LENGTH_SHORT).show();	            	
	            }

	        }
	        
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url){
	        	String url_new = view.getUrl();
	        	Log.v("asd", "Webview URL: " + url_new);
	            // Returning false lets the WebView load the link itself instead of handing it to
	            // another app.
	            return false;
	        }
			
			@SuppressLint("ClickableViewAccessibility")
	        @Override
	        public void onPageFinished(WebView view, String url) {
	           super.onPageFinished(view, url);
	       	   String url_new = view.getUrl();
	           Log.d("asd", "Webview Function URL: " + url_new);
		       	// Runs the same fragment check again once the page has loaded.
		       	if(url_new.contains("#user_action_post_1"))	Toast.makeText(tab_3_Activity.this, "selected post 1", Toast.LENGTH_SHORT).show();
	        }
	    });

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the WebView, so scrolling and taps still work.
		return false;
	}
	
}
