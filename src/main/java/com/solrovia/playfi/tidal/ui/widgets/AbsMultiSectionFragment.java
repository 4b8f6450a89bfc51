/*
 * Builds a sectioned Tidal result list of artists, albums, tracks and playlists from one
 * MultiSectionResults object, and reacts to taps by broadcasting navigation intents or starting
 * playback. AsyncLoaderTask calls this fragment, as ResultProvider, on a background thread and
 * broadcasts the result set. getResultCode then stores that set in the shared
 * TidalResultsViewModel, and buildItems turns it into rows whose section order depends on the
 * subclass's getContentType. Each section shows a header, its items and, after the third item when
 * the total exceeds three, a More footer whose marker data selects a subclass see-all intent.
 * Playback runs one TidalTrackListPlayTask at a time; onComplete2 clears it and starts an
 * incremental track load, and onResultSet appends the new tracks through
 * TidalManager.appendTracks.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalCallback;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.playback.TidalTrackListPlayTask;
import com.solrovia.playfi.tidal.results.TidalResultsViewModel;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnCompleteListener;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply the content type, the six see-all intents and, optionally, the container name,
 * id and image URL that are stamped on tracks and passed to the play task.
 */
public abstract class AbsMultiSectionFragment extends TidalTrackMenuWidget implements OnCompleteListener, ResultProvider, AsyncTaskExecutorService.TaskCallback, TidalCallback {

    /**
     * Every ListItem2 carries one of these ordinals as its view type. getViewTypeCount2 returns
     * TYPE_INVALID.ordinal(), which is 8, so TYPE_INVALID must stay last and any new type must go
     * before it, or the count will not cover it.
     */
    enum ItemType {
        TYPE_ARTIST,
        TYPE_HEADER,
        TYPE_TRACK,
        TYPE_PLAYLIST,
        TYPE_ALBUM,
        TYPE_SEE_ALL_FOOTER,
        TYPE_SEE_ALL_ARTIST_FOOTER,
        TYPE_PREDICTIVE,
        TYPE_INVALID
    }

    /**
     * Chooses the header title and the footer marker class in buildAlbumItems.
     */
    enum SectionType {
        TYPE_ALBUM,
        TYPE_EP_AND_SINGLES,
        TYPE_APPEARS_ON;
    }

    /**
     * Set to true when onComplete2 starts an incremental track load, and back to false when
     * onTaskCanceled reports that the load was cancelled.
     */
    protected boolean mLoadingMore;
    /**
     * These empty marker classes are stored as footer row data. onItemClick3 matches them with
     * instanceof to pick the subclass's see-all intent, so each new footer kind needs its own
     * marker and its own dispatch branch.
     */
    private class AlbumSeeAllAction {}
    private class AppearsOnSeeAllAction {}
    private class EpAndSinglesSeeAllAction {}
    private class PlaylistSeeAllAction {}
    private class ArtistSeeAllAction {}
    private class TrackSeeAllAction {}

    /**
     * Inside this class this nested enum shadows the imported player ContentType2, which is why
     * getEmptyState spells out the player type's full name. The value returned by getContentType
     * picks the section order in buildItems and decides whether rows use the plain predictive text
     * layout.
     */
    public enum ContentType2 {
        TYPE_WHATS_NEW,
        TYPE_GENRE,
        TYPE_SEARCH,
        TYPE_PREDICTIVE,
        TYPE_ARTIST
    }

    /**
     * onItemClick3 only broadcasts an intent that is not null, so returning null from any of these
     * makes the footer tap do nothing.
     */
    protected abstract Intent getAlbumSeeAllIntent();
    protected abstract Intent getArtistSeeAllIntent();
    protected abstract Intent getEpSinglesSeeAllIntent();
    protected abstract Intent getPlaylistSeeAllIntent();
    protected abstract Intent getTrackSeeAllIntent();
    protected abstract Intent getAppearsOnSeeAllIntent();

    /**
     * These singletons are fetched in onAttach and stay null until then.
     */
    private PlayerManager mPlayerManager;
    private AppSession mDeviceManager;
    protected TidalManager mTidalManager;
    /**
     * Cached in onAttach and used as the footer title and the prefix of the footer summary in
     * every builder, so items must not be built before the fragment is attached.
     */
    private String mMoreLabel;
    /**
     * Holds the running play task. playTracks ignores new requests while this is set, and
     * onComplete2 clears it.
     */
    private TidalTrackListPlayTask mPlayTrackTask;

    /**
     * Supplies the value that is stamped on each track's content-type string and passed to the
     * play task. The default is NO_CONTENT.
     */
    protected com.solrovia.playfi.sdk.player.ContentType2 getEmptyState() {
        return com.solrovia.playfi.sdk.player.ContentType2.NO_CONTENT;
    }

