/*
 * Pages KKBox categories into a list screen. A CategoryLoadTask fetches a page through the
 * subclass's loadCategories and broadcasts either the page or an error. getResultCode then appends
 * the page to the CategoryDataSet held in KKBoxViewModel. The subclass's getCategoryType decides
 * whether buildItems starts with a New Hits heading, whether rows are text-only or carry a SMALL
 * image URL, and which screen a tapped category is broadcast to. Subclasses also supply the
 * empty-state text.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxViewModel;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials.CategoryType;
import com.solrovia.playfi.sdk.kkbox.models.Category;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Error;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsCategoryListFragment extends ItemListFragment {

    protected KkboxManager kkboxManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        kkboxManager = KkboxManager.getInstance();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxViewModel.class;
    }

    @Override
    protected void onItemClick3(AdapterView<?> list, View view, int position, long id, ListItem2 item) {
        // The New Hits heading has no data, so tapping it does nothing; category rows carry their
        // Category as data.
        if(item != null && item.getData() != null) {
            Category category = (Category) item.getData();
            Intent launch = new Intent();
            // New-release categories open the category albums screen; every other category type
            // opens featured playlists.
            if (getCategoryType() == CategoryType.TYPE_NEW_RELEASE_CATEGORY) {
                launch.setAction("com.solrovia.playfi.kkbox.category_albums_fragment");
            } else {
                launch.setAction("com.solrovia.playfi.kkbox.featured_playlist");
            }
            launch.putExtra("com.solrovia.playfi.kkbox.extra.category", category);
            getBroadcastManager().sendBroadcast(launch);
        }
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int requestId, int count) {
        // requestId becomes the task's offset and count becomes its limit, matching the
        // loadCategories(count, requestId) call in the task.
        return new CategoryLoadTask(requestId, count);
    }

    @Override
    protected void handleBroadcast(Intent receivedIntent) {
        // Only the action is replaced; the received intent and its extras are rebroadcast under
        // the load-failed action.
        receivedIntent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(receivedIntent);
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        List<ListItem2> items = new ArrayList<>();

        // The heading is added even when result is null or empty, so a new-release list always has
        // at least one row.
        if (getCategoryType() == CategoryType.TYPE_NEW_RELEASE_CATEGORY) {
            ListItem2 headingItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            headingItem.setTitle((CharSequence) getString(R.string.New_Hits));
            items.add(headingItem);
        }

        if(result != null) {
            CategoryDataSet categoryDataSet = (CategoryDataSet) result;
            Category[] categories = categoryDataSet.getCategories();

            if ((categories != null ? categories.length : 0) > 0) {
                for (Category category : categories) {
                    String id = category.getId();
                    String name = category.getTitle();

                    ListItem2 item;

                    // New-release rows are text-only with no tag; other types get an art row whose
                    // tag is the category's SMALL image URL.
                    if (getCategoryType() == CategoryType.TYPE_NEW_RELEASE_CATEGORY) {
                        item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    } else {
                        item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT);
                        String imageUrl = ImageUtility.getImageUrl(category.getImages(), ImageSize.SMALL);
                        item.setTag(imageUrl);
                        Logger.debug(logTag,  " Category id = " + id + " \t CategoryImageURl = " + imageUrl);
                    }

                    item.setTitle((CharSequence) name);
                    item.setData(category);
                    items.add(item);
                }
            }
        }

        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The cast assumes the inflated layout's root is a TextView.
        View root = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) root).setText(getEmptyTextResId());
        return root;
    }

    private CategoryDataSet getCategoryDataSet() {
        return ((KKBoxViewModel)viewModel).categories;
    }

    private void setCategoryDataSet(CategoryDataSet categories) {
        ((KKBoxViewModel)viewModel).categories = categories;
    }

    /**
     * Appends the new page to the stored categories and takes paging and summary from the newest
     * page, so 20 stored plus 5 new gives 25. With nothing stored, the new set is kept as is.
     */
    private void mergeResults(CategoryDataSet newCategoryDataSet) {
        if(getCategoryDataSet() != null) {
            CategoryDataSet mergedDataSet = new CategoryDataSet();
            Category[] mergedCategories = org.apache.commons.lang3.ArrayUtils.addAll(getCategoryDataSet().getCategories(), newCategoryDataSet.getCategories());
            mergedDataSet.setCategories(mergedCategories);
            mergedDataSet.setPaging(newCategoryDataSet.getPaging());
            mergedDataSet.setSummary(newCategoryDataSet.getSummary());
            setCategoryDataSet(mergedDataSet);
        } else {
            setCategoryDataSet(newCategoryDataSet);
        }
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Merges the page into the view model as a side effect, so each broadcast page must be
        // handled once. It returns the new page's size alone, or 0 when the ResultSet extra is
        // missing.
        Serializable serializable = intent.getSerializableExtra("ResultSet");
        CategoryDataSet categories = null;
        if(serializable == null) return 0;
        categories = (CategoryDataSet) serializable;
        mergeResults(categories);
        Category[] categoryArray = categories.getCategories();
        return (categoryArray != null) ? categoryArray.length : 0;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }


    /**
     * Nothing goes into the bundle, because the merged categories stay in KKBoxViewModel and come
     * back through getSavedResult.
     */
    @Override
    protected void saveResults(Bundle outState, String prefix) {
    }

    @Override
    protected Object getSavedResult() {
        return getCategoryDataSet();
    }

    @Override
    protected void restoreResults(Bundle inState, String prefix) {
    }

    /**
     * Called on the task's background thread with the page size and the offset; a KKBoxException
     * becomes an error broadcast.
     */
    protected abstract CategoryDataSet loadCategories(int count, int requestId) throws KKBoxException;

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    /**
     * TYPE_NEW_RELEASE_CATEGORY switches the heading, the row style and the click target; any
     * other type gets art rows and featured playlists.
     */
    protected abstract CategoryType getCategoryType();

    /**
     * String resource that createEmptyView shows when the list is empty.
     */
    protected abstract int getEmptyTextResId();

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    private class CategoryLoadTask extends PriorityTask<Void, Void, KkboxErrorCode> {

        /**
         * Filled in doInBackground and read in onPostExecute; error is set only when
         * loadCategories throws.
         */
        private CategoryDataSet result;
        private Error error;
        private int offset;
        private final int limit;

        public CategoryLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected KkboxErrorCode doInBackground(Void... params) {
            // Stays success unless loadCategories throws; then the stack trace is printed and the
            // exception's enum and Error are kept for onPostExecute.
            KkboxErrorCode statusCode = KkboxErrorCode.PLAYFI_KKBOX_SUCCESS;
            try {
                result = loadCategories(limit, offset);
            } catch (KKBoxException e) {
                e.printStackTrace();
                statusCode = e.getErrorEnum();
                error = e.getError();
            }

            return  statusCode;
        }

        @Override
        protected void onPostExecute(KkboxErrorCode statusCode) {

            if (statusCode == KkboxErrorCode.PLAYFI_KKBOX_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", result);
                // A null result counts as zero categories here, which marks the page as the last
                // one.
                int responseSongCount = (result != null && result.getCategories() != null) ? result.getCategories().length : 0;

                // Marks the last page when nothing came back, the total is zero, or page size plus
                // offset reaches the total: 5 categories at offset 20 with a total of 25 gives 25
                // >= 25, so true.
                boolean isNoMoreData = (responseSongCount == 0 || result.getSummary().getTotal() == 0 || (responseSongCount + result.getPaging().getOffset() >= result.getSummary().getTotal()));
                intent.putExtra("NoMoreData", isNoMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent errorIntent = new Intent();
                // Failures go out under the first action name with the error code and the Error
                // object.
                errorIntent.setAction(getFirstActionName());

                errorIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", statusCode);
                errorIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
                getBroadcastManager().sendBroadcast(errorIntent);
            }


        }
    }
}
