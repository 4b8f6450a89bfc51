/*
 * Declares one call that fetches station-selection results from a KkboxManager for a limit, an
 * offset and a caller-defined parameter, and may throw KKBoxException.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import com.solrovia.playfi.sdk.kkbox.KkboxStationSelection;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public interface MultiSectionResultProvider {

    KkboxStationSelection fetchResults(KkboxManager manager, int limit, int offset, Object parameter) throws KKBoxException;
}
