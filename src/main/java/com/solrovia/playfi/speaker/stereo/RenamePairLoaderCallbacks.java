/*
 * Loader callbacks that rename an existing stereo pair through RenameStereoPairLoader for
 * StereoChooseNameFragment, passing the fragment's loaderRequestId. When the load ends, they
 * dismiss the progress dialog, clear loaderInitialized and destroy loader 2015. They then pop to
 * the rename-Alexa screen on success, or show the RENAME error toast and go back on failure.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.error.AlexaErrorNotifier;
import com.solrovia.playfi.alexa.stereopair.task.RenameStereoPairLoader;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

class RenamePairLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    // Fragment class instance where it is instantiated
    final private StereoChooseNameFragment fragment;

    // Parameters for the loader
    final private String pairName;
    final private DeviceGroup stereoPair;

    RenamePairLoaderCallbacks(StereoChooseNameFragment fragment, String pairName, DeviceGroup stereoPair) {
        this.fragment = fragment;
        this.pairName = pairName;
        this.stereoPair = stereoPair;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose("StereoChooseNameFragment",  "onCreateLoader called - name: " + pairName + ", stereoPairForRename: " + stereoPair.getGroupLabel());
        fragment.showProgressDialog();
        return new RenameStereoPairLoader(fragment.getActivity(), pairName, stereoPair, fragment.loaderRequestId);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean result) {
        Logger.verbose("StereoChooseNameFragment", "onLoadFinished called");

        // Dismiss the progress dialog
        fragment.dismissProgressDialog();

        //set loader initialized flag to false
        fragment.loaderInitialized = false;

        // Id 2015 differs from the 2016 used by the create callbacks. Destroying it lets a later
        // rename start a new loader instead of reusing this one.
        fragment.getLoaderManager().destroyLoader(2015);

        // Success moves on without a toast. The Boolean is unboxed, so the loader must not deliver
        // null.
        if (result) {
            fragment.popToRenameAlexaFragment();
        } else {
            new AlexaErrorNotifier().showErrorToast(fragment.getActivity(), "RENAME", fragment.loaderRequestId);
            fragment.proceedToPreviousScreen();
        }

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        Logger.verbose("StereoChooseNameFragment", "onLoaderReset called");
    }
}
