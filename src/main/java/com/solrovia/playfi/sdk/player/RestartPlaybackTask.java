/*
 * Restart-playback job for one zone. run first asks the PlayFiController singleton whether device
 * is paired, then reads the zone's current MediaSourceType from the PlayerSingleton and picks one
 * restart path for it. Most paths replay the track stored in controller.zoneStates[zoneIndex]:
 * they call stopPlayback and then startStream, or startPlayback for local media, with that track's
 * data. Other paths hand the restart to a provider object held in the same zone state, or move on
 * with goToNextTrack. In most track-based paths the position from getPositionSeconds is read
 * before the stop and written back to elapsedSeconds, with resumePending set to true, after the
 * restart call.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Restarts playback on a zone after a reconnect, according to the zone's current media source.
 */
class RestartPlaybackTask implements Runnable {
    /**
     * Player object that receives the restart calls and also owns the zoneStates array. run reads
     * and writes that array's fields directly, so the task changes state the player shares with
     * the rest of the program.
     */
    final PlayerSingleton controller;

    /**
     * Zone identifier passed to the pairing check, to getCurrentSource and to almost every
     * playback call in run. reportError is the only call made without it.
     */
    final ZoneId device;

    /**
     * Index into controller.zoneStates for the zone being restarted. Stored data is read from this
     * entry while commands are sent with device, and nothing here checks that the two refer to the
     * same zone.
     */
    final int zoneIndex;

    /**
     * Only stores the three values and checks none of them. A zoneIndex outside zoneStates first
     * fails in run, as an ArrayIndexOutOfBoundsException on the first zoneStates access, and the
     * VTUNER_AUTOMATED_TEST and default paths never make one.
     */
    RestartPlaybackTask(final PlayerSingleton controller, final ZoneId device, final int zoneIndex) {
        this.controller = controller;
        this.device = device;
        this.zoneIndex = zoneIndex;
    }

