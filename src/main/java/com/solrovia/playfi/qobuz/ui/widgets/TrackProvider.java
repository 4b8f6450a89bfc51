/*
 * Supplies a page of tracks from the given service for an offset and limit, shaped by a
 * caller-supplied parameter; failures surface as QobuzException.
 */
package com.solrovia.playfi.qobuz.ui.widgets;

import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;

public interface  TrackProvider {
    TrackDataSet fetchTracks(QobuzService qobuzService, int offset, int limit, Object parameter) throws QobuzException;
}
