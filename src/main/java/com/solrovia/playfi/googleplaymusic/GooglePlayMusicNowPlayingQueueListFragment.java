/*
 * Shows the music manager's playback queue as a drag-sortable list. From it the user can start a
 * track on the current zone, reorder or remove entries, and open a track's artist or album.
 * Lifecycle callbacks fetch the singleton managers, build the list in initViews and start a
 * background thread that pings a handler every five seconds so rows are rebound. Work that touches
 * the manager runs in AsyncTasks whose pre and post steps show and hide a spinner dialog or a
 * progress container. Results come back through handlers that hold the fragment only weakly. The
 * tracks field is the shared queue snapshot; it is refetched after a removal and on resume, then
 * pushed into the adapter by updateAdapter.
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
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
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

/**
 * UI Fragment for showing the created Google Play Music Now Playing queue
 */
public class GooglePlayMusicNowPlayingQueueListFragment extends ListFragment
{
    private static String logTag = "com.solrovia.playfi.googleplaymusic";
    private static String logPrefix = " GooglePlayMusicNowPlayingQueueListFragment - ";

    /**
     * Snapshot of the queue taken from the manager; row clicks, play requests and the adapter all
     * read from it, so it must be refreshed and passed through updateAdapter together.
     */
    List<GooglePlayTrack> tracks;
    private PlaylistDialogs playlistDialogs;
    GooglePlayMusicManager manager;
    NowPlayingQueueAdapter adapter;
    /**
     * Created with the fragment itself, so the drag-sort list can call back into it when a row is
     * dropped or swiped away; initViews attaches both listeners.
     */
    private DragSortListView.DropListener dropListener = new PlaylistDragListener(this);
    private DragSortListView.RemoveListener removeListener = new PlaylistRemoveListener(this);
    private ProgressDialog progressDialog;
    private PlayerManager playerFacade;
    private TextView emptyText;
    protected RemoveTrackTask removeTask;
    private LinearLayout progressContainer;
    /**
     * True only between onActivityCreated and the next pause or stop; onResume rebuilds the views
     * when this is false and the session is active.
     */
    private boolean loaded;
    private LoadTracksTask loadTask;
    /**
     * These handlers are built in field initializers, so they bind to the looper of the thread
     * that constructs the fragment, and their handleMessage runs there.
     */
    private ProgressDismissHandler progressDismissHandler = new ProgressDismissHandler(this);
    private PlaybackErrorHandler playbackErrorHandler = new PlaybackErrorHandler(this);
    private IconUpdateHandler iconUpdateHandler;
    private IconUpdateThread iconThread;
    private PlayFiController controller;
    /**
     * Set while a track popup menu is open; refreshAdapter skips rebinding while it is set, and
     * cancelTasks dismisses it.
     */
    PopupMenu activePopupMenu;
    private PlayTrackTask playTask;

    private AppSession app;
    private List<GooglePlayArtist> artists;
    private List<GooglePlayAlbum> albums;

    /**
     * Stops every piece of pending work the fragment owns; cancel(true) also interrupts a task's
     * background thread. The popup reference is cleared so later refreshes are not held back by a
     * stale menu.
     */
    private void cancelTasks()
    {
        if(playTask != null)
        {
            playTask.cancel(true);
        }

        if(removeTask != null)
        {
            removeTask.cancel(true);
        }

        if(playlistDialogs != null)
        {
            playlistDialogs.cancelAll();
        }

        if(loadTask != null)
        {
            loadTask.cancel(true);
        }

        if(activePopupMenu != null)
        {
            activePopupMenu.dismiss();
            activePopupMenu = null;
        }
    }

    private void showContent()
    {
        progressContainer.setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
    }

    /**
     * Routes the dismissal through the handler, so any thread may call this while the dialog is
     * touched only on the handler's thread.
     */
    final void postDismissProgress()
    {
        progressDismissHandler.sendEmptyMessage(0);
    }

