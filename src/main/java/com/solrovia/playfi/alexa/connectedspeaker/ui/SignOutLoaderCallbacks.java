/*
 * Loader callbacks that sign the stereo setting fragment's device out. The fragment shows progress
 * while the AlexaConnectedSpeakerSignOutLoader runs. When it finishes, the fragment destroys
 * loader 2030, reports success or an error, and then returns to the tag AlexaFragment.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.loaders.AlexaConnectedSpeakerSignOutLoader;

class SignOutLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final AlexaConnectedSpeakerStereoSettingFragment fragment;

    SignOutLoaderCallbacks(AlexaConnectedSpeakerStereoSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose(fragment.logTag, "onCreateLoader called" + " - " + "Sign out Connected Speaker - mDevice: " + fragment.device.getGroupLabel());
        fragment.showProgressDialog();
        return new AlexaConnectedSpeakerSignOutLoader(fragment.getActivity(), fragment.device);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        Logger.verbose(fragment.logTag, "onLoadFinished called" + " - " + result);
        fragment.dismissProgressDialog();
        // Destroyed first so a later sign-out with id 2030 starts a new loader instead of reusing
        // this finished one.
        fragment.getLoaderManager().destroyLoader(2030);

        if (result) {
            fragment.showSignOutSuccess();
        } else {
            fragment.showSignOutError();
        }
        // The pop back runs after both outcomes, once the success or error message has been
        // started.
        fragment.popToAlexaFragment();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
