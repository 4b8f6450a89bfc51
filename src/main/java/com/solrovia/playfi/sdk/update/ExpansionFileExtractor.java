/*
 * Opens a zip archive, finds one named entry and streams it into a new file. Progress and errors
 * go only to UpdateLog, and nothing is returned to the caller. A failed copy removes the partly
 * written output file.
 */
package com.solrovia.playfi.sdk.update;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies one entry of the app's main expansion file (a zip) out to a directory.
 */
class ExpansionFileExtractor {

    /**
     * Writes the entry fileName of the expansion file to outDir/newFileName. A missing file or
     * entry is only logged.
     */
    void extractFile(String expansionFilePath, String outDir, String fileName, String newFileName) {
        UpdateLog.logInfo("PlayFiUpdateSDK::ExpansionFileExtractor", "extractFile - " + fileName + " from " + expansionFilePath);

        // Copies in 1 KB chunks.
        byte[] buffer = new byte[1024];
        ZipFile zipFile = null;
        InputStream in = null;
        OutputStream out = null;
        File outFile = null;
        // Set only after the data is written and both streams closed without error. The finally
        // block deletes the output file whenever it is still false.
        boolean done = false;

        try {
            zipFile = new ZipFile(expansionFilePath);
            ZipEntry entry = zipFile.getEntry(fileName);
            // A missing entry returns before any directory or file is created. The finally block
            // then runs and closes the zip again, which Closeable allows without effect.
            if (entry == null) {
                UpdateLog.logError("PlayFiUpdateSDK::ExpansionFileExtractor", "extractFile - no entry " + fileName);
                zipFile.close();
                return;
            }

            // The mkdirs result is ignored. If the directory cannot exist, opening the output
            // stream throws FileNotFoundException, which the IOException handler logs.
            new File(outDir).mkdirs();
            in = zipFile.getInputStream(entry);
            // outFile is assigned before the stream is opened. That way an open failure still
            // leaves a path for the finally block to delete.
            outFile = new File(outDir + "/" + newFileName);
            out = new FileOutputStream(outFile);

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            // These streams are closed explicitly before done is set. A failed flush or close
            // throws first, so the file counts as incomplete and is deleted.
            in.close();
            out.flush();
            out.close();
            done = true;
            zipFile.close();
        } catch (IOException e) {
            UpdateLog.logExceptionWithMessage("PlayFiUpdateSDK::ExpansionFileExtractor", "IOException in extractFile", e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
            if (!done && outFile != null) {
                outFile.delete();
            }
        }
    }

    /**
     * Ignores null and swallows close errors. That lets the finally block close streams that may
     * never have opened or may already be closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
