/*
 * Runs the skip-setup loader for the splash screen. Creating it shows the fragment's progress
 * dialog and builds the loader from the fragment's device list and index. Finishing it dismisses
 * the dialog and destroys loader 2032, then reports the outcome and navigates to the main menu.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.loaders.AlexaSetupSkipLoader;

/**
 * The callbacks for receiving loader('skipping setup') updates.
 */
class SplashScreenLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Integer> {

    final AlexaSplashScreenFragment fragment;

    SplashScreenLoaderCallbacks(AlexaSplashScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public androidx.loader.content.Loader<Integer> onCreateLoader(int id, Bundle args) {
        Logger.verbose(fragment.tag, "onCreateLoader called - mDeviceListFromPlayFiSetup.size(): " + fragment.deviceList.size());
        Logger.verbose(fragment.tag, "onCreateLoader called - mIndex: " + fragment.deviceIndex);

        fragment.showProgressDialog();
        return new AlexaSetupSkipLoader(fragment.getActivity(), fragment.deviceList, fragment.deviceIndex);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Integer> loader, Integer data) {
        Logger.verbose(fragment.tag, "onLoadFinished called - " + data);
        fragment.dismissProgressDialog();
        // Destroying loader 2032 lets a later initLoader with that id build a new loader instead
        // of reusing this finished one.
        fragment.getLoaderManager().destroyLoader(2032);
        if(data.intValue() == 0) {
            fragment.showSuccessToast();
        } else {
            fragment.showErrorToast(data);
        }
        // Navigate to main menu
        fragment.navigateToMainMenu();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Integer> loader) {
        Logger.verbose(fragment.tag, "onLoaderReset called");
    }
}
