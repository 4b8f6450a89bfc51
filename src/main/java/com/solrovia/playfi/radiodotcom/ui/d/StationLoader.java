/*
 * Declares one paged fetch of stations: given the shared singleton, a page number, a page size and
 * a call tag, it returns a data set or throws the service exception.
 */
package com.solrovia.playfi.radiodotcom.ui.d;

import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

public interface StationLoader {

    StationDataSet fetchStations(RadioDotComSingleton singleton, int requestedPage, final int itemsPerPage, Object callTag) throws RadioDotComException ;
}
