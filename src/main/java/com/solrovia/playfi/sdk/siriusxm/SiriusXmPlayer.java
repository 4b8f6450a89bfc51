/*
 * Singleton that plays live channels and on-demand episodes on speaker zones. It fetches lineup,
 * category, favorite and like data through siriusXmSdk and caches them in fields, some guarded by
 * their own lock objects, then starts streams through playerController with URL fallback. After a
 * start, a one-second PlaybackTicker thread tracks chunk time, offsets and episode expiry, while a
 * ten-second NowPlayingUpdater thread fetches marker data for processMarkers, which decides from
 * each cut marker's timing when to push new track metadata and report marker events. Player
 * callbacks arrive in onStateChanged, which hands failover to worker threads, and
 * onMetadataChanged, which reports consume events and sends local broadcasts. initialize must run
 * with a context first, because the preference, secure and local database stores are created
 * there.
 */
package com.solrovia.playfi.sdk.siriusxm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ResponseCallback;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.UserLoginBroadcaster;
import com.solrovia.playfi.sdk.siriusxm.favorites.FavoriteEpisode;
import com.solrovia.playfi.sdk.siriusxm.favorites.FavoriteShows;
import com.solrovia.playfi.sdk.siriusxm.favorites.FavoritesRepository;
import com.solrovia.playfi.sdk.siriusxm.models.AODMarkerMode;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Album;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.AudioOutput;
import com.solrovia.playfi.sdk.siriusxm.models.CCRequestType;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelData;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ChannelListing;
import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEvent;
import com.solrovia.playfi.sdk.siriusxm.models.ConsumeEventAction;
import com.solrovia.playfi.sdk.siriusxm.models.ContentData;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.ContentType;
import com.solrovia.playfi.sdk.siriusxm.models.CutLayerData;
import com.solrovia.playfi.sdk.siriusxm.models.DevicePlatform;
import com.solrovia.playfi.sdk.siriusxm.models.DeviceType;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.EpisodeLayerData;
import com.solrovia.playfi.sdk.siriusxm.models.EventDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.EventInfo;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.FavoriteSetting;
import com.solrovia.playfi.sdk.siriusxm.models.HLSMode;
import com.solrovia.playfi.sdk.siriusxm.models.HlsAudioInfo;
import com.solrovia.playfi.sdk.siriusxm.models.LikeInfo;
import com.solrovia.playfi.sdk.siriusxm.models.LineupType;
import com.solrovia.playfi.sdk.siriusxm.models.LiveMarkerMode;
import com.solrovia.playfi.sdk.siriusxm.models.LoginDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Marker;
import com.solrovia.playfi.sdk.siriusxm.models.MarkerDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.MediaConsumptionResponse;
import com.solrovia.playfi.sdk.siriusxm.models.Platform;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.SXMContinueListeningCallback;
import com.solrovia.playfi.sdk.siriusxm.models.ServerType;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.sdk.siriusxm.models.SiriusXMRefreshAccessTokenCallback;
import com.solrovia.playfi.sdk.siriusxm.models.UserLikeData;
import com.solrovia.playfi.sdk.siriusxm.models.UserLikeDataSet;

import org.apache.commons.lang3.StringUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code><pre>
 * PlayFiSiriusXMSingleton
 *
 * Singleton that holds all of the information necessary for running the SiriusXM SDK.
 * </pre></code>
 */
