/*
 * Callback interface that a module host implements. Through it, modules reach the loader manager
 * and report zone, session, link and group events. They also show toasts and messages and request
 * navigation, setup screens or view refreshes.
 */
package com.solrovia.playfi.speaker;

import androidx.loader.app.LoaderManager;

import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.speaker.util.MenuEntry;

public interface SpeakerViewListener {
    LoaderManager getModuleLoaderManager();
    /**
     * Zone-level callbacks take a ZoneId, and module-level ones take the string module id.
     */
    void onZoneSelected(ZoneId zone);
    void updateStartPanelButton(boolean forceHidden);
    void updateOtherModulesFromZoneModule(ZoneId zone);
    void onModuleClosed(String moduleId);
    void onSessionsRemovedLocation(ZoneId zone);
    void showToast(String message);
    void navigateTo(String target);
    void onFocusModule(String moduleId);
    void onSessionStarted(String moduleId);
    void onSessionStopped(String moduleId);
    void onLinkChanged(String moduleId);
    void onPowerOff(String moduleId);
    void onGroupChanged(String moduleId);
    void onMusicServiceInUse(String moduleId);
    void onZoneRenamed(String moduleId);
    void onRedistributionStopped(String moduleId);
    void onIgnoreRemoteSession(String moduleId);
    void onCommunicationLost(String moduleId);
    void onWarningShown(String moduleId);
    void showSetupScreen();
    void hideSetupScreen();
    void updatePlayback(PlayFiSession session);
    /**
     * SessionUpdateClickListener calls this with UPDATE and the module's name.
     */
    void handleUpdateAction(UpdateAvailability2 action, String moduleId);
    void onMusicServiceClicked(MenuEntry entry, String moduleId);
    void showMessage(String title, String body);
    boolean confirmAction(boolean confirm);
    void refreshView();
}
