package com.solrovia.playfi.sdk.player;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.solrovia.playfi.directstream.SolroviaRtpSender;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ResponseCallback;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.StateCallback;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Manages track playback and its handling for individual zones.
 */
public class PlayerManager {

    /**
     * {@link PlayerSingleton}
     */
    private PlayerSingleton engine;

    /**
     * Controller whose syncItemState is called by startPlayback, addressed by the zone's
     * controller index.
     */
    private PlayerControllerImpl manager;

    /**
     * Holder idiom: the JVM initializes this nested class only on the first getInstance call, and
     * class initialization is thread-safe, so the instance is created lazily without locking.
     */
    private static class SingletonHolder {
        private static final PlayerManager instance = new PlayerManager();
    }

    /**
     * @return the shared instance of PlayerManager
     */
    public static PlayerManager getInstance() {
        // The first call runs the private constructor, which looks up the PlayerSingleton and
        // PlayerControllerImpl instances.
        return SingletonHolder.instance;
    }

    /**
     * Dispatches a reserved command to the player engine.
     * <p>Commands are only served when the first argument is the internal access code.</p>
     *
     * @return the command's result, or null if the command was not served
     */
    @Deprecated
    public Object dispatchCommand(int cmdId, Object... args) {
        // Stays null for every call that is not served: no arguments, a non-String first argument,
        // a different code, an unknown command id, or a wrong argument count.
        Object returnValue = null;
        // A null or empty varargs array skips the switch and returns null.
        if (args != null && args.length > 0) {
            if (!(args[0] instanceof String)) {
                return null;
            }
            // contentEquals compares the characters exactly. Every argument count below includes
            // this code, so a command with one payload value takes two arguments.
            if (((String) args[0]).contentEquals("fe23ht2207d99r74oif169a5fwz035h634g65q64")) {
                int numberOfArguments = args.length;
                switch (cmdId) {
                    // Advances without skip semantics and returns startPlayback's Boolean, which
                    // is false for an unusable zone.
                    case 391801:
                        if (numberOfArguments == 2) {
                            returnValue = startPlayback((ZoneId) args[1], false);
                        }
                        break;
                    case 391802:
                        // Code, zone and flag. An unusable zone yields the DEFAULT status rather
                        // than null.
                        if (numberOfArguments == 3) {
                            ZoneId theSource = (ZoneId) args[1];
                            PlayerBase defaultStatus = PlayerRegistry.playerInstance;
                            if (isZoneUsable(theSource)) {
                                // A null args[2] throws NullPointerException at booleanValue.
                                Boolean flag = (Boolean) args[2];
                                returnValue = engine.getZonePlayer(theSource, flag.booleanValue());
                                // Leaves the switch here so the default status below does not
                                // overwrite the engine result.
                                break;
                            }
                            returnValue = defaultStatus;
                        }
                        break;
                    case 391803:
                        if (numberOfArguments == 2) {
                            ZoneId zone = (ZoneId) args[1];
                            // The fallback is preset and replaced only when the zone is usable.
                            returnValue = PlayerRegistry.playerInstance;
                            if (isZoneUsable(zone)) {
                                returnValue = engine.getPlayingState(zone);
                            }
                        }
                        break;
                    case 391804:
                        if (numberOfArguments == 2) {
                            ZoneId zone = (ZoneId) args[1];
                            // The fallback is preset and replaced only when the zone is usable.
                            returnValue = InputFormat.INPUT_FORMAT_UNKNOWN;
                            if (isZoneUsable(zone)) {
                                returnValue = engine.getInputFormat(zone);
                            }
                        }
                        break;
                    case 391805:
                        // The code plus ten values, each cast to Integer; a non-Integer element
                        // throws ClassCastException.
                        if (numberOfArguments == 11) {
                            engine.onTimeUpdated((Integer) args[1], (Integer) args[2],
                                    (Integer) args[3],
                                    (Integer) args[4],
                                    (Integer) args[5],
                                    (Integer) args[6],
                                    (Integer) args[7],
                                    (Integer) args[8],
                                    (Integer) args[9],
                                    (Integer) args[10]);
                        }
                        break;
                    case 391806:
                        // Served with any argument count, including the code alone.
                        returnValue = engine.isInitialized();
                        break;
                    case 391807:
                        if (numberOfArguments == 2) {
                            ZoneId theSource = (ZoneId) args[1];
                            engine.onZonePlayed(theSource);
                        }
                        break;
                    case 391808:
                        if (numberOfArguments == 2) {
                            ZoneId theSource = (ZoneId) args[1];
                            engine.reportError(
                                    "reset Metadata - reservedFunction - SECRET_CODE_TO_NULLIFY_META_DATA");
                            // Null metadata is set deliberately. The log line before it marks this
                            // as a metadata reset.
                            SongMetadata emptyMetadata = null;
                            engine.setSongMetadata(emptyMetadata, theSource);
                        }
                        break;
                    case 391809:
                        if (numberOfArguments == 2) {
                            ZoneId theSource = (ZoneId) args[1];
                            returnValue = engine.supportsSeekTo(theSource);
                        }
                        break;
                    case 391810:
                        if (numberOfArguments == 3) {
                            ZoneId theSource = (ZoneId) args[1];
                            // Auto-unboxing: a null args[2] throws NullPointerException here.
                            boolean flag = (Boolean) args[2];
                            returnValue = engine.updateZoneState(theSource, flag);
                        }
                        break;
                    case 391811:
                        if (numberOfArguments == 2) {
                            engine.setOpusEncodingComplexity((Integer) args[1]);
                        }
                        break;
                    case 391812:
                        // Takes the code alone; no zone is involved.
                        if (numberOfArguments == 1) {
                            returnValue = engine.getLastStoppedIndex();
                        }
                        break;
                    case 391813:
                        if (numberOfArguments == 2) {
                            ZoneId theSource = (ZoneId) args[1];
                            // Unlike 391801, this calls the engine directly, with no usability
                            // check and no item-state sync.
                            returnValue = engine.goToNextTrack(false, theSource, false);
                        }
                        break;
                    case 391814:
                        // The code, two Integers, a Map, then 31 Integers: 1 + 2 + 1 + 31 = 35
                        // arguments.
                        if (numberOfArguments == 35) {
                            engine.configureChannels((Integer) args[1], (Integer) args[2],
                                    (Map) args[3],
                                    (Integer) args[4], (Integer) args[5], (Integer) args[6],
                                    (Integer) args[7],
                                    (Integer) args[8], (Integer) args[9], (Integer) args[10],
                                    (Integer) args[11],
                                    (Integer) args[12], (Integer) args[13], (Integer) args[14],
                                    (Integer) args[15],
                                    (Integer) args[16], (Integer) args[17], (Integer) args[18],
                                    (Integer) args[19],
                                    (Integer) args[20], (Integer) args[21], (Integer) args[22],
                                    (Integer) args[23],
                                    (Integer) args[24], (Integer) args[25], (Integer) args[26],
                                    (Integer) args[27],
                                    (Integer) args[28], (Integer) args[29], (Integer) args[30],
                                    (Integer) args[31],
                                    (Integer) args[32], (Integer) args[33], (Integer) args[34]);
                        }
                        break;
                    // Unknown ids return null, the same result as an unserved command.
                    default:
                        break;
                }
            }
        }

        return returnValue;
    }

