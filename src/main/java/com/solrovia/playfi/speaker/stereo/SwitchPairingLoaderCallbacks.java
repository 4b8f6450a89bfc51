/*
 * Runs StereoSwitchLoader for a StereoEditFragment under loader id 2003, separate from the removal
 * id 2002. Creating the loader shows the wait dialog. When it finishes, the callback closes the
 * dialog, clears switchPairingLoading, destroys the loader and finishes the edit screen. The
 * success value is ignored, so a failed switch ends the same way as a successful one.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.stereoname.loader.StereoSwitchLoader;

class SwitchPairingLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final StereoEditFragment fragment;
    final DeviceGroup device;

    SwitchPairingLoaderCallbacks(StereoEditFragment fragment, DeviceGroup device) {
        this.fragment = fragment;
        this.device = device;
    }

    @NonNull
    @Override
    public Loader<Boolean> onCreateLoader(int id, @Nullable Bundle args) {
        Logger.verbose(fragment.logTag, "switchPairing - onCreateLoader called - stereoPair: " + device.getGroupLabel());
        fragment.showPleaseWaitDialog();
        return new StereoSwitchLoader(fragment.getActivity(), device);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean success) {
        Logger.verbose(fragment.logTag, "switchPairing - onLoadFinished called");
        fragment.dismissPleaseWaitDialog();
        // Clearing the flag stops restoreResults from starting the switch again after the fragment
        // is recreated.
        fragment.switchPairingLoading = false;
        // Destroying id 2003 makes the next switch request build a new loader rather than
        // redeliver this finished result.
        fragment.getLoaderManager().destroyLoader(2003);
        fragment.finishCurrentFragment();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Boolean> loader) {
        Logger.verbose(fragment.logTag, "switchPairing - onLoaderReset called");
    }
}
