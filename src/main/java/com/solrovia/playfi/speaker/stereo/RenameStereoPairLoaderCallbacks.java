/*
 * Drives the loader that renames a stereo pair for a StereoNameFragment, using the fragment's
 * loadRequestId. Creating the loader shows the wait dialog. When the load ends, the callback
 * closes the dialog, clears loaderInitialized and destroys loader 2015. It then returns to the
 * Alexa screen with a rename toast on success, or shows a "RENAME" error toast and goes back one
 * screen on failure.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.error.AlexaErrorNotifier;
import com.solrovia.playfi.alexa.stereopair.task.RenameStereoPairLoader;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

class RenameStereoPairLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final StereoNameFragment fragment;
    final String name;
    final DeviceGroup device;

    RenameStereoPairLoaderCallbacks(StereoNameFragment fragment, String name, DeviceGroup device) {
        this.fragment = fragment;
        this.name = name;
        this.device = device;
    }

    @NonNull
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose("StereoNameFragment - ", "onCreateLoader called - name: " + name + ", stereoPairForRename: " + device.getGroupLabel());
        fragment.showPleaseWaitDialog();
        return new RenameStereoPairLoader(fragment.getActivity(), name, device, fragment.loadRequestId);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean success) {
        Logger.verbose("StereoNameFragment - ", "onLoadFinished called");
        fragment.dismissProgressDialog();
        fragment.loaderInitialized = false;
        // Rename uses id 2015 while creation uses 2016, so destroying this loader leaves a
        // creation loader untouched.
        fragment.getLoaderManager().destroyLoader(2015);
        if (success) {
            fragment.returnToAlexaFragment();
            // The toast receives the label this DeviceGroup held when the callbacks were built,
            // and the new name, for example "Den" and "Kitchen".
            fragment.showRenamedToast(device.getGroupLabel(), name);
        } else {
            new AlexaErrorNotifier().showErrorToast(fragment.getActivity(), "RENAME", fragment.loadRequestId);
            fragment.proceedToPreviousScreen();
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Boolean> loader) {
        Logger.verbose("StereoNameFragment - ", "onLoaderReset called");
    }
}