    /**
     * Private so that only SingletonHolder creates the instance. Both collaborators are looked up
     * once and kept for the object's lifetime.
     */
    private PlayerManager() {
        engine = PlayerSingleton.getInstance();
        manager = PlayerControllerImpl.getInstance();
    }

    /**
     * Initializes the player with the application context and the supported music services.
     *
     * @param context                    any context; its application context is used
     * @param musicServiceCapabilityList the capabilities of the music services, must not be null
     */
    public void initialize(Context context, List<PlayerFeatures> musicServiceCapabilityList) {
        // Checked before the context is touched, so a null list fails even when the context is
        // valid.
        if (musicServiceCapabilityList == null) {
            throw new IllegalArgumentException("Invalid argument: musicServiceCapabilityList can't be null.");
        }
        // An Application is already the application context. Any other context is swapped for its
        // application context so that a short-lived context such as an Activity is not passed on.
        // A null context throws NullPointerException here.
        Context applicationContext = !(context instanceof Application) ? context.getApplicationContext() : context;
        engine.initialize(applicationContext, musicServiceCapabilityList);
    }

    /**
     * @return {@link ZoneId} of the current zone
     */
    public ZoneId getCurrentSource() {
        return engine.getCurrentZone();
    }

    @Deprecated
    public ResponseCallback getErrorListener() {
        return engine.getErrorListener();
    }

    /**
     * Returns the audio state of the provided zone
     *
     * @param theZone - The zone to get the audio state of
     * @see AudioQuality
     */
    @Deprecated
    public AudioQuality getAudioQuality(ZoneId theZone) {
        return engine.getAudioState(theZone);
    }

    /**
     * Keep Screen On, a global setting with no zone argument; isKeepScreenOn reads it back.
     */
    public void setKeepScreenOn(boolean shouldKeepScreenOn) {
        engine.setKeepScreenOn(shouldKeepScreenOn);
    }

    @Deprecated
    public void setShuffle(boolean isShuffled) {
        // A global setting with no zone argument.
        engine.setShuffle(isShuffled);
    }

    public boolean isReady() {
        // The result comes from the engine's consumePendingRefresh.
        return engine.consumePendingRefresh();
    }

