/*
 * Carries out a preset-name rename for RenameChooseNameFragment. onCreateLoader shows the progress
 * dialog and builds a RenameDeviceLoader for the current zone. onLoadFinished dismisses the
 * dialog, clears renameInProgress and destroys loader 2020. It then shows a toast and either opens
 * the RenameAlexaFragment screen or pops back to the return fragment.
 */
package com.solrovia.playfi.speaker.rename;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.speaker.rename.cue.RenameDeviceLoader;

class RenameChooseNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final RenameChooseNameFragment fragment;
    final String name;
    final DeviceGroup device;

    RenameChooseNameLoaderCallbacks(RenameChooseNameFragment fragment, String name, DeviceGroup device) {
        this.fragment = fragment;
        this.name = name;
        this.device = device;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int loaderId, Bundle bundle) {
        Logger.verbose("RenameChooseNameFragment", "onCreateLoader called - name: " + name + ", device: " + device.getGroupLabel());
        fragment.showProgressDialog();
        return new RenameDeviceLoader(fragment.getActivity(), name, device, AppSession.getInstance().getCurrentZone(), false);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        Logger.verbose("RenameChooseNameFragment", "onLoadFinished called - " + success);

        fragment.dismissProgressDialog();
        fragment.renameInProgress = false;
        // Without this, the next initLoader(2020) would reuse this finished loader and its old
        // name instead of starting a new rename.
        fragment.getLoaderManager().destroyLoader(2020);

        if (success) {
            fragment.showRenameToast(device.getGroupLabel(), name);
        } else {
            fragment.showRenameError();
        }

        if (success) {
            //If the device has any Echo Alexa included, then open Alexa Rename Fragment,
            //else pop to return fragment,

            boolean deviceLinked = false;

            // Only groups for which hasAnyEaDevice is true are checked for a link. A
            // GroupException counts as not linked, so a successful rename then simply pops back.
            if (fragment.device.hasAnyEaDevice()) {
                try {
                    deviceLinked = PlayFiController.getInstance().isDeviceLinked(fragment.device);
                } catch (DeviceGroup.GroupException e) {
                    deviceLinked = false;
                }
            }

            if (deviceLinked) {
                fragment.openRenameAlexaFragment();
            } else {
                fragment.popToReturnFragment();
            }
        } else {
            fragment.popToReturnFragment();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose("RenameChooseNameFragment", "onLoaderReset called");
    }
}
