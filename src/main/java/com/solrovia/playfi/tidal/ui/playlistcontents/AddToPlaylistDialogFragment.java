/*
 * Shows a themed dialog list of the user's TIDAL playlists, fetched in pages sorted ascending by
 * name, with a create-new row on top. It adds the item named in the arguments (a track, an album
 * or a playlist, by id) to the playlist the user picks or creates. LoadPlaylistsTask fetches each
 * page and broadcasts it; getResultCount merges the pages into playlistResultSet, and loadItems
 * turns them into rows. A row click, or the create dialog's positive button, runs
 * AddTrackToPlaylistTask, which broadcasts its result and marks the session manager. The create
 * dialog's visibility and typed name survive recreation through saveResultSet, restoreResultSet
 * and getCachedData.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.sdk.tidal.SortOrder2;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalContentType;
import com.solrovia.playfi.tidal.ui.TidalTracksScope;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.widgets.TidalContextMenuWidget;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.SectionedListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment showing the list of playlists to add tracks, albums, and playlists to.
 */
public class AddToPlaylistDialogFragment extends SectionedListFragment {

    /**
     * Id of the item to add, read from the arguments: parsed as an Integer for tracks, as a Long
     * for albums, and passed as text for playlists.
     */
    private String trackId;

    /**
     * Holds every page loaded so far, as merged by getResultCount; it is saved and restored with
     * the instance state and returned as the cached data.
     */
    private PlaylistResultSet playlistResultSet;

    /**
     * Decides which of the three add calls AddTrackToPlaylistTask makes.
     */
    private TidalContentType contentType;

    /**
     * Set in onAttach and used by the background work of both tasks.
     */
    private TidalManager tidalManager;

    /**
     * Playlist name for a pending create playlist action.
     */
    String pendingPlaylistName = "";

    /**
     * Set once the create-new row has been added, so later pages append only playlists and that
     * row stays at position 0, where onListItemClick expects it.
     */
    private boolean createItemAdded;

    /**
     * Context used for the cannot find playlist toast.
     */
    private WeakReference<Context> contextRef;

    /**
     * Cannot find playlist message string.
     */
    private String cannotFindPlaylistMessage;

    /**
     * Track name. This will be sent with the add to playlist success broadcast.
     */
    private String trackName;

    /**
     * Create playlist dialog.
     */
    androidx.appcompat.app.AlertDialog dialog;

    /**
     * Indicates a create playlist dialog is pending.
     */
    private boolean createDialogPending;

    //////////////////////////////////////////////////////////////
    // Method(s)
    //////////////////////////////////////////////////////////////

