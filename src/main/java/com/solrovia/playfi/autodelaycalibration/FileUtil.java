/*
 * Builds File paths inside the app's cache directory and closes writers, turning close failures
 * into unchecked exceptions.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.content.Context;

import com.solrovia.playfi.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

public class FileUtil {
    /**
     * Only builds the File object. It neither creates the file nor checks that it exists.
     */
    static File getCacheFile(Context context, String fileName) {
        String fullPath = context.getCacheDir().getAbsolutePath();
        fullPath += "/" + fileName;

        File file = new File(fullPath);
        Logger.debug("FileUtil", "File name is [" + file.getAbsolutePath() + "]");
        return file;
    }

    static void closeQuietly(BufferedWriter writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException io) {
                // A null writer is ignored, but a failed close is rethrown unchecked rather than
                // swallowed.
                throw new RuntimeException(io);
            }
        }
    }
}
