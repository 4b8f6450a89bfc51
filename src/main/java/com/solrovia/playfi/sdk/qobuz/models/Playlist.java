/*
 * Holds a playlist's metadata, owner, counts, timestamps, pictures and an optional page of its
 * tracks as one serializable bean. Setters store the references they are given, so arrays and
 * nested objects are shared with the caller. getAlbumArtURI is the only derived value: it prefers
 * the single Image and otherwise falls back to the images array.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A playlist: its id, owner, name and description, whether it is public or collaborative, its tracks and pictures.
 */
public class Playlist implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mID;
    private String mName;
    private String mDescription;
    private Owner mOwner;
    private boolean mPublic;
    private boolean mCollaborative;
    /**
     * Set by the caller and not derived from mTrackDataSet, so it can differ from the number of
     * items in a loaded page.
     */
    private int mTracksCount;
    private int mDuration;
    private int mUsersCount;
    /**
     * Creation and update times are kept as raw longs; this class applies no unit or time zone to
     * them.
     */
    private long mCreatedAt;
    private long mUpdatedAt;
    /**
     * Read only when mImage is null, and then only index 0.
     */
    private String[] mImages;
    private Image mImage;
    /**
     * Null until setTrackDataSet runs, so callers check it before they read its items.
     */
    private TrackDataSet mTrackDataSet;

    public String getID()
    {
        return mID;
    }

    public String getName()
    {
        return mName;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public Owner getOwner()
    {
        return mOwner;
    }

    public boolean isPublic()
    {
        return mPublic;
    }

    public boolean isCollaborative()
    {
        return mCollaborative;
    }

    public int getTracksCount()
    {
        return mTracksCount;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public int getUsersCount()
    {
        return mUsersCount;
    }

    public long getCreatedAt()
    {
        return mCreatedAt;
    }

    public long getUpdatedAt()
    {
        return mUpdatedAt;
    }

    public String[] getImages()
    {
        return mImages;
    }

    public Image getImage()
    {
        return mImage;
    }

    public TrackDataSet getTrackDataSet()
    {
        return mTrackDataSet;
    }

    public void setID(final String id)
    {
        this.mID = id;
    }

    public void setName(final String name)
    {
        this.mName = name;
    }

    public void setDescription(final String description)
    {
        this.mDescription = description;
    }

    public void setOwner(final Owner owner)
    {
        this.mOwner = owner;
    }

    public void setPublic(final boolean value)
    {
        this.mPublic = value;
    }

    public void setCollaborative(final boolean collaborative)
    {
        this.mCollaborative = collaborative;
    }

    public void setTracksCount(final int tracksCount)
    {
        this.mTracksCount = tracksCount;
    }

    public void setDuration(final int duration)
    {
        this.mDuration = duration;
    }

    public void setUsersCount(final int usersCount)
    {
        this.mUsersCount = usersCount;
    }

    public void setCreatedAt(final long createdAt)
    {
        this.mCreatedAt = createdAt;
    }

    public void setUpdatedAt(final long updatedAt)
    {
        this.mUpdatedAt = updatedAt;
    }

    public void setImages(final String[] images)
    {
        this.mImages = images;
    }

    public void setImage(final Image image)
    {
        this.mImage = image;
    }

    public void setTrackDataSet(final TrackDataSet trackDataSet)
    {
        this.mTrackDataSet = trackDataSet;
    }

    /**
     * The playlist's picture in the size asked for; without one, the first of its album covers.
     */
    public String getAlbumArtURI(final Image.ImageSizeEnum imageSize)
    {
        // A non-null mImage wins even if its URL for the requested size is null; in that case the
        // images array is not consulted.
        if (mImage != null)
        {
            return mImage.getImageURL(imageSize);
        }
        // A null or empty array gives null; images {"a", "b"} gives "a".
        return mImages != null && mImages.length > 0 ? mImages[0] : null;
    }
}
