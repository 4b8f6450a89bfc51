/*
 * Password screen titled with the Other Network string and built on AbsPasswordFragment. It always
 * shows the next button, and after a valid password it sends a local broadcast with the
 * other-network confirm action.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Intent;
import android.view.View;

import com.philips.playfi.R;
import com.solrovia.playfi.setup.caprica.step.SetupStepMarker;

public class OtherNetworkPasswordFragment extends AbsPasswordFragment implements SetupStepMarker {

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Other_Network);
    }

    @Override
    protected void onNextAction() {
        // The broadcast goes through a LocalBroadcastManager, so only receivers registered inside
        // this app process see it.
        getLocalBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment"));
    }

    @Override
    protected String getTagName() {
        return "OtherNetworkPasswordFragment";
    }

    @Override
    protected int getNextButtonVisibility() {
        return View.VISIBLE;
    }
}
