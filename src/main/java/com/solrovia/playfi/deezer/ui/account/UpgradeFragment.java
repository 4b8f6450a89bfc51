/*
 * Offers an upgrade to Deezer premium or a way to skip it. onAttach gets the local broadcast
 * manager, onCreateView inflates the layout in the Deezer theme and sets up the action bar, and
 * onActivityCreated caches the singleton and facade before calling setupButtons.
 * UpgradeClickListener and SkipUpgradeClickListener read the package-private fields deezerApi,
 * deezerSingleton and broadcastManager. The listeners are created only in setupButtons, after
 * those fields are set.
 */
package com.solrovia.playfi.deezer.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.AppSession;

/**
 * Class is responsible for offering the upgrade to a deezer premium account, or skipping it.
 */
public class UpgradeFragment extends Fragment {

    DeezerFacade deezerApi;
    DeezerSingleton deezerSingleton;
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private ContextThemeWrapper themeWrapper;
    private Button upgradeButton;
    private Button skipUpgradeButton;

    /**
     * Depends on the view from onCreateView; if getView returns null, nothing is set, including
     * the loading flag.
     */
    private void setupButtons() {
        View view = getView();
        if(view != null) {
            // The skip listener clears this flag, and the upgrade listener clears it only when
            // logout returns true.
            DeezerSingleton.getInstance().setLoading(true);
            upgradeButton = (Button) view.findViewById(R.id.generic_upgrade_button);
            skipUpgradeButton = (Button) view.findViewById(R.id.generic_skip_upgrade_button);
            // When the feature is disabled, the buttons are looked up but get no listeners, so
            // clicking them does nothing.
            if(!AppSession.isFeatureDisabled()) {
                upgradeButton.setOnClickListener(new UpgradeClickListener(this));
                skipUpgradeButton.setOnClickListener(new SkipUpgradeClickListener(this));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        themeWrapper = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_Deezer);
        FragmentActivity activity = this.getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.Upgrade));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(AppSession.getThemeResourceId(themeWrapper, R.attr.homeAsUpIndicator));
            }
        }
        LayoutInflater themeInflater = (LayoutInflater) themeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return themeInflater.inflate(R.layout.generic_time_limit_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned before setupButtons so that the listeners created there can read these fields
        // when clicked.
        deezerSingleton = DeezerSingleton.getInstance();
        deezerApi = DeezerFacade.getInstance();
        setupButtons();
    }

}
