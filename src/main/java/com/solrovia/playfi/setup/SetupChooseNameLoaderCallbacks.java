/*
 * Loader callbacks that carry out one device rename for the choose-name screen. Creating the
 * loader shows the rename progress and builds a RenameDeviceLoader for the stored name and device
 * group on zone 0. When the loader finishes, the callbacks hide the progress, clear the
 * in-progress flag and destroy the loader, then complete the rename only on a true result. The
 * name and group are final fields, so a different rename needs a new callbacks instance.
 */
package com.solrovia.playfi.setup;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.rename.cue.RenameDeviceLoader;

class SetupChooseNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    //############################################################################
    // Private Members
    //############################################################################
    private final SetupChooseNameActivity activity;
    private final String deviceName;
    private final com.solrovia.playfi.sdk.controller.DeviceGroup device;


    //############################################################################
    // Constructor
    //############################################################################

    SetupChooseNameLoaderCallbacks(SetupChooseNameActivity activity, String deviceName, com.solrovia.playfi.sdk.controller.DeviceGroup d) {
        this.activity = activity;
        this.deviceName = deviceName;
        this.device = d;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // device must be non-null here, because getGroupLabel is called on it for this log line.
        Logger.verbose("SetupCustomNameActivity", "onCreateLoader called - name: " + this.deviceName + ", device: " + this.device.getGroupLabel());
        // The progress is shown before the loader exists, so onLoadFinished is the place that
        // hides it again.
        activity.showRenameProgress();
        return new RenameDeviceLoader(activity, this.deviceName, this.device, ZoneId.ZONE_0, true);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        Logger.verbose("SetupCustomNameActivity", "onLoadFinished called");

        // The progress is dismissed and renameInProgress is cleared whatever the result.
        // finishRename runs only when the loader delivers true.
        activity.dismissRenameProgress();
        activity.mbRenameInProgress = false;
        // Destroying the loader registered under id 2022 means a later start with that id builds a
        // fresh loader instead of re-delivering this result.
        activity.getSupportLoaderManager().destroyLoader(2022);
        // Boolean.TRUE.equals treats a null result like false, so finishRename never runs on null.
        if (Boolean.TRUE.equals(data)) {
            activity.finishRename();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // Only logs, because the callbacks keep no reference to the loader's data.
        Logger.verbose("SetupCustomNameActivity", "onLoaderReset called");
    }
}
