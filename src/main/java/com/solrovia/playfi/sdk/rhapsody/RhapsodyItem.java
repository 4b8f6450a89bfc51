package com.solrovia.playfi.sdk.rhapsody;

import com.solrovia.playfi.sdk.controller.SongMetadata;

/**
 * The base of the Napster catalogue items (tracks, albums, artists, playlists, stations, posts):
 * an id and a name. It is a {@link SongMetadata}, so tracks go into the play queue as they are.
 */
public class RhapsodyItem extends SongMetadata {

    private static final long serialVersionUID = 4377208561826358016L;

    protected String mId;
    protected String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
