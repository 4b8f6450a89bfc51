/*
 * Builds one album tab per genre that reports having albums. Each tab gets the genre under the
 * argument key that WhatsNewAlbumsFragment reads in onCreate. The result is an empty list when
 * genres are missing.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WhatsNewAlbumSlidingTabFragment extends GenreTabFragment {

    @Override
    protected int getTitleResId() {
        return R.string.Albums;
    }

    @Override
    public String getLogTag() {
        return "TidalWhatsNewAlbumSlidingTabFragment";
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        List<FragmentTag> items = new ArrayList<>();
        if (genres != null && genres.getGenres() != null) {
            // Counts only the tabs already added, so items.add(index, ...) always appends and the
            // tabs keep the genres' order.
            int index = 0;
            for (Genre genre : genres.getGenres()) {
                if (genre.isHasAlbums()) {
                    Fragment f = new WhatsNewAlbumsFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genre);
                    f.setArguments(b);
                    // Tab titles are the genre names upper-cased with the default locale.
                    items.add(index, new FragmentTag(f, genre.getName().toUpperCase(Locale.getDefault())));
                    index++;
                }
            }
        }
        return items;
    }
}
