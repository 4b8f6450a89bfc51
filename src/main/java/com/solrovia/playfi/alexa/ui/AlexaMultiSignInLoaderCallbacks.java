/*
 * Loader callbacks that run the Alexa setup-skip loader over the fragment's device list and index,
 * with a progress dialog shown while it works. When the Integer result arrives, the dialog is
 * dismissed, loader 2032 is destroyed, a success or error toast is shown, and the fragment goes to
 * the main menu in both cases.
 */
package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.loaders.AlexaSetupSkipLoader;

class AlexaMultiSignInLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer> {

    final AlexaMultiSignInFragment fragment;

    AlexaMultiSignInLoaderCallbacks(AlexaMultiSignInFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        // deviceList must be non-null here, since its size is read before the loader is built.
        Logger.verbose(fragment.tag, "onCreateLoader called - mDeviceListFromPlayFiSetup.size(): " + fragment.deviceList.size());
        Logger.verbose(fragment.tag, "onCreateLoader called - mIndex: " + fragment.deviceIndex);

        fragment.showProgressDialog();

        return new AlexaSetupSkipLoader(fragment.getActivity(), fragment.deviceList, fragment.deviceIndex);
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
        Logger.verbose(fragment.tag, "onLoadFinished called - " + data);

        fragment.dismissProgressDialog();

        // Destroying the loader stops LoaderManager from delivering the same cached result again
        // if the loader is initialised once more.
        fragment.getLoaderManager().destroyLoader(2032);

        // 0 means success. Any other code goes to the error toast as it is; for example, 3 calls
        // showErrorToast(3).
        if(data == 0) {
            fragment.showSuccessToast();
        } else {
            fragment.showErrorToast(data);
        }
        fragment.navigateToMainMenu();
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
        Logger.verbose(fragment.tag, "onLoaderReset called");
    }
}
