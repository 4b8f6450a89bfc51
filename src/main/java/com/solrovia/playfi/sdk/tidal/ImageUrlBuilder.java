/*
 * Turns an image ID, an image type and a generic size into an absolute JPEG URL. The public
 * ImageSize values are generic tokens, and each private per-type enum holds the pixel dimension
 * strings for that type. A static block, run once at class load, maps each token to the dimensions
 * that type offers. buildImageUrl picks the map for the requested type, looks up the size and
 * appends it to the base path. A type with no map, or a size missing from its type's map, ends in
 * IllegalArgumentException.
 */
package com.solrovia.playfi.sdk.tidal;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds TIDAL image URLs for a given image type and size.
 */
public class ImageUrlBuilder {

    /**
     * Album sizes are all square, and all four generic sizes are offered.
     */
    private enum AlbumImageSize {
        SIZE_SMALL("160x160"),
        SIZE_MEDIUM("320x320"),
        SIZE_LARGE("640x640"),
        SIZE_EXTRA_LARGE("750x750");

        private final String dimensions;

        AlbumImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    /**
     * Only the four square constants are registered in artistSizes below, so an artist URL built
     * here always carries a square dimension.
     */
    private enum ArtistImageSize {
        SIZE_SMALL("160x160"),
        SIZE_SMALL_RECTANGULAR("160x107"),
        SIZE_MEDIUM("320x320"),
        SIZE_MEDIUM_RECTANGULAR("320x214"),
        SIZE_LARGE("480x480"),
        SIZE_LARGE_RECTANGULAR("640x428"),
        SIZE_EXTRA_LARGE("750x750"),
        SIZE_EXTRA_LARGE_RECTANGULAR("750x500");

        private final String dimensions;

        ArtistImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    /**
     * User images have no extra-large entry, so asking for SIZE_EXTRA_LARGE with TYPE_USER throws.
     */
    private enum UserImageSize {
        SIZE_SMALL("100x100"),
        SIZE_MEDIUM("210x210"),
        SIZE_LARGE("600x600");

        private final String dimensions;

        UserImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    /**
     * Mood images have no small entry, so SIZE_SMALL with TYPE_MOOD throws.
     */
    private enum MoodImageSize {
        SIZE_MEDIUM("320x320"),
        SIZE_LARGE("540x540"),
        SIZE_EXTRA_LARGE("684x684");

        private final String dimensions;

        MoodImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    /**
     * Genre images are not square and have no small entry; SIZE_SMALL with TYPE_GENRE throws.
     */
    private enum GenreImageSize {
        SIZE_MEDIUM("220x146"),
        SIZE_LARGE("640x426"),
        SIZE_EXTRA_LARGE("1024x256");

        private final String dimensions;

        GenreImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    /**
     * Playlist images are rectangular at every offered size.
     */
    private enum PlaylistImageSize {
        SIZE_SMALL("160x107"),
        SIZE_MEDIUM("320x214"),
        SIZE_LARGE("480x320"),
        SIZE_EXTRA_LARGE("640x428");

        private final String dimensions;

        PlaylistImageSize(String dimensions) {
            this.dimensions = dimensions;
        }

        String getDimensions() {
            return dimensions;
        }
    }

    /**
     * Each per-type map is keyed by the generic ImageSize token; an absent key means that size is
     * not offered for the type.
     */
    private static final Map<ImageSize, String> albumSizes = new HashMap<>();

    private static final Map<ImageSize, String> artistSizes = new HashMap<>();

    private static final Map<ImageSize, String> userSizes = new HashMap<>();

    private static final Map<ImageSize, String> moodSizes = new HashMap<>();

    private static final Map<ImageSize, String> genreSizes = new HashMap<>();

    private static final Map<ImageSize, String> playlistSizes = new HashMap<>();

