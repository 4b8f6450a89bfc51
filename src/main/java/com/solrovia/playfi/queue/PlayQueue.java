package com.solrovia.playfi.queue;

import androidx.core.util.Pair;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.SongMetadata;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles all logic relating to playback and manipulation of queue.
 */
public class PlayQueue {

    /**
     * mLock guards the indices and any edit that spans several list calls. The synchronizedList
     * wrappers only make single calls atomic.
     */
    private final Object mLock = new Object();

    private final List<SongMetadata> mPlayQueue;
    /**
     * Holds indices into mPlayQueue in shuffled playback order, while mPlayQueue keeps its own
     * order. Every insert or removal in mPlayQueue must shift the stored values at or above that
     * index, or the entries point at the wrong tracks.
     */
    private final List<Integer> mShuffledPlayQueue;

    private RepeatMode mRepeatMode;

    private final PlayerEventListener mPlayer;

    private boolean mIsShuffleOn;

    /**
     * mCurrentPlayingIndex indexes mPlayQueue. mCurrentShuffleIndex indexes mShuffledPlayQueue,
     * and the track it selects is mShuffledPlayQueue.get(mCurrentShuffleIndex).
     */
    private int mCurrentPlayingIndex;
    private int mCurrentShuffleIndex;

    private final String mLogTag;
    private PlaybackProgressListener mUpdatesListener;

    /**
     * Constructor that will set the default {@link RepeatMode} for the {@link PlayQueue}.
     *
     * @param name Name to use during logging.
     * @param player Instance of controller for notifying when player status changes.
     */
    public PlayQueue(String name, PlayerEventListener player) {
        mLogTag = name;
        mPlayer = player;
        // The wrappers make each single call atomic. Iterating either list still needs the list
        // itself locked.
        mPlayQueue = Collections.synchronizedList(new ArrayList<SongMetadata>());
        mShuffledPlayQueue = Collections.synchronizedList(new ArrayList<Integer>());
        mRepeatMode = RepeatMode.REPEAT_OFF;
    }

    /**
     * Index changes reach the listener as onCurrentlyPlayingIndexUpdated, and queue changes as
     * onPlayQueueUpdated. Nothing is sent while no listener is set.
     */
    private void notifyCurrentIndexUpdated(int newIndex) {
        if (mUpdatesListener != null) {
            ErrorReporter.logError("PlayFiPlayQueue - " + mLogTag, "PlayQueueUpdate - onCurrentlyPlayingIndexUpdated(): " + newIndex);
            mUpdatesListener.onCurrentlyPlayingIndexUpdated(newIndex);
        }
    }

    private void notifyQueueUpdated() {
        if (mUpdatesListener != null) {
            ErrorReporter.logError("PlayFiPlayQueue - " + mLogTag, "PlayQueueUpdate - onPlayQueueUpdated()");
            mUpdatesListener.onPlayQueueUpdated();
        }
    }

    /**
     * null is allowed and silences all update notifications.
     */
    public void setListener(PlaybackProgressListener listener) {
        mUpdatesListener = listener;
    }

    /**
     * Gets the {@link SongMetadata} currently playing.
     *
     * @return {@link SongMetadata} currently playing.
     */
    public SongMetadata getCurrentMetaData() {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "getCurrentMetaData");

            // Get the track being played
            if ((mCurrentPlayingIndex >= 0) && (mCurrentPlayingIndex < mPlayQueue.size())) {
                return mPlayQueue.get(mCurrentPlayingIndex);
            }

