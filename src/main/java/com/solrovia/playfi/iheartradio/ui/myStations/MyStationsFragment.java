/*
 * Shows the user's recently played stations in two sections, favorites first and then recent, and
 * reacts to taps by opening a now-playing screen or starting playback. RecentStationsTask fetches
 * one page in the background and broadcasts either a success action carrying the list or a failure
 * action carrying an error code. getResultCode caches that list in the shared ContentViewModel,
 * getSavedResult hands it back, and buildItems turns it into list items. The resumed flag, the
 * session entry keyed "MyStationsFragment" and the favorite-update broadcast decide when refresh
 * reloads. Artist stations without similar-artist names queue their seed ids in pendingArtistIds,
 * which survives state saves.
 */
package com.solrovia.playfi.iheartradio.ui.myStations;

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
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioStationType;
import com.solrovia.playfi.iheartradio.ui.Refreshable;
import com.solrovia.playfi.iheartradio.ui.callbacks.UiCallback;
import com.solrovia.playfi.iheartradio.ui.lists.AbstractStationListFragment;
import com.solrovia.playfi.iheartradio.ui.task.CustomRadioTask;
import com.solrovia.playfi.iheartradio.ui.task.PlayLiveStationTask;
import com.solrovia.playfi.iheartradio.ui.task.SimilarArtistTask;
import com.solrovia.playfi.iheartradio.ui.task.TalkStationTask;
import com.solrovia.playfi.iheartradio.ui.task.TaskCompleteListener;
import com.solrovia.playfi.sdk.iheartradio.CampaignId;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.CustomStationBasedOn;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.PlayedFromType;
import com.solrovia.playfi.sdk.iheartradio.PlaylistStep;
import com.solrovia.playfi.sdk.iheartradio.Playlists;
import com.solrovia.playfi.sdk.iheartradio.RecentPlayListInfo;
import com.solrovia.playfi.sdk.iheartradio.RecentlyPlayedSortKey;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that shows the user's favorite and recently listened stations.
 */
public class MyStationsFragment extends AbstractStationListFragment implements Refreshable, TaskCompleteListener, UiCallback {
    /**
     * Action string shared by sender and receiver. onHide and onReset broadcast it, and the
     * receiver registered in createContentView listens for it, so this fragment receives its own
     * favorite updates.
     */
    public final String favoriteUpdateAction = "com.solrovia.playfi.iheart.station_favorite_update";
    /**
     * Seed artist ids whose similar-artist label is still pending. buildItems adds each id at most
     * once because of its contains check, and starts a fetch only for the first id queued. The
     * list is written by saveResults and replaced by restoreResults.
     */
    ArrayList<Integer> pendingArtistIds = new ArrayList<Integer>();
    /**
     * Position in pendingArtistIds of the next id to fetch. buildItems post-increments it when it
     * starts the first fetch, so after that fetch starts it is 1. clearPendingArtists sets it back
     * to 0.
     */
    int nextArtistIndex = 0;
    /**
     * Set in onCreate and cleared in onDestroyView. onHide and onReset read it to choose between
     * broadcasting a favorite update and leaving a session entry for a later refresh.
     */
    private boolean resumed = false;
    /**
     * Set when a tap starts a live-station task and cleared by onTaskComplete. While it is
     * non-null, a tap on another live item starts nothing.
     */
    private PlayLiveStationTask liveStationTask;
    /**
     * Serves both PlaylistEntry and FeaturedStationItem taps. While it is non-null, neither kind
     * of tap starts a new CustomRadioTask.
     */
    private CustomRadioTask customStationTask;
    /**
     * Guards TalkStationTask the same way. onTaskComplete clears it only once no custom-radio task
     * is pending.
     */
    private TalkStationTask talkStationTask;
    /**
     * Created and registered in createContentView, and unregistered in onDestroyView, so it is
     * registered only while the view exists.
     */
    private BroadcastReceiver updateReceiver;
    /**
     * Built with this fragment and used by buildItems to sort the favorites list and the recents
     * list separately.
     */
    private Comparator sortComparator = new ListItemIdComparator(this);

