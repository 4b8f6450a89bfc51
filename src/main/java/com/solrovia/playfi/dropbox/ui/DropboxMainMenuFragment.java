/*
 * Shows the contents of one Dropbox folder in a list and starts playback of the audio files in it.
 * BrowseMetadataTask fetches the metadata for the path argument on a background thread and sends a
 * success or failure local broadcast. getResultCode stores the received Metadata, and
 * createAdapter and updateAdapter feed its contents into a DropboxBrowseAdapter. Tapping a folder
 * broadcasts its path so it can be browsed. Tapping a file gathers the folder's non-folder entries
 * and runs PlayFolderTask behind a modal progress dialog, while a PollingThread built in onResume
 * with refreshHandler and a 1000 ms interval drives adapter refreshes.
 */
package com.solrovia.playfi.dropbox.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxErrorCode;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.dropbox.Metadata;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.dropbox.ui.adapter.DropboxBrowseAdapter;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.PriorityTask;

import java.lang.ref.WeakReference;

public class DropboxMainMenuFragment extends BaseListFragment2 {

	/**
	 * Last listing received through getResultCode; onListItemClick indexes its contents by list
	 * position, and saveResults/restoreResults carry it across state saves.
	 */
	private Metadata metadata;
	/**
	 * Only the non-folder entries of the current listing, in listing order; PlayFolderTask passes
	 * them to playTrackList as the track list.
	 */
	private Content[] folderContents;
	/**
	 * Position of the tapped file inside folderContents, not inside the full listing.
	 */
	private int selectedIndex;
	private DropboxManager dropboxManager;
	private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
	/**
	 * Folder to browse, taken from the fragment arguments and read by BrowseMetadataTask.
	 */
	private String path;
	private PlayFolderTask playTask;
	
	/**
	 * Created in onResume only when null and cancelled in onDestroy, so a fragment instance runs
	 * at most one thread at a time.
	 */
	protected PollingThread nowPlayingThread;
	private AdapterRefreshHandler refreshHandler;
	private PlayFiController playerController;
	private PlayerManager playerState;
	
	private DropboxBrowseAdapter adapter;

	/**
	 * PlayFolderTask sets errorCode before messaging this handler, and the handler reads that
	 * field to pick the toast text.
	 */
	Handler errorHandler = new ErrorToastHandler(this);
    public FileCheckError errorCode;
    
    /**
     * Holds the fragment weakly so queued messages do not keep it reachable; once it is collected,
     * messages are dropped.
     */
    private static class AdapterRefreshHandler extends Handler {
        private final WeakReference<DropboxMainMenuFragment> ownerRef;

        @Override
        public void handleMessage(Message msg) {
            DropboxMainMenuFragment owner = ownerRef.get();
            if (owner != null) {
                owner.refreshAdapter(msg);
            }
        }

        private AdapterRefreshHandler(DropboxMainMenuFragment ownerRef) {
            this.ownerRef = new WeakReference<DropboxMainMenuFragment>(ownerRef);
        }
    }

    /**
     * Same weak-reference pattern as AdapterRefreshHandler, but it closes the progress dialog, so
     * dismissal always runs on the handler's thread.
     */
    static class DismissProgressHandler extends Handler {
        private final WeakReference<DropboxMainMenuFragment> ownerRef;

        DismissProgressHandler(DropboxMainMenuFragment ownerRef) {
            this.ownerRef = new WeakReference<DropboxMainMenuFragment>(ownerRef);
        }

        @Override
        public void handleMessage(Message msg) {
            DropboxMainMenuFragment owner = ownerRef.get();
            if (owner != null) {
                owner.dismissProgressDialog(msg);
            }
        }

    }

    /**
     * Used by PlayFolderTask and ErrorToastHandler to close the progress dialog.
     */
    DismissProgressHandler dismissHandler = new DismissProgressHandler(this);
    
    /**
     * Built lazily by showProgressDialog and set back to null after dismissal, so each playback
     * start gets a fresh dialog.
     */
    private ProgressDialog progressDialog;
    
