/*
 * Holds the QQ Music playback session: the current track list, position, shuffle order, repeat
 * mode and the set of station song ids. It turns next, previous and end-of-media events into
 * stream starts on a PlayFi zone through PlayerManager. Server calls go through a QqMusicClient
 * built in init, so init must run before any method that touches m_api. playTrackAt starts a list
 * at a position. playNext and playPrevious then move through it, loading missing song details
 * first, and keep retrying until ten consecutive failures, after which they hand off to a
 * FallbackPlayTask thread. playNext, playPrevious and clearSession serialize on m_lock.
 */
package com.solrovia.playfi.qqmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

class QqMusicSingleton implements PlaybackStateListener {

    private static String TAG = "sdk.qqmusic";
    private static String LOG_PREFIX = "PlayFiQQMusicSingleton - ";
    protected QqMusicClient m_api;
    /**
     * Monitor for playNext, playPrevious and clearSession, so track moves and logout do not
     * interleave.
     */
    private final Object m_lock = new Object();
    private QqMusicConfig m_config = new QqMusicConfig();
    /**
     * Song ids from playlist 201, refilled by setTrackIdsFrom; addTrackId and removeTrackId keep
     * it in step with the server, and containsTrackId reads it.
     */
    private ArrayList<String> m_stationTrackIds = new ArrayList<>();
    /**
     * Song last handed to playTrack or started by playTrackAt; hasCurrentTrack and the same-song
     * check in playTrackAt read it.
     */
    SongInfo m_currentTrack;
    QqMusicCallback m_callback;
    /**
     * Index into m_tracks of the track being played; handleMediaEnd may set it to -1 just before
     * playNext steps it to 0.
     */
    private int m_currentIndex;
    private ResultBase m_tasks = new ResultBase();
    /**
     * Runs posted CompletionNotifier tasks on the main thread's looper.
     */
    private final Handler m_handler = new Handler (Looper.getMainLooper());
    /**
     * Current track list; setTracks replaces it and appendTracks grows it, while loadTrackDetails
     * and playTrackAt fill entries in place.
     */
    private SongInfo[] m_tracks;
    private boolean m_isPlaying = false;
    private Context m_context;
    private boolean m_isShuffled;
    /**
     * Track indexes in shuffle play order, slot 0 holding the index that was current when the
     * order was built; m_shuffledIter is the slot reached so far.
     */
    private ArrayList<Integer> m_shuffledPositions;
    private int m_shuffledIter;
    private RepeatMode m_repeatMode;
    private LibraryUpdateListener m_updateTask;
    /**
     * Consecutive playback failures; reset whenever a stream starts without error and compared
     * against 10 in shouldRetry.
     */
    private int m_numErrors;
    private HashMap<String, String> m_params;

    /**
     * The instance is created when SingletonHolder is first initialized, on the first getInstance
     * call, and JVM class initialization runs that only once.
     */
    private  static  class SingletonHolder{
        private final static QqMusicSingleton m_QqMusicSingletonObj = new QqMusicSingleton();
    }
    static synchronized QqMusicSingleton getInstance(){
        return SingletonHolder.m_QqMusicSingletonObj;
    }

    private SongInfo getTrack(int i) {
        // Indexes at or past the end, or an unset list, give null; callers must pass a
        // non-negative index.
        if (m_tracks != null && i < m_tracks.length) {
            return m_tracks[i];
        }
        return null;
    }

    private void rebuildShuffleOrder() {
        // shuffled positions is a list of randomly ordered integers
        // from 0 to m_tracks.length indicating the proper order for shuffle play,
        // starting with the current index
        m_shuffledIter = 0;
        if (m_shuffledPositions == null) {
            m_shuffledPositions = new ArrayList<>();
        } else {
            m_shuffledPositions.clear();
        }
        int n = m_tracks.length;
        int exclude = getCurrentIndex();

        for (int i = 0; i < n; i++) {
            m_shuffledPositions.add(i);
        }
        // remove(int) drops by position, which here equals the value because the list still holds
        // 0..n-1 in order; getCurrentIndex must lie in that range or IndexOutOfBoundsException is
        // thrown.
        m_shuffledPositions.remove(exclude);
        Random random = new Random(System.nanoTime());

        // Each slot from the end is swapped with a random slot in [0, i]. The loop only runs
        // when size >= 2, so the nextInt bound is always at least 2.
        for (int i = m_shuffledPositions.size() - 1; i > 0; i--) {
            int id = random.nextInt(i + 1);

            int value = m_shuffledPositions.get(i);
            m_shuffledPositions.set(i, m_shuffledPositions.get(id));
            m_shuffledPositions.set(id, value);
        }
        // Example: 4 tracks with current index 2 leave [0, 1, 3] to shuffle, say into [3, 0, 1],
        // and the result is [2, 3, 0, 1], so the track playing now sits in slot 0 and the next
        // shuffled step plays slot 1.
        m_shuffledPositions.add(0, exclude);

    }

