/*
 * Loads the expansion file and then asks for the DTS video dialog. onCreateLoader shows the wait
 * dialog, reads two resources by name to decide whether an expansion file is used and at which
 * version, and builds an ExpansionFileLoader. onLoadFinished dismisses that dialog, clears the
 * fragment's loaderInitialized flag and destroys loader 4000. It then broadcasts the action that
 * opens the video dialog.
 */
package com.solrovia.playfi.settings.ui;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.update.ExpansionFileLoader;

/**
 * Loader callbacks that load the expansion file and then open the DTS video dialog
 */
class DtsExpansionLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    final LearnMoreFragment fragment;

    DtsExpansionLoaderCallbacks(LearnMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
        fragment.showPleaseWaitDialog();

        boolean bIsUsingExpansionFile;

        try {
            // The resource is looked up by name at run time. A missing name gives id 0, getBoolean
            // then throws, and the catch treats it as false.
            int nIsUsingExpansionId = fragment.getThemedContext().getResources().getIdentifier("isPlayFiUsingExpansion",
                    "bool", fragment.getThemedContext().getPackageName());
            bIsUsingExpansionFile = fragment.getThemedContext().getResources().getBoolean(nIsUsingExpansionId);
        } catch (Exception e) {
            Logger.error(fragment.logTag, "Failed to get R.bool.isPlayFiUsingExpansion");
            bIsUsingExpansionFile = false;
        }

        Logger.info(fragment.logTag, "bIsUsingExpansionFile: " + bIsUsingExpansionFile);

        int nRequestedExpansionFileVersion;

        try {
            // When expansion is used, a missing version has no fallback. The exception propagates
            // out of onCreateLoader.
            int nRequestedExpansionFileVersionId = fragment.getThemedContext().getResources().getIdentifier(
                    "patch_expansion_file_version", "integer",
                    fragment.getThemedContext().getPackageName());

            nRequestedExpansionFileVersion = fragment.getThemedContext().getResources().getInteger(nRequestedExpansionFileVersionId);
        } catch (Exception e) {
            Logger.error(fragment.logTag, "Failed to get R.integer.patch_expansion_file_version");
            if (bIsUsingExpansionFile) {
                throw new IllegalStateException("Play-Fi - R.bool.isPlayFiUsingExpansion is TRUE but "
                        + "R.integer.patch_expansion_file_version does not exist!");
            }
            // Without an expansion file, a missing version resource falls back to 0.
            nRequestedExpansionFileVersion = 0;
        }

        return new ExpansionFileLoader(fragment.getThemedContext(), fragment.getThemedContext().getAssets(),
                fragment.getThemedContext().getPackageName(), bIsUsingExpansionFile,
                nRequestedExpansionFileVersion);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean isExpansionReady) {
        Logger.verbose(fragment.logTag, "onLoadFinished called - " + isExpansionReady);
        fragment.dismissPleaseWaitDialog();

        // Clearing the flag and destroying loader 4000 lets a later start create a fresh loader
        // rather than reuse this finished one.
        fragment.loaderInitialized = false;

        fragment.getLoaderManager().destroyLoader(4000);

        Intent dtsVideoActivityIntent = new Intent();
        // The broadcast is sent whatever isExpansionReady holds, whether true, false or null.
        dtsVideoActivityIntent.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
        fragment.getBroadcastManager().sendBroadcast(dtsVideoActivityIntent);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
