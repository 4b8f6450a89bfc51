/*
 * Lists albums from the user's library page by page, each row with a popup menu of album actions.
 * A load task from createBackgroundTask fetches one page through the service singleton and reports
 * back by local broadcast: success carries the page and a NoMoreData flag, failure carries an
 * error code. getResultCode merges each received page into the album result set kept in the shared
 * view model, and buildItems turns a result set into list rows, adding at most one header per data
 * preparation. Clicks and menu selections become broadcasts or calls on the album action helper
 * fetched in onAttach, so onAttach must run before any of them.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.RhapsodyAlbumActions;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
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
 * Activity fragment to display lists of albums.
 */
public abstract class AlbumListFragment extends ItemListFragment {

    /**
     * Set once the header row has been added so later pages do not add another; prepareAdapterData
     * clears it so a rebuilt list can show the header again.
     */
    private boolean headerShown;

    /**
     * Set in onAttach; the load task reads it on every fetch, and subclasses can use it too.
     */
    protected RhapsodyService rhapsody;
    /**
     * Helper for library, playlist and queue actions, fetched for the attaching context and used
     * by the menu callbacks.
     */
    private RhapsodyAlbumActions albumActions;

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Both references are assigned only here, so a load task or menu action that ran before
        // attach would find them null.
        rhapsody = RhapsodyService.getInstance();
        albumActions = RhapsodySingleton.getInstance().getDisplayHelper(context);
    }

    @Override
    protected void prepareAdapterData() {
        // Resets the header flag whenever adapter data is prepared again, so the next buildItems
        // call may insert one header.
        headerShown = false;
    }

    @Override
    protected Object getSavedResult() {
        // The cast relies on the view model being an instance of the class returned by
        // getViewModelClass.
        return ((RhapsodyResultSets) viewModel).albumResults;
    }

    /**
     * Reads the same view-model slot as getSavedResult, typed for the merge in getResultCode.
     */
    protected RhapsodyAlbumResultSet getAlbumResultSet() {
        return ((RhapsodyResultSets) viewModel).albumResults;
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
        emptyText.setText(R.string.No_Albums_Found);

        return view;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // Each requested page gets its own task that carries that page's offset and limit.
        return new AlbumLoadTask(offset, limit);
    }

    /**
     * Re-sends the received intent under a generic load-failure action, so all of its extras are
     * passed on unchanged.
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
        // Action the load task broadcasts when a fetch fails; the error code travels in the
        // error_code extra.
        return "com.solrovia.playfi.rhapsody.user_library_album_fail";
    }

    @Override
    protected String getSecondActionName() {
        // Action the load task broadcasts on success, with the page in the ResultSet extra.
        return "com.solrovia.playfi.rhapsody.user_library_album_success";
    }

    /**
     * Replaces the view model's album slot; getResultCode calls it with either the first page as
     * received or a merged set.
     */
    protected void setResultSet(RhapsodyAlbumResultSet resultSet) {
        ((RhapsodyResultSets) viewModel).albumResults = resultSet;
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int position, long id, ListItem2 listItem) {
        // Rows without data and rows whose data is not an album, such as the header, are ignored;
        // an album is broadcast whole under getContentsAction with search left enabled.
        if (listItem != null && listItem.getData() != null) {
            Object data = listItem.getData();

            if (data instanceof RhapsodyAlbum) {
                RhapsodyAlbum item = (RhapsodyAlbum) data;
                Intent startIntent = new Intent();
                startIntent.putExtra("com.solrovia.playfi.rhapsody.extra.rhapsody_album", item);
                startIntent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                startIntent.setAction(getContentsAction());
                getBroadcastManager().sendBroadcast(startIntent);
            }
        }
    }

    @Override
    protected void onMenuOpened(PopupMenu itemMenu, ListItem2 listItem, int position) {
        // When the popup opens for an album row, any pending library lookup for that album id is
        // cancelled through the action helper.
        if (listItem.getData() instanceof RhapsodyAlbum) {
            RhapsodyAlbum item = (RhapsodyAlbum) listItem.getData();
            albumActions.cancelLibraryLookup(item.getId());
        }
    }

    @Override
    protected void onMenuDismissed(PopupMenu itemMenu, ListItem2 listItem, int position) {
        // Making sure the addToPlaylist menu item is always enabled in the popup menu
        if (listItem.getData() instanceof RhapsodyAlbum) {
            // Looks the item up by id, so a menu resource without addToPlaylist leaves nothing to
            // change.
            MenuItem itemToHide = itemMenu.getMenu().findItem(R.id.addToPlaylist);
            if (itemToHide != null) {
                itemToHide.setEnabled(true);
            }
        }
    }

    @Override
    protected int getResultCode(Intent startIntent) {
        // Returns the size of the received page only, or 0 when the ResultSet extra is missing, of
        // another type, or holds no album array.
        int resultCount = 0;
        if (startIntent.getSerializableExtra("ResultSet") instanceof RhapsodyAlbumResultSet) {
            RhapsodyAlbumResultSet resultSet = (RhapsodyAlbumResultSet) startIntent
                .getSerializableExtra("ResultSet");
            if (getAlbumResultSet() != null) {
                // Builds a new set instead of changing the stored one, taking the offset from the
                // new page; for example, 20 stored albums plus a page of 20 at offset 20 gives 40
                // albums with offset 20, and 20 is returned.
                RhapsodyAlbumResultSet albumResultSet = new RhapsodyAlbumResultSet();
                albumResultSet.setOffset(resultSet.getOffset());
                albumResultSet
                    .setAlbums((RhapsodyAlbum[]) org.apache.commons.lang3.ArrayUtils.addAll(getAlbumResultSet().getAlbums(), resultSet.getAlbums()));
                setResultSet(albumResultSet);
            } else {
                // With nothing stored yet the received page becomes the stored set as it is.
                setResultSet(resultSet);
            }

            if (resultSet.getAlbums() != null) {
                resultCount = resultSet.getAlbums().length;
            }
        }
        return resultCount;
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu itemMenu, MenuItem item, ListItem2 listItem, int position) {
        // Returns true only when one of the three album actions runs; unknown item ids and rows
        // whose data is not an album report the selection as unhandled.
        if (listItem.getData() instanceof RhapsodyAlbum) {
            RhapsodyAlbum albumItem = (RhapsodyAlbum) listItem.getData();
            // Looked up before the switch so the library toggle receives the addToLibrary item
            // along with the album id, name and artist id.
            MenuItem menuItem = itemMenu.getMenu().findItem(R.id.addToLibrary);
            switch (item.getItemId()) {
                case R.id.addToLibrary:
                    albumActions
                        .toggleAlbumInLibrary(albumItem.getId(), albumItem.getName(), menuItem, albumItem.getArtist().getId(),
                            getBroadcastManager());
                    break;
                case R.id.addToPlaylist:
                    androidx.localbroadcastmanager.content.LocalBroadcastManager localMan = getBroadcastManager();
                    // Without a broadcast manager the playlist dialog is not shown and the
                    // selection is reported as unhandled.
                    if (localMan != null) {
                        albumActions.showAddToPlaylistDialog(albumItem.getId(), albumItem.getName(), localMan);
                        break;
                    }
                    return false;
                case R.id.addToQueue:
                    // Queue entries carry a medium-size album image URL built from the album id,
                    // the same size buildItems uses for row art.
                    String albumImageUrlAddToQueue = RhapsodyImageUrls
                        .buildImageUrl(albumItem.getId(), RhapsodyImageUrls.ImageType.TYPE_ALBUM,
                            RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
                    albumActions.addToQueue(albumItem.getId(), albumItem.getName(), albumImageUrlAddToQueue);
                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Calling this base version throws AbstractMethodError, so a subclass that needs a default
     * limit must override it.
     */
    protected int getDefaultLimit() {
        throw new AbstractMethodError();
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        // As with getDefaultLimit, a subclass must override this before the theme is requested.
        throw new AbstractMethodError();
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
     * Off by default; a subclass returning true gets a Top Albums header above the first non-empty
     * page.
     */
    protected boolean isHeaderEnabled() {
        return false;
    }

    /**
     * Specify the action to send with a broadcast intent when an item is clicked to view its contents.
     *
     * @return A string containing the action name
     */
    protected String getContentsAction() {
        return "com.solrovia.playfi.rhapsody.album_contents_fragment";
    }

    @Override
    protected List<ListItem2> buildItems(Object dataSet) {
        // Only album result sets are accepted; any other type throws rather than building an empty
        // list.
        if (!(dataSet instanceof RhapsodyAlbumResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyAlbumResultSet");
        }

        ArrayList<ListItem2> newList = new ArrayList<>();
        RhapsodyAlbum[] albums = ((RhapsodyAlbumResultSet) dataSet).getAlbums();

        int count = 0;
        if (albums != null) {
            count = albums.length;
        }

        // All three conditions must hold: a header is added only for a page with at least one
        // album, only while none is shown, and only when the subclass enables it.
        if (!headerShown && count > 0 && isHeaderEnabled()) {
            ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_HEADER);
            // The header title is upper-cased using the device's default locale, and the header
            // row is disabled so it cannot be selected.
            listItem.setTitle((CharSequence) getResources().getString(R.string.Top_Albums).toUpperCase(Locale.getDefault()));
            listItem.setEnabled(false);

            newList.add(listItem);
            headerShown = true;
        }

        if (count > 0) {
            // Each album becomes a row with its name as title, the artist's name as label, its
            // image URL as tag and the album itself as data, which the click and menu handlers
            // read back.
            for (RhapsodyAlbum album : albums) {
                String albumLabel = album.getArtist().getName();
                String albumID = album.getId();
                String albumName = album.getName();
                String albumImageUrl = RhapsodyImageUrls
                    .buildImageUrl(album.getId(), RhapsodyImageUrls.ImageType.TYPE_ALBUM,
                        RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
                Logger.debug(logTag, " Album id = " + albumID + " \t AlbumImageURl = " + albumImageUrl);
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                item.setTitle((CharSequence) albumName);
                // getMenuResId supplies the row's popup menu resource; being package-private, it
                // can be overridden only by classes in this package.
                item.setGravity(getMenuResId());
                item.setLabel(albumLabel);
                item.setTag(albumImageUrl);
                item.setData(album);

                newList.add(item);
            }
        }
        return newList;
    }

    int getMenuResId() {
        return R.menu.rhapsody_album_list_item_menu;
    }

    /**
     * Loads one page: offset and limit are fixed at creation, and resultSet is written in
     * doInBackground and read in onPostExecute.
     */
    private class AlbumLoadTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        private final int offset;
        private final int limit;
        private RhapsodyAlbumResultSet resultSet;

        AlbumLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... unused) {
            RhapsodyErrorCode rhapsodyErrorCode = RhapsodyErrorCode.SUCCESS;

            try {
                // Fetch the requested page of albums
                resultSet = rhapsody.getLibraryAlbums(offset, limit);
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
                RhapsodyAlbum[] receivedItems = resultSet.getAlbums();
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
