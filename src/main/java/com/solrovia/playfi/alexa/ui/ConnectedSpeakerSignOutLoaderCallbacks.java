/*
 * Loader callbacks that sign the settings fragment's device out of the connected speaker service
 * through a dedicated loader, with a progress dialog shown meanwhile. On a Boolean result the
 * dialog is dismissed, loader 2030 is destroyed, a success or error message is shown, and the
 * fragment pops back to the Alexa screen in both cases.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.loaders.AlexaConnectedSpeakerSignOutLoader;

class ConnectedSpeakerSignOutLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final AlexaSettingsFragment fragment;

    ConnectedSpeakerSignOutLoaderCallbacks(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // playFiDevice must be non-null by now, since its group label is read for this log before
        // the loader is built.
        Logger.verbose(fragment.logTag, "onCreateLoader called - Sign out Connected Speaker - mDevice: " + fragment.playFiDevice.getGroupLabel());

        fragment.showProgressDialog();

        return new AlexaConnectedSpeakerSignOutLoader(fragment.getActivity(), fragment.playFiDevice);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        Logger.verbose(fragment.logTag, "onLoadFinished called - " + data);

        fragment.dismissProgressDialog();

        // Destroying the loader stops LoaderManager from delivering this cached result a second
        // time.
        fragment.getLoaderManager().destroyLoader(2030);

        // true picks the success message and false the error one. The pop to the Alexa screen
        // below runs either way.
        if(data) {
            fragment.showSignOutSuccess();
        } else {
            fragment.showSignOutError();
        }
        fragment.popToAlexaFragment();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
