/*
 * Declares one paged fetch of episodes: given the shared singleton, a page number, a page size and
 * a call tag, it returns a data set or throws the service exception.
 */
package com.solrovia.playfi.radiodotcom.ui.d;

import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.EpisodeDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

public interface EpisodeLoader {
    EpisodeDataSet fetchEpisodes(RadioDotComSingleton singleton, int requestedPage, final int itemsPerPage, Object callTag) throws RadioDotComException ;

}
