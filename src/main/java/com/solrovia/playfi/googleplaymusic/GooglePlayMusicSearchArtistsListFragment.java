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

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicThumbFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import java.lang.ref.WeakReference;
import java.util.List;

// This class implements a list of selectable artists found during a search, which are obtained from an instance of GooglePlayMusicSearchFragmentActivity

public class GooglePlayMusicSearchArtistsListFragment extends ListFragment {

    // Log Monitoring
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "GooglePlayMusicSearchArtistsListFragment" + " - ";

    // Dynamic UI Members
    private List<GooglePlayArtist> artists;
    private ProgressDialog progressDialog;

    // Player State/Transport Members
    private PlayerManager player;

    // Other members
    private TextView emptyView;
    private PlayFiController controller;


    // Upate Thread
    private IconUpdateThread iconUpdateThread;

    // Dynamic UI Members
    ArtistsAdapter adapter;
    PopupMenu popupMenu;

    /**
     * Created with the fragment, on the looper of the constructing thread. The weak reference
     * keeps pending messages from holding the fragment.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);
    /**
     * Set before the icon thread starts, because the thread posts to it without a null check. A
     * restart must not happen before this handler exists.
     */
    private AdapterRefreshHandler refreshHandler;

    private GooglePlayMusicManager googlePlayManager;
    LoadTracksTask trackTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState){
        Logger.debug(logTag, logPrefix + "onCreateView()");

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }
         /*
			Inflate a list layout
			List layout with view for empty list
		 */
        View rootView = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

        // Create message handler for updates/progress
        refreshHandler = new AdapterRefreshHandler(this);

      	 /*
			Start thread that periodically refreshes the list
		 */
        if (iconUpdateThread == null) {
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(logTag, logPrefix + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Disable fast scroll
        getListView().setFastScrollEnabled(false);

        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (googlePlayManager == null){
            googlePlayManager = GooglePlayMusicManager.getInstance();
        }
        /*
			Customize list appearance
		 */
        // Construct a list
        setupList();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the adapter we're already using
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Restart update thread
        if (iconUpdateThread == null) {
            // A null thread means it was stopped, because every stop path clears this field. This
            // avoids starting a second thread.
            iconUpdateThread = new IconUpdateThread();
            iconUpdateThread.start();
        }



    }

    @Override
    public void onDestroy() {
        if (iconUpdateThread != null) {
            Logger.info(logTag, "onDestroy() - terminating mIconUpdateThread");
            iconUpdateThread.stopThread();
            iconUpdateThread = null;
        }

        if (trackTask != null){
            // Cancelling leads to onCancelled instead of onPostExecute, which still posts the hide
            // request.
            trackTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause update thread
        if (iconUpdateThread != null) {
            Logger.info(logTag, "onPause() - terminating mIconUpdateThread");
            iconUpdateThread.stopThread();
            iconUpdateThread = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.debug(logTag, logPrefix + "onStop()");
        super.onStop();

        // stop update thread
        if (iconUpdateThread != null) {
            Logger.info(logTag, "onStop() - terminating mIconUpdateThread");
            iconUpdateThread.stopThread();
            iconUpdateThread = null;
        }

    }


    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {

        // Position indexes artists directly. This holds because the adapter shares the list, and
        // getItemId returns the position.
        GooglePlayArtist selectedArtist = artists.get(position);

        // A null entry opens nothing.
        if (selectedArtist != null ) {
            /*
				Opens GooglePlayMusicArtistFragmentActivity on choosing an artist from a Search list
             */
            Intent i = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
            Bundle b = new Bundle();
            // Pass the selected artist to the artist activity
            b.putSerializable("artistobject", selectedArtist);
            i.putExtras(b);
            // Launch artist detail activity
            startActivityForResult(i, 0);


        }

    }


    // Builds a list
    private void setupList() {

        // Get the view shown when there are no artists to display
        emptyView = (TextView) getView().findViewById(android.R.id.empty);


        // No popup menu is showing yet
        popupMenu = null;

        // The cast throws if the host is not a GooglePlayMusicSearchFragmentActivity. The
        // exception is swallowed, so artists stays null and only the empty-list text is shown.
        try {
            GooglePlayMusicSearchFragmentActivity searchActivity = (GooglePlayMusicSearchFragmentActivity) this.getActivity();
            artists = searchActivity.artists;
        } catch (Exception e) {
            // Nothing to do - artists stays null
        }

        // Check if list is empty
        if ((artists == null) || (artists.size() == 0)) {

            // Show message to the user we have no Artists found
            emptyView.setText(R.string.No_Artists_Found);

        } else {

            // Set up list controller
            setupAdapter();

            // Request ListView for the list in the fragment, then get a reference to it
            ListView listView = getListView();

            // Init scroll state listener
            listView.setOnScrollListener(new ScrollStateListener(this));

        }
    }

    // Creates the artist adapter and attaches it to the list
    private void setupAdapter() {
        // The adapter is given the same list instance as the fragment. Row positions therefore
        // match artists.get(position) in the click handler.
        adapter = new ArtistsAdapter(getActivity(), artists);
        setListAdapter(adapter);
    }



    // Adapter showing each artist with its thumbnail and a menu button

    class ArtistsAdapter extends ArrayAdapter<GooglePlayArtist> {
        // The fragment this adapter belongs to; its listeners reach the fragment through it.
        final GooglePlayMusicSearchArtistsListFragment fragment = GooglePlayMusicSearchArtistsListFragment.this;

        private Context                 context;
        private List<GooglePlayArtist>  artists;
        private LayoutInflater          inflater;
        private boolean                 scrolling;
        private GooglePlayMusicThumbFetcher artLoader;

        ArtistsAdapter(Context context, List<GooglePlayArtist> artists) {
            super(context, R.layout.generic_list_item_art_text_subtext_menu, artists);
            this.context = context;
            this.artists = artists;
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            scrolling = false;
            // This assigns the fragment's player field, not a field of the adapter.
            player = PlayerManager.getInstance();

            // The application context is used so the fetcher does not keep the activity alive.
            artLoader = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());
        }

        protected class ViewHolder {
            public ImageView  albumArt;
            public TextView  titleText;
            public TextView  subtitleText;
            public ImageView menuButton;
        }


        public void setScrolling(boolean scrolling) {
            this.scrolling = scrolling;
            // When scrolling ends, rebinding the visible rows re-runs getView, which starts the
            // thumbnail fetches skipped during the scroll.
            if (scrolling == false) {
                // Just finished scrolling - do a refresh and kick off thumbnail download
                notifyDataSetChanged();
            }

        }

        @Override
        public int getCount() {
            return artists.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they are not stable across list changes.
            return position;
        }

        @Override
        public GooglePlayArtist getItem(int position) {
            return artists.get(position);
        }

        public boolean isPopupShowing() {
            return popupMenu != null;
        }



        // Override the getView() method for creating and returning a custom view for the visual list item
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Check if this is the first time creating the view (convert view is null when no recycled view is available)
            if (convertView == null) {
                holder = new ViewHolder();

                // We set the convertView to the list item layout which shall be modified and returned
                convertView = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);

                holder.albumArt = (ImageView) convertView.findViewById(R.id.album_art);
                holder.titleText = (TextView) convertView.findViewById(R.id.text1);
                holder.subtitleText = (TextView) convertView.findViewById(butterknife.R.id.text2);
                // Only the artist name is shown, so the subtitle line is hidden.
                holder.subtitleText.setVisibility(View.GONE);
                holder.menuButton = (ImageView) convertView.findViewById(R.id.context_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Get the artist at the current position and fill in the list item accordingly
            final GooglePlayArtist artist = artists.get(position);

            // Fill in the artist name
            holder.titleText.setText(artist.getArtistName());

            // A cached thumbnail is used directly. Otherwise a placeholder is shown, and a fetch
            // starts only when the list is not scrolling, so a fling does not request every row it
            // passes.
            Drawable iconDrawable = artLoader.getCachedThumbnail(artist);
            if (iconDrawable == null){
                // Set to default until we can complete async call
                holder.albumArt.setImageResource(R.drawable.google_music_album_small);
                if (!scrolling) {
                    artLoader.fetchThumbnail(artist, new ArtistAdapterListener(this));
                }

            }
            else{
                holder.albumArt.setImageDrawable(iconDrawable);
            }

            // Show menu when menu button is selected
            holder.menuButton.setOnClickListener(new ArtistMenuClickListener(this, artist));


            return convertView;
        }

    }

    // Lets the menu button listener open the popup menu for an artist
    static void openArtistMenu(GooglePlayMusicSearchArtistsListFragment fragment, View v, GooglePlayArtist artist) {
        // Static entry point so the menu click listener can reach the private showArtistMenu.
        fragment.showArtistMenu(v, artist);
    }

    void showArtistMenu(View v, GooglePlayArtist artist){
        // A popup menu is needed - inflate layout and show
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.google_play_music_genre_and_artist_menu, popupMenu.getMenu());

        // Register an item menu handler to handle menu item selection
        popupMenu.setOnMenuItemClickListener(new ArtistMenuListener(this, artist));

        // Register a dismissal listener
        popupMenu.setOnDismissListener(new ArtistPopupDismissListener(this));
        // Storing the menu makes isPopupShowing() true, which pauses the periodic refresh until
        // this field is cleared again.
        GooglePlayMusicSearchArtistsListFragment.this.popupMenu = popupMenu;

        // Show popup menu to user
        GooglePlayMusicSearchArtistsListFragment.this.popupMenu.show();
    }

    // Create the "please wait" progress dialog
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        // Back cannot dismiss the dialog. It stays until the load task finishes or is cancelled.
        progressDialog.setCancelable(false); // disable the back button
        progressDialog.setOnKeyListener(new SearchArtistsKeyListener(this));
    }

    private void hideProgressDialog(Message msg) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // dismiss() can throw IllegalArgumentException once the dialog's window is no
                // longer attached. That is ignored here.
                try{
                    progressDialog.hide();
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
                catch(IllegalArgumentException ie){
                    // Nothing to do
                }
                // Cleared only if it was showing. A dialog that is not showing is kept and reused
                // by showProgressDialog.
                progressDialog = null;
            }
        }
    }

    private void requestHideProgress(){
        // The message content is ignored. Any message hides the dialog on the handler's thread.
        progressHandler.sendEmptyMessage(0);
    }

    private void showProgressDialog(){
        // The dialog is built lazily and reused until hideProgressDialog clears it.
        if (progressDialog == null) {
            // If we are setting the dialog we need to construct it.
            createProgressDialog();
        }

        // Show the Please wait dialog
        progressDialog.show();
    }

    // Refreshes the list adapter when an update event occurs
    private void refreshAdapter(Message msg){
        if( adapter != null) {
            // Periodic refreshes are skipped while a popup menu is open, so rows under the menu
            // are not rebound.
            if (adapter.isPopupShowing() == false) {
                // Update
                adapter.notifyDataSetChanged();
            }
        }
    }

    static class ProgressHandler extends Handler {
        private final WeakReference<GooglePlayMusicSearchArtistsListFragment> fragmentRef;

        ProgressHandler(GooglePlayMusicSearchArtistsListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment is held weakly. If it is gone, the message is dropped.
            GooglePlayMusicSearchArtistsListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.hideProgressDialog(msg);
            }
        }

    }

    // Private thread class that periodically requests a list refresh
    private class IconUpdateThread extends Thread {
        // 1 while running, 0 once stopped
        volatile int state = 1;

        /**
         * This only clears the flag. The loop exits after its current sleep, so one more refresh
         * message can arrive up to 5 s later.
         */
        public void stopThread() {
            Logger.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - terminate()");
            state = 0;
        }

        @Override
        public void run() {
            Logger.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - RUN()");
            while (state == 1) {
                Message msg = refreshHandler.obtainMessage();
                refreshHandler.sendMessage(msg);
                try {
                    // The refresh period is 5000 ms. An interrupt is logged and the loop keeps
                    // running while state is 1.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Logger.error("com.playfi", "Activity - Thread Interrupted" + e);
                }
            }
        }
    }

    static class AdapterRefreshHandler extends Handler {
        private final WeakReference<GooglePlayMusicSearchArtistsListFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMusicSearchArtistsListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.refreshAdapter(msg);
            }
        }

        private AdapterRefreshHandler(GooglePlayMusicSearchArtistsListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }

    // Asynchronously load tracks with a progress dialog
    class LoadTracksTask extends AsyncTask<GooglePlayArtist, Void, Void> {


        @Override
        protected Void doInBackground(GooglePlayArtist... artists) {

            if (artists != null){
                // Exactly one artist is expected. Zero or several artists load nothing.
                if (1 == artists.length) {

                    List<GooglePlayTrack> tracks = googlePlayManager.getTracksForArtist(artists[0]);
                    // A null or empty track list plays nothing, but onPostExecute still hides the
                    // dialog.
                    if ((null != tracks) && (!tracks.isEmpty())){
                        googlePlayManager.addAllToQueue(tracks);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            requestHideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            requestHideProgress();
            super.onPostExecute(result);
        }


    }
}
