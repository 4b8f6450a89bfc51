/*
 * Lists the contents of one Dropbox folder and starts playback of a tapped track. The folder path
 * comes from the fragment arguments. BrowseLoader fetches that folder's Metadata off the main
 * thread and broadcasts it under the success or fail action name. getResultCode reads the
 * broadcast's ResultSet extra into the metadata field, which createAdapter, updateAdapter and
 * onListItemClick all read. Tapping a folder broadcasts a browse_folder request. Tapping a file
 * collects the non-folder entries and either runs PlayTrackTask or, if that file is already
 * current, only broadcasts nowplaying. A PollingThread driving AdapterRefreshHandler redraws the
 * list from the first onResume until onDestroy.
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
import com.solrovia.playfi.dropbox.ui.adapter.DropboxBrowseAdapter;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.dropbox.Content;
import com.solrovia.playfi.sdk.dropbox.DropboxErrorCode;
import com.solrovia.playfi.sdk.dropbox.DropboxException;
import com.solrovia.playfi.sdk.dropbox.DropboxManager;
import com.solrovia.playfi.sdk.dropbox.Metadata;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseListFragment2;
import com.solrovia.playfi.widget.PriorityTask;

import java.lang.ref.WeakReference;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DropboxBrowseFragment extends BaseListFragment2 {

	private PlayerManager playerManager;
	private PlayFiController controller;
	private DropboxManager dropboxManager;
	private LocalBroadcastManager broadcastManager4;
	private Metadata metadata;
	private String path;
	
	/**
	 * Holds only the non-folder entries of the current listing, in listing order; it is rebuilt on
	 * every file tap and handed to playTrackList.
	 */
	private Content[] playableContents;
	/**
	 * Index of the tapped file within playableContents, not within the full listing; for a listing
	 * of [dirA, song1, dirB, song2], tapping song2 gives 1.
	 */
	private int playableIndex;
	/**
	 * Holds the last PlayTrackTask result that was neither NO_ERROR nor INVALID_URL, and is set
	 * just before errorHandler receives its message.
	 */
	public FileCheckError errorCode;
	
	private DropboxBrowseAdapter browseAdapter;
	private PlayTrackTask playTask;
	/**
	 * Polling thread that periodically refreshes the adapter on screen.
	 */
	protected PollingThread nowPlayingThread;
	
	private ProgressDialog progressDialog;
	Handler errorHandler = new PlaybackErrorHandler(this);
	/**
	 * Brings dialog dismissal onto the main thread; PlayTrackTask sends it an empty message when
	 * playback setup finishes.
	 */
	ProgressDialogHandler progressHandler = new ProgressDialogHandler(this);
	
	/**
	 * Created in onAttach, so onAttach must run before onResume for the PollingThread to receive a
	 * non-null handler.
	 */
	private AdapterRefreshHandler adapterRefreshHandler;

	/**
	 * Holds the fragment weakly, so queued refresh messages do not keep a destroyed fragment
	 * alive; messages that arrive after it has been collected are dropped.
	 */
	private static class AdapterRefreshHandler extends Handler {
        private final WeakReference<DropboxBrowseFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
        	DropboxBrowseFragment fragment = fragmentRef.get();
            if(fragment != null) {
            	fragment.notifyAdapterChanged(msg);
            }
        }
        
        private AdapterRefreshHandler (DropboxBrowseFragment fragment) {
        	fragmentRef = new WeakReference<DropboxBrowseFragment>(fragment);
        }
	}
	
	/**
	 * Follows the same weak-reference pattern; any message, whatever its what value, dismisses the
	 * dialog.
	 */
	static class ProgressDialogHandler extends Handler{
		
        private final WeakReference<DropboxBrowseFragment> fragmentRef;
        
		ProgressDialogHandler(DropboxBrowseFragment frag){
			fragmentRef = new WeakReference<DropboxBrowseFragment>(frag);
		}

        @Override
        public void handleMessage(Message msg) {
        	DropboxBrowseFragment fragment = fragmentRef.get();
            if(fragment != null) {
            	fragment.dismissProgressDialog(msg);
            }
        }
	}
	/**
	 * Stops the polling thread that refreshes the list on screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread is stopped only here, not in onPause, so refreshes continue while the
		// fragment is paused.
		if(nowPlayingThread != null) {
			nowPlayingThread.cancel();
			nowPlayingThread = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The null check stops repeated onResume calls from starting a second thread while the
		// first one is still running.
		if(nowPlayingThread == null) {
			nowPlayingThread = new PollingThread(adapterRefreshHandler, 1000L, "DropboxTrackNowPlayingFragmentThread");
			nowPlayingThread.start();
		}
	}
	
	@Override
	protected Object getSavedResult() {
		return metadata;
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		// getArguments() must be non-null here; if the path key is missing, path is null and
		// BrowseLoader then requests metadata for null.
		path  = args.getString("com.solrovia.playfi.dropbxo.extra.path");
		System.out.println("============= onCreate = "+ path);
	}
	
	private Content[] getContents(Metadata md) {
		// A null Metadata gives a null content array, which is passed on to the adapter and to
		// addAll.
		return md!=null?md.getContentsAsArray():null;
	}

	@Override
	protected int getTitleResId() {
		return R.string.End_of_list;
	}

	@Override
	protected int getDefaultLimit() {
		return 20;
	}

	@Override
	protected BackgroundTask<Void, Void, ?> createBackgroundTask(int start,
			int limit) {
		return new BrowseLoader(start, limit);
	}

	@Override
	protected BaseAdapter createAdapter(Context context, Object data) {
		// Any data type other than Metadata throws instead of producing an adapter.
		if (data instanceof Metadata) {
			Metadata md = (Metadata) data;
			browseAdapter = new DropboxBrowseAdapter(context, R.layout.dropbox_list_item_browse_folder, getContents(md));
			return browseAdapter;
		}
		else
			throw new IllegalStateException("getAdapter invoked with a type other" + " than Metadata "); 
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
	protected void handleBroadcast(Intent intent) {
		// Shows the same fixed toast for every intent passed in; the error_code extra that
		// BrowseLoader attaches is not read.
		Toast.makeText(getActivity(), "Load failure...", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void saveResults(Bundle outState, String key) {
		// Stores whatever metadata currently holds, which is null if no listing has loaded yet.
		outState.putSerializable(key, (Metadata)metadata);		
	}

	/**
	 * Callback for when the adapter should be notified of changes to its data source.
	 * Called by the AdapterRefreshHandler.
	 */
	private void notifyAdapterChanged(Message msg) {
		// browseAdapter stays null until createAdapter runs, so polling ticks that arrive earlier
		// do nothing.
		if(browseAdapter != null)
		browseAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAttach(Context context) {
		System.out.println("============= onAttach = ");
		Logger.debug(logTag, "onAttach this ["+this+"]");
		super.onAttach(context);
		// The broadcast manager and DropboxManager are fetched again on every attach, while
		// controller and playerManager are fetched only once per fragment instance.
		broadcastManager4 = LocalBroadcastManager.getInstance(context);
		dropboxManager = DropboxManager.getInstance();
		
		if (controller == null)
		{
			controller = PlayFiController.getInstance();
		}
		if (playerManager == null)
		{
			playerManager = PlayerManager.getInstance();
		}
		adapterRefreshHandler = new AdapterRefreshHandler(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void updateAdapter(BaseAdapter adapter, Object data) {
		// Appends the new contents to the existing adapter instead of replacing them; any other
		// data or adapter type throws.
		if (data instanceof Metadata){
			if (adapter instanceof DropboxBrowseAdapter){
				Metadata md = (Metadata) data;
				((DropboxBrowseAdapter)adapter).addAll(getContents(md));   
			}else
				throw new IllegalStateException("addDataToAdapter invoked with a type other" + " than DropboxBrowseAdapter"); 
		}else
			throw new IllegalStateException("addDataToAdapter invoked with a type other" + " than Metadata"); 
	}

	@Override
	public String getLogTag() {
		return "DropboxBrowseFragment";
	}

	@Override
	protected View createEmptyView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
		((TextView)view).setText(R.string.Dropbox_No_Content_Found);
		return view;
	}
	
	@Override
	protected int getResultCode(Intent intent) {
		Metadata metadata_ = (Metadata) intent.getSerializableExtra("ResultSet");
		// If a listing is already held, a new Metadata is built field by field from the incoming
		// result with the new contents; otherwise the incoming object is kept as is. In both cases
		// the field ends up holding the new listing.
		if(metadata != null) {
			Metadata metadataAll = new Metadata(metadata_.getHash(),metadata_.getIsThumbExists(),
					metadata_.getByte(),metadata_.getIsDir(),metadata_.getIcon(),
					metadata_.getRoot(),metadata_.getPath(),metadata_.getContentLen(),
					metadata_.getSize());
			metadataAll.setContent(metadata_.getContentsAsArray());
			metadata = metadataAll;
		}else{
			metadata = metadata_;
		}
		// Returns the number of entries received, or 0 when the result or its contents are absent;
		// a folder with 5 entries returns 5.
		int code = 0;
		if (metadata_!= null){
			Content[] contents = metadata_.getContentsAsArray();
			code = (contents != null ? contents.length : 0);
		}
		return code;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void restoreResults(Bundle savedInstanceState, String key) {
		metadata = (Metadata) savedInstanceState.getSerializable(key);		
	}
	
	/**
	 * Fetches the whole folder in a single getMetadata call and reports the outcome by broadcast
	 * rather than by touching the fragment's fields directly.
	 */
	private class BrowseLoader extends PriorityTask<Void, Void, DropboxErrorCode> {

	        private int offset;
	       
			private int limit;
	       
			/**
			 * This field shadows the fragment's metadata; the fragment's copy changes only when
			 * the broadcast is processed.
			 */
			private Metadata metadata; 
	        BrowseLoader(int offset, int limit) {
	            this.offset = offset;
	            this.limit = limit;
	        }
	        
	        @Override
	        protected DropboxErrorCode doInBackground(Void... arg0) {
	        	// Starts as SUCCESS; a DropboxException replaces it with the exception's code and
	        	// leaves metadata null.
	        	DropboxErrorCode dropboxServerReturnCode = DropboxErrorCode.SUCCESS;
				try {
					metadata = dropboxManager.getMetadata(path);
				} catch (DropboxException e) {
					e.printStackTrace();
					dropboxServerReturnCode = e.getErrorEnum();
				}
	            return dropboxServerReturnCode;
	        }

	        @Override
	        protected void onPostExecute(DropboxErrorCode getMusicServerReturnCode) {
	            if(getMusicServerReturnCode == DropboxErrorCode.SUCCESS) {
	            	
	            	Intent intent = new Intent();
	    	        intent.setAction(getSecondActionName());
	    	        intent.putExtra("ResultSet", metadata);
	    	        // NoMoreData is always true here, because one call returns the entire folder.
	    	        intent.putExtra("NoMoreData", true);
	    	        getBroadcastManager().sendBroadcast(intent);
	            }else{
	            	Intent intent = new Intent();
	    	        intent.setAction(getFirstActionName());
	    	        intent.putExtra("error_code", getMusicServerReturnCode);
	    	        getBroadcastManager().sendBroadcast(intent);
	            }
	        }

	    }
	
	@Override
	protected void onListItemClick(AdapterView<?> parent, View v, int groupPosition,
			int childPosition, long id) {
		
		// groupPosition indexes the fragment's metadata array directly, so the adapter must show
		// entries in getContentsAsArray order.
		Content content = metadata.getContentsAsArray()[groupPosition];
		if (content.getIsDir()){
			Intent intent = new Intent();
		    intent.putExtra("com.solrovia.playfi.dropbxo.extra.path", content.getPath());
		    intent.setAction("com.solrovia.playfi.dropbox.browse_folder");
		    broadcastManager4.sendBroadcast(intent);
		}else{
			// The first pass counts the files so the array can be sized exactly; the second pass
			// fills it and finds the tapped entry.
			int count = 0;
			for (int i = 0; i < metadata.getContentsAsArray().length; i++) {
				Content  con = metadata.getContentsAsArray()[i];
				if(!con.getIsDir())
					count++;
			}
			playableContents = new Content[count];
			int ind = 0;
			for (int i = 0; i < metadata.getContentsAsArray().length; i++) {
				Content  con = metadata.getContentsAsArray()[i];
				if(!con.getIsDir()){
					playableContents[ind] = con;
					// For [dirA, song1, dirB, song2] with song2 tapped, ind reaches 1 at song2, so
					// playableContents is [song1, song2] and playableIndex is 1.
					if(content.equals(metadata.getContentsAsArray()[i]) )
						playableIndex = ind;
					ind++;
				}
				
			}
				
			// Start playback unless the clicked track is the one already playing
			if((dropboxManager.getCurrentContent() != null && !content.getPath().equalsIgnoreCase(dropboxManager.getCurrentContent().getPath())) || dropboxManager.getCurrentContent() == null){
				// Playback starts when nothing is current or when the current path differs
				// ignoring case; tapping the current track only opens Now Playing.
				playTask = new PlayTrackTask ();
				playTask.execute(content.getPath());
			}else{
				sendNowPlayingBroadcast();
			}
		}
	}
	/**
	 * Runs playTrackList off the main thread, with the progress dialog shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	protected class PlayTrackTask extends AsyncTask<String,Void,FileCheckError>{
		DropboxException exception;
        @Override
        protected FileCheckError doInBackground(String... params) {
        	try {
				// Reads playableContents and playableIndex when the task runs, not when it was
				// created.
				return dropboxManager.playTrackList(params[0], playableContents,playableIndex, controller.getCurrentZone());
			} catch (DropboxException e) {
				e.printStackTrace();
				exception = e;
				// The exception is kept for onPostExecute, and INVALID_METADATA stands in as the
				// result.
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
			// The dismissal is sent before any early return, so the dialog closes on every
			// outcome.
			progressHandler.sendEmptyMessage(0);
			Logger.debug("dropbox in POST ==== >>> ", "  "+result);
        	if(exception!=null){
        		// Network and server errors end with a connection-failure toast and skip the
        		// result handling below.
        		if(exception.getErrorEnum() == DropboxErrorCode.DROPBOX_GATEWAY_TIMEOUT || 
							exception.getErrorEnum() == DropboxErrorCode.DROPBOX_BAD_REQUEST ||
							exception.getErrorEnum() == DropboxErrorCode.DROPBOX_NOT_FOUND ||
							exception.getErrorEnum() == DropboxErrorCode.DROPBOX_SERVICE_UNAVAILABLE ||
							exception.getErrorEnum() == DropboxErrorCode.NETWORK_TIMEOUT ||
							exception.getErrorEnum() == DropboxErrorCode.COULDNOT_RESOLVE_HOST ||
							exception.getErrorEnum() == DropboxErrorCode.NETWORK_ERROR){
						
						Toast.makeText(getActivity(), getString(R.string.Network_Connection_Failure), Toast.LENGTH_LONG).show();
						return;
				}else if(exception.getErrorEnum() == DropboxErrorCode.PLAYFI_DROPBOX_UNAVAILABLE_COUNTRY ||
						exception.getErrorEnum() ==DropboxErrorCode.DROPBOX_BAD_OAUTH_REQUEST){
						// These two codes end silently, with no toast and no error message.
						return;
				}
        		
        	}
			// Any other exception code falls through here with INVALID_METADATA, which reaches
			// errorHandler in the last branch.
			if(result == FileCheckError.NO_ERROR){
				sendNowPlayingBroadcast();
			}else if(result == FileCheckError.INVALID_URL){
				// nothing to do for an unplayable URL
			}else{
				// errorCode is assigned before the message is sent, so it already holds this
				// result when the message is sent.
				errorCode = result;
				errorHandler.sendEmptyMessage(0);
			}
		}
		
	};
	
	
	private void createProgressDialog() {
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.Please_Wait));
		// Back cannot cancel the dialog; key presses go to ProgressDialogKeyListener instead.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
	}

	/**
	 * Shows the progress dialog to the user while a track is being started.
	 */
	private void showProgressDialog() {
		// A new dialog is built after each dismissal, because dismissProgressDialog sets the field
		// back to null.
		if(progressDialog == null) {
			createProgressDialog();
		}
		progressDialog.show();
	}
	/**
	 * Called from the handler to dismiss the progress dialog.
	 */
	private void dismissProgressDialog(Message msg) {
		// A dialog that is not showing is left in place; otherwise the reference is dropped even
		// if dismissal throws IllegalArgumentException.
		if(progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.hide();
				progressDialog.cancel();
				progressDialog.dismiss();
			}catch (IllegalArgumentException e){
				
			}
			progressDialog = null;
		}
	}
	private void sendNowPlayingBroadcast(){
		Intent intent = new Intent();
		// DropboxActivityReceiver maps this action to showNowPlaying.
		intent.setAction("com.solrovia.playfi.dropbox.nowplaying");
		broadcastManager4.sendBroadcast(intent);
	}
}
