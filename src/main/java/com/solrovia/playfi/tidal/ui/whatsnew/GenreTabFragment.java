/*
 * Base for the genre sliding-tab screens. It reads the genre result set from the TidalManager
 * singleton once in onCreate into a package-visible field, which subclasses read when building
 * their pages. It turns on the up button and applies the Tidal theme with a combined back-arrow
 * icon.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.search.SearchToolbarFragment;

public abstract class GenreTabFragment extends SearchToolbarFragment {

    /**
     * May be null when the manager holds no genres, so subclasses check it before iterating.
     */
    GenreResultSet genres;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.genres = TidalManager.getInstance().getGenreResultSet();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Drawable getHomeIndicatorDrawable() {
        // Resolves ab_main_icon to a resource id and merges it with the themed small back arrow.
        final TypedValue typedValue = new TypedValue();
        getThemeContext().getTheme().resolveAttribute(R.attr.ab_main_icon,
                typedValue, true);
        int attributeValue = typedValue.resourceId;
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemeContext(), R.attr.ic_arrow_back_small), attributeValue);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }
}
