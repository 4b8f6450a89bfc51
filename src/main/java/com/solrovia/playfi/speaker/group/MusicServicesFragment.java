/*
 * Lets the user choose which music services are shown, keeping the choices in an in-memory map
 * until they are saved. The service list is read once on attach. getItems fills enabledStates from
 * the service manager the first time it meets each service and counts the enabled ones, so later
 * rebuilds keep the user's edits. Item clicks flip one map entry and adjust the count, refusing to
 * leave no service enabled, then rebuild the list. The map and count are saved and restored with
 * instance state, and ServicesSaveClickListener reads the map directly to commit it.
 */
package com.solrovia.playfi.speaker.group;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ThemedActionBarFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicServicesFragment extends ThemedActionBarFragment {
    /**
     * The service manager.
     */
    AppSession serviceManager;

    /**
     * Maps each music service to its enabled state. true means enabled, false means disabled.
     */
    HashMap<AppSession.MusicService, Boolean> enabledStates;

    /**
     * Our list of the services available for configuration.
     */
    private List<MenuEntry> services;

    /**
     * Number of active services.
     */
    private int activeServiceCount;

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Combines the theme's back arrow with the music services icon into one drawable.
        Drawable arrowBackSmall = AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_music_services);
        // mutate is called before wrapping so the tint below changes this drawable only, not
        // others that share its constant state.
        Drawable overFlowDrawable = DrawableCompat.wrap(arrowBackSmall.mutate());
        DrawableCompat.setTint(overFlowDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));

        return overFlowDrawable;
    }

    @Override
    protected List<ListItem2> getItems() {
        ArrayList<ListItem2> dataSet = new ArrayList<>();
        for (MenuEntry info : services) {
            AppSession.MusicService zone = info.getService();

            // Only services not yet in the map are read from the service manager, so toggles made
            // here or restored from a bundle are not overwritten when the list is rebuilt.
            // Example: with three services, two of them enabled, the first call adds three entries
            // and raises activeServiceCount to 2, and later calls add nothing.
            if (!enabledStates.containsKey(zone)) {
                boolean enabled = serviceManager.isServiceEnabled(zone);

                enabledStates.put(zone, enabled);

                if (enabled) {
                    activeServiceCount += 1;
                }
            }

            ListItem2 item = new ListItem2(ListItemType.SETTINGS_LIST_ITEM_ICON_TEXT_CHECKBOX);
            item.setTextColor(info.getListIconRes());
            item.setTitle((CharSequence) info.getName());
            // The row's state is taken from the map, which the block above has filled for this
            // service, so the unboxing always has a value.
            item.setPressed(enabledStates.get(zone));
            // The menu entry is attached so onItemClick3 can find the service behind a tapped row.
            item.setData(info);

            dataSet.add(item);
        }

        Logger.verbose(logTag, "getListDataSet() - mNumberOfActiveServices: " + activeServiceCount);

        return dataSet;
    }

    /**
     * Rebuilds every row from the current map and is called after each tap.
     */
    private void refreshList() {
        setItems(getItems());
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Select_Services_to_Display);
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(context, container, savedInstanceState);

        // The footer button becomes Save and commits the map through ServicesSaveClickListener.
        Button saveButton = view.findViewById(R.id.button1);
        saveButton.setText(R.string.Save);
        saveButton.setOnClickListener(new ServicesSaveClickListener(this));

        return view;
    }

    @Override
    protected void saveResults(Bundle outState, String tag) {
        super.saveResults(outState, tag);

        // The map and the count are saved together because getItems does not recount services
        // already in the map, so restoring only one of them would put them out of step.
        outState.putSerializable("mHashOfEnabledServices", enabledStates);
        outState.putInt("mNumberOfActiveServices", activeServiceCount);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        serviceManager = AppSession.getInstance();
        // The map starts empty on each attach and is filled by getItems or restoreResults.
        enabledStates = new HashMap<>();
        services = serviceManager.getServiceInfoList(false);
    }

    @Override
    protected void restoreResults(Bundle bundle, String tag) {
        super.restoreResults(bundle, tag);

        @SuppressWarnings("unchecked")
        HashMap<AppSession.MusicService, Boolean> restoredState = (HashMap<AppSession.MusicService, Boolean>) bundle.getSerializable("mHashOfEnabledServices");

        activeServiceCount = bundle.getInt("mNumberOfActiveServices");

        // With no saved map, the map is left as it was and getItems queries the service manager
        // for each service.
        if (restoredState != null) {
            enabledStates.putAll(restoredState);
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        MenuEntry info = (MenuEntry) item.getData();
        // Every listed service has a map entry because getItems adds it before building the row.
        boolean currentEnabledState = enabledStates.get(info.getService());

        Logger.verbose(logTag, "onItemClick() - mNumberOfActiveServices: " + activeServiceCount + ", currentEnabledState: "
                + currentEnabledState);

        /* Don't allow all services to be disabled. */
        if (currentEnabledState && activeServiceCount <= 1) {
            // Example: with activeServiceCount at 1, tapping the only enabled service lands here
            // and nothing changes, while tapping a disabled service goes to the else branch and
            // raises the count to 2.
            Toast.makeText(getActivity().getApplicationContext(), R.string.At_least_one_music_service_must_be_selected,
                    Toast.LENGTH_SHORT).show();
        } else {
            // If enabled -> disabled, decrement count, if
            // disabled->enabled, increment count
            if (currentEnabledState) {
                activeServiceCount -= 1;
            } else {
                activeServiceCount += 1;
            }

            // invert the data item's state.
            enabledStates.put(info.getService(), !currentEnabledState);
        }

        // The list is rebuilt even when the toggle was refused, so rows always match the map.
        refreshList();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_list_with_footer_button;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    public String getLogTag() {
        return "MusicServiceFragment";
    }

    @Override
    protected int getActionBarTitleColorResId() {
        return R.color.settings_action_bar_text_color;
    }
}
