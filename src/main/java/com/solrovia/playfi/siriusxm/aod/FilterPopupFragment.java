package com.solrovia.playfi.siriusxm.aod;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.philips.playfi.R;
import com.solrovia.playfi.siriusxm.SiriusXmFilterPreferences;
import com.solrovia.playfi.siriusxm.SiriusXmFilterPreferences.FilterButton;
import com.solrovia.playfi.siriusxm.dialogs.SiriusXmFavoriteDialog.FavoriteDialogType;
import com.solrovia.playfi.widget.ItemListFragment;

/**
 * Base fragment containing filter functionality for the On Demand section.
 */
public abstract class FilterPopupFragment extends ItemListFragment {

    /**
     * Checkbox for showing on demand shows/episodes matching selected filter criteria.
     */
    CheckBox onDemandCheckBox;

    /**
     * Checkbox for showing 'Now Playing' items matching selected filter criteria.
     */
    CheckBox nowPlayingCheckBox;

    /**
     * Popup window holding the filter options.
     */
    PopupWindow filterPopup;

    /**
     * Saved filter set by the user.
     */
    protected int savedFilter;

    /**
     * Filter preferences to access/store the selected filter by the user.
     */
    protected SiriusXmFilterPreferences filterPrefs;

    /**
     * Called when neither checkbox is checked: checks both again and shows the invalid filter dialog.
     */
    void showInvalidFiltersDialog() {
        // Both boxes are checked again so the popup never holds an empty selection.
        nowPlayingCheckBox.setChecked(true);
        onDemandCheckBox.setChecked(true);

        //Send dialog intent.
        Intent dialogIntent = new Intent();
        dialogIntent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        // The dialog type travels as an enum ordinal.
        dialogIntent.putExtra("com.solrovia.playfi.siriusxm.dialog_type",
                              FavoriteDialogType.INVALID_FILTERS.ordinal());
        getBroadcastManager().sendBroadcast(dialogIntent);
    }

    /**
     * Shows the filter popup below the action bar, with the checkboxes set from the saved filter.
     */
    private void showFilterPopup() {
        //Inflate popup content with the popup layout and button references.
        LayoutInflater inflater = (LayoutInflater) getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call builds new checkboxes and replaces the fields the click listener reads.
        View popupContentView = inflater.inflate(R.layout.siriusxm_list_filter_popup_layout, null);
        Button filterButton = (Button) popupContentView.findViewById(R.id.btnOK);

        nowPlayingCheckBox = (CheckBox) popupContentView.findViewById(R.id.chkDisplayNowPlaying);
        onDemandCheckBox = (CheckBox) popupContentView.findViewById(R.id.chkDisplayOnDemand);

        //Check which items are checked by default, this will depend on the filter value.
        if (filterPrefs.getFilterSelection() == FilterButton.BOTH_SELECTED.getValue()) {
            onDemandCheckBox.setChecked(true);
            nowPlayingCheckBox.setChecked(true);
        } else if (filterPrefs.getFilterSelection() == FilterButton.ON_DEMAND_SELECTED.getValue()) {
            onDemandCheckBox.setChecked(true);
        } else if (filterPrefs.getFilterSelection() == FilterButton.NOW_PLAYING_SELECTED.getValue()) {
            nowPlayingCheckBox.setChecked(true);
        }

        //Assign an onclick listener for the filter button which stores and applies the selected filter.
        filterButton.setOnClickListener(new FilterClickListener(this));

        //Initialize popup with content view and set its styling.
        filterPopup = new PopupWindow(getThemedContext());
        filterPopup.setContentView(popupContentView);
        filterPopup.setWidth(LayoutParams.MATCH_PARENT);
        filterPopup.setHeight(LayoutParams.WRAP_CONTENT);
        // The popup is not dismissed by outside touches; only the OK button or the menu item
        // closes it.
        filterPopup.setOutsideTouchable(false);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // Shown only when both the view and the action bar exist; otherwise the popup object is
        // built but never displayed.
        if (getView() != null && actionBar != null) {
            //Show the popup once the view is laid out.
            getView().post(new FilterPopupShowRunnable(this, getView(), actionBar));
        }
    }

