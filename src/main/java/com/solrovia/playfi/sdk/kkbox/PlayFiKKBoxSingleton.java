package com.solrovia.playfi.sdk.kkbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.queue.PlayQueue;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.LoginDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Playback;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.models.StationTrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackPlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.User;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.LegacyPlaybackSink;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlayerRegistry;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.UserLoginBroadcaster;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

/**
 * Singleton holding the KKBOX session state, station favorites and playback control.
 */

class PlayFiKKBoxSingleton extends UserLoginBroadcaster implements PlaybackStateListener, com.solrovia.playfi.queue.PlayerEventListener, LegacyPlaybackSink {

  /**
   * The holder class is loaded on the first getInstance call, which creates exactly one manager.
   */
  private static class SingletonHolder {
    private static final PlayFiKKBoxSingleton INSTANCE = new PlayFiKKBoxSingleton();
  }

  private final KKBoxApiClient api;
  private PlayQueue playQueue;
  private PlayerManager playerService;
  // The handler to keep all method calls related to playing the media source on the main thread
  private final Handler mainHandler;
  private ZoneId pendingCallback;
  ErrorListener eventHandler;

  private User user;
  HashMap<String, List<Station>> categoryStations;
  StationDataSet stationDataSet;


  private int currentStationIndex;
  private boolean entered;
  private Track currentTrack;
  private int failureCount = 0;
  private com.solrovia.playfi.sdk.player.MediaSourceType currentSource;
  private Station currentStation;
  private ArrayList<Track> radioTracks;
  private Context context;

  private Timer timer;
  private Timer retryTimer;

  private HashMap<String, ArrayList<String>> stationInfo;
  private KkboxFavoriteDataSource dataSource;
  SessionListener kkboxListener;


  private final Object lock = new Object();

  private String getUserId() {
    return user != null ? user.getId() : "";
  }

  /**
   * Increments the failure count, used to make sure we try 10x before calling it quits.
   */
  private void incrementFailureCount() {
    failureCount++;
  }

  /**
   * Posts a {@link SessionReleaseTask} to the main thread.
   */
  private void postStateChanged() {
    // Posted so the release task always runs on the main looper, whatever thread calls reset.
    mainHandler.post(new SessionReleaseTask(this));
  }

  /**
   * Posts a {@link PlayerReleaseTask} to the main thread.
   */
  private void postUpdate() {
    // Same as postStateChanged: the player release always runs on the main looper.
    mainHandler.post(new PlayerReleaseTask(this));
  }

  // Set fail count back to 0
  private void resetFailureCount() {
    failureCount = 0;
  }

  static synchronized PlayFiKKBoxSingleton getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private void setCallback(ZoneId zoneId) {
    pendingCallback = zoneId;
  }

  /** Decides whether or not playback on the given zone should still be retried. If not, the
   * playback is updated as stopped.
   *
   * @param zoneId The zone ID to check.
   * @return True if we should retry, False if we should give up.
   */
  private boolean shouldRetry(ZoneId zoneId) {
    // Allows up to 10 consecutive failures, counted since the last success. On giving up,
    // updatePlayback(false) starts a retry task only when KKBOX_TRACK is the current source.
    if (failureCount < 10) {
      return true;
    } else {
      updatePlayback(false, zoneId);
      return false;
    }
  }

  private KkboxFavoriteDataSource getDataSource() {
    if (dataSource == null) {
      KkboxLog.log("================  In createDataSource ===================", "===");
      dataSource = new KkboxFavoriteDataSource(context);
      dataSource.open();
    }
    return dataSource;
  }

  /**
   * Gets the sessions's market configuration.
   *
   * @return the {@link com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials.MarketRegion}
   * setting of the logged-in user, or TW if there is none.
   */
  private PlayfiAppCredentials.MarketRegion getTerritory() {
    // Without a logged-in user, every catalog request uses TW.
    return user != null ? user.getTerritory() : PlayfiAppCredentials.MarketRegion.TW;
  }


  LoginDataSet refreshLogin() throws KKBoxException {
    LoginDataSet loginResult = api.reAuthenticate();
    // The user is refreshed only when the call returns a result; fetchUser can still throw after a
    // successful re-authentication.
    if (loginResult != null) {
      user = fetchUser();
    }
    return loginResult;
  }

  StationTrackDataSet getRadioTracks(String stationId) throws KKBoxException {
    return api.getMoodStationsTracks(stationId, getTerritory());
  }


  PlaylistDataSet getPlaylistPage(int limit, int offset) throws KKBoxException {
    return api.getMyPlaylistCollection(getTerritory(), limit, offset);
  }

  PlaylistDataSet getUserPlaylists(int limit, int offset) throws KKBoxException {
    return api.getMyPrivatePlaylists(limit, offset);
  }