    public boolean isActive(){
        // Reports the value set through setPauseOnPhoneCall.
        return engine.isPauseOnPhoneCall();
    }

    /**
     * @return {@link PlayerControllerImpl}
     */
    public PlayerControllerImpl getManager(){
        return manager;
    }

    /**
     * Returns the source type of a given zone
     * @param theZone the zone which we want to obtain the source type
     * @return the {@link MediaSourceType}, or NO_MUSIC_SOURCE for an unusable zone
     */
    @Deprecated
    public MediaSourceType getSourceType(ZoneId theZone){
        if (!isZoneUsable(theZone)) {
            return MediaSourceType.NO_MUSIC_SOURCE;
        }
        return engine.getCurrentSource(theZone);
    }

    @Deprecated
    public void setAudioResolution(ZoneId theSource, AudioQuality theAudioResolution){
        engine.setAudioResolution(theSource, theAudioResolution);
    }

    public boolean skipToNext(ZoneId theSession){
        // Short-circuit: startPlayback runs only for a usable zone and is called with isSkip true.
        // This call therefore advances the track; it is not a read-only query.
        return isZoneUsable(theSession) && startPlayback(theSession, true);
    }

    /**
     * Return the current playback position of the zone.
     * If a zone is invalid the method will return 0.
     *
     * @param theSession the desired zone
     */
    public long getPosition(ZoneId theSession) {
        // Zero is also a valid position, so callers cannot tell an unusable zone from the start of
        // a track.
        return  isZoneUsable(theSession) ? engine.getPlaybackPosition(theSession) : 0;
    }

    public SongMetadata getPlayableSong(ZoneId theZone) {
        if (!isZoneUsable(theZone)) return null;
        return engine.getPlayableSong(theZone);
    }

    @Deprecated
    public boolean isKeepScreenOn() {
        return engine.isKeepScreenOn();
    }

    public boolean isPaused(ZoneId theZone) {
        if (!isZoneUsable(theZone)) return false;
        return engine.isPairedStreamingPaused(theZone);
    }

    public boolean isRepeatEnabled(ZoneId theZone) {
        if (!isZoneUsable(theZone)) return false;
        return engine.isRepeatEnabled(theZone);
    }

    public boolean isZoneInUse(ZoneId theZone) {
        // No usability check, unlike most zone methods; the engine receives the zone as given.
        return engine.isZoneInUse(theZone);
    }

    /**
     * Returns the metadata for a given zone.
     * @param theZone the zone to access
     * @return {@link SongMetadata}, or null for an unusable zone
     */
    @Deprecated
    public SongMetadata getMetadata(ZoneId theZone) {

        if (!isZoneUsable(theZone)) return null;
        return engine.getCurrentTrack(theZone);
    }

    /**
     * @param zoneId the zone to send the command to
     * @return true if the command was successfully issued to the zone
     */
    public boolean pauseIfPlaying(ZoneId zoneId) {
        if (!isZoneUsable(zoneId)) return false;
        // Sends a device command. The result tells whether the command was issued, not whether the
        // zone is paused.
        return engine.sendDeviceCommand(zoneId);
    }

    /**
     * @param theZone the zone to be stopped
     * @return true if the command was successfully issued to the zone
     * @see PlayerManager#pauseAndStop(ZoneId, String)
     */
    public boolean pauseAndStop(ZoneId theZone){
        // The null URL is passed on to matchesCurrentUrl, so the engine decides whether it
        // matches.
        return pauseAndStop(theZone, null);
    }

    /**
     * Sends the command to the zone and stops the current playback when the given URL matches.
     *
     * @param theZone the zone to be stopped
     * @param url    the stream URL that is playing
     * @return true if the command was successfully issued to the zone
     */
    public boolean pauseAndStop(ZoneId theZone, String url) {
        if(!isZoneUsable(theZone)) return false;
        boolean didCommandSend = engine.sendDeviceCommand(theZone);
        // A failed send returns false. A sent command with a non-matching URL returns true without
        // stopping local playback.
        if(!didCommandSend || !engine.matchesCurrentUrl(url)) return didCommandSend;

        // Reached only when the command was sent and the URL matches.
        engine.stopCurrentPlayback();
        return true;
    }

    /**
     * Stops the provided zone
     */
    public void stop(ZoneId theZone) {
        if (!(isZoneUsable(theZone))) {
            return;
        }
        // Local track state is cleared before the stop command goes to the zone.
        engine.clearCurrentTrack();
        engine.sendStopCommand(theZone);
    }

    /**
     * Pauses the provided zone
     */
    public void pause(ZoneId theZone) {
        if (!(isZoneUsable(theZone))) {
            return;
        }
        // The pause is carried out by the engine's sendDeviceCommand.
        engine.sendDeviceCommand(theZone);
    }

