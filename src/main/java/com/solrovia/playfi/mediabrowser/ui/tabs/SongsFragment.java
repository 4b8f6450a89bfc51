/*
 * Lists every song in the local library page by page through a background task. The base fragment
 * gets the task type from getTaskClass. The task receives its library, offset, page size, action
 * names, broadcaster and a ListState through its SelectionListener callbacks, and all of them must
 * be set before it runs. Each run fetches one range of songs under the permission rule in
 * loadItems and broadcasts it with an end-of-data flag. Unlike the podcasts tab, rows show album
 * art under a shuffle header, and the receiver is active only while the menu is visible.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.mediabrowser.ui.BaseMediaListFragment;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.SelectionListener;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lists the songs of the local media library.
 */
public class SongsFragment extends BaseMediaListFragment {

    /**
     * Without permission it returns an empty list rather than null, so a page is still broadcast.
     */
    private static ArrayList<SongMetadata> loadItems(LocalMediaLibrary mediaLibrary, int offset, int pageSize, AtomicInteger totalCount, RuntimePermissionsHelper runtimePermissionsHelper, boolean loadComplete, boolean menuVisible, String contentKey) {

        if (runtimePermissionsHelper.hasAllPermissions() || (menuVisible && runtimePermissionsHelper.checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {

            // When loadComplete is set in the ListState, a refresh timestamp is recorded under
            // contentKey before the fetch.
            if (loadComplete) {
                MediaBrowserSingleton.getInstance().recordPresetTimestamp(contentKey);
            }

            // Fetches songs starting at offset, up to pageSize of them; totalCount is later read
            // by onPostExecute to judge whether pages remain.
            return mediaLibrary.getSongsRange(offset, pageSize, totalCount);

        } else {

            return new ArrayList<>();

        }

    }

    @Override
    protected boolean hasShuffleHeader() {
        // Song rows get a shuffle header and album art, which the podcasts tab turns off.
        return true;
    }

    @Override
    protected boolean hasAlbumArt() {
        return true;
    }

    @Override
    protected MediaCategory getMediaAdapter() {
        return MediaCategory.SONGS;
    }

    @Override
    protected boolean isReceiverActive() {
        // The receiver counts as active only while the menu-visibility flag is set, so load
        // results for a hidden tab are not treated as live.
        return menuVisible;
    }

    @Override
    public String getLogTag() {
        return "MediaSongsFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.songs_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.songs_load_success";
    }

    @Override
    protected String getCacheKey() {
        // Key used for this tab's refresh timestamp, distinct from the other tabs.
        return "com.solrovia.playfi.mediabrowser.SongsFragment";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        // The layout root must be a TextView for this cast to hold.
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_songs_are_loaded_on_this_device);

        return emptyView;

    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        // The base class receives the task type, not an instance.
        return AsyncLoaderTask.class;
    }

    /**
     * Loads one page of items in the background and broadcasts the result as a local intent.
     */
    public static class AsyncLoaderTask extends PriorityTask<Void, Void, Boolean> implements SelectionListener {

        /**
         * Starts at 0 for each task instance; when permission is missing it stays 0, which makes
         * onPostExecute report no more data.
         */
        private final AtomicInteger totalCount = new AtomicInteger(0);
        private ArrayList<SongMetadata> results;
        private LocalMediaLibrary source;
        private String errorAction;
        private String action;
        private int offset;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
        private int pageSize;
        private RuntimePermissionsHelper permission;
        private boolean menuVisible;
        private boolean loadComplete;
        private String contentKey;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The page is stored in a field for onPostExecute to broadcast.
            results = loadItems(source, offset, pageSize, totalCount, permission, loadComplete, menuVisible, contentKey);
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result == Boolean.TRUE) {

                Intent handOff = new Intent();
                handOff.setAction(action);
                handOff.putExtra("ResultSet", results);
                // With offset 100, a page of 50 and a total of 120, 150 >= 120 marks the end; with
                // offset 0, a page of 50 and a total of 120, more pages remain.
                boolean noMoreData = ((results != null ? results.size() : 0) + offset >= totalCount.get()) || totalCount.get() == 0;
                handOff.putExtra("NoMoreData", noMoreData);
                broadcaster.sendBroadcast(handOff);

            } else {

                Intent error = new Intent();
                error.setAction(errorAction);
                broadcaster.sendBroadcast(error);

            }

        }

        @Override
        public void onCountChanged(int value) {
            // The count callback supplies the page offset.
            offset = value;
        }

        @Override
        public void onItemChanged(Object item) {
            source = (LocalMediaLibrary) item;
        }

        @Override
        public void onLabelChanged(String label) {
            action = label;
        }

        @Override
        public void onIndexChanged(int count) {
            // The index callback supplies the page size.
            pageSize = count;
        }

        @Override
        public void onManagerChanged(androidx.localbroadcastmanager.content.LocalBroadcastManager manager) {
            broadcaster = manager;
        }

        @Override
        public void onTextChanged(String value) {
            errorAction = value;
        }

        @Override
        public void onValueChanged(Object object) {

            // The adapter field supplies the permission helper; loadComplete, menuVisible and
            // contentKey go to loadItems as given.
            ListState state = (ListState) object;

            permission = state.adapter;
            loadComplete = state.loadComplete;
            menuVisible = state.menuVisible;
            contentKey = state.contentKey;

        }

    }

}
