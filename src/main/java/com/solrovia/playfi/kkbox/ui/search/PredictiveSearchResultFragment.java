/*
 * Shows a sectioned preview of search results for one query: songs, artists, albums and playlists,
 * each under an uppercase header and capped at three rows. createBackgroundTask supplies a
 * SearchTask that asks the manager for every result type in one request and broadcasts the outcome
 * under the success or failure action. getResultCode stores the returned SearchDataSet in the
 * shared KKBoxViewModel, and buildItems turns that set into rows. A click either starts playback,
 * shows an alert for an unavailable track, or broadcasts a navigation intent carrying the item or
 * a whole category's data set plus the query. Only the query goes into saved state; the results
 * stay in the view model.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.AlertDialogFragment;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxViewModel;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.Album;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Artist;
import com.solrovia.playfi.sdk.kkbox.models.ArtistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.Playlist;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.TitleListener;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Class representing the view used to show predictive search results.
 */
public class PredictiveSearchResultFragment extends ItemListFragment implements TitleListener {

    /**
     * Current query: read from the arguments in onCreate, replaced by updateQuery, saved and
     * restored through the state bundle, and passed to each SearchTask and navigation intent.
     */
    private String searchQuery;
    /**
     * Singletons looked up in onAttach; they are null until then, so onItemPreview, startTrack and
     * the other methods that use them rely on the fragment being attached.
     */
    private KkboxManager kkboxManager;
    private PlayerManager player;
    /**
     * Bound to the attaching context and used only by showNowPlaying; every other broadcast goes
     * through getBroadcastManager.
     */
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected Drawable getActionBarBackground() {
        return null;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return "";
    }

    /**
     * Title changes are ignored, so the action bar title stays the empty string from
     * getActionBarTitle.
     */
    @Override
    public void onTitleChanged(String s) {

    }

    @Override
    public String getLogTag() {
        return "KKBoxPredictiveSearchResultFragment";
    }

    /**
     * Results are kept in the KKBoxViewModel, not in a field, so getSavedResult, setSearchDataSet,
     * startTrack and the click handler all read the same set; the cast relies on getViewModelClass
     * returning KKBoxViewModel.
     */
    private SearchDataSet getSearchDataSet(){
        return ((KKBoxViewModel)viewModel).searchResults;
    }

