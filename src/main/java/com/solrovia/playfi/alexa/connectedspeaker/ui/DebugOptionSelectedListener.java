/*
 * Spinner listener that writes the selected debug option position into the splash screen
 * fragment's settings, so the choice persists.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.Logger;

class DebugOptionSelectedListener implements AdapterView.OnItemSelectedListener {

    final AlexaConnectedSpeakerSplashScreenFragment fragment;

    DebugOptionSelectedListener(AlexaConnectedSpeakerSplashScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug(fragment.tag, String.format("onItemSelected with position [%s]", position));
        // The raw position is stored, so the saved value means a different option if the spinner
        // entries are reordered.
        fragment.settings.setIntPreference("com.solrovia.playfi.alexa.connectedspeaker.debug_option_last_saved_value", position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
