/*
 * Shows the user's Google Play Music playlists and runs the background work their menus trigger.
 * PlaylistsLoadTask fetches the list on activity creation and on resume, and displayPlaylists
 * hands it to PlaylistAdapter, which fills rows and fetches missing thumbnails. The row menu
 * button leads to showPlaylistMenu, and from there to queueing, deleting or dialog actions. The
 * queue, sync and delete tasks each open the shared progress dialog before they start and close it
 * afterwards through notifyLoadFinished and MessageHandler. Any work still running is cancelled in
 * onDestroy.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicThumbFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This fragment displays a list of playlists.
 */
public class GooglePlayPlaylistListFragment extends ListFragment {
	
	// Member Variables
	private PlayFiController controller;
	private PlayerManager mPlayerManager;
	private List<GooglePlayPlaylist> mPlaylists;
	private TextView mEmptyText;
	private PlaylistsLoadTask mPlaylistsLoadTask;
	private GooglePlayMusicManager mPlaylistLibrary;
	private LinearLayout mProgressContainer;
	/**
	 * Kept in a field so that cancelTasks can cancel the dialogs' work when the fragment is
	 * destroyed.
	 */
	public PlaylistDialogs mPlaylistAction;
	private ProgressDialog mProgressDialog;
	private GooglePlayMusicManager mDeleteLibrary;
	
	PlaylistAdapter mAdapter;
	PopupMenu mPopupMenu;
	PlaylistTracksTask mTracksTask;
	DeletePlaylistTask mDeleteTask;
	private SyncPlaylistsTask mSyncTask;

    private MessageHandler mMessageHandler = new MessageHandler(this);

    /**
     * Dismisses the progress dialog for any message it receives. It holds the fragment weakly, so
     * a message still pending does not keep a destroyed fragment alive; once the fragment is
     * collected, the message is ignored.
     */
    static class MessageHandler extends Handler {

        private final WeakReference<GooglePlayPlaylistListFragment> mFragmentRef;

        MessageHandler(GooglePlayPlaylistListFragment fragment){
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayPlaylistListFragment fragment = mFragmentRef.get();
            if(fragment!=null){
                fragment.dismissProgress(msg);
            }
        }
    }

	/**
	 * Cancels the load, tracks and sync tasks, cancels the dialog actions and closes any open
	 * popup, so that no callback reaches a fragment that is going away.
	 */
	private void cancelTasks(){
		if(this.mPlaylistsLoadTask!=null){
			mPlaylistsLoadTask.cancel(true);
		}
		if(this.mPlaylistAction!=null){
			mPlaylistAction.cancelAll();
		}
		if(this.mPlaylistAction!=null){
			mPlaylistAction.cancelAll();
		}
		if(this.mTracksTask!=null){
			mTracksTask.cancel(true);
		}
		if(this.mSyncTask!=null){
			mSyncTask.cancel(true);
		}
		if(this.mPopupMenu!=null){
			this.mPopupMenu.dismiss();
			this.mPopupMenu = null;
		}
	}
	
	// Cancels all running work before the fragment goes away
	@Override
	public void onDestroy() {
		cancelTasks();
		super.onDestroy();
	}

	// Creates the view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The managers are fetched lazily here and again in onActivityCreated, so each field is
		// set whichever callback runs first.
		Logger.debug("com.solrovia.playfi", "GooglePlayPlaylistListFragment - onCreateView()");
		
		// Create the main controller, player and GooglePlayMusicManager instances if they are NULL
		if(controller==null){
			controller = PlayFiController.getInstance();
		}
		if(this.mPlayerManager==null){
			this.mPlayerManager = PlayerManager.getInstance();
		}
		if(mDeleteLibrary==null){
			mDeleteLibrary = GooglePlayMusicManager.getInstance();
		}
		if(this.mPlaylistLibrary==null){
			this.mPlaylistLibrary = GooglePlayMusicManager.getInstance();
		}
		
		// Inflate the layout for this fragment
		super.onCreateView(inflater, container, savedInstanceState);
        // The layout must contain progressContainer and the standard empty view, because bindViews
        // looks them up by those ids.
        return inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// bindViews calls getView(), so it can only run after onCreateView has returned the
		// layout, which is true by this callback.
		super.onActivityCreated(savedInstanceState);

		// Create the main controller and PlayerManager instances if they are NULL
		if(this.controller==null){
			this.controller = PlayFiController.getInstance();
		}
		if(this.mPlayerManager==null){
			this.mPlayerManager = PlayerManager.getInstance();
		}

		// Bind UI elements
		this.bindViews();
		
