package com.solrovia.playfi.kkbox.ui;

import com.solrovia.playfi.kkbox.ui.widgets.TracksProviderType;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;

/**
 * This class stores information about a KKBox item's content type and view type.
 */
public class KKBoxItemInfo {
    /**
     * Both fields keep the raw strings; conversion to enums happens on each get.
     */
    private String contentType;
    private String viewType;

    /**
     * Setter for the Content Type String
     * @param contentType   the type of content of the KKBox item
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Setter for the View Type String
     * @param tracksProviderType    the provider type of the KKBox item
     */
    public void setViewType(String tracksProviderType) {
        this.viewType = tracksProviderType;
    }

    /**
     * Getter for this KKBox item's playlist type
     * @return  the playlist type as one of the types of values in the PlaylistType enum
     */
    public PlayfiAppCredentials.PlaylistType getContentType() {
        // fromLabel runs on every call, so an unknown label shows up only when read.
        return PlayfiAppCredentials.PlaylistType.fromLabel(contentType);
    }

    /**
     * Getter for the View Type of this KKBox item
     * @return  The item's view type as one of the options available in the TracksProviderType enum
     */
    public TracksProviderType getViewType() {
        // fromValue runs on every call with the stored string.
        return TracksProviderType.fromValue(viewType);
    }
}
