/*
 * Shows the Tidal settings as a list of two rows: the Wi-Fi streaming quality and the signed-in
 * user name used for signing out. buildItems reads both values from the TidalManager singleton
 * fetched in onAttach. The tapped row's position doubles as a SettingsPosition index, so the row
 * order and the enum order must stay the same. Tapping the quality row broadcasts a request for
 * the quality screen, and the chosen quality returns through onActivityResult, is saved on the
 * manager and relabels row 0. Tapping the sign-out row broadcasts a request for a confirmation
 * alert. Most list-loading hooks return fixed values or do nothing, since the rows come from the
 * manager's state.
 */
package com.solrovia.playfi.tidal.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.tidal.AudioQuality;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalAlertDialogFragment;
import com.solrovia.playfi.tidal.ui.search.SearchActionListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends SearchActionListFragment {

    private TidalManager tidalManager;
    /**
     * Quality shown in row 0; buildItems sets it from the manager and onActivityResult replaces it
     * with the dialog's choice.
     */
    private AudioQuality streamQuality;

    /**
     * Constructs the intent necessary to launch the logout dialog.
     * @param message The text appended to the logout warning message.
     */
    private void showLogoutDialog(String message) {
        // The alert is requested by broadcasting its texts and a LOGOUT task value under a fixed
        // action, not shown from here.
        Intent intent = new Intent();
        intent.putExtra("alert_dialog_title", getResources().getString(R.string.Sign_Out));
        // Given the user name as message, this builds the warning text, a space, that name and a
        // question mark.
        intent.putExtra("alert_dialog_message", getResources().getString(R.string.Tidal_Logout_Warning_Message) + " " + message + "?");
        intent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Sign_Out).toUpperCase());
        intent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        intent.putExtra("alert_dialog_taskenum", TidalAlertDialogFragment.ErrorAction.LOGOUT);
        intent.setAction("com.solrovia.playfi.tidal.launch_alert_dialog_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }
    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.settings_dummy_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.settings_dummy_success";
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
    }

    @Override
    protected void handleBroadcast(Intent intent) {
    }

    @Override
    protected int getResultCode(Intent data) {
        return 0;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int index, int offset) {
        return null;
    }

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Resolves the theme's ab_main_icon attribute to a resource id, then merges it with the
        // themed small back arrow into one up indicator.
        final TypedValue typedValue = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int attributeValue = typedValue.resourceId;
        return AppSession.combineImages(getResources(), AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), attributeValue);
    }

    @Override
    public void onDestroyView() {
        FragmentActivity a = getActivity();
        // Puts the theme's own homeAsUpIndicator back on the host's action bar in place of the
        // combined image before the view goes; a host that is not an AppCompatActivity is left
        // alone.
        if (a instanceof AppCompatActivity) {
            ((AppCompatActivity) a).getSupportActionBar().setHomeAsUpIndicator(AppSession.getThemeResourceId(getThemedContext(), R.attr.homeAsUpIndicator));
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent, so the cast holds only if the layout's root view is a
        // TextView.
        TextView v = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        v.setText(R.string.No_Settings);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tidalManager = TidalManager.getInstance();
    }

    @Override
    protected int getDefaultLimit() {
        return 1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected Object getSavedResult() {
        return new Object();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Settings);
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View v, int position, long id, ListItem2 listItem) {

        // A quality dialog still attached under this tag is dismissed before the new click is
        // handled.
        if (getFragmentManager().findFragmentByTag("SettingsStreamQualityDialogFragment") != null) {
            ((DialogFragment) getFragmentManager().findFragmentByTag("SettingsStreamQualityDialogFragment")).dismiss();
        }

        // Position 0 gives TIDAL_WIFI_STREAM_QUALITY_POSITION and 1 gives TIDAL_LOG_OUT_POSITION,
        // the same order buildItems uses; any other position throws ArrayIndexOutOfBoundsException
        // inside fromPosition.
        SettingsPosition currentItem = SettingsPosition.fromPosition(position);

        switch (currentItem) {
            case TIDAL_WIFI_STREAM_QUALITY_POSITION:
                // The quality screen is requested only when the account setting's constant is
                // declared before LOW; a setting at LOW or later makes the tap do nothing.
                if (tidalManager.getSettings().ordinal() < AudioQuality.LOW.ordinal()) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.tidal.show_wifi_streaming_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                break;
            case TIDAL_LOG_OUT_POSITION:
                // Skipped when the feature is disabled or no item is passed; the row's label is
                // the user name that buildItems set.
                if (!AppSession.isFeatureDisabled() && listItem != null) {
                    showLogoutDialog(listItem.getLabel());
                }
                break;
        }
    }

    @Override
    protected List<ListItem2> buildItems(Object o) {
        List<ListItem2> items = new ArrayList<>();

        ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        listItem.setTitle((CharSequence) getResources().getString(R.string.Tidal_Logout_wifi_stream));
        // Cached so that the label and the field hold the manager's current value.
        streamQuality = tidalManager.getStreamQuality();
        listItem.setLabel(getQualityLabel(streamQuality));

        items.add(listItem);

        listItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
        listItem.setTitle((CharSequence) getResources().getString(R.string.Tidal_Logout));
        listItem.setLabel(tidalManager.getUserName());

        items.add(listItem);
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // StreamQualityDialogFragment reports a choice with result code -1, which equals
        // RESULT_OK; the request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // valueOf needs the extra to be an AudioQuality constant name: an unknown name
                // throws IllegalArgumentException and a missing one throws NullPointerException.
                streamQuality = AudioQuality.valueOf(bundle.getString("wifi_stream_quality"));
                tidalManager.setStreamQuality(streamQuality);
                // Row 0 is the quality row, so only its label is rewritten before the list is
                // refreshed.
                ListItem2 item = getItem2(0);
                if (item != null) {
                    item.setLabel(getQualityLabel(streamQuality));
                    refresh(true);
                }
            }
        }
    }

    /**
     * Maps the four named qualities to their display strings; any other value, null included,
     * gives an empty label.
     */
    private String getQualityLabel(AudioQuality streamQuality) {
        String label = "";
        if (streamQuality == AudioQuality.HI_RES) {
            label = getString(R.string.Tidal_Wifi_Streaming_Quality_Master);
        } else if (streamQuality == AudioQuality.LOSSLESS) {
            label = getString(R.string.Tidal_Wifi_Streaming_Quality_HiFi);
        } else if (streamQuality == AudioQuality.HIGH) {
            label = getString(R.string.Tidal_Wifi_Streaming_Quality_High);
        } else if (streamQuality == AudioQuality.LOW) {
            label = getString(R.string.Tidal_Wifi_Streaming_Quality_Normal);
        }
        return label;
    }

    @Override
    public String getLogTag() {
        return "TidalSettingsFragment";
    }

    enum SettingsPosition {
        TIDAL_WIFI_STREAM_QUALITY_POSITION,
        TIDAL_LOG_OUT_POSITION;

        /**
         * Uses declaration order as the list position, so adding or reordering constants changes
         * which row triggers which action.
         */
        static SettingsPosition fromPosition(int pos) {
            return values()[pos];
        }
    }
}