  protected void requestLogin(ZoneId zoneId) {
    PlayerManager.getInstance().dispatchZoneCommand(zoneId, 3917401, new Object[]{getInstance()});
  }

  PlaylistDataSet getPlaylists() throws KKBoxException {
    return api.getNewHitsPlaylist(getTerritory());
  }

  Station getCurrentStation() {
    return currentStation;
  }

  Track getCurrentTrack() {
    return currentTrack;
  }

  /**
   * Index of the currently playing entry in the play queue.
   *
   * @return Index of the tracks playing
   */
  int getQueueIndex() {
    return playQueue.getCurrentMetaDataIndex();
  }

  /**
   * Gets the tracks provider of the current track.
   *
   * @return the tracks provider, or null if there is no current track.
   */
  String getCurrentTracksProvider() {
    return currentTrack == null ? null : currentTrack.getTracksProvider();
  }

  public RepeatMode getRepeatMode() {
    return playQueue.getRepeatMode();
  }

  /**
   * Gets the zone to which commands are directed. If no zone was set by a successful playback,
   * the current SDK zone is used.
   *
   * @return An identifier for the zone on which all commands will be sent.
   */
  ZoneId getActiveCallback() {
    // Falls back to the controller's current zone until a successful playback records a zone
    // through setCallback.
    return pendingCallback == null ? PlayFiController.getInstance().getCurrentZone() : pendingCallback;
  }

  String getUsername() {
    // Uses the name saved by fetchUser when no user is loaded; logout clears it.
    return user != null ? user.getName() :
        SecureSharedPreferences.getInstance(context).getString2("com.solrovia.playfi.sdk.kkbox.username", "");
  }

  boolean isEntered() {
    return entered;
  }

  boolean isLoggedIn() {
    return api.hasSavedRefreshToken();
  }

  void logout() {
    // All session state is cleared under lock, so a concurrent radio startPlayback or playStation
    // sees either the old state or none.
    synchronized (lock) {
      stationInfo = null;
      stationDataSet = null;
      categoryStations = null;


      if (radioTracks != null) {
        radioTracks.clear();
        radioTracks = null;
      }
      currentStation = null;


      currentTrack = null;
      user = null;
      api.logout();
      postUpdate();

      // The local queue is cleared before the stored credentials are removed and the zone is told.
      playQueue.clearPlayQueue(null);
      SecureSharedPreferences prefs = SecureSharedPreferences.getInstance(context);
      prefs.putString("com.solrovia.playfi.sdk.kkbox.username", null);
      prefs.putString("refresh_token", null);
      playerService.dispatchZoneCommand(getActiveCallback(), 9932678, new Object[0]);
    }
  }

  public boolean isShuffling() {
    return playQueue.isShuffle();
  }

  public void cycleRepeatMode() {
    // Cycles OFF -> ALL -> ONE -> OFF. Entering REPEAT_ONE turns shuffle off, and setShuffle(true)
    // turns REPEAT_ONE into REPEAT_ALL. Together they keep shuffle and repeat-one from being on at
    // once.
    switch (getRepeatMode()) {
      case REPEAT_OFF:
        playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
        break;

      case REPEAT_ONE:
        playQueue.setRepeatMode(RepeatMode.REPEAT_OFF);
        break;

      case REPEAT_ALL:
        playQueue.setRepeatMode(RepeatMode.REPEAT_ONE);
        if (isShuffling()) {
          setShuffle(false);
        }
        break;
    }
    // Reads the mode back from the queue so the player always gets the value that was actually
    // stored.
    playerService.setSourceSettings(MediaSourceType.KKBOX_TRACK, getRepeatMode());
  }

  private PlayFiKKBoxSingleton() {

    KkboxLog.log("sdk.kkbox", " PlayFiKKBoxSingleton - Constructor");
    this.api = new KKBoxApiClient();
    this.playQueue = new PlayQueue("KKBox", this);
    this.playerService = PlayerManager.getInstance();
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  void resetPlayback(ZoneId zoneId) {
    currentTrack = null;
    // -1 means no radio position, so the next radio startPlayback starts at index 0.
    currentStationIndex = -1;
    if (playQueue != null) {
      playQueue.clearPlayQueue(null);
    }
    PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932678, new Object[0]);
  }

