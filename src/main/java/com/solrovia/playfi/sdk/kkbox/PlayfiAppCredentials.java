/*
 * Maps a calling app's package name to KKBOX app settings through two parallel string switches.
 * resolvePackage returns a client id for that name and records a resolved package name in a static
 * field. getPackageChecksum returns the matching second value for the same input name. Both
 * recognise the same twelve input names and return null for any other, while a null name throws
 * NullPointerException because a Java switch on a String dereferences it. The nested enums group
 * related constants; only PlaylistType carries data, a lowercase label per constant.
 */
package com.solrovia.playfi.sdk.kkbox;

/**
 * A logical holder for the different kkbox application details for the different partners
 * that we support.
 */
public class PlayfiAppCredentials {

    /**
     * Host of the "kk://" address the KKBOX sign-in page returns to with the authorization code.
     */
    public static final String CALLBACK_HOST = "YOUR_KKBOX_CALLBACK_HOST";

    /**
     * Static and mutable, written only by resolvePackage on a match; it stays null until the first
     * match, and an unknown name leaves the previous value in place.
     */
    public static String resolvedPackageName;

    /**
     * For nine of the twelve names the resolved name equals the input; the other three map to a
     * different package name, so a caller that needs the input name must keep its own copy.
     */
    public static String resolvePackage(String packageName) {
        // Starting as null lets an unmatched name fall through the switch and return null without
        // touching resolvedPackageName.
        String expectedCheckSum = null;
        switch (packageName) {
            case "com.solrovia.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.solrovia.playfi";
                break;
            case "com.dish.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.dishmusic.playfi";
                break;
            case "com.definitive.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.definitive.playfi";
                break;
            case "com.onkyo.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.onkyo.playfi";
                break;
            case "com.wren.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.wren.playfi";
                break;
            case "com.dts.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.dts.playfi";
                break;
            case "com.porsche.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.porsche.playfi";
                break;
            case "com.polk.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.polk.playfi";
                break;
            case "com.pioneer.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.pioneer.playfi";
                break;
            case "com.philips.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.philips.playfi";
                break;
            case "com.onkyo.integra.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.integra.playfi";
                break;
            case "com.klipsch.playfi":
                expectedCheckSum = "YOUR_KKBOX_CLIENT_ID";
                resolvedPackageName = "com.klipschstream.playfi";
                break;
        }

        return expectedCheckSum;
    }

    /**
     * Returns a fixed package name that does not depend on which input name was resolved.
     */
    public static String getKkboxPackageName(){
        return "com.skysoft.kkbox.android";
    }

    /**
     * Keyed by the same input names as resolvePackage, not by resolvedPackageName: passing a
     * resolved name that differs from its input matches no case and returns null.
     */
    public static String getPackageChecksum(String packageName) {

        String checksum = null;
        switch (packageName) {
            case "com.dish.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.definitive.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.solrovia.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.onkyo.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.wren.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.dts.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.porsche.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.polk.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.pioneer.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.philips.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.onkyo.integra.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
            case "com.klipsch.playfi":
                checksum = "YOUR_KKBOX_CLIENT_SECRET";
                break;
        }
        return checksum;
    }


    /**
     * Enum used to pass around the menu category types to be in one place
     */
    public enum CategoryType {
        TYPE_FEATURED_CATEGORY, TYPE_NEW_RELEASE_CATEGORY
    }

    /**
     * Enum used to pass around stations in one place
     */
    public enum StationType {
        TYPE_MOOD_STATION, TYPE_GENRE_STATION, TYPE_FAVORITE_STATION, TYPE_HEADER, TYPE_INVALID
    }

    /**
     * Enum used to pass around playlist types in one place
     */
    public enum PlaylistType {
        MY_PLAYLIST("my_playlist"),
        NEW_HITS_PLAYLIST("new_hit_playlist"),
        COLLECTED_PLAYLISTS("collected_playlist"),
        SEARCHED_PLAYLISTS("search_playlist"),
        DEFAULT("");

        private final String label;

        private PlaylistType(String label) {
            this.label = label;
        }

        @Deprecated
        public static PlaylistType fromLabel(String label) {
            // A null label skips the loop and yields null instead of throwing.
            if (label != null) {
                for (PlaylistType type : values()) {
                    // Compares case-insensitively in declaration order; for example
                    // fromLabel("MY_PLAYLIST") matches label my_playlist and returns MY_PLAYLIST,
                    // while "my playlist" matches nothing and yields null.
                    if (label.equalsIgnoreCase(type.getLabel())) {
                        return type;
                    }
                }
            }
            return null;
        }

        @Deprecated
        public String getLabel() {
            return label;
        }

    }

    /**
     * Enum used to pass around playback types in one place
     */
    public enum PlaybackType {
        TRACK, RADIO
    }

    /**
     * Enum used to pass the search type to be in one place
     */
    public enum SearchType {
        TRACK, ALBUM, ARTIST, PLAYLIST, ALL
    }

    /**
     * Enum used to pass around Kkbox account types in one place to differentiate between accounts.
     */
    public enum AccountType {
        KKBOX_PREMIUM, KKBOX_TRIAL, KKBOX_EXPIRED, KKBOX_PR_ACCOUNT
    }


    /**
     * Enum used to pass around market regions in one place
     */
    public enum MarketRegion {
        TW, HK, SG, MY, JP;
    }
}