    @Override
    public void onDestroyView() {
        // Dismisses the create dialog together with the view so that it does not outlive it;
        // clearing the field keeps saveResultSet from reading a dialog that is gone.
        super.onDestroyView();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Besides returning the loaded pages, this reopens the create dialog when restoreResultSet
     * found it showing; clearing the flag keeps a second call from opening it again.
     */
    @Override
    protected Object getCachedData() {
        if (createDialogPending) {
            showCreatePlaylistDialog();
            createDialogPending = false;
        }

        return playlistResultSet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		/*
		 * Creates a new themed dialog instead of using the super class's implementation.
		 */
        return new androidx.appcompat.app.AppCompatDialog(getActivity(), getThemeResId());
    }

    @Override
    protected CharSequence getTitle2() {
        return getResources().getString(R.string.Tidal_Add_To_Playlist_Title);
    }

    /**
     * Shows the same short toast whatever the intent holds; the intent is not read.
     */
    @Override
    protected void onTaskResult(Intent intent) {
        Toast.makeText(getThemeContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both values are captured here for the not-found case of AddTrackToPlaylistTask, which
        // toasts after its background work; the weak reference yields null once the activity is
        // collected, and the toast is then skipped.
        contextRef = new WeakReference<>(getActivity());
        cannotFindPlaylistMessage = getResources().getString(R.string.Tidal_Cannot_Find_Playlist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // Without arguments, trackId, trackName and contentType all stay null.
        if (bundle != null) {
            trackId = bundle.getString("com.solrovia.playfi.tidal.extra.track_id");
            trackName = bundle.getString("com.solrovia.playfi.tidal.extra.track_name");
            // The int stored under this key picks the content type through
            // TidalContentType.fromInt.
            contentType = TidalContentType.fromInt(bundle.getInt("com.solrovia.playfi.tidal.extra.is_album"));
            Logger.debug(logTag, "TRACK_ID : " + trackId);
        }
    }

    @Override
    protected int getEmptyLayoutId() {
        // Returns -1 here, while createEmptyView builds the empty view in code.
        return -1;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The cast requires the root of this layout to be a TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.Tidal_No_Playlist);
        return view;
    }

    @Override
    protected void saveResultSet(Bundle outState, String resultSetKey) {
        // Along with the pages, this records whether the create dialog is open and the typed name;
        // the field is found through the id set in showCreatePlaylistDialog.
        outState.putSerializable(resultSetKey, playlistResultSet);
        if (dialog != null && dialog.isShowing()) {
            outState.putBoolean("isCreateNewDialogShowing", true);
            EditText editText = dialog.findViewById(R.id.edittext);
            if (editText != null) {
                String newPlaylistName = editText.getText().toString();
                // Blank names are not saved, so a restored dialog opens empty and its create
                // button is disabled on show.
                if (newPlaylistName.trim().length() > 0) {
                    outState.putString("playlistName", newPlaylistName);
                }
            }
        }
    }

    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String resultSetKey) {
        playlistResultSet = (PlaylistResultSet) savedInstanceState.getSerializable(resultSetKey);
        // This flag makes the next getCachedData call reopen the create dialog.
        createDialogPending = savedInstanceState.getBoolean("isCreateNewDialogShowing", false);
        pendingPlaylistName = savedInstanceState.getString("playlistName");
        // A missing name key gives null, which is replaced by an empty string so
        // showCreatePlaylistDialog can set it as the field's text.
        if (pendingPlaylistName == null) {
            pendingPlaylistName = "";
        }
    }

    @Override
    public void onAttach(Context activity) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);
        tidalManager = TidalManager.getInstance();
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        return new LoadPlaylistsTask(offset, limit);
    }

    @Override
    protected int getResultCount(Intent intent) {
        Playlist[] playlistsToAdd = null;
        PlaylistResultSet intentResultSet = (PlaylistResultSet) intent.getSerializableExtra("ResultSet");
        // The intent must carry a ResultSet. When pages are cached, a new set is built from the
        // cached playlists followed by the new page, plus the new page's offset; other fields of
        // the incoming set are not copied. Only the new page's size is returned: with 10 cached
        // and 7 arriving, 17 stay cached and 7 is returned.
        if (playlistResultSet != null) {
            // Append the new page to the cached playlists
            PlaylistResultSet newResultSet = new PlaylistResultSet();
            newResultSet.setOffset(intentResultSet.getOffset());
            // ArrayUtils.addAll returns a new array, and when either side is null it copies the
            // other.
            playlistsToAdd = (Playlist[]) org.apache.commons.lang3.ArrayUtils.addAll(playlistResultSet.getPlaylists(), intentResultSet.getPlaylists());
            newResultSet.setPlaylists(playlistsToAdd);
            playlistResultSet = newResultSet;
        } else {
            playlistResultSet = intentResultSet;
        }

        playlistsToAdd = intentResultSet.getPlaylists();
        return playlistsToAdd != null ? playlistsToAdd.length : 0;
    }

    /**
     * Cancels pending page loads; for the create-playlist dialog's listener.
     */
    void cancelPageLoads() {
        cancelBackgroundTask();
    }

    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem2 item) {
        // Position 0 is the create-new row that loadItems puts first.
        if (position == 0) {
            // This is the position of the create new playlist item
			/*
			 * call the dialog for creating new playlist
			 */
            showCreatePlaylistDialog();
        } else if (item != null && item.getData() != null && item.getData() instanceof TidalContextMenuWidget.PlaylistItemData) {
            final TidalContextMenuWidget.PlaylistItemData d = (TidalContextMenuWidget.PlaylistItemData) item.getData();
            // The row's getPlaylistId value is passed as the playlist uuid; createNew false makes
            // the task fetch that playlist's current ETag before adding.
            new AddTrackToPlaylistTask(d.getPlaylistId(), d.getName(), false).execute();
            // Page loading is cancelled once the add starts, just as the create dialog's button
            // does through cancelPageLoads.
            cancelBackgroundTask();
        }
    }

    @Override
    protected List<ListItem2> loadItems(Object data) {
        List<ListItem2> items = new ArrayList<>();
        // With null data no rows are built, not even the create row.
        if (data != null) {
            Playlist[] playlistsToShow = null;
            playlistsToShow = ((PlaylistResultSet) data).getPlaylists();
            int length = playlistsToShow != null ? playlistsToShow.length : 0;

            // if we have not added the create item yet, do so now
            if (!createItemAdded) {
                // Create the menu option for creating a new playlist at the top
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                item.setTitle((CharSequence) getResources().getString(R.string.Tidal_CreateNewPlaylist));
                // The create row carries its title, an empty id and null for the remaining fields.
                TidalContextMenuWidget.PlaylistItemData data1 = new TidalContextMenuWidget.PlaylistItemData(getResources().getString(R.string.Tidal_CreateNewPlaylist), "", null, null, null);
                item.setData(data1);
                items.add(item);
                createItemAdded = true;
            }

            for (int i = 0; i < length; i++) {
                String title = playlistsToShow[i].getTitle();
                long id = playlistsToShow[i].getId();
                String uuid = playlistsToShow[i].getUuid();
                String eTag = playlistsToShow[i].getETag();
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                item.setTitle((CharSequence) title);
                // The numeric id is stored as text, together with the title, uuid and ETag.
                TidalContextMenuWidget.PlaylistItemData data1 = new TidalContextMenuWidget.PlaylistItemData(title, "" + id, null, uuid, eTag);
                item.setData(data1);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected int getLimit() {
        return 10;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Tidal_AlertDialogStyle;
    }

    @Override
    protected String getResultAction() {
        return "com.solrovia.playfi.tidal.user_playlist_for_add_fail";
    }

    @Override
    protected String getErrorAction() {
        return "com.solrovia.playfi.tidal.user_playlist_for_add_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalAddToPlaylistDialogFragment";
    }

    /**
     * Shows the create playlist dialog.
     */
    private void showCreatePlaylistDialog() {
        //Create a dialog that asks the user for a playlist name
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getThemeContext(), getThemeResId());
        dialogBuilder.setTitle(R.string.Create_Playlist);

        // The views are built with the builder's context so they take the dialog theme.
        LinearLayout linearLayout = new LinearLayout(dialogBuilder.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // set margins of the box in the dialog
        layoutparams.setMargins(24, 18, 24, 8);

        // Set up the input
        EditText input = new EditText(dialogBuilder.getContext());

        // This padding and the margins above are raw pixel values and are not scaled for screen
        // density.
        input.setPadding(20, 20, 20, 20);
        input.setSingleLine();
        // This id lets saveResultSet find the field through the dialog.
        input.setId(R.id.edittext);
        input.setHint(R.string.Playlist_Name);
        // The restored name is set before the text watcher is attached, so the watcher does not
        // run for it; ButtonStateShowListener sets the button's first state on show instead.
        input.setText(pendingPlaylistName);

        // Restrict the range of acceptable characters for the name
        input.setFilters(AppSession.getInstance().getNameFilters());

        // Add a listener to a field so we can check for empty strings.
        input.addTextChangedListener(new PlaylistNameWatcher(this, input));

        // Displays a soft keyboard when the input gains focus.
        input.setOnFocusChangeListener(new FocusKeyboardListener(this, input));
        // FocusKeyboardListener is attached first, so a focus change caused by this request
        // reaches it.
        input.requestFocus();

        linearLayout.addView(input, layoutparams);
        dialogBuilder.setView(linearLayout);

        // Set up the Ok button
        dialogBuilder.setPositiveButton(R.string.Create_Playlist, new CreatePlaylistClickListener(this, input));

        dialogBuilder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
        // Non-cancelable, so back and outside taps do not close the dialog by default;
        // DialogKeyListener closes it on back and clears the pending name.
        dialogBuilder.setCancelable(false);

        // Handle key events on the dialog
        dialogBuilder.setOnKeyListener(new DialogKeyListener(this));
        // The dialog is stored before it is shown because the show listener and the text watcher
        // reach its buttons through this field.
        dialog = dialogBuilder.create();

        // The initial button disable happens in the show listener, because the dialog's buttons
        // are only available once it is shown.
        dialog.setOnShowListener(new ButtonStateShowListener(this, input));
        dialog.show();
    }

    //////////////////////////////////////////////////////////////////////////////
    // BackgroundTask related.
    //////////////////////////////////////////////////////////////////////////////

    private class LoadPlaylistsTask extends BackgroundTask<Void, Void, TidalErrorCode> {
        private final int offset;
        private final int limit;
        private PlaylistResultSet resultSet;

        LoadPlaylistsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode result = TidalErrorCode.SUCCESS;
            try {
                // Asks for at most limit playlists starting at offset, in ascending name order.
                resultSet = tidalManager.getPlaylists(SortOrder.ASC, SortOrder2.NAME, offset, limit);
            } catch (TidalException error) {
                // A TidalException is turned into its error enum, and resultSet then stays null.
                result = error.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(TidalErrorCode result) {
            if (result == TidalErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getErrorAction());
                intent.putExtra("ResultSet", resultSet);
                Playlist[] playlistsToShow = null;
                playlistsToShow = resultSet.getPlaylists();
                int length = playlistsToShow != null ? playlistsToShow.length : 0;
                // NoMoreData is true once the returned count plus the offset reaches the total:
                // offset 20 with 7 returned and a total of 27 gives 27 >= 27, which is true.
                intent.putExtra("NoMoreData", (length + resultSet.getOffset()) >= resultSet.getTotalNumberOfItems());
                getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getResultAction());
                intent.putExtra("com.solrovia.playfi.tidal.error_code", result);
                getLocalBroadcastManager().sendBroadcast(intent);
            }
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * Asynchronous task that adds a track, album or playlist to a Playlist
     */
    class AddTrackToPlaylistTask extends BackgroundTask<Void, Void, TidalErrorCode> {

        /**
         * Empty when creating a playlist; doInBackground fills it with the new playlist's uuid,
         * and onPostExecute uses it again.
         */
        private String playlistUuid;
        private String playlistETag;
        private final String playlistName;
        /**
         * ETag returned by the add call and sent with the success broadcast; it stays null when
         * contentType matches none of the three cases.
         */
        private String addResultETag;
        private final boolean createNew;

        AddTrackToPlaylistTask(String playlistUuid, String playlistName, boolean createNew) {
            this.playlistUuid = playlistUuid;
            this.playlistName = playlistName;
            this.createNew = createNew;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode result = TidalErrorCode.SUCCESS;
            try {
                if (createNew) {
                    // The new playlist gets the typed name and an empty second argument; a null
                    // result is reported as a request failure.
                    Playlist newPlaylist = tidalManager.createPlaylist(playlistName, "");
                    if (newPlaylist == null) {
                        return TidalErrorCode.TIDAL_REQ_ERROR_FAILED;
                    }
                    playlistUuid = newPlaylist.getUuid();
                    playlistETag = newPlaylist.getETag();
                } else {
                    // An existing playlist is fetched first to get its current ETag for the add
                    // call.
                    Playlist playlist = tidalManager.getPlaylist(playlistUuid);
                    if (playlist == null) {
                        return TidalErrorCode.TIDAL_REQ_ERROR_FAILED;
                    }
                    playlistETag = playlist.getETag();
                }
                // Tracks pass position argument 0 and the id parsed as an Integer, albums parse
                // the id as a Long, and playlists pass it as text.
                switch (contentType) {
                    case TRACK:
                        addResultETag = tidalManager.addTrackToPlaylist(playlistUuid, Integer.valueOf(trackId), 0, playlistETag);
                        break;
                    case ALBUM:
                        addResultETag = tidalManager.addAlbumToPlaylist(Long.valueOf(trackId), playlistUuid, playlistETag);
                        break;
                    case PLAYLIST:
                        addResultETag = tidalManager.addPlaylistToPlaylist(trackId, playlistUuid, playlistETag);
                        break;
                }
            } catch (TidalException e) {
                // Only a TidalException is turned into a code here; the two early returns above
                // skip this.
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(TidalErrorCode tidalErrorCode) {
            // Only SUCCESS and PLAYFI_TIDAL_ENTITY_NOT_FOUND are handled; any other code ends
            // without a toast or broadcast.
            if (tidalErrorCode == TidalErrorCode.SUCCESS) {
                // Marks both the own-playlists screen and this playlist's contents in the session
                // manager, then broadcasts the track name, playlist name and new ETag.
                TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString());
                TidalUiManager.getInstance().getSessionManager().add("PlaylistContentsFragment", playlistUuid);
                if (null != getLocalBroadcastManager()) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.tidal.add_to_playlist_success");
                    intent.putExtra("com.solrovia.playfi.tidal.extra.track_name", trackName);
                    intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistName);
                    intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag", addResultETag);
                    getLocalBroadcastManager().sendBroadcast(intent);
                }
            } else if (tidalErrorCode == TidalErrorCode.PLAYFI_TIDAL_ENTITY_NOT_FOUND) {
                // Invalidate the playlists so that the playlists screen will be updated
                TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString());
                // The toast uses the activity captured in onActivityCreated, not the fragment.
                Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, cannotFindPlaylistMessage, Toast.LENGTH_SHORT).show();
                }

                // The not-found broadcast is sent even when the toast was skipped.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.solrovia.playfi.tidal.playlist_not_found");
                getLocalBroadcastManager().sendBroadcast(broadcastIntent);
            }

        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }
}
