/*
 * Lists the Google Play tracks held in the hosting search activity's searchTracks, with album art,
 * an artist subtitle, a now-playing indicator and a popup menu on each row. Tapping a row opens
 * the now playing screen when that track is already the zone's current Google Play track and is
 * playing or paused; otherwise PlayTrackTask creates a playback session in the background. While
 * the fragment is resumed, IconUpdateThread posts a message every 5 seconds to
 * TrackAdapterRefreshHandler, which redraws the list unless a track menu is open. The spinner is
 * shown directly but always hidden through ProgressDialogHandler, and playback check errors reach
 * the user as toasts through PlaybackErrorHandler; all three handlers hold the fragment only
 * weakly.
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

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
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

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayMusicSongsListFragment extends ListFragment {
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicSongsListFragment - ";
    /**
     * Filled in onCreateView or onActivityCreated if still null, and read by the adapter, row taps
     * and PlayTrackTask for the current track and playback sessions.
     */
    GooglePlayMusicManager googlePlayManager;
    /**
     * Loaded from the manager in initTrackList and used only by findArtistForTrack to match a
     * track's artist name.
     */
    private List<GooglePlayArtist> artists;
    /**
     * The list shown on screen, and the list passed with the tapped track to
     * createPlaybackSession; it stays null when the host activity is not a
     * GooglePlayMusicSearchFragmentActivity.
     */
    private List<GooglePlayTrack> tracks;
    private List<GooglePlayAlbum> albums;
    private AppSession session;
    private PlayerManager playerController;
    private PlayFiController deviceController;
    private TextView emptyText;
    private ProgressDialog progressDialog;
    /**
     * Stays null until initTrackList finds at least one track, so every refresh path checks it
     * first.
     */
    TrackListAdapter trackAdapter;
    private PlaylistDialogs trackActions;
    /**
     * A non-null value means a popup is treated as open, and periodic redraws are skipped while it
     * is set.
     */
    PopupMenu trackMenu;
    /**
     * Null whenever no update thread is running; each pause, stop or destroy terminates the thread
     * and clears this field, so onResume or onCreateView can start a new one.
     */
    private IconUpdateThread iconThread;
    private TrackAdapterRefreshHandler refreshHandler;
    private ProgressDialogHandler progressHandler = new ProgressDialogHandler(this);
    private PlaybackErrorHandler errorHandler = new PlaybackErrorHandler(this);
    /**
     * Holds only the latest task, which is the one onDestroy cancels.
     */
    private PlayTrackTask playTask;

    /**
     * Turns a FileCheckError message into a toast on the fragment. The weak reference lets a
     * queued message arrive after the fragment has been collected, in which case it is dropped.
     */
    static class PlaybackErrorHandler extends Handler {
        private final WeakReference<GooglePlayMusicSongsListFragment> activityRef;

        PlaybackErrorHandler(GooglePlayMusicSongsListFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicSongsListFragment track = activityRef.get();
            if (track != null) {
                track.showPlaybackError(msg);
            }
        }
    }

    /**
     * msg.obj must hold a non-null FileCheckError, because a switch on a null enum throws
     * NullPointerException. Any value that is not listed keeps the Server_Temporarily_Unavailable
     * default; for example, SAMPLE_RATE_NOT_SUPPORTED becomes File_Format_Error_Sample_Rate.
     */
    private void showPlaybackError(Message msg) {
        FileCheckError error = (FileCheckError) msg.obj;
        int error_text = R.string.Server_Temporarily_Unavailable;
        switch (error) {
            case INVALID_METADATA:
                error_text = R.string.No_Device_Id_Message;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                error_text = R.string.File_Format_Error_Unsupported;
                break;
            case UNKNOWN_FILE_FORMAT:
                error_text = R.string.File_Format_Error_Unknown;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                error_text = R.string.File_Format_Error_Channels;
                break;
            // FILE_SIZE_TOO_SMALL falls through, so it shares the too-short text with
            // AUDIO_DURATION_TOO_SHORT.
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                error_text = R.string.File_Format_Error_Too_Short;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                error_text = R.string.File_Format_Error_Bit_Depth;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                error_text = R.string.File_Format_Error_Sample_Rate;
                break;
        }

        // hide spinner
        hideProgress();

        // show error
        Toast.makeText(getActivity(), error_text, Toast.LENGTH_LONG).show();
    }

    // Background thread that periodically asks the list to refresh its now playing indicator
    private class IconUpdateThread extends Thread {
        /**
         * Volatile so that terminate(), called on the UI thread, is seen by the loop; 1 keeps the
         * loop running.
         */
        volatile int running = 1;

        /**
         * Clears the flag without interrupting the thread, so the thread lives until its current
         * sleep of up to 5 seconds ends, then exits without posting again.
         */
        public void terminate() {
            Logger.debug("com.solrovia.playfi", "GooglePlayMusicSongsListFragment - NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        @Override
        public void run() {
            Logger.debug("com.solrovia.playfi", "GooglePlayMusicSongsListFragment - NowPlayingIconUpdateThread - RUN()");
            while (running == 1) {
                // Posts before sleeping, so the first redraw happens as soon as the thread starts.
                // refreshHandler is set in onCreateView before any thread is started.
                Message message = refreshHandler.obtainMessage();
                refreshHandler.sendMessage(message);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    // An interrupt is only logged and the loop goes on; only the running flag
                    // stops the thread.
                    Logger.error("com.playfi", "Activity - Thread Interrupted" + ex);
                }
            }
        }
    }

    /**
     * Created in onCreateView on the UI thread, so the background thread's messages are handled
     * there and notifyDataSetChanged runs on the UI thread.
     */
    static class TrackAdapterRefreshHandler extends Handler {
        private final WeakReference<GooglePlayMusicSongsListFragment> activityRef;

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicSongsListFragment track = activityRef.get();
            if (track != null) {
                track.refreshTrackAdapter(msg);
            }
        }

        private TrackAdapterRefreshHandler(GooglePlayMusicSongsListFragment track) {
            activityRef = new WeakReference<>(track);
        }
    }

    /**
     * Redraws only when an adapter exists and no track menu is open, so periodic refreshes pause
     * while a popup is showing.
     */
    private void refreshTrackAdapter(Message msg) {
        if (trackAdapter != null && !trackAdapter.hasMenuOpen()) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the dialog lazily. Because dismissProgressDialog nulls the field, a new dialog is
     * built for each show that follows a hide.
     */
    final void showProgress() {
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    /**
     * Dismissal happens when the message is handled, not during this call, so a dialog shown
     * before then is dismissed too.
     */
    final void hideProgress() {
        progressHandler.sendEmptyMessage(0);
    }

    // starts playback of the selected track in the background
    private class PlayTrackTask extends AsyncTask<GooglePlayTrack, Void, FileCheckError> {
        /**
         * Set only when createPlaybackSession throws; doInBackground then returns null, and
         * onPostExecute reports this exception instead of the result.
         */
        Exception error;

        @Override
        protected FileCheckError doInBackground(GooglePlayTrack... params) {
            try {
                // params[0] is the tapped track; the whole track list and the current zone go with
                // it.
                return googlePlayManager.createPlaybackSession(params[0], tracks, session.getCurrentZone());
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // onDestroy cancels with cancel(false), and AsyncTask then calls this instead of
            // onPostExecute, so the spinner has to be hidden here.
            super.onCancelled();
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner is up while the session
            // is being created.
            showProgress();
        }

        @Override
        protected void onPostExecute(FileCheckError result) {
            super.onPostExecute(result);

            // If starting playback failed, show an error
            if (error != null) {
                // Concatenating "" turns a null exception message into the text "null" rather than
                // passing null to the toast.
                Toast.makeText(getActivity(), error.getMessage() + "", Toast.LENGTH_SHORT).show();
                hideProgress();
                return;
            }

            // if no error, open now playing screen
            if (result == FileCheckError.NO_ERROR) {
                // openNowPlaying also posts the spinner dismissal before it starts the activity.
                openNowPlaying();
            } else { // show error message
                // Any other result goes through errorHandler, whose showPlaybackError hides the
                // spinner and picks the toast text.
                Message message = errorHandler.obtainMessage();
                message.obj = result;
                errorHandler.sendMessage(message);
            }
        }
    }

    /**
     * Linear scan that returns the first album whose title equals the track's album name exactly,
     * case included. It returns null for a null track, a null or empty album list, or no match; if
     * two albums share a title, the earlier one wins.
     */
    GooglePlayAlbum findAlbumForTrack(GooglePlayTrack track) {
        int i;
        if ((albums != null) && albums.size() > 0) {
            for (i = 0; i < albums.size(); i++) {
                GooglePlayAlbum album = albums.get(i);
                if ((album != null) && (track != null)) {
                    Logger.debug(logTag, logPrefix + "======= getAlbumNameForCurrentTrack() =======:" + track.getAlbumNameForCurrentTrack());
                    Logger.debug(logTag, logPrefix + "======= album.getAlbumTitle() ==============:" + album.getAlbumTitle());
                    if ((track.getAlbumNameForCurrentTrack() != null) && (album.getAlbumTitle() != null)) {
                        if (track.getAlbumNameForCurrentTrack().equals(album.getAlbumTitle())) {
                            Logger.debug(logTag, logPrefix + "======= Got Album for selected Track ======:");
                            return album;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passes the album as the serializable extra "albumobject" and starts the album screen with
     * request code 0.
     */
    void openAlbumScreen(GooglePlayAlbum album) {
        Intent intent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("albumobject", album);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Same matching as findAlbumForTrack, but on artist name: the first exact, case-sensitive
     * match wins, and the method returns null otherwise.
     */
    GooglePlayArtist findArtistForTrack(GooglePlayTrack track) {
        int i;
        if ((artists != null) && artists.size() > 0) {
            for (i = 0; i < artists.size(); i++) {
                GooglePlayArtist artist = artists.get(i);
                if ((artist != null) && (track != null)) {
                    Logger.debug(logTag, logPrefix + "======= getArtistNameForCurrentTrack() =======:" + track.getArtistNameForCurrentTrack());
                    Logger.debug(logTag, logPrefix + "======= artist.getArtistName() ===============:" + artist.getArtistName());
                    if ((track.getArtistNameForCurrentTrack() != null) && (artist.getArtistName() != null)) {
                        if (track.getArtistNameForCurrentTrack().equals(artist.getArtistName())) {
                            Logger.debug(logTag, logPrefix + "======= Got Artist for selected Track ======:");
                            return artist;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passes the artist as the serializable extra "artistobject" and starts the artist screen with
     * request code 0.
     */
    void openArtistScreen(GooglePlayArtist artist) {
        Intent intent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("artistobject", artist);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    // inner class / adapter for search track list view
    class TrackListAdapter extends ArrayAdapter<GooglePlayTrack> {
        /**
         * Exposes the outer fragment so row listeners such as TrackMenuClickListener2 can call
         * showTrackMenu.
         */
        final GooglePlayMusicSongsListFragment fragment = GooglePlayMusicSongsListFragment.this;
        private Context context;
        /**
         * The same list given to the ArrayAdapter superclass; getCount, getItem and getView read
         * it through this field.
         */
        private List<GooglePlayTrack> tracks;
        private LayoutInflater inflater;
        /**
         * While true, rows without a cached thumbnail show the placeholder and start no fetch.
         */
        private boolean iconLoadingPaused;
        private GooglePlayMusicThumbFetcher iconLoader;

        // holds reference to the various views of a row in the list
        protected class TrackViewHolder {
            public ImageView albumArt;
            public TextView titleText;
            public TextView subtitleText;
            PlaybackIndicatorHolder nowPlayingIndicator;
            public ImageView menuButton;
        }

        /**
         * Also fills the outer playerController. It calls getActivity(), so it needs the fragment
         * to be attached.
         */
        TrackListAdapter(Context ctx, List<GooglePlayTrack> tracks) {
            super(ctx, R.layout.generic_list_item_art_text_subtext_playicon_menu, tracks);
            this.context = ctx;
            this.tracks = tracks;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            iconLoadingPaused = false;
            playerController = PlayerManager.getInstance();
            iconLoader = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());
        }

        /**
         * Pausing does not redraw; resuming redraws, so that rows still showing the placeholder
         * start their fetches.
         */
        public void setIconLoadingPaused(boolean iconLoadingPaused) {
            this.iconLoadingPaused = iconLoadingPaused;
            if (!this.iconLoadingPaused) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return tracks.size();
        }

        @Override
        public GooglePlayTrack getItem(int position) {
            return tracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions themselves.
            return position;
        }

        /**
         * True from showTrackMenu until trackMenu is set back to null.
         */
        public boolean hasMenuOpen() {
            return trackMenu != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrackViewHolder holder;
            View view;

            // A new row caches its view lookups in a TrackViewHolder tag, and a recycled row
            // reuses them instead of searching the layout again.
            if (convertView == null) {
                holder = new TrackViewHolder();
                view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_menu, parent, false);
                holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                holder.titleText = (TextView) view.findViewById(R.id.text1);
                holder.subtitleText = (TextView) view.findViewById(butterknife.R.id.text2);
                holder.nowPlayingIndicator = new PlaybackIndicatorHolder(view);
                holder.menuButton = (ImageView) view.findViewById(R.id.context_menu);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (TrackViewHolder) view.getTag();
            }

            GooglePlayTrack track = tracks.get(position);
            holder.titleText.setText(track.getTrackName());
            // StringUtils.isEmpty treats null and "" alike. Both clear the subtitle, so a recycled
            // row does not keep the previous track's artist.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(track.getArtistNameForCurrentTrack())) {
                holder.subtitleText.setText(track.getArtistNameForCurrentTrack());
            } else {
                holder.subtitleText.setText("");
            }
            // With no cached art, the row shows the placeholder and, unless loading is paused,
            // starts a fetch whose TrackAdapterListener redraws the list so this check runs again.
            final Drawable draw = iconLoader.getCachedThumbnail(track);
            if (draw == null) {
                holder.albumArt.setImageResource(R.drawable.google_music_album_small);
                if (!iconLoadingPaused) {
                    iconLoader.fetchThumbnail(track, new TrackAdapterListener(this));
                }
            } else {
                holder.albumArt.setImageDrawable(draw);
            }

            // show / hide current playing indicator
            if (googlePlayManager.getCurrentTrack() != null &&
                    googlePlayManager.getCurrentTrack().getTrackID() != null &&
                    googlePlayManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID()) &&
                    PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA &&
                    (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone()) ||
                            PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()))) {
                // show playing indicator
                holder.nowPlayingIndicator.setIndicatorVisibility(View.VISIBLE);
                // Shown only when the zone's current Google Play track has this track's id,
                // compared ignoring case, and the zone is repeating or seekable. The same test
                // decides a tap in onListItemClick().
                holder.nowPlayingIndicator.startAnimations();
            } else {
                // hide playing indicator
                holder.nowPlayingIndicator.setIndicatorVisibility(View.GONE);
                // Reached when the zone's current Google Play track id differs from this row's
                // (ignoring case), the source is not Google Play media, or the zone is neither
                // playing nor paused. Stopping the animations matters because a recycled row may
                // last have shown the playing track.
                holder.nowPlayingIndicator.stopAnimations();
            }

            // set up menu click
            holder.menuButton.setOnClickListener(new TrackMenuClickListener2(this, track));

            // A new listener is set on each bind, so a recycled row's menu button always targets
            // the track it now shows.
            return view;
        }
    }

    @Override
    public void
    onListItemClick(ListView list, View view, int position, long id) {
        // Reads tracks by list position, so positions and the tracks list must line up one to one.
        final GooglePlayTrack track = tracks.get(position);

        boolean isTrackPlaying = false;
        // The same test the adapter uses for the indicator. For example, tapping the track that is
        // paused on the Google Play source opens now playing instead of starting it over.
        if ((playerController.isPlaying(session.getCurrentZone()) ||
                playerController.isPaused(session.getCurrentZone())) &&
                playerController.getSourceKind(session.getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA &&
                googlePlayManager.getCurrentTrack() != null &&
                googlePlayManager.getCurrentTrack().getTrackID() != null &&
                googlePlayManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())) {
            isTrackPlaying = true;
        }

        if (isTrackPlaying) {
            openNowPlaying();
        } else {
            // Each tap that needs playback starts a new task.
            playTask = new PlayTrackTask();
            playTask.execute(track);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // Controllers are filled here and in onCreateView(), whichever runs first. session is always re-read.
        getListView().setFastScrollEnabled(false);
        // set up controllers
        if (deviceController == null) {
            // This block matches the one in onCreateView; the null checks keep whichever instances
            // were set first.
            deviceController = PlayFiController.getInstance();
        }
        if (playerController == null) {
            playerController = PlayerManager.getInstance();
        }
        if (googlePlayManager == null) {
            googlePlayManager = GooglePlayMusicManager.getInstance();
        }
        session = AppSession.getInstance();

        // Needs the inflated view, since it finds the empty text through getView().
        initTrackList();
    }

    /**
     * Hides the spinner through the handler before starting the now playing screen with request
     * code 0.
     */
    private void openNowPlaying() {
        progressHandler.sendEmptyMessage(0);
        startActivityForResult(new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class), 0);
    }

    /**
     * A dialog that exists but is not showing is kept. Otherwise the field is cleared even when
     * one of the calls throws IllegalArgumentException, so the next showProgress builds a new
     * dialog.
     */
    private void dismissProgressDialog(Message msg) {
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
     * Created when the fragment object is constructed, since it is a field initializer; it only
     * forwards to dismissProgressDialog.
     */
    static class ProgressDialogHandler extends Handler {
        private final WeakReference<GooglePlayMusicSongsListFragment> activityRef;

        ProgressDialogHandler(GooglePlayMusicSongsListFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicSongsListFragment fragment = activityRef.get();
            if (fragment != null) {
                fragment.dismissProgressDialog(msg);
            }
        }
    }

    /**
     * arg0 is the anchor view. Item clicks go to TrackMenuItemListener with the chosen track, and
     * dismissal goes to TrackListPopupDismissListener.
     */
    void showTrackMenu(View arg0, GooglePlayTrack track) {
        PopupMenu menu = new PopupMenu(getActivity(), arg0);
        menu.getMenuInflater().inflate(R.menu.google_play_music_track_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new TrackMenuItemListener(this, track));
        menu.setOnDismissListener(new TrackListPopupDismissListener(this));
        // Assigned before show(), so hasMenuOpen() is already true for any refresh that arrives next.
        trackMenu = menu;
        trackMenu.show();
    }

    void showTrackActions(GooglePlayTrack selectedTrack) {
        // The dialogs object is kept so onDestroy can call cancelAll on it.
        trackActions = new PlaylistDialogs(getActivity(), selectedTrack, new TrackListLoadCallback(this), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onCreateView()");
        // set up controllers
        if (deviceController == null) {
            deviceController = PlayFiController.getInstance();
        }
        if (playerController == null) {
            playerController = PlayerManager.getInstance();
        }
        if (googlePlayManager == null) {
            googlePlayManager = GooglePlayMusicManager.getInstance();
        }
        session = AppSession.getInstance();

        View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // Must be assigned before the thread starts, because run() reads refreshHandler on every
        // pass; a running thread picks up any replacement on its next pass.
        refreshHandler = new TrackAdapterRefreshHandler(this);
        // start now playing icon update thread
        if (iconThread == null) {
            iconThread = new IconUpdateThread();
            iconThread.start();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return, so the indicator reflects playback changes made while the fragment
        // was away.
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
        // start now playing icon update thread
        if (iconThread == null) {
            iconThread = new IconUpdateThread();
            iconThread.start();
        }
    }

    @Override
    public void onPause() {
        // Stops the periodic refresh before pausing. The same block in onStop and onDestroy does
        // nothing once the field is null.
        if (iconThread != null) {
            Logger.info("com.solrovia.playfi", "onPause() - terminating mIconUpdateThread");
            iconThread.terminate();
            iconThread = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.debug(logTag, logPrefix + "onStop()");
        super.onStop();
        if (iconThread != null) {
            Logger.info("com.solrovia.playfi", "onStop() - terminating mIconUpdateThread");
            iconThread.terminate();
            iconThread = null;
        }
    }

    @Override
    public void onDestroy() {
        if (iconThread != null) {
            Logger.info("com.solrovia.playfi", "onDestroy() - terminating mIconUpdateThread");
            iconThread.terminate();
            iconThread = null;
        }
        if (trackActions != null) {
            trackActions.cancelAll();
        }
        if (playTask != null) {
            // cancel(false) does not interrupt a running createPlaybackSession; the task's
            // onCancelled then hides the spinner.
            playTask.cancel(false);
            playTask = null;
        }

        if (trackMenu != null) {
            // Dismisses any open popup and clears trackMenu, so hasMenuOpen becomes false.
            trackMenu.dismiss();
            trackMenu = null;
        }
        super.onDestroy();
    }

    private void initTrackList() {
        // getView() must already return the inflated layout, which is why this runs from
        // onActivityCreated.
        emptyText = (TextView) getView().findViewById(android.R.id.empty);
        // Resets the open-menu flag, so periodic redraws are allowed again.
        trackMenu = null;
        artists = googlePlayManager.getArtists();
        albums = googlePlayManager.getAlbums();
        try {
            // Any exception, such as a ClassCastException from a different host activity, is
            // swallowed and leaves tracks unchanged.
            tracks = ((GooglePlayMusicSearchFragmentActivity) getActivity()).searchTracks;
        } catch (Exception e) {
        }

        // A null or empty list only shows No_Songs_Found; no adapter or scroll listener is
        // installed.
        if (tracks == null || tracks.size() == 0) {
            emptyText.setText(R.string.No_Songs_Found);
        } else {
            setupTrackAdapter();
            getListView().setOnScrollListener(new TrackListScrollForwarder(this));
        }
    }

    private void createProgressDialog() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        // Not cancelable, so the back key does not close the spinner; keys go to
        // TrackListKeyListener.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new TrackListKeyListener(this));
    }

    private void setupTrackAdapter() {
        trackAdapter = new TrackListAdapter(getActivity(), tracks);
        setListAdapter(trackAdapter);
    }
}
