/*
 * Builds a genre menu with a fixed Explore section and, when the genre has sub-genres, a sub-genre
 * section. A tapped row becomes a local broadcast for the matching browse screen. onCreate reads
 * the genre object, id and name from the fragment arguments; getItems uses the genre's sub-genres,
 * and the click handler uses the id and name for the fixed rows. Sub-genre rows carry a GenreItem
 * as item data, which is how the click handler tells them apart from the fixed rows. Fixed rows
 * are matched by position instead.
 */
package com.solrovia.playfi.rhapsody.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyGenre;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowseGenreContentsFragment extends SearchMenuFragment {

    /**
     * Holds a sub-genre's id, name and object as row data, so a tap can forward all three without
     * looking the sub-genre up again.
     */
    private static class GenreItem {
        private final String id;
        private final String name;
        private final RhapsodyGenre genre;

        public GenreItem(final String id, final String name, final RhapsodyGenre genre) {
            this.id = id;
            this.name = name;
            this.genre = genre;
        }
    }

    private String genreId;
    private String genreName;
    private RhapsodyGenre genre;

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        if (item != null) {
            Intent intent;
            // Sub-genre rows are recognised by their data rather than their position, so their
            // place in the list does not matter. The tapped sub-genre is broadcast with its own
            // id, name and object, not this screen's genre.
            if (item.getData() != null && item.getData() instanceof GenreItem) {
                GenreItem genreItem = (GenreItem)item.getData();

                intent = new Intent();
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", genreItem.id);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", genreItem.name);
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre", genreItem.genre);
                intent.setAction("com.solrovia.playfi.rhapsody.browse_contents_fragment");
                getBroadcastManager().sendBroadcast(intent);
            } else if (item.getType() != ListItemType.LIST_ITEM_HEADER) {
                switch (position) {
                    case 1:
                        intent = new Intent();
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", genreId);
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", genreName);
                        intent.setAction("com.solrovia.playfi.rhapsody.browse_artists_fragment");
                        getBroadcastManager().sendBroadcast(intent);
                        break;
                    case 2:
                        intent = new Intent();
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", genreId);
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", genreName);
                        intent.setAction("com.solrovia.playfi.rhapsody.browse_albums_fragment");
                        getBroadcastManager().sendBroadcast(intent);
                        break;
                    case 3:
                        intent = new Intent();
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", genreId);
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", genreName);
                        intent.setAction("com.solrovia.playfi.rhapsody.browse_new_releases_fragment");
                        getBroadcastManager().sendBroadcast(intent);
                        break;
                    case 4:
                        intent = new Intent();
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", genreId);
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", genreName);
                        intent.setAction("com.solrovia.playfi.rhapsody.browse_tracks_fragment");
                        getBroadcastManager().sendBroadcast(intent);
                        break;
                    case 5:
                        intent = new Intent();
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", genreId);
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", genreName);
                        intent.setAction("com.solrovia.playfi.rhapsody.browse_stations_fragment");
                        getBroadcastManager().sendBroadcast(intent);
                        break;
                    case 6:
                        intent = new Intent();
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_id", genreId);
                        intent.putExtra("com.solrovia.playfi.rhapsody.extra.genre_name", genreName);
                        intent.setAction("com.solrovia.playfi.rhapsody.browse_featured_posts_fragment");
                        getBroadcastManager().sendBroadcast(intent);
                        break;
                    // Any other position of a non-header row without GenreItem data shows a short
                    // "Unknown Option" toast and broadcasts nothing.
                    default:
                        Toast.makeText(getActivity(), "Unknown Option", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The genre is read back with getSerializable and a cast. If it is absent, getItems
            // builds no sub-genre section, and the fixed rows still work from genreId and
            // genreName.
            genre = (RhapsodyGenre) args.getSerializable("com.solrovia.playfi.rhapsody.extra.genre");
            genreId = args.getString("com.solrovia.playfi.rhapsody.extra.genre_id");
            genreName = args.getString("com.solrovia.playfi.rhapsody.extra.genre_name");
        }
    }

    @Override
    public String getLogTag() {
        return "RhapsodyBrowseContentsFragment";
    }

    @Override
    protected List<ListItem2> getItems() {
        // The order below fixes the positions the click handler switches on, so adding or moving a
        // fixed row means changing its cases too. Because the Explore header sits at position 0,
        // the first selectable row is 1.
        List<ListItem2> items = new ArrayList<>();
        ListItem2 item;

        item = new ListItem2(ListItemType.LIST_ITEM_HEADER);
        // Section titles are upper-cased with the device's default locale, and header rows are
        // disabled.
        item.setTitle(getResources().getString(R.string.Explore).toUpperCase(Locale.getDefault()));
        item.setEnabled(false);
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.Top_Artists));
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.Top_Albums));
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.New_Releases));
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.Rhapsody_Top_Tracks));
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.Stations));
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        item.setTitle(getResources().getString(R.string.Rhapsody_Featured_Posts));
        items.add(item);

        // The sub-genre section is added only when the genre is present and its sub-genre array is
        // non-null and non-empty.
        if (genre != null && genre.getSubgenres() != null && genre.getSubgenres().length > 0) {
            item = new ListItem2(ListItemType.LIST_ITEM_HEADER);
            item.setTitle(getResources().getString(R.string.Sub_Genre).toUpperCase(Locale.getDefault()));
            item.setEnabled(false);
            items.add(item);

            String id;
            String name;

            for (RhapsodyGenre subGenre : genre.getSubgenres()) {
                // Null entries are skipped without leaving a row, so row positions no longer line
                // up with array indexes. Sub-genres [A, null, B] give the header at position 7, A
                // at 8 and B at 9.
                if (subGenre == null) {
                    continue;
                }

                id = subGenre.getId();
                name = subGenre.getName();

                item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                item.setTitle(name);
                // The GenreItem attached here is what onItemClick3 checks for with instanceof, and
                // it forwards the same subGenre object in its broadcast.
                item.setData(new GenreItem(id, name, subGenre));
                items.add(item);
            }
        }

        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return genreName;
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
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }
}