    /**
     * When the fragment has not been created, or its view has already been destroyed, this records
     * the session entry that refresh later removes to trigger a reload. Otherwise it broadcasts
     * the favorite-update action, which this fragment's own receiver picks up.
     */
    @Override
    public void onHide() {
        if (!resumed) {
            IHeartRadioManager.getInstance().getSessionManager().add("MyStationsFragment", null);
        } else {
            Intent stationUpdateIntent = new Intent();
            stationUpdateIntent.setAction(favoriteUpdateAction);
            getBroadcastManager().sendBroadcast(stationUpdateIntent);
        }
    }

    /**
     * Asks for the custom-radio now-playing screen. onItemClick3 calls it when the tapped artist
     * or mood station is already loaded in the current zone.
     */
    private void showCustomRadioNowPlaying() {
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    /**
     * Asks for the talk now-playing screen. onItemClick3 calls it when the tapped talk station
     * matches the one already playing.
     */
    private void showCustomTalkNowPlaying() {
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    /**
     * Asks for the live-radio now-playing screen. onItemClick3 calls it when the tapped live
     * station id equals the current station's id.
     */
    private void showLiveRadioNowPlaying() {
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    /**
     * Makes the same choice as onHide, with the two branches in the other order.
     */
    @Override
    public void onReset() {
        if (resumed) {
            Intent stationUpdateIntent = new Intent();
            stationUpdateIntent.setAction(favoriteUpdateAction);
            getBroadcastManager().sendBroadcast(stationUpdateIntent);
        } else {
            IHeartRadioManager.getInstance().getSessionManager().add("MyStationsFragment", null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in createContentView. After this line no station or
        // similar-artist updates reach the fragment, and resumed becomes false, so a later onHide
        // or onReset falls back to the session entry.
        getBroadcastManager().unregisterReceiver(updateReceiver);
        resumed = false;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // ContentViewModel holds recentPlaylists, the cache that getResultCode writes,
        // getSavedResult reads and refresh clears.
        return ContentViewModel.class;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.IHeartRadio_My_Stations);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int nextIndex, int batchSize) {
        // nextIndex and batchSize are ignored. Every load fetches the same first page, and the
        // task marks NoMoreData, so there is only ever one page.
        return new RecentStationsTask();
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Returns the number of hits only when the intent carries a RecentPlayListInfo, which also
        // becomes the cached list. A failure intent carries just the error code, so it yields 0
        // and leaves the cache untouched.
        int result = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof RecentPlayListInfo) {
            RecentPlayListInfo data = (RecentPlayListInfo) intent.getSerializableExtra("ResultSet");
            ((ContentViewModel)viewModel).recentPlaylists = data;
            result = data.getHitsCount();
        }
        return result;
    }

    @Override
    protected Object getSavedResult() {
        // May be null before the first successful load or after refresh. buildItems then returns
        // an empty list.
        return ((ContentViewModel)viewModel).recentPlaylists;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment as created, so onHide and onReset broadcast updates instead of
        // queueing a session reload.
        resumed = true;
    }

    @Override
    public void refresh() {
        // Reloads only when removeIfPresent returns true, meaning onHide or onReset left the entry
        // while the fragment was not resumed. Otherwise refresh does nothing. Before
        // reloadListView runs, the cached list and the artist queue are dropped.
        if (IHeartRadioManager.getInstance().getSessionManager().removeIfPresent("MyStationsFragment", null)) {
            ((ContentViewModel)viewModel).recentPlaylists = null;
            clearPendingArtists();
            reloadListView();
        }
    }

    public void clearPendingArtists() {
        // pendingArtistIds can be null after restoreResults, because Bundle.getSerializable
        // returns null for a missing key.
        if (pendingArtistIds != null) {
            pendingArtistIds.clear();
        }
        nextArtistIndex = 0;
    }

    /**
     * Returns true when the item is the source the current zone is playing or paused on. Live
     * items match on numeric station id, and talk items match their position against the episode's
     * podcast id. Artist items match on seed artist id, and mood items match on custom-radio id.
     * ProgramItem data never matches, and nothing matches while the zone is stopped.
     */
    @Override
    protected boolean onItemPreview(ListItem2 listItem, int position) {
        if (playerManager.isPlaying(settings.getCurrentZone()) || playerManager.isPaused(settings.getCurrentZone())) {
            if (listItem.getData() instanceof PlaylistEntry) {
                if ((playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO) && (iHeartRadioManager.getCustomRadio() != null)) {
                    PlaylistEntry item = (PlaylistEntry) listItem.getData();
                    int artistId = item.getIndex();
                    if (artistId == iHeartRadioManager.getCustomRadio().getSeedArtistId()) {
                        return true;
                    }
                }
            } else if (listItem.getData() instanceof LiveStationItem) {
                if ((playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_LIVE_RADIO) && (iHeartRadioManager.getCurrentStation() != null)) {
                    LiveStationItem item = (LiveStationItem) listItem.getData();
                    int stationId = Integer.valueOf(item.getId());
                    if (stationId == iHeartRadioManager.getCurrentStation().getId()) {
                        return true;
                    }
                }
            } else if (listItem.getData() instanceof CustomStationItem) {
                if ((playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_TALK) && (iHeartRadioManager.getEpisode() != null)) {
                    CustomStationItem item = (CustomStationItem) listItem.getData();
                    int stationId = item.getPosition();
                    if (stationId == iHeartRadioManager.getEpisode().getPodcastId()) {
                        return true;
                    }
                }
            } else if (listItem.getData() instanceof FeaturedStationItem) {
                if ((playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO) && (iHeartRadioManager.getCustomRadio() != null)) {
                    FeaturedStationItem item = (FeaturedStationItem) listItem.getData();
                    String stationId = item.getStationId();
                    if (stationId.contentEquals(iHeartRadioManager.getCustomRadio().getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs the recent-stations fetch off the UI thread. It returns SUCCESS or the exception's
     * error enum, and onPostExecute turns that result into a broadcast.
     */
    private class RecentStationsTask extends PriorityTask<Void, Void, IHeartRadioError> {
        private RecentPlayListInfo recentPlayList;

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            try {
                // Requests offset 0 and count 100, passing the sort key and campaign as enum
                // ordinals. Entries past the first 100 are never listed.
                recentPlayList = iHeartRadioManager.getRecentPlaylists(0, 100, RecentlyPlayedSortKey.RECENTLY_PLAYED_STATIONS_LAST_PLAYED.ordinal(), CampaignId.PLAYLIST_COLLECTIONS.ordinal());
                // A null result or null hits still returns SUCCESS. buildItems copes with a null
                // hits array, but getResultCode throws on a null result.
                if (recentPlayList != null && recentPlayList.getHits() != null) {
                    CustomRadioInfo[] stations = recentPlayList.getHits();
                    for (CustomRadioInfo station : stations) {
                        // Only TALKSHOW entries trigger reorderFavorites, and its result is not
                        // kept. An IHeartRadioException thrown here fails the whole task, even
                        // though the recent list was already fetched.
                        if (station.getStationType() != null && station.getStationType().contentEquals(IHeartRadioStationType.TALKSHOW.name())) {
                            iHeartRadioManager.reorderFavorites(station.getThumpsUp(), station.getThumpsDown());
                        }
                    }
                }
            } catch (IHeartRadioException e) {
                e.printStackTrace();
                // The error enum becomes the failure broadcast's extra.
                return e.getIHeartRadioErrorEnum();
            }
            return IHeartRadioError.SUCCESS;
        }

        @Override
        protected void onPostExecute(IHeartRadioError errorCode) {
            // Success sends the list and NoMoreData=true under getSecondActionName. Failure sends
            // only the error code under getFirstActionName. getResultCode reads the ResultSet
            // extra.
            Intent myData = new Intent();
            if (IHeartRadioError.SUCCESS == errorCode) {
                myData.setAction(getSecondActionName());
                myData.putExtra("ResultSet", recentPlayList);
                myData.putExtra("NoMoreData", true);
            } else {
                myData.setAction(getFirstActionName());
                myData.putExtra("com.solrovia.playfi.iheartradio.error_code", errorCode);
            }

            getBroadcastManager().sendBroadcast(myData);
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent, so the text view carries no parent layout params. It shows the
        // no-favorites message.
        TextView emptyView = (TextView) (inflater.inflate(R.layout.generic_emptyview_text, null, false));
        emptyView.setText(R.string.IHeartRadio_You_Have_No_Favorites);
        return emptyView;
    }

    @Override
    public void onTaskComplete() {
        // Clears at most one task per call, checking custom radio first, then talk, then live. For
        // example, if a custom-radio task and a live task are both set, the first call clears only
        // the custom one and a second call is needed to clear the live one.
        if (customStationTask != null) {
            customStationTask = null;
        } else if (talkStationTask != null) {
            talkStationTask = null;
        } else if (liveStationTask != null) {
            liveStationTask = null;
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view first. The receiver is registered after it, for both the
        // favorite-update action and the similar-artist action.
        final View root = super.createContentView(context, container, savedInstanceState);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(favoriteUpdateAction);
        intentFilter.addAction("com.solrovia.playfi.iheart.similar_artist_update");
        updateReceiver = new StationUpdateReceiver(this);
        getBroadcastManager().registerReceiver(updateReceiver, intentFilter);

        return root;
    }

    @Override
    protected List<ListItem2> buildItems(Object savedResult) {
        List<ListItem2> recentStations = new ArrayList<>();
        List<ListItem2> favoriteStations = new ArrayList<>();
        if (savedResult != null) {
            RecentPlayListInfo recentList = (RecentPlayListInfo)savedResult;
            CustomRadioInfo[] stationsList = recentList.getHits();
            if (stationsList != null) {
                // sort items into lists for sections
                for (CustomRadioInfo station : stationsList) {
                    String stationName = station.getName();
                    // Only entries whose name passes StringUtils.isNotEmpty and that have a station type are
                    // listed. The others appear in neither section.
                    if (StringUtils.isNotEmpty(stationName) && station.getStationType() != null) {
                        int artistId = station.getSeedArtistId();
                        String stationId = station.getId();
                        long timestamp = station.getLastPlayedDate();
                        // ARTIST and TRACK stations share one layout with subtext and a context
                        // menu. Only ARTIST stations get a seed-artist image and a similar-artists
                        // label.
                        if (station.getStationType().contentEquals(IHeartRadioStationType.ARTIST.name()) || station.getStationType().contentEquals(IHeartRadioStationType.TRACK.name())) {
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            String[] stationNameTokens = stationName.split(" ");
                            // Adds the custom-station suffix unless the name has several words and
                            // its last word is "Radio". "Adele" is a single token, so it gets the
                            // suffix. "Jazz Radio" ends in "Radio", so it is kept as is. "Radio
                            // Hits" ends in "Hits", so it gets the suffix. A bare "Radio" is also
                            // suffixed because it is a single token.
                            if (stationNameTokens.length == 1 || !stationNameTokens[stationNameTokens.length - 1].contentEquals("Radio")) {
                                item.setTitle((CharSequence) getString(R.string.IHeartRadio_Custom_Station_Suffix, stationName));
                            } else {
                                item.setTitle((CharSequence) stationName);
                            }
                            // Stays empty for a TRACK station with no content, so the item is
                            // tagged with an empty URL.
                            String imageUrl ="";
                            if(station.getStationType().contentEquals(IHeartRadioStationType.ARTIST.name())){
                                imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(station.getSeedArtistId()), ImageUtils.ImageType.TYPE_ARTIST, ImageUtils.ImageSize.SIZE_SMALL);
                                if (station.getSimilarArtistsName() != null) {
                                    item.setLabel(station.getSimilarArtistsName());
                                } else{
                                    // similar artists are fetched one at a time, starting with the first pending one
                                    if (!pendingArtistIds.contains(artistId)) {
                                        pendingArtistIds.add(artistId);
                                        // A single space is shown as the label until the
                                        // similar-artist name is available.
                                        item.setLabel(" ");
                                        // Traced on a fresh build with three unnamed artists A, B
                                        // and C. Adding A makes the size 1, so a task fetches
                                        // get(0) and the index becomes 1. B and C only join the
                                        // queue.
                                        if (pendingArtistIds.size() == 1) {
                                            new SimilarArtistTask(getBroadcastManager(), pendingArtistIds.get(nextArtistIndex++)).execute();
                                        }
                                    }
                                }
                            }else if(station.getContent() != null){
                                //If station.getContent() is populated, then the seed is track
                                imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(station.getContent()[0].getId()), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL);
                            }

                            item.setTag(imageUrl);
                            item.setGravity(getMenuResId());
                            // The favorite flag stored here later picks the favorite or recent
                            // played-from code when the entry is tapped.
                            item.setData(new PlaylistEntry(stationId, stationName, timestamp, station.getSeedArtistId(), imageUrl, station.isFavorite()));
                            recentStations.add(item);
                            if (station.isFavorite()) {
                                favoriteStations.add(item);
                            }
                        } else if (station.getStationType().contentEquals(IHeartRadioStationType.MOOD.name())) {
                            // Stays 0 when the station has no content, so the image URL is built
                            // from "0". The (int) cast below keeps only the low 32 bits of the id.
                            long moodSeedId = 0;
                            if (station.getContent() != null) {
                                moodSeedId = station.getContent()[0].getId();
                            }
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                            String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(moodSeedId), ImageUtils.ImageType.TYPE_FEATURED_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                            String[] stationNameTokens = stationName.split(" ");
                            if (stationNameTokens.length == 1 || !stationNameTokens[stationNameTokens.length - 1].contentEquals("Radio")) {
                                item.setTitle((CharSequence) getString(R.string.IHeartRadio_Custom_Station_Suffix, stationName));
                            } else {
                                item.setTitle((CharSequence) stationName);
                            }
                            item.setTag(imageUrl);
                            item.setGravity(getMenuResId());
                            item.setData(new FeaturedStationItem((int) moodSeedId, station.getId(), stationName, imageUrl, IHeartRadioStationType.MOOD.name(), station.getLastPlayedDate(), station.isFavorite()));
                            recentStations.add(item);
                            if (station.isFavorite()) {
                                favoriteStations.add(item);
                            }
                        } else if (station.getStationType().contentEquals(IHeartRadioStationType.LIVE.name())) {
                            // Live station names are shown without the suffix rule. Long.valueOf
                            // throws NumberFormatException if the station id is not numeric.
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setTitle((CharSequence) stationName);
                            String imageUrl = ImageUtils.getScaledImageUrl(stationId, ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                            item.setTag(imageUrl);
                            item.setData(new LiveStationItem(Long.valueOf(stationId), stationName, imageUrl, timestamp));
                            item.setGravity(getMenuResId());
                            if (station.getContent() != null) {
                                // The subtext is the first content entry's description and is left
                                // unset when there is no content.
                                item.setLabel(station.getContent()[0].getDescription());
                            }
                            recentStations.add(item);
                            if (station.isFavorite()) {
                                favoriteStations.add(item);
                            }
                        } else if (station.getStationType().contentEquals(IHeartRadioStationType.TALKSHOW.name())) {
                            // Defaults to 0 when there is no content. The same id, narrowed to
                            // int, goes into CustomStationItem, and onItemPreview and onItemClick3
                            // read it back as the item's position.
                            long talkShowId = 0;
                            if (station.getContent() != null) {
                                talkShowId = station.getContent()[0].getId();
                            }
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                            item.setTitle((CharSequence) stationName);
                            String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(talkShowId), ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL);
                            item.setTag(imageUrl);
                            item.setGravity(getMenuResId());
                            item.setData(new CustomStationItem(String.valueOf(stationId), stationName, (int) talkShowId, imageUrl, timestamp));
                            recentStations.add(item);
                            if (station.isFavorite()) {
                                favoriteStations.add(item);
                            }
                        } else if (station.getStationType().contentEquals(IHeartRadioStationType.COLLECTION.name())) {
                            // COLLECTION items use a layout without a context menu and get no
                            // gravity. The image tag is set only when a URL exists.
                            ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                            item.setTitle((CharSequence) stationName);
                            if (station.getImageUrl() != null) {
                                item.setTag(station.getImageUrl());
                            }
                            item.setLabel(station.getDescription());
                            // Long.parseLong throws NumberFormatException for a null or
                            // non-numeric owner id, which aborts the whole build.
                            item.setData(new ProgramItem(station.getPlaylistId(), station.getName(), station.getImageUrl(), "", Long.parseLong(station.getOwnerId()), timestamp));
                            recentStations.add(item);
                            if (station.isFavorite()) {
                                favoriteStations.add(item);
                            }
                        }
                    }
                }
            }

            // A section header is added only when sections are enabled and the list is non-empty.
            // Its title is upper-cased with the default locale.
            if (showSections() && favoriteStations.size() >= 1) {
                // add header for favorite items
                ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                header.setTitle((CharSequence) getResources().getString(getFavoritesTitleRes()).toUpperCase(Locale.getDefault()));
                header.setDimmed(false);
                favoriteStations.add(0, header);
            }

            if (showSections() && recentStations.size() >= 1) {
                // add header for recent items
                ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                header.setTitle((CharSequence) getResources().getString(getRecentTitleRes()).toUpperCase(Locale.getDefault()));
                header.setDimmed(false);
                recentStations.add(0, header);
            }
        }
        // concat favorites and recents together
        List<ListItem2> items = new ArrayList<ListItem2>();
        // Each list is sorted on its own, so favorites never mix with recents in the combined
        // list.
        Collections.sort(favoriteStations,sortComparator);
        Collections.sort(recentStations,sortComparator);
        items.addAll(favoriteStations);
        items.addAll(recentStations);
        return items;
    }

    /**
     * Hook for subclasses to change the favorites header text.
     */
    protected int getFavoritesTitleRes() {
        return R.string.Favorites;
    }
    /**
     * Hook for the recent header text. If showSections returns false, both headers are skipped and
     * the two lists are simply joined.
     */
    protected int getRecentTitleRes() { return R.string.IHeartRadio_Recently_Listened; }
    protected boolean showSections() { return true; }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // Any tap empties the similar-artist queue and resets its index before the tap is handled.
        clearPendingArtists();
        if (listItem.getData() instanceof PlaylistEntry) {
            PlaylistEntry entry = (PlaylistEntry) listItem.getData();
            // If the tapped artist is already loaded in a playing or paused zone, the now-playing
            // screen opens and no task starts. The same check is repeated for each item type
            // below.
            if (playerManager.isPaused(settings.getCurrentZone()) || playerManager.isPlaying(settings.getCurrentZone())) {
                if ((playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO) && (iHeartRadioManager.getCustomRadio() != null)) {
                    if (iHeartRadioManager.getCustomRadio().getSeedArtistId() == entry.getIndex()) {
                        showCustomRadioNowPlaying();
                        return;
                    }
                }
            }
            if (customStationTask == null) {
                // A favorite entry reports the favorite played-from code, and any other entry
                // reports the recent code.
                customStationTask = new CustomRadioTask(getBroadcastManager(), this, CustomRadioTask.CustomRadioMode.ADD,
                        entry.getIndex(), CustomStationBasedOn.CUSTOM_ARTIST, PlaylistStep.PLAYLISTDETAILS,
                        entry.isFavorite() ? PlayedFromType.PLAYED_FROM_CR_MY_STATION_FAV.getValue() : PlayedFromType.PLAYED_FROM_CR_MY_STATION_RECENT.getValue());
                customStationTask.execute();
            }
        } else if (listItem.getData() instanceof FeaturedStationItem) {
            FeaturedStationItem item = (FeaturedStationItem) listItem.getData();
            if (playerManager.isPaused(settings.getCurrentZone()) || playerManager.isPlaying(settings.getCurrentZone())) {
                if ((playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO) && (iHeartRadioManager.getCustomRadio() != null)) {
                    if (iHeartRadioManager.getCustomRadio().getId().contentEquals(item.getStationId())) {
                        showCustomRadioNowPlaying();
                        return;
                    }
                }
            }
            if (customStationTask == null) {
                // Integer.valueOf throws for an id that is not an integer. The played-from code
                // here depends on isFeatured.
                customStationTask = new CustomRadioTask(getBroadcastManager(), this, CustomRadioTask.CustomRadioMode.ADD,
                        Integer.valueOf(item.getId()), CustomStationBasedOn.CUSTOM_ARTIST, PlaylistStep.PLAYLISTDETAILS,
                        item.isFeatured() ? PlayedFromType.PLAYED_FROM_CR_MY_STATION_FAV.getValue() : PlayedFromType.PLAYED_FROM_CR_MY_STATION_RECENT.getValue());
                customStationTask.execute();
            }
        } else if (listItem.getData() instanceof LiveStationItem) {
            LiveStationItem entry = (LiveStationItem) listItem.getData();
            if (playerManager.isPaused(settings.getCurrentZone()) || playerManager.isPlaying(settings.getCurrentZone())) {
                if ((playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_LIVE_RADIO) && (iHeartRadioManager.getCurrentStation() != null)) {
                    if (iHeartRadioManager.getCurrentStation().getId() == Integer.valueOf(entry.getId()).intValue()) {
                        showLiveRadioNowPlaying();
                        return;
                    }
                }
            }
            if (liveStationTask == null) {
                // Looks the station up by id. If the station is missing or has no name, or the
                // fragment is detached from its activity, a "please wait" toast is shown instead
                // of playback.
                LiveStation station = iHeartRadioManager.getLiveStation(String.valueOf(entry.getId()));
                if (station != null && station.getName() != null && getActivity() != null) {
                    liveStationTask = new PlayLiveStationTask(station, getBroadcastManager(), this, PlayLiveStationTask.Mode.GET, getActivity()
                            .getApplicationContext());
                    liveStationTask.execute();
                } else {
                    Toast.makeText(getThemedContext(), R.string.IHeartRadio_Please_Wait_Downloading_Alert, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (listItem.getData() instanceof CustomStationItem) {
            CustomStationItem entry = (CustomStationItem) listItem.getData();
            if (playerManager.isPaused(settings.getCurrentZone()) || playerManager.isPlaying(settings.getCurrentZone())) {
                if ((playerManager.getSourceKind(settings.getCurrentZone()) == MediaSourceType.IHEARTRADIO_CUSTOM_TALK) && (iHeartRadioManager.getTalkStation() != null)) {
                    if (iHeartRadioManager.getTalkStation().getTalkStationId().contentEquals(entry.getId())) {
                        showCustomTalkNowPlaying();
                        return;
                    }
                }
            }
            if (talkStationTask == null) {
                // Builds a minimal TalkStation holding only the seed show, taken from the item's
                // position, and the title. The task is given 0 as its second argument.
                TalkStation station = new TalkStation();
                station.setSeedShow(entry.getPosition());
                station.setName(entry.getTitle());
                talkStationTask = new TalkStationTask(station, 0, getBroadcastManager(), this, TalkStationTask.TalkStationMode.ADD);
                talkStationTask.execute();
            }
        } else if (listItem.getData() instanceof ProgramItem) {
            ProgramItem entry = (ProgramItem) listItem.getData();
            // Collection taps skip the now-playing check and send a broadcast to open playlist
            // details. The item's subtitle is sent as the image URL, and getCreatedAt, converted
            // to text, becomes the user id.
            Playlists playlist = new CuratedPlaylists();
            playlist.setId(entry.getId());
            playlist.setName(entry.getTitle());
            String ownerId = String.valueOf(entry.getCreatedAt());
            playlist.setUserId(ownerId);
            Intent intent = new Intent("com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_image_url", entry.getSubtitle());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", playlist);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected void saveResults(Bundle state, String userId) {
        // Saves the queue and its index so a rebuilt fragment continues from the same position.
        // userId is unused.
        state.putSerializable("com.solrovia.playfi.iheartradio.pending_intent_key", pendingArtistIds);
        state.putInt("INDEX", nextArtistIndex);
    }

    @Override
    protected void restoreResults(Bundle state, String userId) {
        // Unchecked cast. If the key is missing, both values fall back to null and 0.
        pendingArtistIds = (ArrayList<Integer>) state.getSerializable("com.solrovia.playfi.iheartradio.pending_intent_key");
        nextArtistIndex = state.getInt("INDEX");
    }

    @Override
    protected UiCallback getActionListener() {
        // The fragment itself serves as the list's action callback.
        return this;
    }

    @Override
    protected String getFirstActionName() {
        // This failure action pairs with the success action below, and both are chosen in
        // onPostExecute.
        return "com.solrovia.playfi.iheartradio.my_stations_fail";
    }

    @Override
    protected String getSecondActionName() {
        // The success action sent by RecentStationsTask, carrying the ResultSet and NoMoreData
        // extras.
        return "com.solrovia.playfi.iheartradio.my_stations_success";
    }

    @Override
    protected boolean isDeleteHidden() {
        // Always true, so list items in this view offer no delete action.
        return true;
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioMyStationFragment";
    }
}
