package com.solrovia.playfi.siriusxm.aod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.siriusxm.viewmodel.BrowseViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract Class to display the category and genre item lists for On Demand content
 */
public abstract class AbsCategoryFragment2 extends ItemListFragment {
    /**
     * Set in onAttach. Clicks use it, and each load task is given it.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Exact, case-sensitive match against a fixed set of names. The list is rebuilt on every call.
     */
    private boolean isFeaturedCategory(String category) {
        ArrayList<String> featuredCategories = new ArrayList<>();
        featuredCategories.add("The 50s & 60s Decades");
        featuredCategories.add("The 70s Decade");
        featuredCategories.add("The 80s Decade");
        featuredCategories.add("The 90s Decade");
        featuredCategories.add("The 00s Decade");
        featuredCategories.add("Today's Hits");
        featuredCategories.add("New Music Discovery");
        featuredCategories.add("Cool Down");

        return featuredCategories.contains(category);
    }

    /**
     * Indicates if this AbsCategoryFragment is for Genres
     *
     * @return whether or not this AbsCategoryFragment should use Genres
     */
    protected abstract boolean isGenreBased();

    /**
     * Indicates if this AbsCategoryFragment is for Channels
     *
     * @return whether or not this AbsCategoryFragment should use channels
     */
    protected abstract boolean isChannelBased();

