/*
 * Shows a paged list of Tidal albums whose pages come from the subclass's loadAlbums.
 * createBackgroundTask builds an AlbumLoaderTask that calls loadAlbums for one offset and limit.
 * The task then broadcasts the page with a "NoMoreData" flag under getSecondActionName(), or the
 * error code and detail under getFirstActionName(). getResultCode reads that "ResultSet" extra and
 * appends the page to the album set kept in TidalResultsViewModel, which getSavedResult,
 * isSessionActive and setResultSet all share. buildItems turns an album set into context-menu rows
 * carrying AlbumItemData, and onItemClick3 broadcasts a tapped album's details under the
 * album-contents action.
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

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.results.TidalResultsViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAlbumsFragment extends TidalContextMenuWidget {
    /**
     * Set from the TidalManager singleton in onAttach, so it is null until the fragment is
     * attached.
     */
    protected TidalManager service;

    @Override
    protected Object getSavedResult() {
        // The cast holds because getViewModelClass names TidalResultsViewModel; the result lives
        // in the view model, not in the fragment.
        return ((TidalResultsViewModel) viewModel).albums;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue outValue = new TypedValue();
        // Resolves the theme's ab_main_icon attribute to a drawable resource id, which is then
        // drawn together with the theme's small back arrow as one up indicator.
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, outValue, true);
        int resourceId = outValue.resourceId;
        return AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), resourceId);
    }



    /**
     * Returns the same accumulated album set as getSavedResult; it is null until a first page has
     * been stored, and getResultCode uses that to choose between appending and replacing.
     */
    protected AlbumResultSet isSessionActive(){
        return ((TidalResultsViewModel)viewModel).albums;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return TidalResultsViewModel.class;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getDefaultLimit(){
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent; the cast on the next line requires the layout's root view to
        // be a TextView.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.No_Albums_Found);
        return emptyView;
    }



    /**
     * Nothing is read from or written to the Bundle here or in saveResults; albums are kept only
     * in the view model.
     */
    @Override
    protected void restoreResults(Bundle state, String resultKey) {

    }

    @Override
    protected void saveResults(Bundle state, String resultKey) {

    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        service=TidalManager.getInstance();
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 data) {
        // Rows without data, or whose data is not AlbumItemData, are ignored.
        if (data != null && data.getData() != null) {
            Object itemData = data.getData();
            if (itemData instanceof AlbumItemData) {
                AlbumItemData item = (AlbumItemData) itemData;

                Intent intent = new Intent();
                // The id is converted with Long.valueOf and sent as a Long extra.
                intent.putExtra("com.solrovia.playfi.tidal.extra.album_id", Long.valueOf(item.id));
                intent.putExtra("com.solrovia.playfi.tidal.extra.album_image_url", item.imageUrl);
                intent.putExtra("com.solrovia.playfi.tidal.extra.album_name", item.name);
                intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", item.artistId);
                intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", item.artistImageUrl);
                intent.setAction("com.solrovia.playfi.tidal.album_contents_fragment");
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // The incoming intent is reused with all its extras and re-sent under the load-failure
        // action.
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Subclasses fetch one page for the given offset and limit; a thrown TidalException becomes
     * the failure broadcast of AlbumLoaderTask.
     */
    protected abstract AlbumResultSet loadAlbums(int offset, int limit) throws TidalException;

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit){
        return new AlbumLoaderTask(offset, limit);
    }

    @Override
    protected int getResultCode(Intent data){

        int count = 0;
        // The page comes from the "ResultSet" extra that AlbumLoaderTask.onPostExecute puts on its
        // success intent.
        AlbumResultSet albumResultSet = (AlbumResultSet)data.getSerializableExtra("ResultSet");
        if (isSessionActive() != null) {
            // When albums are already held, a new set is built from the held albums followed by
            // the page, and it takes its offset and total from the newest page. Example: 20 held,
            // page at offset 20 with 20 albums and total 55 gives 40 albums, offset 20, total 55.
            AlbumResultSet albumResults = new AlbumResultSet();
            albumResults.setTotalNumberOfItems(albumResultSet.getTotalNumberOfItems());
            albumResults.setOffset(albumResultSet.getOffset());
            // ArrayUtils.addAll returns a new array, so the held set's array is not modified.
            Album[] combinedData = (Album[]) org.apache.commons.lang3.ArrayUtils.addAll(isSessionActive().getAlbums(), albumResultSet.getAlbums());
            albumResults.setAlbums(combinedData);
            setResultSet(albumResults);
        } else {
            setResultSet(albumResultSet);
        }

        // The returned count is the size of this page only, not of the combined set; a page
        // without an albums array counts as 0.
        Album[] albums = albumResultSet.getAlbums();
        if (albums != null) {
            count = albums.length;
        }
        return count;
    }

    /**
     * An inner class, so it calls this fragment's loadAlbums and broadcast manager and reads its
     * action names.
     */
    private class AlbumLoaderTask extends PriorityTask<Void, Void, TidalErrorCode> {
        private final int offset;
        private final int limit;

        /**
         * Filled by doInBackground and read by onPostExecute; error is set only when a
         * TidalException was caught.
         */
        private AlbumResultSet result;
        private com.solrovia.playfi.sdk.tidal.Error error;

        AlbumLoaderTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode errorCode = TidalErrorCode.SUCCESS;

            try {
                result = loadAlbums(offset, limit);

            } catch (TidalException e) {
                // Only TidalException is caught; its enum selects the failure branch in
                // onPostExecute, and other exceptions are not caught here.
                errorCode = e.getErrorEnum();
                error = e.getError();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {

            if (errorCode == TidalErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", result);
                 Album[] albums = result.getAlbums();
                 int length = albums != null ? albums.length : 0;
                // The end is reached only when page length plus offset reaches the total. An empty
                // page before that still reports more data. Example: offset 40, 20 albums, total
                // 60 gives true.
                intent.putExtra("NoMoreData", length
                        + result.getOffset() >= result.getTotalNumberOfItems());

                getBroadcastManager().sendBroadcast(intent);

            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());

                intent.putExtra("com.solrovia.playfi.tidal.error_code", error);

                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", errorCode);

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Replaces the album set shared with getSavedResult and isSessionActive; getResultCode calls
     * it with either the combined set or the first page.
     */
    public void setResultSet(AlbumResultSet albums) {
        ((TidalResultsViewModel) viewModel).albums = albums;
    }

    @Override
    protected List<ListItem2> buildItems(Object items) {
        // A null argument also fails this check and throws.
        if (!(items instanceof AlbumResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than AlbumResultSet");
        }

        ArrayList<ListItem2> rows = new ArrayList<>();
        Album[] albums = ((AlbumResultSet) items).getAlbums();
        int numberOfAlbums = albums != null ?  albums.length : 0;
        for (int i=0; i < numberOfAlbums; ++i) {
            final Album album = albums[i];
            // Each album must have an artist, since getArtist() is dereferenced here.
            String artistId = String.valueOf(album.getArtist().getId());
            String albumId = String.valueOf(album.getId());
            String albumName = album.getName();
            // The small album cover URL is kept both as the row tag and inside the item data.
            String albumImage = ImageUrlBuilder.buildImageUrl(album.getCover(),
                    ImageUrlBuilder.ImageType.TYPE_ALBUM, ImageUrlBuilder.ImageSize.SIZE_SMALL);


            Logger.debug(logTag, " Album id = "+ albumId + " \t AlbumImageURl = "+ albumImage);
            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            item.setTitle(albumName);
            // The row's context menu resource, tidal_album_list_item_menu, is passed through
            // setGravity.
            item.setGravity(R.menu.tidal_album_list_item_menu);
            item.setLabel(album.getArtistsName());
            item.setTag(albumImage);
            // onItemClick3 reads the id, image URL, name and artist fields back from this object.
            item.setData(new AlbumItemData(albumId, albumName, artistId, album.getArtistName(),
                    album.getArtistsName(), albumImage));
            rows.add(item);

        }
        return rows;
    }
}
