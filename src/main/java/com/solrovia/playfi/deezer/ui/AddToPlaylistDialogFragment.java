package com.solrovia.playfi.deezer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.deezer.results.DeezerResultsViewModel;
import com.solrovia.playfi.deezer.tasks.AddToPlaylistTask;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.FavoritePlaylistDataSet;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SectionedListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment is responsible for managing and displaying the UI to
 * add a Track to a playlist. It is used as part of a dialog that includes
 * a ListView containing the currently logged in user's playlists
 */
	public class AddToPlaylistDialogFragment extends SectionedListFragment {
	/**
	 * Text of the create-playlist field. It is put back into the field whenever the dialog is
	 * rebuilt, and restoreResultSet never leaves it null.
	 */
	String playlistName = "";

	/**
	 * Data attached to each list row. The "create new playlist" row carries id -1; every other row
	 * carries the playlist's title and id.
	 */
	private static class PlaylistItemTag {
		private final String playlistName;
		private final long playlistId;


		PlaylistItemTag(String playlistName, long playlistId) {
			this.playlistName = playlistName;
			this.playlistId = playlistId;
		}

		public long getPlaylistId() {
			return playlistId;
		}

		public String getPlaylistName() {
			return playlistName;
		}
	}

	/**
	 * Reference to the currently displayed dialog.
	 */
	AlertDialog alertDialog;

	String trackName;
	long trackId;

	private DeezerFacade deezerService;

	/**
	 * Indicator as to whether the dialog for creating a new playlist
	 * was actively displayed immediately before a configuration change.
	 * This parameter, if true, indicates that we need to re-build and
	 * display the dialog once the UI is set up again.
	 */
	private boolean createDialogShowing;

	/**
	 * Boolean indicating whether a playlist item for creating a new playlist has been
	 * added to the underlying data model for this fragment.
	 */
	private boolean createNewItemAdded;
	/**
	 * Builds a new dialog on every call and overwrites alertDialog. Any exception from create() or
	 * show() is swallowed, so a failure shows nothing and reports nothing.
	 */
	private void showCreatePlaylistDialog() {
		//build and show an AlertDialog for creating a playlist
		AlertDialog.Builder builder = new AlertDialog.Builder(getThemeContext(), getThemeResId());

		builder.setTitle(R.string.Create_Playlist);
		AppCompatEditText text = new AppCompatEditText(getThemeContext());
		text.setPadding(20, 20, 20, 20);
		text.setSingleLine();
		// saveResultSet uses this id to find the field through alertDialog.findViewById.
		text.setId(R.id.edittext);
		text.setHint(R.string.Playlist_Name);
		// Prefilled with the text saved before a configuration change, or empty.
		text.setText(playlistName);
		text.setFilters(AppSession.getInstance().getNameFilters());
		// Single-line plain text in the visible-password variation. The shared name filters above
		// limit which characters are accepted.
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		text.addTextChangedListener(new PlaylistNameWatcher(this,text));

		text.setOnFocusChangeListener(new PlaylistFocusListener(this,text));

		text.requestFocus();
		builder.setView(text);

		builder.setPositiveButton(R.string.Save, new CreatePlaylistClickListener(this,text));

		builder.setNegativeButton(android.R.string.cancel, new CancelPlaylistClickListener(this));

		// Back and outside taps do not close the dialog. Only the buttons and the key listener can
		// end it.
		builder.setCancelable(false);
		builder.setOnKeyListener(new PlaylistKeyListener(this));

		try {
			alertDialog = builder.create();

			//before showing the dialog, set the listener on the cached dialog reference that will
			//respond to the dialog being shown
			alertDialog.setOnShowListener(new PlaylistShowListener(this,text));
			alertDialog.show();
		} catch (Exception ignored) {}
	}

	/**
	 * Rebuilds the create dialog if it was showing before the configuration change. The flag is
	 * cleared so it is shown once per restore.
	 */
	@Override
	protected Object getCachedData() {
		//check to see if the create playlist dialog needs to be shown
		if (createDialogShowing) {
			showCreatePlaylistDialog();
			createDialogShowing = false;
		}

		return ((DeezerResultsViewModel)viewModel).favoritePlaylists;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AppCompatDialog(getActivity(),getThemeResId());
	}

	@Override
	protected Class<? extends ViewModel> getViewModelClass() {
		return DeezerResultsViewModel.class;
	}

	/**
	 * The empty view comes from createEmptyView instead.
	 */
	@Override
	protected int getEmptyLayoutId() {
		//no empty layout resource is used by this fragment
		return -1;
	}

	@Override
	protected int getLimit() {
		// CreatePlaylistTask ignores the offset and marks its result as complete, so a single
		// request fills the list.
		return 20;
	}

	/**
	 * Returns the customized title for this dialog, if any.
	 *
	 * @return {@link String}.  The custom dialog title for this fragment.  If no title name was provided in
	 *         {@link #onCreate(Bundle)}, this will return an empty string.
	 */
	@Override
	protected CharSequence getTitle2() {
		return trackName == null ? "" : trackName;
	}

	/**
	 * Reuses the received intent, changing only its action, so its extras are passed on unchanged.
	 */
	@Override
	protected void onTaskResult(Intent intent) {
		//forward this event on as a load failure
		intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
		getLocalBroadcastManager().sendBroadcast(intent);
	}

	@Override
	public void onAttach(Context context) {

		Logger.debug(logTag,"onAttach this [" + this + "]");

		super.onAttach(context);

		// Used by CreatePlaylistTask on the background thread.
		deezerService = DeezerFacade.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//read the track this dialog adds to a playlist from the arguments
		Bundle fragArgs = this.getArguments();

		if (fragArgs != null) {

			trackName = fragArgs.getString("com.solrovia.playfi.deezer.extra.track_name");
			// Defaults to 0 when the argument is missing. trackName may be null, which getTitle2
			// handles.
			trackId = fragArgs.getLong("com.solrovia.playfi.deezer.extra.track_id");
		}
	}

	/**
	 * Cancels pending page loads; for the create-playlist dialog's listener.
	 */
	void cancelPageLoads() {
		cancelBackgroundTask();
	}

	@Override
	public void onDestroy() {
		//close the create playlist dialog so its window does not outlive this fragment
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog = null;
		super.onDestroy();
	}

	/**
	 * Position 0 opens the create dialog. This relies on loadItems placing the create row first.
	 */
	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
		//if this is the first item in the list, its the "Create a new playlist" option
		if (position == 0) {
			showCreatePlaylistDialog();
		}
		//otherwise, an existing playlist was clicked
		else if (item != null && item.getData() instanceof PlaylistItemTag) {
			PlaylistItemTag tag = (PlaylistItemTag) item.getData();
			new AddToPlaylistTask(tag.getPlaylistName(), tag.getPlaylistId(), trackName, trackId, false, getLocalBroadcastManager()).execute();
			try {
				// Pending list loads are cancelled once the add has started, and any failure doing
				// so is ignored.
				cancelBackgroundTask();
			} catch(Exception ignored){}
		}
	}

	/**
	 * saveResultSet stores no text when the field is blank, so getString can return null here. Null
	 * is turned into "".
	 */
	@Override
	protected void restoreResultSet(Bundle savedInstanceState, String savedIndexKey) {

		//check to see if the "Create A New Playlist" dialog was being shown
		//prior to the configuration change; if so, ensure it is launched again
		createDialogShowing = savedInstanceState.getBoolean("isCreateNewDialogShowing",false);

		playlistName = savedInstanceState.getString("playlistName");

		if (playlistName == null) {
			playlistName = "";
		}
	}

	@Override
	protected void saveResultSet(Bundle savedInstanceState, String savedIndexKey) {

		//check to see if a Create Playlist dialog is displayed when this occurs;
		//if so, save the fact that it should be re-displayed when the Fragment and Activity
		//are re-created
		if (alertDialog != null && alertDialog.isShowing()) {
			savedInstanceState.putBoolean("isCreateNewDialogShowing",true);
			//also save the text currently entered if it isn't blank
			final EditText playlistText = (EditText)alertDialog.findViewById(R.id.edittext);
			if (playlistText != null) {
				String textToSave = playlistText.getText().toString();
				// Whitespace-only input is not saved, so the restored field starts empty.
				if (textToSave.trim().length() > 0) {
					savedInstanceState.putString("playlistName",textToSave);
				}
			}
		}
	}

	/**
	 * Only a FavoritePlaylistDataSet is accepted; any other type throws. A null playlist list
	 * counts as zero, which leaves at most the create row.
	 */
	@Override
	protected List<ListItem2> loadItems(Object listDataSet) {

		if (!(listDataSet instanceof FavoritePlaylistDataSet)) {
			throw new IllegalStateException("getListDataSet invoked with a type other than DeezerPlaylistResultSet");
		}

		List<ListItem2> itemList = new ArrayList<>();

		FavoritePlaylistDataSet favoritePlaylistDataSet = (FavoritePlaylistDataSet) listDataSet;

		int _playlistCount = 0;
		if (favoritePlaylistDataSet.getMyPlaylists() != null) {
			_playlistCount = favoritePlaylistDataSet.getMyPlaylists().size();
		}

		//only build the new item if we haven't done so yet; if this isn't the first building
		//of the data in this fragment, we may have already added the item to the list
		if (!createNewItemAdded) {
			ListItem2 _createItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
			_createItem.setTitle(getResources().getString(R.string.Rhapsody_CreateNewPlaylist));
			_createItem.setData(new PlaylistItemTag(getResources().getString(R.string.Rhapsody_CreateNewPlaylist), -1));
			itemList.add(_createItem);
			createNewItemAdded = true;
		}

		for (int i = 0; i < _playlistCount; i++) {
			Playlist playlist = favoritePlaylistDataSet.getMyPlaylists().get(i);
			String _playlistName = playlist.getPlaylistTitle();
			long _playlistId = playlist.getPlaylistId();

			ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
			listItem.setTitle(_playlistName);
			listItem.setData(new PlaylistItemTag(_playlistName, _playlistId));
			itemList.add(listItem);

		}

		return itemList;
	}

	@Override
	protected View createEmptyView(LayoutInflater inflater) {
		View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		((TextView)emptyView).setText(R.string.Rhapsody_Empty_Text_Message);
		return emptyView;
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(int sectionIndex, int offset) {
		return new CreatePlaylistTask();
	}

	/**
	 * Merges the incoming page into the view model. New playlists are appended in place to the
	 * list it already holds and wrapped in a new set carrying the page's offset and limit. The
	 * return value is the size of the incoming set, not the merged total. For example, 20 held
	 * plus 5 incoming leaves 25 in the view model and returns 5.
	 */
	@Override
	protected int getResultCount(Intent intent) {

		if (intent.getSerializableExtra("ResultSet") instanceof FavoritePlaylistDataSet) {
			FavoritePlaylistDataSet favoritePlaylistDataSet = (FavoritePlaylistDataSet) intent
					.getSerializableExtra("ResultSet");

			DeezerResultsViewModel resultsViewModel = (DeezerResultsViewModel) viewModel;
			if (resultsViewModel.favoritePlaylists != null) {
				FavoritePlaylistDataSet tempResultSet = new FavoritePlaylistDataSet();
				tempResultSet.setOffset(favoritePlaylistDataSet.getOffset());
				tempResultSet.setLimit(favoritePlaylistDataSet.getLimit());

				resultsViewModel.favoritePlaylists.getMyPlaylists().addAll(favoritePlaylistDataSet.getPlaylists());
				tempResultSet.setPlaylists(resultsViewModel.favoritePlaylists.getMyPlaylists());

				resultsViewModel.favoritePlaylists = tempResultSet;
			} else {
				resultsViewModel.favoritePlaylists = favoritePlaylistDataSet;
			}

			if (favoritePlaylistDataSet.getMyPlaylists() != null) {
				return favoritePlaylistDataSet.getMyPlaylists().size();
			}
		}
		return 0;
	}

	@Override
	protected int getThemeResId() {
		return R.style.Deezer_AlertDialogStyle;
	}

	@Override
	protected String getErrorAction() {
		return "com.solrovia.playfi.deezer.playlist_for_add_fail";
	}

	@Override
	protected String getResultAction() {
		return "com.solrovia.playfi.deezer.playlist_for_add_success";
	}

	@Override
	protected String getLogTag() {
		return "AddToPlaylistDialogFragment";
	}

	/**
	 * Fetches the user's favourite playlists. The outcome is broadcast as either the result action
	 * or the error action.
	 */
	private class CreatePlaylistTask extends PriorityTask<Void, Void, DeezerError> {

		private FavoritePlaylistDataSet resultSet;

		CreatePlaylistTask() {

		}

		@Override
		protected DeezerError doInBackground(Void... params) {
			// Starts as success. A DeezerException supplies its own error enum; any other
			// exception is not caught here.
			DeezerError returnCode = DeezerError.PLAYFI_DEEZER_SUCCESS;
			try {
				resultSet = deezerService.getFavoritePlaylists();
			} catch (DeezerException _e) {
				returnCode = _e.getErrorEnum();
			}
			return returnCode;
		}

		@Override
		protected void onPostExecute(DeezerError returnCode) {
			Intent intent = new Intent();
			if (returnCode == DeezerError.PLAYFI_DEEZER_SUCCESS) {
				intent.setAction(getErrorAction());
				intent.putExtra("ResultSet", resultSet);
				// The whole set arrives in one request, so the list is marked as complete.
				intent.putExtra("NoMoreData", true);
			} else {
				intent.setAction(getResultAction());
				intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", returnCode);
			}
			getLocalBroadcastManager().sendBroadcast(intent);
		}

	}
}
