package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.ZoneId;

/**
 * Resolves stream and download URLs for playback.
 */
@Deprecated
public interface StreamUrlResolver {

    /**
     * @param destinationZoneId {@link ZoneId} of the destination playback device
     * @param streamUrl The original url
     * @return The URL to be sent to the device for playback
     */
    public String resolveUrl(ZoneId destinationZoneId, String streamUrl);

    
    /**
     * Provides a way to get a StreamURL for a specific MediaSourceType
     * @param mediaSource {@link MediaSourceType}
     * @return The URL for the {@link MediaSourceType}
     */
    public String getStreamUrl(MediaSourceType mediaSource);
    
    
    /**
     * Provides a way to get a Download URL for a specific MediaSourceType
     * @param mediaSource {@link MediaSourceType}
     * @return The Download URL for the {@link MediaSourceType} 
     */
    public String getDownloadUrl(MediaSourceType mediaSource);
}
