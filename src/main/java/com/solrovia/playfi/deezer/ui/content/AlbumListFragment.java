/*
 * Shows one paged list of albums whose source a subclass supplies through fetchAlbums.
 * createBackgroundTask starts an AlbumLoadTask for each page, and that task reports its outcome by
 * local broadcast: either the page under the ResultSet extra with a NoMoreData flag, or an error
 * enum. getResultCode merges each received page into the albums field of the shared
 * DeezerResultsViewModel, which getSavedResult hands back. buildItems turns a data set into list
 * rows that keep the Album as their data, and tapping a row broadcasts that album's details.
 */
package com.solrovia.playfi.deezer.ui.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.Album;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for paged lists of Deezer albums. Implementing classes must implement the abstract methods and are
 * responsible for loading the albums via {@link #fetchAlbums(int)}.
 */

public abstract class AlbumListFragment extends DeezerContextMenuFragment {

    /**
     * Handles one load per page index: the worker step fetches the page and turns any
     * DeezerException into its error enum, and the completion step turns that enum into either a
     * success or a failure broadcast.
     */
    private class AlbumLoadTask extends PriorityTask<Void, Void, DeezerError> {

        /**
         * Written by doInBackground and read by onPostExecute, so the fetched page passes between
         * the two steps through this field.
         */
        private AlbumDataSet dataSet;
        private int pageIndex;

        public AlbumLoadTask(int pageIndex) {
            super();
            this.pageIndex = pageIndex;
        }

        /**
         * Starts from the success value so that only a thrown DeezerException changes the result;
         * the returned enum alone decides which branch onPostExecute takes.
         */
        @Override
        protected DeezerError doInBackground(Void... params) {
            DeezerError resultCode = DeezerError.PLAYFI_DEEZER_SUCCESS;
            try {
                // dataSet stays null on failure, and it is only read on the success path in
                // onPostExecute.
                dataSet = fetchAlbums(pageIndex);
            } catch (DeezerException e) {
                e.printStackTrace();
                resultCode = e.getErrorEnum();
            }
            return resultCode;
        }

        /**
         * Success uses the action from getSecondActionName and failure the one from
         * getFirstActionName, both resolved by the base class; the failure intent carries the
         * DeezerError under the error_code_enum extra.
         */
        @Override
        protected void onPostExecute(DeezerError result) {
            if (result == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                Intent successIntent = new Intent();
                successIntent.setAction(getSecondActionName());
                successIntent.putExtra("ResultSet", dataSet);
                List<Album> albums = dataSet.getAlbums();
                // A null album list counts as an empty page, which makes NoMoreData true.
                int albumCount = albums != null ? albums.size() : 0;
                // The last page is reached when the page is empty, the total is 0, or offset plus
                // page size reaches the total. For example, offset 20 with 15 albums and total 35
                // gives 35 == 35, so NoMoreData is true.
                successIntent.putExtra("NoMoreData", albumCount == 0 || dataSet.getTotal() == 0 || (albumCount + dataSet.getOffset() >= dataSet.getTotal()));
                getBroadcastManager().sendBroadcast(successIntent);
            } else {
                Intent failureIntent = new Intent();
                failureIntent.setAction(getFirstActionName());
                failureIntent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", result);
                getBroadcastManager().sendBroadcast(failureIntent);
            }
        }
    }

    /**
     * Read from the fragment arguments in onCreate and used by buildItems as the row subtitle for
     * albums that carry no artist; stays null when no arguments were given.
     */
    protected String artistName;

    /** {@link DeezerFacade} instance, obtained when the fragment is attached */
    protected DeezerFacade deezerManager;

    /**
     * Returns the pages merged so far by getResultCode, or null before any page has arrived.
     */
    @Override
    protected Object getSavedResult() {
        // The cast holds because getViewModelClass names DeezerResultsViewModel.
        return ((DeezerResultsViewModel)viewModel).albums;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return DeezerResultsViewModel.class;
    }

    /**
     * Only rows whose data is an Album react; rows without data, or with any other data type, are
     * ignored.
     */
    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem2 listItem) {
        if (listItem != null && listItem.getData() != null) {
            Object object = listItem.getData();
            if (object instanceof Album) {
                Album album = (Album) object;
                Bundle args = new Bundle();
                args.putBoolean("com.solrovia.playfi.extra.is_favorited_album", isAlbumFavorite());
                args.putLong("com.solrovia.playfi.deezer.extra.album_id", album.getAlbumId());
                args.putString("com.solrovia.playfi.deezer.extra.album_name", album.getAlbumTitle());
                args.putString("com.solrovia.playfi.deezer.extra.album_image_url", album.getAlbumCover());
                args.putString("com.solrovia.playfi.deezer.extra.album_background_image_url", album.getCoverBig());
                // Falls back to an empty string, not to the artistName field, when the album has
                // no artist object.
                args.putString("com.solrovia.playfi.deezer.extra.artist_name", album.getAlbumsArtist() != null ? album.getAlbumsArtist().getArtistName() : "");

                Intent intent = new Intent();
                intent.putExtras(args);
                // The fragment does not open the album screen itself; it only broadcasts the album
                // details under this action.
                intent.setAction("com.solrovia.playfi.deezer.album_contents_fragment");
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * The limit argument is not passed on, so fetchAlbums gets only the page index and the page
     * size rests with the subclass.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int pageIndex, int limit) {
        return new AlbumLoadTask(pageIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            artistName = getArguments().getString("com.solrovia.playfi.deezer.extra.artist_name");
        }
    }

    /**
     * Changes the action on the received intent object itself to the load-failure action and sends
     * it again with all of its extras.
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        deezerManager = DeezerFacade.getInstance();
    }

    /**
     * Fetches a list of Deezer albums.
     *
     * @param pageIndex The page index to be loaded
     * @return List of Deezer albums
     * @throws DeezerException if the list cannot be fetched
     * */
    protected abstract AlbumDataSet fetchAlbums(int pageIndex) throws DeezerException;

    /**
     * Returns the menu resource ID for the context menu associated with the album item.
     *
     * @return Menu resource ID
     * */
    protected abstract int getContextMenuResId();

    /**
     * Returns the resource ID for the empty message shown in the list view. Subclasses can override this to provide unique error messages for display purposes.
     *
     * @return The resource ID for the empty message
     * */
    protected int getEmptyMessageResId() {
        return com.philips.playfi.R.string.No_Albums_Found;
    }

    /**
     * Turns one AlbumDataSet into rows in the order of its album list, skipping null entries; a
     * null or empty album list gives an empty list.
     */
    @Override
    protected ArrayList<ListItem2> buildItems(Object object) {
        if (!(object instanceof AlbumDataSet)) {
            // Any other argument type stops with IllegalStateException rather than showing an
            // empty list.
            throw new IllegalStateException("getListDataSet invoked with a type other than AlbumDataSet");
        }
        AlbumDataSet data = (AlbumDataSet) object;
        ArrayList<ListItem2> itemHolder = new ArrayList<>();
        List<Album> albums = data.getAlbums();
        int size = albums != null ? albums.size() : 0;

        if (size > 0) {
            for (Album album : albums) {
                if (album != null) {
                    String albumName = album.getAlbumTitle();
                    String albumImage = album.getThumbnailUrl();
                    // Prefers the album's own artist name and uses the fragment's artistName only
                    // when the album has no artist object.
                    String albumArtistName = album.getAlbumsArtist() == null ? artistName : album.getAlbumsArtist().getArtistName();
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    listItem.setTitle((CharSequence) albumName);
                    listItem.setLabel(albumArtistName);
                    listItem.setTag(albumImage);
                    // The subclass's context menu resource ID is stored on the row through
                    // setGravity.
                    listItem.setGravity(getContextMenuResId());
                    // Keeping the Album as row data is what lets onItemClick3 read it back.
                    listItem.setData(album);

                    itemHolder.add(listItem);
                }
            }
        }

        return itemHolder;
    }

    /**
     * The inflated root is cast to TextView, so generic_emptyview_text must have a TextView as its
     * root.
     */
    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        View emptyView = inflater.inflate(com.philips.playfi.R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyMessageResId());
        return emptyView;
    }

    /**
     * Merges one received page into the view model and returns how many albums that page held, not
     * the running total. For example, with 20 albums already stored and a page of 15 arriving, the
     * stored list grows to 35 and 15 is returned. An intent without an AlbumDataSet under
     * ResultSet gives 0 and leaves the view model unchanged.
     */
    @Override
    protected int getResultCode(final Intent intent) {
        int resultCode = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof AlbumDataSet) {
            AlbumDataSet result = (AlbumDataSet) intent.getSerializableExtra("ResultSet");
            DeezerResultsViewModel results = (DeezerResultsViewModel) viewModel;
            if (results.albums != null) {
                // The new data set takes checksum, limit, offset and total from the latest page
                // but holds the accumulated album list, so the stored paging fields always
                // describe the newest page.
                AlbumDataSet append = new AlbumDataSet();
                append.setChecksum(result.getChecksum());
                append.setLimit(result.getLimit());
                append.setOffset(result.getOffset());
                append.setTotal(result.getTotal());
                if (result.getAlbums() != null) {
                    results.albums.getAlbums().addAll(result.getAlbums());
                }
                append.setAlbums(results.albums.getAlbums());
                results.albums = append;
            } else {
                // The first page is stored as received.
                results.albums = result;
            }
            resultCode = result.getAlbums() != null ? result.getAlbums().size() : 0;
        }
        return resultCode;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Save and restore do nothing with the Bundle; loaded pages are kept in the view model fields
     * instead.
     */
    @Override
    protected void restoreResults(final Bundle savedInstanceState, final String key) {

    }

    @Override
    protected void saveResults(final Bundle outState, final String key) {

    }

    @Override
    protected int getDefaultLimit() {
        // Default page size of 20, which createBackgroundTask does not forward to fetchAlbums.
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return com.philips.playfi.R.style.Theme_Deezer;
    }
}