		// Start Async Task for Playlists
		this.mPlaylistsLoadTask = new PlaylistsLoadTask();
		// Every AsyncTask can run only once, so each load uses a new PlaylistsLoadTask.
		this.mPlaylistsLoadTask.execute();
	}
    
	// Opens the tracks of the clicked playlist
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes mPlaylists, the list the adapter was last given, so the rows and
		// this lookup stay in step. The playlist travels in the intent as an extra, and the screen
		// is started with request code 0.
		GooglePlayPlaylist playlist = mPlaylists.get(position);
		if(playlist!=null){
			Intent playlistIntent = new Intent(getActivity(), GooglePlayPlaylistTracksListFragmentActivity.class);
			playlistIntent.putExtra("GoogleplayPlaylistObj", playlist);
			startActivityForResult(playlistIntent, 0);
		}
	}
	
	final void notifyLoadFinished(){
		// Posts message 0 to MessageHandler, so the progress dialog is closed inside handleMessage
		// and not by the task directly.
		this.mMessageHandler.sendEmptyMessage(0);
	}
	
	private void bindViews(){
		this.mPopupMenu = null;
		this.mProgressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);
		this.mEmptyText = (TextView) getView().findViewById(android.R.id.empty);
	}
	
	private void createProgressDialog(){
		// The dialog is not cancelable, so it stays up until dismissProgress closes it or the key
		// listener handles a key.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.Please_Wait));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new PlaylistListKeyListener(this));
	}
	
	private void showPlaylists(){
		// The adapter is created once; later loads only swap its list, so the ListView keeps the
		// same adapter.
		if(mAdapter == null){
			mAdapter = new PlaylistAdapter(getActivity(), mPlaylists);
			setListAdapter(mAdapter);		// Import into the ListView
		}else{
			mAdapter.updatePlaylists(mPlaylists);
		}
		
		// Attach the scroll listener to the list
		getListView().setOnScrollListener(new GridScrollListener(this));
	}
	
	protected class PlaylistViewHolder{
		public ImageView albumArt;
		public TextView titleText;

		public TextView subtitleText;
		public ImageView menuButton;
	}
	
	/**
	 * Binds playlists to rows. Its own playlists field, not the list given to the superclass,
	 * backs getCount, getItem and getView, so updatePlaylists changes what all three see.
	 */
	class PlaylistAdapter extends ArrayAdapter<GooglePlayPlaylist>{
		
		// The fragment that owns this adapter
		final GooglePlayPlaylistListFragment fragment = GooglePlayPlaylistListFragment.this;
		
		private Context context;
		private List<GooglePlayPlaylist> playlists;
		private LayoutInflater inflater;
		private GooglePlayMusicThumbFetcher artLoader;
		private boolean scrolling;
		
		PlaylistAdapter(Context context, List<GooglePlayPlaylist> playlists){
			super(context, R.layout.generic_list_item_art_text_subtext_menu, playlists);
			
			this.context = context;
			this.playlists = playlists;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			scrolling = false;
			mPlayerManager = PlayerManager.getInstance();
			// Built on the application context so that the thumbnail fetcher does not hold the
			// activity.
			artLoader = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());
		}
		
		/**
		 * While scrolling is true, getView shows placeholders and does not start fetches. Setting
		 * it back to false redraws the visible rows, which starts fetches for any art still
		 * missing.
		 */
		public void setScrolling(boolean scrolling){
			this.scrolling = scrolling;
			if(!scrolling){
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount(){
			return this.playlists.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PlaylistViewHolder viewHolder;
			View rowView = convertView;
			
			// When a row is new, its child views are looked up once and kept in a
			// PlaylistViewHolder tag; recycled rows reuse that holder, so no lookups are repeated.
			if (convertView == null) {
				viewHolder = new PlaylistViewHolder();
				rowView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
				viewHolder.albumArt = (ImageView) rowView.findViewById(R.id.album_art);
				viewHolder.titleText = (TextView) rowView.findViewById(R.id.text1);
				viewHolder.subtitleText = (TextView) rowView.findViewById(butterknife.R.id.text2);
				viewHolder.subtitleText.setVisibility(View.GONE);
				viewHolder.menuButton = (ImageView) rowView.findViewById(R.id.context_menu);
				rowView.setTag(viewHolder);
			}else{
				viewHolder = (PlaylistViewHolder) convertView.getTag();
			}
			
			GooglePlayPlaylist playlist = playlists.get(position);
			viewHolder.titleText.setText(playlist.getPlaylistName());
			
			// Get the album art, if it is already available
			Drawable albumArt = artLoader.getCachedThumbnail(playlist);
			
			// Set the album art into its ImageView
			if(albumArt == null){
				// The placeholder is shown right away. When the fetch finishes,
				// PlaylistAdapterListener redraws the list, and the art then comes from the cache.
				viewHolder.albumArt.setImageResource(R.drawable.google_music_album_small);
				if(!scrolling){
					artLoader.fetchThumbnail(playlist, new PlaylistAdapterListener(this));
				}
			}else{
				viewHolder.albumArt.setImageDrawable(albumArt);
			}
			
			// A new listener is set on every bind because a recycled row may now stand for a
			// different playlist.
			viewHolder.menuButton.setOnClickListener(new PlaylistMenuClickListener(this, playlist));
			
			return rowView;
		}

		@Override
		public GooglePlayPlaylist getItem(int position){
			return playlists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change when the list is replaced.
			return position;
		}
		
		public void updatePlaylists(List<GooglePlayPlaylist> list){
			this.playlists = list;
			notifyDataSetChanged();
		}
	}
	
	class PlaylistTracksTask extends AsyncTask<GooglePlayPlaylist, Void, Void> {
		
		@Override
		protected Void doInBackground(GooglePlayPlaylist... playlists) {
			// Runs only when exactly one playlist is passed. Its tracks are fetched and added to
			// the queue only if there is at least one.
			if(playlists!=null && 1==playlists.length){
				List<GooglePlayTrack> tracks = mPlaylistLibrary.getTracksForPlaylist(playlists[0]);
				if(tracks!=null && !tracks.isEmpty()){
					mPlaylistLibrary.addAllToQueue(tracks);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Sent on success too, so the dialog opened in onPreExecute always gets closed.
			notifyLoadFinished();
			super.onPostExecute(result);
		}
	}
	
	final void showProgress(){
		if(mProgressDialog==null){
			createProgressDialog();
		}
		mProgressDialog.show();
	}
	
	private void dismissProgress(Message msg){
		// The dialog reference is cleared even when closing throws, so the next showProgress
		// builds a new dialog.
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			try {
				mProgressDialog.hide();
				mProgressDialog.cancel();
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				
			}
			mProgressDialog = null;
		}		
	}
	
	// Reloads the playlists when the previous load has finished
	@Override
	public void onResume() {
		super.onResume();
		// A load still running is left alone, so this avoids a second one, for example right after
		// onActivityCreated. A finished load is repeated so changes made elsewhere show on return.
		if(this.mPlaylistsLoadTask!=null && this.mPlaylistsLoadTask.getStatus()==AsyncTask.Status.FINISHED){
			this.mPlaylistsLoadTask = new PlaylistsLoadTask();
			this.mPlaylistsLoadTask.execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	public void showNetworkError() {
		AlertDialogHelper errorHelper = new AlertDialogHelper();
		ConfirmClickListener listener = new ConfirmClickListener(this);
		errorHelper.show(getActivity(), getString(R.string.Network_Connection_Failure), getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null, listener, false);
	}
	
	public void startSync(){
		this.mSyncTask = new SyncPlaylistsTask();
		this.mSyncTask.execute();
	}
	
	void displayPlaylists(List<GooglePlayPlaylist> playlists){
		// For a null or empty result, only the empty text is set; mPlaylists and the adapter keep
		// any earlier list.
		if(playlists==null || playlists.isEmpty()){
			this.mEmptyText.setText(R.string.No_Results_Found);
		}else{
			this.mPlaylists = playlists;
			this.showPlaylists();
		}
	}
	
	private class PlaylistsLoadTask extends AsyncTask<Void, Void, Void> {

		// Member Variables
		List<GooglePlayPlaylist> playlists;
		
		@Override
		protected Void doInBackground(Void... params) {
			this.playlists = mPlaylistLibrary.getPlaylists();
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Shows the in-layout progress container, not the progress dialog the other tasks use.
			mProgressContainer.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressContainer.setVisibility(View.GONE);
			displayPlaylists(playlists);
		}

	}
	
	
	/**
	 * Checks the subscription in the background. A GooglePlayMusicException leaves the result
	 * false and records its error code for onPostExecute.
	 */
	private class SyncPlaylistsTask extends AsyncTask<Void, Boolean, Boolean>{
		
		GooglePlayErrorCode errorType;
		
		@Override
		protected Boolean doInBackground(Void... params){
			boolean status = false;
			try {
				status = mPlaylistLibrary.isSubscribed();
			} catch (GooglePlayMusicException exception) {
				exception.printStackTrace();
				errorType = exception.getErrorEnum();
			}
			return status;
		}

		@Override
		protected void onCancelled() {
			// Closes the progress dialog when the task is cancelled, because onPostExecute does
			// not run then.
			notifyLoadFinished();
			super.onCancelled();
		}		
		
		@Override
		protected void onPreExecute() {	
			showProgress();			
			super.onPreExecute();
			// Marks the shared SessionState active before the check starts.
			SessionState.getInstance().setActive(true);
			
		}

		@Override
		protected void onPostExecute(Boolean result) {			
			notifyLoadFinished();
			super.onPostExecute(result);
			
			// Outcomes are checked in order. A connection timeout shows the network error.
			// Otherwise, if the library is not ready, the activity is given result code 673 and
			// finished. Otherwise the playlists are reloaded, but only when the check returned
			// true and the last load has finished.
			if(errorType == GooglePlayErrorCode.CONNECTION_TIMEOUT){
				showNetworkError();
			}else if(!mPlaylistLibrary.isLibraryReady()){
				getActivity().setResult(673);
				getActivity().finish();
			}else if(result && mPlaylistsLoadTask!=null && mPlaylistsLoadTask.getStatus()==AsyncTask.Status.FINISHED){
				// Start Async Task for Playlists
				mPlaylistsLoadTask = new PlaylistsLoadTask();
				mPlaylistsLoadTask.execute();
			}
		}
	}
	
	void showPlaylistMenu(View anchor, final GooglePlayPlaylist playlist){		
		// Each call builds a new popup and replaces the reference in mPopupMenu, which is what
		// cancelTasks closes.
		this.mPopupMenu = new PopupMenu(getActivity(), anchor);			
		this.mPopupMenu.getMenuInflater().inflate(R.menu.google_play_music_playlist_list_menu, this.mPopupMenu.getMenu());
		this.mPopupMenu.setOnMenuItemClickListener(new PlaylistMenuItemListener(this, playlist));
		this.mPopupMenu.setOnDismissListener(new PlaylistListPopupDismissListener(this));
		this.mPopupMenu.show();
	}
	
	void startPlaylistAction(GooglePlayPlaylist playlist){
		this.mPlaylistAction = new PlaylistDialogs(getActivity(), playlist, new PlaylistListProgressListener(this), new FragmentPlaylistsCallback(this));
	}	
	
	/**
	 * Any item that is not a GooglePlayPlaylist is ignored; for a playlist, the confirm listener
	 * is handed that item.
	 */
	void confirmDelete(final Object item){
		if(item instanceof GooglePlayPlaylist){
			AlertDialogHelper deleteHelper = new AlertDialogHelper();
			PlaylistDeleteConfirmListener listener = new PlaylistDeleteConfirmListener(this, item);
			deleteHelper.show(getActivity(), getString(R.string.Google_Play_Music_Delete_Playlist), getString(R.string.Select_OK_To_Remove_This_Playlist), getString(R.string.OK), getString(R.string.Cancel), listener, true);             
		}
	}
	
	class DeletePlaylistTask extends AsyncTask<Object, Void, Boolean> {

		Object playlist;
		List<GooglePlayPlaylist> playlists;
		GooglePlayErrorCode errorType;
		
		@Override
		protected Boolean doInBackground(Object... items) {
			boolean status = true;
			
			// Only a single GooglePlayPlaylist argument is deleted. After a successful delete the
			// list is fetched again, so onPostExecute can show the server's current list.
			if(items!=null && 1==items.length && items[0] instanceof GooglePlayPlaylist){
				try {
					this.playlist = (GooglePlayPlaylist) items[0];					
					status = mDeleteLibrary.deletePlaylist((GooglePlayPlaylist)items[0]);
					
					if(status){
						this.playlists = mDeleteLibrary.getPlaylists();
					}
				} catch (GooglePlayMusicException exception) {
					exception.printStackTrace();
					errorType = exception.getErrorEnum();
				}
			}			
			return status;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
			super.onPreExecute();
		}		
		
		@Override
		protected void onCancelled() {
			notifyLoadFinished();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean removed) {
			notifyLoadFinished();
			
			// A timeout returns early, after closing the dialog but before super.onPostExecute.
			if(errorType == GooglePlayErrorCode.CONNECTION_TIMEOUT){
				showNetworkError();
				return;
			}else if(removed){
				Resources res = getActivity().getResources();
				Toast.makeText(getActivity(), res.getString(R.string.Removed), Toast.LENGTH_SHORT).show();
				if(this.playlist instanceof GooglePlayPlaylist){
					// When the fetched list has entries, it replaces the shown one. When it came
					// back null or empty, only the deleted playlist is taken out of mPlaylists and
					// the empty text is set.
					if(this.playlists!=null && !this.playlists.isEmpty()){
						mPlaylists = this.playlists;
						showPlaylists();
					}else{
						mPlaylists.remove((GooglePlayPlaylist)this.playlist);
						mEmptyText.setText(R.string.No_Results_Found);
					}
				}			

			}else{
				Resources res = getActivity().getResources();
				Toast.makeText(getActivity(), res.getString(R.string.Unable_To_Remove), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(removed);
		}
	}
}
