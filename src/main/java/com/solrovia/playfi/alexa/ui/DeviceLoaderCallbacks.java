/*
 * Drives one AlexaSetupSkipLoader run for the settings fragment. Creating the loader shows the
 * fragment's progress dialog; finishing dismisses it, destroys the loader, and reports success or
 * an error code back to the fragment.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import java.util.List;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.loaders.AlexaSetupSkipLoader;

class DeviceLoaderCallbacks implements LoaderCallbacks<Integer> {
    final AlexaSettingsFragment fragment;
    final List deviceList;
    final int index;
    DeviceLoaderCallbacks(AlexaSettingsFragment fragment, List deviceList, int index) {
        this.fragment = fragment;
        this.deviceList = deviceList;
        this.index = index;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        Logger.verbose(fragment.logTag, "onCreateLoader called - deviceList.size(): " + deviceList.size());
        // This logs the fragment's current deviceIndex, not the index field handed to the loader.
        Logger.verbose(fragment.logTag, "onCreateLoader called - mIndex: " + fragment.deviceIndex);
        fragment.showProgressDialog();
        return new AlexaSetupSkipLoader(fragment.getContext(), deviceList, index);
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer code) {
        Logger.verbose(fragment.logTag, "onLoadFinished called - " + code);
        fragment.dismissProgressDialog();
        fragment.getLoaderManager().destroyLoader(2033);

        // Zero means success; any other value, such as 3, goes to showErrorCode unchanged. The
        // Integer is unboxed here, so it must not be null.
        if(code == 0) {
            fragment.showSuccess();
        } else {
            fragment.showErrorCode(code);
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        Logger.verbose(fragment.logTag, "onLoaderReset called");
    }
}
