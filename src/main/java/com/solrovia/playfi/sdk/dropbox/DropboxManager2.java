/*
 * Keeps one shared Dropbox playback session (a track list, a current index, a shuffle order and a
 * repeat mode) and drives the player through it. playTrackList starts a session. It turns a path
 * into a media URL through the Dropbox wrapper, hands that URL to PlayerManager.startStream via
 * loadTrack, and stores the list, index, zone and Dropbox mode only if that succeeds. playNext and
 * playContent then move forward, while playTrack and playTrackAt step back or replay; they follow
 * the shuffle order when shuffle is on and the repeat mode otherwise. Each failed step adds to a
 * shared retry count that loadTrack clears on success. Once canRetry sees ten, continuePlayback
 * takes over, and in Dropbox mode that stops the player and resets the session.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlaybackStateListener;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerRegistry;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements PlaybackStateListener so that continuePlayback(true, ...) can register this object as
 * a metadata listener on PlayerManager.
 */
class DropboxManager2 implements PlaybackStateListener {

    private static String TAG = "sdk.dropbox";
    private static String LOG_PREFIX = "PlayFiDropboxSingleton - ";

    private String lastPath = null;
    /**
     * Supplies the app key and secret that initialize hands to the native layer.
     */
    private DropboxAppKeys nativeConfig;
    private PlayFiDropboxWrapper dropboxClient = new PlayFiDropboxWrapper();

    /**
     * loadTrack sets this to false before each start attempt and back to true only after
     * startStream reports NO_ERROR, so isInitialized reflects the latest load.
     */
    private boolean prepared;
    private ZoneId zone;
    /**
     * Set only by a successful playTrackList. Until then setRepeatMode ignores changes, playTrack
     * returns false, and the retry paths do not advance.
     */
    private MediaSourceType playerMode;
    private String rootPath = null;

    private String currentTrackPath;

    private Content[] trackList;

    /**
     * -1 means signed out; authorizeCallback replaces it with the id returned by the wrapper.
     */
    private int  userId = -1;

    private boolean shuffle;
    /**
     * Holds track-list indexes in play order. reshuffle puts the anchor index in slot 0, and
     * shuffleCursor is the slot of the track now playing.
     */
    private ArrayList<Integer> shuffleOrder;
    private int shuffleCursor;
    private int shuffleAnchor;

    /**
     * Counts failures since the last successful loadTrack, so a success anywhere restores the full
     * retry budget.
     */
    private int retryCount;

    private RepeatMode repeatMode;

    /**
     * Returns the text after the last slash, e.g. "/Music/Live/song.mp3" gives "song.mp3". A
     * trailing slash is dropped by split, so "a/b/" gives "b". A path made only of slashes splits
     * to an empty array and is returned as is. null passes through.
     */
    private String lastPathSegment(String path){
        if (path != null) {
            String[] audioPath = path.split("/");
            if (audioPath.length > 0)
                path = audioPath[audioPath.length - 1].toString();

        }
        return path;
    }


    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialised, which happens
     * on the first getInstance call, and class initialisation runs once per class loader.
     */
    protected static class SingletonHolder {
        private static final DropboxManager2 INSTANCE = new DropboxManager2();
    }

    protected static synchronized DropboxManager2 getInstance() {
        return DropboxManager2.SingletonHolder.INSTANCE;
    }

    protected DropboxManager2() {

        this.nativeConfig = new DropboxAppKeys();
    }

    private Content currentContent;
    protected Content getCurrentContent() {
        return currentContent;
    }

    private int position;
    protected int getPosition() {
        return position;
    }

    protected Content[] getTrackList() {
        return trackList;
    }

    private void clearUserId() {
        this.userId = -1;
    }

