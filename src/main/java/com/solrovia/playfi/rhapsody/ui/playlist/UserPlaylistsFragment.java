/*
 * Lists the user's library playlists in pages of 20 on top of a search-menu base fragment. The
 * base fragment loads through createBackgroundTask, getResultCode and buildItems.
 * LoadPlaylistsTask fetches a page and reports it by local broadcast under the success or fail
 * action name. getResultCode appends each page to the result set kept in a RhapsodyResultSets view
 * model, and buildItems turns that set into rows carrying a PlaylistItem. Row taps and popup menu
 * choices send navigation broadcasts or call the dialog helper. A PlaylistChangeReceiver
 * registered in onCreate patches the list after edits, and refresh reloads from offset 0 when an
 * update is pending.
 */
package com.solrovia.playfi.rhapsody.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.results.RhapsodyResultSets;
import com.solrovia.playfi.rhapsody.ui.PlaylistDialogHelper;
import com.solrovia.playfi.rhapsody.ui.Refreshable;
import com.solrovia.playfi.rhapsody.ui.RhapsodyImageUrls;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.RhapsodyUpdateTracker;
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuBaseFragment;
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

import java.util.ArrayList;
import java.util.List;

public class UserPlaylistsFragment extends SearchMenuBaseFragment implements Refreshable {

	/**
	 * The id and name are stored on each row so clicks and menu choices can act without looking up
	 * the result set.
	 */
	private static class PlaylistItem {
		private final String id;
		private final String name;

