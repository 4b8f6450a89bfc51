package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.browsedata.MediaBrowseData;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract fragment for displaying all of a Qobuz session's artists.
 *
 * Subclasses should implement the abstract method {@link #loadPage(int, int)} to perform the correct request to Qobuz.
 */
public abstract class QobuzArtistListBase extends QobuzMenuListBase {

    /**
     * A {@link QobuzService} instance for the current session. This will be populated once
     * {@link #onAttach(Context)} is called.
     */
    protected QobuzService session;

    /**
     * Reads the artist set kept in the MediaBrowseData view model. getArtistDataSet reads the same
     * field.
     */
    @Override
    protected Object getSavedResult() {
        return ((MediaBrowseData) viewModel).artistDataSet;
    }

    /**
     * Retrieves a saved {@link ArtistDataSet}. In cases where the fragment is still
     * loading data, the result may be partial.
     *
     * @return the most recent {@link ArtistDataSet} retrieved by this fragment instance
     */
    protected ArtistDataSet getArtistDataSet() {
        return ((MediaBrowseData) viewModel).artistDataSet;
    }

    /**
     * This must stay MediaBrowseData, because every data-set accessor in this class casts
     * viewModel to that type.
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return MediaBrowseData.class;
    }

    /**
     * The incoming intent is rebroadcast under the load-failure action with its extras left as
     * they are.
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        intent.setAction("com.solrovia.playfi.qobuz.load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Only Artist data opens artist contents. The favorite-artist flag is sent along with the
     * artist.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        if (item.getData() instanceof Artist) {
            Artist selectedArtist = (Artist) item.getData();
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("com.solrovia.playfi.qobuz.extra.artist", selectedArtist);
            broadcastIntent.putExtra("com.solrovia.playfi.qobuz.extra.is_favorite_artist", isFavoriteArtist());
            broadcastIntent.setAction("com.solrovia.playfi.qobuz.artist_contents_fragment");

            getBroadcastManager().sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Store the session of the QobuzService.
        session = QobuzService.getInstance();
    }

    /**
     * nextPage is used as the task's offset for loadPage.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int limit, int nextPage) {
        return new ArtistPageTask(limit, nextPage);
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;

    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Any data set that is not an ArtistDataSet throws IllegalStateException. Null or empty items
     * yield an empty list.
     */
    @Override
    protected List<ListItem2> buildItems(Object dataSet) {
        if(!(dataSet instanceof ArtistDataSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than ArtistDataSet");
        }

        List<ListItem2> listItems = new ArrayList<>();
        ArtistDataSet artistData = (ArtistDataSet) dataSet;
        Artist[] artists = artistData.getItems();
        int length = (artists != null) ? artists.length : 0;
        if(length > 0) {
            for (Artist artist : artists) {
                final String title = artist.getArtistName();
                final String artUrl = artist.getAlbumArtURI();

                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                item.setTitle((CharSequence) title);
                // The default artist drawable id is passed through setSortOrder.
                item.setSortOrder(R.drawable.qobuz_alrtist_art_default);
                // The count is passed twice: once to choose the plural form and once to be
                // formatted into the text. For example, 1 picks the singular form and 12 the
                // plural.
                String label = getResources().getQuantityString(R.plurals.Albums, artist.getAlbumsCount(),
                        artist.getAlbumsCount());
                item.setLabel(label);
                item.setTag(artUrl);
                // The item menu id goes through setGravity, as in the album list.
                item.setGravity(getItemMenuId());
                item.setData(artist);
                listItems.add(item);
            }
        }
        return listItems;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyMessageTextView = (TextView) emptyView;
        emptyMessageTextView.setText(getEmptyMessageId());
        return emptyView;
    }

    /**
     * Nothing is written to or read from the Bundle, so loaded pages live only in the view model.
     */
    @Override
    protected void restoreResults(Bundle savedState, String prefix) {
        // No-op because nothing was stored in the savedState.
    }

    @Override
    protected void saveResults(Bundle saveState, String prefix) {
        // No-op because nothing is to be store in the savedState.
    }

    /**
     * Stores the given {@link ArtistDataSet} for this fragment instance.
     * @param artistDataSet the {@link ArtistDataSet} to store
     */
    public void setArtistDataSet(ArtistDataSet artistDataSet) {
        ((MediaBrowseData) viewModel).artistDataSet = artistDataSet;
    }

    /**
     * Returns the size of the newly delivered page, not the merged total. For example, 20 stored
     * items plus a page of 15 stores 35 items and returns 15. A non-ArtistDataSet result or null
     * items returns 0 and leaves the stored set unchanged.
     */
    @Override
    protected int getResultCode(Intent intent) {

        if(intent.getSerializableExtra("ResultSet") instanceof ArtistDataSet) {
            ArtistDataSet dataSet = (ArtistDataSet) intent.getSerializableExtra("ResultSet");
            // Return the size of the result set if != null or 0 if result is empty
            if(dataSet.getItems() == null) {
                return 0;
            } else {
                if (getArtistDataSet() != null && dataSet.getItems() != null) {
                    ArtistDataSet updatedSet = new ArtistDataSet();
                    // Append the new page to the items loaded so far
                    Artist[] mergedItems = (Artist[]) org.apache.commons.lang3.ArrayUtils.addAll(getArtistDataSet().getItems(), dataSet.getItems());
                    updatedSet.setItems(mergedItems);
                    // Offset, limit and total are all copied from the newest page.
                    updatedSet.setOffset(dataSet.getOffset());
                    updatedSet.setLimit(dataSet.getLimit());
                    updatedSet.setTotal(dataSet.getTotal());
                    setArtistDataSet(updatedSet);
                } else {
                    // With nothing stored yet, the delivered page becomes the stored set.
                    setArtistDataSet(dataSet);
                }
                return dataSet.getItems().length;
            }
        }
        return 0;
    }

    /**
     * Get the string resource for the visible empty message emitted when there is no data to show
     * in the QobuzArtistPage.
     *
     * @return An integer for a {@link R.string} resource
     */
    protected int getEmptyMessageId() {
        return R.string.No_Content_Message;
    }

    /**
     * Gets the resource id of the menu to be associated with new list items added to the adapter. By
     * default, a new {@link R.menu#qobuz_artist_menu} menu will be associated
     * with all new items.
     *
     * @return an int corresponding to a menu resource to be inflated and associated with all new items.
     */
    protected int getItemMenuId() {
        return R.menu.qobuz_artist_menu;
    }

    /**
     * Simple interface for setting up a way for the fragment to load paged content from Qobuz.
     *
     * @param limit          the number of items per page
     * @param offset         the next paging offset
     * @return               an {@link ArtistDataSet} representing the intended page
     * @throws QobuzException when the request fails
     */
    protected abstract ArtistDataSet loadPage(int limit, int offset) throws QobuzException;

    /**
     * Default task for getting artists
     */
    private class ArtistPageTask extends PriorityTask<Void, Void, QobuzError> {

        private ArtistDataSet artists;
        private com.solrovia.playfi.sdk.qobuz.models.Error error;
        private int limit;
        private final int offset;

        public ArtistPageTask(int limit, int offset) {
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * A QobuzException is converted into its error enum and detail, so deliverResult only
         * needs to branch on the return value.
         */
        @Override
        protected QobuzError doInBackground(Void... dataObject) {
            QobuzError currentError = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            try {
                artists = loadPage(limit, offset);
            } catch (QobuzException e) {
                e.printStackTrace();
                currentError = e.getErrorEnum();
                error = e.getError();
            }

            return currentError;
        }

        @Override
        protected void onPostExecute(QobuzError result) {
            if (result == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getSecondActionName());
                broadcastIntent.putExtra("ResultSet", artists);
                int numItems = 0;
                if(artists.getItems() != null) {
                    numItems = artists.getItems().length;
                }
                // Offset plus page size reaching the total sets noMoreData.
                // For example, offset 20 with 15 items and a total of 35 gives true. An empty page
                // at a nonzero offset does not set it.
                boolean noMoreData = numItems + artists.getOffset() >= artists.getTotal();
                broadcastIntent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(broadcastIntent);
            } else {
                // The failure broadcast carries both the error detail and the error enum.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getFirstActionName());
                broadcastIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code", error);
                broadcastIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", result);
                getBroadcastManager().sendBroadcast(broadcastIntent);
            }
        }
    }
}
