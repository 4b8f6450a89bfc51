package com.solrovia.playfi.preset.util;

import com.solrovia.playfi.sdk.controller.RepeatMode;

/**
 * Immutable value holder; every field is set once in the constructor.
 */
public class PresetDetails {

    private final String id;
    private final String title;
    private final String subtitle;
    private final String imageUrl;
    private final String description;
    private final String url;
    private final String artistName;
    private final String sourceName;
    private final RepeatMode serviceType;
    private final boolean playable;
    private final boolean available;
    private final boolean seekable;
    private final boolean pinned;

    /**
     * The argument order differs from the field order: available, seekable and playable come
     * before serviceType. Swapping these booleans still compiles, so keep each call matched to
     * this order.
     */
    public PresetDetails(String id, String title, String subtitle, String imageUrl, String description,
                         String url, String artistName, String sourceName, boolean available, boolean seekable, boolean playable,
                         RepeatMode serviceType, boolean pinned) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.description = description;
        this.url = url;
        this.artistName = artistName;
        this.sourceName = sourceName;
        this.available = available;
        this.seekable = seekable;
        this.playable = playable;
        this.serviceType = serviceType;
        this.pinned = pinned;
    }

    public String getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSourceName() {
        return sourceName;
    }

    public RepeatMode getServiceType() {
        return serviceType;
    }

    public boolean isPlayable() {
        return playable;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isShuffleEnabled() {
        return seekable;
    }

    public boolean isPinned() {
        return pinned;
    }

}
