/*
 * Base fragment for lists of KKBox playlists that loads pages in the background and passes results
 * around by local broadcasts. createBackgroundTask builds a PlaylistLoadTask, which calls the
 * subclass's fetchPlaylists from doInBackground. Its onPostExecute then broadcasts one of two
 * intents: a result intent carrying the page and a NoMoreData flag, or a failure intent carrying
 * the error code and Error. getResultCode reads a ResultSet extra, appends it to the
 * PlaylistDataSet held in the shared KKBoxViewModel and returns the size of that page. buildItems
 * turns a data set into list rows, and tapping a row broadcasts a request to open that playlist's
 * contents.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxViewModel;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.Error;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.Playlist;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class which contains basic functionalities of Fragments showing lists of Playlists
 */
public abstract class PlaylistListFragment extends ItemListFragment {

    /**
     * Only TYPE_MY_PLAYLIST gives text-only rows in buildItems; the other three values give rows
     * with artwork.
     */
    public enum PlaylistType {
        TYPE_COLLECTED_PLAYLIST,
        TYPE_MY_PLAYLIST,
        TYPE_PLAYLIST,
        TYPE_CHARTS
    }


    protected KkboxManager kkboxManager;

    /**
     * @return One of the PlaylistTypes, which decides the layout of the list items
     */
    protected PlaylistType getPlaylistType() {
        // This default makes buildItems use the artwork row layout; subclasses override it to
        // change the row style.
        return PlaylistType.TYPE_PLAYLIST;
    }


