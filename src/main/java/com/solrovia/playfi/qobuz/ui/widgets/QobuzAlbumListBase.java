package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.browsedata.MediaBrowseData;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstract fragment for displaying all of a Qobuz session's albums.
 * <p>Subclasses should implement the abstract method {@link QobuzAlbumListBase#loadPage(int, int)} to perform
 * the correct Qobuz request for the desired paging parameters.</p>
 */
public abstract class QobuzAlbumListBase extends QobuzMenuListBase {

    /**
     * A {@link QobuzService} instance for the current session. This will be populated once
     * {@link #onAttach(Context)} is called.
     */
    protected QobuzService session;

    /**
     * Reads the album set kept in the MediaBrowseData view model. The cast relies on
     * getViewModelClass returning MediaBrowseData, and getAlbumDataSet2 reads the same field.
     */
    @Override
    protected Object getSavedResult() {
        return ((MediaBrowseData) viewModel).albumDataSet;
    }

    /**
     * Retrieves a saved {@link AlbumDataSet}. In cases where the fragment is still
     * loading data, the result may be partial.
     *
     * @return the most recent {@link AlbumDataSet} retrieved by this fragment instance
     */
    protected AlbumDataSet getAlbumDataSet() {
        return ((MediaBrowseData) viewModel).albumDataSet;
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
     * The incoming intent is reused and rebroadcast under the load-failure action, so whatever
     * extras it already carries are passed on unchanged.
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        intent.setAction("com.solrovia.playfi.qobuz.load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Only items whose data is an Album open album contents, and any other item data is ignored.
     * The favorite flag is sent along with the album.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        Object data = item.getData();
        if (data instanceof Album) {
            Album selectedAlbum = (Album) data;
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("com.solrovia.playfi.qobuz.extra.album", selectedAlbum);
            broadcastIntent.putExtra("com.solrovia.playfi.qobuz.extra.is_favorite_album", isFavoriteAlbum());
            broadcastIntent.setAction("com.solrovia.playfi.qobuz.album_contents_fragment");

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
     * nextPage becomes the task's offset, which is handed to loadPage as its offset argument.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int limit, int nextPage) {
        return new AlbumPageTask(limit, nextPage);
    }

    /**
     * This page size is passed as the limit to every page request.
     */
    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    /**
     * -1 means no title resource is supplied.
     */
    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Any data set that is not an AlbumDataSet throws IllegalStateException. An AlbumDataSet with
     * null items yields an empty list rather than failing.
     */
    @Override
    protected List<ListItem2> buildItems(Object dataSet) {
        if(!(dataSet instanceof AlbumDataSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than AlbumDataSet");
        }

        List<ListItem2> listItems = new ArrayList<>();
        AlbumDataSet albumData = (AlbumDataSet) dataSet;
        if(albumData.getItems() != null) {
            for (Album album : albumData.getItems()) {
                final String title = album.getAlbumName();
                final String subtitle = album.getArtistName();
                final String artUrl = album.getAlbumArtURI(Image.ImageSizeEnum.SMALL);

                // Each row keeps the Album itself as its data, and the click and menu handlers
                // read it back by type. The art URL is kept in the tag, and the item menu id goes
                // through setGravity.
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                item.setTitle((CharSequence) title);
                item.setLabel(subtitle);
                item.setTag(artUrl);
                item.setGravity(getItemMenuId());
                item.setData(album);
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
     * Nothing is written to the Bundle, so loaded pages are kept only in the view model.
     */
    @Override
    protected void restoreResults(Bundle savedState, String prefix) {
        // No-op nothing is stored to the savedState.
    }

    @Override
    protected void saveResults(Bundle saveState, String prefix) {
        // No-op nothing is to be store in the savedState.
    }

    /**
     * A negative id, such as the default -1, means no options menu is inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuId = getOptionsMenuId();
        if(menuId >= 0) {
            inflater.inflate(menuId, menu);
        }
    }

    /**
     * Stores the given {@link AlbumDataSet} for this fragment instance.
     * @param albumDataSet the {@link AlbumDataSet} to store
     */
    public void setAlbumDataSet(AlbumDataSet albumDataSet) {
        ((MediaBrowseData) viewModel).albumDataSet = albumDataSet;
    }

    /**
     * Merges a delivered page into the stored set and returns the size of the new page only, not
     * the running total. For example, 20 stored items plus a page of 20 stores 40 items and
     * returns 20. Total, limit and offset are copied from the newest page. A result that is not an
     * AlbumDataSet, or a page with null items, returns 0 and leaves the stored set unchanged.
     */
    @Override
    protected int getResultCode(Intent intent) {
        Serializable result = intent.getSerializableExtra("ResultSet");
        if(result instanceof AlbumDataSet) {
            AlbumDataSet dataSet = (AlbumDataSet) result;
            if(dataSet.getItems() != null) {
                if (getAlbumDataSet() != null && getAlbumDataSet().getItems() != null) {
                    AlbumDataSet updatedSet = new AlbumDataSet();
                    // Append the new page to the items loaded so far
                    Album[] mergedItems = (Album[]) org.apache.commons.lang3.ArrayUtils.addAll(getAlbumDataSet().getItems(), dataSet.getItems());
                    updatedSet.setItems(mergedItems);
                    updatedSet.setTotal(dataSet.getTotal());
                    updatedSet.setLimit(dataSet.getLimit());
                    updatedSet.setOffset(dataSet.getOffset());
                    setAlbumDataSet(updatedSet);
                } else {
                    // When nothing is stored yet, or the stored set has null items, the page
                    // itself becomes the stored set.
                    setAlbumDataSet(dataSet);
                }
                return dataSet.getItems().length;
            }
        }
        return 0;
    }

    /**
     * Simple interface for setting up a way for the fragment to load paged content from Qobuz.
     *
     * @param limit          the number of items per page
     * @param offset         the next paging offset
     * @return               an {@link AlbumDataSet} representing the intended page
     * @throws QobuzException when the request fails
     */
    protected abstract AlbumDataSet loadPage(int limit, int offset) throws QobuzException;

    /**
     * Gets the resource id of the menu to be associated with new list items added to the adapter. By
     * default, a new {@link R.menu#qobuz_album_menu} menu will be associated
     * with all new items. This is an optional method for subclasses, override if a different menu is desired
     *
     * @return an int corresponding to a menu resource to be inflated and associated with all new items.
     */
    protected int getItemMenuId() {
        return R.menu.qobuz_album_menu;
    }

    /**
     * Optionally implemented if a fragment-level options menu is desired in this activity. Default
     * is no options menu (-1)
     *
     * @return an int id for a menu resource of the fragment-level options menu in this activity.
     */
    protected int getOptionsMenuId() {
        return -1;
    }

    /**
     * Get the string resource for the visible empty message emitted when there is no data to show
     * in the QobuzAlbumPage.
     *
     * @return An integer for a {@link R.string} resource
     */
    protected int getEmptyMessageId() {
        return R.string.No_Content_Message;
    }

    /**
     * Default task for getting albums
     */
    private class AlbumPageTask extends PriorityTask<Void, Void, QobuzError> {

        private AlbumDataSet albums;
        private com.solrovia.playfi.sdk.qobuz.models.Error error;
        private int limit;
        private final int offset;

        AlbumPageTask(int limit, int offset) {
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * A QobuzException is turned into its error enum and error detail here instead of
         * propagating. deliverResult then branches on the returned value.
         */
        @Override
        protected QobuzError doInBackground(Void... dataObject) {
            QobuzError currentError = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            try {
                albums = loadPage(limit, offset);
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
                broadcastIntent.putExtra("ResultSet", albums);
                boolean noMoreData = false;
                if(albums != null) {
                    int items = albums.getItems() != null ? albums.getItems().length : 0;
                    // Paging ends when the page is empty, the total is zero, or offset plus page
                    // size reaches the total. For example, offset 40 with 20 items against a total
                    // of 60 gives 60 == 60, so noMoreData is true. A null result set leaves it
                    // false.
                    if(items == 0 || albums.getTotal() == 0 || (items + albums.getOffset()) >= albums.getTotal()) {
                        noMoreData = true;
                    }
                }
                broadcastIntent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(broadcastIntent);
            } else {
                // The failure broadcast carries both the detailed error object from the exception
                // and the error enum.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(getFirstActionName());
                broadcastIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code", error);
                broadcastIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", result);
                getBroadcastManager().sendBroadcast(broadcastIntent);
            }
        }
    }
}
