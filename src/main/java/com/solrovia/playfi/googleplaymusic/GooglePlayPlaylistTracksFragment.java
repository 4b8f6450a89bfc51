/*
 * Shows the tracks of one Google Play Music playlist, passed in the fragment arguments, under a
 * header with its name, art, song count and a playlist menu. Loading tracks toggles an inline
 * progress container. Playback, queueing, removal and subscription refresh each run in an
 * AsyncTask that shows a shared progress dialog and later clears it by posting to a handler. A
 * background thread posts a message every five seconds so the rows redraw their now-playing
 * indicators, and the lifecycle callbacks stop and restart that thread. Tapping a row either opens
 * the now-playing screen, when that track is already playing or paused in the current zone, or
 * starts a new playback session from it.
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
import android.widget.LinearLayout;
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
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicThumbFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorHolder;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Fragment to display list of Google Play Playlist Tracks
 */
public class GooglePlayPlaylistTracksFragment extends ListFragment {

    /**
     * Tag and prefix passed to Logger by most log calls in this fragment.
     */
    private final String logTag = "com.solrovia.playfi", logPrefix = "GooglePlayPlaylistTracksListFragment - ";
    /**
     * Dialog helpers for menu actions; cancelTasks calls cancelAll on each of the two when it is
     * set.
     */
    protected PlaylistDialogs menuTask;
    public PlaylistDialogs contextMenuTask;
    GooglePlayPlaylist playlist;
    /**
     * The fragment-level track list is replaced only by a non-empty load or removal result. The
     * row click handler and PlayTrackTask read it, so it stays null until the first non-empty load
     * finishes.
     */
    List<GooglePlayTrack> tracks;
    /**
     * Whole-library artist and album lists, written by LoadTracksTask on its background thread and
     * searched by getArtistForTrack and getAlbumForTrack.
     */
    private List<GooglePlayArtist> artists;
    private List<GooglePlayAlbum> albums;
    private TrackListAdapter adapter;
    private LoadTracksTask loadTracksTask;
    PlayTrackTask playTrackTask;
    private RefreshPlaylistTask refreshTask;
    /**
     * Receives the periodic messages from IconUpdateThread; it is created in onCreateView before
     * that thread is started.
     */
    private AdapterRefreshHandler adapterRefreshHandler;
    /**
     * True while the current track list counts as loaded. It is set before the first load in
     * onActivityCreated, cleared in onPause and onStop, and checked in onResume to decide whether
     * to reload.
     */
    private boolean tracksLoaded;

    /**
     * The popup currently open, if any. While it is non-null the periodic refresh skips redrawing
     * the list, and cancelTasks dismisses it.
     */
    PopupMenu popupMenu;

    ImageView albumArt;
    private TextView titleText, subtitleText, countText, emptyText;

    private LinearLayout progressContainer;

    private ProgressDialog progressDialog;
    /**
     * Any message to this handler dismisses the progress dialog and its contents are ignored. It
     * is created with the fragment, so it runs on the looper of the thread that constructed the
     * fragment.
     */
    private DialogHandler uiHandler = new DialogHandler(this);
    private ImageView contextMenuButton;
    private IconUpdateThread iconUpdateThread;
    /**
     * Receives a FileCheckError in msg.obj from PlayTrackTask and turns it into a toast.
     */
    private PlaybackErrorHandler playbackErrorHandler = new PlaybackErrorHandler(this);

    private PlayFiController controller;
    private PlayerManager playerManager;
    GooglePlayMusicManager googlePlayService;
    private AppSession playerSourceManager;
    GooglePlayMusicThumbFetcher playlistLoader;
    AddPlaylistToQueueTask addToQueueTask;
    RemoveItemTask removeItemTask;

