package com.solrovia.playfi.tidal.ui.widgets;

import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;

/**
 * <p>This provider is used to load/retrieve a {@link TrackResultSet}.</p>
 */
public interface TrackProvider {
    /**
     * The manager is passed in; offset and limit page the request.
     */
    TrackResultSet loadTracks(TidalManager tidalManager, int offset, int limit, Object data) throws TidalException;
}
