/*
 * Describes one post on top of the inherited id and name: an author, a long date, an image string,
 * type and primary media text, plus arrays of content blocks and of linked playlists, albums,
 * tracks, stations and further posts. The getters and setters pass arrays by reference with no
 * copying, so a caller that holds an array shares it with the post. Posts can nest through mPosts
 * and mRelated, which toString walks recursively.
 */
package com.solrovia.playfi.sdk.rhapsody;

import java.util.Arrays;

public class RhapsodyPosts extends RhapsodyItem {

    /**
     * added for serialization support
     */
    private static final long serialVersionUID = -2070077480455907673L;
    private String mAuthor;
    private long mDate;
    /**
     * A single String here, whereas RhapsodyAlbum keeps an array of RhapsodyImage objects.
     */
    private String mImage;
    private String mType;
    private String mPrimaryMedia;

    private RhapsodyContent[] mContent;
    private RhapsodyPlaylist[] mPlaylists;
    private RhapsodyAlbum[] mAlbums;
    private RhapsodyTrack[] mTracks;
    private RhapsodyStation[] mStations;
    /**
     * Both arrays hold RhapsodyPosts, so posts can form a tree or a graph; a post that can be
     * reached from itself would make toString recurse until the stack overflows.
     */
    private RhapsodyPosts[] mPosts;
    private RhapsodyPosts[] mRelated;

    public RhapsodyAlbum[] getAlbums() {
        return mAlbums;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public RhapsodyContent[] getContent() {
        return mContent;
    }

    public long getDate() {
        return mDate;
    }

    public String getImage() {
        return mImage;
    }

    public RhapsodyPlaylist[] getPlaylists() {
        return mPlaylists;
    }

    public RhapsodyPosts[] getPosts() {
        return mPosts;
    }

    public String getPrimaryMedia() {
        return mPrimaryMedia;
    }

    public RhapsodyPosts[] getRelated() {
        return mRelated;
    }

    public RhapsodyStation[] getStations() {
        return mStations;
    }

    public RhapsodyTrack[] getTracks() {
        return mTracks;
    }

    public String getType() {
        return mType;
    }

    public void setAlbums(RhapsodyAlbum[] albums) {
        this.mAlbums = albums;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public void setContent(RhapsodyContent[] content) {
        this.mContent = content;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public void setPlaylists(RhapsodyPlaylist[] playlists) {
        this.mPlaylists = playlists;
    }

    public void setPosts(RhapsodyPosts[] posts) {
        this.mPosts = posts;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is what makes the
     * assignment reach the field.
     */
    public void setPrimaryMedia(String mPrimaryMedia) {
        this.mPrimaryMedia = mPrimaryMedia;
    }

    public void setRelated(RhapsodyPosts[] related) {
        this.mRelated = related;
    }

    public void setStations(RhapsodyStation[] stations) {
        this.mStations = stations;
    }

    public void setTracks(RhapsodyTrack[] tracks) {
        this.mTracks = tracks;
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Prints every nested array through Arrays.toString, which calls toString on each element, so
     * the output grows with the whole nested structure.
     */
    @Override
    public String toString() {
        return "RhapsodyPosts{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mAuthor='" + mAuthor + '\'' +
                ", mDate='" + mDate + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mType='" + mType + '\'' +
                ", mPrimaryMedia='" + mPrimaryMedia + '\'' +
                ", mContent=" + Arrays.toString(mContent) +
                ", mPlaylists=" + Arrays.toString(mPlaylists) +
                ", mAlbums=" + Arrays.toString(mAlbums) +
                ", mTracks=" + Arrays.toString(mTracks) +
                ", mStations=" + Arrays.toString(mStations) +
                ", mPosts=" + Arrays.toString(mPosts) +
                ", mRelated=" + Arrays.toString(mRelated) +
                '}';
    }
}
