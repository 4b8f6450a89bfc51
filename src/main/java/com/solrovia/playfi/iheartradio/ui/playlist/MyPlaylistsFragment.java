/*
 * Shows the user's saved curated playlists as a paged list, with create, edit, rename, remove and
 * add-to-playlist actions. MyPlaylistsLoadTask fetches a page off the main thread and sends a
 * local success or failure broadcast. getResultCode appends each received collection into
 * ContentViewModel.userCollection, which getSavedResult exposes and buildItems turns into rows.
 * Popup menu actions go to the PlaylistTaskLauncher fetched in onActivityCreated, so that method
 * must run before any menu selection. A receiver registered in createContentView and unregistered
 * in onDestroyView listens for rename, delete and add success broadcasts. refresh drops the cached
 * collection when the session manager holds this fragment's key, which the edit dialog's tasks add
 * after a change.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.favorites.PlaylistTaskLauncher;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.LocationDialogFragment;
import com.solrovia.playfi.iheartradio.ui.Refreshable;
import com.solrovia.playfi.iheartradio.ui.lists.AbstractStationListFragment;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.UserCollectionInfo;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment responsible for displaying saved user Playlists.
 *
 */
public class MyPlaylistsFragment extends AbstractStationListFragment implements Refreshable {


    /**
     *  A broadcast receiver to see when playlist changes are complete.
     */
    private BroadcastReceiver playlistReceiver;
    /**
     * The helper class responsible for launching playlist actions.
     */
    private PlaylistTaskLauncher playlistActions;

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // Every viewModel cast to ContentViewModel in this class depends on this being the class
        // returned here.
        return ContentViewModel.class;
    }

    /**
     * Returns the accumulated collection built by getResultCode; it is null before the first page
     * arrives and after refresh clears it.
     */
    @Override
    protected Object getSavedResult() {return ((ContentViewModel)viewModel).userCollection;}

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.IHeartRadio_My_Playlists);
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioMyPlaylists";
    }

    @Override
    protected int getTitleResId() {
        return R.string.Rdio_No_More_Data;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Playlists;
    }

    @Override
    protected String getFirstActionName() {
        // The failure action name; MyPlaylistsLoadTask.onPostExecute sends it when the fetch
        // returns anything other than SUCCESS.
        return "com.solrovia.playfi.iheartradio.my_playlists_failure";
    }

    @Override
    protected String getSecondActionName() {
        // The success action name; the load task's success broadcast carries the "ResultSet" and
        // "NoMoreData" extras under it.
        return "com.solrovia.playfi.iheartradio.my_playlists_success";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // onMenuItemSelected dereferences playlistActions, so it stays null until this runs.
        playlistActions = IHeartRadioManager.getInstance().getCacheHelper(getActivity());
    }

    @Override
    public void refresh() {
        // PlaylistEditDialogFragment adds this same "MyPlaylistsFragment" key after a successful
        // rename or delete. The list is reloaded only when removeIfPresent reports that the key
        // was removed.
        boolean removed = IHeartRadioManager.getInstance().getSessionManager().removeIfPresent("MyPlaylistsFragment", null);

        // Clearing userCollection before reloading stops getResultCode from appending the fresh
        // pages onto the stale ones.
        if (removed) {
            ((ContentViewModel)viewModel).userCollection = null;
            reloadListView();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.generic_create_playlist_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
        // Only the create item is handled here; every other item is passed to the superclass.
        if (itemId == R.id.create_new_playlist) {
            showCreatePlaylistDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
	}

    /**
     * Show a dialog that prompts the user for the name of a new playlist.
     */
    private void showCreatePlaylistDialog() {
        // The create dialog is requested by a local broadcast rather than shown directly. The
        // extras name this fragment as the parent and select the CREATE_PLAYLIST_DIALOG type by
        // its id.
        Intent alertIntent = new Intent("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        alertIntent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", "MyPlaylistsFragment");
        alertIntent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.CREATE_PLAYLIST_DIALOG.getId());
        getBroadcastManager().sendBroadcast(alertIntent);
    }

    @Override
    protected View createContentView(Context appContext, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(appContext, container, savedInstanceState);
        // MyPlaylistsReceiver is given these three success actions; a rename, delete or add done
        // elsewhere reaches this list through it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.iheartradio.rename_playlist_success");
        filter.addAction("com.solrovia.playfi.iheartradio.delete_playlist_success");
        filter.addAction("com.solrovia.playfi.iheartradio.add_to_playlist_success");
        playlistReceiver = new MyPlaylistsReceiver(this);
        getBroadcastManager().registerReceiver(playlistReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registration made in createContentView. Each call to createContentView
        // creates a new receiver and stores it in the field.
        getBroadcastManager().unregisterReceiver(playlistReceiver);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long rowId, ListItem2 listItem) {
        // Only rows backed by CuratedPlaylists open the details screen. The broadcast carries the
        // playlist object, with is_my_playlist set to true.
        if (listItem.getData() instanceof CuratedPlaylists) {
            CuratedPlaylists curatedObject = (CuratedPlaylists) listItem.getData();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", curatedObject);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.is_my_playlist", true);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem item, ListItem2 listItem, int position) {
        // When an activity is present and the user is not signed in, the selection is consumed by
        // returning true without running any action. With no activity attached, the check is
        // skipped.
        if (getActivity() != null && !IHeartRadioManager.isSignedIn(getActivity().getApplicationContext())) {
            return true;
        } else {
            if (listItem.getData() != null && listItem.getData() instanceof CuratedPlaylists) {
                CuratedPlaylists selectedPlaylist = (CuratedPlaylists) listItem.getData();
                // After launching its action, addToAnotherPlaylist breaks out to the final return
                // false. The edit, rename and removeFromPlaylist cases return true.
                switch (item.getItemId()) {
                    case R.id.addToAnotherPlaylist:
                        if (listItem.getData() != null && listItem.getData() instanceof CuratedPlaylists) {
                            // The whole playlist's track ids are passed, so every track in the
                            // selected playlist is offered for adding to another one.
                            int[] trackIds = ((CuratedPlaylists) listItem.getData()).getTrackIds();
                            playlistActions.addTracksToPlaylist(trackIds,getBroadcastManager());
                        }
                        break;
                    case R.id.edit:
                        playlistActions.openCuratedPlaylistEdit(selectedPlaylist, getBroadcastManager());
                        return true;
                    case R.id.rename:
                        // Rename and removeFromPlaylist both pass the playlist's id and name, to
                        // launchPlaylistTask and launchPlaylistTaskAlt respectively.
                        playlistActions.launchPlaylistTask(selectedPlaylist.getId(), selectedPlaylist.getName(), getBroadcastManager());
                        return true;
                    case R.id.removeFromPlaylist:
                        playlistActions.launchPlaylistTaskAlt(selectedPlaylist.getId(), selectedPlaylist.getName(), getBroadcastManager());
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMenuOpened(PopupMenu menu, ListItem2 listItem, int position) {
        super.onMenuOpened(menu, listItem, position);
        MenuItem edit = menu.getMenu().findItem(R.id.edit);
        MenuItem rename = menu.getMenu().findItem(R.id.rename);
        MenuItem addToPlaylist = menu.getMenu().findItem(R.id.addToAnotherPlaylist);
        MenuItem deleteFromPlaylist = menu.getMenu().findItem(R.id.removeFromPlaylist);
        // Menu items are adjusted per row. A count of 0, or -1 as buildItems treats it, disables
        // edit and add. A playlist of type "default" hides edit, remove and rename but leaves add
        // visible.
        if (listItem.getData() != null && listItem.getData() instanceof CuratedPlaylists) {
            CuratedPlaylists selectedPlaylist = (CuratedPlaylists) listItem.getData();
            if (selectedPlaylist.getCuratedTracksCount() <= 0) {
                if (edit != null) {
                    edit.setEnabled(false);
                }
                if (addToPlaylist != null) {
                    addToPlaylist.setEnabled(false);
                }
            }
            // isNotEmpty guards the equals call against a null type; a null or empty type leaves
            // all items visible.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(selectedPlaylist.getType())) {
                if (selectedPlaylist.getType().equals("default")) {
                    if (edit != null) {
                        edit.setVisible(false);
                    }
                    if (deleteFromPlaylist != null) {
                        deleteFromPlaylist.setVisible(false);
                    }
                    if (rename != null) {
                        rename.setVisible(false);
                    }
                }
            }
        }
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        ArrayList<ListItem2> items = new ArrayList<>();
        // A result that is not a UserCollectionInfo produces an empty list. A null playlist array
        // and null entries in it are skipped.
        if (result instanceof UserCollectionInfo) {
            UserCollectionInfo userCollection = (UserCollectionInfo) result;
            CuratedPlaylists[] curatedPlaylists = userCollection.getCuratedPlaylists();
            if (curatedPlaylists != null) {
                for (CuratedPlaylists curatedPlaylist : curatedPlaylists) {
                    if (curatedPlaylist != null) {
                        // The name becomes "" when StringUtils.isNotEmpty rejects it.
                        String name = org.apache.commons.lang3.StringUtils.isNotEmpty(curatedPlaylist.getName()) ? curatedPlaylist.getName() : "";
                        String songCount;
                        int curatedTracksCount = curatedPlaylist.getCuratedTracksCount();
                        // The count both picks the plural form and fills in the number; for
                        // example, 3 uses the quantity-3 form with "3". A count of -1 is shown as
                        // zero songs.
                        if (curatedTracksCount != -1) {
                            songCount = getThemedContext().getResources().getQuantityString(R.plurals.QQMusic_Playlist_Songs, curatedPlaylist.getCuratedTracksCount(), curatedPlaylist.getCuratedTracksCount());
                        } else {
                            songCount = getThemedContext().getResources().getQuantityString(R.plurals.QQMusic_Playlist_Songs, 0, 0);
                        }
                        // Rows without an image URL get an empty string as their tag instead of
                        // null.
                        String url = "";
                        if (curatedPlaylist.getImageUrl() != null) {
                            String fullSizeURL = curatedPlaylist.getImageUrl();
                            url = fullSizeURL;
                        }

                        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                        item.setTitle((CharSequence) name);
                        item.setLabel(songCount);
                        item.setTag(url);
                        // setGravity is given the playlist popup menu resource id from
                        // getPlaylistMenuRes.
                        item.setGravity(getPlaylistMenuRes());
                        // The click and menu handlers check this data with instanceof
                        // CuratedPlaylists before acting on a row.
                        item.setData(curatedPlaylist);
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int startIndex, int maxResults) {
        // startIndex becomes the task's offset and maxResults its limit; the constructor takes
        // them in that order.
        return new MyPlaylistsLoadTask(startIndex, maxResults);
    }

    @Override
    protected int getResultCode(Intent result) {
        int loadedCuratedPlaylists;
        // "ResultSet" is the extra that MyPlaylistsLoadTask puts on its success broadcast; it may
        // be null.
        UserCollectionInfo userCollection = (UserCollectionInfo) result.getSerializableExtra("ResultSet");
        if (userCollection != null) {
            // A new page is appended after the cached playlists. For example, 20 cached plus 10
            // new gives 30. Only the curated playlist array is carried into the merged object.
            if (((ContentViewModel) viewModel).userCollection != null) {
                UserCollectionInfo mergedUserCollectionInfo = new UserCollectionInfo();
                CuratedPlaylists[] mergedCuratedPlaylists = (CuratedPlaylists[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).userCollection.getCuratedPlaylists(), userCollection.getCuratedPlaylists());
                mergedUserCollectionInfo.setCuratedPlaylists(mergedCuratedPlaylists);
                ((ContentViewModel) viewModel).userCollection = mergedUserCollectionInfo;
            } else {
                ((ContentViewModel) viewModel).userCollection = userCollection;
            }
            // The returned value is the count the newly received page reports, not the merged
            // total.
            loadedCuratedPlaylists = userCollection.getCuratedPlaylistsCount();
        } else {
            // A broadcast without a collection counts as zero loaded playlists.
            loadedCuratedPlaylists = 0;
        }
        return loadedCuratedPlaylists;
    }

    /**
     * Return the menu resource for playlist options.
     *
     */
    private int getPlaylistMenuRes() {
        return R.menu.iheart_playlist_menu;
    }

    /**
     * The loading task that gets the my playlists list.
     */
    private class MyPlaylistsLoadTask extends PriorityTask<Void, Void, IHeartRadioError> {
        /**
         * These are the error details kept from the exception, passed on in the failure
         * broadcast's error_object extra.
         */
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;
        private UserCollectionInfo collectionInfo;
        private int limit;
        private int offset;

        public MyPlaylistsLoadTask(int offset, int limit) {
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError result = IHeartRadioError.SUCCESS;
            try {
                // The fetch runs off the main thread. An IHeartRadioException leaves
                // collectionInfo null and turns the exception into the error enum and error array.
                collectionInfo = iHeartRadioManager.getUserCollection(offset, limit, "published", true, "");
            } catch (IHeartRadioException e) {
                errors = e.getErrors();
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioError result) {
            Intent broadcast = new Intent();
            // With a limit of 20, a page of 20 leaves NoMoreData false so another page can be
            // requested. A page of 12, or a null collection, sets it true.
            if (result == IHeartRadioError.SUCCESS) {
                broadcast.setAction(MyPlaylistsFragment.this.getSecondActionName());
                broadcast.putExtra("ResultSet", collectionInfo);
                // A page shorter than the requested limit is flagged as having no more data.
                broadcast.putExtra("NoMoreData", collectionInfo == null || collectionInfo.getCuratedPlaylistsCount() < limit);
            } else {
                // The failure broadcast carries both the error enum and the raw error array, which
                // stays null if no exception was caught.
                broadcast.setAction(MyPlaylistsFragment.this.getFirstActionName());
                broadcast.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
                broadcast.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
            }
            MyPlaylistsFragment.this.getBroadcastManager().sendBroadcast(broadcast);
        }
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String fragmentName) {
        // handled by ViewModel
    }

    @Override
    protected void saveResults(Bundle savedInstanceState, String fragmentName) {
        // handled by ViewModel
    }
}