    /**
     * Asks for the now-playing screen with the cancellable flag set to false; startTrack calls
     * this instead of restarting playback when the picked track is already loaded.
     */
    private void showNowPlaying() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.kkbox.now_playing_tracks_fragment");
        i.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
        localBroadcastManager.sendBroadcast(i);
    }

    @Override
    public void onAttach(final Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // Looked up here so they are ready before onCreate and before any list callback runs.
        kkboxManager  = KkboxManager.getInstance();
        player = PlayerManager.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // Expects the arguments bundle given by whoever launches this fragment; updateQuery or
        // restoreResults may later replace this value.
        searchQuery = arguments.getString("com.solrovia.playfi.kkbox.extra.search_query");
    }

    @Override
    protected Object getSavedResult() {
        // Returns the view model's cached set, which is null after updateQuery clears it.
        return getSearchDataSet();
    }

    @Override
    protected boolean onItemPreview(final ListItem2 item, final int position) {
        // True only when the current zone is playing or paused a KKBOX track and the manager's
        // current track has the same id as this row's track. The cast expects the row's data to be
        // a Track.
        if ((player.isPaused( AppSession.getInstance().getCurrentZone()) || player.isPlaying( AppSession.getInstance().getCurrentZone())) && player.getSourceKind( AppSession.getInstance().getCurrentZone()) == MediaSourceType.KKBOX_TRACK
                && kkboxManager.getTrack() != null) {
            Track track = (Track) item.getData();
            if (track != null && track.getId().equals(kkboxManager.getTrack().getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxViewModel.class;
    }

    public void updateQuery(String query) {
        // An empty query is ignored and the current results stay on screen. Otherwise pending
        // tasks are cancelled first, then the cached set is cleared so getSavedResult returns null
        // when reloadListView runs.
        if (query.length() > 0) {
            cancelBackgroundTasks();
            searchQuery = query;
            setSearchDataSet(null);
            reloadListView();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.No_More_Data;
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        // The cast requires the root of generic_emptyview_text to be a TextView.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Search_Results_Found);
        return emptyView;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
        // Each task captures the query when it is created, so a later updateQuery does not change
        // a task that is already running.
        return new SearchTask(searchQuery, offset, limit);
    }

    @Override
    protected String getFirstActionName() {
        // Failure action; SearchTask.onPostExecute sends its error broadcast under this name.
        return "com.solrovia.playfi.kkbox.predictive_search_result_fail";
    }

    @Override
    protected String getSecondActionName() {
        // Success action; SearchTask.onPostExecute sends its ResultSet broadcast under this name.
        return "com.solrovia.playfi.kkbox.predictive_search_result_success";
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Any broadcast routed here only shows a short load-failure toast; the error extras on the
        // intent are not read.
        Toast.makeText(getThemedContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    private void setSearchDataSet(SearchDataSet searchDataSet){
        ((KKBoxViewModel)viewModel).searchResults = searchDataSet;
    }

    @Override
    protected void saveResults(final Bundle outState, final String scrollKey) {
        // Only the query is saved; the data set lives in the view model, and restoreResults reads
        // back the same SearchQuery key.
        outState.putString("SearchQuery", searchQuery);
    }

    /**
     * Builds at most three playable rows from the first tracks of the set; the other tracks still
     * reach the user through the MORE header or the playback queue that startTrack builds.
     */
    private ArrayList<ListItem2> buildTrackItems(final TrackDataSet trackDataSet) {
        ArrayList<ListItem2> items = new ArrayList<>();

        Track[] tracks = trackDataSet.getTracks();

        int cap = 3;
        for (int i = 0; i < tracks.length; i++) {
            if (i >= cap) {
                break;
            }

            Track track = tracks[i];
            final ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
            item.setTitle((CharSequence) track.getName());
            // The subtitle joins the artist and album names with " / ": artist "A" and album "B"
            // give "A / B", an empty artist gives just "B", and an empty album name gives just
            // "A". The artist is read through the track's album, which must not be null.
            String subtitle = "";
            if (StringUtils.isNotEmpty(track.getAlbum().getArtist().getName())) {
                subtitle = track.getAlbum().getArtist().getName();
            }

            if (!StringUtils.isEmpty(track.getAlbumName())) {
                if (!StringUtils.isEmpty(subtitle)) {
                    subtitle = subtitle + " / ";
                }
                subtitle = subtitle + track.getAlbumName();
            }
            //tracks without available territories are flagged as unavailable
            if(track.getAvailableTerritories() == null) {
                // Only a null territory array dims the row; an empty array does not. onItemClick3
                // reads this flag to choose between the unavailable dialog and playback.
                item.setDimmed(true);
            } else {
                item.setDimmed(false);
            }
            item.setLabel(subtitle);
            // The tag holds the small album-art URL used for the row image.
            item.setTag(ImageUtility.getImageUrl(track.getAlbum().getImages(), ImageSize.SMALL));
            // Records the index in the full track array; startTrack passes it as the start
            // position of a queue built from that same array.
            track.setPosition(i);
            item.setData(track);
            items.add(item);
        }
        return items;
    }

    /**
     * Construct and play a queue based on the selected track from a regular track listcell.
     */
    private void startTrack(Track track) {
        if (track != null) {
            // The pick counts as already playing when the current zone is playing or paused a
            // KKBOX track whose id matches the picked one; in that case the now-playing screen is
            // shown instead.
            boolean selectingAlreadyPlayingTrack = (player.isPlaying( AppSession.getInstance().getCurrentZone()) || player.isPaused( AppSession.getInstance().getCurrentZone()))
                    && player.getSourceKind( AppSession.getInstance().getCurrentZone()) == MediaSourceType.KKBOX_TRACK
                    && kkboxManager.getTrack() != null
                    && kkboxManager.getTrack().getId().equals(track.getId());
            Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);
            if (!selectingAlreadyPlayingTrack) {
                // Queues every track in the cached set, not only the three rows shown, and starts
                // at the picked track's index: picking the second row starts at position 1 of the
                // full list.
                playTracks(new ArrayList<>(Arrays.asList(getSearchDataSet().getTrackDataSet().getTracks())), track.getPosition());
            } else {
                showNowPlaying();
            }
        }
    }

    /**
     * Sections come in a fixed order: songs, artists, albums, playlists. A section appears only
     * when its data set and its array are non-null and non-empty. A header shows MORE and carries
     * a marker when the summary total exceeds three: a total of 12 songs gives a MORE header above
     * three rows, while a total of 3 gives an empty description and null header data.
     */
    @Override
    protected List<ListItem2> buildItems(Object itemSet) {
        ArrayList<ListItem2> items = new ArrayList<>();

        // A null set, as after updateQuery, yields an empty list, so the empty view is the one
        // from createEmptyView.
        if (itemSet != null) {
            SearchDataSet searchDataSet = (SearchDataSet) itemSet;
            ListItem2 header;

            if (searchDataSet.getTrackDataSet() != null && searchDataSet.getTrackDataSet().getTracks() != null && searchDataSet.getTrackDataSet().getTracks().length > 0) {
                header = new ListItem2(ListItemType.LIST_ITEM_TEXT_INFO);
                header.setTitle((CharSequence) getString(R.string.Songs).toUpperCase(Locale.getDefault()));

                if (searchDataSet.getTrackDataSet().getSummary().getTotal() > 3){
                    header.setContentDescription(getString(R.string.More).toUpperCase(Locale.getDefault()));
                    header.setData(new TrackMoreMarker());
                } else {
                    header.setContentDescription("");
                }

                items.add(header);
                items.addAll(buildTrackItems(searchDataSet.getTrackDataSet()));
            }

            if (searchDataSet.getArtistDataSet() != null && searchDataSet.getArtistDataSet().getArtists() != null && searchDataSet.getArtistDataSet().getArtists().length > 0) {
                header = new ListItem2(ListItemType.LIST_ITEM_TEXT_INFO);
                header.setTitle((CharSequence) getString(R.string.Artists).toUpperCase(Locale.getDefault()));

                if (searchDataSet.getArtistDataSet().getSummary().getTotal() > 3){
                    header.setContentDescription(getString(R.string.More).toUpperCase(Locale.getDefault()));
                    header.setData(new ArtistMoreMarker());
                } else {
                    header.setContentDescription("");
                }

                items.add(header);
                items.addAll(buildArtistItems(searchDataSet.getArtistDataSet()));
            }

            if (searchDataSet.getAlbumDataSet() != null && searchDataSet.getAlbumDataSet().getAlbums() != null && searchDataSet.getAlbumDataSet().getAlbums().length > 0) {
                //remove albums without available territories
                Album[] albums = searchDataSet.getAlbumDataSet().getAlbums();
                // Removes albums whose territory array is null or empty, stepping i back after
                // each removal so the element that shifts into slot i is checked too. For [A,
                // B(null), C(empty), D], index 1 drops B, C moves into index 1 and is dropped
                // next, leaving [A, D].
                for(int i=0; i<albums.length; i++) {
                    if(albums[i].getAvailableTerritories() == null || albums[i].getAvailableTerritories().length == 0) {
                        albums = (Album[]) ArrayUtils.remove(albums, i);
                        i--;
                    }
                }
                // Writes the filtered array back into the cached set, so later rebuilds and a MORE
                // click see only the albums that remain.
                searchDataSet.getAlbumDataSet().setAlbums(albums);

                // If filtering removed every album, the album section and its header are left out.
                if (albums.length > 0) {
                    header = new ListItem2(ListItemType.LIST_ITEM_TEXT_INFO);
                    header.setTitle((CharSequence) getString(R.string.Albums).toUpperCase(Locale.getDefault()));

                    if (searchDataSet.getAlbumDataSet().getSummary().getTotal() > 3){
                        header.setContentDescription(getString(R.string.More).toUpperCase(Locale.getDefault()));
                        header.setData(new AlbumMoreMarker());
                    } else {
                        header.setContentDescription("");
                    }

                    items.add(header);
                    items.addAll(buildAlbumItems(searchDataSet.getAlbumDataSet()));
                }
            }

            if (searchDataSet.getPlaylistDataSet() != null && searchDataSet.getPlaylistDataSet().getPlaylists() != null && searchDataSet.getPlaylistDataSet().getPlaylists().length > 0) {
                header = new ListItem2(ListItemType.LIST_ITEM_TEXT_INFO);
                header.setTitle((CharSequence) getString(R.string.Playlists).toUpperCase(Locale.getDefault()));

                if (searchDataSet.getPlaylistDataSet().getSummary().getTotal() > 3){
                    header.setContentDescription(getString(R.string.More).toUpperCase(Locale.getDefault()));
                    header.setData(new PlaylistMoreMarker());
                } else {
                    header.setContentDescription("");
                }

                items.add(header);
                items.addAll(buildPlaylistItems(searchDataSet.getPlaylistDataSet()));
            }
        }
        return items;
    }

    /**
     * Up to three artist rows with name and small image; the Artist itself is stored as row data
     * so onItemClick3 can route on its type.
     */
    private ArrayList<ListItem2> buildArtistItems(final ArtistDataSet artistDataSet) {
        ArrayList<ListItem2> items = new ArrayList<>();
        Artist[] artists = artistDataSet.getArtists();
        int cap = 3;
        for (int i = 0; i < artists.length; i++){
            if (i >= cap) {
                break;
            }

            Artist artist = artists[i];
            final ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
            item.setTitle((CharSequence) artist.getName());
            item.setTag(ImageUtility.getImageUrl(artist.getImages(), ImageSize.SMALL));
            item.setData(artist);
            items.add(item);
        }
        return items;
    }

    /**
     * Up to three album rows taken from the already filtered array, with the Album stored as row
     * data for click routing.
     */
    private ArrayList<ListItem2> buildAlbumItems(final AlbumDataSet albumDataSet) {
        ArrayList<ListItem2> items = new ArrayList<>();
        Album[] albums = albumDataSet.getAlbums();
        int cap = 3;
        for (int i = 0; i < albums.length; i++){
            if (i >= cap) {
                break;
            }

            Album album = albums[i];
            final ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
            item.setTitle((CharSequence) album.getName());

            item.setTag(ImageUtility.getImageUrl(album.getImages(), ImageSize.SMALL));
            item.setData(album);
            items.add(item);
        }
        return items;
    }

    /**
     * Up to three playlist rows titled with the playlist title, with the Playlist stored as row
     * data for click routing.
     */
    private ArrayList<ListItem2> buildPlaylistItems(final PlaylistDataSet playlistDataSet) {
        ArrayList<ListItem2> items = new ArrayList<>();
        Playlist[] playlists = playlistDataSet.getPlaylists();
        int cap = 3;
        for (int i = 0; i < playlists.length; i++){
            if (i >= cap) {
                break;
            }

            Playlist playlist = playlists[i];
            final ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
            item.setTitle((CharSequence) playlist.getTitle());
            item.setTag(ImageUtility.getImageUrl(playlist.getImages(), ImageSize.SMALL));
            item.setData(playlist);
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View list_item, final int position, long id, ListItem2 clickedListItem) {
        // Routes a click by the type of the row's data. A track plays or shows the unavailable
        // dialog and sends no intent. Artist, album and playlist rows open their content screens
        // with the object attached. A MORE marker opens the full list for its category, with the
        // whole cached data set attached as ResultSet. A header without a marker has null data, so
        // clicking it does nothing.
        Object clickedItem = clickedListItem.getData();

        if (clickedItem != null) {
            Intent intent = null;
            if (clickedItem instanceof Track) {
                Track track = (Track) clickedItem;
                //if flagged as unavailable
                if(clickedListItem.isDimmed()) {
                    showUnavailableDialog(track);
                } else {
                    startTrack(track);
                }
            } else if (clickedItem instanceof Artist) {
                Artist artist = (Artist) clickedItem;
                intent = new Intent("com.solrovia.playfi.kkbox.launch_artist_contents_fragment");
                intent.putExtra("com.solrovia.playfi.kkbox.extras.artist", artist);
            } else if (clickedItem instanceof Album) {
                Album album = (Album) clickedItem;
                intent = new Intent("com.solrovia.playfi.kkbox.album_contents_fragment");
                intent.putExtra("com.solrovia.playfi.kkbox.extra.album", album);
            } else if (clickedItem instanceof Playlist) {
                Playlist playlist = (Playlist) clickedItem;
                intent = new Intent("com.solrovia.playfi.kkbox.playlist_contents_fragment");
                // The playlist screen gets the searched-playlists type, passed as its ordinal.
                intent.putExtra("com.solrovia.playfi.kkbox.extras.playlist_tracks_type", PlayfiAppCredentials.PlaylistType.SEARCHED_PLAYLISTS.ordinal());
                intent.putExtra("com.solrovia.playfi.kkbox.extra.playlist", playlist);
            } else if (clickedItem instanceof AlbumMoreMarker) {
                intent = new Intent("com.solrovia.playfi.kkbox.launch_search_albums_fragment");
                intent.putExtra("ResultSet", getSearchDataSet().getAlbumDataSet());
            } else if (clickedItem instanceof ArtistMoreMarker) {
                intent = new Intent("com.solrovia.playfi.kkbox.launch_search_artist_fragment");
                intent.putExtra("ResultSet", getSearchDataSet().getArtistDataSet());
            } else if (clickedItem instanceof PlaylistMoreMarker) {
                intent = new Intent("com.solrovia.playfi.kkbox.launch_search_playlist_fragment");
                intent.putExtra("ResultSet", getSearchDataSet().getPlaylistDataSet());
            } else if (clickedItem instanceof TrackMoreMarker) {
                intent = new Intent("com.solrovia.playfi.kkbox.launch_search_tracks_fragment");
                intent.putExtra("ResultSet", getSearchDataSet().getTrackDataSet());
            }

            if (intent != null) {
                // Every navigation intent also carries the query, under the same key that the
                // search list fragments read from their arguments.
                intent.putExtra("com.solrovia.playfi.kkbox.extra.search_query", searchQuery);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected int getResultCode(final Intent intent) {
        // Stores the ResultSet extra, which SearchTask puts on its success broadcast, into the
        // view model and always returns code 0.
        setSearchDataSet((SearchDataSet) intent.getSerializableExtra("ResultSet"));
        return 0;
    }

    /**
     * Sends the alert request as a broadcast under the launch-alert action, carrying the track id,
     * title, message, uppercase confirm label and the unavailable-tracks alert type.
     */
    private void showUnavailableDialog(Track track){
        //launch alert dialog
        final Intent alertToDisplay = new Intent();
        alertToDisplay.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", track.getId());
        alertToDisplay.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", getResources().getString(R.string.KKBOX));
        alertToDisplay.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message", getResources().getString(R.string.Song_Unavailable));
        alertToDisplay.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", getResources().getString(R.string.Confirm).toUpperCase());
        alertToDisplay.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", AlertDialogFragment.AlertType.UNAVAILABLE_TRACKS);
        alertToDisplay.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");
        getBroadcastManager().sendBroadcast(alertToDisplay);
    }

    @Override
    protected void restoreResults(final Bundle savedInstanceState, final String scrollKey) {
        // Restores only the query; the results come back from the view model.
        searchQuery = savedInstanceState.getString("SearchQuery");
    }

    /**
     * Task used to search for Track/Album/Artists/Playlists.
     */
    private class SearchTask extends PriorityTask<Void, Void, KkboxErrorCode> {

        /**
         * Request parameters fixed when the task is built.
         */
        private String query;
        private int offset;
        private int limit;

        /**
         * Set only when the search throws; it is sent along with the failure broadcast.
         */
        private com.solrovia.playfi.sdk.kkbox.models.Error error;
        private SearchDataSet searchResult;

        public SearchTask(String query, int offset, int limit){
            this.query = query;
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected KkboxErrorCode doInBackground(final Void... params) {
            // Starts as SUCCESS and is replaced by the exception's code when the search throws, so
            // onPostExecute chooses its broadcast from this value alone.
            KkboxErrorCode status = KkboxErrorCode.SUCCESS;

            try {
                int types[] = new int[1];
                // A single ALL type, passed as its ordinal, asks for every category in one
                // request.
                types[0] = PlayfiAppCredentials.SearchType.ALL.ordinal();
                searchResult = KkboxManager.getInstance().search(query, types, limit, offset);
            } catch (final KKBoxException e) {
                status = e.getErrorEnum();
                error = e.getError();
            }
            return status;
        }

        @Override
        protected void onPostExecute(KkboxErrorCode result) {
            // On success, the result is broadcast under the second action with NoMoreData always
            // set to true. Any other code is broadcast with the error under the first action.
            if (result == KkboxErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", searchResult);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", result);
                intent.putExtra("com.solrovia.playfi.kkbox.error", error);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    private void playTracks(final ArrayList<Track> tracks, final int position) {
        // Hands the track list and start index to the shared playback helper as a TRACK playback,
        // sending through this fragment's broadcast manager.
        KKBoxSingleton.getInstance()
                .startPlayback(getBroadcastManager(), tracks, null, position, offset, null, null
                        , PlayfiAppCredentials.PlaybackType.TRACK, false);
    }

    //Below private classes are used as flag to determine which item should launch the corresponding 'more' page.
    private class TrackMoreMarker {}

    private class ArtistMoreMarker {}

    private class AlbumMoreMarker {}

    private class PlaylistMoreMarker {}
}
