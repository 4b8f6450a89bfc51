/*
 * Builds and drives a sectioned Qobuz browse list that shows either search results (albums,
 * tracks, artists, playlists) or discover content (five featured album groups and featured
 * playlists). getTaskParams packs this fragment into a ListParameter as the multi-section result
 * provider, and AsyncLoaderTask calls loadSections on whatever provider its request holds, then
 * reports the outcome by local broadcast. getResultCode reads the ResultSet extra into the
 * MediaBrowseData view model, and buildItems turns that set into header and item rows. Headers
 * carry a marker object or featured type as data when more than three results exist, and
 * onItemClick3 maps each row's data type to a navigation broadcast or, for tracks, to playback
 * through PlayTrackTask. onAttach must run before taps or previews, since it fills the player,
 * session and service fields they read.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qobuz.nowplaying.PlayTrackTask;
import com.solrovia.playfi.browsedata.MediaBrowseData;
import com.solrovia.playfi.qobuz.ui.common.ActiveStateListener;
import com.solrovia.playfi.qobuz.ui.common.SectionLoader;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes.FeaturedAlbumType;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes.FeaturedPlaylistType;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.DiscoverDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * AbsMultiSectionFragment shows albums, tracks, artists and playlists in sections,
 * each with a header that may offer a "see all" action.
 * It also handles clicks on items in the list, such as playing a track,
 * selecting a see all action, or navigating to album, artist or playlist contents.
 * </p>
 */
public abstract class AbsMultiSectionFragment extends AbsQobuzContextMenuFragment implements ActiveStateListener, SectionLoader, AsyncTaskExecutorService.TaskCallback {


    /**
     * Empty marker type placed as a header's data; onItemClick3 checks for it to add the search
     * query extra, and the subclass found picks which search results screen opens.
     */
    private class SearchItem {
    }

    /**
     * Header data for the search album section; a click on that header opens the search albums
     * screen.
     */
    private class SearchAlbumItem extends SearchItem {
    }

    /**
     * Header data for the search artist section; a click opens the search artist screen.
     */
    private class SearchArtistItem extends SearchItem {
    }

    /**
     * Header data for the search playlist section, used only when isShowingMyPlaylists returns
     * true; a click opens the search playlist screen.
     */
    private class SearchPlaylistItem extends SearchItem {
    }

    /**
     * Header data for the search track section; a click opens the search track screen.
     */
    private class SearchTrackItem extends SearchItem {
    }


    /**
     * Loads sections and reports the outcome through local broadcasts. Its inputs arrive one at a
     * time through SelectionListener callbacks used here as setters: the service, paging values,
     * both broadcast actions, the request and the broadcast manager must all be set before it
     * runs, since doInBackground and onPostExecute dereference request and resultReceiver without
     * checks.
     */
    public static class AsyncLoaderTask extends PriorityTask<Void, Void, QobuzError> implements  SelectionListener {

        /**
         * Service handed to loadSections; it arrives through onItemChanged as an Object and is
         * cast, so an object of any other type throws ClassCastException there.
         */
        private QobuzService session;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager resultReceiver;
        private String successAction;
        private String failureAction;
        private int offset;
        private int limit;
        private MultiSectionDataSet resultSet;
        private ListParameter request;
        /**
         * Error details from a failed load, kept so onPostExecute can put them in the failure
         * broadcast; it stays null after a successful load.
         */
        private com.solrovia.playfi.sdk.qobuz.models.Error e;

        @Override
        public void onItemChanged(Object data) {
            session = (QobuzService) data;
        }

        /**
         * The index callback sets the limit, and the count callback below sets the offset, so
         * callers must pass the page size as the index and the start as the count.
         */
        @Override
        public void onIndexChanged(int value) {
            limit = value;
        }

        @Override
        public void onCountChanged(int value) {
            offset = value;
        }

        /**
         * The label callback supplies the success action and the text callback the failure action;
         * a null action yields a broadcast no receiver matches.
         */
        @Override
        public void onLabelChanged(String value) {
            successAction = value;
        }

        @Override
        public void onTextChanged(String value) {
            failureAction = value;
        }

        /**
         * Cast to ListParameter, so the value must be one; its provider and parameter feed
         * loadSections.
         */
        @Override
        public void onValueChanged(Object value) {
            request = (ListParameter) value;
        }

