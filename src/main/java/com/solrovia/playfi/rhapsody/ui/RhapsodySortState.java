/*
 * Holds sort settings as strings: the key and order are stored as their enums' values and turned
 * back into enums on read, while the provider ID is kept raw and mapped through
 * RhapsodyContentType.fromValue.
 */
package com.solrovia.playfi.rhapsody.ui;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants;
import com.solrovia.playfi.rhapsody.source.task.AlbumPlaylistLoadTask;

public class RhapsodySortState {

    private String sortKey;

    private String sortOrder;

    private String providerId;

    private boolean ascending;

    public void setSortKey(RhapsodyConstants.ContentType2 sortKey) {
        // A null key is ignored, keeping the previous value.
        if (sortKey != null) {
            this.sortKey = sortKey.getValue();
        }
    }

    public RhapsodyContentType getProvider() {
        return RhapsodyContentType.fromValue(providerId);
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setSortOrder(AlbumPlaylistLoadTask.LoadType loadType) {
        // A null load type is ignored, keeping the previous order.
        if (loadType != null) {
            this.sortOrder = loadType.getValue();
        }
    }

    public AlbumPlaylistLoadTask.LoadType getSortOrder() {
        return AlbumPlaylistLoadTask.LoadType.fromValue(sortOrder);
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

}