    private int getShufflePosition() {
        // keeps track of how far we've gotten in our shuffle number to stay sane
        return m_shuffledIter;
    }

    private int nextShuffled() {
        // advances through the shuffle order and stays on the last entry once the end is reached
        int index = ++m_shuffledIter;
        if (m_shuffledPositions == null) {
            rebuildShuffleOrder();
        }
        if (index >= m_shuffledPositions.size()) {
            index = m_shuffledPositions.size() - 1;
        }
        return m_shuffledPositions.get(index);
    }

    private int previousShuffled() {
        // steps back through the shuffle order, wrapping to the end from the start
        if (getShufflePosition() == 0) {
            // With 4 tracks and the iterator at slot 0, it is set to 4 and then decremented to 3,
            // the last slot; an order must already exist, as nothing here builds one.
            m_shuffledIter = m_tracks.length;
        }
        m_shuffledIter--;
        return m_shuffledPositions.get(m_shuffledIter);
    }

    private void incrementFailCount() {
        // handle number of failures so we don't skip too many times
        m_numErrors++;
    }

    private boolean hasCurrentTrack() {
        if (m_currentTrack == null) {
            return false;
        }
        // True only for a track marked isMyHot or with a non-null getDirId; playNext and
        // playPrevious refuse to move while such a track is set and the client is logged out, and
        // clearSession sends its zone command only in this case.
        return (m_currentTrack.isMyHot()||m_currentTrack.getDirId()!=null);
    }

    private void notifyChanged() {
        // CompletionNotifier runs later on the main thread, not inside the caller.
        m_handler.post(new CompletionNotifier(this));
    }


    private void resetFailCount() {
        // called when we play a successful url
        m_numErrors = 0;
    }
    protected  void sendEvent(ZoneId id){
        PlayerManager.getInstance().dispatchZoneCommand(id, 3917399, new Object[]{PlayerDelegate.getInstance()});
    }

    protected SongInfo fetchTrack(String mediaId) throws QqMusicException {
        return m_api.getSongInfo(mediaId);
    }

    SongInfo getCurrentTrack() {
        return m_currentTrack;
    }


    int getCurrentIndex() {
        return m_currentIndex;
    }


    RepeatMode getRepeatMode() {
        // An unset mode reads as REPEAT_OFF, so cycleRepeatMode starts from there.
        if (m_repeatMode == null) {
            return RepeatMode.REPEAT_OFF;
        } else {
            return m_repeatMode;
        }
    }

    protected StationInfoResultSet fetchPlaylist() throws QqMusicException {

        return m_api.getStationList();

    }


    SongInfo[] getTracks() {
        return m_tracks;
    }

    void loadUserInfo(){
        m_api.fetchUserInfo(new ResultForwarder(this));
    }

    public String getUserId() {
        return m_api.getNickname();
    }
    public boolean isLoggedIn(){
        return m_api.isLoggedIn();
    }

    void clearSession() {
        synchronized (m_lock) {
            // Logout comes first. The zone gets command 391800 and a change notification only when
            // hasCurrentTrack holds. The station id set is emptied either way, so searchTrackPage
            // and fetchTrackPage may reload it on their next call. m_currentTrack itself is left
            // as it is.
            m_api.logout();
            if (hasCurrentTrack()) {
                notifyChanged();
                PlayerManager.getInstance().dispatchZoneCommand(PlayFiController.getInstance().getCurrentZone(), 391800, new Object[0]);
            }
            if (m_stationTrackIds != null) {
                m_stationTrackIds.clear();
            }
        }
    }

    boolean isShuffled() {
        return m_isShuffled;
    }