    /**
     * Read again on each build, in startTrack and in onResultSet, so every call decides layout and
     * streaming rules afresh.
     */
    protected abstract ContentType2 getContentType();

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Resolves the ab_main_icon theme attribute to a resource id, following references because
        // resolveRefs is true. That icon is then combined with the themed small back arrow into a
        // single drawable.
        TypedValue value = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, value, true);
        int resourceId = value.resourceId;
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), resourceId);
    }

    @Override
    public void onPause() {
        Logger.debug(logTag, "onPause this ["+ this +"]");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug(logTag, "onResume this ["+ this +"]");
        super.onResume();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated layout's root is cast to TextView, so generic_emptyview_text must keep a
        // TextView as its root.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Tidal_No_Tracks_Found);
        return emptyView;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Changes the caller's own intent: its extras are kept, but its action is replaced with
        // the load-failure action before it is re-sent through the local broadcast manager.
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this ["+ this +"]");
        super.onAttach(context);
        // Runs before any item building. Everything after super.onAttach depends on the fragment
        // now having resources.
        mPlayerManager = PlayerManager.getInstance();
        mDeviceManager = AppSession.getInstance();
        mTidalManager = TidalManager.getInstance();
        mMoreLabel = getResources().getString(R.string.Tidal_More);
    }

    @Override
    public void onComplete2() {
        // Clearing the task reference first lets the next tap start playback again. A further load
        // is then requested only when tracks are already loaded: the current track count and 50 go
        // to executeTask, and this fragment registers as a TidalManager callback.
        mPlayTrackTask = null;
        mLoadingMore = true;
        if (getLoadedResults() != null && getLoadedResults().getTrackResultSet() != null && getLoadedResults().getTrackResultSet().getTracks() != null) {
            executeTask(getLoadedResults().getTrackResultSet().getTracks().length, 50);
            mTidalManager.addCallback(this);
        }

    }

    @Override
    protected int getViewTypeCount2() {
        // Counts the real view types, TYPE_ARTIST through TYPE_PREDICTIVE, which gives 8.
        return ItemType.TYPE_INVALID.ordinal();
    }

    @Override
    public void onComplete() {
        // Cancels the loader task through the base class.
        cancelTask();
    }

    @Override
    protected Object getSavedResult() {
        // Returns the same ViewModel field that setLoadedResults writes and getLoadedResults
        // reads.
        return ((TidalResultsViewModel) viewModel).widgetState;
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        // AsyncLoaderTask has a public no-argument constructor. It receives all of its settings
        // through the SelectionListener callbacks rather than through the constructor.
        return AsyncLoaderTask.class;
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String uniqueKey) {
    }

    @Override
    protected void saveResults(Bundle outState, String uniqueKey) {
    }

    @Override
    protected boolean onItemPreview(ListItem2 currentItem, int groupPos) {
        // True only for a Track row whose id matches TidalManager's current track while the
        // current zone is playing or paused from the Tidal source. Any other row, including
        // headers and footers, returns false.
        return currentItem.getData() != null && currentItem.getData() instanceof Track && (PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone())) &&
                PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.TIDAL_MEDIA && TidalManager.getInstance().getCurrentTrack() != null &&
                ((Track) currentItem.getData()).getId() == TidalManager.getInstance().getCurrentTrack().getId();
    }

    @Override
    protected Object getTaskParams() {
        // Passes this fragment as the result provider, so AsyncLoaderTask.doInBackground calls its
        // loadResults on the background thread.
        TidalParameter params = new TidalParameter();
        params.setResultProvider(this);
        return params;
    }

    @Override
    protected Object getTaskInput() {
        // The TidalManager handed to the loader task for its queries.
        return TidalManager.getInstance();
    }

    @Override
    protected int getDefaultLimit() {
        // Three is also the per-section item count after which each builder adds a More footer.
        return 3;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return TidalResultsViewModel.class;
    }

    /**
     * Returns an empty list when the set or its album array is null, so a missing section adds no
     * header. Otherwise it returns a header, one row per album, and possibly a footer. For
     * example, a total of 10 with 3 albums in the array gives a header, 3 rows and a footer, 5
     * items in all. A total of exactly 3 gives 4 items and no footer.
     */
    private ArrayList<ListItem2> buildAlbumItems(AlbumResultSet resultSet, SectionType type) {
        ArrayList<ListItem2> list = new ArrayList<ListItem2>();
        if(resultSet != null && resultSet.getAlbums() != null) {
            ContentType2 contentType = getContentType();
            boolean headerShown = false;
            boolean seeAllTracksShown = false;
            int count = 0;
            for(Album album : resultSet.getAlbums()) {
                if (!headerShown) {
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                    listItem.setEnabled(false);
                    // Each current SectionType value sets a string id here. A new value added
                    // without its own case would reach getString with -1.
                    int nResId = -1;
                    switch (type) {
                        case TYPE_ALBUM:
                            nResId = R.string.Albums;
                            break;
                        case TYPE_APPEARS_ON:
                            nResId = R.string.Tidal_Appears_On;
                            break;
                        case TYPE_EP_AND_SINGLES:
                            nResId = R.string.Tidal_EP_and_Singles;
                            break;
                    }
                    // Section headers are upper-cased using the device's default locale, and they
                    // are disabled so they cannot be clicked.
                    listItem.setTitle(getResources().getString(nResId).toUpperCase(Locale.getDefault()));
                    list.add(listItem);
                    headerShown = true;
                }
                // The artist id comes from the album's single artist when one is set, otherwise
                // from the first entry of its artists array. It stays empty when that array has no
                // entries.
                String artistId = "";
                if (album.getArtist() != null) {
                    artistId = String.valueOf(album.getArtist().getId());
                } else {
                    Artist[] artists = album.getArtists();
                    if (artists.length > 0) {
                        artistId = String.valueOf(artists[0].getId());
                    }
                }
                String albumId = String.valueOf(album.getId());
                String albumName = album.getName();
                // The small cover URL is used twice: as the row tag for the artwork and inside
                // AlbumItemData for navigation.
                String albumImageURl = ImageUrlBuilder.buildImageUrl(album.getCover(), ImageUrlBuilder.ImageType.TYPE_ALBUM, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                Logger.debug(logTag, " Album id = " + albumId + " \t AlbumImageURl = " + albumImageURl);
                ListItem2 albumItem;
                // Predictive rows are plain text with no artwork, artist label or context menu.
                // Every other content type gets the album menu, the artist names as label and the
                // cover URL as tag.
                if (contentType == ContentType2.TYPE_PREDICTIVE) {
                    albumItem = new ListItem2(ListItemType.LIST_ITEM_TEXT, ItemType.TYPE_PREDICTIVE.ordinal());
                } else {
                    albumItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ItemType.TYPE_ALBUM.ordinal());
                    albumItem.setGravity(R.menu.tidal_album_list_item_menu);
                    albumItem.setLabel(album.getArtistsName());
                    albumItem.setTag(albumImageURl);
                }
                // setPosition receives the Tidal theme style id in both branches.
                albumItem.setPosition(R.style.Theme_Tidal);
                albumItem.setTitle(albumName);
                // onItemClick3 later turns this AlbumItemData into the album-contents intent
                // extras.
                albumItem.setData(new AlbumItemData(albumId, albumName, artistId, album.getArtistName(), albumImageURl));
                list.add(albumItem);

                // count is raised only after the row is added, so the footer check below fires
                // right after the third album and the footer sits directly under it.
                count++;

                if (!seeAllTracksShown && count == 3 && resultSet.getTotalNumberOfItems() > 3 && contentType != ContentType2.TYPE_PREDICTIVE) {
                    ListItem2 seeAllFooter = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ItemType.TYPE_SEE_ALL_FOOTER.ordinal());
                    seeAllFooter.setPosition(R.style.Theme_Tidal_SeeAll);
                    seeAllFooter.setTitle(mMoreLabel);
                    // The summary uses the Albums string for all three album section types.
                    seeAllFooter.setSummary(mMoreLabel + " " + getResources().getString(R.string.Albums));
                    seeAllFooter.setTextColor(R.drawable.generic_see_all_chevron);
                    switch (type) {
                        case TYPE_ALBUM:
                            seeAllFooter.setData(new AlbumSeeAllAction());
                            break;
                        case TYPE_APPEARS_ON:
                            seeAllFooter.setData(new AppearsOnSeeAllAction());
                            break;
                        case TYPE_EP_AND_SINGLES:
                            seeAllFooter.setData(new EpAndSinglesSeeAllAction());
                            break;
                    }
                    list.add(seeAllFooter);
                    seeAllTracksShown = true;
                }
            }
        }
        return list;
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Reads the "ResultSet" extra, which AsyncLoaderTask.onPostExecute puts there, into the
        // ViewModel. It returns that set's item count, or 0 when the extra is missing.
        setLoadedResults((MultiSectionResults) intent.getSerializableExtra("ResultSet"));
        return getLoadedResults() != null ? getLoadedResults().getItemCount() : 0;
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        List<ListItem2> items = new ArrayList<ListItem2>();
        if(result != null) {
            MultiSectionResults resultSet = (MultiSectionResults) result;
            AlbumResultSet albums = resultSet.albumResultSet;
            AlbumResultSet appearsOn = resultSet.appearsOnResultSet;
            AlbumResultSet epAndSingles = resultSet.epAndSinglesResultSet;
            TrackResultSet tracks = resultSet.trackResultSet;
            PlaylistResultSet playlists = resultSet.playlistResultSet;
            ArtistResultSet artists = resultSet.artistResultSet;
            ContentType2 contentType = getContentType();
            switch(contentType) {
                case TYPE_ARTIST:
                    items.addAll(buildTrackItems(tracks));

                    // What are the differences between albums and appears on
                    items.addAll(buildAlbumItems(albums, SectionType.TYPE_ALBUM));
                    items.addAll(buildAlbumItems(appearsOn, SectionType.TYPE_EP_AND_SINGLES));
                    items.addAll(buildAlbumItems(epAndSingles, SectionType.TYPE_APPEARS_ON));
                    break;
                case TYPE_WHATS_NEW:
                case TYPE_GENRE:
                    items.addAll(buildPlaylistItems(playlists));
                    items.addAll(buildAlbumItems(albums, SectionType.TYPE_ALBUM));
                    items.addAll(buildTrackItems(tracks));
                    break;
                case TYPE_SEARCH:
                case TYPE_PREDICTIVE:
                    items.addAll(buildArtistItems(artists));
                    items.addAll(buildAlbumItems(albums, SectionType.TYPE_ALBUM));
                    items.addAll(buildTrackItems(tracks));
                    items.addAll(buildPlaylistItems(playlists));
                    break;
            }
        }
        return items;
    }

    /**
     * Follows the same pattern as buildAlbumItems: a header once, one row per artist, and after
     * the third row a footer that uses the artist-footer view type and style when the total
     * exceeds three. Predictive lists get text-only rows and never a footer.
     */
    private ArrayList<ListItem2> buildArtistItems(ArtistResultSet result) {
        ArrayList<ListItem2> list = new ArrayList<ListItem2>();
        if(result != null && result.getArtists() != null) {
            ContentType2 contentType = getContentType();
            boolean headerShown = false;
            boolean seeAllArtistsShown = false;
            int count = 0;
            for(Artist artist : result.getArtists()) {

                if (!headerShown) {
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                    listItem.setEnabled(false);
                    listItem.setTitle(getResources().getString(R.string.Tidal_Artists).toUpperCase(Locale.getDefault()));
                    list.add(listItem);
                    headerShown = true;
                }

                String artistName = artist.getName();
                // The numeric id becomes a string by concatenation; onItemClick3 parses it back
                // with Long.valueOf.
                String artistId = ""+artist.getId();
                String artistImageUrl = ImageUrlBuilder.buildImageUrl(artist.getPicture(), ImageUrlBuilder.ImageType.TYPE_ARTIST, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                ListItem2 artistItem;
                if (contentType == ContentType2.TYPE_PREDICTIVE) {
                    artistItem = new ListItem2(ListItemType.LIST_ITEM_TEXT, ItemType.TYPE_PREDICTIVE.ordinal());
                    artistItem.setPosition(R.style.Theme_Tidal);
                } else {
                    artistItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_CONTEXT_MENU, ItemType.TYPE_ARTIST.ordinal());
                    artistItem.setPosition(R.style.Theme_Tidal_Artist);
                    artistItem.setGravity(R.menu.tidal_artist_list_item_menu);
                    // setSortOrder receives the default artist drawable, alongside the image URL
                    // tag.
                    artistItem.setSortOrder(R.drawable.tidal_default_art_artist);
                    artistItem.setTag(artistImageUrl);
                }

                artistItem.setTitle(artistName);
                artistItem.setData(new ArtistItemData(artistName, artistId, artistImageUrl));
                list.add(artistItem);

                count++;

                if (!seeAllArtistsShown && count == 3 && result.getTotalNumberOfItems() > 3 && contentType != ContentType2.TYPE_PREDICTIVE) {
                    ListItem2 seeAllFooter = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ItemType.TYPE_SEE_ALL_ARTIST_FOOTER.ordinal());
                    seeAllFooter.setPosition(R.style.Theme_Tidal_SeeAll_Artist);
                    seeAllFooter.setTitle(mMoreLabel);
                    seeAllFooter.setSummary(mMoreLabel + " " + getResources().getString(R.string.Artists));
                    seeAllFooter.setTextColor(R.drawable.generic_see_all_chevron);
                    seeAllFooter.setData(new ArtistSeeAllAction());
                    list.add(seeAllFooter);
                    seeAllArtistsShown = true;
                }
            }
        }
        return list;
    }

    /**
     * The header uses the Moods string. Rows take one of three layouts: text-only for predictive,
     * artwork with a menu for search, and artwork with a track-count and duration label for every
     * other type. The image URL stays empty when the playlist has no image, and otherwise uses the
     * large size.
     */
    private ArrayList<ListItem2> buildPlaylistItems(PlaylistResultSet result) {
        ArrayList<ListItem2> list = new ArrayList<ListItem2>();
        if(result != null && result.getPlaylists() != null) {
            ContentType2 contentType = getContentType();
            boolean headerShown = false;
            boolean seeAllPlaylistsShown = false;
            int count = 0;
            for(Playlist playlist : result.getPlaylists()) {

                if (!headerShown) {
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                    listItem.setEnabled(false);
                    listItem.setTitle(getResources().getString(R.string.Tidal_Moods).toUpperCase(Locale.getDefault()));
                    list.add(listItem);
                    headerShown = true;
                }

                String playlistName = playlist.getTitle();
                long duration = playlist.getDuration();
                int numTracks = playlist.getNumberOfTracks();
                int playlistId = playlist.getId();
                String uuid = playlist.getUuid();
                String etag = playlist.getETag();
                String imgUrl = "";
                if(playlist.getImage() != null) {
                    imgUrl = ImageUrlBuilder.buildImageUrl(playlist.getImage(), ImageUrlBuilder.ImageType.TYPE_PLAYLIST, ImageUrlBuilder.ImageSize.SIZE_LARGE);
                }
                ListItem2 playlistItem;
                if (contentType == ContentType2.TYPE_PREDICTIVE) {
                    playlistItem = new ListItem2(ListItemType.LIST_ITEM_TEXT, ItemType.TYPE_PREDICTIVE.ordinal());
                } else if (contentType == ContentType2.TYPE_SEARCH) {
                    playlistItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_CONTEXT_MENU, ItemType.TYPE_PLAYLIST.ordinal());
                    playlistItem.setPosition(R.style.Theme_Tidal_Playlist);
                    playlistItem.setGravity(R.menu.tidal_playlist_list_item_menu);
                    playlistItem.setSortOrder(R.drawable.tidal_default_art_playlist);
                    playlistItem.setTag(imgUrl);
                } else {
                    playlistItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU, ItemType.TYPE_PLAYLIST.ordinal());
                    playlistItem.setPosition(R.style.Theme_Tidal_Playlist);
                    // getQuantityString picks the plural form from numTracks and then formats it
                    // with numTracks and the duration text. For example, with 12 tracks the form
                    // chosen for 12 is filled with 12 and the string from
                    // TidalUiManager.formatDuration.
                    playlistItem.setLabel(getResources().getQuantityString(R.plurals.Tidal_Playlist_Tracks, numTracks, numTracks, TidalUiManager.formatDuration(duration)));
                    playlistItem.setGravity(R.menu.tidal_playlist_list_item_menu);
                    playlistItem.setSortOrder(R.drawable.tidal_default_art_playlist);
                    playlistItem.setTag(imgUrl);
                }

                playlistItem.setTitle(playlistName);
                // The numeric playlist id is turned into a string, and the uuid and etag travel
                // with it in PlaylistItemData.
                playlistItem.setData(new PlaylistItemData(playlistName, ""+playlistId, imgUrl, uuid, etag));
                list.add(playlistItem);

                count++;

                if (!seeAllPlaylistsShown && count == 3 && result.getTotalNumberOfItems() > 3 && contentType != ContentType2.TYPE_PREDICTIVE) {
                    // The playlist footer uses the artist-footer view type and style, the Moods
                    // label and a PlaylistSeeAllAction marker.
                    ListItem2 seeAllFooter = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ItemType.TYPE_SEE_ALL_ARTIST_FOOTER.ordinal());
                    seeAllFooter.setPosition(R.style.Theme_Tidal_SeeAll_Artist);
                    seeAllFooter.setTitle(mMoreLabel);
                    seeAllFooter.setSummary(mMoreLabel + " " + getResources().getString(R.string.Tidal_Moods));
                    seeAllFooter.setTextColor(R.drawable.generic_see_all_chevron);
                    seeAllFooter.setData(new PlaylistSeeAllAction());
                    list.add(seeAllFooter);
                    seeAllPlaylistsShown = true;
                }
            }
        }
        return list;
    }

    /**
     * Unlike the other builders, the row data is the Track object itself, and this method changes
     * that Track: its streaming flag, container fields, content-type string and position.
     */
    private ArrayList<ListItem2> buildTrackItems(TrackResultSet result) {
        ArrayList<ListItem2> list = new ArrayList<ListItem2>();
        if(result != null && result.getTracks() != null) {

            ContentType2 contentType = getContentType();
            boolean headerShown = false;
            boolean seeAllTracksShown = false;
            int count = 0;
            for(Track track : result.getTracks()) {

                if (!headerShown) {
                    ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_HEADER, ItemType.TYPE_HEADER.ordinal());
                    listItem.setEnabled(false);
                    listItem.setTitle(getResources().getString(R.string.Tracks).toUpperCase(Locale.getDefault()));
                    list.add(listItem);
                    headerShown = true;
                }
                String trackTitle = track.getTitle();
                // Search and predictive lists force streaming on; other lists keep the track's own
                // flag. For example, a track with isAllowStreaming false shows dimmed in a genre
                // list, but becomes streamable in a search list.
                boolean allowed = (contentType == ContentType2.TYPE_PREDICTIVE || contentType == ContentType2.TYPE_SEARCH) || track.isAllowStreaming();
                track.setAllowStreaming(allowed);
                String imageUrl = ImageUrlBuilder.buildImageUrl(track.getCover(), ImageUrlBuilder.ImageType.TYPE_ALBUM, ImageUrlBuilder.ImageSize.SIZE_SMALL);
                ListItem2 trackItem;
                if (contentType == ContentType2.TYPE_PREDICTIVE) {
                    trackItem = new ListItem2(ListItemType.LIST_ITEM_TEXT, ItemType.TYPE_PREDICTIVE.ordinal());
                    trackItem.setPosition(R.style.Theme_Tidal);
                } else {
                    trackItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU, ItemType.TYPE_TRACK.ordinal());
                    trackItem.setPosition(R.style.Theme_Tidal);
                    trackItem.setLabel(track.getArtistsName());
                    trackItem.setFocusable(!allowed);
                    trackItem.setDimmed(!allowed);
                    trackItem.setGravity(R.menu.tidal_track_list_item_menu);
                    trackItem.setTag(imageUrl);
                }

                trackItem.setTitle(trackTitle);
                // Stamps each track with this fragment's container name, id and image URL, plus
                // the value from getEmptyState.
                track.setContainerName(getContainerName());
                track.setContainerId(getContainerId());
                track.setContainerImageUrl(getContainerImageUrl());
                track.setContentTypeString(getEmptyState().getValue());
                // The position is the 0-based index among this set's tracks, with headers and
                // footers not counted. The third track gets 2, and startTrack uses that number as
                // the start index into the full track list.
                track.setPosition(count);
                trackItem.setData(track);
                list.add(trackItem);
                count++;

                // Predictive lists never get a footer; other lists get one after the third track
                // when the total exceeds three.
                if (!seeAllTracksShown && count == 3 && result.getTotalNumberOfItems() > 3 && contentType != ContentType2.TYPE_PREDICTIVE) {
                    ListItem2 seeAllFooter = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT, ItemType.TYPE_SEE_ALL_FOOTER.ordinal());
                    seeAllFooter.setPosition(R.style.Theme_Tidal_SeeAll);
                    seeAllFooter.setTitle(mMoreLabel);
                    seeAllFooter.setSummary(mMoreLabel + " " + getResources().getString(R.string.Tracks));
                    seeAllFooter.setTextColor(R.drawable.generic_see_all_chevron);
                    seeAllFooter.setData(new TrackSeeAllAction());
                    list.add(seeAllFooter);
                    seeAllTracksShown = true;
                }
            }
        }
        return list;
    }

    /**
     * Handles a tap according to the row's data type. Album, playlist and artist data become
     * navigation intents with extras. A Track starts playback. Footer markers ask the subclass for
     * a see-all intent. Any other data, including null data on headers, sends nothing.
     */
    @Override
    protected void onItemClick3(AdapterView<?> listView, View view, int position, long id, ListItem2 item) {

        Intent intent = null;
        Object data = item.getData();
        if (data instanceof AlbumItemData) {
            AlbumItemData albumInfo = (AlbumItemData) data;
            intent = new Intent();
            // The album id string built in buildAlbumItems is parsed back into a Long, but the
            // artist id is sent as the stored string.
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_id", Long.valueOf(albumInfo.id));
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_image_url", albumInfo.imageUrl);
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_name", albumInfo.name);
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", albumInfo.artistId);
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", albumInfo.artistName);
            intent.setAction("com.solrovia.playfi.tidal.album_contents_fragment");
        } else if (data instanceof PlaylistItemData) {
            PlaylistItemData playlistInfo = (PlaylistItemData) data;
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistInfo.getPlaylistId());
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistInfo.getName2());
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_image_url", playlistInfo.getImageUrl());
            intent.setAction("com.solrovia.playfi.tidal.playlist_contents_fragment");
        } else if (data instanceof ArtistItemData) {
            ArtistItemData artistInfo = (ArtistItemData) data;
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(artistInfo.id));
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistInfo.getName2());
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", artistInfo.getImageUrl());
            intent.setAction("com.solrovia.playfi.tidal.artist_contents_fragment");
        } else if (data instanceof Track) {
            Track track = (Track) data;
            // Taps on non-streamable (dimmed) tracks are ignored.
            if (track.isAllowStreaming()) {
                startTrack(track.getPosition(), item);
            }
        } else if (data instanceof TrackSeeAllAction) {
            intent = getTrackSeeAllIntent();
        } else if (data instanceof ArtistSeeAllAction) {
            intent = getArtistSeeAllIntent();
        } else if (data instanceof AlbumSeeAllAction) {
            intent = getAlbumSeeAllIntent();
        } else if (data instanceof AppearsOnSeeAllAction) {
            intent = getAppearsOnSeeAllIntent();
        } else if (data instanceof EpAndSinglesSeeAllAction) {
            intent = getEpSinglesSeeAllIntent();
        } else if (data instanceof PlaylistSeeAllAction) {
            intent = getPlaylistSeeAllIntent();
        }

        if (intent != null) {
            getBroadcastManager().sendBroadcast(intent);
        }

    }

    /**
     * If the tapped track is the current Tidal track and the current zone is playing or paused
     * from Tidal, the Now Playing screen opens instead of restarting playback. Otherwise the whole
     * loaded track list, copied into a new ArrayList, plays from the given position. Nothing
     * happens when no tracks are loaded.
     */
    protected void startTrack(int position, ListItem2 listItem2) {
        PlayerManager player = PlayerManager.getInstance();
        Track track = (Track) listItem2.getData();
        boolean selectingAlreadyPlayingTrack = (player.isPlaying(mDeviceManager.getCurrentZone()) || player.isPaused(mDeviceManager.getCurrentZone()))
                && player.getSourceKind(mDeviceManager.getCurrentZone()) == MediaSourceType.TIDAL_MEDIA
                && mTidalManager.getCurrentTrack() != null && mTidalManager.getCurrentTrack().getId() == track.getId();

        Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: "+ selectingAlreadyPlayingTrack +", mPlayTrackTask: "+ mPlayTrackTask);
        if (selectingAlreadyPlayingTrack) {
            showNowPlaying();
        } else if (getLoadedResults() != null && getLoadedResults().trackResultSet != null && getLoadedResults().trackResultSet.getTracks() != null) {
            // In search and predictive lists every loaded track is marked streamable first, not
            // just the tapped one, so the play task receives the whole list as playable.
            if (getContentType() == ContentType2.TYPE_PREDICTIVE || getContentType() == ContentType2.TYPE_SEARCH) {
                for (Track currentTrack : getLoadedResults().trackResultSet.getTracks()) {
                    currentTrack.setAllowStreaming(true);
                }
            }
            playTracks(new ArrayList<Track>(Arrays.asList(getLoadedResults().trackResultSet.getTracks())), position);
        }
    }

    /**
     * Asks the host, through a local broadcast, to show the now-playing fragment.
     */
    private void showNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.tidal.now_playing_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Only one play task runs at a time; further taps do nothing until onComplete2 clears
     * mPlayTrackTask. The start position is passed as the single element of the execute argument
     * array.
     */
    private void playTracks(List<Track> trackList, int position) {
        if (mPlayTrackTask == null) {
            mPlayTrackTask = new TidalTrackListPlayTask(trackList, getContainerName(), getContainerId(), getContainerImageUrl(), getEmptyState(), false, getBroadcastManager(), this);
            mPlayTrackTask.execute(new Integer[]{position});
        }
    }

    @Override
    public boolean onResult(String intentAction, Intent intent) {
        Logger.error(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public int onResultSet(String intentAction, Object result, Intent originalIntent, boolean noMoreData) {
        int retVal = 0;
        String containerImageUrl;
        Logger.error(getLogTag(), "onIncrementalLoadSuccess");
        if (result instanceof MultiSectionResults) {
            MultiSectionResults resultSet = (MultiSectionResults) result;
            if(resultSet.getTrackResultSet() != null && resultSet.getTrackResultSet().getTracks() != null) {
                Track[] tracks = resultSet.getTrackResultSet().getTracks();
                containerImageUrl = getContainerImageUrl();
                // When no container image URL is supplied, the first track's cover at large size
                // is used for every track in this batch. For example, with a blank container URL
                // and 50 new tracks, all 50 get the first track's cover URL.
                if (org.apache.commons.lang3.StringUtils.isBlank(containerImageUrl) && tracks.length > 0) {
                    containerImageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(tracks[0].getCover()), ImageUrlBuilder.ImageType.TYPE_ALBUM, ImageUrlBuilder.ImageSize.SIZE_LARGE);
                }
                for (Track track : tracks) {
                    // Non-search lists stamp container details on each track, matching
                    // buildTrackItems. Search and predictive lists only mark each track
                    // streamable.
                    if(getContentType() != ContentType2.TYPE_PREDICTIVE && getContentType() != ContentType2.TYPE_SEARCH) {
                        track.setContainerId(getContainerId());
                        track.setContainerName(getContainerName());
                        track.setContainerImageUrl(containerImageUrl);
                        track.setContentTypeString(getEmptyState().getValue());
                    } else {
                        track.setAllowStreaming(true);
                    }
                }

                TidalManager.getInstance().appendTracks(Arrays.asList(tracks));
                retVal = tracks.length;
            }
        }
        return retVal;
    }

    @Override
    public void onTaskCanceled(String intentAction) {
        Logger.error(getLogTag(), "onIncrementalLoadCanceled");
        // Lets the fragment know that no incremental load is running any more.
        mLoadingMore = false;
    }

    /**
     * Writes straight into the ViewModel. The cast holds because getViewModelClass names
     * TidalResultsViewModel.
     */
    public void setLoadedResults(MultiSectionResults resultSet) {
        ((TidalResultsViewModel) viewModel).widgetState = resultSet;
    }

    public MultiSectionResults getLoadedResults() {
        return ((TidalResultsViewModel) viewModel).widgetState;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected String getTaskTag() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        // Registers this fragment itself as the executor's TaskCallback.
        return this;
    }

    /**
     * These three container values default to empty strings. Subclasses that override them change
     * what is stamped on tracks and what is handed to the play task.
     */
    protected String getContainerName() {
        return "";
    }

    protected String getContainerId() {
        return "";
    }

    protected String getContainerImageUrl() {
        return "";
    }

    /**
     * Receives every setting through the SelectionListener callbacks below, not through the
     * constructor. params and tidalManager must be set before doInBackground runs, and
     * successAction, errorAction and broadcaster must be set before onPostExecute runs.
     */
    public static class AsyncLoaderTask extends PriorityTask<Void, Void, TidalErrorCode> implements SelectionListener {
        private TidalParameter params;
        private MultiSectionResults resultSet;
        private com.solrovia.playfi.sdk.tidal.Error error;
        private int offset;
        private int limit;
        private String successAction;
        private String errorAction;
        private TidalManager tidalManager;
        private LocalBroadcastManager broadcaster;

        public AsyncLoaderTask() {
        }
        @Override
        protected TidalErrorCode doInBackground(Void... arg0) {
            // The result is SUCCESS unless loadResults throws TidalException. In that case the
            // exception's error enum and Error object are kept for onPostExecute. Other exceptions
            // are not caught here.
            TidalErrorCode code = TidalErrorCode.SUCCESS;
            try {
                resultSet = params.getResultProvider().loadResults(tidalManager, offset, limit, params.getParameter());
            } catch (TidalException e) {
                code = e.getErrorEnum();
                error = e.getError();
            }
            return code;
        }

        @Override
        protected void onPostExecute(TidalErrorCode code) {
            if (code == TidalErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);
                // noMoreData starts as true and can only become false for a Bundle parameter whose
                // is_incremental_execution flag is set.
                boolean noMoreData = true;
                if(params.getParameter() instanceof Bundle && ((Bundle) params.getParameter()).getBoolean("is_incremental_execution",false)) {
                    Track[] tracks = resultSet.getTrackResultSet().getTracks();
                    int trackLength = tracks != null ? tracks.length : 0;
                    // In incremental mode, more data remains when offset plus batch size differs
                    // from the total and the batch is not empty. For example, offset 0 with 50
                    // tracks and a total of 120 gives 50, not 120, so noMoreData becomes false.
                    // Offset 100 with 20 tracks gives 120, which equals the total, so noMoreData
                    // stays true. An empty batch always ends loading.
                    if(resultSet.getTrackResultSet().getOffset()+trackLength!=resultSet.getTrackResultSet().getTotalNumberOfItems() && trackLength != 0) {
                        noMoreData = false;
                    }
                }
                intent.putExtra("NoMoreData",noMoreData);
                broadcaster.sendBroadcast(intent);
            } else {
                // On failure, broadcasts errorAction carrying both the error enum and the Error
                // captured in doInBackground.
                Intent intent = new Intent();
                intent.setAction(errorAction);
                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", code);
                intent.putExtra("com.solrovia.playfi.tidal.error_code", error);
                broadcaster.sendBroadcast(intent);
            }
        }

        /**
         * Each listener callback below works as a setter: count sets offset, value sets params,
         * text sets errorAction, index sets limit, label sets successAction, item sets
         * tidalManager and manager sets the broadcaster.
         */
        @Override
        public void onCountChanged(int n) {
            offset = n;
        }
        @Override
        public void onValueChanged(Object item) {
            params = (TidalParameter) item;
        }
        @Override
        public void onTextChanged(String item) {
            errorAction = item;
        }
        @Override
        public void onIndexChanged(int n) {
            limit = n;
        }
        @Override
        public void onLabelChanged(String item) {
            successAction = item;
        }
        @Override
        public void onItemChanged(Object item) {
            tidalManager = (TidalManager) item;
        }
        @Override
        public void onManagerChanged(LocalBroadcastManager manager) {
            broadcaster = manager;
        }
    }
}
