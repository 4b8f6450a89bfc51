/*
 * Public entry point for Dropbox login, browsing and playback. It is a singleton whose methods
 * forward to DropboxManager2, fetched once in the constructor. It also exposes a capability list
 * that holds the Dropbox playback controller.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerFeatures;

import java.util.ArrayList;
import java.util.List;

public class DropboxManager {
    /**
     * getCapabilities returns this same mutable list, so a change made by one caller is seen by
     * later callers.
     */
    private List<PlayerFeatures> players = new ArrayList<>();
    private DropboxManager2 manager;

    /**
     * Returns the holder's instance, which is built on first use of InstanceHolder.
     */
    public static DropboxManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Public, so callers can build instances other than the one getInstance returns. Each instance
     * builds its own capability list.
     */
    public DropboxManager() {

        manager = DropboxManager2.getInstance();
        players.add(DropboxPlaybackController.getInstance());
    }

    public boolean authorizeCallback(String callbackUrl) {
        return manager.authorizeCallback(callbackUrl);
    }

    public void setRoot(String root) {
        manager.setRoot(root);
    }

    public RepeatMode getRepeatMode() {
        return manager.getRepeatMode();
    }

    public boolean isLoggedIn() {
        return manager.isLoggedIn();
    }

    public boolean logout() {
        return manager.logout();
    }

    public boolean isInitialized() {
        return manager.isInitialized();
    }

    public boolean isShuffle() {
        return manager.isShuffle();
    }

    public void toggleRepeat() {
        manager.toggleRepeat();
    }

    public void initialize(Context context) {
        manager.initialize(context);
    }

    public List<PlayerFeatures> getCapabilities() {
        return players;
    }

    public Content getCurrentContent() {
        return manager.getCurrentContent();
    }

    public String getAuthorizeUrl(String username, String password) {
        return manager.getAuthorizeUrl(username, password);
    }

    public Metadata getMetadata(String id) {
        return manager.getMetadata(id);
    }

    /**
     * Declares DropboxException, which reaches the caller unchanged from
     * DropboxManager2.playTrackList.
     */
    public FileCheckError playTrackList(String path, Content[] contents, int trackIndex, ZoneId zone) throws
                                                                                                                      DropboxException {
        return manager.playTrackList(path, contents, trackIndex, zone);
    }

    public void setShuffle(boolean shuffle) {
        manager.setShuffle(shuffle);
    }

    /**
     * Holds the shared instance, created once on first access.
     */
    private static class InstanceHolder {
        private final static DropboxManager instance = new DropboxManager();
    }
}
