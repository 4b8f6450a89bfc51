/*
 * Serializable song record that the QQMusicParser methods fill from response maps, one instance
 * per listed song or keyword. All text fields hold strings as received, and nothing is parsed or
 * checked here. Which fields end up set depends on the parser: keyword results carry only
 * songName, and only parseSong sets albumPic and marks the song playable.
 */
package com.solrovia.playfi.qqmusic;

import java.io.Serializable;

public class SongInfo implements Serializable {

    /** Id of the album which consists of the Song. */
    @SuppressWarnings("CanBeFinal")
    private String albumId;     // inputInnerHashMap.get("album_id")

    /** Id of the station directory the song was listed in. */
    @SuppressWarnings("CanBeFinal")
    private String dirId;       // inputInnerHashMap.get("dir_id")

    /** Is song playable?. */
    private boolean playable;

    /** Is a MyHot song. */
    private boolean myHot;

    /** Id of the singer. */
    @SuppressWarnings("CanBeFinal")
    private String  singerId;   // inputInnerHashMap.get("singer_id")

    /** Name of the singer. */
    @SuppressWarnings("CanBeFinal")
    private String  singerName;

    /**
     * Among the parsers, only parseArtistSongs fills this field, copying the artist-level
     * singer_pic onto every song.
     */
    @SuppressWarnings("CanBeFinal")
    /** Picture of the singer. */
    private String  singerPic;  // inputInnerHashMap.get("singer_pic")

    /** Name of the song. */
    @SuppressWarnings("CanBeFinal")
    private String  songName; //inputInnerHashMap.get("song_name")

    /** Song Id. */
    @SuppressWarnings("CanBeFinal")
    private String  songId;      //inputInnerHashMap.get("song_id")

    /** Play time. */
    private String  playTime; // inputInnerHashMap.get("song_play_time")

    /** Audio stream url. */
    @SuppressWarnings("CanBeFinal")
    private String  songUrl;    // inputInnerHashMap.get("song_play_url_ws")

    /** Album name. */
    @SuppressWarnings("CanBeFinal")
    private String  albumName;   //inputInnerHashMap.get("album_name")

    /** Album Picture*/
    @SuppressWarnings("CanBeFinal")
    private String  albumPic;    // inputInnerHashMap.get("album_pic")


    /**
     * Fields start null or false; the parsers set them through the setters one key at a time.
     */
    public SongInfo(){
    }

    /**
     * Package-private, as are the setters for singer picture, id and name, song name, song id and
     * play time; the album name and picture, URL, directory id, playable and myHot setters are
     * public.
     */
    void setAlbumId(String paramString) {
        this.albumId = paramString;
    }

    /**
     * Stays false unless a parser finds a myhot value equal to "true", ignoring case.
     */
    public void setMyHot(boolean value) {this.myHot = value;}

    void setSingerPic(String paramString) {
        this.singerPic = paramString;
    }

    void setSingerId(String paramString) {
        this.singerId = paramString;
    }

    void setSingerName(String paramString) {
        this.singerName = paramString;
    }

    public String getSingerPic() {
        return this.singerPic;
    }

    public String getSingerId() {
        return this.singerId;
    }

    public String getSingerName() {
        return this.singerName;
    }

    void setSongName(String paramString) {
        this.songName = paramString;
    }

    public void setSongUrl(String paramString) {
        this.songUrl = paramString;
    }

    public String getSongId() {
        return this.songId;
    }

    public String getSongName() {
        return this.songName;
    }

    public String getSongUrl() {
        return this.songUrl;
    }

    public String getPlayTime() {
        return this.playTime;
    }

    /**
     * False by default; among the parsers only parseSong sets it, and always to true.
     */
    public boolean isPlayable() {
        return this.playable;
    }

    public boolean isMyHot() {return this.myHot;}

    public void setPlayable(boolean paramInt) {
        this.playable = paramInt;
    }

    public void setDirId(String paramString) {
        this.dirId = paramString;
    }

    public String getAlbumId() {
        return this.albumId;
    }

    public String getDirId() {
        return this.dirId;
    }

    public void setAlbumName(String paramString) {
        this.albumName = paramString;
    }

    public void setAlbumPic(String paramString) {
        this.albumPic = paramString;
    }

    void setSongId(String songId) { this.songId = songId; }

    public String getAlbumName() {
        return this.albumName;
    }

    public String getAlbumPic() {
        return this.albumPic;
    }

    /**
     * Play time is kept as the raw song_play_time text, with no unit conversion.
     */
    void setPlayTime(String paramString) {
        this.playTime = paramString;
    }

}
