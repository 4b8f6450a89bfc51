package com.solrovia.playfi.preset.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A class to represent an app preset of a playable item.
 * This class includes detailed information that could be provided by the various
 * audio source playback APIs as well as general information about the preset, such as
 * the zone configuration.
 */
@Deprecated
public class PlayFiPreset implements Serializable {

    /**
     * Must stay unchanged so that presets already written with Java serialization still
     * deserialize.
     */
    private static final long serialVersionUID = -1125175377600827679L;

    /**
     * The SerializedName keys are the stored JSON names. A field can be renamed freely, but
     * changing a key leaves existing data unread into that field.
     */
    @SerializedName("audio_content_source_description")
    private final String mAudioContentSourceDescription;

    @SerializedName("stationId")
    private final String mStationId;

    /**
     * Station name, art URL and sort position are the only fields with setters. Artist, album and
     * track names are non-final but are set only by the constructor.
     */
    @SerializedName("station_name")
    private String mStationName;

    @SerializedName("station_art_url")
    private String mStationArtUrl;

    @SerializedName("artist_name")
    private String mArtistName;

    @SerializedName("album_name")
    private String mAlbumName;

    @SerializedName("track_name")
    private String mTrackName;

    @SerializedName("username")
    private final String mUsername;

    @SerializedName("password")
    private final String mPassword;

    @SerializedName("primary_device_name")
    private final String mPrimaryDeviceName;

    @SerializedName("primary_device_id")
    private final String mPrimaryDeviceId;

    /**
     * The caller's list is kept as given, not copied. Later changes to it show through
     * getLinkedDeviceIds and change the results of equals and hashCode.
     */
    @SerializedName("linked_device_ids")
    private final List<String> mLinkedDeviceIds;

    @SerializedName("time_created")
    private final long mTimeCreated;

    @SerializedName("sort_position")
    private int mSortPosition;

    /**
     * PlayFiPreset constructor.
     *
     * @param audioContentSourceDescription used to identify which audio source this preset belongs to
     * @param stationId A playable item identifier
     * @param stationName The playable item name to display to the user
     * @param stationArtUrl A URL for an image/art associated with this playable item
     * @param artistName An optional artist name associated with this playable item
     * @param albumName An optional album name associated with this playable item
     * @param trackName An optional track name associated with this playable item
     * @param username A username used to gain access to this playable item
     * @param password A password used to gain access to this playable item
     * @param primaryDeviceName The name of the zone's primary device when this preset was created
     * @param primaryDeviceId The id of the zone's primary device when this preset was created
     * @param linkedDeviceIds The list of device ids that were linked to primary device when this preset was created
     * @param timeCreated The time this preset was created
     * @param sortPosition the user-changeable position of this item in the list.
     */
    public PlayFiPreset(String audioContentSourceDescription, String stationId, String stationName,
                        String stationArtUrl, String artistName, String albumName, String trackName, String username,
                        String password, String primaryDeviceName, String primaryDeviceId, List<String> linkedDeviceIds,
                        long timeCreated, int sortPosition) {
        // equals and hashCode use source description, station id and name, username, password,
        // primary device name and id, and the linked id list without null checks, so these must be
        // non-null. Only art URL, artist, album and track may be null.
        mAudioContentSourceDescription = audioContentSourceDescription;
        mStationId = stationId;
        mStationName = stationName;
        mStationArtUrl = stationArtUrl;
        mArtistName = artistName;
        mAlbumName = albumName;
        mTrackName = trackName;
        mUsername = username;
        mPassword = password;
        mPrimaryDeviceName = primaryDeviceName;
        mPrimaryDeviceId = primaryDeviceId;
        mLinkedDeviceIds = linkedDeviceIds;
        mTimeCreated = timeCreated;
        mSortPosition = sortPosition;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        // The classes must match exactly, so an instance of a subclass is never equal to a
        // PlayFiPreset.
        if(o == null || PlayFiPreset.class != o.getClass()) return false;

        PlayFiPreset that = (PlayFiPreset) o;

        // The primitive fields are compared first because they are the cheapest checks.
        if(mTimeCreated != that.mTimeCreated) return false;
        if(mSortPosition != that.mSortPosition) return false;
        if(!mAudioContentSourceDescription.equals(that.mAudioContentSourceDescription))
            return false;
        if(!mStationId.equals(that.mStationId)) return false;
        if(!mStationName.equals(that.mStationName)) return false;
        if(mStationArtUrl != null ? !mStationArtUrl.equals(that.mStationArtUrl) : that.mStationArtUrl != null)
            return false;
        if(mArtistName != null ? !mArtistName.equals(that.mArtistName) : that.mArtistName != null)
            return false;
        if(mAlbumName != null ? !mAlbumName.equals(that.mAlbumName) : that.mAlbumName != null)
            return false;
        if(mTrackName != null ? !mTrackName.equals(that.mTrackName) : that.mTrackName != null)
            return false;
        if(!mUsername.equals(that.mUsername)) return false;
        if(!mPassword.equals(that.mPassword)) return false;
        if(!mPrimaryDeviceName.equals(that.mPrimaryDeviceName)) return false;
        if(!mPrimaryDeviceId.equals(that.mPrimaryDeviceId)) return false;
        // List.equals is order-sensitive, so the same device ids in a different order make two
        // presets unequal.
        return mLinkedDeviceIds.equals(that.mLinkedDeviceIds);

    }

