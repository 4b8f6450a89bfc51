/*
 * Drives one rename of a device group to a user-entered name for RenameCustomNameFragment, using a
 * RenameDeviceLoader. Creating the loader puts up the fragment's wait dialog. When the Boolean
 * result arrives, the dialog is dismissed, the loader is torn down and a success or failure toast
 * is shown before the fragment navigates on.
 */
package com.solrovia.playfi.speaker.rename;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.rename.cue.RenameDeviceLoader;

class CustomNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final RenameCustomNameFragment fragment;
    final String name;
    final DeviceGroup device;

    CustomNameLoaderCallbacks(RenameCustomNameFragment fragment, String name, DeviceGroup device) {
        this.fragment = fragment;
        this.name = name;
        this.device = device;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int loaderId, Bundle bundle) {
        Logger.verbose("RenameCustomNameFragment", "onCreateLoader called - name: " + name + ", device: " + device.getGroupLabel());
        fragment.showPleaseWaitDialog();
        // The rename targets the app session's current zone, and the trailing false is passed to
        // the loader unchanged.
        return new RenameDeviceLoader(fragment.getActivity(), name, device, AppSession.getInstance().getCurrentZone(), false);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        Logger.verbose("RenameCustomNameFragment", "onLoadFinished called - " + success);

        fragment.dismissPleaseWaitDialog();
        fragment.loaderInitialized = false;
        // Destroying loader 2021 discards its cached result, so a later initLoader with that id
        // builds a fresh loader instead of redelivering this one.
        fragment.getLoaderManager().destroyLoader(2021);

        if (success) {
            fragment.showRenameToast(device.getGroupLabel(), name);
        } else {
            fragment.showRenameFailedToast();
        }

        if (success) {
            // Only a success with is3pdaRegistered set moves on to the next rename step; every
            // other outcome stops scanning and pops back to the return tag.
            if (fragment.is3pdaRegistered) {
                fragment.navigateToAlexaRename();
            } else {
                fragment.sessionTracker.setScanning(false);
                fragment.popToReturnTag();
            }

        } else {
            fragment.sessionTracker.setScanning(false);
            fragment.popToReturnTag();
        }

    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose("RenameCustomNameFragment", "onLoaderReset called");
    }
}
