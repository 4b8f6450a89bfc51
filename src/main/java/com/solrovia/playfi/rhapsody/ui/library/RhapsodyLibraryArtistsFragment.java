/*
 * Lists the artists in the user's library with a default limit of 20, an empty-state message and a
 * refresh that reloads only when the listing manager reports a pending artists update.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.Refreshable;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;

/**
 * List of Rhapsody artists in the current user's library.
 */
public class RhapsodyLibraryArtistsFragment extends SearchableArtistFragment implements Refreshable {

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The shared empty-view message is filled with the Artists label, lowercased in the
        // default locale.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Artists).toLowerCase()));
        return view;
    }

    @Override
    public void refresh() {
        RhapsodySingleton singleton = RhapsodySingleton.getInstance();
        // A false return leaves the list as it is; true drops the stored set and reloads.
        if (singleton.getListingManager().consumeUpdate("MyMusicArtistsFragment", null)) {
            setResultSet((RhapsodyArtistResultSet) null);
            reloadListView();
        }
    }

    @Override
    public String getLogTag() {
        return "RhapsodyUserLibraryArtistsFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Artists);
    }

    @Override
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.user_library_artist_contents_fragment";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }
}
