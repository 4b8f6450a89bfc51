package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.WifiNetworkInfo;
import com.solrovia.playfi.setup.caprica.step.SetupStepMarker;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.setup.ui.SetupInstructionsActivity;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.Toggleable;

/**
 * Shown when no device was found. It offers three actions, wired through
 * DevicesNotFoundFragment_ViewBinding: search again (a local broadcast), open the setup
 * instructions, or open a support page. The sub text names the selected network. setupViewModel is
 * obtained in createContentView before binding, so onViewCreated and isToggled can use it.
 */
public class DevicesNotFoundFragment extends BaseActionBarFragment implements SetupStepMarker, Toggleable {

    private Unbinder unbinder;

    TextView mSubText;

    private SetupViewModel setupViewModel;

    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected String getTagName() {
        return "DevicesNotFoundFragment";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.setup_activity_devices_not_found, parent, false);
        // Fetched here rather than in onCreate. It must be set before onViewCreated reads the
        // selected network.
        setupViewModel = ViewModelProviders.of(this).get(SetupViewModel.class);

        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Taken from the base class in onAttach, so the search-again click can broadcast.
        localBroadcastManager = getLocalBroadcastManager();
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.No_Device_Found);
    }

    public void launchSearchingFragment() {
        localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.searching_fragment"));
    }

    /**
     * Uses a close icon instead of the up arrow. mutate() gives a private copy of the drawable, so
     * the tint does not change other users of the same resource.
     */
    @Override
    protected Drawable getHomeAsUpIndicator() {
        Drawable drawable = ContextCompat.getDrawable(getThemedContext(), R.drawable.generic_ic_action_clear);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return wrappedDrawable;
    }

    public void proceedToCapricaSetupActivity() {
        // NO_ANIMATION switches to the instructions activity without a transition.
        TransitionUtils.startActivityWithTransition(getActivity(), SetupInstructionsActivity.class, TransitionUtils.TransitionType.NO_ANIMATION);
    }

    public void troubleshootButtonClicked() {
        AppSession.openUrl(getContext(), Uri.parse("https://www.vendor.example/support/trouble_shooting_3.html"));
    }

    /**
     * Always reports untoggled. As side effects it stops scanning and clears the selected network.
     */
    @Override
    public boolean isToggled() {
        SetupFacade.getInstance().setScanning(false);
        // Casting null to WifiNetworkInfo fixes the parameter type the null is passed as.
        setupViewModel.selectNetwork((WifiNetworkInfo) null);
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showSubText(setupViewModel.getSelectedNetwork());
    }

    private void showSubText(WifiNetworkInfo network) {
        if (network != null) {
            int htmlColor = setupViewModel.getHighlightTextColor(getActivity().getTheme());
            // Same highlight scheme as the connecting screen: the resolved colour int is inserted
            // in decimal around the SSID.
            String htmlText = requireContext().getString(R.string.Devices_Not_Found_Verbose,
                    "<font color=\"" + ContextCompat.getColor(getThemedContext(), htmlColor) + "\">" + network.getSsid() + "</font>");
            mSubText.setText(Html.fromHtml(htmlText));
        }
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Setup;
    }
}
