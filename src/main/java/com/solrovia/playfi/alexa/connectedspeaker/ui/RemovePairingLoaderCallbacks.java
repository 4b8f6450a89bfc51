/*
 * Loader callbacks that delete a stereo pair for the stereo setting fragment and then sign the
 * speaker out. onCreateLoader shows progress and builds a DeleteStereoPairLoader from the pair's
 * label, the pair itself and the fragment's requestId. onLoadFinished hides progress, clears
 * loadRequested, destroys loader 2002 and shows an error toast if the delete failed. Sign-out
 * starts after either outcome, so a failed delete still leads to sign-out.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.error.AlexaErrorNotifier;
import com.solrovia.playfi.alexa.stereopair.task.DeleteStereoPairLoader;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

class RemovePairingLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final AlexaConnectedSpeakerStereoSettingFragment fragment;

    final DeviceGroup stereoPair;

    RemovePairingLoaderCallbacks(AlexaConnectedSpeakerStereoSettingFragment fragment, DeviceGroup stereoPair) {
        this.fragment = fragment;
        this.stereoPair = stereoPair;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose(fragment.logTag, "removePairing - onCreateLoader called" + " - " + "stereoPair: " + stereoPair.getGroupLabel());
        fragment.showProgressDialog();
        return new DeleteStereoPairLoader(fragment.getActivity(), stereoPair.getGroupLabel(), stereoPair, fragment.requestId, true);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        Logger.verbose(fragment.logTag, "removePairing - onLoadFinished called");
        fragment.dismissProgressDialog();
        fragment.loadRequested = false;
        // Destroyed so that a later initLoader with id 2002 creates a new loader instead of
        // delivering this result again.
        fragment.getLoaderManager().destroyLoader(2002);

        if (!result) {
            AlexaErrorNotifier errorNotifier = new AlexaErrorNotifier();
            // The toast is built from the operation name "DELETE" and the same requestId the
            // loader was given.
            errorNotifier.showErrorToast(fragment.getActivity(), "DELETE", fragment.requestId);
        }

        fragment.startSignOutTask();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
