package com.solrovia.playfi.sdk.kkbox.models;

import com.solrovia.playfi.sdk.kkbox.ImageSize;

import org.apache.commons.lang3.StringUtils;

public class ImageUtility {
    /**
     * Get a specific album art image URL from an array of album art images
     *
     * @param albumArtImages      The array of album art images
     * @param imageSize The {@link ImageSize} of the desired album art image URL
     * @return The URL of the specified album art image, falling back to the smaller ones
     */
    public static String getImageUrl(Image[] albumArtImages, ImageSize imageSize) {
        // Stays empty when the array is null or empty; otherwise it holds the last URL read, even
        // if no candidate passed the check.
        String url = "";

        if (albumArtImages != null && albumArtImages.length > 0) {
            // A null imageSize throws NullPointerException here, since switching on a null enum
            // fails.
            switch (imageSize) {
                // The missing breaks are deliberate: each size falls through to the next smaller
                // one when its image is absent or fails the StringUtils.isNotEmpty check.
                case LARGE:
                    if (albumArtImages.length > 2) {
                        url = albumArtImages[2].getUrl();
                        if (StringUtils.isNotEmpty(url)) {
                            break;
                        }
                    }

                case MEDIUM:
                    if (albumArtImages.length > 1) {
                        url = albumArtImages[1].getUrl();
                        if (StringUtils.isNotEmpty(url)) {
                            break;
                        }
                    }

                case SMALL:
                    // Always true here, given the length check above.
                    if (albumArtImages.length >= 1) {
                        url = albumArtImages[0].getUrl();
                        if (StringUtils.isNotEmpty(url)) {
                            break;
                        }
                    }
            }
        }

        return url;
    }
}
