/*
 * Serializable holder for playlist ids, names and a timestamp; IHeartRadioManager.fromJson builds
 * it from JSON for IHEARTRADIO_PLAYLIST sources. Setters store the arrays they are given without
 * copying.
 */
package com.solrovia.playfi.iheartradio.ui;

import java.io.Serializable;

public class PlaylistData implements Serializable {
    private int[] ids;
    private String[] names;
    private long timestamp;

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int[] getIds() {
        return ids;
    }

    public String[] getNames() {
        return names;
    }
}
