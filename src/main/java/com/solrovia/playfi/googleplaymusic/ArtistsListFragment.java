/*
 * Shows the artists held by the hosting library activity as a list with thumbnails, a per-row
 * popup menu and a progress panel. While the fragment is active, a worker thread posts a message
 * every five seconds to a handler on the main thread, which redraws the list unless an artist
 * popup menu is open. Tapping a row opens the artist screen, and the menu's add-to-queue item runs
 * an AsyncTask that loads and queues that artist's tracks while the progress panel replaces the
 * list. The worker is started in onCreateView and onResume and stopped in onPause, onStop and
 * onDestroy; a null check on its field keeps a second one from starting while one is referenced.
 */
package com.solrovia.playfi.googleplaymusic;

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
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicThumbFetcher;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ArtistsListFragment extends ListFragment
{
   // Logging variables.
   private final String logTag = "com.solrovia.playfi";
   private final String logPrefix = "GooglePlayMusicArtistsListFragment - ";

   // Controllers.
   private PlayFiController controllerManager;
   private PlayerManager playerManager;
   public GooglePlayMusicManager googlePlayManager;

   // Artists shown in the list.
   private List<GooglePlayArtist> artists;

   // Thread/AsyncTasks.
   protected ArtistTracksQueueTask artistTask;

   // Handlers and listeners.
   private UpdateHandler handler;

   // UI Elements.
   private LinearLayout progressContainer;
   private TextView emptyText;
   /**
    * Null when there are no artists to show; the scroll forwarder and refreshAdapter both check
    * for that.
    */
   ArtistsAdapter adapter;
   /**
    * The popup menu currently shown, or null; isMenuOpen reads it to hold off the periodic redraw.
    */
   PopupMenu popupMenu;

   /**
    * Null whenever the worker has been terminated, which is what lets onResume start a fresh one.
    */
   private IconUpdateThread iconUpdateThread;

   /**
    * Reverse of showProgress: hides the progress panel and shows the list again.
    */
   private void showList()
   {
      this.progressContainer.setVisibility(View.GONE);
      getListView().setVisibility(View.VISIBLE);
   }

   /**
    * Runs from onActivityCreated because it needs the fragment's view to find the empty text and
    * the progress panel.
    */
   private void initList()
   {

      emptyText = (TextView) getView().findViewById(android.R.id.empty);
      progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);

      popupMenu = null;

      // If the host is a different activity the cast throws ClassCastException, which is caught,
      // so artists stays null and the empty text is shown.
      try
      {
         artists = ((GooglePlayMyLibraryFragmentActivity) getActivity()).artists;
      }
      catch (Exception e)
      {
         // Not hosted by the library activity: the list stays empty.
      }

      // Adapter and scroll forwarder are installed only when there is at least one artist; a null
      // or empty list leaves the adapter null and shows the no-matching-artists text.
      if (artists != null && artists.size() != 0)
      {
         createAdapter();
         getListView().setOnScrollListener(new ArtistsScrollForwarder(this));
      }
      else
      {
         emptyText.setText(R.string.No_Matching_Artists);
      }

   }

   private void createAdapter()
   {
      adapter = new ArtistsAdapter(getActivity(), artists);
      setListAdapter(adapter);
   }

   /**
    * Called by UpdateHandler on each tick; it skips the redraw while a popup menu is open, and the
    * menu's dismiss listener clears the field so the next tick redraws again.
    */
   private void refreshAdapter(Message msg)
   {
      if (adapter != null && !adapter.isMenuOpen())
      {
         adapter.notifyDataSetChanged();
      }
   }

   private void showProgress()
   {
      this.progressContainer.setVisibility(View.VISIBLE);
      getListView().setVisibility(View.GONE);
   }

   /**
    * Stops the worker, dismisses an open menu and cancels the queue task with interruption
    * allowed, so none of them keeps running against a destroyed fragment.
    */
   @Override
   public void onDestroy()
   {
      if (iconUpdateThread != null)
      {
         Logger.info(logTag, "onDestroy() - terminating mIconUpdateThread");
         iconUpdateThread.terminate();
         iconUpdateThread = null;
      }

      if (popupMenu != null)
      {
         popupMenu.dismiss();
         popupMenu = null;
      }

      if (artistTask != null)
      {
         artistTask.cancel(true);
      }
      super.onDestroy();
   }

   /**
    * The worker is stopped whenever the fragment leaves the foreground; onResume starts a new one.
    */
   public void onPause()
   {
      if (iconUpdateThread != null)
      {
         Logger.info(logTag, "onPause() - terminating mIconUpdateThread");
         iconUpdateThread.terminate();
         iconUpdateThread = null;
      }
      super.onPause();
   }

   /**
    * Redraws at once instead of waiting up to five seconds for the next tick, then starts a worker
    * if the last one was cleared on pause.
    */
   @Override
   public void onResume()
   {
      super.onResume();
      if (adapter != null)
      {
         adapter.notifyDataSetChanged();
      }

      if (iconUpdateThread == null)
      {
         iconUpdateThread = new IconUpdateThread();
         iconUpdateThread.start();
      }
   }

   /**
    * Same stop as onPause; the null check makes a second stop a no-op.
    */
   public void onStop()
   {
      Logger.debug(logTag, logPrefix + "onStop()");
      super.onStop();
      if (iconUpdateThread != null)
      {
         Logger.info(logTag, "onStop() - terminating mIconUpdateThread");
         iconUpdateThread.terminate();
         iconUpdateThread = null;
      }
   }

   /**
    * Runs after the view exists, so initList can look up views through getView(); the singletons
    * are fetched here too if onCreateView did not already set them.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      Logger.debug(logTag, logPrefix + "onActivityCreated()");
      super.onActivityCreated(savedInstanceState);

      getListView().setFastScrollEnabled(false);
      if (controllerManager == null)
      {
         controllerManager = PlayFiController.getInstance();
      }
      if (playerManager == null)
      {
         playerManager = PlayerManager.getInstance();
      }

      initList();

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      Logger.debug(logTag, logPrefix + "onCreateView()");

      if (controllerManager == null)
      {
         controllerManager = PlayFiController.getInstance();
      }
      if (playerManager == null)
      {
         playerManager = PlayerManager.getInstance();
      }
      if (googlePlayManager == null)
      {
         googlePlayManager = GooglePlayMusicManager.getInstance();
      }

      View v = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

      // The handler must be assigned before the worker starts, because the worker's first pass
      // calls handler.obtainMessage; it is created here on the main thread, so its messages are
      // handled there.
      handler = new UpdateHandler(this);
      if (iconUpdateThread == null)
      {
         iconUpdateThread = new IconUpdateThread();
         iconUpdateThread.start();
      }

      return v;
   }

   /**
    * The position indexes the same list the adapter was built from; the artist travels serialized
    * under the key "artistobject" with request code 0.
    */
   @Override
   public void onListItemClick(ListView lv, View view, int position, long id)
   {
      GooglePlayArtist artist = artists.get(position);
      if (artist != null)
      {
         Intent intent = new Intent(getActivity(), GooglePlayMusicArtistFragmentActivity.class);
         Bundle bundle = new Bundle();
         bundle.putSerializable("artistobject", artist);
         intent.putExtras(bundle);
         startActivityForResult(intent, 0);
      }
   }

   /**
    * The popup is anchored to the tapped view and stored in the field before show(), so isMenuOpen
    * reports true for as long as it is visible.
    */
   void showArtistMenu(View view, GooglePlayArtist artist)
   {
      PopupMenu popupMenu = new PopupMenu(getActivity(), view);
      popupMenu.getMenuInflater().inflate(R.menu.google_play_music_genre_and_artist_menu, popupMenu.getMenu());
      popupMenu.setOnMenuItemClickListener(new ArtistMenuItemListener(this, artist));
      popupMenu.setOnDismissListener(new ArtistPopupDismissListener2(this));
      this.popupMenu = popupMenu;
      this.popupMenu.show();
   }

   /**
    * Binds artists to rows through a view holder, using a cached thumbnail when there is one and
    * otherwise showing a placeholder and requesting the art.
    */
   class ArtistsAdapter extends ArrayAdapter<GooglePlayArtist>
   {
      // The fragment this adapter belongs to; its listeners reach the fragment through it.
      final ArtistsListFragment fragment = ArtistsListFragment.this;
      private Context context;
      private List<GooglePlayArtist> artists;
      private GooglePlayMusicThumbFetcher artLoader;
      private LayoutInflater inflater;
      /**
       * True only during a fling, as set by ArtistsScrollForwarder; while true, no thumbnail
       * requests are made.
       */
      private boolean scrolling;

      ArtistsAdapter(Context context, List<GooglePlayArtist> artists)
      {
         super(context, R.layout.generic_list_item_art_text_subtext_menu, artists);
         this.context = context;
         this.artists = artists;

         inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         scrolling = false;

         playerManager = PlayerManager.getInstance();

         artLoader = new GooglePlayMusicThumbFetcher(getActivity().getApplicationContext());

      }

      protected class ArtistViewHolder
      {
         public ImageView albumArt;
         public TextView title;
         public ImageView contextMenu;
         public TextView subtitle;
      }

      /**
       * Leaving a fling calls notifyDataSetChanged so the visible rows rebind and request the
       * thumbnails that were skipped during the fling.
       */
      public void setScrolling(boolean value)
      {
         scrolling = value;
         if (!scrolling)
         {
            this.notifyDataSetChanged();
         }
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         View view = convertView;
         ArtistViewHolder holder;

         // A new row is inflated and its subviews are cached in a holder kept as the row's tag,
         // with the subtitle hidden because only the name is shown; a recycled row reuses its
         // holder.
         if (convertView == null)
         {
            holder = new ArtistViewHolder();

            view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
            holder.albumArt = (ImageView) view.findViewById(R.id.album_art);

            holder.title = (TextView) view.findViewById(R.id.text1);
            holder.subtitle = (TextView) view.findViewById(butterknife.R.id.text2);
            holder.subtitle.setVisibility(View.GONE);

            holder.contextMenu = (ImageView) view.findViewById(R.id.context_menu);
            view.setTag(holder);
         }
         else
         {
            holder = (ArtistViewHolder) convertView.getTag();
         }

         GooglePlayArtist artist = artists.get(position);
         holder.title.setText(artist.getArtistName());

         Drawable art = artLoader.getCachedThumbnail(artist);
         // No cached art yet: show the placeholder and fetch it unless the list is flinging.
         if (null == art)
         {
            holder.albumArt.setImageResource(R.drawable.google_music_album_small);

            if (!scrolling)
            {
               artLoader.fetchThumbnail(artist, new ArtistAdapterListener2(this));
            }
         }
         else
         {
            holder.albumArt.setImageDrawable(art);
         }

         // The menu listener is replaced on every bind because a recycled row may now show a
         // different artist.
         holder.contextMenu.setOnClickListener(new ArtistClickListener(this, artist));

         return view;
      }

      /**
       * True while the fragment holds a popup menu; refreshAdapter uses this to skip redraws.
       */
      public boolean isMenuOpen()
      {
         return null != popupMenu;
      }

      public int getCount()
      {
         return artists.size();
      }

      public GooglePlayArtist getItem(int i)
      {
         return artists.get(i);
      }

      /**
       * The row id is simply its position.
       */
      public long getItemId(int i)
      {
         return i;
      }
   }

   /**
    * Queues every track of one artist off the main thread, with the progress panel shown before
    * the work and the list restored after it.
    */
   class ArtistTracksQueueTask extends AsyncTask<GooglePlayArtist, Void, Void>
   {
      @Override
      protected Void doInBackground(GooglePlayArtist... track)
      {
         // Acts only when exactly one artist is passed; a null or empty track list queues nothing.
         if (track != null && 1 == track.length)
         {
            List<GooglePlayTrack> artistTracks = googlePlayManager.getTracksForArtist(track[0]);
            if (artistTracks != null && !artistTracks.isEmpty())
            {
               googlePlayManager.addAllToQueue(artistTracks);
            }
         }

         return null;
      }

      /**
       * After a cancel, onPostExecute is not called, so the list is restored here, but only if the
       * view still exists, since the cancel can come from onDestroy.
       */
      @Override
      protected void onCancelled()
      {
         if (getView() != null)
         {
            showList();
         }
         super.onCancelled();
      }

      @Override
      protected void onPreExecute()
      {
         showProgress();
         super.onPreExecute();
      }

      @Override
      protected void onPostExecute(Void result)
      {
         showList();
         super.onPostExecute(result);
      }
   }

   /**
    * Holds the fragment weakly so pending messages do not keep it alive; once the fragment has
    * been collected, messages are dropped.
    */
   static class UpdateHandler extends Handler
   {

      private final WeakReference<ArtistsListFragment> fragmentRef;

      private UpdateHandler(ArtistsListFragment fragment)
      {
         this.fragmentRef = new WeakReference<ArtistsListFragment>(fragment);
      }

      @Override
      public void handleMessage(Message msg)
      {
         ArtistsListFragment fragment = fragmentRef.get();
         if (fragment != null)
         {
            fragment.refreshAdapter(msg);
         }
      }
   }

   /**
    * Sends an empty message to the handler every 5000 ms until terminated; running is volatile so
    * a change made on the main thread is seen by this loop.
    */
   private class IconUpdateThread extends Thread
   {
      volatile int running = 1;

      public void terminate()
      {
         Logger.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - terminate()");
         // The loop notices the flag only at its next check, which can be up to five seconds later
         // because the thread is not interrupted.
         running = 0;
      }

      public void run()
      {
         Logger.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - RUN()");

         while (running == 1)
         {
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);

            try
            {
               sleep(5000);
            }
            catch (InterruptedException e)
            {
               Logger.error("com.playfi", "Activity - Thread Interrupted" + e);
            }
         }
      }
   }

}
