/*
 * Shows a playlist's tracks under a header with its artwork and play and shuffle controls.
 * onCreate reads the playlist and a PlaylistType ordinal from the arguments and caches the title,
 * id and medium image URL. getParameter passes these to the base class, which loads the tracks,
 * and onDataBound may then swap in album art before rebuilding the header. The header controls
 * read the player and zone managers on each call, so the play/pause icon follows the current
 * zone's playback state.
 */
package com.solrovia.playfi.kkbox.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.BaseKkboxTrackListFragment;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListParameter;
import com.solrovia.playfi.kkbox.ui.widgets.TracksProviderType;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials.PlaylistType;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.Playlist;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
* Fragment to display list of tracks for playlist
*/

public class PlaylistTracksFragment extends BaseKkboxTrackListFragment {

    /**
     * Set only in onCreate; getHeaderLine1 reads its update time, so it must be non-null for
     * collected or searched playlists.
     */
    private Playlist playlist;
    /**
     * Decides the header date line, the row layout in getListItemType and the tracks type sent
     * through getParameter.
     */
    private PlaylistType tracksType;

    private String title;
    private String playlistId;
    private String imageUrl;
    /**
     * Written only by getHeaderLine1 as it builds the date line.
     */
    private String updatedDate;


    /**
     * The first entry shows pause only when the playing track belongs to this list and the current
     * zone is playing, otherwise play; the second is always shuffle.
     */
    @Override
    protected List<Integer> getHeaderActionArtResIds() {
        List<Integer> headerControlArt = new ArrayList<>();
        headerControlArt.add((isPlayingTrackInList() && playerManager.isPlaying(zoneManager.getCurrentZone())) ? R.drawable.kkbox_list_header_button_pause : R.drawable.kkbox_list_header_button_play);
        headerControlArt.add(R.drawable.kkbox_list_header_button_shuffle);

        return headerControlArt;
    }


    @Override
    protected String getHeaderBackgroundUrl() {
        return imageUrl;
    }

    @Override
    protected String getHeaderArtUrl() {
        return imageUrl;
    }

    /**
     * Shows the update date for collected and searched playlists only.
     */
    @Override
    protected String getHeaderLine1() {

        // Other playlist types get no first header line, because this returns null.
        if (tracksType == PlaylistType.COLLECTED_PLAYLISTS || tracksType == PlaylistType.SEARCHED_PLAYLISTS){
            // Keeps the first ten characters of the update time, which is the date part of a
            // year-month-day timestamp. A value shorter than ten characters makes substring throw.
            updatedDate = playlist.getUpdatedAt().substring(0, 10);
            return String.format(getString(R.string.Updated_date), updatedDate);
        }
        return null;

    }

    @Override
    protected void onHeaderControlClick(View headerControl, int headerControlId) {

        ArrayList<Track> items;

        // The switch matches the drawable ids that getHeaderActionArtResIds supplies, so a new
        // control needs its id handled in both places.
        if (headerControl != null ) {

            switch (headerControlId) {
                case R.drawable.kkbox_list_header_button_pause:
                case R.drawable.kkbox_list_header_button_play:

                    ImageView imageView = (ImageView) headerControl;
                    // When this list's track is already loaded, the button toggles playback and
                    // swaps the icon to the opposite action. If the zone is neither playing nor
                    // paused, nothing happens.
                    if (isPlayingTrackInList()) {
                        if (playerManager.isPlaying(zoneManager.getCurrentZone())) {
                            imageView.setImageResource(R.drawable.kkbox_list_header_button_play);
                            playerManager.pause(zoneManager.getCurrentZone());
                        } else if (playerManager.isPaused(zoneManager.getCurrentZone())) {
                            imageView.setImageResource(R.drawable.kkbox_list_header_button_pause);
                            playerManager.resume(zoneManager.getCurrentZone());
                        }
                    } else {
                        // Arrays.asList gives a fixed-size view, so the tracks are copied into an
                        // ArrayList. Play starts at index 0 without shuffle.
                        items = new ArrayList<>(Arrays.asList(getTrackDataSet().getTracks()));
                        playTracks(items, 0, false);
                    }
                    break;
                case R.drawable.kkbox_list_header_button_shuffle:
                    // Shuffle always starts from the full track list at index 0 with shuffle on,
                    // even while a track from the list is playing.
                    items = new ArrayList<>(Arrays.asList(getTrackDataSet().getTracks()));
                    playTracks(items, 0, true);
                    break;
            }
        }
    }

    @Override
    protected void onDataBound(Object data) {
        super.onDataBound(data);

        // Fall back to the album art of the loaded tracks when the playlist has no image
        if (org.apache.commons.lang3.StringUtils.isEmpty(imageUrl)) {
            if (data instanceof TrackDataSet) {
                imageUrl = ImageUtility.getImageUrl(((TrackDataSet) data).getAlbumArtImages(), ImageSize.MEDIUM);
            }
        }

        // Rebuilt after every bind so the header picks up a fallback image and the current
        // play/pause state.
        reinitializeHeader();
    }

    /**
     * Reads the playlist and the playlist tracks type from the fragment arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {

            playlist = (Playlist) args.getSerializable("com.solrovia.playfi.kkbox.extra.playlist");

            // getInt returns 0 when the key is missing, which selects the first PlaylistType
            // constant. An ordinal outside the enum's range throws.
            tracksType = PlaylistType.values()[args.getInt("com.solrovia.playfi.kkbox.extras.playlist_tracks_type")];

            // With no playlist, title, id and image URL stay null. The action bar title and the
            // request parameter then carry null.
            if (playlist != null) {
                title = playlist.getTitle();
                playlistId = playlist.getId();
                imageUrl = ImageUtility.getImageUrl(playlist.getImages(), ImageSize.MEDIUM);
            }

        }
    }

    @Override
    protected Object getParameter() {
        // Starts from the base class's parameter object and fills in the playlist id, title, image
        // URL (as the subtitle) and tracks type.
        TrackListParameter parameter = (TrackListParameter) super.getParameter();
        parameter.setParameter(playlistId);
        parameter.setTitle(title);
        parameter.setSubtitle(imageUrl);
        parameter.setPlaylistTracksType(tracksType);
        return parameter;
    }

    /**
     * Method to determine the {@link ListItemType} to be used.
     *
     * @return the {@link ListItemType} to be used.
     */
    @Override
    protected ListItemType getListItemType() {
        // My playlist gets its own row layout, collected and searched playlists share the artists
        // layout, and every other type falls back to the plain playlist layout.
        if (tracksType == PlaylistType.MY_PLAYLIST) {
            return ListItemType.TYPE_MY_PLAYLIST;
        } else if (tracksType == PlaylistType.COLLECTED_PLAYLISTS || tracksType == PlaylistType.SEARCHED_PLAYLISTS) {
            return ListItemType.TYPE_PLAYLIST_ARTISTS;
        }

        return ListItemType.TYPE_PLAYLIST;

    }

    /**
     * Method for the derived class to specify the {@link TracksProviderType} to use.
     *
     * @return the {@link TracksProviderType} to be used.
     */
    @Override
    protected TracksProviderType getTracksProviderType() {
        return TracksProviderType.PLAYLIST;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected boolean hasHeaderControls() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return title;
    }

    @Override
    public int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    /**
     * The first name marks a failed track load and the second a successful one.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.playlist_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.playlist_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "PlaylistTracksFragment";
    }

}
