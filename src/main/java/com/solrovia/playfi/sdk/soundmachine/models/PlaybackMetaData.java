/*
 * Carries the descriptive and playback details of one item as a mutable Serializable bean: text
 * fields, two format flags, two playback URLs, an int duration and two ToggleStatus objects. Most
 * setters only assign, but the two toggle setters also reach into the other toggle and overwrite
 * its status in place. When the statuses arrive through these setters, this stops a like status of
 * 1 and a block status of 0 from both standing. Because the check runs only at set time, the final
 * state depends on the order in which the two setters are called.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

public class PlaybackMetaData implements Serializable {

    private static final long serialVersionUID = 7571569425489304887L;
    private boolean mbOga;
    private boolean mbMp3;
    private String mPlayInstanceAccessKey;
    private String mAlbum;
    private String mArtist;
    private String mTitle;
    private String mId;
    private int mDuration;
    /**
     * Plain flag changed only through setLike; neither toggle setter touches it, so isLike and the
     * status inside getToggleLikeStatus can disagree.
     */
    private boolean mbLike;
    private String mPlaybackUrlMp3;
    private String mPlaybackUrlOgg;
    private ToggleStatus mToggleLikeStatus;
    private ToggleStatus mToggleBlockStatus;
    private boolean mbIsMessage;

    public boolean isOga(){ return mbOga; }
    public boolean isMp3(){ return mbMp3; }
    public String getPlayInstanceAccessKey(){ return mPlayInstanceAccessKey; }
    public String getAlbum(){ return mAlbum; }
    public String getArtist(){ return mArtist; }
    public String getTitle(){ return mTitle; }
    public String getId(){ return mId; }
    public int getDuration(){ return mDuration; }
    public boolean isLike(){ return mbLike; }
    public String getPlaybackUrlMp3(){ return mPlaybackUrlMp3; }
    public String getPlaybackUrlOgg(){ return mPlaybackUrlOgg; }
    public ToggleStatus getToggleLikeStatus(){ return mToggleLikeStatus; }
    public ToggleStatus getToggleBlockStatus(){ return mToggleBlockStatus; }
    public boolean isMessage(){ return mbIsMessage; }

    public void setOga(boolean oga) { mbOga = oga; }
    public void setMp3(boolean mp3) { mbMp3 = mp3; }
    public void setPlayInstanceAccessKey(String playInstanceAccessKey) { mPlayInstanceAccessKey = playInstanceAccessKey; }
    public void setAlbum(String album) { mAlbum = album; }
    public void setArtist(String artist) { mArtist = artist; }
    public void setTitle(String title) { mTitle = title; }
    public void setId(String id) { mId = id; }
    public void setDuration(int duration) { mDuration = duration; }
    public void setLike(boolean like) { mbLike = like; }
    public void setPlaybackUrlMp3(String playbackUrlMp3) { mPlaybackUrlMp3 = playbackUrlMp3; }
    public void setPlaybackUrlOgg(String playbackUrlOgg) { mPlaybackUrlOgg = playbackUrlOgg; }
    public void setMessage(boolean message) { mbIsMessage = message; }

    /**
     * The argument must be non-null because its status is read right after it is stored. When it
     * carries 0 and a like toggle is already present, that like object is changed in place rather
     * than replaced, so any other code holding the same object sees the new status. Example: like
     * set with 1, then block set with 0, leaves like at 0.
     */
    public void setToggleBlockStatus(ToggleStatus toggleBlockStatus) {
        mToggleBlockStatus = toggleBlockStatus;

        //if block enable change the like to false
        if(mToggleBlockStatus.getStatus() == 0 && mToggleLikeStatus != null){
            mToggleLikeStatus.setStatus(0);
        }
    }

    /**
     * Mirror of the block setter: a like status of 1 forces an existing block toggle to -1 in
     * place. If the block toggle is still null nothing is adjusted, and a later
     * setToggleBlockStatus call decides the outcome; for example, like 1 then block 0 ends with
     * like 0 and block 0.
     */
    public void setToggleLikeStatus(ToggleStatus toggleLikeStatus) {
        mToggleLikeStatus = toggleLikeStatus;

        //If like enable change the block to false
        if(mToggleLikeStatus.getStatus() == 1 && mToggleBlockStatus != null){
            mToggleBlockStatus.setStatus(-1);
        }
    }

    @Override
    public String toString() {
        return "PlaybackMetaData{" +
                "mbOga=" + mbOga +
                ", mbMp3=" + mbMp3 +
                ", mPlayInstanceAccessKey='" + mPlayInstanceAccessKey + '\'' +
                ", mAlbum='" + mAlbum + '\'' +
                ", mArtist='" + mArtist + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mId='" + mId + '\'' +
                ", mDuration=" + mDuration +
                ", mbLike=" + mbLike +
                ", mPlaybackUrlMp3='" + mPlaybackUrlMp3 + '\'' +
                ", mPlaybackUrlOgg='" + mPlaybackUrlOgg + '\'' +
                ", mToggleLikeStatus=" + mToggleLikeStatus +
                ", mToggleBlockStatus=" + mToggleBlockStatus +
                ", mbIsMessage=" + mbIsMessage +
                '}';
    }
}
