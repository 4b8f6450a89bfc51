/*
 * Shows a dialog of the user's published playlists so that track IDs from the arguments can be
 * added to one of them, with a first entry that starts playlist creation instead.
 * PublishedPlaylistsTask calls AppSession.getUserCollection and broadcasts the outcome.
 * getResultCount appends each page to the cached userCollectionInfo, and loadItems turns
 * collection data into list items. Picking a playlist starts a CreatePlaylistTask and closes the
 * dialog. The first entry, or an empty or missing playlist array, broadcasts a create-playlist
 * request and closes this dialog. The cache is saved to and restored from the state bundle.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.iheartradio.ui.LocationDialogFragment;
import com.solrovia.playfi.iheartradio.ui.task.CreatePlaylistTask;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.UserCollectionInfo;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SectionedListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment implements the User choose Playlist dialog.
 * The User is prompted to choose a Playlist to which to add a Track.
 */
public class AddToPlaylistDialogFragment extends SectionedListFragment {

    /**
     * The tag of this fragment
     */
    private static final String parentTag = "AddToPlaylistDialogFragment";

    /**
     * A flag indicating if the "Create a Playlist" option is already available as a list item
     */
    private boolean createOptionAdded;

    /**
     * The track id(s) to be added to the playlist
     */
    private int[] trackIds;

    /**
     * An instance of IHeartRadioManager to retrieve information related to the playlist from iHeartRadio
     */
    private AppSession sdkService;

    /**
     * An instance of the {@link UserCollectionInfo} containing the details for the list view to be displayed
     */
    private UserCollectionInfo userCollectionInfo;

    /**
     * A task to retrieve the list of published playlists from iHeartRadio
     */
    private class PublishedPlaylistsTask extends PriorityTask<Void, Void, IHeartRadioError> {

        // The index of the first result to return. Pagination index
        private final int startIndex;

        // The number of results to return. Pagination count
        private final int count;

        /**
         * Error that might occur while sending the request to iHeartRadio
         */
        private com.solrovia.playfi.sdk.iheartradio.Error [] errors;

        /**
         * An instance of the {@link UserCollectionInfo} which is mapped from the respective requests to iHeartRadio
         */
        private UserCollectionInfo result;

        /**
         * startIndex and count are passed straight to getUserCollection, and count also decides
         * NoMoreData.
         */
        PublishedPlaylistsTask(int startIndex, int count) {
            this.startIndex = startIndex;
            this.count = count;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            // Starts as SUCCESS and changes only when getUserCollection throws.
            IHeartRadioError resultError = IHeartRadioError.SUCCESS;
            try {
                // On failure, result stays null and errors holds the error array taken from the
                // exception.
                result = sdkService.getUserCollection(startIndex, count, "published", true, "");
            } catch (IHeartRadioException e) {
                errors = e.getErrors();
                resultError = e.getIHeartRadioErrorEnum();
            }
            return resultError;
        }

