package com.solrovia.playfi.siriusxm.featured;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.siriusxm.aod.OnDemandEpisodeFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment implementation for displaying the episodes of a show.
 */

public class ShowContentsFragment extends OnDemandEpisodeFragment {
    private String showId;
    private String showName;
    private boolean fromFavorites;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields are read only from the arguments and are never saved, so they depend on the
        // arguments surviving recreation.
        Bundle bundle = getArguments();
        if(bundle != null) {
            showId = bundle.getString("com.solrovia.playfi.siriusxm.show_id", null);
            showName = bundle.getString("com.solrovia.playfi.siriusxm.show_name");
            fromFavorites = bundle.getBoolean("com.solrovia.playfi.siriusxm.extra.is_from_favorites", false);
        }
    }

    /**
     * Fetch the Show data set for the show id; an empty data set if there is no show id.
     *
     * @return The show data set fetched.
     */
    @Override
    protected AODShowDataSet fetchShowDataSet() throws SiriusXMException {
        AODShowDataSet result;
        // Without a show id an empty data set is returned and no request is made.
        if(showId == null) {
            result = new AODShowDataSet();
        } else {
            result = SiriusXmManager.getInstance().getAodShowData(showId);
        }
        return result;
    }

    @Override
    protected boolean isEpisodeMode() {
        // Opening from favorites turns episode mode off.
        return !fromFavorites;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The Favorites title wins. Otherwise showName is used, or an empty string when showName
        // is empty.
        return fromFavorites? getString(R.string.Favorites) : StringUtils.isEmpty(showName)? "" : showName;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.siriusxm.show_contents_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.siriusxm.show_contents_success";
    }

    @Override
    public String getLogTag() {
        return "SiriusXmShowContentsFragment";
    }
}