    /**
     * run returns nothing. Its results show only as calls on controller, writes into
     * controller.zoneStates[zoneIndex] and log lines, and it chooses among them by the source type
     * read once before the switch.
     */
    @Override
    public void run() {
        // Restart goes ahead only when PlayFiController reports the zone for device as paired. In
        // every other case the task logs and returns before it reads or changes any zone state, so
        // nothing is stopped or restarted.
        if (!PlayFiController.getInstance().isZonePaired(device)) {
            SdkLogger.info("sdk.singleton", "Not paired [" + device
                           + "] - ignore restartPlaybackAfterReconnect");
            return;
        }
        // start stream again with same parameters from zone state
        final MediaSourceType sourceType = controller.getCurrentSource(device);
        // Java throws NullPointerException when it switches on a null enum reference, so if
        // getCurrentSource returned null, run would end with an exception instead of reaching
        // default. Each case reads the zone state again through zoneStates[zoneIndex] and does not
        // cache it.
        switch (sourceType) {
            // Track-based case with a saved position: it captures where the zone is, stops it,
            // replays the stored track and records the position for a later resume.
            case LOCAL_MEDIA:
                // With no stored track there is nothing to replay. The case goes straight to break
                // without calling stopPlayback, so this task does not touch the zone at all.
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton", "restartPlaybackAfterReconnect - LOCAL_MEDIA");

                    // musicsource reported to be local so restart after disconnection
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    SdkLogger.debug("sdk.singleton",
                                    "The Current Elapsed time for restart playback is " + elapsedSeconds);
                    // Stopping comes after the position read and before the restart. The captured
                    // seconds therefore come from the stream as it ran before the stop, and the
                    // new start is issued on a zone that has just been stopped.
                    controller.stopPlayback(false, device);
                    // Local media is restarted from the whole stored track object through
                    // startPlayback. The other track-based cases pass the track's fields one by one to
                    // startStream.
                    controller.startPlayback(controller.zoneStates[zoneIndex].track,
                                         device,
                                         MediaSourceType.LOCAL_MEDIA);
                    // These are written after startPlayback, so they are the values left in zone state
                    // when run returns, even if starting playback changes them. Example: a zone 95
                    // seconds into the track ends with elapsedSeconds 95 and resumePending true.
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Same capture, stop, restart and store order as LOCAL_MEDIA, but the restart goes
            // through startStream with the track's fields and DLNA_MEDIA as the source type.
            case DLNA_MEDIA:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton", "restartPlaybackAfterReconnect - DLNA_MEDIA");
                    // The position is taken before stopPlayback for the same reason as in
                    // LOCAL_MEDIA. A value read after the stop would depend on what stopPlayback
                    // does to the zone's position.
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + elapsedSeconds);
                    controller.stopPlayback(false, device);
                    // The twelve arguments are, in order: song URI, container name, container id,
                    // user name, song name, artist, album, album art URI, source type, content
                    // type, extra, and device last. Each later startStream call in this switch
                    // uses exactly this order.
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.DLNA_MEDIA,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    // The captured position is stored only after startStream has been called, so
                    // the value written here is what zone state holds once this branch ends.
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Radio restart without a saved position: the zone is stopped and restreamed from the
            // stored track. elapsedSeconds and resumePending are not written here, so this branch
            // leaves whatever values they already hold.
            case VTUNER_RADIO:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton", "restartPlaybackAfterReconnect - VTUNER_RADIO");
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.VTUNER_RADIO,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                }
                break;
            // The podcast variant of the VTUNER source keeps the position, unlike VTUNER_RADIO
            // above. It reads the seconds, stops, restreams with VTUNER_PODCAST and then stores
            // the seconds with resumePending set.
            case VTUNER_PODCAST:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton", "restartPlaybackAfterReconnect - VTUNER_PODCAST");
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + elapsedSeconds);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.VTUNER_PODCAST,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // This case does not read the zone state entry at all. zoneIndex goes unused on this
            // path and no track null check applies.
            case VTUNER_AUTOMATED_TEST:
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - VTUNER_AUTOMATED_TEST");
                // Nothing is stopped or replayed here. The zone is moved on through goToNextTrack
                // with true as its first argument, whereas the PANDORA_MEDIA case passes false in
                // that position.
                controller.goToNextTrack(true, device, false);
                break;
            // The three Deezer values share one branch; the switch falls through from DEEZER_TRACK
            // and DEEZER_ARTIST into DEEZER_RADIO's body.
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                // A missing track skips the whole branch, including the debug line, so a Deezer
                // zone without a stored track produces no log output from this task.
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect " + sourceType);
                    final int elapsedSeconds =
                            controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " +
                                            elapsedSeconds);
                    controller.stopPlayback(false, device);
                    // sourceType is passed here instead of a fixed constant. A zone on
                    // DEEZER_ARTIST is therefore restarted as DEEZER_ARTIST and one on
                    // DEEZER_RADIO as DEEZER_RADIO through this single shared branch.
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           sourceType,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    // Worked through: a DEEZER_TRACK zone 42 seconds in reads 42, is stopped, is
                    // restreamed through startStream, and ends with elapsedSeconds 42 and
                    // resumePending true.
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // KKBOX_TRACK falls through into KKBOX_RADIO's body, and the pair is handled like the
            // Deezer group, passing the live sourceType on to startStream.
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                // This debug line is written before the track check, so it appears even when no
                // track is stored and nothing else happens. It reads KKBOX_MEDIA for both KKBOX
                // values.
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - KKBOX_MEDIA");
                if (controller.zoneStates[zoneIndex].track != null) {
                    // The KKBOX path stores the position it reads without writing it to the debug
                    // log first, unlike the Deezer path above.
                    final int elapsedSeconds =
                            controller.getPositionSeconds(device);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           sourceType,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Live SiriusXM radio is restreamed from the stored track, but only once its helper
            // object, when one is present, reports the device ready.
            case SIRIUSXM_RADIO:
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - SIRIUSXM_RADIO");
                // A siriusXm helper that reports the device not ready ends run right here, before
                // stopPlayback, so the zone is not stopped. When siriusXm is null the check is
                // skipped and the restart goes ahead.
                if (controller.zoneStates[zoneIndex].siriusXm != null &&
                        !controller.zoneStates[zoneIndex].siriusXm.isDeviceReady(device)) {
                    return;
                }
                if (controller.zoneStates[zoneIndex].track != null) {
                    // getPositionSeconds is called only inside this log message. The value is not
                    // kept, and this branch writes neither elapsedSeconds nor resumePending.
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " +
                                            controller.getPositionSeconds(device));
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.SIRIUSXM_RADIO,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                }
                break;
            // Unlike SIRIUSXM_RADIO, this case does not check the siriusXm helper for readiness. A
            // stored track alone decides whether the zone is stopped and restreamed.
            case SIRIUSXM_EPISODE:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect - SIRIUSXM_EPISODE");
                    // As in the radio case, the position is only logged. The episode branch stores
                    // no elapsed seconds and sets no resume flag.
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " +
                                            controller.getPositionSeconds(device));
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.SIRIUSXM_EPISODE,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                }
                break;
            // Provider-driven restart: the zone is stopped, its metadata list is discarded, and
            // the googlePlay object in zone state is asked to start playback again. The stored
            // track is not used.
            case GOOGLE_PLAY_MEDIA:
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - GOOGLE_PLAY_MEDIA");
                // stopPlayback runs before any check. A zone on this source is therefore stopped
                // even when googlePlay is null, and nothing later in this task starts it again.
                controller.stopPlayback(false, device);
                // clear() empties the list for any other code holding the same reference before
                // the field is dropped to null. A null list is skipped, so a zone without one goes
                // straight to the provider step.
                if (controller.zoneStates[zoneIndex].metadataList != null) {
                    controller.zoneStates[zoneIndex].metadataList.clear();
                    controller.zoneStates[zoneIndex].metadataList = null;
                }
                // The && short-circuits, so a null googlePlay skips both the startPlayback call
                // and the failure handling below. The helper receives GOOGLE_PLAY_MEDIA, false and
                // device.
                if (controller.zoneStates[zoneIndex].googlePlay != null &&
                        !controller.zoneStates[zoneIndex].googlePlay.startPlayback(MediaSourceType.GOOGLE_PLAY_MEDIA,
                                                                                 false,
                                                                                 device)) {
                    // Runs only when the helper's startPlayback returned false. An error is
                    // reported, the song metadata for device is set to null, and the system state
                    // is set to PAIRED_NOT_STREAMING_STATE with true.
                    controller.reportError("reset Metadata - restartPlaybackAfterReconnect - Google Play " +
                                                   "Media");
                    controller.setSongMetadata((SongMetadata) null, device);
                    controller.setSystemState(AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE,
                                              true,
                                              device);
                }
                break;
            // Same stop, clear and delegate steps as GOOGLE_PLAY_MEDIA, but through the dropbox
            // object and without a debug line on entry.
            case DROPBOX_MEDIA:
                controller.stopPlayback(false, device);
                if (controller.zoneStates[zoneIndex].metadataList != null) {
                    controller.zoneStates[zoneIndex].metadataList.clear();
                    controller.zoneStates[zoneIndex].metadataList = null;
                }
                // A null dropbox skips the restart and the failure reset. The zone then stays
                // stopped with its metadata list cleared.
                if (controller.zoneStates[zoneIndex].dropbox != null &&
                        !controller.zoneStates[zoneIndex].dropbox.startPlayback(MediaSourceType.DROPBOX_MEDIA,
                                                                              false,
                                                                              device)) {
                    // Failure handling matching the Google Play branch: error report, null song
                    // metadata, then PAIRED_NOT_STREAMING_STATE for device.
                    controller.reportError("reset Metadata - restartPlaybackAfterReconnect - Dropbox");
                    controller.setSongMetadata((SongMetadata) null, device);
                    controller.setSystemState(AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE,
                                              true,
                                              device);
                }
                break;
            // Pandora does not replay the stored track. It drops the current track through the
            // pandora helper and then moves on with goToNextTrack.
            case PANDORA_MEDIA:
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - PANDORA_MEDIA");
                if (controller.zoneStates[zoneIndex].pandora != null) {
                    // A false result from removeTrack ends run with no track change. When pandora
                    // is null this check is skipped entirely and goToNextTrack runs anyway.
                    if (!controller.zoneStates[zoneIndex].pandora.removeTrack(device)) {
                        return;
                    }
                }

                // No stopPlayback is called on this path. Moving on is left to goToNextTrack,
                // called with false where the automated-test case passes true.
                controller.goToNextTrack(false, device, false);
                break;
            // Follows the same stop-and-restream sequence as the other track cases, with
            // QQMUSIC_MEDIA as the source type.
            case QQMUSIC_MEDIA:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect - QQMUSIC_MEDIA");
                    // The captured position is stored after the restart but, unlike most branches,
                    // is never written to the debug log.
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.QQMUSIC_MEDIA,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // AMAZON_TRACK falls through into AMAZON_RADIO's block, so both values take the same
            // path.
            case AMAZON_TRACK:
            // The braces give elapsedSeconds a scope of its own inside the shared switch block.
            // Most other cases get theirs from the body of their track null check.
            case AMAZON_RADIO: {
                // The log text reads AMAZON_TRACK for both Amazon values, so it does not show
                // which one was current.
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - AMAZON_TRACK");
                // This branch has no track null check. The position is read and the zone stopped
                // regardless of whether a track is stored.
                final int elapsedSeconds = controller.getPositionSeconds(device);
                SdkLogger.debug("temp3",
                                "The Current Elapsed time for restart playback is " + elapsedSeconds);
                controller.stopPlayback(false, device);
                // Same metadata-list discard as the Google Play branch: emptied first, then set to
                // null, and skipped when already null.
                if (controller.zoneStates[zoneIndex].metadataList != null) {
                    controller.zoneStates[zoneIndex].metadataList.clear();
                    controller.zoneStates[zoneIndex].metadataList = null;
                }
                // isSupported is asked with the live sourceType. A false answer runs the same
                // error and metadata reset used for provider failures elsewhere, while a null
                // amazon skips the check.
                if (controller.zoneStates[zoneIndex].amazon != null &&
                        !controller.zoneStates[zoneIndex].amazon.isSupported(sourceType, device)) {
                    controller.reportError("reset Metadata - restartPlaybackAfterReconnect - Amazon");
                    controller.setSongMetadata((SongMetadata) null, device);
                    controller.setSystemState(AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE,
                                              true,
                                              device);
                }
                // These writes sit outside the isSupported check, so they happen even after the
                // error reset. Example: a zone 130 seconds in whose amazon object rejects the
                // source still ends with elapsedSeconds 130 and resumePending true, alongside
                // PAIRED_NOT_STREAMING_STATE.
                controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                controller.zoneStates[zoneIndex].resumePending = true;
                break;
            }
            // Track case with a saved position. The local here is named secondsElapsed but holds
            // the same getPositionSeconds result that is written back to elapsedSeconds.
            case TIDAL_MEDIA:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect - TIDAL_MEDIA");
                    final int secondsElapsed = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + secondsElapsed);
                    // As in the other branches, the stop is issued between the position read and
                    // the restart, so the saved seconds are the ones from before the stop.
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.TIDAL_MEDIA,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = secondsElapsed;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Track case with a saved position: read, stop, restream with QOBUZ_TRACK, then store
            // the position and mark the resume as pending.
            case QOBUZ_TRACK:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect - QOBUZ_TRACK");
                    final int secondsElapsed = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + secondsElapsed);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.QOBUZ_TRACK,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = secondsElapsed;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Live iHeartRadio restarts without keeping a position. The seconds appear only in the
            // log, and elapsedSeconds and resumePending are not touched.
            case IHEARTRADIO_LIVE_RADIO:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect - IHEARTRADIO_LIVE_RADIO");
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " +
                                            controller.getPositionSeconds(device));
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.IHEARTRADIO_LIVE_RADIO,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                }
                break;
            // Playlist playback keeps its place, unlike live iHeartRadio. The seconds are read
            // before the stop and written back after startStream.
            case IHEARTRADIO_PLAYLIST:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect - IHEARTRADIO_PLAYLIST");
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + elapsedSeconds);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.IHEARTRADIO_PLAYLIST,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    // Example: a playlist track 75 seconds in ends this branch with elapsedSeconds
                    // 75 and resumePending true.
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Custom radio takes the provider path rather than replaying the stored track: stop,
            // discard the metadata list, then ask the iHeartCustomRadio helper to start again.
            case IHEARTRADIO_CUSTOM_RADIO:
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - IHEARTRADIO_CUSTOM_RADIO");
                // The stop happens before the helper is checked for null, so a zone without a
                // helper is left stopped.
                controller.stopPlayback(false, device);

                // Clear the zone's metadata list
                if (controller.zoneStates[zoneIndex].metadataList != null) {
                    controller.zoneStates[zoneIndex].metadataList.clear();
                    controller.zoneStates[zoneIndex].metadataList = null;
                }
                // With a non-null helper whose startPlayback returns false, the failure reset
                // below runs. A null helper skips both the call and the reset.
                if (controller.zoneStates[zoneIndex].iHeartCustomRadio != null && !controller.zoneStates[zoneIndex].iHeartCustomRadio.startPlayback(MediaSourceType.IHEARTRADIO_CUSTOM_RADIO, false, device)) {
                    controller.reportError("reset Metadata - restartPlaybackAfterReconnect - iHeart Custom Radio");
                    controller.setSongMetadata((SongMetadata) null, device);
                    // Leaves the zone's song metadata null and its system state
                    // PAIRED_NOT_STREAMING_STATE, the same end state used by the other provider
                    // branches after a failed start.
                    controller.setSystemState(AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE, true, device);
                }
                break;
            // Talk content keeps its position: read before the stop, then stored with
            // resumePending set once startStream has been called with IHEARTRADIO_CUSTOM_TALK.
            case IHEARTRADIO_CUSTOM_TALK:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect - IHEARTRADIO_CUSTOM_TALK");
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + elapsedSeconds);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.IHEARTRADIO_CUSTOM_TALK,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Station restart with no saved position. The entry log line is written before the
            // track check, so it appears even when nothing is restarted.
            case RADIODOTCOM_STATION:
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - RADIODOTCOM_STATION");
                if (controller.zoneStates[zoneIndex].track != null) {
                    // The position is evaluated only for this log message and is not stored
                    // afterwards.
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " +
                                            controller.getPositionSeconds(device));
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.RADIODOTCOM_STATION,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                }
                break;
            // The podcast counterpart of RADIODOTCOM_STATION keeps the position: read, stop,
            // restream, then store it with the resume flag.
            case RADIODOTCOM_PODCAST:
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - RADIODOTCOM_PODCAST");
                if (controller.zoneStates[zoneIndex].track != null) {
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + elapsedSeconds);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.RADIODOTCOM_PODCAST,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Restreams the stored track without saving a position. The entry log is written
            // whether or not a track exists.
            case SOUNDMACHINE_MEDIA:
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - SOUNDMACHINE_MEDIA");
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " +
                                            controller.getPositionSeconds(device));
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.SOUNDMACHINE_MEDIA,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                }
                break;
            // Station restart gated on the tuneIn helper, when one is present; no position is
            // saved.
            case TUNEIN_STATION:
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - TUNEIN_STATION");
                // If the helper reports the stream as not ready for device, run returns before
                // stopPlayback and the zone is left as it was. A null tuneIn skips this gate.
                if (controller.zoneStates[zoneIndex].tuneIn != null &&
                        !controller.zoneStates[zoneIndex].tuneIn.isStreamReady(device)) {
                    return;
                }
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " +
                                            controller.getPositionSeconds(device));
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.TUNEIN_STATION,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                }
                break;
            // Same readiness gate as TUNEIN_STATION, but this podcast branch also saves and
            // restores the position.
            case TUNEIN_PODCAST:
                SdkLogger.debug("sdk.singleton",
                                "restartPlaybackAfterReconnect - TUNEIN_PODCAST");
                // An early return here also skips the position read, so elapsedSeconds and
                // resumePending keep whatever values they held before.
                if (controller.zoneStates[zoneIndex].tuneIn != null &&
                        !controller.zoneStates[zoneIndex].tuneIn.isStreamReady(device)) {
                    return;
                }
                // With the gate passed and a track stored, the usual sequence follows: position
                // read, stop, restream with TUNEIN_PODCAST, then store the position and set
                // resumePending.
                if (controller.zoneStates[zoneIndex].track != null) {
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + elapsedSeconds);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.TUNEIN_PODCAST,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Track case with a saved position and RHAPSODY_TRACK as the restart source type.
            case RHAPSODY_TRACK:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect - RHAPSODY_TRACK");
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + elapsedSeconds);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.RHAPSODY_TRACK,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Unlike the other radio sources above, this radio case also saves the position and
            // sets resumePending after the restream.
            case RHAPSODY_RADIO:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect - RHAPSODY_RADIO");
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + elapsedSeconds);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.RHAPSODY_RADIO,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Track case with a saved position and EXTERNAL_STREAMING_MEDIA as the restart source
            // type. The stored track's fields are restreamed as they are.
            case EXTERNAL_STREAMING_MEDIA:
                if (controller.zoneStates[zoneIndex].track != null) {
                    SdkLogger.debug("sdk.singleton",
                                    "restartPlaybackAfterReconnect - EXTERNAL_STREAMING_MEDIA");
                    final int elapsedSeconds = controller.getPositionSeconds(device);
                    SdkLogger.debug("temp3",
                                    "The Current Elapsed time for restart playback is " + elapsedSeconds);
                    controller.stopPlayback(false, device);
                    controller.startStream(controller.zoneStates[zoneIndex].track.getSongURI(),
                                           controller.zoneStates[zoneIndex].track.getContainerName(),
                                           controller.zoneStates[zoneIndex].track.getContainerId(),
                                           controller.zoneStates[zoneIndex].track.getUserName(),
                                           controller.zoneStates[zoneIndex].track.getSongName(),
                                           controller.zoneStates[zoneIndex].track.getArtistName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumName(),
                                           controller.zoneStates[zoneIndex].track.getAlbumArtURI(),
                                           MediaSourceType.EXTERNAL_STREAMING_MEDIA,
                                           controller.zoneStates[zoneIndex].track.getContentType(),
                                           controller.zoneStates[zoneIndex].track.getExtra(),
                                           device);
                    controller.zoneStates[zoneIndex].elapsedSeconds = elapsedSeconds;
                    controller.zoneStates[zoneIndex].resumePending = true;
                }
                break;
            // Any source type not listed above does nothing after the pairing check: no stop, no
            // restart and no zone state change.
            default:
                break;
        }
    }
}
