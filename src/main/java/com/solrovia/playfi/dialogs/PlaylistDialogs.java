package com.solrovia.playfi.dialogs;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.Playlist2;
import com.solrovia.playfi.sdk.controller.SongMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the playlist dialogs. Methods taking an optional listener call it when set. The
 * package-private show methods pass null, so the click handlers fall back to showing these dialogs
 * directly.
 */
public class PlaylistDialogs {

	/**
	 * Intended for displaying the user interface that allows the user to create a new playlist and add the selected
	 * tracks to it.
	 * @param context the Context
	 * @param song the track
	 */
	static void showNewPlaylistDialog(Context context, SongMetadata song) {
		AlertDialog newPlaylistDialog = buildNewPlaylistDialog(context, song);
		newPlaylistDialog.show();
	}

	/**
	 * Builds the dialog without showing it.
	 * @param context the Context
	 * @param song the track
	 * @return the AlertDialog
	 */
	private static AlertDialog buildNewPlaylistDialog(Context context, SongMetadata song){
		// A null listener makes the OK handler and name watcher show follow-up dialogs themselves
		// instead of calling back.
		return createNewPlaylistDialog(context, song, null, "");
	}

	/**
	 * Intended for displaying the user interface that shows that the name they chose for their playlist was invalid.
	 * @param context the Context
	 * @param duplicateName true if the name was a duplicate, false if the name was invalid
	 * @param song the track
	 */
	static void showInvalidNameDialog(Context context, boolean duplicateName, SongMetadata song) {
		AlertDialog invalidNameDialog = buildInvalidNameDialog(context, duplicateName, song);
		invalidNameDialog.show();
	}

	/**
	 * Builds the dialog without showing it.
	 * @param context the Context
	 * @param duplicateName true if the name was a duplicate, false if the name was invalid
	 * @param song the track
	 * @return the AlertDialog
	 */
	private static AlertDialog buildInvalidNameDialog(Context context, boolean duplicateName, SongMetadata song){
		// A null listener is passed, as with the new-playlist dialog built above.
		return createSongNameRejectedDialog(context, duplicateName, song, null);
	}

	/**
	 * Intended for displaying the user interface that allows the user to see that the track they picked is already
	 * added to the playlist they selected.
	 * @param context the Context
	 */
	static void showAlreadyAddedDialog(Context context) {
		AlertDialog alreadyAddedDialog = buildAlreadyAddedDialog(context);
		alreadyAddedDialog.show();
	}

	/**
	 * Builds the dialog without showing it.
	 * @param context the Context
	 * @return the AlertDialog
	 */
	public static AlertDialog buildAlreadyAddedDialog(Context context) {
		AlertDialog.Builder alreadyAddedDialogBuilder = new AlertDialog.Builder(context);
		alreadyAddedDialogBuilder.setCancelable(true);
		alreadyAddedDialogBuilder.setOnKeyListener(new MenuKeyIgnoreListener());
		alreadyAddedDialogBuilder.setTitle(R.string.Track_Added);
		alreadyAddedDialogBuilder.setMessage(R.string.Track_already_added_to_playlist);
		alreadyAddedDialogBuilder.setPositiveButton(android.R.string.ok, null);

		return alreadyAddedDialogBuilder.create();
	}

	/**
	 * Builds the dialog without showing it.
	 * @param context the Context
	 * @param song the track
	 * @param listener an optional listener for UI changes
	 * @return the AlertDialog
	 */
	public static AlertDialog createAddToPlaylistDialog(Context context, SongMetadata song, final PlaylistDialogListener listener){
		List playlists = LocalMediaLibrary.getInstance().getPlaylists();
		// One row more than the playlist count; both branches give size + 1. With 3 playlists
		// there are 4 rows: row 0 creates a playlist and rows 1 to 3 show playlists 0 to 2.
		CharSequence[] items = new CharSequence[playlists.size() == 0 ? 1 : playlists.size() + 1];
		items[0] = context.getText(R.string.Create_New_Playlist);
		for (int i = 0; i < playlists.size(); i++) {
			items[i + 1] = ((Playlist2)playlists.get(i)).getName();
		}

		AlertDialog.Builder newPlaylistDialogBuilder = new AlertDialog.Builder(context);
		newPlaylistDialogBuilder.setCancelable(true);
		newPlaylistDialogBuilder.setOnKeyListener(new MenuKeyIgnoreListener2());
		newPlaylistDialogBuilder.setTitle(R.string.Add_To_Playlist);
		// The same list goes to the click listener so its which - 1 lookup matches these rows.
		newPlaylistDialogBuilder.setItems(items, new AddSongToPlaylistClickListener(listener, context, song, playlists));
		newPlaylistDialogBuilder.setNegativeButton(android.R.string.cancel, null);

		return newPlaylistDialogBuilder.create();
	}

