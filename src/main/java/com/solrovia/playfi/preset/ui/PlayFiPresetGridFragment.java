/*
 * Shows saved presets as a grid of cards and starts playback of the one the user taps. getItems
 * turns each preset from the shared PresetListManager into a ListItem that carries the preset as
 * its tag, and the click and menu handlers read that tag back. A tap calls startPresetLoader, and
 * PresetLoaderCallbacks then shows the progress dialog, runs the play loader and reports the
 * result. The remove menu opens a confirmation dialog. The pending removal, the preset being
 * played and whether each dialog is showing are all saved and restored across recreation.
 */
package com.solrovia.playfi.preset.ui;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.preset.util.PresetListManager;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.speaker.util.MenuEntry;
import com.solrovia.playfi.widget.ActionBarCompatFragment;
import com.solrovia.playfi.widget.ItemLayoutType;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.RecyclerViewFragment.LayoutType;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PlayFiPresetGridFragment extends ActionBarCompatFragment {
    /**
     * Shared preset store, assigned in onCreate; getItems reads from it and onItemMoved writes
     * reordering back to it.
     */
    PresetListManager presetStore;
    /**
     * True from startPresetLoader until PresetLoaderCallbacks.onLoadFinished clears it;
     * restoreState restarts the loader only when it is true.
     */
    boolean loaderInitialized;
    private ProgressDialog progressDialog;
    private PlayFiPreset playPreset;
    private AlertDialog removeDialog;
    /**
     * Preset and grid position awaiting confirmation in the remove dialog, kept so restoreState
     * can rebuild the dialog.
     */
    PlayFiPreset removePreset;
    int removePresetPosition;

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds the dialog once and reuses it on later calls; it cannot be cancelled, and
     * ProgressKeyListener consumes the search key.
     */
    final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    @Override
    protected List<ListItem> getItems() {
        List<ListItem> items = new ArrayList<>();
        for (PlayFiPreset preset : presetStore.getPresets()) {
            // The preset's source label is resolved to a MediaSourceType and then to a music
            // service; a null service sends the preset to the else branch, where it is logged and
            // left out of the grid.
            MediaSourceType content = MediaSourceType.fromLabel(preset.getAudioContentSourceDescription());
            AppSession.MusicService service = AppSession.getServiceForContent(content);
            if (service != null) {

                MenuEntry serviceInfo = AppSession.getInstance().getServiceInfo(service);
                ListItem item = new ListItem(ItemLayoutType.GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU, Long.toString(preset.getTimeCreated()));

                String logourl = preset.getStationArtUrl();
                if (!TextUtils.isEmpty(logourl)) {
                    // The station art URL is carried in the group-name field; an empty or null URL
                    // leaves it unset.
                    item.setGroupName(logourl);
                }
                item.setIconTint(serviceInfo.getListIconRes());

                final String title = preset.getStationName();
                // An empty station name falls back to the service's display name.
                item.setTitle(TextUtils.isEmpty(title) ? serviceInfo.getName() : title);

                final String primaryDevice = preset.getPrimaryDeviceName();
                final int linkedCount = preset.getLinkedDeviceIds().size();

                // Linked devices are shown as a count after the primary name: primary "Kitchen"
                // with two linked ids gives "Kitchen + 2", and with none just "Kitchen".
                final String subTitle = linkedCount > 0 ? primaryDevice + " + " + linkedCount : primaryDevice;
                item.setSubtitle(subTitle);
                // onItemClick and onItemMenuItemSelected cast this tag back to PlayFiPreset.
                item.setTag(preset);
                item.setTextColor(R.menu.preset_remove_menu);
                items.add(item);
            } else {
                Logger.error(tag, "serviceEnum from preset is null! Preset: " + preset.toString());
            }
        }
        return items;
    }

    @Override
    protected LayoutType getLayoutType() {
        return LayoutType.GRID;
    }

    /**
     * Dismisses any open dialog before the fragment goes away, so no dialog window outlives it,
     * and nulls the fields so nothing stale is dismissed later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (removeDialog != null) {
            removeDialog.dismiss();
            removeDialog = null;
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Presets);
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Combines the theme's back arrow with the presets icon; mutate gives the drawable its own
        // state, so the tint below does not change other users of the same resources.
        Drawable drawable = DrawableCompat.wrap(AppSession.combineImages(getResources(),
                AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_presets).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return drawable;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        removePreset = (PlayFiPreset) savedInstanceState.getSerializable("remove_preset");
        removePresetPosition = savedInstanceState.getInt("remove_preset_position");
        if (savedInstanceState.getBoolean("remove_preset_dialog", false)) {
            showRemoveDialog(removePreset, removePresetPosition);
        }
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        playPreset = (PlayFiPreset) savedInstanceState.getSerializable("play_preset");
        // If the loader survived recreation, initLoader with the same id reattaches to it rather
        // than starting another playback.
        if (loaderInitialized && playPreset != null) {
            startPresetLoader(playPreset);
        }
        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showProgressDialog();
        }
    }

    @Override
    protected int getSpanCount() {
        // getLayoutType always returns GRID here, so this always yields the resource column count.
        return getLayoutType() == LayoutType.GRID ? getResources().getInteger(R.integer.preset_card_view_column_count) : 0;
    }

    @Override
    protected void onItemMoved(int fromPosition, int toPosition) {
        if (getThemedContext() != null) {
            presetStore.movePreset(getThemedContext(), fromPosition, toPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the store is already set if the base class builds
        // items or restores state during that call.
        presetStore = PresetListManager.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in restoreState. The dialog flags are written only when
        // that dialog exists.
        super.onSaveInstanceState(outState);
        outState.putSerializable("remove_preset", removePreset);
        outState.putInt("remove_preset_position", removePresetPosition);
        // An absent flag reads back as false in restoreState, so no dialog is reopened.
        if (removeDialog != null) {
            outState.putBoolean("remove_preset_dialog", removeDialog.isShowing());
        }
        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putSerializable("play_preset", playPreset);
        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    @Override
    protected void onItemClick(View view, int position, ListItem item) {
        startPresetLoader((PlayFiPreset) item.getTag());
    }

    @Override
    protected boolean onItemMenuItemSelected(androidx.appcompat.widget.PopupMenu contextMenu, MenuItem mItem, ListItem item, int pos) {
        Logger.verbose(tag, "onContextMenuItemClick - position clicked:" + " " + pos);
        switch (mItem.getItemId()) {
            case R.id.action_remove_preset:
                PlayFiPreset pfp = (PlayFiPreset) item.getTag();
                showRemoveDialog(pfp, pos);
                return true;

            default:
                return false;
        }
    }

    private void showRemoveDialog(PlayFiPreset pfp, int pos) {
        // Any earlier remove dialog is dismissed first, so at most one is open and removeDialog
        // refers to the visible one.
        if (removeDialog != null) {
            removeDialog.dismiss();
            removeDialog = null;
        }
        removePreset = pfp;
        removePresetPosition = pos;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.Are_you_sure);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SearchKeyBlockerU(this));
        // OK is handled by DialogRetryClickListener, which is given this fragment; Cancel has no
        // listener and only closes the dialog.
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogRetryClickListener(this));
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        removeDialog = dialogBuilder.create();
        removeDialog.show();
    }

    private void startPresetLoader(PlayFiPreset preset) {
        // The state is set before initLoader so that onSaveInstanceState can record it while the
        // load runs; loader id 6000 must match the one PresetLoaderCallbacks destroys.
        loaderInitialized = true;
        playPreset = preset;
        getLoaderManager().initLoader(6000, null, new PresetLoaderCallbacks(this, preset));
    }

    @Override
    protected String getTagName() {
        return "PlayFiPresetGridFragment";
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    protected boolean hasSpacing() {
        return true;
    }
}
