package com.solrovia.playfi.alexa.ui;

import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.loaders.AlexaSetupSkipLoader;

/**
 * The callbacks for receiving loader('skipping setup') updates.
 */
class SplashScreenLoaderCallbacks implements b.m.a.a_2.a_3<Integer> {

    final AlexaSplashScreenFragment fragment;

    SplashScreenLoaderCallbacks(AlexaSplashScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public b.m.b.b_2<Integer> onCreateLoader(int id, Bundle args) {
        Logger.verbose(fragment.tag, "onCreateLoader called - mDeviceListFromPlayFiSetup.size(): " + fragment.deviceList.size());
        Logger.verbose(fragment.tag, "onCreateLoader called - mIndex: " + fragment.deviceIndex);

        // Dismissed in the finish callback.
        fragment.showProgressDialog();
        return new AlexaSetupSkipLoader(fragment.U(), fragment.deviceList, fragment.deviceIndex);
    }

    @Override
    public void a(b.m.b.b_2<Integer> loader, Integer data) {
        Logger.verbose(fragment.tag, "onLoadFinished called - " + data);
        fragment.dismissProgressDialog();
        fragment.ja().a(2032);
        // 0 means success. Any other value is shown as the error code, and a null would throw on
        // unboxing. Either way the screen then goes to the main menu.
        if(data.intValue() == 0) {
            fragment.showSuccessToast();
        } else {
            fragment.showErrorToast(data);
        }
        // Navigate to main menu
        fragment.navigateToMainMenu();
    }

    @Override
    public void a(b.m.b.b_2<Integer> loader) {
        Logger.verbose(fragment.tag, "onLoaderReset called");
    }
}