class SiriusXmPlayer extends UserLoginBroadcaster implements PlaybackStateListener, PlaybackMetadataListener,
        SiriusXMRefreshAccessTokenCallback {

    /**
     * Logger name passed to SiriusXmLogger by most log calls here; TAG is prefixed to many of
     * their messages.
     */
    static String mName = "sdk.siriusxm";
    static String TAG = "PlayFiSiriusXmSingleton - ";
    /**
     * Index into mMarkers of the cut marker currently accepted, or -1 when none is. processMarkers
     * sets it while scanning, advanceMarkers moves it forward, and both reset it to -1 when the
     * list is refilled or used up. It is static, so it is not tied to one object.
     */
    private static int mMarkerIndex = -1;
    /**
     * Cut markers of the current NON_LIVE content. processMarkers refills it while bPendingCheck
     * is set, and advanceMarkers walks it. resetState and advanceMarkers replace it with a new
     * empty list.
     */
    private static List<Marker> mMarkers;
    /**
     * Serializes stream switching: playChannelLive, playEpisode and the source check in
     * stopZonePlayback all hold it.
     */
    private final Object mPlaybackLock = new Object();
    /**
     * Zone of the current content, set by setCurrentContent. getZoneEnum falls back to the
     * controller's current zone while this is null.
     */
    ZoneId zone;
    /**
     * Lineup categories keyed by Category.getKey(), rebuilt together with mOrderedCategoryIds by
     * loadChannelLineup. A category is added only if at least one lineup channel was matched to
     * it.
     */
    HashMap<String, Category> categoriesById;
    /**
     * The Channel or Episode being played, or null after stopZonePlayback. Many checks branch on
     * its runtime type, so it should hold only one of those two types or null.
     */
    Object currentContent;
    /**
     * Mirrors the last request made to getPlaybackUrl: true once the secondary stream was asked
     * for. The retry loop in playChannelData ends when this becomes true.
     */
    boolean secondaryUrlGiven;
    /**
     * ChannelData of the content started last. reportConsumeEvent and addConsumeEvent build no
     * event while it is null.
     */
    ChannelData mData;
    /**
     * Stream kind of the last successful start, SIRIUSXM_RADIO or SIRIUSXM_EPISODE. Restarts, the
     * expiry timer and tune-out reports read it.
     */
    MediaSourceType audioSource;
    /**
     * URLs of the current episode that had not been tried when one started. onStateChanged starts
     * episode failover only while this is non-null.
     */
    List<String> pendingEpisodeUrls;
    /**
     * Client used here for lineup, channel, like, favorite, login and consumption requests.
     */
    SiriusXMSessionManager siriusXmSdk = new SiriusXMSessionManager();
    /**
     * Shared player used to start streams, query zone state, seek and dispatch zone commands.
     */
    PlayerManager playerController = PlayerManager.getInstance();
    private long initialTimeInMills = 0;
    /**
     * Start of the accepted cut marker's window in ms, taken from the marker timestamp.
     * computeRemainingState compares it with the chunk time.
     */
    private long mCutStartTimeInMills;
    /**
     * Window length in ms: the marker duration in seconds times 1000. For NON_LIVE content with a
     * zero duration, processMarker uses the gap to the next marker's timestamp instead.
     */
    private long mCutDuration;
    /**
     * Player position captured by PlaybackTicker on its first playing pass after a reset. While it
     * is 0, processMarker does not time markers and keeps bPendingCheck set.
     */
    private long mChunkTimeInMills;
    // mTimezoneOffset Holds the time zone offset value which is to be subtracted while computing mCutStartTimeInMills
    private int mTimezoneOffset = 0;
    /**
     * Seconds into the current episode. It is seeded from percent consumed, then raised by one per
     * playing second. Episode events use it to build their stream timestamps.
     */
    private int mOffsetInSeconds;
    // Seconds behind live for channel playback
    private int mLiveOffsetInSeconds;
    /**
     * Marker whose consumption info goes into events. Set from the channel data when a stream
     * starts, then replaced by each marker that processMarker accepts.
     */
    private Marker mCutMarker;

    /**
     * Now-playing text and art sent to the zone in SongMetadata. resetState(false) blanks them for
     * new content.
     */
    private String mShowName;
    /**
     * Holds the channel id for a channel or the episode guid for an episode. getTrackTitleRaw
     * returns it as the third SongMetadata argument.
     */
    private String mChannelName;
    private String mArtistName;
    private String mTrackTitle;
    private String mAlbumArtUrl;
    private String mThumbnailUrl;
    private String mDefaultArtUrl;
    private Bitmap albumBitmap;
    private Bitmap tumbBitmap;
    private String mAlbumTitle;
    /**
     * True while no marker is accepted and a search is needed. processMarkers then scans the whole
     * list, and computeRemainingState does not accept a reached zero-length window during such a
     * search.
     */
    private boolean bPendingCheck;
    /**
     * Set when a live stream starts. The next marker whose artist, title and art match the shown
     * ones still pushes one SongMetadata update, then the flag clears.
     */
    private boolean bPendingNotify;
    /**
     * processMarker recomputes the cut window from the marker only while this is true. resetState
     * and each timed check in processMarker set it.
     */
    private boolean bAdvanceOfferSent;
    // Set when new content is started, cleared once the ticker sees it playing
    private boolean bAwaitingPlayback;
    /**
     * Passes counted by PlaybackTicker after the expiry info reports zero in its first entry.
     * Playback stops once this reaches the limit read from the same info.
     */
    private int mExpiredSeconds;
    /**
     * Remembers a NEGATIVE result seen during a search, so that a later POSITIVE marker in that
     * search is accepted as current.
     */
    private RemainingTimeState currentMarkerState;

    /**
     * Zones given by setZones. registerUser and initialize fall back to the controller's current
     * zone device when primaryZone is null.
     */
    private DeviceGroup primaryZone;
    private List<DeviceGroup> zoneList;

    /**
     * URL of the stream started last, placed in SongMetadata. processMarker turns a null into an
     * empty string before use.
     */
    private String mPlayBackUrl;
    /**
     * Optional callback that initialize notifies when the zone is not supported.
     */
    private ResponseCallback statusListener;
    private SiriusXMException mSiriusXmError;
    /**
     * Result of the last login call. isLoggedIn and getUserId read it, and clearSessionData drops
     * it.
     */
    private LoginDataSet mLoginDataSet;
    /**
     * Category keys sorted by CategoryKeyComparator. getFavoriteCategories walks this list to
     * return categoriesById entries in that order.
     */
    private List<String> mOrderedCategoryIds;
    /**
     * Top-level categories of the TYPE_TWO lineup that hold at least one channel from
     * mSortedChannels.
     */
    private List<Category> mFavoriteCategories;
    /**
     * Nested categories of those top-level ones that themselves hold a channel from
     * mSortedChannels.
     */
    private List<Category> mBroadcastCategories;
    /**
     * Available channels that report at least one AOD show, sorted by ChannelSortComparator.
     */
    private List<Channel> mSortedChannels;
    /**
     * Ids from the last channel recommendation request, read by getRecommendedChannels.
     */
    private List<String> mRecommendedChannelIds;
    /**
     * Favorite channel ids, rebuilt by fetchFavoriteSettings and changed locally by addFavorite
     * and removeFavorite.
     */
    private List<String> mFavoriteChannelIds;
    /**
     * Server likes with non-blank name and guid. Reads and updates hold mUserLikesLock in most
     * places.
     */
    private List<UserLikeData> mUserLikes;
    /**
     * Liked shows and episodes resolved from mUserLikes. getAodShowDataSet reuses them and appends
     * any it has to fetch.
     */
    private List<AODShow> mUserLikedShows;
    private List<Episode> mUserLikedEpisodes;
    /**
     * LIVE or NON_LIVE for the current content. It selects the marker path in processMarkers and
     * the event rewriting in reportConsumeEvent.
     */
    private LiveType mPlaybackType;
    /**
     * Local database holding consume-event batches that failed to send.
     */
    private EventDataSetManager localStore;
    /**
     * Local database of show and episode likes, read only by the migration path.
     */
    private FavoritesRepository localLikes;
    /**
     * Current PlaybackTicker thread, or null. resetChunkTracking stops it and clears the field.
     */
    private PlaybackTicker pt;
    private NowPlayingUpdater nowPlayingUpdater;
    /**
     * mlikesLock is held by loadChannelLineup, mcategoriesLock by loadCategoriesAndChannels,
     * mUserLikesLock around the like cache, and mFavoriteLock by fetchFavoriteSettings. Each
     * loader therefore runs once at a time.
     */
    private final Object mlikesLock = new Object();
    private final Object mcategoriesLock = new Object();
    private final Object mUserLikesLock = new Object();
    private final Object mFavoriteLock = new Object();
    /**
     * Set on the first initialize call with a usable zone. While it is non-null, later initialize
     * calls skip all setup.
     */
    private Context appContext;
    private SharedPreferences defaultPrefs;
    private boolean channelPrepared;
    /**
     * Set by registerUser after both of its requests return, and cleared by shutdown or by an
     * unsupported zone in initialize.
     */
    private boolean dataReady;

    /**
     * While true, onStateChanged ignores player errors. The accessor pair is synchronized on this.
     */
    private boolean sessionActive;
    private boolean paused;
    /**
     * Lineup refresh interval in ms. A value of 0 or less means none was received.
     */
    private long mUpdateFrequencyMillis;
    /**
     * Timer created by scheduleTimeout after a consumption report, and cancelled when playback
     * stops or a new report arrives.
     */
    private Timer mExpiryTimer;
    /**
     * Starts as an unstarted Thread, so clearSessionData can interrupt it and test isAlive even
     * before startWorker has run.
     */
    private Thread mWorker = new Thread();
    private SiriusXMConfig settings = SiriusXMConfig.getInstance();
    private SharedPreferences prefs;
    /**
     * Encrypted store for user name, password and the last channel and show guids. storeValue
     * writes to it when isEncrypted is true.
     */
    private SecureSharedPreferences settingsStore;
    private boolean firstPlayBack = true;
    /**
     * Set by restartPlaybackAfterResume. onStateChanged clears it and returns early when it finds
     * it set. playChannelData and playEpisodeUrls also clear it when they begin.
     */
    private boolean bResumeInProgress;
    /**
     * Set by onStateChanged on a player error. playChannelData clears it before each start and
     * reads it afterwards to decide whether to try the secondary URL.
     */
    private boolean mediaErrorOccurred;

    /**
     * Returns the single instance created by the Holder class on first use. Java class
     * initialization makes that creation happen once, even across threads.
     */
    static SiriusXmPlayer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Resets the chunk timer
     */
    final void resetChunkTracking() {
        // Nothing is reset while no ticker exists, so offsets and chunk time keep their values
        // until a ticker has been started.
        if (pt != null) {
            mExpiredSeconds = 0;
            mOffsetInSeconds = 0;
            // stopRunning only clears the flag tested at the top of the ticker loop, so a pass
            // already under way still completes.
            pt.stopRunning();
            pt = null;

            // Zero tells the next ticker to capture a fresh position. Until it does, processMarker
            // does not time markers.
            mChunkTimeInMills = 0;
            SiriusXmLogger.logWarning(mName, TAG + "CHECK 1 RESET mChunkTimeInMills  TO 0l = " + mChunkTimeInMills);
        }
    }

    /**
     * Stops the worker thread that polls for now playing info.
     */
    final void stopNowPlayingUpdater() {
        if (nowPlayingUpdater != null) {
            // The updater tests its flag before each poll, so a poll already running, including
            // its ten-second sleep, still completes.
            nowPlayingUpdater.stopRunning();
            nowPlayingUpdater = null;
        }
    }

    /**
     * Cancels and resets the timer scheduled after a successful media consumption report.
     */
    private void cancelExpiryTimer() {
        if (mExpiryTimer != null) {
            // A cancelled Timer cannot be reused, so the field is cleared and scheduleTimeout
            // creates a new one.
            mExpiryTimer.cancel();
            mExpiryTimer = null;
        }
    }

    /**
     * Performs cleanup and resets data
     */
    private void clearSessionData() {
        // Interrupts the SessionRefreshTask thread, then spins without sleeping until isAlive is
        // false. Only after that are the cached fields cleared.
        mWorker.interrupt();

        // wait for the worker to finish
        while (mWorker.isAlive()) {
        }

        // Nulling these caches makes loadChannelLineup, loadCategoriesAndChannels, loadUserLikes
        // and the favorite check fetch again on next use.
        mSiriusXmError = null;
        mLoginDataSet = null;
        mOrderedCategoryIds = null;
        mBroadcastCategories = null;
        mFavoriteCategories = null;
        categoriesById = null;
        mSortedChannels = null;
        mFavoriteChannelIds = null;
        mUserLikes = null;
        mUserLikedShows = null;
        mUserLikedEpisodes = null;
    }

    /**
     * Requests the current user's favorite channels and stores their IDs to a local list that can be queried easily
     *
     * @return The current response regardless of value
     * @throws SiriusXMException Thrown when the network response isn't successful
     */
    final FavoriteDataSet fetchFavoriteSettings() throws SiriusXMException {
        synchronized (mFavoriteLock) {
            // The fetch and rebuild run under mFavoriteLock, so concurrent callers rebuild the id
            // list one at a time.
            FavoriteDataSet favoriteData = this.siriusXmSdk.getFavoriteList();
            if (favoriteData != null && favoriteData.getFavoriteData() != null
                    && favoriteData.getFavoriteData().length > 0) {
                if (favoriteData.getFavoriteData()[0] != null && favoriteData.getFavoriteData()[0].getFavoritSettings
                        () != null) {
                    if (favoriteData.getFavoriteData()[0].getFavoritSettings() != null) {
                        // The list is replaced only when the response has a first entry with
                        // settings; otherwise the previous ids stay. Null settings and blank ids
                        // are skipped, so ids "c1", " " and "c2" give [c1, c2].
                        this.mFavoriteChannelIds = new ArrayList<>();
                        for (FavoriteSetting setting : favoriteData.getFavoriteData()[0].getFavoritSettings()) {
                            if (setting != null) {
                                if (!StringUtils.isBlank(setting.getChannelId())) {
                                    try {
                                        this.mFavoriteChannelIds.add(setting.getChannelId());
                                    } catch (NullPointerException n) {
                                        // Ignore
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The raw response is returned even when nothing was stored, including a null one.
            return favoriteData;
        }
    }

    /**
     * Combines the user like data results into a list of shows and episodes for more direct access
     */
    final void refreshLikedShowsAndEpisodes() throws SiriusXMException {
        synchronized (mUserLikesLock) {
            // Likes are loaded on first use. updateLikes with a null like creates a new list
            // before reading the response, so the size test below has a list to read.
            if (mUserLikes == null) {
                loadUserLikes();
            }
            // With no likes, the cached show and episode lists keep their previous contents.
            if (mUserLikes.size() > 0) {
                List<AODShow> shows = new ArrayList<>();
                List<Episode> episodes = new ArrayList<>();
                for (UserLikeData like : mUserLikes) {
                    if (like != null && like.getAssetGUID() != null) {
                        if (like.getAssetType() == AssetType.SHOW) {
                            // Each liked show costs one recommendations request, and only the
                            // first AODShow of the reply is kept.
                            AODShowDataSet dataSet = getShowDataSet(like.getAssetGUID());
                            if (dataSet.getAodShows() != null && dataSet.getAodShows().length > 0) {
                                if (dataSet.getAodShows()[0] != null) {
                                    shows.add(dataSet.getAodShows()[0]);
                                }
                            }
                        } else if (like.getAssetType() == AssetType.EPISODE && like.getShowGuid() != null) {
                            // Episode likes need a show guid, because the episode is found by
                            // searching that show's episode list.
                            Episode episode = findEpisodeForLike(like);
                            if (episode != null) {
                                episodes.add(episode);
                            }
                        }
                    }
                }
                // Both caches are replaced together, so likes whose lookup failed are dropped from
                // them.
                mUserLikedShows = new ArrayList<>(shows);
                mUserLikedEpisodes = new ArrayList<>(episodes);
            }
        }
    }

    /**
     * Fetches the stored uses likes to a local store for use
     *
     * @throws SiriusXMException Thrown when the network response isn't successful
     */
    final void loadUserLikes() throws SiriusXMException {
        synchronized (mUserLikesLock) {
            UserLikeDataSet userLikes = this.siriusXmSdk.getUserLikes();
            // A null like makes updateLikes rebuild mUserLikes from the whole response. Entries
            // with a blank name or guid are left out.
            updateLikes(userLikes, null, false);
        }
    }

    /**
     * Loads the channel lineup to a local store for use
     *
     * @throws SiriusXMException Thrown when the network response isn't successful
     */
    final void loadChannelLineup() throws SiriusXMException {
        synchronized (mlikesLock) {
            // Fetches only when both caches are empty, so calls after a load make no request.
            // clearSessionData nulls both to force a reload.
            if ((this.categoriesById == null || this.categoriesById.isEmpty()) && (this.mOrderedCategoryIds == null
                    || this.mOrderedCategoryIds.isEmpty())) {
                ContentDataSet categoryListing = this.siriusXmSdk.getLineupContent(LineupType.TYPE_ONE);
                // Only the first ContentData entry of the response is read.
                if (categoryListing != null && categoryListing.getContentsData() != null &&
                        categoryListing.getContentsData()[0] != null) {
                    ContentData contentData = categoryListing.getContentsData()[0];
                    if (contentData.getChannelListing() != null) {
                        if (contentData.getChannelListing().getCategories() != null) {
                            if (contentData.getChannelListing().getChannels() != null) {
                                if (categoryListing.getModuleData() != null) {
                                    // The update frequency is in seconds. Example: 300 becomes
                                    // 300,000 ms for getUpdateFrequencyMillis.
                                    this.setUpdateFrequencyMillis(
                                            (long) (categoryListing.getModuleData().getUpdateFrequency() * 1000));
                                }
                                // Both caches are rebuilt from scratch. A category is kept only
                                // when at least one lineup channel names it as its first category.
                                this.categoriesById = new HashMap<>();
                                this.mOrderedCategoryIds = new ArrayList<>();
                                for (Category category : categoryListing.getContentsData()[0].getChannelListing()
                                        .getCategories()) {
                                    if (category.getChannelInfoDataSet() != null && category.getChannelInfoDataSet()
                                            .getChannels() != null) {
                                        // If a category lists no channels of its own, channelCount
                                        // is 0, and no lineup channel is matched to it.
                                        int channelCount = category.getChannelInfoDataSet().getChannels().length;
                                        List<Channel> channelList = new ArrayList<>();
                                        for (Channel channel : categoryListing.getContentsData()[0]
                                                .getChannelListing().getChannels()) {
                                            if (channel != null && channel.getCategoryDataSet() != null && channel
                                                    .getCategoryDataSet().getCategories() != null) {
                                                // Matching uses only the channel's first category
                                                // guid, so a channel in several categories joins
                                                // only the first one.
                                                if (channel.getCategoryDataSet()
                                                        .getCategories()[0].getCategoryGuid() != null) {
                                                    if (channel.getCategoryDataSet()
                                                            .getCategories()[0].getCategoryGuid().equals(
                                                            category
                                                                    .getCategoryGuid()) && channelCount > 0) {
                                                        channelList.add(channel);
                                                    }
                                                }
                                            }
                                        }
                                        if (!channelList.isEmpty()) {
                                            // The matched channels are sorted and written back
                                            // into the category, replacing the channel array it
                                            // arrived with.
                                            Collections.sort(channelList, new ChannelSortOrderComparator(this));
                                            category.getChannelInfoDataSet().setChannels(channelList
                                                    .toArray(new Channel[channelList
                                                            .size()]));
                                            try {
                                                this.mOrderedCategoryIds.add(category.getKey());
                                                this.categoriesById.put(category.getKey(), category);
                                            } catch (NullPointerException e) {
                                                // Do nothing
                                            }
                                        }
                                    }
                                }
                                if (!this.mOrderedCategoryIds.isEmpty()) {
                                    // The final category order comes from CategoryKeyComparator,
                                    // not from the order of the response.
                                    Collections.sort(this.mOrderedCategoryIds, new CategoryKeyComparator(this));
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads categories and channels, sorts and checks to see that they all exist and stores them for future use
     *
     * @throws SiriusXMException Thrown when the network response isn't successful
     */
    private void loadCategoriesAndChannels() throws SiriusXMException {
        synchronized (mcategoriesLock) {
            // Loads only when both category lists are empty. clearSessionData nulls them to force
            // a reload.
            if ((this.mFavoriteCategories == null || this.mFavoriteCategories.isEmpty()) && (this
                    .mBroadcastCategories == null || this.mBroadcastCategories.isEmpty())) {
                // Reads the TYPE_TWO lineup, separate from the TYPE_ONE lineup that
                // loadChannelLineup caches.
                ContentDataSet categoryListing = this.siriusXmSdk.getLineupContent(LineupType.TYPE_TWO);
                if (categoryListing != null && categoryListing.getContentsData() != null &&
                        categoryListing.getContentsData()[0] != null) {
                    ContentData contentData = categoryListing.getContentsData()[0];
                    if (contentData.getChannelListing() != null) {
                        if (contentData.getChannelListing().getChannels() != null) {
                            // Keeps channels with a positive AOD show count that are also
                            // available. For example, a channel with three shows that is not
                            // available is dropped.
                            this.mSortedChannels = new ArrayList<>();
                            for (Channel channel : categoryListing.getContentsData()[0].getChannelListing()
                                    .getChannels()) {
                                if (channel != null && channel.getAodShowCount() > 0) {
                                    if (channel.isAvailable()) {
                                        this.mSortedChannels.add(channel);
                                    }
                                }
                            }
                        }
                        if (this.mSortedChannels != null && !this.mSortedChannels.isEmpty()) {
                            Collections.sort(this.mSortedChannels, new ChannelSortComparator(this));
                        }
                        // Keep only categories that contain at least one of the available channels
                        if (contentData.getChannelListing().getCategories() != null) {
                            this.mFavoriteCategories = new ArrayList<>();
                            this.mBroadcastCategories = new ArrayList<>();

                            for (Category favoriteCategory : categoryListing.getContentsData()[0]
                                    .getChannelListing()
                                    .getCategories()) {
                                // For each top-level category, every nested category is tested. A
                                // nested category holding a kept channel goes into
                                // mBroadcastCategories, and its top-level category is kept if any
                                // nested one matched.
                                if (favoriteCategory != null && favoriteCategory.getCategoryDataSet() != null &&
                                        favoriteCategory.getCategoryDataSet().getCategories() != null &&
                                        favoriteCategory.getCategoryDataSet().getCategories() != null) {
                                    boolean add = false;

                                    for (Category broadcastCategory :

                                            favoriteCategory.getCategoryDataSet().getCategories()) {
                                        if (broadcastCategory != null && broadcastCategory.getChannelInfoDataSet()
                                                != null && broadcastCategory.getChannelInfoDataSet().getChannels() !=
                                                null) {
                                            Channel[] broadcastChannelInfo = broadcastCategory
                                                    .getChannelInfoDataSet().getChannels();
                                            boolean channelExists = false;
                                            for (Channel channel : broadcastChannelInfo) {
                                                if (channel != null &&
                                                        channel.getChannelGuid() != null &&
                                                        this.mSortedChannels != null) {
                                                    // Membership is decided by List.contains, which uses
                                                    // Channel.equals against the sorted channel list.
                                                    if (this.mSortedChannels.contains(channel)) {
                                                        add = true;
                                                        channelExists = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (channelExists) {
                                                this.mBroadcastCategories.add(broadcastCategory);
                                            }
                                        }
                                    }

                                    if (add) {
                                        this.mFavoriteCategories.add(favoriteCategory);
                                    }
                                }
                            }
                            if (this.mFavoriteCategories != null && !this.mFavoriteCategories.isEmpty()) {
                                // Both category lists are sorted after they are built, each with
                                // its own comparator.
                                Collections.sort(this.mFavoriteCategories, new CategorySortComparator(this));
                            }
                            if (this.mBroadcastCategories != null && !this.mBroadcastCategories.isEmpty()) {
                                Collections.sort(this.mBroadcastCategories, new CategoryOrderComparator(this));
                            }
                        }
                    }
                }
            }
        }
    }

    private ChannelData getChannelData() {
        return mData;
    }

    private void setChannelData(ChannelData channelData) {
        this.mData = channelData;
    }

    private String getShowName() {
        return mShowName;
    }

    private void setShowName(String showName) {
        this.mShowName = showName;
    }

    private void setChannelName(String mChannelName) {
        this.mChannelName = mChannelName;
    }

    protected String getArtistName() {
        return mArtistName;
    }

    private void setArtistName(String mArtistName) {
        this.mArtistName = mArtistName;
    }

    protected String getAlbumTitle() {
        return mAlbumTitle;
    }

    private void setAlbumTitle(String mAlbumTitle) {
        this.mAlbumTitle = mAlbumTitle;
    }

    protected String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    private void setThumbnailUrl(String mThumbnailUrl) {
        this.mThumbnailUrl = mThumbnailUrl;
    }

    /**
     * Returns whether url differs from the stored art URL, and returns false when none is stored.
     * When the stored URL equals the default art and url is blank, it also returns false. For
     * example, stored "a", default "a" and url "" give false, while stored "a" and url "b" give
     * true.
     */
    private boolean isArtChanged(String url) {
        if (getAlbumArtUrl() != null) {
            if (getAlbumArtUrl().equals(getDefaultArtUrl()) && StringUtils.isBlank(url)) {
                return false;
            }
            return !getAlbumArtUrl().equals(url);
        }
        return false;
    }

    protected String getAlbumArtUrl() {
        return mAlbumArtUrl;
    }

    private void setAlbumArtUrl(String albumArtUrl) {
        this.mAlbumArtUrl = albumArtUrl;
    }

    private String getDefaultArtUrl() {
        return mDefaultArtUrl;
    }

    private void setDefaultArtUrl(String defaultArtUrl) {
        this.mDefaultArtUrl = defaultArtUrl;
    }

    /**
     * Turns the episodes that localLikes holds for the current user into episode LikeInfo records
     * for migrateLikes. localLikes exists only after initialize.
     */
    private List<LikeInfo> getLocalEpisodeLikes() {
        List<LikeInfo> likeInfos = new ArrayList<>();
        List<FavoriteEpisode> localFavoriteEpisodes = localLikes.getEpisodesFor(getUserId());
        if (localFavoriteEpisodes.size() > 0) {
            for (FavoriteEpisode localEpisode :

                    localFavoriteEpisodes) {
                LikeInfo likeInfo = new LikeInfo();
                likeInfo.setAssetGUID(localEpisode.getEpisodeGuid());
                likeInfo.setAssetName(localEpisode.getEpisodeName());
                likeInfo.setAssetType(AssetType.EPISODE.getValue());
                likeInfos.add(likeInfo);
            }
        }
        return likeInfos;
    }

    /**
     * Turns the locally stored show likes of the current user into show LikeInfo records for
     * migrateLikes.
     */
    private List<LikeInfo> getLocalShowLikes() {
        List<LikeInfo> likeInfos = new ArrayList<>();
        List<FavoriteShows> localFavoriteShows = localLikes.getFavoriteShows(getUserId());
        if (localFavoriteShows.size() > 0) {
            for (FavoriteShows localShow :
                    localFavoriteShows) {
                LikeInfo likeInfo = new LikeInfo();
                likeInfo.setAssetGUID(localShow.getShowId());
                likeInfo.setAssetName(localShow.getShowName());
                likeInfo.setAssetType(AssetType.SHOW.getValue());
                likeInfos.add(likeInfo);
            }
        }
        return likeInfos;
    }

    /**
     * Copies the cached server likes into LikeInfo records, loading them first if needed. addLike
     * and removeLike send the whole resulting list back, so every like update carries the complete
     * set.
     */
    private List<LikeInfo> getLikeInfos() throws SiriusXMException {
        List<LikeInfo> likeInfos = new ArrayList<>();
        synchronized (mUserLikesLock) {
            if (this.mUserLikes == null) {
                loadUserLikes();
            }
            if (this.mUserLikes != null) {
                for (UserLikeData like : this.mUserLikes) {
                    LikeInfo likeInfo = new LikeInfo();
                    likeInfo.setAssetGUID(like.getAssetGUID());
                    likeInfo.setAssetName(like.getAssetName());
                    likeInfo.setAssetType(like.getAssetType().getValue());
                    likeInfo.setLegacyId1(like.getLegacyId1());
                    likeInfo.setLegacyId2(like.getLegacyId2());
                    likeInfo.setLikeDateTime(like.getLikeDateTime());
                    likeInfo.setShowGuid(like.getShowGuid());
                    likeInfos.add(likeInfo);
                }
            }
            return likeInfos;
        }
    }

    /**
     * Returns lineup categories in mOrderedCategoryIds order, loading the lineup first if needed,
     * or null when none loaded. The array is sized by the key list, so a key missing from the map
     * leaves a null slot at the end, which callers skip.
     */
    private Category[] getFavoriteCategories() throws SiriusXMException {
        if (this.categoriesById == null) {
            loadChannelLineup();
        }
        if (this.categoriesById != null && !this.categoriesById.isEmpty()) {
            if (this.mOrderedCategoryIds != null) {
                List<Category> favoriteCategories = new ArrayList<>();
                for (String key : this.mOrderedCategoryIds) {
                    if (this.categoriesById.containsKey(key)) {
                        favoriteCategories.add(this.categoriesById.get(key));
                    }
                }
                return favoriteCategories.toArray(new Category[this.mOrderedCategoryIds.size()]);
            }
        }
        return null;
    }

    protected String getTrackTitle() {
        return mTrackTitle;
    }

    private void setTrackTitle(String mTrackTitle) {
        this.mTrackTitle = mTrackTitle;
    }

    /**
     * Returns mChannelName, the channel id or episode guid, not a track title.
     */
    private String getTrackTitleRaw() {
        return mChannelName;
    }

    /**
     * Called while a marker is accepted. It tests the markers after mMarkerIndex in order and
     * accepts the first that processMarker finds IN_RANGE. Reaching or already being on the last
     * marker clears the list and sets bPendingCheck for a fresh search. Example: with four markers
     * and index 1, markers 2 and 3 are tested, and then the list is reset. With no markers it only
     * sets bPendingCheck.
     */
    private void advanceMarkers() {
        if (mMarkers != null && mMarkers.size() > 0) {
            int index = mMarkerIndex;
            if (index <= mMarkers.size() - 1) {
                // mMarkerIndex changes inside the loop only on a match. The loop otherwise ends by
                // the last-marker reset, an exception, or currentContent becoming null.
                while (mMarkerIndex <= mMarkers.size() - 1 && getCurrentContent() != null) {
                    try {
                        if (mMarkerIndex == mMarkers.size() - 1 || index == mMarkers.size() - 1) {
                            mMarkerIndex = -1;
                            bPendingCheck = true;
                            mMarkers = new ArrayList<>();
                            return;
                        }
                        index++;
                        if (processMarker(mMarkers.get(index)) == RemainingTimeState.REMAINING_TIME_IN_RANGE) {
                            mMarkerIndex = index;
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
            mMarkerIndex = -1;
            bPendingCheck = true;
            mMarkers = new ArrayList<>();
        } else {
            bPendingCheck = true;
        }
    }

    /**
     * Starts a ticker only when none runs. setCurrentContent calls resetChunkTracking first, so
     * each new content gets its own ticker.
     */
    private void startChunkTicker() {
        if (pt == null) {
            mExpiredSeconds = 0;
            pt = new PlaybackTicker();
            pt.start();
        }
    }

    private void startNowPlayingUpdater() {
        if (this.nowPlayingUpdater == null) {
            this.nowPlayingUpdater = new NowPlayingUpdater();
            this.nowPlayingUpdater.start();
        }
    }

    /**
     * Called after each consumption report with status 1. It replaces any pending timer with one
     * that runs PlaybackUpdateTimerTask after 240,000 ms, but only for the two stream kinds this
     * class starts.
     */
    private void scheduleTimeout() {
        cancelExpiryTimer();
        MediaSourceType audioSource = this.audioSource;
        if (audioSource == MediaSourceType.SIRIUSXM_EPISODE || audioSource == MediaSourceType.SIRIUSXM_RADIO) {
            mExpiryTimer = new Timer();
            mExpiryTimer.schedule(new PlaybackUpdateTimerTask(this), 240000L);
        }
    }

    /**
     * Gathers the channel ids of every loaded category in order and searches them in one request.
     * With no lineup, the search runs with an empty id array.
     */
    protected ChannelDataSet getAllChannels() throws SiriusXMException {
        List<String> channelIds = new ArrayList<>();
        Category[] categories = this.getFavoriteCategories();
        if (categories != null) {
            for (Category category : categories) {
                if (category != null) {
                    channelIds.addAll(category.getChannelIds());
                }
            }
        }
        return this.fetchChannelsByIds(channelIds.toArray(new String[channelIds.size()]), null);
    }

    ResponseCallback getStatusListener() {
        return statusListener;
    }

    /**
     * Elapsed time as reported by the shared player, or 0 when there is no player.
     */
    protected long getPlaybackPosition() {
        if (this.playerController != null) {
            return this.playerController.getElapsedTime();
        } else {
            return 0;
        }

    }

    protected LiveType getPlaybackType() {
        return mPlaybackType;
    }

    private void setPlaybackType(LiveType mPlaybackType) {
        this.mPlaybackType = mPlaybackType;
    }

    protected int getLiveOffset() {
        return mLiveOffsetInSeconds;
    }

    /**
     * Fetches the channels from the last channel recommendation. Returns null until
     * getRecommendations has run for a channel.
     */
    protected ChannelDataSet getRecommendedChannels() throws SiriusXMException {
        if (mRecommendedChannelIds != null) {
            return fetchChannelsByIds(mRecommendedChannelIds.toArray(new String[mRecommendedChannelIds.size()]), null);
        } else {
            return null;
        }
    }

    public List<DeviceGroup> getZoneList() {
        return zoneList;
    }

    public DeviceGroup getPrimaryZone() {
        return primaryZone;
    }

    /**
     * Uses the zone of the current content, falling back to the controller's current zone before
     * any content was set.
     */
    ZoneId getZoneEnum() {
        if (zone == null) {
            return PlayFiController.getInstance().getCurrentZone();
        }
        return zone;
    }

    /**
     * Wraps mSortedChannels in one ContentData entry, loading it first if needed. When nothing
     * loads, an empty ContentDataSet is returned rather than null.
     */
    protected ContentDataSet getChannelListing2() throws SiriusXMException {
        ContentDataSet contentDataSet = new ContentDataSet();
        if (mSortedChannels == null)
            loadCategoriesAndChannels();
        if (mSortedChannels != null) {
            ContentData contentData = new ContentData();
            ChannelListing channelListing = new ChannelListing();
            channelListing.setChannels(mSortedChannels.toArray(new Channel[mSortedChannels.size()]));
            contentData.setChannelListing(channelListing);
            contentDataSet.setContentsData(new ContentData[]{contentData});
        }

        return contentDataSet;
    }

    protected String getSupportPhoneUrl() {
        return settings.getSupportPhoneUrl();
    }

    /**
     * Returns the top-level categories, loading them on first use, or an empty set when none
     * loaded.
     */
    protected CategoryDataSet getCategoryListing() throws SiriusXMException {
        CategoryDataSet categoryDataSet = new CategoryDataSet();
        if (mFavoriteCategories == null)
            loadCategoriesAndChannels();
        if (mFavoriteCategories != null)
            categoryDataSet.setCategories(mFavoriteCategories.toArray(new Category[mFavoriteCategories.size()]));
        return categoryDataSet;
    }

    protected int getOffsetSeconds() {
        return mOffsetInSeconds;
    }

    /**
     * Prefers the user name from the current login. Before any login in this process, it falls
     * back to the name saved at the last successful login. Null when neither exists.
     */
    protected String getUserId() {
        String id = null;
        if (mLoginDataSet != null)
            id = mLoginDataSet.getUserName();
        else if (settingsStore != null) {
            id = settingsStore.getString2("UserName", null);
        }
        return id;
    }

    /**
     * Plays the current content as a live channel in the stored zone through playChannel.
     */
    protected FileCheckError playCurrentChannel() {
        return playChannel(zone);
    }

    /**
     * Registers this device, then requests a fresh access token with this object as callback, and
     * then marks data as ready. The zone id sent is the first device name of the primary zone, or
     * of the current zone's device when no primary zone was set; with no device, null is sent.
     */
    boolean registerUser() throws SiriusXMException {
        ZoneId zoneEnum = PlayFiController.getInstance().getCurrentZone();
        DeviceGroup zoneDevice;
        if (getPrimaryZone() == null) {
            zoneDevice = PlayFiController.getInstance().getZoneDevice(zoneEnum);
        } else {
            zoneDevice = getPrimaryZone();
        }
        String partnerZoneId = null;
        if (zoneDevice != null) {
            partnerZoneId = zoneDevice.getDeviceNames().get(0);
        }
        SiriusXmLogger.logDebug(mName, " MAC ADDRESS = " + partnerZoneId);
        ServerType serverType;
        // The same isSupported flag that isProductionServer reports selects the production or
        // pre-production server.
        if (settings.isSupported()) {
            serverType = ServerType.PRODUCTION;
        } else {
            serverType = ServerType.PRE_PRODUCTION;
        }
        // Stays "1.0" when there is no context or the package lookup fails.
        String appVersion = "1.0";
        try {
            if (appContext != null) {
                appVersion = appContext.getPackageManager().getPackageInfo
                        (appContext.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            SiriusXmLogger.logInfo(mName, "NameNotFoundException: " + nnfe);
            nnfe.printStackTrace();
        }
        siriusXmSdk.registerUser(partnerZoneId, settings.getBrandName(), settings.getBrandName(),
                settings.getProductName(), appVersion, "US", Build.VERSION.CODENAME,
                Platform.HOME, DevicePlatform.PLATFORM_ANDROID, DeviceType.MOBILE, serverType);
        siriusXmSdk.refreshAccessToken(this);
        // Reached only when both requests return without throwing, so a thrown SiriusXMException
        // leaves dataReady unchanged.
        dataReady = true;
        return true;
    }

    /**
     * Logged in means the last login result carries a session id. Stored credentials alone do not
     * count; hasCredentials covers those.
     */
    protected boolean isLoggedIn() {
        boolean isLoggedIn = false;
        if (mLoginDataSet != null) {
            if (mLoginDataSet.getSessionId() != null)
                isLoggedIn = true;

        }
        return isLoggedIn;
    }

    boolean hasError() {
        return mSiriusXmError != null;
    }

    /**
     * True when the client holds a non-blank stored cookie, whatever the login state.
     */
    protected boolean hasCredentials() {
        return !StringUtils.isBlank(siriusXmSdk.getStoredCookie());
    }

    protected synchronized boolean isSessionActive() {
        return sessionActive;
    }

    protected boolean isChannelPrepared() {
        return channelPrepared;
    }

    boolean isProductionServer() {
        return settings.isSupported();
    }

    protected boolean isDataReady() {
        return dataReady;
    }

    protected synchronized boolean isPaused() {
        return this.paused;
    }

    /**
     * Stops this class's stream if the zone is playing or paused and channel data exists. It then
     * clears the client session and the caches, waits for the worker, forgets the last channel and
     * show guids, and sends the zone the same command that stopZonePlayback sends.
     */
    protected void stopPlayback() {
        if ((playerController.isPlaying(zone) || playerController.isPaused(zone)) && mData != null) {
            stopZonePlayback(zone);
        }
        siriusXmSdk.clearSession();
        clearSessionData();

        storeValue("ChannelGuid", null, true);
        storeValue("ShowGuid", null, true);
        playerController.dispatchZoneCommand(getZoneEnum(), 9932681, new Object[0]);
    }

    /**
     * Calls reset on the shared player. No paused state is recorded here.
     */
    protected void pausePlayback() {

        if (playerController != null) {
            playerController.reset();
        }
    }

    /**
     * Restarts only when the zone is playing or paused and its source is one of this class's two
     * stream kinds. bResumeInProgress lets onStateChanged skip one error raised meanwhile.
     */
    void restartPlaybackAfterResume() {
        SiriusXmLogger.logDebug(mName, "########### Inside restartPlaybackIfNeededAfterResume ");
        if (playerController.isPlaying(zone) || playerController.isPaused(zone)) {
            if (playerController.getSourceKind(zone) == MediaSourceType.SIRIUSXM_RADIO ||
                    playerController
                            .getSourceKind(zone) == MediaSourceType.SIRIUSXM_EPISODE) {
                bResumeInProgress = true;

                SiriusXmLogger.logDebug(mName, "########### restartPlaybackIfNeededAfterResume Before" +
                        " Restarting playback of SXM audio");
                restartPlayback();
                SiriusXmLogger.logDebug(mName, "########### restartPlaybackIfNeededAfterResume Restart  " +
                        "playback success ");
            }
        }
    }

    /**
     * Fetches fresh stream data and starts the current content again using the stored source and
     * zone. Returns false when the restart does not start.
     */
    boolean restartPlayback() {
        return restartPlayQueue(audioSource, zone, true);
    }

    /**
     * Replaces mWorker with a new SessionRefreshTask thread. clearSessionData interrupts and waits
     * for whichever thread the field holds.
     */
    public void startWorker() {
        mWorker = new Thread(new SessionRefreshTask(this));
        mWorker.start();
    }

    /**
     * playChannelData and playEpisodeUrls call this right after releaseStream, so each successful
     * start gets a reset client session.
     */
    protected void initializeStream() {
        siriusXmSdk.resetSdkSession();
    }

    protected void releaseStream() {
        siriusXmSdk.releaseSession();
    }

    /**
     * Callback from refreshAccessToken. The error code is handled on a new
     * FreshAccessTokenErrorTask thread instead of the calling thread.
     */
    @Override
    public void getFreshAccessTokenCallback(int errorCode) {
        SiriusXmLogger.logDebug(mName, "########### get fresh access token callback invoked from SDK [ error code : "
                + errorCode + " ] ");
        new Thread(new FreshAccessTokenErrorTask(this, errorCode)).start();
    }

    /**
     * One-time upload of locally stored show and episode likes. Local likes are cleared and the
     * "migration" flag saved only when the server's first message has code 100; otherwise both
     * stay and the next call tries again. With no local likes, nothing is sent and the flag stays
     * unset.
     */
    protected void migrateLikes() throws SiriusXMException {
        boolean migrationStatus = this.defaultPrefs.getBoolean("migration", false);
        if (!migrationStatus) {
            List<LikeInfo> localFavoritesShowsList;
            List<LikeInfo> localFavoritesEpisodesList;

            localFavoritesShowsList = getLocalShowLikes();
            localFavoritesEpisodesList = getLocalEpisodeLikes();

            if (localFavoritesShowsList.size() > 0 || localFavoritesEpisodesList.size() > 0) {
                List<LikeInfo> localFavoritesShowsEpisodesList = new ArrayList<>();
                localFavoritesShowsEpisodesList.addAll(localFavoritesShowsList);
                localFavoritesShowsEpisodesList.addAll(localFavoritesEpisodesList);
                LikeInfo[] likes = localFavoritesShowsEpisodesList.toArray(new LikeInfo[localFavoritesShowsEpisodesList
                        .size()]);
                // The request carries the local likes only, shows first, then episodes.
                UserLikeDataSet dataSet = siriusXmSdk.updateLikes(likes);

                if (dataSet.getMessages() != null &&
                        dataSet.getMessages()[0].getCode() == 100) {
                    // A null like makes updateLikes replace the whole cache with the response.
                    updateLikes(dataSet, null, true);
                    localLikes.clearAll();
                    SharedPreferences.Editor mEditor = this.defaultPrefs.edit();
                    mEditor.putBoolean("migration", true);
                    mEditor.apply();
                }
            }
        }
    }

    /**
     * Wraps the ordered lineup categories, which may be null, in a ContentDataSet.
     */
    protected ContentDataSet getCategoriesDataSet() throws SiriusXMException {
        ContentDataSet categoryDataSet = new ContentDataSet();
        categoryDataSet.setCategories(getFavoriteCategories());
        return categoryDataSet;
    }

    /**
     * Searches only mSortedChannels, the channels with AOD shows, comparing getChannelId.
     * channelGuid must be non-null, and the result is null when nothing matches.
     */
    private Channel findChannelById(String channelGuid) throws SiriusXMException {
        if (this.mSortedChannels == null)
            this.loadCategoriesAndChannels();

        if (this.mSortedChannels != null) {
            for (Channel channel :
                    this.mSortedChannels) {
                if (channel != null) {
                    if (channelGuid.equals(channel.getChannelId())) {
                        return channel;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected Context getContext() {
        return appContext;
    }

    protected void clearSessionCache() {
        this.siriusXmSdk.refreshSession();
    }

    /**
     * Stops any current playback.  Reports the tune out, resets the chunk ticker and stops the now playing updates.
     *
     * @param zoneId The zone being stopped
     */
    protected void stopZonePlayback(ZoneId zoneId) {
        synchronized (mPlaybackLock) {
            // The source type is read under the lock, so the tune-out and ticker reset happen only
            // when this zone was playing one of the two stream kinds.
            MediaSourceType audioSourceEnum = this.playerController.getSourceType(zoneId);

            if (audioSourceEnum == MediaSourceType.SIRIUSXM_RADIO || audioSourceEnum == MediaSourceType
                    .SIRIUSXM_EPISODE) {
                // Reported before currentContent is cleared below, since reportConsumeEvent builds
                // nothing without current content.
                reportConsumeEvent(ConsumeEvent.END, ConsumeEventAction.TUNE_OUT, audioSource);
                resetChunkTracking();
            }
        }

        currentContent = null;
        stopNowPlayingUpdater();
        cancelExpiryTimer();
        // Metadata callbacks are removed for getZoneEnum(), which may be a different zone from
        // zoneId.
        playerController.removeMetadataListener(this, getZoneEnum());
        playerController.dispatchZoneCommand(zoneId, 9932681, new Object[0]);
    }

    /**
     * Stops the stream.  Clears previously retrieved setting and login information
     */
    protected void shutdown() {
        // Playback is stopped first, while content and channel data still exist for the tune-out
        // report.
        stopZonePlayback(this.zone);
        clearSessionData();

        // A later registerUser call sets this again.
        this.dataReady = false;

        // Both local databases are cleared, removing stored event batches and local likes.
        EventDataSetManager.clearDatabase();
        FavoritesRepository.destroyDatabase();
    }

    /**
     * The zone checked is deviceGroup, else the primary zone, else the current zone's device; with
     * no zone at all, setup proceeds without a check. isZoneSupported also sets the brand in
     * settings. Setup runs only while appContext is still null, so the first successful call fixes
     * the context and stores.
     */
    void initialize(Context context, DeviceGroup deviceGroup) {

        // The group is registered with the controller before the support check, so this also
        // happens for unsupported zones.
        PlayFiController.getInstance().setFourChannelGroup("SiriusXM", "entry",
                context != null ? context.getPackageName() : null,
                PlayFiController.getInstance().getZoneSetting(PlayFiController.getInstance().getCurrentZone()));
        DeviceGroup zone = deviceGroup;
        if (zone == null) {
            zone = getPrimaryZone();
            if (zone == null) {
                zone = PlayFiController.getInstance().getZoneDevice(PlayFiController.getInstance()
                        .getCurrentZone());
            }
        }
        if (zone == null || isZoneSupported(zone)) {
            if (appContext == null) {
                appContext = context;
                if (this.siriusXmSdk != null) {
                    siriusXmSdk.setContext(appContext);
                }
                sendDisplayUpdate(PlayFiController.getInstance().
                        getCurrentZone());

                localStore = new EventDataSetManager(appContext);
                localLikes = new FavoritesRepository(appContext);
                defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                settingsStore = SecureSharedPreferences.getInstance(context);
                if (prefs == null) {
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                }
            }
        } else {
            // For an unsupported zone, data is marked not ready and the error is recorded against
            // the manager's zone. No value is returned to the caller.
            dataReady = false;
            if (statusListener != null) {
                statusListener.onResult("SiriusXm :Inside initialize : SiriusXm is not supported !!!");
            }
            SiriusXmErrorHandler.getInstance().setError(new SiriusXMException(SiriusXmStatus.UNSUPPORTED_PARTNER),
                    SiriusXmManager.getInstance().getZone());
        }
    }

    /**
     * Sends the display command for the given zone.
     *
     * @param zoneEnum The zone to display information on.
     */
    protected void sendDisplayUpdate(ZoneId zoneEnum) {
        playerController.dispatchZoneCommand(zoneEnum, 3917403, new Object[]{SiriusXmPlayerAdapter.getInstance()});
    }

    /**
     * Returns the last played channel's guid from the secure store, else the first sorted
     * channel's guid, else an empty string. It does not return null.
     */
    protected String getChannelGuid() {
        String channelGuid = getStoredGuid(AssetType.CHANNEL);
        if (TextUtils.isEmpty(channelGuid)) {
            if (mSortedChannels != null && !mSortedChannels.isEmpty()) {
                Channel ch = mSortedChannels.get(0);
                channelGuid = ch.getChannelGuid();
            }
        }
        if (TextUtils.isEmpty(channelGuid)) {
            channelGuid = "";
        }
        return channelGuid;
    }

    protected MediaSourceType getPlaybackSource() {
        return audioSource;
    }

    SiriusXMException getError() {
        return mSiriusXmError;
    }

    protected ZoneId getZone() {
        return zone;
    }

    protected Object getCurrentContent() {
        return currentContent;
    }

    /**
     * Resolves each favorite setting to a channel. Type "live" searches the lineup categories, and
     * any other type searches mSortedChannels. Settings without a type or id, and ids not found,
     * are dropped. Through fetchFavoriteSettings this also rebuilds mFavoriteChannelIds.
     */
    protected CategoryDataSet getFavoriteChannelsDataSet() throws SiriusXMException {
        CategoryDataSet dataSet = new CategoryDataSet();
        List<Channel> channels = new ArrayList<>();
        FavoriteDataSet favoriteData = this.fetchFavoriteSettings();
        if (favoriteData != null && favoriteData.getFavoriteData() != null &&
                favoriteData.getFavoriteData().length > 0) {
            if (favoriteData.getFavoriteData()[0] != null && favoriteData.getFavoriteData()[0].getFavoritSettings() !=
                    null) {
                for (FavoriteSetting setting : favoriteData.getFavoriteData()[0].getFavoritSettings()) {
                    if (StringUtils.isNotBlank(setting.getChannelType()) && StringUtils.isNotBlank(setting.getChannelId())) {
                        Channel channel;
                        if (setting.getChannelType().equals("live")) {
                            channel = findLiveChannel(setting.getChannelId());
                        } else {
                            channel = findChannelById(setting.getChannelId());
                        }
                        if (channel != null) {
                            channels.add(channel);
                        }
                    }
                }
            }
        }
        dataSet.setChannels(channels.toArray(new Channel[channels.size()]));
        return dataSet;
    }

    /**
     * Uses only the cached ids and makes no favorites request. Returns null, not an empty set,
     * when none are cached.
     */
    protected ChannelDataSet getFavoriteChannels() throws SiriusXMException {
        if (this.mFavoriteChannelIds != null && !this.mFavoriteChannelIds.isEmpty()) {
            return fetchChannelsByIds(this.mFavoriteChannelIds.toArray(new String[mFavoriteChannelIds.size()]), "");
        }
        return null;
    }

    /**
     * Builds liked shows and episodes in the order of the likes. Cached items are reused, and a
     * like missing from the cache is looked up and appended to it. Example: likes [show A, episode
     * B] with only A cached return A from the cache and fetch B.
     */
    protected AODShowDataSet getAodShowDataSet() throws SiriusXMException {
        AODShowDataSet showDataSet = new AODShowDataSet();

        List<Episode> episodes = new ArrayList<>();
        List<AODShow> shows = new ArrayList<>();

        // Unlike the other like readers, this one also reloads when the cache is empty, not only
        // when it is null.
        if (mUserLikes == null || mUserLikes.size() == 0) {
            loadUserLikes();
        }

        if (this.mUserLikes != null && this.mUserLikes.size() > 0) {
            if (this.mUserLikedShows == null || this.mUserLikedEpisodes == null) {
                refreshLikedShowsAndEpisodes();
            }
            for (UserLikeData like :
                    mUserLikes) {
                if (like == null) {
                    continue;
                }
                if (like.getAssetType() == AssetType.SHOW) {
                    boolean showExists = false;
                    if (this.mUserLikedShows != null) {
                        for (AODShow show :
                                mUserLikedShows) {
                            if (show != null) {
                                if (show.getShow() != null && StringUtils.isNotBlank(show.getShow().getGuid()) &&
                                        show.getShow().getGuid().equals(like.getAssetGUID())) {
                                    shows.add(show);
                                    showExists = true;
                                }
                            }
                        }
                    }
                    // A show like not found in the cache costs one recommendations request.
                    if (!showExists) {
                        if (like.getAssetGUID() != null) {
                            AODShowDataSet fetchedShows = getShowDataSet(like.getAssetGUID());
                            if (fetchedShows.getAodShows() != null && fetchedShows.getAodShows().length > 0) {
                                if (fetchedShows.getAodShows()[0] != null) {
                                    AODShow adShow = fetchedShows.getAodShows()[0];
                                    shows.add(adShow);
                                    if (this.mUserLikedShows == null) {
                                        this.mUserLikedShows = new ArrayList<>();
                                    }
                                    this.mUserLikedShows.add(adShow);
                                }
                            }
                        }
                    }
                } else if (like.getAssetType() == AssetType.EPISODE) {
                    boolean episodeExists = false;
                    if (mUserLikedEpisodes != null) {
                        for (Episode episode :
                                this.mUserLikedEpisodes) {
                            if (episode != null) {
                                if (StringUtils.isNotBlank(episode.getAodEpisodeGuid()) && episode.getAodEpisodeGuid().equals
                                        (like.getAssetGUID())) {
                                    episodeExists = true;
                                    episodes.add(episode);
                                }
                            }
                        }
                    }
                    // findEpisodeForLike returns null when the like has no show guid or the show
                    // no longer lists the episode, and then the like is skipped.
                    if (!episodeExists) {
                        Episode newEpisode = findEpisodeForLike(like);
                        if (newEpisode != null) {
                            episodes.add(newEpisode);
                            if (this.mUserLikedEpisodes == null) {
                                this.mUserLikedEpisodes = new ArrayList<>();
                            }
                            this.mUserLikedEpisodes.add(newEpisode);
                        }
                    }
                }
            }
        }
        showDataSet.setAodShows(shows.toArray(new AODShow[shows.size()]));
        showDataSet.setEpisodes(episodes.toArray(new Episode[episodes.size()]));
        return showDataSet;
    }

    protected String getForgotPasswordUrl() {
        String forgotPasswordUrl = "";
        if (settings != null) {
            forgotPasswordUrl = settings.getForgotPasswordUrl();
        }
        return forgotPasswordUrl;
    }

    protected String getFreeTrialUrl() {
        String freeTrialUrl = "";
        if (settings != null) {
            freeTrialUrl = settings.getFreeTrialUrl();
        }
        return freeTrialUrl;
    }

    protected CategoryDataSet getBroadcastCategories() throws SiriusXMException {
        CategoryDataSet cds = new CategoryDataSet();
        if (mBroadcastCategories == null)
            loadCategoriesAndChannels();
        if (mBroadcastCategories != null)
            cds.setCategories(mBroadcastCategories.toArray(new Category[mBroadcastCategories.size()]));
        return cds;
    }

    /**
     * Searches the ordered lineup categories and returns the first channel whose id equals
     * channelGuid, loading the lineup if needed.
     */
    private Channel findLiveChannel(String channelGuid) throws SiriusXMException {
        ContentDataSet categoryList = getCategoriesDataSet();

        if (categoryList != null && categoryList.getCategories() != null) {
            for (Category category : categoryList.getCategories()) {
                if (category != null) {
                    if (category.getChannelInfoDataSet() != null && category.getChannelInfoDataSet()
                            .getChannels() != null) {
                        for (Channel channel : category.getChannelInfoDataSet().getChannels()) {
                            if (channel != null && channelGuid.equals(channel.getChannelId())) {
                                return channel;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    protected boolean isZoneSupported(DeviceGroup zone) {
        return isSupportedPartner(zone);
    }

    /**
     * Returns the stored password only when userId equals the current user id, and null otherwise.
     */
    public String getPassword(String userId) {
        String password = null;
        if (settingsStore != null && StringUtils.isNotBlank(userId)) {
            String id = getUserId();
            if (userId.equals(id)) {
                password = settingsStore.getString2("Password", null);
            }
        }
        return password;
    }

    /**
     * Removes the id locally and then sends the remaining list. Returns null with no request when
     * the id was not a favorite. The local removal happens first, so it stays in place if the
     * request throws.
     */
    protected FavoriteDataSet removeFavorite(String channelId) throws SiriusXMException {
        if (this.mFavoriteChannelIds != null && this.mFavoriteChannelIds.contains(channelId)) {
            this.mFavoriteChannelIds.remove(channelId);
            return this.siriusXmSdk.getFavoriteChannels(mFavoriteChannelIds.toArray(new String[mFavoriteChannelIds
                    .size()]));
        }
        return null;
    }

    /**
     * Starts the current channel again as NON_LIVE with the stored ChannelData, beginning from the
     * primary URL. Returns INVALID_URL unless the current source is a channel stream with Channel
     * content.
     */
    FileCheckError replayCurrentChannel(ZoneId zone) {
        FileCheckError format_error = FileCheckError.INVALID_URL;
        if (getPlaybackSource() == MediaSourceType.SIRIUSXM_RADIO) {
            if (currentContent instanceof Channel) {
                channelPrepared = false;
                secondaryUrlGiven = false;
                format_error = playChannelData((Channel) currentContent, mData, false,
                        secondaryUrlGiven, zone);
            }
        }
        return format_error;
    }

    /**
     * Falls back to 30,000 ms when the lineup gave no positive frequency.
     */
    protected long getUpdateFrequencyMillis() {
        return mUpdateFrequencyMillis <= 0 ? 30 * 1000 : mUpdateFrequencyMillis;
    }

    private void setUpdateFrequencyMillis(long mUpdateFrequencyMillis) {
        this.mUpdateFrequencyMillis = mUpdateFrequencyMillis;
    }

    /**
     * Returns the episode layer of the first marker with layer type "episode" in the first marker
     * set, or null.
     */
    private EpisodeLayerData getEpisodeLayer(ChannelData data) {
        if (data.getMarkerDataSet() != null) {
            if (data.getMarkerDataSet().length > 0) {
                if (data.getMarkerDataSet()[0] != null) {
                    if (data.getMarkerDataSet()[0].getMarkers() != null) {
                        for (Marker marker :
                                data.getMarkerDataSet()[0].getMarkers()) {
                            if (marker.getLayerType().equals("episode")) {
                                return marker.getEpisodeLayerData();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Plays the current channel as live with the ChannelData already held, after resetting the
     * live offset. Returns INVALID_URL when the content is not a Channel.
     */
    private FileCheckError playChannel(ZoneId zone) {
        FileCheckError format_error;
        mLiveOffsetInSeconds = 0;
        if (currentContent instanceof Channel) {
            Channel c = (Channel) currentContent;
            secondaryUrlGiven = false;
            format_error = playChannelData(c, mData, true,
                    secondaryUrlGiven, zone);
        } else {
            format_error = FileCheckError.INVALID_URL;
        }
        return format_error;
    }

    /**
     * Looks up a show through the recommendations request and wraps it as a one-element array. The
     * array stays unset when no show came back.
     */
    public AODShowDataSet getShowDataSet(String assetGuid) throws SiriusXMException {
        AODShowDataSet showDataSet = new AODShowDataSet();

        RecommendedDataSet recommendedDataSet = this.siriusXmSdk.getRecommendations(assetGuid, AssetType.SHOW);
        if (recommendedDataSet != null) {
            if (recommendedDataSet.getAODShow() != null) {
                showDataSet.setAodShows(new AODShow[]{recommendedDataSet.getAODShow()});
            }
        }
        return showDataSet;
    }

    /**
     * Returns null for both a missing and an empty array, so getPlaybackUrl has a single no-URL
     * case.
     */
    private HlsAudioInfo[] getHlsAudioInfos(ChannelData channelData) {
        if (channelData != null && channelData.getHlsAudioInfos() != null
                && channelData.getHlsAudioInfos().length > 0) {
            return channelData.getHlsAudioInfos();
        }
        return null;
    }

    protected long getSessionTime() {
        return siriusXmSdk.getBypassModeDuration();
    }

    /**
     * Registers this object for metadata callbacks; stopZonePlayback removes it again.
     */
    private void setPlaybackZone(ZoneId zoneId) {
        this.playerController.addMetadataListener(this, zoneId);
    }

    /**
     * Restarts marker tracking for new content: a search is pending, no marker is accepted, and
     * the list is empty. With b false the shown text and art are blanked too. playChannelData
     * passes bIsLive, so live streams keep the old text until markers arrive.
     */
    private void resetState(boolean b) {
        bPendingCheck = true;
        mMarkerIndex = -1;
        bAdvanceOfferSent = true;

        if (!b) {
            this.mArtistName = "";
            this.mTrackTitle = "";
            this.mAlbumTitle = "";
            this.mAlbumArtUrl = "";
            this.mThumbnailUrl = "";
            this.mDefaultArtUrl = "";

            this.albumBitmap = null;
            this.tumbBitmap = null;
        }
        mMarkers = new ArrayList<>();
    }

    /**
     * Returns the ordered lineup categories and puts each back into categoriesById under its own
     * key.
     */
    protected CategoryDataSet getChannelCategories() throws SiriusXMException {
        CategoryDataSet categoryDataSet = new CategoryDataSet();
        Category[] channelCategories = this.getFavoriteCategories();
        if (channelCategories != null) {
            for (Category category : channelCategories) {
                if (category != null) {
                    if (categoriesById != null) {
                        if (this.categoriesById.containsKey(category.getKey())) {
                            this.categoriesById.remove(category.getKey());
                        }

                        this.categoriesById.put(category.getKey(), category);
                    }
                }
            }
        }
        categoryDataSet.setCategories(channelCategories);
        return categoryDataSet;
    }

    protected synchronized void setPaused(boolean val) {
        this.paused = val;
    }

    /**
     * Channels are looked up in mFavoriteChannelIds, fetched on first use; shows and episodes in
     * the like cache by asset guid. A blank id is not a favorite, and other asset types return
     * false.
     */
    protected boolean isFavorite(String id, AssetType assetType) throws SiriusXMException {
        boolean isFavorite = false;

        switch (assetType) {
            case CHANNEL:
                if (this.mFavoriteChannelIds == null)
                    fetchFavoriteSettings();
                if (this.mFavoriteChannelIds != null) {
                    if (!StringUtils.isBlank(id)) {
                        isFavorite = this.mFavoriteChannelIds.contains(id);
                    }
                }
                break;
            case SHOW:
            case EPISODE:
                synchronized (mUserLikesLock) {
                    if (this.mUserLikes == null)
                        loadUserLikes();

                    if (this.mUserLikes != null) {
                        for (UserLikeData like :
                                this.mUserLikes) {
                            if (!StringUtils.isBlank(id)) {
                                if (id.equals(like.getAssetGUID())) {
                                    isFavorite = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return isFavorite;
    }

    /**
     * Copies a LikeInfo field by field. A null like gives an empty UserLikeData.
     */
    private UserLikeData toUserLikeData(LikeInfo like) {
        UserLikeData newLike = new UserLikeData();
        if (like != null) {
            newLike.setAssetGUID(like.getAssetGUID());
            newLike.setAssetName(like.getAssetName());
            newLike.setAssetType(like.getAssetType().getValue());
            newLike.setShowGuid(like.getShowGuid());
            newLike.setLegacyId1(like.getLegacyId1());
            newLike.setLegacyId2(like.getLegacyId2());
            newLike.setLikeDateTime(like.getLikeDateTime());
        }
        return newLike;
    }

    /**
     * Removes the like from a list copied from the cache and sends the remaining list. The cache
     * then drops the response entry with the same guid, or a copy of like when the response has
     * none.
     */
    protected UserLikeDataSet removeLike(LikeInfo like) throws SiriusXMException {
        List<LikeInfo> likeInfoList = getLikeInfos();

        likeInfoList.remove(like);
        LikeInfo[] likes = likeInfoList.toArray(new LikeInfo[likeInfoList.size()]);
        UserLikeDataSet dataSet = this.siriusXmSdk.sendLikes(likes);
        updateLikes(dataSet, like, false);
        return dataSet;
    }

    /**
     * Fetches channel data for the channel ids of one lineup category. An unknown key sends an
     * empty id array together with that key.
     */
    protected ChannelDataSet getChannelsForCategory(String categoryKey) throws SiriusXMException {
        if (this.categoriesById == null) {
            loadChannelLineup();
        }
        List<String> channelIds = new ArrayList<>();
        if (this.categoriesById != null && !categoriesById.isEmpty()) {
            if (categoriesById.containsKey(categoryKey)) {
                Category category = categoriesById.get(categoryKey);
                channelIds.addAll(category.getChannelIds());
            }
        }
        return fetchChannelsByIds(channelIds.toArray(new String[channelIds.size()]), categoryKey);
    }

    void requestContinueListening(SXMContinueListeningCallback callback) {
        Thread requestContinueListeningWorker = new Thread(new ContinueListeningTask(this, callback));
        requestContinueListeningWorker.start();
    }

    /**
     * Supported means the zone's first address contains one of the known partner names, tested in
     * a fixed order. The first match sets the brand in settings, so an address containing two
     * names gets the brand tested earlier. A product name of "PC1" also satisfies the second test.
     * With no match the brand is untouched and false is returned.
     */
    boolean isSupportedPartner(DeviceGroup zone) {
        String partnerID = zone.getFirstAddress();
        String productID = zone.getFirstDisplayName();
        SiriusXmLogger.logWarning(mName, TAG + "PartnerId: " + partnerID);
        SiriusXmLogger.logWarning(mName, TAG + "ProductID: " + productID);

        // Pattern.quote turns each name into a literal, so find() is a case-insensitive substring
        // test.
        Pattern pattern = Pattern.compile(Pattern.quote("Solrovia"), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(partnerID);
        if (matcher.find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", think it's " +
                    "Alderbrook device");
            settings.setBrand(SiriusXMConfig.Brand.SOLROVIA);

        } else if (Pattern.compile(Pattern.quote("Wren"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find() || productID.equals("PC1")) {

            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Birchwell device");
            settings.setBrand(SiriusXMConfig.Brand.WREN);
        } else if (Pattern.compile(Pattern.quote("Definitive"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Cobaltine device");
            settings.setBrand(SiriusXMConfig.Brand.SOUNDUNITED_DT);
        } else if (Pattern.compile(Pattern.quote("Polk"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Cobaltine device");
            settings.setBrand(SiriusXMConfig.Brand.SOUNDUNITED_POLK);
        } else if (Pattern.compile(Pattern.quote("MartinLogan"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Dunmora device");
            settings.setBrand(SiriusXMConfig.Brand.MARTINLOGAN);
        } else if (Pattern.compile(Pattern.quote("Paradigm"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()
                || Pattern.compile(Pattern.quote("Anthem"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Elmcrest device");
            settings.setBrand(SiriusXMConfig.Brand.PARADIGM);
        } else if (Pattern.compile(Pattern.quote("McIntosh"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Fernvale device");
            settings.setBrand(SiriusXMConfig.Brand.MCINTOSH);
        } else if (Pattern.compile(Pattern.quote("Klipsch"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Glasswick device");
            settings.setBrand(SiriusXMConfig.Brand.KLIPSCH);
        } else if (Pattern.compile(Pattern.quote("Arcam"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Hollowmere device");
            settings.setBrand(SiriusXMConfig.Brand.ARCAM);
        } else if (Pattern.compile(Pattern.quote("Dish"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Ivorygate device");
            settings.setBrand(SiriusXMConfig.Brand.DISH);
        } else if (Pattern.compile(Pattern.quote("Onkyo"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find() || Pattern.compile(Pattern.quote("Pioneer"), Pattern
                .CASE_INSENSITIVE).matcher(partnerID).find() ||
                Pattern.compile(Pattern.quote("Integra"), Pattern.CASE_INSENSITIVE).matcher
                        (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Junipero device");
            settings.setBrand(SiriusXMConfig.Brand.ONKYO);
        } else if (Pattern.compile(Pattern.quote("Thiel"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find() ||
                Pattern.compile(Pattern.quote("Theil"), Pattern.CASE_INSENSITIVE).matcher
                        (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Kilnbury device");
            settings.setBrand(SiriusXMConfig.Brand.THIEL);
        } else if (Pattern.compile(Pattern.quote("svsound"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Lumbrell device");
            settings.setBrand(SiriusXMConfig.Brand.SVS);
        } else if (Pattern.compile(Pattern.quote("SoundCast"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Mossfield device");
            settings.setBrand(SiriusXMConfig.Brand.SOUNDCAST);
        } else if (Pattern.compile(Pattern.quote("IAG"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find() ||
                Pattern.compile(Pattern.quote("Audiolab"), Pattern.CASE_INSENSITIVE).matcher
                        (partnerID).find() ||
                Pattern.compile(Pattern.quote("Wharfedale"), Pattern.CASE_INSENSITIVE).matcher
                        (partnerID).find() ||
                Pattern.compile(Pattern.quote("Quad"), Pattern.CASE_INSENSITIVE).matcher
                        (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Nettlecroft device");
            settings.setBrand(SiriusXMConfig.Brand.IAG);
        } else if (Pattern.compile(Pattern.quote("Phillips"), Pattern.CASE_INSENSITIVE).matcher
                (partnerID).find() ||
                Pattern.compile(Pattern.quote("Philips"), Pattern.CASE_INSENSITIVE).matcher
                        (partnerID).find()) {
            SiriusXmLogger.logDebug(mName, TAG + " partnerID= " + partnerID + ", productID = " +
                    productID + ", think it's Oxtrelle device");
            settings.setBrand(SiriusXMConfig.Brand.PHILIPS);
        } else {
            SiriusXmLogger.logInfo(mName, TAG + "UNKNOWN partnerID = " + partnerID + " for SiriusXM");
            return false;
        }
        return true;
    }

    void setStatusListener(ResponseCallback statusListener) {
        this.statusListener = statusListener;
    }

    public void setZones(DeviceGroup primaryZone, List<DeviceGroup> zones) {
        this.primaryZone = primaryZone;
        this.zoneList = zones;
    }

    void setError(SiriusXMException error) {
        this.mSiriusXmError = error;
    }

    /**
     * Records the new content and zone, and marks playback as awaited for PlaybackTicker. A
     * channel played NON_LIVE starts 80 seconds behind live; any other content starts at 0. The
     * type must already be set, because this reads getPlaybackType.
     */
    private void setCurrentContent(Object currentItem, ZoneId zoneId) {
        currentContent = currentItem;
        zone = zoneId;
        bAwaitingPlayback = true;
        if (currentContent instanceof Channel && getPlaybackType() == LiveType.NON_LIVE) {
            mLiveOffsetInSeconds = 80;
        } else {
            mLiveOffsetInSeconds = 0;
        }
        // Each new channel or episode restarts the ticker, so chunk time and offsets are captured
        // again.
        if (currentContent instanceof Episode || currentContent instanceof Channel) {
            resetChunkTracking();
            startChunkTicker();
        }
    }

    /**
     * Encrypted values go to settingsStore, others to default preferences. Both stores exist only
     * after initialize.
     */
    private void storeValue(String key, String value, boolean isEncrypted) {
        if (isEncrypted) {
            settingsStore.putString(key, value);
        } else {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Only SHOW and CHANNEL have stored guids; any other type returns an empty string.
     */
    protected String getStoredGuid(AssetType assetType) {
        String guid = "";
        if (assetType == AssetType.SHOW) {
            guid = settingsStore.getString2("ShowGuid", "");
        } else if (assetType == AssetType.CHANNEL) {
            guid = settingsStore.getString2("ChannelGuid", "");
        }
        return guid;
    }

    /**
     * Example: 0 or below gives NEVER_PLAYED, 45 gives PARTIALLY_PLAYED, and 100 gives
     * FULLY_PLAYED. Values above 100 also fall to NEVER_PLAYED.
     */
    protected PlayedState getPlayedState(int percentConsumed) {
        PlayedState mPlayedState;
        if (percentConsumed > 0 && percentConsumed < 100) {
            mPlayedState = PlayedState.PARTIALLY_PLAYED;
        } else if (percentConsumed == 100) {
            mPlayedState = PlayedState.FULLY_PLAYED;
        } else {
            mPlayedState = PlayedState.NEVER_PLAYED;
        }
        return mPlayedState;
    }

    /**
     * Fetches fresh live channel data and plays it. playChannelData gets bIsLive false here, so
     * the stream is NON_LIVE: LARGE URLs, the channel image as art, and an 80-second live offset.
     */
    protected FileCheckError playChannelLive(Channel channel, ZoneId zone) throws SiriusXMException {
        if (channel == null) {
            return FileCheckError.INVALID_METADATA;
        }
        FileCheckError ret;
        synchronized (mPlaybackLock) {
            firstPlayBack = false;
            ChannelDataSet data = this.siriusXmSdk.getLiveChannelData(HLSMode.VARIANT, LiveMarkerMode
                    .LIVE_ALL_SEPERATE, channel.getChannelId
                    (), 0, "", "", AssetType.CHANNEL, CCRequestType.AUDIO_VIDEO, "");
            if (data == null || data.getChannelsData() == null || data.getChannelsData().length <= 0) {
                ret = FileCheckError.INVALID_METADATA;
            } else {
                ChannelData channelData = data.getChannelsData()[0];
                // A tune-out is reported for the content still playing, before the switch replaces
                // it.
                if (playerController.isPlaying(this.zone) || playerController.isPaused(this.zone)) {
                    if (this.mData != null) {
                        reportConsumeEvent(ConsumeEvent.END, ConsumeEventAction.TUNE_OUT, audioSource);
                    }
                }
                secondaryUrlGiven = false;
                ret = playChannelData(channel, channelData, false,
                        secondaryUrlGiven, zone);
            }
        }

        return ret;
    }

    /**
     * Starts a channel stream from the primary URL, then once more from the secondary URL if that
     * fails. On success it records source, URL, data, names and guid, resets marker state and
     * restarts the now-playing updater. The loop repeats only while the start failed and
     * secondaryUrlGiven is false, and asking for the secondary URL sets that flag, so there are at
     * most two passes.
     */
    final FileCheckError playChannelData(Channel channel, ChannelData channelData,
                                         boolean bIsLive, boolean secondaryUrlGiven, ZoneId
                                                 zone) {
        FileCheckError format_error;
        boolean bSecondaryUrl = secondaryUrlGiven;
        bResumeInProgress = false;
        do {
            String chUrl;

            Channel ch = channel;
            ChannelData channelD = channelData;

            HlsAudioInfo[] channelUrls = getHlsAudioInfos(channelD);
            // bIsLive selects SMALL entries and bSecondaryUrl the secondary name. The call also
            // sets secondaryUrlGiven.
            chUrl = getPlaybackUrl(channelUrls, bIsLive, bSecondaryUrl);
            SiriusXmLogger.logDebug(mName, "FAILOVER_TEST : Playback url is : " + chUrl);
            if (StringUtils.isNotBlank(chUrl)) {
                String imgUrl = ch.getLargeImageUrl(); // image for content
                // Listeners are registered before startStream, so callbacks raised during the
                // start reach this object.
                this.setPlaybackZone(zone);
                playbackWithZone(true, zone);
                // Cleared right before the start, so only an error from this attempt counts.
                mediaErrorOccurred = false;
                format_error = playerController.startStream(chUrl, ch.getName(), ch.getChannelId(),
                        getUserId(), ch.getName(), "", "", imgUrl, MediaSourceType.SIRIUSXM_RADIO,
                        ContentType2.RADIO, zone);
                SiriusXmLogger.logDebug(mName, "Format error is : " + format_error);
                if (format_error == FileCheckError.NO_ERROR) {
                    audioSource = MediaSourceType.SIRIUSXM_RADIO;
                    mPlayBackUrl = chUrl;
                    // The client session is released and reset only after a successful start.
                    releaseStream();
                    initializeStream();
                    setChannelData(channelD);
                    setShowName(ch.getName());
                    setChannelName(ch.getChannelId());
                    storeValue("ChannelGuid", ch.getChannelGuid(), true);
                    setPlaybackType(bIsLive ? LiveType.LIVE : LiveType.NON_LIVE);
                    setCurrentContent(ch, zone);
                    // Runs after setCurrentContent. For live streams it keeps the previous text
                    // and art.
                    resetState(bIsLive);
                    // Live streams take the last cut marker and set bPendingNotify to force one
                    // metadata push. NON_LIVE streams show the channel image as both current and
                    // default art.
                    if (bIsLive) {
                        mCutMarker = channelD.getLastCutMarker();
                        bPendingNotify = true;
                    } else {
                        setAlbumArtUrl(ch.getLargeImageUrl());
                        setDefaultArtUrl(ch.getLargeImageUrl());
                        mCutMarker = channelD.getCutMarker();
                    }
                    playbackWithZone(true, zone);
                    // Stopping first means a fresh updater starts now, even if one was already
                    // polling.
                    stopNowPlayingUpdater();
                    startNowPlayingUpdater();
                }
            } else {
                format_error = FileCheckError.INVALID_METADATA;
            }
            if (format_error != FileCheckError.NO_ERROR || mediaErrorOccurred) {
                SiriusXmLogger.logDebug(mName, "FAILOVER_TEST: switch to secondary playback url...");
                // play via secondary url
                if (mediaErrorOccurred) {
                    format_error = FileCheckError.INVALID_METADATA;
                }
                bSecondaryUrl = true;
            }
            mediaErrorOccurred = false;
            SiriusXmLogger.logDebug(mName, "FAILOVER_TEST: mbSecondaryUrlGivenForPlayback" +
                    "  " + this.secondaryUrlGiven + ", mbMediaErrorOccurred " + mediaErrorOccurred);
        } while ((format_error != FileCheckError.NO_ERROR || mediaErrorOccurred) &&
                !this.secondaryUrlGiven);
        return format_error;
    }

    /**
     * With true, adds this object as status listener for the zone; with false, sends the zone the
     * stop command instead. Returns true in both cases.
     */
    boolean playbackWithZone(boolean bingeGroupedAdded, ZoneId zone) {
        if (!bingeGroupedAdded) {
            playerController.dispatchZoneCommand(zone, 9932681, new Object[0]);
        } else {
            playerController.addStatusListener(this, zone);
        }
        return true;
    }

    /**
     * Picks the first entry whose name matches the wanted primary or secondary stream. For live,
     * SMALL entries qualify; LARGE entries qualify for both live and NON_LIVE. Example: live
     * primary with [LARGE/primary, SMALL/primary] returns the LARGE one, which comes first. With
     * no match it returns an empty string, and secondaryUrlGiven ends equal to
     * bGivingSecondaryURL.
     */
    private String getPlaybackUrl(HlsAudioInfo[] chUrls, boolean bIsLive, boolean bGivingSecondaryURL) {
        String url = "";

        SiriusXmLogger.logDebug(mName, "FAILOVER_TEST: getPlaybackUrl called with bGivingSecondaryURL" +
                "ForPlayback : " + bGivingSecondaryURL + ", bIsLive : " + bIsLive);

        if (chUrls != null && chUrls.length > 0) {
            for (HlsAudioInfo chUrl : chUrls) {
                if (bIsLive && chUrl.getSize().equals("SMALL")) {
                    if (bGivingSecondaryURL && chUrl.getName().equals("secondary")) {
                        url = chUrl.getUrl();
                        secondaryUrlGiven = bGivingSecondaryURL;
                        break;
                    } else if (!bGivingSecondaryURL && chUrl.getName().equals("primary")) {
                        url = chUrl.getUrl();
                        secondaryUrlGiven = bGivingSecondaryURL;
                        break;
                    }
                } else if (chUrl.getSize().equals("LARGE")) {
                    if (bGivingSecondaryURL && chUrl.getName().equals("secondary")) {
                        url = chUrl.getUrl();
                        secondaryUrlGiven = bGivingSecondaryURL;
                        break;
                    } else if (!bGivingSecondaryURL && chUrl.getName().equals("primary")) {
                        url = chUrl.getUrl();
                        secondaryUrlGiven = bGivingSecondaryURL;
                        break;
                    }
                }
            }
        }
        secondaryUrlGiven = bGivingSecondaryURL;
        return url;
    }

    /**
     * Fetches episode data with CUSTOM HLS mode and separate cue-point markers, and collects the
     * returned URLs in order. It reports a tune-out for any active stream and then lets
     * playEpisodeUrls try the URLs.
     */
    protected FileCheckError playEpisode(Episode episode, ZoneId zone) throws SiriusXMException {
        if (episode == null) {
            return FileCheckError.INVALID_METADATA;
        }
        FileCheckError ret;
        synchronized (mPlaybackLock) {
            String channelId = episode.getFirstChannel() != null ? episode.getFirstChannel()
                    .getChannelId() : "";
            String accessControdId = episode.getPublicationInfo().getAccessControlIdentifier();
            ChannelDataSet dataSet = fetchChannelDataSet(HLSMode.CUSTOM, AODMarkerMode
                    .AOD_ALL_SEPERATE_CUE_POINTS, channelId, accessControdId, "",
                    AssetType.EPISODE, "");

            List<String> epUrls = new ArrayList<>();

            if (dataSet != null && dataSet.getChannelsData() != null &&
                    dataSet.getChannelsData().length > 0) {
                ChannelData channelData = dataSet.getChannelsData()[0];

                HlsAudioInfo[] audioInfo = channelData.getHlsAudioInfos();
                for (HlsAudioInfo chUrl : audioInfo) {
                    epUrls.add(chUrl.getUrl());
                }
                if (playerController.isPlaying(this.zone) || playerController.isPaused(this.zone)) {
                    if (mData != null) {
                        reportConsumeEvent(ConsumeEvent.END, ConsumeEventAction.TUNE_OUT, audioSource);
                    }
                }
                ret = playEpisodeUrls(episode, channelData, epUrls, zone);
            } else {
                ret = FileCheckError.INVALID_METADATA;
            }
        }
        return ret;
    }

    /**
     * Resume point from percent consumed, used only for 1 to 99 percent. Example: a duration
     * parsed as 3,600 seconds at 25 percent gives 3,600,000 × 25 / 100 / 1000 = 900 seconds.
     */
    private int getEpisodeOffsetSeconds(Episode episode) {
        String duration = episode.getDuration();
        long durationInMilliseconds;
        int offsetInSeconds;
        if (StringUtils.isNotBlank(duration) && (durationInMilliseconds = TimeUtils.parseDuration(duration) * 1000L) != -1L
                && episode.getPercentConsumed() > 0 && episode.getPercentConsumed() < 100) {
            offsetInSeconds = (int) (durationInMilliseconds * episode.getPercentConsumed() / 100L) / 1000;
        } else {
            offsetInSeconds = 0;
        }
        SiriusXmLogger.logDebug(mName, TAG + "getOffsetInSecondsForEpisode returns offset in seconds : "
                + offsetInSeconds);
        return offsetInSeconds;
    }

    /**
     * Tries the URLs in order, removing each from chUrls as it is tried, so the caller's list is
     * changed in place. After a start, the untried URLs go to pendingEpisodeUrls. Example: [u1,
     * u2, u3] with u1 failing and u2 starting leaves pendingEpisodeUrls = [u3].
     */
    final FileCheckError playEpisodeUrls(Episode episode, ChannelData channelData, List<String> chUrls, ZoneId zone) {
        FileCheckError format_error = FileCheckError.INVALID_METADATA;
        bResumeInProgress = false;
        if (chUrls != null && chUrls.size() > 0) {
            String chUrl;
            do {
                chUrl = chUrls.remove(0);
                if (StringUtils.isNotBlank(chUrl)) {
                    SiriusXmLogger.logDebug(mName, TAG + " Episode % consumed " + episode.getPercentConsumed());
                    int offsetSeconds = getEpisodeOffsetSeconds(episode);
                    // The seek is requested before the stream starts, with the offset from
                    // getEpisodeOffsetSeconds.
                    playerController.seekTo((long) offsetSeconds, zone);

                    mPlayBackUrl = chUrl;
                    SiriusXmLogger.logDebug(mName, TAG + "FAILOVER_TEST : Episode playback url " + chUrl);
                    playbackWithZone(true, zone);
                    setPlaybackZone(zone);
                    // Without an episode layer in the markers there is no title or art, and this
                    // URL counts as failed.
                    EpisodeLayerData episodeLayer = getEpisodeLayer(channelData);
                    if (episodeLayer != null) {
                        String imgUrl = episodeLayer.getShow().getAlbumArtUrl();
                        String channelId = episode.getFirstChannel() != null ? episode.getFirstChannel()
                                .getChannelId() : "";
                        format_error = playerController.startStream(chUrl, episodeLayer.getMediumTitle(),
                                channelId, getUserId(), episodeLayer.getShowTitle(), episodeLayer.getLongTitle(), "",
                                imgUrl, MediaSourceType.SIRIUSXM_EPISODE, ContentType2.PODCAST,
                                buildExtraJson(episode.getOriginalAirDate(),
                                        episode.getPublicationInfo() == null ? "" : episode.getPublicationInfo()
                                                .getAccessControlIdentifier(), episodeLayer.getShow
                                                ().getShowGuid()), zone);
                        if (format_error == FileCheckError.NO_ERROR) {
                            audioSource = MediaSourceType.SIRIUSXM_EPISODE;
                            if (pendingEpisodeUrls == null) {
                                pendingEpisodeUrls = new ArrayList<>();
                            }
                            pendingEpisodeUrls.clear();
                            // Copied instead of referenced, because chUrls keeps shrinking in
                            // later passes.
                            pendingEpisodeUrls.addAll(chUrls);
                            mCutMarker = channelData.getCutMarker();
                            releaseStream();
                            initializeStream();
                            setChannelData(channelData);
                            setPlaybackType(LiveType.NON_LIVE);
                            setShowName(episodeLayer.getMediumTitle());
                            setChannelName(episodeLayer.getEpisodeGuid());
                            storeValue("ShowGuid", episodeLayer.getShow().getShowGuid(), true);
                            setCurrentContent(episode, zone);

                            playbackWithZone(true, zone);
                            // resetState blanks the art, so it must run before the art is set on
                            // the next lines.
                            resetState(false);
                            setAlbumArtUrl(imgUrl);
                            setDefaultArtUrl(imgUrl);

                            stopNowPlayingUpdater();
                            startNowPlayingUpdater();
                        }
                    } else {
                        format_error = FileCheckError.INVALID_METADATA;
                    }
                }
            } while ((format_error != FileCheckError.NO_ERROR || StringUtils.isBlank(chUrl)) && !chUrls.isEmpty());
        }
        return format_error;
    }

    /**
     * Builds a JSON object from the non-null arguments only; for example, only caId set gives
     * {"caId":"x"}. Returns null if the JSON library throws.
     */
    private String buildExtraJson(String originalAirDate, String caId, String showGuid) {
        String extraJsonObjectString = null;
        try {
            JSONObject extraJsonObject = new JSONObject();
            if (originalAirDate != null) {
                extraJsonObject.put("originalAirDate", originalAirDate);
            }

            if (caId != null) {
                extraJsonObject.put("caId", caId);
            }

            if (showGuid != null) {
                extraJsonObject.put("showAssetGuid", showGuid);
            }
            extraJsonObjectString = extraJsonObject.toString();
            SiriusXmLogger.logDebug(mName, " preset extra" + extraJsonObjectString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraJsonObjectString;
    }

    protected synchronized void setPlaybackActive(boolean active) {
        this.sessionActive = active;
    }

    /**
     * Player error callback. Errors are ignored while paused or session active. Otherwise
     * mediaErrorOccurred is set, a resume in progress absorbs one error, and for a current channel
     * or episode an END error event is reported before a worker thread retries playback.
     */
    @Override
    public void onStateChanged(ZoneId zoneEnum, MediaSourceType audioSourceEnum, MediaErrorCode errorEnum) {
        SiriusXmLogger.logDebug(mName, "FAILOVER_TEST : errorOccurred() called with: zoneEnum = [" + zoneEnum +
                "], " + "audioSourceEnum = [" + audioSourceEnum + "], errorEnum = [" + errorEnum + "]");

        if (isPaused() || isSessionActive()) {
            return;
        }
        // Set before the resume check, so playChannelData sees the error even when the rest of
        // this callback is skipped.
        mediaErrorOccurred = true;

        if (bResumeInProgress) {
            SiriusXmLogger.logDebug(mName, "########### errorOccurred() called returning as resume in " +
                    "progress : " + bResumeInProgress);
            bResumeInProgress = false;
            return;
        }

        if (audioSourceEnum == MediaSourceType.SIRIUSXM_RADIO && currentContent instanceof Channel) {
            reportConsumeEvent(ConsumeEvent.END, ConsumeEventAction.CONSUME_EVENT_ACTION_ERROR,
                    MediaSourceType.SIRIUSXM_RADIO);
            Channel currentChannel = (Channel) currentContent;
            // Failover runs on a new thread, not on the callback thread.
            Thread playbackWorker = new Thread(new FailoverPlaybackTask(this, currentChannel, zoneEnum));
            playbackWorker.start();
        } else if (audioSourceEnum == MediaSourceType.SIRIUSXM_EPISODE && pendingEpisodeUrls != null
                && currentContent instanceof Episode) {
            reportConsumeEvent(ConsumeEvent.END, ConsumeEventAction.CONSUME_EVENT_ACTION_ERROR,
                    MediaSourceType.SIRIUSXM_EPISODE);
            Episode episode = (Episode) currentContent;
            // Episode failover runs only when pendingEpisodeUrls exists, i.e. after an episode has
            // started.
            Thread playbackWorker = new Thread(new EpisodePlaybackTask(this, episode, zoneEnum));
            playbackWorker.start();
        }
    }

    /**
     * Builds one event for the current content and sends it on a new ChannelsUpdateTask thread.
     * MARKER_START is rewritten: any episode gets TUNE_IN, and one with progress also gets
     * CONSUME_EVENT_START; a LIVE channel gets CONSUME_EVENT_START with TUNE_IN; a NON_LIVE
     * channel keeps MARKER_START and the caller's action.
     */
    void reportConsumeEvent(ConsumeEvent consumeEvent, ConsumeEventAction action, MediaSourceType
            audioSourceEnum) {
        if (mData == null || getCurrentContent() == null) {
            return; // no metadata or nothing playing
        }

        ArrayList<EventInfo> sendEvents = new ArrayList<>();
        ContentType type = (getCurrentContent() instanceof Channel ? ContentType.CONTENT_LIVE : ContentType
                .CONTENT_AOD);
        AudioOutput audioOutput = AudioOutput.SPEAKER;
        if (consumeEvent == ConsumeEvent.MARKER_START) {
            if (type == ContentType.CONTENT_AOD) {
                Episode currentItem = (Episode) currentContent;
                if (currentItem.getPercentConsumed() > 0) {
                    consumeEvent = ConsumeEvent.CONSUME_EVENT_START;
                }
                action = ConsumeEventAction.TUNE_IN;
            } else {
                if (getPlaybackType() == LiveType.LIVE) {
                    consumeEvent = ConsumeEvent.CONSUME_EVENT_START;
                    action = ConsumeEventAction.TUNE_IN;
                }
            }
        }
        EventInfo eventInfo = new EventInfo();
        eventInfo.setConsumeEvent(consumeEvent);
        eventInfo.setConsumeEventAction(action);
        eventInfo.setAudioOutput(audioOutput);
        String consumeDateTime = TimeUtils.formatTimestamp(System.currentTimeMillis());
        eventInfo.setConsumeDateTime(consumeDateTime);

        String consumeStreamDateTime;
        if (type == ContentType.CONTENT_AOD && currentContent instanceof Episode) {
            Episode episode = (Episode) currentContent;
            // Stream time for an episode is its air date plus the offset. Before the ticker sets
            // an offset, the percent-based one is used. Example: 25 percent of an hour adds 900
            // seconds.
            int offsetInSeconds = mOffsetInSeconds;
            if (offsetInSeconds == 0) {
                offsetInSeconds = getEpisodeOffsetSeconds(episode);
            }

            consumeStreamDateTime = TimeUtils.formatTimestamp(TimeUtils.parseTimestamp(episode
                            .getOriginalAirDate()) +
                    TimeUnit.SECONDS
                            .toMillis(offsetInSeconds));
        } else {
            // Channels use wall-clock time for both timestamps.
            consumeStreamDateTime = TimeUtils.formatTimestamp(System.currentTimeMillis());
        }
        eventInfo.setConsumeStreamDateTime(consumeStreamDateTime);

        eventInfo.setContentType(type);

        // An empty string is sent when no cut marker is set.
        String consumptionInfo = mCutMarker == null ? "" : mCutMarker.getConsumptionInfo();
        eventInfo.setConsumptionInfo(consumptionInfo);
        sendEvents.add(eventInfo);

        boolean isAod = !(getCurrentContent() instanceof Channel);

        Thread eventReporter = new Thread(new ChannelsUpdateTask(this, sendEvents, isAod));
        eventReporter.start();
    }

    /**
     * Sends a batch of events, then retries batches stored from earlier failed sends and deletes
     * each one that now succeeds. The current batch is stored under the user id in two cases: its
     * response is null or has status -1, or the first send throws.
     */
    void sendConsumeEvents(ArrayList<EventInfo> sendEvents, boolean isAod) {
        // Each stored batch below is also sent with this content type.
        ContentType type = isAod ? ContentType.CONTENT_AOD : ContentType.CONTENT_LIVE;
        EventDataSet eventDataSet = new EventDataSet(getUserId(), sendEvents);
        try {
            MediaConsumptionResponse response = sendMediaConsumption(type,
                    sendEvents.toArray(new EventInfo[sendEvents.size()]));
            // resend events stored in the DB from earlier failures
            List<EventDataSet> eventInfoSetFromDB = localStore.getEventDataSets(getUserId());
            if (eventInfoSetFromDB.size() > 0) {
                // Stored batches are resent one by one. One that fails stays stored, and the loop
                // goes on with the next.
                for (int i = 0; i < eventInfoSetFromDB.size(); i++) {
                    try {
                        List<EventInfo> list = eventInfoSetFromDB.get(i).getEventInfoList();
                        MediaConsumptionResponse storedResponse = sendMediaConsumption(type,
                                list.toArray(new EventInfo[list.size()]));
                        if (storedResponse != null && storedResponse.getStatus() != -1) {
                            SiriusXmLogger.logWarning(mName, "stored reporting success  - delete from database...");
                            localStore.deleteEventDataSet(eventInfoSetFromDB.get(i).getEventId());
                        } else {
                            SiriusXmLogger.logWarning(mName, "stored reporting failed  - do nothing...");
                        }
                    } catch (SiriusXMException ex) {
                        ex.printStackTrace();
                        SiriusXmLogger.logWarning(mName, "stored reporting failed  - do nothing...");
                    }
                }
            }
            // store the events in the DB since this reporting failed
            if (response == null || response.getStatus() == -1) {
                SiriusXmLogger.logWarning(mName, "reporting failed....");
                localStore.addEventDataSet(eventDataSet);
            }
        } catch (SiriusXMException e) {
            SiriusXmLogger.logWarning(mName, "reporting failed exception occurred  - storing events to database...");
            localStore.addEventDataSet(eventDataSet);
            e.printStackTrace();
        }
    }


    /**
     * Handles player events only for the zone this player uses. Starts and resumes report events
     * and broadcast playback_started, pauses report and broadcast playback_paused, and end of
     * track starts EpisodeCompletedTask for this class's stream kinds.
     */
    @Override
    public void onMetadataChanged(ZoneId zoneEnum, MediaSourceType audioSourceEnum, PlayerEvent status) {
        SiriusXmLogger.logWarning(mName, "onSystemStateChanged - status: " + status +
                ", zoneEnum: " + zoneEnum + ", audioSourceEnum: " + audioSourceEnum);
        if (getZoneEnum() != zoneEnum) {
            return;
        }
        Intent broadcastIntent = null;
        switch (status) {
            case PLAY_STARTED:
                reportConsumeEvent(ConsumeEvent.MARKER_START, ConsumeEventAction.TUNE_START, audioSourceEnum);
                broadcastIntent = new Intent("com.solrovia.playfi.sdk.siriusxm.playback_started");
                break;
            case RESUMED:
                reportConsumeEvent(ConsumeEvent.RESUME, ConsumeEventAction.CONSUME_EVENT_ACTION_START,
                        audioSourceEnum);
                broadcastIntent = new Intent("com.solrovia.playfi.sdk.siriusxm.playback_started");
                break;
            case PAUSED:
            case EXTERNAL_PAUSE:
                reportConsumeEvent(ConsumeEvent.PAUSE, ConsumeEventAction.ACTIVE, audioSourceEnum);
                broadcastIntent = new Intent("com.solrovia.playfi.sdk.siriusxm.playback_paused");
                break;
            case END_OF_TRACK:
                if (audioSourceEnum == MediaSourceType.SIRIUSXM_EPISODE || audioSourceEnum == MediaSourceType
                        .SIRIUSXM_RADIO) {
                    broadcastIntent = new Intent("com.solrovia.playfi..sdk.siriusxm.update_episode_consumption_icon");
                    Thread continueListeningThread = new Thread(new EpisodeCompletedTask(this));
                    continueListeningThread.start();
                }
                break;
            default:
                break;
        }
        if (broadcastIntent != null) {
            // LocalBroadcastManager needs appContext, which initialize sets.
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Tests one cut marker against the current playback point. When it is judged current, it sends
     * MARKER_END for the old marker and MARKER_START for this one, updates artist, title, album
     * and art, and dispatches SongMetadata. A marker that changes nothing shown only sends the
     * pending live update and returns POSITIVE. A marker without cut data or a first artist throws
     * here.
     */
    private RemainingTimeState processMarker(Marker marker) {
        CutLayerData info = marker.getCutLayerData();
        Album album = info.getAlbum();

        String thumbUrl;
        RemainingTimeState state = null;
        if (album != null && info.getAlbum().getThumbnailCreativeArtUrl(ImageSize.MEDIUM) != null) {
            thumbUrl = info.getAlbum().getThumbnailCreativeArtUrl(ImageSize.MEDIUM);
        } else {
            thumbUrl = null;
        }

        // Changed means the stored artist or title is blank or differs, so while the stored text
        // is blank every marker counts as changed.
        boolean bMetadataChanged = StringUtils.isBlank(getArtistName())
                || !getArtistName().equals(info.getArtists()[0].getName());
        if (StringUtils.isBlank(getTrackTitle()) || !getTrackTitle().equals(info.getTitle())) {
            bMetadataChanged = true;
        }
        String artUrl = thumbUrl != null ? thumbUrl : "";

        if (isArtChanged(artUrl)
                || bMetadataChanged) {
            // getDuration is taken as seconds into the chunk, since it is multiplied by 1000
            // below.
            int chunkCurrentLocation = playerController.getDuration(zone);
            if (initialTimeInMills == 0) {
                initialTimeInMills = playerController.getPosition(zone);
            }
            if (mChunkTimeInMills != 0) {
                if (bAdvanceOfferSent) {
                    TimeZone timeZone = Calendar.getInstance().getTimeZone();
                    // The raw offset is read once and kept, but an offset of exactly 0 is read
                    // again each time.
                    if (mTimezoneOffset == 0) {
                        mTimezoneOffset = timeZone.getRawOffset();
                    }
                    // Example: a timestamp parsed as 10,000,000 ms with a raw offset of 3,600,000
                    // ms gives a cut start of 6,400,000 ms.
                    mCutStartTimeInMills = TimeUtils.parseTimestamp(marker.getAbsoluteTimeStamp()) -
                            mTimezoneOffset;
                    mCutDuration = (long) marker.getDuration() * 1000;
                    // For NON_LIVE content a zero duration is taken from the next marker: index
                    // mMarkerIndex+1 while searching, else +2. Example: marker at 60,000 ms and
                    // next at 240,000 ms gives 180,000. With no next marker and no artist shown,
                    // this marker is accepted at once.
                    if (mCutDuration == 0 && mPlaybackType == LiveType.NON_LIVE && mMarkers != null) {
                        int index = bPendingCheck ? mMarkerIndex + 1 : mMarkerIndex + 2;
                        if (index < mMarkers.size()) {
                            mCutDuration = TimeUtils.parseTimestamp(mMarkers.get(index).getAbsoluteTimeStamp()) -
                                    TimeUtils.parseTimestamp(marker.getAbsoluteTimeStamp());
                        } else {
                            if (mArtistName == null || StringUtils.isBlank(getArtistName())) {
                                state = RemainingTimeState.REMAINING_TIME_IN_RANGE;
                            }
                        }
                    }
                }
                // Example: captured start 5,000,000 ms plus 30 seconds into the chunk gives
                // 5,030,000 ms.
                long chunkTimeInMills = mChunkTimeInMills + chunkCurrentLocation * 1000;
                if (state != RemainingTimeState.REMAINING_TIME_IN_RANGE) {
                    state = computeRemainingState(chunkTimeInMills, mCutStartTimeInMills,
                            mCutDuration);
                    // During a search a NEGATIVE result is remembered. The first POSITIVE marker
                    // after it in the same search is accepted as current.
                    if (bPendingCheck) {
                        if (state == RemainingTimeState.REMAINING_TIME_IS_NEGATIVE) {
                            currentMarkerState = state;
                        }
                    }
                    if (state == RemainingTimeState.REMAINING_TIME_IS_POSITIVE) {
                        if (bPendingCheck) {
                            if (currentMarkerState == RemainingTimeState
                                    .REMAINING_TIME_IS_NEGATIVE) {
                                state = RemainingTimeState.REMAINING_TIME_IN_RANGE;
                            }
                        }
                    }
                }
                if (state == RemainingTimeState.REMAINING_TIME_IN_RANGE) {
                    SiriusXmLogger.logWarning(" SiriusXmNowplaying", "CHECK! == chunckTimeInMills= " + chunkTimeInMills
                            + " cutStartTimeInMills = " + mCutStartTimeInMills + " cutDuration = " + mCutDuration);
                    ArrayList<EventInfo> sendEvents = new ArrayList<>();
                    // virtually tune out to previous marker when there are multiple markers .
                    if (mCutMarker != null) {
                        addConsumeEvent(sendEvents, ConsumeEvent.MARKER_END,
                                ConsumeEventAction.PASSIVE);
                    }
                    // A ticker is started here if none runs, so chunk time goes on being captured.
                    if (pt == null) {
                        pt = new PlaybackTicker();
                        pt.start();
                    }

                    // Set after MARKER_END was built, so that event carries the old marker's
                    // consumption info and MARKER_START the new one's.
                    mCutMarker = marker;

                    addConsumeEvent(sendEvents, ConsumeEvent.MARKER_START,
                            ConsumeEventAction.PASSIVE);
                    // Sent on this thread, unlike reportConsumeEvent, so the calling updater waits
                    // for the request and any stored retries.
                    sendConsumeEvents(sendEvents, !(getCurrentContent() instanceof Channel));

                    bAdvanceOfferSent = true;
                    if (info.getArtists() != null && info.getArtists().length > 0 && info.getArtists()[0] != null
                            && info.getArtists()[0].getName() != null) {
                        setArtistName(info.getArtists()[0].getName());
                    }
                    // A blank marker title keeps the previous title.
                    setTrackTitle(StringUtils.isNotBlank(info.getTitle()) ? info
                            .getTitle() : getTrackTitle());
                    // For episodes, a blank artist or title falls back to the episode's long title
                    // or show title.
                    if (getCurrentContent() instanceof Episode) {
                        Episode currentEpisode = (Episode) getCurrentContent();
                        if (StringUtils.isBlank(getArtistName()) && (currentEpisode.getLongTitle()) != null) {
                            setArtistName(currentEpisode.getLongTitle());
                        }
                        if (StringUtils.isBlank(getTrackTitle()) && (currentEpisode.getShowTitle()) != null) {
                            setTrackTitle(currentEpisode.getShowTitle());
                        }
                    }
                    // A marker without art shows the content's default art.
                    String albumArtUrl = StringUtils.isBlank(artUrl) ? getDefaultArtUrl() : artUrl;
                    String albumTitle = getAlbumTitle();
                    albumTitle = info.getAlbum() != null ? (info.getAlbum().getTitle() !=
                            null ? info.getAlbum().getTitle() : "") : albumTitle;
                    setAlbumTitle(albumTitle);
                    setAlbumArtUrl(albumArtUrl);
                    SiriusXmLogger.logDebug(" SiriusXmNowplaying", "============================ Album Art url = " +
                            mAlbumArtUrl);
                    // The thumbnail is updated only when one is already set and the marker has
                    // one.
                    if (getThumbnailUrl() != null && !getThumbnailUrl().equals(thumbUrl)) {
                        if (thumbUrl != null) {
                            setThumbnailUrl(thumbUrl);
                            SiriusXmLogger.logDebug(" SiriusXmNowplaying", "============================ Thumb Art " +
                                    "url = " +
                                    getThumbnailUrl());
                        }
                    }
                    // The search is over. advanceMarkers or a failed check sets this again.
                    bPendingCheck = false;
                    SiriusXmLogger.logWarning("SiriusXmNowplaying", " Notify Player to Update Notification " +
                            "PlayFiPlayer ");
                    if (mPlayBackUrl == null) {
                        mPlayBackUrl = "";
                    }

                    String contentTypeString = (getCurrentContent() instanceof Episode ? ContentType2.PODCAST :
                            ContentType2
                                    .RADIO).getValue();
                    // The extra string of the zone's playable song is passed on unchanged, or an
                    // empty string when there is none.
                    String extra = playerController.getPlayableSong(zone) != null ?
                            playerController
                                    .getPlayableSong(zone).getExtra() : "";

                    SongMetadata songMetadata = new SongMetadata(mPlayBackUrl,
                            getShowName(), getTrackTitleRaw(), getUserId(), getTrackTitle(),
                            getArtistName(), contentTypeString, getAlbumTitle(),
                            getAlbumArtUrl(), extra);
                    playerController.dispatchZoneCommand(zone, 9932694, new Object[]{songMetadata,
                            audioSource});
                    return state;
                }
                // A timed marker outside its window returns its state, and callers go on to the
                // next marker.
                bAdvanceOfferSent = true;
                return state;
            } else {
                // No chunk time yet, so the search is repeated on the next poll.
                bPendingCheck = true;
            }
        } else {
            // Unchanged marker: only the pending live update is sent, built with the shorter
            // SongMetadata constructor.
            bPendingCheck = false;
            if (bPendingNotify) {
                if (mPlayBackUrl == null) {
                    mPlayBackUrl = "";
                }
                SongMetadata songMetadata = new SongMetadata(mPlayBackUrl, getShowName(), getTrackTitleRaw(),
                        getUserId(), getTrackTitle(), getArtistName(), getAlbumTitle(), getAlbumArtUrl());
                playerController.dispatchZoneCommand(zone, 9932694, new Object[]{songMetadata, audioSource});
                bPendingNotify = false;
            }
        }
        return RemainingTimeState.REMAINING_TIME_IS_POSITIVE;
    }

    /**
     * Fills the same event fields as reportConsumeEvent but adds the event to a batch. Episodes
     * use mOffsetInSeconds directly, with no percent fallback. Consumption info stays unset when
     * there is no cut marker. Nothing is added without channel data or content.
     */
    private void addConsumeEvent(ArrayList<EventInfo> sendEvents, ConsumeEvent consumeEvent, ConsumeEventAction
            action) {
        if (mData != null && getCurrentContent() != null) {
            ContentType type = (getCurrentContent() instanceof Channel ? ContentType.CONTENT_LIVE :
                    ContentType.CONTENT_AOD);
            AudioOutput audioOutput = AudioOutput.SPEAKER;
            EventInfo eventInfo = new EventInfo();
            eventInfo.setConsumeEvent(consumeEvent);
            eventInfo.setConsumeEventAction(action);
            eventInfo.setAudioOutput(audioOutput);
            String consumeDateTime = TimeUtils.formatTimestamp(System.currentTimeMillis());
            eventInfo.setConsumeDateTime(consumeDateTime);
            String consumeStreamDateTime;
            if (type == ContentType.CONTENT_AOD) {
                Episode currentItem = (Episode) currentContent;
                consumeStreamDateTime = TimeUtils.formatTimestamp(TimeUtils.parseTimestamp(currentItem
                                .getOriginalAirDate()) +
                        TimeUnit.SECONDS
                                .toMillis(mOffsetInSeconds));
            } else {
                consumeStreamDateTime = TimeUtils.formatTimestamp(System.currentTimeMillis());
            }
            eventInfo.setConsumeStreamDateTime(consumeStreamDateTime);
            eventInfo.setContentType(type);
            if (mCutMarker != null) {
                eventInfo.setConsumptionInfo(mCutMarker.getConsumptionInfo());
            }

            sendEvents.add(eventInfo);
        }
    }

    /**
     * Passes the cut-layer markers of fresh data to processMarker. For NON_LIVE content, a search
     * scans the full list from the start until one is in range, and otherwise advanceMarkers steps
     * forward. For live content only the last marker is tested, preceded by the one before it
     * while searching. Synchronized on this.
     */
    private synchronized void processMarkers(ChannelData chData) {
        Marker[] markers = null;
        if (chData.getMarkerDataSet() != null && chData.getMarkerDataSet().length > 0) {
            for (MarkerDataSet set : chData.getMarkerDataSet()) {
                if (set != null) {
                    // The first set with layer "cut" is used, and other layers are ignored.
                    if (set.getLayer().equals("cut")) {
                        markers = set.getMarkers();
                        break;
                    }
                }
            }

        }

        if (markers != null) {
            if (getPlaybackType() == LiveType.NON_LIVE) {
                try {
                    if (markers.length > 0) {
                        if (bPendingCheck) {
                            // mMarkers is refilled with these markers and checked from index 0.
                            // mMarkerIndex is bumped before each check, so starting from -1 it
                            // ends on the accepted marker's index.
                            mMarkers.clear();
                            mMarkerIndex = -1;
                            mMarkers.addAll(Arrays.asList(markers));
                            if (mMarkers.size() > 0) {
                                for (int i = 0; i < mMarkers.size(); i++) {
                                    mMarkerIndex += 1;
                                    Marker marker = mMarkers.get(i);
                                    RemainingTimeState status = processMarker(marker);
                                    if (status == RemainingTimeState.REMAINING_TIME_IN_RANGE) {
                                        break;
                                    }
                                }
                                // The search counts as done even without a match. An empty artist
                                // afterwards starts it again on the next poll.
                                bPendingCheck = false;
                            }

                            if (StringUtils.isBlank(getArtistName())) {
                                bPendingCheck = true;
                            }
                        } else {
                            advanceMarkers();
                        }
                    }
                } catch (Exception exception) {
                    // A failure during the scan steps the index back by one.
                    mMarkerIndex--;
                    exception.printStackTrace();
                }
            } else {
                // creating List from array
                List<Marker> markerList = new ArrayList<>(Arrays.asList(markers));
                // Example: markers [m1, m2, m3] while searching test m2 first; if m2 is in range,
                // m3 is not tested.
                if (bPendingCheck && markerList.size() > 1) {
                    RemainingTimeState result = processMarker(markerList.get(markerList
                            .size() - 2));
                    if (result == RemainingTimeState.REMAINING_TIME_IN_RANGE) {
                        return;
                    }
                }
                processMarker(markerList.get(markerList
                        .size() - 1));
            }
        }
    }

    /**
     * Compares the current playback time with the cut window of a marker.
     */
    private RemainingTimeState computeRemainingState(long chunkTimeInMills, long cutStartTimeInMills,
                                                     long cutDuration) {
        // Remaining time runs to the end of the window. Example: start 6,400,000, duration 180,000
        // and chunk 6,500,000 give 80,000, which lies within [0, 180,000] and so is IN_RANGE.
        long remainingMillis = cutStartTimeInMills + cutDuration - chunkTimeInMills;
        // A zero-length window counts as current once it is reached, except during a search.
        if (cutDuration == 0 && !bPendingCheck && (remainingMillis == 0 || remainingMillis < 0)) {
            return RemainingTimeState.REMAINING_TIME_IN_RANGE;
        }
        if (remainingMillis >= 0 && remainingMillis <= cutDuration) {
            SiriusXmLogger.logWarning(" SiriusXmNowplaying", " chunckTimeInMills= " + chunkTimeInMills);
            SiriusXmLogger.logWarning(" SiriusXmNowplaying", " cutStartTimeInMills= " + cutStartTimeInMills);
            SiriusXmLogger.logWarning(" SiriusXmNowplaying", " cutDuration= " + cutDuration);
            SiriusXmLogger.logWarning("SiriusXmNowplaying", " Remaining millies is in range,  ");
            return RemainingTimeState.REMAINING_TIME_IN_RANGE;
        }
        if (remainingMillis < 0) {
            return RemainingTimeState.REMAINING_TIME_IS_NEGATIVE;
        }
        // Also IN_RANGE when the window starts within 5,000 ms, since remaining minus duration is
        // the time until it starts. Example: duration 180,000 and remaining 184,000 start in
        // 4,000.
        if (cutDuration > 0 && remainingMillis - cutDuration <= 5000) {
            return RemainingTimeState.REMAINING_TIME_IN_RANGE;
        }
        return RemainingTimeState.REMAINING_TIME_IS_POSITIVE;
    }

    /**
     * Starts the current content again by kind: episodes through playEpisode and channels through
     * playChannelLive. Returns false when source and content do not match, the start fails, or a
     * SiriusXMException is thrown.
     */
    boolean restartPlayQueue(MediaSourceType audioSource, ZoneId zoneId, boolean start) {
        SiriusXmLogger.logDebug(mName, "FAILOVER_TEST: restartPlayQueue called with audioSource : " + audioSource
                + ", zoneEnum : " + zoneId + ", start : " + start);
        boolean restarted = false;
        try {
            if (audioSource == MediaSourceType.SIRIUSXM_EPISODE && currentContent != null
                    && currentContent instanceof Episode) {
                Episode episode = (Episode) currentContent;
                if (FileCheckError.NO_ERROR != playEpisode(episode, zoneId)) {
                    return restarted;
                }
            } else if (audioSource != MediaSourceType.SIRIUSXM_RADIO || !(currentContent instanceof Channel)
                    || playChannelLive((Channel) currentContent, zoneId) != FileCheckError.NO_ERROR) {
                return restarted;
            }
            restarted = true;
        } catch (SiriusXMException e) {
            // restart failed
        }
        return restarted;
    }

    /**
     * Credentials are stored encrypted only when the first message code is 100. The result is kept
     * either way, and isLoggedIn depends on its session id.
     */
    protected LoginDataSet login(String userName, String password) throws SiriusXMException {
        mLoginDataSet = siriusXmSdk.login(userName, password);
        if (mLoginDataSet != null && mLoginDataSet.getMessages() != null
                && mLoginDataSet.getMessages()[0].getCode() == 100) {
            storeValue("UserName", userName, true);
            storeValue("Password", password, true);
        }
        return mLoginDataSet;
    }

    /**
     * Returns the category for the key as a one-element set, or an empty set when the key is
     * unknown. With updateShows, channel data for its channels is fetched and stored on the
     * category as current shows first.
     */
    CategoryDataSet getCategoryDataSet(String categoryKey, boolean updateShows) throws SiriusXMException {
        if (this.categoriesById == null) {
            loadChannelLineup();
        }
        CategoryDataSet categoryDataSet = new CategoryDataSet();
        if (this.categoriesById != null && !this.categoriesById.isEmpty()) {
            List<Category> categories = new ArrayList<>();
            if (this.categoriesById.containsKey(categoryKey)) {
                Category category = this.categoriesById.get(categoryKey);
                if (category != null) {
                    if (updateShows) {
                        List<String> channelIds = category.getChannelIds();
                        category.setCurrentPlayingShowForAllChannels(
                                fetchChannelsByIds(channelIds.toArray(new String[channelIds.size()]), categoryKey));
                        this.categoriesById.remove(categoryKey);
                        this.categoriesById.put(category.getKey(), category);
                    }
                    categories.add(category);
                }
            }
            categoryDataSet.setCategories(categories.toArray(new Category[categories.size()]));
        }
        return categoryDataSet;
    }

    /**
     * Finds a liked episode by listing its show's episodes through the recommendations request and
     * matching the asset guid. A missing channel list gets a placeholder Channel with only the
     * like's channel id, which playEpisode reads through getFirstChannel.
     */
    private Episode findEpisodeForLike(UserLikeData like) throws SiriusXMException {
        if (like.getAssetGUID() != null && like.getShowGuid() != null) {
            RecommendedDataSet dataSet = siriusXmSdk.getRecommendations(like.getShowGuid(), AssetType.SHOW);
            if (dataSet != null && dataSet.getAODShow() != null && dataSet.getAODShow().getEpisodes() != null) {
                for (Episode episode : dataSet.getAODShow().getEpisodes()) {
                    if (episode != null && like.getAssetGUID().equals(episode.getAodEpisodeGuid())) {
                        if (episode.getChannels() == null && like.getChannelId() != null) {
                            Channel channel = new Channel();
                            channel.setChannelId(like.getChannelId());
                            episode.setFirstChannel(channel);
                        }
                        return episode;
                    }
                }
            }
        }
        return null;
    }

    protected ChannelDataSet fetchChannelDataSet(HLSMode hlsMode, AODMarkerMode markerMode, String channelId,
                                                 String accessControlId, String s3, AssetType assetType, String s4)
            throws SiriusXMException {
        return siriusXmSdk.getChannelData(hlsMode, markerMode, channelId, accessControlId, s3, assetType, s4);
    }

    /**
     * A reply status of 1 schedules PlaybackUpdateTimerTask afresh. Other statuses leave any
     * current timer as it is.
     */
    protected MediaConsumptionResponse sendMediaConsumption(ContentType type, EventInfo[] events)
            throws SiriusXMException {
        MediaConsumptionResponse response = siriusXmSdk.sendMediaConsumption(type, events);
        if (response != null && response.getStatus() == 1) {
            scheduleTimeout();
        }
        return response;
    }

    protected ContentDataSet fetchContent(int first, int second, String value1, String value2, String value3,
                                          boolean enabled) throws SiriusXMException {
        return siriusXmSdk.getContentData(first, second, value1, value2, value3, enabled);
    }

    /**
     * For channel recommendations, stores the recommended ids and fills each recommended channel's
     * current show from the lineup categories that hold it. Categories that report they need shows
     * are fetched first. Other asset types return the reply unchanged.
     */
    protected RecommendedDataSet getRecommendations(String assetGuid, AssetType type) throws SiriusXMException {
        RecommendedDataSet dataSet = siriusXmSdk.getRecommendations(assetGuid, type);
        if (type == AssetType.CHANNEL) {
            mRecommendedChannelIds = dataSet.getRecommendedChannelIds();
            if (dataSet.getRecommendedData() != null && dataSet.getRecommendedData().length > 0
                    && dataSet.getRecommendedData()[0] != null && dataSet.getRecommendedData()[0].getChannels() != null
                    && dataSet.getRecommendedData()[0].getChannels().length > 0) {
                if (mOrderedCategoryIds != null) {
                    for (String key : mOrderedCategoryIds) {
                        if (categoriesById != null && categoriesById.containsKey(key)) {
                            if (categoriesById.get(key) != null && categoriesById.get(key).needToSetShowForCategory()) {
                                getCategoryDataSet(key, true);
                            }
                            Category category = categoriesById.get(key);
                            if (category != null && category.getChannelIds() != null) {
                                for (Channel channel : dataSet.getRecommendedData()[0].getChannels()) {
                                    if (channel != null && StringUtils.isNotBlank(channel.getChannelId())
                                            && category.getChannelIds().contains(channel.getChannelId())) {
                                        Show currentShow = category.getCurrentPlayingShowForChannel(
                                                channel.getChannelId());
                                        if (currentShow != null) {
                                            channel.setShow(currentShow);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return dataSet;
    }

    /**
     * Adds the id locally and sends the full list through getFavoriteSongs. A null id, or one
     * already present, returns null with no request.
     */
    protected FavoriteDataSet addFavorite(String channelId) throws SiriusXMException {
        boolean alreadyFavorite = mFavoriteChannelIds != null && mFavoriteChannelIds.contains(channelId);
        if (!alreadyFavorite && channelId != null) {
            if (this.mFavoriteChannelIds == null) {
                this.mFavoriteChannelIds = new ArrayList<>();
            }
            this.mFavoriteChannelIds.add(channelId);
            return this.siriusXmSdk.getFavoriteSongs(
                    mFavoriteChannelIds.toArray(new String[mFavoriteChannelIds.size()]));
        }
        return null;
    }

    /**
     * Sends the full like list plus this one, then appends the response entry with the same guid,
     * or a copy of like, to the cache.
     */
    protected UserLikeDataSet addLike(LikeInfo like) throws SiriusXMException {
        List<LikeInfo> likeInfoList = getLikeInfos();
        likeInfoList.add(like);
        UserLikeDataSet dataSet = this.siriusXmSdk.updateLikes(likeInfoList.toArray(new LikeInfo[likeInfoList.size()]));
        updateLikes(dataSet, like, true);
        return dataSet;
    }

    /**
     * Linear search by asset guid that returns the first match or null. assetGuid must be
     * non-null.
     */
    private UserLikeData findLike(UserLikeData[] likes, String assetGuid) {
        if (likes != null) {
            for (UserLikeData like : likes) {
                if (like != null && like.getAssetGUID() != null && assetGuid.equals(like.getAssetGUID())) {
                    return like;
                }
            }
        }
        return null;
    }

    /**
     * With a null like, replaces the cache from the response. Otherwise it adds or removes a
     * single entry, using the response entry with the like's guid or a copy of like.
     */
    private void updateLikes(UserLikeDataSet dataSet, LikeInfo like, boolean added) {
        synchronized (mUserLikesLock) {
            try {
                if (like == null) {
                    mUserLikes = new ArrayList<>();
                    if (dataSet != null && dataSet.getUserLikeData() != null && dataSet.getUserLikeData().length > 0) {
                        for (UserLikeData likeData : dataSet.getUserLikeData()) {
                            if (likeData != null && StringUtils.isNotBlank(likeData.getAssetName())
                                    && StringUtils.isNotBlank(likeData.getAssetGUID())) {
                                mUserLikes.add(likeData);
                            }
                        }
                    }
                } else if (StringUtils.isNotBlank(like.getAssetGUID())) {
                    // With a null response this throws before the cache is touched, and the catch
                    // below leaves the cache unchanged.
                    UserLikeData likeData = findLike(dataSet.getUserLikeData(), like.getAssetGUID());
                    if (likeData == null) {
                        likeData = toUserLikeData(like);
                    }
                    if (mUserLikes == null) {
                        mUserLikes = new ArrayList<>();
                    }
                    if (added) {
                        mUserLikes.add(likeData);
                    } else {
                        mUserLikes.remove(likeData);
                    }
                }
            } catch (NullPointerException e) {
                // Ignore
            }
        }
    }

    /**
     * Searches channel data for the given ids. categoryKey may be null or empty.
     */
    protected ChannelDataSet fetchChannelsByIds(String[] channelIds, String categoryKey) throws SiriusXMException {
        return siriusXmSdk.searchChannels(channelIds, categoryKey);
    }

    /**
     * Sets the channel's show from a fresh fetch of all lineup channels, matching by channel id
     * and requiring a non-blank show guid. The outer loop runs once per category of the channel
     * and repeats the same search each time.
     */
    protected void updateChannelShow(Channel channel) {
        Category[] categories = channel.getCategoryDataSet().getCategories();
        ChannelDataSet allChannels;
        try {
            allChannels = getAllChannels();
        } catch (SiriusXMException e) {
            e.printStackTrace();
            allChannels = null;
        }
        for (int i = 0; i < categories.length; i++) {
            if (allChannels != null) {
                for (ChannelData channelData : allChannels.getChannelsData()) {
                    Show currentlyPlayingShow = channelData.getCurrentlyPlayingShow();
                    if (currentlyPlayingShow != null && StringUtils.isNotBlank(currentlyPlayingShow.getGuid())
                            && channel.getChannelId().equals(channelData.getChannelId())) {
                        channel.setShow(currentlyPlayingShow);
                    }
                }
            }
        }
    }

    /**
     * Returns the same fixed value for any zone.
     */
    public int getSessionDurationLimit(ZoneId zoneId) {
        return 18000000;
    }

    /**
     * One pass per second that acts only while the zone's source is one of this class's two stream
     * kinds. While playing, it captures chunk start, clears bAwaitingPlayback and advances the
     * episode offset. While paused and shuffling on a started channel, it counts seconds behind
     * live. For episodes it stops playback once the expiry count is reached.
     */
    private class PlaybackTicker extends Thread {
        /**
         * volatile, so a stopRunning call from another thread is seen by the loop.
         */
        private volatile int running = 1;

        PlaybackTicker() {
        }

        public void stopRunning() {
            running = 0;
        }

        @Override
        public void run() {
            while (running == 1) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // Do nothing
                }

                MediaSourceType audioSourceEnum = playerController.getSourceKind(getZoneEnum());
                if (audioSourceEnum != MediaSourceType.SIRIUSXM_EPISODE && audioSourceEnum != MediaSourceType
                        .SIRIUSXM_RADIO) {
                    continue;
                }
                if (playerController.isPlaying(getZoneEnum())) {
                    // Captured once per ticker; resetChunkTracking zeroes it for the next one.
                    if (mChunkTimeInMills == 0) {
                        mChunkTimeInMills = playerController.getPosition(zone);
                    }
                    bAwaitingPlayback = false;
                    // Seeded from percent consumed whenever it is still 0. Channels keep 0 here.
                    if (mOffsetInSeconds == 0) {
                        if (currentContent instanceof Episode) {
                            mOffsetInSeconds = getEpisodeOffsetSeconds((Episode) currentContent);
                        } else {
                            mOffsetInSeconds = 0;
                        }
                    }
                    // Counts up one per playing second, but only while below the player's getState
                    // value, which is compared here as a second count.
                    if (playerController.getState(zone) > 0 && mOffsetInSeconds < playerController.getState(zone)) {
                        mOffsetInSeconds++;
                    }
                } else if (playerController.isPaused(zone) && playerController.isShuffling(zone)
                        && currentContent instanceof Channel && !bAwaitingPlayback) {
                    // When isPaused and isShuffling both hold for a channel that has started
                    // playing, it is switched to non-live and each tick adds one second to the
                    // live offset. bAwaitingPlayback keeps this from counting before the new
                    // content has started.
                    if (getPlaybackType() == LiveType.LIVE) {
                        setPlaybackType(LiveType.NON_LIVE);
                    }
                    mLiveOffsetInSeconds++;
                }

                // stop an episode once its publication expires
                if (getCurrentContent() instanceof Episode) {
                    // The remaining-time info is read by position: entry 0 equal to 0 starts the
                    // count, and entry 3 times 60 is the number of counted passes before stopping.
                    // Example: entry 3 of 2 stops after 120 passes.
                    ArrayList<Object> expiredInfo = TimeUtils.getRemainingTimeInfo(((Episode)
                                    (getCurrentContent())).getPublicationInfo().getExpiryDate(),
                            System.currentTimeMillis());
                    if ((int) Long.parseLong(expiredInfo.get(0).toString()) == 0) {
                        mExpiredSeconds++;
                        if (mExpiredSeconds >= Long.parseLong(expiredInfo.get(3).toString()) * 60L) {
                            // Only an episode stream is stopped, but the expiry error is set in
                            // both cases.
                            if (audioSourceEnum == MediaSourceType.SIRIUSXM_EPISODE) {
                                stopNowPlayingUpdater();
                                resetChunkTracking();
                                playerController.dispatchZoneCommand(getZoneEnum(), 9932681, new Object[0]);
                            }
                            SiriusXmErrorHandler.getInstance().setError(new SiriusXMException
                                    (SiriusXmStatus.EPISODE_EXPIRED), getZone());
                        }
                    }
                }
            }
        }
    }

    /**
     * Polls while the zone plays one of this class's stream kinds, and stops itself and the ticker
     * otherwise. Channels fetch new live channel data with markers on each pass, while episodes
     * reuse the stored ChannelData. The data goes to processMarkers.
     */
    private class NowPlayingUpdater extends Thread {
        private volatile int running = 1;

        NowPlayingUpdater() {
        }

        public void stopRunning() {
            running = 0;
        }

        @Override
        public void run() {
            while (running == 1) {
                try {
                    MediaSourceType audioSourceEnum = playerController
                            .getSourceKind(getZoneEnum());
                    if (audioSourceEnum != MediaSourceType.SIRIUSXM_EPISODE && audioSourceEnum != MediaSourceType
                            .SIRIUSXM_RADIO) {
                        // stopNowPlayingUpdater clears the field before this thread returns, so
                        // startNowPlayingUpdater can start a new one later.
                        stopNowPlayingUpdater();
                        resetChunkTracking();
                        return;
                    }
                    ChannelData chData = null;
                    // Markers are read only while isPlaying holds, or while isPaused holds and
                    // the artist check passes.
                    if (playerController.isPlaying(getZoneEnum())
                            || (playerController.isPaused(getZoneEnum()) && StringUtils.isBlank(getArtistName()))) {
                        Object currentItem = getCurrentContent();
                        if (currentItem instanceof Channel) {
                            if (!firstPlayBack) {
                                firstPlayBack = true;
                            }
                            Channel ch = (Channel) currentItem;
                            ChannelDataSet dataSet = siriusXmSdk.getLiveChannelData(
                                    HLSMode.NONE_HLS, LiveMarkerMode.LIVE_ALL_SEPERATE, ch.getChannelId
                                            (), 0, "", "", AssetType.NONE, CCRequestType.AUDIO_VIDEO, "");

                            if (dataSet != null && dataSet.getChannelsData() != null &&
                                    dataSet.getChannelsData().length > 0) {
                                if (dataSet.getChannelsData()[0] != null) {
                                    chData = dataSet.getChannelsData()[0];
                                }
                            }
                        } else if (currentItem instanceof Episode) {
                            chData = getChannelData();
                        }
                    }

                    if (chData != null) {
                        processMarkers(chData);
                    }
                    // A failure earlier in the pass jumps to the catch and skips this sleep, so
                    // the next poll follows at once.
                    Thread.sleep(10000L);
                } catch (InterruptedException | SiriusXMException e) {
                    // keep polling
                }
            }
        }
    }

    /**
     * Loaded on the first getInstance call, at which point class initialization creates INSTANCE
     * once.
     */
    private static class Holder {
        private static final SiriusXmPlayer INSTANCE = new SiriusXmPlayer();
    }
}
