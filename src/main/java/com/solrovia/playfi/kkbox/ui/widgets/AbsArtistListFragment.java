/*
 * Pages KKBox artists into a list screen. For each page request the base class gets an
 * ArtistLoadTask, which calls the subclass's loadArtists off the main thread and then broadcasts
 * either the page or an error code. When the page comes back through getResultCode, it is appended
 * to the ArtistDataSet held in KKBoxViewModel. buildItems turns that data into art-and-text rows,
 * and getSavedResult hands it back to the base class. Tapping a row broadcasts the chosen Artist,
 * and subclasses supply the loading call and the empty-state text.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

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
import com.solrovia.playfi.kkbox.viewmodel.KKBoxViewModel;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.models.Artist;
import com.solrovia.playfi.sdk.kkbox.models.ArtistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Error;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstract Fragment for displaying a list of Artists obtained from KKBox.
 */

public abstract class AbsArtistListFragment extends ItemListFragment {

    /**
     * Assigned in onAttach, so it is null until the fragment is attached; it is protected so
     * subclasses can use it.
     */
    protected KkboxManager kkboxManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        kkboxManager = KkboxManager.getInstance();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxViewModel.class;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int requestId, int count) {
        // The base class's requestId becomes the task's offset and count becomes its limit;
        // loadArtists later receives them in the order (limit, offset).
        return new ArtistLoadTask(requestId, count);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent; the cast on the next line assumes the layout's root view is a
        // TextView.
        View root = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) root).setText(getEmptyTextResId());
        return root;
    }

    @Override
    protected void onItemClick3(AdapterView<?> list, View view, int position, long id, ListItem2 item) {
        // Rows without data are ignored; every row built by buildItems carries its Artist as data,
        // which is what gets broadcast.
        if(item != null && item.getData() != null) {
            Artist artist = (Artist) item.getData();
            Intent launch = new Intent();
            launch.setAction("com.solrovia.playfi.kkbox.launch_artist_contents_fragment");
            launch.putExtra("com.solrovia.playfi.kkbox.extras.artist", artist);
            getBroadcastManager().sendBroadcast(launch);
        }
    }

    @Override
    protected void handleBroadcast(Intent receivedIntent) {
        // The received intent is reused: only its action is replaced with the load-failed action,
        // so all its extras travel on unchanged.
        receivedIntent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(receivedIntent);
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        List<ListItem2> items = new ArrayList<>();

        if(result != null) {
            ArtistDataSet artistDataSet = (ArtistDataSet) result;
            Artist[] artists = artistDataSet.getArtists();

            // A null result, a null artist array or an empty one all give back an empty list.
            if ((artists != null ? artists.length : 0) > 0) {
                for (Artist artist : artists) {
                    String id = artist.getId();
                    String name = artist.getName();
                    // The SMALL image URL is kept as the row's tag, and the Artist itself is kept
                    // as the row's data for onItemClick3.
                    String imageUrl = ImageUtility.getImageUrl(artist.getImages(), ImageSize.SMALL);
                    Logger.debug(logTag, " Artist id = " + id + " \t ArtistImageURl = " + imageUrl);
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
                    item.setTitle((CharSequence) name);
                    item.setTag(imageUrl);
                    item.setData(artist);
                    items.add(item);
                }
            }
        }

        return items;
    }

    private ArtistDataSet getArtistDataSet2() {
        return ((KKBoxViewModel)viewModel).artists;
    }

    private void setArtistDataSet(ArtistDataSet artists) {
        ((KKBoxViewModel)viewModel).artists = artists;
    }

    /**
     * Appends the new page to the stored artists and takes paging and summary from the newest
     * page, so 20 stored plus 20 new gives 40 artists with the second page's offset. With nothing
     * stored yet, the new set is stored as is. ArrayUtils.addAll copies the other array when one
     * side is null.
     */
    private void mergeResults(ArtistDataSet newArtistDataSet) {
        if(getArtistDataSet2() != null) {
            ArtistDataSet mergedDataSet = new ArtistDataSet();
            Artist[] mergedAlbums = org.apache.commons.lang3.ArrayUtils.addAll(getArtistDataSet2().getArtists(), newArtistDataSet.getArtists());
            mergedDataSet.setArtists(mergedAlbums);
            mergedDataSet.setPaging(newArtistDataSet.getPaging());
            mergedDataSet.setSummary(newArtistDataSet.getSummary());
            setArtistDataSet(mergedDataSet);
        } else {
            setArtistDataSet(newArtistDataSet);
        }
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Besides giving a count, this merges the page into the view model, so a page handled
        // twice would append the same artists again. The value returned is the size of the new
        // page only, not the merged total. A missing ResultSet extra returns 0 and stores nothing.
        Serializable serializable = intent.getSerializableExtra("ResultSet");
        ArtistDataSet artistDataSet = null;
        if(serializable == null) return 0;
        artistDataSet = (ArtistDataSet) serializable;
        mergeResults(artistDataSet);
        Artist[] artists = artistDataSet.getArtists();
        return (artists != null) ? artists.length : 0;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected boolean shouldShowFooter() {
        return true;
    }

    /**
     * Nothing is written to the bundle, because loaded artists live in KKBoxViewModel and come
     * back through getSavedResult instead.
     */
    @Override
    protected void saveResults(Bundle outState, String prefix) {
    }

    @Override
    protected Object getSavedResult() {
        return getArtistDataSet2();
    }

    /**
     * Counterpart of saveResults, left empty for the same reason.
     */
    @Override
    protected void restoreResults(Bundle inState, String prefix) {
    }

    /**
     * Runs on the task's background thread with the page size and the offset; a KKBoxException
     * thrown here becomes an error broadcast.
     */
    protected abstract ArtistDataSet loadArtists(int count, int requestId) throws KKBoxException;

    /**
     * String resource that createEmptyView puts into the empty-state TextView.
     */
    protected abstract int getEmptyTextResId();

    /**
     * An asynchronous task to load a list of artists.
     */
    private class ArtistLoadTask extends PriorityTask<Void, Void, KkboxErrorCode> {

        /**
         * Written in doInBackground and read in onPostExecute; on failure result stays null and
         * error holds the exception's Error.
         */
        private ArtistDataSet result;
        private Error error;
        private int offset;
        private final int limit;

        public ArtistLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected KkboxErrorCode doInBackground(Void... params) {
            // Stays success unless loadArtists throws, in which case the exception's error enum
            // and Error object are kept for the error broadcast.
            KkboxErrorCode statusCode = KkboxErrorCode.PLAYFI_KKBOX_SUCCESS;
            try {
                result = loadArtists(limit, offset);
            } catch (KKBoxException e) {
                statusCode = e.getErrorEnum();
                error = e.getError();
            }
            return  statusCode;
        }

        @Override
        protected void onPostExecute(KkboxErrorCode statusCode) {

            if (statusCode == KkboxErrorCode.PLAYFI_KKBOX_SUCCESS) {
                Intent intent = new Intent();
                // The page goes out under the base class's second action name, in the same
                // ResultSet extra that getResultCode reads.
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", result);
                int responseSongCount = result.getArtists() != null ? result.getArtists().length : 0;

                // Flags the last page when the page is empty, the total is zero, or this page
                // reaches the total: 20 artists at offset 40 with a total of 60 gives 20 + 40 >=
                // 60, so true.
                boolean isNoMoreData = (responseSongCount == 0 || result.getSummary().getTotal() == 0 || (responseSongCount + result.getPaging().getOffset() >= result.getSummary().getTotal()));
                intent.putExtra("NoMoreData", isNoMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent errorIntent = new Intent();
                // Failures go out under the first action name and carry both the error code and
                // the Error object.
                errorIntent.setAction(getFirstActionName());

                errorIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", statusCode);
                errorIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
                getBroadcastManager().sendBroadcast(errorIntent);
            }


        }
    }
}
