/*
 * Shows an alert dialog that renames or deletes one Qobuz playlist, chosen by the task type in the
 * fragment arguments. onCreate reads the playlist, ID, title and task type from the arguments.
 * onAttach and onActivityCreated fetch the service, tracks manager, broadcast manager, a weak
 * context reference and the toast texts. onCreateDialog wires the buttons to listeners that share
 * the package-visible fields and start an inner background task. On success that task adds the
 * "PlaylistsFragment" id, broadcasts a local success intent and shows a toast; on failure it shows
 * nothing.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qobuz.ui.QobuzArtistIdStore;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * A wrapper dialog fragment that is used to display and handle playlist
 * editing functions. Currently this includes renaming and deleting
 * a playlist.
 *
 */
public class PlaylistEditDialogFragment extends androidx.fragment.app.DialogFragment {

   /**
    * Bundle key for the typed name; it is written only while the dialog is showing and the field
    * is not blank.
    */
   private static final String PLAYLIST_NAME_KEY = "playlist_name";

   // Dialog task types
   private static final int PLAYLIST_RENAME = 0;
   private static final int PLAYLIST_DELETE = 1;

   /**
    * Deletion uses this ID from the arguments, while renaming uses the Playlist object's own
    * getID, so the two come from separate argument extras.
    */
   String playlistId;
   /**
    * Name the Save listener compares against; it is reset to "" after a rename is started or
    * cancelled.
    */
   String playlistName;
   Playlist playlist;
   /**
    * Built dialog, kept so EmptyNameWatcher can reach its positive button and onSaveInstanceState
    * can find the EditText.
    */
   androidx.appcompat.app.AlertDialog dialog;
   private QobuzService qobuzService;
   private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
   private WeakReference<Context> contextRef;
   private QobuzArtistIdStore navigator;
   private String dialogTitle;
   private String renamedMessage;
   private String deletedMessage;
   /**
    * Stays 0, the rename case, when the fragment has no arguments.
    */
   private int taskType;

