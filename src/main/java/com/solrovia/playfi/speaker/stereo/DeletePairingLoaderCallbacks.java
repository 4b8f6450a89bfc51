/*
 * Runs the stereo pair deletion loader for a StereoEditFragment. It takes the pair's group label
 * as the name and uses the fragment's pairingCounter. The wait dialog is shown when the loader is
 * created. When it finishes, the dialog is closed, deletePairingLoading is cleared and loader 2002
 * is destroyed. A failure is reported through AlexaErrorNotifier with "DELETE", and the edit
 * screen is finished in both cases.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.error.AlexaErrorNotifier;
import com.solrovia.playfi.alexa.stereopair.task.DeleteStereoPairLoader;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

class DeletePairingLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final StereoEditFragment fragment;
    final DeviceGroup device;

    DeletePairingLoaderCallbacks(StereoEditFragment fragment, DeviceGroup device) {
        this.fragment = fragment;
        this.device = device;
    }

    @NonNull
    @Override
    public Loader<Boolean> onCreateLoader(int id, @Nullable Bundle args) {
        Logger.verbose(fragment.logTag, "removePairing - onCreateLoader called - stereoPair: " + device.getGroupLabel());
        fragment.showPleaseWaitDialog();
        // pairingCounter must already be set. startDeletePairing sets it to a new
        // AtomicInteger(-1) just before initLoader.
        return new DeleteStereoPairLoader(fragment.getActivity(), device.getGroupLabel(), device, fragment.pairingCounter, false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean success) {
        Logger.verbose(fragment.logTag, "removePairing - onLoadFinished called");
        fragment.dismissPleaseWaitDialog();
        // saveResults persists this flag. If it stayed true, restoreResults would start the
        // removal again after the fragment is recreated.
        fragment.deletePairingLoading = false;
        fragment.getLoaderManager().destroyLoader(2002);
        if (!success) {
            new AlexaErrorNotifier().showErrorToast(fragment.getActivity(), "DELETE", fragment.pairingCounter);
        }
        fragment.finishCurrentFragment();

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Boolean> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
