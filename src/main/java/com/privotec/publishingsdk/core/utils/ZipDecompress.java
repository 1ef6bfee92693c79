/*
 * Extracts a zip file into a destination folder, reading entries in stream order and writing each
 * one to the destination joined with the entry's name.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDecompress {
    private static final String TAG = "ZipDecompress";
    private final String mZipPath;
    private final String mDestDir;

    public ZipDecompress(String zipPath, String destDir) {
        mZipPath = zipPath;
        mDestDir = destDir;
    }

    /**
     * Extracts every entry under the destination folder; false when the archive can't be read or
     * holds no entry.
     */
    public boolean unzip() {
        // Folder entries are counted too, so an archive holding only folders still returns true.
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(mZipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                entries++;
                // The entry's name is joined to the destination as given, keeping its folder
                // parts.
                File file = new File(mDestDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, since an archive need not list a
                // folder's entry before the files inside it.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int read;
                    // zip.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop copies exactly one entry.
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip failed for " + mZipPath + ": " + e.getMessage());
            // Files already extracted before the failure stay in place.
            return false;
        }
        return entries > 0;
    }
}
