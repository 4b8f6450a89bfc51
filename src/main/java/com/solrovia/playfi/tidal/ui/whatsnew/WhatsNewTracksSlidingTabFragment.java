/*
 * Builds the tab pages from the genres field inherited from GenreTabFragment. It makes one
 * WhatsNewTracksFragment for each genre whose isHasTracks is true and passes the genre under the
 * "genre_object" key, which WhatsNewTracksFragment.onCreate reads. Each tab is titled with the
 * genre name in upper case, and the screen title comes from the Tracks string.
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

/** Whats New Tracks Sliding Tab Fragment for the Tidal application.
 *
 *    getPageItems creates a WhatsNewTracksFragment tab for every genre
 *    that has tracks.
 */
public class WhatsNewTracksSlidingTabFragment extends GenreTabFragment {

    @Override
    protected List<FragmentTag> getPageItems() {
        ArrayList<FragmentTag> items = new ArrayList<>();

        // A null genres object or genre list gives an empty page list.
        if (genres != null && genres.getGenres() != null) {
            // index counts only the tabs that are added, so add(index, ...) appends in genre
            // order; with A and C having tracks and B not, A goes to 0 and C to 1.
            int index = 0;
            for (Genre genre : genres.getGenres()) {
                if (genre.isHasTracks()) {
                    Fragment fragment = new WhatsNewTracksFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genre);
                    fragment.setArguments(args);
                    // Upper-cases the name with the default locale, so "pop" becomes "POP".
                    items.add(index, new FragmentTag(fragment, genre.getName().toUpperCase(Locale.getDefault())));
                    index++;
                }
            }
        }

        return items;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Tracks;
    }

    @Override
    public String getLogTag() {
        return "TidalWhatsNewTracksSlidingTabFragment";
    }
}
