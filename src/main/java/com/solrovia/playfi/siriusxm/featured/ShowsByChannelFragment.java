package com.solrovia.playfi.siriusxm.featured;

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
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.ContentDataSet;
import com.solrovia.playfi.siriusxm.viewmodel.BrowseViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment displays the channels list to an user for 'ShowsAndOnDemand' content
 */
public class ShowsByChannelFragment extends ItemListFragment {
    //Broadcast manager used to send results and navigation requests
    private LocalBroadcastManager broadcaster;

    /**
     * Information holder for what a ChannelItem is
     */
    public class ChannelItem {
        /**
         * Display name, sent as the category name when the row is clicked.
         */
        private final String name;
        /**
         * Channel GUID set in buildItems, sent as the category key.
         */
        private final String key;
        private final boolean genre;
        private final boolean channel;

        /**
         * Constructor for ChannelItem
         *
         * @param itemName   the name of the ChannelItem
         * @param itemKey    the key associated with this ChannelItem
         * @param genre    whether or not this ChannelItem is based on genre
         * @param channel whether or not this ChannelItem is based on channel
         */
        ChannelItem(String itemName, String itemKey, boolean genre, boolean channel) {
            this.name = itemName;
            this.key = itemKey;
            this.genre = genre;
            this.channel = channel;
        }

        /**
         * @return retrieve the key associated with this ChannelItem
         */
        public String getKey() {
            return key;
        }

        /**
         * @return the name of this ChannelItem
         */
        public String getName() {
            return name;
        }

        /**
         * @return whether or not this ChannelItem represents a channel
         */
        public boolean isChannel() {
            return channel;
        }

