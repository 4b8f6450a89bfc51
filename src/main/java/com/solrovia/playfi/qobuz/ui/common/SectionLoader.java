package com.solrovia.playfi.qobuz.ui.common;

import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * An interface for a loader of a new {@link MultiSectionDataSet} or a continuation of an existing one.
 */
public interface SectionLoader {
    /**
     * Loads a new {@link MultiSectionDataSet} or a continuation of an existing one, given the desired page.
     *
     * @param session              A {@link QobuzService} instance that should be used to load the data.
     * @param page                 An int reflecting the desired page.
     * @param itemLimit            An int reflecting the desired item limit for each entry in the sections.
     * @param requestContinuation  An {@link Object} that can be used to identify the new fetch as a continuation
     *                             of the previous one.
     *
     * @throws QobuzException Thrown if the data could not be loaded.
     */
    MultiSectionDataSet loadSections(QobuzService session, final int page, final int itemLimit, Object requestContinuation)
            throws QobuzException;
}
