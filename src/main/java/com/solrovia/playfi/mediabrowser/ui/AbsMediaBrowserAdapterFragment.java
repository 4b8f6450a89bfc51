/*
 * Shared base for media browser fragments whose list is filled by subclasses. On attach it gathers
 * the controller, player, library and session singletons and builds a storage runtime-permission
 * helper; the helper's state is saved through saveResults and restored in onCreate. The displayed
 * songs live in an IntentListViewModel, and the getters, setters and isStale all read that model.
 * A content-changed receiver is registered in onResume and unregistered in onPause, so it reacts
 * only while the fragment is resumed. Subclasses supply the media category, the cache key that
 * isStale checks, and whether the receiver should act.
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
import com.solrovia.playfi.localmedia.MediaCategory;
import com.solrovia.playfi.dialogs.MediaBrowserSingleton;
import com.solrovia.playfi.mediabrowser.viewmodel.IntentListViewModel;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.TaskBindingFragment;

import java.util.ArrayList;

/**
 * Base class for Media Browser music adapter fragments.
 *
 */
public abstract class AbsMediaBrowserAdapterFragment extends TaskBindingFragment {

    protected PlayFiController controller;
    protected LocalMediaLibrary libraryManager;
    private RuntimePermissionsHelper storagePermission;
    protected AppSession appConfig;
    protected PlayerManager player;

    private final IntentFilter contentFilter = new IntentFilter();
    private final BroadcastReceiver contentReceiver = new ContentChangedReceiver(this);

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        this.controller = PlayFiController.getInstance();
        this.player = PlayerManager.getInstance();
        this.libraryManager = LocalMediaLibrary.getInstance();
        this.appConfig = AppSession.getInstance();

        // The callback gets this fragment so it can reload the list after a grant, or close the
        // hosting activity after a refusal.
        PermissionCallbacks retry = new AdapterPermissionCallback(this);
        this.storagePermission = new RuntimePermissionsHelper(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, retry, true, "com.solrovia.playfi.mediabrowser.AbsMediaBrowserAdapterFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so the helper normally exists here; its state is restored
        // only when the fragment is being recreated, mirroring saveResults.
        if (this.storagePermission != null) {
            if (savedInstanceState != null) {
                this.storagePermission.restoreState(savedInstanceState);
            }
        }

        // Only this action reaches ContentChangedReceiver, which reloads the list while
        // isReceiverActive returns true.
        this.contentFilter.addAction("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed");
    }

    protected RuntimePermissionsHelper getPermissionHelper() {
        return this.storagePermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is also handed to the helper, which is non-null by now because onAttach
        // created it.
        this.storagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void saveResults(Bundle state, String key) {
        // The key is ignored; only the permission helper's state is written, because the song list
        // is kept in the view model.
        if (getPermissionHelper() != null) {
            getPermissionHelper().saveState(state);
        }
    }

    protected abstract MediaCategory getMediaAdapter();

    protected abstract String getCacheKey();

    protected abstract boolean isReceiverActive();

    /**
     * Left empty because permission state is restored in onCreate and the items are held by the
     * view model.
     */
    @Override
    protected void restoreResults(Bundle state, String key) {

    }

    @Override
    protected Object getSavedResult() {
        // The cast relies on getViewModelClass returning IntentListViewModel; any other model
        // class would make it fail.
        return ((IntentListViewModel)this.viewModel).items;
    }

    @Override
    protected void handleBroadcast(Intent intent) {

    }

    protected ArrayList<SongMetadata> getItems() {
        return ((IntentListViewModel)this.viewModel).items;
    }

    protected void setItems(ArrayList<SongMetadata> items) {
        ((IntentListViewModel)this.viewModel).items = items;
    }

    /**
     * items must already be non-null, for example after setItems, because addAll is called on it
     * directly.
     */
    protected void appendItems(ArrayList<SongMetadata> items) {
        ((IntentListViewModel)this.viewModel).items.addAll(items);
    }

    /**
     * Stale when nothing is loaded or the browser's last update is newer than the time stored for
     * this cache key. For example, a last update of 2000 against a stored 1500 gives true, and a
     * stored 2500 with ten items gives false.
     */
    protected boolean isStale() {
        MediaBrowserSingleton singleton = MediaBrowserSingleton.getInstance();
        long updateTime = singleton.getLastUpdateTime();
        long dateStored = singleton.getPresetTimestamp(getCacheKey());
        return ((IntentListViewModel)this.viewModel).items == null || ((IntentListViewModel)this.viewModel).items.size() == 0 || updateTime > dateStored;
    }

    @Override
    protected int getTitleResId() {
        return R.string.No_More_Data;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return IntentListViewModel.class;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    /**
     * Only checks for null, so an empty list still counts as having items here, while isStale
     * treats it as stale.
     */
    protected boolean hasItems() {
        return ((IntentListViewModel)this.viewModel).items != null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so the receiver never stays registered while
        // the fragment is paused.
        getBroadcastManager().unregisterReceiver(this.contentReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getBroadcastManager().registerReceiver(this.contentReceiver, this.contentFilter);
    }
}
