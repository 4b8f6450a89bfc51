/*
 * Shows the library's tracks under a shuffle header and starts Google Play playback in the current
 * zone when a row is clicked. The track, artist and album lists are read from the hosting
 * GooglePlayMyLibraryFragmentActivity. A click runs PlayTrackTask, which builds a shuffled or
 * track-first session off the UI thread, then opens the Now Playing screen or sends the
 * FileCheckError to ErrorHandler for a toast. The task shows a spinner dialog, which is later
 * dismissed by posting to DialogDismissHandler. A PollingThread given AdapterRefreshHandler is
 * started in onCreateView or onResume and cancelled in onPause, onStop and onDestroy; each refresh
 * message redraws the rows, and with them the play indicator, unless the popup menu is open. All
 * three handlers hold the fragment through weak references.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicThumbFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorHolder;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * List fragment containing tracks.
 */
public class GooglePlayMusicSongsListFragment2 extends ListFragment {

    /**
     * Both singletons are fetched lazily in onCreateView and again in onActivityCreated, so either
     * callback leaves them set; TrackAdapter's constructor also reassigns player.
     */
    private PlayFiController controller;
    private PlayerManager player;
    /**
     * Supplies the current zone for the click check and for the playback task.
     */
    private AppSession appSettings;
    /**
     * Null whenever no polling thread is running; every start checks for null and every cancel
     * resets it, so at most one thread is referenced at a time.
     */
    private PollingThread iconUpdateThread;
    /**
     * Created in onCreateView before the first thread start; onResume reuses it for later starts.
     */
    private AdapterRefreshHandler iconHandler;
    /**
     * Created lazily by showProgressDialog and set back to null when a showing dialog is
     * dismissed, so the next show builds a fresh one.
     */
    private ProgressDialog progressDialog;
    private TextView emptyText;
    /**
     * Stays null when the track list is empty; onResume and refreshAdapter check for that.
     */
    TrackAdapter adapter;
    /**
     * Non-null after showTrackMenu opens a popup; isMenuShowing reads it to hold back row
     * refreshes, and populateList and onDestroy reset it.
     */
    PopupMenu popupMenu;
    /**
     * These are the host activity's own list objects, not copies; tracks also backs the adapter
     * and the playback task.
     */
    private List<GooglePlayTrack> tracks;
    private List<GooglePlayArtist> artists;
    private List<GooglePlayAlbum> albums;
    /**
     * Latest playback task, kept so onDestroy can cancel it.
     */
    private PlayTrackTask playTask;
    GooglePlayMusicManager googlePlayManager;
    /**
     * Latest PlaylistDialogs from showTrackOptions; onDestroy calls cancelAll on it.
     */
    protected PlaylistDialogs trackOptions;
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicSongsListFragment - ";
    /**
     * Both handlers are built during field initialisation, so they bind to the looper of the
     * thread that constructs the fragment.
     */
    private DialogDismissHandler dismissHandler = new DialogDismissHandler(this);
    private ErrorHandler errorHandler = new ErrorHandler(this);

    /**
     * Dismisses the progress dialog.
     */
    final void requestDismissProgress() {
        // Posting, rather than dismissing directly, runs the dismissal on the handler's looper
        // after the current message; dismissProgressDialog ignores the message code 0.
        dismissHandler.sendEmptyMessage(0);
    }

    /**
     * Creates the progress dialog.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        // With cancelable off, the back key and outside touches do not close the dialog by
        // default; key events also reach BackKeyListener.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new BackKeyListener(this));
    }

    /**
     * Creates an adapter for a list of tracks.
     */
    private void createAdapter() {
        // The adapter wraps the same tracks list, so adapter positions match tracks indices.
        adapter = new TrackAdapter(getActivity(), tracks);
        setListAdapter(adapter);
    }

    /**
     * Shows a progress dialog.
     */
    final void showProgressDialog() {
        // A null field means the previous dialog was dismissed and released, so a new one is
        // built.
        if (progressDialog == null) createProgressDialog();

        progressDialog.show();
    }

