/*
 * Base for Deezer playlist screens. It loads pages in a PlaylistPageTask through the abstract
 * fetchPage and reports each result as a local broadcast. The success action carries the page and
 * a NoMoreData flag, and the fail action carries the error enum. getResultCode merges each page
 * into playlistData, and buildItems turns that set into rows. A FavoritePlaylistDataSet is shown
 * as a favorite-tracks row followed by headed groups of the user's and friends' playlists, while
 * any other set becomes a flat list. Tapping a row broadcasts a request to open that playlist, and
 * the row menu can request the delete dialog.
 */
package com.solrovia.playfi.deezer.ui.playlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.deezer.ui.AlertDialogFragment;
import com.solrovia.playfi.deezer.ui.content.DeezerContextMenuFragment;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.sdk.deezer.models.PlaylistDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class PlaylistListFragment extends DeezerContextMenuFragment {

    /**
     * Chooses the row look. FAVORITE rows use the favorite-tracks title, MY rows get a context
     * menu, and FRIEND rows have none; every row of a plain data set is a FRIEND row.
     */
    enum PlaylistSource {
        FAVORITE,
        MY,
        FRIEND
    }

    /**
     * Set in onAttach; fetchPage implementations call through it, so pages must not be loaded
     * before attach.
     */
    protected DeezerFacade deezerService;
    /**
     * Holds every page loaded so far; it is saved and restored with instance state, and receivers
     * clear it to force a fresh load.
     */
    protected PlaylistDataSet playlistData;

    private String deleteSuccessText;

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }


    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");

        super.onAttach(context);

        deezerService = DeezerFacade.getInstance();

        deleteSuccessText = getString(R.string.Was_Successfully_Deleted);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated root is cast directly to TextView, so the layout's root must be one; its
        // text comes from the overridable getEmptyTextResId.
        View rootView = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        ((TextView) rootView).setText(getEmptyTextResId());

        return rootView;
    }

    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Playlist;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Shows a fixed failure toast without reading the intent.
        Toast.makeText(getThemedContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Object getSavedResult() {
        return playlistData;
    }

    @Override
    protected void saveResults(Bundle outState, String savedResultsKey) {
        // Stores the whole accumulated set, not just the last page, relying on PlaylistDataSet
        // being Serializable.
        outState.putSerializable(savedResultsKey, playlistData);
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String savedResultsKey) {
        playlistData = (PlaylistDataSet) savedInstanceState.getSerializable(savedResultsKey);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int limit, int offset) {
        // The task stores the value it is given as its offset and passes it to fetchPage; the
        // offset argument here is not used.
        return new PlaylistPageTask(limit);
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Returns the size of the newest page only, or 0 when the extra is not a PlaylistDataSet.
        int noTracks = 0;

        if (intent.getSerializableExtra("ResultSet") instanceof PlaylistDataSet) {
            PlaylistDataSet result2 = (PlaylistDataSet) intent.getSerializableExtra("ResultSet");

            // When data already exists, the page's playlists are appended to the stored list. A
            // new set then takes the page's checksum, limit, offset and total, along with the
            // combined list. For example, 20 stored playlists plus a page of 15 leave 35 in
            // playlistData, and 15 is returned.
            if (this.playlistData != null) {
                PlaylistDataSet dataSet = new PlaylistDataSet();
                dataSet.setChecksum(result2.getChecksum());
                dataSet.setLimit(result2.getLimit());
                dataSet.setOffset(result2.getOffset());
                dataSet.setTotal(result2.getTotal());

                if (result2.getPlaylists() != null) {
                    this.playlistData.getPlaylists().addAll(result2.getPlaylists());
                }
                dataSet.setPlaylists(this.playlistData.getPlaylists());

                this.playlistData = dataSet;
            } else {
                // The first result is taken as is, which keeps a FavoritePlaylistDataSet's subtype
                // for buildItems.
                this.playlistData = result2;
            }

            noTracks = result2.getPlaylists() != null ? result2.getPlaylists().size() : 0;
        }

        return noTracks;
    }

    @Override
    protected List<ListItem2> buildItems(Object results) {
        final ArrayList<ListItem2> items = new ArrayList<>();

        if (results instanceof PlaylistDataSet) {
            PlaylistDataSet playlistDataSet = (PlaylistDataSet) results;

            // A favorite set supplies its own groups, so its plain playlist list is not read here.
            if (playlistDataSet instanceof FavoritePlaylistDataSet) {
                FavoritePlaylistDataSet favoritePlaylistDataSet = (FavoritePlaylistDataSet) playlistDataSet;

                Playlist favoritePlaylist = favoritePlaylistDataSet.getFavoritePlaylist();

                // The favorite-tracks row comes first and appears only when the set has one.
                if (favoritePlaylist != null)
                    addPlaylistItem(favoritePlaylist, items, PlaylistSource.FAVORITE);

                final List<Playlist> myPlaylists = favoritePlaylistDataSet.getMyPlaylists();

                // Each group gets an uppercased header only when it has playlists.
                if (!myPlaylists.isEmpty()) {
                    items.add(createHeaderItem(R.string.My_Playlists));
                    addPlaylists(myPlaylists, items, PlaylistSource.MY);
                }

                final List<Playlist> friendsPlaylists = favoritePlaylistDataSet.getFriendsPlaylists();

                if (!friendsPlaylists.isEmpty()) {
                    items.add(createHeaderItem(R.string.Friends_Playlists));
                    addPlaylists(friendsPlaylists, items, PlaylistSource.FRIEND);
                }
            } else if (playlistDataSet.getPlaylists() != null && !playlistDataSet.getPlaylists().isEmpty()) {
                // A plain set gets no headers, and its rows are FRIEND rows, so none has a context
                // menu.
                addPlaylists(playlistDataSet.getPlaylists(), items, PlaylistSource.FRIEND);
            }
        }

        return items;
    }

    private ListItem2 createHeaderItem(int title) {
        ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
        // Uppercased with the device's default locale.
        header.setTitle((CharSequence) getString(title).toUpperCase(Locale.getDefault()));
        // Disabled so the header does not respond to taps like a playlist row.
        header.setEnabled(false);

        return header;
    }

    private void addPlaylists(List<Playlist> playlists, ArrayList<ListItem2> items, PlaylistSource provider) {
        for (Playlist playlist : playlists) {
            addPlaylistItem(playlist, items, provider);
        }
    }

    private void addPlaylistItem(Playlist playlist, ArrayList<ListItem2> items, PlaylistSource source) {
        // The favorite row shows a fixed localized title instead of the playlist's own title.
        String title = source == PlaylistSource.FAVORITE ? getString(R.string.Favorite_Tracks) : playlist.getPlaylistTitle();
        String label = null;

        int noOfTracks = playlist.getNoOfTracks();

        // A count of -1 leaves the row without a subtitle. Otherwise the plural resource picks the
        // wording; for example, 1 gives the singular form and 12 the plural form with 12 filled
        // in.
        if (noOfTracks != -1) {
            label = getResources().getQuantityString(R.plurals.Tracks, noOfTracks, noOfTracks);
        }

        ListItem2 item;

        // Rows without a menu pick their layout by whether a subtitle exists, while MY rows always
        // use the menu layout.
        if (source == PlaylistSource.FAVORITE || source == PlaylistSource.FRIEND) {
            if (label == null) {
                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
            } else {
                item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT);
            }
        } else {
            item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            // The row's menu resource is handed to the item through setGravity.
            item.setGravity(getItemMenuResId());
        }

        item.setTitle((CharSequence) title);

        if (label != null) {
            item.setLabel(label);
        }

        // The cover goes in the tag and the Playlist itself in data, which the click and menu
        // handlers read back.
        item.setTag(playlist.getCoverMedium());
        item.setData(playlist);

        items.add(item);
    }

    /**
     * Overridable so subclasses can offer a different row menu.
     */
    protected int getItemMenuResId() {
        return R.menu.deezer_playlist_menu;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // Header rows carry no data, so they fall through without a broadcast.
        if (listItem != null && listItem.getData() != null) {
            Object data = listItem.getData();

            if (data instanceof Playlist) {
                Playlist selectedPlaylist = (Playlist) data;
                Bundle extras = new Bundle();
                extras.putSerializable("com.solrovia.playfi.deezer.extra.playlist_object", selectedPlaylist);
                Intent intent = new Intent();
                intent.putExtras(extras);
                intent.setAction("com.solrovia.playfi.deezer.playlist_contents_fragment");
                // Sends the whole Playlist under the playlist_object extra with the
                // playlist_contents_fragment action.
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu parent, MenuItem menuItem, ListItem2 listItem, int position) {
        Object listItemData = listItem.getData();
        if (listItemData instanceof Playlist) {
            Playlist selectedPlaylist = (Playlist) listItemData;
            // Only the delete entry is handled; any other item, or a row without a Playlist,
            // returns false.
            if (menuItem.getItemId() == R.id.deletePlaylist) {
                launchDeletePlaylistDialog(selectedPlaylist);
                return true;
            }
        }

        return false;
    }

    /**
     * Requests a Yes/No confirmation dialog tagged DELETE_PLAYLIST, with the playlist carried in
     * the intent so the handler of the answer knows which playlist to delete.
     */
    private void launchDeletePlaylistDialog(Playlist selectedPlaylist) {
        LocalBroadcastManager localBroadcastManager = getBroadcastManager();
        Intent intent = new Intent("com.solrovia.playfi.deezer.launch_alert_dialog");
        intent.putExtra("alert_dialog_title", getResources().getString(R.string.Delete_Playlist));
        intent.putExtra("alert_dialog_message", String.format(getString(R.string.Playlist_Deleted_Message), selectedPlaylist.getPlaylistTitle()));
        // toUpperCase without a locale argument uses the default locale.
        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Yes).toUpperCase());
        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.No));
        intent.putExtra("alert_dialog_task_enum", AlertDialogFragment.AlertDialogTask.DELETE_PLAYLIST);
        intent.putExtra("com.solrovia.playfi.deezer.extra.playlist_object", selectedPlaylist);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Called from the task's doInBackground with the value the task was created with; a thrown
     * DeezerException turns into the fail broadcast.
     */
    protected abstract PlaylistDataSet fetchPage(int limit) throws DeezerException;

    private class PlaylistPageTask extends PriorityTask<Void, Void, DeezerError> {

        /**
         * Holds whatever value createBackgroundTask passes, which is the page limit.
         */
        private final int offset;

        private PlaylistDataSet page;

        PlaylistPageTask(int offset) {
            this.offset = offset;
        }

        @Override
        protected DeezerError doInBackground(Void... params) {
            DeezerError result = DeezerError.PLAYFI_DEEZER_SUCCESS;

            try {
                 // page stays null if this throws, and onPostExecute reads it only on success.
                 page = fetchPage(offset);
            } catch (DeezerException exception) {
                result = exception.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(DeezerError deezerError) {
            if (deezerError == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                Intent intent = new Intent();

                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", page);

                int count = 0;

                List<Playlist> tracks = page.getPlaylists();

                if (tracks != null) {
                    count = tracks.size();
                }

                // NoMoreData is true for any favorite set, for an empty page or a zero total, and
                // when this page reaches the total. For example, offset 20 with 15 playlists and
                // total 35 gives 35 >= 35, so it is true; offset 0 with 20 playlists and total 35
                // gives false.
                boolean tally = page instanceof FavoritePlaylistDataSet || count == 0 || page.getTotal() == 0 ||
                        (count + page.getOffset()) >= page.getTotal();

                intent.putExtra("NoMoreData", tally);

                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());

                // The error enum reaches listeners of the fail action under the error_code extra.
                intent.putExtra("com.solrovia.playfi.deezer.extra.error_code", deezerError);

                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
