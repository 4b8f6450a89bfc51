/*
 * Two optional links, more and contents. Each is a URL with a display name, and either may be
 * null.
 */
package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * The links of a TuneIn list or profile: more entries of the same list, and the profile's contents.
 */
public class Pivots implements Serializable {

    private Pivot more;
    private Pivot contents;

    public Pivot getMore() {
        return more;
    }

    public void setMore(Pivot more) {
        this.more = more;
    }

    public Pivot getContents() {
        return contents;
    }

    public void setContents(Pivot contents) {
        this.contents = contents;
    }

    public static class Pivot implements Serializable {

        private String url;
        private String displayName;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

}
