package com.solrovia.playfi.sdk.update;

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

        byte[] buffer = new byte[1024];

        try {
            ZipFile zipFile = new ZipFile(expansionFilePath);
            ZipEntry entry = zipFile.getEntry(fileName);
            if (entry == null) {
                UpdateLog.logError("PlayFiUpdateSDK::ExpansionFileExtractor", "extractFile - no entry " + fileName);
                zipFile.close();
                return;
            }

            new File(outDir).mkdirs();
            InputStream in = zipFile.getInputStream(entry);
            OutputStream out = new FileOutputStream(outDir + "/" + newFileName);

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            in.close();
            out.flush();
            out.close();
            zipFile.close();
        } catch (IOException e) {
            UpdateLog.logExceptionWithMessage("PlayFiUpdateSDK::ExpansionFileExtractor", "IOException in extractFile", e);
        }
    }
}
