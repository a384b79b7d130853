package com.dalvoza.google.camera.analytics;

import com.dalvoza.google.camera.camera.videoUploadClass;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps an uncaught exception's stack trace in localPath, sends it to url, then hands the
 * exception on to the handler that was there before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultUEH;
    private final String localPath;
    private final String url;

    public CustomExceptionHandler(String localPath, String url) {
        this.localPath = localPath;
        this.url = url;
        // The previous default is read once, here, so build this just before installing it as the
        // default.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread t, Throwable e) {
        StringWriter result = new StringWriter();
        e.printStackTrace(new PrintWriter(result));
        // The millisecond time keeps each crash's file name distinct, e.g.
        // <localPath>123.stacktrace, so localPath must end with a separator.
        final String filename = localPath + System.currentTimeMillis() + ".stacktrace";
        try {
            new File(localPath).mkdirs();
            FileWriter writer = new FileWriter(filename);
            writer.write(result.toString());
            writer.close();

            // Android refuses network calls on the main thread, where most crashes happen.
            Thread sender = new Thread(new Runnable() {
                public void run() {
                    try {
                        new videoUploadClass().uploadFile(url, filename, "");
                    } catch (IOException ignored) {
                    }
                }
            });
            sender.start();
            // Waiting here makes the upload finish before the previous handler runs.
            sender.join();
        } catch (IOException | InterruptedException ignored) {
        }
        // A write or send failure that throws IOException, or an interrupt, still lets the
        // exception be handed on.
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(t, e);
        }
    }
}