  @Override
  public PlayerBase prepareTrack(MediaSourceType sourceType, boolean goForward, ZoneId playerClient) {
      PlayerBase playerMethod = PlayerRegistry.playerInstance;
      switch (sourceType) {
        case KKBOX_TRACK: {
          int playQueueSize = playQueue.getDisplayQueue().size();
          // REPEAT_ALL always uses the regular player, because the queue never runs out.
          if (getRepeatMode() == RepeatMode.REPEAT_ALL) {
            playerMethod = PlayerRegistry.playerInstance;
          } else if (playQueue.getPlayingPosition() != playQueueSize - 1) {
            // When not repeating all, the session player is chosen for the last entry, or for the
            // second-to-last when the last is a Track with no available territories. With size 5:
            // position 4 gives session, and position 3 gives session only if entry 4 meets that
            // test.
            playerMethod = (playQueue.getPlayingPosition() + 1 == playQueueSize - 1 &&
                playQueue.getPlayQueue().get(playQueueSize - 1) instanceof Track &&
                ((Track) playQueue.getPlayQueue().get(playQueueSize - 1)).getAvailableTerritories() == null) ?
                PlayerRegistry.sessionInstance : PlayerRegistry.playerInstance;
          } else {
            playerMethod = PlayerRegistry.sessionInstance;
          }
          break;
        }
      }
      return playerMethod;
    }

  @Override
  protected android.content.Context getContext() {
    return context;
  }

  TrackDataSet getRecommendedTracks(int limit, int offset) throws KKBoxException {
    return api.getMyFavoriteTracks(limit, offset);
  }

  TrackDataSet getPlaylistTracks(String playlistId, int limit, int offset) throws KKBoxException {
    return api.getSharedPlaylistTracklist(playlistId, getTerritory(), limit, offset);
  }

  Playback getPlayback(String trackId) throws KKBoxException {
    return api.getPlaybackUrl(trackId);
  }

  String getAppId() {
    return PlayfiAppCredentials.getKkboxPackageName();
  }

  @Override
  public boolean startPlayback(MediaSourceType sourceType, boolean force, ZoneId playerClient) {
    if (sourceType == MediaSourceType.KKBOX_TRACK) {
      if (playQueue.goToNextTrack(force, playerClient) == com.solrovia.playfi.queue.PlaybackError.NO_ERROR) {
        return true;
      }
      setCurrentTrack(null);
    } else if (sourceType == MediaSourceType.KKBOX_RADIO) {
      synchronized (lock) {
        if (getCurrentStation() != null && radioTracks != null && radioTracks.size() > 0) {
          // Wraps to the start after the last radio track. With 5 tracks and index 4 the next is
          // 0. After a reset the index is -1, so the next is also 0.
          final int nextIndex = radioTracks.size() > currentStationIndex + 1 ? currentStationIndex + 1 : 0;
          final Track nextTrack = radioTracks.get(nextIndex);
          if (nextTrack != null && nextTrack.getDuration() > 3) {
            return playRadioTrack(force, nextIndex, nextTrack, playerClient);
          } else {
            incrementFailureCount();
            currentStationIndex = nextIndex;
            // Retries by recursion while still holding lock. Java monitors are reentrant, so the
            // nested synchronized block does not deadlock. The recursion ends once failureCount
            // reaches 10 and shouldRetry returns false.
            return shouldRetry(playerClient) && startPlayback(sourceType, false, playerClient);
          }
        }
      }
      return false;
    }
    return false;
  }

  StationTrackDataSet getStationTracks(String stationId) throws KKBoxException {
    return api.getGenreStationsTracks(stationId, getTerritory());
  }

  AlbumDataSet getAlbums(String categoryId, int limit, int offset) throws KKBoxException {
    return api.getNewReleaseCategoryAlbums(categoryId, getTerritory(), limit, offset);
  }

  TrackPlaylistDataSet getPlaylistTracksById(String playlistId) throws KKBoxException {
    return api.getNewHitsPlaylistTracks(playlistId, getTerritory());
  }

  PlaylistDataSet getAllPlaylists() throws KKBoxException {
    return api.getCharts(getTerritory());
  }

  /**
   * Gets the currently logged in user and stores their name in the {@link SecureSharedPreferences}
   * for later retrieval in {@link #getUsername}.
   *
   * @return The currently logged-in {@link User}.
   * @throws KKBoxException if the request fails.
   */
  User fetchUser() throws KKBoxException {
    User user = api.getMyProfile();
    if (user != null) {
      SecureSharedPreferences.getInstance(context).putString("com.solrovia.playfi.sdk.kkbox.username", user.getName());
    }
    return user;
  }

  TrackDataSet getSearchTracks(String q, int limit, int offset) throws KKBoxException {
    return api.getMyPrivatePlaylistsTracks(q, limit, offset);
  }

  MediaSourceType getCurrentSource() {
    return currentSource;
  }

  @Override
  public void onPlaybackStarted(ZoneId playerClient) {
    playerService.stop(playerClient);
  }

  @Override
  public void onPlaybackStopped(ZoneId playerClient) {
    playerService.pause(playerClient);
  }

