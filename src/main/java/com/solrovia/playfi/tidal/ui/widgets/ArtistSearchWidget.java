/*
 * Loads pages of Tidal artists, turns them into list rows, and routes artist taps and load results
 * through the broadcast manager. Subclasses supply fetchArtists, and createBackgroundTask wraps it
 * in an ArtistLoadTask. That task fetches off the main thread and broadcasts either the result set
 * with a NoMoreData flag or the error details. getResultCode reads that result set back from an
 * intent, appends it to the artists already held, and reports the page size, while buildItems maps
 * a result set to rows. The artists field of the TidalResultsViewModel is the one store that every
 * accessor here reads and writes.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.PageSizeDefaults;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.results.TidalResultsViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.AppSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for Tidal screens listing artists
 */

public abstract class ArtistSearchWidget extends TidalContextMenuWidget {

    /**
     * Set from TidalManager.getInstance() in onAttach, so it is null before the fragment attaches;
     * subclasses can use it inside fetchArtists.
     */
    protected TidalManager tidalManager;

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return TidalResultsViewModel.class;
    }

    @Override
    protected Object getSavedResult() {
        // The cast assumes viewModel is a TidalResultsViewModel, the class getViewModelClass
        // names; the saved result is the same set getArtistResultSet returns.
        TidalResultsViewModel tidalResultsViewModel = (TidalResultsViewModel) viewModel;
        return tidalResultsViewModel.artists;
    }

    /**
     * Called on the background thread by ArtistLoadTask with the requested page window. A
     * TidalException becomes an error broadcast rather than propagating, and a null return is
     * reported as a successful, finished load.
     */
    protected abstract ArtistResultSet fetchArtists(int offset, int limit) throws TidalException;

    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue value = new TypedValue();
        // Resolves the theme's ab_main_icon attribute with references followed; its resource id is
        // passed to combineImages together with the theme's back-arrow drawable.
        getThemedContext().getTheme().resolveAttribute(com.philips.playfi.R.attr.ab_main_icon, value, true);
        int colour = value.resourceId;
        Drawable icon = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), com.philips.playfi.R.attr.ic_arrow_back_small), colour);
        return icon;
    }

    @Override
    protected int getDefaultLimit() {
        // Page size used when no explicit limit is given, taken from PageSizeDefaults.
        return PageSizeDefaults.pageSize;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        // Inflated without a parent; the cast on the next line requires the layout's root view to
        // be a TextView, otherwise a ClassCastException is thrown.
        View view = inflater.inflate(com.philips.playfi.R.layout.generic_emptyview_text,null, false);
        TextView emptyMessage = (TextView) view;
        emptyMessage.setText(getEmptyMessageId());
        return view;
    }

    @Override
    protected int getThemeResId() {
        return com.philips.playfi.R.style.Theme_Tidal_Artist;
    }

    @Override
    protected int getResultCode(final Intent intent) {
        int size = 0;
        // Reads the extra that ArtistLoadTask.onPostExecute writes under the same key; a missing
        // or null extra leaves the stored set untouched and returns 0.
        ArtistResultSet result = (ArtistResultSet) intent.getSerializableExtra("ResultSet");
        if (result != null) {
            // With a page already stored, the new page is appended. For example, 20 held artists
            // plus a new page at offset 20 with 10 artists gives a merged set of 30 artists,
            // carrying offset 20 and the new page's total.
            if (getArtistResultSet() != null) {
                ArtistResultSet merged = new ArtistResultSet();
                merged.setOffset(result.getOffset());
                merged.setTotalNumberOfItems(result.getTotalNumberOfItems());
                // ArrayUtils.addAll returns a new array and copies the other side when one array
                // is null, so neither source array is changed.
                merged.setArtists((Artist[]) org.apache.commons.lang3.ArrayUtils.addAll(getArtistResultSet().getArtists(), result.getArtists()));
                setResultSet(merged);
            } else {
                setResultSet(result);
            }
            Artist[] artists = result.getArtists();
            // The returned count is the size of the newly received page only, not of the merged
            // list.
            size = artists != null ? artists.length : 0;
        }
        return size;
    }

    @Override
    protected void handleBroadcast(final Intent intent) {
        // The incoming intent is reused with a new action, so every extra it carried is forwarded
        // unchanged.
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        tidalManager = TidalManager.getInstance();
    }

    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem2 item) {
        // Only rows built by buildItems carry ArtistItemData; taps on rows with other data do
        // nothing.
        if( item.getData() instanceof ArtistItemData) {
            ArtistItemData data = ( ArtistItemData )item.getData();

            Intent intent = new Intent();
            // The string id is parsed back to a Long; Long.valueOf throws NumberFormatException if
            // the id is not numeric text.
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(data.id));
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", data.getName());
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", data.getImageUrl());
            intent.putExtra("com.solrovia.playfi.tidal.extra.search_disabled", false);
            intent.setAction("com.solrovia.playfi.tidal.artist_contents_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // The offset and limit given here reach fetchArtists unchanged through ArtistLoadTask.
        return new ArtistLoadTask(offset, limit);
    }

    @Override
    protected List<ListItem2> buildItems(final Object result) {
        ArrayList<ListItem2> items = new ArrayList<>();

        if (result != null) {
            ArtistResultSet resultSet = (ArtistResultSet) result;
            Artist[] artists = resultSet.getArtists();

            // A null artists array yields no rows, the same as a null result.
            int count = (artists != null ? artists.length : 0);
            for (int i = 0; i < count; i++) {
                final Artist artist = artists[i];
                final String name = artist.getName();
                // String concatenation turns the id into its text form, which onItemClick3 later
                // parses back with Long.valueOf.
                final String id = "" + artist.getId();
                final String imageUrl = ImageUrlBuilder.buildImageUrl(
                        artist.getPicture(),
                        ImageUrlBuilder.ImageType.TYPE_ARTIST,
                        ImageUrlBuilder.ImageSize.SIZE_SMALL);

                final ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_CONTEXT_MENU);
                item.setTitle((CharSequence) name);
                // The row's context-menu resource is passed through setGravity, and the image URL
                // is kept as the tag.
                item.setGravity(com.philips.playfi.R.menu.tidal_artist_list_item_menu);
                item.setTag(imageUrl);
                // ArtistItemData takes the name first, then the id, then the image URL.
                item.setData(new ArtistItemData(name, id, imageUrl));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Same store as getSavedResult; returns null until a first page has been set.
     */
    protected ArtistResultSet getArtistResultSet() {
        TidalResultsViewModel tidalResultsViewModel = (TidalResultsViewModel) viewModel;
        return tidalResultsViewModel.artists;
    }

    protected int getEmptyMessageId() {
        return com.philips.playfi.R.string.Tidal_No_Artists_Found;
    }

    @Override
    protected void saveResults(final Bundle outState, final String bundle) {

    }

    @Override
    protected void restoreResults(final Bundle savedInstanceState, final String bundle) {

    }

    /**
     * Replaces the whole stored set; getResultCode calls this with either the first page or the
     * merged pages.
     */
    public void setResultSet(final ArtistResultSet resultSet) {
        TidalResultsViewModel tidalResultsViewModel = (TidalResultsViewModel) viewModel;
        tidalResultsViewModel.artists = resultSet;
    }

    /**
     * Runs fetchArtists off the main thread and reports the outcome by broadcast; resultSet and
     * error are written in doInBackground and read in onPostExecute.
     */
    private class ArtistLoadTask extends PriorityTask<Void, Void, TidalErrorCode> {

        private final int offset;
        private final int limit;
        private ArtistResultSet resultSet;
        private com.solrovia.playfi.sdk.tidal.Error error;

        ArtistLoadTask(int o, int l) {
            offset = o;
            limit = l;
        }

        @Override
        protected TidalErrorCode doInBackground(final Void... params) {
            // Starts as SUCCESS so that only a caught TidalException changes it; on failure
            // resultSet stays null and error holds the details.
            TidalErrorCode result = TidalErrorCode.SUCCESS;
            try {
                resultSet = fetchArtists(offset, limit);
            } catch (TidalException e) {
                result = e.getErrorEnum();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final TidalErrorCode result) {
            if (result == TidalErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("ResultSet", resultSet);
                // A null set counts as finished. Otherwise loading ends once offset plus page
                // length reaches the total: offset 20 with 10 artists and total 30 gives 30 >= 30,
                // so there is no more data, while a total of 31 would allow another page.
                boolean noMoreData = (resultSet == null) || (((resultSet.getArtists() != null ? resultSet.getArtists().length : 0) + resultSet.getOffset()) >= resultSet.getTotalNumberOfItems());
                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                // Both the detailed error object and its enum code go on the intent under separate
                // keys.
                intent.putExtra("com.solrovia.playfi.tidal.error_code", error);
                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

}
