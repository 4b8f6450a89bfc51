/*
 * Shows a paged list of radio stations for one genre, reading the genre id and name from the
 * fragment arguments in onCreate. It also supplies its own empty view and item menu. Each page the
 * inherited paging code asks for is fetched by a StationsLoadTask through the inherited
 * rhapsodyService. The task then broadcasts either the result set with a NoMoreData flag or the
 * error code. The action bar customising flag is not overridden here, unlike the other genre
 * browse screens.
 */
package com.solrovia.playfi.rhapsody.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.library.StationsFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

/**
 *
 * Displays stations for a specific genre.
 *
 */
public class BrowseGenreStationsFragment extends StationsFragment {
    /**
     * Filled in onCreate; both remain null when the fragment has no arguments bundle.
     */
    private String genreId;
    private String genreName;
    @Override
    protected CharSequence getActionBarTitle() {
        return String.format(getResources().getString(R.string.Rhapsody_String_Stations), genreName);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent and then cast to TextView, so the root of generic_emptyview_text
        // must be a TextView or the cast throws ClassCastException.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        ((TextView) emptyView).setText(getString(R.string.Rhapsody_No_Stations_Found));

        return emptyView;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // The task constructor's order is limit then offset, so the two values are passed swapped
        // relative to this method's parameters.
        return new StationsLoadTask(limit, offset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            genreId = args.getString("com.solrovia.playfi.rhapsody.extra.genre_id");
            genreName = args.getString("com.solrovia.playfi.rhapsody.extra.genre_name");
        }
    }

    @Override
    protected int getDefaultLimit() {
        // Page size, matching the literal 20 that onPostExecute uses to decide NoMoreData.
        return 20;
    }

    @Override
    protected int getItemMenuResId() {
        // Menu shown for each station row in the list.
        return R.menu.rhapsody_station_list_item_menu;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.browse_genre_stations_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.browse_genre_stations_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyBrowseGenreStationsFragment";
    }

    /** A PriorityTask for loading stations. */
    private class StationsLoadTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
        private final int limit;
        private final int offset;
        /**
         * Set only by a getGenreStations call that returns normally, so it stays null on failure
         * and is read only on the SUCCESS path.
         */
        private RhapsodyStationResultSet resultSet;

        StationsLoadTask(int limit, int offset) {
            super();
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            // Stays SUCCESS unless the service throws, in which case the exception's error enum is
            // returned instead.
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = rhapsodyService.getGenreStations(genreId, offset, limit);
            } catch (RhapsodyException re) {
                errorCode = re.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            // NoMoreData is false only for a page of exactly 20 stations. For example, 20 stations
            // gives false, while 11 stations or a null array (counted as 0) gives true.
            if (result == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("NoMoreData", 20 != (resultSet.getStations() != null ?
                        resultSet.getStations().length : 0));
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // The fail broadcast carries the error code enum under the error_code extra and no
                // result set.
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
