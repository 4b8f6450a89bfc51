/*
 * Shows a fixed four-row menu for one artist and turns a tapped row into a local broadcast that
 * asks for the matching artist screen. onCreate copies the artist id and name from the fragment
 * arguments into fields. getItems, the click handler, the header image URL and the action bar
 * title all read those fields later, so they only hold real values once onCreate has run. The row
 * order in getItems and the cases in onItemClick3 must stay in step, because the click handler
 * picks its target by position alone.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class ArtistContentsFragment extends SearchMenuFragment {

    private String artistId;
    private String artistName;

    @Override
    protected String getHeaderBackgroundUrl() {
        // The large artist image built from artistId backs the list header. If the fragment got no
        // arguments, artistId is null here.
        return RhapsodyImageUrls.buildImageUrl(artistId, RhapsodyImageUrls.ImageType.TYPE_ARTIST, RhapsodyImageUrls.ImageSize.SIZE_LARGE);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        Intent intent;
        // Positions follow getItems: 0 All Albums, 1 Top Tracks, 2 Similar Artists, 3 Featured
        // Posts. This list has no header row, so counting starts at 0. Each case sends the same
        // two extras and differs only in its action string.
        switch (position) {
            case 0:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.artists_all_albums_fragment");
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 1:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.artists_top_tracks_fragment");
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 2:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.artists_similar_artist_fragment");
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
                getBroadcastManager().sendBroadcast(intent);
                break;
            case 3:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.rhapsody.artists_featured_post_fragment");
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
                getBroadcastManager().sendBroadcast(intent);
                break;
            // Positions past 3 have no row in getItems; they land here and show a short "Unknown
            // Option" toast instead of broadcasting.
            default:
                Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageView headerAlbumArt;
        if (getView() != null) {
            View listHeader = getView().findViewById(R.id.list_header);
            if (listHeader != null) {
                headerAlbumArt = (ImageView) listHeader.findViewById(R.id.header_album_art);
                if (headerAlbumArt != null) {
                    headerAlbumArt.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null: the action bar title is then null and every
        // broadcast carries null id and name extras.
        Bundle args = getArguments();
        if (args != null) {
            artistId = args.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
            artistName = args.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
        }
    }

    @Override
    public String getLogTag() {
        return "RhapsodyArtistContentsFragment";
    }

    @Override
    protected List<ListItem2> getItems() {

        // A new list is built on each call. Its order fixes the positions onItemClick3 switches
        // on, so adding or moving a row means updating that switch too.
        List<ListItem2> items = new ArrayList<>();

        ListItem2 item;

        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.Rhapsody_All_Albums));
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.Rhapsody_Top_Tracks));
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.Rhapsody_Similar_Artists));
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.Rhapsody_Featured_Posts));
        items.add(item);

        return items;

    }

    @Override
    protected CharSequence getActionBarTitle() {
        return artistName;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected boolean shouldShowHeaderArt() {
        // The header stays visible but its art is turned off here, and onActivityCreated also
        // hides the art view itself.
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Artist;
    }

}