    /**
     * Dismiss the popup and enable the list again.
     *
     * @return true if a popup was dismissed.
     */
    public boolean dismissFilterPopup() {
        if (filterPopup != null) {
            filterPopup.dismiss();
            // Cleared so createContentView and the menu toggle treat the popup as closed.
            filterPopup = null;

            if (getListView() != null) {
                getListView().setEnabled(true);
            }

            return true;
        }

        return false;
    }

    /**
     * Enables the list when no filter popup is open.
     */
    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedState) {
        // Leaves the list disabled while a popup is still open.
        if (getListView() != null && filterPopup == null) {
            getListView().setEnabled(true);
        }

        return super.createContentView(context, container, savedState);
    }

    /**
     * If the filter popup is showing, saves that it was displayed and the check state of its checkboxes, then
     * dismisses it.
     */
    @Override
    protected void saveResults(Bundle savedState, String defContainerKey) {
        // Nothing is saved unless the popup is visible, so a closed popup is not reopened after
        // recreation.
        if (filterPopup != null &&
                filterPopup.isShowing()) {
            savedState.putBoolean("is_now_playing_checked",
                                  nowPlayingCheckBox.isChecked());
            savedState.putBoolean("is_on_demand_checked",
                                  onDemandCheckBox.isChecked());
            savedState.putBoolean("filter_menu_displayed",
                                  true);

            // Dismissed after saving so the window does not outlive the fragment's view.
            dismissFilterPopup();
        }
    }

    /**
     * On attach, the filter preferences are created to access filter settings.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Created in onAttach because onCreate and the menu read it.
        filterPrefs = new SiriusXmFilterPreferences(context.getApplicationContext());
    }

    /**
     * Remembers the filter selection at creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once at creation; later selections do not update this field.
        savedFilter = filterPrefs.getFilterSelection();
    }

    /**
     * Enables the options menu and shows the filter popup again if it was displayed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The filter menu item only appears once the options menu is enabled here.
        setHasOptionsMenu(true);

        if (savedInstanceState != null && savedInstanceState.getBoolean(
                "filter_menu_displayed")) {
            showFilterPopup();

            // Restored after showFilterPopup, which first sets the boxes from the stored
            // preference. These unsaved states then override it.
            nowPlayingCheckBox.setChecked(savedInstanceState.getBoolean(
                    "is_now_playing_checked"));
            onDemandCheckBox.setChecked(savedInstanceState.getBoolean(
                    "is_on_demand_checked"));
        }
    }

    /**
     * Inflate the options menu which will have the filter icon to access the popup. The filter icon will need to be
     * displayed differently depending on which filter value is currently held.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.siriusxm_shows_and_ondemand_menu, menu);

        MenuItem filterItem = menu.findItem(R.id.action_filter);
        // The icon is "off" when both are selected and "on" when only one is. An unknown value
        // keeps the menu's default icon.
        if (filterPrefs.getFilterSelection() == FilterButton.BOTH_SELECTED.getValue()) {
            filterItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.sirius_filter_off));
        } else if (filterPrefs.getFilterSelection() == FilterButton.ON_DEMAND_SELECTED.getValue()) {
            filterItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.sirius_filter_on));
        } else if (filterPrefs.getFilterSelection() == FilterButton.NOW_PLAYING_SELECTED.getValue()) {
            filterItem.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.sirius_filter_on));
        }
    }

    /**
     * Handle filter menu item selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.action_filter) {
            //If the popup is visible we hide it, else we display it.
            if (filterPopup != null &&
                    filterPopup.isShowing()) {
                // The filter menu item toggles the popup open and closed.
                dismissFilterPopup();
            } else {
                showFilterPopup();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the selected filter to the list; implemented by subclasses.
     */
    protected abstract void applyFilters();
}
