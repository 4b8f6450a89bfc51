/*
 * Rhapsody screen whose change-login and renew-subscription buttons are wired to
 * ChangeLoginClickListener and RenewSubscriptionClickListener, which read this fragment's
 * package-private service and broadcast manager fields. The lifecycle order sets them up: onAttach
 * creates the broadcast manager, onCreateView styles the action bar, recolors the footer and
 * inflates the layout, and onActivityCreated fetches the service and binds the buttons once the
 * view exists. onDestroy restores the darker footer palette and hides the footer divider.
 */
package com.solrovia.playfi.rhapsody.ui.account;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;

/**
 * Offers change-login and renew-subscription buttons. When AppSession reports the
 * feature disabled, the buttons stay visible but get no click listeners.
 */
public class RenewSubscriptionFragment extends Fragment {
    /**
     * Set in onActivityCreated, just before the buttons get listeners; the listeners call logout
     * and getAccountUrl on it.
     */
    RhapsodyService rhapsodyManager;
    /**
     * Set in onAttach from the attached context; ChangeLoginClickListener sends its broadcast
     * through it.
     */
    LocalBroadcastManager localBroadcastManager;

    private void bindButtons() {
        View view = getView();
        if(view != null) {
            // Both ids must exist in the inflated layout; a missing one gives null and the
            // setOnClickListener calls below would throw.
            Button changeLogin = (Button) view.findViewById(R.id.change_login_button);
            Button renewSubscription = (Button) view.findViewById(R.id.renew_subscription_button);

            if (!AppSession.isFeatureDisabled()) {
                changeLogin.setOnClickListener(new ChangeLoginClickListener(this));
                renewSubscription.setOnClickListener(new RenewSubscriptionClickListener(this));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        applyColors(R.color.rhapsody_background_color, R.color.rhapsody_main_background_color,
                R.color.modular_now_playing_footer_controls_tint_color, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rhapsodyManager = RhapsodyService.getInstance();
        // Runs after onCreateView, so getView returns the inflated layout here.
        bindButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a RhapsodyActivity or this cast throws; a null activity throws on the
        // next line.
        RhapsodyActivity activity = (RhapsodyActivity)getActivity();
        ActionBar actionbar = activity.getSupportActionBar();
        if(actionbar!=null) {
            actionbar.setTitle("");
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setIcon(new ColorDrawable(
                    ContextCompat.getColor(inflater.getContext(), android.R.color.transparent)));
        }

        // Light palette with the footer divider shown while this screen is up; onDestroy swaps the
        // darker one back in.
        applyColors(R.color.rhapsody_main_background_color, R.color.rhapsody_white, R.color.module_background_color, true);

        return inflater.inflate(R.layout.generic_fragment_renew_subscription, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    private void applyColors(int backgroundColor, int mainBackgroundColor, int tintColor, boolean footerDividerVisible) {
        // Does nothing when the fragment has no activity; otherwise the host must be a
        // PlayFiAppCompatActivityWithMasterVolume for the cast to succeed.
        if (getActivity() != null) {
            PlayFiAppCompatActivityWithMasterVolume activity = (PlayFiAppCompatActivityWithMasterVolume) getActivity();
            activity.applyFooterColors(backgroundColor, mainBackgroundColor, footerDividerVisible);
            activity.setFooterIconTint(tintColor);
        }
    }
}
