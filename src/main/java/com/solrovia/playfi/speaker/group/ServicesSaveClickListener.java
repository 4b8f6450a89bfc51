/*
 * Commits the music service choices held by MusicServicesFragment when its Save button is clicked.
 * Each entry of the fragment's enabledStates map is written to the service manager, then playback
 * of disabled services is stopped once all states are written, and a broadcast asks the host to
 * close the current fragment.
 */
package com.solrovia.playfi.speaker.group;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

import java.util.Set;

class ServicesSaveClickListener implements View.OnClickListener {

    final MusicServicesFragment fragment;

    ServicesSaveClickListener(MusicServicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Only services present in the map are written. The map holds every listed service once
        // getItems has run.
        Set<AppSession.MusicService> zones = fragment.enabledStates.keySet();
        for (AppSession.MusicService musicService : zones) {
            boolean isEnabled = fragment.enabledStates.get(musicService);

            Logger.debug(fragment.logTag, "OnSave: " + musicService + ", enabled? " + isEnabled);

            /* Save the enabled state for each service here. */
            fragment.serviceManager.setServiceEnabled(musicService, isEnabled);
        }
        fragment.serviceManager.stopPlaybackOfDisabledServices();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.finish_current_fragment");
        fragment.getBroadcastManager().sendBroadcast(intent);
    }

}
