package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.error.AlexaErrorNotifier;
import com.solrovia.playfi.alexa.stereopair.task.DeleteStereoPairLoader;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

/**
 * Callbacks for the delete path that startPairOperation picks when the pair has a voice-assistant
 * device and reports as linked.
 */
class RemovePairingLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    // Fragment class instance where it is instantiated
    final private StereoSetupFragment fragment;

    // The device associated with this loader
    final private DeviceGroup device;

    RemovePairingLoaderCallbacks(StereoSetupFragment fragment, DeviceGroup device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose(fragment.logTag, "removePairing - onCreateLoader called - stereoPair: " + device.getGroupLabel());
        fragment.showPleaseWaitDialog();
        // The same pendingRequestId object goes to the loader and to showErrorToast on failure.
        // startRemovePairing replaces it before every run, so it must exist before this is called.
        return new DeleteStereoPairLoader(fragment.getActivity(), device.getGroupLabel(), device, fragment.pendingRequestId, false);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean result) {
        // loaderInitialized is cleared but deleteDevice is kept. restoreResults only restarts when
        // both are set, so clearing the flag alone prevents a rerun.
        Logger.verbose(fragment.logTag, "removePairing - onLoadFinished called");

        //remove please wait dialog
        fragment.dismissPleaseWaitDialog();

        //set loader initialized flag to false
        fragment.loaderInitialized = false;

        fragment.getLoaderManager().destroyLoader(2003);

        //Show error when load finishes with failure
        if (!result) {
            // Unboxing requires a non-null result.
            new AlexaErrorNotifier().showErrorToast(fragment.getActivity(), "DELETE", fragment.pendingRequestId);
        }

        //update the list of existing stereo pairs
        fragment.reloadPairs();

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
