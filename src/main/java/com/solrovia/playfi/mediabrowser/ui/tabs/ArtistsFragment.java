/*
 * Shows the artists of the local library as an indexed, fast-scrolling list, with each row
 * labelled by its track count. A private flag set in setMenuVisibility controls the first load,
 * reloads on resume and the permission path. The list therefore loads only once the tab is
 * visible, or when every permission is already held. loadItems fetches artist metadata and
 * refreshes the library when the cache is stale. buildItems keeps the artist id on each row so
 * that onItemPreview can mark the artist now playing. A tap asks the library how many albums the
 * artist has and broadcasts one of three requests: the artist's songs, the songs of a single
 * album, or the artist's album list.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.mediabrowser.ui.IndexedLoaderFragment;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the artists of the local media library.
 */
public class ArtistsFragment extends IndexedLoaderFragment {

    /**
     * Holds the last value passed to setMenuVisibility and stays false until the first call, so
     * nothing loads before the tab is first shown.
     */
    private boolean menuVisible;

    @Override
    public void onResume() {

        super.onResume();

        // A visible tab with an adapter reloads on resume only if the cache went stale meanwhile.
        if (menuVisible && isStale() && hasAdapter()) {
            reloadListView();
        }

    }

    @Override
    protected boolean isFastScrollEnabled() {
        return true;
    }

    @Override
    protected String getCacheKey() {
        // Key under which loadItems records the refresh timestamp; each tab uses its own key.
        return "com.solrovia.playfi.mediabrowser.ArtistsFragment";
    }

    @Override
    public String getLogTag() {
        return "MediaArtistsFragment";
    }

