/*
 * Discover screen: the base multi-section fragment drives loading, and this class fills a single
 * section set from one Qobuz discover query, takes its title from a string resource and supplies
 * its own failure and success action names.
 */
package com.solrovia.playfi.qobuz.ui.browse;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

public class DiscoverFragment extends AbsMultiSectionFragment {

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Qobuz_Discover);
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.discover_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.discover_success";
    }

    @Override
    public String getLogTag() {
        return "DiscoverFragment";
    }

    @Override
    public MultiSectionDataSet loadSections(QobuzService qobuzService, int offset, int limit, Object parameter) throws QobuzException {
        // Only the discover data set is set on the new MultiSectionDataSet, and the offset and
        // limit from the base class go straight to getDiscover.
        MultiSectionDataSet dataSet = new MultiSectionDataSet();
        dataSet.setDiscoverDataSet(qobuzService.getDiscover(offset, limit));
        return dataSet;
    }
}
