/*
 * Shows a dialog listing a track's contributors, grouped by role. onCreate reads the track id from
 * the arguments, and createBackgroundTask builds a ContributorLoadTask that fetches contributors
 * from TidalManager and reports back through a local broadcast. getResultCount takes the result
 * set from the broadcast intent into a field that is also saved to instance state, restored from
 * it and returned as cached data. loadItems turns the result set into one disabled text row per
 * role, with that role's names joined by commas.
 */
package com.solrovia.playfi.tidal.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.tidal.Contributor;
import com.solrovia.playfi.sdk.tidal.ContributorResultSet;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.SectionedListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackInfoDialogFragment extends SectionedListFragment {

    /**
     * Kept as the string from the arguments; the load task parses it with Integer.valueOf.
     */
    private String trackId;
    /**
     * Written by getResultCount and restoreResultSet, read by saveResultSet and getCachedData.
     */
    private ContributorResultSet resultSet;

    @Override
    protected int getEmptyLayoutId() {
        return -1;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View v, int position, long id, ListItem2 item) {
    }

    @Override
    protected String getErrorAction() {
        return "com.solrovia.playfi.tidal.track_info_success";
    }

    @Override
    protected String getResultAction() {
        return "com.solrovia.playfi.tidal.track_info_fail";

    }

    @Override
    protected int getLimit() {
        // Passed to the load task as the contributor limit for a fetch.
        return 50;
    }

    @Override
    protected String getLogTag() {
        return "TidalTrackInfoDialogFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Tidal_AlertDialogStyle;
    }

    @Override
    protected CharSequence getTitle2() {
        return getResources().getString(R.string.Tidal_Track_Info);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Update button text
        if (getView() != null) {
            // button1 is looked up after the base class has built the view and is relabelled
            // Close; both null checks skip relabelling when the view or button is absent.
            Button okButton = (Button)getView().findViewById(R.id.button1);
            if (okButton != null) {
                okButton.setText(getResources().getString(R.string.Tidal_Close));
            }
        }
    }

    @Override
    protected void saveResultSet(Bundle outState, String savedInstance) {
        // ContributorResultSet is stored as a Serializable under the key the caller supplies, and
        // restoreResultSet reads it back under that key.
        outState.putSerializable(savedInstance, resultSet);
    }

    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String savedInstance) {

        resultSet = (ContributorResultSet) savedInstanceState.getSerializable(savedInstance);
    }

    @Override
    protected Object getCachedData() {
        return resultSet;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent and not attached; the text explains that no track info is
        // available.
        TextView empty = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        empty.setText(R.string.Tidal_No_Track_Info_Available);
        return empty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments trackId stays null.
            trackId = args.getString("com.solrovia.playfi.tidal.extra.track_id");
            Logger.debug(logTag, "TRACK_ID : " + trackId);
        }
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limitPerFetch) {
        // The order limitPerFetch then offset matches the task constructor's limit and offset
        // parameters.
        return new ContributorLoadTask(trackId, limitPerFetch, offset, getErrorAction(), getResultAction(),
                getLocalBroadcastManager());
    }

    @Override
    protected int getResultCount(Intent data) {
        // The result set is taken from the "ResultSet" extra that the load task's success
        // broadcast attaches.
        resultSet = (ContributorResultSet) data.getSerializableExtra("ResultSet");
        return 0;
    }

    @Override
    protected List<ListItem2> loadItems(Object resultSet) {

        List<ListItem2> newItems = new ArrayList<>();
        if (resultSet != null) {
            ContributorResultSet data = (ContributorResultSet) resultSet;
            Contributor[] contributors = data.getContributors();
            // A null contributor array counts as zero, giving an empty list.
            int size = contributors != null ? contributors.length : 0;
            // Group contributor names by role
            Map<String, List<String>> map = new HashMap<>();
            // Roles go into a HashMap, so row order does not follow input order, but names within
            // a role keep arrival order. For example, (Composer, A), (Producer, B), (Composer, C)
            // yields Composer "A, C" and Producer "B".
            for (int i = 0; i < size; i++) {
                if (!map.containsKey(contributors[i].getRole())) {
                    map.put(contributors[i].getRole(), new ArrayList<String>());
                }
                map.get(contributors[i].getRole()).add(contributors[i].getName());
            }
            for (Map.Entry<String, List<String>> item: map.entrySet()) {
                String role = item.getKey();
                ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                listItem.setTitle(role);
                // Every value was created as an ArrayList above, so this cast holds.
                ArrayList<String> roles = (ArrayList<String>) item.getValue();
                String roleStr = "";
                // ", " is appended after every name except the last, so a single name gets no
                // separator.
                for (int i = 0; roles.size() > i; i++) {
                    if (roles.size() - 1 == i) {
                        roleStr  = roleStr + roles.get(i);
                    } else {
                        roleStr  = roleStr + roles.get(i) + ", ";
                    }
                }
                listItem.setLabel(roleStr);
                listItem.setEnabled(false);
                newItems.add(listItem);
            }
        }
        return newItems;
    }

    /**
     * Static so it keeps no reference to the fragment; results leave only through the local
     * broadcaster.
     */
    private static class ContributorLoadTask extends BackgroundTask<Void, Void, TidalErrorCode> {
        private final String trackId;
        private final int limit;
        private final int offset;
        private final String successAction;
        private final String failureAction;
        private final LocalBroadcastManager broadcaster;
        private ContributorResultSet resultSet;

        ContributorLoadTask(String trackId, int limit, int offset, String successAction, String failureAction,
                LocalBroadcastManager broadcaster) {
            this.trackId = trackId;
            this.limit = limit;
            this.offset = offset;
            this.successAction = successAction;
            this.failureAction = failureAction;
            this.broadcaster = broadcaster;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode result = TidalErrorCode.SUCCESS;
            try {
                // The track id string is parsed to an Integer. A TidalException becomes its error
                // enum, and resultSet stays null.
                resultSet = TidalManager.getInstance().getContributors(Integer.valueOf(trackId), limit, offset);
            } catch (TidalException e) {
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(TidalErrorCode result) {
            // A success carries the result set and marks NoMoreData true, so one fetch covers the
            // list. A failure carries only the error code.
            Intent intent = new Intent();
            if (result == TidalErrorCode.SUCCESS) {
                intent.setAction(successAction);
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("NoMoreData", true);
            } else {
                intent.setAction(failureAction);
                intent.putExtra("com.solrovia.playfi.tidal.error_code", result);
            }
            broadcaster.sendBroadcast(intent);
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    @Override
    protected void onTaskResult(Intent intent) {
        Toast.makeText(getThemeContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the Tidal dialog theme from getThemeResId.
        return new AppCompatDialog(getActivity(), getThemeResId());
    }
}