        @Override
        public void onManagerChanged(androidx.localbroadcastmanager.content.LocalBroadcastManager receiver) {
            this.resultReceiver = receiver;
        }

        @Override
        protected QobuzError doInBackground(Void... params) {

            // Starts as success, so a load that returns without throwing reports
            // PLAYFI_QOBUZ_SUCCESS; only a QobuzException changes the code, and any other
            // exception propagates out of the task.
            QobuzError result = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            try {
                // The fetch itself lives in the provider held by the request, so this task stays
                // unaware of which sections get loaded.
                resultSet = request.getMultiSectionResultProvider().loadSections(session, offset, limit, request.getParameter());
            } catch (QobuzException ex) {
                result = ex.getErrorEnum();
                e = ex.getError();
            }
            return result;

        }

        @Override
        protected void onPostExecute(QobuzError errorCode) {

            // On success the set goes out under ResultSet, with NoMoreData true every time, so no
            // further page is ever signalled; on failure the saved Error and the enum go out under
            // the two error code extras.
            if (errorCode == QobuzError.PLAYFI_QOBUZ_SUCCESS) {

                Intent successIntent = new Intent();
                successIntent.setAction(successAction);
                successIntent.putExtra("ResultSet", resultSet);
                successIntent.putExtra("NoMoreData", true);
                resultReceiver.sendBroadcast(successIntent);

            } else {
                Intent failureIntent = new Intent();
                failureIntent.setAction(failureAction);
                failureIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code", e);
                failureIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", errorCode);
                resultReceiver.sendBroadcast(failureIntent);
            }
        }
    }


    /**
     * Ordinals serve as list view types. TYPE_INVALID stays last so its ordinal, 5, equals the
     * number of real row types and is what getViewTypeCount2 returns; inserting a type before it
     * raises both values.
     */
    enum ListItemType {
        TYPE_HEADER,
        TYPE_ARTIST,
        TYPE_TRACK,
        TYPE_PLAYLIST,
        TYPE_ALBUM,
        TYPE_INVALID
    }

    /**
     * Session, service and player references filled by onAttach; startTrack reads all three and
     * onItemPreview reads qobuzManager, so both must run only after attach.
     */
    private AppSession sourceManager;
    private QobuzService qobuzManager;
    private PlayerManager playerManager;

    /**
     * Playback task started by playTracks; while it is non-null, further track taps start nothing,
     * and setActive clears it whatever status it receives.
     */
    private PlayTrackTask mPlayTrackTask;

    /**
     * Asks for the now playing screen through a local broadcast, used by startTrack when the
     * tapped track is already the current one.
     */
    private void launchNowPlaying() {
        Intent resultIntent = new Intent();
        resultIntent.setAction("com.solrovia.playfi.qobuz.now_playing_fragment");
        getBroadcastManager().sendBroadcast(resultIntent);
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause this [" + this + "]");
        super.onPause();

    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this [" + this + "]");
        super.onResume();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated root is cast straight to TextView, so generic_emptyview_text must have a
        // TextView as its root; the text comes from getEmptyTextResId, which subclasses can
        // override.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());
        return emptyView;
    }

    /**
     * Reuses the incoming intent with its extras and only rewrites the action, so whatever error
     * extras it carries reach the load failure receiver unchanged.
     */
    @Override
    protected void handleBroadcast(Intent result) {
        // Set broadcast action to match the errorAction key
        result.setAction("com.solrovia.playfi.qobuz.load_failure_intent_action");

        //Send the failure broadcast
        getBroadcastManager().sendBroadcast(result);
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Stores the loaded set in the view model before counting; a missing ResultSet extra
        // stores null and yields 0, while a set whose size is 4 yields 4.
        setResultSet((MultiSectionDataSet) intent.getSerializableExtra("ResultSet"));
        return getResultSet() != null ? getResultSet().size() : 0;
    }

    @Override
    protected int getViewTypeCount2() {
        // Returns 5, one view type for each row kind from TYPE_HEADER through TYPE_ALBUM.
        return ListItemType.TYPE_INVALID.ordinal();
    }

