/*
 * Shows one confirmation or text-entry dialog for a playlist, then runs the matching change
 * against TidalManager on a background task. onCreate copies the task type and the playlist and
 * track details from the arguments, and onCreateDialog builds the dialog for that type. onAttach
 * and onActivityCreated fill in the manager, the broadcaster, the weak context and the cached
 * messages that the nested tasks read later. Each task turns a TidalException into a
 * TidalErrorCode in doInBackground. In onPostExecute it then registers session keys, may show a
 * toast and sends a local broadcast for the outcome.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalTracksScope;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;

/**
 * A dialog fragment for the various actions taken upon a playlist
 * such as removing a track from a playlist, renaming or
 * deleting a playlist.
 */
public class PlaylistActionFragment extends DialogFragment {
    /**
     * These argument keys are read in onCreate. The uuid, name, e-tag and track id keys are also
     * reused as extras in the result broadcasts.
     */
    public final static String PLAYLIST_UUID_EXTRA = "com.solrovia.playfi.tidal.extra.playlist_uuid";
    public final static String PLAYLIST_NAME_EXTRA = "com.solrovia.playfi.tidal.extra.playlist_name";
    public final static String PLAYLIST_ETAG_EXTRA = "com.solrovia.playfi.tidal.extra.playlist_e_tag";
    public final static String PLAYLIST_TRACK_POSITION_EXTRA= "com.solrovia.playfi.tidal.extra.playlist_track_position";

    /**
     * The title is used only as the title of the ADD dialog, while the type chooses the branch in
     * onCreateDialog.
     */
    public final static String PLAYLIST_TASK_TITLE_EXTRA = "com.solrovia.playfi.tidal.extra.playlist_task_title";
    public final static String PLAYLIST_TASK_TYPE_EXTRA = "com.solrovia.playfi.tidal.extra.playlist_task_type";

    public final static String TRACK_ID_EXTRA = "com.solrovia.playfi.tidal.extra.track_id";
    public final static String TRACK_NAME_EXTRA = "com.solrovia.playfi.tidal.extra.track_name";

    /**
     * Task types.
     */
    private  final static int ADD = 0;
    /**
     * These values are stored under PLAYLIST_TASK_TYPE_EXTRA. Bundle.getInt returns 0 when the key
     * is missing, so arguments without a type select ADD.
     */
    private  final static int DELETE_PLAYLIST = 1;
    private  final static int REMOVE_FROM_PLAYLIST = 2;

    /**
     * This is set in onAttach, and every task's onPostExecute sends its result through it, so the
     * broadcasts stay inside the app process.
     */
    private LocalBroadcastManager broadcastManager;
    private TidalManager tidalManager;
    /**
     * The dialog is kept so that onSaveInstanceState can find the text field inside it while it is
     * showing.
     */
    private AlertDialog dialog;
    /**
     * The reference is weak, so a finished task does not hold on to the activity. Tasks skip their
     * toast when it has been cleared.
     */
    private WeakReference<Context> contextRef;

    /**
     * These strings are resolved once in onActivityCreated. removedMessage is a format string that
     * takes the track name first and the playlist name second.
     */
    private String removedMessage;
    private String cannotRemoveMessage;
    private String cannotDeleteMessage;
    private String cannotRenameMessage;

