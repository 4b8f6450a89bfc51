/*
 * Shows the albums found by a search, taken from the hosting search activity, as a list whose rows
 * load album thumbnails lazily. An IconUpdateThread posts a message every five seconds to
 * AdapterRefreshHandler, which redraws the list on the handler's thread unless a popup menu is
 * set. The thread is started in onCreateView and onResume and stopped in onPause, onStop and
 * onDestroy. Tapping a row opens the album screen, and each row's menu icon gets an
 * AlbumClickListener. AlbumTracksTask queues an album's tracks behind a modal progress dialog,
 * which is hidden through ProgressDialogHandler. Both handlers reach the fragment only through
 * weak references.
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

public class GooglePlayMusicSearchAlbumsListFragment extends ListFragment {

    /**
     * Used as the tag for every Logger call in this class except the interrupt log in
     * IconUpdateThread.
     */
    private final String packageName = "com.solrovia.playfi";


    private final String logPrefix = "GooglePlayMusicSearchAlbumsListFragment - ";


    /**
     * Kept so onDestroy can cancel any dialogs it opened; each call to startAlbumActionTask
     * replaces it.
     */
    private PlaylistDialogs albumActionTask;

    /**
     * Null whenever no update thread is meant to run; the lifecycle methods test this to decide
     * whether to start or terminate one.
     */
    private IconUpdateThread iconUpdateThread;

    private PlayFiController controller;
    private PlayerManager player;

    private GooglePlayMusicManager musicManager;

    /**
     * Set in onCreateView; the update thread posts through it, so that thread must not start
     * before this field is set.
     */
    private AdapterRefreshHandler updateHandler;

    /**
     * Stays null when setupAlbumList finds no albums, so each use checks for null first.
     */
    AlbumListAdapter adapter;
    AlbumTracksTask albumTracksTask;
    /**
     * dialog show/hide synchronization object
     */
    private ProgressDialogHandler dialogHandler = new ProgressDialogHandler( this );
    /**
     * Null until showProgress first runs and again after each hideProgress that finds it showing,
     * so the next show then builds a new dialog.
     */
    private ProgressDialog progressDialog;

    private TextView emptyView;

    /**
     * The same list object the adapter displays, so a list position indexes it directly.
     */
    private List<GooglePlayAlbum> albums;
    /**
     * Loaded from the music manager in setupAlbumList; findArtistForAlbum searches it.
     */
    private List<GooglePlayArtist> artists;

    /**
     * While non-null, refreshAdapter skips the periodic redraws; setupAlbumList resets it to null.
     */
    PopupMenu popupMenu;

    @Override
    public void onDestroy() {
        if ( iconUpdateThread != null ) {
            Logger.info( packageName, "onDestroy() - terminating mIconUpdateThread" );
            // terminate only clears the run flag; the thread exits after its current five-second
            // sleep.
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

        if ( albumActionTask != null ) {
            albumActionTask.cancelAll();
        }

        if ( albumTracksTask != null ) {
            // cancel(true) also interrupts the worker thread, and onCancelled then requests that
            // the dialog be hidden.
            albumTracksTask.cancel( true );
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if ( iconUpdateThread != null ) {
            Logger.info( packageName, "onPause() - terminating mIconUpdateThread" );
            // Stops the periodic redraws while the fragment is paused; onResume starts a fresh
            // thread.
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if ( adapter != null ) {
            adapter.notifyDataSetChanged();
        }

        // onPause always clears this field, so a new thread is created here after every pause,
        // while the old one may still be sleeping out its last interval.
        if ( iconUpdateThread == null ) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }
    }

    @Override
    public void onStop() {
        Logger.debug( packageName, logPrefix + "onStop()" );
        super.onStop();

        // Terminate threads
        if ( iconUpdateThread != null ) {

            // Android calls onPause before onStop, so this field is usually already null here.
            Logger.info( packageName, "onStop() - terminating mIconUpdateThread" );
            iconUpdateThread.terminate();
            iconUpdateThread = null;
        }

    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        Logger.debug( packageName, logPrefix + "onActivityCreated()" );
        super.onActivityCreated( savedInstanceState );

        getListView().setFastScrollEnabled( false );

        // Uses the same null-guarded lookups as onCreateView, so whichever method runs first fills
        // the fields and the other leaves them unchanged.
        if ( controller == null ) {
            controller = PlayFiController.getInstance();
        }

        if ( player == null ) {
            player = PlayerManager.getInstance();
        }

        if ( musicManager == null ) {
            musicManager = GooglePlayMusicManager.getInstance();
        }

        // setupAlbumList calls getView(), which works here because onCreateView has already
        // returned the inflated layout.
        setupAlbumList();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        Logger.debug( packageName, logPrefix + "onCreateView()" );

        if ( controller == null ) {
            controller = PlayFiController.getInstance();
        }

        if ( player == null ) {
            player = PlayerManager.getInstance();
        }

        if ( musicManager == null ) {
            musicManager = GooglePlayMusicManager.getInstance();
        }

        View view = inflater.inflate( R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false );

        // Created before the thread below starts, because the thread's first step is to post
        // through this handler.
        updateHandler = new AdapterRefreshHandler( this );

        // Start threads
        if ( iconUpdateThread == null ) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        return view;
    }

    @Override
    public void onListItemClick( ListView l, View v, int position, long id ) {

        // position indexes albums directly because the adapter was built on this same list.
        GooglePlayAlbum album = albums.get( position );
        if ( album != null ) {
            // Open up the album Activity
            Intent intent = new Intent( getActivity(), GooglePlayMusicAlbumFragmentActivity.class );
            Bundle bundle = new Bundle();
            bundle.putSerializable( "albumobject", album );
            intent.putExtras( bundle );
            startActivityForResult( intent, 0 );
        }
    }

    /**
     * Task used to get the tracks associated with an album, and then play them.
     */
    class AlbumTracksTask extends AsyncTask<GooglePlayAlbum, Void, Void> {

        @Override
        protected Void doInBackground( GooglePlayAlbum... aParams ) {

            // Only a single album is handled; no arguments or several arguments do nothing, and
            // onPostExecute still hides the dialog.
            if ( aParams != null && 1 == aParams.length ) {

                List<GooglePlayTrack> tracks = musicManager.getTracksForAlbum( aParams[0] );
                // A null or empty track list leaves the queue untouched.
                if ( tracks != null && !tracks.isEmpty() ) {
                    musicManager.addAllToQueue( tracks );
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // Both ways the task can end request a hide, so the dialog shown in onPreExecute goes
            // away whether the task finishes or is cancelled.
            requestHideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute( Void result ) {
            requestHideProgress();
            super.onPostExecute( result );
        }


    }

    /**
     * Handles hiding the progress dialog.
     */
    static class ProgressDialogHandler extends Handler {

        /**
         * Weak, so a pending message does not keep a destroyed fragment alive; if the fragment has
         * been collected, the message is dropped.
         */
        private final WeakReference<GooglePlayMusicSearchAlbumsListFragment> activityRef;

        ProgressDialogHandler( GooglePlayMusicSearchAlbumsListFragment r ) {
            activityRef = new WeakReference<GooglePlayMusicSearchAlbumsListFragment>( r );
        }

        public void handleMessage( Message msg ) {
            // Runs on the handler's Looper thread, so the dialog is touched only there.
            final GooglePlayMusicSearchAlbumsListFragment activity = activityRef.get();
            if ( activity != null ) {
                activity.hideProgress( msg );
            }
        }
    }

    /**
     * Handles refreshing the adapter.
     */
    static class AdapterRefreshHandler extends Handler {

        private final WeakReference<GooglePlayMusicSearchAlbumsListFragment> activityRef;

        private AdapterRefreshHandler( GooglePlayMusicSearchAlbumsListFragment r ) {
            activityRef = new WeakReference<GooglePlayMusicSearchAlbumsListFragment>( r );
        }

        public void handleMessage( Message msg ) {
            final GooglePlayMusicSearchAlbumsListFragment activity = activityRef.get();
            if ( activity != null ) {
                activity.refreshAdapter( msg );
            }
        }
    }

    /**
     * List adapter showing the found albums.
     */
    class AlbumListAdapter extends ArrayAdapter<GooglePlayAlbum> {
        // The fragment this adapter belongs to; its listeners reach the fragment through it.
        final GooglePlayMusicSearchAlbumsListFragment fragment = GooglePlayMusicSearchAlbumsListFragment.this;

        /**
         * The same list object as the fragment's albums field.
         */
        private List<GooglePlayAlbum> albums;
        private LayoutInflater inflater;
        private GooglePlayMusicThumbFetcher iconLoader;
        /**
         * While true, getView shows placeholders without starting any fetches.
         */
        private boolean scrolling = false;
        private Context context;

        AlbumListAdapter( Context context, List<GooglePlayAlbum> albums ) {
            super( context, R.layout.generic_list_item_art_text_subtext_menu, albums );

            this.context = context;
            this.albums = albums;
            inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            scrolling = false;
            // Assigns the enclosing fragment's player field, since the adapter has none of its
            // own.
            player = PlayerManager.getInstance();

            // Dereferences getActivity(), so the adapter must be built while the fragment is
            // attached.
            iconLoader = new GooglePlayMusicThumbFetcher( getActivity().getApplicationContext() );
        }

        public void setScrolling( boolean scrolling ) {
            this.scrolling = scrolling;
            // Turning scrolling off redraws the list, so getView now fetches the thumbnails it
            // skipped during the scroll; turning it on triggers no redraw.
            if ( !this.scrolling ) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public long getItemId( int position ) {
            // Row ids are list positions, not album identifiers.
            return position;
        }

        @Override
        public GooglePlayAlbum getItem( int position ) {
            return albums.get( position );
        }

        public boolean isMenuShowing() {
            // Reads the fragment's popupMenu, so a menu counts as showing until that field is
            // reset to null.
            return popupMenu != null;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) {
            ViewHolder vh;

            // Rows are recycled through the ViewHolder stored as the view's tag, so findViewById
            // runs only when a row is first inflated.
            if ( convertView == null ) {
                vh = new ViewHolder();
                convertView = inflater.inflate( R.layout.generic_list_item_art_text_subtext_menu, parent, false );

                vh.albumArt = (ImageView) convertView.findViewById( R.id.album_art );
                vh.title = (TextView) convertView.findViewById( R.id.text1 );
                vh.subtitle = (TextView) convertView.findViewById( butterknife.R.id.text2 );
                vh.contextMenu = (ImageView) convertView.findViewById( R.id.context_menu );
                // The subtitle is hidden on each newly inflated row, and this adapter never makes
                // it visible again.
                vh.subtitle.setVisibility( View.GONE );

                convertView.setTag( vh );
            }
            else {
                vh = (ViewHolder) convertView.getTag();
            }

            GooglePlayAlbum currentAlbum = albums.get( position );

            vh.title.setText( currentAlbum.getAlbumTitle() );

            // A cached thumbnail is used directly. Otherwise the placeholder is shown and, unless
            // the list is scrolling, a fetch is started. An album without a cached thumbnail is
            // requested again on every redraw until one is cached.
            Drawable albumArt = iconLoader.getCachedThumbnail( currentAlbum );
            if ( albumArt == null ) {
                vh.albumArt.setImageResource( R.drawable.google_music_album_small );
                if ( !scrolling ) {
                    iconLoader.fetchThumbnail( currentAlbum, new AdapterRefreshListener2( this ) );
                }
            }
            else {
                vh.albumArt.setImageDrawable( albumArt );
            }

            // A new listener is set on every bind, so a recycled row's listener always refers to
            // the album it now shows.
            vh.contextMenu.setOnClickListener( new AlbumClickListener( this, currentAlbum ) );

            return convertView;
        }

        protected class ViewHolder {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            public ImageView contextMenu;
        }

    }

    /**
     * Requests that the progress dialog be hidden and terminated.
     */
    final void requestHideProgress() {
        // Posts a message instead of hiding directly, so the dialog is torn down on the handler's
        // thread after any messages already queued there.
        dialogHandler.sendEmptyMessage( 0 );
    }

    /**
     * Ensures the {@link #progressDialog} object is not active and canceled if it is.
     */
    private void hideProgress( Message msg ) {

        // Hide progress dialog (if visible)
        if ( progressDialog != null && progressDialog.isShowing() ) {
            try {
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            }
            catch ( IllegalArgumentException x ) {
                // ignored
            }
            progressDialog = null;
        }
    }

    /**
     * Creates the {@link #progressDialog} if it is {@code null} and then shows it.
     */
    final void showProgress() {
        if ( progressDialog == null ) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog( getActivity() );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progressDialog.setMessage( getString( R.string.Please_Wait ) );
        // Not cancelable, so the back key and outside touches do not close it; key events go to
        // SearchDialogKeyListener.
        progressDialog.setCancelable( false );
        progressDialog.setOnKeyListener( new SearchDialogKeyListener( this ) );
    }

    /**
     * Refreshes the adapter unless a popup menu is showing.
     */
    private void refreshAdapter( Message msg ) {
        // Ticks that arrive while popupMenu is set are dropped, not deferred, so the list catches
        // up on the first tick after the field is cleared.
        if ( adapter != null && !adapter.isMenuShowing() ) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Thread which periodically requests a refresh of the album list so that newly loaded thumbnails are shown.
     */
    private class IconUpdateThread extends Thread {
        volatile int running = 1; // 0 is false, 1 is true it gives a hint that it must run

        public void terminate() {
            Logger.debug( packageName, logPrefix + "NowPlayingIconUpdateThread - terminate()" );
            running = 0; // terminate the thread
        }

        @Override
        public void run() {

            Logger.debug( packageName, logPrefix + "NowPlayingIconUpdateThread - RUN()" );

            // running starts at 1 from its declaration, so an earlier terminate() is kept
            while ( running == 1 ) {

                // Set up a message to be sent that will request updating ListViews asynchronously.
                Message msg = updateHandler.obtainMessage();
                updateHandler.sendMessage( msg ); // Perform the ListView update asynchronously using the correct run-loop thread for the UI.

                // Allow 5 seconds in between each update of the ListViews
                try {
                    // running is checked only after this sleep, so terminate can take up to five
                    // seconds to take effect; an interrupt is only logged and the loop goes on.
                    Thread.sleep( 5000 );
                }
                catch ( InterruptedException e ) {
                    Logger.error( "com.playfi", "Activity - Thread Interrupted" + e );
                }

            }
        }
    }

    void startAlbumActionTask( GooglePlayAlbum album ) {
        // Stored in albumActionTask so that onDestroy can cancel its dialogs.
        albumActionTask = new PlaylistDialogs( getActivity(), album, new SearchFragmentCallbacks( this ), null );
    }

    private void setupAlbumList() {
        // Calls getView(), so this must run only after onCreateView has returned a view.
        emptyView = (TextView) getView().findViewById( android.R.id.empty );
        popupMenu = null;

        artists = musicManager.getArtists();
        // Fails quietly if the host is not the search activity or the fragment is detached, which
        // leaves albums unchanged.
        try {
            albums = ( (GooglePlayMusicSearchFragmentActivity) getActivity() ).albums;
        }
        catch ( Exception e ) {
            // ignored; no albums are shown then
        }

        // A null or empty list gets no adapter at all, so adapter stays null and the empty view
        // shows the no-albums text instead.
        if ( albums != null && albums.size() != 0 ) {

            setupAdapter();

            getListView().setOnScrollListener( new SearchScrollListener( this ) );
        }
        else {
            emptyView.setText( R.string.No_Albums_Found );
        }
    }


    private void setupAdapter() {
        adapter = new AlbumListAdapter( getActivity(), albums );
        setListAdapter( adapter );
    }

    void showAlbumMenu( View anchorView, GooglePlayAlbum album ) {
        PopupMenu albumListItemMenu = new PopupMenu( getActivity(), anchorView );
        MenuInflater menuInflater = albumListItemMenu.getMenuInflater();
        menuInflater.inflate( R.menu.google_play_music_album_list_menu, albumListItemMenu.getMenu() );
        albumListItemMenu.setOnMenuItemClickListener( new SearchAlbumMenuListener( this, album ) );
        albumListItemMenu.setOnDismissListener( new SearchMenuDismissListener( this ) );
        // popupMenu is set before show, so refreshAdapter already treats the menu as showing by
        // the time it appears.
        popupMenu = albumListItemMenu;
        popupMenu.show();
    }

    /**
     * A linear scan that returns the first artist whose name exactly equals the album's artist
     * name; the match is case-sensitive, so an album artist "Band" checked against "band" and then
     * "Band" returns the second artist. A null album, null names or no match all give null.
     */
    GooglePlayArtist findArtistForAlbum( GooglePlayAlbum album ) {

        if ( artists != null && artists.size() > 0 ) {
            for ( int i = 0; i < artists.size(); i++ ) {
                GooglePlayArtist artist = artists.get( i );

                if ( artist != null && album != null ) {
                    Logger.debug( packageName, logPrefix + "======= album.getArtistName() =======:" + album.getArtistName() );
                    Logger.debug( packageName, logPrefix + "======= artist.getArtistName() ======:" + artist.getArtistName() );

                    if ( album.getArtistName() != null && artist.getArtistName() != null && album.getArtistName().equals( artist.getArtistName() ) ) {
                        Logger.debug( packageName, logPrefix + "======= Got Artist for selected Album ======:" );
                        return artist;
                    }
                }
            }
        }

        return null;
    }

    void openArtistScreen( GooglePlayArtist artist ) {

        // Open up the artist activity
        Intent intent = new Intent( getActivity(), GooglePlayMusicArtistFragmentActivity.class );
        Bundle bundle = new Bundle();
        bundle.putSerializable( "artistobject", artist );
        intent.putExtras( bundle );
        startActivityForResult( intent, 0 );
    }
}
