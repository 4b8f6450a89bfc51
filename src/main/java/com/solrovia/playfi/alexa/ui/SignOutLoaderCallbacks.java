/*
 * Signs the Alexa account off a device through a loader and shows a progress dialog while it runs.
 * onCreateLoader opens the dialog and builds the loader from the fragment's device and index.
 * onLoadFinished closes the dialog, reports success or failure and returns to the Alexa screen.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.loaders.AlexaSignOutLoader;

class SignOutLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean>{
    final AlexaSettingsFragment screen;

    SignOutLoaderCallbacks(AlexaSettingsFragment alexaSettingsFragment) {
        screen = alexaSettingsFragment;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
        Logger.verbose(screen.logTag, "onCreateLoader called - Sign out" + " - mDevice: " + screen.playFiDevice.getGroupLabel());
        Logger.verbose(screen.logTag, "onCreateLoader called - Sign out" + " - mIndex: " + screen.deviceIndex);
        // The dialog opens here, when the loader is created, and is dismissed only in
        // onLoadFinished; onLoaderReset leaves it up.
        screen.showProgressDialog();
        return new AlexaSignOutLoader(screen.getActivity(), screen.playFiDevice, screen.deviceIndex);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean booleanReturnValue) {
        Logger.verbose(screen.logTag, "onLoadFinished called - " + booleanReturnValue);
        screen.dismissProgressDialog();
        // Destroying the loader keeps its finished result from being redelivered and lets the next
        // sign-out request build a fresh one.
        screen.getLoaderManager().destroyLoader(2030);
        if (booleanReturnValue) {
            screen.showSignOutSuccess();
        } else {
            screen.showSignOutError();
        }
        // Runs after either message, so the screen leaves settings whether or not the sign-out
        // succeeded.
        screen.popToAlexaFragment();
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose(screen.logTag, "onLoaderReset called");
    }
}
