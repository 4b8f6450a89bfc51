/*
 * Extracts one entry from the app's main expansion (.obb) file on its own thread and signals the
 * update server if the result appears on disk. run builds the obb path from external storage, the
 * package name and a version read from an integer resource. It passes that path and the
 * Android/data directory to ExpansionFileExtractor and checks for dest there. It then waits three
 * seconds and sets the ready flag in PlayFiUpdateSingleton.
 */
package com.solrovia.playfi.sdk.update;

import android.os.Environment;

class ExpansionFileCopier implements Runnable {

    final UpdateServer server;
    final String source;
    final String dest;

    ExpansionFileCopier(UpdateServer server, String sourceName, String destName) {
        this.server = server;
        this.source = sourceName;
        this.dest = destName;
    }

    @Override
    public void run() {
        String extStoragePath = Environment.getExternalStorageDirectory().toString();
        String packageName = server.context.getPackageName();

        int expansionVersionNumber;
        try {
            // The resource is looked up by name at run time; if it is absent, the
            // IllegalStateException below ends this copier thread.
            int versionNumberId = server.context.getResources().getIdentifier("main_expansion_file_version", "integer", server.context.getPackageName());
            expansionVersionNumber = server.context.getResources().getInteger(versionNumberId);
        } catch (Exception e) {
            UpdateLog.logError("PlayFiUpdateSDK::UpdateServer", "Failed to get R.integer.main_expansion_file_version");
            throw new IllegalStateException("Play-Fi - R.bool.isPlayFiUsingExpansion is TRUE but R.integer.main_expansion_file_version does not exist!");
        }
        // Version 12 with package a.b gives main.12.a.b.obb.
        String mainExpansionFileName = "main." + expansionVersionNumber + "." + packageName + ".obb";

        UpdateLog.logInfo("PlayFiUpdateSDK::UpdateServer", "copyFileFromExpansion - mainExpansionFileName: " + mainExpansionFileName);

        ExpansionFileExtractor extractor = new ExpansionFileExtractor();
        extractor.extractFile(extStoragePath + "/Android/obb/" + packageName + "/" + mainExpansionFileName, extStoragePath + "/Android/data/" + packageName, source, dest);
        if (!new java.io.File(extStoragePath + "/Android/data/" + packageName + "/" + dest).exists()) {
            return;
        }

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PlayFiUpdateSingleton.getInstance().setUpdateServerRunning(true);
    }
}
