/*
 * Runs the deletion of one Spotify service account for SpotifyGroupsFragment through a loader.
 * onCreateLoader shows the fragment's wait dialog and builds a SpotifyGroupDeleteLoader for the
 * group. onLoadFinished hides the dialog, clears the fragment's loaderInitialized flag, destroys
 * the loader with id 1002 and reacts to the NegotiationResultEnum. It reads and writes the
 * fragment's fields and dialogs directly, so it only works with the fragment that created it.
 */
package com.solrovia.playfi.spotify.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.NegotiationResultEnum;
import com.solrovia.playfi.sdk.controller.ServiceAccount;
import com.solrovia.playfi.widget.ListItem2;

import java.util.List;

class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<NegotiationResultEnum> {
    final ServiceAccount group;
    final SpotifyGroupsFragment fragment;

    GroupLoaderCallbacks(SpotifyGroupsFragment fragment, ServiceAccount group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public Loader<NegotiationResultEnum> onCreateLoader(int id, Bundle args) {
        Logger.verbose(fragment.logTag, "onCreateLoader called - group: " + group.getName());

        fragment.showPleaseWaitDialog();
        return new SpotifyGroupsFragment.SpotifyGroupDeleteLoader(fragment.getActivity(), group);
    }

    @Override
    public void onLoadFinished(Loader<NegotiationResultEnum> loader, NegotiationResultEnum data) {
        Logger.verbose(fragment.logTag, "onLoadFinished called [" + data + "]");

        fragment.dismissPleaseWaitDialog();

        fragment.loaderInitialized = false;
        // Destroying id 1002 means a later initLoader with that id creates a new loader through
        // onCreateLoader instead of reattaching to this finished one.
        fragment.getLoaderManager().destroyLoader(1002);

        switch (data) {
            case SUCCESS:
                // On SUCCESS every row is rebuilt from getItems. Enum values not listed here fall
                // to the default branch and do nothing.
                List<ListItem2> listItems = fragment.getItems();
                fragment.setItems(listItems);
                break;
            case FAIL:
                fragment.showDeleteFailedRetryDialog(group);
                break;
            case FAIL_NOT_CONNECTED:
                fragment.showUnresponsiveDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<NegotiationResultEnum> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
