/*
 * Keeps one favorite episode as sixteen string fields with no parsing: the special and now-playing
 * flags, the aired date and the remaining time to expiry are all text. Construction is split in
 * two. The constructor fills fifteen fields by position, and setUserName fills the last one, which
 * stays null until it is called. No equals or hashCode is defined, so two records with the same
 * guid are distinct objects to collections.
 */
package com.solrovia.playfi.sdk.siriusxm.favorites;

/**
 * Favorite episode record (a row of favorite_episode) for one user name; only the guid and name
 * have getters, the other fields appear only in toString.
 */
public class FavoriteEpisode {

    private String episodeUserName;

    private String episodeName;

    private String episodeGuid;

    private String episodeDescription;

    private String episodeAccessControlId;

    private String episodeProgramId;

    private String episodeBaseUrl;

    private String episodeImageUrl;

    /**
     * Kept as a string; the code never parses it into a boolean, so any text the caller passes is
     * stored.
     */
    private String episodeIsSpecial;

    private String episodeIsNowPlaying;

    private String episodeAiredDate;

    /**
     * The remaining time to expiry is split over three strings, for days, hours and minutes, which
     * are stored separately and never combined or checked here.
     */
    private String episodeRemainingDaysToExpire;

    private String episodeRemainingHrsToExpire;

    private String episodeRemainingMinsToExpire;

    private String episodeChannelId;

    private String episodeShowId;

    /**
     * Arguments follow the table's column order from episode_name to episode_show_id; the user
     * name is set afterwards.
     */
    public FavoriteEpisode(final String name, final String guid, final String description, final String accessControlId,
                           final String programId, final String baseUrl, final String imageUrl, final String isSpecial,
                           final String isNowPlaying, final String airedDate, final String remainingDays,
                           final String remainingHrs, final String remainingMins, final String channelId,
                           final String showId) {
        // Every argument is stored as given, including null. All fifteen parameters are Strings,
        // so two swapped arguments still compile and land in the wrong fields.
        this.episodeName = name;
        this.episodeGuid = guid;
        this.episodeDescription = description;
        this.episodeAccessControlId = accessControlId;
        this.episodeProgramId = programId;
        this.episodeBaseUrl = baseUrl;
        this.episodeImageUrl = imageUrl;
        this.episodeIsSpecial = isSpecial;
        this.episodeIsNowPlaying = isNowPlaying;
        this.episodeAiredDate = airedDate;
        this.episodeRemainingDaysToExpire = remainingDays;
        this.episodeRemainingHrsToExpire = remainingHrs;
        this.episodeRemainingMinsToExpire = remainingMins;
        this.episodeChannelId = channelId;
        this.episodeShowId = showId;
    }

    /**
     * Can be called any number of times; the last value wins.
     */
    public void setUserName(String userName) {
        this.episodeUserName = userName;
    }

    public String getEpisodeGuid() {
        return episodeGuid;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    @Override
    public String toString() {
        // The labels carry an "m" prefix that the field names lack, and a null field prints as the
        // text null.
        return "FavoriteEpisode{" +
                "mEpisodeUserName='" + episodeUserName + '\'' +
                ", mEpisodeName='" + episodeName + '\'' +
                ", mEpisodeGuid='" + episodeGuid + '\'' +
                ", mEpisodeDescription='" + episodeDescription + '\'' +
                ", mEpisodeAccessControlId='" + episodeAccessControlId + '\'' +
                ", mEpisodeProgramId='" + episodeProgramId + '\'' +
                ", mEpisodeBaseUrl='" + episodeBaseUrl + '\'' +
                ", mEpisodeImageUrl='" + episodeImageUrl + '\'' +
                ", mEpisodeIsSpecial='" + episodeIsSpecial + '\'' +
                ", mEpisodeIsNowPlaying='" + episodeIsNowPlaying + '\'' +
                ", mEpisodeAiredDate='" + episodeAiredDate + '\'' +
                ", mEpisodeRemainingDaysToExpire='" + episodeRemainingDaysToExpire + '\'' +
                ", mEpisodeRemainingHrsToExpire='" + episodeRemainingHrsToExpire + '\'' +
                ", mEpisodeRemainingMinsToExpire='" + episodeRemainingMinsToExpire + '\'' +
                ", mEpisodeChannelId='" + episodeChannelId + '\'' +
                ", mEpisodeShowId='" + episodeShowId + '\'' +
                '}';
    }
}
