/*
 * Loads a playlist's or album's tracks by container id on a background thread, tags each track
 * with its container details, and builds a playback queue for the current zone. onPreExecute
 * broadcasts a loading action, and doInBackground fetches at most 50 tracks and calls createQueue.
 * onPostExecute then broadcasts either the now-playing action or the failure action and notifies
 * the optional listener. The error field carries a service exception from the background step to
 * onPostExecute.
 */
package com.solrovia.playfi.rhapsody.source.task;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.widget.BackgroundTask;

import java.util.ArrayList;
import java.util.Arrays;

public class AlbumPlaylistLoadTask extends BackgroundTask<Void, Void, FileCheckError> {

    /**
     * Chooses which RhapsodyService call loads the container; RhapsodySourceResolver also compares
     * a preset's sort order against PLAYLIST.
     */
    public enum LoadType {
        PLAYLIST("playlist"),
        ALBUM("album");

        private final String value;

        LoadType(String value) {
            this.value = value;
        }

        @Deprecated
        public String getValue() {
            return value;
        }

        @Deprecated
        public static LoadType fromValue(String validate) {
            if (validate == null) {
                return null;
            }
            for (LoadType current : values()) {
                if (validate.equalsIgnoreCase(current.getValue())) {
                    return current;
                }
            }
            return null;
        }
    }

    /**
     * This must be non-null, because onPreExecute and onPostExecute both broadcast through it
     * without a check.
     */
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
    private final PlaybackCompletionListener listener;
    private final RhapsodyService rhapsodyService = RhapsodyService.getInstance();
    private final AppSession settings = AppSession.getInstance();
    private final String containerId, containerName;
    private final LoadType type;
    /**
     * Set only when the service throws, so that onPostExecute sends the exception itself instead
     * of a mapped error string.
     */
    private RhapsodyException error;

    public AlbumPlaylistLoadTask(String containerId, String containerName,
                                 androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster, PlaybackCompletionListener listener, LoadType type) {
        this.containerId = containerId;
        this.containerName = containerName;
        this.broadcaster = broadcaster;
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent showFragment = new Intent();
        showFragment.setAction("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
        broadcaster.sendBroadcast(showFragment);
    }

    @Override
    protected FileCheckError doInBackground(Void... params) {
        try {
            RhapsodyTrackResultSet set;
            String contentType;
            String containerImageUrl;

            // Any type other than PLAYLIST, including null, is loaded as an album.
            if (type == LoadType.PLAYLIST) {
                // Only the first 50 tracks of the container are requested.
                set = rhapsodyService.getPlaylistTracks(containerId, 0, 50);
                contentType = ContentType2.PLAYLIST.getValue();
                containerImageUrl = RhapsodyImageUrls.buildImageUrl(containerId, RhapsodyImageUrls.ImageType.TYPE_PLAYLIST, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
            } else {
                set = rhapsodyService.getAlbumTracks(containerId, 0, 50);
                contentType = ContentType2.ALBUM.getValue();
                containerImageUrl = RhapsodyImageUrls.buildImageUrl(containerId, RhapsodyImageUrls.ImageType.TYPE_ALBUM, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
            }

            if (set != null && set.getTracks() != null && set.getTracks().length > 0) {
                for (RhapsodyTrack track : set.getTracks()) {
                    // Each track is marked with the POST provider, as not from the user's library,
                    // and with this container's id, name, content type and image.
                    track.setTracksProviderEnum(RhapsodyContentType.POST.getValue());
                    track.setUserLibALbum(false);
                    track.setContainerId(containerId);
                    track.setContainerName(containerName);
                    track.setContentTypeString(contentType);
                    track.setContainerImageUrl(containerImageUrl);
                }

                // Shuffle is turned off before the queue is built; createQueue starts at index 0
                // with its final flag set to false.
                rhapsodyService.setShuffle(false);
                return rhapsodyService.createQueue(new ArrayList<RhapsodyTrack>(Arrays.asList(set.getTracks())), 0, settings.getCurrentZone(),
                        false);
            }
        } catch (RhapsodyException e) {
            e.printStackTrace();
            error = e;
        }
        // Reached when the track set is null or empty as well as after an exception; only the
        // exception path sets error.
        return FileCheckError.ERROR_IN_CHECKTYPE;
    }

    @Override
    protected void onPostExecute(FileCheckError result) {
        super.onPostExecute(result);
        Intent show;
        // Only NO_ERROR counts as success. Any other result, including ERROR_IN_CHECKTYPE from an
        // empty set, sends the failure action.
        if (result == FileCheckError.NO_ERROR) {
            show = new Intent();
            show.setAction("com.solrovia.playfi.rhapsody.now_playing_fragment");
            show.putExtra("pop_now_playing_queue_now_playing_fragment", false);
        } else {
            show = new Intent();
            show.setAction("com.solrovia.playfi.rhapsody.now_playing_failure");
            if (error != null) {
                show.putExtra("com.solrovia.playfi.rhapsody.extra.error_code_enum", error);
            } else {
                show.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", RhapsodyActivity.getFileFormatErrorString(result));
            }
        }
        broadcaster.sendBroadcast(show);

        if (listener != null) {
            // The listener is told MEDIA_TRACK whether the load succeeded or failed.
            listener.onPlaybackComplete(RhapsodyConstants.ContentType2.MEDIA_TRACK, result);
        }
    }

    @Override
    protected int getPriority() {
        // The same priority value as RadioStationLoadTask and TrackListLoadTask.
        return 4;
    }
}
