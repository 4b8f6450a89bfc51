/*
 * Serializable holder for one artist entry: QQMusicParser fills in the singer id, index and name
 * as strings, and the getters return them unchanged.
 */
package com.solrovia.playfi.qqmusic;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public class ArtistInfo implements Serializable {

    /** Singer Id. */
    private String singerId;

    /** Index of the list of artists. */
    @SuppressWarnings("CanBeFinal")
    private String singerIndex;

    /** Name of the singer. */
    @SuppressWarnings("CanBeFinal")
    private String singerName;

    /**
     * A soft reference, so the garbage collector may reclaim the bitmap under memory pressure.
     */
    private SoftReference<Bitmap> picture;

    public void setSingerId(String paramString) {
        this.singerId = paramString;
    }

    void setSingerIndex(String paramString) {
        this.singerIndex = paramString;
    }

    void setSingerName(String paramString) {
        this.singerName = paramString;
    }

    public String getSingerId() {
        return this.singerId;
    }

    public String getSingerIndex() {
        return this.singerIndex;
    }

    public String getSingerName() {
        return this.singerName;
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears the soft reference, if one was set, before the superclass finalizer runs.
        if (this.picture != null)
            this.picture.clear();

        super.finalize();
    }
}
