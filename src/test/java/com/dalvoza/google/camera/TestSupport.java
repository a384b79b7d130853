package com.dalvoza.google.camera;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.CountDownLatch;

import com.dalvoza.google.camera.camera.sendRequest;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import stub.AppServer;

/**
 * Shared by the tests: the server stand-in, the sdcard folders and the app's background tasks.
 */
public final class TestSupport {
    public static final File SERVER_DATA = new File("target/server-data").getAbsoluteFile();
    public static final String SERVER = "http://localhost:" + AppServer.PORT;
    /** The server stand-in that these tests started. */
    public static HttpServer server;

    /** Starts the server stand-in once and empties the app's sdcard folders and the server's. */
    public static void reset() throws IOException {
        try {
            server = AppServer.start(SERVER_DATA);
        } catch (BindException alreadyRunning) {
        }
        // Both spellings are cleared: GIFs live under Dalvoza, videos under dalvoza.
        for (String folder : new String[] {"/sdcard/Dalvoza", "/sdcard/dalvoza", SERVER_DATA + "/log", SERVER_DATA + "/video"}) {
            delete(new File(folder));
        }
        new File(SERVER_DATA, "log").mkdirs();
        new File(SERVER_DATA, "video").mkdirs();
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty folder.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        f.delete();
    }

    /** Starts the app as a phone would and waits for its start-up tasks. */
    public static MainActivity startApp() throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForTasks();
        return a;
    }

    /** An auth hash from the server stand-in. */
    public static String login() throws IOException {
        return new sendRequest().sendGetRequest(SERVER + "/android/login.php", new String[][] {{"email", "me@example.com"}, {"password", "secret"}}, 2);
    }

    /** Waits for every AsyncTask started so far (they run one at a time), then for their replies. */
    public static void waitForTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one after another, so this runs only after every task queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // Then idling the main looper runs the tasks' onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