    private String taskTitle;
    private int taskType;
    /**
     * This is package-visible state copied from the arguments. playlistName can later be replaced
     * in onViewStateRestored.
     */
    String playlistName;
    String playlistUuid;
    String playlistETag;
    String trackId;
    String trackName;
    int trackPosition;
    InputMethodManager inputMethodManager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog depends only on taskType. A value outside the three constants matches no
        // case, so the dialog gets no title, message or buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Tidal_AlertDialogStyle);
        DialogInterface.OnClickListener listener = null;
        switch (taskType) {
            case ADD:
                builder.setTitle(taskTitle);
                // The ADD layout is a vertical LinearLayout holding one EditText that starts with
                // the current playlist name.
                LinearLayout linearLayout = new LinearLayout(builder.getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixel values, so these margins do not change with screen
                // density.
                layoutParams.setMargins(24, 18, 24, 8);

                final EditText editText = new EditText(builder.getContext());
                editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                editText.setFilters(AppSession.getInstance().getNameFilters());
                // This fixed id is how onSaveInstanceState finds the field again through
                // findViewById.
                editText.setId(R.id.edittext);
                editText.setText(playlistName);
                editText.setOnFocusChangeListener(new EditTextFocusListener(this, editText));
                editText.requestFocus();

                linearLayout.addView(editText, layoutParams);
                builder.setView(linearLayout);
                builder.setPositiveButton(android.R.string.ok, new RenameConfirmListener(this, editText));
                builder.setNegativeButton(android.R.string.cancel, new RenameCancelListener(this, editText));
                builder.setOnDismissListener(new RenameDismissListener(this, editText));
                break;
            case DELETE_PLAYLIST:
                builder.setTitle(R.string.Rhapsody_DeleteAlertTitle);
                // The message is the resource text, a space, the playlist name and a question
                // mark, for example prompt + " " + "Road Trip" + "?".
                final String dialogMessage = getResources().getString(R.string.Rhapsody_DeleteAlertMessage) + " " + playlistName + "?";
                builder.setMessage(dialogMessage);
                listener = new DeletePlaylistConfirmListener(this);
                builder.setPositiveButton(android.R.string.yes, listener);
                listener = new IgnoreClickListener(this);
                builder.setNegativeButton(android.R.string.no, listener);
                break;
            case REMOVE_FROM_PLAYLIST:
                builder.setTitle(R.string.Remove_From_Playlist);
                // The format string receives the track name first and the playlist name second.
                builder.setMessage(String.format(getString(R.string.Remove_From_Playlist_Message), trackName, playlistName));
                listener = new CopyPlaylistConfirmListener(this);
                builder.setPositiveButton(android.R.string.yes, listener);
                listener = new DismissOnClickListener(this);
                builder.setNegativeButton(android.R.string.no, listener);
                break;
        }

        // The dialog is stored in the field as well as returned, so that state saving can inspect
        // it later.
        dialog = builder.create();

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both singletons are fetched here: tidalManager is used in each doInBackground and
        // broadcastManager in each onPostExecute.
        tidalManager = TidalManager.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default value: taskType is 0 (ADD), the strings
        // are null and trackPosition is 0.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            taskType = bundle.getInt(PLAYLIST_TASK_TYPE_EXTRA);
            taskTitle = bundle.getString(PLAYLIST_TASK_TITLE_EXTRA);
            playlistName = bundle.getString(PLAYLIST_NAME_EXTRA);
            playlistUuid = bundle.getString(PLAYLIST_UUID_EXTRA);
            playlistETag = bundle.getString(PLAYLIST_ETAG_EXTRA);
            trackId = bundle.getString(TRACK_ID_EXTRA);
            trackName = bundle.getString(TRACK_NAME_EXTRA);
            trackPosition = bundle.getInt(PLAYLIST_TRACK_POSITION_EXTRA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // In this class only the ADD dialog holds R.id.edittext, so the other dialog types save
        // nothing. Text that is blank or only whitespace is not saved either.
        if (dialog != null) {
            if (dialog.isShowing()) {
                EditText editText = (EditText) dialog.findViewById(R.id.edittext);
                if (editText != null) {
                    String newName = editText.getText().toString();
                    if (newName.trim().length() > 0) {
                        outState.putString("playlist_name", newName);
                    }
                }
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Any non-null saved state replaces the name that came from the arguments. If nothing was
        // saved under playlist_name, for example because the text was blank, the name becomes ""
        // rather than null.
        if (savedInstanceState != null) {
            playlistName = savedInstanceState.getString("playlist_name");
            if (playlistName == null) {
                playlistName = "";
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The messages are resolved here so that the tasks later need only these cached strings,
        // plus the weak context for their toasts.
        contextRef = new WeakReference<>(getActivity());
        removedMessage = getResources().getString(R.string.Tidal_String_Removed_From_Playlist);
        cannotRemoveMessage = getResources().getString(R.string.Tidal_Cannot_Remove_From_Playlist);
        cannotDeleteMessage = getResources().getString(R.string.Tidal_Cannot_Remove_Playlist);
        cannotRenameMessage = getResources().getString(R.string.Tidal_Cannot_Rename_Playlist);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Background task for renaming a playlist.
     */
    class RenamePlaylistTask extends PlaylistTask {

        /**
         * This is set in the background from renamePlaylist's result, and onPostExecute broadcasts
         * only when it is true.
         */
        boolean renamed = false;
        private final String newName;
        private final String playlistUuid;
        private final String playlistETag;

        /**
         * The uuid and e-tag fields shadow the fragment's fields of the same name, so the task
         * always uses the values passed to it here.
         */
        public RenamePlaylistTask(String newName, String playlistUuid, String playlistETag) {
            super();
            this.playlistUuid = playlistUuid;
            this.newName = newName;
            this.playlistETag = playlistETag;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            // The code starts as SUCCESS and is replaced only by the code carried in a
            // TidalException. Other exception types are not caught here.
            TidalErrorCode tidalError = TidalErrorCode.SUCCESS;
            try {
                renamed = tidalManager.renamePlaylist(playlistUuid, newName, " ");
            } catch (TidalException e) {
                tidalError = e.getErrorEnum();
            }
            return tidalError;
        }

        @Override
        protected void onPostExecute(TidalErrorCode tidalError) {
            // If the result is SUCCESS and renamed is true, the own-playlists key is registered
            // and the uuid, the new name and the constructor's e-tag are broadcast. SUCCESS with
            // false does nothing, and neither does any code other than entity-not-found.
            if (tidalError == TidalErrorCode.SUCCESS) {
                if (renamed) {
                    TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString());
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.tidal.rename_playlist_success");
                    intent.putExtra(PLAYLIST_UUID_EXTRA, playlistUuid);
                    intent.putExtra(PLAYLIST_NAME_EXTRA, newName);
                    intent.putExtra(PLAYLIST_ETAG_EXTRA, playlistETag);
                    broadcastManager.sendBroadcast(intent);
                }
            } else if (tidalError == TidalErrorCode.PLAYFI_TIDAL_ENTITY_NOT_FOUND) {
                // For entity-not-found, the own-playlists key is registered, a toast is shown if
                // the context is still alive, and playlist_not_found is broadcast with no extras.
                TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString());
                Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, cannotRenameMessage, Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.playlist_not_found");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Async task that is used for predetermined background
     * tasks.
     */
    private abstract class PlaylistTask extends BackgroundTask<Void, Void, TidalErrorCode> {
        /**
         * This is the shared base for the three tasks: a BackgroundTask with no parameters or
         * progress that yields a TidalErrorCode. Every subclass reports this same priority to
         * BackgroundTask.
         */
        @Override
        protected int getPriority() {
            return 4;
        }
    }


    /**
     * The task removes the track by playlist uuid, position and e-tag. trackId is passed to the
     * server call but is only used in the success broadcast.
     */
    class RemoveTrackTask extends PlaylistTask {

        private final String playlistUuid;
        private final String trackId;
        private final int trackPosition;
        private final String eTag;
        private String newETag;

        RemoveTrackTask(String playlistUuid, String trackId, int trackPosition, String trackName, String eTag) {
            super();
            this.playlistUuid = playlistUuid;
            this.trackId = trackId;
            this.trackPosition = trackPosition;
            // Unlike the other arguments, the track name is written into the fragment's own
            // trackName field, which is where onPostExecute reads it for the toast.
            PlaylistActionFragment.this.trackName = trackName;
            this.eTag = eTag;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode tidalError = TidalErrorCode.SUCCESS;
            try {
                // removePlaylistTrack returns the playlist's new e-tag. If it returns null,
                // onPostExecute treats the call as having no effect even though no exception was
                // thrown.
                newETag = tidalManager.removePlaylistTrack(playlistUuid, trackPosition, eTag);
            } catch (TidalException e) {
                tidalError = e.getErrorEnum();
            }
            return tidalError;
        }

        @Override
        protected void onPostExecute(TidalErrorCode tidalError) {
            // The context is read once, before the branches. A null context only suppresses the
            // toast, and the broadcasts are still sent.
            Context context = contextRef.get();
            if (tidalError == TidalErrorCode.SUCCESS) {
                if (newETag != null) {
                    // Both the contents key for this playlist uuid and the own-playlists key are
                    // registered with the session manager.
                    TidalUiManager.getInstance().getSessionManager().add("PlaylistContentsFragment", playlistUuid);
                    TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString());
                    if (context != null) {
                        // As an example, a format like "%s removed from %s" with the track "Song"
                        // and the playlist "Mix" gives "Song removed from Mix".
                        Toast.makeText(context, String.format(removedMessage, trackName, playlistName), Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent();
                    intent.putExtra(TRACK_ID_EXTRA, trackId);
                    // The position extra uses this literal key instead of
                    // PLAYLIST_TRACK_POSITION_EXTRA, so receivers must read the literal. The new
                    // e-tag travels under PLAYLIST_ETAG_EXTRA.
                    intent.putExtra("com.solrovia.playfi.tidal.extra.track_position", trackPosition);
                    intent.putExtra(PLAYLIST_ETAG_EXTRA, newETag);
                    intent.setAction("com.solrovia.playfi.tidal.delete_playlist_track_success");
                    broadcastManager.sendBroadcast(intent);
                }
            } else if (tidalError == TidalErrorCode.PLAYFI_TIDAL_CONCURRETN_PLAYLIST_MODIFICATION) {
                if (context != null) {
                    Toast.makeText(context, cannotRemoveMessage, Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.delete_playlist_track_concurrent_fail");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Background task for deleting a playlist.
     */
    class DeletePlaylistTask extends PlaylistTask {

        private final String playlistUuid;
        /**
         * deleted holds the result of deletePlaylist. If the code is SUCCESS but this is false,
         * nothing is sent.
         */
        private boolean deleted;
        private final String playlistETag;

        public DeletePlaylistTask(String playlistUuid, String playlistETag) {
            super();
            this.playlistUuid = playlistUuid;
            this.playlistETag = playlistETag;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode tidalError = TidalErrorCode.SUCCESS;
            try {
                // The call takes the e-tag given to the constructor, so a stale e-tag can come
                // back as the concurrent-modification code.
                deleted = tidalManager.deletePlaylist(playlistUuid, playlistETag);
            } catch (TidalException e) {
                tidalError = e.getErrorEnum();
            }
            return tidalError;
        }

        @Override
        protected void onPostExecute(TidalErrorCode tidalError) {
            if (tidalError == TidalErrorCode.SUCCESS) {
                if (deleted) {
                    TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString());
                    // The success broadcast carries only the deleted playlist's uuid.
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.tidal.delete_playlist_success");
                    intent.putExtra(PLAYLIST_UUID_EXTRA, playlistUuid);
                    broadcastManager.sendBroadcast(intent);
                }
            } else if (tidalError == TidalErrorCode.PLAYFI_TIDAL_CONCURRETN_PLAYLIST_MODIFICATION) {
                Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, cannotDeleteMessage, Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.delete_playlist_concurrent_fail");
                broadcastManager.sendBroadcast(intent);
            } else if (tidalError == TidalErrorCode.PLAYFI_TIDAL_ENTITY_NOT_FOUND) {
                Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, cannotDeleteMessage, Toast.LENGTH_SHORT).show();
                }
                TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString());
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.playlist_not_found");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }
}
