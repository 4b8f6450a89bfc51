/*
 * Base list screen for playlists: subclasses only supply loadPlaylists, which PlaylistLoadTask
 * calls with the current item count as offset and a page size of 20. A successful page is
 * broadcast together with an end-of-data flag. getResultCode then appends it to the playlists
 * field of TidalResultsViewModel. buildItems turns each Playlist into a row with artwork, title,
 * track count, duration and a context menu id, and saves a PlaylistItemData. Clicking a row
 * broadcasts that data so the playlist contents screen can open. The TIDAL manager is only taken
 * in onAttach.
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
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.results.TidalResultsViewModel;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A common class that is used to render various views for Playlists. Use the abstract method
 * {@link #loadPlaylists(int, int)} to perform back end requests to load Playlists so that this Fragment can support
 * multiple purposes.</p>
 */
public abstract class AbsPlaylistFragment extends TidalContextMenuWidget {
    /**
     * Protected so that a subclass's loadPlaylists can use it; it stays null until onAttach runs.
     */
    protected TidalManager tidalSdk;

    /**
     * <p>Loads a list of Playlist objects for this context. The implementing class is responsible for performing
     * the request with the given offset and limit, as well as doing any processing
     * to the resulting PlaylistResultSet.</p>
     *
     * @param offset Offset value, value passed to the TIDAL backend for a request.
     * @param limit Limit value, value passed to the TIDAL backend for a request.
     * @return {@link PlaylistResultSet} containing the result of the backend API request
     */
    protected abstract PlaylistResultSet loadPlaylists(int offset, int limit) throws TidalException;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_Playlist;
    }

    /**
     * Used by createEmptyView; a subclass can override it to show a different empty-list message.
     */
    protected int getEmptyMessageResId() {
        return R.string.Tidal_No_Playlist;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Page size: with 40 playlists already shown, the next request uses offset 40 and limit 20.
     */
    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    /**
     * Returns a menu resource id; buildItems passes it to setGravity on each row, and a subclass
     * can override it to give rows another menu.
     */
    protected int isSessionActive() {
        return R.menu.tidal_playlist_list_item_menu;
    }

    /**
     * Nothing goes into the Bundle; playlists are kept in the view model and returned through
     * getSavedResult.
     */
    @Override
    protected void saveResults(Bundle outState, String key) {
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
    }

    /**
     * The back-arrow drawable is tinted with the resource that the theme attribute ab_main_icon
     * resolves to.
     */
    @Override
    protected Drawable getHomeAsUpIndicator() {
        TypedValue tv = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, tv, true);
        int tintColorId = tv.resourceId;
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(),
                R.attr.ic_arrow_back_small), tintColorId);
    }

    /**
     * Returns the same view model field that getPlaylistResultSet and setPlaylistResultSet use.
     */
    @Override
    protected Object getSavedResult() {
        return ((TidalResultsViewModel) viewModel).playlists;
    }

    /**
     * Returns the value of the internally held playlist result set.
     * @return value of the internal playlist result set.
     */
    public PlaylistResultSet getPlaylistResultSet() {
        return ((TidalResultsViewModel) viewModel).playlists;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return TidalResultsViewModel.class;
    }

    /**
     * Assigns a value to the playlist result set.
     * @param playlistResultSet the playlist result set
     */
    public void setPlaylistResultSet(PlaylistResultSet playlistResultSet) {
        ((TidalResultsViewModel) viewModel).playlists = playlistResultSet;
    }

    /**
     * The count of loaded items becomes the offset, and the default limit becomes the page size.
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int currentTotalItemCount, int defaultLimit) {
        return new PlaylistLoadTask(currentTotalItemCount, defaultLimit);
    }


    /**
     * Precondition: the intent must carry a PlaylistResultSet under "ResultSet", because it is
     * read without a null check.
     */
    @Override
    protected int getResultCode(Intent nextDataIntent) {
        PlaylistResultSet result = (PlaylistResultSet) nextDataIntent.getSerializableExtra("ResultSet");
        if (getPlaylistResultSet() != null) {
            // Update the current result set with the new data added only to have one result set
            PlaylistResultSet playlistResultSet = new PlaylistResultSet();
            // The merged set takes total and offset from the newest page; its array is the held
            // playlists followed by the new ones, so 20 held plus 20 new gives 40.
            playlistResultSet.setTotalNumberOfItems(result.getTotalNumberOfItems());
            playlistResultSet.setOffset(result.getOffset());
            playlistResultSet.setPlaylists((Playlist[]) org.apache.commons.lang3.ArrayUtils.addAll(getPlaylistResultSet().getPlaylists(), result.getPlaylists()));
            setPlaylistResultSet(playlistResultSet);
        } else {
            setPlaylistResultSet(result);
        }
        int size = 0;
        // Returns the size of the new page only (20 in the example, or 0 with no array), not the
        // merged total.
        Playlist[] data = result.getPlaylists();
        if (data != null) {
            size = data.length;
        }
        return size;
    }

    /**
     * The text comes from getEmptyMessageResId, so subclasses can change the message without
     * overriding this method.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyMessageResId());
        return emptyView;
    }

    /**
     * Changes the incoming intent's action to the load-failure action and broadcasts it again.
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        tidalSdk = TidalManager.getInstance();
    }

    /**
     * Rows whose data is not a PlaylistItemData are ignored; otherwise id, name, image URL and
     * isUserPlaylist go out as extras to the playlist contents action.
     */
    @Override
    protected void onItemClick3(AdapterView<?> l, View v, int position, long id, ListItem2 item) {
        if (item.getData() instanceof PlaylistItemData) {

            PlaylistItemData playlistItem = (PlaylistItemData) item.getData();
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistItem.getPlaylistId());
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistItem.getName());
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_image_url", playlistItem.getImageUrl());
            intent.putExtra("com.solrovia.playfi.tidal.extra.IS_USER_PLAYLIST", isUserPlaylist());
            intent.setAction("com.solrovia.playfi.tidal.playlist_contents_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * A null result gives an empty list; null entries in the playlists array are skipped.
     */
    @Override
    public List<ListItem2> buildItems(Object result) {
        ArrayList<ListItem2> listItems = new ArrayList<>();
        if (result != null) {
            PlaylistResultSet playlistResultSet = (PlaylistResultSet) result;
            Playlist[] playlists = playlistResultSet.getPlaylists();
            int playlistSize = 0;
            if (playlists != null) {
                playlistSize = playlists.length;
            }
            for (int ii = 0; ii < playlistSize; ii++) {
                if (playlists[ii] != null) {
                    Playlist playlist = playlists[ii];
                    String name = playlist.getTitle();
                    long duration = playlist.getDuration();
                    int numberOfTracks = playlist.getNumberOfTracks();
                    int playlistId = playlist.getId();
                    String playlistUuid = playlist.getUuid();
                    String eTag = playlist.getETag();
                    // Stays empty when the playlist has no image; otherwise it becomes a large
                    // playlist-type URL.
                    String imageUrl = "";
                    if (playlist.getImage() != null) {
                        imageUrl = ImageUrlBuilder.buildImageUrl(playlist.getImage(),
                                ImageUrlBuilder.ImageType.TYPE_PLAYLIST, ImageUrlBuilder.ImageSize.SIZE_LARGE);
                    }

                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    listItem.setTitle((CharSequence) name);
                    // The plural form is chosen by the track count, which is also the first format
                    // argument; the formatted duration is the second.
                    listItem.setLabel(getResources().getQuantityString(R.plurals.Tidal_Playlist_Tracks,
                            numberOfTracks,
                            numberOfTracks, TidalUiManager.formatDuration(duration)));
                    int menu = isSessionActive();
                    listItem.setGravity(menu);
                    listItem.setTag(imageUrl);
                    // The numeric id is stored as a string by concatenation, together with the
                    // uuid and eTag that onItemClick3 and the context menu can use.
                    listItem.setData(new PlaylistItemData(name, playlistId + "", imageUrl, playlistUuid, eTag));
                    listItems.add(listItem);
                }
            }
        }
        return listItems;
    }

    /**
     * Indicates whether the playlist is a user playlist or not
     * @return true if user playlist
     */
    protected boolean isUserPlaylist() {
        // Sent with every row click as IS_USER_PLAYLIST; subclasses for the user's own playlists
        // override it to return true.
        return false;
    }

    /**
     * Stores the page or the error in fields, so that onPostExecute can read what doInBackground
     * produced.
     */
    private class PlaylistLoadTask extends PriorityTask<Void, Void, TidalErrorCode> {

        private final int offset;
        private final int limit;
        private PlaylistResultSet result;
        private com.solrovia.playfi.sdk.tidal.Error error;

        PlaylistLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        /**
         * Calls the subclass's loadPlaylists; a TidalException becomes its error enum plus the
         * Error object, and any other outcome returns SUCCESS.
         */
        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode ret = TidalErrorCode.SUCCESS;
            try {
                result = loadPlaylists(offset, limit);
            } catch (TidalException e) {
                ret = e.getErrorEnum();
                error = e.getError();
            }
            return ret;
        }

        /**
         * Success goes under the second action name with the page and an end flag; failure goes
         * under the first action name with the Error and the enum.
         */
        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {
            if (errorCode == TidalErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", result);
                // The end is reached when offset plus page size reaches the total. For example,
                // offset 20 with 20 playlists out of 40 gives true, but out of 45 gives false.
                intent.putExtra("NoMoreData", (result.getPlaylists() != null ? result.getPlaylists().length : 0) + result.getOffset() >= result.getTotalNumberOfItems());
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
}
