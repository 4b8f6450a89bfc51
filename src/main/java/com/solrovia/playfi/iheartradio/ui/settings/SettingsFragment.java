/*
 * Shows a fixed five-row iHeartRadio settings list and acts on taps by row position. The first row
 * depends on state read in onAttach: with a stored oauthUuid and a signed-in manager it offers
 * log-out and shows that value, and otherwise it offers sign-up or log-in. Taps on the login and
 * reset-location rows broadcast a request for an alert dialog of the matching type. The other
 * three rows open the session's terms, privacy or about URL after flagging the app as launched
 * externally.
 */
package com.solrovia.playfi.iheartradio.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.LocationDialogFragment;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends AbsDummyListFragment {

    /**
     * These positions must match the order in which getItems adds rows, so reordering or inserting
     * a row there means updating these constants. They are constant expressions, which lets
     * onItemClick3 use them as case labels.
     */
    private final int posLogin = 0;

    private final int posResetLocation = 1;

    private final int posTerms = 2;

    private final int posPrivacy = 3;

    private final int posAbout = 4;

    /**
     * Read only in onAttach with an empty default, so a missing value makes getItems show the
     * sign-up row.
     */
    private String oauthUuid;

    /**
     * Session singleton that supplies the terms, privacy and about URLs.
     */
    private AppSession service;

    @Override
    protected Drawable getHomeAsUpIndicator() {
        // Passes the theme's back-arrow resource and the iHeartRadio icon to combineImages to
        // build the up indicator.
        return com.solrovia.playfi.AppSession.combineImages(getResources(),
                com.solrovia.playfi.AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.No_Settings);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        service = AppSession.getInstance();
        oauthUuid = SecureSharedPreferences.getInstance(context).getString2(
                "iheartradio_oauthuuid", "");
    }

    @Override
    protected List<ListItem2> getItems() {
        ArrayList<ListItem2> items = new ArrayList<>();

        // Both checks must pass: being signed in without a stored oauthUuid, or the reverse, still
        // shows the sign-up row. Each branch adds exactly one row, which keeps the following rows
        // at positions 1 to 4.
        if (!TextUtils.isEmpty(oauthUuid) && IHeartRadioManager.isSignedIn(getActivity().getApplicationContext())) {
            // Create text option
            ListItem2 option = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
            option.setTitle(getResources().getString(R.string.IHeartRadio_Settings_LogOut));
            option.setLabel(oauthUuid);
            items.add(option);
        } else {
            // Create text option
            ListItem2 option = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            option.setTitle(getResources().getString(R.string.IHeartRadio_Settings_SignUp_or_LogIn));
            items.add(option);
        }

        // Create text option
        ListItem2 option = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        option.setTitle(getResources().getString(R.string.IHeartRadio_Settings_Reset_Location));
        items.add(option);

        // Create text option
        option = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        option.setTitle(getResources().getString(R.string.IHeartRadio_Settings_Terms_And_Conditions));
        items.add(option);

        // Create text option
        option = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        option.setTitle(getResources().getString(R.string.IHeartRadio_Settings_Privacy_Policy));
        items.add(option);

        // Create text option
        option = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        option.setTitle(getResources().getString(R.string.IHeartRadio_Settings_About));
        items.add(option);
        return items;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Settings);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioSettingsFragment";
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id,
            ListItem2 item) {
        Intent intent;
        switch (position) {
            case posLogin:
                // While the feature is disabled, tapping the login row does nothing.
                if (!com.solrovia.playfi.AppSession.isFeatureDisabled()) {
                    if (item != null && getActivity() != null) {
                        // Sign-in state is checked again at tap time, so the requested dialog
                        // follows the current state even if the row text was built earlier.
                        if (IHeartRadioManager.isSignedIn(getActivity().getApplicationContext())) {
                            intent = new Intent();
                            intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                            intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type",
                                    LocationDialogFragment.AlertDialogType.LOGOUT_DIALOG.getId());
                            getBroadcastManager().sendBroadcast(intent);
                        } else {
                            intent = new Intent();
                            intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                            intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type",
                                    LocationDialogFragment.AlertDialogType.SIGNIN_OR_SIGNUP_DIALOG.getId());
                            getBroadcastManager().sendBroadcast(intent);
                        }
                    }
                }
                break;
            // Unlike the login dialogs, this request also names SettingsFragment in the
            // parent-fragment extra.
            case posResetLocation:
                intent = new Intent();
                intent.setAction("com.solrovia.playfi.iheartradio.alert_dialog_fragment");
                intent.putExtra("com.solrovia.playfi.iheartradio.settings.alert_dialog_type",
                        LocationDialogFragment.AlertDialogType.RESET_LOCATION_DIALOG.getId());
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.parentFragment",
                        "SettingsFragment");
                getBroadcastManager().sendBroadcast(intent);
                break;
            case posTerms:
                // Each of these three rows sets the launched-externally flag before opening its
                // URL; the URL strings from the session are parsed as they are.
                com.solrovia.playfi.AppSession.getInstance().setLaunchedExternally(true);
                com.solrovia.playfi.AppSession.openUrl(getActivity(),
                        Uri.parse(service.getTermsUrl()));
                break;
            case posPrivacy:
                com.solrovia.playfi.AppSession.getInstance().setLaunchedExternally(true);
                com.solrovia.playfi.AppSession.openUrl(getActivity(),
                        Uri.parse(service.getPrivacyUrl()));
                break;
            case posAbout:
                com.solrovia.playfi.AppSession.getInstance().setLaunchedExternally(true);
                com.solrovia.playfi.AppSession.openUrl(getActivity(),
                        Uri.parse(service.getAboutUrl()));
                break;
            // Positions outside 0 to 4 are ignored.
            default:
                break;
        }
    }
}
