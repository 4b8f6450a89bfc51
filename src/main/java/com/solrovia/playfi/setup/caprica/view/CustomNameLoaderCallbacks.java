/*
 * Runs the rename request for a device being set up. onCreateLoader shows progress and builds a
 * RenameDeviceLoader from the name, the device and the current zone. onLoadFinished hides
 * progress, releases the loader and reports the outcome. Scanning is switched off on both paths.
 * On success SetupSuccessActivity is launched and the hosting activity finishes; on failure the
 * fragment returns to the previous step.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.setup.SetupSuccessActivity;
import com.solrovia.playfi.speaker.rename.cue.RenameDeviceLoader;

class CustomNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final CustomNameFragment fragment;
    final String name;
    final DeviceGroup device;

    CustomNameLoaderCallbacks(CustomNameFragment fragment, String name, DeviceGroup device) {
        this.fragment = fragment;
        this.name = name;
        this.device = device;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose("SetupCustomNameFragment", "onCreateLoader called - name: " + name + ", device: " + device.getGroupLabel());
        // start progress bar
        fragment.showProgress();
        return new RenameDeviceLoader(fragment.getActivity(), name, device, AppSession.getInstance().getCurrentZone(), false);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        Logger.verbose("SetupCustomNameFragment", "onLoadFinished called - " + success);
        fragment.dismissProgress();
        AppSession.getInstance().getFoundSpeakers();
        // Cleared so the fragment can start another rename.
        fragment.loaderStarted = false;
        // track
        fragment.getLoaderManager().destroyLoader(2021);
        if (success) {
            fragment.showRenameToast(device.getGroupLabel(), name);
        } else {
            fragment.showRenameError();
        }

        if (success) {
            fragment.setupManager.setScanning(false);
            // The intent is built from the application context. The activity is null-checked only
            // before finishing it, not here.
            Intent intent = new Intent(fragment.getActivity().getApplicationContext(), SetupSuccessActivity.class);
            fragment.startActivityForResult(intent, 0);
            if (fragment.getActivity() != null) {
                fragment.getActivity().finishAfterTransition();
            }
        } else {
            fragment.setupManager.setScanning(false);
            fragment.returnToPrevious();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose("SetupCustomNameFragment", "onLoaderReset called");
    }
}
