/*
 * Lists the user's library playlists page by page under a fixed "create new playlist" row, and
 * adds the track or album named in the fragment arguments to the row the user picks.
 * createBackgroundTask supplies a LoadPlaylistsTask per page; the task broadcasts its page,
 * getResultCount merges it into playlistResultSet, and loadItems turns data into rows. Picking a
 * playlist starts an AddToPlaylistTask and dismisses the fragment, while the first row opens a
 * name dialog whose listeners, in sibling classes, read navigator and reset playlistNameDraft.
 * While the dialog is showing, its state and typed name are saved with the result set, and
 * getCachedData reopens the dialog after restore.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUpdateTracker;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyItem;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SectionedListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for add to playlist feature.
 */
public class AddToPlaylistFragment extends SectionedListFragment {
	/**
	 * Read from the arguments in onCreate; when isAlbum is true this id goes to addAlbumToPlaylist
	 * instead of addTrackToPlaylist.
	 */
	private String trackId;
	private String trackName;
	private boolean isAlbum;
	
	private RhapsodyService rhapsodyApi;
	
	/**
	 * Every page loaded so far, grown by getResultCount, saved and restored with instance state
	 * and returned by getCachedData.
	 */
	private RhapsodyPlaylistResultSet playlistResultSet;
	
	/**
	 * Makes the create-new row appear once, from the first loadItems call, so later pages do not
	 * repeat it.
	 */
	private boolean defaultItemAdded;

    /**
     * Kept so saveResultSet can tell whether the dialog is showing and read its name field.
     */
    private androidx.appcompat.app.AlertDialog createPlaylistDialog;
    /**
     * Set by restoreResultSet and consumed once by getCachedData.
     */
    private boolean showCreateDialogPending;

	/**
	 * Package-visible so CreatePlaylistClickListener can report the listing a new playlist
	 * changes.
	 */
	RhapsodyUpdateTracker navigator;

    /**
     * Text to prefill the name dialog with; package-visible so the dialog listeners can reset it
     * to "". restoreResultSet never leaves it null.
     */
    String playlistNameDraft = "";

    /**
     * Payload stored on each row with setData and read back in onListItemClick to start the add.
     */
    private static class PlaylistItemData {
        private final String id;
        private final String name;

        public PlaylistItemData(final String id, final String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return name;
        }

        public String getName() {
            return id;
        }
    }
    
	@Override
	protected CharSequence getTitle2() {
		return getResources().getString(R.string.Rhapsody_Add_To_Playlist_Title);
	}

	@Override
	protected int getEmptyLayoutId() {
		return -1;
	}
	
