/*
 * Runs one loader that turns the request-sound-end setting on or off for the fragment's device.
 * Its creation shows the fragment's progress dialog and builds the loader from the fragment's
 * device, slot index and the wanted state. On completion it dismisses the dialog and destroys
 * loader 3002, then refreshes the settings list or shows error code 3002.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.loaders.AlexaSetRequestSoundEndLoader;

/**
 * Callbacks for receiving loader("set request sound end") updates.
 */
class RequestSoundEndLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    final AlexaSoundsFragment fragment;
    final boolean enabled;

    RequestSoundEndLoaderCallbacks(AlexaSoundsFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose(fragment.logTag, "onCreateLoader called - set request sound end - mDevice: "+ fragment.device.getGroupLabel() +", enabled: "+enabled);
        Logger.verbose(fragment.logTag, "onCreateLoader called - index : "+ fragment.index);

        fragment.showProgressDialog();
        return new AlexaSetRequestSoundEndLoader(fragment.getActivity(), fragment.device, fragment.index, enabled);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean enabled) {
        Logger.verbose(fragment.logTag, "onLoadFinished called - set request sound end - ["+enabled+"]");
        fragment.dismissProgressDialog();
        // Without this, a later initLoader with id 3002 would hand back the finished loader
        // instead of starting a new one.
        fragment.getLoaderManager().destroyLoader(3002);
        if(enabled) {
            fragment.refreshSettingsList();
        } else {
            fragment.showErrorToast(3002);
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called - set request sound end");
    }
}
