/*
 * Fetches a device's locale for the Alexa settings screen through a loader and hands the result
 * back to the fragment. onCreateLoader builds the loader from the fragment's current device and
 * index, and onLoadFinished stores the returned string and redraws the settings list.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.loaders.AlexaGetLocaleLoader;

class LocaleLoaderCallbacks implements LoaderManager.LoaderCallbacks<String>{
    final AlexaSettingsFragment screen;

    LocaleLoaderCallbacks(AlexaSettingsFragment alexaSettingsFragment) {
        screen = alexaSettingsFragment;
    }

    @Override
    public Loader<String> onCreateLoader(int i, Bundle bundle) {
        Logger.verbose(screen.logTag, "onCreateLoader called - get locale" + " - mDevice: " + screen.playFiDevice.getGroupLabel());
        Logger.verbose(screen.logTag, "onCreateLoader called - index : " + screen.deviceIndex);
        return new AlexaGetLocaleLoader(screen.getActivity(), screen.playFiDevice, screen.deviceIndex);
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String s) {
        Logger.verbose(screen.logTag, "onLoadFinished called - get locale - [" + s + "]");
        // Destroying the loader drops its cached result, so a later request under this id starts a
        // new query instead of redelivering this one.
        screen.getLoaderManager().destroyLoader(2031);
        // Stored before the refresh so that the rebuilt list reads the new locale.
        screen.queriedLocale = s;
        screen.refreshSettingsList();
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
        Logger.verbose(screen.logTag, "onLoaderReset called - get locale");
    }
}