            return null;
        }

    }

    /**
     * Gets the index of the queue's current {@link SongMetadata}.
     *
     * @return Index of queue's current {@link SongMetadata}.
     */
    public int getCurrentMetaDataIndex() {
        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "getCurrentMetaDataIndex - " + mCurrentPlayingIndex);
        return mCurrentPlayingIndex;
    }

    /**
     * Gets the queue that should currently be displayed depending on the status of Shuffle mode.
     *
     * @return Queue that should currently be displayed.
     */
    public List<SongMetadata> getDisplayQueue() {
        if (isShuffle()) {
            return getShuffledPlayQueue();
        } else {
            return getPlayQueue();
        }
    }

    /**
     * Gets the index of the shuffle queue.  If Shuffle is off, this does not matter.  When Shuffle is on, this can be used
     * to keep track of the position in the shuffled queue.
     *
     * @return Index of the shuffle queue.
     */
    public int getShuffleIndex() {
        return mCurrentShuffleIndex;
    }

    /**
     * Gets the current play queue.  This does not change depending on Shuffle mode.
     *
     * @return Current play queue.
     */
    public List<SongMetadata> getPlayQueue() {
        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "getPlayQueue");
        // Return a copy of the current list of meta data
        return new ArrayList<>(mPlayQueue);
    }

    /**
     * Gets the current {@link RepeatMode} of the queue.
     *
     * @return Current {@link RepeatMode} of the queue.
     */
    public RepeatMode getRepeatMode() {
        return mRepeatMode;
    }

    /**
     * Gets the current shuffled play queue.  Unlike a standard shuffle, this does not shuffle the play queue directly.
     * Instead the shuffle is stored in a separate list of indices which are shuffled, while the main playback queue
     * is left in the same order.
     *
     * @return Copy of the shuffled play queue, or the metadata in the order generated by the shuffled indices.
     */
    public List<SongMetadata> getShuffledPlayQueue() {
        // A synchronizedList must be locked on itself while it is iterated. Both lists are locked
        // here, shuffled list first. Other code that takes both list locks needs the same order to
        // avoid deadlock.
        synchronized (mShuffledPlayQueue) {
            synchronized (mPlayQueue) {
                ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "getShuffledPlayQueue");

                List<SongMetadata> shuffledQueue = new ArrayList<>();
                for (int shuffledIndex : mShuffledPlayQueue) {

                    // Add to shuffled order the song at the shuffled index
                    if ((shuffledIndex >= 0) && (shuffledIndex < mPlayQueue.size())) {
                        shuffledQueue.add(mPlayQueue.get(shuffledIndex));
                    }
                }

                return shuffledQueue;
            }
        }
    }

    /**
     * Gets the status of Shuffle mode.
     *
     * @return True if Shuffle is on, false otherwise.
     */
    public boolean isShuffle() {
        return mIsShuffleOn;
    }

    /**
     * Notifies the controller that playback on a player has to stop.  The queue is not cleared.
     *
     * @param whichPlayer Player to stop playback on.
     */
    private void stopZone(ZoneId whichPlayer) {
        mPlayer.onPlaybackError(whichPlayer);
    }

    /**
     * Checks if a new queue track can be inserted in the specified zone.
     *
     * @param whichPlayer Player to check status of.
     * @return True if the track can be inserted, false otherwise.
     */
    private boolean canPlayInZone(ZoneId whichPlayer) {
        return mPlayer.isSupported(whichPlayer);
    }

    /**
     * Clears the play queue.
     *
     * @param whichPlayer Player to clear queue for.
     * @return Error code.
     */
    public PlaybackError clearPlayQueue(ZoneId whichPlayer) {
        return clearPlayQueue(whichPlayer, true);
    }

    /**
     * Gets current capacity for the player.
     *
     * @param whichPlayer Player name to check.
     * @return Current capacity of player.
     */
    private int getZoneStatus(ZoneId whichPlayer) {
        return mPlayer.getDeviceCapacity(whichPlayer);
    }

    /**
     * Checks if the player is idle or not.
     *
     * @param whichPlayer Player name to check.
     * @return True if idle, false otherwise.
     */
    private boolean isZoneIdle(ZoneId whichPlayer) {
        return mPlayer.isConnected(whichPlayer);
    }

    /**
     * Clears the play queue.
     *
     * @param whichPlayer Player to clear queue for.
     * @return Error code.
     */
    public PlaybackError clearPlayQueue(ZoneId whichPlayer, boolean fireUpdates) {
        synchronized (mLock) {

            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "clearPlayQueue");

            // Make sure we have a receiver selected before continuing
            if (whichPlayer != null) {
                // The controller is notified only when a player is given. The lists are cleared
                // either way.
                resetZone(whichPlayer);
                closeZone(whichPlayer);
            }

            // Clear out the entire play queue
            mPlayQueue.clear();
            // Listeners are told after the clear, so they see an empty queue and then index 0.
            if (fireUpdates) {
                notifyQueueUpdated();
            }

            mShuffledPlayQueue.clear();
            // The index is 0 even though the queue is empty. getCurrentMetaData returns null for
            // it.
            mCurrentPlayingIndex = 0;
            if (fireUpdates) {
                notifyCurrentIndexUpdated(mCurrentPlayingIndex);
            }
            mCurrentShuffleIndex = 0;

            return PlaybackError.NO_ERROR;
        }
    }

    /**
     * Notifies the controller that playback on a player was stopped.
     *
     * @param whichPlayer Player to stop playback on.
     */
    private void resetZone(ZoneId whichPlayer) {
        mPlayer.onPlaybackStopped(whichPlayer);
    }

    /**
     * Adds a single {@link SongMetadata} to the next position in the queue.
     *
     * @param toAdd Metadata to add to queue.
     * @param whichPlayer Player to add the track to.
     * @return Error code.
     */
    public PlaybackError addTrackToNextInQueue(SongMetadata toAdd, ZoneId whichPlayer) {
        return addTrackToNextInQueue(toAdd, whichPlayer, false);
    }

    /**
     * Adds a single {@link SongMetadata} to the next position in the queue.
     *
     * @param zoneToAdd Metadata to add to queue.
     * @param whichPlayer Player to add the track to.
     * @param play True to play the added track, false otherwise.
     * @return Error code.
     */
    public PlaybackError addTrackToNextInQueue(SongMetadata zoneToAdd, ZoneId whichPlayer, boolean play) {
        synchronized (mLock) {
            // A null track throws here, before the queue changes.
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToNextInQueue - " + zoneToAdd.getSongName());

            // These defaults apply on the add-to-top branch: the track goes to position 0 and
            // shuffle position 0 is saved.
            int queuePositionToAdd = 0;
            int shuffleIndexToSave = 0;

            // Can't add to next in queue if the player isn't currently idle.  Add to top of queue and just play
            if (isZoneIdle(whichPlayer) && isZoneAvailable(whichPlayer)) {
                // Current index is valid so add right after it
                if ((mCurrentPlayingIndex >= 0) && (mCurrentPlayingIndex < mPlayQueue.size())) {
                    // Example: current index 2 in a 5-track queue puts the new track at 3. Tracks
                    // at 3 and 4 move to 4 and 5, and the current index stays 2.
                    queuePositionToAdd = mCurrentPlayingIndex + 1;

                    int originalPlayingIndex = mCurrentPlayingIndex;

                    // Notify UI of the updated index, that must be unchanged
                    notifyCurrentIndexUpdated(originalPlayingIndex);

                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToNextInQueue - queuePositionToAdd: " + queuePositionToAdd);

                    // Add right after the currently playing track
                    mPlayQueue.add(queuePositionToAdd, zoneToAdd);
                    notifyQueueUpdated();

                    if (isShuffle()) {
                        shuffleIndexToSave = mCurrentShuffleIndex + 1;
                        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToNextInQueue - shufflePositionToAdd: " + shuffleIndexToSave);

                        // Need to increment all shuffled tracks, otherwise the shuffled index won't line up
                        for (int i = 0; i < mShuffledPlayQueue.size(); ++i) {
                            int shuffleIndex = mShuffledPlayQueue.get(i);
                            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToNextInQueue - i: " + i + ", value: " + shuffleIndex);

                            // Increment needs to take place for values >= the destination
                            if (shuffleIndex >= queuePositionToAdd) {
                                mShuffledPlayQueue.set(i, shuffleIndex + 1);
                                ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToNextInQueue - value incremented: " + mShuffledPlayQueue.get(i));
                            }
                        }

                        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToNextInQueue - added " + queuePositionToAdd + " to " + shuffleIndexToSave);
                        mShuffledPlayQueue.add(shuffleIndexToSave, queuePositionToAdd);
                    }
                } else {
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToNextInQueue - nothing in queue adding to " + mCurrentPlayingIndex);

                    // Empty queue so just add
                    queuePositionToAdd = mPlayQueue.size();
                    mPlayQueue.add(zoneToAdd);
                    notifyQueueUpdated();

                    // Need to add to the shuffle queue anyway for consistency
                    mShuffledPlayQueue.add(mCurrentShuffleIndex);
                }
            } else {
                // Add to the top of the queue by default
                mPlayQueue.add(0, zoneToAdd);
                notifyQueueUpdated();
                // The new track is now at the top, so the current index becomes 0. A rebuilt
                // shuffle keeps index 0 at the front.
                mCurrentPlayingIndex = 0;
                notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                if (isShuffle()) {
                    createShuffledPlayQueue(true);
                }
            }

            // Check if we need to automatically start playing this song
            if (isZoneIdle(whichPlayer) && isZoneAvailable(whichPlayer)) {
                if (play) {
                    // queuePositionToAdd is the position where the track was inserted on the
                    // idle branch. shuffleIndexToSave becomes the new shuffle position.
                    return playCurrentQueueAtIndex(queuePositionToAdd, whichPlayer, true, true, true, shuffleIndexToSave);
                }

                return PlaybackError.NO_ERROR;
            } else {
                return playAtIndex(0, whichPlayer);
            }
        }
    }

    /**
     * Restarts play on the current queue.
     *
     * @param begin True to start from the beginning of the queue, false starts from the end.
     * @param whichPlayer Player to restart the queue on.
     * @return Error code.
     */
    public PlaybackError restartPlayQueue(boolean begin, ZoneId whichPlayer) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "restartPlayQueue - start: " + begin + ", zone: " + whichPlayer);

            int index;
            if (begin) {
                index = 0;
            } else {
                // Start from the last track of the unshuffled play queue
                index = mPlayQueue.size() - 1;
            }

            if (index < mPlayQueue.size() && index >= 0) {
                // Recreate the shuffle map
                if (isShuffle()) {
                    // A new order without keeping the current track resets the shuffle position to
                    // 0. With shuffle on, playback starts at the first shuffled track whatever
                    // begin is.
                    createShuffledPlayQueue(false);
                    mCurrentPlayingIndex = index;
                    notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                    index = mShuffledPlayQueue.get(mCurrentShuffleIndex);
                }

                return startPlayingIndex(index, whichPlayer, true, true);
            } else {
                return PlaybackError.INVALID_METADATA;
            }

        }
    }

    /**
     * Tells if the zone (or receiver) is ready for a new queue to be inserted.
     *
     * @param whichPlayer Player to check for availability
     * @return True if the receiver is available to be told, false otherwise.
     */
    private boolean isZoneAvailable(ZoneId whichPlayer) {
        return mPlayer.isBusy(whichPlayer);
    }

    /**
     * Replaces the current queue with a new one and sets the index.
     *
     * @param newPlayQueue New queue to save.
     * @param newIndex Index to set.
     * @return Error code.
     */
    public PlaybackError setPlayQueue(List<SongMetadata> newPlayQueue, int newIndex) {
        synchronized (mLock) {
            // An empty list is rejected and the queue is left unchanged.
            if (newPlayQueue.size() < 1) {
                return PlaybackError.INVALID_METADATA;
            }

            // Clear out the entire play queue
            mPlayQueue.clear();
            mPlayQueue.addAll(newPlayQueue);
            // newIndex is stored as given with no notification. getCurrentMetaData returns null if
            // it lies outside the new queue.
            mCurrentPlayingIndex = newIndex;
            if (isShuffle()) {
                createShuffledPlayQueue(true);
            }
            return PlaybackError.NO_ERROR;
        }
    }

    /**
     * Plays the queue at a given index.  Used to play track immediately when added if there was nothing playing.
     *
     * @param index Index to play queue at.
     * @param whichPlayer Player to play queue on.
     * @return Error code.
     */
    private PlaybackError playAtIndex(int index, ZoneId whichPlayer) {
        return startPlayingIndex(index, whichPlayer, false, true);
    }

    /**
     * Plays a certain {@link SongMetadata} on a device.
     *
     * @param playTrack Metadata to play.
     * @param whichPlayer Player to play on.
     * @return Error code.
     */
    private PlaybackError startPlayingMetaData(SongMetadata playTrack, ZoneId whichPlayer) {
        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "startPlayingMetaData - metaData: " + playTrack.toString() + ", zone: " + whichPlayer);

        // The controller's result decides the outcome. Anything other than NO_ERROR makes callers
        // with error handling try other tracks.
        return mPlayer.checkFileFormat(playTrack, whichPlayer);
    }

    /**
     * Notifies the controller about the player while clearing the queue.
     *
     * @param whichPlayer Player to notify about.
     */
    private void closeZone(ZoneId whichPlayer) {
        mPlayer.onPlaybackStarted(whichPlayer);
    }

    /**
     * Appends tracks to the end of the queue.
     *
     * @param newQueue Metadata to add to queue.
     * @param whichPlayer Player to add tracks to.
     * @return Error code.
     */
    public PlaybackError addTracksToQueue(List<SongMetadata> newQueue, ZoneId whichPlayer) {
        synchronized (mLock) {
            // An empty list is rejected before any change.
            if (newQueue.size() < 1) {
                return PlaybackError.INVALID_METADATA;
            }

            // Can't add to next in queue if the player isn't currently idle.  Add to top of queue and just play
            if ((isZoneIdle(whichPlayer) || !canPlayInZone(whichPlayer)) && isZoneAvailable(whichPlayer)) {
                // Append to the end of the play queue
                mPlayQueue.addAll(newQueue);
                notifyQueueUpdated();

                if (isShuffle()) {
                    // The appended tracks get indices added to the end of the shuffle list and are
                    // mixed only among upcoming positions. What has already played keeps its
                    // order.
                    reshuffleFromIndex(mCurrentShuffleIndex + 1);
                }

                return PlaybackError.NO_ERROR;
            } else {
                // Append to the queue and restart from the top
                mPlayQueue.addAll(newQueue);
                notifyQueueUpdated();
                // The queue restarts from the top, so the index goes back to 0 and a rebuilt
                // shuffle starts at index 0.
                mCurrentPlayingIndex = 0;
                notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                if (isShuffle()) {
                    createShuffledPlayQueue(true);
                }

                // Try to play now
                return playAtIndex(0, whichPlayer);
            }
        }
    }

    /**
     * Adds a list of {@link SongMetadata} to the next position in the queue.
     *
     * @param toAdd Metadata to add to queue.
     * @param whichPlayer Player to add tracks to.
     * @return Error code.
     */
    public PlaybackError addTracksToNextInQueue(List<SongMetadata> toAdd, ZoneId whichPlayer) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTracksToNextInQueue - " + toAdd.size());

            if (toAdd.size() < 1) {
                return PlaybackError.INVALID_METADATA;
            }

            // Can't add to next in queue if the player isn't currently idle.  Add to top of queue and just play
            if (isZoneIdle(whichPlayer) && isZoneAvailable(whichPlayer)) {
                // Add right after the currently playing track
                int queuePositionToAdd = mCurrentPlayingIndex + 1;
                int originalQueueSize = mPlayQueue.size();

                ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToNextInQueue - queuePositionToAdd: " + queuePositionToAdd);

                // If the current index is past the end, addAll(index, ...) would throw. Example:
                // an empty queue with index 0 gives position 1, which is greater than size 0, so
                // the tracks are appended.
                if (queuePositionToAdd > mPlayQueue.size()) {
                    // Add to the end of the queue if mCurrentPlayingIndex + 1 does not exist
                    mPlayQueue.addAll(toAdd);
                } else {
                    mPlayQueue.addAll(queuePositionToAdd, toAdd);
                }

                notifyQueueUpdated();

                if (isShuffle()) {
                    reshuffleFromIndex(mCurrentShuffleIndex + 1);
                    remapShuffleAfterInsert(Math.min(queuePositionToAdd, originalQueueSize), originalQueueSize);
                }

                return PlaybackError.NO_ERROR;
            } else {
                // Add to the top of the queue by default
                mPlayQueue.addAll(0, toAdd);
                notifyQueueUpdated();
                mCurrentPlayingIndex = 0;
                notifyCurrentIndexUpdated(mCurrentPlayingIndex);

                if (isShuffle()) {
                    createShuffledPlayQueue(true);
                }

                return playAtIndex(0, whichPlayer);
            }
        }
    }

    /**
     * Adds a single {@link SongMetadata} to the end of the queue.
     *
     * @param toAdd Metadata to add to queue.
     * @param whichPlayer Player to add tracks to.
     * @return Error code.
     */
    public PlaybackError addTrackToEndOfQueue(SongMetadata toAdd, ZoneId whichPlayer) {
        return addTrackToEndOfQueue(toAdd, whichPlayer, true);
    }

    /**
     * Adds a single {@link SongMetadata} to the end of the queue.
     *
     * @param toAdd Metadata to add to queue.
     * @param whichPlayer Player to add tracks to.
     * @param play True to play the added track, false otherwise.
     * @return Error code.
     */
    public PlaybackError addTrackToEndOfQueue(SongMetadata toAdd, ZoneId whichPlayer, boolean play) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToEndOfQueue - " + toAdd.getSongName());

            // Always add to end of play queue
            mPlayQueue.add(toAdd);
            notifyQueueUpdated();
            // The appended value equals the old shuffle list size. It matches the new track's
            // index when both lists had the same length: with 4 entries each, the new track is
            // index 4 and 4 is appended. This runs whether or not shuffle is on.
            mShuffledPlayQueue.add(mShuffledPlayQueue.size());

            // Playback from the top starts only when play is true and the idle-and-available check
            // fails.
            if (play && (!isZoneIdle(whichPlayer) || !isZoneAvailable(whichPlayer))) {
                return playAtIndex(0, whichPlayer);
            } else {
                return PlaybackError.NO_ERROR;
            }
        }
    }

    /**
     * Adds a single {@link SongMetadata} to an index in the play queue.
     *
     * @param zoneToAdd Metadata to add to queue.
     * @param toAdd Index to add track to.
     * @param whichPlayer Player to add tracks to.
     * @return Error code.
     */
    public PlaybackError addTrackToIndexInQueue(SongMetadata zoneToAdd, int toAdd, ZoneId whichPlayer) {
        synchronized (mLock) {
        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToIndexInQueue - index: " + toAdd + ", zoneEnum: " + whichPlayer);

        int originalPlayQueueSize = mPlayQueue.size();

        if (toAdd >= 0 && toAdd <= originalPlayQueueSize) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToIndexInQueue - start - mCurrentPlayingIndex: " + mCurrentPlayingIndex
                    + ", mCurrentShuffleIndex: " + mCurrentShuffleIndex);

            mPlayQueue.add(toAdd, zoneToAdd);
            notifyQueueUpdated();

            // Check if the metadata added was added above or below what is playing.  If this is the first thing added, do not increment
            if (toAdd <= mCurrentPlayingIndex && originalPlayQueueSize > 0) {
                // The metadata added was before the currently playing metadata, and will cause the index to be incremented by one.
                mCurrentPlayingIndex = mCurrentPlayingIndex + 1;
                notifyCurrentIndexUpdated(mCurrentPlayingIndex);
            }

            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToIndexInQueue - incremented? - mCurrentPlayingIndex: " + mCurrentPlayingIndex);

            if (isShuffle()) {
                // Need to increment all shuffled tracks, otherwise the shuffled index won't line up
                for (int i = 0; i < mShuffledPlayQueue.size(); ++i) {
                    Integer shuffleIndex = mShuffledPlayQueue.get(i);
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToIndexInQueue - i: " + i + ", value: " + shuffleIndex);

                    // Increment needs to take place for values >= the destination
                    if (shuffleIndex >= toAdd) {
                        mShuffledPlayQueue.set(i, shuffleIndex + 1);
                        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToIndexInQueue - value incremented: " + mShuffledPlayQueue.get(i));
                    }
                }

                // Add the element after the incrementing
                mShuffledPlayQueue.add(toAdd, toAdd);

                // Check if the metadata added was added above or below what is playing.  If this is the first thing added, do not increment
                if (toAdd <= mCurrentShuffleIndex && originalPlayQueueSize > 0) {
                    // The metadata added was before the currently playing metadata, and will cause the index to be incremented by one.
                    mCurrentShuffleIndex = mCurrentShuffleIndex + 1;
                }

                ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "addTrackToIndexInQueue - incremented? - mCurrentShuffleIndex: " + mCurrentShuffleIndex);
            }

            // Check if we need to start playing the added track
            if (isZoneIdle(whichPlayer) && isZoneAvailable(whichPlayer)) {
                return PlaybackError.NO_ERROR;
            } else {
                return playAtIndex(0, whichPlayer);
            }
        } else {
            return PlaybackError.INVALID_METADATA;
        }
        }
    }

    /**
     * Gets the current playing position depending on the status of Shuffle.
     *
     * @return Current playing position.
     */
    public int getPlayingPosition() {
        if (isShuffle()) {
            return getShuffleIndex();
        } else {
            return getCurrentMetaDataIndex();
        }
    }

    /**
     * Starts playing the selected index.
     *
     * @param index Index to start playing.
     * @param whichPlayer Player to play on.
     * @return Error code.
     */
    public PlaybackError goToIndex(int index, ZoneId whichPlayer) {
        return startCurrentPlayQueueFromIndex(index, whichPlayer, false);
    }

    /**
     * Plays the next track in the queue.
     *
     * @param userSelected True if the user manually selected the next track, false otherwise.
     * @param whichPlayer Player to play on.
     * @return Error code.
     */
    public PlaybackError goToNextTrack(boolean userSelected, ZoneId whichPlayer) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "goToNextTrack - userSelected: " + userSelected + ", zone: " + whichPlayer);
            // AtomicBoolean is a mutable holder here so getNextTrackIndex can report reaching the
            // end. It is not used for concurrency.
            AtomicBoolean bReachedEndOfPlayQueue = new AtomicBoolean(false);

            // Get the next track from the play queue
            int indexOfTrack = getNextTrackIndex(userSelected, bReachedEndOfPlayQueue);

            PlaybackError error;
            if (bReachedEndOfPlayQueue.get()) {
                error = PlaybackError.END_OF_PLAY_QUEUE;
            } else {
                // play is true, so the index is saved before sending. A failure then lets
                // attemptToPlayTrackAfterFail advance from this track.
                error = startPlayingIndex(indexOfTrack, whichPlayer, true, true);
                // If there is a problem on playback keep trying to advance
                if ((error != PlaybackError.END_OF_PLAY_QUEUE) && (error != PlaybackError.NO_ERROR)) {
                    ErrorReporter.logWarning("PlayFiPlayQueue - " + mLogTag, "goToNextTrack error on playCurrentQueueAtIndex - " + indexOfTrack + ", error: " + error);
                    error = attemptToPlayTrackAfterFail(true, userSelected, whichPlayer);
                }
            }

            return error;
        }
    }

    /**
     * Removes a track from the queue.  When the removed track is the current one, playback moves on to the new current track.
     *
     * @param removeIndex Index to remove, in the shuffled queue when Shuffle is on.
     * @param whichPlayer Player to play on.
     * @return Removed metadata, and whether the removal finished without error.
     */
    public Pair<SongMetadata, Boolean> removeTrackFromQueue2(int removeIndex, ZoneId whichPlayer) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "removeTrackFromQueue - removeIndex: " + removeIndex);

            boolean success;
            PlaybackError error;
            SongMetadata removedMetaData = null;

            if (isShuffle()) {
                error = PlaybackError.NO_ERROR;
                if ((removeIndex >= 0) && (removeIndex < mShuffledPlayQueue.size())) {

                    // Get the actual index of the track being removed so that the shuffle queue can be truncated properly
                    int metaDataIndex = mShuffledPlayQueue.remove(removeIndex);
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "removeTrackFromQueue - metaDataIndex: " + metaDataIndex);

                    // Now remove the metadata corresponding to the selected index in the shuffled queue
                    if ((metaDataIndex >= 0) && (metaDataIndex < mPlayQueue.size())) {
                        removedMetaData = mPlayQueue.remove(metaDataIndex);
                        notifyQueueUpdated();

                        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "removeTrackFromQueue - metaDataIndex: "  + metaDataIndex + ", mCurrentPlayingIndex: " + mCurrentPlayingIndex + ", removedMetaData: " + removedMetaData);

                        // Do not decrement when the track being removed was AFTER the current track
                        if (metaDataIndex < mCurrentPlayingIndex) {
                            mCurrentPlayingIndex--;
                            notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                        }

                        // Stored indices above the removed one shift down by one. Example:
                        // removing play index 2 from [4,0,3,1] gives [3,0,2,1]. Index values are
                        // unique, so no entry equals the removed index after the removal.
                        for (int i = 0; i < mShuffledPlayQueue.size(); ++i) {
                            int shuffleIndex = mShuffledPlayQueue.get(i);
                            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "removeTrackFromQueue(shuffle) - i: " + i + ", value: " + shuffleIndex);

                            // Decrement the shuffle indices for values >= the destination
                            if (shuffleIndex >= metaDataIndex) {
                                mShuffledPlayQueue.set(i, shuffleIndex - 1);
                                ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "removeTrackFromQueue(shuffle) - value decremented: " + mShuffledPlayQueue.get(i));
                            }
                        }
                    }

                    // This is compared with the shuffle position after removal. The same position
                    // now holds the following track, which goDToCurrentTrack plays.
                    if (removeIndex == mCurrentShuffleIndex) {
                        error = goToCurrentTrack(true, whichPlayer);
                    } else if (removeIndex < mCurrentShuffleIndex) {
                        // Do not decrement when the track being removed was AFTER the current track
                        mCurrentShuffleIndex--;
                    }
                }

                ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "removeTrackFromQueue(shuffle) - error: " + error);
                success = (error == PlaybackError.NO_ERROR);
                // Any error left from restarting playback stops the zone.
                if (!success) {
                    stopZone(whichPlayer);
                }
            } else {
                error = PlaybackError.NO_ERROR;

                if ((removeIndex >= 0) && (removeIndex < mPlayQueue.size())) {

                    removedMetaData = mPlayQueue.remove(removeIndex);
                    notifyQueueUpdated();

                    // After removal the same index holds the following track, and goToCurrentTrack
                    // starts it.
                    if (removeIndex == mCurrentPlayingIndex) {
                        error = goToCurrentTrack(true, whichPlayer);
                    } else if (removeIndex < mCurrentPlayingIndex) {
                        // Do not decrement when the track being removed was AFTER the current track
                        mCurrentPlayingIndex--;
                        notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                    }
                }

                ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "removeTrackFromQueue - error: " + error);

                success = (error == PlaybackError.NO_ERROR);
                if (!success) {
                    stopZone(whichPlayer);
                }
            }

            // An out-of-range removeIndex changes nothing and yields null metadata with success
            // true.
            return new Pair<>(removedMetaData, success);
        }
    }

    /**
     * Plays the previous track in the queue.
     *
     * @param whichPlayer Player to play on.
     * @return Error code.
     */
    public PlaybackError goToPreviousTrack(ZoneId whichPlayer) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "goToPreviousTrack - " + whichPlayer);

            AtomicBoolean bReachedEndOfPlayQueue = new AtomicBoolean(false);

            // Get the previous track from the play queue
            int indexOfTrack = getPreviousTrackIndex(bReachedEndOfPlayQueue, whichPlayer);

            // Play the previous track
            PlaybackError error = startPlayingIndex(indexOfTrack, whichPlayer, false, true);
            // If there is a problem on playback keep trying to go back
            if ((error != PlaybackError.END_OF_PLAY_QUEUE) && (error != PlaybackError.NO_ERROR)) {
                ErrorReporter.logWarning("PlayFiPlayQueue - " + mLogTag, "goToPreviousTrack error on playCurrentQueueAtIndex - " + indexOfTrack + ", error: " + error);
                error = attemptToPlayTrackAfterFail(false, true, whichPlayer);
            }

            return error;
        }
    }

    /**
     * Sets the status of Shuffle mode.
     *
     * @param shuffle True to turn Shuffle on, false turns it off.
     */
    public void setShuffle(boolean shuffle) {
        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "setShuffle - " + shuffle);

        // The flag is set first. Turning shuffle on keeps the current track at shuffle position 0.
        // Turning it off drops the mapping but keeps mCurrentPlayingIndex.
        mIsShuffleOn = shuffle;

        // Handle creation or destruction of the mapping queue
        if (mIsShuffleOn) {
            createShuffledPlayQueue(true);
        } else {
            clearShuffledPlayQueue();
        }
    }

    /**
     * Play tracks starting selected song.  Unlike addTracksToQueue above, this clears anything in the queue
     * prior to starting playback.
     *
     * @param toPlay Tracks to play.
     * @param index Index to start queue at.
     * @param play True to start queue automatically, false otherwise.
     * @param whichPlayer Player to play on.
     * @return Error code.
     */
    public PlaybackError startTracks(List<SongMetadata> toPlay, int index, boolean play, ZoneId whichPlayer) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "startTracks - tracks: " + toPlay.size() + ", index: " + index + ", zone: " + whichPlayer);
            // An empty track list always fails here, since every index is at least its size.
            if (index >= toPlay.size() || index < 0) {
                return PlaybackError.INVALID_METADATA;
            } else {
                int i = 0;
                // With play true this waits up to 10 one-second sleeps, about 10 seconds, while
                // holding mLock, so other queue calls block. With play false, a busy player
                // returns PLAYER_IS_BUSY at once.
                boolean isBusy = (isZoneIdle(whichPlayer) && !canPlayInZone(whichPlayer));
                // Loop every second until the player indicates its idle
                while (isBusy) {
                    if ((play) && (i < 10)) {
                        i++;
                        try {
                            // Wait 1000 milliseconds (1 second)
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // Thread.sleep clears the interrupt status when it throws, so it is
                            // restored here and the wait ends.
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            return PlaybackError.PLAYER_IS_BUSY;
                        }

                        isBusy = (isZoneIdle(whichPlayer) && !canPlayInZone(whichPlayer));
                    } else {
                        return PlaybackError.PLAYER_IS_BUSY;
                    }
                }

                // Clear out the queue before adding any tracks
                mPlayQueue.clear();
                mPlayQueue.addAll(toPlay);
                notifyQueueUpdated();

                // Update the current queue index with what was clicked, and recreate the shuffled queue
                if (isShuffle()) {
                    // The selected index is set before the rebuild so that track becomes shuffle
                    // position 0, which the call below then plays.
                    mCurrentPlayingIndex = index;
                    notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                    createShuffledPlayQueue(true);
                }

                // Start playing at this index
                if (isShuffle()) {
                    return playCurrentQueueAtIndex(0, whichPlayer, play, true, true, 0);
                } else {
                    return playCurrentQueueAtIndex(index, whichPlayer, play, true, true, index);
                }
            }
        }
    }


    /**
     * Starts playing the play queue from a given index.
     *
     * @param index Index to start the queue from.
     * @param whichPlayer Player to play queue on.
     * @param play If true, start playing queue upon successful start, otherwise, queue a single track to start playing.
     * @return Error code.
     */
    public PlaybackError startCurrentPlayQueueFromIndex(int index, ZoneId whichPlayer, boolean play) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "startCurrentPlayQueueFromIndex - index: " + index + ", zone: " + whichPlayer);

            if ((index < 0) || (index >= mPlayQueue.size()) || (mPlayQueue.size() == 0)) {
                return PlaybackError.INVALID_METADATA;
            }

            // Check that the receiver is ready to start a queue
            if ((isZoneIdle(whichPlayer) && !canPlayInZone(whichPlayer))) {
                return PlaybackError.PLAYER_IS_BUSY;
            }

            // Get the original index in the queue when shuffle is on
            if (isShuffle()) {
                // Cache the shuffle index
                mCurrentShuffleIndex = index;

                // Find the corresponding play queue index
                index = mShuffledPlayQueue.get(mCurrentShuffleIndex);
            }

            // Else the passed in index is correct when Shuffle is off

            return startPlayingIndex(index, whichPlayer, play, true);
        }
    }

    /**
     * Tries to play the queue at a specified index.
     *
     * @param index Index to start queue at.
     * @param whichPlayer Player to play on.
     * @param play True to start queue automatically, false otherwise.
     * @param enableErrorHandling True to handle errors, false to return them.
     * @return Error code.
     */
    private PlaybackError startPlayingIndex(int index, ZoneId whichPlayer, boolean play, boolean enableErrorHandling) {
        // Delegate to helper function without updating the shuffle index
        return playCurrentQueueAtIndex(index, whichPlayer, play, enableErrorHandling, false, 0);
    }

    /**
     * Plays the current queue at a specified index.
     *
     * @param indexToUse Index to start queue at.
     * @param whichPlayer Player to play on.
     * @param incrementOnError True to save the index before playing and move on to the following tracks on error.
     * @param enableErrorHandling True to handle errors, false to return them.
     * @param updateShuffle True to update the shuffle index too.
     * @param shuffleIndexToSet Value to use when updating shuffle index.
     * @return Error code.
     */
    private PlaybackError playCurrentQueueAtIndex(int indexToUse, ZoneId whichPlayer, boolean incrementOnError,
                                                  boolean enableErrorHandling, boolean updateShuffle, int shuffleIndexToSet) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "playCurrentQueueAtIndex - zone: " + whichPlayer + ", index: " + indexToUse + ", incrementOnError: " + incrementOnError
                    + ", enableErrorHandling: " + enableErrorHandling);

            int indexUsedForPlayback = 0;

            if (mPlayQueue.size() > indexToUse) {
                // Save off the last index trying to be used
                if (incrementOnError) {
                    // The index is saved before the attempt so failure handling moves on from this
                    // track.
                    mCurrentPlayingIndex = indexToUse;
                    if (updateShuffle && isShuffle()) {
                        mCurrentShuffleIndex = shuffleIndexToSet;
                    }

                    notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                }

                if (isShuffle()) {
                    // With shuffle on, the track sent is the one at the current shuffle position,
                    // not indexToUse. mCurrentPlayingIndex is overwritten to match.
                    indexUsedForPlayback = mShuffledPlayQueue.get(mCurrentShuffleIndex);
                    mCurrentPlayingIndex = indexUsedForPlayback;
                    notifyCurrentIndexUpdated(mCurrentPlayingIndex);

                } else {
                    indexUsedForPlayback = indexToUse;
                }

                // Send the track, and save off the error code if not successful
                PlaybackError error = startPlayingMetaData(mPlayQueue.get(indexUsedForPlayback), whichPlayer);

                ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "playCurrentQueueAtIndex - zone: " + whichPlayer
                        + ", index: " + indexToUse + ", error: " + error);

                // If there is an error, try to play the following tracks
                if ((enableErrorHandling) && (incrementOnError) && (error != PlaybackError.NO_ERROR)) {
                    // Retries run only when both flags are set. attemptToPlayTrackAfterFail calls
                    // back with enableErrorHandling false, which stops the retry from recursing.
                    error = attemptToPlayTrackAfterFail(true, false, whichPlayer);
                }

                // Without incrementOnError the index is committed only after a successful start,
                // so a failed attempt leaves the old position.
                if ((!incrementOnError) && (error == PlaybackError.NO_ERROR)) {
                    // Add another check on success to verify if the index should be updated
                    mCurrentPlayingIndex = indexUsedForPlayback;
                    if (updateShuffle && isShuffle()) {
                        mCurrentShuffleIndex = shuffleIndexToSet;
                    }

                    notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                }

                return error;
            } else {
                return PlaybackError.INVALID_METADATA;
            }
        }
    }

    /**
     * Advances queue when there is a failure playing the queue.
     *
     * @param bNextTrack True to advance next track, false to advance previous track.
     * @param bUserManuallySelected True if the user selected to move a track, false otherwise.
     * @param whichPlayer Player to skip track on.
     * @return Error code.
     */
    private PlaybackError attemptToPlayTrackAfterFail(boolean bNextTrack, boolean bUserManuallySelected, ZoneId whichPlayer) {
        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "attemptToPlayTrackAfterFail - bNextTrack: " + bNextTrack + ", bUserManuallySelected: " + bUserManuallySelected
                + ", zone: " + whichPlayer);

        // In "repeat one" mode without a user selection the same track would be picked again, so stop here.
        if (getRepeatMode() == RepeatMode.REPEAT_ONE && !bUserManuallySelected) {
            stopZone(whichPlayer);
            return PlaybackError.END_OF_PLAY_QUEUE;
        }

        PlaybackError errorReturned = PlaybackError.END_OF_PLAY_QUEUE;
        // There is at most one attempt per track, so a queue where every track fails still ends: a
        // 5-track queue gets 5 attempts.
        int numTracks = mPlayQueue.size();
        for (int i = 0; i < numTracks; i++) {
            // A fresh flag is used per attempt so an earlier end check cannot leak into the next
            // one.
            AtomicBoolean bReachedEndOfPlayQueue = new AtomicBoolean(false);

            // Get the next/previous track from the play queue
            int indexOfTrack;
            if (bNextTrack) {
                indexOfTrack = getNextTrackIndex(bUserManuallySelected, bReachedEndOfPlayQueue);
            } else {
                indexOfTrack = getPreviousTrackIndex(bReachedEndOfPlayQueue, whichPlayer);
            }

            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "attemptToPlayTrackAfterFail - iteration: " + i + ", indexOfTrack: " + indexOfTrack + ", bReachedEndOfPlayQueue: " + bReachedEndOfPlayQueue);
            if (bReachedEndOfPlayQueue.get()) {
                break;
            }

            // Play the next track
            errorReturned = startPlayingIndex(indexOfTrack, whichPlayer, true, false);
            if (errorReturned == PlaybackError.NO_ERROR) {
                return errorReturned;
            }
        }

        ErrorReporter.logWarning("PlayFiPlayQueue - " + mLogTag, "attemptToPlayTrackAfterFail - failed attempt to play next track after 10 tries.");
        // Reaching here means no track could be played or the end was hit, so the zone is stopped.
        stopZone(whichPlayer);
        return PlaybackError.END_OF_PLAY_QUEUE;
    }

    /**
     * Starts the playback of the current track.
     *
     * @param bUserManuallySelected True if the user manually selected current song directly, false otherwise.
     * @param whichPlayer Player to play on.
     * @return Error code.
     */
    public PlaybackError goToCurrentTrack(boolean bUserManuallySelected, ZoneId whichPlayer) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "goToCurrentTrack - userSelected: " + bUserManuallySelected + ", zone: " + whichPlayer);
            PlaybackError error = PlaybackError.NO_ERROR;

            // An empty queue resets both indices and reports the end instead of trying to play.
            if (mPlayQueue.isEmpty()) {
                mCurrentPlayingIndex = 0;
                notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                mCurrentShuffleIndex = 0;
                error = PlaybackError.END_OF_PLAY_QUEUE;
            } else {
                int indexToPlay;
                if (isShuffle()) {
                    // With shuffle on, startCurrentPlayQueueFromIndex expects a shuffle position
                    // and maps it to a play index itself.
                    indexToPlay = mCurrentShuffleIndex;
                } else {
                    indexToPlay = mCurrentPlayingIndex;
                }

                error = startCurrentPlayQueueFromIndex(indexToPlay, whichPlayer, true);
                if ((error != PlaybackError.END_OF_PLAY_QUEUE) && (error != PlaybackError.NO_ERROR)) {
                    ErrorReporter.logWarning("PlayFiPlayQueue - " + mLogTag, "goToCurrentTrack error on startCurrentPlayQueueFromIndex - " + indexToPlay + ", error: " + error);
                    error = attemptToPlayTrackAfterFail(true, bUserManuallySelected, whichPlayer);
                }

                // Reset the indices when nothing could be played
                if (error != PlaybackError.NO_ERROR) {
                    mCurrentPlayingIndex = 0;
                    notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                    mCurrentShuffleIndex = 0;
                }
            }

            return error;
        }
    }

    /**
     * Gets the play queue index of the next track, following the repeat and shuffle modes.
     *
     * @param userSelected True if the user manually selected the next track, false otherwise.
     * @param reachedPlayEnd Set to true when the end of the queue was reached.
     * @return Index of the next track in the play queue.
     */
    protected int getNextTrackIndex(boolean userSelected, AtomicBoolean reachedPlayEnd) {
        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "getNextTrackIndex");

        int nextTrackIndex = 0;
        RepeatMode repeatMode = getRepeatMode();
        boolean shuffle = isShuffle();

        // if it's a manual press, always increment the queue
        if (repeatMode == RepeatMode.REPEAT_ONE && !userSelected) {
            // The index is unchanged and no end flag is set, so repeat-one never reports the end
            // of the queue.
            nextTrackIndex = mCurrentPlayingIndex;
        } else {
            if (shuffle) {
                // If the shuffle map was not established, set it up prior to moving the next index
                if ((mShuffledPlayQueue.isEmpty()) || (mShuffledPlayQueue.size() != mPlayQueue.size())) {
                    createShuffledPlayQueue(true);
                }

                // Example: 5 tracks at shuffle position 4 count as the end.
                boolean endOfShuffleQueue = (((mCurrentShuffleIndex + 1) >= mPlayQueue.size()));
                // At end of shuffle queue
                if (endOfShuffleQueue) {
                    // Follow the repeat mode selected
                    if ((repeatMode == RepeatMode.REPEAT_ALL) &&
                            (!mShuffledPlayQueue.isEmpty()) &&
                            (mShuffledPlayQueue.size() > mCurrentShuffleIndex)) {
                        // REPEAT ALL
                        // Create a new random play queue and start from the beginning
                        createShuffledPlayQueue(false);
                        nextTrackIndex = mShuffledPlayQueue.get(mCurrentShuffleIndex);
                    } else {
                        // REPEAT OFF
                        reachedPlayEnd.set(true);
                    }
                } else {
                    // Go to next track in shuffled play queue
                    mCurrentShuffleIndex++;
                    // If need be, reset index to zero
                    if (mCurrentShuffleIndex >= mShuffledPlayQueue.size()) {
                        mCurrentShuffleIndex = 0;
                        reachedPlayEnd.set(true);
                    }

                    // Just to be safe
                    if ((!mShuffledPlayQueue.isEmpty()) && (mShuffledPlayQueue.size() > mCurrentShuffleIndex)) {
                        int shuffleIndex = mShuffledPlayQueue.get(mCurrentShuffleIndex);
                        nextTrackIndex = shuffleIndex;
                    }
                }
            } else {
                // Both repeat modes return 0 at the end, but only repeat-off sets the flag, so
                // callers stop instead of wrapping.
                boolean endOfPlayQueue = (((mCurrentPlayingIndex + 1) >= mPlayQueue.size()));
                if (endOfPlayQueue) {
                    // Follow the repeat mode selected
                    if (repeatMode == RepeatMode.REPEAT_ALL) {
                        // REPEAT ALL
                        nextTrackIndex = 0;
                    } else {
                        // REPEAT OFF
                        nextTrackIndex = 0;
                        reachedPlayEnd.set(true);
                    }
                } else {
                    // Go to next track in play queue
                    nextTrackIndex = mCurrentPlayingIndex + 1;
                }
            }
        }

        return nextTrackIndex;
    }

    /**
     * Gets the play queue index of the previous track, following the repeat and shuffle modes.
     *
     * @param reachedPlayEnd Set to true when the start of the queue was reached.
     * @param whichPlayer Player to check the capacity of.
     * @return Index of the previous track in the play queue.
     */
    protected int getPreviousTrackIndex(AtomicBoolean reachedPlayEnd, ZoneId whichPlayer) {
        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "getPreviousTrackIndex");

        int nextTrackIndex = 0;
        RepeatMode repeatMode = getRepeatMode();
        boolean shuffle = isShuffle();

        // At capacity 4 and above don't update the queue and simply return the current index
        if (getZoneStatus(whichPlayer) >= 4) {
            nextTrackIndex = mCurrentPlayingIndex;
        } else {
            if (shuffle) {
                // If the shuffle map was not established, set it up prior to moving the next index
                if ((mShuffledPlayQueue.isEmpty()) || (mShuffledPlayQueue.size() != mPlayQueue.size())) {
                    createShuffledPlayQueue(true);
                }

                // Follow the repeat mode selected
                boolean atStartOfShuffleQueue = (mCurrentShuffleIndex < 1);
                if (atStartOfShuffleQueue) {
                    if (repeatMode == RepeatMode.REPEAT_ALL) {
                        // REPEAT ALL
                        mCurrentShuffleIndex = mShuffledPlayQueue.size() - 1;
                        nextTrackIndex = mShuffledPlayQueue.get(mCurrentShuffleIndex);
                    } else {
                        // REPEAT OFF
                        reachedPlayEnd.set(true);
                        // At shuffle position 0 the flag is set, but the track at position 0 is
                        // still returned. goToPreviousTrack ignores the flag and restarts it,
                        // while the backward retry loop stops on it.
                        nextTrackIndex = mShuffledPlayQueue.get(mCurrentShuffleIndex);
                    }
                } else {
                    // Go to prev track in play queue
                    mCurrentShuffleIndex--;
                    nextTrackIndex = mShuffledPlayQueue.get(mCurrentShuffleIndex);
                }
            } else {
                boolean startOfPlayQueue = (mCurrentPlayingIndex == 0);
                if (startOfPlayQueue) {
                    // Follow the repeat mode selected
                    if (repeatMode == RepeatMode.REPEAT_ALL) {
                        // REPEAT ALL
                        nextTrackIndex = mPlayQueue.size() - 1;
                    } else {
                        // REPEAT OFF
                        reachedPlayEnd.set(true);
                        // At the start with repeat off, the current index is returned with the
                        // flag set.
                        return mCurrentPlayingIndex;
                    }
                } else {
                    // Go to prev track in play queue
                    nextTrackIndex = mCurrentPlayingIndex - 1;
                }
            }
        }

        return nextTrackIndex;
    }

    /**
     * Sets the repeat mode for the play queue.
     */
    public void setRepeatMode(RepeatMode repeatMode) {
        ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "setRepeatMode - " + repeatMode);
        mRepeatMode = repeatMode;
    }

    /**
     * Creates a new random queue for shuffled playback.
     * If there is a currently playing song, place that song at the front
     *
     * @param includeCurrent True to keep the currently playing track at the front of the shuffled queue.
     */
    protected void createShuffledPlayQueue(boolean includeCurrent) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "createShuffledPlayQueue - " + includeCurrent);

            // Reset the index since the queue changes anyway
            mCurrentShuffleIndex = 0;

            // Always clear the shuffled play queue
            mShuffledPlayQueue.clear();
            int listSize = mPlayQueue.size();
            int currentIndex = getCurrentMetaDataIndex();

            for (int i = 0; i < listSize; i++) {
                mShuffledPlayQueue.add(i);
            }

            if (includeCurrent) {
                // Remove the currently playing
                if (currentIndex < mShuffledPlayQueue.size()) {
                    // The list is 0..n-1 here, so the position equals the value. Example: n = 5
                    // and current 2 gives [0,1,3,4].
                    mShuffledPlayQueue.remove(currentIndex);
                }
            }

            // Shuffle all but the currently playing
            Random rand = new Random(System.nanoTime());
            for (int i = mShuffledPlayQueue.size() - 1; i > 0; i--) {
                // j ranges from 0 to i.
                int j = rand.nextInt(i + 1);

                // Swap shuffled entries.
                int tempSong = mShuffledPlayQueue.get(i);
                mShuffledPlayQueue.set(i, mShuffledPlayQueue.get(j));
                mShuffledPlayQueue.set(j, tempSong);
            }

            if (includeCurrent) {
                // Add the currently playing track to the top of the queue
                if (currentIndex < listSize) {
                    // Need to verify position is valid
                    mShuffledPlayQueue.add(0, currentIndex);
                }
            }
        }
    }

    /**
     * Shuffles the existing shuffle index list starting from the given index.
     * @param indexToStart Indices below this index will not be affected by reshuffling.
     */
    protected void reshuffleFromIndex(int indexToStart) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "reshuffleFromIndex - indexToStart: " + indexToStart);

            int numSongs = mPlayQueue.size();
            int startSize = mShuffledPlayQueue.size();
            // This only acts when the play queue has grown past the shuffle list. New indices are
            // appended, then the tail from indexToStart is shuffled. Example: 6 tracks, 4 shuffle
            // entries, indexToStart 2: 4 and 5 are appended, then positions 2 to 5 are mixed.
            if (numSongs > startSize) {
                for (int i = startSize; i < numSongs; i++) {
                    mShuffledPlayQueue.add(i);
                }

                if (indexToStart < mShuffledPlayQueue.size()) {
                    // subList is a view, so the swaps below write straight into
                    // mShuffledPlayQueue. Entries before indexToStart keep their places.
                    List<Integer> originalList = mShuffledPlayQueue; // Use a reference to the original list here
                    List<Integer> reshuffleList = originalList.subList(indexToStart, originalList.size());

                    Random rand = new Random(System.nanoTime());
                    for (int i = reshuffleList.size() - 1; i > 0; i--) {
                        int j = rand.nextInt(i + 1);

                        // Swap shuffled entries.
                        int tempSong = reshuffleList.get(i);
                        reshuffleList.set(i, reshuffleList.get(j));
                        reshuffleList.set(j, tempSong);
                    }
                }
            }
        }

    }

    /**
     * Maps shuffle values after a block insert that reshuffleFromIndex recorded as appended
     * indices. Appended values move to the inserted positions and later tracks shift past them.
     */
    private void remapShuffleAfterInsert(int insertPosition, int originalSize) {
        int added = mPlayQueue.size() - originalSize;
        for (int i = 0; i < mShuffledPlayQueue.size(); ++i) {
            int value = mShuffledPlayQueue.get(i);
            if (value >= originalSize) {
                mShuffledPlayQueue.set(i, value - originalSize + insertPosition);
            } else if (value >= insertPosition) {
                mShuffledPlayQueue.set(i, value + added);
            }
        }
    }

    /**
     * Clears the shuffled play queue, though no changes happen to the internal list of {@link SongMetadata}
     */
    protected void clearShuffledPlayQueue() {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "clearShuffledPlayQueue");

            mCurrentShuffleIndex = 0;
            mShuffledPlayQueue.clear();
        }
    }

    /**
     * With shuffle on, only shuffle positions move. mPlayQueue and mCurrentPlayingIndex stay as
     * they are and no queue update is sent. With shuffle off, mPlayQueue itself is reordered.
     */
    public void movePlayQueueItem2(int from, int to) {
        synchronized (mLock) {
        if (isShuffle()) {
            // Both ends must be existing positions. After removal, position to is still at most
            // the new size, so add(to, ...) cannot throw.
            if ((from >=0 && from < mShuffledPlayQueue.size()) && (to >= 0 && to < mShuffledPlayQueue.size())) {
                Integer item = mShuffledPlayQueue.remove(from);
                mShuffledPlayQueue.add(to, item);
                ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "movePlayQueueItem(shuffle) - mCurrentShuffleIndex: " + mCurrentShuffleIndex + ", from: " + from + ", to: " + to);

                // The current position follows moves past it. Example: current 3, moving 5 to 1
                // makes it 4, and moving 1 to 5 makes it 2.
                if (mCurrentShuffleIndex == from) {
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "movePlayQueueItem(shuffle) -  mCurrentShuffleIndex == from");
                    mCurrentShuffleIndex = to;
                } else if (to <= mCurrentShuffleIndex && from > mCurrentShuffleIndex) {
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "movePlayQueueItem(shuffle) -  moving track from GREATER position than now playing");
                    mCurrentShuffleIndex++;
                } else if (from < mCurrentShuffleIndex && to >= mCurrentShuffleIndex) {
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "movePlayQueueItem(shuffle) -  moving track from LESSER position than now playing");
                    mCurrentShuffleIndex--;
                } else {
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "movePlayQueueItem(shuffle) -  other condition?");
                }
            }
        } else {
            if ((from >= 0 && from < mPlayQueue.size()) && (to >= 0 && to < mPlayQueue.size())) {
                SongMetadata item = mPlayQueue.remove(from);
                mPlayQueue.add(to, item);
                notifyQueueUpdated();
                ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "movePlayQueueItem(normal) - mCurrentPlayingIndex: " + mCurrentPlayingIndex + ", from: " + from + ", to: " + to);

                if (mCurrentPlayingIndex == from) {
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "movePlayQueueItem(normal) -  mCurrentPlayingIndex == from");
                    mCurrentPlayingIndex = to;
                    notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                } else if (to <= mCurrentPlayingIndex && from > mCurrentPlayingIndex) {
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "movePlayQueueItem(normal) -  moving track from GREATER position than now playing");
                    mCurrentPlayingIndex++;
                    notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                } else if (from < mCurrentPlayingIndex && to >= mCurrentPlayingIndex) {
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "movePlayQueueItem(normal) -  moving track from LESSER position than now playing");
                    mCurrentPlayingIndex--;
                    notifyCurrentIndexUpdated(mCurrentPlayingIndex);
                } else {
                    ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "movePlayQueueItem(normal) -  other condition?");
                }
            }
        }
        }
    }

    public void updateCurrentPlayQueuePlaylistId(String oldPlaylistId, String newPlaylistId) {
        synchronized (mLock) {
            ErrorReporter.logInfo("PlayFiPlayQueue - " + mLogTag, "updateCurrentPlayQueuePlaylistId - oldId: " + oldPlaylistId
                    + ", newId: " + newPlaylistId);
            // Entries whose genre id equals oldPlaylistId get newPlaylistId. Null entries and null
            // genre ids are skipped, and the objects are changed in place.
            for (SongMetadata metaData : mPlayQueue) {
                if (metaData != null && metaData.getGenreId() != null && metaData.getGenreId().contentEquals(oldPlaylistId)) {
                    // Update the value
                    metaData.setGenreId(newPlaylistId);
                }
            }
        }
    }
}
