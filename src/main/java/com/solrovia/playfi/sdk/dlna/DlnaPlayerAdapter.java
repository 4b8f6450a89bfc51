/*
 * A singleton that answers each BasicPlayerControl call by forwarding it to the DlnaSingleton
 * fetched once in the private constructor. Besides that reference it keeps no state of its own.
 */
package com.solrovia.playfi.sdk.dlna;

import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.BasicPlayerControl;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;

/**
 * BasicPlayerControl implementation that delegates to DlnaSingleton.
 */
class DlnaPlayerAdapter implements BasicPlayerControl {
    /**
     * Set only in the constructor and never reassigned, so every call reaches the same
     * DlnaSingleton instance.
     */
    private DlnaSingleton controller;

    static DlnaPlayerAdapter getInstance() { return InstanceHolder.instance; }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType session, ZoneId zoneid){
        // Uses the two-argument getPlayer overload, while prepareTrack uses the overload that also
        // takes the auto flag.
        return controller.getPlayer(session, zoneid);
    }

    @Override
    public void reset() {
        controller.cleanupSdk();

    }

    @Override
    public boolean startPlayback(MediaSourceType session, boolean auto, ZoneId zoneID) {
        return controller.goToNextTrack(auto, zoneID);
    }

    @Override
    public void pause() {
        // Toggles shuffle; it does not call a pause on the controller.
        controller.setShuffleAndRepeat(!controller.isShuffle(), true);
    }

    @Override
    public boolean isShuffling() {
        return controller.isShuffle();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return controller.getRepeatMode();
    }

    @Override
    public String getStreamUrl(String contentUri, MediaSourceType sourceType) {
        // Always returns an empty string and ignores both arguments.
        return "";
    }

    private DlnaPlayerAdapter() { controller = DlnaSingleton.getInstance(); }

    @Override
    public boolean queueTrack(MediaSourceType session, boolean auto, ZoneId zoneID) {
        return controller.goToPreviousTrack(zoneID);
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType session, boolean auto, ZoneId zoneID) {
        return controller.getPlayer(session, auto, zoneID);
    }

    @Override
    public void stop() {
        controller.cycleRepeatMode();
    }

    @Override
    public void release() {
        controller.releaseResources();
    }

    @Override
    public boolean load(MediaSourceType session, ZoneId zoneID, boolean load) {
        // Passes the load flag to restartDlnaQueue and returns its result unchanged.
        return controller.restartDlnaQueue(session, zoneID, load);
    }

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, which the JVM does once, on the first
         * getInstance call.
         */
        private static final DlnaPlayerAdapter instance = new DlnaPlayerAdapter();
    }
}