    static {
        // Filled once when the class loads; only buildImageUrl reads the maps afterwards, and
        // nothing shown writes to them again.
        albumSizes.put(ImageSize.SIZE_SMALL, AlbumImageSize.SIZE_SMALL.getDimensions());
        albumSizes.put(ImageSize.SIZE_MEDIUM, AlbumImageSize.SIZE_MEDIUM.getDimensions());
        albumSizes.put(ImageSize.SIZE_LARGE, AlbumImageSize.SIZE_LARGE.getDimensions());
        albumSizes.put(ImageSize.SIZE_EXTRA_LARGE, AlbumImageSize.SIZE_EXTRA_LARGE.getDimensions());
        artistSizes.put(ImageSize.SIZE_SMALL, ArtistImageSize.SIZE_SMALL.getDimensions());
        artistSizes.put(ImageSize.SIZE_MEDIUM, ArtistImageSize.SIZE_MEDIUM.getDimensions());
        artistSizes.put(ImageSize.SIZE_LARGE, ArtistImageSize.SIZE_LARGE.getDimensions());
        artistSizes.put(ImageSize.SIZE_EXTRA_LARGE, ArtistImageSize.SIZE_EXTRA_LARGE.getDimensions());
        userSizes.put(ImageSize.SIZE_SMALL, UserImageSize.SIZE_SMALL.getDimensions());
        userSizes.put(ImageSize.SIZE_MEDIUM, UserImageSize.SIZE_MEDIUM.getDimensions());
        userSizes.put(ImageSize.SIZE_LARGE, UserImageSize.SIZE_LARGE.getDimensions());
        moodSizes.put(ImageSize.SIZE_MEDIUM, MoodImageSize.SIZE_MEDIUM.getDimensions());
        moodSizes.put(ImageSize.SIZE_LARGE, MoodImageSize.SIZE_LARGE.getDimensions());
        moodSizes.put(ImageSize.SIZE_EXTRA_LARGE, MoodImageSize.SIZE_EXTRA_LARGE.getDimensions());
        genreSizes.put(ImageSize.SIZE_MEDIUM, GenreImageSize.SIZE_MEDIUM.getDimensions());
        genreSizes.put(ImageSize.SIZE_LARGE, GenreImageSize.SIZE_LARGE.getDimensions());
        genreSizes.put(ImageSize.SIZE_EXTRA_LARGE, GenreImageSize.SIZE_EXTRA_LARGE.getDimensions());
        playlistSizes.put(ImageSize.SIZE_SMALL, PlaylistImageSize.SIZE_SMALL.getDimensions());
        playlistSizes.put(ImageSize.SIZE_MEDIUM, PlaylistImageSize.SIZE_MEDIUM.getDimensions());
        playlistSizes.put(ImageSize.SIZE_LARGE, PlaylistImageSize.SIZE_LARGE.getDimensions());
        playlistSizes.put(ImageSize.SIZE_EXTRA_LARGE, PlaylistImageSize.SIZE_EXTRA_LARGE.getDimensions());
    }

    /**
     * TYPE_CATEGORY and TYPE_INVALID have no size map, so buildImageUrl throws for them whatever
     * size is passed.
     */
    public enum ImageType {
        TYPE_ALBUM,
        TYPE_ARTIST,
        TYPE_PLAYLIST,
        TYPE_USER,
        TYPE_MOOD,
        TYPE_GENRE,
        TYPE_CATEGORY,
        TYPE_INVALID
    }

    public enum ImageSize {
        SIZE_SMALL,
        SIZE_MEDIUM,
        SIZE_LARGE,
        SIZE_EXTRA_LARGE
    }

    /**
     * Get the URL for an image based on the type and size of the image.
     *
     * @param imageId   {@link String} ID of the image; dashes become path separators
     * @param imageType {@link ImageType} of the image
     * @param imageSize {@link ImageSize} describing the size of the image
     * @return A {@link String} representing the absolute URL to the desired image, or null if imageId is null
     * @throws IllegalArgumentException if the size is not available for the type
     */
    public static String buildImageUrl(String imageId, ImageType imageType, ImageSize imageSize) {
        // A null ID returns before type and size are looked at, so even a null type gives null
        // here rather than an exception.
        if (imageId == null) {
            return null;
        }
        // Every dash becomes a slash, so the ID "ab-cd-ef" yields the path ".../images/ab/cd/ef".
        String imgUrl = "http://resources.tidal.com/images/" + imageId.replace("-", "/");

        String dimensions = null;
        // A switch on a null enum throws NullPointerException, so imageType must be non-null once
        // imageId is non-null.
        switch (imageType) {
            case TYPE_ALBUM:
                dimensions = albumSizes.get(imageSize);
                break;
            case TYPE_ARTIST:
                dimensions = artistSizes.get(imageSize);
                break;
            case TYPE_USER:
                dimensions = userSizes.get(imageSize);
                break;
            case TYPE_MOOD:
                dimensions = moodSizes.get(imageSize);
                break;
            case TYPE_GENRE:
                dimensions = genreSizes.get(imageSize);
                break;
            case TYPE_PLAYLIST:
                dimensions = playlistSizes.get(imageSize);
                break;
            // Reached for TYPE_CATEGORY and TYPE_INVALID, leaving dimensions null so the check
            // below throws.
            default:
                break;
        }

        // Null covers both an unmapped type and a size absent from the type's map, including a
        // null imageSize, since HashMap.get(null) finds no entry here.
        if (dimensions != null) {
            imgUrl = imgUrl + "/" + dimensions + ".jpg";
        } else {
            throw new IllegalArgumentException("Image size [" + imageSize + "] not valid for Image type [" + imageType + "]");
        }

        return imgUrl;
    }
}