	@Override
    protected View createEmptyView(final LayoutInflater inflater) {
		// Inflated without a parent; the cast below requires the layout's root view to be a
		// TextView.
		View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Rhapsody_No_Playlist);
        return emptyView;
    }

	@Override
	public void onAttach(final Context context) {
		Logger.debug(logTag, "onAttach this ["+this+"]");
		super.onAttach(context);

		// Fetched on attach, before onCreate, so both background tasks find the service set.
		rhapsodyApi = RhapsodyService.getInstance();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are optional; without them trackId and trackName stay null and isAlbum stays
		// false.
		Bundle args = getArguments();
		if (args != null) {
			trackName = args.getString("com.solrovia.playfi.rhapsody.extra.track_name");
			trackId = args.getString("com.solrovia.playfi.rhapsody.extra.track_id");
			isAlbum = args.getBoolean("com.solrovia.playfi.rhapsody.extra.is_album");
		}
		
		navigator = RhapsodySingleton.getInstance().getListingManager();
	}
	
	@Override
	protected void onTaskResult(final Intent intent) {
		// The intent is not read; every call shows the same short toast.
		Toast.makeText(getThemeContext(), "Load failure...", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void saveResultSet(final Bundle outState, final String key) {
		outState.putSerializable(key, playlistResultSet);

        // Dialog state is recorded only while it is visible. The draft is stored only if it has
        // non-whitespace text, so a blank field restores as "".
        if (createPlaylistDialog != null && createPlaylistDialog.isShowing()) {
            outState.putBoolean("isCreateNewDialogShowing", true);
            // The lookup works because showCreatePlaylistDialog gives its EditText the id
            // R.id.edittext.
            EditText ed = (EditText) createPlaylistDialog.findViewById(R.id.edittext);
            if (ed != null) {
                String draft = ed.getText().toString();
                if (draft.trim().length() > 0) outState.putString("playlistName", draft);
            }
        }
    }

	@Override
	protected void restoreResultSet(final Bundle savedInstanceState, final String key) {
		playlistResultSet = (RhapsodyPlaylistResultSet) savedInstanceState.getSerializable(key);
        // Missing keys yield false and null; a null draft becomes "" so the dialog's setText
        // always gets text.
        showCreateDialogPending = savedInstanceState.getBoolean("isCreateNewDialogShowing", false);
        playlistNameDraft = savedInstanceState.getString("playlistName");
        if (playlistNameDraft == null) playlistNameDraft = "";
    }

    @Override
    protected Object getCachedData() {
        // Reopening happens here, once after restore; clearing the flag stops later calls from
        // opening a second dialog.
        if (showCreateDialogPending) {
            showCreatePlaylistDialog();
            showCreateDialogPending = false;
        }

        return playlistResultSet;
    }

    @Override
	protected int getThemeResId() {
		return R.style.Theme_Rhapsody;
	}

	@Override
	protected String getResultAction() {
		return "com.solrovia.playfi.rhapsody.user_playlist_for_add_fail";
	}

	@Override
	protected String getErrorAction() {
		return "com.solrovia.playfi.rhapsody.user_playlist_for_add_success";
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
		return new LoadPlaylistsTask(offset, limit);
	}

	@Override
	protected int getResultCount(final Intent intent) {
		// Pages are appended, not replaced. Example: 20 held plus a new page of 20 gives a merged
		// set of 40 with the new page's offset, and 20 is returned. ArrayUtils.addAll builds a new
		// array and accepts a null side.
		RhapsodyPlaylistResultSet result = (RhapsodyPlaylistResultSet)intent.getSerializableExtra("ResultSet");
		// Merge the new page into the accumulated result set
		if (playlistResultSet != null) {
			RhapsodyPlaylistResultSet finalResultSet = new RhapsodyPlaylistResultSet();
			finalResultSet.setOffset(result.getOffset());			
			finalResultSet.setPlaylists((RhapsodyPlaylist[]) org.apache.commons.lang3.ArrayUtils.addAll(playlistResultSet.getPlaylists(), result.getPlaylists()));
			playlistResultSet = finalResultSet;
		} else {
			playlistResultSet = result;
		}
		RhapsodyPlaylist[] playlists = result.getPlaylists();
		// Counts only the page just received, not the merged total.
		return playlists != null ? playlists.length : 0;
	}

    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem2 listItem) {
        // Position 0 is the create-new row that loadItems puts first, so it is handled before any
        // row data is read.
        if (position == 0) {
            showCreatePlaylistDialog();
        } else if (listItem != null && listItem.getData() != null && listItem.getData() instanceof PlaylistItemData) {
            PlaylistItemData item = (PlaylistItemData) listItem.getData();
            // The add runs in the background while the dialog is dismissed right after, so its
            // result arrives after the screen closes.
            new AddToPlaylistTask(item.getId(), item.getName(), false).execute();
            // Flags the chosen playlist's contents listing as needing an update.
            navigator.addUpdate("PlaylistContentsFragment", item.getId());
            try {
                dismiss();
            } catch(Exception e) {}
        }
    }

    /**
     * Builds a fresh dialog on each call, prefilled with playlistNameDraft. Because it is not
     * cancelable, back presses go through CreatePlaylistKeyListener, which clears the draft.
     */
    private void showCreatePlaylistDialog() {
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(getThemeContext());
        b.setTitle(R.string.Create_Playlist);
        final EditText ed = new EditText(getThemeContext());
        ed.setPadding(20, 20, 20, 20);
        ed.setSingleLine();
        // The id lets saveResultSet find this field again.
        ed.setId(R.id.edittext);
        ed.setHint(R.string.Playlist_Name);
        ed.setText(playlistNameDraft);

        // The app-wide name filters limit what can be typed as a playlist name.
        ed.setFilters(AppSession.getInstance().getNameFilters());

        // The focus listener posts a request for the soft keyboard; requestFocus below triggers
        // it.
        ed.setOnFocusChangeListener(new FocusShowKeyboardListener(this, ed));

        ed.requestFocus();
        b.setView(ed);
        b.setPositiveButton(R.string.Create_Playlist, new CreatePlaylistClickListener(this, ed));
        b.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
        b.setCancelable(false);
        b.setOnKeyListener(new CreatePlaylistKeyListener(this));

        try {
            createPlaylistDialog = b.create();
            createPlaylistDialog.show();
        } catch (Exception e) {}
    }

	@Override
	protected String getLogTag() {
		return "RhapsodyAddToPlaylistDialogFragment";
	}

	@Override
	protected int getLimit() {
		// Page size. LoadPlaylistsTask compares against the literal 20 for NoMoreData, so the two
		// must change together.
		return 20;
	}

    @Override
    protected List<ListItem2> loadItems(Object listData) {
        // Any other type, null included, throws.
        if (!(listData instanceof RhapsodyPlaylistResultSet)) {
            throw new IllegalStateException("loadItems invoked with a type other than RhapsodyPlaylistResultSet");
        }

        List<ListItem2> listItemList = new ArrayList<>();
        RhapsodyPlaylistResultSet resultSet = (RhapsodyPlaylistResultSet)listData;
        RhapsodyPlaylist[] playlists = resultSet.getPlaylists();

        // Only the first call prepends the create-new row.
        if (!defaultItemAdded) {
            ListItem2 createNewPlaylistItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            createNewPlaylistItem.setTitle((CharSequence) getResources().getString(R.string.Rhapsody_CreateNewPlaylist));
            createNewPlaylistItem.setData(new PlaylistItemData(getResources().getString(R.string.Rhapsody_CreateNewPlaylist), ""));
            listItemList.add(createNewPlaylistItem);
            defaultItemAdded = true;
        }

        if (playlists != null) {
            for (RhapsodyPlaylist playlist : playlists) {
                // Null entries are skipped, so a page can yield fewer rows than playlists.
                if (playlist != null) {
                    String playlistName = playlist.getName();
                    String playlistId = playlist.getId();
                    ListItem2 playlistItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    playlistItem.setTitle((CharSequence) playlistName);
                    playlistItem.setData(new PlaylistItemData(playlistName, playlistId));
                    listItemList.add(playlistItem);
                }
            }
        }

        return listItemList;
	}

	// Loads a page of the user's playlists
	private class LoadPlaylistsTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
		private final int offset;
		private final int limit;
		private RhapsodyPlaylistResultSet resultSet;

		LoadPlaylistsTask(final int offset, final int limit) {
			this.offset = offset;
			this.limit = limit;
		}

		@Override
		protected RhapsodyErrorCode doInBackground(final Void... arg0) {
			// RhapsodyException becomes its error code; other exceptions are not caught here.
			RhapsodyErrorCode ec = RhapsodyErrorCode.SUCCESS;
			try {
				resultSet = rhapsodyApi.getLibraryPlaylists(offset, limit);
			} catch (RhapsodyException e) {
				ec = e.getErrorEnum();
			}
			return ec;
		}
		
		@Override
		protected void onPostExecute(final RhapsodyErrorCode ec) {
			if (ec == RhapsodyErrorCode.SUCCESS) {
				Intent result = new Intent();
				result.setAction(getErrorAction());
				// Stored under "ResultSet", the key getResultCount reads.
				result.putExtra("ResultSet", resultSet);
				RhapsodyPlaylist[] resultList = resultSet.getPlaylists();
				int resultSize = resultList != null ? resultList.length : 0;
				// Example: a page of 13 sets NoMoreData true; a page of exactly 20 sets it false.
				result.putExtra("NoMoreData", 20 != resultSize);
				getLocalBroadcastManager().sendBroadcast(result);
			} else {
				Intent result = new Intent();
				result.setAction(getResultAction());
				// On failure only the error code is sent, with no result set.
				result.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", ec);
				getLocalBroadcastManager().sendBroadcast(result);
			}
		}
	}
	
	// Adds the track or album to the selected playlist, creating the playlist
	// first when a new playlist name was entered.
	class AddToPlaylistTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
		private final boolean createNew;
		/**
		 * Not final, because a created playlist's id replaces the one passed in.
		 */
		private String playlistId;
		private final String playlistName;
		private boolean succeeded;

		AddToPlaylistTask(final String id, final String name, final boolean create) {
			playlistId = id;
			playlistName = name;
			createNew = create;
		}

		@Override
		protected RhapsodyErrorCode doInBackground(final Void... arg0) {
			RhapsodyErrorCode ec = RhapsodyErrorCode.SUCCESS;
			try {
				if (createNew) {
					RhapsodyItem newPlaylist = rhapsodyApi.createPlaylist(playlistName);
					// A null result from createPlaylist is reported as NETWORK_ERROR, and nothing
					// is added.
					if (newPlaylist == null) return RhapsodyErrorCode.NETWORK_ERROR;
					playlistId = newPlaylist.getId();
				}
				// The two calls take their ids in opposite order: album first for albums, playlist
				// first for tracks.
				if (isAlbum) {
					succeeded = rhapsodyApi.addAlbumToPlaylist(trackId, playlistId);
				} else {					
					succeeded = rhapsodyApi.addTrackToPlaylist(playlistId, trackId);
				}
			} catch (RhapsodyException e) {
				ec = e.getErrorEnum();
			}
			return ec;
		}
		
		@Override
		protected void onPostExecute(final RhapsodyErrorCode ec) {
			// Failures show no message and send no broadcast.
			if (ec == RhapsodyErrorCode.SUCCESS) {
				// The medium playlist image URL is handed to showMessage with the confirmation.
				String imageUrl = RhapsodyImageUrls.buildImageUrl(
						playlistId,
						RhapsodyImageUrls.ImageType.TYPE_PLAYLIST,
						RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
            	showMessage(imageUrl);
	            // Checked because the task can finish after the fragment has been dismissed.
	            if (getLocalBroadcastManager()!=null) {
	                Intent successBrodcast = new Intent();
	                successBrodcast.setAction("com.solrovia.playfi.rhapsody.add_to_playlist_success");
	                successBrodcast.putExtra("com.solrovia.playfi.rhapsody.extra.track_name", trackName);
                    successBrodcast.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
	                
	                getLocalBroadcastManager().sendBroadcast(successBrodcast);
	            }
			}
		}
	}
}