    /**
     * Retrieves the track list and creates the fragment views.
     *
     */
    private void populateList(Bundle savedInstanceState) {
        emptyText = (TextView) getView().findViewById(android.R.id.empty);
        popupMenu = null;

        // All three casts use the same host; if it is not a GooglePlayMyLibraryFragmentActivity
        // the ClassCastException is swallowed and the lists keep their previous values, null on
        // first use, which leads to the empty-text branch.
        try{
            tracks = ((GooglePlayMyLibraryFragmentActivity)getActivity()).trackList;
            artists = ((GooglePlayMyLibraryFragmentActivity)getActivity()).artistList;
            albums = ((GooglePlayMyLibraryFragmentActivity)getActivity()).albumList;
        }catch(Exception e){
        }
        // The header, adapter and scroll listener are set up only for a non-empty list; otherwise
        // the adapter stays null and the empty text shows.
        if ((tracks != null) && tracks.size() != 0) {
            // The header becomes ListView position 0 and shifts every track by one, so
            // onListItemClick maps position p to tracks.get(p - 1); the parent only supplies
            // layout parameters, since attachToRoot is false.
            View header = getLayoutInflater(savedInstanceState).inflate(R.layout.googleplaymusic_shuffle_header_row, (ViewGroup) getActivity().findViewById(R.id.shuffle_rel_layout), false);

            // Add the header to the list view.
            getListView().addHeaderView(header);

            // Build the adapter.
            createAdapter();

            // create a scroll listener
            getListView().setOnScrollListener(new ScrollListener(this));
        }
        else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.No_Results_Found);
        }
    }

    /**
     * Opens NowPlaying screen.
     */
    private void openNowPlaying() {
        // The dialog is dismissed before the new activity starts; request code 0 is the same one
        // openArtist and openAlbum use.
        requestDismissProgress();
        startActivityForResult(new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class), 0);
    }

    @Override
    public void onDestroy() {
        // Shutdown order: stop polling, cancel open playlist dialogs, cancel the task, then
        // dismiss any popup, all before super.onDestroy.
        if(iconUpdateThread != null) {
            Logger.info(logTag, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.cancel();
            iconUpdateThread = null;
        }
        if(trackOptions != null) trackOptions.cancelAll();
        // cancel(true) may interrupt the background thread; a cancelled AsyncTask runs onCancelled
        // instead of onPostExecute, and onCancelled requests the dialog dismissal.
        if(playTask != null) playTask.cancel(true);
        if(popupMenu != null){
            popupMenu.dismiss();
            popupMenu = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        //Stop the thread that updates the Play animations.
        if(iconUpdateThread != null) {
            // Polling stops while the fragment is paused; onResume starts a new thread.
            Logger.info(logTag, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.cancel();
            iconUpdateThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adapter != null) {
            // Rows are redrawn on return because playback may have changed while the fragment was
            // paused.
            adapter.notifyDataSetChanged();
        }

        // On first display onCreateView has already started a thread, so this check keeps a second
        // one from starting.
        if(iconUpdateThread == null) {
            iconUpdateThread = new PollingThread(iconHandler, 500L, logPrefix);
            iconUpdateThread.start();
        }
    }

    @Override
    public void onStop() {
        Logger.debug(logTag, logPrefix + "onStop()");
        super.onStop();
        // If onPause already cancelled the thread the field is null and this block is skipped.
        if(iconUpdateThread != null) {
            Logger.info(logTag, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.cancel();
            iconUpdateThread = null;
        }
    }
    /**
     * Linear scan returning the first artist whose name equals the track's artist name,
     * case-sensitively; null entries are skipped, and a null or empty list, a null track, a null
     * name or no match gives null. With duplicate names the earliest entry wins.
     */
    GooglePlayArtist findArtistForTrack(GooglePlayTrack track){
        GooglePlayArtist gpartist = null;
        if (artists!=null&&artists.size()>0){
            for(int m=0;m<artists.size();m++){
                gpartist = artists.get(m);
                if (gpartist!=null&&track!=null){
                    Logger.debug(logTag,logPrefix+"======= getArtistNameForCurrentTrack() =======:"+track.getArtistNameForCurrentTrack());
                    Logger.debug(logTag, logPrefix + "======= artist.getArtistName() ===============:" + gpartist.getArtistName());
                    // Plain equals, unlike the case-insensitive track ID checks elsewhere: "Queen"
                    // does not match "queen".
                    if ((track.getArtistNameForCurrentTrack()!=null)&&(gpartist.getArtistName()!=null)&&track.getArtistNameForCurrentTrack().equals(gpartist.getArtistName())) {
                        Logger.debug(logTag, logPrefix + "======= Got Artist for selected Track ======:");
                        return gpartist;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Same scan as findArtistForTrack, matching the track's album name against getAlbumTitle; the
     * first match wins, otherwise null.
     */
    GooglePlayAlbum findAlbumForTrack(GooglePlayTrack track){
        GooglePlayAlbum gpalbum = null;
        if (albums!=null&&albums.size()>0){
            for(int m=0;m<albums.size();m++){
                gpalbum = albums.get(m);
                if (gpalbum!=null&&track!=null){
                    Logger.debug(logTag, logPrefix + "======= getAlbumNameForCurrentTrack() =======:"+track.getAlbumNameForCurrentTrack());
                    Logger.debug(logTag, logPrefix + "======= album.getAlbumTitle() ==============:" + gpalbum.getAlbumTitle());

                    if ((track.getAlbumNameForCurrentTrack()!=null)&&(gpalbum.getAlbumTitle()!=null)&&track.getAlbumNameForCurrentTrack().equals(gpalbum.getAlbumTitle())) {
                        Logger.debug(logTag, logPrefix + "======= Got Album for selected Track ======:");
                        return gpalbum;
                    }
                }
            }

        }
        return null;
    }




    /**
     * Prepares fragment UI.
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // populateList needs getView and getListView, which exist only after onCreateView has
        // returned, so it runs here.
        Logger.debug(logTag, logPrefix + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Disable fast scroll on the list.
        getListView().setFastScrollEnabled(false);

        if (controller == null) controller = PlayFiController.getInstance();
        if (player == null) player = PlayerManager.getInstance();

        // Set up fragment views.
        populateList(savedInstanceState);
    }

    /**
     * Creates the fragment views.
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onCreateView()");
        if (controller == null) controller = PlayFiController.getInstance();
        if (player == null) player = PlayerManager.getInstance();
        appSettings = AppSession.getInstance();
        googlePlayManager = GooglePlayMusicManager.getInstance();

        View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // The handler must exist before the thread starts because the thread is given it;
        // refreshAdapter tolerates the adapter still being null at this point.
        iconHandler = new AdapterRefreshHandler(this);
        if(iconUpdateThread == null) {
            iconUpdateThread = new PollingThread(iconHandler, 500L, logPrefix);
            iconUpdateThread.start();
        }

        return view;
    }

    /**
     * Shows a toast with the playback error.
     * @param m Message
     */
    private void showPlaybackError(Message m){
        // m.obj must hold a FileCheckError, as set by PlayTrackTask.onPostExecute.
        FileCheckError fileCheckError = (FileCheckError) m.obj;
        int messageResID;

        // The two size errors share one message, and values without a case, such as NO_ERROR, fall
        // to the server-unavailable text; for example SAMPLE_RATE_NOT_SUPPORTED shows
        // File_Format_Error_Sample_Rate.
        switch (fileCheckError){
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                messageResID = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                messageResID = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                messageResID = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                messageResID = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                messageResID = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                messageResID = R.string.File_Format_Error_Unsupported;
                break;
            case INVALID_METADATA:
                messageResID = R.string.No_Device_Id_Message;
                break;
            default:
                messageResID = R.string.Server_Temporarily_Unavailable;
                break;
        }

        // The spinner is dismissed before the toast appears.
        requestDismissProgress();
        Toast.makeText(getActivity(), messageResID, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the playlist dialogs for the given track.
     * @param track GooglePlayTrack
     */
    void showTrackOptions(GooglePlayTrack track) {
        // The instance is kept in trackOptions so onDestroy can call cancelAll on it.
        trackOptions = new PlaylistDialogs(getActivity(), track, new QueueCallbackAdapter(this),null);
    }

    /**
     * Refreshes the track adapter unless the track menu is showing.
     * @param m Message
     */
    private void refreshAdapter(Message m) {
        // If the adapter is null return as refresh cannot be performed
        if (adapter != null && !adapter.isMenuShowing()) {
            // While popupMenu is non-null refresh messages are dropped, so the rows, including the
            // one anchoring the menu, are not rebound under it.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the click event on a list item.
     * @param l ListView
     * @param v View
     * @param position int
     * @param id long
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        
        // Position 0 is the shuffle header added in populateList.
        if (position == 0) {
            // Shuffle button click.
            playTask = new PlayTrackTask();
            // With no argument doInBackground receives an empty array, which selects a shuffled
            // session over the whole list.
            playTask.execute();
        } else {
            boolean isPlayingCurrent;

            // The user has picked a selection from the list start play of the corresponding track.
            GooglePlayTrack track = tracks.get(position - 1);

            // Determine if the selected track is already playing.
            isPlayingCurrent = (((player.isPlaying(appSettings.getCurrentZone()) || player.isPaused(appSettings.getCurrentZone())) && (player.getSourceKind(appSettings.getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA)) && (googlePlayManager.getCurrentTrack() != null && googlePlayManager.getCurrentTrack().getTrackID() != null) && googlePlayManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID()));

            if (isPlayingCurrent) {
                // The track is already playing, open the Now Playing screen.
                openNowPlaying();
            } else {
                // The track is not currently playing. Start playback with the selected track first.
                playTask = new PlayTrackTask();
                // The track arrives in doInBackground as tracks[0] and starts a session that
                // begins with it.
                playTask.execute(track);
            }
        }
    }

    /**
     * Show context menu for the given track.
     * @param v View
     * @param track GooglePlayTrack
     */
    void showTrackMenu(View v, GooglePlayTrack track) {
        // Storing the menu makes isMenuShowing true, which pauses row refreshes; the menu anchors
        // on the clicked view and item clicks go to TrackMenuItemListener2 with this track.
        popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.google_play_music_track_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new TrackMenuItemListener2(this,track));
        popupMenu.setOnDismissListener(new ContextMenuDismissListener(this));
        // Displays the popup menu.
        popupMenu.show();
    }

    /**
     * Hands the artist to GooglePlayMusicArtistFragmentActivity as a Serializable extra under
     * "artistobject"; the receiving activity must read that key.
     */
    void openArtist(GooglePlayArtist gpArtist){
        Intent intent;
        Bundle args;
        intent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        args = new Bundle();
        args.putSerializable("artistobject", gpArtist);
        intent.putExtras(args);
        startActivityForResult(intent, 0);
    }

    /**
     * Same as openArtist, but targets the album activity under the key "albumobject".
     */
    void openAlbum(GooglePlayAlbum gpAlbum){
        Intent intent;
        Bundle args;
        intent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
        args = new Bundle();
        args.putSerializable("albumobject", gpAlbum);
        intent.putExtras(args);
        startActivityForResult(intent, 0);
    }

    /**
     * Dismisses the progress dialog.
     * @param m Message
     */
    private void dismissProgressDialog(Message m) {
        // Only a showing dialog is torn down and released; a created but hidden dialog stays in
        // the field and showProgressDialog reuses it.
        if(progressDialog != null) {
            if(progressDialog.isShowing()) {
                // An IllegalArgumentException from these calls is ignored, and the field is still
                // cleared afterwards.
                try {
                    progressDialog.hide();
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
                catch (IllegalArgumentException e) {
                }
                progressDialog = null;
            }
        }
    }

    /**
     * Background task that creates a playback session for a google play track.
     */
    private class PlayTrackTask extends AsyncTask<GooglePlayTrack, Void, FileCheckError> {
        /**
         * Set on the background thread when session creation throws; onPostExecute checks it
         * before looking at the result.
         */
        Exception e;

        @Override
        protected FileCheckError doInBackground(GooglePlayTrack... tracks) {
            // The varargs parameter shadows the field, so the full list is reached through
            // GooglePlayMusicSongsListFragment2.this.tracks; both branches target the current
            // zone.
            try {
                // If null then shuffle button was clicked
                if (tracks == null || tracks.length == 0)
                    return googlePlayManager.createShuffledSession(GooglePlayMusicSongsListFragment2.this.tracks, true, appSettings.getCurrentZone());

                // A selection in the list was made play the corresponding track.
                return googlePlayManager.createPlaybackSession(tracks[0],GooglePlayMusicSongsListFragment2.this.tracks, appSettings.getCurrentZone());
            } catch (Exception e) {
				e.printStackTrace();
                // The failure is stored and null is returned; onPostExecute sees e first, so the
                // null result is never used.
                this.e = e;
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute is skipped after cancellation, so the dialog is dismissed here
            // instead.
            requestDismissProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner is up while the session
            // is created.
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(FileCheckError error) {
            super.onPostExecute(error);
            if(e != null) {
                // String concatenation turns a null message into the text "null" rather than
                // throwing.
                Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                requestDismissProgress();
                return;
            }
            // Try open NowPlaying screen if playback session is created.
            if (error == FileCheckError.NO_ERROR) {
                openNowPlaying();
            } else {
                // Show message if error occurred.
                Message m = errorHandler.obtainMessage();
                m.obj = error;
                errorHandler.sendMessage(m);
            }
        }
    }

    /**
     * Google Play track adapter.
     */
    class TrackAdapter extends ArrayAdapter<GooglePlayTrack> {
        // Fragment that owns this adapter.
        final GooglePlayMusicSongsListFragment2 owner = GooglePlayMusicSongsListFragment2.this;
        private Context context;
        /**
         * Same list object as the fragment's tracks.
         */
        private List<GooglePlayTrack> tracks;
        private LayoutInflater inflater;
        /**
         * While true, getView shows placeholders without starting thumbnail fetches.
         */
        private boolean scrolling;
        private GooglePlayMusicThumbFetcher albumArtLoader;

        /**
         * View holder.
         */
        protected class ViewHolder {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            public ImageView menuButton;
            PlaybackIndicatorHolder playIcon;

        }


        TrackAdapter(Context context, List<GooglePlayTrack> itemList) {
            super(context, R.layout.generic_list_item_art_text_subtext_playicon_menu, itemList);
            this.context = context;
            this.tracks = itemList;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.scrolling = false;
            // This assigns the outer fragment's player field.
            player = PlayerManager.getInstance();
            albumArtLoader = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());
        }

        /**
         * Reports whether scrolling is currently happening.
         * @param scrolling TRUE if scrolling; FALSE otherwise
         */
        public void setScrolling(boolean scrolling) {
            this.scrolling = scrolling;
            // Leaving the scrolling state redraws the rows, so fetches that were skipped during
            // scrolling now start.
            if(!this.scrolling) {
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {            
            // Reads the adapter's own list, which is the fragment's tracks.
            return this.tracks.size();
        }

        @Override
        public GooglePlayTrack getItem(int position) {
            return tracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reports whether the menu is currently showing.
         * @return TRUE if showing; FALSE otherwise.
         */
        public boolean isMenuShowing() {
            return popupMenu != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // A new row is inflated and its views are cached in a ViewHolder tag; recycled rows
            // reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_menu, parent, false);
                viewHolder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                viewHolder.title = (TextView) view.findViewById(R.id.text1);
                viewHolder.subtitle = (TextView) view.findViewById(butterknife.R.id.text2);
                viewHolder.playIcon = new PlaybackIndicatorHolder(view);
                viewHolder.menuButton = (ImageView) view.findViewById(R.id.context_menu);
                view.setTag(viewHolder);

            } else {
                view = convertView;
                viewHolder = (ViewHolder)view.getTag();
            }

            // Adapter positions exclude the ListView header, so position 0 here is the first
            // track.
            GooglePlayTrack track = tracks.get(position);

            viewHolder.title.setText(track.getTrackName());

            // isEmpty is true for null or ""; the else branch clears text left on a recycled row.
            if(!org.apache.commons.lang3.StringUtils.isEmpty(track.getArtistNameForCurrentTrack())) {
                viewHolder.subtitle.setText(track.getArtistNameForCurrentTrack());
            } else {
                viewHolder.subtitle.setText("");
            }

            //Image
            Drawable g = albumArtLoader.getCachedThumbnail(track);
            if (g == null) {
                viewHolder.albumArt.setImageResource(R.drawable.google_music_album_small);
                if (!scrolling) albumArtLoader.fetchThumbnail(track, new TrackAdapterChangeListener(this));
            } else {
                viewHolder.albumArt.setImageDrawable(g);
            }

            // Mark playing track
            if((googlePlayManager.getCurrentTrack() != null && googlePlayManager.getCurrentTrack().getTrackID() != null) && googlePlayManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID()) && PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA && (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()))) {

                // Both branches set visibility and animation, so a recycled row never keeps
                // another track's indicator.
                viewHolder.playIcon.setIndicatorVisibility(View.VISIBLE);
                viewHolder.playIcon.startAnimations();
            } else {

                viewHolder.playIcon.setIndicatorVisibility(View.GONE);
                viewHolder.playIcon.stopAnimations();
            }

            // A fresh listener is bound on every call, so a recycled row's button opens the menu
            // for its new track.
            viewHolder.menuButton.setOnClickListener(new TrackMenuButtonListener(this, track));
            return view;

        }
    }

    /**
     * Handler that refreshes the items in view.
     */
    static class AdapterRefreshHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are queued; a message
         * that arrives after that is dropped.
         */
        private final WeakReference<GooglePlayMusicSongsListFragment2> activityRef;

        private AdapterRefreshHandler(GooglePlayMusicSongsListFragment2 activity) {
            activityRef = new WeakReference<GooglePlayMusicSongsListFragment2>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            GooglePlayMusicSongsListFragment2 activity = activityRef.get();
            if (activity != null) {
                activity.refreshAdapter(m);
            }
        }
    }
    
    /**
     * Handles playback errors.
     */
    static class ErrorHandler extends Handler {
        /**
         * Weak reference as in AdapterRefreshHandler; errors for a collected fragment are dropped.
         */
        private final WeakReference<GooglePlayMusicSongsListFragment2> activityRef;

        ErrorHandler(GooglePlayMusicSongsListFragment2 activity) {
            activityRef = new WeakReference<GooglePlayMusicSongsListFragment2>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            GooglePlayMusicSongsListFragment2 activity = activityRef.get();
            if (activity != null) {
                activity.showPlaybackError(m);
            }
        }
    }
    /**
     * Dismisses progress dialog.
     */
    static class DialogDismissHandler extends Handler {
        /**
         * Weak reference as above; dismiss requests for a collected fragment are dropped.
         */
        private final WeakReference<GooglePlayMusicSongsListFragment2> activityRef;

        DialogDismissHandler(GooglePlayMusicSongsListFragment2 activity) {
            activityRef = new WeakReference<GooglePlayMusicSongsListFragment2>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            GooglePlayMusicSongsListFragment2 activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressDialog(m);
            }
        }
    }

}
