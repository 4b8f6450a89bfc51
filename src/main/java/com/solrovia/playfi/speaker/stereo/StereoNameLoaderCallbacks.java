/*
 * Runs a stereo rename through a loader. Creating the loader shows a wait dialog and starts
 * StereoRenameLoader with the chosen name and paired group. When the load finishes, the callbacks
 * dismiss the dialog, clear the fragment's loaderInitialized flag, destroy the loader, return to
 * the previous screen and show a success or failure toast.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.stereoname.loader.StereoRenameLoader;

class StereoNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    private final String stereoName;
    private final StereoNameFragment fragment;
    private final DeviceGroup pairedDevice;

    StereoNameLoaderCallbacks(StereoNameFragment fragment, String stereoName, DeviceGroup pairedDevice) {
        this.fragment = fragment;
        this.stereoName = stereoName;
        this.pairedDevice = pairedDevice;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose("StereoNameFragment - ", "onCreateLoader called - name: " + stereoName + ", stereoPairForRename: " + pairedDevice.getGroupLabel());
        fragment.showPleaseWaitDialog();
        return new StereoRenameLoader(fragment.getContext(), stereoName, pairedDevice);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        Logger.verbose("StereoNameFragment - ", "onLoadFinished called");
        fragment.dismissProgressDialog();
        fragment.loaderInitialized = false;
        // Destroying the loader means a later initLoader with this id builds a new loader with the
        // new arguments instead of reusing this one.
        fragment.getLoaderManager().destroyLoader(2015);
        fragment.proceedToPreviousScreen();

        // The Boolean is unboxed here, so the loader must deliver a non-null result.
        if(result) {
            fragment.showRenamedToast(pairedDevice.getGroupLabel(), stereoName);
        } else {
            fragment.showRenameFailedToast();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose("StereoNameFragment - ", "onLoaderReset called");
    }
}
