/*
 * Lists an artist's albums below an "All My Songs" header row, and opens the artist's tracks or an
 * album's screen on tap. The artist comes from the "artistobject" argument. AlbumLoadTask fetches
 * the albums on a background thread, then builds the header and AlbumAdapter on the UI thread. A
 * background thread posts to NowPlayingHandler every five seconds, which redraws the rows unless a
 * popup menu is open; lifecycle callbacks stop that thread on pause, stop and destroy, and start
 * it again on resume. Progress dismissal and player errors go through weakly referenced Handlers,
 * so queued messages do not hold the fragment strongly.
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
import android.view.MenuInflater;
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
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicThumbFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This fragment presents the {@link GooglePlayAlbum}s for an {@link GooglePlayArtist}.
 *
 */
public class GooglePlayMusicAlbumListFragment extends ListFragment {

    /**
     * Created in onCreateView before the refresh thread starts, because that thread's first pass
     * posts to this handler.
     */
    private NowPlayingHandler nowPlayingHandler;
    /**
     * Non-null only while the refresh thread runs; each stop point terminates it and nulls the
     * field so onResume or onCreateView can start a fresh one.
     */
    private IconUpdateThread iconUpdateThread;

    /**
     * Kept so cancelTasks can call cancelAll on the last playback request.
     */
    private PlaylistDialogs playbackTask;
    AlbumTracksTask albumTracksTask;
    /**
     * The most recent album load; replaced each time a reload starts and cancelled in cancelTasks.
     */
    private AlbumLoadTask albumsTask;

    private final String LOG_TAG = "com.solrovia.playfi";
    private final String LOG_PREFIX = "GooglePlayMusicAlbumListFragment - ";

    private AppSession appState;
    private PlayFiController controllerManager;
    private PlayerManager playerManager;
    private GooglePlayMusicManager googlePlayMusicManager;

    private GooglePlayArtist artist;

    /**
     * Both handlers use the no-argument Handler constructor, so they bind to the looper of the
     * thread that constructs the fragment.
     */
    private DismissHandler dismissHandler = new DismissHandler(this);
    private ErrorHandler errorHandler = new ErrorHandler(this);
    private FetchTask fetchTask;

    /**
     * Full artist list read from the manager in readArguments; findArtistForAlbum searches it by
     * name.
     */
    private List<GooglePlayArtist> artists;
    /**
     * Written by AlbumLoadTask on its background thread and read on the UI thread from
     * onPostExecute on; index 0 here is list position 1 because of the header row.
     */
    private List<GooglePlayAlbum> albums;

    protected PlaceholderTask placeholderTask;

    private ProgressDialog progressDialog;
    AlbumAdapter albumAdapter;

    /**
     * Non-null while an album menu is open; AlbumAdapter.isMenuShowing reads it to hold off
     * periodic refreshes.
     */
    PopupMenu popupMenu;

    /**
     * True once onActivityCreated has started a load, false after any pause or stop; onResume
     * reloads albums while this is false and the session is active.
     */
    private boolean isActive;