    /**
     * Broadcast action names for a failed and a successful artist load.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.artists_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.artists_load_success";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        // Uses the same no-songs text as the album and song tabs; the layout root must be a
        // TextView for the cast.
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_songs_are_loaded_on_this_device);

        return emptyView;

    }

    @Override
    protected List<ListItem2> buildItems(Object data) {

        List<ListItem2> items = new ArrayList<>();

        ArrayList<SongMetadata> results = getItems();

        for (SongMetadata metadata : results) {

            if (metadata != null) {

                // This row type has no album art, so unlike the album tab no art tag is set.
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);

                int numberOfSongs = metadata.getNumberOfTracks();
                String artistName;

                // The label is chosen by count: 1 gives "1" plus the Song string, 7 gives "7" plus
                // the Songs string, and 0 takes the plural branch.
                if (numberOfSongs == 1) {
                    artistName = "1" + " " + getResources().getString(R.string.Song);
                } else {
                    artistName = numberOfSongs + " " + getResources().getString(R.string.Songs);
                }

                item.setTitle(metadata.getArtistName());
                item.setLabel(artistName);
                // The artist id kept as row data is what onItemPreview compares against the
                // playing song.
                item.setData((Object) metadata.getArtistId());

                items.add(item);

            }

        }

        return items;

    }

    @Override
    protected boolean shouldLoadOnStart() {
        // Holds back the first load until the tab menu is visible.
        return menuVisible;
    }

    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {

        // True when the item's artist is the one now playing from local media in this category.

        MediaCategory activeCategory = libraryManager.getCategory();

        ZoneId zoneId = appConfig.getCurrentZone();

        // Only a zone that is playing or paused from local media can mark a row.
        if (player.isPlaying(zoneId) || player.isPaused(zoneId)) {

            MediaSourceType sourceType = player.getSourceKind(zoneId);

            if (sourceType == MediaSourceType.LOCAL_MEDIA) {

                SongMetadata active = player.getPlayableSong(zoneId);

                if (active != null) {

                    String activeId = active.getArtistId();
                    String completeArtistId = (String) item.getData();

                    // Artist ids compare ignoring case and match only while the library manager's
                    // current category is ARTISTS.
                    return activeId != null && completeArtistId != null && activeId.equalsIgnoreCase(completeArtistId) && getCategory() == activeCategory;

                }

            }

        }

        return false;

    }

    @Override
    protected ArrayList<SongMetadata> loadItems() {

        // Same permission rule as the album tab; without permission null is returned and nothing
        // is fetched.
        if (getPermissionHelper().hasAllPermissions() || (menuVisible && getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {

            boolean stale = isStale();

            // A stale cache records a new timestamp under this tab's key and makes getArtists
            // refresh instead of reusing cached data.
            if (stale) {
                MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
            }

            return libraryManager.getArtists(stale);

        } else {

            return null;

        }

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {

        Logger.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        super.setMenuVisibility(menuVisible);
        // The flag is updated after the base call so the checks below see the new visibility.
        this.menuVisible = menuVisible;

        // Becoming visible with an adapter reloads fully when stale and otherwise refreshes the
        // existing rows.
        if (this.menuVisible && hasAdapter()) {

            if (isStale()) {
                reloadListView();
            } else {
                refresh(true);
            }

        }

    }

    protected MediaCategory getCategory() {
        // Compared with the library manager's category in onItemPreview.
        return MediaCategory.ARTISTS;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {

        // A tap is acted on only under the same permission rule as loadItems; otherwise it is
        // ignored.
        if (getPermissionHelper().hasAllPermissions() || (menuVisible && getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {

            ArrayList<SongMetadata> artistList = getItems();

            if (position >= 0 && position < artistList.size()) {

                // With several albums the artist's albums are listed; without any, the artist's songs are shown if there are some.
                String artistName = artistList.get(position).getArtistName();
                String artistId = artistList.get(position).getArtistId();
                // The album count picks the target: 0 leads to a song check, 1 opens that album's
                // songs, and 2 or more open the album list.
                int numberOfAlbums = libraryManager.getAlbumCountForArtist(artistId);
                Logger.verbose(logTag, "numberOfAlbums: " + numberOfAlbums);
                if (numberOfAlbums < 1) {
                    // With no albums the songs are counted separately: 0 albums with 4 songs opens
                    // the artist's song list, while 0 and 0 shows a toast.
                    int numberOfSongs = libraryManager.getArtistSongCount(artistId);
                    if (numberOfSongs < 1) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.There_are_no_albums_for_this_artist, Toast.LENGTH_LONG).show();
                    } else {
                        Intent songsOfAnArtistIntent = new Intent();
                        songsOfAnArtistIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment");
                        songsOfAnArtistIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", artistName);
                        songsOfAnArtistIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", artistId);
                        songsOfAnArtistIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ARTISTS);
                        getBroadcastManager().sendBroadcast(songsOfAnArtistIntent);
                    }
                } else if (numberOfAlbums == 1) {
                    // A single album for this artist: show the songs of that album directly.
                    ArrayList<SongMetadata> songsOfAnAlbum = libraryManager.getSongsByArtist(artistId);
                    // The single album's name and id are taken from the first song by the artist,
                    // so an artist with one album jumps straight to its songs; a null or empty
                    // song list is only logged.
                    if (songsOfAnAlbum != null && songsOfAnAlbum.size() > 0) {
                        SongMetadata metadata = songsOfAnAlbum.get(0);
                        String albumCurrent = metadata.getAlbumName();
                        String albumID = metadata.getAlbumId();
                        Intent songsOfAnAlbumIntent = new Intent();
                        songsOfAnAlbumIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
                        songsOfAnAlbumIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", albumCurrent);
                        songsOfAnAlbumIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", albumID);
                        // The category stays ARTISTS even though an album's songs are opened,
                        // marking the artist tab as the origin.
                        songsOfAnAlbumIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ARTISTS);
                        getBroadcastManager().sendBroadcast(songsOfAnAlbumIntent);
                    } else {
                        Logger.error(logTag, "Error with getAlbumsOfAnArtist " + songsOfAnAlbum);
                    }
                } else {
                    // Two or more albums open the album list for this artist, identified by the
                    // artist's name and id.
                    Intent albumsOfAnArtistIntent = new Intent();
                    albumsOfAnArtistIntent.setAction("com.solrovia.playfi.mediabrowser.albums_of_an_artist_fragment");
                    albumsOfAnArtistIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", artistName);
                    albumsOfAnArtistIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", artistId);
                    albumsOfAnArtistIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ARTISTS);
                    getBroadcastManager().sendBroadcast(albumsOfAnArtistIntent);
                }

            } else {

                // A position outside the stored list is logged and ignored.
                Logger.debug(logTag, " Invalid item position " + position);

            }

        }

    }

}
