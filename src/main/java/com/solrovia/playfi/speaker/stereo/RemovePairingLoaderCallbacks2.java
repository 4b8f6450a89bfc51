/*
 * Runs the plain stereo pair removal loader, StereoDeleteLoader, for a StereoEditFragment when the
 * pair lacks the support checked in startPairingRemoval. It shares loader id 2002 and the
 * deletePairingLoading flag with the full deletion path. Its finish step ignores the result: it
 * closes the wait dialog, clears the flag, destroys the loader and finishes the edit screen.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.stereoname.loader.StereoDeleteLoader;

class RemovePairingLoaderCallbacks2 implements LoaderManager.LoaderCallbacks<Boolean> {
    final StereoEditFragment fragment;
    final DeviceGroup device;

    RemovePairingLoaderCallbacks2(StereoEditFragment fragment, DeviceGroup device) {
        this.fragment = fragment;
        this.device = device;
    }

    @NonNull
    @Override
    public Loader<Boolean> onCreateLoader(int id, @Nullable Bundle args) {
        Logger.verbose(fragment.logTag, "removePairing - onCreateLoader called - stereoPair: " + device.getGroupLabel());
        fragment.showPleaseWaitDialog();
        // Only the device group is passed, with no name or pairing counter, unlike
        // DeleteStereoPairLoader.
        return new StereoDeleteLoader(fragment.getActivity(), device);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean success) {
        Logger.verbose(fragment.logTag, "removePairing - onLoadFinished called");
        fragment.dismissPleaseWaitDialog();
        fragment.deletePairingLoading = false;
        // Destroying id 2002 lets either removal path start a fresh loader later, since both use
        // the same id.
        fragment.getLoaderManager().destroyLoader(2002);
        // The screen is finished even when success is false, and no error toast is shown on this
        // path.
        fragment.finishCurrentFragment();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Boolean> loader) {
        Logger.verbose(fragment.logTag, "removePairing - onLoaderReset called");
    }
}