	@Override
	public String getLogTag() {
		return "DropboxMainMenuFragment";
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
	
	protected int getOptionsMenuResId() {
		return R.menu.generic_search_menu;
	}

	@Override
	protected boolean shouldCustomizeActionBar() {
		return true;
	}

	@Override
	protected int getDefaultLimit() {
		// Page size handed to createBackgroundTask; BrowseMetadataTask stores it but fetches the
		// whole folder in one call.
		return 20;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must be non-null with this extra set, or path ends up null or this line
		// throws.
		this.path = getArguments().getString("com.solrovia.playfi.dropbxo.extra.path");
		setHasOptionsMenu(true);
	}

	private Content[] toContentArray(Metadata metadata) {
		// A null Metadata gives a null array, which is passed on to the adapter unchanged.
		return metadata != null ? metadata.getContentsAsArray() : null;
	}

	@Override
	protected Object getSavedResult() {
		return metadata;
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset,
			int limit) {
		return new BrowseMetadataTask(offset, limit);
	}

	@Override
	protected BaseAdapter createAdapter(Context context, Object result) {
		// Only Metadata results are accepted; any other type is treated as a programming error.
		if (result instanceof Metadata) {
			Metadata metadata = (Metadata) result;
			Content[] searchResultSets = toContentArray(metadata);
			adapter = new DropboxBrowseAdapter(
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
	protected View createEmptyView(LayoutInflater inflater) {
		View emptyView = inflater.inflate(
				R.layout.generic_emptyview_text, //Using generic empty view
				null, false);
		TextView emptyText = (TextView) emptyView; 
		emptyText.setText(R.string.Dropbox_No_Content_Found);
		return emptyView;
	}

	@Override
	protected int getTitleResId() {
		return R.string.End_of_list;

	}

	@Override
	protected void handleBroadcast(Intent intent) {
		// Every failure broadcast gets the same short toast; the intent's error_code extra is not
		// read.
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
        // The player singletons are looked up only once and kept across re-attaches.
        if (playerController == null) {
            playerController = PlayFiController.getInstance();
        }
        if (playerState == null) {
            playerState = PlayerManager.getInstance();
        }
        // A new handler is made on each attach, and the polling thread created in onResume is
        // bound to whichever handler exists at that moment.
        refreshHandler = new AdapterRefreshHandler(this);
	}
	
    /**
     * The message content is ignored; the call only redraws the current rows.
     */
    private void refreshAdapter(Message msg)
    {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	protected void updateAdapter(BaseAdapter listViewAdapter, Object result) {
		if (result instanceof Metadata) {
			Metadata metadata = (Metadata) result;
			if (listViewAdapter instanceof DropboxBrowseAdapter) {
				Content[] folderContents = toContentArray(metadata);
				DropboxBrowseAdapter adapter = (DropboxBrowseAdapter) listViewAdapter;
				// New entries are appended after those already shown.
				adapter.addAll(folderContents);
			} else {
				throw new IllegalStateException(
						"addDataToAdapter invoked with a type other than MainMenuListAdapter");
			}
		} else {
			throw new IllegalStateException(
					"addDataToAdapter invoked with a type other than Metadata");
		}
	}

	@Override
	protected int getResultCode(Intent intent) {
		// Stores the broadcast listing and returns its entry count, for example 12 for a folder
		// with 12 entries, or 0 when contents are null. If metadata already exists, a new Metadata
		// is built from resultSet's fields and contents, which replaces the old listing rather
		// than merging with it.
		int returnCount = 0;
		Metadata resultSet = (Metadata) intent
				.getSerializableExtra("ResultSet");
		if (null == metadata) {
			metadata = resultSet;
		} else {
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
	protected void restoreResults(Bundle savedInstanceState, String key) {
		this.metadata = (Metadata) savedInstanceState
				.getSerializable(key);
	}

	@Override
	protected void onListItemClick(AdapterView<?> l, View v, int position,
			int row, long id) {
		// The position indexes metadata directly, which assumes the adapter shows the entries in
		// the same order with no offset.
		Content searchResultSet = metadata.getContentsAsArray()[position];

		// For a folder, its path goes out on the browse_folder action for whatever listener opens
		// the next level.
		if (searchResultSet.getIsDir()) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.putExtra(
					"com.solrovia.playfi.dropbxo.extra.path",
					searchResultSet.getPath());
			broadcastIntent.setAction("com.solrovia.playfi.dropbox.browse_folder");
			localBroadcastManager.sendBroadcast(broadcastIntent);
		} else {
		    // Two passes: the first counts files to size the array, the second copies them and
		    // finds the tapped one. For [dirA, song1, dirB, song2], tapping song2 gives
		    // folderContents [song1, song2] and selectedIndex 1.
		    int numberOfFiles = 0;
		    for (int i = 0; i < metadata.getContentsAsArray().length; i++) {	
		        if (!metadata.getContentsAsArray()[i].getIsDir()) {
		            numberOfFiles++;
		         }
		    }
		    folderContents = new Content[numberOfFiles];
		    int index = 0;
		    for (int i = 0; i < metadata.getContentsAsArray().length; i++) {	
		        if (!metadata.getContentsAsArray()[i].getIsDir()) {
		            folderContents[index] = metadata.getContentsAsArray()[i];
		            if (searchResultSet.equals(metadata.getContentsAsArray()[i])) {
		                selectedIndex = index;
		            }
		            index++;
		        }
		    }
		    // Playback restarts only when there is no current content or its path differs ignoring
		    // case; tapping the track already current just broadcasts now-playing.
		    if (dropboxManager.getCurrentContent() == null || (dropboxManager.getCurrentContent() != null && !searchResultSet.getPath().equalsIgnoreCase(dropboxManager.getCurrentContent().getPath()))) {
		        playTask = new PlayFolderTask();
		        playTask.execute(searchResultSet.getPath());
		    } else {
		        sendNowPlayingBroadcast();
		    }
		}
	}
	
    /**
     * Runs playTrackList off the main thread for the zone current at that time, with the progress
     * dialog shown before and dismissed after.
     */
    protected class PlayFolderTask extends AsyncTask<String, Void, FileCheckError> {
        DropboxException lastError;

        @Override
        protected FileCheckError doInBackground(String... args) {
            try {
                // folderContents and selectedIndex are read from the fragment when the task runs,
                // not when it was created.
                return dropboxManager.playTrackList(args[0], folderContents, selectedIndex, playerController.getCurrentZone());
            } catch (DropboxException exception) {
                exception.printStackTrace();
                lastError = exception;
                // The exception is kept in lastError so onPostExecute can choose the message by
                // its error enum, and the result becomes INVALID_METADATA.
                return FileCheckError.INVALID_METADATA;
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(FileCheckError result) {
            super.onPostExecute(result);
            
            // Dismiss dialog
            dismissHandler.sendEmptyMessage(0);
            // Network and gateway errors get a connection-failure toast, while unavailable-country
            // and bad-OAuth errors show nothing here. Otherwise result decides: NO_ERROR
            // broadcasts now-playing, INVALID_URL is silent, and anything else goes to
            // ErrorToastHandler.
            Logger.debug("dropbox in POST ==== >>> ", "  " + result);
            if (lastError != null && (lastError.getErrorEnum() == DropboxErrorCode.DROPBOX_GATEWAY_TIMEOUT
                    || lastError.getErrorEnum() == DropboxErrorCode.DROPBOX_BAD_REQUEST
                    || lastError.getErrorEnum() == DropboxErrorCode.DROPBOX_NOT_FOUND
                    || lastError.getErrorEnum() == DropboxErrorCode.DROPBOX_SERVICE_UNAVAILABLE
                    || lastError.getErrorEnum() == DropboxErrorCode.NETWORK_TIMEOUT
                    || lastError.getErrorEnum() == DropboxErrorCode.COULDNOT_RESOLVE_HOST
                    || lastError.getErrorEnum() == DropboxErrorCode.NETWORK_ERROR)) {
                Toast.makeText(getActivity(),
                        getString(R.string.Network_Connection_Failure),
                        Toast.LENGTH_LONG).show();
            } else if ((lastError != null && lastError.getErrorEnum() == DropboxErrorCode.PLAYFI_DROPBOX_UNAVAILABLE_COUNTRY) 
                    || (lastError != null && lastError.getErrorEnum() == DropboxErrorCode.DROPBOX_BAD_OAUTH_REQUEST)) {
            } else {
                if (result == FileCheckError.NO_ERROR) {  
                    sendNowPlayingBroadcast();
                } else if (result == FileCheckError.INVALID_URL) {
                } else {
                    // The field must be set before the message is sent, because ErrorToastHandler
                    // reads it only when the message is handled.
                    errorCode = result;
                    errorHandler.sendEmptyMessage(0);
                }
            }
        }
    } 
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field lets onResume create a new thread if this instance is resumed again.
        if (nowPlayingThread != null) {
            nowPlayingThread.cancel();
            nowPlayingThread = null;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Because of the null check, resuming again does not start a second thread.
        if (nowPlayingThread == null) {
            nowPlayingThread = new PollingThread(refreshHandler, 1000L, "DropboxTrackNowPlayingFragmentThread");
            nowPlayingThread.start();
        }
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        // A non-cancelable dialog ignores the back key, and SearchKeyListener also consumes the
        // search key.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new SearchKeyListener(this));
    }
    
    private void dismissProgressDialog(Message msg) {
        // Does nothing if no dialog exists or it is already hidden, so repeated dismiss messages
        // are harmless. An IllegalArgumentException during teardown is swallowed, and the
        // reference is cleared either way.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
            progressDialog = null;
        }
    }
    
    private void showProgressDialog() {
        if (progressDialog == null) {
            createProgressDialog();
        }

        // Reuses the existing dialog if one has not been dismissed yet.
        progressDialog.show();
    }
    
    /**
     * Carries no extras; listeners only learn that now-playing should be shown.
     */
    private void sendNowPlayingBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.solrovia.playfi.dropbox.nowplaying");
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
    
	/**
	 * Loads the whole folder in one call, ignoring pageOffset and pageSize, and reports the
	 * outcome through broadcasts rather than a return value.
	 */
	private class BrowseMetadataTask
	extends PriorityTask<Void, Void, DropboxErrorCode> {
		private Metadata loadedMetadata;
		private int pageOffset;
		private int pageSize;

		BrowseMetadataTask(int offset, int limit) {
			pageOffset = offset;
			pageSize = limit;
		}


		@Override
		protected DropboxErrorCode doInBackground(Void... params) {
			DropboxErrorCode returnValue = DropboxErrorCode.SUCCESS;
			try {
				loadedMetadata = dropboxManager.getMetadata(path);
			} catch (DropboxException e) {
				e.printStackTrace();
				// The exception's error enum becomes the task result, and loadedMetadata stays
				// null.
				returnValue = e.getErrorEnum();
			}
			return returnValue;
		}

		@Override
		protected void onPostExecute(DropboxErrorCode errorCode) {
			if (errorCode == DropboxErrorCode.SUCCESS) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(getSecondActionName());
				broadcastIntent.putExtra("ResultSet", loadedMetadata);
				// Always true, since the full folder arrives in one response.
				broadcastIntent.putExtra("NoMoreData", true);
				getBroadcastManager().sendBroadcast(broadcastIntent);
			} else {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(getFirstActionName());
				// The error enum travels in the failure broadcast; handleBroadcast does not read
				// it.
				broadcastIntent.putExtra("error_code",errorCode);
				getBroadcastManager().sendBroadcast(broadcastIntent);
			}
		}
	}
}
