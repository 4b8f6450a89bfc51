/*
 * Handles the done button of the device selection screen by branching on the fragment's checked
 * device count. With no devices it asks the user to pick speakers, with exactly one it shows a
 * warning dialog first, and with two or more it starts group creation directly.
 */
package com.solrovia.playfi.spotify.ui;

import android.view.View;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;

class DoneClickListener implements View.OnClickListener {

    final SpotifyGroupSelectDeviceFragment fragment;

    DoneClickListener(final SpotifyGroupSelectDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Logger.verbose(fragment.logTag, "done button clicked with device count: " + fragment.mNumberOfCheckedDevices);
        // The <= test also sends any negative count to the prompt.
        if (fragment.mNumberOfCheckedDevices <= 0) {
            Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Select_Speakers, Toast.LENGTH_SHORT).show();
        } else if (fragment.mNumberOfCheckedDevices == 1) {
            fragment.showGroupWarningDialog();
        } else {
            fragment.startGroupLoader();
        }
    }
}