	/**
	 * Builds the dialog without showing it.
	 * @param context the Context
	 * @param songList the tracks
	 * @param listener a required listener for creating the new playlist
	 * @return the AlertDialog
	 */
	public static AlertDialog createAddAlbumToPlaylistDialog(Context context, ArrayList<SongMetadata> songList, final AddToPlaylistDialogListener listener){
		// The album click listener calls the listener without a null check, so null is refused
		// here before any dialog is built.
		if(listener == null){
			throw new IllegalStateException("createAddAlbumToPlaylistDialog - callback was null");
		}

		List playlists = LocalMediaLibrary.getInstance().getPlaylists();
		// Same row layout as the song dialog: row 0 creates a playlist, and row i + 1 is playlist
		// i.
		CharSequence[] items = new CharSequence[playlists.size() == 0 ? 1 : playlists.size() + 1];
		items[0] = context.getText(R.string.Create_New_Playlist);
		for (int i = 0; i < playlists.size(); i++) {
			items[i + 1] = ((Playlist2)playlists.get(i)).getName();
		}

		AlertDialog.Builder newPlaylistDialogBuilder = new AlertDialog.Builder(context);
		newPlaylistDialogBuilder.setCancelable(true);
		newPlaylistDialogBuilder.setOnKeyListener(new AddAlbumToPlaylistKeyListener());
		newPlaylistDialogBuilder.setTitle(R.string.Add_To_Playlist);
		newPlaylistDialogBuilder.setItems(items, new AddAlbumToPlaylistClickListener(listener, context, songList, playlists));
		newPlaylistDialogBuilder.setNegativeButton(android.R.string.cancel, null);

		return newPlaylistDialogBuilder.create();
	}

	/**
	 * Builds the dialog without showing it.
	 * @param context the Context
	 * @param song the track
	 * @param listener an optional listener for UI changes
	 * @param defaultString the initial String to populate the name field with
	 * @return the AlertDialog
	 */
	public static AlertDialog createNewPlaylistDialog(Context context, SongMetadata song, final PlaylistDialogListener listener, String defaultString){
		final AlertDialog.Builder newPlaylistDialogBuilder = new AlertDialog.Builder(context);
		newPlaylistDialogBuilder.setCancelable(true);
		newPlaylistDialogBuilder.setOnKeyListener(new NewPlaylistKeyListener());
		newPlaylistDialogBuilder.setTitle(R.string.Playlist_Name);
		EditText editText = new EditText(context);
		// Prefills the name field. The add-to-playlist path passes "" through onCreateNewPlaylist.
		editText.setText(defaultString);
		editText.setPadding(20, 20, 20, 20);
		editText.setSingleLine();
		editText.setHint(R.string.Playlist_Name);
		// Typed names pass through AppSession's name filters before the OK handler runs its own
		// checks.
		editText.setFilters(AppSession.getInstance().getNameFilters());
		editText.addTextChangedListener(new NewPlaylistNameWatcher(listener));
		// Each focus change on the field posts a soft keyboard request.
		editText.setOnFocusChangeListener(new SongEditTextFocusListener(editText, context));
		editText.requestFocus();
		newPlaylistDialogBuilder.setView(editText);
		// The OK handler reads the name from this same EditText when tapped.
		newPlaylistDialogBuilder.setPositiveButton(android.R.string.ok, new NewPlaylistClickListener(editText, listener, context, song));
		newPlaylistDialogBuilder.setNegativeButton(android.R.string.cancel, null);
		return newPlaylistDialogBuilder.create();
	}

	/**
	 * Builds the dialog without showing it.
	 * @param context the Context
	 * @param songList the tracks
	 * @param listener an optional listener for UI changes
	 * @param defaultString the initial String to populate the name field with
	 * @return the AlertDialog
	 */
	public static AlertDialog createAlbumNewPlaylistDialog(Context context, ArrayList<SongMetadata> songList, final AddToPlaylistDialogListener listener, String defaultString){
		final AlertDialog.Builder newPlaylistDialogBuilder = new AlertDialog.Builder(context);
		newPlaylistDialogBuilder.setCancelable(true);
		newPlaylistDialogBuilder.setOnKeyListener(new AlbumNewPlaylistKeyListener());
		newPlaylistDialogBuilder.setTitle(R.string.Playlist_Name);
		EditText editText = new EditText(context);
		editText.setText(defaultString);
		editText.setPadding(20, 20, 20, 20);
		editText.setSingleLine();
		editText.setHint(R.string.Playlist_Name);
		editText.setFilters(AppSession.getInstance().getNameFilters());
		editText.addTextChangedListener(new PlaylistNameWatcher(listener));
		editText.setOnFocusChangeListener(new EditTextFocusListener(editText, context));
		editText.requestFocus();
		newPlaylistDialogBuilder.setView(editText);
		newPlaylistDialogBuilder.setPositiveButton(android.R.string.ok, new CreatePlaylistClickListener(editText, listener, context, songList));
		newPlaylistDialogBuilder.setNegativeButton(android.R.string.cancel, null);

		return newPlaylistDialogBuilder.create();
	}

