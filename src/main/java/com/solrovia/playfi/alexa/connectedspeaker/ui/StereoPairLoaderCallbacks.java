/*
 * Creates a stereo pair from four DeviceGroup values through a loader, then moves the setup screen
 * on. The constructor captures the name, pair index, speakers and a flag. onCreateLoader hands
 * these to CreateStereoPairLoader together with the owner's pendingChannelCount. onLoadFinished
 * reports the Boolean result as a toast, destroys the loader and opens the next fragment. Owner
 * fields are read at call time, not captured, so a change to pendingChannelCount between creation
 * and finish shows up in the error toast.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.error.AlexaErrorNotifier;
import com.solrovia.playfi.alexa.stereopair.task.CreateStereoPairLoader;
import com.solrovia.playfi.sdk.controller.DeviceGroup;

class StereoPairLoaderCallbacks implements LoaderCallbacks<Boolean> {
    private final AlexaConnectedSpeakerSetupFragment owner;

    private final String name;
    private final int stereoPairIndex;

    private final DeviceGroup firstSpeaker;
    private final DeviceGroup secondSpeaker;
    private final DeviceGroup thirdSpeaker;
    private final DeviceGroup fourthSpeaker;

    private final boolean showProgressOnLoad;

    StereoPairLoaderCallbacks(AlexaConnectedSpeakerSetupFragment owner, String name, int stereoPairIndex, DeviceGroup firstSpeaker, DeviceGroup secondSpeaker, DeviceGroup thirdSpeaker, DeviceGroup fourthSpeaker, boolean showProgressOnLoad) {

        this.owner = owner;

        this.name = name;
        this.stereoPairIndex = stereoPairIndex;

        this.firstSpeaker = firstSpeaker;
        this.secondSpeaker = secondSpeaker;
        this.thirdSpeaker = thirdSpeaker;
        this.fourthSpeaker = fourthSpeaker;

        this.showProgressOnLoad = showProgressOnLoad;
    }
    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        Logger.verbose(owner.tag, "onCreateLoader called - name: " + name + ", stereoPairIndex: " + stereoPairIndex);
        // Built with owner.getActivity(), so the owner must be attached when the loader is
        // created.
        return new CreateStereoPairLoader(owner.getActivity(), name, firstSpeaker, secondSpeaker, thirdSpeaker, fourthSpeaker, owner.pendingChannelCount, stereoPairIndex);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        Logger.verbose(owner.tag, "onLoadFinished called - " + data);
        owner.loaderInitialized = false;
        // Destroying the loader drops its result, so a later start builds a new loader instead of
        // redelivering this one; loaderInitialized is reset along with it.
        owner.getLoaderManager().destroyLoader(2016);
        // data is unboxed here, so the loader must deliver a non-null result; a false result
        // reports "CREATE" with the channel count.
        if (data) {
            Toast.makeText(owner.getActivity().getApplicationContext(), R.string.Stereo_Pair_Created, Toast.LENGTH_SHORT).show();
        } else {
            new AlexaErrorNotifier().showErrorToast(owner.getActivity(), "CREATE", owner.pendingChannelCount);
        }

        // The next fragment depends only on showProgressOnLoad, not on whether creation succeeded:
        // true opens the skill-enabled fragment, false the skill-disabled one.
        if (showProgressOnLoad) {
            owner.openSkillEnabledFragment();
        } else {
            owner.openSkillDisabledFragment();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        Logger.verbose(owner.tag, "onLoaderReset called");
    }
}
