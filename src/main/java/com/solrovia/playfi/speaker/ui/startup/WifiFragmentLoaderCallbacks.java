/*
 * Runs the expansion-file check for the wifi fragment through its LoaderManager. Creating the
 * loader shows a wait dialog, reads a flag and a patch version by resource name, and passes both
 * to an ExpansionFileLoader. When the load finishes, the dialog is hidden, the fragment's
 * loaderInitialized flag is cleared, loader 4000 is destroyed and a fixed local broadcast is sent.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.update.ExpansionFileLoader;

class WifiFragmentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
  final WifiFragment fragment;

  WifiFragmentLoaderCallbacks(WifiFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public Loader<Boolean> onCreateLoader(int id, Bundle args) {
    // This dialog stays up until onLoadFinished dismisses it.
    fragment.showPleaseWaitDialog();
    boolean bIsUsingExpansionFile = false;
    try {
      // A missing resource gives identifier 0, and getBoolean(0) then throws; the catch below
      // keeps the flag false.
      final int IS_USING_EXPANSION_FILE_ID = fragment.getThemedContext().getResources().getIdentifier("isPlayFiUsingExpansion", "bool", fragment.getThemedContext().getPackageName());
      bIsUsingExpansionFile = fragment.getThemedContext().getResources().getBoolean(IS_USING_EXPANSION_FILE_ID);
    } catch (Exception e) {
      Logger.error(fragment.tag, "Failed to get R.bool.isPlayFiUsingExpansion");
    }
    Logger.info(fragment.tag, "bIsUsingExpansionFile: " + bIsUsingExpansionFile);

    // Left unassigned here: the try assigns it, and the catch either throws or sets 0, so it
    // always has a value before the loader is built.
    int patchVersion;
    try {
      // When the flag is true, a missing patch version is fatal. The exception escapes and no
      // loader is created.
      final int PATCH_EXPANSION_VERSION_ID = fragment.getThemedContext().getResources().getIdentifier("patch_expansion_file_version", "integer", fragment.getThemedContext().getPackageName());
      patchVersion = fragment.getThemedContext().getResources().getInteger(PATCH_EXPANSION_VERSION_ID);
    } catch (Exception e) {
      Logger.error(fragment.tag, "Failed to get R.integer.patch_expansion_file_version");
      if (bIsUsingExpansionFile) {
        throw new IllegalStateException("Play-Fi - R.bool.isPlayFiUsingExpansion is TRUE but R.integer.patch_expansion_file_version does not exist!");
      }
      // Reached only when the flag is false, so the loader gets version 0.
      patchVersion = 0;
    }

    // For example, a true flag with patch version 3 builds the loader with true and 3.
    return new ExpansionFileLoader(fragment.getThemedContext(), fragment.getThemedContext().getAssets(), fragment.getThemedContext().getPackageName(), bIsUsingExpansionFile, patchVersion);
  }

  @Override
  public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
    Logger.verbose(fragment.tag, "onLoadFinished called - " + data);
    fragment.dismissPleaseWaitDialog();
    // The fragment flag is cleared once a result arrives, and the finished loader is destroyed.
    fragment.loaderInitialized = false;
    fragment.getLoaderManager().destroyLoader(4000);
    Intent mIntent = new Intent();
    mIntent.setAction("com.solrovia.playfi.setting.dts_video_dialog_fragment");
    // Uses the fragment's local broadcast manager, so only receivers inside this process see the
    // action.
    fragment.getLocalBroadcastManager().sendBroadcast(mIntent);
  }

  @Override
  public void onLoaderReset(Loader<Boolean> loader) {
    // The callbacks keep no reference to loader data, so a reset needs no cleanup.
    Logger.verbose(fragment.tag, "onLoaderReset called");
  }
}
