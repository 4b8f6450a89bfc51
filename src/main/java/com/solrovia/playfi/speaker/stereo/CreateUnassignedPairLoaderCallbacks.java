/*
 * Loader callbacks that create a stereo pair through StereoCreateLoader from only a name and the
 * left and right devices, with no lead roles and no request id. They share the progress dialog,
 * the loaderInitialized flag and loader id 2016 with the other create callbacks of
 * StereoChooseNameFragment.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.stereoname.loader.StereoCreateLoader;

class CreateUnassignedPairLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    // Fragment class instance where it is instantiated
    final private StereoChooseNameFragment fragment;

    // Parameters for the loader
    final private String pairName;
    final private DeviceGroup leftDevice;
    final private DeviceGroup rightDevice;

    CreateUnassignedPairLoaderCallbacks(StereoChooseNameFragment fragment, String pairName, DeviceGroup leftDevice, DeviceGroup rightDevice) {
        this.fragment = fragment;
        this.pairName = pairName;
        this.leftDevice = leftDevice;
        this.rightDevice = rightDevice;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose("StereoChooseNameFragment",  "onCreateLoader called - name: " + pairName + ", leftDevice: " + leftDevice.getGroupLabel() + ", rightDevice: " + rightDevice.getGroupLabel());
        fragment.showProgressDialog();
        // Only the activity, the name and the two devices are passed; unlike
        // CreateStereoPairLoader, no request id or extra argument is involved.
        return new StereoCreateLoader(fragment.getActivity(), pairName, leftDevice, rightDevice);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean result) {
        Logger.verbose("StereoChooseNameFragment", "onLoadFinished called - " + result);

        // Dismiss the progress dialog
        fragment.dismissProgressDialog();

        //set loader initialized flag to false
        fragment.loaderInitialized = false;

        // Removing loader 2016 lets the next create start a new loader rather than reuse this
        // finished one.
        fragment.getLoaderManager().destroyLoader(2016);

        // Success shows a toast and failure shows nothing. In both cases the fragment returns to
        // the previous screen, so this path never reaches the rename-Alexa screen.
        if (result) {
            Toast.makeText(fragment.getActivity().getApplicationContext(),
                    R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
        }
        fragment.proceedToPreviousScreen();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        Logger.verbose("StereoChooseNameFragment", "onLoaderReset called");
    }
}
