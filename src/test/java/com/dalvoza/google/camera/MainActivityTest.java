/*
 * Robolectric tests of MainActivity and the screens it leads to. They read effects from the
 * shadowed sdcard, the OctoDB database, Robolectric's logs, dialogs and started intents, and the
 * server's files under TestSupport.SERVER_DATA. They cover start-up work, the crash handler, the
 * routes through LoginActivity to MainGalery and back, preview size choice and the Tools helpers.
 */
package com.dalvoza.google.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dalvoza.google.camera.galery.MainGalery;
import com.dalvoza.google.camera.registration.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so files left by one test cannot satisfy another test's
        // assertions.
        TestSupport.reset();
    }

    /**
     * Robolectric's package manager starts without Google Play services; registering the
     * com.google.android.gms package lets code that checks for them find it.
     */
    static void installPlayServices(Activity a) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    @Test
    public void startSetsUpCameraAndTracksScreen() throws Exception {
        MainActivity a = TestSupport.startApp();
        a.surfaceCreated(a.surfaceHolder);

        // The preview size must be the first size the camera lists, and the surface width must be
        // the screen width from Tools.
        Camera.Size first = a.camera.getParameters().getSupportedPreviewSizes().get(0);
        assertEquals(first, a.camera.getParameters().getPreviewSize());
        assertEquals(a.tools.getWidth(a), a.surfaceView.getLayoutParams().width);
        assertTrue(shadowOf(a.camera).isPreviewing());
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.contains("screen=MainActivity")));
    }

    @Test
    public void startDownloadsTheGifs() throws Exception {
        TestSupport.startApp();
        // Each of f1.gif to f6.gif must arrive byte for byte as served from stubs/server/gif.
        for (int i = 1; i <= 6; i++) {
            String name = "f" + i + ".gif";
            assertArrayEquals(name, Files.readAllBytes(new File("stubs/server/gif/" + name).toPath()),
                    Files.readAllBytes(new File("/sdcard/Dalvoza/gif/" + name).toPath()));
        }
    }

    @Test
    public void startCreatesTheDatabase() throws Exception {
        MainActivity a = TestSupport.startApp();
        SQLiteDatabase db = a.openOrCreateDatabase("OctoDB", Activity.MODE_PRIVATE, null);
        // sqlite_master lists the database's tables, so exactly one row means OctoLocalVideo
        // exists.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] {"OctoLocalVideo"});
        assertEquals(1, c.getCount());
        db.close();
    }

    @Test
    public void startUploadsPendingLogs() throws Exception {
        // The log is placed in /sdcard/Dalvoza/error before start-up; afterwards it must be in the
        // server's log folder and gone from the device.
        new File(Environment.getExternalStorageDirectory(), "Dalvoza").mkdirs();
        File log = new File("/sdcard/Dalvoza/error/pending.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "trace".getBytes());

        TestSupport.startApp();

        assertEquals("trace", new String(Files.readAllBytes(new File(TestSupport.SERVER_DATA, "log/pending.log").toPath())));
        assertFalse(log.exists());
    }

    @Test
    public void uncaughtExceptionIsKeptSentAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is installed before start-up, so the handler the app installs
        // during start-up takes it as the one to hand crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        TestSupport.startApp();
        RuntimeException crash = new RuntimeException("boom");

        // Calls the current default handler directly, as the runtime would on a crash, instead of
        // throwing on a thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        File[] kept = new File("/sdcard/Dalvoza/error/").listFiles();
        // Exactly one trace file must be kept and must contain the message, a file with the same
        // name must reach the server's log folder, and the original exception must be passed on
        // exactly once.
        assertEquals(1, kept.length);
        assertTrue(new String(Files.readAllBytes(kept[0].toPath())).contains("boom"));
        assertTrue(new File(TestSupport.SERVER_DATA, "log/" + kept[0].getName()).exists());
        assertEquals(Arrays.asList(crash), handedOn);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void signInOpensLoginWithPlayServicesElseTheirDialog() throws Exception {
        MainActivity a = TestSupport.startApp();
        a.findViewById(R.id.sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without Play services the click must start nothing and show a dialog; once the package
        // is installed, the same click must open LoginActivity and set login_activity to 1.
        assertNull(shadowOf(a).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        installPlayServices(a);
        a.findViewById(R.id.sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, a.login_activity);
    }

    @Test
    public void skipOpensLogin() throws Exception {
        MainActivity a = TestSupport.startApp();
        a.findViewById(R.id.skip).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginOpensGaleryWithHashElseAlerts() throws Exception {
        MainActivity a = TestSupport.startApp();
        a.findViewById(R.id.skip).performClick();
        Intent toLogin = shadowOf(a).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // The intent MainActivity recorded is used to build the login screen, because Robolectric
        // only records started activities. The empty form must end in an alert with the screen
        // still open; the filled form must open MainGalery with a 32-digit hex hash and the
        // forward-result flag, and must finish.
        login.findViewById(R.id.login_button).performClick();
        TestSupport.waitForTasks();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.email)).setText("me@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        TestSupport.waitForTasks();
        Intent galery = shadowOf(login).getNextStartedActivity();
        assertEquals(MainGalery.class.getName(), galery.getComponent().getClassName());
        assertTrue(galery.getStringExtra("hash").matches("[0-9a-f]{32}"));
        assertTrue((galery.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void repliesResetLoginAndShowSignIn() throws Exception {
        MainActivity a = TestSupport.startApp();
        a.findViewById(R.id.skip).performClick();
        Intent toLogin = shadowOf(a).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.onBackPressed();
        // receiveResult delivers the login screen's back-press result to MainActivity, which must
        // reset login_activity to 0.
        shadowOf(a).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(0, a.login_activity);

        View signIn = a.findViewById(R.id.sign_in_button);
        // The sign-in button is hidden first, so the later check shows that MainGalery's cancelled
        // result makes it visible again.
        signIn.setVisibility(View.INVISIBLE);
        MainGalery galery = Robolectric.buildActivity(MainGalery.class, toLogin).setup().get();
        galery.onBackPressed();
        shadowOf(a).receiveResult(toLogin, shadowOf(galery).getResultCode(), shadowOf(galery).getResultIntent());
        assertEquals(View.VISIBLE, signIn.getVisibility());
    }

    @Test
    public void resolvedSignInReconnects() throws Exception {
        MainActivity a = TestSupport.startApp();
        installPlayServices(a);
        // An OK result for request code 9000 must, with Play services installed, end in
        // LoginActivity opening.
        a.onActivityResult(9000, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void determineBestSizeRules() throws Exception {
        MainActivity a = TestSupport.startApp();
        Camera.Size s480 = a.camera.new Size(480, 640), s600 = a.camera.new Size(600, 800),
                s720 = a.camera.new Size(720, 960), wide = a.camera.new Size(720, 1280), odd = a.camera.new Size(1000, 100);
        List<Camera.Size> fourThree = Arrays.asList(s480, s600, s720);

        // From the three 3:4 sizes, 960 must pick 720x960 and 600 must pick 600x800. A target of
        // 700 must pick 480x640 over the wide 720x1280. A target of 960 with 480x640 listed first
        // must pick the wide size. Of two 10:1 sizes, the first and smaller one must win.
        assertSame(s720, a.determineBestSize(fourThree, 960));
        assertSame(s600, a.determineBestSize(fourThree, 600));
        assertSame(s480, a.determineBestSize(Arrays.asList(wide, s480), 700));
        assertSame(wide, a.determineBestSize(Arrays.asList(s480, wide), 960));
        assertSame(odd, a.determineBestSize(Arrays.asList(odd, a.camera.new Size(2000, 200)), 960));
    }

    @Test
    public void stopRecordDisablesTheSurface() throws Exception {
        MainActivity a = TestSupport.startApp();
        a.surfaceCreated(a.surfaceHolder);
        // A click on the preview surface must disable it while the camera keeps previewing.
        a.surfaceView.performClick();
        assertFalse(a.surfaceView.isEnabled());
        assertTrue(shadowOf(a.camera).isPreviewing());
    }

    @Test
    public void toolsHelpers() {
        Tools tools = new Tools();
        StringBuilder drawn = new StringBuilder();
        // With 2000 draws of 13 characters, the digit 9 is near certain to appear if
        // generate_file_path can produce it, so this check catches an alphabet that stops short of
        // 9.
        for (int i = 0; i < 2000; i++) {
            String path = tools.generate_file_path();
            assertTrue(path, path.matches("[a-zA-Z0-9]{13}"));
            drawn.append(path);
        }
        assertTrue(drawn.indexOf("9") >= 0);
        // removeNull must drop null entries and keep the rest in order; checkSdcardFolders must
        // return 0 and leave /sdcard/Dalvoza/temp as a directory.
        assertArrayEquals(new String[] {"a", "b"}, tools.removeNull(new String[] {null, "a", null, "b"}));
        assertEquals(0, tools.checkSdcardFolders());
        assertTrue(new File("/sdcard/Dalvoza/temp").isDirectory());
    }
}