		PlaylistItem(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private class LoadPlaylistsTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {

		private final int offset;
		private final int limit;
		private RhapsodyPlaylistResultSet resultSet;

		LoadPlaylistsTask(int offset, int limit) {
			this.offset = offset;
			this.limit = limit;
		}

		@Override
		protected RhapsodyErrorCode doInBackground(Void... unused) {
			RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
			try {
				// resultSet stays null when the call throws; onPostExecute only reads it on
				// SUCCESS.
				resultSet = rhapsodyService.getLibraryPlaylists(offset, limit);
			} catch (RhapsodyException ex) {
				errorCode = ex.getErrorEnum();
			}
			return errorCode;
		}

		@Override
		protected void onPostExecute(RhapsodyErrorCode errorCode) {
			if (errorCode == RhapsodyErrorCode.SUCCESS) {
				Intent intent = new Intent();
				intent.setAction(getSecondActionName());
				intent.putExtra("ResultSet", resultSet);
				RhapsodyPlaylist[] results = resultSet.getPlaylists();
				// A page shorter than the request size means the last page was reached.
				intent.putExtra("NoMoreData", 20 != (results != null ? results.length : 0));
				getBroadcastManager().sendBroadcast(intent);
			} else {
				Intent intent = new Intent();
				intent.setAction(getFirstActionName());
				// The failure broadcast carries only the error code, under the fail action name.
				intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code",errorCode);
				getBroadcastManager().sendBroadcast(intent);
			}
		}

	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, not with the view, so it keeps
	 * patching the cached set while the view is gone.
	 */
	private BroadcastReceiver playlistReceiver;

	private PlaylistDialogHelper playlistOperations;

	private RhapsodyService rhapsodyService;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		getBroadcastManager().unregisterReceiver(playlistReceiver);
		super.onDestroy();
	}

	@Override
	public void refresh() {
		RhapsodySingleton rhapsodySingleton = RhapsodySingleton.getInstance();
		RhapsodyUpdateTracker navigator = rhapsodySingleton.getListingManager();
		// refresh reloads only while an update is pending under the same key the receiver uses.
		boolean update = navigator.consumeUpdate("MyMusicPlaylistsFragment", null);
		if(update) {
			// Clearing the cache makes getResultCode store the next page directly instead of
			// appending it, and offset 0 makes that page the first.
			setPlaylistResultSet((RhapsodyPlaylistResultSet) null);
			offset = 0;
			reloadListView();
		}
	}

	@Override
	protected Object getSavedResult() {
		// Reads the same view model field as getPlaylistResultSet, so the list and the receiver
		// see the same cached set.
		RhapsodyResultSets viewModel = (RhapsodyResultSets) this.viewModel;
		return viewModel.playlistResults;
	}

	protected RhapsodyPlaylistResultSet getPlaylistResultSet() {
		RhapsodyResultSets viewModel = (RhapsodyResultSets) this.viewModel;
		return viewModel.playlistResults;
	}

	@Override
	protected Class<? extends ViewModel> getViewModelClass() {
		return RhapsodyResultSets.class;
	}

	@Override
	protected CharSequence getActionBarTitle() {
		return getResources().getString(R.string.Playlists);
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_Rhapsody_Artist;
	}

	@Override
	public void onAttach(Context context) {
		Logger.debug(logTag, "onAttach this [" + this + "]");
		super.onAttach(context);
		rhapsodyService = RhapsodyService.getInstance();
		RhapsodySingleton rhapsodySingleton = RhapsodySingleton.getInstance();
		playlistOperations = rhapsodySingleton.getPreferences();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			RhapsodySingleton rhapsodySingleton = RhapsodySingleton.getInstance();
			RhapsodyUpdateTracker navigator = rhapsodySingleton.getListingManager();
			// On a fresh creation a leftover mark is dropped, so the first refresh or broadcast
			// does not reload or patch a list that was just loaded.
			navigator.removeUpdate("MyMusicPlaylistsFragment", null);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrovia.playfi.rhapsody.add_to_playlist_success");
		filter.addAction("com.solrovia.playfi.rhapsody.rename_playlist_success");
		filter.addAction("com.solrovia.playfi.rhapsody.delete_playlist_success");
		filter.addAction("com.solrovia.playfi.rhapsody.delete_playlist_track_success");
		playlistReceiver = new PlaylistChangeReceiver(this);
		getBroadcastManager().registerReceiver(playlistReceiver, filter);
	}

	@Override
	protected View createEmptyView(LayoutInflater inflater) {
		View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		((TextView)emptyView).setText(R.string.Rhapsody_No_Playlist);
		return emptyView;
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
		return new LoadPlaylistsTask(offset, limit);
	}

	@Override
	protected void handleBroadcast(Intent intent) {
		// The incoming intent itself is relabeled with the load-failure action and re-sent,
		// keeping its extras.
		intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
		getBroadcastManager().sendBroadcast(intent);
	}

	@Override
	protected boolean onMenuItemSelected(PopupMenu popup, MenuItem item, ListItem2 listItem, int position) {
		boolean isHandled = false;
		Object data = listItem.getData();
		if (data instanceof PlaylistItem) {
			PlaylistItem playlistListItem = (PlaylistItem) data;
			String id = playlistListItem.id;
			String name = playlistListItem.name;
			int itemId = item.getItemId();
			if (itemId == R.id.deletePlaylist) {
				playlistOperations.deletePlaylist(getThemedContext(), id, name);
				isHandled = true;
			} else if (itemId == R.id.editPlaylist) {
				Intent intent = new Intent();
				intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", id);
				intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", name);
				intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", isSearchDisabled());
				intent.setAction("com.solrovia.playfi.rhapsody.playlist_contents_edit_fragment");
				getBroadcastManager().sendBroadcast(intent);
				isHandled = true;
			} else if (itemId == R.id.renamePlaylist) {
				// The rename menu entry goes through the helper's createPlaylist with the
				// playlist's existing id and name.
				playlistOperations.createPlaylist(getThemedContext(), id, name);
				isHandled = true;
			}
		}
		// False is returned for rows without a PlaylistItem and for menu ids other than the three
		// handled.
		return isHandled;
	}

	/** {@inheritDoc} */
	@Override
	protected int getResultCode(Intent intent) {
		int resultCount = 0;

		if (intent.getSerializableExtra("ResultSet") != null) {
			RhapsodyPlaylistResultSet resultSet = (RhapsodyPlaylistResultSet) intent.getSerializableExtra("ResultSet");
			if (getPlaylistResultSet() != null) {
				// Example: with 20 playlists cached and a new page of 7, the stored set holds 27
				// under the new page's offset, and 7 is returned. The count is of the new page
				// only.
				RhapsodyPlaylistResultSet appendResultSet = new RhapsodyPlaylistResultSet();
				appendResultSet.setOffset(resultSet.getOffset());
				appendResultSet.setPlaylists((RhapsodyPlaylist[]) org.apache.commons.lang3.ArrayUtils.addAll(getPlaylistResultSet().getPlaylists(), resultSet.getPlaylists()));
				setPlaylistResultSet(appendResultSet);

			} else {
				setPlaylistResultSet(resultSet);
			}
			resultCount = resultSet.getPlaylists() != null ? resultSet.getPlaylists().length : 0;
		}
		return resultCount;
	}

	/** {@inheritDoc} */
	@Override
	protected List<ListItem2> buildItems(Object resultSet) {
		if (resultSet instanceof RhapsodyPlaylistResultSet) {
			List<ListItem2> itemList = new ArrayList<>();
			RhapsodyPlaylistResultSet playlistResultSet = (RhapsodyPlaylistResultSet) resultSet;
			RhapsodyPlaylist[] playlistArray = playlistResultSet.getPlaylists();
			if (playlistArray != null) {
				for (RhapsodyItem playlistItem : playlistArray) {
					// Null entries in the array are skipped, so the row count can be less than the
					// array length.
					if (playlistItem != null) {
						String name = playlistItem.getName();
						String id = playlistItem.getId();
						ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_CONTEXT_MENU);
						listItem.setTitle((CharSequence) name);
						listItem.setGravity(R.menu.rhapsody_playlist_list_item_menu);
						String imageUrl = RhapsodyImageUrls.buildImageUrl(id, RhapsodyImageUrls.ImageType.TYPE_PLAYLIST, RhapsodyImageUrls.ImageSize.SIZE_MEDIUM);
						// The tag is the medium playlist image URL, the same one the dialog's
						// remove-track task evicts from the memory cache.
						listItem.setTag(imageUrl);
						listItem.setData(new PlaylistItem(id, name));
						itemList.add(listItem);
					}
				}
			}
			return itemList;
		}
		// Any result set of another type, including null, ends here.
		throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyPlaylistResultSet");
	}

