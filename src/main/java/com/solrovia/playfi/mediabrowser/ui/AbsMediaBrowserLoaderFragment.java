/*
 * Base for media browser fragments that load their whole song list in one background task and then
 * show it through ItemListFragment. createBackgroundTask returns a LoadItemsTask, which calls the
 * subclass's loadItems and broadcasts the result under a "ResultSet" extra. getResultCode unpacks
 * that extra into the IntentListViewModel and reports how many songs arrived. Like the adapter
 * variant, it gathers the app singletons on attach and keeps a storage permission helper whose
 * state is saved and restored. It also listens for content-changed broadcasts only between
 * onResume and onPause.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.mediabrowser.viewmodel.IntentListViewModel;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for Media Browser music loader fragments.
 *
 */
public abstract class AbsMediaBrowserLoaderFragment extends ItemListFragment {

    protected PlayFiController controller;
    public LocalMediaLibrary libraryManager;
    private RuntimePermissionsHelper storagePermission;
    public AppSession appConfig;
    public PlayerManager player;

    private final IntentFilter contentFilter = new IntentFilter();
    private final BroadcastReceiver contentReceiver = new ContentChangeReceiver(this);

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        this.controller = PlayFiController.getInstance();
        this.player = PlayerManager.getInstance();
        this.libraryManager = LocalMediaLibrary.getInstance();
        this.appConfig = AppSession.getInstance();

        // The callback reloads the list after a grant and closes the hosting activity after a
        // denial.
        PermissionCallbacks retry = new LoaderPermissionCallback(this);
        this.storagePermission = new RuntimePermissionsHelper(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, retry, true, "com.solrovia.playfi.mediabrowser.AbsMediaBrowserAdapterFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Helper state is restored only on recreation; onAttach has already created the helper.
        if (this.storagePermission != null) {
            if (savedInstanceState != null) {
                this.storagePermission.restoreState(savedInstanceState);
            }
        }

        this.contentFilter.addAction("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed");
    }

    public RuntimePermissionsHelper getPermissionHelper() {
        return this.storagePermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.storagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void saveResults(Bundle state, String key) {
        // Only permission state is saved; the key is unused because the items stay in the view
        // model.
        if (getPermissionHelper() != null) {
            getPermissionHelper().saveState(state);
        }
    }

    @Override
    protected Object getSavedResult() {
        return ((IntentListViewModel)this.viewModel).items;
    }

    @Override
    protected void restoreResults(Bundle state, String key) {

    }

    /**
     * Rebuilds the list from the broadcast instead of keeping the sent object. Anything that is
     * not an ArrayList, including a missing extra, leaves the list empty, and elements that are
     * not SongMetadata are dropped. For example, [song, "x", song] stores two songs and returns 2.
     */
    @Override
    protected int getResultCode(Intent intent) {
        ArrayList<SongMetadata> items = new ArrayList<>();
        Serializable obj = intent.getSerializableExtra("ResultSet");
        if(obj instanceof ArrayList<?>){
            for (int i = 0; i < ((List<?>) obj).size(); i++) {
                Object o = ((List) obj).get(i);
                if (o instanceof SongMetadata) {
                    items.add((SongMetadata) o);
                }
            }
        }

        //Set Items
        ((IntentListViewModel)this.viewModel).items = items;

        Logger.debug(logTag, "onLoadSuccess Size [" + ((IntentListViewModel)this.viewModel).items.size() + "]");
        return items.size();
    }

    @Override
    protected void handleBroadcast(Intent intent) {

    }

    /**
     * True when no songs are held or the browser's update time is later than the time stored for
     * getCacheKey(); an equal time counts as fresh.
     */
    protected boolean isStale() {
        MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();
        long updateTime = singleton.getLastUpdateTime();
        long dateStored = singleton.getPresetTimestamp(getCacheKey());
        return ((IntentListViewModel)this.viewModel).items == null || ((IntentListViewModel)this.viewModel).items.size() == 0 || updateTime > dateStored;
    }

    public ArrayList<SongMetadata> getItems() {
        return ((IntentListViewModel)this.viewModel).items;
    }

    protected void setItems(ArrayList<SongMetadata> items) {
        ((IntentListViewModel)this.viewModel).items = items;
    }

    @Override
    protected int getTitleResId() {
        return R.string.No_More_Data;
    }

    /**
     * Called from LoadItemsTask.doInBackground, and its list is broadcast as returned. A null
     * return sends a null ResultSet, which getResultCode turns into an empty list.
     */
    protected abstract ArrayList<SongMetadata> loadItems();

    protected abstract String getCacheKey();

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        getBroadcastManager().unregisterReceiver(this.contentReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBroadcastManager().registerReceiver(this.contentReceiver, this.contentFilter);
    }

    /**
     * Holds the loaded list between doInBackground and onPostExecute, which hands it on by
     * broadcast instead of writing the view model directly.
     */
    private class LoadItemsTask extends PriorityTask<Void, Void, Boolean> {

        private ArrayList<SongMetadata> items;

        @Override
        protected Boolean doInBackground(Void... params) {
            items = loadItems();
            // Reports success; the boxed true is Boolean.TRUE, so the identity comparison in
            // onPostExecute matches it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result == Boolean.TRUE){
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                // Uses the same key that getResultCode reads. NoMoreData is set to true because a
                // single load returns the whole list.
                intent.putExtra("ResultSet", this.items);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                // The other path sends only the first action, with no ResultSet extra.
                intent.setAction(getFirstActionName());
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected int getDefaultLimit() {
        return 0;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return IntentListViewModel.class;
    }

    protected boolean shouldLoadOnStart() {
        return true;
    }

    /**
     * Each call creates a fresh task that loads everything through loadItems, which takes no
     * paging arguments.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int firstPosition, int limit) {
        return new LoadItemsTask();
    }
}
