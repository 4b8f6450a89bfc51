/*
 * Adapts the LegacyPlayerFull interface onto the shared PandoraSingleton session. Most methods
 * forward to the session, and a few answer with constants. removeTrack activates a device and, if
 * that fails, sends two commands through PlayerManager and posts PARTNER_NOT_SUPPORTED to
 * ErrorDispatcher. A private constructor and a holder class give one instance.
 */
package com.solrovia.playfi.pandora2;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.LegacyPlayerFull;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;

class PartnerPlaybackController
        implements LegacyPlayerFull
{
    /**
     * Captured once, when the controller instance is created, so every call talks to the same
     * session object.
     */
    private final PandoraSingleton session = PandoraSingleton.getInstance();

    static PartnerPlaybackController getInstance()
    {
        return PartnerPlaybackControllerHolder.instance;
    }

    @Override
    public PlayerBase getTrackInfo(MediaSourceType mediaSourceType, ZoneId zoneId)
    {
        // Ignores both arguments and returns the same registry object on every call.
        return PlayerRegistry.eventInstance;
    }

    @Override
    public void reset()
    {
        session.clearState();
    }

    @Override
    public boolean removeTrack(ZoneId zoneId)
    {
        // Asks the session to activate a device and returns the session's boolean unchanged.
        boolean result = session.activateDevice();

        if (!result)
        {
            // Failure order: first a global command carrying the string and the zone, then an
            // argument-free command for the zone, and last the error post for that zone.
            PlayerManager.getInstance().dispatchCommand(391808, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64",
                    zoneId});
            PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932677, new Object[0]);
            ErrorDispatcher.getInstance().postError(ErrorCode.PARTNER_NOT_SUPPORTED, zoneId);
        }

        return result;
    }

    @Override
    public boolean hasNext()
    {
        // A null current track gives false; otherwise the result is the track's completion flag.
        return session.getCurrentTrack() != null && session.getCurrentTrack().isComplete();
    }

    @Override
    public void release()
    {
        // Forwards directly to the session; the controller keeps no state of its own to release.
        session.disable();
    }

    @Override
    public PlayerBase prepareTrack(MediaSourceType mediaSourceType, boolean isSyclusActive, ZoneId zoneId)
    {
        // Only isSyclusActive reaches the session; the media source type and the zone are ignored.
        return session.getPlaybackStatus(isSyclusActive);
    }

    @Override
    public boolean startPlayback(MediaSourceType mediaSourceType, boolean isSyclusActive, ZoneId zoneId)
    {
        // Passes the flag and the zone to the session, drops the media source type, and returns
        // the session's result.
        return session.resumePlayback(isSyclusActive, zoneId);
    }

    /**
     * A station cannot go back to an earlier track.
     */
    @Override
    public boolean queueTrack(MediaSourceType mediaSourceType, boolean isSyclusActive, ZoneId zoneId)
    {
        return false;
    }

    @Override
    public void setShuffle(boolean isShuffle)
    {
        // The shuffle flag becomes the session's enabled state.
        session.setEnabled(isShuffle);
    }

    @Override
    public boolean playFromQueue(DeviceGroup deviceGroup, ZoneId zoneId)
    {
        // Only the device group is passed on, and the zone is ignored.
        return session.detectPartnerBrand(deviceGroup);
    }

    @Override
    public boolean startTrack(MediaSourceType mediaSourceType, ZoneId zoneId, boolean isSyclusActive)
    {
        return session.restartPlayback(mediaSourceType, zoneId, isSyclusActive);
    }

    @Override
    public String getStreamUrl(String id, MediaSourceType mediaSourceType)
    {
        // Always returns an empty string, whatever id or media source type is given.
        return "";
    }


    /**
     * Private, so getInstance is the only way to reach the controller.
     */
    private PartnerPlaybackController()
    {
    }

    private static class PartnerPlaybackControllerHolder
    {
        private static final PartnerPlaybackController instance = new PartnerPlaybackController();
    }
}
