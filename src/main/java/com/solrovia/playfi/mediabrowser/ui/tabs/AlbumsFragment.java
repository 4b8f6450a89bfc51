/*
 * Shows the albums of the local library as an indexed, fast-scrolling list that loads only after
 * its tab menu becomes visible or when every permission is already held. setMenuVisibility keeps a
 * private flag that shouldLoadOnStart, onResume, loadItems and onItemClick3 all read. loadItems
 * fetches album metadata and asks for a library refresh when the cache is stale. buildItems turns
 * each non-null entry into a row that carries the album id. onItemPreview uses that id to mark the
 * album now playing, and a tap broadcasts a request to open that album's songs unless the album
 * has none.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Intent;
import android.os.Build;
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
 * Lists the albums of the local media library.
 */
public class AlbumsFragment extends IndexedLoaderFragment {

    /**
     * Holds the last value passed to setMenuVisibility and stays false until the first call, so
     * nothing loads or reloads before the tab is first shown.
     */
    private boolean menuVisible;

    @Override
    public void onResume() {

        super.onResume();

        // On return to the foreground, a visible tab that already has an adapter reloads only if
        // the cache went stale while it was paused; otherwise the rows on screen are kept.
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
        // Key under which loadItems records the refresh timestamp; the artist, song and podcast
        // tabs use different keys.
        return "com.solrovia.playfi.mediabrowser.AlbumsFragment";
    }

    @Override
    public String getLogTag() {
        return "MediaAlbumsFragment";
    }

    /**
     * Broadcast action names for a failed and a successful album load; the other tabs use their
     * own names.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.albums_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.albums_load_success";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        // Inflated without a parent, so the layout's root must itself be a TextView for the cast
        // below to hold.
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_songs_are_loaded_on_this_device);

        return emptyView;

    }

    @Override
    protected List<ListItem2> buildItems(Object data) {

        List<ListItem2> items = new ArrayList<>();

        // Reads the list stored from loadItems; the data argument is not used.
        ArrayList<SongMetadata> results = getItems();

        for (SongMetadata metadata : results) {

            if (metadata != null) {

                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                item.setTitle(metadata.getAlbumName());
                item.setLabel(metadata.getArtistName());
                // The album id kept as row data is what onItemPreview compares against the playing
                // song.
                item.setData((Object) metadata.getAlbumId());
                item.setTag(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "file://" + metadata.getAlbumArtURI() : metadata.getAlbumArtURI());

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

        // True when the item's album is the one now playing from local media in this category.

        MediaCategory activeCategory = libraryManager.getCategory();

        ZoneId zoneId = appConfig.getCurrentZone();

        // Only a zone that is playing or paused can mark a row; a stopped zone falls through to
        // false.
        if (player.isPlaying(zoneId) || player.isPaused(zoneId)) {

            MediaSourceType sourceType = player.getSourceKind(zoneId);

            if (sourceType == MediaSourceType.LOCAL_MEDIA) {

                SongMetadata active = player.getPlayableSong(zoneId);

                if (active != null) {

                    String activeId = active.getAlbumId();
                    String completeAlbumId = (String) item.getData();

                    // Ids compare ignoring case, so a playing album id ab12 matches a row holding
                    // AB12, but only while the library manager's current category is ALBUMS; the
                    // same album playing from another category is not marked.
                    return activeId != null && completeAlbumId != null && activeId.equalsIgnoreCase(completeAlbumId) && getCategory() == activeCategory;

                }

            }

        }

        return false;

    }

    @Override
    protected ArrayList<SongMetadata> loadItems() {

        // Loads when every permission is already held, or, while the tab is visible, when the
        // local-media permission check passes; otherwise null is returned and nothing is fetched.
        if (getPermissionHelper().hasAllPermissions() || (menuVisible && getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {

            boolean stale = isStale();

            // A stale cache records a new timestamp under this tab's key, and the stale flag goes
            // to getAlbums so the library refreshes instead of reusing cached albums.
            if (stale) {
                MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
            }

            return libraryManager.getAlbums(stale);

        } else {

            return null;

        }

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {

        Logger.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        // The base call runs first; the flag is then updated so the checks below see the new
        // visibility.
        super.setMenuVisibility(menuVisible);
        this.menuVisible = menuVisible;

        // Becoming visible with an existing adapter either reloads fully when stale or just
        // refreshes the current rows.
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
        return MediaCategory.ALBUMS;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {

        if (getPermissionHelper().hasAllPermissions() || (menuVisible && getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {

            Logger.debug(logTag, "Permission - checkSelfPermission - GRANTED");

            ArrayList<SongMetadata> albumList = getItems();

            // A position outside the stored list is logged and ignored.
            if (position >= 0 && position < albumList.size()) {

                // Checking numberOfItems keeps an empty song list from being shown to the user.
                int numberOfItems = libraryManager.getAlbumSongCount(albumList.get(position).getAlbumId());
                Logger.verbose(logTag, "numberOfItems - " + numberOfItems);
                if (numberOfItems < 1) {
                    Toast.makeText(getActivity().getApplicationContext(), "There are no songs for this album. Select a different album.", Toast.LENGTH_LONG).show(); // TODO: localize
                } else {
                    Intent songsOfAnAlbumIntent = new Intent();
                    songsOfAnAlbumIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
                    songsOfAnAlbumIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", albumList.get(position).getAlbumName());
                    songsOfAnAlbumIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", albumList.get(position).getAlbumId());
                    // The category extra tells the receiver that the song list was opened from the
                    // album tab.
                    songsOfAnAlbumIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.ALBUMS);
                    getBroadcastManager().sendBroadcast(songsOfAnAlbumIntent);
                }

            } else {

                Logger.debug(logTag, " Invalid item position " + position);

            }

        }

    }

}