	@Override
	protected void onItemClick3(AdapterView<?> adapterView, View view, int
			position, long l, ListItem2 listItem) {
		if (listItem.getData() instanceof PlaylistItem) {
			PlaylistItem item = (PlaylistItem) listItem.getData();
			Intent intent = new Intent();
			intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", item.id);
			intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", item.name);
			intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", isSearchDisabled());
			// A tap opens the playlist's contents through a broadcast rather than a direct
			// transaction.
			intent.setAction("com.solrovia.playfi.rhapsody.playlist_contents_fragment");
			getBroadcastManager().sendBroadcast(intent);
		}
	}

	@Override
	protected boolean shouldCustomizeActionBar() {
		return true;
	}

	@Override
	protected int getTitleResId() {
		return -1;
	}

	@Override
	protected int getDefaultLimit() {
		// This must stay equal to the 20 in LoadPlaylistsTask's NoMoreData check, or the last-page
		// test breaks.
		return 20;
	}

	/**
	 * The set is stored in the view model, so it outlives a configuration change, and
	 * getSavedResult returns it.
	 */
	protected void setPlaylistResultSet(RhapsodyPlaylistResultSet resultSet) {
		RhapsodyResultSets viewModel = (RhapsodyResultSets) this.viewModel;
		viewModel.playlistResults = resultSet;
	}

    @Override
    public String getLogTag() {
        return "RhapsodyUserPlaylistsFragment";
    }
    
	/** {@inheritDoc} */
	@Override
	protected void restoreResults(Bundle savedInstanceState, String key) {
	}

	/** {@inheritDoc} */
	@Override
	protected void saveResults(Bundle outState, String key) {
	}

	@Override
	protected String getFirstActionName() {
		// Action used by LoadPlaylistsTask for failures, carrying the error code extra.
		return "com.solrovia.playfi.rhapsody.user_playlist_fail";
	}

	@Override
	protected String getSecondActionName() {
		// Action used by LoadPlaylistsTask for a loaded page, carrying the "ResultSet" and
		// "NoMoreData" extras.
		return "com.solrovia.playfi.rhapsody.user_playlist_success";
	}

	/**
	 * Always false; both navigation broadcasts send this value as the search_disabled extra.
	 */
	private boolean isSearchDisabled() {
		return false;
	}
}
