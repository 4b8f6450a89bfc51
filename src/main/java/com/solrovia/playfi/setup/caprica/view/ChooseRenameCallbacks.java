/*
 * Drives a device rename through a loader and moves the setup flow on from its outcome. The
 * constructor fixes the target name and device, and onCreateLoader shows the fragment's progress
 * dialog before building the loader. onLoadFinished tears down the progress and loader state,
 * shows a toast, then either opens the success screen or pops back. The fragment's
 * loaderInitialized flag and its settings object are shared state that the finish step resets.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.setup.SetupSuccessActivity;
import com.solrovia.playfi.speaker.rename.cue.RenameDeviceLoader;

/**
 * Callbacks for rename changes.
 */
class ChooseRenameCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    //***************************************************
    // Member Variables
    //***************************************************
    final RenameChooseFragment fragment;

    /**
     * New label to apply; also shown as the new name in the success toast.
     */
    final String name;
    /**
     * Group being renamed; its current label supplies the old name in the toast.
     */
    final DeviceGroup device;

    //***************************************************
    // Loader Callbacks
    //***************************************************

    ChooseRenameCallbacks(RenameChooseFragment renameChooseFragment, String name, DeviceGroup device){
        this.fragment = renameChooseFragment;
        this.name = name;
        this.device = device;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
        Logger.verbose("SetupRenameChooseFragment", "onCreateLoader called - name: " + name + ", device: " + device.getGroupLabel());

        //Show a progress dialog
        fragment.showProgressDialog();

        // The rename targets the session's current zone; the last argument is passed as false.
        return new RenameDeviceLoader(fragment.getActivity(), name, device, AppSession.getInstance().getCurrentZone(), false);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        Logger.verbose("SetupRenameChooseFragment", "onLoadFinished called - " + result);
        //Dismiss the progress dialog
        fragment.dismissProgressDialog();

        //Clear the foundSpeakers in the AppSession
        AppSession.getInstance().clearFoundSpeakers();

        //Reset the loader state
        fragment.loaderInitialized = false;
        // Marks the rename as no longer running and removes loader 2020, so a later initLoader
        // with that id starts a fresh rename instead of redelivering this result.
        fragment.getLoaderManager().destroyLoader(2020);

        //Show the appropriate toast depending on success or failure
        if (result){
            // The result is unboxed here, so the loader must deliver a non-null value.
            fragment.showRenameToast(device.getGroupLabel(), name);
        } else {
            //Show a toast that the rename failed
            fragment.showRenameFailedToast();
        }

        //Continue with the setup process
        if (result) {
            fragment.settings.setScanning(false);

            // Each activity step is skipped if the fragment has been detached meanwhile, since
            // getActivity then returns null.
            if (fragment.getActivity() != null) {
                Intent intent = new Intent(fragment.getActivity().getApplicationContext(), SetupSuccessActivity.class);
                fragment.startActivityForResult(intent, 0);
            }
            if (fragment.getActivity() != null) {
                fragment.getActivity().finishAfterTransition();
            }
        } else {
            // Scanning is turned off on both paths before leaving this screen.
            fragment.settings.setScanning(false);

            //Pop back
            fragment.popToSpecifiedTag();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose("SetupRenameChooseFragment", "onLoaderReset called");
    }
}
