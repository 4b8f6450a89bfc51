/*
 * Lists the albums of one artist named in the fragment arguments, with an extra All Songs row at
 * the top. loadItems fetches the albums from the library manager after a permission check, and
 * buildItems turns them into rows. onItemClick3 maps a tapped row back to an album or to the
 * artist's songs and asks for the next screen by local broadcast. onItemPreview decides which row
 * matches what is now playing locally. The arguments must be read in onAttach before loading,
 * since artistId drives both the query and the All Songs count.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.mediabrowser.ui.AbsMediaBrowserLoaderFragment;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists all the albums of the contributing artist
 */
public class AlbumsOfAnArtistFragment extends AbsMediaBrowserLoaderFragment {
    /**
     * Set only from the arguments in onAttach; they stay null when no arguments were given.
     */
    private String artistName, artistId;
    private MediaCategory category;

    @Override
    public void onResume() {
        super.onResume();
        // Reload only when the cached data is stale and an adapter already exists to refill.
        if (isStale() && hasAdapter()) {
            reloadListView();
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> l, View v, int position, long id, ListItem2 listItem2) {
        // Navigation happens only after both the local media permission check and the Wi-Fi check
        // pass.
        if (!getPermissionHelper().checkPermission(com.philips.playfi.R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }
        if (!controller.isWifiEnabled()) {
            Toast.makeText(getActivity(), com.philips.playfi.R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }
        // Row 0 is the All Songs row that buildItems puts first; it opens the artist's songs only
        // when the library reports at least one.
        if (position == 0) {
            if (libraryManager.getArtistSongCount(artistId) < 1) {
                Logger.error(logTag, "No songs in artist: " + artistName);
                Toast.makeText(getActivity(), "There are no songs for this artist. Select a different artist.", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment");
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", artistName);
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", artistId);
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ARTISTS);
                getBroadcastManager().sendBroadcast(intent);
            }
        } else {
            // Album rows sit one below their item index because of the All Songs row, e.g. row 3
            // reads album index 2. Out-of-range positions are logged and ignored.
            position -= 1;
            ArrayList<SongMetadata> songs = getItems();
            String albumName, albumId;
            if (position >= 0 && position < songs.size()) {
                albumName = songs.get(position).getAlbumName();
                albumId = songs.get(position).getAlbumId();
            } else {
                Logger.debug(logTag, " Invalid item position " + position);
                return;
            }
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
            intent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", albumName);
            intent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", albumId);
            intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ARTISTS);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    public void onAttach(Context activity) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            artistName = args.getString("com.solrovia.playfi.mediabrowser.extra.name");
            artistId = args.getString("com.solrovia.playfi.mediabrowser.extra.id");
            // The category is kept for onItemPreview, which compares it with the library manager's
            // current category.
            category = (MediaCategory) args.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }
        Logger.verbose(logTag, "mArtistName: " + artistName + ", mArtistId: " + artistId + ", mCategory: "
                + category);
    }

    /**
     * Returns true only when the current zone is paused or playing, its source is local media, and
     * the playable song has a genre name. Row 0 then matches when that genre name equals the All
     * Songs key. Any other row matches when the genre differs from the key, the album id equals
     * the row's data ignoring case, and this fragment's category equals the library manager's.
     */
    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        MediaCategory mediaCategory = libraryManager.getCategory();
        // Row data is the album id for album rows and the All Songs key for row 0, as set in
        // buildItems.
        String id = (String) item.getData();
        ZoneId currentZoneId = appConfig.getCurrentZone();
        boolean isInstantPlayPlaying = player.isPaused(currentZoneId);
        if ((isInstantPlayPlaying || player.isPlaying(currentZoneId))) {
            MediaSourceType currentSourceType = player.getSourceType(currentZoneId);
            if (currentSourceType == MediaSourceType.LOCAL_MEDIA) {
                SongMetadata nowPlayingSongMetadata = player.getPlayableSong(currentZoneId);
                if (nowPlayingSongMetadata != null) {
                    // check if nowPlayingSongMetadata is All Songs item.
                    if (nowPlayingSongMetadata.getGenreName() != null) {
                        if (((position == 0) && nowPlayingSongMetadata.getGenreName().contentEquals(libraryManager.getAllSongsKey())) ||
                                ((!nowPlayingSongMetadata.getGenreName().contentEquals(libraryManager.getAllSongsKey())) && (nowPlayingSongMetadata.getAlbumId().equalsIgnoreCase(id)) &&
                                        (getCategory() == mediaCategory))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected ArrayList<SongMetadata> loadItems() {
        // Without the permission this returns null instead of a list.
        if (!getPermissionHelper().checkPermission(com.philips.playfi.R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }
        // A stale cache gets a fresh timestamp under this fragment's cache key before the albums
        // are loaded.
        if (isStale()) {
            MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
        }
        return libraryManager.getAlbumsByArtist(artistId);
    }

    protected MediaCategory getCategory() {
        return category;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return artistName;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.albums_of_an_artist_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.albums_of_an_artist_load_success";
    }

    @Override
    protected List<ListItem2> buildItems(Object input) {
        // The input argument is unused; rows come from getItems(). The All Songs row is always
        // first, which onItemClick3 and onItemPreview rely on for row 0.
        ArrayList<ListItem2> artistSongs = new ArrayList<>();
        ListItem2 allSongsItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_PLAYICON);
        allSongsItem.setTitle(getText(com.philips.playfi.R.string.All_Songs));
        allSongsItem.setData(libraryManager.getAllSongsKey());
        artistSongs.add(allSongsItem);

        for (SongMetadata songMetadata : getItems()) {
            // Null entries get no row.
            if (songMetadata != null) {
                ListItem2 song = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
                song.setTitle(songMetadata.getAlbumName());
                song.setData(songMetadata.getAlbumId());
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    song.setTag("file://" + songMetadata.getAlbumArtURI());
                } else {
                    song.setTag(songMetadata.getAlbumArtURI());
                }
                artistSongs.add(song);
            }
        }

        return artistSongs;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyText = (TextView) inflater.inflate(com.philips.playfi.R.layout.mediabrowser_emptyview_text, null, false);
        emptyText.setText(com.philips.playfi.R.string.No_songs_are_loaded_on_this_device);
        return emptyText;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getCacheKey() {
        // Also the key under which loadItems records the refresh timestamp.
        return "com.solrovia.playfi.mediabrowser.AlbumsOfAnArtistFragment";
    }

    @Override
    public String getLogTag() {
        return "MediaAlbumsOfAnArtistFragment";
    }
}
