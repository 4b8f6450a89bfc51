package com.solrovia.playfi.sdk.controller;

import java.util.List;

/**
 * Receives session list changes; every callback also carries the UDN of the entry device the
 * sessions came from.
 */
public interface PlayFiSessionListener {

    /**
     * Method called when sessions are updated.
     *
     * @param sessions - List of PlayFiSessions.
     * @param entryUdn - The UDN of the entry device.
     */
    void onSessionsUpdated2(List<PlayFiSession> sessions, String entryUdn);

    /**
     * Method called when sessions were added.
     *
     * @param sessions - List of PlayFiSessions added.
     * @param entryUdn - The UDN of the entry device.
     */
    void onSessionsAdded(List<PlayFiSession> sessions, String entryUdn);

    /**
     * Method called when sessions were removed.
     *
     * @param sessions - List of PlayFiSessions removed.
     * @param entryUdn - The UDN of the entry device.
     */
    void onSessionsRemoved(List<PlayFiSession> sessions, String entryUdn);

    /**
     * Method called when sessions were modified.
     *
     * @param sessions - List of PlayFiSessions modified.
     * @param entryUdn - The UDN of the entry device.
     */
    void onSessionsChanged(List<PlayFiSession> sessions, String entryUdn);

    /**
     * Called with an error message instead of a session update.
     */
    void onError(String error);

}
