/*
 * Shows the signed-in user's own Qobuz playlists in a themed dialog and adds one track or album to
 * the playlist the user picks, or to a new one created from a name dialog. The base list fragment
 * pages through LoadPlaylistsTask, which broadcasts each page. getResultCount merges each page
 * into playlistDataSet, and loadItems turns the data into rows with a fixed "create new" row
 * first. A row click starts AddToPlaylistTask, which reports success by local broadcast and
 * failure by toast. The data set and an open create dialog, with its typed name, are saved and
 * restored across recreation.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.SectionedListFragment;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment to display and add playlists. Options to create new playlist, and add to playlist is given from this
 * dialog fragment.
 *
 */
public class AddToPlaylistDialogFragment extends SectionedListFragment {

    /**
     * Display name of the item being added, read from the arguments; used as the dialog title and
     * sent back in the success broadcast.
     */
    private String itemName;
    private String trackId;
    private String albumId;

    /**
     * All playlist pages loaded so far, merged page by page in getResultCount and saved across
     * recreation.
     */
    private PlaylistDataSet playlistDataSet;

    private QobuzService qobuzClient;

    /**
     * Set on restore when the create dialog was open, so getCachedData can reopen it once.
     */
    private boolean showCreateDialogOnResume;
    /**
     * Ensures the "create new playlist" row is added only with the first page, so it stays at
     * position 0, which onListItemClick relies on.
     */
    private boolean createOptionAdded;

    /**
     * Held weakly so a task finishing after the activity is gone does not keep it alive; the toast
     * is skipped if it was collected.
     */
    private WeakReference<Context> contextRef;
    private String cannotFindPlaylistMessage;

    /**
     * Currently shown create dialog, or null; saveResultSet reads its text field by R.id.edittext.
     */
    androidx.appcompat.app.AlertDialog createDialog;
    /**
     * Text prefilled into the create dialog; set from saved state, or "" when none was saved.
     */
    String playlistName;
    private SourceType sourceType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured here rather than in onAttach so the failure message and the context come from
        // the same created activity.
        contextRef = new WeakReference<>(getActivity());
        cannotFindPlaylistMessage = getResources().getString(R.string.Tidal_Cannot_Find_Playlist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        itemName = args.getString("com.solrovia.playfi.qobuz.extra.name");
        trackId = args.getString("com.solrovia.playfi.qobuz.extra.track_id");
        albumId = args.getString("com.solrovia.playfi.qobuz.extra.album_id");
        // Stored as a Serializable SourceType under the is_album key; AddToPlaylistTask switches
        // on it when adding to an existing playlist, so it must be present for that path.
        sourceType = (SourceType) args.getSerializable("com.solrovia.playfi.qobuz.extra.is_album");
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(R.string.Tidal_No_Playlist);
        return view;
    }

