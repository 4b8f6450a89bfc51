/*
 * Holds one favorite show for a user: its name, id, episode count, channel id, channel name and
 * channel description, and live and first-run flags. The constructor sets every field; only the id
 * and name have getters, and toString prints all of them.
 */
package com.solrovia.playfi.sdk.siriusxm.favorites;

public class FavoriteShows {

    private String episodeUserName;

    private String showName;

    private String showId;

    private String showTotalEpisode;

    private String showChannelId;

    private String showChannelName;

    private String showChannelDescription;

    /**
     * This is a boxed Integer, so it may be null, which toString prints as null.
     */
    private Integer showIsLive;

    private Integer showIsFirstRun;

    /**
     * guid is stored as showId, and totalEpisodes stays a string.
     */
    public FavoriteShows(final String userName, final String showName, final String guid, final String totalEpisodes,
                         final String channelId, final String channelName, final String channelDesc,
                         final Integer isLive, final Integer isFirstRun) {
        this.episodeUserName = userName;
        this.showName = showName;
        this.showId = guid;
        this.showTotalEpisode = totalEpisodes;
        this.showChannelId = channelId;
        this.showChannelName = channelName;
        this.showChannelDescription = channelDesc;
        this.showIsLive = isLive;
        this.showIsFirstRun = isFirstRun;
    }

    public String getShowId() {
        return showId;
    }

    public String getShowName() {
        return showName;
    }

    @Override
    public String toString() {
        // Each label has an m prefix that the field it prints lacks, e.g. showName appears as
        // mShowName.
        return "FavoriteShows{" +
                "mEpisodeUserName='" + episodeUserName + '\'' +
                ", mShowName='" + showName + '\'' +
                ", mShowId='" + showId + '\'' +
                ", mShowTotalEpisode='" + showTotalEpisode + '\'' +
                ", mShowChannelId='" + showChannelId + '\'' +
                ", mShowChannelName='" + showChannelName + '\'' +
                ", mShowChannelDescription='" + showChannelDescription + '\'' +
                ", mShowIsLive=" + showIsLive +
                ", mShowIsFirstRun=" + showIsFirstRun +
                '}';
    }
}
