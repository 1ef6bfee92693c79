/*
 * Path-based file helpers: reading a file as UTF-8 text, listing, creating, renaming and deleting,
 * with recursive removal built from clearDir and removeDir calling each other. Failures come back
 * as false or null, and read errors are logged.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PublishingSDKFileUtils {
    private static final String TAG = "PublishingSDKFileUtils";

    /**
     * Returns null when the folder is missing.
     */
    public File[] listFiles(String dirPath) {
        // Also null when the path is a plain file, which is what ends the recursion between
        // clearDir and removeDir.
        return new File(dirPath).listFiles();
    }

    /**
     * Returns null when the file can't be read.
     */
    public String getStringFromFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return convertStreamToString(in);
        } catch (IOException e) {
            Log.e(TAG, "getStringFromFile failed for " + path + ": " + e.getMessage());
            return null;
        }
    }

    public String convertStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads the whole stream into memory; the stream stays open, since the caller owns it.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Bytes are decoded only after all are read, so a multi-byte character split across two
        // reads still decodes whole.
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Removes everything inside the folder and keeps the folder.
     */
    public void clearDir(String dirPath) {
        // For a plain file or a missing path, files is null and nothing is removed.
        File[] files = listFiles(dirPath);
        if (files != null) {
            for (File file : files) {
                // Goes through removeDir so each sub-folder is emptied before it is deleted, since
                // File.delete fails on a folder that still has entries.
                removeDir(file.getAbsolutePath());
            }
        }
    }

    public boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public boolean makeDir(String dirPath) {
        // mkdirs returns false when the folder already exists.
        return new File(dirPath).mkdirs();
    }

    public boolean removeFile(String path) {
        return new File(path).delete();
    }

    /**
     * Removes the folder with everything in it; a plain file is removed too.
     */
    public boolean removeDir(String dirPath) {
        clearDir(dirPath);
        // Only the final delete decides the result; a failure deeper down shows up only as this
        // delete failing on a folder that is not empty.
        return removeFile(dirPath);
    }

    public boolean rename(String fromPath, String toPath) {
        return new File(fromPath).renameTo(new File(toPath));
    }
}