  StationDataSet getStations() {
    if (stationInfo == null && getUserId() != null) {
      stationInfo = getDataSource().getAllStationFavorites(getUserId());
    }
    StationDataSet stationDataSet = new StationDataSet();
    if (stationInfo != null && stationInfo.size() > 0) {
      Station[] stations = new Station[stationInfo.size()];

      int i = 0;
      for (String key : stationInfo.keySet()) {
        Station newStation = new Station();
        newStation.setId(key);
        // Index 0 is the station name and index 1 the category, matching what addStation stores.
        // Station order follows the map's key order.
        newStation.setName(stationInfo.get(key).get(0));
        newStation.setCategory(stationInfo.get(key).get(1));
        stations[i] = newStation;
        i++;
      }
      stationDataSet.setStations(stations);
    }
    return stationDataSet;
  }

  private void setCurrentTrack(Track currentTrack) {
    this.currentTrack = currentTrack;
  }

  AlbumDataSet getFeaturedAlbums(int limit, int offset) throws KKBoxException {
    return api.getMyAlbumCollection(getTerritory(), limit, offset);
  }

  @Override
  public void onPlaybackError(ZoneId playerClient) {
    playerService.stop(playerClient);
  }

  private void setCurrentStation(Station currentStation) {
    this.currentStation = currentStation;
  }

  @Override
  public boolean isConnected(ZoneId zoneId) {
    return playerService.isPlaying(zoneId) || playerService.isPaused(zoneId);
  }

  @Override
  public boolean startTrack(MediaSourceType sourceType, ZoneId playerClient, boolean startRadio) {
    if (sourceType == MediaSourceType.KKBOX_TRACK) {
      synchronized (lock) {
        return playQueue.restartPlayQueue(startRadio, playerClient) == com.solrovia.playfi.queue.PlaybackError.NO_ERROR;
      }
    }
    return false;
  }

  boolean isStationSaved(String stationId) {
    // Favorites are loaded once per session and cached; addStation and removeStation keep the
    // cache in step with the database.
    if (stationInfo == null)
      stationInfo = getDataSource().getAllStationFavorites(getUserId());

    if (stationInfo.containsKey(stationId)) {
      return true;
    }
    return false;
  }

  KkboxStationSelection getStationPage(int limit, int offset) throws KKBoxException {
    KkboxStationSelection stationSelection = new KkboxStationSelection();
    // The two calls below get offset and limit in swapped positions (as shipped); with the
    // caching in getRadioStations and getCategoryNames only the first page is ever requested.
    StationDataSet stationDataSet = getRadioStations(offset, limit);
    ArrayList<String> categoryList = getCategoryNames(offset, limit);
    stationSelection.setStationData(stationDataSet);
    stationSelection.setFavoriteIds(categoryList);
    return stationSelection;
  }

  /**
   * Plays the given track as a radio session.
   *
   * @param forcePlay    Passed on to {@link #startPlayback} when the next track is tried.
   * @param nextIndex    The next current station index.
   * @param nextTrack    The {@link Track} to play.
   * @param playerClient The client ID we should play on.
   * @return True if this track successfully started playback, False otherwise.
   */
  private boolean playRadioTrack(boolean forcePlay, int nextIndex, Track nextTrack, ZoneId playerClient) {
    if (loadAndPlayTrack(nextTrack, MediaSourceType.KKBOX_RADIO, playerClient) == com.solrovia.playfi.sdk.player.FileCheckError.NO_ERROR) {
      // If the playback attempt succeeded, update it and save some session details.
      updatePlayback(true, playerClient);
      resetFailureCount();
      setCurrentStation(getCurrentStation());
      currentSource = MediaSourceType.KKBOX_RADIO;
      currentStationIndex = nextIndex;
      setCallback(playerClient);
      return true;
    } else {
      incrementFailureCount();
      currentStationIndex = nextIndex;
      // Tries the next radio entry through startPlayback, bounded by the same ten-failure limit. The
      // lock taken in startPlayback is still held here, so radioTracks cannot change between
      // attempts.
      return shouldRetry(playerClient) && startPlayback(currentSource, forcePlay, playerClient);
    }
  }

  boolean removeStation(String stationId) {
    // The && order matters: isStationSaved loads stationInfo before the database delete, so the
    // cache removal below has a map to work on. The cache changes only when the database delete
    // succeeded.
    if (!StringUtils.isBlank(stationId) && isStationSaved(stationId)
        && getDataSource().deleteStationFavorite(stationId, getUserId())) {
      stationInfo.remove(stationId);
      return true;
    }
    return false;
  }

  Track getTrackDetails(String id) throws KKBoxException {
    return api.getTrackMetadata(id, getTerritory());
  }

  /**
   * Frees all the services this manager is attached to.
   */
  @Override
  public void reset() {
    // Clearing the context lets enter accept a new one. The data source is dropped, so the next
    // getDataSource builds a new one from the new context.
    context = null;
    entered = false;
    postStateChanged();

    // Free any service objects.
    if (retryTimer != null) {
      retryTimer.cancel();
      retryTimer = null;
    }

    if (timer != null) {
      timer.cancel();
      timer = null;
    }

    dataSource = null;
    categoryStations = null;
    stationDataSet = null;
    System.gc();
  }

