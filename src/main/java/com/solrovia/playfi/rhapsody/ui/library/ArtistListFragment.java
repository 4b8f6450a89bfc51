/*
 * Lists artists from the user's library page by page. A load task from createBackgroundTask
 * fetches one page through the service singleton and broadcasts either the page with a NoMoreData
 * flag or an error code. getResultCode appends each received page to the artist result set in the
 * shared view model, and buildItems turns a result set into art-and-text rows, skipping null
 * entries and adding at most one header per data preparation. A tap on an artist row broadcasts
 * the artist's id and name under getContentsAction.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.rhapsody.results.RhapsodyResultSets;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity fragment to display lists of artists.
 */
public abstract class ArtistListFragment extends ItemListFragment {

    /**
     * Set once the header row has been added; prepareAdapterData clears it so a rebuilt list can
     * show the header again.
     */
    private boolean headerShown;

    /**
     * Set in onAttach and read by the load task on every fetch; subclasses can use it too.
     */
    protected RhapsodyService rhapsody;

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        rhapsody = RhapsodyService.getInstance();
    }

    @Override
    protected void prepareAdapterData() {
        // Resets the header flag whenever adapter data is prepared again, allowing one new header.
        headerShown = false;
    }

    @Override
    protected Object getSavedResult() {
        // The cast relies on the view model being an instance of the class returned by
        // getViewModelClass.
        return ((RhapsodyResultSets) viewModel).artistResults;
    }

    protected RhapsodyArtistResultSet getArtistResultSet() {
        // Reads the same view-model slot as getSavedResult, typed for the merge in getResultCode.
        return ((RhapsodyResultSets) viewModel).artistResults;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return RhapsodyResultSets.class;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // The cast requires the inflated layout's root view to be a TextView.
        TextView emptyText = (TextView) view;
        emptyText.setText(R.string.No_Artists_Found);

        return view;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // Each requested page gets its own task that carries that page's offset and limit.
        return new ArtistLoadTask(offset, limit);
    }

    /**
     * Re-sends the received intent under a generic load-failure action, keeping all of its extras.
     */
    @Override
    protected void handleBroadcast(Intent broadcastIntent) {
        // Default action name.
        broadcastIntent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        // Let's pass on the same things we received.
        getBroadcastManager().sendBroadcast(broadcastIntent);
    }

    @Override
    protected String getFirstActionName() {
        // Action the load task broadcasts when a fetch fails, with the error code in the
        // error_code extra.
        return "com.solrovia.playfi.rhapsody.user_library_artist_fail";
    }

    @Override
    protected String getSecondActionName() {
        // Action the load task broadcasts on success, with the page in the ResultSet extra.
        return "com.solrovia.playfi.rhapsody.user_library_artist_success";
    }

    protected void setResultSet(RhapsodyArtistResultSet resultSet) {
        ((RhapsodyResultSets) viewModel).artistResults = resultSet;
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int position, long id, ListItem2 listItem) {

        // Only artist rows react; the header row, whose data is not an artist, is ignored. Unlike
        // the album list, the id and name are sent rather than the artist object.
        if (listItem.getData() instanceof RhapsodyArtist) {
            RhapsodyItem item = (RhapsodyItem) listItem.getData();
            Intent startIntent = new Intent();
            startIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", item.getId());
            startIntent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", item.getName());
            startIntent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
            startIntent.setAction(getContentsAction());
            getBroadcastManager().sendBroadcast(startIntent);
        }
    }

    @Override
    protected int getResultCode(Intent startIntent) {
        // Returns the size of the received page only, or 0 when the ResultSet extra is missing, of
        // another type, or holds no artist array.
        int resultCount = 0;
        if (startIntent.getSerializableExtra("ResultSet") instanceof RhapsodyArtistResultSet) {
            RhapsodyArtistResultSet resultSet = (RhapsodyArtistResultSet) startIntent
                .getSerializableExtra("ResultSet");
            if (getArtistResultSet() != null) {
                // Builds a new set with the new page's offset; for example, 20 stored artists plus
                // a page of 15 at offset 20 gives 35 artists with offset 20, and 15 is returned.
                RhapsodyArtistResultSet artistResultSet = new RhapsodyArtistResultSet();
                artistResultSet.setOffset(resultSet.getOffset());
                artistResultSet.setArtists(
                    (RhapsodyArtist[]) org.apache.commons.lang3.ArrayUtils.addAll(getArtistResultSet().getArtists(), resultSet.getArtists()));
                setResultSet(artistResultSet);
            } else {
                // With nothing stored yet the received page becomes the stored set as it is.
                setResultSet(resultSet);
            }

            if (resultSet.getArtists() != null) {
                resultCount = resultSet.getArtists().length;
            }
        }
        return resultCount;
    }

    protected int getDefaultLimit() {
        // Calling this base version throws AbstractMethodError, so a subclass that needs a default
        // limit must override it.
        throw new AbstractMethodError();
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Artist;
    }

    /**
     * Results are held in the view model through setResultSet rather than in the saved-state
     * bundle.
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String resultsKey) {
        // Intentionally left blank.
    }

    @Override
    protected void saveResults(Bundle outState, String resultsKey) {
        // Intentionally left blank.
    }

    /**
     * Off by default; a subclass returning true gets a header, titled by getHeaderTitleRes, above
     * the first non-empty page.
     */
    protected boolean isHeaderEnabled() {
        return false;
    }

    protected String getContentsAction() {
        throw new NullPointerException();
    }

    @Override
    protected List<ListItem2> buildItems(Object dataSet) {
        // Only artist result sets are accepted; any other type throws rather than building an
        // empty list.
        if (!(dataSet instanceof RhapsodyArtistResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyArtistResultSet");
        }

        ArrayList<ListItem2> newList = new ArrayList<>();
        RhapsodyArtist[] artists = ((RhapsodyArtistResultSet) dataSet).getArtists();

        int count = 0;
        if (artists != null) {
            count = artists.length;
        }

        // The count includes null entries, so a page made only of nulls can still add the header
        // although no artist rows follow.
        if (!headerShown && count > 0 && isHeaderEnabled()) {
            ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_HEADER);
            // The title is upper-cased using the device's default locale, and the row is disabled
            // so it cannot be selected.
            listItem.setTitle((CharSequence) getResources().getString(getHeaderTitleRes()).toUpperCase(Locale.getDefault()));
            listItem.setEnabled(false);

            newList.add(listItem);
            headerShown = true;
        }

        if (artists != null) {
            for (RhapsodyItem artist : artists) {
                // Null entries in the page are skipped instead of producing empty rows.
                if (artist == null) {
                    continue;
                }

                String artistName = artist.getName();
                String artistID = artist.getId();
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
                item.setTitle((CharSequence) artistName);
                // Row art is a medium-size artist image URL built from the artist id and stored as
                // the row tag.
                item.setTag(RhapsodyImageUrls
                    .buildImageUrl(artistID, RhapsodyImageUrls.ImageType.TYPE_ARTIST, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
                item.setData(artist);
                newList.add(item);
            }
        }

        return newList;
    }

    /**
     * Subclasses can override this to change the header title without touching buildItems.
     */
    protected int getHeaderTitleRes() {
        return R.string.Top_Artists;
    }

    /**
     * Loads one page: offset and limit are fixed at creation, and resultSet is written in
     * doInBackground and read in onPostExecute.
     */
    private class ArtistLoadTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        private final int offset;
        private final int limit;
        private RhapsodyArtistResultSet resultSet;

        ArtistLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... unused) {
            RhapsodyErrorCode rhapsodyErrorCode = RhapsodyErrorCode.SUCCESS;

            try {
                // Fetch the requested page of artists
                resultSet = rhapsody.getLibraryArtists(offset, limit);

            } catch (RhapsodyException re) {
                // A service failure becomes its error code; resultSet then stays unset, and
                // onPostExecute takes the failure branch without reading it.
                rhapsodyErrorCode = re.getErrorEnum();
            }

            return rhapsodyErrorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode rhapsodyErrorCode) {
            if (rhapsodyErrorCode == RhapsodyErrorCode.SUCCESS) {

                // Notify listeners of the new data
                Intent callback = new Intent();
                callback.setAction(getSecondActionName());
                callback.putExtra("ResultSet", resultSet);
                RhapsodyArtist[] receivedItems = resultSet.getArtists();
                int receivedItemCount = 0;
                if (receivedItems != null) {
                    receivedItemCount = receivedItems.length;
                }
                // A page shorter than 20 items means there is nothing more to load
                callback.putExtra("NoMoreData", (20 != receivedItemCount));
                getBroadcastManager().sendBroadcast(callback);
            } else {
                // Notify listeners of the failure
                Intent callback = new Intent();
                callback.setAction(getFirstActionName());
                // The failure broadcast carries only the error code, under the action from
                // getFirstActionName.
                callback.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", rhapsodyErrorCode);
                getBroadcastManager().sendBroadcast(callback);
            }
        }
    }
}
