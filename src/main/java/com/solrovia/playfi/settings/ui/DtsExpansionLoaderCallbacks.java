package com.solrovia.playfi.settings.ui;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.update.ExpansionFileLoader;

/**
 * Loader callbacks that load the expansion file and then open the DTS video dialog
 */
class DtsExpansionLoaderCallbacks implements b.m.a.a_2.a_3<Boolean> {

    final LearnMoreFragment fragment;

    DtsExpansionLoaderCallbacks(LearnMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public b.m.b.b_2<Boolean> onCreateLoader(int i, Bundle bundle) {
        // The wait dialog shown here is dismissed in the finish callback below.
        fragment.showPleaseWaitDialog();

        boolean bIsUsingExpansionFile;

        try {
            // Looked up by name so builds without the resource still run. A missing name gives id
            // 0, the read throws, and the flag falls back to false.
            int nIsUsingExpansionId = fragment.kb().getResources().getIdentifier("isPlayFiUsingExpansion",
                    "bool", fragment.kb().getPackageName());
            bIsUsingExpansionFile = fragment.kb().getResources().getBoolean(nIsUsingExpansionId);
        } catch (Exception e) {
            Logger.error(fragment.logTag, "Failed to get R.bool.isPlayFiUsingExpansion");
            bIsUsingExpansionFile = false;
        }

        Logger.info(fragment.logTag, "bIsUsingExpansionFile: " + bIsUsingExpansionFile);

        int nRequestedExpansionFileVersion;

        try {
            // Unlike the flag, a missing version has no fallback. The exception propagates out of
            // onCreateLoader.
            int nRequestedExpansionFileVersionId = fragment.kb().getResources().getIdentifier(
                    "patch_expansion_file_version", "integer",
                    fragment.kb().getPackageName());

            nRequestedExpansionFileVersion = fragment.kb().getResources().getInteger(nRequestedExpansionFileVersionId);
        } catch (Exception e) {
            Logger.error(fragment.logTag, "Failed to get R.integer.patch_expansion_file_version");
            throw new IllegalStateException("Play-Fi - R.bool.isPlayFiUsingExpansion is TRUE but "
                    + "R.integer.patch_expansion_file_version does not exist!");
        }

        return new ExpansionFileLoader(fragment.kb(), fragment.kb().getAssets(),
                fragment.kb().getPackageName(), bIsUsingExpansionFile,
                nRequestedExpansionFileVersion);
    }

    @Override
    public void a(b.m.b.b_2<Boolean> loader, Boolean isExpansionReady) {
        // isExpansionReady is only logged. The video intent goes out whether or not loading
        // succeeded.
        Logger.verbose(fragment.logTag, "onLoadFinished called - " + isExpansionReady);
        fragment.dismissPleaseWaitDialog();

        // Cleared so the fragment treats the loader as not started and can start it again.
        fragment.loaderInitialized = false;

        fragment.ja().a(4000);

        Intent dtsVideoActivityIntent = new Intent();
        dtsVideoActivityIntent.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
        fragment.getLocalBroadcastManager().a(dtsVideoActivityIntent);
    }

    @Override
    public void a(b.m.b.b_2<Boolean> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
