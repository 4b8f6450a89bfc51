/*
 * Genres tab of the local music browser: it loads genres from the library manager, turns each into
 * a text row, marks the row of the genre now playing, and opens a songs-of-genre screen on tap.
 * The menuVisible flag, stored by setMenuVisibility, gates loading on start, the permission check
 * in loadItems and onItemClick3, and the refreshes done on becoming visible or resuming. When the
 * cache is stale, loadItems records this tab's cache key with the media browser singleton before
 * fetching, and passes the staleness flag on to the library manager.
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
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class GenresTabFragment extends IndexedLoaderFragment {

    /**
     * The last value passed to setMenuVisibility(). Loading, permission rationale prompts and refreshes are all
     * gated on it.
     */
    private boolean menuVisible;

    /**
     * This key is what loadItems records with the singleton when the cache is stale.
     */
    @Override protected String getCacheKey() {
        return "com.solrovia.playfi.mediabrowser.GenresFragment";
    }

    @Override public String getLogTag() {
        return "MediaGenresFragment";
    }

    @Override protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.genres_load_fail";
    }

    @Override protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.genres_load_success";
    }

    @Override protected boolean isFastScrollEnabled() {
        return true;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent; the cast below relies on the layout's root being a TextView.
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_songs_are_loaded_on_this_device);
        return emptyView;
    }

    @Override
    protected List<ListItem2> buildItems(Object extra) {
        List<ListItem2> items = new ArrayList<>();
        // Rows follow getItems() order, but null entries are skipped and get no row.
        for (SongMetadata sm : getItems()) {
            if (sm != null) {
                ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_PLAYICON);
                listItem.setTitle(sm.getGenreName());
                // The genre name is stored as row data so onItemPreview can compare it with the
                // now-playing song's genre.
                listItem.setData(sm.getGenreName());
                items.add(listItem);
            }
        }

        return items;
    }

    @Override
    protected boolean shouldLoadOnStart() {
        // Loads on start only if the last setMenuVisibility() call passed true.
        return menuVisible;
    }

    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {
        // Returns true if this item's genre is the one now playing or paused from local media.

        // Get the current browse category
        MediaCategory currentCategory = libraryManager.getCategory();
        // Check if music with this categoryId/categoryName is already playing.
        ZoneId currentZoneId = appConfig.getCurrentZone();

        // Only a zone that is playing or paused, with local media as its source, can highlight a
        // row.
        if(player.isPlaying(currentZoneId) || player.isPaused(currentZoneId)){
            if (player.getSourceType(currentZoneId) == MediaSourceType.LOCAL_MEDIA) {
                SongMetadata tempSongMetadata = player.getPlayableSong(currentZoneId);
                if (tempSongMetadata != null) {
                    String nowPlayingGenre = tempSongMetadata.getGenreName();
                    String genreName = (String) listItem.getData();

                    // The match is exact and case-sensitive, and it also needs the library
                    // manager's current category to be GENRES. Example: now playing "Jazz", row
                    // "Jazz", category GENRES gives true; row "jazz" gives false.
                    return nowPlayingGenre != null && genreName != null && nowPlayingGenre.contentEquals(genreName) && getBrowseCategory() == currentCategory;
                }
            }
        }

        return false;
    }

    @Override
    protected ArrayList<SongMetadata> loadItems() {
        // With all permissions granted the gate passes at once. Without them, a hidden tab returns
        // null without calling checkPermission; a visible tab calls it and goes on only if it
        // returns true.
        if (!getPermissionHelper().hasAllPermissions() && (!menuVisible || !getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {
            return null;
        }
        // See if the media cache is stale based on the last time we loaded it.
        boolean cacheIsStale = isStale();
        // Make sure the cache is not stale when we try to get the fragment data
        if (cacheIsStale) {
            // Records the timestamp for this cache key before the fetch, and only when the cache
            // is stale.
            MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
        }
        // Passes the staleness flag through to the library manager.
        return libraryManager.getGenres(cacheIsStale);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        Logger.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        super.setMenuVisibility(menuVisible);
        // Stored after the super call and before the check below, which reads it;
        // shouldLoadOnStart also returns this value.
        this.menuVisible = menuVisible;

        // A hidden tab, or one with no adapter yet, does nothing here. A visible one reloads the
        // list view when the cache is stale and otherwise calls refresh(true).
        if (this.menuVisible && hasAdapter()) {
            if (isStale()) {
                // refresh the library on adapter if view exists
                reloadListView();
            } else {
                refresh(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, only a visible tab with a stale cache and an adapter reloads; with a fresh
        // cache the list is left as it is.
        if (menuVisible && isStale()) {
            if (hasAdapter()) {
                // refresh the library on adapter if view exists
                reloadListView();
            }
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> l, View v, int position, long id, ListItem2 item) {
        // Uses the same permission gate as loadItems; when it fails, the tap is ignored.
        if (!getPermissionHelper().hasAllPermissions() && (!menuVisible || !getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {
            return;
        }

        ArrayList<SongMetadata> genres = getItems();

        // The position is checked against the size of getItems(); out-of-range taps are only
        // logged.
        if (position >= 0 && position < genres.size()) {
            // check if genre has songs before navigating to next activity
            int numberOfItems = libraryManager.getGenreSongCount(genres.get(position).getGenreId());
            Logger.verbose(logTag, "numberOfItems - " + numberOfItems);
            if (numberOfItems < 1) {
                Toast.makeText(getActivity().getApplicationContext(), "There are no songs for this genre. Select a different genre.", Toast.LENGTH_LONG).show();
            } else {
                // navigate to next activity
                Intent navigationIntent = new Intent();
                // Navigation goes through the broadcast manager, carrying the genre name, the id
                // and the GENRES category as extras.
                navigationIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_a_genre_fragment");
                navigationIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", genres.get(position).getGenreName());
                navigationIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", genres.get(position).getGenreId());
                navigationIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.GENRES);
                getBroadcastManager().sendBroadcast(navigationIntent);
            }
        } else {
            Logger.debug(logTag, " Invalid item position " + position);
        }
    }

    /**
     * onItemPreview compares this with the library manager's current category.
     */
    protected MediaCategory getBrowseCategory() {
        return MediaCategory.GENRES;
    }
}
