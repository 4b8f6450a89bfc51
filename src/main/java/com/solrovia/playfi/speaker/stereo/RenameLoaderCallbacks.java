/*
 * Loader callbacks that run a stereo pair rename through StereoRenameLoader for
 * StereoChooseNameFragment. Creating the loader shows the fragment's progress dialog. Finishing
 * dismisses it, clears loaderInitialized, destroys loader 2015, returns to the previous screen and
 * shows a success or failure toast.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.speaker.stereoname.loader.StereoRenameLoader;

/**
 * Loader callbacks for renaming the stereo pair.
 */
class RenameLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {
    final StereoChooseNameFragment parentFragment;
    
    final String newName;
    final DeviceGroup renameDevice;

    
    /**
     * Constructor.
     * 
     * @param parentFragment StereoChooseNameFragment that creates and uses this class.
     * @param newName New name provided by the user.
     * @param stereoPairForRename DeviceGroup object that represents the pair device for the rename.
     */
    RenameLoaderCallbacks(StereoChooseNameFragment parentFragment, String newName, DeviceGroup stereoPairForRename) {
        this.parentFragment = parentFragment;

        this.newName = newName;
        this.renameDevice = stereoPairForRename;
    }
    
    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose("StereoChooseNameFragment", "onCreateLoader called - name: " + this.newName + ", stereoPairForRename: " + this.renameDevice.getGroupLabel());

        this.parentFragment.showProgressDialog();

        return new StereoRenameLoader(this.parentFragment.getActivity(), this.newName, this.renameDevice);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean data) {
        Logger.verbose("StereoChooseNameFragment", "onLoadFinished called");
        
        this.parentFragment.dismissProgressDialog();
        // Cleared so that saveResults stores false and restoreResults does not restart the rename
        // after a configuration change.
        this.parentFragment.loaderInitialized = false;
        
        // 2015 must match the id given to initLoader in renameStereoPairWithoutAlexa. Destroying
        // it lets the next initLoader build a fresh loader rather than reuse this finished one.
        this.parentFragment.getLoaderManager().destroyLoader(2015);
        
        this.parentFragment.proceedToPreviousScreen();
        
        if (data) {
            this.parentFragment.showRenameToast(this.renameDevice.getGroupLabel(), this.newName);
        } else {
            // Says WiFi is off when the controller reports no WiFi, otherwise shows the
            // name-change failure message.
            this.parentFragment.showRenameFailedToast();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        Logger.verbose("StereoChooseNameFragment", "onLoaderReset called");
    }
}