    /**
     * The handlers are static and hold only a weak reference, so queued messages do not keep the
     * fragment alive. Each handler drops its message once the fragment has been collected.
     */
    static class AdapterRefreshHandler extends Handler {
        private final WeakReference<GooglePlayPlaylistTracksFragment> fragment;
        private AdapterRefreshHandler(GooglePlayPlaylistTracksFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            GooglePlayPlaylistTracksFragment fragment = this.fragment.get();
            if (fragment != null) {
                fragment.notifyAdapterChanged(msg);
            }
        }
    }

    /**
     * Routes playback check failures to handlePlaybackError on this handler's looper.
     */
    static class PlaybackErrorHandler extends Handler {

        private final WeakReference<GooglePlayPlaylistTracksFragment> fragment;

        PlaybackErrorHandler(GooglePlayPlaylistTracksFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayPlaylistTracksFragment fragment = this.fragment.get();
            if (fragment != null) {
                fragment.handlePlaybackError(msg);
            }
        }
    }

    /**
     * Used by dismissLoading, openNowPlaying and handlePlaybackError, so dismissal always happens
     * on the handler's looper, whatever thread sends the message.
     */
    static class DialogHandler extends Handler {

        private final WeakReference<GooglePlayPlaylistTracksFragment> fragment;

        DialogHandler(GooglePlayPlaylistTracksFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayPlaylistTracksFragment fragment = this.fragment.get();
            if (fragment != null) {
                fragment.dismissProgressDialog(msg);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onCreateView()");
        // Singletons are fetched only when still null. The session and the thumbnail fetcher are
        // replaced on every view creation.
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }
        if (playerManager == null) {
            playerManager = PlayerManager.getInstance();
        }
        if (googlePlayService == null) {
            googlePlayService = GooglePlayMusicManager.getInstance();
        }
        playerSourceManager = AppSession.getInstance();
        playlistLoader = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());
        // The super call's view is discarded. The returned layout must contain a ListView with id
        // android.R.id.list, which ListFragment needs for a custom layout, and setUpHeaderView
        // later looks up android.R.id.empty, fragmentContainerLayout and progressContainer in it.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.generic_fragment_list_with_container_progressbar_and_empty_text, container, false);
        // Assigned before the icon thread starts, since the thread's first act is to post to this
        // handler.
        adapterRefreshHandler = new AdapterRefreshHandler(this);
        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }
        if (playerManager == null) {
            playerManager = PlayerManager.getInstance();
        }
        // The header must be built before loading, because it reads the playlist from the
        // arguments and sets up the views that LoadTracksTask writes to: countText, emptyText and
        // progressContainer.
        setUpHeaderView();
        // Marked loaded before the load starts, so the onResume that follows this callback does
        // not launch a second LoadTracksTask.
        tracksLoaded = true;
        loadTracksTask = new LoadTracksTask();
        loadTracksTask.execute();
    }

    private void setUpHeaderView() {
        // With attachToRoot true, inflate returns the container rather than the inflated item, so
        // the lookups below search the whole container.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.generic_list_item_art_text_subtext_subtext_playicon_menu, (ViewGroup) getView().findViewById(R.id.fragmentContainerLayout), true);

        albumArt = (ImageView) headerView.findViewById(R.id.album_art);
        titleText = (TextView) headerView.findViewById(R.id.text1);
        subtitleText = (TextView) headerView.findViewById(butterknife.R.id.text2);
        countText = (TextView) headerView.findViewById(R.id.text3);
        // The header never shows a playing indicator; only track rows use it.
        PlaybackIndicatorHolder menuHelper = new PlaybackIndicatorHolder(headerView);
        menuHelper.setIndicatorVisibility(View.GONE);
        contextMenuButton = (ImageView) headerView.findViewById(R.id.context_menu);
        emptyText = (TextView) getView().findViewById(android.R.id.empty);
        progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);

        contextMenuButton.setOnClickListener(new PlaylistContextMenuListener(this));

        // The playlist must arrive as a Serializable under GoogleplayPlaylistObj. Without
        // arguments the hosting activity is finished.
        if (getArguments() != null) {
            playlist = (GooglePlayPlaylist) getArguments().getSerializable("GoogleplayPlaylistObj");
            titleText.setText(playlist.getPlaylistName());
            subtitleText.setText(getActivity().getResources().getString(R.string.My_Playlist));
        } else {
            getActivity().finish();
        }

        // Art is fetched asynchronously and delivered to a PlaylistArtCallback that holds this
        // fragment.
        playlistLoader.fetchThumbnail(playlist, new PlaylistArtCallback(this));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position maps straight into tracks because the header is inflated into a separate
        // container, not added as a list header row.
        GooglePlayTrack track = tracks.get(position);
        // The tapped track opens now playing instead of restarting when it is the current Google
        // Play track and the current zone is playing or paused; IDs are compared ignoring case.
        // For example, current ID abc1 and tapped ID ABC1 in a paused zone opens now playing, but
        // if the zone's source kind is not GOOGLE_PLAY_MEDIA the track is played afresh.
        if ((playerManager.isPlaying(playerSourceManager.getCurrentZone())
                || playerManager.isPaused((playerSourceManager.getCurrentZone())))
                && playerManager.getSourceKind(playerSourceManager.getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA
                && googlePlayService.getCurrentTrack() != null
                && googlePlayService.getCurrentTrack().getTrackID() != null
                && googlePlayService.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())) {
            openNowPlaying();
        } else {
            playTrackTask = new PlayTrackTask();
            playTrackTask.execute(track);
        }
    }

    private void openNowPlaying() {
        // Dismisses any progress dialog left by PlayTrackTask, then starts the now-playing
        // activity with request code 0.
        uiHandler.sendEmptyMessage(0);
        Intent intent = new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class);
        startActivityForResult(intent, 0);
    }

    protected void startActionTask(Object item) {
        // The dialog helper gets the item and this playlist; its callbacks go to a
        // PlaylistCallbackListener holding this fragment.
        menuTask = new PlaylistDialogs(getActivity(), item, playlist,
                new PlaylistCallbackListener(this), null);
    }

    @Override
    public void onStop() {
        Logger.debug(logTag, logPrefix + "onStop()");
        super.onStop();
        // Cleared so the next onResume reloads the tracks if the session is active.
        tracksLoaded = false;
        if (iconUpdateThread != null) {
            Logger.info(logTag, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }
    }

    @Override
    public void onPause() {
        // Stops the icon thread while the fragment is paused; onResume starts a new one because
        // the field is nulled.
        if (iconUpdateThread != null) {
            Logger.info(logTag, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }
        tracksLoaded = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows at once so the playback indicators catch up on any change while paused,
        // before the first timer tick.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        // Reloads only when the session is active and a pause or stop has cleared tracksLoaded. A
        // running load is cancelled first, so only the new one reaches onPostExecute.
        if (SessionState.getInstance().isActive() && !tracksLoaded) {
            if (loadTracksTask != null) {
                loadTracksTask.cancel(true);
            }
            loadTracksTask = new LoadTracksTask();
            loadTracksTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the tasks before the thread stops; a cancelled AsyncTask runs onCancelled
        // instead of onPostExecute.
        cancelTasks();
        if (iconUpdateThread != null) {
            Logger.info(logTag, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }
        super.onDestroy();
    }

    private void cancelTasks() {
        // cancel(true) also interrupts a running doInBackground. The tasks that override
        // onCancelled dismiss the progress dialog there.
        if (playTrackTask != null) {
            playTrackTask.cancel(true);
        }
        if (loadTracksTask != null) {
            loadTracksTask.cancel(true);
        }
        if (contextMenuTask != null) {
            contextMenuTask.cancelAll();
        }
        if (menuTask != null) {
            menuTask.cancelAll();
        }
        if (addToQueueTask != null) {
            addToQueueTask.cancel(true);
        }
        if (removeItemTask != null) {
            removeItemTask.cancel(true);
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        // The popup is dismissed and cleared so isMenuShowing reports false afterwards.
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    public void showConnectionError() {
        // Shows a network failure alert with only an OK button; clicks go to a
        // PlaylistDialogClickListener holding this fragment.
        AlertDialogHelper dialogHelper = new AlertDialogHelper();
        PlaylistDialogClickListener keyListener = new PlaylistDialogClickListener(this);
        dialogHelper.show(getActivity(),
                getString(R.string.Network_Connection_Failure),
                getString(R.string.Please_Try_Again_Later),
                getString(R.string.OK), null, keyListener, false
        );
    }

    public void startRefreshTask() {
        // Re-checks the subscription and, on success, reloads the tracks; see RefreshPlaylistTask.
        refreshTask = new RefreshPlaylistTask();
        refreshTask.execute();
    }

    /**
     * The adapter keeps its own list reference, which getCount, getItem and getView use and
     * setTracks swaps; the list given to the ArrayAdapter super constructor is not changed by
     * setTracks.
     */
    class TrackListAdapter extends ArrayAdapter<GooglePlayTrack> {
        // The fragment this adapter belongs to; row listeners reach it through this field.
        final GooglePlayPlaylistTracksFragment outer = GooglePlayPlaylistTracksFragment.this;
        private Context context;
        private LayoutInflater inflater;
        private List<GooglePlayTrack> tracks;
        private boolean hasSelection;

        TrackListAdapter(Context context, List<GooglePlayTrack> items) {
            super(context, R.layout.generic_list_item_text_subtext_playicon_menu, items);
            this.context = context;
            this.tracks = items;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.hasSelection = false;
            // Also refreshes the fragment's playerManager field with the singleton.
            playerManager = PlayerManager.getInstance();
        }

        public void setTracks(List<GooglePlayTrack> tracks) {
            this.tracks = tracks;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.tracks.size();
        }

        @Override
        public GooglePlayTrack getItem(int position) {

            return this.tracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id names a row only until the list changes.
            return position;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            TrackViewHolder holder;
            // Row views are recycled: the holder built on first inflation is stored as the view
            // tag and reused on later binds.
            if (itemView == null) {
                holder = new TrackViewHolder();
                itemView = this.inflater.inflate(R.layout.generic_list_item_text_subtext_playicon_menu, parent, false);
                holder.titleView = (TextView) itemView.findViewById(R.id.text1);
                holder.subtitleView = (TextView) itemView.findViewById(butterknife.R.id.text2);
                holder.menuHelper = new PlaybackIndicatorHolder(itemView);
                holder.menuButton = (ImageView) itemView.findViewById(R.id.context_menu);
                itemView.setTag(holder);
            } else {
                holder = (TrackViewHolder) itemView.getTag();
            }

            GooglePlayTrack track = this.tracks.get(position);
            holder.titleView.setText(track.getTrackName());
            // The subtitle is written only for a non-empty artist name; otherwise a reused row
            // keeps the text it last held.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(track.getArtistNameForCurrentTrack())) {
                holder.subtitleView.setText(track.getArtistNameForCurrentTrack());
            }

            // Same now-playing test as onListItemClick: the track ID matches ignoring case, Google
            // Play is the zone's source, and the zone is playing or paused.
            final boolean now_playing = (googlePlayService.getCurrentTrack() != null &&
                    googlePlayService.getCurrentTrack().getTrackID() != null &&
                    googlePlayService.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())
                    && PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA
                    && (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone())
                    || (PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone())))) ? true : false;

            // Indicator animations start or stop on every bind, including each five-second refresh
            // from IconUpdateThread.
            if (now_playing) {
                holder.menuHelper.setIndicatorVisibility(View.VISIBLE);
                holder.menuHelper.startAnimations();
            } else {
                holder.menuHelper.setIndicatorVisibility(View.GONE);
                holder.menuHelper.stopAnimations();
            }

            // A fresh listener is bound each time, so a recycled button always acts on the track
            // now in the row.
            holder.menuButton.setOnClickListener(new TrackMenuClickListener(this, track));

            return itemView;
        }

        public boolean isMenuShowing() {
            // Reads the fragment's popupMenu, so any open popup counts, whether from the header or
            // from a row.
            return (popupMenu != null) ? true : false;
        }

        protected class TrackViewHolder {
            public TextView titleView;
            public TextView subtitleView;
            PlaybackIndicatorHolder menuHelper;
            public ImageView menuButton;
        }
    }

    private void updateAdapter() {
        // The first non-empty load creates and installs the adapter; later calls only swap its
        // list and notify.
        if (adapter == null) {
            adapter = new TrackListAdapter(getActivity(), tracks);
            setListAdapter(adapter);
        } else {
            adapter.setTracks(tracks);
        }
    }

    private void showTrackList() {
        // Shows the progress container while tracks load; hideTrackCount hides it again when
        // LoadTracksTask finishes.
        progressContainer.setVisibility(View.VISIBLE);
    }

    private void hideTrackCount() {
        progressContainer.setVisibility(View.GONE);
    }

    final void dismissLoading() {
        // Posts rather than dismissing directly; see dismissProgressDialog.
        uiHandler.sendEmptyMessage(0);
    }

    final void showProgressDialog() {
        // The dialog is rebuilt after each dismissal because dismissProgressDialog nulls the
        // field.
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        // The dialog cannot be cancelled by back or an outside touch; key events go to a
        // PlaylistDialogKeyListener instead.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new PlaylistDialogKeyListener(this));
    }

    protected void showContextMenu(View v, final Object item) {
        // Playlist items get the playlist menu and track items get the track menu. Any other item
        // type gets an empty menu that is still shown.
        PopupMenu menu = new PopupMenu(getActivity(), v);
        if (item instanceof GooglePlayPlaylist) {
            menu.getMenuInflater().inflate(R.menu.google_play_music_playlist_menu, menu.getMenu());
            // With no tracks loaded, the shuffle, queue and add-to-playlist actions are removed
            // and the rest of the playlist menu stays.
            if (tracks == null || tracks.size() == 0) {
                menu.getMenu().removeItem(R.id.shuffle);
                menu.getMenu().removeItem(R.id.addToQueue);
                menu.getMenu().removeItem(R.id.addToPlaylist);
            }
        } else if (item instanceof GooglePlayTrack) {
            menu.getMenuInflater().inflate(R.menu.google_play_music_playlist_track_menu, menu.getMenu());
        }

        menu.setOnMenuItemClickListener(new GooglePlayTrackMenuClickListener(this, item));
        menu.setOnDismissListener(new GooglePlayTrackMenuDismissListener(this));
        // Stored before show so the periodic refresh is suppressed while the menu is open.
        popupMenu = menu;
        popupMenu.show();
    }

    class PlayTrackTask extends AsyncTask<GooglePlayTrack, Void, FileCheckError> {

        Exception error;

        @Override
        protected FileCheckError doInBackground(GooglePlayTrack... params) {
            try {
                // With no track argument the whole loaded list is shuffled. Otherwise playback
                // starts at the given track within the full list. Both use the current zone.
                if (params == null || params.length == 0) {
                    return googlePlayService.createShuffledSession(tracks, true, playerSourceManager.getCurrentZone());
                } else {
                    return googlePlayService.createPlaybackSession(params[0], tracks, playerSourceManager.getCurrentZone());
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissLoading();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(FileCheckError result) {
            super.onPostExecute(result);
            if (error != null) {
                // Concatenation keeps makeText from receiving null; a null exception message shows
                // as the text null.
                Toast.makeText(getActivity(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                dismissLoading();
                return;
            }
            // NO_ERROR opens now playing, which also dismisses the dialog. Any other result goes
            // through playbackErrorHandler, whose handling dismisses it too.
            if (result == FileCheckError.NO_ERROR) {
                openNowPlaying();
            } else {
                Message m = playbackErrorHandler.obtainMessage();
                m.obj = result;
                playbackErrorHandler.sendMessage(m);
            }
        }
    }

    private class LoadTracksTask extends AsyncTask<Void, Void, Void> {
        /**
         * Result of this load. It shadows the fragment field and is copied over only when
         * non-empty.
         */
        List<GooglePlayTrack> tracks;

        @Override
        protected Void doInBackground(Void... voids) {
            // The three reads run in order on the background thread; artists and albums are
            // written straight into the fragment fields.
            tracks = googlePlayService.getTracksForPlaylist(playlist);
            artists = googlePlayService.getArtists();
            albums = googlePlayService.getAlbums();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work and shows the inline progress
            // container.
            showTrackList();
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            GooglePlayPlaylistTracksFragment.this.hideTrackCount();
            // A null or empty result leaves the previous list and adapter in place and only sets
            // the empty-view text.
            if (tracks != null && !tracks.isEmpty()) {
                GooglePlayPlaylistTracksFragment.this.tracks = tracks;
                int size = GooglePlayPlaylistTracksFragment.this.tracks.size();
                // The plural string is used only above one: 1 track shows SONG and 3 show SONGS,
                // each formatted with the count.
                countText.setText(String.format(GooglePlayPlaylistTracksFragment.this.getString(size > 1 ? R.string.SONGS : R.string.SONG),
                        size));
                updateAdapter();
            } else {
                emptyText.setText(R.string.No_Results_Found);
            }
        }
    }

    /**
     * A linear scan returns the first album whose title equals the track's album name exactly,
     * with case counting. It returns null when albums are unloaded or empty, the track is null, or
     * nothing matches. For example, album name Blue matches the title Blue but not blue.
     */
    GooglePlayAlbum getAlbumForTrack(GooglePlayTrack track) {
        if (albums != null && albums.size() > 0) {
            for (int i = 0; i < albums.size(); i++) {
                GooglePlayAlbum album = albums.get(i);
                if (album != null && track != null) {
                    Logger.debug(logTag, logPrefix + "======= getAlbumNameForCurrentTrack() =======:" +
                            track.getAlbumNameForCurrentTrack());
                    Logger.debug(logTag, logPrefix + "======= album.getAlbumTitle() ==============:" +
                            album.getAlbumTitle());
                    if (track.getAlbumNameForCurrentTrack() != null && album.getAlbumTitle() != null
                            && track.getAlbumNameForCurrentTrack().equals(album.getAlbumTitle())) {
                        Logger.debug(logTag, logPrefix + "======= Got Album for selected Track ======:");
                        return album;
                    }
                }
            }
        }
        return null;
    }

    void openAlbum(GooglePlayAlbum album) {
        // The album travels as a Serializable extra under albumobject; the activity starts with
        // request code 0.
        Intent intent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("albumobject", album);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * Same matching as getAlbumForTrack, comparing the track's artist name with each artist name;
     * the first exact match wins.
     */
    GooglePlayArtist getArtistForTrack(GooglePlayTrack track) {
        if (artists != null && artists.size() > 0) {
            for (int i = 0; i < artists.size(); i++) {
                GooglePlayArtist artist = artists.get(i);
                if (artist != null && track != null) {
                    Logger.debug(logTag, logPrefix + "======= getArtistNameForCurrentTrack() =======:" +
                            track.getArtistNameForCurrentTrack());
                    Logger.debug(logTag, logPrefix + "======= artist.getArtistName() ===============:" +
                            artist.getArtistName());
                    if (track.getArtistNameForCurrentTrack() != null && artist.getArtistName() != null
                            && track.getArtistNameForCurrentTrack().equals(artist.getArtistName())) {
                        Logger.debug(logTag, logPrefix + "======= Got Artist for selected Track ======:");
                        return artist;
                    }
                }
            }
        }
        return null;
    }

    void openArtist(GooglePlayArtist ArtistObj) {
        // The artist travels as a Serializable extra under artistobject; the activity starts with
        // request code 0.
        Intent intent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("artistobject", ArtistObj);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    class AddPlaylistToQueueTask extends AsyncTask<GooglePlayPlaylist, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayPlaylist... params) {
            // Needs exactly one playlist. Tracks are fetched fresh from the service rather than
            // taken from the loaded list, and only a non-empty result is queued.
            if (params != null && 1 == params.length) {
                List<GooglePlayTrack> tracks = googlePlayService.getTracksForPlaylist(params[0]);
                if (tracks != null && !tracks.isEmpty()) {
                    googlePlayService.addAllToQueue(tracks);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            dismissLoading();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed whatever the queueing did; no outcome is reported to the
            // user.
            dismissLoading();
            super.onPostExecute(aVoid);
        }
    }

    class RemoveItemTask extends AsyncTask<Object, Void, Boolean> {

        GooglePlayErrorCode errorType;
        List<GooglePlayTrack> tracks;
        Object removedItem;

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            dismissLoading();
            // A timeout shows the connection alert and skips both the success and failure toasts.
            if (errorType == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                GooglePlayPlaylistTracksFragment.this.showConnectionError();
                return;
            }
            if (aBoolean) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Removed), Toast.LENGTH_SHORT).show();
                // A removed track refreshes the list from the re-read. Any other removed item is a
                // deleted playlist, so the screen is closed.
                if (removedItem instanceof GooglePlayTrack) {
                    // If the re-read came back null or empty, the track is dropped from the
                    // current list locally and the header switches to the empty state. For
                    // example, removing the only track gives an empty re-read, clears the count
                    // and shows No_Results_Found.
                    if (tracks != null && !tracks.isEmpty()) {
                        GooglePlayPlaylistTracksFragment.this.tracks = tracks;
                        int size = GooglePlayPlaylistTracksFragment.this.tracks.size();
                        countText.setText(String.format(GooglePlayPlaylistTracksFragment.this.getString(size > 1 ? R.string.SONGS : R.string.SONG),
                                size));
                        updateAdapter();
                    } else {
                        GooglePlayPlaylistTracksFragment.this.tracks.remove(removedItem);
                        countText.setText("");
                        emptyText.setText(R.string.No_Results_Found);
                    }
                } else {
                    getActivity().finish();
                }
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Unable_To_Remove), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onCancelled() {
            dismissLoading();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // status starts as true. A call with anything other than exactly one argument
            // therefore reports success. An exception from the remove call reports failure, with
            // errorType set alongside; a failed re-read after a removal still reports success.
            boolean status = true;
            if (params != null && 1 == params.length) {
                if (params[0] instanceof GooglePlayTrack) {
                    try {
                        removedItem = (GooglePlayTrack) params[0];
                        status = false;
                        status = googlePlayService.removePlaylistEntry((GooglePlayTrack) params[0]);
                        if (status) {
                            tracks = googlePlayService.getTracksForPlaylist(playlist);
                        }
                    } catch (GooglePlayMusicException e) {
                        e.printStackTrace();
                        errorType = e.getErrorEnum();
                    }
                } else {
                    try {
                        // Anything that is not a track is cast to a playlist and deleted.
                        removedItem = (GooglePlayPlaylist) params[0];
                        status = googlePlayService.deletePlaylist((GooglePlayPlaylist) params[0]);
                    } catch (GooglePlayMusicException e) {
                        e.printStackTrace();
                        status = false;
                        errorType = e.getErrorEnum();
                    }
                }
            }
            return status;
        }
    }

    private class RefreshPlaylistTask extends AsyncTask<Void, Boolean, Boolean> {

        GooglePlayErrorCode errorType;

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // A timeout or any other service exception yields false; only a timeout is acted
                // on in onPostExecute.
                return googlePlayService.isSubscribed();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();
                errorType = e.getErrorEnum();
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            dismissLoading();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
            // The session is marked active before the check, so a later onResume may reload the
            // tracks.
            SessionState.getInstance().setActive(true);
        }

        @Override
        protected void onPostExecute(Boolean isSub) {

            dismissLoading();
            super.onPostExecute(isSub);

            if (errorType == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                showConnectionError();
                return;
            }

            // Checked before the subscription result: a library that is not ready closes the
            // screen with result code 673, whatever isSub holds.
            if (!googlePlayService.isLibraryReady()) {
                getActivity().setResult(673);
                getActivity().finish();
            } else if (isSub) {
                // A subscribed result starts a fresh load and cancels any load still running.
                if (loadTracksTask != null) {
                    loadTracksTask.cancel(true);
                }
                loadTracksTask = new LoadTracksTask();
                loadTracksTask.execute();
            }
        }
    }

    /**
     * Tracks and playlists get different titles and messages. Both dialogs have OK and Cancel, and
     * the TaskDialogClickListener receives the item.
     */
    void confirmDelete(Object aTrack) {
        AlertDialogHelper dialogHelper = new AlertDialogHelper();
        TaskDialogClickListener clickListener = new TaskDialogClickListener(this, aTrack);
        if (aTrack instanceof GooglePlayTrack) {
            dialogHelper.show(getActivity(),
                    getString(R.string.Google_Play_Music_Delete_Track),
                    getString(R.string.Google_Play_Music_Delete_Track_Message),
                    getString(R.string.OK), getString(R.string.Cancel), clickListener, true
            );
        } else {
            dialogHelper.show(getActivity(),
                    getString(R.string.Google_Play_Music_Delete_Playlist),
                    getString(R.string.Select_OK_To_Remove_This_Playlist),
                    getString(R.string.OK), getString(R.string.Cancel), clickListener, true
            );
        }
    }

    /**
     * Posts an empty message to adapterRefreshHandler every 5000 ms until terminate is called; the
     * handler then redraws the rows on its looper.
     */
    private class IconUpdateThread extends Thread {
        /**
         * Volatile so the write in terminate is seen by the loop. The loop only notices after its
         * current sleep, up to five seconds later.
         */
        volatile int runFlag = 1;

        public void terminate() {
            Logger.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - terminate()");
            runFlag = 0;
        }

        @Override
        public void run() {
            Logger.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - RUN()");

            while (runFlag == 1) {
                Message m = adapterRefreshHandler.obtainMessage();
                adapterRefreshHandler.sendMessage(m);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    }

    /**
     * Skips the redraw while a popup is open, so rows are not rebound under an open menu.
     */
    private void notifyAdapterChanged(Message m) {
        if (adapter != null) {
            if (!adapter.isMenuShowing()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void dismissProgressDialog(Message msg) {
        // hide, cancel and dismiss are all called, and an IllegalArgumentException, raised when
        // the dialog's window is no longer attached, is ignored. The field is cleared whenever the
        // dialog was showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {

            }
            progressDialog = null;
        }
    }

    private void handlePlaybackError(Message msg) {
        // FILE_SIZE_TOO_SMALL and AUDIO_DURATION_TOO_SHORT share the too-short message. Any value
        // not listed falls to the server-unavailable message.
        FileCheckError error = (FileCheckError) msg.obj;
        int stringResId;
        switch (error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                stringResId = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                stringResId = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                stringResId = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                stringResId = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                stringResId = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                stringResId = R.string.File_Format_Error_Unsupported;
                break;
            case INVALID_METADATA:
                stringResId = R.string.No_Device_Id_Message;
                break;
            default:
                stringResId = R.string.Server_Temporarily_Unavailable;
                break;
        }
        // The progress dialog from PlayTrackTask is dismissed before the long toast is shown.
        uiHandler.sendEmptyMessage(0);
        Toast.makeText(getActivity(), stringResId, Toast.LENGTH_LONG).show();
    }
}