    /**
     * Wires the drag-sort list and loads the queue; it needs manager to be set and the fragment's
     * view to exist, so it runs only from onActivityCreated, onResume or after a load.
     */
    private void initViews()
    {
        emptyText = (TextView)getView().findViewById(android.R.id.empty);
        progressContainer = (LinearLayout)getView().findViewById(R.id.progressContainer);
        DragSortListView lv = (DragSortListView) getView().findViewById(android.R.id.list);
        lv.setDropListener(dropListener);
        lv.setRemoveListener(removeListener);
        // One DragSortController serves as both float-view manager and touch listener: it draws
        // the dragged row and also turns touches on the drag handle into drags or removals.
        DragSortController mFloatViewManager = new DragSortController(lv);
        mFloatViewManager.setBackgroundColor(getResources().getColor(R.color.googleplaymusic_list_item_selected_background_color));
        mFloatViewManager.setDragHandleId(R.id.drag_handle);
        mFloatViewManager.setSortEnabled(true);
        mFloatViewManager.setRemoveEnabled(true);
        lv.setFloatViewManager(mFloatViewManager);
        lv.setOnTouchListener(mFloatViewManager);
        lv.setDragEnabled(true);

        activePopupMenu = null;

        // Cached here for findArtistForTrack and findAlbumForTrack, which do their searches
        // against these lists.
        artists = manager.getArtists();
        albums = manager.getAlbums();

        // A failure from getQueue is swallowed, leaving tracks at its earlier value, which is null
        // on the first call, so the empty-text branch below handles it.
        try {
            tracks = manager.getQueue();
        }
        catch (Exception e)
        {
            //Controlled Exception
        }
        // The scroll listener is only added when there are rows to scroll.
        if (tracks == null || tracks.size() == 0)
        {
            emptyText.setText(R.string.No_Matching_Tracks);
        }
        else
        {
            updateAdapter();
            getListView().setOnScrollListener(new PlaylistScrollListener(this));
        }
    }

