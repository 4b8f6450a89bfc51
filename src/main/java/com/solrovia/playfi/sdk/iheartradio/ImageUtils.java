package com.solrovia.playfi.sdk.iheartradio;

/**
 * Builds the address of an iHeartRadio catalogue image of a given kind and size.
 */
public class ImageUtils {

    public enum ImageType {
        TYPE_TRACK("track"),
        TYPE_LIVE_STATION("live"),
        TYPE_ARTIST("artist"),
        TYPE_FEATURED_STATION("featured"),
        TYPE_PODCASTS("show"),
        TYPE_INVALID("");

        private final String path;

        ImageType(String path) {
            this.path = path;
        }
    }

    public enum ImageSize {
        SIZE_SMALL(100),
        SIZE_MEDIUM(240),
        SIZE_LARGE(480);

        private final int pixels;

        ImageSize(int pixels) {
            this.pixels = pixels;
        }
    }

    /**
     * An invalid type or a missing id gives an empty address.
     */
    public static String getScaledImageUrl(String id, ImageType type, ImageSize size) {
        if (id == null || type == null || type == ImageType.TYPE_INVALID) {
            return "";
        }
        return "https://iscale.iheart.com/catalog/" + type.path + "/" + id + "?ops=fit(" + size.pixels + "," + size.pixels + ")";
    }
}
