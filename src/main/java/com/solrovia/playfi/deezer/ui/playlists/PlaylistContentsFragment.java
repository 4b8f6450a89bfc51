/*
 * Shows the tracks of one playlist. The playlist arrives as a serialized Playlist in the fragment
 * arguments. onCreate copies its metadata into fields that feed the header, the action bar and the
 * request parameter, which is the playlist id. Reloads come from refresh or from
 * PlaylistTracksReceiver; both are gated by the session's removeKeyed for this playlist id and
 * clear the view model's tracks first. trackCount survives recreation via saveResults and
 * onCreate. getResultCode then corrects it from the loaded total.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.ui.DeezerSection;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.Refreshable;
import com.solrovia.playfi.deezer.ui.content.BaseTrackListFragment;
import com.solrovia.playfi.deezer.ui.content.RequestParameter;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.sdk.player.ContentType2;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment class for the playlist contents screen.
 * 
 */
public class PlaylistContentsFragment extends BaseTrackListFragment implements Refreshable {

    /**
     * Package-private so PlaylistTracksReceiver can key its session check; it stays 0 if no
     * Playlist argument was given.
     */
    long playlistId;
    private String playlistTitle;
    private String creatorName;
    private String thumbnailUrl;
    private String coverUrl;
    private boolean isLoved;
    /**
     * Starts from the playlist, is restored from saved state, and is overwritten by the loaded
     * total in getResultCode.
     */
    private int trackCount;
    /**
     * Zero when the playlist has no creator, and compared against the user id in isPlaylistOwner.
     */
    private long creatorId;

    private BroadcastReceiver contentsReceiver;

    @Override
    protected String getContextName() {
        return playlistTitle;
    }

    @Override
    protected String getHeaderBackgroundUrl() {
        // The large cover is preferred; the thumbnail is used only when no cover URL is set.
        return coverUrl == null? thumbnailUrl : coverUrl;
    }

    @Override
    protected ContentType2 getContainerSource() {
        return ContentType2.PLAYLIST;
    }

    @Override
    protected String getHeaderArtUrl() {
        return thumbnailUrl;
    }

    @Override
    protected String getHeaderLine3() {
        String trackCountString = null;
        if (StringUtils.isNotBlank(creatorName)) {
            trackCountString = getResources().getQuantityString(R.plurals.Tracks, trackCount, trackCount);
        }
        return trackCountString;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    protected String getHeaderLine2() {
        // Creator name if known, otherwise the number of tracks
        String trackCountString = null;
        if (StringUtils.isNotBlank(creatorName)) {
            trackCountString = String.format(getString(R.string.Created_By), creatorName);
        } else {
            trackCountString = getResources().getQuantityString(R.plurals.Tracks, trackCount, trackCount);
        }
        return trackCountString;
    }

    @Override
    protected String getHeaderLine1() {
        return playlistTitle;
    }

    @Override
    protected DeezerSection getTracksProvider() {
        return DeezerSection.PLAYLIST;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Content_Message;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBroadcastManager().unregisterReceiver(contentsReceiver);
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments or a non-Playlist value leave every field at its default: id 0,
            // title null, count 0.
            if (bundle.getSerializable("com.solrovia.playfi.deezer.extra.playlist_object") instanceof Playlist) {
                Playlist playlist = (Playlist) bundle.getSerializable("com.solrovia.playfi.deezer.extra.playlist_object");
                playlistId = playlist.getPlaylistId();
                // A loved playlist is shown under the Favorite_Tracks string rather than its own
                // title.
                if (playlist.isPlaylistLoved()) {
                    // Favorite tracks get the Favorite_Tracks title
                    playlistTitle = getString(R.string.Favorite_Tracks);
                } else {
                    playlistTitle = playlist.getPlaylistTitle();
                }
                // A missing creator gives an empty name, which sends the header down its
                // track-count path.
                creatorName = playlist.getPlaylistCreator() != null ? playlist.getPlaylistCreator().getCreatorName() : "";
                thumbnailUrl = playlist.getThumbnailUrl();
                coverUrl = playlist.getCoverBig();
                isLoved = playlist.isPlaylistLoved();
                creatorId = playlist.getPlaylistCreator() != null ? playlist.getPlaylistCreator().getCreatorId() : 0l;
                // On first creation the count comes from the playlist; after recreation it comes
                // from saveResults, or -1 if that key is absent.
                if (savedInstanceState == null) {
                    trackCount = playlist.getNoOfTracks();
                } else {
                    trackCount = savedInstanceState.getInt("PlaylistTrackNumber", -1);
                }
            }
        }
    }

    @Override
    public void refresh() {
        // The session entry is keyed by the playlist id, so only this playlist's entry is checked
        // and removed.
        if (DeezerSingleton.getInstance().getSession().removeKeyed("PlaylistContentsFragment", String.valueOf(playlistId))) {
            ((DeezerResultsViewModel) viewModel).tracks = null;
            reloadListView();
        }
    }

    @Override
    protected boolean isInPlaylistContext() {
        // Check if this is a favorites playlist too
        return isLoved || super.isInPlaylistContext();

    }

    @Override
    protected boolean isPlaylistOwner() {
        // Ownership is a plain id comparison; a playlist with no creator has id 0.
        return creatorId == deezerService.getUserId();
    }

    @Override
    protected Object createRequestParameter() {
        // Give the playlist ID as the look up parameter
        RequestParameter param = (RequestParameter) super.createRequestParameter();
        // Supplies the playlist id as the lookup parameter the base request carries.
        param.setParameter(Long.valueOf(playlistId));
        return param;
    }

    @Override
    protected String getContainerId() {
        return String.valueOf(playlistId);
    }

    @Override
    protected String getContainerTitle() {
        return thumbnailUrl;
    }

    @Override
    protected String getContainerType() {
        return playlistTitle;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return playlistTitle;
    }

    @Override
    protected long getParentId() {
        return playlistId;
    }

    @Override
    protected View createContentView(final Context context, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);

        // Create and register the playlist contents receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.deezer.update_playlist_tracks");
        contentsReceiver = new PlaylistTracksReceiver(this);
        // Registered after the base view exists; onDestroyView unregisters it after the base
        // teardown.
        getBroadcastManager().registerReceiver(contentsReceiver, filter);

        return view;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.playlist_contents_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.playlist_contents_load_success";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "DeezerPlaylistContentsFragment";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void saveResults(final Bundle outState, final String key) {
        // Stored under the same key that onCreate reads back on recreation.
        outState.putInt("PlaylistTrackNumber", trackCount);
        super.saveResults(outState, key);
    }

    @Override
    protected int getResultCode(Intent intent) {
        int resultCode = super.getResultCode(intent);
        // Example: the arguments said 10 tracks but the load reports 12, so trackCount becomes 12
        // and the header is rebuilt to show it.
        if (trackCount != ((DeezerResultsViewModel) viewModel).tracks.getTotal()) {
            trackCount = ((DeezerResultsViewModel) viewModel).tracks.getTotal();
            reinitializeHeader();
        }
        return resultCode;
    }
}