	/**
	 * Builds the dialog without showing it.
	 * @param context the Context
	 * @param duplicateName true if the name was a duplicate, false if the name was invalid
	 * @param song the track
	 * @param listener an optional listener for UI changes
	 * @return the AlertDialog
	 */
	public static AlertDialog createSongNameRejectedDialog(Context context, boolean duplicateName, SongMetadata song, final PlaylistDialogListener listener) {
		AlertDialog.Builder nameRejectedDialogBuilder = new AlertDialog.Builder(context);
		nameRejectedDialogBuilder.setCancelable(true);
		nameRejectedDialogBuilder.setOnKeyListener(new SongDialogKeyListener(listener, context, song));
		nameRejectedDialogBuilder.setTitle(R.string.Playlist_Name);
		// duplicateName only picks the message. The title and buttons are the same either way.
		if (duplicateName) {
			nameRejectedDialogBuilder.setMessage(R.string.Playlist_name_inuse);
		} else {
			nameRejectedDialogBuilder.setMessage(R.string.Playlist_name_invalid);
		}
		// The same listener and song go to both the key and click handlers.
		nameRejectedDialogBuilder.setPositiveButton(android.R.string.ok, new SongDialogClickListener(listener, context, song));

		return nameRejectedDialogBuilder.create();
	}

	/**
	 * Builds the dialog without showing it.
	 * @param context the Context
	 * @param duplicateName true if the name was a duplicate, false if the name was invalid
	 * @param songList the tracks
	 * @param listener an optional listener for UI changes
	 * @return the AlertDialog
	 */
	public static AlertDialog createAlbumNameRejectedDialog(Context context, boolean duplicateName, ArrayList<SongMetadata> songList, final AddToPlaylistDialogListener listener) {
		AlertDialog.Builder nameRejectedDialogBuilder = new AlertDialog.Builder(context);
		nameRejectedDialogBuilder.setCancelable(true);
		nameRejectedDialogBuilder.setOnKeyListener(new PlaylistDialogKeyListener(listener, context, songList));
		nameRejectedDialogBuilder.setTitle(R.string.Playlist_Name);
		if (duplicateName) {
			nameRejectedDialogBuilder.setMessage(R.string.Playlist_name_inuse);
		} else {
			nameRejectedDialogBuilder.setMessage(R.string.Playlist_name_invalid);
		}
		nameRejectedDialogBuilder.setPositiveButton(android.R.string.ok, new PlaylistDialogClickListener(listener, context, songList));

		return nameRejectedDialogBuilder.create();
	}

	public enum PlaylistDialogType{
		ADD_TO_PLAYLIST_DIALOG,
		CREATE_NEW_PLAYLIST_DIALOG,
		INVALID_NAME_DIALOG,
		ALREADY_ADDED_TRACK_DIALOG
	}

	/**
	 * Callbacks for the single-track dialogs. duplicateName is true for a name already in use and
	 * false for an invalid one. onNameChanged receives every edit of the name field and is never
	 * given null.
	 */
	public interface PlaylistDialogListener{
		void onCreateNewPlaylist(Context context, SongMetadata song, String playlistName);
		void onNameRejected(Context context, boolean duplicateName, SongMetadata song);
		void onAlreadyAdded(Context context);

		void onNameChanged(String name);
	}

	/**
	 * Album counterpart of PlaylistDialogListener. createAddAlbumToPlaylistDialog throws
	 * IllegalStateException if given null.
	 */
	public interface AddToPlaylistDialogListener {
		void onCreateNewPlaylist(Context context, ArrayList<SongMetadata> songList, String playlistName);
		void onNameRejected(Context context, boolean duplicateName, ArrayList<SongMetadata> songList);
		void onAlreadyAddedTracks(Context context);

		void onAlbumNameChanged(String name);
	}
}
