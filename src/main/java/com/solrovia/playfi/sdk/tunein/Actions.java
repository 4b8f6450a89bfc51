/*
 * Groups up to three optional actions (play, browse, profile); any of them is null when absent.
 * Each action carries only a URL.
 */
package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * The actions a TuneIn entry or media end point offers, each with its URL.
 */
public class Actions implements Serializable {

    private Action play;
    private Action browse;
    private Action profile;

    public Action getPlay() {
        return play;
    }

    public void setPlay(Action play) {
        this.play = play;
    }

    public Action getBrowse() {
        return browse;
    }

    public void setBrowse(Action browse) {
        this.browse = browse;
    }

    public Action getProfile() {
        return profile;
    }

    public void setProfile(Action profile) {
        this.profile = profile;
    }

    /**
     * Only checks that a play action exists; its URL may still be null.
     */
    public boolean canPlay() {
        return play != null;
    }

    public static class Action implements Serializable {

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Returns the same value as getUrl.
         */
        public String getPlayUrl() {
            return url;
        }
    }

}
