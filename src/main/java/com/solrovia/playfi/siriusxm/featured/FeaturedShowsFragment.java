/*
 * Hosts a two-tab pager for SiriusXM recommendations, with channels on tab 0 and shows on tab 1,
 * under the Recommended For You title and the SiriusXM theme. When the activity is created, it
 * switches to the shows tab if no channel guid is stored, since the channels tab loads its list
 * from that guid.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.widget.BaseTabPagerFragment;
import com.solrovia.playfi.widget.FragmentTag;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class implementing tabbed pager fragment to display two tabs:
 *      one with a list of recommended channels and
 *      second with a list of shows.
 */

public class FeaturedShowsFragment extends BaseTabPagerFragment {

    @Override
    protected int getTitleResId() {
        return R.string.Recommended_For_You;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected String getLogTag(){
        return "SiriusFeaturedShowsFragment";
    }

    @Override
    protected boolean isTabLayoutEnabled(){
        return true;
    }

    @Override
    protected List<FragmentTag> getPageItems() {
        List<FragmentTag> pageItems = new ArrayList<>();
        // The indices are fixed, and setCurrentPage(1) in onActivityCreated depends on the shows
        // tab being at index 1. Tab labels are upper-cased using the default locale.
        pageItems.add(0,new FragmentTag(new RecommendedChannelsFragment(), getResources().getString(R.string.Channels).toUpperCase(Locale.getDefault())));
        pageItems.add(1,new FragmentTag(new RecommendedShowsFragment(), getResources().getString(R.string.Shows).toUpperCase(Locale.getDefault())));
        return pageItems;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Show the shows tab if the channel asset path is empty
        SiriusXmManager siriusXm = SiriusXmManager.getInstance();
        // isBlank treats null, empty and whitespace-only values the same way.
        if(StringUtils.isBlank(siriusXm.getStoredGuid(AssetType.CHANNEL))){
            setCurrentPage(1);
        }
    }
}
