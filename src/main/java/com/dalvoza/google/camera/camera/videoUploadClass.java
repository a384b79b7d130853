/*
 * Builds a multipart/form-data POST by hand: an auth_token text part, then the file's raw bytes as
 * uploaded_file, then the closing boundary. The try closes the output stream before the reply is
 * read through sendRequest.readBody.
 */
package com.dalvoza.google.camera.camera;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Uploads a file to the app's server.
 */
public class videoUploadClass {

    /**
     * Posts the file as multipart/form-data (field uploaded_file) with the field auth_token and
     * returns the answer's body.
     */
    public String uploadFile(String url, String filePath, String authHash) throws IOException {
        // The boundary must not appear inside the file's bytes; the timestamp suffix makes a clash
        // unlikely.
        String boundary = "*****" + System.currentTimeMillis();
        File file = new File(filePath);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"auth_token\"\r\n\r\n"
                    + authHash + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\""
                    + file.getName() + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            Files.copy(file.toPath(), out);
            // The CRLF ends the file part, and the trailing -- after the boundary marks it as the
            // last part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return sendRequest.readBody(conn);
    }
}
