/*
 * Shows an album's tracks under a header: onCreate reads the serialized album from the arguments
 * into name, id, artist and medium image URL fields, and the header, action bar title and load
 * parameter are all derived from those fields. The header offers a play/pause button and a shuffle
 * button. The play/pause icon follows whether a track in this list is playing in the current zone,
 * and each data bind rebuilds the header so the icon matches the loaded tracks.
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
import com.solrovia.playfi.sdk.kkbox.models.Album;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment used to display lists of Tracks of a KKBox {@link com.solrovia.playfi.sdk.kkbox.models.Album}.
 */
public class AlbumTracksFragment extends BaseKkboxTrackListFragment {

    private String albumName;

    private String artistName;

    private String imageUrl;

    private String albumId;

    private Album album;

    @Override
    protected List<Integer> getHeaderActionArtResIds() {
        List<Integer> actionResIds = new ArrayList<>();

        // Pause is shown only when a track of this list is playing in the current zone; a paused
        // track or a track from elsewhere shows play. The list order is play/pause first, then
        // shuffle.
        int playPauseResid = (isPlayingTrackInList() && playerManager.isPlaying(zoneManager.getCurrentZone())) ? R.drawable.kkbox_list_header_button_pause : R.drawable.kkbox_list_header_button_play;
        actionResIds.add(playPauseResid);

        actionResIds.add(R.drawable.kkbox_list_header_button_shuffle);

        return actionResIds;
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        return imageUrl;
    }

    @Override
    protected String getHeaderArtUrl() {
        return imageUrl;
    }

    @Override
    protected String getHeaderLine1() {
        return artistName;
    }

    @Override
    protected void onHeaderControlClick(View v, int artResId) {

        if (v != null) {
            // Pause and play share one branch because the button can show either icon; what
            // happens depends on the player state, not on which icon was clicked.
            if (artResId == R.drawable.kkbox_list_header_button_pause || artResId == R.drawable.kkbox_list_header_button_play) {

                ImageView view = (ImageView) v;
                // When a track of this list is current, the button toggles between pause and
                // resume, and nothing happens if the player is neither playing nor paused.
                // Otherwise the whole list starts from index 0.
                if (isPlayingTrackInList()) {

                    // Either pause or play track
                    if (playerManager.isPlaying(zoneManager.getCurrentZone())) {
                        // Pause track
                        view.setImageResource(R.drawable.kkbox_list_header_button_play);
                        playerManager.pause(zoneManager.getCurrentZone());
                    } else if (playerManager.isPaused(zoneManager.getCurrentZone())) {
                        // Play track
                        view.setImageResource(R.drawable.kkbox_list_header_button_pause);
                        playerManager.resume(zoneManager.getCurrentZone());
                    }
                } else {
                    // Play track, not shuffled
                    playTracks(new ArrayList<>(Arrays.asList(getTrackDataSet().getTracks())), 0, false);
                }
            } else if(artResId == R.drawable.kkbox_list_header_button_shuffle){
                // Play track, shuffled
                playTracks(new ArrayList<>(Arrays.asList(getTrackDataSet().getTracks())), 0, true);
            }
        }
    }

    @Override
    protected void onDataBound(Object data) {

        super.onDataBound(data);

        // Update the play/pause button
        reinitializeHeader();
    }

    @Override
    protected Object getSavedResult() {
        return super.getSavedResult();
    }

    @Override
    protected Object getParameter() {
        TrackListParameter parameter = (TrackListParameter) super.getParameter();

        // The album id is the load key for the ALBUM provider type, and the subtitle slot carries
        // the image URL. The parameter from super must be a TrackListParameter, or the cast
        // throws.
        parameter.setParameter((Object) albumId);
        parameter.setTitle(albumName);
        parameter.setSubtitle(imageUrl);
        return parameter;
    }

    @Override
    protected ListItemType getListItemType() {
        return ListItemType.TYPE_ALBUM;
    }

    @Override
    protected TracksProviderType getTracksProviderType() {
        return TracksProviderType.ALBUM;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return albumName;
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
    public String getLogTag() {
        return "AlbumTracksFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.album_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.album_tracks_success";
    }

    @Override
    public int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If the arguments or the album are missing, every field stays null. The album's artist
        // must be non-null, because its name is read without a check.
        if (getArguments() != null) {
            album = (Album) getArguments().getSerializable("com.solrovia.playfi.kkbox.extra.album");

            if (album != null) {
                albumName = album.getName();
                albumId = album.getId();
                artistName = album.getArtist().getName();
                imageUrl = ImageUtility.getImageUrl(album.getImages(), ImageSize.MEDIUM);

            }
        }
    }

}
