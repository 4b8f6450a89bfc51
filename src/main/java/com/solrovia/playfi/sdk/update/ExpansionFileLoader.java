/*
 * Runs on a background thread as an AsyncTaskLoader. It makes sure the video and image files exist
 * in the app's external data directory. It either extracts them from the patch expansion file,
 * through ExpansionFileExtractor, or copies them from the bundled assets, and then reports whether
 * both files exist. Copy failures are only logged, so the boolean result is the caller's single
 * signal.
 */
package com.solrovia.playfi.sdk.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the DTS video and its image under the app's external data directory, taken from the patch
 * expansion file or from the assets. The result tells whether both files are there.
 */
public class ExpansionFileLoader extends AsyncTaskLoader<Boolean> {

    private final AssetManager assets;
    private final String packageName;
    private final boolean usingExpansionFile;
    private final int patchVersion;

    /**
     * Stores settings only. All the file work happens in loadInBackground.
     */
    public ExpansionFileLoader(Context context, AssetManager assets, String packageName, boolean usingExpansionFile, int patchVersion) {
        super(context);
        this.assets = assets;
        this.packageName = packageName;
        this.usingExpansionFile = usingExpansionFile;
        this.patchVersion = patchVersion;
    }

    /**
     * Each start forces a new load and keeps no earlier result, so a restarted loader repeats the
     * extraction or copy.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
        // The path is built from the external storage root plus the package name. The mkdirs
        // result is ignored, because a write failure later is only logged.
        String dataPath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName;
        new File(dataPath).mkdirs();

        if (usingExpansionFile) {
            // For example, version 12 in package com.example.app gives "patch.12.com.example.app.obb".
            String patchFilePath = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + packageName
                    + "/patch." + patchVersion + "." + packageName + ".obb";
            ExpansionFileExtractor extractor = new ExpansionFileExtractor();
            // Each entry keeps its name inside the data directory.
            extractor.extractFile(patchFilePath, dataPath, "playfi_video.mp4", "playfi_video.mp4");
            extractor.extractFile(patchFilePath, dataPath, "playfi_image.png", "playfi_image.png");
        } else {
            copyAsset("playfi_video.mp4", dataPath + "/playfi_video.mp4");
            copyAsset("playfi_image.png", dataPath + "/playfi_image.png");
        }

        // True only when both files exist. Files left from an earlier run also count, even if this
        // run's copy failed. Failed copies in this run delete their own partial output.
        return new File(dataPath + "/playfi_video.mp4").exists() && new File(dataPath + "/playfi_image.png").exists();
    }

    /**
     * Copies in 1 KB chunks. Exceptions are only logged.
     */
    private void copyAsset(String inFile, String outFile) {
        // Same 1 KB chunking as the extractor.
        byte[] buffer = new byte[1024];
        try (InputStream in = assets.open(inFile)) {
            try (OutputStream out = new FileOutputStream(outFile)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } catch (Exception e) {
                new File(outFile).delete();
                throw e;
            }
        } catch (Exception e) {
            UpdateLog.logExceptionWithMessage("PlayFiUpdateSDK::ExpansionFileLoader", "Exception copying " + inFile, e);
        }
    }
}
