/*
 * Drives one group rename through the fragment's loader manager. Creating the loader shows the
 * progress dialog and builds a RenameAsyncTaskLoader for the captured group and name. When loading
 * finishes, the callbacks dismiss that dialog, clear the fragment's loader state, and then either
 * return to the groups screen or show the failure dialog.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ServiceAccount;

class RenameLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    final SpotifyGroupNameFragment fragment;

    final ServiceAccount group;

    final String newName;

    RenameLoaderCallbacks(final SpotifyGroupNameFragment fragment, final ServiceAccount group, final String newName) {
        this.fragment = fragment;
        this.group = group;
        this.newName = newName;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(final int id, final Bundle args) {
        Logger.verbose(SpotifyGroupNameFragment.TAG, "onCreateLoader called - group: " + group.getName() + ", newName: " + newName);
        fragment.showProgressDialog();
        return new SpotifyGroupNameFragment.RenameAsyncTaskLoader(fragment.activity, group, newName);
    }

    @Override
    public void onLoadFinished(final androidx.loader.content.Loader<Boolean> loader, final Boolean result) {
        Logger.verbose(SpotifyGroupNameFragment.TAG, "onLoadFinished called");
        fragment.dismissProgressDialog();
        // Clearing the flag stops a recreated fragment from restarting this rename from saved
        // state in onCreate().
        fragment.loaderInitialized = false;
        // Destroying loader 1003 drops it and its result, so a later startRename builds a fresh
        // loader instead of redelivering this one.
        fragment.getLoaderManager().destroyLoader(1003);

        if (result) {
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.spotify.spotify_pop_to_specified_tag");
            // The activity's receiver pops the back stack to the entry tagged
            // SpotifyGroupsFragment, which is left showing.
            intent.putExtra("com.solrovia.playfi.spotify.spotify_pop_tag", "SpotifyGroupsFragment");
            fragment.broadcastManager.sendBroadcast(intent);
        } else {
            fragment.showRenameFailedDialog();
        }
    }

    @Override
    public void onLoaderReset(final androidx.loader.content.Loader<Boolean> loader) {
        Logger.verbose(SpotifyGroupNameFragment.TAG, "onLoaderReset called");
    }
}
