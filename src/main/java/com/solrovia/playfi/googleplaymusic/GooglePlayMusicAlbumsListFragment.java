/*
 * Displays the albums of the user's Google Play Music library, taken from the hosting library
 * activity, as a list with album art, a title and a per-row popup menu. A background thread posts
 * a message to IconUpdateHandler every five seconds, and that handler refreshes the adapter on the
 * main thread unless a popup menu is open, so art fetched in the meantime appears. The thread is
 * started in onCreateView and onResume and stopped in onPause, onStop and onDestroy. Tapping a row
 * opens the album screen. AlbumTracksLoadTask queues an album's tracks in the background, showing
 * the progress container until it finishes or is cancelled.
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
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicThumbFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayMusicAlbumsListFragment extends ListFragment {
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicAlbumsListFragment - ";

    AlbumAdapter albumAdapter;
    /**
     * Same list instance the hosting activity holds; the adapter is built on it, so list positions
     * index it directly.
     */
    private List<GooglePlayAlbum> albums;
    private List<GooglePlayArtist> artists;
    private TextView emptyText;
    private LinearLayout progressContainer;
    private IconUpdateHandler iconUpdateHandler;
    private IconUpdateThread iconUpdateThread;
    private ProgressDialog progressDialog;
    /**
     * Set when a menu is shown and cleared in setupList and onDestroy; while it is non-null, the
     * periodic adapter refreshes are skipped.
     */
    PopupMenu popupMenu;
    /**
     * Created with the fragment, so it is bound to the Looper of the thread that constructs the
     * fragment; any message it receives dismisses the progress dialog.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);
    private PlayFiController playFiController;
    private PlayerManager playerFacade;
    private GooglePlayMusicManager googlePlayMusicManager;
    AlbumTracksLoadTask albumTracksTask;

    protected PlaylistDialogs playlistDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag, "GooglePlayMusicAlbumsListFragment - onCreateView()");

        // The singletons are fetched lazily here and again in onActivityCreated, so whichever
        // callback runs first fills them.
        if (playFiController == null) {
            playFiController = PlayFiController.getInstance();
        }

        if (playerFacade == null) {
            playerFacade = PlayerManager.getInstance();
        }

        if (googlePlayMusicManager == null) {
            googlePlayMusicManager = GooglePlayMusicManager.getInstance();
        }

        View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);
        // Recreated with every new view; the icon thread reads this field on each pass, so it
        // always posts to the current handler, which runs on the main thread.
        iconUpdateHandler = new IconUpdateHandler(this);

        // Only one thread is started; onPause nulls the field, so onResume starts a fresh one.
        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, "GooglePlayMusicAlbumsListFragment - onActivityCreated()");

        super.onActivityCreated(savedInstanceState);

        getListView().setFastScrollEnabled(false);

        if (playFiController == null) {
            playFiController = PlayFiController.getInstance();
        }

        if (playerFacade == null) {
            playerFacade = PlayerManager.getInstance();
        }

        if (googlePlayMusicManager == null) {
            googlePlayMusicManager = GooglePlayMusicManager.getInstance();
        }

        // Needs getView() to be non-null, which holds once onCreateView has returned the inflated
        // layout.
        setupList();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks only arrive once setupList has set an adapter, which requires albums to be
        // non-null and non-empty.
        final GooglePlayAlbum albumsItem = albums.get(position);
        if (albumsItem != null) {
            Intent trackslistIntent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("albumobject", albumsItem);
            trackslistIntent.putExtras(bundle);
            startActivityForResult(trackslistIntent, 0);
        }
    }

    private void setupList() {
        emptyText = (TextView) getView().findViewById(android.R.id.empty);
        progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);

        popupMenu = null;

        try {
            // If the host is not a GooglePlayMyLibraryFragmentActivity, the ClassCastException is
            // swallowed and both lists keep their previous values, null on first setup.
            albums = ((GooglePlayMyLibraryFragmentActivity) getActivity()).albums;
            artists = ((GooglePlayMyLibraryFragmentActivity) getActivity()).artists;
        } catch (Exception e) {
        }

        // With a null or empty list no adapter or scroll listener is installed; only the empty
        // text is set.
        if (albums != null && albums.size() != 0) {
            setupAdapter();
            getListView().setOnScrollListener(new ListScrollListener(this));
        } else {
            emptyText.setText(R.string.No_Matching_Albums);
        }

    }

    private void dismissProgressDialog(Message msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                // ignored
            }
            // Cleared so the next showProgressDialog builds a new dialog instead of reusing a
            // dismissed one.
            progressDialog = null;
        }

    }

    private void setupAdapter() {
        this.albumAdapter = new AlbumAdapter(getActivity(), albums);
        setListAdapter(albumAdapter);
    }

    private void refreshAlbumAdapter(Message msg) {
        // Skipped while a popup menu is open, so rows are not rebound under a visible menu; the
        // next five-second tick retries.
        if (this.albumAdapter != null && !this.albumAdapter.isMenuShowing()) {
            this.albumAdapter.notifyDataSetChanged();
        }
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(com.philips.playfi.R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new FragmentKeyListener(this));
    }

    /**
     * Creates the dialog on first use and reuses it until dismissProgressDialog clears it.
     */
    final void showProgressDialog() {

        if (progressDialog == null) {
            createProgressDialog();
        }

        progressDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }

        // Restarts the icon thread that onPause stopped.
        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }
    }

    @Override
    public void onPause() {
        if (iconUpdateThread != null) {
            Logger.info(logTag, "onPause() - terminating mIconUpdateThread");
            // Only clears the flag; the thread may still be sleeping and can post one more refresh
            // before it exits, so an old and a new thread can briefly overlap after a quick
            // resume.
            iconUpdateThread.requestTermination();
            iconUpdateThread = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.debug(logTag, logPrefix + "onStop()");

        super.onStop();

        // Normally a no-op because onPause has already cleared the field.
        if (iconUpdateThread != null) {
            Logger.info(logTag, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.requestTermination();
            iconUpdateThread = null;
        }
    }

    @Override
    public void onDestroy() {
        if (iconUpdateThread != null) {
            Logger.info(logTag, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.requestTermination();
            iconUpdateThread = null;
        }
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        if (playlistDialog != null) {
            playlistDialog.cancelAll();
        }

        if (albumTracksTask != null) {
            // Passing true interrupts the background work; the task's onCancelled then restores
            // the list view.
            albumTracksTask.cancel(true);
        }
        super.onDestroy();
    }

    final void requestUpdate() {
        // Handler.sendEmptyMessage may be called from any thread; the handler runs
        // dismissProgressDialog on its own Looper.
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Show when data is loading.
     */
    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * Show when data has been loaded and should be shown to the user.
     */
    private void showList() {
        progressContainer.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    /**
     * Shows the album's context menu anchored at the given view.
     *
     * @param v     The context menu button itself that was clicked
     * @param album The album that is represented by the item the menu button is attached to
     */
    void showAlbumMenu(View v, GooglePlayAlbum album) {
        // The menu is kept in popupMenu so refreshes pause while it is shown and onDestroy can
        // dismiss it.
        PopupMenu menu = new PopupMenu(getActivity(), v);
        menu.getMenuInflater().inflate(R.menu.google_play_music_album_list_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new AlbumMenuListener(this, album));
        menu.setOnDismissListener(new MenuDismissListener2(this));
        popupMenu = menu;
        popupMenu.show();
    }

    /**
     * Linear search by exact, case-sensitive artist-name equality; the first match wins. For
     * example, with album artist "A" and artists ["B", "A"], the second artist is returned.
     * Returns null if the list is null or empty, the album is null, or no name matches.
     */
    GooglePlayArtist findArtistForAlbum(GooglePlayAlbum album) {

        GooglePlayArtist artist = null;

        if (artists != null && artists.size() > 0) {
            for (int i = 0; i < artists.size(); i++) {
                artist = artists.get(i);

                if ((artist != null) && (album != null)) {
                    Logger.debug(logTag, "GooglePlayMusicAlbumsListFragment - ======= album.getArtistName() =======:" + album.getArtistName());
                    Logger.debug(logTag, "GooglePlayMusicAlbumsListFragment - ======= artist.getArtistName() ======:" + artist.getArtistName());

                    if ((album.getArtistName() != null) && (artist.getArtistName() != null)) {
                        if (album.getArtistName().equals(artist.getArtistName())) {
                            Logger.debug(logTag, "GooglePlayMusicAlbumsListFragment - ======= Got Artist for selected Album ======:");
                            return artist;
                        }
                    }
                }
            }
        }

        return null;
    }

    void openArtistScreen(GooglePlayArtist selectedArtist) {
        Intent artistIntent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("artistobject", selectedArtist);
        artistIntent.putExtras(bundle);
        startActivityForResult(artistIntent, 0);
    }

    void openPlaylistPicker(GooglePlayAlbum album) {

        // Stored so onDestroy can call cancelAll on it.
        playlistDialog = new PlaylistDialogs(getActivity(), album, new FragmentCallbacks(this), null);

    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; a message that arrives
     * after the fragment is collected is dropped.
     */
    static class ProgressHandler extends Handler {
        private final WeakReference<GooglePlayMusicAlbumsListFragment> fragmentRef;

        ProgressHandler(GooglePlayMusicAlbumsListFragment fragment) {
            fragmentRef = new WeakReference<GooglePlayMusicAlbumsListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicAlbumsListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.dismissProgressDialog(msg);
            }
        }
    }

    static class IconUpdateHandler extends Handler {
        private final WeakReference<GooglePlayMusicAlbumsListFragment> fragmentRef;

        private IconUpdateHandler(GooglePlayMusicAlbumsListFragment fragment) {
            fragmentRef = new WeakReference<GooglePlayMusicAlbumsListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicAlbumsListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.refreshAlbumAdapter(msg);
            }
        }
    }

    private class IconUpdateThread extends Thread {

        /**
         * Volatile so the write from requestTermination on the main thread is seen by the loop in
         * run.
         */
        volatile int running = 1;   /* 0 - idle,  1 - running */

        public void requestTermination() {
            Logger.debug(logTag, "GooglePlayMusicAlbumsListFragment - NowPlayingIconUpdateThread - terminate()");

            running = 0;
        }

        @Override
        public void run() {
            Logger.debug(logTag, "GooglePlayMusicAlbumsListFragment - NowPlayingIconUpdateThread - RUN()");
            while (this.running == 1) {
                // Reads the outer fragment's iconUpdateHandler field on every pass rather than
                // caching it.
                Message msg = iconUpdateHandler.obtainMessage();
                iconUpdateHandler.sendMessage(msg);
                try {
                    // Refresh period of 5000 ms. An interrupt is only logged and the loop
                    // continues, so clearing the flag is the only way to stop it.
                    Thread.sleep(5000);
                } catch (InterruptedException ie) {
                    Logger.error("com.playfi", "Activity - Thread Interrupted" + ie);
                }
            }
        }
    }

    /**
     * Binds each album row. Thumbnails come from GooglePlayMusicThumbFetcher's cache, and a
     * placeholder is shown while a fetch is pending.
     */
    class AlbumAdapter extends ArrayAdapter<GooglePlayAlbum> {
        // The fragment this adapter belongs to; its listeners reach the fragment through it.
        final GooglePlayMusicAlbumsListFragment fragment = GooglePlayMusicAlbumsListFragment.this;
        private Context context;
        private List<GooglePlayAlbum> albums;
        private LayoutInflater inflater;
        private GooglePlayMusicThumbFetcher albumArtLoader;
        private boolean updatesPaused;

        AlbumAdapter(Context context, List<GooglePlayAlbum> albums) {
            super(context, R.layout.generic_list_item_art_text_subtext_menu, albums);
            this.context = context;
            this.albums = albums;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.updatesPaused = false;
            // Overwrites the fragment's playerFacade field, not a field of the adapter.
            playerFacade = PlayerManager.getInstance();
            albumArtLoader = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());
        }

        /**
         * Pausing stops new thumbnail fetches in getView; unpausing redraws so rows still showing
         * placeholders request their art.
         */
        public void setPaused(boolean paused) {
            this.updatesPaused = paused;
            if (!this.updatesPaused) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Uses the adapter's own reference, which is the same list passed to ArrayAdapter and
            // shared with the fragment and activity.
            return this.albums.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public GooglePlayAlbum getItem(int position) {
            return albums.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            AlbumViewHolder holder;
            // Standard holder pattern: new rows are inflated and their child views cached in a
            // tag, and recycled rows reuse that holder.
            if (convertView == null) {
                holder = new AlbumViewHolder();
                view = this.inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
                holder.albumArt = view.findViewById(R.id.album_art);
                holder.titleText = view.findViewById(R.id.text1);
                holder.subtitleText = view.findViewById(butterknife.R.id.text2);
                // The subtitle is hidden for every album row.
                holder.subtitleText.setVisibility(View.GONE);
                holder.contextMenuButton = view.findViewById(R.id.context_menu);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AlbumViewHolder) view.getTag();
            }

            final GooglePlayAlbum a = this.albums.get(position);
            holder.titleText.setText(a.getAlbumTitle());

            // Load the album art...
            Drawable art = albumArtLoader.getCachedThumbnail(a);
            // On a cache miss the placeholder is shown, and a fetch is started only when updates
            // are not paused.
            if (art == null) {
                // No art yet: show the placeholder and fetch it
                holder.albumArt.setImageResource(R.drawable.google_music_album_small);
                if (!this.updatesPaused) {
                    albumArtLoader.fetchThumbnail(a, new AdapterRefreshListener(this));
                }
            } else {
                holder.albumArt.setImageDrawable(art);
            }

            // A new listener is set on every bind, so a recycled row's menu button always refers
            // to the album currently bound to it.
            holder.contextMenuButton.setOnClickListener(new SearchAlbumClickListener(this, a));

            return view;
        }

        public boolean isMenuShowing() {
            return popupMenu != null;
        }

        protected class AlbumViewHolder {
            public ImageView albumArt;
            public TextView titleText;
            public TextView subtitleText;
            public ImageView contextMenuButton;
        }

    }

    class AlbumTracksLoadTask extends AsyncTask<GooglePlayAlbum, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayAlbum... params) {


            // Expects exactly one album; with no album or several, nothing is loaded or queued.
            if ((params != null) && (1 == params.length)) {
                List<GooglePlayTrack> tracks = googlePlayMusicManager.getTracksForAlbum(params[0]);
                // A null or empty track list leaves the queue untouched.
                if ((tracks != null) && (!tracks.isEmpty())) {

                    googlePlayMusicManager.addAllToQueue(tracks);
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // Runs on the UI thread in place of onPostExecute, so the list is restored whether the
            // task finishes or is cancelled.
            showList();

            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            showList();

            super.onPostExecute(result);
        }

    }

}