    @Deprecated
    public void resume(ZoneId theZone) {
        // No usability check; the zone goes straight to sendDeviceCommand2, which resumes it.
        engine.sendDeviceCommand2(theZone);
    }

    /**
     * @param theZone the desired zone
     * @return 0 for an unusable zone
     */
    public int getState(ZoneId theZone) {
        if(!isZoneUsable(theZone)) return 0;

        // Returns the engine's duration in seconds for the zone.
        return engine.getDurationSeconds(theZone);
    }

    /**
     * @param theSender the zone to access
     * @return 0 for an unusable zone
     */
     public int getDuration(ZoneId theSender) {
        if(!isZoneUsable(theSender)) return 0;
        // Returns the engine's position in seconds for the zone.
        return engine.getPositionSeconds(theSender);

    }

    /**
     * @param theTrack the zone to access
     * @return Bitmap of the album art, or null for an unusable zone
     */
    @Deprecated
    public synchronized Bitmap getAlbumArt(ZoneId theTrack) {
        // Synchronized on this manager, so album art reads here and in getBitmapIfReady run one at
        // a time.
        if(!isZoneUsable(theTrack)) return null;
        return engine.getAlbumArt(theTrack);
    }

    @Deprecated
    public void addListener(TrackCallback theListener) {
        engine.addListener(theListener);
    }

    @Deprecated
    public void removeListener(TrackCallback theTrackCallbackInterface) {
        engine.removeListener(theTrackCallbackInterface);
    }

    @Deprecated
    public void setLooping(boolean isLooping) {
        engine.setLooping(isLooping);
    }

    @Deprecated
    public void reset() {
        // Only marks activity on the engine; nothing is cleared.
        engine.markActivity();
    }

    @Deprecated
    public void clearCurrentTrack() {
        engine.clearCurrentTrack();
    }

    public void setPauseOnPhoneCall(boolean shouldCloseOnCall){
        engine.setPauseOnPhoneCall(shouldCloseOnCall);
    }

    @Deprecated
    public void setUrlResolver(StreamUrlResolver theInterface) {
        engine.setUrlResolver(theInterface);
    }

    @Deprecated
    public void removeUrlResolver(StreamUrlResolver theStreamUrlResolverInterface) {
        engine.removeUrlResolver(theStreamUrlResolverInterface);
    }

    @Deprecated
    public void setErrorListener(ResponseCallback theInterface){
        engine.setErrorListener(theInterface);
    }

    @Deprecated
    public void setStateCallback(StateCallback theCallback) {
        engine.setStateCallback(theCallback);
    }

    @Deprecated
    public void clearSession(ZoneId theZone) {
        if(!isZoneUsable(theZone)) return;
        engine.clearSession(theZone);
    }

    @Deprecated
    public void setSourceInfo(String theInfo, ZoneId theZone) {
        // theInfo is passed on unchecked; for an unusable zone it is dropped.
        if (!isZoneUsable(theZone)) return;
        engine.setSourceInfo(theInfo, theZone);
    }

    @Deprecated
    public String getZoneDetails(ZoneId theZone) {
        if (!isZoneUsable(theZone)) return null;
        return engine.getZoneDetails(theZone);
    }

    /**
     * Checks whether the given device group can play the given source type on the zone.
     *
     * @param deviceGroup the device group of the zone
     * @param type the source type requested
     * @param theZone the requested zone
     * @return true if the zone can play the source
     */
    @Deprecated
    public boolean canPlaySource(DeviceGroup deviceGroup, MediaSourceType type, ZoneId theZone){
        // No usability check; the engine decides for any zone, including an unusable one.
        return engine.canPlaySource(deviceGroup, type, theZone);
    }

    /**
     * Return the album art for a given zone, or null for an unusable zone.
     * @param invalidate flag passed on to the engine
     * @param theSender the zone to access
     */
    public synchronized Bitmap getBitmapIfReady(boolean invalidate, ZoneId theSender) {
        if(!isZoneUsable(theSender)) return null;
        // Shares this manager's lock with getAlbumArt.
        return engine.getArtwork(invalidate, theSender);
    }

    public boolean checkSource(String theSource) {
        return engine.checkSource(theSource);
    }

    /**
     * Seek to the specified time position in a specific zone's playback.
     *
     * @param theProgressNumberSeconds time to skip to in seconds
     * @param theSender                the zone to seek in
     */
    public void seekToSeconds(int theProgressNumberSeconds, ZoneId theSender) {
        if (!isZoneUsable(theSender)) return;

        // Passes true as the engine's third argument. seekTo below uses setPlaybackOffset instead
        // and does no conversion from seconds.
        engine.seekToSeconds(theProgressNumberSeconds, theSender, true);
    }

    /**
     * @param theOffset the offset to seek to
     * @param theIndex  the zone to seek in
     */
    public void seekTo(long theOffset, ZoneId theIndex) {
        if (!isZoneUsable(theIndex)) return;
        engine.setPlaybackOffset(theOffset, theIndex);
    }

