/*
 * Constants shared across the SDK: NTP host names and enums whose int values are handed to native
 * code. Each enum stores an explicit int in its constructor, and most expose it through getValue;
 * PlayFiQobuzSDKJNI converts FeaturedAlbumType, FeaturedPlaylistType, SearchType and FavoriteType
 * this way before a native call. The ints must stay as declared, because changing one changes what
 * native code receives.
 */
package com.solrovia.playfi.sdk.qobuz;

public class QobuzTypes {
    /**
     * Three NTP host names in a fixed order; the array's elements can still be replaced by code in
     * this package, since only the reference is final.
     */
    static final String[] ntpServers = {
        "2.android.pool.ntp.org",
        "0.us.pool.ntp.org",
        "1.north-america.pool.ntp.org"
    };

    public enum FeaturedAlbumType {
        FEATURED_ALBUM_BEST_SELLERS(0),
        FEATURED_ALBUM_MOST_STREAMED(1),
        FEATURED_ALBUM_NEW_RELEASES(2),
        FEATURED_ALBUM_PRESS_AWARDS(3),
        FEATURED_ALBUM_EDITOR_PICKS(4),
        FEATURED_ALBUM_MOST_FEATURED(5),
        FEATURED_NEW_RELEASES_FULL(6),
        FEATURED_RECENT_RELEASES(7),
        FEATURED_IDEAL_DISCOGRAPHY(8),
        FEATURED_QOBUZISSIMS(9),
        FEATURED_ALBUM_OF_THE_WEEK(10),
        FEATURED_RE_RELEASE_OF_THE_WEEK(11);

        private final int value;

        FeaturedAlbumType(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FeaturedPlaylistType {
        FEATURED_PLAYLIST_LAST_CREATED(0),
        FEATURED_PLAYLIST_EDITOR_PICKS(1);

        private final int value;

        FeaturedPlaylistType(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * SEARCH_CATALOG_ALL is 4 and reaches searchNative as that int through searchAll.
     */
    public enum SearchType {
        SEARCH_CATALOG_TRACKS(0),
        SEARCH_CATALOG_ALBUMS(1),
        SEARCH_CATALOG_ARTISTS(2),
        SEARCH_CATALOG_PLAYLISTS(3),
        SEARCH_CATALOG_ALL(4);

        private final int value;

        SearchType(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Codes 0 to 4 are sent to native code by createFavorite, deleteFavorites and isFavorite;
     * USER_FAVORITES_ALL is 4.
     */
    public enum FavoriteType {
        USER_FAVORITES_TRACKS(0),
        USER_FAVORITES_ALBUMS(1),
        USER_FAVORITES_ARTISTS(2),
        USER_FAVORITES_ARTICLES(3),
        USER_FAVORITES_ALL(4);

        private final int value;

        FavoriteType(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum IntentType {
        INTENT_STREAMING(0),
        INTENT_IMPORT(1),
        INTENT_DOWNLOAD(2);

        private final int value;

        IntentType(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PlaylistExtra {
        EXTRA_TRACKS(0),
        EXTRA_SUBSCRIBERS(1),
        EXTRA_ALL(2);

        private final int value;

        PlaylistExtra(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Has no getValue accessor; the JNI wrapper sends ordinal() instead, which equals the declared
     * value for both constants, 0 and 1.
     */
    public enum SortOrder {
        ORDER_ASCENDING(0),
        ORDER_DESCENDING(1);

        private final int value;

        SortOrder(final int value) {
            this.value = value;
        }
    }

    public enum ReportPhase {
        START(0),
        END(1);

        private final int value;

        ReportPhase(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * QobuzService keeps SearchScope as an enum, while the JNI getUserPurchases takes scope as a
     * raw int.
     */
    public enum SearchScope {
        ALBUMS(0),
        TRACKS(1),
        ALL(2);

        private final int value;

        SearchScope(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
