/*
 * Shows the preset list passed in through the fragment arguments as a vertical list and reports
 * taps back to the config activity. The list arrives in onAttach and is read from the arguments
 * under the same key ConfigActivityReceiver uses. createContentView and removePreset both rebuild
 * the rows through refreshList. refreshList and getItems turn each PresetRecord into a ListItem
 * with addPresetItems. A tap on a row sends the record in a local broadcast, and
 * ConfigActivityReceiver turns that broadcast into a screen change. onResume clears the widget's
 * stored preset name each time the screen comes back.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.appwidget.WidgetStateManager;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.util.PresetHelper;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.widget.ItemLayoutType;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.RecyclerViewFragment;

import java.util.ArrayList;
import java.util.List;

public class ChoosePresetFragment extends RecyclerViewFragment {

//======================================================================================
// Members
//======================================================================================

    private List<PresetRecord> presets;
    /**
     * AppSession singleton, set in onAttach, which addPresetItems uses to look up the display name
     * of each preset's music service.
     */
    private AppSession playerController;

//======================================================================================
// Inherited Functions
//======================================================================================

    @Override
    protected AddMode getAddMode() {
        // NO_ADD tells the base list not to add an extra "add" row, so only preset rows appear.
        return AddMode.NO_ADD;
    }

    @Override
    protected List<ListItem> getItems() {
        // Builds a fresh list on every call; with no presets the list stays empty and the base
        // class can show getEmptyView2.
        List<ListItem> list = new ArrayList<>();

        if (presets.size() > 0) {
            addPresetItems(list, presets);
        }

        return list;
    }

    @Override
    protected LayoutType getLayoutType() {
        return LayoutType.LIST_VERTICAL;
    }

    @Override
    public void onResume() {
        super.onResume();

        //Make sure to reset the preset name
        WidgetStateManager.getInstance().setPresetName(getThemedContext(), "");

    }

//======================================================================================
// Activity Functions
//======================================================================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This must be set before createContentView runs refreshList, because addPresetItems calls
        // playerController.getServiceInfo for every row.
        playerController = AppSession.getInstance();

        // Without arguments, presets stays null; refreshList treats null like an empty list and
        // clears the items.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The unchecked cast relies on the sender having put a List of PresetRecord under this
            // key, as ConfigActivityReceiver does for the choose-preset action.
            presets = (List<PresetRecord>) bundle.getSerializable(
                    "com.solrovia.playfi.appwiget.first.ui.intent_extra_preset_data_list");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.App_Preset_Widget_Create_Widget);
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected int getSpanCount() {
        // Only a GRID layout reads a column count. Because getLayoutType returns LIST_VERTICAL
        // here, the method returns 0.
        int spanCount = 0;
        switch (getLayoutType()) {
            case GRID:    {
                spanCount = getResources().getInteger(R.integer.preset_card_view_column_count);
                break;
            }
        }
        return spanCount;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Preset_Widget;
    }

    @Override
    protected View createContentView(Context context, ViewGroup rootViewGroup, Bundle savedInstanceState) {
        // The base view is created first so that refreshList can post items into a list that
        // already exists.
        View view = super.createContentView(context, rootViewGroup, savedInstanceState);
        refreshList();
        return view;
    }

    @Override
    protected View getEmptyView2(LayoutInflater inflater) {
        // The view is inflated without a parent, so its root layout parameters are not applied
        // until the base class attaches it.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_icon_text_button, null, false);

        TextView textView = (TextView) emptyView.findViewById(butterknife.R.id.text);
        textView.setText(getString(R.string.App_Scenes_Widget_Empty));

        ImageView imageView = (ImageView) emptyView.findViewById(butterknife.R.id.icon);
        imageView.setImageResource(R.drawable.widget_illustration_no_saved_presets);

        Button button = (Button) emptyView.findViewById(R.id.button);
        button.setText(R.string.App_Preset_Widget_Open_App);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the main activity
                String packageName = getThemedContext().getPackageName();
                // The launch intent of this app's own package starts the main entry screen, and
                // FLAG_ACTIVITY_NEW_TASK lets it start from this context as a separate task.
                Intent intent = getThemedContext().getPackageManager().getLaunchIntentForPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        return emptyView;
    }

    @Override
    protected boolean areItemsSame(ListItem oldItem, ListItem newItem) {
        // Two rows count as unchanged only if the base check, the title and the subtitle all
        // match. Two null titles match through ==, and two equal strings held in different objects
        // match through equals, for example "Den" and "Den".
        boolean same = super.areItemsSame(oldItem, newItem);
        boolean titleSame = (oldItem.getTitle() == newItem.getTitle()) ||
                (oldItem.getTitle() != null && oldItem.getTitle().equals(newItem.getTitle()));
        boolean subtitleSame = (oldItem.getSubtitle() == newItem.getSubtitle()) ||
                (oldItem.getSubtitle() != null && oldItem.getSubtitle().equals(newItem.getSubtitle()));
        return same && titleSame && subtitleSame;
    }

