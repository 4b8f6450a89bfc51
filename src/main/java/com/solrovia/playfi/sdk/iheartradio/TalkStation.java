package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The object response for a Talk Station object from iHeart.
 */
public class TalkStation implements Serializable {
    /**
     * Changing this value makes previously serialized talk stations fail to deserialize.
     */
    private static final long serialVersionUID = 2568587942743068252L;
    private String mName;
    private String mTalkStationId;
    private int mTalkStationCount;
    private boolean mbIsFavorite;
    private int mSeedShow;
    private int mPlayCount;
    private long mLastPlayedDate;
    private long mRegisteredDate;
    private Episode[] mEpisodes;
    private int mStartEpisodeId;
    /**
     * The thumb lists and their counts below are set independently. Nothing here keeps a count
     * equal to its array's length.
     */
    private int[] mThumbUpEpisodes;
    private int[] mThumbDownEpisodes;
    private int mThumbDownEpisodesCount;
    private int mThumbUpEpisodesCount;
    private EpisodeDataSet mEpisodeDataSet;

    /**
     * Votes are kept per episode ID and are separate from the thumb arrays, which are not updated
     * by voting. Keys are long while the thumb arrays hold int.
     */
    private HashMap<Long, ThumbsRating> mVotedEpisodes = new HashMap<Long, ThumbsRating>();

    /**
     * Get the current Episode Data Set played
     *
     * @return {@link EpisodeDataSet} object
     */
    public EpisodeDataSet getEpisodeDataSet() {
        return mEpisodeDataSet;
    }

    /**
     * Get the score associated with the episode (thumbs up, thumbs down, or 0)
     *
     * @return {@link ThumbsRating} Enumeration constant
     */
    public ThumbsRating getEpisodeVotingStatus(long episodeId) {
        // The containsKey check means an episode with no stored vote reports RESET. If null was
        // stored through voteOnEpisode, null is returned rather than RESET.
        if (mVotedEpisodes.containsKey(episodeId)) {
            return mVotedEpisodes.get(episodeId);
        } else {
            return ThumbsRating.RESET;
        }
    }

    /**
     * Get array list of episodes.
     *
     * @return {@link Episode} value object
     */
    public Episode[] getEpisodes() {
        return mEpisodes;
    }

    /**
     * Get the last played date of the TalkStation track.
     *
     * @return last played date
     */
    public long getLastPlayedDate() {
        return mLastPlayedDate;
    }

    /**
     * Get the Name of the talk station
     *
     * @return talk station Name
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the play count of the talk station
     *
     * @return Play count
     */
    public int getPlayCount() {
        return mPlayCount;
    }

    /**
     * Get the Registered Date
     *
     * @return Registered date
     */
    public long getRegisteredDate() {
        return mRegisteredDate;
    }

    /**
     * Get the Seed Show integer value
     *
     * @return Seed Show value
     */
    public int getSeedShow() {
        return mSeedShow;
    }

    /**
     * Get the episode Start ID
     *
     * @return Start Episode ID
     */
    public int getStartEpisodeId() {
        return mStartEpisodeId;
    }

    /**
     * Get the talkstation count
     *
     * @return Talk Station count
     */
    public int getTalkStationCount() {
        return mTalkStationCount;
    }

    /**
     * Get the talk station ID
     *
     * @return Talk Station ID
     */
    public String getTalkStationId() {
        return mTalkStationId;
    }

    /**
     * Get the Thumb Down episodes list
     *
     * @return Thumb Down episodes list
     */
    public int[] getThumbDownEpisodes() {
        return mThumbDownEpisodes;
    }

    /**
     * Get the Thumb Down episodes Count
     *
     * @return Thumb Down episodes Count
     */
    public int getThumbDownEpisodesCount() {
        return mThumbDownEpisodesCount;
    }

    /**
     * Get the Thumb Up episodes list
     *
     * @return Thumb Up episodes list
     */
    public int[] getThumbUpEpisodes() {
        return mThumbUpEpisodes;
    }

    /**
     * Get the Thumb Up episodes Count
     *
     * @return the count of Thumb Up episodes
     */
    public int getThumbUpEpisodesCount() {
        return mThumbUpEpisodesCount;
    }

    /**
     * Get whether this talk station is a favorite
     *
     * @return true if is favorite, false otherwise
     */
    public boolean isFavorite() {
        return mbIsFavorite;
    }

