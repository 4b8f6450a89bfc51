/*
 * Recovers playback after a media error by browsing the now-playing path again, finding the failed
 * track in the fresh list and restarting it in the given zone. The run method first stores the
 * source type on the manager. It then installs the fresh instances as the radio track list or as a
 * new queue, replays the matched instance, seeks and reports the seek. Any exception is printed
 * and ends the task without a retry.
 */
package com.solrovia.playfi.sdk.amazon;

import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runnable that makes a fresh browse call after a media error and restarts the matching track.
 */
class MediaErrorRecoveryTask implements Runnable {
    final private AmazonMusicManager amazonMusicManager;
    /**
     * Source kind that had the error; it decides below whether the fresh instances become the
     * radio track list or a new queue.
     */
    final private MediaSourceType sourceType;
    /**
     * The failed track, matched against the fresh instances by track tag and title only.
     */
    final private TrackDefinition track;
    /**
     * Zone whose value is read for the seek, and which is stored on the manager after a successful
     * replay.
     */
    final private ZoneId zone;

    MediaErrorRecoveryTask(AmazonMusicManager amazonMusicManager, MediaSourceType sourceType, TrackDefinition track, ZoneId zone) {

        this.amazonMusicManager = amazonMusicManager;
        this.sourceType = sourceType;
        this.track = track;
        this.zone = zone;
    }

    @Override
    public void run() {
        try {


            //this is needed to know the source type that had the error.. whether its radio or PLA.
            amazonMusicManager.audioSource = sourceType;

            AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton -  AMAZON errorOccurred MEDIA_ERROR_FORBIDDEN while mAudioContentSource = " + amazonMusicManager.audioSource + " making fresh browse call.");
            // The browse uses the now-playing track's path and label, not the failed track's, so a
            // now-playing entry must exist when the task runs or the call throws and is caught
            // below.
            BrowseSuperSet newSuperSet = AmazonMusicManager.access$3900(amazonMusicManager, amazonMusicManager.getNowPlaying().getTrackDefinition().getPath(), amazonMusicManager.getNowPlaying().getTrackDefinition().getLabel(), false);
            // Every link of the chain is null-checked; if any is missing, nothing changes except
            // audioSource.
            if (newSuperSet != null && newSuperSet.getTrackChunkDesc() != null && newSuperSet.getTrackChunkDesc().getTrackInstances() != null && newSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null) {
                //location of code needed to retrieve fresh list of tracks
                ArrayList<TrackInstance> trackInstances = new ArrayList<>(Arrays.asList(newSuperSet.getTrackChunkDesc().getTrackInstances().getInstanceList()));
                // An empty fresh list leaves the old queue and track list untouched.
                if (trackInstances.size() > 0) {
                    //loop over the newly fetched list and look for the track that had the error
                    TrackInstance trackInstance = null;
                    for (int i = 0; i < trackInstances.size(); i++) {
                        trackInstance = trackInstances.get(i);
                        // Both titles must be non-null and equal and the tags equal; a null tag on
                        // a fresh instance throws and is caught below.
                        if (trackInstance.getTrackDefinition() != null && trackInstance.getTrackDefinition().getTrackTag().equals(track.getTrackTag()) && trackInstance.getTrackDefinition().getTitle() != null && track.getTitle() != null && trackInstance.getTrackDefinition().getTitle().equals(track.getTitle())) {
                            AmazonLogger.logDebug("sdk.amazon", "errorOccurred() NowPlaying url : " + amazonMusicManager.nowPlaying.getTrackDefinition().getAudioUri() + " fresh track url : " + trackInstance.getTrackDefinition().getAudioUri());
                            AmazonMusicManager.access$4000(amazonMusicManager, trackInstance);
                            //location of creating new audio object for the track
                            AmazonMusicManager.access$3000(amazonMusicManager, i);
                            break;
                        }
                        // Reset on a miss so that after the loop trackInstance is non-null only
                        // when the break ran; e.g. with three fresh tracks and a match at index 1
                        // the loop stops at i = 1 and that index is passed on, while with no match
                        // it ends null.
                        trackInstance = null;
                    }

                    // The list is installed even when no match was found, so the manager holds the
                    // fresh instances either way.
                    if (sourceType == MediaSourceType.AMAZON_RADIO) {
                        amazonMusicManager.trackList = trackInstances;
                    } else {
                        //creates the queue of songs
                        AmazonMusicManager.access$4200(amazonMusicManager, trackInstances);
                    }

                    // With no match, the new list stays in place but nothing is replayed.
                    if (trackInstance == null) return;
                    // Read before the replay starts and later handed to seekTo.
                    int currentTrackPosition = PlayerManager.getInstance().getDuration(zone);
                    // Only a NO_ERROR result resets the failure count, sets the zone and restores
                    // the position; any other result is ignored.
                    if (amazonMusicManager.playInstance(trackInstance, amazonMusicManager.getContextId(), amazonMusicManager.getContextName(), amazonMusicManager.audioSource, zone) == FileCheckError.NO_ERROR) {
                        amazonMusicManager.resetFailureCount();
                        amazonMusicManager.setZone(zone);

                        // Set position on amazon zone
                        PlayerManager.getInstance().seekTo(currentTrackPosition, zone);
                        // Reported with the USER_SEEK reason code after the seek is issued.
                        AmazonMusicManager.access$3100(amazonMusicManager, PlayChangeReason.USER_SEEK.getCode());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