  StationDataSet getStationsByCategory(String category) {
    StationDataSet stationDataSet = new StationDataSet();
    List<Station> stations = categoryStations.get(category);
    if (stations != null) {
      stationDataSet.setStations(stations.toArray(new Station[stations.size()]));
    }
    return stationDataSet;
  }

  CategoryDataSet getCategories(int limit, int offset) throws KKBoxException {
    return api.getNewReleaseCategories(getTerritory(), limit, offset);
  }

  StationDataSet getRadioStations(int limit, int offset) throws KKBoxException {

    // Cached after the first successful fetch; later calls return the same set whatever limit and
    // offset are passed.
    if (stationDataSet == null || stationDataSet.getStations() == null) {
      stationDataSet = api.getMoodStations(getTerritory(), limit, offset);
    }
    return stationDataSet;
  }

  @Override
  public PlayerBase getTrackInfo(MediaSourceType sourceType, ZoneId zoneId) {
    PlayerBase trackType = null;
    switch (sourceType) {
      case KKBOX_TRACK:
        // Only the first queue position (0) reports eventInstance for tracks; every other source
        // always does.
        trackType = playQueue.getPlayingPosition() == 0 ? PlayerRegistry.eventInstance : PlayerRegistry.playerInstance;
        break;
      default:
        trackType = PlayerRegistry.eventInstance;
    }
    return trackType;
  }

  PlaylistDataSet getPlaylistsByCategory(String categoryId, int limit, int offset) throws KKBoxException {
    return api.getFeaturedPlaylistsByCategory(categoryId, getTerritory(), limit, offset);
  }

  @Override
  public boolean isBusy(ZoneId zoneId) {
    return playerService.getSourceKind(zoneId) == MediaSourceType.KKBOX_TRACK;
  }

  @Override
  public boolean queueTrack(MediaSourceType sourceType, boolean force, ZoneId playerClient) {
    if (sourceType == MediaSourceType.KKBOX_TRACK) {
      com.solrovia.playfi.queue.PlaybackError result = playQueue.goToPreviousTrack(playerClient);
      // When first track in play queue reached, skip to last song.
      if (result == com.solrovia.playfi.queue.PlaybackError.END_OF_PLAY_QUEUE) {
        // Going back from the first entry wraps to the last. In a queue of 5, previous at index 0
        // goes to index 4.
        result = playQueue.goToIndex(playQueue.getPlayQueue().size() - 1, playerClient);
      }
      return result == com.solrovia.playfi.queue.PlaybackError.NO_ERROR;
    } else {
      return false;
    }
  }

  void setShuffle(boolean shuffle) {
    playQueue.setShuffle(shuffle);
    playerService.setSourceEnabled(MediaSourceType.KKBOX_TRACK, shuffle);

    // When shuffle is turned on, switch repeat mode REPEAT_ONE to REPEAT_ALL
    if (shuffle && playQueue.getRepeatMode() == RepeatMode.REPEAT_ONE) {
      playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
    }
  }

  ArrayList<String> getCategoryNames(int limit, int offset) throws KKBoxException {
    if (categoryStations != null && categoryStations.size() > 0) {
      return new ArrayList<>(categoryStations.keySet());
    } else {
      // LinkedHashMap keeps categories in the order they first appear in the response. Once
      // filled, the map is reused and later limit and offset values are ignored.
      categoryStations = new LinkedHashMap<>();

      StationDataSet recommendedStations = api.getGenreStations(getTerritory(), limit, offset);

      if (recommendedStations != null) {
        for (Station station : recommendedStations.getStations()) {

          String category = station.getCategory();
          if (!categoryStations.containsKey(category)) {
            List<Station> stations = new ArrayList<>();
            stations.add(station);
            categoryStations.put(category, stations);
          } else {
            List<Station> stations = categoryStations.get(category);
            stations.add(station);
            categoryStations.put(category, stations);
          }
        }
      }
      return new ArrayList<>(categoryStations.keySet());
    }
  }

  synchronized void setRepeatMode(RepeatMode mode) {
    // Repeat is changed only while this zone's source is a KKBOX track; otherwise the call is
    // ignored.
    if (playerService.getSourceKind(getActiveCallback()) == MediaSourceType.KKBOX_TRACK) {
      playQueue.setRepeatMode(mode);
      playerService.setSourceSettings(MediaSourceType.KKBOX_TRACK, mode);
    }
  }

  /**
   * Reaction to a state change reported by the player.
   *
   * @param zoneId The zone ID that notified us of this event.
   * @param source The source to which this event is related to.
   * @param error  The last error that occurred.
   */
  @Override
  public void onStateChanged(ZoneId zoneId, com.solrovia.playfi.sdk.player.MediaSourceType source, MediaErrorCode error) {
    updatePlayback(false, zoneId);
  }

