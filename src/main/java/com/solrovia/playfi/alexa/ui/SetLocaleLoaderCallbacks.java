package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.loaders.AlexaSetLocaleLoader;

/**
 * Writes the language chosen in the settings spinner to the device and shows the outcome.
 */
class SetLocaleLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final AlexaSettingsFragment screen;
    /**
     * The locale code the spinner selection maps to.
     */
    final String locale;

    SetLocaleLoaderCallbacks(AlexaSettingsFragment alexaSettingsFragment, String locale) {
        screen = alexaSettingsFragment;
        this.locale = locale;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
        Logger.verbose(screen.logTag, "onCreateLoader called - set locale - mDevice: " + screen.playFiDevice.getGroupLabel() + ", locale: " + locale);
        Logger.verbose(screen.logTag, "onCreateLoader called - index : " + screen.deviceIndex);
        // Dismissed in onLoadFinished, whatever the result.
        screen.showProgressDialog();
        return new AlexaSetLocaleLoader(screen.getActivity(), screen.playFiDevice, screen.deviceIndex, locale);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean success) {
        Logger.verbose(screen.logTag, "onLoadFinished called - set locale - [" + success + "]");
        screen.dismissProgressDialog();
        screen.getLoaderManager().destroyLoader(2032);
        // On success the new locale becomes the queried one, so the spinner keeps the choice and
        // selecting it again sends nothing. On failure the list is rebuilt with the old one.
        if (success) {
            screen.queriedLocale = locale;
            screen.showLocaleChanged(locale);
        } else {
            screen.showLocaleError();
        }
        screen.refreshSettingsList();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose(screen.logTag, "onLoaderReset called - set locale");
    }
}