    // --------------------------------------------------------------------------------------------
    // Listener registration
    // --------------------------------------------------------------------------------------------

    public void addTrackListener(PlaybackProgressListener trackListener, ZoneId theZone) {
        // A null listener is rejected before the zone check, so the call throws even for an
        // unusable zone. The remove methods accept null.
        if (trackListener == null) {
            throw new IllegalArgumentException("theInterface is null");
        }
        // For an unusable zone the listener is not registered, and no error is raised.
        if (!isZoneUsable(theZone)) return;

        engine.addTrackListener(trackListener, theZone);
    }

    public void removeTrackListener(PlaybackProgressListener trackListener,
                                    ZoneId theZone) {
        // No null check on removal; the engine receives the listener as given.
        if(!isZoneUsable(theZone)) return;
        engine.removeTrackListener(trackListener, theZone);
    }

    public void addStatusListener(PlaybackMetadataListener statusListener, ZoneId theZone) {
        if (statusListener == null) {
            throw new IllegalArgumentException("theInterface is null");
        }
        // For an unusable zone the listener is not registered, and no error is raised.
        if(!isZoneUsable(theZone)) return;

        engine.addStatusListener(statusListener, theZone);
    }

    public void removeStatusListener(PlaybackMetadataListener statusListener,
                                     ZoneId theZone) {
        if(!isZoneUsable(theZone)) return;
        engine.removeStatusListener(statusListener, theZone);
    }

    public void addMetadataListener(PlaybackStateListener metadataListener, ZoneId theZone) {
        if (metadataListener == null) {
            throw new IllegalArgumentException("theInterface is null");
        }
        // For an unusable zone the listener is not registered, and no error is raised.
        if(!isZoneUsable(theZone)) return;
        engine.addMetadataListener(metadataListener, theZone);
    }

    public void removeMetadataListener(PlaybackStateListener metadataListener,
                                       ZoneId theZone) {
        if(!isZoneUsable(theZone)) return;
        engine.removeMetadataListener(metadataListener, theZone);
    }

    public void addQueueListener(AlbumArtListener theInterface, ZoneId zoneId) {
        if (theInterface == null) {
            throw new IllegalArgumentException("theInterface is null");
        }

        // For an unusable zone the listener is not registered, and no error is raised.
        if(!isZoneUsable(zoneId)) return;
        this.engine.addQueueListener(theInterface, zoneId);
    }

    public void removeQueueListener(AlbumArtListener theInterface, ZoneId zoneId) {
        if(!isZoneUsable(zoneId)) return;
        this.engine.removeQueueListener(theInterface, zoneId);
    }

    @Deprecated
    public void setPlaybackEnabled(boolean isPlaybackEnabled) {
        engine.setPlaybackEnabled(isPlaybackEnabled);
    }

    /**
     * Passes resource ids and the class to use to the engine.
     * The first fourteen ids, the last id and the class go to the outputs, the rest to the inputs.
     */
    public void configureOutputs(int theRedIconId, int theGreenIconId, int theBackArrowId,
                                 int theForwardArrowId, int theHeaderIconId,
                                 int theForwardTalkArrowId, int theBackwardTalkArrowId,
                                 int theLoadingAnimationId, int theGpMediaServerIconId,
                                 int playStateId, int pauseStateId,
                                 int theBlueskyNotificationIconId,
                                 int theGoogleCastNotificationIconId,
                                 int theMFiNotificationIconId,
                                 int theVTunerNotificationIcon,
                                 int theRadioDotComNotificationIconId,
                                 int theGlobalSourceNotificationIconId,
                                 int theTuneInNotificationIconId,
                                 int theSpotifyNotificationIcon,
                                 int thePodcastStationNotificationIcon,
                                 int theSoundMachineNotificationIcon,
                                 int theIHeartRadioNotificationIcon,
                                 int theVTunerLoginIconId,
                                 int theTuneInPremiumActiveIconId,
                                 int theTuneInPremiumEnabledIconId,
                                 int theTuneInPremiumInactiveIconId,
                                 int theTuneInPremiumIconId,
                                 int theTuneInPremiumIconGrayedId,
                                 int theTuneInPremiumLessIconGrayedId,
                                 int theIPlayerProviderIconId,
                                 int theCanRemoveZoneId,
                                 int theExtraInputIconId,
                                 int theExtraOutputIconId,
                                 Class<?> theSelectedClass) {

       // The outputs receive parameters 1 to 14, then theExtraOutputIconId (the 33rd) and the
       // class: 16 arguments in all.
       engine.configureOutputs(theRedIconId, theGreenIconId, theBackArrowId,
                               theForwardArrowId, theHeaderIconId,
                               theForwardTalkArrowId, theBackwardTalkArrowId,
                               theLoadingAnimationId, theGpMediaServerIconId,
                               playStateId, pauseStateId,
                               theBlueskyNotificationIconId,
                               theGoogleCastNotificationIconId,
                               theMFiNotificationIconId, theExtraOutputIconId, theSelectedClass);

        // The inputs receive the 18 ids from theVTunerNotificationIcon through
        // theExtraInputIconId, in parameter order.
        engine.configureInputs(theVTunerNotificationIcon,
                               theRadioDotComNotificationIconId,
                               theGlobalSourceNotificationIconId,
                               theTuneInNotificationIconId,
                               theSpotifyNotificationIcon,
                               thePodcastStationNotificationIcon,
                               theSoundMachineNotificationIcon,
                               theIHeartRadioNotificationIcon,
                               theVTunerLoginIconId,
                               theTuneInPremiumActiveIconId,
                               theTuneInPremiumEnabledIconId,
                               theTuneInPremiumInactiveIconId,
                               theTuneInPremiumIconId,
                               theTuneInPremiumIconGrayedId,
                               theTuneInPremiumLessIconGrayedId,
                               theIPlayerProviderIconId,
                               theCanRemoveZoneId,
                               theExtraInputIconId);

    }

