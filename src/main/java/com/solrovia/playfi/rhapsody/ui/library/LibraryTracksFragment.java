/*
 * Shows the user's library tracks through the searchable menu base, supplying the title,
 * empty-state text, filter and group values, broadcast action names and menus. The view's lifetime
 * bounds a local receiver for the library-track-removed action: it is registered in
 * createContentView and unregistered in onDestroyView. Reloads happen either when that broadcast
 * arrives or when refresh finds a pending listing update under this fragment's key.
 * setMenuVisibility also records whether the fragment is the visible page and can trigger a row
 * rescan.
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

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.Refreshable;

public class LibraryTracksFragment extends SearchableMenuFragment implements Refreshable {

    private BroadcastReceiver libraryTrackRemovedReceiver;

    @Override
    public void onDestroyView() {
        // Unregisters the receiver made in createContentView before the base class destroys the
        // view.
        getBroadcastManager().unregisterReceiver(libraryTrackRemovedReceiver);
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Reloads only when consumeUpdate reports a pending change for this key; the track set is
        // cleared first so the old results are not reused.
        if (RhapsodySingleton.getInstance().getListingManager().consumeUpdate("MyMusicTracksFragment", null)) {
            setTrackResultSet(null);
            reloadListView();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        Logger.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        super.setMenuVisibility(menuVisible);
        // The flag is kept for the fragment. The visible rows are rescanned only when the menu
        // becomes visible and both the player service and the manager are set.
        this.playerListening = menuVisible;
        if (playerService != null && playerManager != null && this.playerListening) {
            // Calls the refresh(boolean) overload, not the no-argument refresh() above, so no
            // listing update is consumed here.
            refresh(false);
        }
    }


    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Tracks);
    }

    @Override
    protected View createContentView(Context c, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(c, container, savedInstanceState);

        //listen for library track changes
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.rhapsody.library_track_removed");
        // A fresh receiver is built on every content view creation, and the field always holds the
        // latest one for onDestroyView.
        libraryTrackRemovedReceiver = new LibraryTrackRemovedReceiver(this);
        getBroadcastManager().registerReceiver(libraryTrackRemovedReceiver, filter);

        return view;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // The layout root must be a TextView for this cast to succeed.
        TextView tv2 = (TextView) view;
        // The message is formatted with the lower-cased tracks label, using the default locale.
        tv2.setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Tracks).toLowerCase()));
        return view;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFilterValue() {
        return "LibraryTracks";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getGroupValue() {
        // Unlike the action bar title, the group value is a fixed string rather than a localized
        // resource.
        return "Library Tracks";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.user_library_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.user_library_tracks_success";
    }

    @Override
    protected int getItemMenuResource() { return R.menu.rhapsody_library_track_list_item_menu; }

    @Override
    public String getLogTag() {
        return "RhapsodyUserLibraryTracksFragment";
    }

    @Override
    protected int showNowPlaying() {
        return R.menu.generic_search_menu;
    }

}
