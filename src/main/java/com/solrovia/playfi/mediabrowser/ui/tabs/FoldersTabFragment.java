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
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Folders tab of the local music pager. Each row's data is the folder URI, and onItemPreview
 * matches it against the song now playing.
 */
public class FoldersTabFragment extends IndexedLoaderFragment {

    /**
     * The last value passed to setMenuVisibility(). Loading, permission rationale prompts and refreshes are all
     * gated on it.
     */
    private boolean menuVisible;

    @Override protected String getCacheKey() {
        return "com.solrovia.playfi.mediabrowser.FoldersFragment";
    }

    @Override protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.folders_load_fail";
    }

    @Override protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.folders_load_success";
    }

    @Override public String getLogTag() {
        return "MediaFoldersFragment";
    }

    @Override protected boolean isFastScrollEnabled() {
        return true;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_songs_are_loaded_on_this_device);
        return emptyView;
    }

    @Override
    protected List<ListItem2> buildItems(Object extra) {
        List<ListItem2> items = new ArrayList<>();
        // Rows match getItems() one-to-one only while it holds no null entries, because
        // onItemClick3 indexes getItems() by row position.
        for (SongMetadata sm : getItems()) {
            if (sm != null) {
                ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
                // The title comes from the genre-name field, and onItemClick3 sends that same
                // field as the folder's name.
                listItem.setTitle(sm.getGenreName());
                // onItemPreview compares this URI with the playing song's folder URI.
                listItem.setData(sm.getFolderURI());

                // Up to Android 9 the album art path gets a file:// prefix
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    listItem.setTag("file://" + sm.getAlbumArtURI());
                } else {
                    listItem.setTag(sm.getAlbumArtURI());
                }
                items.add(listItem);
            }
        }

        return items;
    }

    @Override
    protected boolean shouldLoadOnStart() {
        // Loads on start only if the last setMenuVisibility() call passed true. Otherwise the load waits for
        // setMenuVisibility(true).
        return menuVisible;
    }

    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {
        // Returns true if this item's folder is the one now playing or paused from local media.

        // Get the current browse category
        MediaCategory currentCategory = libraryManager.getCategory();
        // Check if music with this categoryId/categoryName is already playing.
        ZoneId currentZoneId = appConfig.getCurrentZone();

        // Only a local-media song that is playing or paused can mark a row. Other sources always
        // return false.
        if(player.isPlaying(currentZoneId) || player.isPaused(currentZoneId)){
            if (player.getSourceType(currentZoneId) == MediaSourceType.LOCAL_MEDIA) {
                SongMetadata tempSongMetadata = player.getPlayableSong(currentZoneId);
                if (tempSongMetadata != null) {
                    String nowPlayingFolderUri = tempSongMetadata.getFolderURI();
                    String folderUri = (String) listItem.getData();

                    // The URIs are compared ignoring case. Both must be non-null, and the
                    // library's current category must be FOLDERS.
                    return nowPlayingFolderUri != null && folderUri != null && nowPlayingFolderUri.equalsIgnoreCase(folderUri) && getBrowseCategory() == currentCategory;
                }
            }
        }

        return false;
    }

    @Override
    protected ArrayList<SongMetadata> loadItems() {
        // Returns null without touching the library when permission is missing. A rationale is
        // requested only while menuVisible is set.
        if (!getPermissionHelper().hasAllPermissions() && (!menuVisible || !getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {
            return null;
        }
        // See if the media cache is stale based on the last time we loaded it.
        boolean cacheIsStale = isStale();
        // Make sure the cache is not stale when we try to get the fragment data
        if (cacheIsStale) {
            // The stamp is recorded before getFolders(true) runs. isStale() is read once, so the
            // stamp and the flag passed below always agree.
            MediaBrowserSingleton.getInstance().recordPresetTimestamp(getCacheKey());
        }
        return libraryManager.getFolders(cacheIsStale);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        Logger.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        super.setMenuVisibility(menuVisible);
        // Must be set before the refresh below, because loadItems reads this flag in its
        // permission check.
        this.menuVisible = menuVisible;

        if (this.menuVisible && hasAdapter()) {
            // A stale cache forces a full reload. Fresh data only gets refresh(true). Nothing
            // happens until an adapter exists.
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
        // Reloads only when this tab is flagged visible, the cache is stale and an adapter exists.
        if (menuVisible && isStale()) {
            if (hasAdapter()) {
                // refresh the library on adapter if view exists
                reloadListView();
            }
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> l, View v, int position, long id, ListItem2 item) {
        // Same permission gate as loadItems, so a click is dropped while permission is missing.
        if (!getPermissionHelper().hasAllPermissions() && (!menuVisible || !getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {
            return;
        }

        ArrayList<SongMetadata> localFolders = getItems();

        // Out-of-range positions are only logged.
        if (position >= 0 && position < localFolders.size()) {
            // check if folder has songs before navigating to next activity
            int numberOfItems = libraryManager.getFolderSongCount(localFolders.get(position).getGenreName());
            Logger.verbose(logTag, "numberOfItems - " + numberOfItems);
            if (numberOfItems < 1) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.No_songs_folder, Toast.LENGTH_LONG).show();
            } else {
                // navigate to next activity
                Intent navigationIntent = new Intent();
                navigationIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_a_folder_fragment");
                navigationIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", localFolders.get(position).getGenreName());
                navigationIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", localFolders.get(position).getGenreId());
                // The name and id sent with this extra come from the same getItems() entry.
                navigationIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.FOLDERS);
                getBroadcastManager().sendBroadcast(navigationIntent);
            }
        } else {
            Logger.debug(logTag, " Invalid item position " + position);
        }
    }

    /**
     * onItemPreview compares this with the library's current category.
     */
    protected MediaCategory getBrowseCategory() {
        return MediaCategory.FOLDERS;
    }
}
