/*
 * Holds one page of artist song results: a total count, a current count and the song array. All
 * three are plain mutable fields, written through setters and read back through getters. The
 * counts are kept as strings, not numbers, and the class is Serializable so the whole result can
 * be passed on.
 */
package com.solrovia.playfi.qqmusic;

import java.io.Serializable;
import java.util.Arrays;

public class ArtistSongsResult implements Serializable {
    private String mSongSum;
    private String mSongCurrentNum;
    private SongInfo[] mArtistsSongsInfo;

    public void setSongs(SongInfo[] mArtistsSongsInfo) {
        this.mArtistsSongsInfo = mArtistsSongsInfo;
    }

    public void setSongSum(String mSongSum) {
        this.mSongSum = mSongSum;
    }

    public SongInfo[] getSongs() {
        return mArtistsSongsInfo;
    }

    public String getCurrentSongNum() {
        return mSongCurrentNum;
    }

    public String getSongSum() {
        return mSongSum;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when no songs were set, so this call does not throw on a
        // fresh result.
        return "ArtistsSongsInfoResultSet{" +
                ", mSongSum=" + mSongSum +
                ", mSongCurrentNum=" + mSongCurrentNum +
                ", mArtistsSongsInfo=" + Arrays.toString(mArtistsSongsInfo) +
                '}';
    }

    public void setCurrentSongNum(String mSongCurrentNum) {
        this.mSongCurrentNum = mSongCurrentNum;
    }
}