        /**
         * @return whether or not this ChannelItem represents a genre
         */
        public boolean isGenre() {
            return genre;
        }
    }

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
     * Gets the title of the Fragment to set on the action bar
     *
     * @return the title for the Fragment
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Shows_by_Channel);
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
        // Null items and rows whose data is not a ChannelItem are ignored.
        ChannelItem channelItem;

        //Set data into bundle
        if (item != null && item.getData() instanceof ChannelItem) {
            channelItem = (ChannelItem) item.getData();
            Bundle bundle = new Bundle();
            // Uses the same keys and action as AbsCategoryFragment2, so the shows screen reads
            // both sources alike. Rows built here always carry is_channel true and is_genre false.
            bundle.putString("com.solrovia.playfi.siriusxm.category_name", channelItem.getName());
            bundle.putString("com.solrovia.playfi.siriusxm.category_key", channelItem.getKey());
            bundle.putBoolean("com.solrovia.playfi.siriusxm.is_channel", channelItem.isChannel());
            bundle.putBoolean("com.solrovia.playfi.siriusxm.is_genre", channelItem.isGenre());
            Intent broadcast = new Intent();
            broadcast.putExtras(bundle);
            broadcast.setAction("com.solrovia.playfi.siriusxm.category_shows_fragment");
            broadcaster.sendBroadcast(broadcast);
        }
    }

    /**
     * Keeps the broadcast manager once the fragment is attached
     *
     * @param context the Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from attach onward, because clicks and load tasks created afterwards send through
        // it.
        broadcaster = getBroadcastManager();
    }

    /**
     * Gets the saved content result so it can be used.
     *
     * @return Object the ContentDataSet object
     */
    @Override
    protected Object getSavedResult() {
        // Filled by getResultCode from the success broadcast and held in the view model across
        // configuration changes.
        return ((BrowseViewModel) viewModel).content;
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
     * The number of items which should be requested at a time.
     *
     * @return the requested page size.
     */
    @Override
    protected int getDefaultLimit() {
        // Not passed on to the load task, which fetches the whole listing in one call.
        return 20;
    }

    /**
     * Stores the loaded content set in the view model.
     *
     * @param intent the result broadcast
     * @return 0
     */
    @Override
    protected int getResultCode(Intent intent) {
        // A failure broadcast carries no ResultSet, so the previously stored content is kept. The
        // return code is always 0.
        ContentDataSet resultSet = (ContentDataSet) intent.getSerializableExtra("ResultSet");
        if (resultSet != null) {
            ((BrowseViewModel) viewModel).content = resultSet;
        }
        return 0;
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
        // start and limit are not forwarded. The success action comes from getSecondActionName and
        // the failure action from getFirstActionName.
        return new ChannelLoadTask(broadcaster, getSecondActionName(), getFirstActionName());
    }

    /**
     * Loads the content data set off the main thread and reports through a local broadcast. Being
     * static, it holds the broadcast manager but no reference to the fragment.
     */
    private static class ChannelLoadTask extends
            BackgroundTask<Void, Void, SiriusXMException> {

        private LocalBroadcastManager broadcaster;
        private final String failureAction;
        private final String successAction;
        /**
         * Written in doInBackground and read afterwards in onPostExecute.
         */
        private ContentDataSet result;

        /**
         * Queries all channels
         *
         * @param successAction name of the {@link Intent} action to be
         *                            fired on success
         */
        public ChannelLoadTask(LocalBroadcastManager broadcaster, String successAction, String failureAction) {
            this.broadcaster = broadcaster;
            this.successAction = successAction;
            this.failureAction = failureAction;
        }

        /**
         * Queries all channels in the background.
         *
         * @param params required parameter
         * @return the exception on failure, or a success marker
         */
        @Override
        protected SiriusXMException doInBackground(Void... params) {
            try {
                // Any SiriusXMException is returned rather than thrown, so onPostExecute receives
                // it as a value.
                result = SiriusXmManager.getInstance().getContentData();
            } catch (SiriusXMException e) {
                return e;
            }
            // Success is reported as an exception carrying PLAYFI_SIRIUSXM_SUCCESS. onPostExecute
            // therefore never gets null and tells outcomes apart by the error enum.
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
                // The whole listing arrives at once, so the result is marked as having no further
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

    /**
     * Nothing to restore here; the results are kept in the view model.
     *
     * @param outState the bundle that contains the data to be restored
     * @param suffix   the suffix used to differentiate the key to save the values by
     */
    @Override
    protected void restoreResults(Bundle outState, String suffix) {
    }

    /**
     * Nothing to save here; the results are kept in the view model.
     *
     * @param outState the bundle that contains the data to be saved
     * @param suffix   the suffix used to differentiate the key to save the values by
     */
    @Override
    protected void saveResults(Bundle outState, String suffix) {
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

        if (object instanceof ContentDataSet) {
            ContentDataSet channels = (ContentDataSet) object;
            // Only the first contents entry's channel listing is used, and each link of that chain
            // is null-checked first.
            if (channels.getContentsData() != null && channels.getContentsData().length > 0 && channels.getContentsData()[0] != null && channels.getContentsData()[0].getChannelListing() != null && channels.getContentsData()[0].getChannelListing().getChannels() != null) {
                for (Channel channel : channels.getContentsData()[0].getChannelListing().getChannels()) {
                    // Null and unavailable channels are left out of the list.
                    if (channel != null && channel.isAvailable()) {
                        ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                        item.setTitle(channel.getName());
                        // The count serves as both the plural selector and the format argument.
                        // For example, 1 picks the singular form, and 12 picks the plural form
                        // showing 12.
                        item.setLabel(getResources().getQuantityString(R.plurals.SiriusXm_Shows,
                                channel.getAodShowCount(), channel.getAodShowCount()));
                        // The key is the channel GUID, with genre false and channel true.
                        item.setData(new ChannelItem(channel.getName(), channel.getChannelGuid(), false, true));
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Retrieves the name for the action associated with a failure when loading the list of channels
     *
     * @return the action associated with a failure when loading the list of channels
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.siriusxm.shows_by_channel_failure";
    }

    /**
     * Retrieves the name for the action associated with a success loading the list of channels
     *
     * @return the action associated with a success when loading the list of channels
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.siriusxm.shows_by_channel_success";
    }

    /**
     * Gets the resource ID of the title for this fragment
     *
     * @return the resource ID of the title of this fragment
     */
    @Override
    protected int getTitleResId() {
        // No title resource; getActionBarTitle supplies the title string.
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

    /**
     * Gets the resource ID of the theme to apply to this Fragment
     *
     * @return the resource ID of the theme to apply to this Fragment
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    public String getLogTag() {
        return "SiriusXmShowsByChannelFragment";
    }
}
