/*
 * Lists the signed-in user's Qobuz playlists page by page and keeps the list current after
 * playlist edits. createBackgroundTask supplies a PlaylistsLoadTask for a given offset and size.
 * That task fetches one page and broadcasts the success or failure action from getSecondActionName
 * or getFirstActionName. getResultCode merges each successful page into the UserPlaylists held on
 * the MediaBrowseData view model, and buildItems turns that cache into rows. A
 * PlaylistChangeReceiver2, registered while the view exists, patches or clears the cache when
 * playlist changes are broadcast, and refresh() clears it and reloads on demand.
 */
package com.solrovia.playfi.qobuz.ui.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.browsedata.MediaBrowseData;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.qobuz.ui.common.Refreshable;
import com.solrovia.playfi.qobuz.ui.widgets.QobuzMenuListBase;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is responsible for displaying a list of the user qobuz library
 * playlists.
 *
 */
public class UserPlaylistsFragment extends QobuzMenuListBase implements Refreshable {

   protected QobuzService qobuzService;

   /**
    * Created and registered in createContentView and unregistered in onDestroyView, so it listens
    * only while the content view exists.
    */
   private BroadcastReceiver playlistReceiver;

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      getBroadcastManager().unregisterReceiver(playlistReceiver);
   }

   @Override
   public void refresh() {
      // Acts only when removeId for "PlaylistsFragment" returns true and a cache exists; the cache
      // is cleared before reloadListView so stale playlists are not reused.
      if (QobuzUiManager.getInstance().getTracksManager().removeId("PlaylistsFragment")) {
         if (getUserPlaylists() != null) {
            setUserPlaylists(null);
            reloadListView();
         }
      }
   }

   @Override
   public String getLogTag() {
      return "PlaylistFragment";
   }

   @Override
   protected Object getSavedResult() {
      // The cached result lives on the MediaBrowseData view model rather than in the fragment,
      // which is why restoreResults and saveResults are empty.
      return ((MediaBrowseData) viewModel).userPlaylists;
   }

   protected UserPlaylists getUserPlaylists() {
      return ((MediaBrowseData) viewModel).userPlaylists;
   }

   @Override
   protected Class<? extends ViewModel> getViewModelClass() {
      return MediaBrowseData.class;
   }

   /**
    * Nothing is read from the bundle; the cache is held on the view model instead.
    */
   @Override
   protected void restoreResults(Bundle savedInstanceState, String resultKey) {
   }

   @Override
   protected void saveResults(Bundle outState, String resultsKey) {
   }

   @Override
   protected void handleBroadcast(Intent intent) {
      // Any broadcast reaching this hook only shows a fixed "Load failure..." toast.
      Toast toast = Toast.makeText(getThemedContext(), "Load failure...", Toast.LENGTH_SHORT);
      toast.show();
   }

   @Override
   protected List<ListItem2> buildItems(Object resultSet) {
      // Anything other than UserPlaylists, including null, throws, so only the cached result type
      // may be passed in.
      if (!(resultSet instanceof UserPlaylists)) {
         throw new IllegalStateException("getListDataSet invoked with a type other than UserPlaylists");
      }
      final List<ListItem2> items = new ArrayList<>();
      final PlaylistDataSet data = ((UserPlaylists)resultSet).getPlaylistDataSet();
      // A null item array yields an empty list rather than an error.
      if (data.getItems() != null) {
         for (final Playlist playlist : data.getItems()) {
            final ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            final String name = playlist.getName();
            final String owner = playlist.getOwner() != null ? playlist.getOwner().getName() : "";
            final String tag = playlist.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM);
            // A missing or empty owner name gives an empty label; otherwise the name is formatted
            // into the Playlist_Owner_Name string with the default locale.
            final String label = org.apache.commons.lang3.StringUtils.isNotEmpty(owner) ? String.format(Locale.getDefault(), getString(R.string.Playlist_Owner_Name), owner) : owner;
            item.setTitle((CharSequence) name);
            item.setLabel(label);
            // The medium art URL, the default art drawable and the playlist menu resource go
            // through setTag, setSortOrder and setGravity; the Playlist goes through setData,
            // which onItemClick3 reads back.
            item.setTag(tag);
            item.setSortOrder(R.drawable.qobuz_playlist_art_default);
            item.setData(playlist);
            item.setGravity(R.menu.qobuz_playlist_menu);
            items.add(item);
         }
      }
      return items;
   }

   @Override
   protected CharSequence getActionBarTitle() {
      return getString(R.string.Playlists);
   }

   @Override
   protected int getTitleResId() {
      return -1;
   }

   @Override
   protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int segmentSize) {
      return new PlaylistsLoadTask(offset, segmentSize);
   }

   @Override
   protected boolean shouldCustomizeActionBar() {
      return true;
   }

   @Override
   protected int getThemeResId() {
      return com.philips.playfi.R.style.Theme_Qobuz;
   }

   protected int getEmptyMessageResId() {
      return R.string.No_Content_Message;
   }

   @Override
   public void onAttach(final Context context) {
      super.onAttach(context);
      qobuzService = QobuzService.getInstance();
      // Allows the fragment to contribute menu items; getResultCode invalidates the menu after the
      // first page arrives.
      setHasOptionsMenu(true);
   }

   @Override
   protected View createContentView(final Context context, final ViewGroup root, final Bundle savedInstanceState) {
      final View view = super.createContentView(context, root, savedInstanceState);

      // These are the five actions PlaylistChangeReceiver2 switches on; the edit dialog's tasks
      // send the rename and delete ones.
      final IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.solrovia.playfi.qobuz.rename_playlist_success");
      intentFilter.addAction("com.solrovia.playfi.qobuz.delete_playlist_success");
      intentFilter.addAction("com.solrovia.playfi.qobuz.unsubscribe_playlist_success");
      intentFilter.addAction("com.solrovia.playfi.qobuz.add_to_playlist_success");
      intentFilter.addAction("com.solrovia.playfi.qobuz.update_playlist_tracks_success_intent_action");
      // A new receiver is registered each time the content view is built and removed in
      // onDestroyView.
      playlistReceiver = new PlaylistChangeReceiver2(this);
      getBroadcastManager().registerReceiver(playlistReceiver, intentFilter);

      return view;
   }

   @Override
   protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id, final com.solrovia.playfi.widget.ListItem2 item) {
      // The tapped row's Playlist, stored by buildItems, is broadcast under the
      // playlist_contents_fragment action so another receiver can open its contents.
      final Playlist playlist = (Playlist)item.getData();
      final Intent intent = new Intent();
      intent.setAction("com.solrovia.playfi.qobuz.playlist_contents_fragment");
      intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", playlist);
      getBroadcastManager().sendBroadcast(intent);
   }

   @Override
   protected View createEmptyView(final LayoutInflater inflater) {
      final View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
      ((TextView)view).setText(getEmptyMessageResId());
      return view;
   }

   @Override
   protected String getFirstActionName() {
      return "com.solrovia.playfi.qobuz.ui.playlists.user_playlist_fail";
   }

   @Override
   protected String getSecondActionName() {
      return "com.solrovia.playfi.qobuz.ui.playlists.user_playlist_success";
   }

   @Override
   protected int getDefaultLimit() {
      // Default page size of 20 playlists per request.
      return 20;
   }

   protected void setUserPlaylists(final UserPlaylists playlists) {
      ((MediaBrowseData) viewModel).userPlaylists = playlists;
   }

   @Override
   protected int getResultCode(final Intent intent) {
      // Returns the item count of the page just received, not the merged total: a second page of
      // 15 after 20 cached items returns 15 while the cache holds 35.
      int resultCount = 0;
      final UserPlaylists playlists = (UserPlaylists)intent.getSerializableExtra("ResultSet");
      if (playlists != null && playlists.getPlaylistDataSet() != null && playlists.getPlaylistDataSet().getItems() != null) {
         if (getUserPlaylists() != null) {
            final PlaylistDataSet merged = new PlaylistDataSet();
            final PlaylistDataSet loaded = playlists.getPlaylistDataSet();
            // addAll appends the new page after the cached items, and a null cached array yields
            // just the new page. The page's total, limit and offset then replace the old ones, so
            // the merged set describes the latest page.
            merged.setItems((Playlist[]) org.apache.commons.lang3.ArrayUtils.addAll(getUserPlaylists().getPlaylistDataSet().getItems(), loaded.getItems()));
            merged.setTotal(loaded.getTotal());
            merged.setLimit(loaded.getLimit());
            merged.setOffset(loaded.getOffset());
            getUserPlaylists().setPlaylistDataSet(merged);
         } else {
            setUserPlaylists(playlists);
         }
         final Playlist[] results = playlists.getPlaylistDataSet().getItems();
         resultCount = results != null ? results.length : 0;
         // The options menu is rebuilt only for the first page, offset 0, and only while an
         // activity is attached.
         if (getActivity() != null && playlists.getPlaylistDataSet().getOffset() == 0) {
            getActivity().supportInvalidateOptionsMenu();
         }
      }
      return resultCount;
   }

   private class PlaylistsLoadTask extends PriorityTask<Void, Void, QobuzError> {

      private int offset;
      private final int limit;
      private UserPlaylists playlists;

      public PlaylistsLoadTask(final int offset, final int limit) {
         this.offset = offset;
         this.limit = limit;
      }

      @Override
      protected QobuzError doInBackground(final Void... params) {
         QobuzError result = QobuzError.PLAYFI_QOBUZ_SUCCESS;
         // A request is made only when both the username and the user ID are non-empty; otherwise
         // the result is PLAYFI_QOBUZ_REQ_ERROR_UNAUTH.
         final String username = qobuzService.getUsername();
         final String userId = qobuzService.getUserId();
         if (org.apache.commons.lang3.StringUtils.isNotEmpty(username) && org.apache.commons.lang3.StringUtils.isNotEmpty(userId)) {
            try {
               // Fetches up to limit playlists from offset, in ascending sort order.
               playlists = qobuzService.getUserPlaylists(username, userId, QobuzTypes.SortOrder.ORDER_ASCENDING, offset, limit);
            } catch (final QobuzException e) {
               e.printStackTrace();
               result = e.getErrorEnum();
            }
         } else {
            result = QobuzError.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH;
         }
         return result;
      }

      @Override
      protected void onPostExecute(QobuzError error) {
         Intent intent;
         if (error == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
            intent = new Intent();
            intent.setAction(getSecondActionName());
            intent.putExtra("ResultSet", playlists);
            final PlaylistDataSet dataSet = playlists.getPlaylistDataSet();
            // NoMoreData is true only when this page reaches the reported total. For
            // example, offset 20 with 15 items and a total of 35 gives true, while a total of 40
            // gives false. A null data set or item array counts as more data.
            intent.putExtra("NoMoreData", dataSet != null && dataSet.getItems() != null && (dataSet.getItems().length + dataSet.getOffset()) >= dataSet.getTotal());
            getBroadcastManager().sendBroadcast(intent);
         } else {
            // Fire fail intent
            intent = new Intent();
            intent.setAction(getFirstActionName());
            // The failure broadcast carries the error enum so the listener can tell which error
            // occurred.
            intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", error);
            getBroadcastManager().sendBroadcast(intent);
         }
      }
   }

}
