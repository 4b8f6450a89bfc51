/*
 * Lists the hosting library activity's genres that have at least one album, and opens a genre
 * album screen when a row is tapped. Any popup menu item queues all tracks of that genre in a
 * GenreTracksTask, with a progress view in place of the list. An IconUpdateThread posts to
 * UiHandler every 5 seconds, which redraws the list unless a popup menu is open; onCreateView or
 * onResume start it and onPause, onStop and onDestroy stop it. loadGenres reads views, so it runs
 * from onActivityCreated after onCreateView.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GooglePlayGenresFragment extends ListFragment {

    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicGenresListFragment - ";

    private com.solrovia.playfi.sdk.controller.PlayFiController controller;
    private com.solrovia.playfi.sdk.player.PlayerManager player;

    private com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager playMusicService;

    /**
     * The filtered list shown on screen; the adapter gets this same reference, so a row position
     * in onListItemClick indexes the genre that row shows. Null when loading failed.
     */
    private List<GooglePlayGenre> genres;

    /**
     * Created in onCreateView before the icon thread starts, because the thread's first step calls
     * obtainMessage on it.
     */
    private UiHandler uiHandler;
    private IconUpdateThread iconThread;

    private TextView emptyView;
    private LinearLayout progressContainer;
    GenreAdapter genreAdapter;

    /**
     * Most recent genre task; each menu click replaces it, and onDestroy cancels only the one
     * stored here.
     */
    GenreTracksTask loadTask;

    /**
     * The popup menu now open, or null; set by showGenreMenu, cleared by its dismiss listener and
     * in onDestroy, and checked by isMenuShowing to hold off redraws.
     */
    PopupMenu popupMenu;

    /**
     * Needs getView() to be non-null, so it runs after onCreateView. Keeps only genres whose
     * getNoOfAlbums() is above 0: album counts 3, 0 and 1 give two rows.
     */
    private void loadGenres() {
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
        progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);
        popupMenu = null;

        // If genreList is null the loop throws, the exception is swallowed and genres is left
        // null, so the empty text below is shown.
        try {
            genres = ((GooglePlayMyLibraryFragmentActivity) getActivity()).genreList;
            ArrayList<GooglePlayGenre> genresWithTracks = new ArrayList<>();

            for (GooglePlayGenre genre : genres) {
                if (genre.getNoOfAlbums() > 0) {
                    genresWithTracks.add(genre);
                }
            }
            genres = (List<GooglePlayGenre>) genresWithTracks.clone();
        }
        catch (Exception e) {
        }

        // A null list and an empty list both end in the No_Matching_Genres text; the adapter and
        // scroll listener are set only when there are rows.
        if (genres != null && genres.size() != 0) {
                setupAdapter();

                getListView().setOnScrollListener(new AlbumScrollListener2(this));
        } else {
            emptyView.setText(R.string.No_Matching_Genres);
        }

    }

    private void setupAdapter() {
        genreAdapter = new GenreAdapter(getActivity(), genres);
        setListAdapter(genreAdapter);
    }

    @Override
    public void onDestroy() {
        // terminate4 only clears the running flag; the loop sees it on its next check, so the
        // thread can outlive this call by up to one 5-second sleep.
        if(iconThread != null) {
            com.solrovia.playfi.Logger.info(logTag, "onDestroy() - terminating mIconUpdateThread");
            iconThread.terminate4();
            iconThread = null;
        }
        if(popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        // cancel(true) may interrupt doInBackground; onCancelled then calls showList, whose
        // getView() null check keeps it from touching views that are gone.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Stops redraws while paused; onResume makes a new thread object, since a finished Thread
        // cannot be started again.
        if(iconThread != null) {
            com.solrovia.playfi.Logger.info(logTag, "onPause() - terminating mIconUpdateThread");
            iconThread.terminate4();
            iconThread = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        if ((genreAdapter != null)) {
            genreAdapter.notifyDataSetChanged();
        }

        if(iconThread == null) {
            iconThread = new IconUpdateThread();
            iconThread.start();
        }
    }

    @Override
    public void onStop() {
        com.solrovia.playfi.Logger.debug(logTag, logPrefix + "onStop()");

        super.onStop();

        //End icon updates
        if (iconThread != null) {
            com.solrovia.playfi.Logger.info(logTag, "onStop() - terminating mIconUpdateThread");
            iconThread.terminate4();
            iconThread = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle inputSavedInstance) {
        com.solrovia.playfi.Logger.debug(logTag, logPrefix + "onActivityCreated()");
        super.onActivityCreated(inputSavedInstance);

        getListView().setFastScrollEnabled(false);

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }
        if (player == null) {
            player = PlayerManager.getInstance();
        }
        // Called last, once the activity exists for the genreList cast and the layout from
        // onCreateView is in place.
        loadGenres();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.solrovia.playfi.Logger.debug(logTag, logPrefix + "onCreateView()");

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }
        if (player == null) {
            player = PlayerManager.getInstance();
        }
        if (playMusicService == null) {
            playMusicService = GooglePlayMusicManager.getInstance();
        }
        View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);
        uiHandler = new UiHandler(this);

        if(iconThread == null) {
            iconThread = new IconUpdateThread();
            iconThread.start();
        }

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        GooglePlayGenre genre = genres.get(position);
        if (genre != null) {
            Intent intent = new Intent(getActivity(), GooglePlayMusicGenreAlbumFragmentActivity.class);
            Bundle bundle = new Bundle();

            bundle.putSerializable("genreobject", genre);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }



    /**
     * Heartbeat thread: while running is 1 it posts an empty message to uiHandler and sleeps 5000
     * ms. running is volatile, so the main thread's write in terminate4 is seen by this loop.
     */
    private class IconUpdateThread extends Thread {
        volatile int running = 1;
        public void terminate4() {
            com.solrovia.playfi.Logger.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        @Override
        public void run() {
            com.solrovia.playfi.Logger.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - RUN()");
            while(running == 1) {
                Message msg = uiHandler.obtainMessage();
                uiHandler.sendMessage(msg);
                try {
                    // An interrupt is only logged and the loop goes on; only terminate4 ends it.
                    sleep(5000);
                } catch (InterruptedException e) {
                    com.solrovia.playfi.Logger.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    };


    /**
     * Builds rows with the genre name and a menu button, reading directly from its own genres list
     * for count, items and rows.
     */
    class GenreAdapter extends ArrayAdapter<GooglePlayGenre> {
        final GooglePlayGenresFragment fragment = GooglePlayGenresFragment.this;
        private LayoutInflater inflater;
        private Context context;
        private List<GooglePlayGenre> genres;
        private boolean scrolling;

        GenreAdapter(Context context, List<GooglePlayGenre> genres) {
            super(context, R.layout.generic_list_item_text_playicon_menu, genres);
            this.context = context;
            this.genres = genres;
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            scrolling = false;
            GooglePlayGenresFragment.this.player = PlayerManager.getInstance();
        }

        public void setScrolling(boolean scroll) {
            scrolling = scroll;

            if (scrolling == false) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return genres.size();
        }

        @Override
        public GooglePlayGenre getItem(int position) {
            return genres.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // Inflate a new row only when there is no view to reuse
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.generic_list_item_text_playicon_menu, parent, false);

                holder.title = (TextView) view.findViewById(R.id.text1);
                holder.playIcon = new PlaybackIndicatorHolder(view);
                holder.playIcon.setIndicatorVisibility(View.GONE);
                holder.menuButton = (ImageView) view.findViewById(R.id.context_menu);
                // The holder travels in the view tag, so a recycled row skips the findViewById
                // lookups.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final GooglePlayGenre genre = genres.get(position);

            // Populate the text fields
            holder.title.setText(genre.getGenreName());

            // A new listener on every bind, so a recycled row's button opens the menu for the
            // genre now at this position.
            holder.menuButton.setOnClickListener(new GenreMenuClickListener(this, genre));


            return view;
        }

        // Creates and stores all of the view references for the layout
        protected class ViewHolder {
            public TextView title;
            PlaybackIndicatorHolder playIcon;
            public ImageView menuButton;
        }

        public boolean isMenuShowing() {
            return ((popupMenu != null));
        }
    }

    class GenreTracksTask extends AsyncTask<GooglePlayGenre, Void, Void> {

        @Override
        protected Void doInBackground(GooglePlayGenre... params) {
            // Any parameter count other than one does nothing; a null or empty track list adds
            // nothing to the queue.
            if (params != null && 1 == params.length) {
                List<GooglePlayTrack> tracks = playMusicService.getTracksForGenre(params[0]);
                if (tracks != null && !tracks.isEmpty()) {
                    playMusicService.addAllToQueue(tracks);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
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


    /**
     * Static with a weak reference, so queued messages from the icon thread do not keep the
     * fragment alive; once it is collected, messages are dropped.
     */
    static class UiHandler extends android.os.Handler {

        private final WeakReference<GooglePlayGenresFragment> fragmentRef;

        private UiHandler(GooglePlayGenresFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayGenresFragment fragment = fragmentRef.get();

            if(fragment != null) {
                fragment.refreshAdapter(msg);
            }
        }
    }

    private void refreshAdapter(Message msg) {
        if ((genreAdapter != null) && !genreAdapter.isMenuShowing()) {
            genreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early when the view is gone, since task callbacks can arrive after the view is
     * destroyed.
     */
    private void showList() {
        if (getView() == null) {
            return;
        }
        progressContainer.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * Builds and shows a popup anchored to the row's menu button; the chosen item is not
     * inspected, so any item starts the genre task.
     */
    void showGenreMenu(View view, final GooglePlayGenre genre) {
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.getMenuInflater().inflate(R.menu.google_play_music_genre_and_artist_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                loadTask = new GenreTracksTask();
                loadTask.execute(genre);
                return true;
            }
        });
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                // Clears the shared field so isMenuShowing turns false and timed redraws resume.
                GooglePlayGenresFragment.this.popupMenu = null;
            }
        });
        popupMenu = menu;
        popupMenu.show();
    }
}
