/*
 * Lists the presets the view model reports as unassigned, as a list or grid, and gives each item a
 * menu to copy it into a saved preset or delete it after confirmation. The confirmation dialog,
 * the preset it targets and the blur-layer broadcasts around it are handled here. The delete
 * itself happens in RecentsDeleteListener, which reads the preset field at click time. Whether the
 * dialog is showing is saved with the instance state, and the dialog is rebuilt on restore.
 */
package com.solrovia.playfi.preset.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.philips.playfi.R;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.viewmodel.PresetListViewModel;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.RecyclerViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays recent items.
 */

public class RecentFragment extends BaseListFragment {
    /**
     * Target of the delete dialog, left package-visible so RecentsDeleteListener can read it when
     * Delete is pressed.
     */
    PresetRecord preset;
    /**
     * At most one dialog is kept: showing a new one dismisses the old one, and onDestroy dismisses
     * and clears it.
     */
    private AlertDialog deleteDialog;

    @Override
    protected List<ListItem> getItems() {
        List<ListItem> items = new ArrayList<>();
        // With no presets, an empty list is returned and addPresetItems is not called.
        if (presets.size() > 0) {
            addPresetItems(items, presets);
        }
        return items;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    protected LiveData<List<PresetRecord>> getPresetLiveData() {
        return ((PresetListViewModel) viewModel).getUnassignedPresets();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only after a dialog has been created; the flag records whether it is still
        // showing, and the preset is stored with it so restoreState can rebuild the dialog for it.
        if (deleteDialog != null) {
            outState.putBoolean("delete_dialog", deleteDialog.isShowing());
            outState.putSerializable("preset", preset);
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Recents);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // A missing flag reads as false. When it is true, the dialog is rebuilt without the
        // add_blur_layer broadcast that the menu path sends, but its dismiss still sends
        // remove_blur_layer.
        if (savedInstanceState.getBoolean("delete_dialog", false)) {
            PresetRecord restoredPreset = (PresetRecord) savedInstanceState.getSerializable("preset");
            showDeleteDialog(restoredPreset);
        }
    }

    @Override
    protected int getSpanCount() {
        // The list layout returns 0; the grid reads its column count from resources.
        if (getLayoutType() == RecyclerViewFragment.LayoutType.GRID) {
            return getResources().getInteger(R.integer.preset_card_view_column_count);
        }
        return 0;
    }

    private void showDeleteDialog(PresetRecord recentsPreset) {
        // Dismissing the old dialog fires its dismiss listener, so a remove_blur_layer broadcast
        // goes out before the new dialog is built.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        // Set before the dialog exists so the Delete listener sees this preset; it must be
        // non-null because its name is formatted into the message.
        preset = recentsPreset;
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Are_you_sure);
        builder.setMessage(getString(R.string.This_will_remove_recent_from_your_recents, preset.getPresetName()));
        builder.setCancelable(true);
        builder.setOnKeyListener(new RecentsSearchKeyBlocker(this));
        builder.setPositiveButton(R.string.Delete, new RecentsDeleteListener(this, activity));
        builder.setNegativeButton(R.string.Cancel, null);
        deleteDialog = builder.create();
        // Any dismissal, whether Delete, Cancel or cancelling from the back key since the dialog
        // is cancelable, broadcasts remove_blur_layer.
        deleteDialog.setOnDismissListener(dialog -> {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.remove_blur_layer");
            getLocalBroadcastManager().sendBroadcast(intent);
        });
        deleteDialog.show();
    }

    @Override
    protected boolean onItemMenuItemSelected(androidx.appcompat.widget.PopupMenu holder, MenuItem item, ListItem list, int adapterPosition) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save_to_preset) {
            savePreset((PresetRecord) list.getTag());
            return true;
        } else if (itemId == R.id.action_remove_recent) {
            // The dialog is shown first and add_blur_layer is broadcast after it; the dialog's
            // dismiss listener sends the matching removal.
            showDeleteDialog((PresetRecord) list.getTag());
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.add_blur_layer");
            getLocalBroadcastManager().sendBroadcast(intent);
            return true;
        }
        return false;
    }

    private void savePreset(PresetRecord recentPreset) {
        // The new time, sort position 0 and type 0 are set on the copy, not on recentPreset,
        // before it is saved.
        PresetRecord newPreset = new PresetRecord(recentPreset);
        newPreset.setTimeCreated(System.currentTimeMillis());
        newPreset.setSortPosition(0);
        newPreset.setPresetType(0);
        ((PresetListViewModel) viewModel).savePreset(newPreset);
        Toast.makeText(getActivity().getApplicationContext(), R.string.Saved_to_Scenes, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String getViewTypeKey() {
        return "com.solrovia.playfi.preset.ui.RecentFragment.current_view_type_key";
    }

    @Override
    protected boolean isGridEnabled() {
        return true;
    }

    @Override
    protected int getEmptyTitleRes() {
        return R.string.Recent;
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.recents_illustration;
    }

    @Override
    protected int getEmptyMessageRes() {
        return R.string.Recents_Empty_Message;
    }

    @Override
    protected int getDefaultItemPosition() {
        // Returns a menu resource id, not a position.
        return R.menu.preset_recents_menu;
    }

    @Override
    protected String getTagName() {
        return "RecentFragment";
    }
}