    /**
     * @return true if the engine considers the zone valid
     * @param theDevice - the zone to check
     */
    private boolean isZoneUsable(ZoneId theDevice) {
        // The single gate used by nearly every zone method. A zone rejected here makes those
        // methods return their fallback value without reaching the engine.
        return engine.isZoneValid(theDevice);
    }

    /**
     * @param theSource - the zone to look up
     * @return Index of the zone in the controller
     */
    private int getZoneIndex(ZoneId theSource) {
        // The index lookup goes to the controller singleton, not to the engine.
        return PlayFiController.getInstance().getZoneIndex(theSource);
    }

    /**
     * Moves the zone to the next track and, unless the source handles it itself, syncs the item state.
     */
    private boolean startPlayback(ZoneId theZone, boolean isSkip) {
        boolean started;
        if (isZoneUsable(theZone)) {
            // isSkip is forwarded; the last argument is always false from here.
            started = engine.goToNextTrack(isSkip, theZone, false);
            // Only a started track is synced. Zones whose sync the engine handles, and the
            // podcast, custom-talk and SoundMachine sources, are left out. getSourceKind queries
            // the engine again for each comparison.
            if (started && !engine.isSyncHandled(theZone)
                    && getSourceKind(theZone) != MediaSourceType.VTUNER_PODCAST
                    && getSourceKind(theZone) != MediaSourceType.TUNEIN_PODCAST
                    && getSourceKind(theZone) != MediaSourceType.IHEARTRADIO_CUSTOM_TALK
                    && getSourceKind(theZone) != MediaSourceType.SOUNDMACHINE_MEDIA
                    && getSourceKind(theZone) != MediaSourceType.RADIODOTCOM_PODCAST) {
                // The zone is identified to the controller by its index, not by ZoneId.
                manager.syncItemState(false, getZoneIndex(theZone));
            }
        } else {
            started = false;
        }
        return started;
    }

    /**
     * Ends the session for the zone if a session is active.
     */
    public void releaseZone(ZoneId theZone) {
        // Both conditions must hold. With no active session nothing is released, even for a usable
        // zone.
        if (isZoneUsable(theZone) && engine.isSessionActive()) {
            // The session flag is cleared before the zone is released.
            engine.setSessionActive(false);
            engine.releaseZone(theZone);
        }
    }

    /**
     * Releases the player engine.
     */
    public void releaseAll() {
        // Order: the session is turned off, all playback is stopped, then resources, callbacks and
        // state are released. There is no zone argument; this affects every zone.
        engine.setSessionActive(false);
        engine.stopAll();
        engine.releaseResources();
        engine.releaseCallbacks();
        engine.releaseState();
    }

    @Deprecated
    public FileCheckError playLocalMedia(SongMetadata theQuery, ZoneId theSource){
        return playMedia(theQuery, theSource, MediaSourceType.LOCAL_MEDIA);
    }

    @Deprecated
    public FileCheckError playExternalMedia(SongMetadata theOptions, ZoneId theSource){
        return playMedia(theOptions, theSource, MediaSourceType.EXTERNAL_STREAMING_MEDIA);
    }

    /**
     * @param theOptions source to be played
     * @param theSource zone
     * @param theSourceType the type of the request
     * @return the engine's result, or UNSUPPORTED for an unusable zone
     */
    private FileCheckError playMedia(SongMetadata theOptions, ZoneId theSource,
                                     MediaSourceType theSourceType){

        if (isZoneUsable(theSource))
            return engine.startPlayback(theOptions, theSource, theSourceType);

        return FileCheckError.UNSUPPORTED;

    }

