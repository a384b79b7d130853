/*
 * Shows a portrait camera preview as the start screen and offers Google+ sign-in or a skip link,
 * and both lead to LoginActivity. onCreate installs the crash handler, builds the Google API
 * client, hooks up the SurfaceView callbacks and starts three background tasks. Those tasks upload
 * stored error logs, fetch GIFs on first run and create the local video table. The camera is
 * opened in onResume and released in onPause, while the preview is configured and started from
 * surfaceCreated once the surface exists. Replies from sign-in resolution or LoginActivity arrive
 * in onActivityResult, which reconnects the client or resets login_activity.
 */
package com.dalvoza.google.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.dalvoza.google.camera.analytics.CustomExceptionHandler;
import com.dalvoza.google.camera.camera.sendRequest;
import com.dalvoza.google.camera.camera.videoUploadClass;
import com.dalvoza.google.camera.registration.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {
    /**
     * Holds the second client built in onCreate; the sign-in click, onActivityResult and a
     * MAIN_GALERY reply connect or disconnect it.
     */
    private GoogleApiClient mGoogleApiClient;

    /* Request code used to invoke sign in user interactions. */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    /**
     * Used when onConnectionFailed launches a resolution by itself, as opposed to
     * REQUEST_CODE_SIGN_IN for one started from the button; onActivityResult treats both alike.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    /* The last failed connection result, resolved when the user clicks sign in. */
    private ConnectionResult mConnectionResult;

    private SignInButton mSignInButton;


    /**
     * Opened in onResume and released and set to null in onPause, so it is null while paused or
     * when opening failed; most code using it catches the resulting exceptions instead of testing
     * for null.
     */
    Camera camera;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Tools tools = new Tools();

    /**
     * Static so that the static downloadImage task can build its URLs without an activity
     * reference; onCreate fills it before starting that task.
     */
    static String site_name = "";

    /**
     * Id passed to showDialog when Play services are unavailable; onCreateDialog turns it into the
     * Play services error dialog.
     */
    private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    private String auth_hash = "";
    /**
     * Set to 1 whenever LoginActivity is started, and back to 0 when a reply named LOGINACTIVITY
     * arrives in onActivityResult.
     */
    int login_activity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        site_name = getString(R.string.server_address);

        // The instanceof test keeps a recreated activity from installing a new handler on every
        // onCreate; the handler gets the error folder that uploadLogAsync later empties and the
        // server's log upload URL.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler("/sdcard/Dalvoza/error/", getString(R.string.server_address) + "/log/upload.php"));
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ImageView generalImage = findViewById(R.id.generalImage);
        ViewGroup.LayoutParams layoutParams = generalImage.getLayoutParams();
        // Sizes the image to half the screen in each dimension, e.g. 540 by 960 pixels on a 1080
        // by 1920 display.
        layoutParams.width = displaymetrics.widthPixels / 2;
        layoutParams.height = displaymetrics.heightPixels / 2;
        generalImage.setLayoutParams(layoutParams);

        // Initializing google plus api client
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().addActivityTypes(MomentUtil.ACTIONS).build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(this);

        // The first client is disconnected and replaced here, so only this profile-scope client,
        // without the moment activity types, is used afterwards.
        mGoogleApiClient.disconnect();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();


        String ACTIVITY_NAME = "MainActivity";
        // Records one screen view for this activity on the app tracker each time onCreate runs.
        Tracker t = ((DalvozaApp) getApplication()).getTracker(DalvozaApp.TrackerName.APP_TRACKER);
        t.setScreenName(ACTIVITY_NAME);
        t.send(new HitBuilders.AppViewBuilder().build());

        skip_text = findViewById(R.id.skip);
        skip_text.setOnClickListener(this);

        // camera surface view
        surfaceView = findViewById(R.id.surfaceView);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Registering this activity as the callback makes surfaceCreated start the preview once
        // the surface exists, so the preview is not attached before then.
        surfaceHolder = surfaceView.getHolder();

        // add the callback interface methods defined below as the Surface View callbacks
        surfaceHolder.addCallback(this);

        // use a translucent pixel format for the surface
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // upload error logs to server, fetch images and create the local database
        new uploadLogAsync().execute();
        // execute() uses AsyncTask's default serial executor, so the log upload, this GIF download
        // and the table creation run one after another in that order.
        new downloadImage().execute();
        new createBD().execute();
    }

    TextView skip_text;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop for Google Analytics' activity reporting.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the Play services error dialog for the current availability code; its outcome
        // returns through onActivityResult under REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES.
        if (id == DIALOG_GET_GOOGLE_PLAY_SERVICES) {
            return GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this), this, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.

        if (result.hasResolution()) {
            try {
                // A resolvable failure opens its resolution screen at once, without waiting for a
                // click; the outcome comes back to onActivityResult.
                result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
            }
        }
        // Save the result and resolve the connection failure upon a user click.
        mConnectionResult = result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from one of the three request codes starts a connection, and only while
        // the client is neither connected nor connecting, so repeated results do not stack connect
        // calls.
        if (requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_RESOLVE_ERR
                || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
            if (resultCode != RESULT_CANCELED) {
                if (resultCode == RESULT_OK) {
                    // On a successful result, connect the client if it is not connected yet.
                    if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                        mGoogleApiClient.connect();
                    }
                }
            }
        }
        try {
            // Every result, whatever its request code, is also checked for a name extra; a null
            // data intent or a missing extra throws, and the catch below skips this part.
            String reply_name = data.getStringExtra("name");

            // A MAIN_GALERY reply signs the client out and shows the sign-in button again.
            if (reply_name.contains("MAIN_GALERY")) {
                mGoogleApiClient.disconnect();
                mSignInButton.setVisibility(View.VISIBLE);
            }
            if (reply_name.contains("LOGINACTIVITY")) {
                login_activity = 0;
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                // Signin button clicked
                mGoogleApiClient.disconnect();
                // The client is disconnected first so every click starts from the same state;
                // missing or outdated Play services show the error dialog and stop here.
                int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                if (available != ConnectionResult.SUCCESS) {
                    showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
                    return;
                }
                try {
                    // Resolves the failure saved by onConnectionFailed; before any failure the
                    // field is null, the call throws, and the catch falls back to a plain
                    // connect() whose outcome arrives in onConnected or onConnectionFailed.
                    mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
                } catch (Exception e) {
                    mGoogleApiClient.connect();
                }
                break;
            case R.id.skip:
                // Skipping goes straight to LoginActivity under the same request code as sign-in,
                // as onConnected does after a successful connection.
                Intent in1 = new Intent(MainActivity.this, LoginActivity.class);
                login_activity = 1;
                startActivityForResult(in1, REQUEST_CODE_SIGN_IN);
                break;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A successful Google connection continues to LoginActivity; its reply is handled in
        // onActivityResult.
        Intent in1 = new Intent(MainActivity.this, LoginActivity.class);
        login_activity = 1;
        startActivityForResult(in1, REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) {

    }

    /**
     * Initialize the camera parameters
     */
    public void setupCamera() {
        try {

            // Set camera parameters
            Camera.Parameters parameters = camera.getParameters();
            // Both sizes go through determineBestSize with a 960-pixel width cap; a null camera
            // already throws at getParameters, and the catch leaves the camera unchanged.
            Camera.Size previewSize = determineBestPreviewSize(parameters);
            Camera.Size pictureSize = determineBestPictureSize(parameters);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            // The preview surface is stretched to the full display size from Tools, whatever the
            // ratio of the chosen preview size.
            surfaceView.getLayoutParams().width = tools.getWidth(this);
            surfaceView.getLayoutParams().height = tools.getHeight(this);
            // Only set where supported: else setParameters throws and drops the sizes set above too.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

            // Set the camera parameters.
            // This may throw a RuntimeException if it is not supported on the current device
            camera.setParameters(parameters);

        } catch (Exception ignored) {

        }

    }

    /**
     * Width caps passed to determineBestSize; wider sizes are picked only by its first-entry
     * fallback.
     */
    private static final int PREVIEW_SIZE_MAX_WIDTH = 960;
    private static final int PICTURE_SIZE_MAX_WIDTH = 960;

    private Camera.Size determineBestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        return determineBestSize(previewSizes, PREVIEW_SIZE_MAX_WIDTH);
    }

    private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        return determineBestSize(pictureSizes, PICTURE_SIZE_MAX_WIDTH);
    }

    /**
     * Picks the widest size within widthThreshold pixels of width whose ratio passes the first test, then
     * tries the second ratio, and otherwise returns the first listed size; an empty list throws
     * IndexOutOfBoundsException.
     */
    protected Camera.Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;
        for (Camera.Size currentSize : sizes) {
            // Integer division makes this a loose 9:16 test: 540x960 passes since 540/9 = 60 and
            // 960/16 = 60, and so does 548x960, because 548/9 is also 60.
            boolean isDesiredRatio = (currentSize.width / 9) == (currentSize.height / 16);
            boolean isBetterSize = (bestSize == null) || currentSize.width > bestSize.width;
            boolean isInBounds = currentSize.width <= widthThreshold;
            if (isDesiredRatio && isInBounds && isBetterSize) {
                bestSize = currentSize;
            }
        }

        // Reached when no size passed the first test within the cap.
        if (bestSize == null) {

            // fall back to the widest matching size of the other ratio
            for (Camera.Size currentSize : sizes) {
                // The same loose test for 3:4, e.g. 480x640 gives 160 on both sides.
                boolean isDesiredRatio = (currentSize.width / 3) == (currentSize.height / 4);
                boolean isBetterSize = (bestSize == null) || currentSize.width > bestSize.width;
                boolean isInBounds = currentSize.width <= widthThreshold;
                if (isDesiredRatio && isInBounds && isBetterSize) {
                    bestSize = currentSize;
                }
            }
            if (bestSize == null) {
                // With nothing matching either test, the first supported size is used even if it
                // is wider than the cap.
                return sizes.get(0);
            }
        }

        return bestSize;
    }

    /**
     * Restart the camera preview.
     */
    public void refreshCamera() {
        // Without a surface there is nothing to restart, e.g. when called before surfaceCreated or
        // after the surface is gone.
        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }
        // stop preview
        try {
            // Stop and start sit in separate try blocks so that a failed stop, for instance when
            // no preview was running, still lets the start run.
            camera.stopPreview();
        } catch (Exception ignored) {

        }
        // start preview again
        try {
            camera.startPreview();
        } catch (Exception ignored) {
        }

    }

    /**
     * Start the camera preview
     */
    private synchronized void startCameraPreview() {
        // Applies the chosen sizes and focus mode before attaching the display and starting the
        // preview.
        setupCamera();
        try {

            // Only IOException is caught here; the exception from a null camera rises to
            // surfaceCreated.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Relies on the camera opened in onResume; if opening failed the call throws and only
            // the stack trace is printed. After it, the passed holder is attached and the preview
            // is started again.
            startCameraPreview();

            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
            // Camera.open() returns null on a device without a back-facing camera, so this call
            // then throws and the toast is shown; 90 degrees matches the portrait lock set in
            // onCreate.
            camera.setDisplayOrientation(90);
        } catch (Exception ignored) {
            tools.Toast(this, "camera is not available");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Takes the camera back with lock() before releasing it; the release and the null
            // assignment free it for other apps and let onResume open it again.
            releaseMediaRecorder();
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception ignored) {
        }

    }

    public void onClickStopRecord(View view) {
        // Disables the preview view and then restarts the preview through refreshCamera.
        surfaceView.setEnabled(false);

        refreshCamera();
    }

    private boolean prepareVideoRecorder() {
        try {
            // unlock() hands the camera over to a MediaRecorder; the method returns true even when
            // the unlock throws.
            camera.unlock();
        } catch (Exception e) {
        }
        return true;
    }

    private void releaseMediaRecorder() {
        // Lock camera for later use i.e taking it back from MediaRecorder
        try {
            camera.lock();
        } catch (Exception e) {
        }
    }

    /**
     * Static nested task: it has no activity reference and reads the server address from the
     * static site_name.
     */
    public static class downloadImage extends AsyncTask<Void, Void, String> {
        sendRequest req_tools = new sendRequest();
        String ret = "";
        Tools t = new Tools();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            final String gif_dir = "/sdcard/Dalvoza/gif";
            File file = new File(gif_dir);
            int waitFor = 100;
            // The six GIFs are fetched only when the gif folder does not exist yet; the folder is
            // made first, so later launches skip every download. Each request except the last is
            // followed by a 100 ms pause.
            if (!file.isDirectory()) {
                file.mkdirs();
                t.checkSdcardFolders();
                req_tools.downloadImage(site_name + "/img/download/f1.gif");
                try {
                    Thread.sleep(waitFor);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                req_tools.downloadImage(site_name + "/img/download/f2.gif");
                try {
                    Thread.sleep(waitFor);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                req_tools.downloadImage(site_name + "/img/download/f3.gif");
                try {
                    Thread.sleep(waitFor);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                req_tools.downloadImage(site_name + "/img/download/f4.gif");
                try {
                    Thread.sleep(waitFor);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                req_tools.downloadImage(site_name + "/img/download/f5.gif");
                try {
                    Thread.sleep(waitFor);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                req_tools.downloadImage(site_name + "/img/download/f6.gif");
            }
            // Runs on every launch to create any missing sdcard folders; the task always returns
            // the empty ret.
            t.checkSdcardFolders();
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Inner rather than static because it needs the activity's openOrCreateDatabase.
     */
    public class createBD extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String TableName = "OctoLocalVideo";
            try {
                // Opens or creates the app-private database and adds the table only if it is
                // absent, so repeated launches keep existing rows in its VideoHashName and
                // uploaded columns.
                SQLiteDatabase myDB = openOrCreateDatabase("OctoDB", MODE_PRIVATE, null);
                myDB.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + " (VideoHashName VARCHAR, uploaded INT(3));");
                myDB.close();
            } catch (Exception ignored) {
            }
            return null;
        }

        protected void onPostExecute() {
        }
    }

    public class uploadLogAsync extends  AsyncTask<Void,Void,String>{
        String ret = "";
        sendRequest req_tools = new sendRequest();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Void... params) {
            videoUploadClass upvideo = new videoUploadClass();
            // Null when the base folder is missing, in which case nothing is sent.
            File[] log_files = getLogFilesFromErrorFolder();
            if(log_files != null){
                try{
                    for(File f : log_files){
                        // Each log is posted to the server's log upload script and deleted once
                        // uploadFile returns, whatever it returned; an exception ends the loop and
                        // leaves the remaining files for the next launch. ret keeps only the last
                        // reply.
                        ret = upvideo.uploadFile(getString(R.string.server_address)+"/log/upload.php" ,f.getPath(),"");
                        f.delete();
                    }
                }catch (Exception exx){

                }
            }

            return ret;
        }


        @Override
        protected void onPostExecute(String result) {
            Log.d("sss","");
        }

        private File[] getLogFilesFromErrorFolder() {
            // The same "/sdcard/Dalvoza" folders that Tools creates and the crash handler writes to.
            File f = new File(Environment.getExternalStorageDirectory() + "/Dalvoza");
            if (f.isDirectory()) {
                //Do nothing
            } else {
                return null;
            }
            try {
                // listFiles returns null when the error folder is missing, which the caller treats
                // like the null returned above.
                return new File("/sdcard/Dalvoza/error/").listFiles();
            } catch (Exception exx) {
                return null;
            }
        }
    }
}
