/*
 * Shows one album's tracks under a header row holding the album art, title, artist and track
 * count. It plays a tapped track, or opens now playing if that track is already the current Google
 * Play track. Tracks load in background AsyncTasks into the shared tracks list, which the adapter,
 * click handling and play task then read. onCreateView creates the now-playing handler and starts
 * the icon thread. onActivityCreated fetches the singletons, builds the header from the
 * "albumobject" argument and starts the load. Progress dismissal, playback errors and the
 * five-second icon refresh reach the fragment through Handlers that hold it weakly.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicThumbFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayAlbumListFragment extends androidx.fragment.app.ListFragment {

    private final String mLogTag = "com.example.audio";

    private final String mLogPrefix = "GooglePlayMusicAlbumListFragment - ";


    /**
     * Shared singleton used by the tasks, the adapter and the header setup; set lazily in
     * onCreateView and onActivityCreated.
     */
    GooglePlayMusicManager musicManager = null;

    private PlayerManager player = null;

    private AppSession deviceManager = null;

    private PlayFiController controller = null;

    private TrackListLoadTask trackListTask = null;

    private ConnectTask connectTask = null;

    /**
     * True from onActivityCreated until onPause or onStop. onResume reloads tracks only when this
     * is false, so the first resume after creation does not start a second load.
     */
    private boolean active = false;


    TrackPlayTask trackPlayTask = null;

    AlbumTracksTask albumTracksTask = null;


    private ProgressDialog progressDialog;

    /**
     * Snapshot taken in setupHeader; the findArtistFor methods search it by name.
     */
    private List<GooglePlayArtist> artists = null;

    /**
     * Assigned on a background thread by TrackListLoadTask, then read on the UI side by the
     * adapter, onListItemClick and TrackPlayTask.
     */
    private List<GooglePlayTrack> tracks = null;


    /**
     * Stays null until a load returns at least one track.
     */
    TrackAdapter trackAdapter = null;


    private TextView emptyText = null;

    private ImageView contextMenuButton = null;

    /**
     * Non-null while a popup from showContextMenu is current. TrackAdapter.isMenuShowing reads it,
     * and cancelTasks dismisses and clears it.
     */
    androidx.appcompat.widget.PopupMenu contextMenu = null;

    protected PlaylistDialogs contextDialog = null;

    GooglePlayAlbum album = null;

    GooglePlayMusicThumbFetcher albumLoader = null;


    private NowPlayingHandler nowPlayingHandler = null;

    private NowPlayingIconThread nowPlayingIconThread = null;

    private TextView titleText;

    private TextView artistText;

    private TextView trackCountText;

    ImageView albumArt;


    /**
     * Both are built at field initialisation with Handler's no-argument constructor, so they run
     * their messages on the looper of the thread that constructs the fragment.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);
    private ErrorHandler errorHandler = new ErrorHandler(this);



    /**
     * Cancels every pending task with interruption and any playlist dialog work, then closes the
     * popup menu. The progress dialog is closed through a queued message, so it goes away on a
     * later looper pass rather than before this returns. The now-playing thread is not touched
     * here.
     */
    private void cancelTasks() {
        if (trackPlayTask != null) {
            trackPlayTask.cancel(true);
        }

        if (trackListTask != null) {
            trackListTask.cancel(true);
        }

        if (contextDialog != null) {
            contextDialog.cancelAll();
        }

        if (albumTracksTask != null) {
            albumTracksTask.cancel(true);
        }

        if (connectTask != null) {
            connectTask.cancel(true);
        }

        if (contextMenu != null) {
            contextMenu.dismiss();
            contextMenu = null;
        }

        sendDismissProgress();
    }

    /**
     * Shows the track list view.
     */
    private void showList() {
        getListView().setVisibility(View.VISIBLE);
    }


    /**
     * Handles dismissing any progress UI.
     */
    final void sendDismissProgress() {
        // The message content is ignored; ProgressHandler just calls dismissProgress.
        progressHandler.sendEmptyMessage(0);
    }

    private void setupHeader() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

		// With attachToRoot true, inflate returns the container itself, so the findViewById calls
		// below search the whole container.
		View header = layoutInflater.inflate(
				R.layout.generic_list_item_art_text_subtext_subtext_playicon_menu,
				(ViewGroup) getView().findViewById(R.id.fragmentContainerLayout), true);

        albumArt = (ImageView) header.findViewById(R.id.album_art);

        contextMenuButton = (ImageView) header.findViewById(R.id.context_menu);

        titleText = (TextView) header.findViewById(R.id.text1);

        artistText = (TextView) header.findViewById(butterknife.R.id.text2);

        trackCountText = (TextView) header.findViewById(R.id.text3);

        PlaybackIndicatorHolder playbackIndicatorHolder = new PlaybackIndicatorHolder(header);

        playbackIndicatorHolder.setIndicatorVisibility(View.GONE);

        albumArt.setImageResource(R.drawable.google_music_album_small);

        emptyText = (TextView) getView().findViewById(android.R.id.empty);

        // Clears any menu reference left from an earlier view before the header gets its listener.
        contextMenu = null;

        artists = musicManager.getArtists();

        if (getArguments() != null) {
            // The argument must be present; album stays null otherwise, and onActivityCreated then
            // finishes the activity.
            album = (GooglePlayAlbum) getArguments().getSerializable("albumobject");

            String album_name = album.getAlbumTitle();

            String artist_name = album.getArtistName();

            titleText.setText(album_name + "");

            // Null, empty or whitespace-only artist names leave the artist line empty.
            if (!org.apache.commons.lang3.StringUtils.isBlank(artist_name)) {
                artistText.setText(artist_name + "");
            } else {
                artistText.setText("");
            }
        }

        albumLoader.fetchThumbnail(album, new ArtworkLoadedListener(this));

        contextMenuButton.setOnClickListener(new AlbumViewClickListener(this));
    }


    /**
     * Create a progress dialog to display to the user that describes the application's status.
     */
    private void createProgressDialog() {
        // The dialog cannot be cancelled by back or outside touches; key events go to
        // DialogKeyListener instead.
        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.setMessage(getString(R.string.Please_Wait));

        progressDialog.setCancelable(false);

        progressDialog.setOnKeyListener(new DialogKeyListener(this));
    }

    private void setTrackAdapter() {
        trackAdapter = new TrackAdapter(getActivity(), tracks);
        setListAdapter(trackAdapter);
    }

    /**
     * Hides the track list view.
     */
    private void hideList() {
        getListView().setVisibility(View.GONE);
    }

    /**
     * Handles showing any progress UI.
     */
    final void showProgress() {
        // dismissProgress nulls the field, so each show after a dismissal builds a fresh dialog.
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    private void openNowPlaying() {
        // Clears any spinner left by the play task before leaving for now playing.
        sendDismissProgress();

        Intent moveToNowPlaying = new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class);

        startActivityForResult(moveToNowPlaying, 0);
    }

    @Override
    public void onDestroy() {
        // Stops the refresh loop; cancelTasks below covers the tasks, dialogs and menu.
        if (nowPlayingIconThread != null) {
            Logger.info(mLogTag, "onDestroy() - terminating mIconUpdateThread");
            nowPlayingIconThread.terminate();
            nowPlayingIconThread = null;
        }

        if (contextDialog != null) {
            contextDialog.cancelAll();
        }

        if (albumTracksTask != null) {
            albumTracksTask.cancel(true);
        }

        cancelTasks();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // terminate only clears the flag, so the thread stops at its next loop check, which can be
        // up to five seconds later.
        if (nowPlayingIconThread != null) {
            Logger.info(mLogTag, "onPause() - terminating mIconUpdateThread");
            nowPlayingIconThread.terminate();
            nowPlayingIconThread = null;
        }
        active = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the refresh loop that onPause or onStop ended. On the first resume,
        // onCreateView's thread is still set, so no second thread starts.
        if (nowPlayingIconThread == null) {
            nowPlayingIconThread = new NowPlayingIconThread();
            nowPlayingIconThread.start();
        }

        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }

        // Reloads only when ConnectTask has marked the session active and the fragment came back
        // from a pause or stop. Example: after onStop, active is false, so the next onResume
        // starts a new TrackListLoadTask.
        if (SessionState.getInstance().isActive() && !active && album != null) {
            trackListTask = new TrackListLoadTask();

            trackListTask.execute();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (nowPlayingIconThread != null) {
            Logger.info(mLogTag, "onStop() - terminating mIconUpdateThread");
            nowPlayingIconThread.terminate();
            nowPlayingIconThread = null;
        }
        active = false;
    }


    /**
     * Create the network error dialog.
     */
    public void showNetworkError() {

        // Shows a network failure alert with a single OK button; ConfirmDialogListener receives
        // the result.
        AlertDialogHelper dialog = new AlertDialogHelper();

        ConfirmDialogListener listener = new ConfirmDialogListener(this);

        dialog.show(getActivity(), getString(R.string.Network_Connection_Failure), getString(R.string.Please_Try_Again_Later),
                getString(R.string.OK), null, listener, false);
    }

    public void startConnectTask() {
        connectTask = new ConnectTask();

        connectTask.execute();
    }

    /**
     * Expects msg.obj to be a non-null FileCheckError, since a switch on a null enum throws
     * NullPointerException. Example: SAMPLE_RATE_NOT_SUPPORTED shows
     * File_Format_Error_Sample_Rate. Both size errors share the too-short text, and any value not
     * listed, including NO_ERROR, falls to the server-unavailable text.
     */
    private void handlePlaybackError(Message msg) {
        final FileCheckError error = (FileCheckError) msg.obj;

        int stringID;

        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                stringID = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                stringID = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                stringID = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                stringID = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                stringID = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                stringID = R.string.File_Format_Error_Unsupported;
                break;
            case INVALID_METADATA:
                stringID = R.string.No_Device_Id_Message;
                break;
            default:
                stringID = R.string.Server_Temporarily_Unavailable;
                break;
        }

        // Closes the spinner from TrackPlayTask before the toast appears.
        sendDismissProgress();

        Toast.makeText(getActivity(), stringID, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        Logger.debug(mLogTag, mLogPrefix + "onActivityCreated()");

        super.onActivityCreated(bundle);

        getListView().setFastScrollEnabled(false);

        // The same lazy lookups run in onCreateView; the null checks keep whichever instance was
        // fetched first.
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (musicManager == null) {
            musicManager = GooglePlayMusicManager.getInstance();
        }

        // The fetcher gets the application context rather than the activity.
        albumLoader = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());

        deviceManager = AppSession.getInstance();

        // Set before loading so that the onResume which follows does not start a second
        // TrackListLoadTask.
        active = true;

        setupHeader();

        // album comes from the arguments read in setupHeader; without one the host activity is
        // closed.
        if (album != null) {
            trackListTask = new TrackListLoadTask();
            trackListTask.execute();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(mLogTag, mLogPrefix + "onCreateView()");

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (musicManager == null) {
            musicManager = GooglePlayMusicManager.getInstance();
        }

        deviceManager = AppSession.getInstance();

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = layoutInflater.inflate(
                R.layout.generic_fragment_list_with_container_progressbar_and_empty_text, container,
                false);

        // Must exist before the thread starts, because run() posts to it at once.
        nowPlayingHandler = new NowPlayingHandler(this);

        if (nowPlayingIconThread == null) {
            nowPlayingIconThread = new NowPlayingIconThread();
            nowPlayingIconThread.start();
        }

        return view;
    }


    private void updateNowPlayingIcons(Message msg) {
        // Skips the redraw while a popup menu from showContextMenu is open.
        if (trackAdapter != null && !trackAdapter.isMenuShowing()) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Plays the clicked track, or opens now playing if that track is already playing.
     */
    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {

        // Position indexes tracks directly, because the header is inflated into the container
        // rather than added to the list.
        GooglePlayTrack track = tracks.get(position);

        // True only when the current zone is playing or paused from Google Play and the current
        // track's id matches this one, ignoring case. Example: current id "AbC" and tapped id
        // "abc" opens now playing instead of restarting playback.
        boolean isPlaying = (player.isPlaying(deviceManager.getCurrentZone()) || player.isPaused(deviceManager.getCurrentZone()))
                && player.getSourceKind(deviceManager.getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA && musicManager.getCurrentTrack() != null &&
            musicManager.getCurrentTrack().getTrackID() != null && musicManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID());

        if (isPlaying) {
            openNowPlaying();
        } else {
            // Replaces the reference to any earlier play task without cancelling it.
            trackPlayTask = new TrackPlayTask();

            trackPlayTask.execute(track);
        }
    }

    /**
     * Handles dismissing any progress UI.
     */
    private void dismissProgress(Message msg) {
        // Runs on the handler's looper. dismiss can throw IllegalArgumentException when the
        // dialog's window is no longer attached, and that is swallowed. The field is then nulled
        // so showProgress builds a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException ignored) {

            }

            progressDialog = null;
        }
    }

    /**
     * Album items get the album menu and anything else the track menu. The popup is stored in the
     * field so that isMenuShowing and cancelTasks can see it.
     */
    void showContextMenu(View view, Object item) {
        androidx.appcompat.widget.PopupMenu contextMenu = new androidx.appcompat.widget.PopupMenu(getActivity(), view);

        // Inflate the menu
        if (item instanceof GooglePlayAlbum) {
            contextMenu.getMenuInflater().inflate(
				                R.menu.google_play_music_album_menu, contextMenu.getMenu());
        } else {
            contextMenu.getMenuInflater().inflate(R.menu.google_play_music_album_track_menu,
                            contextMenu.getMenu());
        }

        contextMenu.setOnMenuItemClickListener(new ItemMenuListener(this, item));

        contextMenu.setOnDismissListener(new PopupDismissListener(this));

        this.contextMenu = contextMenu;

        this.contextMenu.show();
    }


    /**
     * Linear scan of the artists snapshot that returns the first artist whose name equals the
     * album's artist name exactly, with case counting. It returns null when the snapshot is null
     * or empty, the album is null, or no name matches. Example: "Adele" does not match "adele".
     */
    GooglePlayArtist findArtistForAlbum(GooglePlayAlbum album) {

        GooglePlayArtist currentArtist = null;

        if (artists == null || artists.size() <= 0) {
            return null;
        }

        for (int index = 0; index < artists.size(); index++) {

            currentArtist = artists.get(index);

            if (currentArtist == null || album == null) continue;

            Logger.debug(mLogTag, mLogPrefix + "======= album.getArtistName() =======:" + album.getArtistName());
            Logger.debug(mLogTag, mLogPrefix + "======= artist.getArtistName() ======:" + currentArtist.getArtistName());

            if (album.getArtistName() == null || currentArtist.getArtistName() == null) continue;
            if((album.getArtistName().equals(currentArtist.getArtistName()))) {
                Logger.debug(mLogTag, mLogPrefix + "======= Got Artist for selected Album ======:");
                return currentArtist;
            }
        }

        return null;
    }

    /**
     * Same scan as findArtistForAlbum, but it matches on the track's current artist name.
     */
    GooglePlayArtist findArtistForTrack(GooglePlayTrack track) {

        GooglePlayArtist currentArtist = null;

        if (artists == null || artists.size() <= 0) {
            return null;
        }

        for (int index = 0; index < artists.size(); index++) {
            currentArtist = artists.get(index);

            if (currentArtist == null || track == null) continue;

            Logger.debug(mLogTag, mLogPrefix + "======= getArtistNameForCurrentTrack() =======:" + track.getArtistNameForCurrentTrack());
            Logger.debug(mLogTag, mLogPrefix + "======= artist.getArtistName() ===============:" + currentArtist.getArtistName());

            if (track.getArtistNameForCurrentTrack() == null || currentArtist.getArtistName() == null) continue;
            if((track.getArtistNameForCurrentTrack().equals(currentArtist.getArtistName()))) {
                Logger.debug(mLogTag, mLogPrefix + "======= Got Artist for selected Track ======:");
                return currentArtist;
            }
        }

        return null;
    }

    /**
     * Passes the artist as the Serializable extra "artistobject", with request code 0.
     */
    void openArtist(GooglePlayArtist selectedArtist) {

        Intent moveToArtist = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);

        Bundle extras = new Bundle();
        extras.putSerializable("artistobject", selectedArtist);
        moveToArtist.putExtras(extras);

        startActivityForResult(moveToArtist, 0);
    }


    /**
     * Kept in a field so cancelTasks and onDestroy can call cancelAll on it.
     */
    void showActionDialog(Object item) {

        contextDialog = new PlaylistDialogs(getActivity(), item, new GooglePlayStateListener(this), null);
    }


    /**
     * Fetches an album's tracks on a background thread and appends them all to the queue. It does
     * nothing unless exactly one album is passed. The list is hidden while it runs and shown again
     * whether it finishes or is cancelled.
     */
    class AlbumTracksTask extends AsyncTask<GooglePlayAlbum, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayAlbum... params) {

            if (params != null && 1 == params.length) {
                List<GooglePlayTrack> tracks = musicManager.getTracksForAlbum(params[0]);

                musicManager.addAllToQueue(tracks);
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            showList();
        }

        @Override
        protected void onPreExecute() {
            hideList();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showList();

            super.onPostExecute(aVoid);

        }
    }

    class TrackListLoadTask extends AsyncTask<Void, Void, Void> {
        // The fragment this task belongs to; its listeners reach the fragment through it.
        final GooglePlayAlbumListFragment fragment = GooglePlayAlbumListFragment.this;

        private TrackListLoadTask() {
        }

        /**
         * Overwrites the shared tracks field off the UI thread; the adapter is only rebuilt from
         * it in onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... params) {
            tracks = musicManager.getTracksForAlbum(album);

            return null;
        }

        @Override
        protected void onPreExecute() {
            hideList();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            showList();

            // A null or empty result leaves the previous adapter in place and shows the no-tracks
            // message.
            if (tracks != null && tracks.size() != 0) {

                trackCountText.setText(tracks.size() + "");

                setTrackAdapter();

                // Receives this task, whose fragment field gives the listener the fragment.
                getListView().setOnScrollListener(new GooglePlayListScrollListener(this));

            } else {
                emptyText.setText(R.string.No_Matching_Tracks);
            }
        }

    }

    /**
     * Holds the list it was built with. If a later load replaces the fragment's tracks, this
     * adapter keeps the old list until setTrackAdapter installs a new adapter.
     */
    class TrackAdapter extends ArrayAdapter<GooglePlayTrack> {
        // The fragment this adapter belongs to; its listeners reach the fragment through it.
        final GooglePlayAlbumListFragment fragment = GooglePlayAlbumListFragment.this;

        private Context context = null;

        private List<GooglePlayTrack> tracks = null;

        private LayoutInflater inflater = null;

        private boolean highlightNowPlaying = false;

        TrackAdapter(Context c, List<GooglePlayTrack> tracks) {
            super(c, R.layout.generic_list_item_text_subtext_playicon_menu,
                    tracks);
            this.context = c;
            this.tracks = tracks;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            highlightNowPlaying = false;
            // Assigns the enclosing fragment's player field, not a field of the adapter.
            player = PlayerManager.getInstance();
        }

        /**
         * Triggers a redraw only when highlighting is switched off.
         */
        public void setShowNowPlaying(boolean show) {
            highlightNowPlaying = show;
            if (!highlightNowPlaying) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return tracks.size();
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public GooglePlayTrack getItem(int position) {
            return tracks.get(position);
        }

        protected class TrackViewHolder {

            public TextView titleView;

            public TextView subtitleView;

            public ImageView menuButton;

            PlaybackIndicatorHolder itemViewHelper;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            TrackViewHolder holder;

            // Inflates and caches view lookups only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                holder = new TrackViewHolder();

                view = inflater
                        .inflate(R.layout.generic_list_item_text_subtext_playicon_menu, parent,
                                false);

                holder.titleView = (TextView) view.findViewById(R.id.text1);

                holder.subtitleView = (TextView) view.findViewById(butterknife.R.id.text2);

                holder.itemViewHelper = new PlaybackIndicatorHolder(view);

                holder.menuButton = (ImageView) view
                        .findViewById(R.id.context_menu);

                view.setTag(holder);
            } else {
                view = convertView;

                holder = (TrackViewHolder) view.getTag();
            }

            GooglePlayTrack track = tracks.get(position);

            holder.titleView.setText(track.getTrackName());

            if (!org.apache.commons.lang3.StringUtils.isEmpty(track.getArtistNameForCurrentTrack())) {
                holder.subtitleView.setText(track.getArtistNameForCurrentTrack());
            } else {
                holder.subtitleView.setText("");
            }

            // Show the playback indicator only on the track that is currently
            // playing from Google Play on the current zone
            if (musicManager.getCurrentTrack() != null && musicManager.getCurrentTrack().getTrackID() != null &&
                    musicManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID()) &&
                    PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA &&
                    (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone())
                            || PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()))) {

                holder.itemViewHelper.setIndicatorVisibility(View.VISIBLE);

                holder.itemViewHelper.startAnimations();
            } else {
                holder.itemViewHelper.setIndicatorVisibility(View.GONE);

                holder.itemViewHelper.stopAnimations();
            }

            // Rebuilt on every bind, so a recycled row's button acts on the track it now shows.
            holder.menuButton.setOnClickListener(new GooglePlayTrackClickListener(this, track));

            return view;
        }


        public boolean isMenuShowing() {
            return contextMenu != null;
        }
    }

    /**
     * With no track passed, it starts a shuffled session over all loaded tracks; otherwise it
     * starts playback at the given track with the full list as context. A thrown exception is kept
     * in the error field and shown as a toast. NO_ERROR opens now playing, and any other result
     * goes to ErrorHandler.
     */
    class TrackPlayTask extends AsyncTask<GooglePlayTrack, Void, FileCheckError> {

        /**
         * Only exceptions are stored here; the FileCheckError result is a separate local in
         * doInBackground.
         */
        Exception error = null;

        @Override
        protected FileCheckError doInBackground(GooglePlayTrack... params) {
            FileCheckError error = null;
            try
            {
                if (params == null || params.length == 0) {
                    error = musicManager.createShuffledSession(tracks, true, deviceManager.getCurrentZone());
                } else {
                    error = musicManager.createPlaybackSession(params[0], tracks, deviceManager.getCurrentZone());
                }
            } catch (Exception e) {
                e.printStackTrace();

                this.error = e;
            }

            return error;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            sendDismissProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(FileCheckError fileCheckError) {
            super.onPostExecute(fileCheckError);

            if (error != null) {
                Toast.makeText(getActivity(), error.getMessage() + "", Toast.LENGTH_SHORT).show();

                sendDismissProgress();
            } else {
                if (fileCheckError == FileCheckError.NO_ERROR) {
                    openNowPlaying();
                } else {
                    // Routed through ErrorHandler, which maps the error to a message and closes
                    // the spinner.
                    Message errorMsg = errorHandler.obtainMessage();
                    errorMsg.obj = fileCheckError;
                    errorHandler.sendMessage(errorMsg);
                }
            }

        }
    }

    /**
     * Holds the fragment weakly, so a queued message does not keep it alive; messages that arrive
     * after it has been collected are dropped.
     */
    static class ProgressHandler extends Handler {

        private final WeakReference<GooglePlayAlbumListFragment> fragmentRef;

        ProgressHandler(GooglePlayAlbumListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayAlbumListFragment listFragment = fragmentRef.get();

            if (listFragment != null) {
                listFragment.dismissProgress(msg);
            }
        }
    }

    static class ErrorHandler extends Handler {
        private final WeakReference<GooglePlayAlbumListFragment> fragmentRef;

        ErrorHandler(GooglePlayAlbumListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayAlbumListFragment listFragment = fragmentRef.get();

            if (listFragment != null) {
                listFragment.handlePlaybackError(msg);
            }
        }
    }

    /**
     * Receives the ticks from NowPlayingIconThread, so the adapter redraw runs on the handler's
     * looper rather than on the worker thread.
     */
    static class NowPlayingHandler extends Handler {
        private final WeakReference<GooglePlayAlbumListFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
            GooglePlayAlbumListFragment listFragment = fragmentRef.get();

            if (listFragment != null) {
                listFragment.updateNowPlayingIcons(msg);
            }
        }

        private NowPlayingHandler(GooglePlayAlbumListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Asks for a refresh of the now playing icons every five seconds until terminated.
     */
    private class NowPlayingIconThread extends Thread {

        /**
         * 1 while the loop should run and 0 after terminate. It is volatile so the worker sees a
         * value written from the UI thread.
         */
        volatile int running;

        public void terminate() {
            Logger.debug(mLogTag, mLogPrefix + "NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        @Override
        public void run() {

            Logger.debug(mLogTag, mLogPrefix + "NowPlayingIconUpdateThread - RUN()");

            running = 1;

            while (running == 1) {

                Message message = nowPlayingHandler.obtainMessage();
                nowPlayingHandler.sendMessage(message);

                try {
                    // An interrupt is only logged and the loop goes on; only terminate ends it.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger.error("com.audio", "Activity - Thread Interrupted" + e);
                }
            }

        }

    }

    /**
     * Checks the subscription in the background and records any error code from
     * GooglePlayMusicException. Afterwards, a timeout shows the network error. A library that is
     * not ready ends the host activity with result 673. Otherwise an active subscription with an
     * album starts a track load.
     */
    private class ConnectTask extends AsyncTask<Void, Boolean, Boolean> {

        GooglePlayErrorCode errorEnum;

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // This local shadows the fragment's active field; it is false unless isSubscribed
            // returns true.
            boolean active = false;
            try {
                active = musicManager.isSubscribed();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();

                // errorEnum stays null when no exception occurs.
                errorEnum = e.getErrorEnum();
            }
            return active;
        }

        @Override
        protected void onCancelled() {
            sendDismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
            // Marks the session active before the background check; onResume reads this flag to
            // decide whether to reload.
            SessionState.getInstance().setActive(true);
        }

        @Override
        protected void onPostExecute(Boolean active) {
            sendDismissProgress();
            super.onPostExecute(active);

            if (errorEnum == GooglePlayErrorCode.CONNECTION_TIMEOUT) {

                showNetworkError();

            } else {
                if (!musicManager.isLibraryReady()) {
                    getActivity().setResult(673);
                    getActivity().finish();
                } else {
                    if (active) {
                        if (album != null) {
                            trackListTask = new TrackListLoadTask();
                            trackListTask.execute();
                        }
                    }
                }
            }
        }

    }
}
