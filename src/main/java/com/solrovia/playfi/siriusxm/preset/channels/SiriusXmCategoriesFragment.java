/*
 * Shows SiriusXM channel categories as a text list headed by an All Channels row, and reports the
 * picked row through a local broadcast that carries the category name and key. A ContentLoadTask
 * fetches content updates and broadcasts either the ContentDataSet or the exception. getResultCode
 * reads a ResultSet extra and rebuilds the categories list, which buildItems turns into rows. That
 * categories field is the state every step shares: it is saved to and restored from a Bundle and
 * returned as the saved result.
 */
package com.solrovia.playfi.siriusxm.preset.channels;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmStatus;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SiriusXmCategoriesFragment extends ItemListFragment {

    /**
     * Stays null until a result set with categories arrives or saved state is restored; while it
     * is null, buildItems returns an empty list, without even the All Channels row.
     */
    private List<CategoryEntry> categories;

    @Override
    protected void onItemClick3(AdapterView<?> adapter, View view, int position, long id, ListItem2 item) {
        ListItem2 listItem = getItem2(position);
        if (listItem != null) {
            Intent intent = new Intent();
            // Row 0 is the All Channels row from buildItems and has no data, so it gets only this
            // flag; the name and key extras below are left out for it.
            if (position == 0) {
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.is_all_channel_request", true);
            }
            if (listItem.getData() instanceof CategoryEntry) {
                CategoryEntry entry = (CategoryEntry) listItem.getData();
                intent.putExtra("com.solrovia.playfi.siriusxm.category_name", entry.getName());
                intent.putExtra("com.solrovia.playfi.siriusxm.category_key", entry.getKey());
            }
            // The intent goes out as a local broadcast, so only receivers registered in-process
            // for this action see the chosen category.
            intent.setAction("com.solrovia.playfi.siriusxm.channels_list_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int listSize) {
        // The success action is the second action name and the failure action is the first,
        // matching their values. offset and listSize are unused because the task loads all
        // categories in one call.
        return new ContentLoadTask(getBroadcastManager(), getSecondActionName(), getFirstActionName());
    }

    @Override
    protected List<ListItem2> buildItems(Object result) {
        ArrayList<ListItem2> itemsList = new ArrayList<>();

        // The result argument is not read; rows come only from the categories field that
        // getResultCode or restoreResults filled.
        if (categories != null) {
            ListItem2 all = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            all.setTitle((CharSequence) getString(R.string.All_Channels));
            itemsList.add(all);

            for (CategoryEntry entry : categories) {
                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                item.setTitle((CharSequence) entry.getName());
                item.setData(entry);
                itemsList.add(item);
            }
        }

        return itemsList;
    }

    @Override
    protected Object getSavedResult() {
        return categories;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Channels);
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // The received intent is reused, keeping its extras, and only its action is replaced
        // before it is sent on.
        intent.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        // categories only ever holds an ArrayList built in getResultCode or the object read back
        // in restoreResults, so this cast to Serializable holds.
        outState.putSerializable(key, (Serializable) categories);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View ret;
        ret = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) ret).setText(getString(R.string.No_Content_Found));
        return ret;
    }

    @Override
    protected int getResultCode(Intent intent) {
        // This value never changes, so 0 is always returned; the method matters for its side
        // effect of rebuilding categories.
        int pageOffset = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof ContentDataSet) {
            ContentDataSet result = (ContentDataSet) intent.getSerializableExtra("ResultSet");

            // getContentUpdates gives the categories themselves. If they are null, categories
            // keeps its previous value.
            if (result.getCategories() != null) {
                // A fresh list replaces the old one instead of growing it, so a second update with
                // the same three categories still yields three entries, not six.
                categories = new ArrayList<>();
                for (Category category : result.getCategories()) {
                    // The guid is stored, but only name and key are read back, by buildItems and
                    // onItemClick3.
                    CategoryEntry entry = new CategoryEntry(category.getName(), category.getCategoryGuid(), category.getKey());
                    categories.add(entry);
                }
            }
        }
        return pageOffset;
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        // If the key is absent the result is null, which leaves categories null and the list
        // empty.
        categories = (List<CategoryEntry>) savedInstanceState.getSerializable(key);
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.siriusxm.channels_category_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.siriusxm.channels_category_success";
    }

    @Override
    public String getLogTag() {
        return "SiriusXmChannelsCategoryFragment";
    }

    private static class CategoryEntry implements Serializable {

        private final String name;
        private final String guid;
        private final String key;

        CategoryEntry(String name, String guid, String key) {
            this.name = name;
            this.guid = guid;
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return this.name;
        }
    }

    /**
     * Always returns a SiriusXMException. A PLAYFI_SIRIUSXM_SUCCESS status marks success, so
     * onPostExecute never gets null.
     */
    private static class ContentLoadTask extends BackgroundTask<Void, Void, SiriusXMException> {

        private LocalBroadcastManager listener;
        /**
         * Written by doInBackground and read by onPostExecute. It is put on the intent only when
         * the status is success, so the null left after a failed fetch is never sent.
         */
        private ContentDataSet result;
        private String successAction;
        private String failureAction;

        ContentLoadTask(LocalBroadcastManager listener, String successAction, String failureAction) {
            this.listener = listener;
            this.successAction = successAction;
            this.failureAction = failureAction;
        }

        @Override
        protected SiriusXMException doInBackground(Void... params) {
            SiriusXmManager manager = SiriusXmManager.getInstance();
            try {
                result = manager.getContentUpdates();
            } catch (SiriusXMException e) {
                return e;
            }
            return new SiriusXMException(SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS);
        }

        @Override
        protected void onPostExecute(SiriusXMException exception) {
            Intent intent = new Intent();

            if (exception.getErrorEnum() == SiriusXmStatus.PLAYFI_SIRIUSXM_SUCCESS) {
                intent.setAction(successAction);
                intent.putExtra("ResultSet", result);
                // Marks the result set as complete; the task takes no offset, so there is no
                // further page to ask for.
                intent.putExtra("NoMoreData", true);
            } else {
                intent.setAction(failureAction);
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.exception", exception);
            }

            listener.sendBroadcast(intent);
        }

        @Override
        protected int getPriority() {
            return 3;
        }
    }
}