    public FileCheckError startStream(String theSongId,
                                      String theDescription,
                                      String theArtistName,
                                      String theAlbumName,
                                      String theSongName,
                                      MediaSourceType theSourceType,
                                      ZoneId theSender){
        // Shortest overload. The mix id, media URL, sound-alike URL and item id are null, and the
        // content type is NO_CONTENT.
        return startStream(theSongId, null, null, null,
                theDescription, theArtistName,
                theAlbumName, theSongName,
                theSourceType, ContentType2.NO_CONTENT, null, theSender);
    }

    @Deprecated
    public FileCheckError startStream(String theSongId,
                                      String theMixId,
                                      String theMediaUrl,
                                      String theSoundAlikeUrl,
                                      String theDescription,
                                      String theArtistName,
                                      String theAlbumName,
                                      String theSongName,
                                      MediaSourceType theSourceType,
                                      ZoneId theSender){
        // The (String) cast selects the item-id overload. A bare null would be ambiguous with the
        // ContentType2 overload and would not compile.
        return startStream(theSongId, theMixId,
                theMediaUrl, theSoundAlikeUrl,
                theDescription, theArtistName,
                theAlbumName, theSongName,
                theSourceType, (String) null, theSender);
    }

    @Deprecated
    public FileCheckError startStream(String theSongId,
                                      String theMixId,
                                      String theMediaUrl,
                                      String theSoundAlikeUrl,
                                      String theDescription,
                                      String theArtistName,
                                      String theAlbumName,
                                      String theSongName,
                                      MediaSourceType theSourceType,
                                      String theItemId,
                                      ZoneId theSender){
        return startStream(theSongId, theMixId, theMediaUrl, theSoundAlikeUrl,
                theDescription, theArtistName, theAlbumName,
                theSongName, theSourceType, ContentType2.NO_CONTENT, theItemId, theSender);
    }

    @Deprecated
    public FileCheckError startStream(String theSongId,
                                      String theMixId,
                                      String theMediaUrl,
                                      String theSoundAlikeUrl,
                                      String theDescription,
                                      String theArtistName,
                                      String theAlbumName,
                                      String theSongName,
                                      MediaSourceType theSourceType,
                                      ContentType2 theContentType2,
                                      ZoneId theSender){
        return startStream(theSongId, theMixId, theMediaUrl, theSoundAlikeUrl,
                theDescription, theArtistName, theAlbumName,
                theSongName, theSourceType, theContentType2, null, theSender);
    }

    /**
     * Starts a stream with the given track information.
     * @return the engine's result, or UNSUPPORTED for an unusable zone
     */
    @Deprecated
    public FileCheckError startStream(String theSongId,
                                      String theMixId,
                                      String theMediaUrl,
                                      String theSoundAlikeUrl,
                                      String theDescription,
                                      String theArtistName,
                                      String theAlbumName,
                                      String theSongName,
                                      MediaSourceType theSourceType,
                                      ContentType2 theContentType2,
                                      String theItemId,
                                      ZoneId theSender){
        if(!isZoneUsable(theSender)){
            return FileCheckError.UNSUPPORTED;
        }
        // getValue is called without a null check, so a null content type throws
        // NullPointerException; the engine receives the raw value.
        return engine.startStream(theSongId, theMixId, theMediaUrl, theSoundAlikeUrl,
                                  theDescription, theArtistName, theAlbumName,
                                  theSongName, theSourceType, theContentType2.getValue(),
                                  theItemId, theSender);
    }

    /**
     * This method returns the audio source being played in the provided zone.
     * @param theZone         - the zone we want to check the source on
     * @return MediaSourceType the source being played in the zone
     */
     public MediaSourceType getSourceKind(ZoneId theZone){
        if(!isZoneUsable(theZone)) return MediaSourceType.NO_MUSIC_SOURCE;
         return engine.getCurrentSource(theZone);
     }

    @Deprecated
    public void setMuted(boolean isMuted){
        engine.setMuted(isMuted);
    }

    public boolean isStreaming(ZoneId theZone){
        // The streaming status comes from the engine's isDeviceReady.
        if(!isZoneUsable(theZone)) return false;
        return engine.isDeviceReady(theZone);
    }

    @Deprecated
    public long getElapsedTime(){
        return engine.getElapsedTime();
    }

    @Deprecated
    public void setTimedFlag(boolean theFlag, long theTime) {
        engine.setTimedFlag(theFlag, theTime);
    }

    @Deprecated
    public void setSourceSettings(MediaSourceType sourceType, RepeatMode mode){
        engine.setSourceSettings(sourceType, mode);
    }

    @Deprecated
    public void setSourceEnabled(MediaSourceType sourceType, boolean isEnabled) {
        engine.setSourceEnabled(sourceType, isEnabled);
    }

