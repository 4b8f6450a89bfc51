/*
 * Shows the tracks of one artist, passed in the fragment arguments, and lets the user start
 * playback from any of them. LoadTracksTask fetches the tracks off the main thread and hands them
 * to TrackListAdapter. The adapter marks the row of the current Google Play track with an animated
 * indicator. IconUpdateThread redraws the rows every five seconds through RefreshHandler. A row
 * tap either opens the now-playing screen or runs PlayTrackTask, whose result goes to
 * PlaybackErrorHandler on failure. Every progress dialog is closed by posting to DismissHandler,
 * and an open row menu held in trackMenu pauses the periodic redraws.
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

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayMusicArtistTracksFragment extends androidx.fragment.app.ListFragment {

    /**
     * Used as the logger tag for the lifecycle and thread messages below.
     */
    private final String packageName = "com.solrovia.playfi";
    private final String logTag = "GooglePlayMusicArtistsTrackListFragment - ";

    private PlayFiController controller;
    GooglePlayMusicManager googlePlayManager;
    private PlayerManager playerManager;
    /**
     * Shared by the adapter, onListItemClick and PlayTrackTask. It stays null until the first
     * LoadTracksTask finishes and is replaced on each later load.
     */
    private List<GooglePlayTrack> tracks;

    private LinearLayout progressContainer;
    private ProgressDialog progressDialog;
    private TextView emptyText;
    private GooglePlayArtist artist;
    /**
     * Snapshot read in initViews; findAlbum searches only this list.
     */
    private List<GooglePlayAlbum> albums;
    TrackListAdapter adapter;
    protected PlaylistDialogs playbackHelper;
    private IconUpdateThread iconUpdateThread;
    private AppSession zoneManager;
    /**
     * Set true in onActivityCreated and cleared in onPause and onStop. onResume reloads only while
     * it is false.
     */
    private boolean isActive;
    private RefreshHandler refreshHandler;
    private LoadTracksTask loadTracksTask;
    PlayTrackTask playTrackTask;
    private SessionCheckTask sessionTask;
    /**
     * Non-null while a row popup is open; refreshIcons and isMenuShowing read it to hold off
     * redraws.
     */
    androidx.appcompat.widget.PopupMenu trackMenu;
    /**
     * Both handlers exist from construction and keep only weak references, so messages can be
     * posted at any point in the fragment's life.
     */
    private DismissHandler dismissHandler = new DismissHandler(this);
    private PlaybackErrorHandler errorHandler = new PlaybackErrorHandler(this);

    /**
     * Static forwarders that give other classes in the package a way to call the private methods;
     * TrackOverflowClickListener reaches showTrackMenu through access$3400.
     */
    static void access$400(GooglePlayMusicArtistTracksFragment fragment, GooglePlayAlbum album) {
        fragment.openAlbum(album);
    }

    static void access$3400(GooglePlayMusicArtistTracksFragment fragment, View view, GooglePlayTrack track) {
        fragment.showTrackMenu(view, track);
    }

    static void access$3600(GooglePlayMusicArtistTracksFragment fragment, Object object) {
        fragment.startPlayback(object);
    }

    static GooglePlayAlbum access$3700(GooglePlayMusicArtistTracksFragment fragment, GooglePlayTrack track) {
        return fragment.findAlbum(track);
    }

    /**
     * Stops all background work and UI left over from this screen. cancel(true) also interrupts a
     * running doInBackground. The menu is dismissed and nulled so isMenuShowing turns false. The
     * final post closes any progress dialog still showing.
     */
    private void cancelTasks() {
        if (playTrackTask!=null) {
            playTrackTask.cancel(true);
        }
        if (loadTracksTask!=null) {
            loadTracksTask.cancel(true);
        }
        if (playbackHelper!=null) {
            playbackHelper.cancelAll();
        }
        if (sessionTask!=null) {
            sessionTask.cancel(true);
        }
        if (trackMenu!=null) {
            trackMenu.dismiss();
            trackMenu = null;
        }
        postDismissDialog();
    }


    private void showTrackList() {
        progressContainer.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    /**
     * Queues the dismissal on DismissHandler instead of touching the dialog inline; if no dialog
     * is showing, the message does nothing.
     */
    final void postDismissDialog() {
        dismissHandler.sendEmptyMessage(0);
    }

    private void initViews() {
        progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);
        emptyText = (TextView) getView().findViewById(android.R.id.empty);

        trackMenu = null;

        // Read once here, so albums added to the manager later are found only if the manager
        // returns the same list object.
        albums = googlePlayManager.getAlbums();

        // artist stays null when there are no arguments or no "artistobject" entry; onActivityCreated() then
        // finishes the host instead of loading.
        if (getArguments() != null) {
            artist = (GooglePlayArtist) getArguments().getSerializable("artistobject");
        }


    }

    /**
     * The dialog cannot be cancelled by touch or the back key. Its only exits are
     * dismissProgressDialog and the attached key listener.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogKeyListener2(this));
    }

    private void setupAdapter() {
        // The adapter holds the same list reference as the fragment, not a copy made here.
        adapter = new TrackListAdapter(getActivity(), tracks);
        setListAdapter(adapter);
    }

    private void showLoading() {
        progressContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * Built lazily because dismissProgressDialog nulls the field after closing it, so each show
     * after a dismissal creates a new dialog.
     */
    final void showProgressDialog() {
        if (progressDialog==null) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    private void openNowPlaying() {
        // The progress dialog is closed before leaving, so it does not stay on screen behind the
        // new activity.
        dismissHandler.sendEmptyMessage(0);

        Intent intent = new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onDestroy() {
        // Only the running flag is cleared; the thread notices it after its current five-second
        // sleep, and any last message it sends is still handled safely by RefreshHandler.
        if (iconUpdateThread !=null) {
            Logger.info(packageName, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.terminate8();
            iconUpdateThread = null;
        }

        if (playbackHelper!=null) {
            playbackHelper.cancelAll();
        }

        // playbackHelper.cancelAll runs a second time inside cancelTasks; the tasks and menu are
        // handled only there.
        cancelTasks();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (iconUpdateThread !=null) {
            Logger.info(packageName, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.terminate8();
            iconUpdateThread = null;
        }

        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread is started because a Thread that has finished cannot be started again.
        if (iconUpdateThread ==null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        // Redraws at once so the play indicator catches up with playback changes made while the
        // fragment was hidden.
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }

        // Reloads only when the session flag is set and isActive is false. onActivityCreated() sets isActive to
        // true, so the first call after it does not start a second load; after Pa or Sa it does.
        if (SessionState.getInstance().isActive() && !isActive && artist!=null) {
            loadTracksTask = new LoadTracksTask();
            loadTracksTask.execute();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (iconUpdateThread !=null) {
            Logger.info(packageName, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.terminate8();
            iconUpdateThread = null;
        }

        isActive = false;
    }

    /**
     * A single OK-button alert; its click handling lives in ArtistTracksDialogClickListener.
     */
    public void showConnectionError() {
        AlertDialogHelper dialogHelper = new AlertDialogHelper();
        ArtistTracksDialogClickListener listener = new ArtistTracksDialogClickListener(this);
        dialogHelper.show(getActivity(), getString(R.string.Network_Connection_Failure), getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null, listener, false);
    }


    /**
     * SessionCheckTask then decides between three outcomes: a connection error dialog, finishing
     * the host, or loading the artist's tracks.
     */
    public void startSessionCheck() {
        sessionTask = new SessionCheckTask();
        sessionTask.execute();
    }


    /**
     * Row adapter whose count and items come straight from the list passed in. Rows are redrawn by
     * notifyDataSetChanged from refreshIcons, onResume and setPaused.
     */
    class TrackListAdapter extends ArrayAdapter<GooglePlayTrack> {

        // enclosing fragment, reached by the row menu listener
        final GooglePlayMusicArtistTracksFragment owner = GooglePlayMusicArtistTracksFragment.this;

        private LayoutInflater inflater;
        private List<GooglePlayTrack> tracks;
        private Context context;
        /**
         * Only setPaused reads or writes this flag. Passing false triggers a redraw; passing true
         * just records it.
         */
        private boolean paused;

        TrackListAdapter(Context context, List<GooglePlayTrack> objects) {
            super(context, R.layout.generic_list_item_text_subtext_playicon_menu, objects);
            this.context = context;
            this.tracks = objects;
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.paused = false;

            // Assigns the enclosing fragment's playerManager field, not a field of the adapter.
            playerManager = PlayerManager.getInstance();
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
            if (!this.paused) {
                this.notifyDataSetChanged();
            }
        }

        public int getCount() {
            return tracks.size();
        }

        public GooglePlayTrack getItem(int position) {
            return tracks.get(position);
        }

        public long getItemId(int position) {
            // The id is the row position, so ids change when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrackViewHolder holder;
            View row;

            // Holder pattern: a new row stores its looked-up views in its tag, and a recycled row
            // reuses them without further findViewById calls.
            if (convertView == null) {
                holder = new TrackViewHolder();
                row = this.inflater.inflate(R.layout.generic_list_item_text_subtext_playicon_menu, parent, false);
                holder.titleView = (TextView) row.findViewById(R.id.text1);
                holder.subtitleView = (TextView) row.findViewById(butterknife.R.id.text2);
                holder.playIconView = new PlaybackIndicatorHolder(row);
                holder.menuButton = (ImageView) row.findViewById(R.id.context_menu);

                row.setTag(holder);
            } else {
                holder = (TrackViewHolder) convertView.getTag();
                row = convertView;
            }

            final GooglePlayTrack track = tracks.get(position);
            holder.titleView.setText(track.getTrackName());
            if (!org.apache.commons.lang3.StringUtils.isEmpty(track.getArtistNameForCurrentTrack())) {
                holder.subtitleView.setText(track.getArtistNameForCurrentTrack());
            } else {
                // Cleared explicitly because a recycled row would otherwise keep the previous
                // track's artist.
                holder.subtitleView.setText("");
            }

            boolean songPlaying = false;
            // The indicator shows only when all three checks pass: the track IDs match ignoring
            // case (for example "AbC" matches "abc"), the current zone's source is
            // GOOGLE_PLAY_MEDIA, and that zone is playing or paused.
            if (googlePlayManager.getCurrentTrack()!=null && googlePlayManager.getCurrentTrack().getTrackID()!=null && googlePlayManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())) {
                if (PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA) {
                    if (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone())||PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone())) {
                        holder.playIconView.setIndicatorVisibility(View.VISIBLE);
                        holder.playIconView.startAnimations();
                        songPlaying = true;
                    }
                }
            }

            // Reset in every other case, so a recycled row never keeps an animation from the track
            // it showed before.
            if (!songPlaying){
                holder.playIconView.setIndicatorVisibility(View.GONE);
                holder.playIconView.stopAnimations();
            }

            // A fresh listener is set on every bind so the menu button always refers to the track
            // now shown in this row.
            holder.menuButton.setOnClickListener(new TrackOverflowClickListener(this, track));

            return row;
        }

        public boolean isMenuShowing() {
            return trackMenu!=null;
        }

        protected class TrackViewHolder {
            public TextView titleView, subtitleView;
            PlaybackIndicatorHolder playIconView;
            public ImageView menuButton;
        }
    }

    /**
     * Shows the progress container while loading. When done, it swaps the fragment's tracks and
     * either builds a new adapter or shows the empty text.
     */
    class LoadTracksTask extends AsyncTask<Void, Void, Void> {
        // The fragment this task belongs to; its listeners reach the fragment through it.
        final GooglePlayMusicArtistTracksFragment fragment = GooglePlayMusicArtistTracksFragment.this;
        private List<GooglePlayTrack> loadedTracks;

        private LoadTracksTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs only when artist is non-null; all three places that start this task check that
            // first.
            loadedTracks = googlePlayManager.getTracksForArtist(artist);

            return null;
        }

        protected void onPreExecute() {
            showLoading();
        };

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            tracks = loadedTracks;
            showTrackList();
            // With no tracks, the adapter is set to null so refreshIcons and onResume skip
            // redrawing, and the list falls back to the empty view.
            if (tracks==null || tracks.size()==0) {
                emptyText.setText(R.string.No_Matching_Tracks);
                adapter = null;
                setListAdapter(null);
            } else {
                setupAdapter();
                getListView().setOnScrollListener(new ArtistTracksScrollListener(this));
            }
        }
    }

    /**
     * Called with no argument, it builds a shuffled session of every loaded track. With a track,
     * it builds a session that starts at that track within the same list. Both run against the
     * current zone.
     */
    class PlayTrackTask extends AsyncTask<GooglePlayTrack, Void, FileCheckError> {
        Exception error;

        @Override
        protected FileCheckError doInBackground(GooglePlayTrack... params) {
            try {
                if (params==null || params.length==0) {
                    //play all
                    return googlePlayManager.createShuffledSession(tracks, true, zoneManager.getCurrentZone());
                } else {
                    //play track
                    return googlePlayManager.createPlaybackSession(params[0], tracks, zoneManager.getCurrentZone());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception is kept for onPostExecute, which shows its message in a toast; a
                // null message shows as the text "null".
                error = e;
            }

            return null;
        }

        /**
         * onPostExecute does not run after cancellation, so the dialog opened in onPreExecute has
         * to be closed here.
         */
        protected void onCancelled() {
            super.onCancelled();

            postDismissDialog();
        }

        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog();
        }

        protected void onPostExecute(FileCheckError result) {
            super.onPostExecute(result);

            if (error!=null) {
                Toast.makeText(getActivity(), error.getMessage()+"", Toast.LENGTH_SHORT).show();
                postDismissDialog();
            } else {
                // On NO_ERROR, openNowPlaying closes the dialog. Any other code goes to
                // PlaybackErrorHandler, which closes the dialog and shows the matching message.
                if (result == FileCheckError.NO_ERROR) {
                    openNowPlaying();

                } else {
                    Message msg = errorHandler.obtainMessage();
                    msg.obj = result;
                    errorHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Asks the manager off the main thread whether the account is subscribed. A
     * GooglePlayMusicException is turned into false, with its error code kept in error.
     */
    private class SessionCheckTask extends AsyncTask<Void, Boolean, Boolean> {
        GooglePlayErrorCode error;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return googlePlayManager.isSubscribed();
            } catch (GooglePlayMusicException e){
                e.printStackTrace();
                error = e.getErrorEnum();
                return false;
            }
        }

        protected void onCancelled() {
            postDismissDialog();
            super.onCancelled();
        }

        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();

            // Setting the session flag here is what lets a later onResume reload the tracks.
            SessionState.getInstance().setActive(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            postDismissDialog();
            super.onPostExecute(result);

            // Checked in order: a connection timeout shows the retry dialog; otherwise, a library
            // that is not ready finishes the host with result code 673; otherwise, tracks load
            // only when subscribed and an artist is set.
            if (error==GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                showConnectionError();
            }
            else if (!googlePlayManager.isLibraryReady()) {
                getActivity().setResult(673);
                getActivity().finish();
            } else {

                if(result && artist!=null) {
                    loadTracksTask = new LoadTracksTask();
                    loadTracksTask.execute();
                }
            }
        }
    }

    /**
     * Posts one refresh message every 5000 ms while running is 1. The field is volatile so that
     * terminate8, called on the main thread, is seen by this loop.
     */
    private class IconUpdateThread extends Thread {
        volatile int running = 1;

        public void terminate8(){
            Logger.debug(packageName, logTag +"NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        @Override
        public void run() {
            Logger.debug(packageName, logTag +"NowPlayingIconUpdateThread - RUN()");

            while (running == 1) {
                Message msg = refreshHandler.obtainMessage();
                refreshHandler.sendMessage(msg);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    }

    static class RefreshHandler extends Handler {
        /**
         * A weak reference lets the fragment be garbage-collected while messages are still queued;
         * messages that arrive after that are dropped.
         */
        private final WeakReference<GooglePlayMusicArtistTracksFragment> activity;

        private RefreshHandler(GooglePlayMusicArtistTracksFragment service) {
            this.activity = new WeakReference<GooglePlayMusicArtistTracksFragment>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicArtistTracksFragment tmp = activity.get();
            if (tmp!=null) {
                tmp.refreshIcons(msg);
            }
        }
    }
    /**
     * Skips redrawing while a row popup is open, and also when there is no adapter because no
     * tracks were loaded.
     */
    private void refreshIcons(Message msg) {
        if (adapter!=null && !adapter.isMenuShowing()) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(packageName, logTag +"onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        getListView().setFastScrollEnabled(false);

        if (controller==null) {
            controller = PlayFiController.getInstance();
        }
        if (playerManager ==null) {
            playerManager = PlayerManager.getInstance();
        }
        if (googlePlayManager==null) {
            googlePlayManager = GooglePlayMusicManager.getInstance();
        }
        zoneManager = AppSession.getInstance();

        isActive = true;

        initViews();

        // Without an artist there is nothing to list, so the host activity is finished at once.
        if (artist!=null) {
            loadTracksTask = new LoadTracksTask();
            loadTracksTask.execute();
        } else {
            getActivity().finish();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(packageName, logTag + "onCreateView()");
        if (controller==null) {
            controller = PlayFiController.getInstance();
        }
        if (playerManager ==null) {
            playerManager = PlayerManager.getInstance();
        }
        if (googlePlayManager==null) {
            googlePlayManager = GooglePlayMusicManager.getInstance();
        }
        zoneManager = AppSession.getInstance();

        View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // Created before the thread starts, because the thread's run loop uses refreshHandler
        // right away.
        refreshHandler = new RefreshHandler(this);

        // onResume checks the same field, so only one thread runs at a time.
        if (iconUpdateThread ==null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        boolean songPlaying = false;
        // Rows exist only after LoadTracksTask has set tracks, so position always indexes a loaded
        // track.
        final GooglePlayTrack track = tracks.get(position);

        // Uses the same conditions as the row indicator: if the tapped track is the one already
        // playing or paused in the current zone, the now-playing screen opens instead of starting
        // a new session.
        if ((playerManager.isPlaying(zoneManager.getCurrentZone()) || playerManager.isPaused(zoneManager.getCurrentZone())) && playerManager.getSourceKind(zoneManager.getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA) {
            if (googlePlayManager.getCurrentTrack()!=null && googlePlayManager.getCurrentTrack().getTrackID()!=null && googlePlayManager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())) {
                songPlaying = true;
            }
        }

        if (songPlaying) {
            openNowPlaying();
        } else {
            playTrackTask = new PlayTrackTask();
            playTrackTask.execute(track);
        }
    }

    /**
     * Acts only on a dialog that is showing. An IllegalArgumentException from closing it is
     * swallowed. The field is nulled so the next showProgressDialog builds a new dialog.
     */
    private void dismissProgressDialog(Message msg) {
        if (progressDialog!=null ) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.hide();
                    progressDialog.cancel();
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ie) {
                    //Do nothing
                }
                progressDialog=null;
            }
        }
    }

    /**
     * Routes each queued dismissal to dismissProgressDialog for as long as the fragment is still
     * reachable.
     */
    static class DismissHandler extends Handler {
        private final WeakReference<GooglePlayMusicArtistTracksFragment> activity;

        DismissHandler(GooglePlayMusicArtistTracksFragment service) {
            this.activity = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicArtistTracksFragment tmp = activity.get();
            if (tmp!=null) {
                tmp.dismissProgressDialog(msg);
            }
        }
    }

    /**
     * Carries the FileCheckError from PlayTrackTask in msg.obj to showPlaybackError.
     */
    static class PlaybackErrorHandler extends Handler {
        private final WeakReference<GooglePlayMusicArtistTracksFragment> activity;

        PlaybackErrorHandler(GooglePlayMusicArtistTracksFragment service) {
            this.activity = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicArtistTracksFragment tmp = activity.get();
            if (tmp!=null) {
                tmp.showPlaybackError(msg);
            }
        }
    }

    /**
     * Turns a FileCheckError into a message. FILE_SIZE_TOO_SMALL and AUDIO_DURATION_TOO_SHORT
     * share one message, and any code not listed falls to the server-unavailable message.
     */
    private void showPlaybackError(Message msg) {
        FileCheckError error = (FileCheckError)msg.obj;
        int resource;

        switch(error) {
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                resource = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                resource = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                resource = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                resource = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                resource = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                resource = R.string.File_Format_Error_Unsupported;
                break;
            case INVALID_METADATA:
                resource = R.string.No_Device_Id_Message;
                break;
            default:
                resource = R.string.Server_Temporarily_Unavailable;
                break;
        }

        // The progress dialog from PlayTrackTask is closed before the toast appears.
        dismissHandler.sendEmptyMessage(0);

        Toast.makeText(getActivity(), resource, Toast.LENGTH_LONG).show();
    }

    /**
     * The popup is anchored to the tapped menu button. Keeping it in trackMenu pauses the periodic
     * redraws and lets cancelTasks dismiss it.
     */
    private void showTrackMenu(View menuButton, final GooglePlayTrack track){
        androidx.appcompat.widget.PopupMenu menu = new androidx.appcompat.widget.PopupMenu(getActivity(), menuButton);
        menu.getMenuInflater().inflate(R.menu.google_play_music_artist_track_menu, menu.getMenu());

        menu.setOnMenuItemClickListener(new TrackMenuItemClickListener(this, track));
        menu.setOnDismissListener(new PopupDismissListener2(this));
        trackMenu = menu;
        trackMenu.show();
    }

    /**
     * Returns the first album whose title exactly equals the track's album name, case included:
     * "Abbey Road" does not match "abbey road". Null entries are skipped, and null is returned
     * when nothing matches or albums is null or empty.
     */
    GooglePlayAlbum findAlbum(GooglePlayTrack track) {
        if (albums!=null && albums.size()>0) {
            for(GooglePlayAlbum album: albums) {
                if (album!=null && track!=null) {
                    if (track.getAlbumNameForCurrentTrack()!=null && album.getAlbumTitle()!=null) {
                        if (track.getAlbumNameForCurrentTrack().equals(album.getAlbumTitle())) {
                            return album;
                        }
                    }
                }
            }
        }
        return null;
    }

    void openAlbum(GooglePlayAlbum album) {
        Intent intent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);

        Bundle bundle = new Bundle();
        // The album goes to the album screen under the key "albumobject".
        bundle.putSerializable("albumobject", album);
        intent.putExtras(bundle);

        startActivityForResult(intent, 0);
    }

    void startPlayback(Object object) {
        // Kept in playbackHelper so cancelTasks and onDestroy can call cancelAll on it.
        playbackHelper = new PlaylistDialogs(getActivity(), object, new ControllerCallbackListener(this), null);
    }
}