//======================================================================================
// Click Handling
//======================================================================================

    @Override
    protected void onItemClick(View view, int position, ListItem listItem) {
        // A tap on a whole row sends the row's PresetRecord under the preset_extra key with the
        // create-widget action, which the receiver sends to showCreateWidget.
        PresetRecord presetRecord = (PresetRecord) listItem.getTag();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.appwiget.first.ui.create_widget_fragment");
        intent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", presetRecord);
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onItemClicked(ListItem item, int groupPosition) {
        // This second click path sends the same extra with the preset-settings action instead,
        // which leads to showPresetSettings.
        PresetRecord presetRecord = (PresetRecord) item.getTag();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.appwiget.first.ui.preset_settings_fragment");
        intent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", presetRecord);
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * The record is matched by creation time, the same value addPresetItems uses as the row id. If
     * nothing matches, the list is left as it was but is still refreshed.
     */
    public void removePreset(PresetRecord presetRecord) {
        //Note: presets are matched by their creation time, not by instance.
        for(PresetRecord record : presets) {
            if(record.getTimeCreated() == presetRecord.getTimeCreated()) {
                presets.remove(record);
                // Leaving the loop right after remove is required: a for-each that kept going over
                // the changed list would throw ConcurrentModificationException.
                break;
            }
        }
        refreshList();
    }

//======================================================================================
// UI
//======================================================================================

    private synchronized void refreshList() {
        // synchronized keeps two rebuilds from running at once. A null or empty list clears the
        // rows; otherwise the whole list is rebuilt and replaced, not patched.
        if (presets == null || presets.size() == 0) {
            clearItems();
        } else {
            List<ListItem> listItemList = new ArrayList<>();
            addPresetItems(listItemList, presets);

            setItems(listItemList);
        }
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    private void addPresetItems(List<ListItem> listItemList, List<PresetRecord> presetRecordList) {
        for (PresetRecord presetRecord : presetRecordList) {
            // The row id is the creation time as a decimal string, so each preset keeps a stable
            // id even when the list is rebuilt.
            ListItem listItem = new ListItem(ItemLayoutType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_SETTING, Long.toString(presetRecord.getTimeCreated()));

            listItem.setTitle(presetRecord.getPresetName());

            List<DeviceGroup> deviceGroups = PresetHelper.findDevicesForPreset(presetRecord);

            StringBuilder secondaryText = new StringBuilder();

            // The subtitle joins the group labels with ", ". For example, groups "Kitchen" and
            // "Den" give "Kitchen, Den". With no groups, the No_PlayFi_Devices string is shown
            // instead.
            if (deviceGroups.size() > 0) {
                secondaryText.append(deviceGroups.get(0).getGroupLabel());

                for (int count = 1; count < deviceGroups.size(); count++) {
                    secondaryText.append(", ");
                    secondaryText.append(deviceGroups.get(count).getGroupLabel());
                }
            } else {
                secondaryText.append(getString(R.string.No_PlayFi_Devices));
            }

            listItem.setSubtitle(secondaryText.toString());
            // The art URL is carried in the item's group-name field for the row layout to use.
            listItem.setGroupName(presetRecord.getPresetArtUrl());

            // The source description is mapped to a MediaSourceType, and that type picks both the
            // fallback album art and the music service.
            MediaSourceType type = MediaSourceType.fromLabel(presetRecord.getAudioContentSourceDescription());
            listItem.setIconResId(AppSession.getDefaultAlbumArt(type));

            AppSession.MusicService service = AppSession.getServiceForContent(type);
            // The visible title ends up as the service name, which replaces the preset name set on
            // the title earlier in this loop.
            listItem.setTitle(playerController.getServiceInfo(service).getName());
            listItem.setTag(presetRecord);
            listItemList.add(listItem);
        }
    }

//======================================================================================
// Constants
//======================================================================================

    private static final String TAG = "ChoosePresetFragment";

}
