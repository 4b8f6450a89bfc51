/*
 * Loader callbacks that run one device rename for the custom-name screen. Creating the loader
 * shows the activity's progress indicator and builds a RenameDeviceLoader for zone 0; when it
 * finishes, the callbacks hide the progress, clear the activity's renameInProgress flag, destroy
 * loader 2022 and report success back to the activity.
 */
package com.solrovia.playfi.setup;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.rename.cue.RenameDeviceLoader;

class RenameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final SetupCustomNameActivity activity;
    final DeviceGroup device;
    final String name;

    RenameLoaderCallbacks(SetupCustomNameActivity activity, String name, DeviceGroup device) {
        this.activity = activity;
        this.name = name;
        this.device = device;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose("SetupCustomNameActivity", "onCreateLoader called - name: " + name + ", device: " + device.getGroupLabel());

        activity.showRenameProgress();
        return new RenameDeviceLoader(activity, name, device, ZoneId.ZONE_0, true);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        Logger.verbose("SetupCustomNameActivity", "onLoadFinished called");

        // These steps run the same way whatever Boolean the loader delivers: clear the flag,
        // record action 2022. Success is reported only when the loader delivers true.
        activity.dismissRenameProgress();
        activity.renameInProgress = false;
        // Destroying the finished loader means a later rename under the same ID builds a new
        // loader instead of being handed this one's old result.
        activity.getSupportLoaderManager().destroyLoader(2022);
        // Boolean.TRUE.equals treats a null result as failure, where unboxing null would throw.
        if (Boolean.TRUE.equals(data)) {
            activity.onRenameSucceeded();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // Nothing is held from the loader's data, so a reset only needs logging.
        Logger.verbose("SetupCustomNameActivity", "onLoaderReset called");
    }
}
