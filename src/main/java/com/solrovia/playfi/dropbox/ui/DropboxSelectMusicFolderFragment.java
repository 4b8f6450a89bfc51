/*
 * Lists only the sub-folders of a Dropbox folder so the user can pick a music folder.
 * SelectFolderLoadTask fetches the metadata for the path argument on a background thread and
 * strips out the non-folder entries. It then delivers the result through the same success and
 * failure broadcasts used for browsing. getResultCode stores the listing, createAdapter and
 * updateAdapter fill a SelectFolderAdapter, and tapping a folder broadcasts its path on the
 * select_music_folder action.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxErrorCode;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.dropbox.Metadata;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.dropbox.ui.adapter.SelectFolderAdapter;

import java.util.ArrayList;

public class DropboxSelectMusicFolderFragment extends BaseListFragment2 {

	/**
	 * Listing as received after filtering; onListItemClick indexes its contents by list position.
	 */
	private Metadata metadata;
	private DropboxManager dropboxManager;
	private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
	/**
	 * Set from the fragment arguments in onActivityCreated and read by SelectFolderLoadTask.
	 */
	private String path;

	@Override
	public String getLogTag() {
		return "DropboxSelectMusicFolderFragment";
	}

	@Override
	protected String getFirstActionName() {
		return "com.solrovia.playfi.dropbox.browse_fail";
	}

	@Override
	protected String getSecondActionName() {
		return "com.solrovia.playfi.dropbox.browse_success";
	}

	@Override
	protected int getThemeResId() {
		return R.style.Theme_GenericService_NoSkin_Fragment;
	}

	@Override
	protected CharSequence getActionBarTitle() {
		return getString(R.string.Dropbox_Music_Player);
	}

	@Override
	protected boolean shouldCustomizeActionBar() {
		return true;
	}

	@Override
	protected int getDefaultLimit() {
		// Passed to the task, which stores it but loads the whole folder at once.
		return 20;
	}

	private Content[] toContentArray(Metadata metadata) {
		// A null Metadata gives a null array, which is passed on to the adapter.
		return metadata != null ? metadata.getContentsAsArray() : null;
	}

	@Override
	protected Object getSavedResult() {
		return metadata;
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset,
			int limit) {
		return new SelectFolderLoadTask(offset, limit);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fails if the fragment has no arguments; a missing extra leaves path null.
		this.path = getArguments().getString("com.solrovia.playfi.dropbxo.extra.path");
		Logger.debug("","============= onCreate = "+ path);
	}
	
	@Override
	protected BaseAdapter createAdapter(Context context, Object result) {
		// Any result that is not Metadata is rejected as a programming error.
		if (result instanceof Metadata) {
			Metadata metadata = (Metadata) result;
			Content[] searchResultSets = toContentArray(metadata);
			SelectFolderAdapter adapter = new SelectFolderAdapter(
					context,
					R.layout.dropbox_list_item_browse_folder,
					searchResultSets);
			return adapter;
		} else {
			throw new IllegalStateException(
					"getAdapter invoked with a type other than Metadata ");
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.End_of_list;

	}

	@Override
	protected void handleBroadcast(Intent intent) {
		// The same short toast appears for every failure; the error_code extra is ignored.
		Toast contentToast = Toast.makeText(getThemedContext(),
				"Load failure...", Toast.LENGTH_SHORT);
		contentToast.show();
	}

	@Override
	protected void saveResults(Bundle outState, String key) {
		outState.putSerializable(key, metadata);
	}

	@Override
	public void onAttach(Context context) {
		Logger.debug(logTag, "onAttach this [" + this + "]");
		super.onAttach(context);
		localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager
				.getInstance(context);
		dropboxManager = DropboxManager.getInstance();
	}

	@Override
	protected void updateAdapter(BaseAdapter listViewAdapter, Object result) {
		if (result instanceof Metadata) {
			Metadata metadata = (Metadata) result;
			if (listViewAdapter instanceof SelectFolderAdapter) {
				SelectFolderAdapter adapter = (SelectFolderAdapter) listViewAdapter;
				// Appends the new entries after those already in the adapter.
				adapter.addAll(toContentArray(metadata));
			} else {
				throw new IllegalStateException(
						"addDataToAdapter invoked with a type other than SelectMusicFolderListAdapter");
			}
		} else {
			throw new IllegalStateException(
					"addDataToAdapter invoked with a type other than Metadata");
		}
	}

	@Override
	protected int getResultCode(Intent intent) {
		// Counts entries after the task's filtering, so a folder with 3 sub-folders and 9 files
		// returns 3.
		int returnCount = 0;
		Metadata resultSet = (Metadata) intent
				.getSerializableExtra("ResultSet");
		if (null == metadata) {
			metadata = resultSet;
		} else {
			// When a listing already exists, a new Metadata copied from resultSet replaces it
			// rather than merging with it.
			metadata = new Metadata(resultSet.getHash(),
					resultSet.getIsThumbExists(), resultSet.getByte(),
					resultSet.getIsDir(), resultSet.getIcon(),
					resultSet.getRoot(), resultSet.getPath(),
					resultSet.getContentLen(), resultSet.getSize());
			metadata.setContent(resultSet.getContentsAsArray());
		}
		Content[] resultSets = resultSet.getContentsAsArray();
		if (resultSets != null) {
			returnCount = resultSets.length;
		}
		return returnCount;
	}

	@Override
	protected View createEmptyView(LayoutInflater inflater) {
		View emptyView = inflater.inflate(
				R.layout.generic_emptyview_text, //Using generic empty view
				null, false);
		TextView emptyText = (TextView) emptyView; 
		emptyText.setText(R.string.Dropbox_No_Content_Found);
		return emptyView;
	}

	@Override
	protected void restoreResults(Bundle savedInstanceState, String key) {
		this.metadata = (Metadata) savedInstanceState
				.getSerializable(key);
	}

	@Override
	protected void onListItemClick(AdapterView<?> l, View v, int position,
			int row, long id) {
		// If the loaded item was not a directory, no filtering took place, so files can appear
		// here and tapping them does nothing.
		Content searchResultSet = metadata.getContentsAsArray()[position];

		if (searchResultSet.getIsDir()) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.putExtra(
					"com.solrovia.playfi.dropbxo.extra.path",
					searchResultSet.getPath());
			broadcastIntent.setAction("com.solrovia.playfi.dropbox.select_music_folder");
			localBroadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private class SelectFolderLoadTask
	extends PriorityTask<Void, Void, DropboxErrorCode> {

		private Metadata loadedMetadata;
		private int pageOffset;
		private int pageSize;

		SelectFolderLoadTask(int offset, int limit) {
			pageOffset = offset;
			pageSize = limit;
		}

		@Override
		protected DropboxErrorCode doInBackground(Void... params) {
			DropboxErrorCode returnValue = DropboxErrorCode.SUCCESS;
			try {
				// Fetches the whole folder; pageOffset and pageSize are not used.
				loadedMetadata = dropboxManager.getMetadata(path);
			} catch (DropboxException e) {
				e.printStackTrace();
				// On failure, the error enum becomes the result and loadedMetadata stays null.
				returnValue = e.getErrorEnum();
			}
			return returnValue;
		}

		@Override
		protected void onPostExecute(DropboxErrorCode errorCode) {
			if (errorCode == DropboxErrorCode.SUCCESS) {
				Metadata metadata;
				// Keep only the sub-folders of the loaded folder
				if (loadedMetadata.getIsDir()) {
					// Keeps folders in their original order, so [Music(dir), a.mp3, Live(dir)]
					// becomes [Music, Live].
					ArrayList<Content> folders = new ArrayList<Content>();
					for (int i = 0; i < loadedMetadata.getContentsAsArray().length; i++) {
						if (loadedMetadata.getContentsAsArray()[i].getIsDir()) {
							folders.add(loadedMetadata.getContentsAsArray()[i]);
						}       
					}
					Content[] folderContents = new Content[folders.size()];
					folders.toArray(folderContents);
					// Header fields are copied into a new Metadata holding only the folders, so
					// the object returned by getMetadata keeps its full contents.
					metadata = new Metadata(
							loadedMetadata.getHash(),
							loadedMetadata.getIsThumbExists(),
							loadedMetadata.getByte(),
							loadedMetadata.getIsDir(),
							loadedMetadata.getIcon(),
							loadedMetadata.getRoot(),
							loadedMetadata.getPath(),
							loadedMetadata.getContentLen(),
							loadedMetadata.getSize());
					metadata.setContent(folderContents);
					// The broadcast below carries the filtered copy, or the unfiltered listing
					// when the loaded item is not a directory.
					loadedMetadata = metadata;
				}
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(getSecondActionName());
				broadcastIntent.putExtra("ResultSet",loadedMetadata);
				// Always true, because the whole folder is fetched in one response.
				broadcastIntent.putExtra("NoMoreData", true);
				getBroadcastManager().sendBroadcast(broadcastIntent);
			} else {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(getFirstActionName());
				broadcastIntent.putExtra("error_code",errorCode);
				getBroadcastManager().sendBroadcast(broadcastIntent);
			}
		}
	}
}