    private void createProgressDialog()
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new PlaylistKeyFilter(this));
    }

    /**
     * The first call creates the adapter and installs it on the list; later calls only swap the
     * list the adapter reads, so scroll position and view recycling carry over.
     */
    final void updateAdapter()
    {
        if (adapter == null)
        {
            adapter = new NowPlayingQueueAdapter(getActivity(), tracks);
            setListAdapter(adapter);
        }
        else
        {
            adapter.updateTracks(tracks);
        }
    }

    private void showProgress()
    {
        progressContainer.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * The dialog is created lazily and rebuilt after each dismissal, because dismissProgress nulls
     * the field.
     */
    final void showProgressDialog()
    {
        if (progressDialog == null)
        {
            createProgressDialog();
        }
        progressDialog.show();
    }

    /**
     * The progress dismissal is queued before the activity starts, so the spinner from a play
     * request does not stay up behind the now playing screen.
     */
    private void launchNowPlaying()
    {
        progressDismissHandler.sendEmptyMessage(0);

        startActivityForResult(new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class), 0);
    }

    @Override
    public void onDestroy()
    {
        cancelTasks();

        // The icon thread is also stopped in onPause and onStop; this covers a destroy that
        // arrives while it is still running.
        if(iconThread != null)
        {
            Logger.info(logTag,"onDestroy() - terminating mIconUpdateThread");
            iconThread.terminate();
            iconThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        if(iconThread != null)
        {
            Logger.info(logTag,"onPause() - terminating mIconUpdateThread");
            iconThread.terminate();
            iconThread = null;
        }
        // Clearing this makes the next onResume call initViews again, provided the session is
        // active.
        loaded = false;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // With an adapter already installed, the queue is refetched so changes made on other
        // screens appear when the user returns.
        if(adapter != null)
        {
            tracks = manager.getQueue();
            updateAdapter();
        }

        // The thread was terminated in onPause or onStop, so a fresh one is started. Thread
        // objects cannot be restarted, which is why a new instance is made.
        if(iconThread == null)
        {
            iconThread = new IconUpdateThread();
            iconThread.start();
        }

        // On the first resume loaded is still true from onActivityCreated, so this is skipped.
        // After a pause and resume, loaded is false, so the views are rebuilt if the session is
        // active.
        if(SessionState.getInstance().isActive() && !loaded)
            initViews();
    }

    @Override
    public void onStop()
    {
        Logger.debug(logTag,logPrefix +"onStop()");

        super.onStop();

        loaded = false;

        if(iconThread != null)
        {
            Logger.info(logTag,"onStop() - terminating mIconUpdateThread");
            iconThread.terminate();
            iconThread = null;
        }
    }

    /**
     * Displays an AlertDialog which lets the user know there was a network error
     */
    public void showNetworkError()
    {
        // The click listener gets this fragment so that the dialog's button can act on it.
        AlertDialogHelper helper = new AlertDialogHelper();
        QueueDialogClickListener onClickListener = new QueueDialogClickListener(this);
        helper.show(getActivity(), getString(R.string.Network_Connection_Failure), getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null, onClickListener, false);
    }

    /**
     * Attempts to load the tracks
     */
    public void loadTracks()
    {
        // A new task is made per call because an AsyncTask can execute only once; the field keeps
        // it so cancelTasks can stop it.
        loadTask = new LoadTracksTask();
        loadTask.execute();
    }

    /**
     * Maps the FileCheckError carried in msg.obj to a message resource. For example,
     * FILE_SIZE_TOO_SMALL shares the too-short text with AUDIO_DURATION_TOO_SHORT. NO_ERROR and
     * any value not listed fall to the server-unavailable text.
     */
    private void showPlaybackError(Message msg)
    {
        int messageId;
        FileCheckError error = (FileCheckError) msg.obj;

        switch(error)
        {
            case AUDIO_DURATION_TOO_SHORT:
            case FILE_SIZE_TOO_SMALL:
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

            case NO_ERROR:
            default:
                messageId = R.string.Server_Temporarily_Unavailable;
                break;
        }

        // The spinner from the play request is dismissed before the toast appears.
        progressDismissHandler.sendEmptyMessage(0);
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Logger.debug(logTag,logPrefix +"onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Singletons are fetched only when still null; onCreateView normally has set them already,
        // so these checks matter only if that has not happened.
        getListView().setFastScrollEnabled(false);

        if(controller == null)
        {
            controller = PlayFiController.getInstance();
        }

        if(playerFacade == null)
        {
            playerFacade = PlayerManager.getInstance();
        }

        if(manager == null)
            manager = GooglePlayMusicManager.getInstance();

        app = AppSession.getInstance();

        // Set before initViews so that the onResume which follows does not build the views a
        // second time.
        loaded = true;

        initViews();
    }

    /**
     * Linear search for the first artist whose name exactly equals the track's artist name; the
     * match is case-sensitive. For example, a track by "Adele" matches "Adele" but not "adele". It
     * returns null when there is no match, when the cached list is null or empty, or when track is
     * null.
     */
    GooglePlayArtist findArtistForTrack(GooglePlayTrack track)
    {
        GooglePlayArtist mArtist = null;
        if (artists != null && artists.size()>0)
        {
            for(int i =0; i < artists.size(); i++)
            {
                GooglePlayArtist artist = artists.get(i);
                if (artist != null && track != null)
                {
                    Logger.debug(logTag, logPrefix+ "======= getArtistNameForCurrentTrack() =======:" + track.getArtistNameForCurrentTrack());
                    Logger.debug(logTag, logPrefix + "======= artist.getArtistName() ===============:" + artist.getArtistName());
                    if ((track.getArtistNameForCurrentTrack() !=null && artist.getArtistName()!=null) && ( track.getArtistNameForCurrentTrack().equals(artist.getArtistName())))
                    {
                        Logger.debug(logTag, logPrefix+ "======= Got Artist for selected Track ======:");
                        mArtist = artist;
                        break;
                    }
                }
            }
        }
        return mArtist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.debug(logTag,logPrefix +"onCreateView()");

        if(controller == null)
        {
            controller = PlayFiController.getInstance();
        }

        if(playerFacade == null)
        {
            playerFacade = PlayerManager.getInstance();
        }

        if(manager == null)
            manager = GooglePlayMusicManager.getInstance();

        app = AppSession.getInstance();

        // The layout supplies the drag-sort list, the empty text and the progress container that
        // initViews and showProgress look up.
        View v = inflater.inflate(R.layout.generic_fragment_activity_drag_sort_with_progressbar_and_empty_text, container, false);

        // The handler must exist before the thread starts, because the thread's loop immediately
        // obtains messages from it.
        iconUpdateHandler = new IconUpdateHandler(this);

        if (iconThread == null) {
            iconThread = new IconUpdateThread();
            iconThread.start();
        }

        return v;
    }

    /**
     * Non-static inner class, so getView can read the fragment's manager and activePopupMenu
     * directly.
     */
    class NowPlayingQueueAdapter extends ArrayAdapter<GooglePlayTrack>
    {
        // The fragment this adapter belongs to; its listeners reach the fragment through it.
        final GooglePlayMusicNowPlayingQueueListFragment owner = GooglePlayMusicNowPlayingQueueListFragment.this;
        private Context context;
        private boolean scrolling;
        /**
         * The adapter's own list reference. getCount and getItem read this field rather than the
         * list held by ArrayAdapter, which is why updateTracks can swap in a new queue without
         * rebuilding the adapter.
         */
        private List<GooglePlayTrack> tracks;
        private LayoutInflater inflater;
        private GooglePlayMusicThumbFetcher thumbFetcher;

        protected class ViewHolder
        {
            public ImageView albumArt;
            public TextView title;
            public TextView subtitle;
            PlaybackIndicatorHolder indicatorHolder;
            public ImageView menuButton;
        }

        NowPlayingQueueAdapter(Context context, List<GooglePlayTrack> tracks)
        {
            super(context, com.philips.playfi.R.layout.generic_list_item_dragsort_art_text_subtext_playicon_menu, tracks);
            this.context = context;
            this.tracks = tracks;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            scrolling = false;
            // This assigns the outer fragment's playerFacade field, not a field of the adapter.
            playerFacade = PlayerManager.getInstance();
            // The application context is used so the fetcher is not bound to the activity.
            thumbFetcher = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());
        }

        protected void updateTracks(List<GooglePlayTrack> tracks)
        {
            this.tracks = tracks;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list instead of failing.
            return tracks == null ? 0 : tracks.size();
        }

        @Override
        public GooglePlayTrack getItem(int position) {
            return tracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change whenever rows are reordered or removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Standard holder pattern: views are looked up once when a row is inflated, then
            // reused through the tag on recycled rows.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(com.philips.playfi.R.layout.generic_list_item_dragsort_art_text_subtext_playicon_menu, parent, false);
                holder.albumArt = (ImageView)convertView.findViewById(com.philips.playfi.R.id.album_art);
                holder.title = (TextView) convertView.findViewById(com.philips.playfi.R.id.text1);
                holder.subtitle = (TextView) convertView.findViewById(butterknife.R.id.text2);
                holder.indicatorHolder = new PlaybackIndicatorHolder(convertView);
                holder.menuButton = (ImageView)convertView.findViewById(com.philips.playfi.R.id.context_menu);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final GooglePlayTrack track = tracks.get(position);

            holder.title.setText(track.getTrackName());

            if(!org.apache.commons.lang3.StringUtils.isEmpty(track.getArtistNameForCurrentTrack()))
            {
                holder.subtitle.setText(track.getArtistNameForCurrentTrack());
            }
            else
            {
                // The subtitle is cleared explicitly because a recycled row may still show the
                // previous track's artist.
                holder.subtitle.setText("");
            }

            // A cached thumbnail is shown at once; otherwise the placeholder is shown and, when
            // not scrolling, a fetch is started with this adapter handed to the change listener.
            Drawable thumbnail = thumbFetcher.getCachedThumbnail(track);

            if(thumbnail == null)
            {
                holder.albumArt.setImageResource(com.philips.playfi.R.drawable.google_music_album_small);

                // Thumbnails are only fetched while the list is not scrolling
                if(!scrolling)
                {
                    thumbFetcher.fetchThumbnail(track, new ArtistAdapterChangeListener(this));
                }
            }
            else
            {
                holder.albumArt.setImageDrawable(thumbnail);
            }

            // The indicator shows only when the manager's current track has the same ID as this
            // row (ignoring case), and the current zone is playing or paused from this media
            // source. A matching ID while another source plays leaves it hidden.
            if (manager.getCurrentTrack() != null &&
                    manager.getCurrentTrack().getTrackID() != null &&
                    manager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID()) &&
                    (PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA) &&
                    (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone())))
            {
                holder.indicatorHolder.setIndicatorVisibility(View.VISIBLE);
                holder.indicatorHolder.startAnimations();
            }
            else
            {
                holder.indicatorHolder.setIndicatorVisibility(View.GONE);
                holder.indicatorHolder.stopAnimations();
            }

            // A new listener is made on every bind so it carries this row's current track and
            // position rather than those of the row's earlier use.
            holder.menuButton.setOnClickListener(new TrackMenuClickListener4(this, track, position));

            return convertView;
        }

        /**
         * When scrolling stops, all rows are rebound, so any visible rows that were skipped during
         * the scroll now start their thumbnail fetches.
         */
        public void setScrolling(boolean isScrolling)
        {
            scrolling = isScrolling;

            if(!scrolling)
            {
                notifyDataSetChanged();
            }
        }

        public boolean hasActivePopupMenu()
        {
            return activePopupMenu != null;
        }
    }

    /**
     * The dialogs object is kept in a field so cancelTasks can cancel it.
     */
    void showPlaylistDialog(final GooglePlayTrack track)
    {
        playlistDialogs = new PlaylistDialogs(getActivity(), track, new PlayerCallbackAdapter(this), null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        final GooglePlayTrack track = tracks.get(position);

        // The track counts as already playing when the zone is playing or paused from this media
        // source and the manager's current track ID equals the clicked one, ignoring case. In that
        // case only the now playing screen opens; otherwise a new playback session is requested.
        boolean alreadyPlaying =  ((playerFacade.isPlaying(app.getCurrentZone()) || playerFacade.isPaused(app.getCurrentZone())) && playerFacade.getSourceKind(app.getCurrentZone()) == MediaSourceType.GOOGLE_PLAY_MEDIA)
                                        && (manager.getCurrentTrack() != null) && (manager.getCurrentTrack().getTrackID() != null) && (manager.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID()));
        if(alreadyPlaying)
        {
            // The selected track is already playing
            launchNowPlaying();
        }
        else
        {
            playTask = new PlayTrackTask();
            playTask.execute(track);
        }
    }

    /**
     * Nothing happens unless a dialog is actually showing. The field is nulled afterwards so
     * showProgressDialog builds a fresh one next time.
     */
    private void dismissProgress(Message msg)
    {
        ProgressDialog pd = progressDialog;
        if (pd != null && pd.isShowing())
        {
            try
            {
                pd.hide();
                pd.cancel();
                pd.dismiss();

            }
            catch(IllegalArgumentException e){}

            progressDialog = null;
        }
    }

    /**
     * Same search as findArtistForTrack, comparing the track's album name with each album title,
     * case-sensitively; the first match wins and null is returned if none is found.
     */
    GooglePlayAlbum findAlbumForTrack(GooglePlayTrack track)
    {
        GooglePlayAlbum mAlbum = null;
        if (albums != null && albums.size()>0)
        {
            for(int i =0; i < albums.size(); i++)
            {
                GooglePlayAlbum album = albums.get(i);
                if (album != null && track != null)
                {
                    Logger.debug(logTag, logPrefix+ "======= getAlbumNameForCurrentTrack() =======:" + track.getAlbumNameForCurrentTrack());
                    Logger.debug(logTag, logPrefix + "======= album.getAlbumTitle() ==============:" + album.getAlbumTitle());
                    if ((track.getAlbumNameForCurrentTrack() !=null && album.getAlbumTitle()!=null) && ( track.getAlbumNameForCurrentTrack().equals(album.getAlbumTitle())))
                    {
                        Logger.debug(logTag, logPrefix+ "======= Got Album for selected Track ======:");
                        mAlbum = album;
                        break;
                    }
                }
            }
        }
        return mAlbum;
    }

    /**
     * The artist is passed as a Serializable extra under "artistobject"; the album screen below
     * uses "albumobject" in the same way.
     */
    void openArtist(GooglePlayArtist artist)
    {
        Intent artistViewIntent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("artistobject", artist);
        artistViewIntent.putExtras(b);
        startActivityForResult(artistViewIntent, 0);
    }

    void openAlbum(GooglePlayAlbum album)
    {
        Intent albumViewIntent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("albumobject", album);
        albumViewIntent.putExtras(b);
        startActivityForResult(albumViewIntent, 0);
    }


    /**
     * Called on each icon-thread tick. It rebinds rows so playback indicators follow the player,
     * but skips this while a popup menu is open.
     */
    private void refreshAdapter(Message msg)
    {
        if(adapter != null && !adapter.hasActivePopupMenu())
            adapter.notifyDataSetChanged();
    }

    /**
     * Registering the popup in activePopupMenu pauses the periodic refresh and lets cancelTasks
     * dismiss it.
     */
    void showTrackMenu(View mView, GooglePlayTrack mTrack, int position)
    {
        PopupMenu popupMenu = new PopupMenu(getActivity(), mView);
        popupMenu.getMenuInflater().inflate(R.menu.google_play_music_queue_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new TrackMenuClickListener3(this, mTrack, position));
        popupMenu.setOnDismissListener(new MainMenuDismissListener(this));
        activePopupMenu = popupMenu;
        activePopupMenu.show();
    }

    static class PlaybackErrorHandler extends Handler
    {
        /**
         * The weak reference means a queued message does not keep a destroyed fragment alive; once
         * the fragment is collected, messages are dropped.
         */
        private final WeakReference<GooglePlayMusicNowPlayingQueueListFragment> fragment;
        PlaybackErrorHandler(GooglePlayMusicNowPlayingQueueListFragment fragment)
        {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            GooglePlayMusicNowPlayingQueueListFragment actualFragment = fragment.get();
            if(actualFragment != null)
            {
                actualFragment.showPlaybackError(msg);
            }
        }
    }

    static class IconUpdateHandler extends Handler
    {
        private final WeakReference<GooglePlayMusicNowPlayingQueueListFragment> fragment;

        @Override
        public void handleMessage(Message msg)
        {
            GooglePlayMusicNowPlayingQueueListFragment actualFragment = fragment.get();
            if(actualFragment != null)
            {
                actualFragment.refreshAdapter(msg);
            }
        }

        private IconUpdateHandler(GooglePlayMusicNowPlayingQueueListFragment fragment)
        {
            this.fragment = new WeakReference<>(fragment);
        }
    }

    static class ProgressDismissHandler extends android.os.Handler
    {
        private final WeakReference<GooglePlayMusicNowPlayingQueueListFragment> fragment;

        @Override
        public void handleMessage(Message msg)
        {
            GooglePlayMusicNowPlayingQueueListFragment actualFragment = fragment.get();
            if(actualFragment != null)
            {
                actualFragment.dismissProgress(msg);
            }
        }

        ProgressDismissHandler(GooglePlayMusicNowPlayingQueueListFragment fragment)
        {
            this.fragment = new WeakReference<>(fragment);
        }
    }

    private class IconUpdateThread extends Thread
    {
        /**
         * Polled by run: 1 keeps the loop going and 0 stops it. volatile makes a write from the
         * main thread visible to this thread.
         */
        volatile int running;

        /**
         * The loop notices the change only after its current sleep, so up to five seconds can pass
         * before the thread exits.
         */
        public void terminate()
        {
            Logger.debug(logTag,logPrefix + "NowPlayingIconUpdateThread - terminate()");
            running = 0;
        }

        @Override
        public void run()
        {
            Logger.debug(logTag,logPrefix + "NowPlayingIconUpdateThread - RUN()");
            running = 1;

            // Sends one refresh message to the icon handler every 5000 ms. An interrupt is only
            // logged and the loop keeps going while running is 1.
            while (running == 1)
            {
                Message message = iconUpdateHandler.obtainMessage();
                iconUpdateHandler.sendMessage(message);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger.error("com.playfi","Activity - Thread Interrupted"  + e);
                }
            }
        }
    }

    class RemoveTrackTask extends AsyncTask<Integer, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Integer... pos)
        {
            // Removes the entry at the first given position. The boolean result decides in
            // onPostExecute whether the queue is reloaded.
            return manager.removeTrackAt(pos[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            showContent();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The list is hidden behind the progress container while the removal runs, so no
            // further drags act on stale positions.
            showProgress();
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            showContent();

            if (success)
            {
                // The queue is fetched again instead of removing the row locally, so the list
                // matches the manager's state after the removal.
                tracks = manager.getQueue();

                //If there are no tracks left to play we quit.
                if (tracks == null || tracks.isEmpty())
                {
                    // Removing the last track closes the hosting activity rather than showing an
                    // empty list.
                    getActivity().finish();
                }
                else
                {
                    updateAdapter();
                }
            }
        }
    }

    private class LoadTracksTask extends AsyncTask<Void, Boolean, Boolean>
    {
        /**
         * Set only when isSubscribed throws; in that case doInBackground returns false.
         */
        GooglePlayErrorCode errorCode;
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                return GooglePlayMusicNowPlayingQueueListFragment.this.manager.isSubscribed();
            }
            catch (GooglePlayMusicException e)
            {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
            }
            return false;
        }

        @Override
        protected void onCancelled()
        {
            postDismissProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute()
        {
            GooglePlayMusicNowPlayingQueueListFragment.this.showProgressDialog();
            super.onPreExecute();
            // The session is marked active before the check runs; onResume reads this flag to
            // decide whether to rebuild the views.
            SessionState.getInstance().setActive(true);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            postDismissProgress();
            super.onPostExecute(result);
            // The outcomes are checked in order: a timeout shows the network error, a library that
            // is not ready finishes the activity with result code 673, and only then does a true
            // subscription result build the views.
            if(errorCode == GooglePlayErrorCode.CONNECTION_TIMEOUT)
            {
                showNetworkError();
            }
            else if (!GooglePlayMusicNowPlayingQueueListFragment.this.manager.isLibraryReady())
            {
                getActivity().setResult(673);
                getActivity().finish();
            }
            else if(result)
            {
                initViews();
            }
        }
    }

    private class PlayTrackTask extends AsyncTask<GooglePlayTrack, Void, FileCheckError>
    {
        Exception e;
        @Override
        protected FileCheckError doInBackground(GooglePlayTrack... track)
        {
            try
            {
                // Starts playback of the chosen track with the whole current queue on the current
                // zone. Any exception is stored in e and null is returned, so onPostExecute can
                // tell a failure apart from a file check result.
                return GooglePlayMusicNowPlayingQueueListFragment.this.manager.createPlaybackSession(track[0], GooglePlayMusicNowPlayingQueueListFragment.this.tracks,GooglePlayMusicNowPlayingQueueListFragment.this.app.getCurrentZone());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.e = e;
            }

            return null;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            postDismissProgress();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(FileCheckError result)
        {
            super.onPostExecute(result);

            // A stored exception is shown as a toast and the spinner is dismissed. NO_ERROR opens
            // the now playing screen, which dismisses the spinner itself. Any other code goes to
            // playbackErrorHandler, where showPlaybackError dismisses the spinner and shows the
            // mapped message.
            if(e != null)
            {
                Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                postDismissProgress();
            }
            else if(result == FileCheckError.NO_ERROR)
            {
                launchNowPlaying();
            }
            else
            {
                // Show the file check error
                Message msg = playbackErrorHandler.obtainMessage();
                msg.obj = result;
                playbackErrorHandler.sendMessage(msg);
            }
        }
    }
}
