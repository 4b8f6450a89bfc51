/*
 * Lists favourite stations through the shared station list screen, using a KkboxManager obtained
 * in onAttach. When there are none, it shows an empty view whose button broadcasts the
 * radio_fragment action through RadioFragmentClickListener. It also sets the station list type,
 * the title from resources and the broadcast action names.
 */
package com.solrovia.playfi.kkbox.ui.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.kkbox.ui.widgets.StationListFragment;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;

public class FavoriteStationsFragment extends StationListFragment {
    /**
     * Set in onAttach. fetchStations dereferences it, so it must not be called before attachment.
     */
    private KkboxManager kkboxManager2;


    @Override
    public String getLogTag() {
        return "FavoriteStationsFragment";
    }

    @Override
    protected PlayfiAppCredentials.StationType getStationListType() {
        return PlayfiAppCredentials.StationType.TYPE_FAVORITE_STATION;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Favorite_Stations);
    }

    @Override
    public void onAttach(Context context) {
        // Logged before super.onAttach runs, so it shows the instance even if base attachment
        // fails.
        Logger.debug(getLogTag(), "onAttach this [" + this + "]");
        super.onAttach(context);
        kkboxManager2 = KkboxManager.getInstance();
    }

    @Override
    public StationDataSet fetchStations(PlayfiAppCredentials.MarketRegion region, int offset, int limit) {
        // Region, offset and limit are not used. Each call returns whatever getStations() gives.
        return kkboxManager2.getStations();
    }

    @Override
    protected int getTitleResId() {
        // Returns the No_More_Data string resource.
        return R.string.No_More_Data;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent, so the view comes back unattached.
        final View emptyView = inflater.inflate(R.layout.kkbox_emptyview_playlists, null, false);
        ((TextView) emptyView.findViewById(android.R.id.text2)).setText(R.string.No_Favorite_Stations_Saved);

        // The button label is set to the radio stations text. Its click listener broadcasts the
        // radio_fragment action through this fragment's broadcast manager.
        final Button radioButton = (Button) emptyView.findViewById(R.id.kkbox_button);
        radioButton.setText(R.string.Radio_Stations);

        radioButton.setOnClickListener(new RadioFragmentClickListener(FavoriteStationsFragment.this));

        return emptyView;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        // The failure action; getSecondActionName returns the success action.
        return "com.solrovia.playfi.kkbox.favorites_load_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.favorites_load_success";
    }
}
