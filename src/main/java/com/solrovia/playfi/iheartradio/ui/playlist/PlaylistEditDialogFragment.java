/*
 * Builds an AlertDialog that either renames or deletes a playlist. The integer task-type argument
 * picks between them: 0 shows an edit field with OK and Cancel, 1 shows a yes/no confirmation. The
 * button listeners start RenamePlaylistTask or DeletePlaylistTask, which call AppSession off the
 * main thread. On success each task adds the "MyPlaylistsFragment" key to the session manager,
 * sends a local success broadcast and shows a toast. The tasks use service and screenManager, set
 * in onAttach, and contextRef and the messages, set in onActivityCreated, so those callbacks must
 * run before any task finishes.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.StringPairSet;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.widget.PriorityTask;

import java.lang.ref.WeakReference;

/**
 * Dialog responsible for renaming or deleting playlists.
 *
 */
public class PlaylistEditDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * The ID of the playlist in context.
     */
    String playlistId;
    /**
     * A reference to the dialog that will be created.
     */
    androidx.appcompat.app.AlertDialog dialog;
    /**
     * The name of the playlist as it appears in the dialog.
     */
    String playlistName;
    /**
     * A reference back to the iHeartRadio library.
     */
    private AppSession service;
    /**
     * The type of dialog to create based on the purpose.
     */
    private int dialogType;
    /**
     * A resource encoded message for permanent playlist deletion.
     */
    private String deletedMessage;
    /**
     * A resource encoded message for playlist renames.
     */
    private String renamedMessage;
    /**
     * A reference to the hosting activity.
     */
    private WeakReference<Context> contextRef;
    /**
     * A reference to the screen manager, used to flag invalidation of saved playlist data.
     */
    private StringPairSet screenManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The tasks call service for the delete and rename requests and screenManager to flag the
        // playlist list for reload.
        service = AppSession.getInstance();
        screenManager = IHeartRadioManager.getInstance().getSessionManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Through a WeakReference the activity can be collected while a task runs; the tasks skip
        // their toast once it has been cleared.
        contextRef = new WeakReference<>(getActivity());
        renamedMessage = getString(R.string.Playlist_Renamed);
        deletedMessage = getString(R.string.IHeartRadio_Playlist_Deleted_From_Library);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get any bundle arguments. This can be the type of dialog, playlistId, etc
        if (getArguments() != null) {
            Bundle args = getArguments();
            // Bundle.getInt returns 0 for a missing key, so a missing type yields the rename
            // dialog. A null arguments bundle also leaves dialogType at 0.
            dialogType = args.getInt("com.solrovia.playfi.iheartradio.extra.playlist_task_type");

            //playlist name
            playlistName = args.getString("com.solrovia.playfi.iheartradio.extra.playlist_name");

            //PlaylistId
            playlistId = args.getString("com.solrovia.playfi.iheartradio.extra.playlist_id");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // Any type other than 0 or 1 gives a dialog with no title, message or buttons.
        switch (dialogType) {
            case 0:
                // Rename dialog
                builder.setTitle(getString(R.string.Rename));
                EditText input = new EditText(getActivity());
                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                input.setSingleLine();
                input.setFilters(com.solrovia.playfi.AppSession.getInstance().getNameFilters());
                // This id is how onSaveInstanceState finds the field again through
                // dialog.findViewById.
                input.setId(R.id.edittext);
                input.setText(playlistName);
                input.setSelectAllOnFocus(true);
                input.requestFocus();
                // PlaylistNameWatcher reads this fragment's dialog field, so it works only once
                // builder.create() has been assigned below.
                input.addTextChangedListener(new PlaylistNameWatcher(this));
                builder.setView(input);
                builder.setPositiveButton(android.R.string.ok, new RenamePlaylistListener(this, input))
                        .setNegativeButton(android.R.string.cancel, new RenameCancelListener(this));
                break;
            case 1:
                // Delete dialog
                builder.setTitle(R.string.Delete_Playlist);
                // The message is the alert text, a space, the playlist name and a question mark.
                builder.setMessage(getResources().getString(R.string.Rhapsody_DeleteAlertMessage) + " " + playlistName + "?");
                builder.setPositiveButton(android.R.string.yes, new DeletePlaylistListener(this))
                        .setNegativeButton(android.R.string.no, new DeleteCancelListener(this));
                break;
            default:
                break;
        }
        // Create the AlertDialog object and return it
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onViewStateRestored(Bundle inState) {
        // With no saved state, playlistName becomes "", replacing the name read from the
        // arguments. A saved "playlist_name" is restored, and a missing one also falls back to "".
        // RenamePlaylistListener compares the typed text with this value.
        super.onViewStateRestored(inState);
        //if we be rotating restore any data that was here before
        if (inState != null) {
            playlistName = inState.getString("playlist_name");
        } else {
            playlistName = null;
        }
        if (playlistName == null) {
            playlistName = "";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the data in the case of Rotation or stop/start.
        if (dialog != null && dialog.isShowing()) {
            EditText edit = (EditText) dialog.findViewById(R.id.edittext);
            if (edit != null) {
                String currentText = edit.getText().toString();
                if (currentText.trim().length() > 0) {
                    outState.putString("playlist_name", currentText);
                }
            }
        }
    }

    private androidx.localbroadcastmanager.content.LocalBroadcastManager getBroadcastManager() {
        return androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
    }

    private abstract class PlaylistTask extends PriorityTask<Void, Void, IHeartRadioError> {
    }

    /**
     * The Delete Playlist task.
     *
     */
    class DeletePlaylistTask extends PlaylistTask {
        /**
         * deleted stays false unless deletePlaylist returns true, and it also stays false when an
         * exception is thrown.
         */
        boolean deleted = false;
        private final String playlistId;
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;

        DeletePlaylistTask(String playlistId) {
            super();
            this.playlistId = playlistId;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError result = IHeartRadioError.SUCCESS;
            try {
                // deleted holds the result of deletePlaylist for this id. Only true leads to the
                // broadcast and toast.
                deleted = service.deletePlaylist(playlistId);
            } catch (IHeartRadioException e) {
                errors = e.getErrors();
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioError result) {
            // The context is read once. If it has been cleared, the broadcast still goes out but
            // no toast is shown.
            final Context ctx = contextRef.get();
            if (result == IHeartRadioError.SUCCESS) {
                if (deleted) {
                    // This key makes MyPlaylistsFragment.refresh drop its cached collection and
                    // reload.
                    screenManager.add("MyPlaylistsFragment", null);
                    Intent intent = new Intent();
                    // The broadcast uses the outer fragment's playlistId. DeletePlaylistListener
                    // builds the task from that same field.
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_id", PlaylistEditDialogFragment.this.playlistId);
                    intent.setAction("com.solrovia.playfi.iheartradio.delete_playlist_success");
                    getBroadcastManager().sendBroadcast(intent);
                    if (ctx != null) {
                        Toast.makeText(ctx, deletedMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (ctx != null) {
                // On failure only the first error's description is shown, and only when an error
                // array was captured.
                if (errors != null) {
                    Toast.makeText(ctx, errors[0].getDescription(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The Rename Playlist task.
     *
     */
    class RenamePlaylistTask extends PlaylistTask {
        /**
         * Stays null on failure. A SUCCESS result with a null playlist sends no broadcast and
         * shows no toast.
         */
        CuratedPlaylists renamedPlaylist;

        private final String newName;
        private final String playlistId;
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;

        RenamePlaylistTask(String newName, String playlistId) {
            super();
            this.playlistId = playlistId;
            this.newName = newName;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError result = IHeartRadioError.SUCCESS;
            try {
                renamedPlaylist = service.renamePlaylist(playlistId, newName);
            } catch (IHeartRadioException e) {
                errors = e.getErrors();
                result = e.getIHeartRadioErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(IHeartRadioError result) {
            Context ctx = contextRef.get();
            if (result == IHeartRadioError.SUCCESS) {
                if (renamedPlaylist != null) {
                    screenManager.add("MyPlaylistsFragment", null);
                    Intent intent = new Intent();
                    // Receivers get both the new name and the id, so they can update the matching
                    // row without reloading.
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_name", newName);
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_id", playlistId);
                    intent.setAction("com.solrovia.playfi.iheartradio.rename_playlist_success");
                    getBroadcastManager().sendBroadcast(intent);
                    // setClientId gets the new name only when getStreamingUrl returns an
                    // object whose playlist id equals this one.
                    if (service.getStreamingUrl() != null) {
                        if (playlistId != null && playlistId.equals(service.getStreamingUrl().getPlaylistId())) {
                            service.setClientId(newName);
                        }
                    }
                    if (ctx != null) {
                        Toast.makeText(ctx, renamedMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (ctx != null) {
                if (errors != null) {
                    Toast.makeText(ctx, errors[0].getDescription(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
