/*
 * Lists the user's favorite tracks through the searchable menu base, supplying the title,
 * empty-state text, filter and group values, broadcast action names and menus it needs. A local
 * broadcast receiver is registered when the content view is built and unregistered in
 * onDestroyView, so it listens only while the view exists. refresh clears the held track set and
 * reloads the list, but only when the listing manager reports a pending update for this screen.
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
import com.solrovia.playfi.rhapsody.ui.RhapsodyContentType;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.Refreshable;

public class FavoriteTracksFragment extends SearchableMenuFragment implements Refreshable {

    private BroadcastReceiver favoriteTrackRemovedReceiver;

    @Override
    public void onDestroyView() {
        // Removes the receiver created in createContentView before the base class tears the view
        // down, so each registration is paired with one removal.
        getBroadcastManager().unregisterReceiver(favoriteTrackRemovedReceiver);
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // consumeUpdate is asked with this fragment's own key; only a true answer triggers the
        // reload. Nulling the track set first keeps the reload from reusing the previous results.
        if (RhapsodySingleton.getInstance().getListingManager().consumeUpdate("MyMusicFavoriteTrackSFragment", null)) {
            setTrackResultSet(null);
            reloadListView();
        }
    }

    @Override
    protected String getGroupValue() {
        return getString(R.string.Favorite_Tracks);
    }

    @Override
    protected RhapsodyContentType getLibraryCategory() {
        return RhapsodyContentType.FAVORITE;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Favorite_Tracks);
    }

    @Override
    protected View createContentView(Context c, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(c, container, savedInstanceState);

        //listen for favorite track removal from wherever
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.rhapsody.favorite_track_removed");
        // A new receiver is built each time the content view is created and replaces the field, so
        // onDestroyView always unregisters the current one.
        favoriteTrackRemovedReceiver = new FavoriteTrackRemovedReceiver(this);
        getBroadcastManager().registerReceiver(favoriteTrackRemovedReceiver, filter);

        return view;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // The inflated root is cast straight to TextView, so the layout's root must be a TextView
        // or this throws ClassCastException.
        TextView tv2 = (TextView) view;
        // Fills the shared empty message with the tracks label lower-cased in the default locale.
        tv2.setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Tracks).toLowerCase()));
        return view;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFilterValue() {
        return "favoriteTracks";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.user_favorite_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.user_favorite_tracks_success";
    }

    @Override
    protected int getItemMenuResource() { return R.menu.rhapsody_favorite_track_list_item_menu; }

    @Override
    public String getLogTag() {
        return "RhapsodyUserLibraryFavoriteTracksFragment";
    }

    @Override
    protected int showNowPlaying() {
        return R.menu.generic_search_menu;
    }
}
