/*
 * Shows the failed-connection screen for the selected network and offers two exits, each sent as a
 * local broadcast: search again, or go to the devices-not-found screen. createContentView inflates
 * the layout, gets the view model and binds the views with ButterKnife, and onViewCreated then
 * fills the message text. Reading the toggle state clears the selected network and stops scanning
 * as a side effect.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProviders;

import com.philips.playfi.R;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.setup.caprica.step.SetupStepMarker;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

public class UnableToConnectFragment extends BaseActionBarFragment implements SetupStepMarker, Toggleable {

    /**
     * Set in onAttach, so both launch methods depend on the fragment having been attached before a
     * button is tapped.
     */
    private LocalBroadcastManager fragmentLauncher;
    private SetupFacade setupManager;
    /**
     * Obtained in createContentView and released in onDestroyView, which clears mSubText and both
     * button listeners.
     */
    private Unbinder unbinder;

    private SetupViewModel setupViewModel;

    /**
     * Filled in by the binding when the view is created and set back to null by unbind.
     */
    TextView mSubText;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check covers a view destroyed before createContentView ever bound it.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup viewGroup, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.setup_activity_unable_to_connect, viewGroup, false);
        // Scoped to this fragment, so onViewCreated and isToggled see the same model instance.
        setupViewModel = ViewModelProviders.of(this).get(SetupViewModel.class);
        unbinder = ButterKnife.bind(this, inflatedView);
        setupManager = SetupFacade.getInstance();
        return inflatedView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentLauncher = getLocalBroadcastManager();
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.No_Device_Found);
    }

    public void launchDeviceNotFound() {
        Intent intent = new Intent("com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment");
        fragmentLauncher.sendBroadcast(intent);
    }

    public void launchSearchingFragment() {
        Intent intent = new Intent("com.solrovia.playfi.setup.caprica.view.searching_fragment");
        fragmentLauncher.sendBroadcast(intent);
    }

    @Override
    protected String getTagName() {
        return "UnableToConnectFragment";
    }

    /**
     * mutate gives this drawable its own state, so tinting it does not recolour other uses of the
     * same resource.
     */
    @Override
    protected Drawable getHomeAsUpIndicator() {
        Drawable drawable = ContextCompat.getDrawable(getThemedContext(), R.drawable.generic_ic_action_clear);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return wrappedDrawable;
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    public boolean isToggled() {
        // Clears the selected network and stops scanning before reporting false.
        setupViewModel.selectNetwork(null);
        setupManager.setScanning(false);
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after createContentView, so setupViewModel and the bound mSubText are already set.
        showConnectionDetails(setupViewModel.getSelectedNetwork());
    }

    /**
     * Wraps both the current BSSID and the network's SSID in a font tag using the theme's
     * highlight colour and passes them as the two format arguments to the verbose message. A null
     * network leaves the text as laid out.
     */
    private void showConnectionDetails(WifiNetworkInfo networkInfo) {
        if (networkInfo != null) {
            // The returned value is used as a colour resource id when ContextCompat.getColor
            // resolves it below.
            int highlightTextColor = setupViewModel.getHighlightTextColor(getActivity().getTheme());
            String currentBssid = setupManager.getCurrentBssid();
            // The colour is inserted as its decimal int, so opaque red 0xFFFF0000 appears as
            // -65536.
            String beginTagColor = "<font color=\"" + ContextCompat.getColor(getThemedContext(), highlightTextColor) + "\">";
            String beginTagName = beginTagColor + currentBssid + "</font>";
            String endTagColor = beginTagColor + networkInfo.getSsid() + "</font>";
            String message = getResources().getString(R.string.Unable_to_Connect_Verbose, beginTagName, endTagColor);
            mSubText.setText(Html.fromHtml(message));
        }
    }
}
