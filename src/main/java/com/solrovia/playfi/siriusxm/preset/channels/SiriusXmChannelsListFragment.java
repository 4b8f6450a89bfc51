/*
 * Lists SiriusXM channels for one category, or for every primary category when the all-channels
 * flag is set. onCreate reads the category name, key and flag from the fragment arguments, under
 * the same keys the categories list broadcasts. fetchCategoryData and onContentRefresh choose what
 * to request from those values. buildItems lays out the all-channels case itself and leaves a
 * single category to the base class.
 */
package com.solrovia.playfi.siriusxm.preset.channels;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.models.Category;
import com.solrovia.playfi.sdk.siriusxm.models.CategoryDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.siriusxm.aod.AbsChannelsFragment;
import com.solrovia.playfi.siriusxm.preset.task.ChannelMetadataTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SiriusXmChannelsListFragment extends AbsChannelsFragment {

    private String categoryName;
    private String categoryKey;
    private boolean allChannels;

    @Override
    protected List<ListItem2> buildItems(Object result) {
        if (allChannels) {
            ArrayList<ListItem2> itemsList = new ArrayList<>();
            if (result instanceof CategoryDataSet) {
                for (Category category : ((CategoryDataSet) result).getCategories()) {
                    // A category gets a header only when its channel array exists, is non-empty
                    // and has a non-null first element. A category whose channels are [null,
                    // channelA] is skipped whole, channelA included.
                    if (category != null && category.getChannelInfoDataSet() != null
                            && category.getChannelInfoDataSet().getChannels() != null
                            && category.getChannelInfoDataSet().getChannels().length != 0
                            && category.getChannelInfoDataSet().getChannels()[0] != null) {
                        ListItem2 header = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                        header.setTitle((CharSequence) category.getName());
                        header.setEnabled(false);
                        itemsList.add(header);

                        for (Channel channel : category.getChannelInfoDataSet().getChannels()) {
                            // Null entries after the first are skipped one by one instead of
                            // dropping the category.
                            if (channel != null) {
                                itemsList.add(buildChannelItem(channel));
                            }
                        }
                    }
                }
            }
            return itemsList;
        } else {
            return super.buildItems(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the fields stay null and false, so fetchCategoryData returns an empty
        // CategoryDataSet.
        if (getArguments() != null) {
            categoryName = getArguments().getString("com.solrovia.playfi.siriusxm.category_name");
            categoryKey = getArguments().getString("com.solrovia.playfi.siriusxm.category_key");
            allChannels = getArguments().getBoolean("com.solrovia.playfi.siriusxm.extra.is_all_channel_request");
        }
    }

    @Override
    protected CategoryDataSet fetchCategoryData() throws SiriusXMException {
        // This empty set is returned unchanged when the flag is off and the key is blank, for
        // example a key of only spaces.
        CategoryDataSet result = new CategoryDataSet();
        // Request channels for all categories should retrieve primary categories.
        if (allChannels) {
            result = siriusXmManager.getPrimaryCategories();
        } else if (!StringUtils.isBlank(categoryKey)) {
            result = siriusXmManager.getCategoryById(categoryKey);
        }
        return result;
    }

    @Override
    protected void onContentRefresh() {
        // categoryKey goes in as the channel key and allChannels as loadAll. With the other two
        // flags false, the task calls getAllChannels or getChannelsForCategory and broadcasts on
        // the plain metadata update action.
        ChannelMetadataTask task = new ChannelMetadataTask(getBroadcastManager(), categoryKey, allChannels, false, false);
        task.execute();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // isEmpty is used rather than isBlank, so a name made only of spaces is still used as the
        // title.
        return StringUtils.isEmpty(categoryName) ? getThemedContext().getResources().getString(R.string.Channels) : categoryName;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.siriusxm.channels_list_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.siriusxm.channels_list_success";
    }

    @Override
    public String getLogTag() {
        return "SiriusXmChannelsListFragment";
    }
}
