/*
 * Shows a two-row Qobuz settings list. The first row holds the streaming quality with its current
 * label, and the second holds sign out with the logged-in username. Both rows are rebuilt from
 * QobuzService whenever getItems runs, so nothing is saved or restored. A tap on either row only
 * broadcasts an intent: one opens the streaming quality screen, the other asks for a logout
 * confirmation dialog. The actual logout happens in whatever handles that dialog's LOGOUT task.
 */
package com.solrovia.playfi.qobuz.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.QobuzAlertDialogFragment;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that provides a UI for the Qobuz Settings
 */
public class SettingsFragment extends AbsDummyListFragment{

    /**
     * Packs the title, message, uppercased button labels and the LOGOUT task into a
     * launch_alert_dialog broadcast. The dialog is shown by whoever receives that action.
     */
    private void showLogoutDialog(){
        //Logout dialog fragment
        Intent alertIntent = new Intent();
        alertIntent.putExtra("alert_dialog_title", getResources().getString(R.string.LogOut));
        alertIntent.putExtra("alert_dialog_message", getString(R.string.Log_Out_Message));
        // toUpperCase() with no argument uses the default locale.
        alertIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Sign_Out).toUpperCase());
        alertIntent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel).toUpperCase());
        alertIntent.putExtra("alert_dialog_taskenum", QobuzAlertDialogFragment.AlertTask.LOGOUT);
        alertIntent.setAction("com.solrovia.playfi.qobuz.launch_alert_dialog");
        getBroadcastManager().sendBroadcast(alertIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {

        // Positions must match the order of the items added in getItems. Reordering them there
        // requires updating these cases.
        switch (position) {
            // streaming quality option
            case 0:
                // The quality screen is opened by broadcasting an action, not by starting a
                // fragment here.
                Intent qualityIntent = new Intent("com.solrovia.playfi.qobuz.streaming_quality_fragment");
                getBroadcastManager().sendBroadcast(qualityIntent);
                break;
            // log out option
            case 1:
                showLogoutDialog();
                break;
            default:
                // Positions other than 0 and 1 do nothing.
                break;
        }
    }

    /**
     * Nothing is restored for this list.
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        //no implementation
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveResults(Bundle savedInstanceState, String key){
        //no implementation
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Helper method to create the settings items.
     *
     * @return A list of items to be used to populate the settings
     */
    @Override
    protected List<ListItem2> getItems() {
        List<ListItem2> items = new ArrayList<>();

        //Quality
        ListItem2 itemQuality = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        itemQuality.setTitle(getResources().getString(R.string.Streaming_Quality));
        // The quality is read again every time the items are built, so the label follows changes
        // made on the streaming quality screen.
        StreamingQualityEnum quality = QobuzService.getInstance().getStreamingQuality();
        itemQuality.setLabel(QobuzUiManager.getQualityLabel(getResources(), quality, false));
        items.add(itemQuality);

        // The sign out row must stay second in the list, because onItemClick3 handles position 1
        // as logout.
        ListItem2 itemSignOut = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        itemSignOut.setTitle(getResources().getString(R.string.Sign_Out));
        // The username is shown as the sign out row's subtext.
        itemSignOut.setLabel(QobuzService.getInstance().getUsername());
        items.add(itemSignOut);

        return items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The cast requires the layout's root to be a TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyTextView = (TextView) view;
        emptyTextView.setText(R.string.No_Settings);
        return view;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Settings);
    }

    @Override
    public String getLogTag() {
        return "QobuzSettingsFragment";
    }
}