    /**
     * Its ordinal is put into the contents intent in onItemClick3, so reordering
     * PlayfiAppCredentials.PlaylistType changes the number that receivers read.
     */
    protected PlayfiAppCredentials.PlaylistType getTrackListType() {
        return PlayfiAppCredentials.PlaylistType.DEFAULT;
    }


    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // getPlaylistData and setPlaylistData cast viewModel to KKBoxViewModel, so this class and
        // those casts must stay in step.
        return KKBoxViewModel.class;
    }


    private PlaylistDataSet getPlaylistData() {
        // Pages build up in the view model rather than in the fragment; the value is null until
        // mergePlaylistData stores the first page.
        return ((KKBoxViewModel) viewModel).playlists;
    }

    private void setPlaylistData(PlaylistDataSet playlists) {
        ((KKBoxViewModel) viewModel).playlists = playlists;
    }

    @Override
    protected Object getSavedResult() {
        return getPlaylistData();
    }


    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id, ListItem2 customListItem) {
        // Rows without data are ignored; otherwise the Playlist that buildItems stored on the row
        // is sent in the extras.
        if (customListItem != null && customListItem.getData() != null) {
            final Playlist playlist = (Playlist) customListItem.getData();
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.kkbox.playlist_contents_fragment");
            intent.putExtra("com.solrovia.playfi.kkbox.extra.playlist", playlist);
            intent.putExtra("com.solrovia.playfi.kkbox.extras.playlist_tracks_type", getTrackListType().ordinal());


            getBroadcastManager().sendBroadcast(intent);
        }
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The singleton is fetched on attach, so kkboxManager is null before then.
        kkboxManager = KkboxManager.getInstance();
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
        return new PlaylistLoadTask(offset, limit);
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }


    @Override
    protected int getDefaultLimit() {
        // Twenty playlists per page by default.
        return 20;
    }

    @Override
    protected void handleBroadcast(final Intent intent) {
        // The incoming intent is reused: its action is replaced with the load-failed action and it
        // is re-sent with all of its extras.
        intent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    protected abstract PlaylistDataSet fetchPlaylists(final int limit, final int offset) throws KKBoxException;

    @Override
    protected List<ListItem2> buildItems(Object result) {
        // Rows are rebuilt from the whole data set each time; a null result, or a null or empty
        // playlist array, gives an empty list.
        final ArrayList<ListItem2> players = new ArrayList<>();
        if (result != null) {
            final PlaylistDataSet resultSet = (PlaylistDataSet) result;
            final Playlist[] playlists = resultSet.getPlaylists();
            final int playlistsCount = (playlists != null ? playlists.length : 0);
            if (playlistsCount > 0) {
                for (final Playlist playlist : playlists) {
                    final String title = playlist.getTitle();
                    ListItem2 playerMenuListItem;

                    // getPlaylistType is read for every playlist; only TYPE_MY_PLAYLIST falls
                    // through to the text-only branch.
                    if (getPlaylistType() == PlaylistType.TYPE_COLLECTED_PLAYLIST
                        || getPlaylistType() == PlaylistType.TYPE_PLAYLIST
                        || getPlaylistType() == PlaylistType.TYPE_CHARTS) {

                        playerMenuListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);

                        // The image URL is stored as the row tag only when images exist, so rows
                        // for playlists without artwork carry no tag.
                        if (playlist.getImages() != null && playlist.getImages().length > 0) {
                            String imageUrl = ImageUtility.getImageUrl(playlist.getImages(), ImageSize.SMALL);
                            playerMenuListItem.setTag(imageUrl);
                        }
                    }
                    else {
                        playerMenuListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    }
                    playerMenuListItem.setTitle(title);
                    // The Playlist itself is kept as row data so that onItemClick3 can send it on.
                    playerMenuListItem.setData(playlist);
                    players.add(playerMenuListItem);
                }
            }
        }
        return players;
    }


    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        // The inflated root is cast straight to TextView, so generic_emptyview_text must have a
        // TextView as its root or the cast throws.
        View layout = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyTextView = (TextView) layout;
        emptyTextView.setText(getEmptyTextResId());
        return layout;
    }


    protected abstract int getEmptyTextResId();


    /**
     * Appends a newly loaded page to the cached set. The combined set takes its paging and summary
     * from the newest page, so the cache describes the most recent server position. Example: 20
     * cached plus a page of 20 gives 40 playlists carrying the second page's paging.
     */
    private void mergePlaylistData(PlaylistDataSet playlistResult) {
        if (getPlaylistData() != null) {
            final PlaylistDataSet combined = new PlaylistDataSet();
            // ArrayUtils.addAll returns a new array and accepts a null on either side, so a page
            // whose playlist array is null leaves the cached entries intact.
            combined.setPlaylists((Playlist[]) org.apache.commons.lang3.ArrayUtils.addAll(getPlaylistData().getPlaylists(), playlistResult.getPlaylists()));
            combined.setPaging(playlistResult.getPaging());
            combined.setSummary(playlistResult.getSummary());

            setPlaylistData(combined);
        }
        else {
            // The first page becomes the cache as is, together with its paging and summary.
            this.setPlaylistData(playlistResult);
        }
    }

    @Override
    protected int getResultCode(Intent intent) {
        // ResultSet is the extra that PlaylistLoadTask puts on its success intent.
        final PlaylistDataSet resultSet = (PlaylistDataSet) intent.getSerializableExtra("ResultSet");

        // A missing data set means zero new items and nothing is merged.
        if (resultSet == null) {
            return 0;
        }

        // Merging is a side effect of reading the count, so each result intent must be handled
        // once, or its page is appended twice.
        mergePlaylistData(resultSet);
        int items;
        final Playlist[] playlists = resultSet.getPlaylists();
        items = (playlists != null ? playlists.length : 0);
        // Returns the size of this page only, not the merged total: a second page of 20 after 20
        // cached returns 20.
        return items;
    }

    /**
     * Left empty because loaded results live in the KKBoxViewModel rather than in the Bundle.
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String prefix) {

    }

    @Override
    protected void saveResults(Bundle outState, String prefix) {

    }

    /**
     * Loads exactly one page: doInBackground runs fetchPlaylists, and onPostExecute reports the
     * outcome as a broadcast; offset and limit are fixed by the constructor.
     */
    private class PlaylistLoadTask extends PriorityTask<Void, Void, KkboxErrorCode> {
        private int offset;
        private final int limit;

        private PlaylistDataSet playlistResult;
        private Error error;

        public PlaylistLoadTask(final int offset, final int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected KkboxErrorCode doInBackground(final Void... params) {
            // This stays success unless fetchPlaylists throws. A KKBoxException supplies both the
            // error code and the Error that onPostExecute attaches to the failure intent.
            KkboxErrorCode result = KkboxErrorCode.PLAYFI_KKBOX_SUCCESS;
            try {
                // The arguments go in the order limit, then offset, which matches the declaration
                // of fetchPlaylists.
                playlistResult = fetchPlaylists(limit, offset);
            } catch (final KKBoxException e) {
                e.printStackTrace();
                result = e.getErrorEnum();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final KkboxErrorCode errorCode) {
            if (errorCode == KkboxErrorCode.PLAYFI_KKBOX_SUCCESS) {
                final Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                // playlistResult is null if fetchPlaylists returned null; the count of zero then
                // short-circuits NoMoreData to true before getSummary or getPaging is reached.
                intent.putExtra("ResultSet", playlistResult);

                // Work out from the paging data whether further pages remain
                int playlistCount = (playlistResult != null && playlistResult.getPlaylists() != null ? playlistResult.getPlaylists().length : 0);
                // There are no more pages when the page is empty, when page size plus offset
                // reaches the summary total, or when paging has no next link. Example:
                // offset 40 with 20 playlists and a total of 60 gives 60 == 60, so loading stops.
                intent.putExtra("NoMoreData", playlistCount == 0
                                              || (playlistResult.getSummary() != null && playlistResult.getPaging() != null && playlistCount + playlistResult.getPaging().getOffset() >= playlistResult.getSummary().getTotal())
                                              || (playlistResult.getPaging() != null && playlistResult.getPaging().getNext() == null)
                );
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // On failure, the error enum and the Error taken from the KKBoxException travel
                // together under the first action name.
                final Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", errorCode);
                intent.putExtra("com.solrovia.playfi.kkbox.error", error);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

}
