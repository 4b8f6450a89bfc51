/*
 * Coordinates radio-directory browsing and playback on zones as one shared instance, which hands
 * itself to the PlayerManager as a state, metadata, stream and progress listener. A play request
 * goes from playChild through fetchEndPointList to startChildPlayback, which turns each endpoint's
 * play URL into stream URLs and passes them to playPendingUrls until the PlayerManager accepts
 * one. On success it keeps either a station or a podcast now-playing data set and stores the child
 * as a recent entry. Start, stop, pause, end and fail reports go out on short-lived threads, and a
 * 30-minute periodic timer runs while playing. initialize opens the NTP client, preferences and
 * local data source that most other calls read, and reset tears the session down again.
 */
package com.solrovia.playfi.sdk.tunein;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlaybackMetadataListener;
import com.solrovia.playfi.sdk.player.LegacyStreamHandler;
import com.solrovia.playfi.sdk.player.StreamingFormat;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.DefaultPlayer;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlaybackProgressListener;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.FileCheckError;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player callback interfaces so the PlayerManager can ask it how to resume, seek,
 * classify and restart directory streams, and can report state, metadata and position changes
 * back.
 */
class TuneInSingleton implements PlaybackStateListener, PlaybackMetadataListener, LegacyStreamHandler, PlaybackProgressListener {

    /**
     * Held across a whole playChild call, so two requests cannot interleave their changes to
     * pendingEndPoints and pendingUrls.
     */
    private final Object childLock = new Object();
    /**
     * Guards refreshTimer and refreshTask in cancelRefresh and makes reportTrigger calls run one
     * at a time.
     */
    private final Object timerLock = new Object();
    /**
     * Stream URLs of the endpoint being tried; playPendingUrls consumes them head first and
     * removes each one it tries.
     */
    ArrayList<String> pendingUrls;
    TuneInDataSource browseManager;
    /**
     * Endpoints fetched for the requested child; startChildPlayback removes each one after trying
     * it, successful or not.
     */
    ArrayList<MediaEndPoint> pendingEndPoints;

    /**
     * Counts position callbacks for the current source type and is passed as the position of
     * listening reports; startListeningReport sets it back to 0.
     */
    int playCounter;

    /**
     * Assigned only when startChildPlayback gets a stream started, so it names the type of the
     * last successful start.
     */
    MediaSourceType sourceType;

    /**
     * Guide id of the endpoint most recently tried, read when a resumed station is reported again.
     */
    private String currentGuideId;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private String location;
    /**
     * Set by playChild only on success; onStreamHandled plays it again.
     */
    private Child currentChild;
    private DeviceGroup partner;
    /**
     * Fallback used by isStreamReady when no preferred partner has been set through setPartners.
     */
    private DeviceGroup defaultPartner;
    /**
     * Partner id handed to the directory client; saveLocation does nothing while it is empty.
     */
    private String stationId;

    /**
     * After a successful start, exactly one of the station and podcast data sets is non-null,
     * matching sourceType.
     */
    private NowPlayingDataSet stationDataSet;
    private NowPlayingDataSet podcastDataSet;
    /**
     * Tracks which of the two podcast transitions updatePodcastState last dispatched, so each
     * transition sends the command once; END_OF_TRACK clears it.
     */
    private boolean podcastPending;

    private List<DeviceGroup> partners;
    private SharedPreferences preferences;
    TuneInListener listener;
    /**
     * NTP UDP client that initialize replaces and opens with a 10000 ms timeout and getServerTime
     * queries.
     */
    private org.apache.commons.net.ntp.NTPUDPClient httpClient;

    private final TuneInNativeWrapper tuneInClient = new TuneInNativeWrapper();
    /**
     * Zone of the last successful start; getController falls back to the current zone while it is
     * null.
     */
    private ZoneId playerController;
    private final PlayerManager playerHub = PlayerManager.getInstance();
    /**
     * Posts work to the main looper; resetOnMain uses it so the listener task runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    private void setGuideId(String id) {
        currentGuideId = id;
    }

    /**
     * Checks only refreshTimer for null; when it is set, both the task and the timer are cancelled
     * and both fields cleared, so a later startRefreshTimer begins from scratch.
     */
    final void cancelRefresh() {
        synchronized (timerLock) {
            if (refreshTimer != null) {
                refreshTask.cancel();
                refreshTimer.cancel();
                refreshTask = null;
                refreshTimer = null;
            }
        }
    }

    /**
     * The listener task is posted first and runs later on the main thread, after this method has
     * cleared the session fields. Closing and nulling browseManager means the next initialize
     * opens a fresh data source.
     */
    private void resetSession() {
        resetOnMain();
        stationId = null;
        pendingEndPoints = null;
        pendingUrls = null;
        location = null;
        setStationDataSet((NowPlayingDataSet) null);
        setPodcastDataSet((NowPlayingDataSet) null);
        setChild((Child) null);
        cancelRefresh();
        TuneInDataSource dataSource = browseManager;
        if (dataSource != null) {
            dataSource.close();
            browseManager = null;
        }
    }