  /**
   * Updates the current playback state.
   *
   * @param register     True to register this manager as listener, False to start a
   *                     {@link PlaybackRetryTask} when a KKBOX track is the current source.
   * @param playerClient The associated player client ID that everything is associated with.
   */
  private void updatePlayback(boolean register, ZoneId playerClient) {
    if (!register) {
      // Starts the retry on a new thread, so the caller, possibly under lock, is not blocked by
      // it.
      if(currentSource == MediaSourceType.KKBOX_TRACK) {
        (new Thread(new PlaybackRetryTask(this, playerClient))).start();
      }

    } else {
      // Registration with the facade happens on both attempt and success paths, keyed by the zone.
      PlayerManager.getInstance().addMetadataListener(this, playerClient);

    }
  }

  boolean addStation(String stationId, String stationName, String category) {
    if (!StringUtils.isNotBlank(stationId)
        || !StringUtils.isNotBlank(stationName)
        || !StringUtils.isNotBlank(getUserId())
        || isStationSaved(stationId)) {
      return false;
    }

    if (getDataSource().createStationFavorite(stationId, stationName, category, getUserId())) {
      // isStationSaved above has already loaded stationInfo, so it is not null here. The cache
      // stores the name at index 0 and the category at index 1, the layout getStations reads.
      stationInfo.put(stationId, new ArrayList<>(Arrays.asList(stationName, category)));
      return true;
    }
    return false;
  }

  AlbumDataSet getArtistAlbums(String artistId, int limit, int offset) throws KKBoxException {
    return api.getArtistAlbums(artistId, getTerritory(), limit, offset);
  }

  @Override
  public boolean isSupported(ZoneId zoneId) {
    return playerService.isShuffling(zoneId);
  }


  /**
   * Clears the playback state of the manager.
   */
  @Override
  public void release() {
    try {
      currentTrack = null;
      // Same -1 rule as resetPlayback: the next radio track chosen is index 0.
      currentStationIndex = -1;
      currentStation = null;
      radioTracks = null;
    } catch (Exception e) {
      // If this fails, do nothing.
    }
    postUpdate();
    System.gc();
  }


  /**
   * Enters KKBOX, setting context and entered state and initializing the API client.
   *
   * @param appContext The applicationContext for this session.
   * @param data       Value from which the package name and checksum are resolved.
   */
  void enter(Context appContext, String data) {

      requestLogin(PlayFiController.getInstance().getCurrentZone());


    KkboxLog.log("sdk.kkbox", " PlayFiKKBoxSingleton - reporting KKBox entry ");
    PlayFiController.getInstance().logAnalyticsEvent("KKBox", "entry", appContext!=null?appContext.getPackageName():null, PlayFiController.getInstance().getZoneSetting(PlayFiController.getInstance().getCurrentZone()));
    // The context is taken only when none is set, so reset must run before a new context replaces
    // the old one.
    if (context == null) {
      context = appContext;
      entered = true;
    }

    // Opens the favorites store now that the context is known; the store is built from that
    // context.
    getDataSource();

    try {
      api.initialize(PlayfiAppCredentials.resolvePackage(data),
          PlayfiAppCredentials.getPackageChecksum(data), context);
    } catch (KKBoxException e) {
      // A failed initialization only logs, and entry still completes.
      e.printStackTrace();
    }
  }

  String exchangeCode(String code, String redirectUri) throws KKBoxException {
    return api.getAuthorizationUrl(code, redirectUri);
  }

  LoginDataSet loginWithToken(String token) throws KKBoxException {
    // As in refreshLogin, a null result leaves the previous user in place.
    LoginDataSet loginDataSet = api.authorize(token);
    if (loginDataSet != null) {
      user = fetchUser();
    }
    return loginDataSet;
  }

  CategoryDataSet getCategoryPage(int limit, int offset) throws KKBoxException {
    return api.getFeaturedPlaylistCategories(getTerritory(), limit, offset);
  }

  TrackDataSet getAlbumTracks(String albumId, int limit, int offset) throws KKBoxException {
    return api.getAlbumTracks(albumId, getTerritory(), limit, offset);
  }

  SearchDataSet search(String keywords, int[] types, int limit, int offset) throws KKBoxException {
    return api.search(keywords, types, getTerritory(), limit, offset);
  }

  synchronized void setListener(SessionListener listener) {
    kkboxListener = listener;
  }


