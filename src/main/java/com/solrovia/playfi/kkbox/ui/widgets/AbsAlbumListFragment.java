/*
 * Base for KKBOX album lists that load one page at a time. For each page, createBackgroundTask
 * starts an AlbumLoaderTask, which calls the subclass's loadAlbums off the main thread and
 * broadcasts either the AlbumDataSet with a NoMoreData flag or an error code. getResultCode takes
 * that broadcast result, drops albums without territory data, appends the rest to the set kept in
 * the shared KKBoxViewModel and returns the page size. buildItems turns the accumulated albums
 * into rows, and a tap broadcasts a request to open the album's contents.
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
import com.solrovia.playfi.sdk.kkbox.models.Album;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAlbumListFragment extends ItemListFragment 

{

    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected KkboxManager kkboxManager;



    /**
     * Only TYPE_ARTIST_ALBUMS changes the row layout in buildItems; the other two values both give
     * plain art-and-text rows.
     */
    public enum AlbumListType {
        TYPE_ARTIST_ALBUMS,
        TYPE_COLLECTED_ALBUMS,
        TYPE_ALBUMS
    }

    /**
     * Runs on the AlbumLoaderTask background thread; a thrown KKBoxException becomes the failure
     * broadcast instead of a result.
     */
    protected abstract AlbumDataSet loadAlbums(int count, int index) throws KKBoxException;


    /**
     * String resource that createEmptyView puts into the empty-list text.
     */
    protected abstract int getEmptyMessageResId();



    protected AlbumListType getAlbumType() {
        return AlbumListType.TYPE_ALBUMS;
    }


    @Override
    protected Object getSavedResult() {
        // Hands back the accumulated set from the view model, which getResultCode grows page by
        // page.
        return getAlbumResultSet();
    }

    protected AlbumDataSet getAlbumResultSet() {
        return ((KKBoxViewModel) viewModel).albums;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxViewModel.class;
    }


    /**
     * Creates the empty {@link View} (using the given inflater)
     * that will be shown when the list is empty.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout root is cast straight to TextView, so generic_emptyview_text must have a
        // TextView as its root.
        final View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView text = (TextView) v;
        final int id = getEmptyMessageResId();
        text.setText(id);
        return v;
    }


    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int count, int index) {
        return new AlbumLoaderTask(count, index);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Every list built on this class uses the KkboxManager singleton for its loads.
        kkboxManager = KkboxManager.getInstance();
    }


    @Override
    protected void handleBroadcast(Intent intent) {
        // Re-labels the incoming intent as a generic load failure and re-sends it with its extras
        // intact.
        intent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(intent);
    }

    protected void setAlbumResultSet(AlbumDataSet albumResultSet) {
        ((KKBoxViewModel) viewModel).albums = albumResultSet;
    }

    @Override
    protected List<ListItem2> buildItems(Object results) {
        final ArrayList<ListItem2> items = new ArrayList<>();
        // A null result yields an empty list, as does a set whose album array is null or empty.
        if (results != null) {
            Album[] albums = ((AlbumDataSet) results).getAlbums();
            int albumCount = (albums != null) ? albums.length : 0;

            if (albumCount > 0) {

                for (Album album : albums) {
                    String albumId = album.getId();
                    String albumName = album.getName();
                    String artistName = album.getArtist().getName();
                    String albumImageURl = ImageUtility.getImageUrl(album.getImages(), ImageSize.SMALL);
                    Logger.debug(getLogTag(), " Album id = " + albumId + " \t AlbumImageURl = " + albumImageURl);

                    ListItem2 item;
                    // Artist album rows carry a second line with the artist name; for example,
                    // with TYPE_ALBUMS the row shows only the art and the album name.
                    if (getAlbumType() == AlbumListType.TYPE_ARTIST_ALBUMS) {
                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
                        item.setLabel(artistName);
                    } else {
                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
                    }

                    item.setTitle(albumName);
                    // The tag carries the small image URL for the row's art, and the data keeps
                    // the Album for onItemClick3.
                    item.setTag(albumImageURl);
                    item.setData(album);
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int index, long id, ListItem2 item) {
        final Album album = (Album) item.getData();
        Intent intent = new Intent();

        intent.setAction("com.solrovia.playfi.kkbox.album_contents_fragment");
        // The receiver of this action gets the same Album object that was shown in the row.
        intent.putExtra("com.solrovia.playfi.kkbox.extra.album", album);

        getBroadcastManager().sendBroadcast(intent);
    }



    @Override
    protected int getResultCode(Intent intent) {
        // Without a ResultSet extra, the method returns 0 and leaves the stored albums untouched.
        AlbumDataSet dataSet = (AlbumDataSet) intent.getSerializableExtra("ResultSet");
        if (dataSet == null) {
            return 0;
        }

        Album[] items = dataSet.getAlbums();
        int count = 0;
        if (items != null && items.length > 0) {
            // Albums with null territories are removed in place. For [A(null), B, C(null)]:
            // removing A gives [B, C] and i steps back to 0, B is kept, C is removed, leaving [B].
            for (int i = 0; i < items.length; i++) {
                if (items[i].getAvailableTerritories() == null) {
                    items = (Album[]) ArrayUtils.remove(items, i);
                    // the next album has moved into this slot
                    i--;
                }
            }
            dataSet.setAlbums(items);
        }

        // A later page is appended: with 20 albums stored and 18 new ones kept, the view model
        // holds a fresh set of 38 that carries the newest page's paging and summary.
        if (getAlbumResultSet() != null) {
            AlbumDataSet albumDataSet = new AlbumDataSet();
            Album[] albums = (Album[]) ArrayUtils.addAll((getAlbumResultSet().getAlbums()),
                    (dataSet.getAlbums()));
            albumDataSet.setAlbums(albums);
            albumDataSet.setPaging(dataSet.getPaging());
            albumDataSet.setSummary(dataSet.getSummary());
            setAlbumResultSet(albumDataSet);
        } else {
            setAlbumResultSet(dataSet);
        }
        // Returns the size of this filtered page rather than the merged total, so 18 in the
        // example above.
        items = dataSet.getAlbums();
        if (items != null) {
            count = items.length;
        }

        return count;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Nothing is written to or read from the Bundle; results live only in the view model.
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {

    }

    @Override
    protected void saveResults(Bundle outState, String key) {

    }


    @Override
    protected int getDefaultLimit() {
        // Twenty albums are requested per page.
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }


    /**
     * Runs once per page request. The result or error is captured in doInBackground and broadcast
     * from onPostExecute using the subclass's success and failure action names.
     */
    private class AlbumLoaderTask extends PriorityTask<Void, Void, KkboxErrorCode> {
        private final int index;
        private int count;
        private AlbumDataSet result;
        private com.solrovia.playfi.sdk.kkbox.models.Error error;

        public AlbumLoaderTask(int count, int index) {
            this.count = count;
            this.index = index;
        }

        @Override
        protected KkboxErrorCode doInBackground(Void... voids) {
            KkboxErrorCode success = KkboxErrorCode.PLAYFI_KKBOX_SUCCESS;
            try {
                // Any KKBoxException is converted into its error enum and Error object, so
                // onPostExecute can choose the failure branch.
                result = loadAlbums(index, count);
            } catch (KKBoxException e) {
                success = e.getErrorEnum();
                error = e.getError();
            }
            return success;
        }

        @Override
        protected void onPostExecute(KkboxErrorCode success) {
            if (success == KkboxErrorCode.PLAYFI_KKBOX_SUCCESS) {
                Intent successIntent = new Intent();
                successIntent.setAction(getSecondActionName());
                successIntent.putExtra("ResultSet", result);
                boolean noMoreData = false;
                // A null result or null album array counts as size 0.
                int size = result != null && result.getAlbums() != null ? result.getAlbums().length : 0;
                // Paging ends on an empty page, on reaching the total, or when there is no next
                // link. For example, 20 loaded at offset 40 with a total of 60 gives 60 >= 60, so
                // NoMoreData is true.
                if (size == 0 //if we were not able to load more then set no more data
                        || result.getSummary() != null && result.getPaging() != null && size + result.getPaging().getOffset() >= result.getSummary().getTotal() //if what was load plus what is offset reaches total then no more data
                        || (result.getPaging() != null && result.getPaging().getNext() == null)) {
                    noMoreData = true;
                }
                successIntent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(successIntent);
            } else {
                Intent failedIntent = new Intent();
                failedIntent.setAction(getFirstActionName());
                // The failure broadcast carries both the error enum and the raw Error for the
                // receiver to report.
                failedIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", success);
                failedIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
                getBroadcastManager().sendBroadcast(failedIntent);
            }
        }
    }
}
