/*
 * Wraps HttpURLConnection for the app's server. downloadImage streams a URL's body into a file
 * under /sdcard/Dalvoza/gif, sendGetRequest builds a URL-encoded query and reads the reply, and
 * readBody is the shared reader, also called by videoUploadClass after its upload. The connection
 * is closed in finally blocks whether the read succeeds or throws.
 */
package com.dalvoza.google.camera.camera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * HTTP calls to the app's server.
 */
public class sendRequest {

    /**
     * Saves what url answers as /sdcard/Dalvoza/gif/<last part of url>; a failure is only logged.
     */
    public void downloadImage(String url) {
        // The file name is everything after the last slash, so .../gif/f1.gif gives f1.gif; with
        // no slash, lastIndexOf gives -1 and the whole URL is used.
        String name = url.substring(url.lastIndexOf("/") + 1);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                Files.copy(in, new File("/sdcard/Dalvoza/gif/" + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET with the first count name/value pairs of params as its query and returns the
     * answer's body.
     */
    public String sendGetRequest(String url, String[][] params, int count) throws IOException {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The first pair opens the query with ? and the rest are joined with &; a count of 0
            // adds no query, and count must not exceed params.length.
            query.append(i == 0 ? "?" : "&")
                    .append(URLEncoder.encode(params[i][0], "UTF-8")).append("=")
                    .append(URLEncoder.encode(params[i][1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
        return readBody(conn);
    }

    static String readBody(HttpURLConnection conn) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4 KB chunks until read returns -1 at end of stream, then decodes the whole
            // body at once as UTF-8 so multi-byte characters split across chunks stay intact.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
