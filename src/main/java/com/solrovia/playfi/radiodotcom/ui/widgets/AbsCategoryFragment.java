/*
 * Shows radio.com podcast categories as a paged list and broadcasts the one the user picks. The
 * fragment gives its base class a loader task type, a parameter holder and the radio.com
 * singleton. The static task fetches one page with the stored page size and offset off the main
 * thread, then broadcasts either the page or the error under the actions it was given. Accepted
 * pages are appended to the category data set held in the shared SelectionViewModel, so buildItems
 * renders every page fetched so far. onResultSet advances the page offset and sets noMoreData once
 * a page has fewer than 20 entries.
 */
package com.solrovia.playfi.radiodotcom.ui.widgets;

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
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.radiodotcom.ui.f.SelectionViewModel;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorCode;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.Category;
import com.solrovia.playfi.sdk.radiodotcom.models.CategoryDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;
import com.solrovia.playfi.widget.TaskBindingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list fragment that loads radio.com podcast categories page by page.
 */
public abstract class AbsCategoryFragment extends TaskBindingFragment
        implements AsyncTaskExecutorService.TaskCallback {

    protected PlayerManager player;
    protected AppSession settings;
    protected RadioDotComSingleton radioDotComManager;

    private ParameterHolder dataHolder; // Data object holder.

    @Override
    protected void onItemClick3(AdapterView<?> adapter, View v, int p, long id, ListItem2 item) {

        // Only rows whose data is a Category react; the category's id and name go out as extras so
        // the receiver of this action can open that category's podcasts.
        if(item.getData() instanceof Category) {
            Category podcast = (Category) item.getData();

            Intent i = new Intent();
            i.putExtra("com.solrovia.playfi.radiodotcom.extra.category_id", podcast.getID());
            i.putExtra("com.solrovia.playfi.radiodotcom.extra.category_name", podcast.getName());
            i.setAction("com.solrovia.playfi.radio.category_podcast_Fragment");
            getBroadcastManager().sendBroadcast(i);
        }
    }

    @Override
    protected void handleBroadcast(Intent i) {
        // The incoming intent is changed and sent again, so all of its extras are kept but now
        // travel under the generic load-failure action.
        i.setAction("com.solrovia.playfi.radiodotcom_load_failure");
        getBroadcastManager().sendBroadcast(i);
    }

    @Override
    public void onAttach(Context activity) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);

        player = PlayerManager.getInstance();
        settings = AppSession.getInstance();
        this.radioDotComManager = RadioDotComSingleton.getInstance();
        // Each attach creates a fresh holder; getTaskParams returns this same instance until the
        // next attach.
        dataHolder = new ParameterHolder();

        // Paging starts at 1, and onResultSet advances it by one for each accepted page.
        this.offset = 1;
    }

    @Override
    protected Object getSavedResult() {
        // The cached data set lives in the SelectionViewModel, the same field read by
        // getCategoryDataSet and written by setCategoryDataSet; null means no page has been merged
        // yet.
        return ((SelectionViewModel) viewModel).category;
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        return AbsCategoryFragment.AsyncCategoryLoaderTask.class;
    }

    @Override
    protected Object getTaskParams() {
        return dataHolder;
    }

    @Override
    protected Object getTaskInput() {
        // The task input is the radio.com singleton, which matches the cast in the task's
        // onItemChanged.
        return RadioDotComSingleton.getInstance();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SelectionViewModel.class;
    }

    protected CategoryDataSet getCategoryDataSet() {
        return ((SelectionViewModel) viewModel).category;
    }

    /**
     * Appends a page to the cache. With nothing cached, the page itself becomes the data set;
     * otherwise a new data set holds the old array followed by the new one, e.g. 20 cached plus 20
     * new gives 40 in fetch order. A null page leaves the cache untouched.
     */
    private void mergeDataSet(CategoryDataSet rs) {
        if (rs != null) {
            // Is this a next call ...
            if (getCategoryDataSet() != null) {
                CategoryDataSet dataSet = new CategoryDataSet();
                // ArrayUtils.addAll copies both arrays into a new one, and if either side is null
                // it returns a copy of the other, so a page without a category array keeps the
                // existing entries.
                dataSet.setCategory((Category[]) org.apache.commons.lang3.ArrayUtils.addAll(getCategoryDataSet().getCategory(), rs.getCategory()));
                setCategoryDataSet(dataSet);
            } else {
                setCategoryDataSet(rs);
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater mInflter) {
        TextView emptyView = (TextView) mInflter.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getEmptyMessageResId());
        return (View) emptyView;
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        List<ListItem2> items = new ArrayList<>();

        // Get results ...
        if (result != null) {
            Category[] categories = ((CategoryDataSet) result).getCategory();
            int count = categories != null ? categories.length : 0;
            for( int i = 0; i < count; i++  ) {
                // Null entries are skipped, so the row count can be lower than the array length.
                if (categories[i] != null) {


                    Category category = categories[i];

                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                    item.setTitle((CharSequence) category.getName());
                    item.setData(category);


                    items.add(item);
                }
            }
        }
        return items;
    }

    protected void setCategoryDataSet(CategoryDataSet rs) {
        ((SelectionViewModel) viewModel).category = rs;
    }

    @Override
    public boolean onResult(String taskTag, Intent i) {
        Logger.error(getLogTag(), "onResult");
        return true;
    }

    /**
     * Runs after each finished load. A data set with a non-null category array is merged, the
     * offset moves on and the page size is returned; anything else returns 0 and leaves offset and
     * noMoreData as they were. Example: with offset 1, a page of 20 gives offset 2, noMoreData
     * false and a return of 20; a following page of 7 gives offset 3, noMoreData true and a return
     * of 7.
     */
    @Override
    public int onResultSet(String taskTag, Object result, Intent i, boolean onResume) {
        Logger.error(getLogTag(), "onResultSet");

        int addedItemCount = 0;
        if (result instanceof CategoryDataSet && ((CategoryDataSet) result).getCategory() != null) {
            mergeDataSet((CategoryDataSet)result);

            // next offset
            offset++;

            // full page loaded ?
            noMoreData = ((CategoryDataSet)result).getCategory().length < 20;
            addedItemCount = ((CategoryDataSet)result).getCategory().length;
        }
        return addedItemCount;
    }

    @Override
    public void onTaskCanceled(String taskTag) {
        Logger.error(getLogTag(), "onTaskCanceled");
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Merges the success intent's ResultSet extra into the cache; a missing extra yields null,
        // which mergeDataSet ignores.
        mergeDataSet((CategoryDataSet)intent.getSerializableExtra("ResultSet"));
        return 1;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String s) {

    }

    @Override
    protected void saveResults(Bundle outState, String s) {

    }

    @Override
    protected int getDefaultLimit() {
        // Page size of 20, the same number that onResultSet and the task's onPostExecute compare
        // against to detect the last page.
        return 20;
    }

    @Override
    protected String getTaskTag() {
        return null;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RadioDotCom;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        return this;
    }

    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    /**
     * Loads one page of podcast categories in the background. Its SelectionListener callbacks only
     * store values: the broadcast manager, offset, page size, client, success and failure actions,
     * and parameter holder. doInBackground and onPostExecute read these without checks, so all of
     * them must be set before the task runs.
     */
    public static class AsyncCategoryLoaderTask extends PriorityTask<Void, Void, RadioDotComErrorCode> implements SelectionListener {
        private RadioDotComSingleton manager;
        private LocalBroadcastManager listener;
        private CategoryDataSet result;
        private int offset;
        private int pageSize;
        private String successAction;
        private String failureAction;
        private ParameterHolder dataHolder;
        private com.solrovia.playfi.sdk.radiodotcom.models.Error error;

        public AsyncCategoryLoaderTask() {
            this.manager = RadioDotComSingleton.getInstance();
        }

        @Override
        public void onManagerChanged(LocalBroadcastManager manager) {
            this.listener = manager;
        }

        @Override
        public void onIndexChanged(int offset) {
            this.offset = offset;
        }

        @Override
        public void onItemChanged(Object item) {
            this.manager = (RadioDotComSingleton) item;
        }

        @Override
        public void onCountChanged(int limit) {
            this.pageSize = limit;
        }

        @Override
        public void onTextChanged(String action) {
            this.failureAction = action;
        }

        @Override
        public void onLabelChanged(String action) {
            this.successAction = action;
        }

        @Override
        public void onValueChanged(Object value) {
            this.dataHolder = (ParameterHolder) value;
        }

        @Override
        protected RadioDotComErrorCode doInBackground(Void... params) {
            RadioDotComErrorCode error = RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                // A RadioDotComException is reduced to its error enum and its first error; other
                // exceptions are not caught here.
                result = this.manager.getPodcastCategories( this.pageSize, this.offset);

            } catch (RadioDotComException e) {
                error = e.getErrorEnum();
                this.error = e.getFirstError();
            }

            return error;
        }

        @Override
        protected void onPostExecute(RadioDotComErrorCode error ) {
            Intent intent = new Intent();
            // On success the page, the holder's position and shuffle flag, and a NoMoreData flag
            // go out under the success action; otherwise the failure action carries the error
            // model and the error enum.
            if( error == RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                intent.setAction(this.successAction);
                intent.putExtra("ResultSet", result);
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.position", dataHolder.getPosition());
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", dataHolder.isShuffle());

                Category[] categories = result.getCategory();
                int count = categories != null ? categories.length : 0;
                // no more content ?
                boolean noMoreContent = count == 0 || (result != null && result.getCategory() != null && result.getCategory().length < 20);
                intent.putExtra("NoMoreData", noMoreContent);
            } else {
                intent.setAction(this.failureAction);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code", this.error);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", error);
            }
            listener.sendBroadcast(intent);
        }
    }
}