    /**
     * Creates a view designed to describe the empty state of this {@link ItemListFragment} to the user
     *
     * @param inflater the LayoutInflater which should be used to inflate the view
     * @return the empty view
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout root must be a TextView for the cast below.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getString(R.string.No_Content_Found));
        return emptyView;
    }

    /**
     * Gets the resource ID of the theme to apply to this Fragment
     *
     * @return the resource ID of the theme to apply to this Fragment
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    /**
     * Provides a task to be executed in a background thread.
     *
     * @param start the current size of mItems, which tells the task what position to start from (if applicable)
     * @param limit the requested amount of items to retrieve
     * @return the task to be executed
     */
    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int start, int limit) {
        // The success action is getSecondActionName and the failure action is getFirstActionName.
        // start and limit are not forwarded.
        return new CategoryLoadTask(isGenreBased(), getSecondActionName(), getFirstActionName(), broadcaster);
    }

    /**
     * Overrides to perform click logic
     *
     * @param parent   The adapter view that is parent of the view clicked
     * @param view     the view clicked
     * @param position the position clicked
     * @param id       the ID
     * @param item     the item clicked
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Null items and rows whose data is not a Category are ignored.
        Category category;
        //Set data into bundle
        if (item != null && item.getData() instanceof Category) {
            category = (Category) item.getData();

            Bundle bundle = new Bundle();
            bundle.putString("com.solrovia.playfi.siriusxm.category_name", category.getName());
            bundle.putString("com.solrovia.playfi.siriusxm.category_key", category.getKey());
            // The flags come from the subclass rather than the row, so every row of one fragment
            // sends the same pair.
            bundle.putBoolean("com.solrovia.playfi.siriusxm.is_genre", isGenreBased());
            bundle.putBoolean("com.solrovia.playfi.siriusxm.is_channel", isChannelBased());
            Intent broadcast = new Intent();
            broadcast.putExtras(bundle);
            broadcast.setAction("com.solrovia.playfi.siriusxm.category_shows_fragment");
            broadcaster.sendBroadcast(broadcast);
        }
    }

    /**
     * Keeps the broadcast manager once the fragment is attached
     *
     * @param context the {@link Context} of the activity using this fragment
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from attach onward, because clicks and load tasks created afterwards send through
        // it.
        broadcaster = getBroadcastManager();
    }

    /**
     * Gets the saved category result so it can be used.
     *
     * @return Object the CategoryDataSet object
     */
    @Override
    protected Object getSavedResult() {
        // Filled by getResultCode. Category and genre subclasses both read and write this same
        // field.
        return ((BrowseViewModel) viewModel).categories;
    }

    /**
     * Gets the ViewModel class
     *
     * @return BrowseViewModel.class
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseViewModel.class;
    }

    /**
     * Broadcasts the given intent as a load failure
     */
    @Override
    protected void handleBroadcast(Intent intent) {
        // Rewrites the action of the incoming intent and resends it, so its extras, such as the
        // exception, are kept.
        intent.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Transforms the data returned by the task into items which can be added to the adapter
     *
     * @param object the object retrieved by the task
     * @return a list of items
     */
    @Override
    protected List<ListItem2> buildItems(Object object) {
        List<ListItem2> items = new ArrayList<>();

        if (object instanceof CategoryDataSet) {
            CategoryDataSet categories = (CategoryDataSet) object;
            // A null or empty category array yields an empty list.
            if (categories.getCategories() != null && categories.getCategories().length > 0) {
                for (Category category : categories.getCategories()) {
                    ListItem2 item;

                    // Genre rows have no subtext. Category rows show the show count, so a count of
                    // 3 gives the plural form showing 3.
                    if (isGenreBased()) {
                        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    } else {
                        item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                        item.setLabel(getResources().getQuantityString(R.plurals.SiriusXm_Shows,
                                category.getAodShowCount(), category.getAodShowCount()));
                    }
                    // The row is fully built before the featured check below, so a skipped genre
                    // row is simply discarded.
                    item.setTitle(category.getName());
                    item.setData(category);
                    // Don't add the item if it's a genre
                    // and matches one of the featured categories
                    if (isGenreBased() && isFeaturedCategory(category.getName())) continue;
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Stores the loaded category set in the view model.
     *
     * @param intent the result broadcast
     * @return 0
     */
    @Override
    protected int getResultCode(Intent intent) {
        // A missing extra or one of another type leaves the stored categories unchanged. The
        // return code is always 0.
        if (intent.getSerializableExtra("ResultSet") instanceof CategoryDataSet) {
            ((BrowseViewModel) viewModel).categories = (CategoryDataSet) intent.getSerializableExtra("ResultSet");
        }
        return 0;
    }

    /**
     * Gets the resource ID of the title for this fragment
     *
     * @return the resource ID of the title for this fragment
     */
    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * Whether or not this fragment wishes to set the action bar title and color
     *
     * @return whether or not the title and color should be set on the action bar
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "SiriusXmAbsCategoryFragment";
    }

    /**
     * The number of items which should be requested at a time.
     *
     * @return the requested page size.
     */
    @Override
    protected int getDefaultLimit() {
        // Zero here, because the task loads the full set in one call.
        return 0;
    }

    /**
     * Task to load category types
     */
    private static class CategoryLoadTask extends
            BackgroundTask<Void, Void, SiriusXMException> {

        /**
         * true loads getCategoryUpdates; false loads getCategoryData.
         */
        private boolean genre;
        private final String failureAction;
        private final String successAction;
        private CategoryDataSet result;
        private LocalBroadcastManager broadcaster;

        /**
         * Constructor for the category load task.
         *
         * @param genre    whether to load genres instead of categories
         * @param successAction name of the {@link Intent} action to be
         *                            fired on success
         * @param failureAction name of the {@link Intent} action to be
         *                            fired on failure
         */
        public CategoryLoadTask(boolean genre, String successAction, String failureAction, LocalBroadcastManager broadcaster) {
            this.genre = genre;
            this.successAction = successAction;
            this.failureAction = failureAction;
            this.broadcaster = broadcaster;
        }

        /**
         * Queries all categories in the background.
         *
         * @param params required parameters
         * @return the exception on failure, or a success marker
         */
        @Override
        protected SiriusXMException doInBackground(Void... params) {
            try {
                if (genre)
                    result = SiriusXmManager.getInstance().getCategoryUpdates();
                else {
                    result = SiriusXmManager.getInstance().getCategoryData();
                }
            } catch (SiriusXMException e) {
                return e;
            }
            // Success is reported as an exception carrying PLAYFI_SIRIUSXM_SUCCESS, so
            // onPostExecute never receives null.
            return new SiriusXMException(SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS);
        }

        /**
         * Notifies success and broadcast the result or failure.
         *
         * @param exception parameter
         */
        @Override
        protected void onPostExecute(SiriusXMException exception) {
            Intent broadcast = new Intent();
            // Only the success status sends the result set. Every other status goes out under the
            // failure action with the exception attached.
            if (exception.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS) {
                broadcast.setAction(successAction);
                broadcast.putExtra("ResultSet", result);
                // All categories arrive at once, so the result is marked as having no further
                // data.
                broadcast.putExtra("NoMoreData", true);
            } else {
                broadcast.setAction(failureAction);
                broadcast.putExtra("com.solrovia.playfi.siriusxm.extra.exception", exception);
            }
            broadcaster.sendBroadcast(broadcast);
        }

        @Override
        protected int getPriority() {
            return 3;
        }
    }
}
