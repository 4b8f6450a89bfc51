/*
 * Loader callbacks that delete one device group for the host groups fragment. The group is fixed
 * at construction, and onCreateLoader shows the host's wait dialog and builds a GroupDeleteLoader
 * for it. When the result arrives, onLoadFinished closes the dialog, clears the host's loader flag
 * and destroys loader 2002. On success it also refreshes the host list and broadcasts the group
 * created/deleted action.
 */
package com.solrovia.playfi.speaker.group.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.speaker.group.fragment.loader.GroupDeleteLoader;
import com.solrovia.playfi.widget.ListItem2;

import java.util.List;

class PlayFiGroupSaveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final PlayFiGroupsFragment HOST;

    /**
     * The group handed to the delete loader; it is also used in the log line, so it must not be
     * null.
     */
    final DeviceGroup2 mGroupToDelete;

    PlayFiGroupSaveLoaderCallbacks(PlayFiGroupsFragment host, DeviceGroup2 group) {
        HOST = host;
        mGroupToDelete = group;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose("PlayFiGroupsFragment", "onCreateLoader called - group: " + mGroupToDelete.getGroupName());
        HOST.showPleaseWaitDialog();
        return new GroupDeleteLoader(HOST.getActivity(), mGroupToDelete);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        Logger.verbose("PlayFiGroupsFragment", "onLoadFinished called");
        HOST.dismissProgressDialog();
        // The flag and the loader are both cleared so that a later delete starts a new loader with
        // id 2002 instead of getting the cached result of this one back.
        HOST.loaderInitialized = false;
        HOST.getLoaderManager().destroyLoader(2002);
        // A null result counts as failure as well as false, and the list is then left unchanged.
        if (!Boolean.TRUE.equals(data)) {
            Logger.verbose("PlayFiGroupsFragment", "group delete did not succeed");
            return;
        }
        // The host's items are re-read and set again so the list shows the state after the delete.
        List<ListItem2> updated = HOST.getItems();
        HOST.setItems(updated);
        Intent mIntent = new Intent();
        mIntent.setAction("com.solrovia.playfi.speaker.action.playfi_group_created_deleted_intent_action");
        HOST.getBroadcastManager().sendBroadcast(mIntent);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose("PlayFiGroupsFragment", "onLoaderReset called");
    }
}