    /**
     * userId is set by authorizeCallback and reset to -1 by clearUserId; any value of 0 or more
     * counts as valid.
     */
    protected boolean isLoggedIn() {
        System.out.println(" =========== dropbox ==== UID =  " + this.userId);
        if(this.userId >= 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Does nothing and returns false unless a user is signed in. Falls back to the controller's
     * current zone when no zone has been stored yet.
     */
    protected boolean logout() {
        if (isLoggedIn()) {
            clearUserId();
            // Sends the same zone command, 9932687, that stopAndReset and the network-timeout
            // branch of playContent send.
            PlayerManager.getInstance().dispatchZoneCommand(this.zone == null ?
                    PlayFiController.getInstance().getCurrentZone() : this.zone, 9932687, new Object[0]);
            dropboxClient.logout();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Builds the indexes 0..n-1, takes out the anchor, shuffles the rest Fisher–Yates style, then
     * puts the anchor back at the front and resets the cursor to it. Example: n = 4 with anchor 2
     * gives [0,1,3], shuffled to perhaps [3,0,1], and the result is [2,3,0,1]. This needs a
     * non-null track list and an anchor below its length.
     */
    private void reshuffle() {
        this.shuffleCursor = 0;
        if (this.shuffleOrder == null)
            this.shuffleOrder = new ArrayList<>();
        else
            this.shuffleOrder.clear();

        int length = getTrackList().length;
        int anchorPos = getShuffleAnchor();

        for (int i = 0; i < length; i++)
            this.shuffleOrder.add(i);

        // remove(int) removes by index, not by value. That works here only because the list still
        // holds 0..n-1 in order, so index and value match.
        this.shuffleOrder.remove(anchorPos);

        Random seeder = new Random(System.nanoTime());

        // Whenever the loop runs, i > 0, so nextInt gets a positive bound; k falls in 0..i.
        for (int i = this.shuffleOrder.size() - 1; i > 0; i--) {
            int k = seeder.nextInt(i + 1);
            int a = this.shuffleOrder.get(i);
            this.shuffleOrder.set(i, this.shuffleOrder.get(k));
            this.shuffleOrder.set(k, a);
        }

        // With the anchor back in slot 0, cursor 0 names the anchor track.
        this.shuffleOrder.add(0, anchorPos);
    }

    private int getShuffleCursor() {
        return shuffleCursor;
    }

    /**
     * Pre-increments the cursor and clamps the slot to the last one, so walking past the end keeps
     * returning the final entry. Example: with size 4 and cursor 3, the slot becomes 4 and is
     * clamped to 3.
     */
    private int nextShuffled() {
        int pos = ++this.shuffleCursor;

        if (this.shuffleOrder == null)
            reshuffle();

        if (pos >= this.shuffleOrder.size())
            pos = this.shuffleOrder.size() - 1;

        return this.shuffleOrder.get(pos);
    }

    private int getShuffleAnchor() {
        return this.shuffleAnchor;
    }

    /**
     * Wraps from slot 0 to the last slot before stepping back. Example: with 4 tracks and cursor
     * 0, the cursor is set to 4 and then decremented to 3.
     */
    private int previousShuffled() {

        if (this.shuffleOrder == null)
            reshuffle();

        if (getShuffleCursor() == 0)
            this.shuffleCursor = getTrackList().length;

        int pos = --this.shuffleCursor;

        return this.shuffleOrder.get(pos);
    }

    protected boolean isShuffle() {
        return this.shuffle;
    }

    protected boolean isInitialized() {
        return this.prepared;
    }

    /**
     * Cycles OFF to ALL to ONE and back to OFF. Entering ONE also turns shuffle off, and
     * setShuffle(true) lifts ONE to ALL, so the two are not left on together whenever
     * setRepeatMode takes effect.
     */
    synchronized void toggleRepeat() {
        switch (getRepeatMode()) {
            case REPEAT_OFF:
                setRepeatMode(RepeatMode.REPEAT_ALL);
                break;
            case REPEAT_ONE:
                setRepeatMode(RepeatMode.REPEAT_OFF);
                break;
            case REPEAT_ALL:
                setRepeatMode(RepeatMode.REPEAT_ONE);

                if (isShuffle())
                    setShuffle(false);

                break;
            default:
                break;
        }
    }

    private void incrementRetryCount() {
        this.retryCount++;
    }

    /**
     * Callers increment the count first, so failures one to nine return true and retry. The tenth
     * returns false and hands over to continuePlayback(false, ...).
     */
    private boolean canRetry(ZoneId zoneId) {
        if (this.retryCount < 10)
            return true;

        continuePlayback(false, zoneId);
        return false;
    }

    /**
     * Clears the stream with an all-null startStream, which uses the stored zone or ZONE_0 when
     * none is stored. It then drops the list and content, sets position to -1, and sends 9932687
     * and pause to the zone that was passed in.
     */
    void stopAndReset(ZoneId zoneId) {
        PlayerManager.getInstance().startStream(null, null, null, null, null, this.playerMode, this.zone == null ?
                ZoneId.ZONE_0 : this.zone);

        if (getTrackList() != null)
            setTrackList(null);

        setCurrentContent(null);
        setPosition(-1);

        PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932687, new Object[0]);
        PlayerManager.getInstance().pause(zoneId);
    }

    /**
     * Always returns true; whether sign-in worked shows only through isLoggedIn, which checks for
     * an id of 0 or more.
     */
    protected boolean authorizeCallback(String callbackUrl) {
        this.userId = dropboxClient.authorizeCallback(callbackUrl);
        return true;
    }

    public void setRoot(String root) {
        DropboxLogger.logInfo(TAG, LOG_PREFIX + " dropbox ... setRoot() path = " + root);
        dropboxClient.setRoot(root);
    }

    public void clearCache() {
        dropboxClient.logout();
    }

    public String getMediaUrl(String path) throws DropboxException {
        return dropboxClient.getMediaUrl(path);
    }

    /**
     * Builds the URL from the Context stored by initialize, so initialize must run first. The
     * username and password arguments are not used.
     */
    protected String getAuthorizeUrl(String username, String password) {
        return dropboxClient.getAuthorizeUrl(context);
    }

    private Context context;
    /**
     * On every call, registers DropboxMediaProvider through zone command 391743 and re-runs the
     * native initialize. The context, lock and nativeConfig are set only on the first call; later
     * contexts are not stored.
     */
    protected void initialize (Context context) {

        DropboxLogger.logInfo(TAG, LOG_PREFIX + "reporting dropbox entry ");

        PlayerManager.getInstance().dispatchZoneCommand(PlayFiController.getInstance().getCurrentZone(),
                391743, new Object[]{DropboxMediaProvider.getInstance()});

        if (this.context == null) {
            this.context = context;
            if (lock == null)
                lock = new Object();

            if (nativeConfig == null) {
                nativeConfig = new DropboxAppKeys();
            }
        }

        DropboxLogger.logDebug(TAG, "==about to initialize the native...");
        PlayFiDropboxSDKJNI.initialize(nativeConfig.getAppKey(), nativeConfig.getAppSecret(), PlayFiDropboxSDKJNI.class.getClassLoader());
        DropboxLogger.logDebug(TAG, "==native should have been initialized by now...");

    }

    private void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    private void setShuffleAnchor(int position) {
        this.shuffleAnchor = position;
    }

    protected void setPosition(int position) {
        this.position = position;
    }

    protected void setTrackList(Content[] trackList) {
        this.trackList = trackList;
    }

    protected void setCurrentContent(Content track) {
        this.currentContent = track;
    }

    protected void setZone(ZoneId zone) {
        this.zone = zone;
    }

    /**
     * Silently ignored unless the current mode is DROPBOX_MEDIA.
     */
    private synchronized void setRepeatMode(RepeatMode repeatMode) {
        if (this.playerMode == MediaSourceType.DROPBOX_MEDIA)
            this.repeatMode = repeatMode;
    }

    protected void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;

        if (shuffle == true && getRepeatMode() == RepeatMode.REPEAT_ONE)
            setRepeatMode(RepeatMode.REPEAT_ALL);
    }


    protected RepeatMode getRepeatMode() {
        // An unset mode reads as REPEAT_OFF.
        return this.repeatMode == null ? RepeatMode.REPEAT_OFF : this.repeatMode;
    }

    private Object lock;
    /**
     * With force, position is reset to -1 so playNext starts at index 0. Without force, the
     * current position is replayed. Returns false if the mode is not Dropbox or there is no list.
     */
    protected boolean startPlayback(MediaSourceType playerMode, ZoneId zoneId, boolean force) {
        boolean isPlaying = false;

        if (playerMode == MediaSourceType.DROPBOX_MEDIA && getTrackList() != null) {
            if (force) {
                setPosition(-1);
                isPlaying = playNext(true, zoneId);
            }
            else {
                isPlaying = playTrack(false, zoneId);
            }
        }

        return isPlaying;
    }

    /**
     * Shuffle takes priority over repeat mode. Otherwise REPEAT_ALL wraps from the end to index 0,
     * REPEAT_ONE replays the current index (or, with force, moves one on), and REPEAT_OFF plays
     * the next index or, at the end, clears the current content and returns false.
     */
    protected boolean playNext(boolean force, ZoneId zoneId) {
        try {

            int position = getPosition() + 1;

            if (isShuffle()) {
                // Reshuffles once the cursor sits on the last slot. The next slot read is then 1,
                // so the anchor in slot 0 is not replayed. Example: with 3 tracks and cursor 2, 2
                // + 1 >= 3 triggers reshuffle, and nextShuffled returns order[1].
                if (getShuffleCursor() + 1 >= getTrackList().length)
                    reshuffle();

                position = nextShuffled();

                if (position >= getTrackList().length) {
                    setCurrentContent(null);
                    return false;
                }


                return playContent(position, getTrackList()[position], zoneId);
            }

            // Example: with 5 tracks at position 4, the next index is 5, so with REPEAT_ALL index
            // 0 plays. REPEAT_ALL within range falls through to the plain branch below.
            if (position >= getTrackList().length && getRepeatMode() == RepeatMode.REPEAT_ALL) {
                Content firstTrack = getTrackList()[0];
                setCurrentContent(firstTrack);
                return playContent(0, firstTrack, zoneId);
            }
            else if (getRepeatMode() == RepeatMode.REPEAT_ONE) {
                // REPEAT_ONE replays the current position. With force it moves to position+1
                // instead, and null entries advance the position through retries until the limit.
                position = getPosition();

                if (force) {
                    position++;

                    if (position >= getTrackList().length) {
                        setCurrentContent(null);
                        return false;
                    }

                    if (getTrackList()[position] == null) {

                        incrementRetryCount();
                        if (canRetry(zoneId)) {
                            setPosition(position);
                            return playNext(force, zoneId);
                        }

                        return false;
                    }
                }

                Content track = getTrackList()[position];

                setCurrentContent(track);
                return playContent(position, track, zoneId);
            }

            if (position < getTrackList().length)
                return playContent(position, getTrackList()[position], zoneId);

            setCurrentContent(null);
            return false;

        }
        catch (DropboxException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With direction true, steps back one index and wraps from 0 to the last track; with false,
     * replays the current index. In shuffle mode the direction is ignored and the shuffle order is
     * always walked backwards.
     */
    protected boolean playTrack(boolean direction, ZoneId zoneId) {
        if (this.playerMode == MediaSourceType.DROPBOX_MEDIA) {
            try {
                int position;

                if (isShuffle()) {
                    position = previousShuffled();

                    if (position < 0)
                        position = getTrackList().length - 1;

                    return playTrackAt(position, getTrackList()[position], zoneId);
                }
                else {
                    position = getPosition();

                    if (direction && --position < 0)
                        position = getTrackList().length - 1;

                    return playTrackAt(position, getTrackList()[position], zoneId);
                }
            }
            catch (DropboxException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Always returns true. The isConnected false path stops and resets in Dropbox mode and
     * otherwise starts a DropboxPlaybackRunnable on a new thread; the true path subscribes this
     * object to metadata updates.
     */
    private boolean continuePlayback(boolean isConnected, ZoneId zoneId) {
        if (!isConnected) {
            if (this.playerMode == MediaSourceType.DROPBOX_MEDIA) {
                stopAndReset(zoneId);
            }
            else {
                new Thread(new DropboxPlaybackRunnable(this, zoneId)).start();
            }
        }
        else {
            PlayerManager.getInstance().addMetadataListener(this, zoneId);
        }

        return true;
    }

    public Metadata getMetadata(String accessToken){
        return dropboxClient.getMetadata(accessToken);
    }

    /**
     * On failure, steps backwards with playTrack(true) until the retry limit. A NETWORK_TIMEOUT
     * from getMediaUrl is rethrown to the outer catch, which stops the player service. Any other
     * exception ends with false.
     */
    private boolean playTrackAt(int position, Content currentTrack, ZoneId zoneId) throws DropboxException {
        // The index is stored before any checks, so a retry through playTrack(true, ...) steps
        // back from this track.
        setPosition(position);

        if (currentTrack != null &&
                currentTrack.getPath() != null) {
            try {
                try {
                    // currentTrackPath is shared with playContent and playTrackList; each resolve
                    // overwrites it.
                    currentTrackPath = getMediaUrl(currentTrack.getPath());
                }
                catch (DropboxException e) {
                    e.printStackTrace();

                    if (e.getErrorEnum() == DropboxErrorCode.NETWORK_TIMEOUT)
                        throw e;

                    incrementRetryCount();
                    if (canRetry(zoneId)) {
                        DropboxLogger.logInfo(TAG, LOG_PREFIX + " SHUFFLE --> RETURN 1 ");
                        return playTrack(true, zoneId);
                    }
                    DropboxLogger.logInfo(TAG, LOG_PREFIX + " SHUFFLE --> RETURN 2 ");
                    return false;
                }

                if (currentTrackPath != null) {
                    Content trackItem = getTrackList()[position];
                    // The local named albumName holds the full path and fills loadTrack's
                    // trackName, which trims it to the file name. The literals fill the album and
                    // artist slots.
                    String albumName = trackItem.getPath();
                    String coverArtUri = trackItem.getIcon();


                    DropboxLogger.logInfo(TAG, LOG_PREFIX + "  dropbox :  Received path = " + currentTrack.getPath() + " trackList size = " + getTrackList().length + " position = " + position);

                    FileCheckError fileCheckError = loadTrack(currentTrackPath, albumName, "album", "artist", coverArtUri, MediaSourceType.DROPBOX_MEDIA, zoneId);
                    if (fileCheckError == FileCheckError.NO_ERROR) {
                        setCurrentContent(currentTrack);
                        return true;
                    }

                    incrementRetryCount();
                    if (canRetry(zoneId)) {
                        if (this.playerMode == MediaSourceType.DROPBOX_MEDIA) {
                            // A failed start steps backward. The retry happens only in Dropbox
                            // mode; otherwise false is returned even with retries left.
                            return playTrack(true, zoneId);
                        }
                    }

                    return false;
                }
            }
            catch (DropboxException e) {
                if (e.getErrorEnum() == DropboxErrorCode.NETWORK_TIMEOUT) {
                    PlayFiController.getInstance().stopPlayerService();
                }
            }
            catch (Exception e) {
                // Do Nothing
            }
        }
        else {
            incrementRetryCount();
            if (canRetry(zoneId)) {
                return playTrack(true, zoneId);
            }
        }

        return false;
    }

    /**
     * Forward counterpart of playTrackAt. A missing track, a failed resolve or a failed start
     * advances with playNext(true, ...) until the retry limit. Storing the index first makes that
     * next step position + 1.
     */
    private boolean playContent(int position, Content currentTrack, ZoneId zoneId) throws DropboxException {
        setPosition(position);
        if (currentTrack == null || currentTrack.getPath() == null) {
            incrementRetryCount();
            if (canRetry(zoneId)) {
                if (this.playerMode == MediaSourceType.DROPBOX_MEDIA) {
                    return playNext(true, zoneId);
                }
            } else {
                return false;
            }
        }

        try {

             String trackPath = currentTrack.getPath();
            DropboxLogger.logInfo(TAG, LOG_PREFIX + "DROPBOX trackPATH = " + trackPath + " and selectedPosition = " + position);
            try {
                currentTrackPath = getMediaUrl(trackPath);
            }
            catch (DropboxException e) {
                e.printStackTrace();
                // Rethrown so that the outer catch below decides between timeout shutdown and
                // retrying.
                throw e;
            }

            if (currentTrackPath != null) {
                Content trackItem = getTrackList()[position];
                String albumName = trackItem.getPath();
                String coverArtUri = trackItem.getIcon();


                DropboxLogger.logInfo(TAG, LOG_PREFIX + "  dropbox :  Received path = " + currentTrack.getPath() + " trackList size = " + getTrackList().length + " position = " + position);
                FileCheckError fileCheckError = loadTrack(currentTrackPath, albumName, "album", "artist", coverArtUri, MediaSourceType.DROPBOX_MEDIA, zoneId);
                if (fileCheckError == FileCheckError.NO_ERROR) {
                    setCurrentContent(currentTrack);
                    return true;
                }

                incrementRetryCount();
                if (canRetry(zoneId)) {
                    if (this.playerMode == MediaSourceType.DROPBOX_MEDIA) {
                        return playNext(true, zoneId);
                    }
                } else {
                    return false;
                }
            }

        }
        catch (DropboxException e) {
            // A timeout sends 9932687, stops the player service and returns false without
            // retrying; other Dropbox errors count as a failure and move on.
            if (e.getErrorEnum() == DropboxErrorCode.NETWORK_TIMEOUT) {
                PlayerManager.getInstance().dispatchZoneCommand(zoneId, 9932687, new Object[0]);
                PlayFiController.getInstance().stopPlayerService();
            }
            else {
                incrementRetryCount();
                if (canRetry(zoneId)) {
                    if (this.playerMode == MediaSourceType.DROPBOX_MEDIA) {
                        return playNext(true, zoneId);
                    }
                    return playNext(false, zoneId);
                }
            }
        }
        catch (Exception e) {
            // Do nothing
        }

        return false;
    }

    /**
     * Both getters return the shared PlayerRegistry.playerInstance whatever type, zone or flag is
     * passed.
     */
    protected PlayerBase getPlaybackState(MediaSourceType type, ZoneId zoneId) {
        return PlayerRegistry.playerInstance;
    }

    protected PlayerBase getMediaInfo(MediaSourceType type, boolean currentPlayer, ZoneId zoneId) {
        return PlayerRegistry.playerInstance;
    }

    /**
     * Resolves the given path, not trackList[position]'s own path, and plays it. Mode, index,
     * list, content and zone are stored only on NO_ERROR, so a failed call leaves the previous
     * session as it was. A null URL gives INVALID_URL, and a resolve error is rethrown. position
     * must be a valid index into trackList.
     */
    public FileCheckError playTrackList(String path, Content[] trackList, int position, ZoneId zoneId) throws DropboxException {

        DropboxLogger.logInfo(TAG, LOG_PREFIX + "DROPBOX trackPATH = " + path + " and selectedPosition = " + position);
        try {

                currentTrackPath = getMediaUrl(path);

        }
        catch (DropboxException e) {
           e.printStackTrace();
            throw e;
        }

        if (currentTrackPath != null) {
            Content trackItem = trackList[position];
            String albumName =  trackItem.getPath();
            String coverArtUri = trackItem.getIcon();
            DropboxLogger.logInfo(TAG, LOG_PREFIX + "  dropbox :  Received path = " + path + " trackList size = " + trackList.length + " position = " + position);
            FileCheckError fileCheckError = loadTrack(currentTrackPath, albumName, "album", "artist", coverArtUri, MediaSourceType.DROPBOX_MEDIA, zoneId);
            if (fileCheckError == FileCheckError.NO_ERROR) {
                this.playerMode = MediaSourceType.DROPBOX_MEDIA;
                setPosition(position);
                setTrackList(trackList);
                setCurrentContent(trackItem);
                setPrepared(true);
                setZone(zoneId);
                DropboxLogger.logInfo(TAG, LOG_PREFIX + " dropbox all set  = " + trackItem.getPath());
            }
            else {
                DropboxLogger.logInfo(TAG, LOG_PREFIX + "  dropbox :  CHECKTYPE ERROR  = " + fileCheckError);
            }
            return fileCheckError;
        } else {
            return FileCheckError.INVALID_URL;
        }
    }



    FileCheckError loadTrack(String mediaPath, String trackName, String albumName, String artistName, String coverArtUri, MediaSourceType mediaSourceType, ZoneId zoneId) {
        // Cleared first so that an early return or a failed start leaves the session marked not
        // prepared.
        setPrepared(false);

        if (mediaPath == null)
            return FileCheckError.INVALID_URL;

        trackName = lastPathSegment(trackName);


        FileCheckError fileCheckError = PlayerManager.getInstance().startStream(mediaPath, trackName, artistName, albumName, coverArtUri, mediaSourceType, zoneId);

        if (fileCheckError != FileCheckError.NO_ERROR) {
            return fileCheckError;
        }

        setPrepared(true);
        // A successful start resets the retry budget, so canRetry counts only consecutive
        // failures.
        this.retryCount = 0;

        return FileCheckError.NO_ERROR;
    }


    @Override
    public void onStateChanged(ZoneId zoneId, MediaSourceType type, MediaErrorCode mediaErrorCode) {

    }
}
