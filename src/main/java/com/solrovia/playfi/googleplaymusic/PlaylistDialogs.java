/*
 * Drives the add-to-playlist flow for one target, which may be a single track, a playlist, an
 * album or a list of tracks. Construction immediately starts a background load of the user's
 * playlists; when it finishes, a chooser dialog lists a New Playlist entry, then a header and the
 * loaded playlists if there are any. Creating a playlist and adding tracks run in further
 * AsyncTasks that share the service, target, context and listeners held here, report start and
 * finish through ProgressListener, and toast the outcome. cancelAll cancels the tasks and
 * dismisses the dialogs this instance holds.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDialogs {
    /**
     * Singleton music service that every task here calls for playlist and track operations.
     */
    private GooglePlayMusicManager service = GooglePlayMusicManager.getInstance();

    /**
     * Both listeners are optional: each task checks them for null before calling.
     */
    private ProgressListener progressListener;
    private PlaylistsCallback callback;

    /**
     * Used to build dialogs, inflate rows, read strings and show toasts; showPlaylistChooser does
     * nothing when it is null, while the other dialogs and toasts use it without a check.
     */
    Context context;
    /**
     * Playlist to leave out of the chooser, set only by the second constructor; when null, a
     * playlist target is left out instead.
     */
    private GooglePlayPlaylist playlist;
    /**
     * What gets added: a GooglePlayTrack, GooglePlayPlaylist, GooglePlayAlbum or List of tracks;
     * any other type yields no tracks to add.
     */
    private Object target;
    /**
     * Task references kept so cancelAll can cancel whichever have been assigned; loadTask is set
     * by both constructors.
     */
    LoadPlaylistsTask loadTask;
    AddTracksTask addTask;
    protected CreatePlaylistTask createTask;

    /**
     * Dialog references kept so cancelAll can dismiss them; each stays null until its show method
     * builds it.
     */
    androidx.appcompat.app.AlertDialog chooserDialog;
    private androidx.appcompat.app.AlertDialog createDialog;
    private androidx.appcompat.app.AlertDialog errorDialog;

    /**
     * Playlists for the chooser, written by LoadPlaylistsTask only when its result is non-empty,
     * so it stays null for a fresh instance that loaded nothing.
     */
    List<GooglePlayPlaylist> playlists;
    /**
     * Available constructors
     */
    public PlaylistDialogs(Context context, Object target, ProgressListener progressListener, PlaylistsCallback callback) {
        this.target = target;
        this.context = context;
        this.callback = callback;
        this.progressListener = progressListener;

        // Constructing the object starts the load at once, and its onPostExecute opens the
        // chooser, so no further call is needed; as AsyncTask.execute requires, construct on the
        // UI thread.
        loadTask = new LoadPlaylistsTask();
        loadTask.execute();
    }

    /**
     * Same as the first constructor but also records a playlist to exclude from the chooser, which
     * takes priority over a playlist target when excluding.
     */
    public PlaylistDialogs(Context context, Object target, GooglePlayPlaylist playlist, ProgressListener progressListener, PlaylistsCallback callback) {
        this.target = target;
        this.context = context;
        this.playlist = playlist;
        this.callback = callback;
        this.progressListener = progressListener;

        loadTask = new LoadPlaylistsTask();
        loadTask.execute();
    }

    /**
     * Builds and shows the chooser from the playlists field: with a non-empty list the items are
     * New Playlist, an All Playlists header, then each playlist; otherwise New Playlist is the
     * only item.
     */
    public void showPlaylistChooser(boolean hasPlaylists) {
        try {
            if (context != null) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                // Not cancelable: Back and outside touches do not close it, leaving closing to the
                // cancel button, a list pick and the key listener.
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogKeyDismissListener(this));
                // One listener serves both the cancel button and item picks; item picks arrive as
                // positions in items, so position 0 is always New Playlist.
                PlaylistClickListener listener = new PlaylistClickListener(this);

                Resources res = context.getResources();
                builder.setTitle(res.getString(R.string.Add_To_Playlist));
                builder.setNegativeButton(res.getString(android.R.string.cancel), listener);

                List<Object> items = new ArrayList<Object>();
                items.add(res.getString(R.string.New_Playlist));

                // Example: with playlists [A, B] the items become New Playlist, header, A, B, so
                // the header sits at position 1 and A at position 2.
                if (playlists != null && !playlists.isEmpty()) {
                    items.add(new HeaderItem(res.getString(R.string.All_Playlists)));
                    items.addAll(playlists);
                }

                PlaylistAdapter adapter = new PlaylistAdapter(context, items);
                builder.setAdapter(adapter, listener);

                chooserDialog = builder.create();
                chooserDialog.show();
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog is logged and not rethrown; the
            // user then sees no chooser.
            e.printStackTrace();
        }
    }

    /**
     * Shows a name-entry dialog for a new playlist; the EditText is handed, along with this
     * instance, to the focus listener and to the positive-button listener.
     */
    final void showCreatePlaylistDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.Create_Playlist);

        //Setup input field
        EditText input = new EditText(context);
        // First set the drawable, then set the paddings
        input.setBackgroundResource(R.drawable.googleplaymusic_edit_text_holo_light);
        // Padding values are raw pixels, not density-independent units.
        input.setPadding(20, 20, 20, 20);
        input.setSingleLine();
        input.setHint(R.string.Playlist_Name);
        // Input filters come from the shared app session and limit what can be typed into the
        // name.
        input.setFilters(AppSession.getInstance().getNameFilters());

        input.setOnFocusChangeListener(new SearchFocusChangeListener(this, input));
        input.requestFocus();
        builder.setView(input);
        builder.setPositiveButton(R.string.Create_Playlist, new CreatePlaylistClickListener(this, input));
        builder.setNegativeButton(android.R.string.cancel, new RetryClickListener(this));
        // Not cancelable: Back and outside touches are left to the two buttons and the key
        // listener.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogBackKeyListener(this));

        try {
            createDialog = builder.create();
            createDialog.show();
        } catch (Exception e) {
            // Just in case
        }
    }

    /**
     * Shows an error about the typed playlist name: conflict true picks the name-in-use message,
     * false the invalid-name message.
     */
    final void showPlaylistNameError(boolean conflict) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // Unlike the chooser and the create dialog, this one is cancelable, so Back or an outside
        // touch also closes it.
        builder.setCancelable(true);
        builder.setOnKeyListener(new CancelKeyListener(this));
        builder.setTitle(R.string.Playlist_Name);

        if (conflict) {
            builder.setMessage(R.string.Playlist_name_inuse);
        } else {
            builder.setMessage(R.string.Playlist_name_invalid);
        }
        builder.setNeutralButton(android.R.string.ok, new CancelClickListener(this));

        try {
            errorDialog = builder.create();
            errorDialog.show();
        } catch (Exception e) {
            //Just in case
        }
    }

    /**
     * Its only callers are onPostExecute methods, which AsyncTask runs on the UI thread as toasts
     * need.
     */
    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels each task with interruption allowed, then dismisses each dialog; null fields are
     * skipped. A task cancelled before it finishes does not run onPostExecute, so a pending load
     * will not open the chooser afterwards and its ProgressListener gets no onTaskFinished.
     */
    public void cancelAll() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (createTask != null) {
            createTask.cancel(true);
        }

        if (addTask != null) {
            addTask.cancel(true);
        }

        // Dismissal exceptions are logged rather than thrown to the caller.
        try {
            if (chooserDialog != null) {
                chooserDialog.dismiss();
            }

            if (createDialog != null) {
                createDialog.dismiss();
            }

            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Primary task that actually creates a playlist
     */
    class CreatePlaylistTask extends AsyncTask<String, Void, Void> {
        /**
         * Set only when the service returns an id; onPostExecute uses it to pick the success or
         * failure toast.
         */
        private String playlistId;
        /**
         * Task-local list handed to the callback, separate from the outer playlists field, which
         * this task does not update; stays null unless the create and the adds complete.
         */
        private List<GooglePlayPlaylist> playlists;

        @Override
        protected Void doInBackground(String... playlistNames) {
            try {
                // Only the first name is used; a null or empty argument array returns without
                // creating anything, which later shows the failure toast.
                if (playlistNames == null || playlistNames.length == 0) {
                    return null;
                }

                //Create the playlist
                playlistId = service.createPlaylist(playlistNames[0]);

                //Add the items to the playlist if created successfully
                if (playlistId != null) {
                    // Only the new id is set on this object before it is passed to
                    // addTrackToPlaylist.
                    GooglePlayPlaylist playlist = new GooglePlayPlaylist();
                    playlist.setPlaylistId(playlistId);

                    if (target instanceof GooglePlayTrack) {
                        // Per-track failures are only logged: the playlist still counts as created
                        // and the success toast shows.
                        try {
                            service.addTrackToPlaylist(playlist, (GooglePlayTrack) target);
                        } catch (GooglePlayMusicException e) {
                            e.printStackTrace();
                        }
                    } else {
                        List<GooglePlayTrack> tracks = new ArrayList<GooglePlayTrack>();

                        if (target instanceof GooglePlayPlaylist) {
                            tracks = service.getTracksForPlaylist((GooglePlayPlaylist) target);
                        } else if (target instanceof GooglePlayAlbum) {
                            tracks = service.getTracksForAlbum((GooglePlayAlbum) target);
                        } else if (target instanceof List<?>) {
                            // The list target is taken as a list of GooglePlayTrack without
                            // checking its elements.
                            tracks = (List<GooglePlayTrack>)target;
                        }

                        if (tracks != null && tracks.size() != 0) {
                            for (GooglePlayTrack track : tracks) {
                                try {
                                    service.addTrackToPlaylist(playlist, track);
                                } catch (GooglePlayMusicException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Fetched after the adds so the callback gets the service's list as it stands
                    // once the tracks are in.
                    playlists = service.getPlaylists();
                }
            } catch (GooglePlayMusicException e) {
                // A service exception at any step leaves playlists null; if it came after
                // createPlaylist returned, playlistId is already set and the success toast still
                // shows.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so progress starts before any service
            // call.
            super.onPreExecute();

            if (progressListener != null) {
                progressListener.onTaskStarted();
            }
        }

        @Override
        protected void onPostExecute(Void param) {
            // Success is judged only by whether an id came back, not by how many tracks were
            // added.
            if (playlistId != null) {
                showToast(context.getResources().getString(R.string.New_Playlist_Created));
            } else {
                showToast(context.getResources().getString(R.string.Unable_To_Add));
            }

            if (progressListener != null) {
                progressListener.onTaskFinished();
            }

            if (callback != null) {
                // Called on success and failure alike; the list it receives is null whenever the
                // refresh did not happen.
                callback.onPlaylistsChanged(playlists);
            }
        }
    }

    /**
     * Fetches all playlists on a background thread, removes the one that should not be offered,
     * then opens the chooser on the UI thread.
     */
    class LoadPlaylistsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Task-local result, copied to the outer field only when non-empty.
         */
        List<GooglePlayPlaylist> playlists;

        @Override
        protected Void doInBackground(Void... params) {
            playlists = service.getPlaylists();

            // Removal runs only for a non-empty result and when there is something to exclude: the
            // explicit playlist if set, otherwise a playlist target.
            if (playlists != null && !playlists.isEmpty() && (target instanceof GooglePlayPlaylist || playlist != null)) {
                // index stays -1 when no id matches, and then nothing is removed; if several ids
                // match, the last match wins.
                int index = -1;
                int i=0;

                //Search for the playlist index
                if (playlist != null) {
                    for (GooglePlayPlaylist p : playlists) {
                        // Matching is by playlist id, not object identity, so a separately loaded
                        // copy of the same playlist is found.
                        if (p.getPlaylistId().equals(playlist.getPlaylistId())) {
                            index = i;
                        }
                        i++;
                    }
                } else {
                    for (GooglePlayPlaylist p : playlists) {
                        if (p.getPlaylistId().equals(((GooglePlayPlaylist)target).getPlaylistId())) {
                            index = i;
                        }
                        i++;
                    }
                }

                // Example: ids [A, B, C] with excluded id B give index 1, leaving [A, C] for the
                // chooser.
                if (index > -1) {
                    // index is an int, so this calls remove by position rather than remove by
                    // object.
                    playlists.remove(index);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (progressListener != null) {
                progressListener.onTaskStarted();
            }
        }

        @Override
        protected void onPostExecute(Void param) {
            // Progress ends before the chooser is built and shown.
            if (progressListener != null) {
                progressListener.onTaskFinished();
            }

            // An empty or null result leaves the outer playlists field as it was, so a fresh
            // instance shows New Playlist alone.
            boolean containsPlaylists = false;
            if (playlists != null && !playlists.isEmpty()) {
                containsPlaylists = true;
                PlaylistDialogs.this.playlists = playlists;
            }

            showPlaylistChooser(containsPlaylists);
        }
    }

    /**
     * Adds the target's tracks to the playlist given as the first execute argument and returns
     * true only if no add reported false or threw.
     */
    class AddTracksTask extends AsyncTask<GooglePlayPlaylist, Void, Boolean> {
        @Override
        protected Boolean doInBackground(GooglePlayPlaylist... params) {
            // Starts true: with no tracks the result remains true.
            boolean result = true;

            // Expects one playlist argument, read as params[0]; any further arguments are ignored.
            if (target instanceof GooglePlayTrack) {
                //Only add the one track
                try {
                    // For a single track the service's own boolean is the result.
                    result = service.addTrackToPlaylist(params[0], (GooglePlayTrack) target);
                } catch (GooglePlayMusicException e) {
                    e.printStackTrace();
                    result = false;
                }
            } else {
                //This could be for a playlist, an album or a list so get the respective tracks
                List<GooglePlayTrack> tracks = new ArrayList<GooglePlayTrack>();

                // A playlist or album target is expanded into its tracks by the service on this
                // background thread.
                if (target instanceof GooglePlayPlaylist) {
                    tracks = service.getTracksForPlaylist((GooglePlayPlaylist) target);
                } else if (target instanceof GooglePlayAlbum) {
                    tracks = service.getTracksForAlbum((GooglePlayAlbum) target);
                } else if (target instanceof List<?>) {
                    tracks = (List<GooglePlayTrack>)target;
                }

                if (tracks != null && tracks.size() != 0) {
                    for (GooglePlayTrack track : tracks) {
                        try {
                            // Example: adds returning true, false, true give result true, then
                            // false, and the later true is ignored, so the task returns false.
                            boolean added = service.addTrackToPlaylist(params[0], track);
                            // Once one track fails the whole result stays failed
                            if (result) {
                                result = added;
                            }
                        } catch (GooglePlayMusicException e) {
                            e.printStackTrace();
                            // A thrown exception also marks failure, but the loop carries on
                            // adding the remaining tracks.
                            result = false;
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressListener != null) {
                progressListener.onTaskStarted();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (progressListener != null) {
                progressListener.onTaskFinished();
            }

            // Because result starts true, an album or playlist target with no tracks still shows
            // its success toast.
            if (result) {
                if (target instanceof GooglePlayTrack) {
                    showToast(context.getResources().getString(R.string.Track_Added));
                } else if (target instanceof GooglePlayAlbum) {
                    showToast(context.getResources().getString(R.string.Album_Added));
                } else if (target instanceof GooglePlayPlaylist) {
                    showToast(context.getResources().getString(R.string.Playlist_Added));
                } else if (target instanceof List<?>) {
                    // No toast for a list of tracks
                }
            } else {
                // The failure toast is the same for every target type, including a list.
                showToast(context.getResources().getString(R.string.Unable_To_Add));
            }
        }
    }

    /**
     * Marker for the chooser's section header row; its class, not its text, decides that the row
     * uses the separator layout and is disabled.
     */
    class HeaderItem {
        private String text;

        public HeaderItem(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }
    }

    /**
     * Adapter for the mixed chooser list, where each element's class decides its row: String gives
     * a simple row (type 0), HeaderItem a separator (type 1) and GooglePlayPlaylist a simple row
     * (type 2).
     */
    class PlaylistAdapter extends BaseAdapter {
        private Context context;
        private List<Object> items;
        private LayoutInflater inflater;

        public PlaylistAdapter(Context context, List<Object> items) {
            this.context = context;
            this.items = items;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = items.get(position);
            int type = getItemViewType(position);
            PlaylistItemViewHolder viewHolder;

            // The list hands back only a convertView of the same view type, as reported by
            // getItemViewType, so the tag read below holds the field that type fills.
            if (convertView == null) {
                viewHolder = new PlaylistItemViewHolder();

                // Types 0 and 2 share the simple layout and fill only title; the separator layout
                // fills only separator, so the setText calls below depend on type and item class
                // agreeing.
                if (type == 0) {
                    convertView = inflater.inflate(R.layout.generic_list_item_simple, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(android.R.id.text1);
                } else if (type == 2) {
                    convertView = inflater.inflate(R.layout.generic_list_item_simple, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(android.R.id.text1);
                } else if (type == 1){
                    convertView = inflater.inflate(R.layout.generic_list_item_separator, parent, false);
                    viewHolder.separator = (TextView) convertView.findViewById(R.id.list_separator);
                }

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PlaylistItemViewHolder) convertView.getTag();
            }

            // Rows are rebound on every call, recycled or not, so a reused row never keeps the
            // previous item's text.
            if (item instanceof GooglePlayPlaylist) {
                GooglePlayPlaylist playlist = (GooglePlayPlaylist) item;
                viewHolder.title.setText(playlist.getPlaylistName());
            } else if (item instanceof String) {
                viewHolder.title.setText((String) item);
            } else if (item instanceof HeaderItem) {
                HeaderItem header = (HeaderItem) item;
                viewHolder.separator.setText(header.getText());
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns; for the three item classes the
            // chooser builds, that is 0, 1 and 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int result = position;
            Object item = items.get(position);

            if (item instanceof String) {
                result = 0;
            } else if (item instanceof GooglePlayPlaylist) {
                result = 2;
            } else if (item instanceof HeaderItem) {
                result = 1;
            }

            return result;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled so they cannot be picked; in the [A, B] example only
            // position 1 is disabled.
            return getItemViewType(position) != 1;
        }

        /**
         * Holds only the view its layout provides: title for simple rows, separator for headers;
         * the other field stays null.
         */
        class PlaylistItemViewHolder {
            public TextView title;
            public TextView separator;
        }
    }

    /**
     * Receives the refreshed playlist list after a create attempt; the list may be null.
     */
    public interface PlaylistsCallback {
        public void onPlaylistsChanged(List<GooglePlayPlaylist> playlists);
    }

    /**
     * Brackets each background task: onTaskStarted from onPreExecute and onTaskFinished from
     * onPostExecute, both on the UI thread.
     */
    public interface ProgressListener {
        public void onTaskStarted();
        public void onTaskFinished();
    }
}
