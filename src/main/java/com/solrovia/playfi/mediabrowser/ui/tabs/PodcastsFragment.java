/*
 * Lists the podcasts of the local library page by page through a background task instead of a
 * single load. The base fragment gets the task type from getTaskClass. The task receives its
 * library, offset, page size, action names, broadcaster and a ListState through its
 * SelectionListener callbacks. All of these must arrive before it runs, because doInBackground and
 * onPostExecute read them. doInBackground fetches one page under the permission rule in loadItems,
 * and onPostExecute broadcasts that page with a flag saying whether more pages remain.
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
 * Lists the podcasts of the local media library.
 */
public class PodcastsFragment extends BaseMediaListFragment {

    /**
     * Static so the background task can call it without a fragment instance; without permission it
     * returns an empty list rather than null, so the receiver still gets a non-null page.
     */
    protected static ArrayList<SongMetadata> loadItems (LocalMediaLibrary mediaLibrary, int offset, int pageSize, AtomicInteger totalCount, RuntimePermissionsHelper runtimePermissionsHelper, boolean loadComplete, boolean menuVisible, String contentKey) {

        if (runtimePermissionsHelper.hasAllPermissions() || (menuVisible && runtimePermissionsHelper.checkPermission(R.string.Runtime_Permission_Local_Media_Requirement))) {

            // loadComplete, copied from the ListState, decides whether a refresh timestamp is
            // recorded under contentKey before the page is fetched.
            if (loadComplete) {
                MediaBrowserSingleton.getInstance().recordPresetTimestamp(contentKey);
            }

            // totalCount is passed to the page call and later read by onPostExecute to decide
            // whether pages remain.
            return mediaLibrary.getPodcastsPage(offset, pageSize, totalCount);

        } else {

            return new ArrayList<>();

        }

    }

    @Override
    protected boolean hasShuffleHeader() {
        // Podcast rows show neither a shuffle header nor album art, unlike the songs tab.
        return false;
    }

    @Override
    protected boolean hasAlbumArt() {
        return false;
    }

    @Override
    protected MediaCategory getMediaAdapter() {
        return MediaCategory.PODCASTS;
    }

    @Override
    public String getLogTag() {
        return "MediaPodcastsFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.mediabrowser.podcasts_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.mediabrowser.podcasts_load_success";
    }

    @Override
    protected String getCacheKey() {
        // Key used for this tab's refresh timestamp; the songs tab uses a different one.
        return "com.solrovia.playfi.mediabrowser.PodcastsFragment";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        // The layout root must be a TextView for this cast to hold.
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_podcasts_are_loaded_on_this_device);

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
         * Starts at 0 for each task instance; when the permission check fails it is not passed to
         * the library, so it stays 0 and onPostExecute reports no more data.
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
            // The page is kept in a field because onPostExecute reads it from there to build the
            // broadcast.
            results = loadItems(source, offset, pageSize, totalCount, permission, loadComplete, menuVisible, contentKey);
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result == Boolean.TRUE) {

                Intent handOff = new Intent();
                handOff.setAction(action);
                handOff.putExtra("ResultSet", results);
                // An offset of 40 plus a 20-item page against a total of 60 gives 60 >= 60, so
                // this is flagged as the last page; a null page counts as 0 items, and a total of
                // 0 also marks the end.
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

            // The ListState's adapter field supplies the permission helper; the other three fields
            // go to loadItems unchanged.
            ListState state = (ListState) object;

            permission = state.adapter;
            loadComplete = state.loadComplete;
            menuVisible = state.menuVisible;
            contentKey = state.contentKey;

        }

    }

}
