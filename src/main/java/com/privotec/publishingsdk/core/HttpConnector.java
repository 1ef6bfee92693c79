/*
 * Downloads one URL synchronously on the caller's thread into a file named after the URL's last
 * path segment. Failures are logged and never thrown, so the caller learns of a failure only by
 * the file's absence.
 */
package com.privotec.publishingsdk.core;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnector {
    private static final String TAG = "HttpConnector";

    /**
     * Blocks until the body of url is written to dir/(last segment of url). A failed download
     * leaves no file.
     */
    public void startDownload(String url, String dir) {
        File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 counts as a failure, including other success codes
                // such as 204.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "startDownload failed for " + url + ": " + e);
            // Removes whatever part of the file was written; when nothing was created, delete just
            // returns false.
            file.delete();
        }
    }
}