    /**
     * Returns the album name associated with this preset. May be {@code null}.
     *
     * @return album name, may be {@code null}.
     */
    public String getAlbumName() {
        return mAlbumName;
    }

    /**
     * Returns the artist name associated with this preset. May be {@code null}.
     *
     * @return artist name, may be {@code null}.
     */
    public String getArtistName() {
        return mArtistName;
    }

    /**
     * Returns the AudioContentSource (audio source plugin) description associated with this preset.
     * This can be used to identify which audio source this preset belongs to.
     *
     * @return the AudioContentSource (audio source plugin) description associated with this preset.
     */
    public String getAudioContentSourceDescription() {
        return mAudioContentSourceDescription;
    }

    /**
     * Returns a list of linked device ids in this preset.
     *
     * @return a list of linked device ids in this preset.
     */
    public List<String> getLinkedDeviceIds() {
        return mLinkedDeviceIds;
    }

    /**
     * Returns a password used to gain access to station/playable item in this preset.
     *
     * @return password.
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Returns the primary device id in this preset.
     *
     * @return the primary device id in this preset.
     */
    public String getPrimaryDeviceId() {
        return mPrimaryDeviceId;
    }

    /**
     * Returns the primary device name in this preset.
     *
     * @return the primary device name in this preset.
     */
    public String getPrimaryDeviceName() {
        return mPrimaryDeviceName;
    }

    /**
     * Returns the preset sort position in the list.
     *
     * @return the preset sort position in the list.
     */
    public int getSortPosition() {
        return mSortPosition;
    }

    /**
     * Returns the station art url associated with this preset. May be {@code null}.
     *
     * @return station art url, may be {@code null}.
     */
    public String getStationArtUrl() {
        return mStationArtUrl;
    }

    /**
     * Returns the station id associated with this preset.
     *
     * @return station id.
     */
    public String getStationId() {
        return mStationId;
    }

    /**
     * Returns the station name of this preset.
     *
     * @return station name.
     */
    public String getStationName() {
        return mStationName;
    }

    /**
     * Returns the time this preset was created
     *
     * @return the time this preset was created
     */
    public long getTimeCreated() {
        return mTimeCreated;
    }

    /**
     * Returns the track name associated with this preset. May be {@code null}.
     *
     * @return track name, may be {@code null}.
     */
    public String getTrackName() {
        return mTrackName;
    }

    /**
     * Returns the username associated with this preset.
     *
     * @return username.
     */
    public String getUsername() {
        return mUsername;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal presets always hash alike. Sort
        // position, station name and art URL are mutable and part of the hash. A preset held in a
        // HashSet, or as a HashMap key, must be removed before calling their setters and re-added
        // afterwards.
        int result = mAudioContentSourceDescription.hashCode();
        result = 31 * result + mStationId.hashCode();
        result = 31 * result + mStationName.hashCode();
        result = 31 * result + (mStationArtUrl != null ? mStationArtUrl.hashCode() : 0);
        result = 31 * result + (mArtistName != null ? mArtistName.hashCode() : 0);
        result = 31 * result + (mAlbumName != null ? mAlbumName.hashCode() : 0);
        result = 31 * result + (mTrackName != null ? mTrackName.hashCode() : 0);
        result = 31 * result + mUsername.hashCode();
        result = 31 * result + mPassword.hashCode();
        result = 31 * result + mPrimaryDeviceName.hashCode();
        result = 31 * result + mPrimaryDeviceId.hashCode();
        result = 31 * result + mLinkedDeviceIds.hashCode();
        // Folds the high 32 bits into the low ones. Example: timeCreated 0x100000002 gives
        // 0x100000002 ^ 0x1 = 0x100000003, which casts to 3.
        result = 31 * result + (int) (mTimeCreated ^ (mTimeCreated >>> 32));
        result = 31 * result + mSortPosition;
        return result;
    }

    /**
     * Sets the preset sort position in the list
     *
     * @param sortPosition the new preset sort position in the list
     */
    public void setSortPosition(int sortPosition) {
        // Changes the results of equals and hashCode; see hashCode.
        this.mSortPosition = sortPosition;
    }

    /**
     * Sets a new station URL associated with this preset.
     *
     * @param stationArtUrl the new station URL associated with this preset.
     */
    public void setStationArtUrl(String stationArtUrl) {
        mStationArtUrl = stationArtUrl;
    }

    /**
     * Sets a new station name associated with this preset.
     *
     * @param stationName the new station name associated with this preset.
     */
    public void setStationName(String stationName) {
        mStationName = stationName;
    }

    @Override
    public String toString() {
        return "PlayFiPreset{" +
               "mAudioContentSourceDescription='" + mAudioContentSourceDescription + '\'' +
               ", mStationId='" + mStationId + '\'' +
               ", mStationName='" + mStationName + '\'' +
               ", mStationArtUrl='" + mStationArtUrl + '\'' +
               ", mArtistName='" + mArtistName + '\'' +
               ", mAlbumName='" + mAlbumName + '\'' +
               ", mTrackName='" + mTrackName + '\'' +
               ", mUsername='" + mUsername + '\'' +
               ", mPassword='" + mPassword + '\'' +
               ", mPrimaryDeviceName='" + mPrimaryDeviceName + '\'' +
               ", mPrimaryDeviceId='" + mPrimaryDeviceId + '\'' +
               ", mLinkedDeviceIds=" + mLinkedDeviceIds +
               ", mTimeCreated=" + mTimeCreated +
               ", mSortPosition=" + mSortPosition +
               '}';
    }
}