    @Override
    public void onDestroy() {
        // Terminating only sets a flag; the loop ends after its current sleep, up to five seconds
        // later.
        if (null != iconUpdateThread) {
            Logger.info(LOG_TAG, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        // Cancelled AsyncTasks skip onPostExecute and run onCancelled instead, so no load result
        // is applied after this point.
        cancelTasks();

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(LOG_TAG, LOG_PREFIX + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        final ListView listView = getListView();
        listView.setFastScrollEnabled(false);

        // The managers are also fetched in onCreateView; whichever runs first fills them, and the
        // null checks keep that first instance.
        if (null == controllerManager) {
            controllerManager = PlayFiController.getInstance();
        }

        if (null == playerManager) {
            playerManager = PlayerManager.getInstance();
        }

        if (null == googlePlayMusicManager) {
            googlePlayMusicManager = GooglePlayMusicManager.getInstance();
        }

        // Must run after googlePlayMusicManager is set, since it reads the artist list from it.
        readArguments();

        isActive = true;

        // Without an artist argument there is nothing to list, so the hosting activity is closed.
        if (artist != null) {
            albumsTask = new AlbumLoadTask();
            albumsTask.execute();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(LOG_TAG, LOG_PREFIX + "onCreateView()");

        if (null == controllerManager) {
            controllerManager = PlayFiController.getInstance();
        }

        if (null == playerManager) {
            playerManager = PlayerManager.getInstance();
        }

        if (null == googlePlayMusicManager) {
            googlePlayMusicManager = GooglePlayMusicManager.getInstance();
        }

        appState = AppSession.getInstance();

        View v = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        nowPlayingHandler = new NowPlayingHandler(this);

        if (null == iconUpdateThread) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 is the "All My Songs" header added by AlbumLoadTask, so album rows are
        // shifted by one: position 3 maps to albums index 2.
        if(position==0) {
            openArtistTracks();
        }
        else {

            GooglePlayAlbum album = ((GooglePlayAlbum)albums.get(position-1));

            if (album != null) {
                Intent albumActivity = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
                Bundle extras = new Bundle();
                // The album is passed to the next screen as a Serializable under "albumobject".
                extras.putSerializable("albumobject", album);
                albumActivity.putExtras(extras);
                startActivityForResult(albumActivity, 0);
            }
        }
    }

    @Override
    public void onStop() {
        Logger.debug(LOG_TAG, LOG_PREFIX + "onStop()");
        super.onStop();

        isActive = false;

        if (null != iconUpdateThread) {
            Logger.info(LOG_TAG, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }
    }

    /**
     * Opens the track list for the whole artist, passing it under the same "artistobject" key this
     * fragment reads.
     */
    private void openArtistTracks() {
        Intent albumActivity = new Intent(this.getActivity(), GooglePlayMusicArtistTracksFragmentActivity.class);


        Bundle extras = new Bundle();

        extras.putSerializable("artistobject", artist);
        albumActivity.putExtras(extras);

        startActivityForResult(albumActivity, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows on return, since the periodic refresh was stopped while paused.
        if (null != albumAdapter) {
            albumAdapter.notifyDataSetChanged();
        }

        if (null == iconUpdateThread) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        // SessionState becomes active once a FetchTask has started. Because isActive stays false
        // after the first pause, every later resume with an artist reloads the albums.
        SessionState sessionState = SessionState.getInstance();
        if (sessionState.isActive() && !isActive && (null != artist)) {
            albumsTask = new AlbumLoadTask();
            albumsTask.execute();
        }
    }

    @Override
    public void onPause() {
        if (null != iconUpdateThread) {
            Logger.info(LOG_TAG, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

        isActive = false;

        super.onPause();
    }

    private void readArguments() {
        // Clears any menu reference left from a previous view so isMenuShowing starts false.
        popupMenu = null;

        artists = googlePlayMusicManager.getArtists();

        // Arguments may be absent; artist then keeps its current value, null on first creation.
        if (null != this.getArguments()) {
            artist = (GooglePlayArtist)this.getArguments().getSerializable("artistobject");
        }
    }

    private void createProgressDialog() {
        // Back does not cancel this spinner; only the key listener attached below receives key
        // presses.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new ArtistDialogKeyListener(this));
    }

    /**
     * Queues every track of one album. It expects exactly one album argument and does nothing for
     * none, several, or an album with no tracks; the list is hidden while it runs and shown again
     * on finish or cancel.
     */
    class AlbumTracksTask extends AsyncTask<GooglePlayAlbum, Void, Void> {
        @Override
        protected Void doInBackground(GooglePlayAlbum... albumObject) {
            if(albumObject != null && 1 == albumObject.length) {
                List<GooglePlayTrack> trackList = googlePlayMusicManager.getTracksForAlbum(albumObject[0]);

                if (trackList != null && !trackList.isEmpty()) {
                    googlePlayMusicManager.addAllToQueue(trackList);
                }
            }
            return null;
        }

        protected void onCancelled() {
            showListContent();
            super.onCancelled();
        }

        protected void onPreExecute() {
            hideListContent();
            super.onPreExecute();
        }

        protected void onPostExecute(Void result) {
            showListContent();
            super.onPostExecute(result);
        }
    }

    /**
     * Produces no result of its own; cancelTasks still cancels it when set.
     */
    private class PlaceholderTask extends AsyncTask<Void, Void, FileCheckError> {
        @Override
        protected FileCheckError doInBackground(Void... fileCheckErrors) {
            return null;
        }
    }

    /**
     * Loads the artist's albums off the UI thread, then installs the header, adapter and scroll
     * listener; a null or empty result leaves the list without an adapter.
     */
    class AlbumLoadTask extends AsyncTask<Void, Void, Void> {
        // The fragment this task belongs to; its listeners reach the fragment through it.
        final GooglePlayMusicAlbumListFragment fragment = GooglePlayMusicAlbumListFragment.this;
        private AlbumLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs on a background thread; the field is read only from onPostExecute onward.
            albums = googlePlayMusicManager.getAlbumsForArtist(artist);
            return null;
        }

        protected void onPreExecute() {
            hideListContent();
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showListContent();

            ListView listView = getListView();
            if (listView != null) {
                if (albums != null) {
                    if(!(albums.size() == 0)) {

                        // Reloads from onResume or FetchTask run this again, and the count check
                        // keeps a single header row.
                        if (listView.getHeaderViewsCount() == 0) {
                            LayoutInflater inflater = getActivity().getLayoutInflater();
                            ViewGroup viewgroup = (ViewGroup)getActivity().findViewById(android.R.id.text1);
                            View v = inflater.inflate(R.layout.generic_list_item_simple, viewgroup, false);
                            TextView popularSongs = (TextView)v.findViewById(android.R.id.text1);
                            popularSongs.setText(R.string.All_My_Songs);
                            // Added before setListAdapter below, which older ListView versions
                            // require for header views.
                            listView.addHeaderView(v);
                        }

                        // Replaces any previous adapter with one over the fresh list.
                        showAlbumAdapter();
                        listView.setOnScrollListener(new AlbumsScrollForwarder(this));
                    }
                }
            } else {
                Logger.debug(LOG_TAG, LOG_PREFIX + " getListView() is null :- Content view not yet created ");
            }
        }
    }

    private void hideListContent() {
        // getListView throws when the content view is not yet created or already gone, so each
        // call is guarded by getView.
        if (getView() != null) {

            getListView().setVisibility(View.GONE);

        }

    }

    private void showListContent() {
        if (getView() != null) {

            getListView().setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows a network failure alert with an OK label; ArtistDialogClickListener receives its
     * clicks.
     */
    public void showNetworkError() {
        AlertDialogHelper alertHelper = new AlertDialogHelper();
        ArtistDialogClickListener clickListener = new ArtistDialogClickListener(this);
        alertHelper.show(getActivity(), getString(R.string.Network_Connection_Failure), getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null, clickListener, false);
    }

    /**
     * Checks the subscription and reloads albums on success; the result handling is described at
     * FetchTask.
     */
    public void startFetchTask() {
        fetchTask = new FetchTask();
        fetchTask.execute();
    }

    private void refreshAlbumAdapter(Message msg) {
        // Skipped while a popup menu is open; the next five-second tick tries again.
        if (null != albumAdapter && !albumAdapter.isMenuShowing()) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    private class IconUpdateThread extends Thread {
        /**
         * Volatile so that terminate, called on the UI thread, is seen by the loop; 1 means keep
         * running.
         */
        volatile int running = 1;

        public void terminate() {
            Logger.debug(LOG_TAG, "GooglePlayMusicAlbumListFragment - NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        @Override
        public void run() {
            Logger.debug(LOG_TAG, "GooglePlayMusicAlbumListFragment - NowPlayingIconUpdateThread - RUN()");

            // Each pass posts one empty message and then sleeps 5000 ms, giving one refresh every
            // five seconds on the handler's thread.
            while (running == 1) {

                Message msg = nowPlayingHandler.obtainMessage();
                nowPlayingHandler.sendMessage(msg);

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    }

    /**
     * Runs on the dismiss handler's looper. IllegalArgumentException is swallowed and the field is
     * cleared either way, so showProgress builds a new dialog next time.
     */
    private void dismissProgressDialog(Message msg) {
        if (null != progressDialog && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
            progressDialog = null;
        }
    }

    static class DismissHandler extends Handler {
        /**
         * Weak so a queued message does not keep the fragment reachable; messages that arrive
         * after it is collected are dropped.
         */
        private final WeakReference<GooglePlayMusicAlbumListFragment> activityRef;

        DismissHandler(GooglePlayMusicAlbumListFragment activity) {
            this.activityRef = new WeakReference<GooglePlayMusicAlbumListFragment>(activity);
        }

        public void handleMessage(Message msg) {
            GooglePlayMusicAlbumListFragment activity = activityRef.get();

            if (activity != null) {
                activity.dismissProgressDialog(msg);
            }
        }
    }

    static class NowPlayingHandler extends Handler {

        private final WeakReference<GooglePlayMusicAlbumListFragment> activityRef;

        private NowPlayingHandler(GooglePlayMusicAlbumListFragment activity) {
            this.activityRef = new WeakReference<GooglePlayMusicAlbumListFragment>(activity);
        }

        public void handleMessage(Message msg) {
            GooglePlayMusicAlbumListFragment activity = activityRef.get();
            if (activity != null) {
                activity.refreshAlbumAdapter(msg);
            }
        }
    }

    /**
     * Returns the first artist whose name equals the album's artist name, compared
     * case-sensitively. Returns null when the list is null or empty, the album is null, either
     * name is null, or nothing matches. Example: artists "A" and "B" with an album by "B" return
     * the second artist after two comparisons.
     */
    GooglePlayArtist findArtistForAlbum(GooglePlayAlbum album) {
        List<GooglePlayArtist> allArtists = artists;

        if (null != allArtists && allArtists.size() > 0) {

            for (int i = 0; i < allArtists.size(); i++) {
                GooglePlayArtist artist = (GooglePlayArtist)allArtists.get(i);

                if (null != artist && null != album) {
                    Logger.debug(LOG_TAG, LOG_PREFIX + "======= album.getArtistName() =======:" + album.getArtistName());
                    Logger.debug(LOG_TAG, LOG_PREFIX + "======= artist.getArtistName() ======:" + artist.getArtistName());
                    if (null != album.getArtistName() && null != artist.getArtistName() && album.getArtistName().equals(artist.getArtistName())) {
                        Logger.debug(LOG_TAG, LOG_PREFIX + "======= Got Artist for selected Album ======:");
                        return artist;
                    }
                }

            }
        }

        return null;
    }

    /**
     * Opens the artist's own screen, unlike openArtistTracks, which opens the artist's track list.
     */
    void openArtist(GooglePlayArtist artist2) {
        Intent albumActivity = new Intent(this.getActivity(), GooglePlayMusicArtistFragmentActivity.class);

        Bundle extras = new Bundle();
        extras.putSerializable("artistobject", artist2);
        albumActivity.putExtras(extras);
        startActivityForResult(albumActivity, 0);
    }

    /**
     * Binds album rows with a title, a thumbnail and a per-row menu button; built in
     * showAlbumAdapter over the same list object the fragment holds.
     */
    class AlbumAdapter extends ArrayAdapter<GooglePlayAlbum> {
        // The fragment this adapter belongs to; its listeners reach the fragment through it.
        final GooglePlayMusicAlbumListFragment fragment = GooglePlayMusicAlbumListFragment.this;

        private Context context;
        private LayoutInflater inflater;
        private List<GooglePlayAlbum> albums;
        /**
         * While true, getView shows placeholders without requesting thumbnails; setLoading(false)
         * redraws so that missing thumbnails are fetched.
         */
        private boolean loading;
        private GooglePlayMusicThumbFetcher albumArtCache;


        AlbumAdapter(Context context, List<GooglePlayAlbum> albums) {
            super(context, R.layout.generic_list_item_art_text_subtext_menu, albums);
            this.context = context;
            this.albums = albums;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.loading = false;
            // Assigns the fragment's playerManager field; the adapter has none of its own.
            playerManager = PlayerManager.getInstance();
            // Built from the application context rather than the activity.
            albumArtCache = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
            if (!loading) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Reads the list passed to the constructor directly.
            return this.albums.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        protected class ViewHolder {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            public ImageView menuButton;
        }

        @Override
        public GooglePlayAlbum getItem(int position) {
            return (GooglePlayAlbum)albums.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewgroup) {
            AlbumAdapter.ViewHolder viewHolder;

            // New rows are inflated and their views cached in a ViewHolder; recycled rows reuse
            // the holder stored in the tag.
            if (convertView == null) {
                viewHolder = new AlbumAdapter.ViewHolder();
                convertView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, viewgroup, false);
                viewHolder.albumArt = (ImageView)convertView.findViewById(R.id.album_art);
                viewHolder.title = (TextView)convertView.findViewById(R.id.text1);
                viewHolder.subtitle = (TextView)convertView.findViewById(butterknife.R.id.text2);
                // Subtitles are always hidden for album rows.
                viewHolder.subtitle.setVisibility(View.GONE);
                viewHolder.menuButton = (ImageView)convertView.findViewById(R.id.context_menu);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (AlbumAdapter.ViewHolder)convertView.getTag();
            }
            final GooglePlayAlbum album = albums.get(position);
            viewHolder.title.setText(album.getAlbumTitle());

            // A cache hit shows the art at once. A miss shows the default album image and, unless
            // loading, starts a fetch whose callback redraws the list so this row is bound again.
            Drawable albumArt = albumArtCache.getCachedThumbnail(album);
            if (albumArt == null) {
                viewHolder.albumArt.setImageResource(R.drawable.google_music_album_small);
                if (!loading) {
                    albumArtCache.fetchThumbnail(album, new AlbumAdapterListener2(this));
                }
            } else {
                viewHolder.albumArt.setImageDrawable(albumArt);
            }

            // A new listener is attached on every bind, because a recycled view may now show a
            // different album.
            viewHolder.menuButton.setOnClickListener(new AlbumMenuClickListener2(this, album));

            return convertView;
        }

        public boolean isMenuShowing() {
            // Tied to the fragment's popupMenu field, not to any adapter state.
            return null != popupMenu;
        }

    }

    /**
     * Storing the menu in popupMenu pauses periodic refreshes until that field is cleared;
     * onDestroy dismisses it if it is still set.
     */
    void showAlbumMenu(View v, GooglePlayAlbum album) {
        PopupMenu menu = new PopupMenu(getActivity(), v);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.google_play_music_album_list_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new GooglePlayAlbumMenuClickListener(this, album));
        menu.setOnDismissListener(new MenuDismissListener(this));
        this.popupMenu = menu;
        this.popupMenu.show();
    }

    private void showAlbumAdapter() {
        albumAdapter = new AlbumAdapter(getActivity(), albums);
        setListAdapter(albumAdapter);
    }

    void startPlayback(GooglePlayAlbum album) {
        // Kept in playbackTask so cancelTasks can cancel it with cancelAll.
        playbackTask = new PlaylistDialogs(getActivity(), album, new ArtistCallbackListener(this), null);
    }

    /**
     * Each task is cancelled with interruption allowed. The progress dismissal is posted rather
     * than run inline, so it happens on a later handler turn.
     */
    private void cancelTasks() {
        if (null != placeholderTask) {
            placeholderTask.cancel(true);
        }
        if (null != playbackTask) {
            playbackTask.cancelAll();
        }

        if (null != albumTracksTask) {
            albumTracksTask.cancel(true);
        }

        if (null != albumsTask) {
            albumsTask.cancel(true);
        }

        if (fetchTask != null) {
            fetchTask.cancel(true);
        }

        requestProgressDismiss();
    }

    private void handlePlayerError(Message msg) {
        // msg.obj must hold a FileCheckError.
        FileCheckError error = (FileCheckError)msg.obj;
        // Default for any error value without a case below.
        int messageId = R.string.Server_Temporarily_Unavailable;
        switch (error) {
            // Size and duration failures share the too-short message.
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                messageId = R.string.File_Format_Error_Too_Short;
                break;
            case SAMPLE_RATE_NOT_SUPPORTED:
                messageId = R.string.File_Format_Error_Sample_Rate;
                break;
            case BIT_DEPTH_NOT_SUPPORTED:
                messageId = R.string.File_Format_Error_Bit_Depth;
                break;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                messageId = R.string.File_Format_Error_Channels;
                break;
            case UNKNOWN_FILE_FORMAT:
                messageId = R.string.File_Format_Error_Unknown;
                break;
            case UNSUPPORTED_FILE_FORMAT:
                messageId = R.string.File_Format_Error_Unsupported;
                break;
            case INVALID_METADATA:
                messageId = R.string.No_Device_Id_Message;
                break;
        }

        requestProgressDismiss();
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
    }

    static class ErrorHandler extends Handler {
        private final WeakReference<GooglePlayMusicAlbumListFragment> activityRef;

        ErrorHandler(GooglePlayMusicAlbumListFragment activity) {
            this.activityRef = new WeakReference<GooglePlayMusicAlbumListFragment>(activity);
        }

        public void handleMessage(Message msg) {
            GooglePlayMusicAlbumListFragment activity = activityRef.get();
            if (activity != null) {
                activity.handlePlayerError(msg);
            }
        }
    }

    /**
     * Checks the subscription in the background behind a progress dialog. Results are handled in
     * this order: a connection timeout shows the network error; otherwise a library that is not
     * ready ends the activity with result code 673; otherwise a successful check reloads albums
     * for the artist.
     */
    private class FetchTask extends AsyncTask<Void, Boolean, Boolean> {
        GooglePlayErrorCode errorCode;

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();

            SessionState sessionState = SessionState.getInstance();
            // Marks the session active, which lets onResume reload albums after later pauses.
            sessionState.setActive(true);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            Boolean success;
            try {
                success = googlePlayMusicManager.isSubscribed();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            requestProgressDismiss();
            super.onPostExecute(success);
            // Example: isSubscribed throws with CONNECTION_TIMEOUT, so success is false and only
            // the network dialog appears; the library check is never reached.
            if (errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                showNetworkError();
            } else if (!googlePlayMusicManager.isLibraryReady()) {
                getActivity().setResult(673);
                getActivity().finish();
            } else if (success) {
                if (artist != null) {
                    albumsTask = new AlbumLoadTask();
                    albumsTask.execute();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled fetch still clears the progress dialog, since onPostExecute will not
            // run.
            requestProgressDismiss();
            super.onCancelled();
        }
    }

    final void showProgress() {
        // Created lazily; dismissProgressDialog nulls the field, so the dialog is rebuilt after
        // each dismissal.
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    final void requestProgressDismiss() {
        // DismissHandler does not inspect the what value 0.
        dismissHandler.sendEmptyMessage(0);
    }

}
