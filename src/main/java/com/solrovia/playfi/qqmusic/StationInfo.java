/*
 * Serializable station record whose directory id, name, picture and song count are all kept as the
 * strings the parser reads from dir_id, dir_name, dir_pic and song_num.
 */
package com.solrovia.playfi.qqmusic;

import java.io.Serializable;

/**
 * Base class for representing station info in our local model
 */
@SuppressWarnings("CanBeFinal")
public class StationInfo implements Serializable {


    private String dirId;
    private String dirName;
    private String dirPic;
    /**
     * Kept as text, not a number, so callers must parse it themselves before doing arithmetic.
     */
    private String songNum;

    public StationInfo() {
    }

    public void setDirId(String paramString) {
        this.dirId = paramString;
    }

    public void setDirName(String paramString) {
        this.dirName = paramString;
    }

    public void setDirPic(String paramString) {
        this.dirPic = paramString;
    }

    public String getDirName() {
        return this.dirName;
    }

    public String getDirPic() {
        return this.dirPic;
    }


    public String getSongNum() {
        return this.songNum;
    }


    public String getDirId() {
        return this.dirId;
    }

    public void setSongNum(String paramString) {
        this.songNum = paramString;
    }
}
