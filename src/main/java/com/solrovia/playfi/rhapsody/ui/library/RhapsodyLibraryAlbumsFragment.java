/*
 * Shows the albums in the user's library as a searchable list with a default limit of 20, titled
 * Albums. A receiver for the library-albums-removed broadcast is registered each time the content
 * view is built and unregistered when the view is destroyed. refresh() reloads the list only when
 * the listing manager reports a pending update for the albums key.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.Refreshable;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;

/**
 * List of Rhapsody albums in the current user's library.
 */
public class RhapsodyLibraryAlbumsFragment extends SearchableAlbumFragment implements Refreshable {

    /**
     * Created and registered in createContentView and unregistered in onDestroyView, so it lives
     * only as long as the view.
     */
    private BroadcastReceiver albumRemovedReceiver;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager localBroadcastManager = getBroadcastManager();
        // Pairs with the registration in createContentView, so each created view leaves no
        // receiver registered behind it.
        localBroadcastManager.unregisterReceiver(albumRemovedReceiver);
        super.onDestroyView();
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.user_library_album_contents_fragment";
    }

    @Override
    public void refresh() {
        RhapsodySingleton singleton = RhapsodySingleton.getInstance();
        // consumeUpdate is called with no id, so it covers the whole albums list; on false nothing
        // happens, on true the stored set is dropped before reloading.
        if (singleton.getListingManager().consumeUpdate("MyMusicAlbumsFragment", null)) {
            setResultSet((RhapsodyAlbumResultSet) null);
            reloadListView();
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Albums);
    }

    @Override
    protected View createContentView(Context inflaterContext, ViewGroup container, Bundle savedInstanceState) {
        View listView = super.createContentView(inflaterContext, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.rhapsody.library_albums_removed");
        // A fresh receiver holding this fragment is made on each view creation, so the field
        // always refers to the one registered last.
        albumRemovedReceiver = new LibraryAlbumRemovedReceiver(this);
        LocalBroadcastManager localBroadcastManager = getBroadcastManager();
        localBroadcastManager.registerReceiver(albumRemovedReceiver, filter);

        return listView;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The generic empty-view text is filled with the Albums label, lowercased in the default
        // locale.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Albums).toLowerCase()));
        return view;
    }

    @Override
    public String getLogTag() {
        return "RhapsodyUserLibraryAlbumsFragment";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.rhapsody_library_album_list_item_menu;
    }
}
