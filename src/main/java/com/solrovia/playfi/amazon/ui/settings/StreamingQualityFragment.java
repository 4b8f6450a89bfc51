/*
 * Shows five Amazon streaming-quality choices as radio rows, each carrying its
 * StreamingQualityEnum as data, with the quality currently held by AmazonManager pressed. Picking
 * a different row makes it the only pressed one and starts a SaveQualityTask, which writes the
 * chosen quality back to AmazonManager in doInBackground. The saveTask field is shared between the
 * click handler and the task and keeps at most one pending task. When the task finishes or is
 * cancelled, it calls setItemsEnabled(true), which sets every row enabled and focusable while the
 * view exists.
 */
package com.solrovia.playfi.amazon.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.amazon.AmazonManager;
import com.solrovia.playfi.sdk.amazon.StreamingQualityEnum;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public class StreamingQualityFragment extends AbsDummyListFragment {

    private AmazonManager account;
    /**
     * Non-null only between creating a task and its onPreExecute; while it is set, onItemClick3
     * starts no new task.
     */
    private SaveQualityTask saveTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getItems reads the current quality through this field to decide which radio starts
        // pressed.
        account = AmazonManager.getInstance();
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Streaming_Quality);
    }

    @Override
    protected List<ListItem2> getItems() {

        // standard, high definition and ultra high definitions settings
        List<ListItem2> listItems = new ArrayList<>();

        //Add "Standard Definition" option
        ListItem2 standardQuality = new ListItem2(ListItemType.LIST_ITEM_TEXT_RADIO_BUTTON);

        standardQuality.setTitle((CharSequence) getString(R.string.Amazon_Streaming_Standard));
        // onItemClick3 casts getData back to StreamingQualityEnum, so every row must carry an enum
        // value as its data.
        standardQuality.setData(StreamingQualityEnum.STANDARD);

        listItems.add(standardQuality);

        //Add "High Definition" option
        ListItem2 highQuality = new ListItem2(ListItemType.LIST_ITEM_TEXT_RADIO_BUTTON);

        highQuality.setTitle((CharSequence) getString(R.string.Amazon_Streaming_HD));
        highQuality.setData(StreamingQualityEnum.HD);

        listItems.add(highQuality);

        //Add "Ultra High Definition 48kHz" option
        ListItem2 ultraHighQuality48 = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_RADIO_BUTTON);

        ultraHighQuality48.setTitle((CharSequence) getString(R.string.Amazon_Streaming_Ultra_HD));
        ultraHighQuality48.setLabel(getString(R.string.Amazon_Streaming_Ultra_HD_48kHz));
        ultraHighQuality48.setData(StreamingQualityEnum.ULTRA_HD_48KHz);

        listItems.add(ultraHighQuality48);

        //Add "Ultra High Definition 96kHz" option
        ListItem2 ultraHighQuality96 = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_RADIO_BUTTON);

        ultraHighQuality96.setTitle((CharSequence) getString(R.string.Amazon_Streaming_Ultra_HD));
        ultraHighQuality96.setLabel(getString(R.string.Amazon_Streaming_Ultra_HD_96kHz));
        ultraHighQuality96.setData(StreamingQualityEnum.ULTRA_HD_96KHz);

        listItems.add(ultraHighQuality96);

        //Add "Ultra High Definition 192kHz" option
        ListItem2 ultraHighQuality192 = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT_RADIO_BUTTON);

        ultraHighQuality192.setTitle((CharSequence) getString(R.string.Amazon_Streaming_Ultra_HD));
        ultraHighQuality192.setLabel(getString(R.string.Amazon_Streaming_Ultra_HD_192kHz));
        ultraHighQuality192.setData(StreamingQualityEnum.ULTRA_HD_192KHz);

        listItems.add(ultraHighQuality192);

        //Select the radio button of the option with current quality
        StreamingQualityEnum quality = account.getStreamingQuality();

        // A null quality would throw NullPointerException at this switch; an enum value without a
        // case leaves no row pressed.
        switch (quality) {
            case STANDARD:
                standardQuality.setPressed(true);
                break;
            case HD:
                highQuality.setPressed(true);
                break;
            case ULTRA_HD_48KHz:
                ultraHighQuality48.setPressed(true);
                break;
            case ULTRA_HD_96KHz:
                ultraHighQuality96.setPressed(true);
                break;
            case ULTRA_HD_192KHz:
                ultraHighQuality192.setPressed(true);
                break;
        }

        return listItems;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 selectedListItem) {

        //user selects same quality, do nothing
        if (selectedListItem.isPressed()) {
            return;
        }

        //select current quality and save it for global access
        for (int index = 0; index < getItemCount(); index++) {
            // Visiting every row keeps exactly one radio pressed. For example, tapping position 3
            // presses the ULTRA_HD_96KHz row and unpresses rows 0, 1, 2 and 4.
            ListItem2 listItem = getItem2(index);

            if (listItem != null) {
                if (index == position) {
                    listItem.setPressed(true);

                    // If a task is still pending, the radio moves but this tap's quality is not
                    // handed to a task.
                    if (saveTask == null) {
                        saveTask = new SaveQualityTask();
                        // The quality comes from the row's data, not from its position.
                        saveTask.setQuality((StreamingQualityEnum) listItem.getData());
                        saveTask.execute();
                    }
                } else {
                    listItem.setPressed(false);
                }
            }
        }

        // Only the item objects were changed above; refresh is called so the list shows the new
        // pressed states.
        refresh(true);
    }

    void setItemsEnabled(boolean enabled) {

        // Does nothing while getView() returns null, including the refresh.
        if (getView() != null) {

            for (int index = 0; index < getItemCount(); index++) {
                ListItem2 listItem = getItem2(index);

                if (listItem != null) {
                    // Focusable and enabled are set together, so a disabled row can neither be
                    // tapped nor focused.
                    listItem.setFocusable(enabled);
                    listItem.setEnabled(enabled);
                }
            }

            refresh(true);
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon;
    }

    @Override
    public String getLogTag() {
        return "AmazonStreamingQuality";
    }

    /**
     * Inner rather than static so it can reach the fragment's saveTask field and setItemsEnabled.
     */
    private class SaveQualityTask extends PriorityTask<Void, Void, Void> {

        private StreamingQualityEnum quality;

        @Override
        protected void onPreExecute() {
            // Nulling at start lets a later selection create a new task even before this one
            // finishes.
            saveTask = null;
        }

        @Override
        protected void onCancelledWithoutResult() {
            // Rows are re-enabled on cancellation as well, so they are handled the same way
            // whether or not the save completes.
            setItemsEnabled(true);
        }

        public void setQuality(StreamingQualityEnum quality) {
            this.quality = quality;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.debug("StreamingQualitySettingsFragment-:", "About to set " + quality + " enum");
            // The chosen quality goes to the shared AmazonManager instance, which both settings
            // screens read to show the current quality.
            AmazonManager.getInstance().setStreamingQuality(quality);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setItemsEnabled(true);
            // Cleared again after completion, so the field is null once the save is done.
            saveTask = null;
        }
    }
}
