/*
 * Drives a plain stereo pair creation for a StereoNameFragment that needs only a name and the left
 * and right groups, using StereoCreateLoader. It shares the wait dialog, the loaderInitialized
 * flag and loader id 2016 with the other creation callback. Unlike that callback, it shows no
 * error toast and goes back one screen whatever the result.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.stereoname.loader.StereoCreateLoader;

class CreateStereoPairWithoutLeaderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final StereoNameFragment fragment;
    final String name;
    final DeviceGroup leftDevice;
    final DeviceGroup rightDevice;

    CreateStereoPairWithoutLeaderLoaderCallbacks(StereoNameFragment fragment, String name, DeviceGroup leftDevice, DeviceGroup rightDevice) {
        this.fragment = fragment;
        this.name = name;
        this.leftDevice = leftDevice;
        this.rightDevice = rightDevice;
    }

    @NonNull
    @Override
    public Loader<Boolean> onCreateLoader(int id, @Nullable Bundle args) {
        Logger.verbose("StereoNameFragment - ", "onCreateLoader called - name: " + name + ", leftDevice: " + leftDevice.getGroupLabel() + ", rightDevice: " + rightDevice.getGroupLabel());
        fragment.showPleaseWaitDialog();
        // Only the name and the two channel groups reach this loader. No lead device or request
        // counter is involved.
        return new StereoCreateLoader(fragment.getActivity(), name, leftDevice, rightDevice);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean success) {
        Logger.verbose("StereoNameFragment - ", "onLoadFinished called - " + success);
        // The steps run in this order so that the dialog is closed and the flag is reset before
        // navigation leaves the fragment.
        fragment.dismissProgressDialog();
        fragment.loaderInitialized = false;
        fragment.getLoaderManager().destroyLoader(2016);
        if (success) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
        }
        // This runs after both success and failure. A failed creation only differs in that no
        // toast is shown.
        fragment.proceedToPreviousScreen();

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Boolean> loader) {
        Logger.verbose("StereoNameFragment - ", "onLoaderReset called");
    }
}
