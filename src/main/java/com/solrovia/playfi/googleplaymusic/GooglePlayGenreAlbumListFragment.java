/*
 * Shows the albums of one genre in a list, loading them through GooglePlayMusicManager on an
 * AsyncTask once the activity exists and finishing the activity when no genre argument was given.
 * Each row gets cached or fetched album art and a menu button. A background thread asks a handler
 * every five seconds to redraw the list unless a popup menu is open. authenticate() can check the
 * subscription first, which may show a retry dialog or finish the activity. The refresh thread,
 * popup and tasks are torn down across onPause, onStop and onDestroy, and the thread is started
 * again in onResume.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicThumbFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayGenreAlbumListFragment extends ListFragment {

    // Log Tag
    private final String logPrefix = "GooglePlayMusicGenreAlbumListFragment - ";
    private final String logTag = "com.solrovia.playfi";

    private PlayFiController controller;
    private PlayerManager player;

    /**
     * Playlist dialog helper created by loadPlaylistsFor; kept so that cancelTasks can cancel its
     * work.
     */
    private PlaylistDialogs playlistsTask;
    /**
     * The popup menu that is currently open, or null; a non-null value pauses the periodic list
     * refresh through isMenuShowing.
     */
    PopupMenu activePopupMenu;
    private IconUpdateThread iconThread;
    private AdapterRefreshHandler refreshHandler;
    private AuthenticateTask authTask;
    /**
     * Albums of the genre, written on the background thread by GenreAlbumsTask; the adapter shares
     * this same list, so onListItemClick can index it by row position.
     */
    private List<GooglePlayAlbum> albums;
    private GooglePlayGenre genre;
    private GooglePlayMusicManager service;
    /**
     * Checked in onResume before a reload; onPause and onStop reset it to false.
     */
    private boolean isLoaded;
    private TextView emptyText;
    private LinearLayout progressContainer;
    private ProgressDialog progressDialog;
    private GenreAlbumsTask genreAlbumsTask;
    AlbumAddToQueueTask addToQueueTask;
    /**
     * Artists fetched from the manager in initViews; findArtistForAlbum searches this list.
     */
    private List<GooglePlayArtist> artists;
    /**
     * Created together with the fragment, so it is bound to the looper of the thread that
     * constructed the fragment; postDismissProgress sends its messages through it.
     */
    private ProgressDialogHandler progressHandler = new ProgressDialogHandler(this);

    GenreAlbumAdapter adapter;

    public GooglePlayGenreAlbumListFragment() {
        // required fragment constructor
    }

    /**
     * Called from onDestroy; each task is cancelled only if it was ever created, and cancel(true)
     * also interrupts a background thread that is still running.
     */
    private void cancelTasks() {
        if (playlistsTask != null) {
            playlistsTask.cancelAll();
        }
        if (addToQueueTask != null) {
            addToQueueTask.cancel(true);
        }
        if (authTask != null) {
            authTask.cancel(true);
        }
        if (genreAlbumsTask != null) {
            genreAlbumsTask.cancel(true);
        }
    }

    /**
     * Queues the dismissal as a message instead of dismissing inline; ProgressDialogHandler then
     * calls dismissProgress.
     */
    private void postDismissProgress() {
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Holds the fragment weakly so that queued messages don't keep a destroyed fragment alive; a
     * message that arrives after the fragment was collected is dropped.
     */
    static class ProgressDialogHandler extends Handler {
        private final WeakReference<GooglePlayGenreAlbumListFragment> fragmentRef;

        ProgressDialogHandler(GooglePlayGenreAlbumListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayGenreAlbumListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.dismissProgress(msg);
            }
        }
    }

    /**
     * Does nothing unless a dialog exists and is currently showing.
     */
    private void dismissProgress(Message unused) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // can be ignored - we were not attached anymore
            }
            // Clearing the field makes showProgressDialog build a new dialog the next time it is
            // called.
            progressDialog = null;
        }
    }

    /**
     * Delivers refresh messages from IconUpdateThread to refreshAdapter, holding the fragment
     * weakly for the same reason as ProgressDialogHandler.
     */
    static class AdapterRefreshHandler extends Handler {
        private final WeakReference<GooglePlayGenreAlbumListFragment> fragmentRef;

        private AdapterRefreshHandler(GooglePlayGenreAlbumListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayGenreAlbumListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.refreshAdapter(msg);
            }
        }
    }

    /**
     * Swaps the progress container in for the list. It needs the fragment's view to exist, which
     * is why AlbumAddToQueueTask.onCancelled checks getView() before calling showContent.
     */
    final void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    final void showContent() {
        progressContainer.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    /**
     * Reuses an existing dialog and creates one only when the field is null.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    /**
     * Checks the subscription off the main thread, then chooses the next step on the main thread
     * from the result and any error it recorded.
     */
    private class AuthenticateTask extends AsyncTask<Void, Boolean, Boolean> {

        /**
         * Set only when isSubscribed throws; stays null on success.
         */
        GooglePlayErrorCode errorCode;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false when the check throws, so a failed check is treated the same as not
            // subscribed.
            boolean subscribed = false;
            try {
                subscribed = service.isSubscribed();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
            }
            return subscribed;
        }

        @Override
        protected void onCancelled() {
            // Dismisses the dialog opened in onPreExecute, because onPostExecute does not run
            // after a cancellation.
            postDismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
            // Marks the shared session active, which onResume requires before it reloads albums.
            SessionState.getInstance().setActive(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            postDismissProgress();
            super.onPostExecute(result);
            // The branches are tried in order. A connection timeout comes first. Next, a library
            // that isn't ready finishes the activity. Only after that does a true result with a
            // genre start loading albums. Any other error, or a false result, ends here with
            // nothing loaded.
            if (errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                showNetworkError();
            }
            else if (!service.isLibraryReady()) {
                getActivity().setResult(673);
                getActivity().finish();
            }
            else {
                if (result && genre != null) {
                    genreAlbumsTask = new GenreAlbumsTask();
                    genreAlbumsTask.execute();
                }
            }
        }
    }

    /**
     * Posts a refresh message every five seconds until terminate2 is called. The loop condition is
     * checked only between sleeps, so the thread can take up to five seconds to end after it is
     * stopped.
     */
    private class IconUpdateThread extends Thread {
        // running state, 1 while the thread keeps refreshing
        volatile int running = 1;

        /**
         * Called on the main thread; because running is volatile, the loop sees the new 0 at its
         * next check.
         */
        public void terminate2() {
            Logger.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        @Override
        public void run() {
            Logger.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - RUN()");
            while (running == 1) {
                // Send Handler message to refresh
                Message iconRefreshMessage_obj = refreshHandler.obtainMessage();
                // Send the message
                refreshHandler.sendMessage(iconRefreshMessage_obj);
                // An interrupt is only logged; the loop carries on for as long as running is still
                // 1.
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    Logger.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    }

    /**
     * The user can't cancel the dialog; key presses go to GenreAlbumKeyListener instead.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new GenreAlbumKeyListener(this));
    }

    /**
     * Called only after albums has been loaded and found non-empty; the adapter keeps the same
     * list reference.
     */
    private void initAdapter() {
        adapter = new GenreAlbumAdapter(getActivity(), albums);
        setListAdapter(adapter);
    }

    /**
     * Needs getView(), so it runs from onActivityCreated after onCreateView has returned the view.
     */
    private void initViews() {
        this.emptyText = getView().findViewById(android.R.id.empty);
        this.progressContainer = getView().findViewById(R.id.progressContainer);
        activePopupMenu = null;
        // Requires service to be set first, which onActivityCreated does just before calling this
        // method.
        artists = service.getArtists();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If no genre is passed, it stays null and onActivityCreated() finishes the activity.
            genre = (GooglePlayGenre) arguments.getSerializable("genreobject");
        }
    }

    /**
     * Skips the refresh while a popup menu is open, or before the adapter exists.
     */
    private void refreshAdapter(Message unused) {
        if (adapter != null && !adapter.isMenuShowing()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Anchors the menu at the row's button. Storing the menu in activePopupMenu pauses the
     * periodic refresh and lets onDestroy dismiss it.
     */
    void showAlbumMenu(View view, GooglePlayAlbum album) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.google_play_music_album_list_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new AlbumMenuItemListener(this, album));
        popupMenu.setOnDismissListener(new GenreAlbumPopupDismissListener(this));
        activePopupMenu = popupMenu;
        activePopupMenu.show();
    }

    /**
     * Starts the artist screen, with the artist in the extras under the key artistobject.
     */
    void openArtist(GooglePlayArtist artist) {
        Intent artistFragmentIntent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle artistBundle = new Bundle();
        // pass the artist object to the fragment
        artistBundle.putSerializable("artistobject", artist);
        artistFragmentIntent.putExtras(artistBundle);
        startActivityForResult(artistFragmentIntent, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Make sure the controller is instantiated
        Logger.debug(logTag, logPrefix + "onCreateView()");
        // These singletons are fetched lazily here and in onActivityCreated(), so whichever method runs first sets
        // them.
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        // Make sure the player is instantiated
        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (service == null) {
            service = GooglePlayMusicManager.getInstance();
        }

        // initialize the view;
        View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // A new handler is made for each view, but the refresh thread is started only when none is
        // running, so creating the view again doesn't start a second thread.
        refreshHandler = new AdapterRefreshHandler(this);
        if (iconThread == null) {
            iconThread = new IconUpdateThread();
            iconThread.start();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        getListView().setFastScrollEnabled(false);
        // Make sure the controller is instantiated
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }
        // Make sure the player is instantiated
        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (service == null) {
            service = GooglePlayMusicManager.getInstance();
        }

        initViews();
        // Starts the first load; onResume may start another load while isLoaded is false.
        if (genre != null) {
            genreAlbumsTask = new GenreAlbumsTask();
            genreAlbumsTask.execute();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Stops the refresh thread, closes any open popup and cancels every task before the fragment
     * goes away, so cancelled AsyncTasks skip their onPostExecute.
     */
    @Override
    public void onDestroy() {
        if (iconThread != null) {
            Logger.info(logTag, logPrefix + "onDestroy() - terminating mIconUpdateThread");
            iconThread.terminate2();
            iconThread = null;
        }
        if (activePopupMenu != null) {
            activePopupMenu.dismiss();
            activePopupMenu = null;
        }
        cancelTasks();
        super.onDestroy();
    }

    /**
     * Fetches the genre's albums in the background, then shows either the list or the no-match
     * text.
     */
    class GenreAlbumsTask extends AsyncTask<Void, Void, Void> {
        // The fragment this task belongs to; its listeners reach the fragment through it.
        final GooglePlayGenreAlbumListFragment fragment = GooglePlayGenreAlbumListFragment.this;

        private GenreAlbumsTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; AsyncTask makes this write visible to onPostExecute.
            albums = service.getAlbumsForGenre(genre);
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showContent();
            // A null result and an empty result both show the No_Matching_Albums text and leave
            // any existing adapter unchanged.
            if (albums != null && albums.size() != 0) {
                initAdapter();
                getListView().setOnScrollListener(new AlbumScrollListener(this));
            } else {
                emptyText.setText(R.string.No_Matching_Albums);
            }
        }
    }

    /**
     * Binds each album to a row with art, title and a menu button, and reuses recycled rows
     * through ViewHolder tags.
     */
    class GenreAlbumAdapter extends ArrayAdapter<GooglePlayAlbum> {
        // The fragment this adapter belongs to; its listeners reach the fragment through it.
        final GooglePlayGenreAlbumListFragment fragment = GooglePlayGenreAlbumListFragment.this;

        private Context context;
        private List<GooglePlayAlbum> albums;
        private LayoutInflater inflater;
        /**
         * While true, rows show cached art or the placeholder but start no new thumbnail fetch.
         */
        private boolean paused;
        private GooglePlayMusicThumbFetcher artLoader;

        GenreAlbumAdapter(Context context, List<GooglePlayAlbum> albums) {
            super(context, R.layout.generic_list_item_art_text_subtext_menu, albums);
            this.context = context;
            this.albums = albums;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            paused = false;
            player = PlayerManager.getInstance();
            artLoader = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());
        }

        /**
         * Turning the pause off redraws the list, so rows that still lack art request their
         * thumbnails again from getView.
         */
        public void setPaused(boolean shouldPause) {
            this.paused = shouldPause;
            if (!this.paused) {
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public GooglePlayAlbum getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids aren't stable when the list changes.
            return position;
        }

        protected class ViewHolder {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            public ImageView menuButton;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views are looked up once; a recycled row gets
            // its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
                holder.albumArt = convertView.findViewById(R.id.album_art);
                holder.title = convertView.findViewById(R.id.text1);
                holder.subtitle = convertView.findViewById(butterknife.R.id.text2);
                // The subtitle line is hidden on every row created here, so only the title is
                // shown.
                holder.subtitle.setVisibility(View.GONE);
                holder.menuButton = convertView.findViewById(R.id.context_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GooglePlayAlbum album = albums.get(position);
            holder.title.setText(album.getAlbumTitle());
            {
                // Art comes from the fetcher's cache when it is there. Otherwise the placeholder
                // is shown and, unless the adapter is paused, a fetch starts with
                // AlbumAdapterListener as its callback.
                Drawable art = artLoader.getCachedThumbnail(album);
                if (art == null) {
                    holder.albumArt.setImageResource(R.drawable.google_music_album_small);
                    if (!paused) {
                        artLoader.fetchThumbnail(album, new AlbumAdapterListener(this));
                    }
                } else {
                    holder.albumArt.setImageDrawable(art);
                }
            }
            // A new click listener is set on each bind, so a recycled row's button acts on the
            // album that row now shows.
            holder.menuButton.setOnClickListener(new AlbumMenuClickListener(this, album));
            return convertView;
        }

        /**
         * Reads the fragment's activePopupMenu, which showAlbumMenu sets.
         */
        public boolean isMenuShowing() {
            return activePopupMenu != null;
        }

    }

    /**
     * Redraws the list and restarts the refresh thread that onPause stopped. Albums are reloaded
     * only when the session is active, isLoaded is false and a genre is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (iconThread == null) {
            iconThread = new IconUpdateThread();
            iconThread.start();
        }
        if (SessionState.getInstance().isActive() && !isLoaded && genre != null) {
            genreAlbumsTask = new GenreAlbumsTask();
            genreAlbumsTask.execute();
        }
    }

    @Override
    public void onStop() {
        Logger.debug(logTag, logPrefix + "onStop()");
        super.onStop();
        isLoaded = false;
        if (iconThread != null) {
            Logger.info(logTag, logPrefix + "onStop() - terminating mIconUpdateThread");
            iconThread.terminate2();
            iconThread = null;
        }
    }

    /**
     * Stops the refresh thread so it posts no redraws while the fragment is paused; onResume
     * creates a new thread, because a Java Thread can't be started twice.
     */
    @Override
    public void onPause() {
        if (iconThread != null) {
            Logger.info(logTag, logPrefix + "onPause() - terminating mIconUpdateThread");
            iconThread.terminate2();
            iconThread = null;
        }
        isLoaded = false;
        super.onPause();
    }

    /**
     * Shows the connection-failure dialog with a single OK button; RetryDialogListener forwards OK
     * to the hosting activity.
     */
    public void showNetworkError() {
        AlertDialogHelper dialogHelper = new AlertDialogHelper();
        RetryDialogListener listener = new RetryDialogListener(this);
        dialogHelper.show(
                getActivity(),
                getString(R.string.Network_Connection_Failure),
                getString(R.string.Please_Try_Again_Later),
                getString(R.string.OK),
                null,
                listener,
                false);
    }

    /**
     * Entry point for the subscription check; the task is stored so that cancelTasks can stop it.
     */
    public void authenticate() {
        authTask = new AuthenticateTask();
        authTask.execute();
    }

    /**
     * The position indexes albums directly, which relies on the adapter showing that same list in
     * the same order.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        GooglePlayAlbum album = albums.get(position);
        if (album != null) {
            Intent albumFragmentIntent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
            Bundle artistBundle = new Bundle();
            // pass the album object to the fragment
            artistBundle.putSerializable("albumobject", album);
            albumFragmentIntent.putExtras(artistBundle);
            startActivityForResult(albumFragmentIntent, 0);
        }
    }

    /**
     * Queues every track of one album. The tracks are fetched in the background and added only
     * when the list is non-empty, with the progress view shown meanwhile.
     */
    class AlbumAddToQueueTask extends AsyncTask<GooglePlayAlbum, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayAlbum... params) {
            // Any call without exactly one album argument does nothing.
            if (params != null && 1 == params.length) {
                GooglePlayAlbum selectedAlbum = params[0];
                List<GooglePlayTrack> tracks = service.getTracksForAlbum(selectedAlbum);
                if (tracks != null && !tracks.isEmpty()) {
                    service.addAllToQueue(tracks);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // The check is needed because the cancellation can come from onDestroy, when the views
            // that showContent uses may already be gone.
            if (getView() != null) {
                showContent();
            }
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showContent();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Stored so that cancelTasks can stop it; LoadingStateListener switches between progress and
     * content while the dialogs work.
     */
    protected void loadPlaylistsFor(GooglePlayAlbum album) {
        playlistsTask = new PlaylistDialogs(
                getActivity(), album, new LoadingStateListener(this), null
        );
    }

    /**
     * Linear search for the first artist whose name equals the album's artist name exactly, case
     * included. For album artist "Adele" and artists ["ADELE", "Adele"], the second entry is
     * returned. Returns null when the list is null or empty, when either name is null, or when
     * nothing matches.
     */
    GooglePlayArtist findArtistForAlbum(GooglePlayAlbum album) {
        GooglePlayArtist currentArtist = null;
        if (artists != null && artists.size() > 0) {
            String artistName;
            for (int i = 0; i < artists.size(); i++) {
                GooglePlayArtist artist = artists.get(i);
                if (artist != null && album != null) {
                    Logger.debug(logTag, logPrefix + "======= album.getArtistName() =======:" + album.getArtistName());
                    Logger.debug(logTag, logPrefix + "======= artist.getArtistName() ======:" + artist.getArtistName());
                    if (album.getArtistName() != null && artist.getArtistName() != null && album.getArtistName().equals(artist.getArtistName())) {
                        artistName = artist.getArtistName();
                        if (artistName != null) {
                            Logger.debug(logTag, logPrefix + "======= Got Artist for selected Album ======:");
                        }
                        currentArtist = artist;
                        break;
                    }
                }
            }
        }
        return currentArtist;
    }
}
