package com.solrovia.playfi.update;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

/**
 * This class is responsible for determining if the expansion files are present.
 */
public class ExpansionFileChecker {

    /**
     * One main and one non-main file, both with version code 7001227. Each is checked against its
     * own expected size.
     */
    static final ExpansionFileChecker.ExpansionFile[] expansionFiles = {
            new ExpansionFileChecker.ExpansionFile(true, 7001227, 152461204L),
            new ExpansionFileChecker.ExpansionFile(false, 7001227, 44495100L)};

    /**
     * Checks every expected expansion file by its name and file size.
     *
     * @return true if all expansion files pass the check, false otherwise
     */
    public static boolean areExpansionFilesValid(Context context) {
        for (ExpansionFileChecker.ExpansionFile xf : ExpansionFileChecker.expansionFiles) {
            final String fileName = Helpers.getExpansionAPKFileName(context, xf.isMain, xf.versionCode);
            // Stops at the first file that fails. An empty array would return true.
            if (!Helpers.doesFileExist(context, fileName, xf.fileSize, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Helper class to check file info.
     */
    static class ExpansionFile {
        final boolean isMain;
        final int versionCode;
        final long fileSize;

        ExpansionFile(boolean isMain, int version, long fileSize) {
            this.isMain = isMain;
            this.versionCode = version;
            this.fileSize = fileSize;
        }
    }
}
