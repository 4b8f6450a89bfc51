/*
 * Loader callbacks that create a stereo pair through CreateStereoPairLoader for
 * StereoChooseNameFragment, then route the screen by the outcome. onCreateLoader shows the
 * fragment's progress dialog. It builds the loader from the stored name, the four device roles and
 * the fragment's loaderRequestId. onLoadFinished dismisses the dialog, clears loaderInitialized
 * and destroys loader 2016. It then either shows a success toast and pops to the rename-Alexa
 * screen, or shows the CREATE error toast and returns to the previous screen.
 */
package com.solrovia.playfi.speaker.stereo;

import android.os.Bundle;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.error.AlexaErrorNotifier;
import com.solrovia.playfi.alexa.stereopair.task.CreateStereoPairLoader;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

class CreateStereoPairLoaderCallbacks implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

    // Fragment class instance where it is instantiated
    final private StereoChooseNameFragment fragment;

    // Parameters for the loader
    final private String pairName;
    /**
     * Both the left/right placement and the lead/second roles go to the loader. All four must be
     * non-null, since onCreateLoader reads each label for logging before the loader is built.
     */
    final private DeviceGroup leftDevice;
    final private DeviceGroup rightDevice;
    final private DeviceGroup leadDevice;
    final private DeviceGroup secondDevice;

    CreateStereoPairLoaderCallbacks(StereoChooseNameFragment fragment, String pairName, DeviceGroup leftDevice, DeviceGroup rightDevice, DeviceGroup leadDevice, DeviceGroup secondDevice) {
        this.fragment = fragment;
        this.pairName = pairName;
        this.leftDevice = leftDevice;
        this.rightDevice = rightDevice;
        this.leadDevice = leadDevice;
        this.secondDevice = secondDevice;
    }

    @Override
    public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose("StereoChooseNameFragment", "onCreateLoader called - name: " + pairName + ", leftDevice: " + leftDevice.getGroupLabel() + ", rightDevice: " + rightDevice.getGroupLabel());
        Logger.verbose("StereoChooseNameFragment", "onCreateLoader called - leadDevice: " + leadDevice.getGroupLabel() + ", secondDevice: " + secondDevice.getGroupLabel());
        fragment.showProgressDialog();
        return new CreateStereoPairLoader(fragment.getActivity(), pairName, leftDevice, rightDevice, leadDevice, secondDevice, fragment.loaderRequestId, -1);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Boolean> loader, Boolean result) {
        Logger.verbose("StereoChooseNameFragment", "onLoadFinished called - " + result);

        // Dismiss the progress dialog
        fragment.dismissProgressDialog();

        // Set loader initialized flag to false
        fragment.loaderInitialized = false;

        // Destroying the finished loader lets a later initLoader with id 2016 build a new loader
        // instead of reusing this one and delivering its old result again.
        fragment.getLoaderManager().destroyLoader(2016);

        // The Boolean is unboxed here, so the loader must deliver a non-null result.
        if (result) {
            Toast.makeText(fragment.getActivity().getApplicationContext(),
                    R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
            fragment.popToRenameAlexaFragment();
        } else {
            // The same loaderRequestId handed to the loader is passed to the error notifier
            // together with the CREATE operation name.
            new AlexaErrorNotifier().showErrorToast(fragment.getActivity(), "CREATE", fragment.loaderRequestId);
            fragment.proceedToPreviousScreen();
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Boolean> loader) {
        Logger.verbose("StereoChooseNameFragment", "onLoaderReset called");
    }
}
