/*
 * Three image size choices with no attached values, ordered small to large.
 */
package com.solrovia.playfi.sdk.kkbox;

public enum ImageSize {
    SMALL,
    MEDIUM,
    LARGE
}