        @Override
        protected void onPostExecute(IHeartRadioError errorCode) {
            Intent intent = new Intent();

            // Success broadcasts under the action from getErrorAction, which is the
            // "playlist_for_add_success" string, with the collection attached. Failure uses
            // getResultAction's "playlist_for_add_fail" string with the error enum and the error
            // array.
            if (errorCode == IHeartRadioError.SUCCESS) {
                intent.setAction(getErrorAction());
                // With count 20, a page reporting 13 playlists sets NoMoreData to true, and so
                // does a null result.
                intent.putExtra("ResultSet" , result);
                // A page shorter than the requested count is flagged as having no more data.
                intent.putExtra("NoMoreData", result == null || result.getCuratedPlaylistsCount() < count);

            } else {
                intent.setAction(getResultAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", errorCode);
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
            }
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * Displays the Playlist TextEntryActionDialogFragment, where the User will
     * specify the Playlist name to create a new Playlist to which to add a Track.
     */
    private void showCreatePlaylistDialog() {

        // Does not build the dialog itself. Whoever receives this action gets the track IDs, this
        // fragment's tag as the parent, and the CREATE_PLAYLIST_DIALOG type id.
        Intent intent = new Intent("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_track_ids", trackIds);
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment", parentTag);
        intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type", LocationDialogFragment.AlertDialogType.CREATE_PLAYLIST_DIALOG.getId());
        getLocalBroadcastManager().sendBroadcast(intent);
        // This dialog closes as soon as the request is sent, so the creation flow continues
        // outside it.
        dismiss();
    }

    /**
     * @see Fragment#onAttach(Context)
     */
    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // PublishedPlaylistsTask reads sdkService, so it depends on this assignment having run.
        sdkService = AppSession.getInstance();
    }

    /**
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments, or without the key, trackIds stays null and is passed on as null to
        // the create request and to CreatePlaylistTask.
        if(bundle != null) {
            trackIds = bundle.getIntArray("com.solrovia.playfi.iheartradio.extra.playlist_track_ids");
        }
    }

    @Override
    protected Object getCachedData() {
        // This is the merged collection built by getResultCount or restored from state; it is null
        // before the first page arrives.
        return userCollectionInfo;
    }

    /**
     * @see Fragment#onCreateDialog(Bundle Savedinstance)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstance){
        // Uses the same theme resource that getThemeResId returns.
        return new androidx.appcompat.app.AppCompatDialog(getActivity(), getThemeResId());
    }

    @Override
    protected String getErrorAction() {
        return "com.solrovia.playfi.iheartradio.playlist_for_add_success";
    }

    @Override
    protected CharSequence getTitle2() {
        return getString(R.string.Add_To_Playlist);
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View v, int position, long id,
                                   ListItem2 listItem) {
        // Position 0 is the create entry, which loadItems puts first.
        if (position == 0) {
            showCreatePlaylistDialog();
        } else {
            // Items whose data is not a CuratedPlaylists are ignored, and the dialog stays open.
            if (listItem != null && listItem.getData() != null && listItem.getData() instanceof CuratedPlaylists) {
                CuratedPlaylists playlist = (CuratedPlaylists) listItem.getData();
                // The task gets the chosen playlist's name and ID, the track IDs, false and the
                // broadcast manager.
                CreatePlaylistTask createPlaylistTask = new CreatePlaylistTask(getActivity().getApplicationContext(),
                        playlist.getName(), playlist.getId(), trackIds, false, getLocalBroadcastManager());
                createPlaylistTask.execute();
                // Any exception from dismiss is swallowed, so a failed close does not disturb the
                // task already started.
                try {
                    dismiss();
                } catch (Exception e) {
                    //Do Nothing
                }

            }
        }
    }


    @Override
    protected int getEmptyLayoutId() {
        // No layout resource is given; createEmptyView below builds the empty view in code.
        return -1;
    }

    @Override
    protected void onTaskResult(Intent broadcast) {
        // The received intent is re-sent unchanged except for its action, which becomes
        // load_failure.
        broadcast.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getLocalBroadcastManager().sendBroadcast(broadcast);
    }

    @Override
    protected int getLimit() {
        return 20;
    }


    @Override
    protected void onDataUpdated(Object userCollectionData) {
        // A null or zero-length playlist array opens the create request, which also closes this
        // dialog. Data of any other type is ignored.
        if(userCollectionData instanceof UserCollectionInfo) {
            UserCollectionInfo userCollection = (UserCollectionInfo) userCollectionData;
            if (userCollection.getCuratedPlaylists() != null) {
                if(userCollection.getCuratedPlaylists().length == 0) {
                    showCreatePlaylistDialog();
                }
            } else {
                showCreatePlaylistDialog();
            }
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.IHeartRadio_AlertDialogStyle;
    }

    @Override
    protected List<ListItem2> loadItems(Object userCollectionData) {
        // Any type other than UserCollectionInfo raises IllegalStateException.
        if (!(userCollectionData instanceof UserCollectionInfo)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than UserCollectionInfo");
        }

        List<ListItem2> ret = new ArrayList<>();
        UserCollectionInfo userCollectionInfo = (UserCollectionInfo) userCollectionData;
        CuratedPlaylists[] playlists = userCollectionInfo.getCuratedPlaylists();

        // A null playlist array counts as zero playlists, which leaves at most the create entry.
        int length = playlists != null ? playlists.length : 0;

        // createOptionAdded is only ever set to true, so the create entry is added once per
        // fragment instance, on the first call. Later calls return only playlists.
        if (!createOptionAdded) {
            ListItem2 listItemCreatePlaylist = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            listItemCreatePlaylist.setTitle(getResources().getString(R.string.Rhapsody_CreateNewPlaylist));
            CuratedPlaylists tempPlaylist = new CuratedPlaylists();
            tempPlaylist.setName(getResources().getString(R.string.Rhapsody_CreateNewPlaylist));
            // The empty ID marks this placeholder, which carries only the create label as its
            // name.
            tempPlaylist.setId("");
            listItemCreatePlaylist.setData(tempPlaylist);
            ret.add(listItemCreatePlaylist);
            createOptionAdded = true;
        }
        if(length > 0) {
            for (CuratedPlaylists playlist : playlists) {
                String title = playlist.getName();
                ListItem2 li = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                li.setTitle(title);
                li.setData(playlist);
                ret.add(li);
                //If current user is the owner of the playlist, then enable the item for adding track
                li.setEnabled(playlist.isWriteable());
                // Non-writeable playlists stay in the list but are disabled and dimmed. For
                // example, a page of 5 with 2 non-writeable shows 5 rows, 2 of them dimmed.
                li.setDimmed(!playlist.isWriteable());
            }
        }

        return ret;
    }

    @Override
    protected String getResultAction() {
        return "com.solrovia.playfi.iheartradio.playlist_for_add_fail";
    }

    @Override
    protected String getLogTag() {
        return parentTag;
    }

    @Override
    protected void saveResultSet(Bundle savedState, String keyName) {
        // Stores the merged collection under the given key, and restoreResultSet reads it back
        // with the same key. putSerializable requires UserCollectionInfo to be Serializable.
        savedState.putSerializable(keyName, userCollectionInfo);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated root is cast to TextView, so generic_emptyview_text must have a TextView as
        // its root.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Rhapsody_Empty_Text_Message);
        return emptyView;
    }

    @Override
    protected void restoreResultSet(Bundle savedState, String keyName) {
        userCollectionInfo = (UserCollectionInfo) savedState.getSerializable(keyName);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int pageStart, int pageCount) {
        // Each page request gets a new task built from the given start and count.
        return new PublishedPlaylistsTask(pageStart, pageCount);
    }

    @Override
    protected int getResultCount(Intent result) {
        // Intents with no UserCollectionInfo under ResultSet count as zero results; this includes
        // the failure broadcasts above.
        if (result.getSerializableExtra("ResultSet") instanceof UserCollectionInfo) {
            UserCollectionInfo intentCollection = (UserCollectionInfo) result.getSerializableExtra("ResultSet");
            if (userCollectionInfo != null) {
                UserCollectionInfo newData = new UserCollectionInfo();
                // ArrayUtils.addAll returns a new array with the cached playlists first, then the
                // new page's. For example, 20 cached plus 7 new gives 27. The new
                // UserCollectionInfo holds only this merged array.
                CuratedPlaylists[] mergedArray = (CuratedPlaylists[]) org.apache.commons.lang3.ArrayUtils.addAll(userCollectionInfo.getCuratedPlaylists(), intentCollection.getCuratedPlaylists());
                newData.setCuratedPlaylists(mergedArray);
                userCollectionInfo = newData;
            } else {
                // The first page becomes the cache as it is.
                userCollectionInfo = intentCollection;
            }
            // Returns this page's count, not the merged total, so 7 in the example above.
            return intentCollection.getCuratedPlaylistsCount();
        }
        return 0;
    }
}
