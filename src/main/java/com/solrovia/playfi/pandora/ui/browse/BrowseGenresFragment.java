/*
 * Lists genre categories fetched in the background, each row showing a genre name and a pluralized
 * station count. createBackgroundTask hands out FetchGenresTask, whose outcome comes back as a
 * broadcast: the success action carries a CategoryResult, which getResultCode stores in the shared
 * PandoraViewModel and buildItems later reads to make rows. Failure codes either go to
 * ErrorDispatcher or return on the failure action for handleBroadcast to toast. Tapping a row
 * broadcasts the genre name.
 */
package com.solrovia.playfi.pandora.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.viewmodel.PandoraViewModel;
import com.solrovia.playfi.pandora2.CategoryResult;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.StationCategory;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public class BrowseGenresFragment extends ItemListFragment {

    /**
     * The first action is the failure broadcast and the second the success one; FetchGenresTask
     * sends on both.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.pandora.browse_genres_result_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.pandora.browse_genres_result_success";
    }

    @Override
    public String getLogTag() {
        return "PandoraBrowseGenresFragment";
    }

    @Override
    protected int getDefaultLimit() {
        // FetchGenresTask ignores start and count and loads every genre in one call.
        return 0;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        // Returns -1 rather than a resource id; the visible title text is given by
        // getActionBarTitle.
        return -1;
    }

    /**
     * Nothing goes into or comes out of the bundle; the result is kept in the PandoraViewModel
     * instead.
     */
    @Override
    protected void saveResults(Bundle bundle, String tag) {
    }

    @Override
    protected void restoreResults(Bundle bundle, String tag) {
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Only a CategoryResult extra is stored in the view model; the count is its category array
        // length, or 0 when the extra is missing, of another type, or has a null array. Example:
        // 12 categories return 12.
        if (intent.getSerializableExtra("ResultSet") instanceof CategoryResult) {
            CategoryResult results = (CategoryResult) intent.getSerializableExtra("ResultSet");
            ((PandoraViewModel) viewModel).pandoraStatus = results;
            if (results.getCategories() != null) {
                return results.getCategories().length;
            }
        }

        return 0;
    }

    @Override
    protected Object getSavedResult() {
        return ((PandoraViewModel) viewModel).pandoraStatus;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return PandoraViewModel.class;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Browse_Genres);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Content_Found);
        return emptyView;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int start, int count) {
        return new FetchGenresTask();
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Without an ErrorCode extra a generic Load_Failure toast is shown; otherwise the message
        // is looked up in PandoraErrorMessages by the code's number.
        if (intent == null || !intent.hasExtra("com.solrovia.playfi.pandora.extra.error_code_enum") || intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum") == null) {
            Toast.makeText(getThemedContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        } else {
            ErrorCode errorCode = (ErrorCode) intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum");
            Toast.makeText(getThemedContext(), PandoraErrorMessages.messages.get(errorCode.getCode()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Only the title is sent, so the receiver picks the genre by name; the extra key is the
        // one GenreStationsFragment reads from its arguments.
        Intent broadcast = new Intent("com.solrovia.playfi.pandora.browse_genres_fragment");
        broadcast.putExtra("com.solrovia.playfi.pandora.extra.genre_name", item.getTitle());
        getBroadcastManager().sendBroadcast(broadcast);
    }

    @Override
    protected List<ListItem2> buildItems(Object data) {
        // Rows come from the view model, not from the data argument, so a CategoryResult must
        // already be stored there or this throws.
        if(!(((PandoraViewModel) viewModel).pandoraStatus instanceof CategoryResult))
            throw new IllegalStateException("getListDataSet invoked with a type other than CategoryResultSet");

        List<ListItem2> listItems = new ArrayList<ListItem2>();

        final CategoryResult categoryResultSet = ((PandoraViewModel) viewModel).pandoraStatus;
        // Build Genre names and Station Count
        if (categoryResultSet.getCategories() != null && categoryResultSet.getCategories().length > 0) {
            for (StationCategory stationCategory : categoryResultSet.getCategories()) {
                // Null entries are skipped, so there can be fewer rows than the count
                // getResultCode returned.
                if (stationCategory == null) {
                    continue;
                }
                final ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                listItem.setTitle(stationCategory.getName());
                // getStations() must return an array here. count is passed twice, once to pick the
                // plural form and once as the format argument, so 1 picks the singular form
                // showing 1.
                final int count = stationCategory.getStations().length;
                listItem.setLabel(getResources().getQuantityString(R.plurals.Pandora_Stations, count, count));
                listItems.add(listItem);
            }
        }

        return listItems;
    }

    private class FetchGenresTask extends PriorityTask<Void, Void, ErrorCode> {

        private CategoryResult resultSet;

        @Override
        protected ErrorCode doInBackground(Void... params) {
            try {
                // The result is kept in the task for onPostExecute; an ErrorCodeException's code
                // is returned instead.
                resultSet = PlaybackManager.getInstance().getDeviceInfo();
            } catch (ErrorCodeException e) {
                return e.getError();
            }

            return ErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(ErrorCode errorCode) {
            // Success with a result goes out with NoMoreData set; four codes go to
            // ErrorDispatcher; every other code, including SUCCESS with a null result, is sent on
            // the failure action with the code attached.
            if (errorCode == ErrorCode.SUCCESS && resultSet != null) {
                final Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent); // no incremental load
            } else if (errorCode == ErrorCode.CONNECTION_TIMEOUT ||
                errorCode == ErrorCode.LICENSING_RESTRICTIONS ||
                errorCode == ErrorCode.ERROR_DEVICE_DISABLED ||
                errorCode == ErrorCode.MAINTENANCE_MODE) {
                ErrorDispatcher.getInstance().postError(errorCode, PlaybackManager.getInstance().getCallback());
            } else {
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.pandora.extra.error_code_enum", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
