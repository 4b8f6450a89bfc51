/*
 * Lists podcasts for the markets the singleton reports. fetchPodcasts first fetches the market
 * set, then requests podcasts filtered by all of those market ids with no category filter. The
 * title comes from a string resource, and the rest is fixed action bar configuration, action names
 * and a log tag.
 */
package com.solrovia.playfi.radiodotcom.ui.podcasts;

import com.philips.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.d.PodcastLoader;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsPodcastFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

/**
 * This class is responsible for showing a list of podcasts under a particular location.
 */

public class LocalPodcastFragment extends AbsPodcastFragment implements PodcastLoader {

    /**
     * Each call makes two singleton requests in sequence, so the market set is fetched again for
     * every page. Any RadioDotComException thrown by either request reaches the caller.
     */
    @Override
    public PodcastDataSet fetchPodcasts(RadioDotComSingleton singleton, int offset, int limit, Object owner) throws RadioDotComException {
        MarketDataSet marketDataSet = singleton.getMarkets();
        // Paging uses the inherited podcast offset instead of the offset argument.
        return singleton.getPodcasts(limit, this.offset, null, marketDataSet.getMarketIDs());
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.RadioDotCom_Local_Podcasts);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.LocalPodcastFragment.podcast_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.LocalPodcastFragment.podcast_success";
    }

    @Override
    public String getLogTag() {
        return "LocalPodcastFragment";
    }
}