    /**
     * Returns null when preferences has not been set by initialize. Otherwise it wraps the saved
     * location in JSON, such as a location of "us" giving {"location":"us"}, which playPendingUrls
     * passes to startStream as extra data.
     */
    private String buildPresetExtra() {
        String result = null;
        try {
            if (preferences != null) {
                JSONObject extraData = new JSONObject();
                extraData.put("location", preferences.getString("location", ""));
                result = extraData.toString();
                TuneInLogger.logMessage("preset extra", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getStationId() {
        return stationId;
    }

    /**
     * Prefers the zone stored by a successful start and otherwise asks the controller for the
     * current zone.
     */
    private ZoneId getController() {
        ZoneId controller = playerController;
        return controller == null ? PlayFiController.getInstance().getCurrentZone() : controller;
    }

    private String getGuideId() {
        return currentGuideId;
    }

    /**
     * Queries the configured NTP servers in order and stops at the first that returns a non-zero
     * time. An IOException from one server moves on to the next, so with two unreachable servers
     * the wait can reach twice the 10000 ms timeout. It needs initialize to have created
     * httpClient.
     */
    final long getServerTime() {
        long time = 0;

        for (int i = 0; i < TuneInConstants.NTP_SERVERS.length; i++) {
            if (time != 0) {
                break;
            }

            InetAddress serverAddr;
            try {
                serverAddr = InetAddress.getByName(TuneInConstants.NTP_SERVERS[i]);
                // Uses the server's transmit timestamp, converted to milliseconds since the epoch.
                time = httpClient.getTime(serverAddr).getMessage().getTransmitTimeStamp().getTime();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Fall back to the local clock when no time server answered
        return time == 0 ? new Date().getTime() : time;
    }

    /**
     * Creates a ListenerNotifyTask for this instance and queues it on the main thread instead of
     * running it inline.
     */
    private void resetOnMain() {
        Runnable resetTask = new ListenerNotifyTask(this);
        mainHandler.post(resetTask);
    }

    public List<DeviceGroup> getPartners() {
        return this.partners;
    }

    public DeviceGroup getPartner() {
        return this.partner;
    }

    protected String getLocation() {
        return this.location;
    }

    /* Helper for Podcast pending state handling */

    boolean updatePodcastState() {
        // Only podcasts take part. prepareTrack picks the player by comparing positions, and the
        // command is sent when moving to a non-default player while not pending, or back to the
        // default player while pending. For example, podcastPending false with a non-default
        // player dispatches, sets it true and returns true, and a second identical call returns
        // false.
        if (this.sourceType != null && this.sourceType == MediaSourceType.TUNEIN_PODCAST) {
            boolean isDefault = prepareTrack(this.sourceType, true, this.playerController) instanceof DefaultPlayer;
            if (!isDefault && !podcastPending) {
                this.playerHub.dispatchCommand(391807, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", this.getController()});
                podcastPending = true;
                return true;
            } else if (isDefault && podcastPending) {
                this.playerHub.dispatchCommand(391807, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", this.getController()});
                podcastPending = false;
                return true;
            }
        }
        return false;
    }


    /* Constructors */

    private TuneInSingleton() {
    }

    private void setPlayerController(ZoneId controller) {
        this.playerController = controller;
    }

    /**
     * The instance is created once, when the JVM first initializes SingletonHolder, so it is built
     * on first use.
     */
    static TuneInSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /* Helper methods */

    private void setStationId(String stationId) throws TuneInException {
        // The field is assigned before the client call, so it keeps the new value even if
        // setPartnerId throws.
        this.stationId = stationId;
        tuneInClient.setPartnerId(stationId);
    }


    /**
     * An existing timer is cancelled first, which also discards its scheduled task, so at most one
     * periodic report runs per instance.
     */
    private void startRefreshTimer(String primaryId) {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }

        // The first PeriodicReportTimerTask run comes 30 minutes after the start, not immediately.
        this.refreshTimer = new Timer();
        this.refreshTask = new PeriodicReportTimerTask(this, primaryId);

        // Every 30 minutes
        this.refreshTimer.scheduleAtFixedRate(this.refreshTask, 1800000L, 1800000L);
    }


    /* Browse and play helpers */
    protected MediaEndPointDataSet fetchEndPoints(String guideId) throws TuneInException {
        return this.tuneInClient.getMediaEndPoint(guideId);
    }

    NowPlayingDataSet fetchNowPlaying(String primaryGuideId) throws TuneInException {
        return tuneInClient.getNowPlaying(primaryGuideId);
    }

    Child getChild(){
        return this.currentChild;
    }

    NowPlayingDataSet getPodcastDataSet() {
        return this.podcastDataSet;
    }

    /**
     * Needs browseManager, which exists only between initialize and resetSession.
     */
    RecentDataSet getRecentData() {
        return this.browseManager.getLocalData();
    }

    /**
     * Never returns null. A missing data set or endpoint array yields an empty list, and playChild
     * then gets INVALID_URL from startChildPlayback.
     */
    private List<MediaEndPoint> fetchEndPointList(String guideId) throws TuneInException {
        MediaEndPointDataSet dataSet = fetchEndPoints(guideId);
        ArrayList endPointsList = new ArrayList();
        if (dataSet != null && dataSet.getMediaEndPoints() != null) {
            Collections.addAll(endPointsList, dataSet.getMediaEndPoints());
        }

        return endPointsList;
    }

    /**
     * Picks the partner as the preferred one, else defaultPartner, else the zone's device, then
     * asks onStreamSelected whether it is supported. When it is not, it dispatches a player
     * command and sends PARTNER_NOT_SUPPORTED to the callback manager before returning false.
     */
    @Override
    public boolean isStreamReady(ZoneId controller) {
        DeviceGroup currentPartner = getPartner();
        if (currentPartner == null) {
            currentPartner = defaultPartner;
            if (currentPartner == null) {
                currentPartner = PlayFiController.getInstance().getZoneDevice(controller);
            }
        }

        boolean supported = onStreamSelected(currentPartner);
        if (!supported) {
            PlayerManager.getInstance().dispatchCommand(391808, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", controller});
            TuneInCallbackManager.getInstance().dispatchResult(TuneInErrorCode.PARTNER_NOT_SUPPORTED, controller);
        }

        return supported;
    }

    MediaSourceType getSourceType() {
        return this.sourceType;
    }


    /**
     * Splits recents into three buckets, and unrecognised types such as Station land in the first
     * one. Topic goes with AudioClip as episodes. Above 100 entries, only the last entry is
     * dropped per call, and it is forgotten from storage only when its id is not empty.
     */
    BrowseDataSet buildBrowse() {
        // Buckets are filled from the stored recents list and each non-empty one becomes one Item
        // through buildItem.
        ArrayList<Child> topics = new ArrayList<>();
        ArrayList<Child> episodes = new ArrayList<>();
        ArrayList<Child> shows = new ArrayList<>();
        ArrayList<Item> filteredItems = new ArrayList<>();
        List<Child> recents = browseManager.getFavorites();
        if (recents.size() > 0) {
            if (recents.size() > 100) {
                String id = recents.get(recents.size() - 1).getGuideId();
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(id)) {
                    this.removeFavorite(id);
                }

                recents.remove(recents.size() - 1);
            }

            Iterator iterator = recents.iterator();

            while (iterator.hasNext()) {
                Child child = (Child) iterator.next();
                String type = child.getType();
                byte typeIndex = -1;
                // Types are matched by hash code, then confirmed with equals, so a type that
                // matches no case, or only its hash, keeps index -1 and takes the default branch.
                switch (type.hashCode()) {
                    case -2103314394:
                        if (type.equals("AudioClip")) {
                            typeIndex = 1;
                        }
                        break;
                    case 80993551:
                        if (type.equals("Topic")) {
                            typeIndex = 0;
                        }
                        break;
                    case 1355265636:
                        if (type.equals("Program")) {
                            typeIndex = 2;
                        }
                }

                // Indices 0 and 1 share one branch, so Topic and AudioClip entries end up in the
                // same list.
                switch (typeIndex) {
                    case 0:
                    case 1:
                        episodes.add(child);
                        break;
                    case 2:
                        shows.add(child);
                        break;
                    default:
                        topics.add(child);
                }
            }
        }

        // Items are added in a fixed order and empty buckets are skipped, so itemsCount ranges
        // from 0 to 3.
        if (topics.size() > 0) {
            filteredItems.add(this.buildItem(topics));
        }

        if (episodes.size() > 0) {
            filteredItems.add(this.buildItem(episodes));
        }

        if (shows.size() > 0) {
            filteredItems.add(this.buildItem(shows));
        }

        BrowseDataSet browseDataSet = new BrowseDataSet();
        browseDataSet.setItems(filteredItems.toArray(new Item[filteredItems.size()]));
        browseDataSet.setItemsCount(filteredItems.size());
        return browseDataSet;
    }

    protected MoreDataSet fetchMore(String moreUrl) throws TuneInException {
        return tuneInClient.getMore(moreUrl);
    }

    void removeFavorite(String guideId) {
        browseManager.deleteFavorite(guideId);
    }


    /*  Control manipulators  */
    private void clearStream(ZoneId controller) {
        // Passing null for every stream field clears the zone's stream before the data sets are
        // dropped and the zone is paused, so later callbacks find no station or podcast data to
        // report on.
        this.playerHub.startStream(null, null,  null, null, null, this.sourceType, controller);
        setStationDataSet((NowPlayingDataSet) null);
        setPodcastDataSet((NowPlayingDataSet) null);
        this.playerHub.pause(controller);
    }

    private boolean isStreamActive(ZoneId controller) {
        return this.playerHub.isPlaying(controller) || this.playerHub.isPaused(controller);
    }

    NowPlayingDataSet getStationDataSet() {
        return this.stationDataSet;
    }

    /* Player and Listener services */

    protected void notifyPlayer(ZoneId controller) {
        // Registers this instance with the zone through a PlayerManager command; playPendingUrls
        // repeats it before each batch of URLs.
        this.playerHub.dispatchZoneCommand(controller, 391751, new Object[]{this});
    }

    /**
     * Order matters: the player is told about this instance, the NTP client is reopened, and
     * preferences and the data source are set up once. A SocketException from open skips the
     * preferences step on that call, while the data source is still created. The result is whether
     * the current zone's partner is supported.
     */
    protected boolean initialize(Context context, DeviceGroup partner) {
        try {
            notifyPlayer(PlayFiController.getInstance().getCurrentZone());
            defaultPartner = partner;
            if (httpClient != null) {
                httpClient.close();
            }
            httpClient = new org.apache.commons.net.ntp.NTPUDPClient();
            httpClient.setDefaultTimeout(10000);
            httpClient.open();
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (browseManager == null) {
            browseManager = new TuneInDataSource(context);
            browseManager.openDatabase();
        }

        return this.isStreamReady(PlayFiController.getInstance().getCurrentZone());
    }

    private void setStationDataSet(NowPlayingDataSet nowPlayingDataSet) {
        this.stationDataSet = nowPlayingDataSet;
    }

    /**
     * Stations restart the current child. Podcasts first dispatch a command; if it returns false,
     * the value from getDuration plus 30 is compared with getState, so 100 and 200 seek to 130 and
     * return true. Otherwise the podcast case falls through to default and returns false.
     */
    @Override
    public boolean startPlayback(MediaSourceType type, boolean fromUser, ZoneId controller) {
        switch (type) {
            case TUNEIN_STATION:
                return this.onStreamHandled(type, controller, false);
            case TUNEIN_PODCAST:
                Boolean cmdResult = (Boolean) this.playerHub.dispatchCommand(391809, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", controller});
                if (!cmdResult) {
                    int duration = this.playerHub.getState(controller);
                    // Skip 30 seconds ahead if that stays inside the track
                    int progress = this.playerHub.getDuration(controller) + 30;
                    if (progress < duration) {
                        playerHub.seekTo(progress, controller);
                        return true;
                    }
                }
            default:
                return false;
        }
    }

    private void setChild(Child currentChild) {
        this.currentChild = currentChild;
    }

    /**
     * Needs pendingEndPoints from playChild. It takes the head endpoint on each pass until one
     * starts or the list is empty. The stop report for the previous stream uses playCounter only
     * when a child was already recorded, otherwise position 0.
     */
    final FileCheckError startChildPlayback(Child child, ZoneId controller) {
        FileCheckError checkType = FileCheckError.INVALID_URL;

        try {
            int index = this.getChild() != null ? this.playCounter : 0;
            if (this.pendingEndPoints.isEmpty()) {
                return FileCheckError.INVALID_URL;
            }

            do {
                MediaEndPoint endPoint = this.pendingEndPoints.get(0);
                String guide = endPoint.getGuideId();
                this.setGuideId(guide);
                String playUrl = "";
                if (endPoint.getActions() != null && endPoint.getActions().getPlay() != null) {
                    // Reads the same head endpoint as endPoint, already checked to have a play
                    // action.
                    playUrl = this.pendingEndPoints.get(0).getActions().getPlay().getPlayUrl();
                }

                if (!org.apache.commons.lang3.StringUtils.isEmpty(playUrl)) {
                    this.pendingUrls = TuneInPlaylistParser.getStreamUrls(playUrl);
                    TuneInLogger.logMessage("PlayFiTuneInSingleton", "STATION PLAYBACK  =" + this.pendingUrls);
                    // When the playlist parses to no stream URLs, the play URL itself becomes the
                    // only candidate; a null result leaves pendingUrls null and playPendingUrls
                    // returns INVALID_URL.
                    if (this.pendingUrls != null && this.pendingUrls.isEmpty()) {
                        TuneInLogger.logMessage("PlayFiTuneInSingleton", " Playlist is Empty, So lets submit the original URL for playback.");
                        this.pendingUrls.add(playUrl);
                    }

                    NowPlayingDataSet dataSet;
                    // Any type other than Topic or AudioClip is played as a station from the
                    // primary entry; Topic and AudioClip are played as podcasts and also need a
                    // secondary entry.
                    if (!child.getType().equals("Topic") && !child.getType().equals("AudioClip")) {
                        dataSet = this.fetchNowPlaying(child.getGuideId());
                        if (dataSet == null || dataSet.getPrimary() == null) {
                            return FileCheckError.INVALID_URL;
                        }

                        checkType = this.playPendingUrls(dataSet.getPrimary().getTitle(), dataSet.getPrimary().getGuideId(), dataSet.getPrimary().getTitle(), dataSet.getPrimary().getSubtitle(), dataSet.getPrimary().getImage(), MediaSourceType.TUNEIN_STATION, controller);
                        if (checkType == FileCheckError.NO_ERROR) {
                            // Runs before sourceType and the data sets change, so the stop report
                            // describes the stream being replaced, not the new one.
                            this.stopAtPosition(index, controller);
                            this.pendingEndPoints.remove(endPoint);
                            this.sourceType = MediaSourceType.TUNEIN_STATION;
                            this.setPodcastDataSet((NowPlayingDataSet) null);
                            this.setStationDataSet(dataSet);
                            // Stores the child as a recent entry under its guide id, which
                            // buildBrowse and containsGuide later read.
                            this.browseManager.storeLocalData(child.getGuideId(), child);
                            this.setPlayerController(controller);
                            // Reports a successful start in the background with the primary id,
                            // the endpoint guide id and the session token.
                            this.reportInBackground(dataSet.getPrimaryId(), guide, dataSet.getToken(), "", false, "");
                            return FileCheckError.NO_ERROR;
                        }

                        this.pendingEndPoints.remove(endPoint);
                        if (this.pendingEndPoints.isEmpty()) {
                            // A failure is reported once, when the last endpoint fails, carrying
                            // the FileCheckError name as its message.
                            this.reportInBackground(dataSet.getPrimaryId(), guide, dataSet.getToken(), "", true, checkType.name());
                        }
                    } else {
                        dataSet = this.fetchNowPlaying(child.getGuideId());
                        if (dataSet == null || dataSet.getPrimary() == null || dataSet.getSecondary() == null) {
                            return FileCheckError.INVALID_URL;
                        }

                        // Podcast fields are mapped differently from stations: header title as
                        // title, the secondary guide id and title for the track, and the primary
                        // title as subtitle.
                        checkType = this.playPendingUrls(dataSet.getHeaderTitle(), dataSet.getSecondary().getGuideId(), dataSet.getSecondary().getTitle(), dataSet.getPrimary().getTitle(), dataSet.getPrimary().getImage(), MediaSourceType.TUNEIN_PODCAST, controller);
                        if (checkType == FileCheckError.NO_ERROR) {
                            this.stopAtPosition(index, controller);
                            this.pendingEndPoints.remove(endPoint);
                            this.sourceType = MediaSourceType.TUNEIN_PODCAST;
                            this.setPodcastDataSet(dataSet);
                            this.setStationDataSet((NowPlayingDataSet) null);
                            this.browseManager.storeLocalData(child.getGuideId(), child);
                            this.setPlayerController(controller);
                            this.reportInBackground(dataSet.getSecondaryId(), guide, dataSet.getToken(), "", false, "");
                            return FileCheckError.NO_ERROR;
                        }

                        this.pendingEndPoints.remove(endPoint);
                        if (this.pendingEndPoints.isEmpty()) {
                            this.reportInBackground(dataSet.getSecondaryId(), guide, dataSet.getToken(), "", true, checkType.name());
                        }
                    }
                } else {
                    // An endpoint with no play URL is dropped without a report; if it was the last
                    // one the result is INVALID_URL.
                    this.pendingEndPoints.remove(endPoint);
                    if (this.pendingEndPoints.isEmpty()) {
                        return FileCheckError.INVALID_URL;
                    }
                }
            } while (!this.pendingEndPoints.isEmpty());

            return checkType;
        } catch (TuneInException e) {
            // Any directory client failure during the loop yields INVALID_URL, leaving the
            // remaining endpoints in place.
            e.printStackTrace();
            return FileCheckError.INVALID_URL;
        }
    }

    /**
     * Acts only when the station id is not empty. The preference is saved before the client call,
     * so it persists even if that call throws, while the location field changes only on success.
     */
    protected void saveLocation(String locationVal, String countryVal, String regionVal) {
        try {
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(this.getStationId())) {
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("location", locationVal);
                    editor.apply();
                }

                tuneInClient.initialize(this.getStationId(), locationVal, countryVal, regionVal);
                this.location = locationVal;
            }
        } catch (TuneInException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this instance, unlike the other setters.
     */
    synchronized void setListener(TuneInListener listener) {
        this.listener = listener;
    }

    /**
     * Linear scan of the stored recents; an empty list returns false on the first check.
     */
    boolean containsGuide(String guideId) {
        List<Child> recents = this.browseManager.getFavorites();
        Iterator iterator = recents.iterator();

        Child child;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            child = (Child) iterator.next();
        } while (!child.getGuideId().equals(guideId));

        return true;
    }


    /* API methods */

    protected int reportStreamStatus(String primaryId, String secondaryId, String frequency, long playPos, String title, boolean compliant, String errorMsg) throws TuneInException {
        return this.tuneInClient.getStreamStatusReport(primaryId, secondaryId, frequency, playPos, title, compliant, errorMsg);
    }

    protected int reportTrigger(String id, Trigger trigger, int lastPos, String id2, long frequency, String msg) throws TuneInException {
        // Runs under timerLock so listening reports do not overlap with each other or with
        // cancelRefresh.
        synchronized (this.timerLock) {
            return this.tuneInClient.listeningReport(id, trigger, lastPos, id2, frequency, msg);
        }
    }

    protected ProfileDataSet fetchProfile(String lang, String id) throws TuneInException {
        return this.tuneInClient.getProfile(lang, id);
    }

    protected BrowseDataSet fetchBrowse(String key) throws TuneInException {
        return this.tuneInClient.browse(key);
    }

    protected SearchDataSet fetchSearch(String lang, boolean multi) throws TuneInException {
        return this.tuneInClient.search(lang, multi);
    }

    /**
     * Replaces both values; isStreamReady reads only the preferred group.
     */
    public void setPartners(DeviceGroup preferred, List<DeviceGroup> allGroups) {
        this.partners = allGroups;
        this.partner = preferred;
    }

    /**
     * A null device, an address matching none of the patterns, or a setStationId failure returns
     * false. If the device's first address contains any listed word, ignoring case (flag 2 is
     * Pattern.CASE_INSENSITIVE), it sets the fixed partner id and returns true. Pattern.quote
     * makes each word match literally.
     */
    @Override
    public boolean onStreamSelected(DeviceGroup device) {
        if (device != null) {
            try {
                String partnerId;
                matchPartner:
                {
                    partnerId = device.getFirstAddress();
                    Matcher m = Pattern.compile(Pattern.quote("Onkyo"), 2).matcher(partnerId);
                    if (!m.find()) {
                        m = Pattern.compile(Pattern.quote("Onkyo1"), 2).matcher(partnerId);
                        if (!m.find()) {
                            m = Pattern.compile(Pattern.quote("Pioneer"), 2).matcher(partnerId);
                            if (!m.find()) {
                                m = Pattern.compile(Pattern.quote("PioneerElite"), 2).matcher(partnerId);
                                if (!m.find()) {
                                    m = Pattern.compile(Pattern.quote("Integra"), 2).matcher(partnerId);
                                    if (!m.find()) {
                                        break matchPartner;
                                    }
                                }
                            }
                        }
                    }

                    TuneInLogger.logMessage("PlayFiTuneInSingleton", " partnerID= " + partnerId + ", think it's Nordwave device");
                    this.setStationId("$2AoUBOH");
                    return true;
                }

                TuneInLogger.logMessage("PlayFiTuneInSingleton", " partnerID= " + partnerId + ", think it's Corvale device");
                return false;
            } catch (TuneInException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    private void setPodcastDataSet(NowPlayingDataSet podcastDataSet) {
        this.podcastDataSet = podcastDataSet;
    }

    /**
     * A null or BROWSE type browses the key. PROFILE fetches a profile with the key as first
     * argument and, when pivot contents exist, also browses their URL. MORE fetches more results.
     * Any other type returns an empty CommonDataSet.
     */
    CommonDataSet fetchByType(String key, TuneInConstants.TuneInRequestType type) throws TuneInException {
        CommonDataSet dataSet = new CommonDataSet();
        if (type != null && type != TuneInConstants.TuneInRequestType.BROWSE) {
            if (type == TuneInConstants.TuneInRequestType.PROFILE) {
                ProfileDataSet pivots = this.fetchProfile(key, "");
                dataSet.setProfileDataSet(pivots);
                if (pivots != null && pivots.getPivots() != null && pivots.getPivots().getContents() != null) {
                    BrowseDataSet browse = this.fetchBrowse(pivots.getPivots().getContents().getUrl());
                    if (browse != null) {
                        dataSet.setBrowseDataSet(browse);
                    }
                }
            } else if (type == TuneInConstants.TuneInRequestType.MORE) {
                MoreDataSet more = this.fetchMore(key);
                dataSet.setMoreDataSet(more);
            }
        } else {
            BrowseDataSet browse = this.fetchBrowse(key);
            dataSet.setBrowseDataSet(browse);
        }

        return dataSet;
    }

    /**
     * Each report gets its own new thread, so the call returns right away and failures stay on
     * that thread.
     */
    private void reportInBackground(String primaryId, String secondaryId, String token, String frequency, boolean failed, String errorMsg) {
        Thread reportThread = new Thread(new ReportSyncTask(this, primaryId, secondaryId, token, frequency, failed, errorMsg));
        reportThread.start();
    }

    /**
     * Returns INVALID_URL without notifying the player when no URLs are pending. Empty entries are
     * dropped, and each tried URL is removed whatever the outcome, stopping at the first NO_ERROR
     * so later URLs remain queued.
     */
    FileCheckError playPendingUrls(String title, String primaryGuideId, String trackTitle, String subTitle, String imageUrl, MediaSourceType type, ZoneId controller) throws TuneInException {
        String lastUrl = null;
        FileCheckError checkType = FileCheckError.INVALID_URL;
        if (this.pendingUrls != null && !this.pendingUrls.isEmpty()) {
            this.notifyPlayer(controller);

            while (this.pendingUrls != null && !this.pendingUrls.isEmpty()) {
                lastUrl = this.pendingUrls.get(0);
                if (org.apache.commons.lang3.StringUtils.isEmpty(lastUrl)) {
                    this.pendingUrls.remove(lastUrl);
                } else {
                    checkType = this.playerHub.startStream(lastUrl, title, primaryGuideId, null, trackTitle, subTitle, null, imageUrl, type, this.buildPresetExtra(), controller);
                    TuneInLogger.logMessage("PlayFiTuneInSingleton", "  TUNEIN start()  CHECKTYPE = " + checkType);
                    if (this.pendingUrls != null) {
                        this.pendingUrls.remove(lastUrl);
                    }

                    if (checkType == FileCheckError.NO_ERROR) {
                        break;
                    }
                }
            }

            // An unsupported-format result for a URL that the parser also finds dead becomes
            // ERROR_IN_CHECKTYPE, so callers can tell a dead stream from a format problem.
            if (checkType == FileCheckError.UNSUPPORTED_FILE_FORMAT && lastUrl != null && TuneInPlaylistParser.isStreamDead(lastUrl)) {
                checkType = FileCheckError.ERROR_IN_CHECKTYPE;
            }
        }

        return checkType;
    }


    /* Player Hub*/

    @Override
    public PlayerBase prepareTrack(MediaSourceType type, boolean fromUser, ZoneId controller) {
        // Adds 30 to the getDuration value and compares it with getState: for example 100 and 200
        // give 130 < 200 and return playerInstance, while 100 and 120 return sessionInstance.
        int state = playerHub.getState(controller);
        int duration = playerHub.getDuration(controller) + 30;
        return duration < state ? PlayerRegistry.playerInstance : PlayerRegistry.sessionInstance;
    }

    /**
     * With an active stream it sends a STOP report for the current station or podcast id;
     * otherwise release reports and clears. resetSession then runs in both cases.
     */
    @Override
    public void reset() {
        String id = null;
        if (this.isStreamActive(this.getController())) {
            switch (this.playerHub.getSourceKind(this.getController())) {
                case TUNEIN_STATION:
                    if (this.getStationDataSet() != null) {
                        id = this.getStationDataSet().getPrimaryId();
                    }
                    break;
                case TUNEIN_PODCAST:
                    if (this.getPodcastDataSet() != null) {
                        id = this.getPodcastDataSet().getSecondaryId();
                    }
            }

            if (id != null) {
                this.startListeningReport(id, this.playCounter, Trigger.STOP);
            }
        } else {
            this.release();
        }

        this.resetSession();
    }

    /**
     * Disabling clears and pauses the zone's stream; enabling registers this instance for the
     * zone's metadata.
     */
    void setPlaybackActive(boolean enable, ZoneId controller) {
        if (!enable) {
            this.clearStream(controller);
        } else {
            this.playerHub.addMetadataListener((PlaybackStateListener) this, controller);
        }
    }

    /**
     * Always reports FAIL for the current id first. When the data set for the zone's source kind
     * still exists, PlayStationTask retries on a new thread; otherwise PLAYBACK_ERROR is sent and
     * the stream is cleared.
     */
    @Override
    public void onStateChanged(ZoneId controller, MediaSourceType sourceType, MediaErrorCode mediaErrorCode) {
        TuneInLogger.logError("PlayFiTuneInSingleton", " errorOccurred() ");
        String id = null;
        switch (this.playerHub.getSourceType(controller)) {
            case TUNEIN_STATION:
                if (this.getStationDataSet() != null) {
                    id = this.getStationDataSet().getPrimaryId();
                }
                break;
            case TUNEIN_PODCAST:
                if (this.getPodcastDataSet() != null) {
                    id = this.getPodcastDataSet().getSecondaryId();
                }
        }

        if (id != null) {
            this.startListeningReport(id, this.playCounter, Trigger.FAIL);
        }

        if ((this.playerHub.getSourceKind(controller) != MediaSourceType.TUNEIN_PODCAST || this.getPodcastDataSet() == null) && (this.playerHub.getSourceKind(controller) != MediaSourceType.TUNEIN_STATION || this.getStationDataSet() == null)) {
            TuneInCallbackManager.getInstance().dispatchResult(TuneInErrorCode.PLAYBACK_ERROR, controller);
            this.setPlaybackActive(false, controller);
        } else {
            new Thread(new PlayStationTask(this, controller)).start();
        }
    }

    /**
     * Events without a matching data set are ignored. Station pauses report STOP but podcast
     * pauses report PAUSE. A station PLAY_STARTED only starts the refresh timer, while a station
     * RESUMED also reports a new start when a guide id is known.
     */
    @Override
    public void onMetadataChanged(ZoneId controller, MediaSourceType type, PlayerEvent event) {
        switch (type) {
            case TUNEIN_STATION:
                if (this.getStationDataSet() != null) {
                    NowPlayingDataSet reference = this.getStationDataSet();
                    switch (event) {
                        case EXTERNAL_PAUSE:
                        case PAUSED:
                            this.startListeningReport(reference.getPrimaryId(), this.playCounter, Trigger.STOP);
                            break;
                        case PLAY_STARTED:
                            this.startRefreshTimer(reference.getPrimaryId());
                            return;
                        case RESUMED:
                            if (this.getGuideId() != null) {
                                this.reportInBackground(reference.getPrimaryId(), this.getGuideId(), reference.getToken(), "", false, "");
                            }
                            this.startRefreshTimer(reference.getPrimaryId());
                            break;
                        case END_OF_TRACK:
                            this.startListeningReport(reference.getPrimaryId(), this.playCounter, Trigger.END);
                    }
                }
                break;
            case TUNEIN_PODCAST:
                if (this.getPodcastDataSet() != null) {
                    NowPlayingDataSet reference = this.getPodcastDataSet();
                    switch (event) {
                        case EXTERNAL_PAUSE:
                        case PAUSED:
                            this.startListeningReport(reference.getSecondaryId(), this.playCounter, Trigger.PAUSE);
                            break;
                        case PLAY_STARTED:
                            this.startRefreshTimer(reference.getSecondaryId());
                            // Sends the same command as updatePodcastState when a podcast begins,
                            // without changing podcastPending.
                            this.playerHub.dispatchCommand(391807, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", controller});
                            break;
                        case RESUMED:
                            this.startRefreshTimer(reference.getSecondaryId());
                            break;
                        case END_OF_TRACK:
                            this.startListeningReport(reference.getSecondaryId(), this.playCounter, Trigger.END);
                            // Lets the next updatePodcastState treat the podcast as not pending.
                            this.podcastPending = false;
                    }
                }
        }
    }

    /**
     * Classifies by case-sensitive file suffix only, so "a.m3u8" gives HLS, while "a.M3U8" or a
     * URL with a query string after the suffix gives UNKNOWN.
     */
    @Override
    public StreamingFormat resolveTrack(String url, ZoneId controller) {
        StreamingFormat format = StreamingFormat.UNKNOWN;
        if (url != null) {
            if (url.endsWith(".m3u8")) {
                format = StreamingFormat.HLS;
            } else if (url.endsWith(".mpd")) {
                format = StreamingFormat.DASH;
            }
        }

        return format;
    }

    @Override
    public String getStreamUrl(String s, MediaSourceType mediaSourceType) {
        return "";
    }

    /**
     * The counter is reset before the thread starts, so the task receives the old count through
     * plays while new position callbacks count from 0.
     */
    private void startListeningReport(String id, int plays, Trigger trigger) {
        this.playCounter = 0;
        Thread reportingThread = new Thread(new ListeningReportTask(this, id, trigger, plays));
        reportingThread.start();
    }

    /* Playback role */

    @Override
    public void onPositionChanged(ZoneId controller, MediaSourceType source, long position, long duration) {
        // Counts callbacks, not time, and only for the source type of the last successful start.
        if (source == this.sourceType) {
            ++this.playCounter;
        }

    }

    /**
     * Serialized by childLock. Replaying the child that is already playing or paused returns
     * NO_ERROR without restarting it. Otherwise the pending lists are emptied, fresh endpoints are
     * fetched, and the child is recorded only if startChildPlayback succeeds.
     */
    FileCheckError playChild(Child child, ZoneId controller) {
        synchronized (this.childLock) {
            // Same-item check: a podcast compares its secondary id and a station its primary id
            // with the child's guide id.
            if ((this.playerHub.isPlaying(controller) || this.playerHub.isPaused(controller)) && (this.playerHub.getSourceKind(controller) == MediaSourceType.TUNEIN_PODCAST && this.getPodcastDataSet() != null && this.getPodcastDataSet().getSecondaryId().equals(child.getGuideId()) || this.playerHub.getSourceKind(controller) == MediaSourceType.TUNEIN_STATION && this.getStationDataSet() != null && this.getStationDataSet().getPrimaryId().equals(child.getGuideId()))) {
                return FileCheckError.NO_ERROR;
            } else {
                if (this.pendingEndPoints != null && !this.pendingEndPoints.isEmpty()) {
                    this.pendingEndPoints.clear();
                }

                if (this.pendingUrls != null && !this.pendingUrls.isEmpty()) {
                    this.pendingUrls.clear();
                }

                try {
                    this.pendingEndPoints = (ArrayList) this.fetchEndPointList(child.getGuideId());
                } catch (TuneInException e) {
                    e.printStackTrace();
                    return FileCheckError.INVALID_URL;
                }

                FileCheckError error = this.startChildPlayback(child, controller);
                if (error == FileCheckError.NO_ERROR) {
                    this.setChild(child);
                }

                return error;
            }
        }
    }

    /**
     * Uses the stored sourceType, not the zone's; a station reports only while playing, but a
     * podcast reports while playing or paused.
     */
    private void stopAtPosition(int position, ZoneId controller) {
        String id = null;
        if (this.sourceType != null && this.isStreamActive(controller)) {
            switch (this.sourceType) {
                case TUNEIN_STATION:
                    if (this.getStationDataSet() != null && this.playerHub.isPlaying(controller)) {
                        id = this.getStationDataSet().getPrimaryId();
                    }
                    break;
                case TUNEIN_PODCAST:
                    if (this.getPodcastDataSet() != null) {
                        id = this.getPodcastDataSet().getSecondaryId();
                    }
            }

            if (id != null) {
                this.startListeningReport(id, position, Trigger.STOP);
            }
        }

    }

    /**
     * Stations and any other type get eventInstance; only podcasts get playerInstance.
     */
    @Override
    public PlayerBase getTrackInfo(MediaSourceType type, ZoneId controller) {
        PlayerBase player = PlayerRegistry.eventInstance;
        switch (type) {
            case TUNEIN_STATION:
                player = PlayerRegistry.eventInstance;
                break;
            case TUNEIN_PODCAST:
                player = PlayerRegistry.playerInstance;
        }

        return player;
    }

    private static class SingletonHolder {
        private static final TuneInSingleton INSTANCE = new TuneInSingleton();

        private SingletonHolder() {
        }
    }


    /**
     * Only podcasts act, and only when the dispatched command returns false. For example 25 seeks
     * to 15, while 7 gives -3 and seeks to 0; either way it returns true.
     */
    @Override
    public boolean queueTrack(MediaSourceType type, boolean fromUser, ZoneId controller) {
        switch (type) {
            case TUNEIN_PODCAST:
                Boolean cmdResult = (Boolean) this.playerHub.dispatchCommand(391809, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", controller});
                if (!cmdResult) {
                    // Step back 10 seconds, but not before the start
                    int progress = this.playerHub.getDuration(controller) - 10;
                    if (progress > 0) {
                        this.playerHub.seekTo(progress, controller);
                    } else {
                        this.playerHub.seekTo(0, controller);
                    }
                    return true;
                }
        }
        return false;
    }

    /**
     * Replays the recorded child for either directory type; with no recorded child it returns
     * false and isQueue is not read.
     */
    @Override
    public boolean onStreamHandled(MediaSourceType type, ZoneId controller, boolean isQueue) {
        return (type == MediaSourceType.TUNEIN_PODCAST || type == MediaSourceType.TUNEIN_STATION) && this.getChild() != null ? this.playChild(this.getChild(), controller) == FileCheckError.NO_ERROR : false;
    }

    /**
     * Reports STOP for the zone's current source and clears the matching data set, so a later call
     * for the same source finds nothing to report.
     */
    @Override
    public void release() {
        String id = null;
        switch (this.playerHub.getSourceType(this.getController())) {
            case TUNEIN_PODCAST:
                if (this.getPodcastDataSet() != null) {
                    id = this.getPodcastDataSet().getSecondaryId();
                    this.setPodcastDataSet((NowPlayingDataSet) null);
                }
                break;
            case TUNEIN_STATION:
                if (this.getStationDataSet() != null) {
                    id = this.getStationDataSet().getPrimaryId();
                    this.setStationDataSet((NowPlayingDataSet) null);
                }
        }

        if (id != null) {
            this.startListeningReport(id, this.playCounter, Trigger.STOP);
        }

    }


    /**
     * Stores the child keyed by its guide id and returns the data source's result unchanged.
     */
    long addToFavorites(Child child) {
        return browseManager.addToFavorites(child.getGuideId(), child);
    }

    /**
     * Needs a non-empty list when non-null, since the title comes from the first child's type;
     * buildBrowse passes only non-empty buckets. A null list or an unlisted type leaves the title
     * unset.
     */
    private Item buildItem(ArrayList<Child> items) {
        Item item = new Item();
        if (items != null) {
            item.setChilds((Child[]) items.toArray(new Child[items.size()]));
            item.setChildCount(items.size());
            byte title = -1;
            switch (((Child) items.get(0)).getType()) {
                // Both episode types share one title, as in buildBrowse.
                case "AudioClip":
                    title = 1;
                    break;
                case "Program":
                    title = 2;
                    break;
                case "Station":
                    title = 3;
                    break;
                case "Topic":
                    title = 0;
            }

            switch (title) {
                case 0:
                case 1:
                    item.setTitle("Episodes");
                    return item;

                case 2:
                    item.setTitle("Podcasts");
                    return item;

                case 3:
                    item.setTitle("Stations");
            }
        }

        return item;
    }
    
}
