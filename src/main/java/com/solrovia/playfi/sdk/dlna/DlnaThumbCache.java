package com.solrovia.playfi.sdk.dlna;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DlnaThumbCache {
    private Context context;
    private ArrayList<String> pendingKeys;
    /**
     * Static, so all DlnaThumbCache instances share this map.
     */
    private static Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    /**
     * With 0, any file other than the .nomedia marker whose age is zero minutes or more is
     * deleted, e.g. one modified 90 s ago
     * gives 1 minute and is removed.
     */
    private static long maxAgeMinutes = 0L;

    public DlnaThumbCache(Context c) {
        this.context = c;
        this.pendingKeys = new ArrayList<>();
    }

    private List<File> listCacheFiles() {
        // A missing or unreadable directory makes listFiles return null, which becomes an empty
        // list.
        File directory = new File(this.context.getFilesDir().getAbsolutePath() + "/cache");
        File[] listFiles = directory.listFiles();
        if (listFiles == null) {
            return Collections.emptyList();
        }

        return Arrays.asList(listFiles);
    }

    protected boolean deleteExpiredFiles() {
        boolean deletedFiles = false;
        // With a null context nothing is scanned and false is returned.
        if (this.context != null) {
            // Get or create the cache directory
            File directory = new File(this.context.getFilesDir().getAbsolutePath() + "/cache");
            if (!directory.exists()) {
                if (directory.mkdirs()) {
                    // If the directory was just created, add a .nomedia file to prevent audio scanners from scanning the directory for music.
                    File nomedia = new File(directory, ".nomedia");
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        Log.e("DlnaThumbFetcher", "Failed creating .nomedia file");
                    }
                }
            }
            
            // Scan & delete old files
            List<File> files = this.listCacheFiles();
            for (File file : files) {
                long createdOnMillis = file.lastModified();
                // The current time is read again for each file, so it advances during a long scan.
                long nowTimeMillis = (new Date()).getTime();
                long deltaMillis = nowTimeMillis - createdOnMillis;

                // Integer division truncates, e.g. 119999 ms gives 1 minute.
                long deltaMinutes = deltaMillis / (1000 * 60);
                if (deltaMinutes >= maxAgeMinutes && !".nomedia".equals(file.getName())) {
                    // deletedFiles becomes true once a file qualifies, whether or not delete()
                    // succeeds.
                    file.delete();
                    deletedFiles = true;
                }
            }
        }
        return deletedFiles;
    }
}