  /**
   * Maps by position: the FileCheckError at ordinal n becomes the PlaybackError at ordinal n. The
   * two enums must keep matching order, or results change meaning without any error. An ordinal
   * past the end of PlaybackError becomes INVALID_METADATA.
   */
  private com.solrovia.playfi.queue.PlaybackError toQueueResult(com.solrovia.playfi.sdk.player.FileCheckError response) {
    int playerEventIndex = response.ordinal();
    com.solrovia.playfi.queue.PlaybackError[] playerEvents = com.solrovia.playfi.queue.PlaybackError.values();
    return playerEvents.length > playerEventIndex ? playerEvents[playerEventIndex] : com.solrovia.playfi.queue.PlaybackError.INVALID_METADATA;
  }


  /**
   * Reverse of toQueueResult, also by ordinal. Reordering or inserting a constant in either enum
   * changes both mappings, and an out-of-range ordinal falls back to INVALID_METADATA.
   */
  private com.solrovia.playfi.sdk.player.FileCheckError toPlayerResult(com.solrovia.playfi.queue.PlaybackError playerEvent) {
    int errorIndex = playerEvent.ordinal();
    com.solrovia.playfi.sdk.player.FileCheckError[] errors = com.solrovia.playfi.sdk.player.FileCheckError.values();
    return errors.length > errorIndex ? errors[errorIndex]
        : com.solrovia.playfi.sdk.player.FileCheckError.INVALID_METADATA;
  }

  com.solrovia.playfi.sdk.player.FileCheckError playTracks(List<Track> tracks, boolean resetZone, ZoneId zoneId) {
    // The zone is cleared only if it is currently active; otherwise the tracks are appended to the
    // existing queue.
    if (resetZone && isConnected(zoneId)) {
      onPlaybackStarted(zoneId);
      playQueue.clearPlayQueue(zoneId);
    }

    List<SongMetadata> trackInfo = new ArrayList<>();
    trackInfo.addAll(tracks);

    return toPlayerResult(playQueue.addTracksToQueue(trackInfo, zoneId));
  }

  com.solrovia.playfi.sdk.player.FileCheckError playStation(Station station, ZoneId zoneId) throws KKBoxException {
    synchronized (lock) {
      if (station == null) {
        return FileCheckError.INVALID_URL;
      }

      // Returns early when the same station is already the radio source on this zone and the zone
      // reports repeating or seekable, which is the same test as isConnected. This avoids
      // restarting the stream.
      if (station != null && getCurrentStation() != null && station.getId().equals(getCurrentStation().getId()) &&
          (playerService.isPlaying(zoneId) || playerService.isPaused(zoneId)) && playerService.getSourceKind(zoneId) == MediaSourceType.KKBOX_RADIO) {
        return FileCheckError.NO_ERROR;
      } else {
        // Update playback for current station
        updatePlayback(true, zoneId);

        // The category, tested by StringUtils.isBlank, selects between the mood-station and genre-station track
        // endpoints.
        StationTrackDataSet tds = StringUtils.isBlank(station.getCategory()) ? getRadioTracks(station.getId()) :
            getStationTracks(station.getId());
        if (tds != null) {
          if (tds.getTrackDataSet() != null && tds.getTrackDataSet().getTracks() != null &&
              tds.getTrackDataSet().getTracks().length > 0) {

            if (radioTracks == null) {
              radioTracks = new ArrayList<>();
            } else {
              radioTracks.clear();
            }

            // radioTracks is refilled in place under lock, so startPlayback never sees a half-built
            // list.
            radioTracks.addAll(Arrays.asList(tds.getTrackDataSet().getTracks()));

            // Every radio track carries the station as its container; loadAndPlayTrack passes
            // these to playSource.
            for (Track nextTrack : radioTracks) {
              nextTrack.setContainerName(station.getName());
              nextTrack.setContainerId(station.getId());
            }

            final Track track = radioTracks.get(0);

            if (track == null) {
              KkboxLog.log("sdk.kkbox", " PlayFiKKBoxSingleton - KKBOX Nowplaying : getTracksDetails returned NULL ");
              return com.solrovia.playfi.sdk.player.FileCheckError.INVALID_URL;
            } else {
              // If our track is too short, do not play it.

              if (track.getDuration() > 3) {

                FileCheckError error = loadAndPlayTrack(track, MediaSourceType.KKBOX_RADIO, zoneId);
                if (error == FileCheckError.NO_ERROR) {
                  // If the playback attempt succeeded, update it and save some session details.
                  updatePlayback(true, zoneId);
                  resetFailureCount();
                  setCurrentStation(station);
                  currentSource = MediaSourceType.KKBOX_RADIO;
                  // Index 0 matches the track just played, so the next startPlayback moves on to
                  // index 1.
                  currentStationIndex = 0;
                  setCallback(zoneId);
                }

                return error;
              } else {
                return com.solrovia.playfi.sdk.player.FileCheckError.FILE_SIZE_TOO_SMALL;
              }
            }
          } else {
            return FileCheckError.INVALID_URL;
          }
        } else {
          return FileCheckError.INVALID_URL;
        }
      }
    }
  }

