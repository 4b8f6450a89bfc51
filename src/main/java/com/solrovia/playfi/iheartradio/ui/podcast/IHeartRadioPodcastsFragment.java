/*
 * Shows iHeartRadio podcast categories as a list and broadcasts the category a user taps. A
 * PodcastsLoadTask fetches the categories from the SDK session in the background and reports the
 * outcome as a local broadcast, using the action from getSecondActionName on success or
 * getFirstActionName on failure. On success, getResultCode reads the "ResultSet" extra, appends it
 * to the categories kept in the shared ContentViewModel, and returns how many new categories
 * arrived. buildItems turns a CategoryDataSet into text rows that carry each Category as data. The
 * session is obtained in onAttach, so the load task depends on the fragment having been attached
 * first.
 */
package com.solrovia.playfi.iheartradio.ui.podcast;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.sdk.iheartradio.Category;
import com.solrovia.playfi.sdk.iheartradio.CategoryDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public class IHeartRadioPodcastsFragment extends ItemListFragment {
    /**
     * Null until onAttach runs; PodcastsLoadTask reads it on its background thread.
     */
    private AppSession iHeartRadioManager;

    @Override
    protected Drawable getHomeAsUpIndicator() {
        return com.solrovia.playfi.AppSession.combineImages(getActivity().getResources(), com.solrovia.playfi.AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected Object getSavedResult() {
        // Returns the categories accumulated so far in the view model, which is null before the
        // first successful load.
        return ((ContentViewModel) viewModel).categories;
    }

    /**
     * Nothing is read from the bundle, because the categories live in the view model instead.
     */
    @Override
    protected void restoreResults(final Bundle savedInstanceState, final String key) {

    }

    @Override
    protected void saveResults(final Bundle outState, final String key) {

    }

    @Override
    protected int getDefaultLimit() {
        // Page size offered to the base list, but createBackgroundTask ignores it.
        return 20;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Rdio_No_More_Data;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.IHeartRadio_Podcasts);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.iheartradio.podcasts_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.podcasts_success";
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioPodcastsFragment";
    }

    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem2 item) {
        // Looks the row up again by position instead of using the item parameter; rows whose data
        // is not a Category are ignored.
        final ListItem2 tappedItem = getItem2(position);
        if (tappedItem != null && tappedItem.getData() instanceof Category) {
            final Category selectedCategory = (Category) tappedItem.getData();

            // Passes the category's id and name as extras so the receiver of the contents action
            // can open that category.
            final Intent categoryStationBroadcastIntent = new Intent();
            categoryStationBroadcastIntent.putExtra("com.solrovia.playfi.iheartradio.extra.category_id", selectedCategory.getCategoryId());
            categoryStationBroadcastIntent.putExtra("com.solrovia.playfi.iheartradio.extra.category_name", selectedCategory.getName());
            categoryStationBroadcastIntent.setAction("com.solrovia.playfi.iheartradio.podcasts_contents_fragment");
            getBroadcastManager().sendBroadcast(categoryStationBroadcastIntent);
        }

    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int index, final int limit) {
        // Index and limit are ignored, so every call fetches the whole category list at once.
        return new PodcastsLoadTask();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        iHeartRadioManager = AppSession.getInstance();
    }

    @Override
    protected void handleBroadcast(final Intent intent) {
        // Reuses the received intent with its extras intact and only replaces its action before
        // sending it on.
        intent.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected List<ListItem2> buildItems(final Object result) {
        final List<ListItem2> items = new ArrayList<>();
        if (result instanceof CategoryDataSet) {
            final Category[] categories = ((CategoryDataSet) result).getCategories();
            // A null array or null entries are skipped, so an empty or missing result gives an
            // empty list instead of an error.
            if (categories != null) {
                for (final Category category : categories) {
                    if (category != null) {
                        final String categoryName = category.getName();
                        ListItem2 categoryName2 = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                        categoryName2.setTitle((CharSequence) categoryName);
                        categoryName2.setData(category);
                        items.add(categoryName2);
                    }
                }
            }
        }
        return items;
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        // The layout's root is cast to TextView, so it must be one.
        final View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.Rhapsody_No_Stations_Found);
        return emptyView;
    }

    @Override
    protected int getResultCode(final Intent intent) {
        int errorResult = 0;
        // The extra is the CategoryDataSet that onPostExecute attaches under the same key on
        // success.
        final CategoryDataSet categories = (CategoryDataSet) intent.getSerializableExtra("ResultSet");

        // Appends the newly loaded categories to the ones already held by the view model
        if (((ContentViewModel) viewModel).categories != null) {
            final CategoryDataSet combinedCategories = new CategoryDataSet();
            // Old categories come first, then the new ones. For example, 3 held plus 2 new gives a
            // combined array of 5.
            combinedCategories.setCategories((Category[]) org.apache.commons.lang3.ArrayUtils.addAll(((ContentViewModel) viewModel).categories.getCategories(), categories.getCategories()));
            ((ContentViewModel) viewModel).categories = combinedCategories;
        } else {
            ((ContentViewModel) viewModel).categories = categories;
        }
        Category[] newCategories = categories.getCategories();
        if (newCategories != null) {
            // Returns a count of new categories rather than an error code. For example, 2 new
            // gives 2, and a null array gives 0.
            errorResult = newCategories.length;
        }
        return errorResult;
    }

    private class PodcastsLoadTask extends PriorityTask<Void, Void, IHeartRadioError> {
        /**
         * Set only when getCategories returns; left null when it throws.
         */
        private CategoryDataSet resultSet;
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;

        @Override
        protected IHeartRadioError doInBackground(final Void... params) {
            try {
                // Runs off the main thread and may throw IHeartRadioException, which becomes the
                // returned error enum.
                resultSet = iHeartRadioManager.getCategories();
            } catch (final IHeartRadioException e) {
                // Kept in a field so onPostExecute can attach these errors to the failure
                // broadcast next to the error enum.
                errors = e.getErrors();
                return e.getIHeartRadioErrorEnum();
            }
            return IHeartRadioError.SUCCESS;
        }

        @Override
        protected void onPostExecute(final IHeartRadioError result) {
            // Any result other than SUCCESS takes the failure branch.
            if (result == IHeartRadioError.SUCCESS) {
                final Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);
                // Always true, because a single call returns the full category list and there is
                // nothing further to page in.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                // The enum and the errors array that doInBackground saved from the exception
                // travel together in the failure broadcast.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
                getBroadcastManager().sendBroadcast(intent);
            }

        }
    }
}
