/*
 * Drives the loader that creates a stereo pair from left, right, lead and second speaker groups,
 * on behalf of a StereoNameFragment. Creating the loader shows the fragment's wait dialog. When
 * the load ends, the callback closes the dialog, clears the fragment's loaderInitialized flag and
 * destroys loader 2016. It then returns to the Alexa screen on success, or shows an error toast
 * and goes back one screen on failure.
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
import com.solrovia.playfi.alexa.error.AlexaErrorNotifier;
import com.solrovia.playfi.alexa.stereopair.task.CreateStereoPairLoader;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

class CreateStereoPairLoaderCallbacks2 implements LoaderManager.LoaderCallbacks<Boolean> {
    final StereoNameFragment fragment;
    final String name;
    final DeviceGroup leftDevice;
    final DeviceGroup rightDevice;
    final DeviceGroup leadDevice;
    final DeviceGroup secondDevice;

    CreateStereoPairLoaderCallbacks2(StereoNameFragment fragment, String name, DeviceGroup leftDevice, DeviceGroup rightDevice, DeviceGroup leadDevice, DeviceGroup secondDevice) {
        this.fragment = fragment;
        this.name = name;
        this.leftDevice = leftDevice;
        this.rightDevice = rightDevice;
        this.leadDevice = leadDevice;
        this.secondDevice = secondDevice;
    }

    @NonNull
    @Override
    public Loader<Boolean> onCreateLoader(int id, @Nullable Bundle args) {
        // Logs every device label before the loader is built, so each of the four groups must be
        // non-null here.
        Logger.verbose("StereoNameFragment - ", "onCreateLoader called - name: " + name + ", leftDevice: " + leftDevice.getGroupLabel() + ", rightDevice: " + rightDevice.getGroupLabel());
        Logger.verbose("StereoNameFragment - ", "onCreateLoader called - leadDevice: " + leadDevice.getGroupLabel() + ", secondDevice: " + secondDevice.getGroupLabel());
        fragment.showPleaseWaitDialog();
        // The fragment's loadRequestId is passed to the loader and later to AlexaErrorNotifier, so
        // the same counter object links the request to its error report.
        return new CreateStereoPairLoader(fragment.getActivity(), name, leftDevice, rightDevice, leadDevice, secondDevice, fragment.loadRequestId, -1);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean success) {
        Logger.verbose("StereoNameFragment - ", "onLoadFinished called - " + success);
        fragment.dismissProgressDialog();
        // Clearing the flag lets NameEnterKeyListener accept a new Enter press. While it stays
        // true, each press only shows the Enter_Name toast.
        fragment.loaderInitialized = false;
        // Destroying the finished loader means a later initLoader with id 2016 builds a new loader
        // instead of redelivering this cached result.
        fragment.getLoaderManager().destroyLoader(2016);
        if (success) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
            fragment.returnToAlexaFragment();
        } else {
            new AlexaErrorNotifier().showErrorToast(fragment.getActivity(), "CREATE", fragment.loadRequestId);
            fragment.proceedToPreviousScreen();
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Boolean> loader) {
        Logger.verbose("StereoNameFragment - ", "onLoaderReset called");
    }
}