    synchronized void cycleRepeatMode() {
            // Update and sync with the player the new RepeatMode
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ONE:
                setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
            case REPEAT_ALL:
                setRepeatMode(RepeatMode.REPEAT_ONE);
                if (isShuffled()) {
                    //Leaving "Shuffle on while repeating one song" state
                    setShuffled(false);
                }
                break;
        }

    }

    String getCurrentPlaylistId() {
        return m_config.getForgotPasswordUrl();
    }


    protected boolean containsTrackId(String trackId) {
        // A null id is never in the set.
        return trackId != null && m_stationTrackIds.contains(trackId);
    }


    private boolean isSameTrackList(SongInfo[] tracks) {
        // Two lists match only when both are set, have equal length and hold the same song ids at
        // each position, compared ignoring case; playTrackAt uses this to avoid restarting a
        // stream already playing from this list.
        if ((getTracks() != null) && (tracks != null)
                && (getTracks().length == tracks.length)) {
            for (int i = 0;i<getTracks().length;i++) {
                if (!(getTracks()[i].getSongId().equalsIgnoreCase(tracks[i].getSongId())))
                        return false;;
            }
            return true;
        }
        return false;

    }

    void init(Context context) {
        LibraryLog.logInfo("QQMusic SDK", "initialize() reporting QQMusic entry ");
        PlayFiController.getInstance().setTriple("QQMusic", "entry", context != null ? context.getPackageName() : null, PlayFiController.getInstance().getZoneSetting(PlayFiController.getInstance().getCurrentZone()));
        // The client is built only while no context is stored, so later calls keep the first
        // client; a null context leaves m_context unset, so the next call builds a new one, and
        // release clears it for the same effect.
        if (m_context == null) {
            m_context = context;
            m_api = new QqMusicClient(m_config, context);
        }
        // The zone event and the setTriple report go out on every call, not only the first.
        sendEvent(PlayFiController.getInstance().getCurrentZone());
        if(m_params == null){
            m_params = new HashMap<>();
        }
    }

    void setListener(QqMusicListener l) {
        m_api.setListener(l);
    }


    /**
     * The local id set changes only after the server call returns true. Ids not in the set are
     * never sent. A QqMusicException leaves the set unchanged.
     */
    protected boolean removeTrackId(String trackId) throws QqMusicException{

        if (containsTrackId(trackId)) {
            if(m_api.deleteStationSong(trackId)){
                m_stationTrackIds.remove(trackId);
                return true;
            }
        }
        return false;
    }

    private boolean shouldRetry(ZoneId zoneId){
        // After failures 1 to 9 this returns true and the caller tries another track; the tenth
        // starts a FallbackPlayTask thread through retryPlayback(false) and stops the recursion.
        if (m_numErrors < 10) {
            return true;
        } else {
            // max 10 fails
            retryPlayback(false,zoneId);
            return false;
        }
    }

    void setTracks(SongInfo[] tracks) {
        // Replacing the list keeps m_currentIndex as it was; with shuffle on, the order is rebuilt
        // around that index, which must be valid for the new list.
        m_tracks = tracks;
        if (m_tracks != null) {
            if (isShuffled()) {
                rebuildShuffleOrder();
            }
        }
    }

    String getUserName() {
        return m_config.getRegisterUrl();
    }


    void setCurrentIndex(int idx) {
        m_currentIndex = idx;
    }


    protected ArtistSongsResult fetchPlaylistInfo(String trackId) throws QqMusicException {

        return m_api.searchSmartBox(trackId);

    }

    FileCheckError playUrl(String mediaUrl, String title, String artist, String album, String albumArtUrl, MediaSourceType mediaSourceType, ZoneId zoneId) {
        // A null URL is refused without asking the player; unlike tryPlayUrl, this neither catches
        // exceptions from startStream nor changes the active flag.
        if(mediaUrl == null){
            return FileCheckError.INVALID_URL;
        }
        FileCheckError status = PlayerManager.getInstance().startStream(mediaUrl, title, artist, album, albumArtUrl,mediaSourceType,zoneId);
        if (status != FileCheckError.NO_ERROR) {
            return status;
        }
        resetFailCount();
        return FileCheckError.NO_ERROR;
    }


    void addListener(QqMusicListener l) {
        m_api.setCallback(l);
    }


    void login(Activity activity, int from) {
        m_api.login(activity,from);
    }


    protected  void setTrackIdsFrom(ArtistSongsResult songsResult){
        // The set is replaced, not merged: it is emptied first, and a null result or song list
        // leaves it empty; null songs are skipped and duplicate ids are kept.
        if(m_stationTrackIds == null){
            m_stationTrackIds = new ArrayList<>();
        }else {
            m_stationTrackIds.clear();
        }
        if(songsResult!=null && songsResult.getSongs()!=null) {
            for (SongInfo s : songsResult.getSongs()) {
                if (s != null) {
                    m_stationTrackIds.add(s.getSongId());
                }
            }
        }
    }


    void setActive(boolean active) {
        m_isPlaying = active;
    }


    private boolean retryPlayback(boolean async,ZoneId id) {
        // false starts a FallbackPlayTask on a new thread; true registers this object as metadata
        // listener for the zone. Either way the result is true.
        if (!async) {
            FallbackPlayTask task = new FallbackPlayTask(this, id);
            Thread h = new Thread(task);
            h.start();
        } else {
            PlayerManager.getInstance().addMetadataListener(this,id);
        }

        return true;
    }

    void release() {
        // Clearing m_context lets the next init build a fresh client; a pending update task is
        // notified through onRefresh before being dropped, and exceptions here are ignored.
        try {
            m_context = null;
            m_currentTrack = null;
            if (m_updateTask != null) {
                m_updateTask.onRefresh();
                m_updateTask = null;
            }
        } catch (Exception ignore) {}
        System.gc();
    }


    ArtistsInfoResultSet fetchArtists(int area, int sex, int genre, int index, int number, int order, String category) throws QqMusicException {
        return m_api.getSingerList(area, sex, genre, index, number, order, category);
    }


    ArtistSongsResult searchTrackPage(String searchString, int page, int pageSize) throws QqMusicException {

        // When the station id set is empty and the client has an openid, playlist 201 is fetched
        // first so that containsTrackId can recognize station songs in the results; a
        // QqMusicException from that fetch propagates and the search is not made.
        if (m_stationTrackIds!=null && m_stationTrackIds.isEmpty() && m_api.getOpenId()!=null) {
            ArtistSongsResult stationAndRecommended = fetchPlaylistById(201);
            if (stationAndRecommended != null) {
                setTrackIdsFrom(stationAndRecommended);
            }
        }

        return m_api.getArtistSongs(searchString,page,pageSize);

    }

    ArtistSongsResult fetchTrackPage(int singerId, int page, int pageSize) throws QqMusicException {

        // Same lazy station id load as searchTrackPage before the page is requested.
        if (m_stationTrackIds!=null && m_stationTrackIds.isEmpty() && m_api.getOpenId()!=null) {
            ArtistSongsResult stationAndRecommended = fetchPlaylistById(201);
            if (stationAndRecommended != null) {
                setTrackIdsFrom(stationAndRecommended);
            }
        }
        return m_api.getRecommendSongs(singerId,page,pageSize);

    }

    ArtistSongsResult fetchTracksBy(String record_id, int page, int page_size, int index) throws QqMusicException {

        return m_api.searchSongs(record_id,page,page_size,index);

    }


    protected ArtistSongsResult fetchPlaylistById(int playlistId) throws QqMusicException {

        ArtistSongsResult songsResult = m_api.getStationSongs(playlistId);
        // Only playlist 201 refreshes the station id set; results for other ids are returned
        // without touching it.
        if(playlistId==201){
            setTrackIdsFrom(songsResult);
        }
        return songsResult;

    }


    protected boolean addTrackId(String trackId) throws QqMusicException{
        // Mirrors removeTrackId: an id already in the set is not sent, and the set grows only
        // after the server call returns true.
        if (!containsTrackId(trackId)) {
            if(m_api.addSongToStation(trackId)){
                m_stationTrackIds.add(trackId);
                return true;
            }
        }
        return false;
    }

    protected void appendTracks(SongInfo[] tracks) {
        // A null array changes nothing. Example: 3 held tracks plus 2 new give a 5-element array
        // in that order; with shuffle on, the order is rebuilt, which restarts shuffle progress
        // from slot 0.
        if (tracks != null) {
            List<SongInfo> l = new ArrayList<>();
            if (m_tracks != null) {
                l.addAll(Arrays.asList(m_tracks));
            }
            l.addAll(Arrays.asList(tracks));
            m_tracks = l.toArray(new SongInfo[l.size()]);
            if (isShuffled()) {
                rebuildShuffleOrder();
            }
        }
    }

    void playTrack(SongInfo track, ZoneId zoneId) {
        // On a zone already playing QQ Music, a null track sends command 391800. The track is
        // stored either way, and this object then listens for the zone's metadata even when the
        // track is null.
        if (PlayerManager.getInstance().getSourceKind(zoneId)==MediaSourceType.QQMUSIC_MEDIA) {
            if (track == null) {
                PlayerManager.getInstance().dispatchZoneCommand(zoneId, 391800, new Object[0]);
            }
        }
        m_currentTrack = track;
        retryPlayback(true,zoneId);
    }

    boolean tryPlayUrl(String url, String title, String artist, String album, String albumArt, MediaSourceType mediaSourceType, ZoneId zoneId) {
        try {
            // Any exception from startStream counts as failure; success resets the fail count and
            // marks the session active, failure marks it inactive.
            if (PlayerManager.getInstance().startStream(url, title, artist, album, albumArt,mediaSourceType,zoneId) == FileCheckError.NO_ERROR) {
                resetFailCount();
                setActive(true);
                return true;
            } else {
                setActive(false);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            setActive(false);
        }
        return false;
    }

    protected void loadTrackDetails(int index,ZoneId zoneId) throws QqMusicException {
        if(getTrack(index)!=null){
            // Details are fetched only when the album art or album name is missing or the track is
            // not playable; fetched values then overwrite each field, while isMyHot is only ever
            // switched on here.
            if((getTrack(index).getAlbumPic()==null) || (getTrack(index).getAlbumName()==null) || (!(getTrack(index).isPlayable()))){
                SongInfo songInfo = new SongInfo();
                try {
                    songInfo = m_api.getSongInfo(getTrack(index).getSongId());
                } catch (QqMusicException appSession) {
                    appSession.printStackTrace();
                    // A connection timeout also sends command 391800 to the zone and stops the
                    // player service before the exception is rethrown, and the catch in playNext
                    // or playPrevious then ends the move with false.
                    if(appSession.getErrorCode()== QqMusicErrorCode.CONNECTION_TIMEOUT) {
                        PlayerManager.getInstance().dispatchZoneCommand(zoneId, 391800, new Object[0]);
                        PlayFiController.getInstance().stopPlayerService();
                    }
                    throw appSession;
                }
                getTrack(index).setAlbumPic(songInfo.getAlbumPic());
                getTrack(index).setAlbumName(songInfo.getAlbumName());
                getTrack(index).setPlayTime(songInfo.getPlayTime());
                getTrack(index).setSongUrl(songInfo.getSongUrl());
                getTrack(index).setAlbumId(songInfo.getAlbumId());
                getTrack(index).setPlayable(songInfo.isPlayable());
                getTrack(index).setSingerId(songInfo.getSingerId());
                if(songInfo.isMyHot()){
                    getTrack(index).setMyHot(songInfo.isMyHot());
                }
            }
        }
    }

    boolean playNext(ZoneId zoneId) {
        synchronized (m_lock) {
            // While a track passing hasCurrentTrack is set and the client is logged out, the move
            // is refused.
            if(hasCurrentTrack() && !isLoggedIn()){
                return false;
            }
            try {
                setActive(false);
                if (m_isShuffled) {
                    // Once the next slot would run past the list, the order is rebuilt around the
                    // current index. Example: 3 tracks with the iterator at 2 give 2 + 1 >= 3, so
                    // the rebuild resets it to 0 and nextShuffled returns slot 1.
                    if ((getShufflePosition() + 1) >= m_tracks.length) {
                        rebuildShuffleOrder();
                    }
                    int index = nextShuffled();
                    // Details load before the URL is tried, because tryPlayUrl reads the song URL
                    // and album fields that loadTrackDetails fills in.
                    loadTrackDetails(index,zoneId);
                    setCurrentIndex( index);
                    if (getTrack(index) != null && tryPlayUrl(getTrack(index).getSongUrl(), getTrack(index).getSongName(), getTrack(index).getSingerName(), getTrack(index).getAlbumName(), getTrack(index).getAlbumPic(),MediaSourceType.QQMUSIC_MEDIA,zoneId)) {
                        playTrack(getTrack(index),zoneId);
                        return true;
                    }
                    // A failed start counts toward the ten-failure limit and recurses to another
                    // track; true is returned even when no playback started.
                    incrementFailCount();
                    if (shouldRetry(zoneId)) {
                        playNext(zoneId);
                    }
                    return true;
                } else {
                    // With REPEAT_ALL the last track wraps to index 0. Example: 5 tracks at index
                    // 4 give 4 + 1 >= 5. Here playTrack runs before the details load and the URL
                    // try, and true is returned whenever track 0 exists.
                    if (((getCurrentIndex() + 1) >= getTracks().length) && getRepeatMode() == RepeatMode.REPEAT_ALL) {
                            playTrack(getTrack(0),zoneId);
                            setCurrentIndex( 0);
                            loadTrackDetails(0,zoneId);
                        if (getTrack(0) != null) {
                            tryPlayUrl(getTrack(0).getSongUrl(), getTrack(0).getSongName(), getTrack(0).getSingerName(), getTrack(0).getAlbumName(), getTrack(0).getAlbumPic(),MediaSourceType.QQMUSIC_MEDIA,zoneId);
                            return true;
                        } else {
                            return false;
                        }
                    }else if(getRepeatMode() == RepeatMode.REPEAT_ONE) {
                            playTrack(getTrack(getCurrentIndex()),zoneId);
                            setCurrentIndex(getCurrentIndex());
                            loadTrackDetails(getCurrentIndex(),zoneId);
                        if (getTrack(getCurrentIndex()) != null) {
                            tryPlayUrl(getTrack(getCurrentIndex()).getSongUrl(), getTrack(getCurrentIndex()).getSongName(), getTrack(getCurrentIndex()).getSingerName(), getTrack(getCurrentIndex()).getAlbumName(), getTrack(getCurrentIndex()).getAlbumPic(),MediaSourceType.QQMUSIC_MEDIA,zoneId);
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        int index = getCurrentIndex() + 1;
                        // Past the end with no repeat, the move fails without a retry.
                        if (index >= getTracks().length) {
                            return false;
                        }
                        setCurrentIndex( index);
                        loadTrackDetails(index,zoneId);
                        if (getTrack(index) != null && tryPlayUrl(getTrack(index).getSongUrl(), getTrack(index).getSongName(), getTrack(index).getSingerName(), getTrack(index).getAlbumName(), getTrack(index).getAlbumPic(),MediaSourceType.QQMUSIC_MEDIA,zoneId)) {
                            playTrack(getTrack(index),zoneId);
                            return true;
                        }
                        incrementFailCount();
                        if(shouldRetry(zoneId)) {
                            playNext(zoneId);
                        }
                        return true;
                    }
                }
            } catch (QqMusicException ex) {
                // A QqMusicException, such as one rethrown by loadTrackDetails, ends the move with
                // false.
                ex.printStackTrace();
            }
        }
        return false;
    }

    boolean playPrevious(boolean force, ZoneId zoneId) {
        synchronized (m_lock) {
            if(hasCurrentTrack() && !isLoggedIn()){
                return false;
            }
            try {
                 if (m_isShuffled) {
                    int index = previousShuffled();

                    // Indexes outside the list fall back to the last track.
                    if (index < 0 || index >= getTracks().length) {
                        index = getTracks().length - 1;
                    }
                    setCurrentIndex(index);

                    loadTrackDetails(index,zoneId);
                    if (getTrack(index) != null && tryPlayUrl(getTrack(index).getSongUrl(), getTrack(index).getSongName(), getTrack(index).getSingerName(), getTrack(index).getAlbumName(), getTrack(index).getAlbumPic(),MediaSourceType.QQMUSIC_MEDIA,zoneId)) {
                        playTrack(getTrack(index),zoneId);
                        return true;
                    }
                    incrementFailCount();
                    if(shouldRetry(zoneId)) {
                        playPrevious(true,zoneId);
                    }
                    // A shuffled backward move reports false after a failed start, even when the
                    // retry goes on to play something.
                    return false;
                } else {
                    int index = getCurrentIndex();
                    // Only a forced move steps back; unforced, the current index is replayed.
                    // Example: a forced move from index 0 goes to the last track under REPEAT_ALL
                    // and stays at 0 otherwise.
                    if(force) {
                        index--;
                        if (index < 0){
                            if(getRepeatMode() == RepeatMode.REPEAT_ALL) {
                                index = getTracks().length - 1;
                            }else {
                                index = 0;
                            }
                        }
                    }
                    setCurrentIndex( index);
                    loadTrackDetails(index,zoneId);

                    if (getTrack(index) != null && tryPlayUrl(getTrack(index).getSongUrl(), getTrack(index).getSongName(), getTrack(index).getSingerName(), getTrack(index).getAlbumName(), getTrack(index).getAlbumPic(),MediaSourceType.QQMUSIC_MEDIA,zoneId)) {
                        playTrack(getTrack(index),zoneId);
                        return true;
                    }
                    incrementFailCount();
                    // Retries step back with force, so each failure moves one further track back.
                    if(shouldRetry(zoneId)) {
                        playPrevious(true,zoneId);
                    }
                    return false;
                }
            } catch (QqMusicException ex) {
                ex.printStackTrace();
            }

            return false;
        }
    }

    protected FileCheckError playTrackAt(SongInfo[] tracks, int position, ZoneId zoneId) throws QqMusicException {
        FileCheckError status;
        // A null list returns NO_ERROR without starting anything.
        if (tracks != null) {
            try {
                if (position < tracks.length) {
                    SongInfo t = tracks[position];
                    String trackId = t != null ? t.getSongId() : null;
                    LibraryLog.logInfo(TAG, LOG_PREFIX + "QQMusic Nowplaying : Song Id = " + trackId);
                    // If this song is already playing or paused on the zone as QQ Music and the
                    // list matches, nothing is restarted and NO_ERROR is returned.
                    if ((getCurrentTrack()!=null) && (getCurrentTrack().getSongId().equals(trackId)) && (PlayerManager.getInstance().isPlaying(zoneId) || PlayerManager.getInstance().isPaused(zoneId)) && PlayerManager.getInstance().getSourceKind(zoneId)==MediaSourceType.QQMUSIC_MEDIA) {
                        if (isSameTrackList(tracks)) {
                            return FileCheckError.NO_ERROR;
                        }
                    }

                    SongInfo currentTrack = tracks[position];
                    if (currentTrack == null) {
                        LibraryLog.logInfo(TAG, LOG_PREFIX + "QQMusic Nowplaying : getTracksDetails returned NULL ");
                        return FileCheckError.INVALID_URL;
                    }
                    String albumArtUrl = null;
                    // Songs not marked playable are fetched again. Only non-null fetched fields
                    // are copied, so existing values survive gaps, and the playable and isMyHot
                    // flags can only be switched on here. The album art used is the fetched one,
                    // or null when the fetch has none.
                    if(!(currentTrack.isPlayable())) {
                        SongInfo songInfo = fetchTrack(currentTrack.getSongId());
                        if(songInfo.getAlbumPic()!=null) {
                            albumArtUrl = songInfo.getAlbumPic();
                            currentTrack.setAlbumPic(albumArtUrl);
                        }
                        if(songInfo.getPlayTime()!=null){
                            currentTrack.setPlayTime(songInfo.getPlayTime());
                        }
                        if(songInfo.getAlbumId()!=null){
                            currentTrack.setAlbumId(songInfo.getAlbumId());
                        }
                        if(songInfo.getSingerId()!=null){
                            currentTrack.setSingerId(songInfo.getSingerId());
                        }
                        if (songInfo.getAlbumName() != null) {
                            currentTrack.setAlbumName(songInfo.getAlbumName());
                        }
                        if (songInfo.getSongUrl() != null) {
                            currentTrack.setSongUrl(songInfo.getSongUrl());
                        }
                        if(songInfo.isPlayable()) {
                            currentTrack.setPlayable(true);
                        }
                        if(songInfo.isMyHot()){
                            currentTrack.setMyHot(true);
                        }
                        tracks[position] = currentTrack;
                    } else {
                        albumArtUrl = currentTrack.getAlbumPic();
                    }
                    LibraryLog.logInfo(TAG, LOG_PREFIX + "QQMusic Nowplaying after getTracksDetails : " +
                            "Track Id = " + currentTrack.getSongId() + " Url = " +currentTrack.getSongUrl() +
                            " and ArtistName = " + currentTrack.getSingerName() +"Album Name = " + currentTrack.getAlbumName() + " CoverUrl = " + albumArtUrl);

                    String trackName = currentTrack.getSongName();
                    String albumName = currentTrack.getAlbumName();
                    String artistName = currentTrack.getSingerName();

                    status = playUrl(currentTrack.getSongUrl(), trackName, artistName, albumName, albumArtUrl, MediaSourceType.QQMUSIC_MEDIA,zoneId);
                    // On success the pending update task is notified and dropped. The index is set
                    // before setTracks, so a shuffle rebuild puts this position in slot 0.
                    if (status == FileCheckError.NO_ERROR) {
                        if (m_updateTask != null) {
                            m_updateTask.onRefresh();
                            m_updateTask = null;
                        }
                        m_currentTrack = currentTrack;
                        LibraryLog.logInfo(TAG, LOG_PREFIX + "  QQMusic Nowplaying :  POSITION set to = " + position);
                        resetFailCount();
                        setCurrentIndex(position);
                        setTracks(tracks);
                        playTrack(currentTrack,zoneId);
                        return status;
                    } else {
                        LibraryLog.logInfo(TAG, LOG_PREFIX + "  QQMusic Nowplaying :  CHECKTYPE ERROR  = " + status);
                        return status;
                    }

                } else {
                    LibraryLog.logInfo(TAG, LOG_PREFIX + "QQMusic Nowplaying : invalid Position provided ");
                    return FileCheckError.INVALID_URL;
                }

            } catch (QqMusicException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        return FileCheckError.NO_ERROR;
    }


    synchronized void setShuffled(boolean isShuffled) {
        //Shuffle turned ON while repeating one song
        m_isShuffled = isShuffled;
        // Turning shuffle on with no list yet builds no order; setTracks or appendTracks build it
        // once a list arrives, and nextShuffled builds it if it is still missing.
        if (m_isShuffled) {
            if (m_tracks != null) {
                rebuildShuffleOrder();
            }
            if(getRepeatMode() == RepeatMode.REPEAT_ONE) {
                setRepeatMode(RepeatMode.REPEAT_ALL);
            }

        }
        // The shuffle flag is passed to setSourceEnabled for the QQ Music source whether it was
        // turned on or off.
        PlayerManager.getInstance().setSourceEnabled(MediaSourceType.QQMUSIC_MEDIA,m_isShuffled);

    }

    private synchronized void setRepeatMode(RepeatMode repeat) {
        m_repeatMode = repeat;
        // The new mode is pushed to PlayerManager as the QQ Music source settings.
        PlayerManager.getInstance().setSourceSettings(MediaSourceType.QQMUSIC_MEDIA, m_repeatMode);
    }


    @Override
    public void onStateChanged(ZoneId id, MediaSourceType mediaSourceType, MediaErrorCode code) {
        LibraryLog.logInfo("QQMusic Singleton", "errorOccurred() ");
        // Each reported state change, whatever its error code, starts a FallbackPlayTask thread.
        retryPlayback(false,id);
    }

    protected void setPendingTask( LibraryUpdateListener task) {
        m_updateTask = task;
    }
    protected void cancelPendingTask( ) {
        if(m_updateTask != null){
            // The task is told through onRefresh before being dropped, as playTrackAt and release
            // also do.
            m_updateTask.onRefresh();
            m_updateTask = null;
        }
    }
    synchronized void setPlayerCallback(QqMusicCallback playbackCallback) {
        m_callback = playbackCallback;
    }

    public void setExtraParams(HashMap<String, String> params){
        m_api.saveUserInfo(params);
    }

    /**
     * Forward, unless shuffled or repeating one, sets the index to -1 so the step gives -1 + 1 = 0
     * and restarts at the first track. Backward replays the current index. Other media types
     * return false.
     */
    protected boolean handleMediaEnd(MediaSourceType mediaType, ZoneId zoneId, boolean forward) {
        boolean rv = false;
        // Other media types and an unset list return false without moving.
        if (mediaType == MediaSourceType.QQMUSIC_MEDIA) {
            if (getTracks() != null) {
                if (forward) {
                    if (!isShuffled() && getRepeatMode() != RepeatMode.REPEAT_ONE) {
                        setCurrentIndex(-1);
                    }
                    rv = playNext(zoneId);
                } else {
                    rv = playPrevious(false, zoneId);
                }
            }
        }
        return rv;
    }

    protected void handleIntent(Intent intent) {
            m_api.handleLoginResult(intent);
    }
}
