/*
 * Shows a fixed menu of six library categories and turns a tap into a local broadcast naming the
 * screen to open. getItems builds the rows and onItemClick3 maps the tapped position to an action,
 * so both must keep the same order: favorites, playlists, artists, albums, tracks, stations. When
 * the activity is created it also clears the listing manager's pending updates.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class MyMusicFragment extends SearchMenuFragment {

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int position, long id, ListItem2 listItem) {
        // Positions follow the row order built in getItems, from 0 for favorite tracks to 5 for
        // stations; adding, removing or reordering a row there means changing these cases too.
        switch (position) {
            case 5:
                Intent stationsIntent = new Intent();
                stationsIntent.setAction("com.solrovia.playfi.rhapsody.my_music_stations_fragment");
                getBroadcastManager().sendBroadcast(stationsIntent);
                break;
            case 4:
                Intent tracks = new Intent();
                tracks.setAction("com.solrovia.playfi.rhapsody.my_music_tracks_fragment");
                getBroadcastManager().sendBroadcast(tracks);
                break;
            case 3:
                Intent albums = new Intent();
                albums.setAction("com.solrovia.playfi.rhapsody.my_music_albums_fragment");
                getBroadcastManager().sendBroadcast(albums);
                break;
            case 2:
                Intent artists = new Intent();
                artists.setAction("com.solrovia.playfi.rhapsody.my_music_artists_fragment");
                getBroadcastManager().sendBroadcast(artists);
                break;
            case 1:
                Intent playlists = new Intent();
                playlists.setAction("com.solrovia.playfi.rhapsody.my_music_playlists_fragment");
                getBroadcastManager().sendBroadcast(playlists);
                break;
            case 0:
                Intent favorites = new Intent();
                favorites.setAction("com.solrovia.playfi.rhapsody.my_music_favorites_tracks_fragment");
                getBroadcastManager().sendBroadcast(favorites);
                break;
            default:
                // Any position outside 0 to 5 matches no row built by getItems and only shows a
                // short toast.
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the base class has handled activity creation, so the pending listing updates
        // are cleared each time this screen's activity is created.
        RhapsodySingleton.getInstance().getListingManager().clearUpdates();
    }

    @Override
    protected List<ListItem2> getItems() {
        // Each row is a plain text item with no data attached; taps are told apart only by
        // position.
        ArrayList<ListItem2> itemList = new ArrayList<>();

        ListItem2 favorites = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        favorites.setTitle((CharSequence) getResources().getString(R.string.Favorite_Tracks));
        itemList.add(favorites);

        ListItem2 playlists = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        playlists.setTitle((CharSequence) getResources().getString(R.string.Playlists));
        itemList.add(playlists);

        ListItem2 artists = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        artists.setTitle((CharSequence) getResources().getString(R.string.Artists));
        itemList.add(artists);

        ListItem2 albums = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        albums.setTitle((CharSequence) getResources().getString(R.string.Albums));
        itemList.add(albums);

        ListItem2 tracks = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        tracks.setTitle((CharSequence) getResources().getString(R.string.Tracks));
        itemList.add(tracks);

        ListItem2 stations = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        stations.setTitle((CharSequence) getResources().getString(R.string.Stations));
        itemList.add(stations);

        return itemList;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The title comes from resources and is shown because shouldCustomizeActionBar returns
        // true.
        return getResources().getString(R.string.Rhapsody_My_Music);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        // Shows the up arrow in the action bar.
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    public String getLogTag() {
        // Fixed tag used for this fragment's log output.
        return "RhapsodyMyMusicFragment";
    }
}
