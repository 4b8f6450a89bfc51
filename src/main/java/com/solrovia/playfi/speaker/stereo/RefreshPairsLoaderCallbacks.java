package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.stereoname.loader.StereoDeleteLoader;

/**
 * Callbacks for the plain delete path, used when the pair has no voice-assistant device, is not
 * linked, or the link check threw.
 */
class RefreshPairsLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    // Fragment class instance where it is instantiated
    final private StereoSetupFragment fragment;

    // The device associated with this loader
    final private DeviceGroup device;

    RefreshPairsLoaderCallbacks(StereoSetupFragment fragment, DeviceGroup device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose(fragment.logTag, "onCreateLoader called - stereoPair: " + device.getGroupLabel());
        fragment.showPleaseWaitDialog();
        // This loader gets no request id, so this path never shows an error toast; the result is
        // ignored.
        return new StereoDeleteLoader(fragment.getActivity(), device);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean result) {
        Logger.verbose(fragment.logTag, "onLoadFinished called");

        //remove please wait dialog
        fragment.dismissPleaseWaitDialog();

        //set loader initialized flag to false
        fragment.loaderInitialized = false;

        // Uses the same id 2003 as startRefreshPairLoader. deleteDevice is cleared next, so
        // RemoveMissingPairClickListener does nothing until another delete is chosen.
        fragment.getLoaderManager().destroyLoader(2003);

        //reset mDeleteDevice when load finished
        fragment.deleteDevice = null;

        //update the list of existing stereo pairs
        fragment.reloadPairs();

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
