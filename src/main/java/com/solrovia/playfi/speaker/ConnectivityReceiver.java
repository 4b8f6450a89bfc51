/*
 * Decides whether the fragment should recompute its focus module when a broadcast arrives. The
 * kind of module in focus sets the test: a session module refreshes only when its session's UDN is
 * not among the known sessions, a zone module only when its registry state is outside the
 * connecting and connected-select-music states, and any other module always. With no focus module,
 * a refresh happens when at least one module exists and getFocusModule also returns null.
 */
package com.solrovia.playfi.speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.sdk.controller.PlayFiSession;

class ConnectivityReceiver extends BroadcastReceiver {
    final ModuleFragment fragment;

    ConnectivityReceiver(ModuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean refresh = false;
        if (fragment.focusModule != null) {
            if (fragment.focusModule instanceof SessionModule) {
                PlayFiSession session = ((SessionModule) fragment.focusModule).getRemoteSession();
                refresh = !fragment.knownSessions.containsKey(session.getUdn());
            } else if (fragment.focusModule instanceof ZoneModule) {
                ZoneModule module = (ZoneModule) fragment.focusModule;
                SpeakerPanelState panelState = fragment.zoneRegistry.getModuleState(module.getModuleName());
                // A zone that is still connecting or waiting for a music choice keeps its current
                // focus.
                if (panelState != SpeakerPanelState.CONNECTING_STATE
                        && panelState != SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_SOURCE
                        && panelState != SpeakerPanelState.CONNECTED_SELECT_MUSIC_WITH_NO_CONTENT) {
                    refresh = true;
                }
            } else {
                refresh = true;
            }
        } else if (fragment.modules.size() >= 1 && fragment.getFocusModule() == null) {
            // the focus module may not have been determined yet
            refresh = true;
        }

        if (refresh) {
            fragment.updateFocusModule();
        }
    }

}