    /**
     * Plays a source on the zone with an empty session token.
     */
    @Deprecated
    public void playSourceFlagged(ZoneId thePlayer, String streamUrl, String description, MediaSourceType sourceType){
        // The flagged variant always pairs an empty token with isNotShared true.
        String emptyToken = "";
        playSource(thePlayer, streamUrl, description, sourceType, emptyToken, true);

    }

    /**
     * Plays a source on the zone with the given session token.
     */
    @Deprecated
    public void playSourceUnflagged(ZoneId thePlayer, String streamUrl, String description, MediaSourceType sourceType, String theSessionToken){
        // isNotShared is false here, paired with the caller's token.
        playSource(thePlayer, streamUrl, description, sourceType, theSessionToken, false);

    }

    private void playSource(ZoneId theZone, String streamUrl, String description,
                MediaSourceType sourceType, String SessionToken, boolean isNotShared){

        if (!isZoneUsable(theZone)) return;
        engine.playSource(theZone, streamUrl, description, sourceType, SessionToken, isNotShared);

    }

    @Deprecated
    public void setPlayingState(boolean isPlaying){
        engine.setPlayingState(isPlaying);
    }

    /**
     * Dispatches a command for a zone to the engine.
     * @param theCmdId the command to dispatch
     * @return the engine's result, or -1 for an unusable zone
     */
    @Deprecated
    public int dispatchZoneCommand(ZoneId theSource, int theCmdId, Object... theParams){
        if (isZoneUsable(theSource)) {
            return engine.dispatchZoneCommand(theSource, theCmdId, theParams);
        }
        // An unusable zone gets -1; otherwise the engine's result is returned unchanged.
        return -1;
    }

    /**
     * @param streamUrl - the URL to validate
     * @param zoneId - the target zone id
     * @return the engine's result, or NO_ERROR for an unusable zone
     */
    public FileCheckError validateUrl(String streamUrl, ZoneId zoneId){
        // An unusable zone yields NO_ERROR, the same value the engine can return, so callers
        // cannot tell the two apart.
        if (!isZoneUsable(zoneId)) return FileCheckError.NO_ERROR;
        return engine.validateUrl(streamUrl, zoneId);
    }

    /**
     * Sends captured audio through the given RTP sender.
     */
    @Deprecated
    public FileCheckError sendAudio(short[] payload,SolroviaRtpSender theRTPSender, AtomicLong payloadLength){
        // No zone argument and no usability check; the caller's AtomicLong goes to the engine as
        // given.
        return engine.sendAudio(payload, theRTPSender, payloadLength);
    }

    /**
     * @param currentZone the zone to access
     * @return the track identifier, or null for an unusable zone
     */
    public String getTrackIdentifier(ZoneId currentZone) {
        if(!isZoneUsable(currentZone)) return null;
        return engine.getTrackIdentifier(currentZone);
    }

    /**
     * Stops playback in every zone.
     */
    public void stopAll() {
        engine.stopAll();
    }

    /**
     * @param theZone the zone to check
     * @return true while the zone streams, false for an unusable zone
     */
    public boolean isPlaying(ZoneId theZone) {
        if (!isZoneUsable(theZone)) return false;
        return engine.isPairedStreaming(theZone);
    }

    /**
     * @return true when the zone's source plays shuffled, false for an unusable zone
     */
    public boolean isShuffling(ZoneId theZone) {
        if (!isZoneUsable(theZone)) return false;
        return engine.isShuffling(theZone);
    }

    /**
     * @return the source the zone played before its current one, or NO_MUSIC_SOURCE
     */
    public MediaSourceType getPreviousSource(ZoneId theZone) {
        if (!isZoneUsable(theZone)) return MediaSourceType.NO_MUSIC_SOURCE;
        return engine.getPreviousSource(theZone);
    }

    /**
     * @return true while a started track waits for its stream, false for an unusable zone
     */
    public boolean isBuffering(ZoneId theZone) {
        if (!isZoneUsable(theZone)) return false;
        return engine.isBuffering(theZone);
    }

    /**
     * @return the number of buffer underruns the zone's speaker reported for the current track
     */
    public int getUnderrunCount(ZoneId theZone) {
        if (!isZoneUsable(theZone)) return 0;
        return engine.getUnderrunCount(theZone);
    }

    /**
     * @return the remote session shown in the notification, or null while a zone is shown
     */
    public PlayFiSession getCurrentSession() {
        return engine.getCurrentTrack();
    }

    /**
     * Shows the zone in the notification instead of a remote session.
     */
    public void setActiveZone(ZoneId theZone) {
        engine.setActiveZone(theZone);
    }

    /**
     * Shows a remote session in the notification.
     */
    public void playSession(PlayFiSession theSession) {
        engine.updateSession(theSession);
    }
}
