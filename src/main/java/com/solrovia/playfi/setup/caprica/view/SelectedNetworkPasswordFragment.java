/*
 * Password step for a network picked from the list. The base fragment handles entry; this class
 * sets the title, broadcasts the confirm-settings step as the next action, and keeps the Next
 * button invisible.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Intent;
import android.view.View;

import com.philips.playfi.R;
import com.solrovia.playfi.setup.caprica.step.SetupStepMarker;

public class SelectedNetworkPasswordFragment extends AbsPasswordFragment implements SetupStepMarker {

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.WiFi_Password);
    }

    @Override
    protected void onNextAction() {
        getLocalBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.confirm_settings_fragment"));
    }

    @Override
    protected int getNextButtonVisibility() {
        // INVISIBLE rather than GONE keeps the button's layout space.
        return View.INVISIBLE;
    }

    @Override
    protected String getTagName() {
        return "SelectedNetworkPasswordFragment";
    }
}
