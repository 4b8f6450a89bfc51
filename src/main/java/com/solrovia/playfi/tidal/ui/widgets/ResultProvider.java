package com.solrovia.playfi.tidal.ui.widgets;

import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;

/**
 * <p>This provider is used to load/retrieve {@link MultiSectionResults}.</p>
 */
public interface ResultProvider {
    /**
     * The manager is passed in; offset and limit page the request.
     */
    MultiSectionResults loadResults(TidalManager tidalManager, int offset, int limit, Object data) throws TidalException;
}
