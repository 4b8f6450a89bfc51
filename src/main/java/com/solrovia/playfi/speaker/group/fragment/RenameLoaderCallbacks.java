/*
 * Loader callbacks for GroupNameFragment's rename of one group to a new name. Creating the loader
 * shows the fragment's progress dialog and builds a GroupRenameLoader. When the loader finishes,
 * the dialog is dismissed, the fragment's loader state is cleared, and a broadcast pops back to
 * the PlayFiGroupsFragment tag.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.speaker.group.fragment.loader.GroupRenameLoader;

class RenameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final GroupNameFragment fragment;
    final DeviceGroup2 group;
    final String newName;

    RenameLoaderCallbacks(GroupNameFragment fragment, DeviceGroup2 group, String newName) {
        this.fragment = fragment;
        this.group = group;
        this.newName = newName;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int loaderId, Bundle args) {
        Logger.verbose("PlayFiGroupNameFragment", "onCreateLoader called - group: " + group.getGroupName() + ", newName: "
                + newName);

        // The dialog is raised here, so it appears whenever a new rename loader is built.
        fragment.showProgressDialog();
        FragmentActivity activity = fragment.getActivity();
        return new GroupRenameLoader(activity, group, newName);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        Logger.verbose("PlayFiGroupNameFragment", "onLoadFinished called");

        fragment.dismissProgressDialog();
        // Clearing the flag stops a later state save from restarting the rename. Destroying loader
        // 2003 stops its result from being delivered again and lets a new rename create a fresh
        // loader. The Boolean result is not examined, so the same pop happens whatever it holds.
        fragment.loaderInitialized = false;
        fragment.getLoaderManager().destroyLoader(2003);

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "PlayFiGroupsFragment");
        fragment.broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose("PlayFiGroupNameFragment", "onLoaderReset called");
    }

}
