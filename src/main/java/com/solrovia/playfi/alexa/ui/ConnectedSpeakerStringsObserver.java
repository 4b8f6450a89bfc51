/*
 * LiveData observer that stores each non-null array as the fragment's debug info and refreshes the
 * settings list on every change; a null keeps the previous array but still refreshes.
 */
package com.solrovia.playfi.alexa.ui;

import androidx.lifecycle.Observer;

class ConnectedSpeakerStringsObserver implements Observer<String[]> {

    final AlexaSettingsFragment fragment;

    ConnectedSpeakerStringsObserver(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String[] strings) {
        if(null != strings) {
            fragment.debugInfo = strings;
        }
        fragment.refreshSettingsList();
    }
}
