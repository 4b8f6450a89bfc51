/*
 * Adapts a track to SongMetadata, so its overrides supply song name, track id, artist, album and
 * album art from this class's fields. Artist lookups fall back from the performer to the album's
 * artist. String getters return "" instead of null when there is no artist or album. Quality,
 * playlist entry id, position and container image are plain fields written only by their setters.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import com.solrovia.playfi.sdk.controller.SongMetadata;

/**
 * A Qobuz track. The queue plays it as song metadata: its name, artist, album and ids come from the
 * track's own data; the stream URL, quality and container are set while it is queued and played.
 */
public class Track extends SongMetadata
{
    private static final long serialVersionUID = 1L;

    /**
     * Numeric id; getTrackId returns the same value for the SongMetadata side.
     */
    private long mID;
    private String mTitle;
    private int mDuration;
    private int mTrackNumber;
    private int mMediaNumber;
    /**
     * May be null; getArtist then falls back to the album's artist.
     */
    private Artist mPerformer;
    private Composer mComposer;
    private Album mAlbum;
    private long mPurchasedAt;
    private boolean mbStreamable;
    private boolean mbDisplayable;
    private boolean mbPreviewable;
    private boolean mbSampleable;
    private boolean mbHires;
    private int mMaximumBitDepth;
    /**
     * A double, so a rate such as 44.1 keeps its fraction; the unit is whatever the setter's
     * caller used.
     */
    private double mMaximumSamplingRate;
    /**
     * Null until set, and not derived from the hi-res flag, the bit depth or the sampling rate.
     */
    private StreamingQualityEnum mStreamingQuality;
    /**
     * A String set by its own setter, separate from the numeric mID.
     */
    private String mPlaylistTrackID;
    private int mPosition;
    /**
     * Only stored and returned here; the album-art getters do not read it.
     */
    private String mContainerImageUrl;

    public long getID()
    {
        return mID;
    }

    @Override
    public long getTrackId()
    {
        return mID;
    }

    public String getTitle()
    {
        return mTitle;
    }

    @Override
    public String getSongName()
    {
        return mTitle;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public int getTrackNumber()
    {
        return mTrackNumber;
    }

    public int getMediaNumber()
    {
        return mMediaNumber;
    }

    /**
     * The performer, or the album's artist when the track names none.
     */
    public Artist getArtist()
    {
        // With no performer but an album whose artist is A, this gives A. With neither it gives
        // null, which getArtistID and getArtistName turn into "".
        return mPerformer != null ? mPerformer : mAlbum != null ? mAlbum.getArtist() : null;
    }

    public String getArtistID()
    {
        // Returns "" only when there is no artist; an artist whose id is null yields null.
        return getArtist() != null ? getArtist().getID() : "";
    }

    @Override
    public String getArtistId()
    {
        // Delegates, so the SongMetadata spelling and this class's spelling always return the same
        // value.
        return getArtistID();
    }

    @Override
    public String getArtistName()
    {
        return getArtist() != null ? getArtist().getName() : "";
    }

    public Composer getComposer()
    {
        return mComposer;
    }

    public Album getAlbum()
    {
        return mAlbum;
    }

    @Override
    public String getAlbumName()
    {
        // Gives "" without an album, but an album with a null name still passes that null through.
        return mAlbum != null ? mAlbum.getAlbumName() : "";
    }

    @Override
    public String getAlbumId()
    {
        return mAlbum != null ? mAlbum.getID() : "";
    }

    /**
     * The album's picture in the size asked for, null without an album picture.
     */
    public String getAlbumArtURI(final Image.ImageSizeEnum imageSize)
    {
        // Null without an album; with one, the result is whatever that album gives for this size.
        return mAlbum != null ? mAlbum.getAlbumArtURI(imageSize) : null;
    }

    @Override
    public String getAlbumArtURI()
    {
        // A URI set on the SongMetadata side takes priority. Only when that is null does the
        // album's LARGE picture apply, e.g. with no URI set and an album present, the album's
        // large URL is returned.
        return super.getAlbumArtURI() != null ? super.getAlbumArtURI() : getAlbumArtURI(Image.ImageSizeEnum.LARGE);
    }

    public long getPurchasedAt()
    {
        return mPurchasedAt;
    }

    public boolean isStreamable()
    {
        return mbStreamable;
    }

    public boolean isDisplayable()
    {
        return mbDisplayable;
    }

    public boolean isPreviewable()
    {
        return mbPreviewable;
    }

    public boolean isSampleable()
    {
        return mbSampleable;
    }

    public boolean isHires()
    {
        return mbHires;
    }

    public int getMaximumBitDepth()
    {
        return mMaximumBitDepth;
    }

    public double getMaximumSamplingRate()
    {
        return mMaximumSamplingRate;
    }

    public StreamingQualityEnum getStreamingQuality()
    {
        return mStreamingQuality;
    }

    public String getPlaylistTrackID()
    {
        return mPlaylistTrackID;
    }

    public int getPosition()
    {
        return mPosition;
    }

    public String getContainerImageUrl()
    {
        return mContainerImageUrl;
    }

    public void setID(final long id)
    {
        this.mID = id;
    }

    public void setTitle(final String title)
    {
        this.mTitle = title;
    }

    public void setDuration(final int duration)
    {
        this.mDuration = duration;
    }

    public void setTrackNumber(final int trackNumber)
    {
        this.mTrackNumber = trackNumber;
    }

    public void setMediaNumber(final int mediaNumber)
    {
        this.mMediaNumber = mediaNumber;
    }

    public void setPerformer(final Artist performer)
    {
        this.mPerformer = performer;
    }

    public void setComposer(final Composer composer)
    {
        this.mComposer = composer;
    }

    public void setAlbum(final Album album)
    {
        this.mAlbum = album;
    }

    public void setPurchasedAt(final long purchasedAt)
    {
        this.mPurchasedAt = purchasedAt;
    }

    public void setStreamable(final boolean streamable)
    {
        this.mbStreamable = streamable;
    }

    public void setDisplayable(final boolean displayable)
    {
        this.mbDisplayable = displayable;
    }

    public void setPreviewable(final boolean previewable)
    {
        this.mbPreviewable = previewable;
    }

    public void setSampleable(final boolean sampleable)
    {
        this.mbSampleable = sampleable;
    }

    public void setHires(final boolean hires)
    {
        this.mbHires = hires;
    }

    public void setMaximumBitDepth(final int maximumBitDepth)
    {
        this.mMaximumBitDepth = maximumBitDepth;
    }

    public void setMaximumSamplingRate(final double maximumSamplingRate)
    {
        this.mMaximumSamplingRate = maximumSamplingRate;
    }

    public void setStreamingQuality(final StreamingQualityEnum streamingQuality)
    {
        this.mStreamingQuality = streamingQuality;
    }

    public void setPlaylistTrackID(final String playlistTrackID)
    {
        this.mPlaylistTrackID = playlistTrackID;
    }

    public void setPosition(final int position)
    {
        this.mPosition = position;
    }

    public void setContainerImageUrl(final String containerImageUrl)
    {
        this.mContainerImageUrl = containerImageUrl;
    }
}