    /**
     * Empty in this base class; the see all branch of onItemClick3 puts this value into the search
     * query extra, so search screens override it to pass their query on.
     */
    public String getSearchQuery() {
        return "";
    }

    @Override
    public void onReloadStarted() {
        reloadListView();
    }

    @Override
    protected Object getSavedResult() {
        // Reads the same view model field as getResultSet, so the saved result and the current
        // result are one object.
        return ((MediaBrowseData)viewModel).multiSectionDataSet;
    }

    @Override
    protected void restoreResults(Bundle savedState, String tag) {
        // No special handling required.
    }
    @Override
    protected void saveResults(Bundle savedInstanceState, String tag) {
        // No special handling required.
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        return AsyncLoaderTask.class;
    }

    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {

        // True only when the row holds a Track, the current zone is playing or paused, its source
        // kind is QOBUZ_TRACK, and the service's current track has the same id; tapping id 42
        // while 42 is paused gives true, while another id or a non-Qobuz source gives false.
        // Player and session come from getInstance, but the service comes from the qobuzManager
        // field.
        boolean previewTrackForCurrentlyPlayingTrack = (listItem.getData() instanceof Track)
                && (PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone())
                || PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone()))
                && PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.QOBUZ_TRACK
                && qobuzManager.getCurrentTrack() != null
                && ((Track) listItem.getData()).getTrackId() == qobuzManager.getCurrentTrack().getTrackId();

        return previewTrackForCurrentlyPlayingTrack;
    }

    @Override
    protected int getDefaultLimit() {
        // Three rows per section; addSectionHeader uses the same 3 as its see all threshold, so
        // changing one without the other shows or hides see all at the wrong count.
        return 3;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        return this;
    }

    @Override
    protected Object getTaskParams() {
        // The fragment itself becomes the multi-section provider, so each subclass decides what
        // loadSections fetches.
        ListParameter parameter = new ListParameter();
        parameter.setMultiSectionResultProvider(this);
        return parameter;
    }

    @Override
    protected String getTaskTag() {
        return null;
    }

    @Override
    protected Object getTaskInput() {
        // The Qobuz service singleton is handed to the task framework as the task input.
        return QobuzService.getInstance();

    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // The view model class whose multiSectionDataSet field holds results for getResultSet,
        // setResultSet and getSavedResult; those methods cast viewModel to it.
        return MediaBrowseData.class;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    protected int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    protected boolean isShowingMyPlaylists() {
        return false;
    }

    protected MultiSectionDataSet getResultSet() {
        return ((MediaBrowseData) viewModel).multiSectionDataSet;
    }

    /**
     * Maps a featured album type to a string resource; a type with no case keeps -1 and returns
     * null. FEATURED_ALBUM_PRESS_AWARDS with true gives the press awards text upper-cased in the
     * default locale, while onItemClick3 passes false to keep normal case for the next screen's
     * title.
     */
    private String getSectionTitle(QobuzTypes.FeaturedAlbumType type, boolean toUpperCase) {
        int titleId = -1;
        switch (type) {
            case FEATURED_ALBUM_BEST_SELLERS:
                titleId = R.string.Qobuz_Best_Sellers;
                break;
            case FEATURED_ALBUM_EDITOR_PICKS:
                titleId = R.string.Qobuz_Selected_By_Qobuz;
                break;
            case FEATURED_ALBUM_NEW_RELEASES:
                titleId = R.string.New_Releases;
                break;
            case FEATURED_ALBUM_MOST_STREAMED:
                titleId = R.string.Qobuz_Most_Streamed;
                break;
            case FEATURED_ALBUM_PRESS_AWARDS:
                titleId = R.string.Qobuz_Press_Awards;
                break;
        }
        String title = null;
        if (titleId != -1) {
            title = getString(titleId);
            if (toUpperCase) {
                title = title.toUpperCase(Locale.getDefault());
            }
        }
        return title;
    }

    @Override
    public void setActive(boolean status) {
        // Drops the playback task reference on any state change, true or false, so the next track
        // tap can start a fresh PlayTrackTask.
        mPlayTrackTask = null;
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Singletons cached once per attach; startTrack and onItemPreview depend on these fields
        // being set.
        playerManager = PlayerManager.getInstance();
        sourceManager = AppSession.getInstance();
        qobuzManager = QobuzService.getInstance();

    }

    /**
     * Adds one header row for a section. The title depends on the set's type; when getTotal
     * exceeds the 3 rows shown, the row gets an upper-cased See All description and click data,
     * otherwise the description is empty and the data stays unset, so onItemClick3 finds no action
     * and sends nothing. Objects of any other type add no row.
     */
    private void addSectionHeader(Object searchItemList, FeaturedAlbumType featuredAlbumType, ArrayList<ListItem2> dataSet) {
        ListItem2 listItem = new ListItem2(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_TEXT_INFO, ListItemType.TYPE_HEADER.ordinal());

        // Configure header text, content description, and result data.
        if (searchItemList instanceof AlbumDataSet) {
            // It's an Album Header
            listItem.setTitle((featuredAlbumType != null) ? getSectionTitle(featuredAlbumType, true) : getString(R.string.Albums).toUpperCase(Locale.getDefault()));
            // A featured album type as header data opens the recommended albums list for that
            // type; with no type, a SearchAlbumItem marker opens search albums. New releases with
            // a total of 40 get FEATURED_ALBUM_NEW_RELEASES as data, while a total of 3 gets none.
            final AlbumDataSet albumDataSet = (AlbumDataSet) searchItemList;
            // Only show the See All Icon if the actual count of albums is greater than what is displayed.
            if (albumDataSet.getTotal() > 3) {
                listItem.setContentDescription(getString(R.string.See_All).toUpperCase(Locale.getDefault()));
                listItem.setData(featuredAlbumType != null ? featuredAlbumType : new SearchAlbumItem());
            } else {
                listItem.setContentDescription("");
            }
            dataSet.add(listItem);

        } else if (searchItemList instanceof PlaylistDataSet) {
            // It's a Playlist Header
            if (isShowingMyPlaylists()) {
                // In my playlists mode the header uses the plain Playlists title and links see all
                // to search playlists; otherwise it reads as Qobuz playlists and links to the
                // featured editor picks playlist list.
                listItem.setTitle(getString(R.string.Playlists).toUpperCase(Locale.getDefault()));
                // Only show the See All Icon if the actual count of playlists is greater than what is displayed.
                if (((PlaylistDataSet) searchItemList).getTotal() > 3) {
                    listItem.setContentDescription(getString(R.string.See_All).toUpperCase(Locale.getDefault()));
                    listItem.setData(new SearchPlaylistItem());
                } else {
                    listItem.setContentDescription("");
                }
            } else {
                listItem.setTitle(getString(R.string.Qobuz_Playlists).toUpperCase(Locale.getDefault()));
                // Only show the See All Icon if the actual count of playlists is greater than what is displayed.
                if (((PlaylistDataSet) searchItemList).getTotal() > 3) {
                    listItem.setContentDescription(getString(R.string.See_All).toUpperCase(Locale.getDefault()));
                    listItem.setData(QobuzTypes.FeaturedPlaylistType.FEATURED_PLAYLIST_EDITOR_PICKS);
                } else {
                    listItem.setContentDescription("");
                }
            }
            dataSet.add(listItem);

        } else if (searchItemList instanceof ArtistDataSet) {
            // It's an Artist Header
            listItem.setTitle(getString(R.string.Artists).toUpperCase(Locale.getDefault()));
            // Only show the See All Icon if the actual count of artists is greater than what is displayed.
            if (((ArtistDataSet) searchItemList).getTotal() > 3) {
                listItem.setContentDescription(getString(R.string.See_All).toUpperCase(Locale.getDefault()));
                listItem.setData(new SearchArtistItem());
            } else {
                listItem.setContentDescription("");
            }
            dataSet.add(listItem);

        } else if (searchItemList instanceof TrackDataSet) {
            // It's a Tracks Header
            listItem.setTitle(getString(R.string.Tracks).toUpperCase(Locale.getDefault()));
            // Only show the See All Icon if the actual count of tracks is greater than what is displayed.
            if (((TrackDataSet) searchItemList).getTotal() > 3) {
                listItem.setContentDescription(getString(R.string.See_All).toUpperCase(Locale.getDefault()));
                listItem.setData(new SearchTrackItem());
            } else {
                listItem.setContentDescription("");
            }
            dataSet.add(listItem);
        }
    }

    /**
     * Turns a MultiSectionDataSet into rows, each section a header followed by its items. Search
     * data wins when present, and discover data is used only when the search data is null; any
     * other input throws IllegalStateException.
     */
    @Override
    protected List<ListItem2> buildItems(Object resultSet) {
        // Make sure we're working with the proper MultiSectionDataSet container.
        if (!(resultSet instanceof MultiSectionDataSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than MultiSectionDataSet");
        }

        // Create the data set
        ArrayList<ListItem2> dataSet = new ArrayList<>();

        // Prepare all the contents of the datasets and add them to the list
        final MultiSectionDataSet multiSectionDataSet = (MultiSectionDataSet) resultSet;
        if (multiSectionDataSet.getSearchDataSet() != null) {
            final SearchDataSet searchDataSet = multiSectionDataSet.getSearchDataSet();

            final AlbumDataSet albumDataSet = searchDataSet.getAlbumDataSet();
            // Search sections need at least one item, so an empty array adds neither header nor
            // rows; the order is albums, tracks, artists, playlists.
            if (albumDataSet != null && albumDataSet.getItems() != null && albumDataSet.getItems().length > 0) {
                addSectionHeader(albumDataSet, null, dataSet);
                addSectionItems(albumDataSet, dataSet);
            }

            final TrackDataSet trackDataSet = searchDataSet.getTrackDataSet();
            if (trackDataSet != null && trackDataSet.getItems() != null && trackDataSet.getItems().length > 0) {
                addSectionHeader(trackDataSet, null, dataSet);
                addSectionItems(trackDataSet, dataSet);
            }

            final ArtistDataSet artistDataSet = searchDataSet.getArtistDataSet();
            if (artistDataSet != null && artistDataSet.getItems() != null && artistDataSet.getItems().length > 0) {
                addSectionHeader(artistDataSet, null, dataSet);
                addSectionItems(artistDataSet, dataSet);
            }

            final PlaylistDataSet playlistDataSet = searchDataSet.getPlaylistDataSet();
            if (playlistDataSet != null && playlistDataSet.getItems() != null && playlistDataSet.getItems().length > 0) {
                addSectionHeader(playlistDataSet, null, dataSet);
                addSectionItems(playlistDataSet, dataSet);
            }

        } else if (multiSectionDataSet.getDiscoverDataSet() != null) {
            final DiscoverDataSet discoverDataSet = multiSectionDataSet.getDiscoverDataSet();

            // Discover sections need only a non-null items array, so an empty array still adds a
            // header with no rows under it; the order is new releases, editor picks, best sellers,
            // most streamed, press awards, featured playlists.
            final AlbumDataSet newReleaseItemList = discoverDataSet.getNewReleaseDataSet();
            if (newReleaseItemList != null && newReleaseItemList.getItems() != null) {
                addSectionHeader(newReleaseItemList, FeaturedAlbumType.FEATURED_ALBUM_NEW_RELEASES, dataSet);
                addSectionItems(newReleaseItemList, dataSet);
            }

            final AlbumDataSet selectedItemList = discoverDataSet.getSelectedByQobuzDataSet();
            if (selectedItemList != null && selectedItemList.getItems() != null) {
                addSectionHeader(selectedItemList, FeaturedAlbumType.FEATURED_ALBUM_EDITOR_PICKS, dataSet);
                addSectionItems(selectedItemList, dataSet);
            }

            final AlbumDataSet bestSellersitemList = discoverDataSet.getBestSellersDataSet();
            if (bestSellersitemList != null && bestSellersitemList.getItems() != null) {
                addSectionHeader(bestSellersitemList, FeaturedAlbumType.FEATURED_ALBUM_BEST_SELLERS, dataSet);
                addSectionItems(bestSellersitemList, dataSet);
            }

            final AlbumDataSet mostStreamedItemList = discoverDataSet.getMostStreamedDataSet();
            if (mostStreamedItemList != null && mostStreamedItemList.getItems() != null) {
                addSectionHeader(mostStreamedItemList, FeaturedAlbumType.FEATURED_ALBUM_MOST_STREAMED, dataSet);
                addSectionItems(mostStreamedItemList, dataSet);
            }

            final AlbumDataSet pressAwardItemList = discoverDataSet.getPressAwardDataSet();
            if (pressAwardItemList != null && pressAwardItemList.getItems() != null) {
                addSectionHeader(pressAwardItemList, FeaturedAlbumType.FEATURED_ALBUM_PRESS_AWARDS, dataSet);
                addSectionItems(pressAwardItemList, dataSet);
            }

            // Passed with no featured type; the playlist branch of addSectionHeader picks its
            // title and see all target from isShowingMyPlaylists instead.
            final PlaylistDataSet mostFeaturedItemList = discoverDataSet.getMostFeaturedPlaylistDataSet();
            if (mostFeaturedItemList != null && mostFeaturedItemList.getItems() != null) {
                addSectionHeader(mostFeaturedItemList, null, dataSet);
                addSectionItems(mostFeaturedItemList, dataSet);
            }
        }

        return dataSet;
    }

    /**
     * Adds one row per item in array order; each row keeps its model object as data for
     * onItemClick3, plus the context menu resource for its type. Objects other than the four set
     * types add nothing.
     */
    private void addSectionItems(Object searchItemList, ArrayList<ListItem2> dataSet) {
        if (searchItemList instanceof AlbumDataSet) {
            // Create an item for each album
            final AlbumDataSet albumDataSet = (AlbumDataSet) searchItemList;
            if (albumDataSet.getItems() != null) {
                for (Album album : albumDataSet.getItems()) {
                    ListItem2 albumListItem = new ListItem2(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ListItemType.TYPE_ALBUM.ordinal());
                    final String name = album.getAlbumName();
                    // The small art URI becomes the row tag and the artist name the label, under
                    // the album name as title.
                    final String imgUrl = album.getAlbumArtURI(Image.ImageSizeEnum.SMALL);
                    albumListItem.setTitle(name);
                    albumListItem.setLabel(album.getArtistName());
                    albumListItem.setTag(imgUrl);
                    albumListItem.setGravity(R.menu.qobuz_album_menu);
                    albumListItem.setData(album);
                    dataSet.add(albumListItem);
                }
            }
        } else if (searchItemList instanceof ArtistDataSet) {
            // Create an item for each artist
            final ArtistDataSet artistDataSet = (ArtistDataSet) searchItemList;
            if (artistDataSet.getItems() != null) {
                for (Artist artist : artistDataSet.getItems()) {
                    ListItem2 artistListItem = new ListItem2(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ListItemType.TYPE_ARTIST.ordinal());
                    final String name = artist.getArtistName();
                    final String imgUrl = artist.getAlbumArtURI();
                    artistListItem.setTitle(name);
                    // The default artist art drawable is passed through setSortOrder, alongside
                    // the image URL set as the tag.
                    artistListItem.setSortOrder(R.drawable.qobuz_alrtist_art_default);
                    // The count both selects the plural form and is formatted into it, so 1 gives
                    // the singular albums text and 12 the plural.
                    artistListItem.setLabel(getResources().getQuantityString(R.plurals.Albums, artist.getAlbumsCount(), artist.getAlbumsCount()));
                    artistListItem.setTag(imgUrl);
                    artistListItem.setGravity(R.menu.qobuz_artist_menu);
                    artistListItem.setData(artist);
                    dataSet.add(artistListItem);
                }
            }
        } else if (searchItemList instanceof PlaylistDataSet) {
            // Create an item for each playlist
            final PlaylistDataSet playlistDataSet = (PlaylistDataSet) searchItemList;
            if (playlistDataSet.getItems() != null) {
                for (Playlist playlist : playlistDataSet.getItems()) {
                    ListItem2 playlistListItem = new ListItem2(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ListItemType.TYPE_PLAYLIST.ordinal());
                    final String name = playlist.getName();
                    final String imgUrl = playlist.getAlbumArtURI(Image.ImageSizeEnum.SMALL);
                    playlistListItem.setTitle(name);
                    // The owner is formatted into the Playlist_Owner_Name pattern to form the
                    // label.
                    playlistListItem.setLabel(String.format(getString(R.string.Playlist_Owner_Name), playlist.getOwner()));
                    playlistListItem.setTag(imgUrl);
                    playlistListItem.setGravity(R.menu.qobuz_playlist_menu);
                    playlistListItem.setData(playlist);
                    dataSet.add(playlistListItem);
                }
            }
        } else if (searchItemList instanceof TrackDataSet) {

            final TrackDataSet trackDataSet = (TrackDataSet) searchItemList;
            // Index within this track section, starting at 0; startTrack passes it to
            // PlayTrackTask as the start index into the same items array, so the two line up
            // because each track gets its own array index.
            int position = 0;
            if (trackDataSet.getItems() != null) {
                for (Track track : trackDataSet.getItems()) {
                    ListItem2 trackListItem = new ListItem2(com.solrovia.playfi.widget.ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU, ListItemType.TYPE_TRACK.ordinal());
                    String subText = "";
                    trackListItem.setTitle(track.getTitle() != null ? track.getTitle() : "");
                    if (track.getAlbum() != null) {
                        // The label is "Artist / Album" when the track has an album and a
                        // non-blank artist name, just the album name when the artist is blank, and
                        // empty when getAlbum is null; artist A with album B gives "A / B".
                        if(!org.apache.commons.lang3.StringUtils.isBlank(track.getArtistName())) {
                            subText = track.getArtistName() + " / " + track.getAlbumName();
                        } else {
                            subText = track.getAlbumName();
                        }
                    }
                    trackListItem.setLabel(subText);

                    trackListItem.setTag(track.getAlbumArtURI(Image.ImageSizeEnum.SMALL));
                    track.setPosition(position);
                    trackListItem.setData(track);
                    trackListItem.setGravity(R.menu.qobuz_track_menu);
                    boolean isDisplayable = track.isDisplayable();
                    // Tracks that are not displayable are dimmed, and setFocusable receives the
                    // same negated flag.
                    trackListItem.setFocusable(!isDisplayable);
                    trackListItem.setDimmed(!isDisplayable);
                    dataSet.add(trackListItem);
                    position++;
                }
            }
        }
    }

    /**
     * Picks a navigation action from the row's data type and broadcasts it; model rows carry the
     * item as an extra, and header rows open see all screens. Tracks start playback instead and
     * leave the action unset, so no broadcast goes out for them.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {

        Intent resultIntent = new Intent();
        Object data = listItem.getData();
        // On album click, go to the album contents fragment.
        if (data instanceof Album) {
            Album selectedAlbum = (Album) listItem.getData();
            resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.album", selectedAlbum);
            resultIntent.setAction("com.solrovia.playfi.qobuz.album_contents_fragment");

            // On Playlist click, go to the playlist contents fragment.
        } else if (data instanceof Playlist) {
            Playlist selectedPlaylist = (Playlist) listItem.getData();
            resultIntent.setAction("com.solrovia.playfi.qobuz.playlist_contents_fragment");
            resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", selectedPlaylist);

            // On artist click, go to the artist contents fragment
        } else if (data instanceof Artist) {
            // If artist selected, go to the artist contents fragment
            Artist selectedArtist = (Artist) listItem.getData();
            resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.artist", selectedArtist);
            resultIntent.setAction("com.solrovia.playfi.qobuz.artist_contents_fragment");

            // On track click, start playing.
        } else if (data instanceof Track) {
            Track selectedTrack = (Track) listItem.getData();
            // Position as stored by addSectionItems, narrowed to int for startTrack.
            startTrack((int) selectedTrack.getPosition(), selectedTrack);

            // On search result see all click, navigate to corrsponding result set.
        } else if (data instanceof SearchItem) {
            // Each search see all screen receives the query from getSearchQuery, which is empty
            // unless a subclass overrides it.
            resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.search_query", getSearchQuery());
            if (data instanceof SearchAlbumItem) {
                resultIntent.setAction("com.solrovia.playfi.qobuz.search_albums_fragment");
            } else if (data instanceof SearchTrackItem) {
                resultIntent.setAction("com.solrovia.playfi.qobuz.search_track_fragment");
            } else if (data instanceof SearchArtistItem) {
                resultIntent.setAction("com.solrovia.playfi.qobuz.search_artist_fragment");
            } else if (data instanceof SearchPlaylistItem) {
                resultIntent.setAction("com.solrovia.playfi.qobuz.search_playlist_fragment");
            }

            // On featured album see all click, navigate to corrsponding album list
        } else if (data instanceof FeaturedAlbumType) {
            // It's an albumtype selection
            resultIntent.setAction("com.solrovia.playfi.qobuz.recommended_albums_fragment");
            FeaturedAlbumType type = (FeaturedAlbumType) data;
            resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.recommendation_type", type);
            // The title is passed in normal case, unlike the upper-cased section header.
            resultIntent.putExtra("com.solrovia.playfi.qobuz.extra.recommendation_title", getSectionTitle(type, false));

            // On featured playlist see all click, navigate to corrsponding playlist list
        } else if (data instanceof FeaturedPlaylistType) {
            // Replaces the intent with one that carries only the action, so no type or title extra
            // is sent.
            resultIntent = new Intent("com.solrovia.playfi.qobuz.featured_playlist_fragment");
        }

        // Ensure a valid navigation intent has been constructed and issue the navigation request.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(resultIntent.getAction())) {
            // Rows whose data matched no branch, such as headers without see all or rows with null
            // data, leave the action null and are skipped by the check above.
            getBroadcastManager().sendBroadcast(resultIntent);
        }
    }

    /**
     * Plays the tapped track, or reopens now playing when it is already the current Qobuz track in
     * the current zone, playing or paused with the same track id. Otherwise the whole search track
     * array is handed over with position as the start index.
     */
    protected void startTrack(int position, Track track) {
        // If user presses a track while selected track is neither repeating nor seeking, then starts the playback
        // If user presses a track while selected track is already repeating or seeking, then don't make a player request, just return to NowPlaying
        boolean selectingAlreadyPlayingTrack = track != null
                && (playerManager.isPlaying(sourceManager.getCurrentZone())
                || playerManager.isPaused(sourceManager.getCurrentZone()))
                && playerManager.getSourceKind(sourceManager.getCurrentZone()) == MediaSourceType.QOBUZ_TRACK
                && qobuzManager.getCurrentTrack() != null
                && qobuzManager.getCurrentTrack().getTrackId() == track.getTrackId();

        Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack + ", mPlayTrackTask: " + mPlayTrackTask);
        if (!selectingAlreadyPlayingTrack) {
            // Track rows come only from search results, since discover sections hold albums and
            // playlists, so this assumes a search data set with tracks. The list is copied into an
            // ArrayList because Arrays.asList is fixed-size, and PlayTrackTask gets a list it can
            // change. Search tracks have no container, so each is tagged NO_CONTENT as the search
            // tracks tab does.
            Track[] found = getResultSet().getSearchDataSet().getTrackDataSet().getItems();
            for (Track item : found) {
                item.setContentTypeString(com.solrovia.playfi.sdk.player.ContentType2.NO_CONTENT.getValue());
            }
            playTracks(new ArrayList<>(Arrays.asList(found)), position);
        } else {
            launchNowPlaying();
        }
    }

    /**
     * Starts only when no task is pending; a tap while mPlayTrackTask is set is ignored until
     * setActive clears it. The position is the single execute argument.
     */
    private void playTracks(List<Track> tracks, int position) {
        if (mPlayTrackTask == null) {
            mPlayTrackTask = new PlayTrackTask(tracks, getBroadcastManager(), this, false, false);
            mPlayTrackTask.execute(new Integer[]{position});
        }
    }

    /**
     * These task callbacks only log; onResult returns true and onResultSet returns 0, with no
     * other effect.
     */
    @Override
    public boolean onResult(String tag, Intent errorData) {
        Logger.error(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public void onTaskCanceled(String tag) {
        Logger.error(getLogTag(), "onIncrementalLoadCanceled");
    }

    @Override
    public int onResultSet(String tag, Object resultsData, Intent navigationData, boolean dataSetCompletelyFetched) {
        Logger.error(getLogTag(), "onIncrementalLoadSuccess");
        return 0;
    }

    /**
     * Writes the same view model field that getResultSet and getSavedResult read, so the next
     * buildItems call sees this set.
     */
    protected void setResultSet(MultiSectionDataSet resultSet) {
        ((MediaBrowseData) viewModel).multiSectionDataSet = resultSet;
    }

    // Theme setting
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }


}
