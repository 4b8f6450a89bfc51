/*
 * Radio landing screen built on the multi-section list. It marks itself as the radio section,
 * fetches station selections from the KKBOX manager and titles the action bar with the localized
 * Radio string.
 */
package com.solrovia.playfi.kkbox.ui.stations;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.KkboxStationSelection;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public class RadioStationsFragment extends AbsMultiSectionFragment {


    @Override
    protected SectionType getSectionType() {
        return SectionType.TYPE_RADIO;
    }

    @Override
    public KkboxStationSelection fetchResults(KkboxManager kkboxManager, int count, int index, Object parameter) throws KKBoxException {
        // Count and index go straight to the manager's paged lookup; the extra parameter is not
        // passed on.
        return kkboxManager.getPagedResult(count, index);
    }


    @Override
    protected CharSequence getActionBarTitle() {
        // getActivity() is dereferenced here, so the title can only be built while the fragment is
        // attached.
        return getActivity().getString(R.string.Radio);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.radio_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.radio_success";
    }

    @Override
    public String getLogTag() {
        return "RadioFragment";
    }

}