    @Override
    protected void saveResultSet(Bundle outState, String key) {
        outState.putSerializable(key, playlistDataSet);

        // The typed name is saved only when it has non-whitespace text; otherwise restore falls
        // back to "".
        if (createDialog != null && createDialog.isShowing()) {
            outState.putBoolean("isCreateNewDialogShowing", true);
            EditText nameEditText = (EditText) createDialog.findViewById(R.id.edittext);
            if (nameEditText != null) {
                String name = nameEditText.getText().toString();
                if (name.trim().length() > 0) {
                    outState.putString("playlistName", name);
                }
            }
        }
    }

    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String key) {
        playlistDataSet = (PlaylistDataSet) savedInstanceState.getSerializable(key);
        showCreateDialogOnResume = savedInstanceState.getBoolean("isCreateNewDialogShowing", false);
        playlistName = savedInstanceState.getString("playlistName");
        if (playlistName == null) {
            playlistName = "";
        }
    }

    @Override
    public void onAttach(Context activity) {
        Logger.debug(logTag, "onAttach this ["+this+"]");
        super.onAttach(activity);

        // Service singleton used by both tasks and by loadItems for the current user id.
        qobuzClient = QobuzService.getInstance();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissed here so the dialog window does not outlive the fragment's view; nulling it
        // keeps saveResultSet and later checks from seeing a stale dialog.
        if ((createDialog != null) && (createDialog.isShowing())) {
            createDialog.dismiss();
            createDialog = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Plain AppCompatDialog carrying the same theme used for the create dialog.
        return new androidx.appcompat.app.AppCompatDialog(getActivity(), getThemeResId());
    }

    @Override
    protected Object getCachedData() {
        // Reopens the create dialog once after a restore, then clears the flag so a later reload
        // does not show it again.
        if (showCreateDialogOnResume) {
            showCreateNewPlaylistDialog();
            showCreateDialogOnResume = false;
        }
        return playlistDataSet;
    }

    @Override
    protected int getLimit() {
        // Page size passed to createBackgroundTask and on to getUserPlaylists.
        return 50;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        return new LoadPlaylistsTask(offset, limit);
    }

    @Override
    protected void onTaskResult(Intent intent) {
        Toast.makeText(getContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getResultCount(Intent intent) {
        // Merges the new page after the pages already held, e.g. 50 held and 20 new give 70 items;
        // the merged set keeps the new page's offset and limit, and the return value counts only
        // the new page, here 20.
        PlaylistDataSet results = (PlaylistDataSet) intent.getSerializableExtra("ResultSet");
        // Append to the existing playlist data set, or initialize it if previously null.
        if (playlistDataSet != null) {
            PlaylistDataSet dtoResults = new PlaylistDataSet();
            // Set the offset
            dtoResults.setOffset(results.getOffset());
            dtoResults.setItems((Playlist[]) ArrayUtils.addAll(playlistDataSet.getItems(),
                    results.getItems()));
            dtoResults.setOffset(results.getOffset());
            dtoResults.setLimit(results.getLimit());
            playlistDataSet = dtoResults;
        } else {
            playlistDataSet = results;
        }
        Playlist[] playlists = results.getItems();
        return playlists != null ? playlists.length : 0;
    }

    @Override
    protected String getResultAction() {
        return "com.solrovia.playfi.qobuz.user_playlist_for_add_fail";
    }

    @Override
    protected String getErrorAction() {
        return "com.solrovia.playfi.qobuz.user_playlist_for_add_success";
    }

    @Override
    protected CharSequence getTitle2() {
        return itemName;
    }

    @Override
    protected void onListItemClick(AdapterView<?> adapter, View view, int position, long id, ListItem2 item) {
        // Row 0 is always the create option, because loadItems adds it first with the first page.
        if (position == 0) {
            showCreateNewPlaylistDialog();
        } else if ((item != null) && (item.getData() != null) && (item.getData() instanceof Playlist)) {
            Playlist playlist = (Playlist) item.getData();
            // The playlist id is parsed as an int here, so a non-numeric id throws
            // NumberFormatException before the task starts.
            final AddToPlaylistTask task = new AddToPlaylistTask(Integer.valueOf(playlist.getID()), playlist.getName(), false);
            task.execute();
            // Any page load still running is cancelled once the add has been started.
            cancelBackgroundTask();
        }
    }

    @Override
    protected List<ListItem2> loadItems(final Object data) {
        final List<ListItem2> items = new ArrayList<ListItem2>();

        if (data != null) {
            PlaylistDataSet dataSet = (PlaylistDataSet) data;
            Playlist[] playlists = dataSet.getItems();

            int size = playlists != null ? playlists.length : 0;

            // Add Create Playlist option
            if (!createOptionAdded) {
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                item.setTitle(getResources().getString(R.string.Tidal_CreateNewPlaylist));
                items.add(item);
                createOptionAdded = true;
            }

            // Add playlists
            String userId = qobuzClient.getUserId();
            for (int i = 0; i < size; i++) {
                String dataItem = playlists[i].getName();
                // Only playlists owned by the signed-in user are listed; playlists with no owner
                // are skipped, so a page can give fewer rows than items.
                if ((playlists[i].getOwner() != null) && playlists[i].getOwner().getID().equals(userId)) {
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    item.setTitle(dataItem);
                    item.setData(playlists[i]);
                    items.add(item);
                }
            }
        }

        return items;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Qobuz_AlertDialogStyle_Playlist;
    }

    @Override
    protected int getEmptyLayoutId() {
        return -1;
    }

    @Override
    protected String getLogTag() {
        return "QobuzAddToPlaylistDialogFragment";
    }

    private void showCreateNewPlaylistDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getContext(), getThemeResId());
        builder.setTitle(R.string.Create_New_Playlist);

        // Set up the input
        LinearLayout containerLayout = new LinearLayout(builder.getContext());
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // LinearLayout margins and EditText padding are raw pixels, not density-independent units.
        params.setMargins(24, 18, 24, 8);

        final EditText input = new EditText(builder.getContext());
        input.setPadding(20, 20, 20, 20);
        input.setSingleLine();
        // This id lets saveResultSet find the field again to save the typed name.
        input.setId(R.id.edittext);
        input.setHint(R.string.Playlist_Name);
        // Restores the name typed before recreation, or empty text.
        input.setText(playlistName);
        input.setFilters(AppSession.getInstance().getNameFilters());

        input.addTextChangedListener(new PlaylistNameWatcher(this, input));

        input.setOnFocusChangeListener(new NameFieldFocusListener(this, input));
        input.requestFocus();

        containerLayout.addView(input, params);
        builder.setView(containerLayout);

        builder.setPositiveButton(R.string.Save, new CreatePlaylistClickListener(this, input));
        builder.setNegativeButton(android.R.string.cancel, new CancelPlaylistClickListener(this));
        // Back and outside taps do not dismiss the dialog; only the buttons and the key listener
        // handle closing.
        builder.setCancelable(false);
        builder.setOnKeyListener(new PlaylistDialogKeyListener(this));
        createDialog = builder.create();

        createDialog.setOnShowListener(new PlaylistDialogShowListener(this, input));
        createDialog.show();
    }

    /**
     * Adds the item to an existing playlist, or creates a new playlist containing it, off the main
     * thread, then reports the outcome.
     */
    class AddToPlaylistTask extends BackgroundTask<Void, Void, QobuzError> {

        /**
         * Not final because the create path replaces it with the new playlist's id.
         */
        private int playlistId;
        private final String name;
        private final boolean createNew;
        /**
         * Server error details from the failed request, if any; used for the toast text.
         */
        private com.solrovia.playfi.sdk.qobuz.models.Error error;

        AddToPlaylistTask(int id, String name, boolean createNew) {
            this.playlistId = id;
            this.name = name;
            this.createNew = createNew;
        }

        @Override
        protected QobuzError doInBackground(Void... args) {
            QobuzError error = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            try {
                if (createNew) {
                    // The name is HTML4-escaped before sending, and the track and album ids go
                    // with the create call so the new playlist is created holding the item.
                    Playlist playlist = qobuzClient.createPlaylist(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(name), "", true, false, trackId, albumId);
                    if (playlist != null) {
                        // Kept so the success broadcast carries the new playlist's id.
                        playlistId = Integer.valueOf(playlist.getID());
                    } else {
                        error = QobuzError.PLAYFI_QOBUZ_REQ_ERROR_FAILED;
                    }
                } else {
                    switch (sourceType) {
                        case TRACK:
                            qobuzClient.getPlaylist(String.valueOf(playlistId), trackId);
                            break;
                        case ALBUM:
                            qobuzClient.addAlbumToPlaylist(String.valueOf(playlistId), albumId);
                            break;
                        default:
                            break;
                    }
                }
            } catch (QobuzException e) {
                // The exception's enum becomes the result and its detailed error is kept for the
                // message shown in onPostExecute.
                error = e.getErrorEnum();
                this.error = e.getError();
            }
            return error;
        }

        @Override
        protected void onPostExecute(QobuzError error) {
            if (error == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                if (createNew) {
                    QobuzUiManager.getInstance().getTracksManager().addId("PlaylistsFragment");
                }
                // The broadcast is skipped when no local broadcast manager is available.
                if (getLocalBroadcastManager() != null) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.qobuz.add_to_playlist_success");
                    intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_id", String.valueOf(playlistId));
                    intent.putExtra("com.solrovia.playfi.qobuz.extra.name", itemName);   // item to be added
                    intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_name", name);  // playlist name
                    getLocalBroadcastManager().sendBroadcast(intent);
                }
            } else {
                Context context = contextRef.get();
                if (context != null) {
                    final String finalName;
                    // The server's message is shown when it is non-empty; otherwise the stored
                    // "cannot find playlist" text is used.
                    if (this.error != null && StringUtils.isNotEmpty(this.error.getMessage())) {
                        finalName = this.error.getMessage();
                    } else {
                        finalName = cannotFindPlaylistMessage;
                    }
                    Toast.makeText(context, finalName, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected int getPriority() {
            return 4;
        }

    }

    /**
     * Loads one page of the user's playlists and broadcasts either the page or the error code for
     * the base list fragment to handle.
     */
    private class LoadPlaylistsTask extends BackgroundTask<Void, Void, QobuzError> {

        private final int offset;
        private final int limit;

        /**
         * Result of this page only, separate from the fragment's merged field.
         */
        private PlaylistDataSet playlistDataSet;

        LoadPlaylistsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected QobuzError doInBackground(Void... args) {
            QobuzError error = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            String username = qobuzClient.getUsername();
            String userId = qobuzClient.getUserId();
            // The request is made only when both the user name and the user id pass
            // StringUtils.isNotEmpty.
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(userId)) {
                try {
                    playlistDataSet = qobuzClient.getUserPlaylists(username, userId, QobuzTypes.SortOrder.ORDER_ASCENDING, offset, limit)
                            .getPlaylistDataSet();
                } catch (QobuzException e) {
                    error = e.getErrorEnum();
                }
            } else {
                error = QobuzError.PLAYFI_QOBUZ_REQ_ERROR_FAILED;
            }

            return error;
        }

        @Override
        protected void onPostExecute(QobuzError error) {
            if (error == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                Intent intent = new Intent();
                // The page broadcast uses the action from getErrorAction, and the failure
                // broadcast below uses getResultAction.
                intent.setAction(getErrorAction());
                intent.putExtra("ResultSet", playlistDataSet);
                int count = playlistDataSet.getItems() != null ? playlistDataSet.getItems().length : 0;
                // The end is reached when items on this page plus its offset cover the total, e.g.
                // offset 50 with 20 items and total 70 gives 70 >= 70, so NoMoreData is true.
                boolean noMoreData = (count + playlistDataSet.getOffset()) >= playlistDataSet.getTotal();
                intent.putExtra("NoMoreData", noMoreData);
                getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getResultAction());
                intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code", error);
                getLocalBroadcastManager().sendBroadcast(intent);
            }
        }

        @Override
        protected int getPriority() {
            return 4;
        }

    }

}
