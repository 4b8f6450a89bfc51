/*
 * Lists preset records in a grid, with the items built by the base class's buildPresetListItems
 * and the data drawn from the view model's LiveData. A context click takes no action itself: it
 * broadcasts the tapped record locally under the preset settings action for another component to
 * handle.
 */
package com.solrovia.playfi.preset.ui;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.philips.playfi.R;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.RecyclerViewFragment.LayoutType;

import java.util.ArrayList;
import java.util.List;

public class PresetFragment extends BaseListFragment {
    @Override
    protected List<ListItem> getItems() {
        ArrayList<ListItem> items = new ArrayList<>();
        buildPresetListItems(items);
        return items;
    }

    @Override
    protected LiveData<List<PresetRecord>> getPresetLiveData() {
        // The view model must be a PresetListViewModel; any other type makes this cast throw.
        return ((PresetListViewModel) viewModel).getPresets();
    }

    @Override
    protected void onItemContextClicked(View view, ListItem i, int position) {
        // The tag is cast to PresetRecord, so items must be built with the record as their tag;
        // the action and extra key strings must match those the receiver expects.
        PresetRecord preset = (PresetRecord) i.getTag();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.preset.ui.preset_settings_fragment");
        intent.putExtra("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra", preset);
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean isGridEnabled() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Scenes);
    }

    @Override
    protected String getTagName() {
        return "PresetFragment";
    }

    @Override
    protected String getViewTypeKey() {
        return "com.solrovia.playfi.preset.ui.PresetFragment.current_view_type_key";
    }

    @Override
    protected int getEmptyTitleRes() {
        return R.string.Scenes;
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.presets_illustration;
    }

    @Override
    protected int getEmptyMessageRes() {
        return R.string.Scenes_Empty_Message;
    }

    @Override
    protected int getSpanCount() {
        // Returns the resource column count in grid layout and zero otherwise.
        return getLayoutType() == LayoutType.GRID ? getResources().getInteger(R.integer.preset_card_view_column_count) : 0;
    }
}