   @Override
   public Dialog onCreateDialog(final Bundle savedInstanceState) {
      final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), com.philips.playfi.R.style.Qobuz_AlertDialogStyle);
      // A task type other than the two constants leaves the builder with no title, view or
      // buttons.
      switch (taskType) {
         case PLAYLIST_RENAME:
            builder.setTitle(dialogTitle);
            final EditText input = new EditText(getActivity());
            input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            input.setFilters(AppSession.getInstance().getNameFilters());
            input.setId(R.id.edittext);
            input.setText(playlistName);
            input.setSingleLine(true);
            input.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.qobuz_white));
            input.setSelectAllOnFocus(true);
            input.addTextChangedListener(new EmptyNameWatcher(this));
            input.requestFocus();
            try {
               // TextView's private mCursorDrawableRes is set to 0 through reflection; any
               // exception, such as the field being absent, is caught and printed so the dialog is
               // still built.
               final Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
               f.setAccessible(true);
               f.set(input, 0);
            } catch (final Exception ignore) {
               ignore.printStackTrace();
            }
            builder.setView(input);
            // The EditText itself is handed over, so the listener reads the text only at click
            // time.
            builder.setPositiveButton(R.string.Save, new RenamePlaylistClickListener(this, input));
            builder.setNegativeButton(android.R.string.cancel, new CancelRenameClickListener(this));
            break;
         case PLAYLIST_DELETE:
            builder.setTitle(dialogTitle);
            builder.setMessage(getResources().getString(R.string.Playlist_Delete_Message));
            builder.setPositiveButton(android.R.string.yes, new DeleteConfirmClickListener(this));
            builder.setNegativeButton(android.R.string.no, new DeleteCancelClickListener(this));
         // PLAYLIST_DELETE falls through into default, which adds nothing.
         default:
            // Do nothing
      }
      // Stored before returning so later callbacks can reach the buttons and views.
      dialog = builder.create();
      return dialog;
   }

   @Override
   public void onAttach(final Context context) {
      super.onAttach(context);
      // These references are kept in fields because the inner tasks use them in the background and
      // in onPostExecute.
      qobuzService = QobuzService.getInstance();
      navigator = QobuzUiManager.getInstance().getTracksManager();
      localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
   }

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      final Bundle args = getArguments();
      if (args != null) {
         playlist = (Playlist)args.getSerializable("com.solrovia.playfi.qobuz.extra.playlist");
         taskType = args.getInt("com.solrovia.playfi.qobuz.extra.playlist_task_type");
         dialogTitle = args.getString("com.solrovia.playfi.qobuz.extra.playlist_task_title");
         playlistId = args.getString("com.solrovia.playfi.qobuz.extra.playlist_id");
         // A missing playlist leaves the name as "" rather than null, so the input starts empty.
         playlistName = playlist != null ? playlist.getName() : "";
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Only a showing dialog with a non-blank field saves its text; blank text is not saved, so a
      // restore then falls back to "".
      if (dialog != null && dialog.isShowing()) {
         final EditText edTx = (EditText)dialog.findViewById(R.id.edittext);
         if (edTx != null) {
            final String nameText = edTx.getText().toString();
            if (nameText.trim().length() > 0) {
               outState.putString(PLAYLIST_NAME_KEY, nameText);
            }
         }
      }
   }

   @Override
   public void onViewStateRestored(Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);

      // Each view-state restore overwrites playlistName: a saved typed name if one exists,
      // otherwise "", which also covers a null bundle.
      playlistName = savedInstanceState != null ? savedInstanceState.getString(PLAYLIST_NAME_KEY) : null;
      if (playlistName == null) {
         playlistName = "";
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // A weak reference lets a task that finishes after the activity is gone skip its toast
      // instead of keeping the activity alive.
      contextRef = new WeakReference<>(getActivity());
      // Messages are resolved here because onPostExecute may run after the fragment is detached,
      // when getString would need a context.
      renamedMessage = getString(R.string.Playlist_Renamed);
      deletedMessage = getString(R.string.Qobuz_Playlist_Deleted);
   }

   /**
    * Shared base that gives both playlist tasks priority 4 for BackgroundTask.
    */
   private abstract class PlaylistTask extends BackgroundTask<Void, Void, QobuzError> {

      @Override
      protected int getPriority() {
         return 4;
      }
   }

   class RenamePlaylistTask extends PlaylistTask {
      private final String newName;
      /**
       * Captured at click time; its description and public and collaborative flags are sent back
       * unchanged, so only the name changes.
       */
      private final Playlist playlist;

      private Playlist renamedPlaylist;

      public RenamePlaylistTask(final String newName, final Playlist playlist) {
         this.playlist = playlist;
         this.newName = newName;
      }

      @Override
      protected QobuzError doInBackground(final Void... params) {
         QobuzError errorCode = QobuzError.PLAYFI_QOBUZ_SUCCESS;
         try {
            // The new name is HTML-escaped with escapeHtml4 before sending, so "A & B" goes out as
            // "A &amp; B".
            renamedPlaylist = qobuzService.updatePlaylist(String.valueOf(playlist.getID()), org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(newName), playlist.getDescription(), playlist.isPublic(), playlist.isCollaborative(), null);
         } catch (QobuzException qe) {
            // On a QobuzException the error enum is returned and renamedPlaylist stays null.
            errorCode = qe.getErrorEnum();
         }
         return errorCode;
      }

      @Override
      protected void onPostExecute(final QobuzError errorCode) {
         Context context = contextRef.get();
         // Success needs both the success code and a returned playlist; anything else ends the
         // task with no broadcast or toast.
         if (errorCode == QobuzError.PLAYFI_QOBUZ_SUCCESS && renamedPlaylist != null) {
            // The id is added before the broadcast; the receiver and refresh() only act when
            // removeId for this id returns true.
            navigator.addId("PlaylistsFragment");
            if (localBroadcastManager != null) {
               final Intent intent = new Intent();
               intent.setAction("com.solrovia.playfi.qobuz.rename_playlist_success");
               // The server's returned Playlist is sent so the receiver can read the new name and
               // ID from it.
               intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", renamedPlaylist);
               localBroadcastManager.sendBroadcast(intent);
            }
            if (context != null) {
               Toast toast = Toast.makeText(context, renamedMessage, Toast.LENGTH_SHORT);
               toast.show();
            }
         }
      }
   }

   class DeletePlaylistTask extends PlaylistTask {
      private final String playlistId;

      private boolean deleted;

      public DeletePlaylistTask(final String playlistId) {
         this.playlistId = playlistId;
      }

      @Override
      protected QobuzError doInBackground(final Void... params) {
         QobuzError errorCode = QobuzError.PLAYFI_QOBUZ_SUCCESS;
         try {
            // If this throws, the stack trace is printed and deleted stays false.
            deleted = qobuzService.deleteFavoriteTrack(playlistId);
         } catch (QobuzException qe) {
            qe.printStackTrace();
            errorCode = qe.getErrorEnum();
         }
         return errorCode;
      }

      @Override
      protected void onPostExecute(final QobuzError errorCode) {
         Context context = contextRef.get();
         // Both the success code and a true result from the service are needed before anything is
         // broadcast or shown.
         if (errorCode == QobuzError.PLAYFI_QOBUZ_SUCCESS && deleted) {
            navigator.addId("PlaylistsFragment");
            if (localBroadcastManager != null) {
               final Intent intent = new Intent();
               intent.setAction("com.solrovia.playfi.qobuz.delete_playlist_success");
               // The receiver does not read this ID for the delete action; it clears the cache and
               // reloads the whole list.
               intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_id", playlistId);
               localBroadcastManager.sendBroadcast(intent);
            }
            if (context != null) {
               Toast toast = Toast.makeText(context, deletedMessage, Toast.LENGTH_SHORT);
               toast.show();
            }
         }
      }
   }
}