  FileCheckError insertTracks(List<Track> tracks, int startIndex, boolean force, com.solrovia.playfi.sdk.controller.ZoneId zoneId, boolean shuffle) {
    List<SongMetadata> songMetadata = new ArrayList<>();
    songMetadata.addAll(tracks);
    FileCheckError playerEvent = toPlayerResult(playQueue.startTracks(songMetadata, startIndex, force, zoneId));
    if (playerEvent == FileCheckError.NO_ERROR) {
      // Notify the pending listener once, then drop it.
      if (kkboxListener != null) {
        kkboxListener.onSessionChanged();
        kkboxListener = null;
      }

      // Shuffle is applied only after the tracks were accepted, so a failed start does not change
      // the mode.
      if (shuffle) {
        setShuffle(true);
      }
    }
    return playerEvent;
  }

  /**
   * Loads up the particulars of the song and plays it on the appropriate client.
   *
   * @param track        The {@link Track} to play.
   * @param sourceType   The {@link MediaSourceType} for and requesting the track.
   * @param playerClient The client to which commands related to the {@link MediaSourceType} should be directed.
   * @return The result code of the operation.
   */
  private FileCheckError loadAndPlayTrack(Track track, MediaSourceType sourceType, ZoneId playerClient) {

    // Tracks of 3 seconds or less are never sent to the player; the same threshold is checked in
    // startPlayback and playStation.
    if (track.getDuration() > 3) {
      String url;
      String name;
      String artist;
      String album;
      String artUrl;
      String containerName;
      String containerId;
      String userId;

      Track tmpTrack = null;
      try {
        final Playback playback = getPlayback(track.getId());
        // The playback URL is fetched first. If the album or artist id is missing, full details
        // are loaded. The container, art, provider and playlist type are copied over because the
        // detail fetch does not carry the context the track was queued with.
        if (track.getAlbum().getId() == null || track.getAlbum().getArtist().getId() == null) {
          tmpTrack = getTrackDetails(track.getId());
          tmpTrack.setContainerId(track.getContainerId());
          tmpTrack.setContainerName(track.getContainerName());
          tmpTrack.setContainerArtUrl(track.getContainerArtUrl());
          tmpTrack.setTracksProvider(track.getTracksProvider());
          tmpTrack.setPlaylistTrackType(track.getPlaylistTrackType());
          track = tmpTrack;
        }


        if (playback == null) {
          return FileCheckError.INVALID_URL;
        } else {
          url = playback.getUrl();
          name = track.getName();
          artist = track.getAlbum().getArtist().getName();
          album = track.getAlbumName();
          artUrl = ImageUtility.getImageUrl(track.getAlbum().getImages(), ImageSize.MEDIUM);
          containerName = track.getContainerName();
          containerId = track.getContainerId();
          userId = getUserId();
          FileCheckError error = playerService.startStream(url, containerName, containerId, userId, name, artist, album, artUrl,
              sourceType, playerClient);
          // currentTrack changes only when the player accepted the source, so a failed attempt
          // leaves the previous track reported.
          if (error == FileCheckError.NO_ERROR) {

            setCurrentTrack(track);
          }
          return error;
        }
      } catch (KKBoxException e) {
        e.printStackTrace();
        return FileCheckError.INVALID_URL;
      }
    } else {
      return FileCheckError.FILE_SIZE_TOO_SMALL;
    }
  }

  @Override
  public com.solrovia.playfi.queue.PlaybackError checkFileFormat(com.solrovia.playfi.sdk.controller.SongMetadata metadata, ZoneId zoneId) {
    if (metadata instanceof Track) {
      final Track track = (Track) metadata;
      // Only tracks with available territories are played; any other metadata is rejected as
      // INVALID_METADATA without a network call.
      if (track.getAvailableTerritories() != null) {
        com.solrovia.playfi.sdk.player.FileCheckError error = loadAndPlayTrack(track, MediaSourceType.KKBOX_TRACK, zoneId);
        if (error == com.solrovia.playfi.sdk.player.FileCheckError.NO_ERROR) {
          // If the track successfully began playing, update previous state information.
          updatePlayback(true, zoneId);
          setCallback(zoneId);
          // Clearing the station marks the session as track playback, not radio.
          setCurrentStation(null);
          currentSource = MediaSourceType.KKBOX_TRACK;
        }

        return toQueueResult(error);
      } else {
        return com.solrovia.playfi.queue.PlaybackError.INVALID_METADATA;
      }
    } else {
      return com.solrovia.playfi.queue.PlaybackError.INVALID_METADATA;
    }
  }


  @Override
  public String getStreamUrl(String url, MediaSourceType sourceType) {
    return null;
  }

  @Override
  public int getDeviceCapacity(ZoneId zoneId) {
    return playerService.getDuration(zoneId);
  }
}
