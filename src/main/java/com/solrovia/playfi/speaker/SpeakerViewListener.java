package com.solrovia.playfi.speaker;

import b.m.a.a_2;

import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.speaker.util.MenuEntry;

/**
 * Callbacks a speaker module uses to reach its host screen. Zone callbacks take a ZoneId; most
 * others take the module's string id.
 */
public interface SpeakerViewListener {
    a_2 getFragmentManager();
    void onZoneSelected(ZoneId zone);
    void setLoading(boolean loading);
    void removeZone(ZoneId zone);
    void removeModule(String moduleId);
    void addZone(ZoneId zone);
    void showToast(String message);
    void navigateTo(String target);
    void onSpeakerSelected(String moduleId);
    void onSessionStarted(String moduleId);
    void onSessionStopped(String moduleId);
    void onLinkChanged(String moduleId);
    void onUnlinkChanged(String moduleId);
    void onGroupChanged(String moduleId);
    void onPresetChanged(String moduleId);
    void onZoneRenamed(String moduleId);
    void onSourceChanged(String moduleId);
    void onVolumeChanged(String moduleId);
    void onMuteChanged(String moduleId);
    void onWarningShown(String moduleId);
    void showSetupScreen();
    void hideSetupScreen();
    void updatePlayback(PlayFiSession session);
    /**
     * SessionUpdateClickListener calls this with UPDATE and the module's name.
     */
    void handleUpdateAction(UpdateAvailability2 action, String moduleId);
    void updateSpeakerState(MenuEntry entry, String moduleId);
    void showMessage(String title, String body);
    boolean confirmAction(boolean confirm);
    void refreshView();
}
