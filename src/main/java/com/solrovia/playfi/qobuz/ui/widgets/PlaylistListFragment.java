/*
 * Loads Qobuz playlists page by page and shows them as list rows that open a playlist when tapped.
 * createBackgroundTask builds a PlaylistPageLoader, which calls the subclass's fetchPlaylists in
 * the background and broadcasts either the page with a NoMoreData flag or an error code.
 * getResultCode takes that page back from the result intent and appends it to the data set kept in
 * the MediaBrowseData view model, and buildItems turns a data set into rows. Subclasses supply the
 * fetch call and the row gravity.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.browsedata.MediaBrowseData;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a Fragment to load and display Playlists.
 */
public abstract class PlaylistListFragment extends QobuzMenuListBase {

	protected PlaylistDataSet getPlaylistDataSet() {
		// The cast assumes the view model is the MediaBrowseData that getViewModelClass asks for.
		return ((MediaBrowseData)viewModel).playlistDataSet;
	}

	@Override
	protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
		Playlist playlist = (Playlist)item.getData();

		// Opening a playlist is done by broadcasting an intent that carries the tapped Playlist as
		// an extra.
		Intent playlistContentsIntent = new Intent();
		playlistContentsIntent.setAction("com.solrovia.playfi.qobuz.playlist_contents_fragment");
		playlistContentsIntent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", playlist);
		getBroadcastManager().sendBroadcast(playlistContentsIntent);
	}

	protected abstract PlaylistDataSet fetchPlaylists(int offset, int limit) throws QobuzException;

	protected abstract int getItemLayoutType();

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
		return new PlaylistPageLoader(offset, limit);
	}

	@Override
	protected int getDefaultLimit() {
		// Page size given to the base list as its default limit.
		return 20;
	}

	@Override
	protected int getTitleResId() { return -1; }

	@Override
	protected int getThemeResId() {
		return R.style.Theme_Qobuz;
	}

	@Override
	protected boolean shouldCustomizeActionBar() {
		return true;
	}

	protected QobuzService qobuzService;

	/**
	 * Nothing is written to the Bundle because results live in the view model, which
	 * getSavedResult reads back.
	 */
	@Override
	protected void saveResults(Bundle savedInstanceState, String keyTag) {
	}

	@Override
	protected void restoreResults(Bundle savedInstanceState, String keyTag) {
	}

	@Override
	protected Object getSavedResult() { return ((MediaBrowseData)viewModel).playlistDataSet; }

	@Override
	protected int getResultCode(Intent resultIntent) {

		// A missing ResultSet extra yields 0 new items and leaves the stored data set untouched.
		PlaylistDataSet dataSet = (PlaylistDataSet)resultIntent.getSerializableExtra("ResultSet");
		if (dataSet == null)
			return 0;

		if (getPlaylistDataSet() != null) {
			// A later page is concatenated onto the stored items, and offset and total come from
			// the newest page. For example, 20 stored items plus a page of 20 at offset 20 with
			// total 45 gives 40 items, offset 20 and total 45, and the method returns 20.
			PlaylistDataSet mergedDataSet = new PlaylistDataSet();
			mergedDataSet.setItems(org.apache.commons.lang3.ArrayUtils.addAll(getPlaylistDataSet().getItems(), dataSet.getItems()));
			mergedDataSet.setOffset(dataSet.getOffset());
			mergedDataSet.setTotal(dataSet.getTotal());
			setPlaylistDataSet(mergedDataSet);
		} else {
			setPlaylistDataSet(dataSet);
		}

		// Returns only the count of this page's items, not the merged total.
		return dataSet.getItems() != null ? dataSet.getItems().length : 0;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		qobuzService = QobuzService.getInstance();
	}

	/**
	 * Every broadcast reaching this handler shows the same load-failure toast; the intent's
	 * contents are not read.
	 */
	@Override
	protected void handleBroadcast(Intent intent) {
		// Get localized error message and display it.
		Toast.makeText(getThemedContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected List<ListItem2> buildItems(Object dataSet) {
		// Only a PlaylistDataSet is accepted; any other object, null included, throws
		// IllegalStateException.
		if (!(dataSet instanceof PlaylistDataSet))
			throw new IllegalStateException("getListDataSet invoked with a type other than PlaylistDataSet");

		ArrayList<ListItem2> playlistItems = new ArrayList<>();

		Playlist[] playlists = ((PlaylistDataSet)dataSet).getItems();
		// A null or empty items array gives an empty list.
		if ((playlists == null ? 0 : playlists.length) > 0) {
			for (Playlist playlist : playlists) {
				String mainText = playlist.getName();
				// The label is the owner's name put into the Playlist_Owner_Name format string, so
				// each playlist here is expected to have an owner.
				String subText = playlist.getOwner().getName();
				ListItem2 playlistItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
				playlistItem.setTitle((CharSequence) mainText);
				playlistItem.setLabel(String.format(getString(R.string.Playlist_Owner_Name), subText));
				// Only the first image becomes the row's tag; a playlist without images leaves the
				// tag unset.
				if (playlist.getImages() != null && playlist.getImages().length > 0) {
					playlistItem.setTag(playlist.getImages()[0]);
				}
				playlistItem.setGravity(getItemLayoutType());
				playlistItem.setData(playlist);
				playlistItems.add(playlistItem);
			}
		}

		return playlistItems;
	}

	protected void setPlaylistDataSet(PlaylistDataSet playlistDataSet) {
		((MediaBrowseData)viewModel).playlistDataSet = playlistDataSet;
	}

	protected int getEmptyMessageResId() {
		return R.string.No_Favorite_Data_Available;
	}

	@Override
	protected View createEmptyView(LayoutInflater inflater) {

		// Create empty view
		TextView emptyView = (TextView)inflater.inflate(R.layout.generic_emptyview_text, null, false);
		emptyView.setText(getEmptyMessageResId());

		return emptyView;
	}

	@Override
	protected Class<? extends ViewModel> getViewModelClass() {
		return MediaBrowseData.class;
	}

	/**
	 * Loads one page; the fetched data set is kept in a field between doInBackground and
	 * onPostExecute.
	 */
	private class PlaylistPageLoader extends PriorityTask<Void, Void, QobuzError> {

		public PlaylistPageLoader(int offset, int limit) {
			this.offset = offset;
			this.limit = limit;
		}

		@Override
		protected QobuzError doInBackground(Void... params) {
			QobuzError errorEnum = QobuzError.PLAYFI_QOBUZ_SUCCESS;
			try {
				// A QobuzException is turned into its error enum instead of propagating, so that
				// failure reaches onPostExecute as a non-success code.
				mediaDataSet = fetchPlaylists(offset, limit);
			} catch (QobuzException ex) {
				ex.printStackTrace();
				errorEnum = ex.getErrorEnum();
			}
			return errorEnum;
		}

		@Override
		protected void onPostExecute(QobuzError result) {
			if (result == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
				Intent broadcast = new Intent();
				broadcast.setAction(getSecondActionName());
				broadcast.putExtra("ResultSet", mediaDataSet);
				// A page with a null items array counts as size 0.
				int size = (mediaDataSet.getItems() != null ? mediaDataSet.getItems().length : 0);
				// The last page is reached when the page is empty, the total is 0, or size plus
				// offset reaches the total. For example, offset 40, size 5 and total 45 gives 45,
				// so "NoMoreData" is true.
				broadcast.putExtra("NoMoreData", size == 0 || mediaDataSet.getTotal() == 0 || (size + mediaDataSet.getOffset()) >= mediaDataSet.getTotal());
				getBroadcastManager().sendBroadcast(broadcast);
			} else {
				// Failures go out under the first action name, carrying the error enum as an
				// extra.
				Intent broadcast = new Intent();
				broadcast.setAction(getFirstActionName());
				broadcast.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", result);
				getBroadcastManager().sendBroadcast(broadcast);
			}
		}

		private PlaylistDataSet mediaDataSet;
		private final int limit;
		private int offset;
	}
}
