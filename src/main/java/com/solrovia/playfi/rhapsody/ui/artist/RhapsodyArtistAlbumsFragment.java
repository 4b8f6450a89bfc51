/*
 * Shows one artist's discography as a paged list grouped into sections by album type.
 * AlbumPageTask fetches a page and broadcasts either the result set or an error code.
 * getResultCode appends each received page to the set held in the RhapsodyResultSets view model,
 * and buildItems turns that accumulated set into header and album rows. The four header flags
 * persist between buildItems calls and are reset only in prepareAdapterData, so a section header
 * is added by the first build after a reset that meets that type. Album rows offer queue, playlist
 * and library actions through a RhapsodyAlbumActions helper obtained in onAttach, and a tap
 * broadcasts the album.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyAlbumActions;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuBaseFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.rhapsody.results.RhapsodyResultSets;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RhapsodyArtistAlbumsFragment extends SearchMenuBaseFragment {

    //<editor-fold desc="Private Member Variables">
    private RhapsodyService rhapsodyService;

    /**
     * There is one flag each for album types "0" to "3". A flag is set when its section header is
     * added, so the header is not repeated until prepareAdapterData clears it.
     */
    private boolean headerShownType0 = false;
    private boolean headerShownType1 = false;
    private boolean headerShownType2 = false;
    private boolean headerShownType3 = false;

    /**
     * Assigned in onAttach. All three menu callbacks call it, so they depend on the fragment
     * having been attached.
     */
    private RhapsodyAlbumActions rhapsodyController;
    /**
     * Read from the arguments in onCreate and stays null without them. It is used for the
     * discography request and passed along with library toggles.
     */
    private String artistId;
    private String artistName;
    //</editor-fold>

    @Nullable
    @Override
    protected Object getSavedResult() {
        // The cast depends on getViewModelClass naming RhapsodyResultSets.
        return ((RhapsodyResultSets) viewModel).albumResults;
    }

    /**
     * Nothing is restored from the Bundle; the results are kept only in the view model field.
     */
    @Override
    protected void restoreResults(@Nullable final Bundle savedInstanceState,
            @Nullable final String key) {

    }

    @Override
    protected void prepareAdapterData() {
        // Clearing the flags lets the next buildItems add each section header again.
        headerShownType0 = false;
        headerShownType1 = false;
        headerShownType2 = false;
        headerShownType3 = false;
    }

    /**
     * Nothing is written to the Bundle; the accumulated albums stay in the view model.
     */
    @Override
    protected void saveResults(@NonNull final Bundle outState, @Nullable final String key) {

    }

    @Nullable
    protected RhapsodyAlbumResultSet getAlbumResultSet() {
        return ((RhapsodyResultSets) viewModel).albumResults;
    }

    @NonNull
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return RhapsodyResultSets.class;
    }

    @Override
    protected int getDefaultLimit() {
        // Page size of 20. AlbumPageTask compares each page's count with the literal 20 to decide
        // whether more data remains, so the two numbers must change together.
        return 20;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // May be null when the fragment had no arguments.
        return artistName;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected View createEmptyView(@NonNull final LayoutInflater layoutInflater) {
        // The layout's root view must be a TextView, because it is cast directly.
        final View emptyView = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Artists_Found);
        return emptyView;
    }

    @Override
    @Nullable
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(
            final int offset, final int limit) {
        // A new task is created for every page request, carrying its own offset and limit.
        return new AlbumPageTask(offset, limit);
    }

    @Override
    protected int getResultCode(@NonNull final Intent data) {
        // Returns the count of the newly received page, not the total. When results already exist,
        // a new set holds the old albums followed by the new page, with the new page's offset. For
        // example, 20 stored plus a page of 7 gives 27 albums and a return of 7. A missing or
        // wrongly typed extra returns 0 and leaves the stored set unchanged.
        int resultCount = 0;
        if (data.getSerializableExtra("ResultSet") instanceof RhapsodyAlbumResultSet) {
            final RhapsodyAlbumResultSet resultSet =
                    (RhapsodyAlbumResultSet) data.getSerializableExtra("ResultSet");
            if (getAlbumResultSet() != null) {
                final RhapsodyAlbumResultSet newResultSet = new RhapsodyAlbumResultSet();
                newResultSet.setOffset(resultSet.getOffset());
                // ArrayUtils.addAll accepts a null on either side and returns a new array, so the
                // stored arrays are not modified.
                newResultSet.setAlbums(ArrayUtils
                        .addAll(getAlbumResultSet().getAlbums(), resultSet.getAlbums()));
                setAlbumResultSet(newResultSet);
            } else {
                setAlbumResultSet(resultSet);
            }

            if (resultSet.getAlbums() != null) {
                resultCount = resultSet.getAlbums().length;
            }
        }

        return resultCount;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys below are optional. Without arguments, artistId and artistName stay null.
        rhapsodyService = RhapsodyService.getInstance();

        // Get artist id and name from bundle
        Bundle bundle = getArguments();
        if (bundle != null) {
            artistId = bundle.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
            artistName = bundle.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
        }
    }

    @Override
    protected void handleBroadcast(@NonNull Intent broadcastIntent) {
        // The incoming intent is reused. Its action is replaced with the load-failure action, and
        // it is re-sent with its extras intact.
        broadcastIntent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(broadcastIntent);
    }

    /**
     * Gets the resource for the context menu to be used
     */
    private int getContextMenuId() {
        return R.menu.rhapsody_album_list_item_menu;
    }

    /**
     * Handles the specific context menu item clicks
     *
     * @param menu         the menu
     * @param menuItem     the MenuItem clicked
     * @param listItem     the list item the menu belongs to
     * @return true if handled, else false
     */
    @Override
    protected boolean onMenuItemSelected(@NonNull PopupMenu menu, @NonNull MenuItem menuItem,
            @NonNull ListItem2 listItem, int position) {

        // Only rows holding a RhapsodyAlbum are handled. Other data and unknown menu ids return
        // false.
        boolean handled = false;
        // Initialization of the proper contextualized item
        Object object = listItem.getData();
        if (object instanceof RhapsodyAlbum) {
            RhapsodyAlbum rhapsodyAlbum = (RhapsodyAlbum) object;
            // findItem returns null when the menu lacks the item. The item is passed to the
            // library toggle so the helper can act on it.
            MenuItem addtoLib = menu.getMenu().findItem(R.id.addToLibrary);

            switch (menuItem.getItemId()) {
                case R.id.addToQueue: {
                    String albumUrl = RhapsodyImageUrls
                            .buildImageUrl(rhapsodyAlbum.getId(), RhapsodyImageUrls.ImageType.TYPE_ALBUM,
                                    RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
                    rhapsodyController.addToQueue(rhapsodyAlbum.getId(), rhapsodyAlbum
                            .getName(), albumUrl);
                    handled = true;
                }
                break;

                case R.id.addToPlaylist: {
                    LocalBroadcastManager localBroadcastManager = getBroadcastManager();
                    // Without a broadcast manager, no dialog is shown and the click reports as
                    // unhandled.
                    if (localBroadcastManager != null) {
                        rhapsodyController
                                .showAddToPlaylistDialog(rhapsodyAlbum.getId(), rhapsodyAlbum
                                        .getName(), localBroadcastManager);
                        handled = true;
                    }
                }
                break;
                case R.id.addToLibrary:
                    // The menu item and the artist id are passed along. Because this is the last
                    // case, it needs no break.
                    rhapsodyController
                            .toggleAlbumInLibrary(rhapsodyAlbum.getId(), rhapsodyAlbum.getName(),
                                    addtoLib, artistId, getBroadcastManager());
                    handled = true;
            }
        }
        return handled;
    }

    /**
     * Called when the menu is dismissed
     */
    @Override
    protected void onMenuDismissed(@NonNull PopupMenu menu, @NonNull ListItem2 listItem,
            int position) {
        // get the contextualized item
        Object object = listItem.getData();
        // Add-to-playlist is enabled again whenever an album menu closes, so it starts enabled the
        // next time a menu opens.
        if (object instanceof RhapsodyAlbum) {
            MenuItem addToPlaylist = menu.getMenu().findItem(R.id.addToPlaylist);
            if (addToPlaylist != null) {
                addToPlaylist.setEnabled(true);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The helper comes from the shared RhapsodySingleton for this context, and it must exist
        // before any menu callback runs.
        rhapsodyController = RhapsodySingleton.getInstance().getDisplayHelper(context);
    }

    @Override
    protected void onMenuOpened(@NonNull PopupMenu menu, @NonNull ListItem2 listItem, int position) {
        // get the contextualized item
        Object object = listItem.getData();
        if (object instanceof RhapsodyAlbum) {
            RhapsodyAlbum rhapsodyAlbum = (RhapsodyAlbum) object;
            // Opening an album's menu cancels any library lookup the helper has pending for that
            // album id.
            rhapsodyController.cancelLibraryLookup(rhapsodyAlbum.getId());
        }
    }

    @Nullable
    @Override
    protected List<ListItem2> buildItems(@Nullable Object data) {
        // The data must be a RhapsodyAlbumResultSet, but the rows are built from the view model's
        // stored set returned by getAlbumResultSet.
        if (!(data instanceof RhapsodyAlbumResultSet)) {
            throw new IllegalStateException(
                    "getListDataSet invoked with a type other than RhapsodyAlbumResultSet");
        }

        final ArrayList<ListItem2> listDataSet = new ArrayList<>();
        // Albums are gathered into one list per type and concatenated in the order 0, 1, 2, 3,
        // whatever order they arrive in. For example, types [2, 0, 2] give header 0, an album,
        // header 2, then two albums.
        final ArrayList<ListItem2> listData0 = new ArrayList<>();
        final ArrayList<ListItem2> listData1 = new ArrayList<>();
        final ArrayList<ListItem2> listData2 = new ArrayList<>();
        final ArrayList<ListItem2> listData3 = new ArrayList<>();

        if (getAlbumResultSet() != null && getAlbumResultSet().getAlbums() != null) {
            final RhapsodyAlbum[] rhapsodyAlbums = getAlbumResultSet().getAlbums();
            for (final RhapsodyAlbum rhapsodyAlbum : rhapsodyAlbums) {
                // Null albums, and albums with a null type or type id, are skipped. Type ids other
                // than "0" to "3" are dropped without a row.
                if (rhapsodyAlbum != null) {
                    if (rhapsodyAlbum.getType() != null && rhapsodyAlbum.getType().getId() != null) {
                        final String type = rhapsodyAlbum.getType().getId();
                        final String id = rhapsodyAlbum.getId();

                        if (type.equalsIgnoreCase("0")) {
                            // The section title is the type name of the first album met with this
                            // type, upper-cased in the default locale. The header row is disabled.
                            if (!headerShownType0) {
                                headerShownType0 = true;
                                final ListItem2 header = new ListItem2(
                                        ListItemType.LIST_ITEM_HEADER);
                                header.setTitle(
                                        rhapsodyAlbum.getType().getName().toUpperCase(Locale.getDefault()));
                                header.setEnabled(false);
                                listData0.add(header);
                            }

                            final String title = rhapsodyAlbum.getName();
                            // The subtitle is the album artist's name; getArtist is called without
                            // a null check.
                            final String subtitle = rhapsodyAlbum.getArtist().getName();

                            final ListItem2 listItem = new ListItem2(
                                    ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                            listItem.setTitle(title);
                            listItem.setLabel(subtitle);
                            // The context menu resource id is carried through setGravity, and the
                            // row tag holds the medium album image URL.
                            listItem.setGravity(getContextMenuId());
                            listItem.setTag(RhapsodyImageUrls
                                    .buildImageUrl(id, RhapsodyImageUrls.ImageType.TYPE_ALBUM,
                                            RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
                            listItem.setData(rhapsodyAlbum);

                            listData0.add(listItem);

                        } else if (type.equalsIgnoreCase("1")) {
                            // Same row building as type 0, collected into the type 1 list.
                            if (!headerShownType1) {
                                headerShownType1 = true;
                                final ListItem2 header = new ListItem2(
                                        ListItemType.LIST_ITEM_HEADER);
                                header.setTitle(
                                        rhapsodyAlbum.getType().getName().toUpperCase(Locale.getDefault()));
                                header.setEnabled(false);
                                listData1.add(header);
                            }

                            final String title = rhapsodyAlbum.getName();
                            final String subtitle = rhapsodyAlbum.getArtist().getName();

                            final ListItem2 listItem = new ListItem2(
                                    ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                            listItem.setTitle(title);
                            listItem.setLabel(subtitle);
                            listItem.setGravity(getContextMenuId());
                            listItem.setTag(RhapsodyImageUrls
                                    .buildImageUrl(id, RhapsodyImageUrls.ImageType.TYPE_ALBUM,
                                            RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
                            listItem.setData(rhapsodyAlbum);

                            listData1.add(listItem);

                        } else if (type.equalsIgnoreCase("2")) {
                            // Same row building as type 0, collected into the type 2 list.
                            if (!headerShownType2) {
                                headerShownType2 = true;
                                final ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                                header.setTitle(
                                        rhapsodyAlbum.getType().getName().toUpperCase(Locale.getDefault()));
                                header.setEnabled(false);
                                listData2.add(header);
                            }

                            final String title = rhapsodyAlbum.getName();
                            final String subtitle = rhapsodyAlbum.getArtist().getName();

                            final ListItem2 listItem = new ListItem2(
                                    ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                            listItem.setTitle(title);
                            listItem.setLabel(subtitle);
                            listItem.setGravity(getContextMenuId());
                            listItem.setTag(RhapsodyImageUrls
                                    .buildImageUrl(id, RhapsodyImageUrls.ImageType.TYPE_ALBUM,
                                            RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
                            listItem.setData(rhapsodyAlbum);

                            listData2.add(listItem);

                        } else if (type.equalsIgnoreCase("3")) {
                            // Same row building as type 0, collected into the type 3 list.
                            if (!headerShownType3) {
                                headerShownType3 = true;
                                final ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                                header.setTitle(
                                        rhapsodyAlbum.getType().getName().toUpperCase(Locale.getDefault()));
                                header.setEnabled(false);
                                listData3.add(header);
                            }

                            final String title = rhapsodyAlbum.getName();
                            final String subtitle = rhapsodyAlbum.getArtist().getName();

                            final ListItem2 listItem = new ListItem2(
                                    ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                            listItem.setTitle(title);
                            listItem.setLabel(subtitle);
                            listItem.setGravity(getContextMenuId());
                            listItem.setTag(RhapsodyImageUrls
                                    .buildImageUrl(id, RhapsodyImageUrls.ImageType.TYPE_ALBUM,
                                            RhapsodyImageUrls.ImageSize.SIZE_MEDIUM));
                            listItem.setData(rhapsodyAlbum);

                            listData3.add(listItem);

                        }
                    }
                }
            }
        }
        // Concatenation fixes the section order regardless of the arrival order of albums.
        listDataSet.addAll(listData0);
        listDataSet.addAll(listData1);
        listDataSet.addAll(listData2);
        listDataSet.addAll(listData3);
        return listDataSet;
    }

    @Override
    protected void onItemClick3(@NonNull final AdapterView<?> adapterView,
            @NonNull final View view, final int position, final long id,
            @Nullable final ListItem2 listItem) {
        // Only album rows react. The album is broadcast with search-disabled set to false under
        // the album-contents action.
        if (listItem != null && listItem.getData() != null) {
            final Object object = listItem.getData();
            if (object instanceof RhapsodyAlbum) {
                final RhapsodyAlbum album = (RhapsodyAlbum) object;
                final Intent broadcastIntent = new Intent();
                broadcastIntent.putExtra("com.solrovia.playfi.rhapsody.extra.rhapsody_album", album);
                broadcastIntent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                broadcastIntent.setAction("com.solrovia.playfi.rhapsody.album_contents_fragment");
                getBroadcastManager().sendBroadcast(broadcastIntent);
            }
        }
    }

    @Override
    public String getLogTag() {
        return "RhapsodyArtistAllAlbumContentsFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFirstActionName() {
        // This is the failure action; AlbumPageTask sends it with the error code extra.
        return "com.solrovia.playfi.rhapsody.all_album_fail";
    }

    @Override
    protected String getSecondActionName() {
        // This is the success action; AlbumPageTask sends it with the page as ResultSet and the
        // NoMoreData flag.
        return "com.solrovia.playfi.rhapsody.all_album_success";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Replaces the accumulated set in the view model, which buildItems and getSavedResult then
     * read.
     */
    protected void setAlbumResultSet(@Nullable RhapsodyAlbumResultSet albumResultSet) {
        ((RhapsodyResultSets) viewModel).albumResults = albumResultSet;
    }

    /**
     * Fetches one discography page. doInBackground stores the page in resultSet and returns an
     * error code, then onPostExecute broadcasts the success or the failure.
     */
    private class AlbumPageTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        private final int offset;
        private final int limit;
        /**
         * Written in doInBackground and read only in onPostExecute.
         */
        private RhapsodyAlbumResultSet resultSet;

        AlbumPageTask(final int offset, final int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... voids) {
            // SUCCESS stays the result unless getArtistDiscography throws. In that case the
            // exception's error enum is returned instead.
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = rhapsodyService
                        .getArtistDiscography(artistId, offset, limit);
            } catch (RhapsodyException rhapsodyException) {
                // resultSet stays null on failure, and onPostExecute reads it only on SUCCESS.
                errorCode = rhapsodyException.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {

            if (result == RhapsodyErrorCode.SUCCESS) {
                final Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);

                final RhapsodyAlbum[] albums = resultSet.getAlbums();
                final int resultsCount = albums != null ? albums.length : 0;
                // A page of exactly 20 albums means more may follow. Any other count, such as 7 or
                // 0, marks the end, so an artist with exactly 20 albums needs one more, empty,
                // page to finish.
                final boolean noMoreData = 20 != resultsCount;
                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                // The error code goes out under the first action name so that listeners can show
                // the failure.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