    /**
     * Set an array of Episodes
     *
     * @param episodes {@link Episode} array
     */
    public void setEpisode(Episode[] episodes) {
        // This stores the caller's array reference. It is read back through getEpisodes.
        mEpisodes = episodes;
    }

    /**
     * Set the current Episode Data Set played
     *
     * @param episodeDataSet {@link EpisodeDataSet} object
     */
    public void setEpisodeDataSet(EpisodeDataSet episodeDataSet) {
        mEpisodeDataSet = episodeDataSet;
    }

    /**
     * Set whether this talk station is a favorite
     *
     * @param isFavorite true if setting as favorite, false otherwise
     */
    public void setFavorite(boolean isFavorite) {
        mbIsFavorite = isFavorite;
    }

    /**
     * Set the last played date of the TalkStation track.
     *
     * @param lastPlayedDate the last time the station was played
     */
    public void setLastPlayedDate(long lastPlayedDate) {
        mLastPlayedDate = lastPlayedDate;
    }

    /**
     * Set the Name of the talk station
     *
     * @param name talk station name
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Set the play count of the talk station
     *
     * @param playCount of the talk station
     */
    public void setPlayCount(int playCount) {
        mPlayCount = playCount;
    }

    /**
     * Set the Registered Date
     *
     * @param registeredDate of the talk station
     */
    public void setRegisteredDate(long registeredDate) {
        mRegisteredDate = registeredDate;
    }

    /**
     * Set the Seed Show integer value
     *
     * @param seedShow Seed Show value
     */
    public void setSeedShow(int seedShow) {
        mSeedShow = seedShow;
    }

    /**
     * Set the episode Start ID
     *
     * @param startEpisodeId of the talk station
     */
    public void setStartEpisodeId(int startEpisodeId) {
        mStartEpisodeId = startEpisodeId;
    }

    /**
     * Set the talk station count
     *
     * @param talkStationCount of the talk station
     */
    public void setTalkStationCount(int talkStationCount) {
        mTalkStationCount = talkStationCount;
    }

    /**
     * Set talk station ID
     *
     * @param talkStationId of the talk station
     */
    public void setTalkStationId(String talkStationId) {
        mTalkStationId = talkStationId;
    }

    /**
     * Set the Thumb Down episodes list
     *
     * @param thumbDownEpisodes of the talk station
     */
    public void setThumbDownEpisodes(int[] thumbDownEpisodes) {
        mThumbDownEpisodes = thumbDownEpisodes;
    }

    /**
     * Set the Thumb Down episodes Count
     *
     * @param thumbDownEpisodesCount of the talk station
     */
    public void setThumbDownEpisodesCount(int thumbDownEpisodesCount) {
        mThumbDownEpisodesCount = thumbDownEpisodesCount;
    }

    /**
     * Set the Thumb Up episodes list
     *
     * @param thumbUpEpisodes of the talk station
     */
    public void setThumbUpEpisodes(int[] thumbUpEpisodes) {
        mThumbUpEpisodes = thumbUpEpisodes;
    }

    /**
     * Set the Thumb Up episodes Count
     *
     * @param thumbUpEpisodesCount of the talk station
     */
    public void setThumbUpEpisodesCount(int thumbUpEpisodesCount) {
        mThumbUpEpisodesCount = thumbUpEpisodesCount;
    }

    @Override
    public String toString() {
        // The output leaves out the thumb lists and counts, the vote map, the start episode ID and
        // the episode data set.
        return "TalkStation{" +
                "mbIsFavorite=" + mbIsFavorite +
                ", mTalkStationCount=" + mTalkStationCount +
                ", mSeedShow=" + mSeedShow +
                ", mPlayCount=" + mPlayCount +
                ", mLastPlayedDate=" + mLastPlayedDate +
                ", mRegisteredDate=" + mRegisteredDate +
                ", mName='" + mName + '\'' +
                ", mTalkStationId='" + mTalkStationId + '\'' +
                ", mEpisodes=" + Arrays.toString(mEpisodes) +
                '}';
    }

    /**
     * Vote on a specific episode with a {@link ThumbsRating}
     *
     * @param vote The vote for the episode
     * @param episodeId The Id of the episode you are voting on.
     */
    public void voteOnEpisode(ThumbsRating vote, long episodeId) {
        // A later vote for the same episode ID replaces the earlier one. Storing RESET reads back
        // the same as never voting.
        mVotedEpisodes.put(episodeId, vote);
    }
}
