/*
 * Spinner listener for the base URL choice on the splash screen. Selecting position 0 or 1 sets
 * the fragment's ready flag. Selecting position 2 while ready broadcasts a request to open the
 * custom base URL screen with the current baseUrlOption, then clears the flag.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.Logger;

class BaseUrlOptionSelectedListener implements AdapterView.OnItemSelectedListener {

    final AlexaConnectedSpeakerSplashScreenFragment fragment;

    final String baseUrlOption;

    BaseUrlOptionSelectedListener(AlexaConnectedSpeakerSplashScreenFragment fragment, String baseUrlOption) {
        this.fragment = fragment;
        this.baseUrlOption = baseUrlOption;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug(fragment.tag, String.format("onItemSelected with position [%s]", position));
        // ready works as a latch: after one opening at position 2, another 2 does nothing until 0
        // or 1 is selected again.
        if (position == 0 || position == 1) {
            fragment.ready = true;
        }
        if ((position == 2) && fragment.ready) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.ifttt.ui.ifttt_custom_base_url_fragment");
            // The screen being opened gets the base URL option this listener was built with, not
            // the option at the selected position.
            intent.putExtra("com.solrovia.playfi.alexa.extra.base_url_option_string_arg", baseUrlOption);
            fragment.router.sendBroadcast(intent);
            fragment.ready = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
