/*
 * Shows one of three playlist dialogs, chosen by an integer task type from the fragment arguments:
 * rename (an EditText prefilled with the name), delete playlist, or remove a track from a
 * playlist. onAttach fetches the service and update tracker, onCreate copies the arguments into
 * fields, and onActivityCreated captures a weak context and the toast template. onCreateDialog
 * then builds the dialog, and each button gets a listener holding this fragment. The inner tasks
 * make the service call in doInBackground. On success, onPostExecute marks the affected lists in
 * the update tracker and sends a local broadcast, which PlaylistChangeReceiver uses to patch the
 * playlists screen.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUpdateTracker;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.widget.ImageManager;
import com.solrovia.playfi.widget.PriorityTask;

import java.lang.ref.WeakReference;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PlaylistActionDialogFragment extends DialogFragment {

    /**
     * Common base for the dialog tasks: no input, no progress, and an error code result that each
     * onPostExecute compares with SUCCESS before acting.
     */
    abstract private class PlaylistTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {}

    /**
     * These fields are filled from the argument bundle in onCreate, and playlistName may be
     * replaced again in onViewStateRestored.
     */
    String playlistName;
    String playlistId;
    String trackId;
    String trackName;
    /**
     * 0 builds the rename dialog, 1 the delete-playlist dialog and 2 the remove-track dialog; any
     * other value matches no case and yields an AlertDialog with no title, message or buttons.
     */
    private int taskType;
    int trackPosition;

    private RhapsodyService rhapsodyService;
    /**
     * Held weakly; the remove-track task reads it after the background call and skips its toast
     * when the reference is empty.
     */
    private WeakReference<Context> contextRef;
    private String taskTitle;
    private String removedMessage;
    /**
     * Pending-update marks set here are what PlaylistChangeReceiver and
     * UserPlaylistsFragment.refresh test with consumeUpdate before touching the playlists list.
     */
    private RhapsodyUpdateTracker navigator;
    private AlertDialog alertDialog;
    /**
     * True when the track being removed is the playlist's only track; it decides whether the
     * playlists list is marked too and travels in the success broadcast.
     */
    private boolean playlistSizeOne;

    /**
     * Each task calls this while it is being constructed, so tasks must be created while the
     * fragment still has a context.
     */
    final LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        switch (taskType) {
            case 0:
                builder.setTitle(taskTitle);

                // Set an EditText view to get user input
                EditText input = new EditText(getContext());
                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // The name filters from the app session limit what can be typed as a playlist
                // name.
                input.setFilters(AppSession.getInstance().getNameFilters());
                // This fixed id is how onSaveInstanceState finds the field again through the
                // dialog.
                input.setId(R.id.edittext);
                input.setText(playlistName);
                input.setSingleLine(true);
                input.requestFocus();

                //setting the input parameters.
                builder.setView(input);

                builder.setPositiveButton(android.R.string.ok,
                        new RenamePlaylistListener(this, input));
                builder.setNegativeButton(android.R.string.cancel, new CancelClickListener2(this));
                break;
            case 1: {
                builder.setTitle(R.string.Rhapsody_DeleteAlertTitle);
                final String message = getResources().getString(R.string.Rhapsody_DeleteAlertMessage);

                // For a playlist named "Road Trip" this shows the localized delete message
                // followed by " Road Trip?".
                builder.setMessage(message + " " + playlistName + "?");
                builder.setPositiveButton(android.R.string.yes, new DeletePlaylistListener(this));
                builder.setNegativeButton(android.R.string.no, new NoOpClickListener(this));
            }
            break;
            case 2: {
                builder.setTitle(R.string.Remove_From_Playlist);
                final String messageTemplate = getString(R.string.Remove_From_Playlist_Message);
                // The template's first placeholder receives the track name and the second the
                // playlist name.
                builder.setMessage(String.format(messageTemplate, trackName, playlistName));
                builder.setPositiveButton(android.R.string.yes, new ConfirmCreateListener(this));
                builder.setNegativeButton(android.R.string.no, new DismissListener(this));
            }
        }
        // Kept so onSaveInstanceState can check whether the dialog is showing and read its edit
        // text.
        alertDialog = builder.create();
        return alertDialog;
    }

    class RenamePlaylistTask extends PlaylistTask {
        boolean renamed = false;

        private final String playlistId;
        private final String newName;
        private final LocalBroadcastManager broadcastManager = getLocalBroadcastManager();

        public RenamePlaylistTask(String name, String id) {
            playlistId = id;
            newName = name;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... voids) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                // The result starts as SUCCESS and only a RhapsodyException changes it; renamed
                // stays false when the call throws.
                renamed = rhapsodyService.renamePlaylist(playlistId, newName);
            } catch (RhapsodyException ex) {
                errorCode = ex.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            // Both checks are needed because the service can return false without throwing; in
            // that case nothing is marked and nothing is broadcast.
            if (errorCode == RhapsodyErrorCode.SUCCESS && renamed) {
                // This mark is what makes the receiver's consumeUpdate return true, so without it
                // the rename broadcast is ignored.
                navigator.addUpdate("MyMusicPlaylistsFragment", null);
                if (broadcastManager != null) {
                    Intent intent = new Intent();
                    // The receiver matches this id case-insensitively against the cached playlists
                    // and sets the new name on each match.
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", newName);
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
                    intent.setAction("com.solrovia.playfi.rhapsody.rename_playlist_success");
                    broadcastManager.sendBroadcast(intent);
                }
            }
        }
    }

    class DeletePlaylistTask extends PlaylistTask {
        boolean deleted = false;

        private final String playlistId;
        private final LocalBroadcastManager broadcastManager = getLocalBroadcastManager();

        public DeletePlaylistTask(String id) {
            playlistId = id;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... voids) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                deleted = rhapsodyService.deletePlaylist(playlistId);
            } catch (RhapsodyException ex) {
                errorCode = ex.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            // On success the receiver removes the playlist whose id is in the broadcast from the
            // cached list without reloading.
            if (errorCode == RhapsodyErrorCode.SUCCESS && deleted) {
                navigator.addUpdate("MyMusicPlaylistsFragment", null);
                if (broadcastManager != null) {
                    Intent intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id",
                            PlaylistActionDialogFragment.this.playlistId);
                    intent.setAction("com.solrovia.playfi.rhapsody.delete_playlist_success");
                    broadcastManager.sendBroadcast(intent);
                }
            }
        }
    }

    class AddTrackToPlaylistTask extends PlaylistTask {
        private final String playlistId;

        private final String trackId;
        private final int trackPosition;
        private final String trackName;
        private final LocalBroadcastManager broadcastManager;
        private boolean trackAdded;

        AddTrackToPlaylistTask(String playlistId, String trackId, int trackPosition, String trackName, LocalBroadcastManager broadcastManager) {
            this.playlistId = playlistId;
            this.trackId = trackId;
            this.trackPosition = trackPosition;
            this.trackName = trackName;
            this.broadcastManager = broadcastManager;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... voids) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                // The flag records the boolean that removeTrackFromPlaylist returns for this
                // position, playlist id and track id.
                trackAdded = rhapsodyService.removeTrackFromPlaylist(trackPosition, playlistId, trackId);
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode rhapsodyErrorCode) {
            if (rhapsodyErrorCode == RhapsodyErrorCode.SUCCESS && trackAdded) {
                // The contents list is marked under the playlist's id, so only that playlist's
                // contents view sees the update.
                navigator.addUpdate("PlaylistContentsFragment", playlistId);
                // When the only track was removed, this second mark lets the receiver pass
                // consumeUpdate and take its size-one path, which drops this playlist from the
                // playlists list.
                if (playlistSizeOne) {
                    navigator.addUpdate("MyMusicPlaylistsFragment", null);
                }
                ImageManager imageManager = ImageManager.getInstance();
                String url = RhapsodyImageUrls.buildImageUrl(playlistId,
                        RhapsodyImageUrls.ImageType.TYPE_PLAYLIST, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
                // Evicts the medium playlist image from memory, using the same URL that
                // UserPlaylistsFragment.buildItems puts on each row, so the artwork is fetched
                // again.
                imageManager.removeFromMemoryCache(url);
                Context context = contextRef.get();
                if (context != null && trackAdded) {
                    // The removedMessage template is formatted with the track name first and the
                    // playlist name second.
                    Toast.makeText(context, String.format(removedMessage, trackName, playlistName), Toast.LENGTH_SHORT).show();
                }
                Intent intent = createSuccessIntent();
                broadcastManager.sendBroadcast(intent);
            }
        }

        private Intent createSuccessIntent() {
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_id", trackId);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.is_playlist_size_one", playlistSizeOne);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_track_position", trackPosition);
            intent.setAction("com.solrovia.playfi.rhapsody.delete_playlist_track_success");
            return intent;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contextRef = new WeakReference<>(getContext());
        Resources resources = getResources();
        // The template is read here rather than in a task, because the remove-track task formats
        // it later on the UI thread.
        removedMessage = resources.getString(R.string.Rhapsody_String_Removed_From_Playlist);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so taskType 0 selects the rename
        // dialog.
        if (getArguments() != null) {
            Bundle intent = getArguments();

            // Bundle.getInt and getBoolean return 0 and false for missing keys, so an absent type
            // also means rename, and an absent flag means not size one.
            taskType = intent.getInt("com.solrovia.playfi.rhapsody.extra.playlist_task_type");
            taskTitle = intent.getString("com.solrovia.playfi.rhapsody.extra.playlist_task_title");
            playlistName = intent.getString("com.solrovia.playfi.rhapsody.extra.playlist_name");
            playlistId = intent.getString("com.solrovia.playfi.rhapsody.extra.playlist_id");
            trackId = intent.getString("com.solrovia.playfi.rhapsody.extra.track_id");
            trackName = intent.getString("com.solrovia.playfi.rhapsody.extra.track_name");
            trackPosition = intent.getInt("com.solrovia.playfi.rhapsody.extra.playlist_track_position");
            playlistSizeOne = intent.getBoolean("com.solrovia.playfi.rhapsody.extra.is_playlist_size_one");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (alertDialog != null && alertDialog.isShowing()) {
            final EditText editText = (EditText) alertDialog.findViewById(R.id.edittext);
            if (editText != null) {
                String text = editText.getText().toString();
                // Blank text is not saved; on restore the existing logic then turns the name into
                // "".
                if (text.trim().length() > 0) {
                    outState.putString("playlist_name", text);
                }
            }
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With saved state this replaces playlistName. It becomes the saved text, or "" when
        // nothing was saved. With no saved state it is left as is.
        if (savedInstanceState != null) {
            playlistName = savedInstanceState.getString("playlist_name");
            if (playlistName == null) {
                playlistName = "";
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These are fetched on attach because the tasks' onPostExecute and doInBackground read
        // rhapsodyService and navigator directly.
        rhapsodyService = RhapsodyService.getInstance();
        RhapsodySingleton rhapsodySingleton = RhapsodySingleton.getInstance();
        navigator = rhapsodySingleton.getListingManager();
    }
}
