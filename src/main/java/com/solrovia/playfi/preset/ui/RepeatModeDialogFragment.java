/*
 * Edits one repeat mode in a dialog of three radio rows, seeded from the arguments that
 * PresetSettingsActivity.showRepeatModeDialog packs. A row click stores that row's RepeatMode and
 * rebuilds the list, so only the clicked row shows as pressed. The Save button hands its clicks to
 * a PlaybackControlClickListener built with this fragment. On first creation the mode, hardware
 * preset data and callback come from the arguments and on recreation from saved state, while the
 * identifier is read from the arguments every time.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;

import com.philips.playfi.R;
import com.solrovia.playfi.hardwarepreset.data.HardwarePresetData;
import com.solrovia.playfi.hardwarepreset.data.PresetChangeListener;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.widget.AbsStaticListViewAdapterFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the three repeat modes as radio items. The choice lives in repeatMode and
 * survives recreation through saveResultSet and restoreResultSet.
 */
public class RepeatModeDialogFragment extends AbsStaticListViewAdapterFragment {

    /**
     * The current choice, which getItems compares each row against; it stays null until onCreate
     * or restoreResultSet sets it.
     */
    RepeatMode repeatMode;
    PresetRepository presetRepository;
    long identifier;
    HardwarePresetData hardwarePresetData;
    PresetChangeListener hardwarePresetCallback;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // super.onStart() shows the dialog, so its window exists here; it is stretched to
                // the full screen width while its height stays fitted to the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The title bar is dropped before any content is added to the window, which
            // requestFeature requires.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.createContentView(context, parent, savedInstanceState);

        // The layout's positive button is made visible and labelled with the upper-cased Save
        // string, and its clicks go to PlaybackControlClickListener.
        Button button = (Button) view.findViewById(R.id.button_positive);
        button.setVisibility(View.VISIBLE);
        button.setText(getString(R.string.Save).toUpperCase());
        button.setOnClickListener(new PlaybackControlClickListener(this));

        return view;
    }

    /**
     * Maps the mode to a number: REPEAT_ONE gives 1, REPEAT_ALL gives 2 and any other mode gives
     * 0. This is not a row position, since getItems lists REPEAT_ALL first, REPEAT_ONE second and
     * REPEAT_OFF third. repeatMode must not be null, because switching on null throws
     * NullPointerException.
     */
    final int repeatModeIndex() {
        int modeInt = 0;
        switch (repeatMode) {
            case REPEAT_ONE:
                modeInt = 1;
                break;
            case REPEAT_ALL:
                modeInt = 2;
                break;
            default:
                break;
        }
        return modeInt;
    }

    @Override
    protected void saveResultSet(Bundle outState, String tag) {
        super.saveResultSet(outState, tag);
        // identifier is not saved here, because onCreate rereads it from the arguments on every
        // creation.
        outState.putSerializable("repeat_mode_enum", repeatMode);
        outState.putSerializable("hardware_preset_data", hardwarePresetData);
        outState.putSerializable("hardware_preset_data_interface", hardwarePresetCallback);
    }

    @Override
    protected void restoreResultSet(Bundle savedState, String tag) {
        super.restoreResultSet(savedState, tag);
        // Reads the three fields back under the same keys saveResultSet wrote them with, which
        // overrides the unset values left by onCreate on recreation.
        repeatMode = (RepeatMode) savedState.getSerializable("repeat_mode_enum");
        hardwarePresetData = (HardwarePresetData) savedState.getSerializable("hardware_preset_data");
        hardwarePresetCallback = (PresetChangeListener) savedState.getSerializable("hardware_preset_data_interface");
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Presets_Software;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        presetRepository = new PresetRepository(activity.getApplication());

        Bundle extras = getArguments();

        // Arguments seed these fields only on first creation. On recreation they are not reloaded
        // here; restoreResultSet sets them from saved state.
        if (savedInstanceState == null) {
            repeatMode = (RepeatMode) extras.getSerializable("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.repeat_mode_extra");
            hardwarePresetData = (HardwarePresetData) extras.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data");
            hardwarePresetCallback = (PresetChangeListener) extras.getSerializable("com.solrovia.playfi.preset.ui.intent_extra_hardware_preset_data_callback");
        }

        // Read on every creation, so the value always matches the arguments; a missing key gives
        // 0.
        identifier = extras.getLong("com.solrovia.playfi.preset.ui.preset_settings_repeat_mode_fragment.identifier_extra");
    }

    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<>();

        ListItem2 item;

        // Rows are built in a fixed order of REPEAT_ALL, REPEAT_ONE, REPEAT_OFF. Each row carries
        // its mode as data and is pressed only when that mode equals repeatMode, so with
        // repeatMode null no row is pressed.
        item = new ListItem2(ListItemType.LIST_ITEM_RADIO_BUTTON_TEXT);
        item.setTitle(getText(R.string.Repeat_All_Without_Title));
        item.setPressed(repeatMode == RepeatMode.REPEAT_ALL);
        item.setData(RepeatMode.REPEAT_ALL);
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_RADIO_BUTTON_TEXT);
        item.setTitle(getText(R.string.Repeat_One_Without_Title));
        item.setPressed(repeatMode == RepeatMode.REPEAT_ONE);
        item.setData(RepeatMode.REPEAT_ONE);
        items.add(item);

        item = new ListItem2(ListItemType.LIST_ITEM_RADIO_BUTTON_TEXT);
        item.setTitle(getText(R.string.Repeat_Off_Without_Title));
        item.setPressed(repeatMode == RepeatMode.REPEAT_OFF);
        item.setData(RepeatMode.REPEAT_OFF);
        items.add(item);

        return items;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.generic_loading_list_dialog_with_alert_buttons;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // The row's data is always one of the three modes set in getItems, and rebuilding the list
        // moves the pressed state to the clicked row.
        repeatMode = (RepeatMode) item.getData();
        setItems(getItems());
    }

    @Override
    protected String getLogTag() {
        return "SettingsRepeatModeDialogFragment";
    }
}
