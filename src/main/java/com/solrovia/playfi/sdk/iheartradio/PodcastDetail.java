/*
 * Extends Podcast with a single follow flag, read by isFollow and written by setFollow; toString
 * reports only that flag and none of the inherited fields.
 */
package com.solrovia.playfi.sdk.iheartradio;

import java.io.Serializable;

public class PodcastDetail extends Podcast implements Serializable {

    private boolean mbFollow;
    private static final long serialVersionUID = -2025810775343500317L;

    public boolean isFollow() {
        return mbFollow;
    }

    public void setFollow(boolean mbFollow) {
        this.mbFollow = mbFollow;
    }

    @Override
    public String toString() {
        return "PodcastDetail{" +
                "mbFollow=" + mbFollow +
                '}';
    }
}
