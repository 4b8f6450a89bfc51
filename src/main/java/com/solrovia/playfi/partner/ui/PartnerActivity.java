/*
 * Hosts the partner screen. It reads a partner id from the launching intent and looks up a saved
 * hide-message flag for that partner. Depending on the flag, it either hands off at once to the
 * partner's own app or shows PartnerInfoFragment in the fragment container. The fragment's
 * checkbox writes the same preference key this activity reads, so ticking it makes later launches
 * skip the info screen.
 */
package com.solrovia.playfi.partner.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.sdk.controller.PlayFiController;

public class PartnerActivity extends PlayFiAppCompatActivityWithMasterVolume {
    
    private static String logTag3 = "com.solrovia.playfi.partner.ui";

    private static String logPrefix3 = "PartnerActivity - ";

    private FragmentManager fragmentManager;

    /**
     * Set from the intent extras. It becomes -1 when the intent has no extras, and 0 when extras
     * exist without the key, because Bundle.getInt defaults to 0.
     */
    private int partnerId;

    private boolean hideMessageEnabled;

    /**
     * Package that openPartnerApp launches; only readHideMessagePreference assigns it, so that
     * method must run before openPartnerApp.
     */
    private String partnerPackageName;

    /**
     * Replaces the contents of R.id.fragment_container with slide animations and records the
     * change on the back stack under the fragment's tag, which onBackPressed later counts.
     */
    private void showFragment(Fragment fragment, String frag) {
        //Create a Fragment transaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //Set transition animations
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        //Put the showing fragment into the fragment container
        fragmentTransaction.replace(R.id.fragment_container, fragment, frag);
        //Add the transaction to the back stack
        fragmentTransaction.addToBackStack(frag);
        // 0 is FragmentTransaction.TRANSIT_NONE, so no standard transition is added on top of the
        // custom slide animations.
        fragmentTransaction.setTransition(0);
        //Commit this transaction
        fragmentTransaction.commit();
    }

    /**
     * Frees the current zone if the controller reports it active, launches the partner package,
     * then finishes this activity so it leaves the task.
     */
    private void openPartnerApp(){
        if(PlayFiController.getInstance().isZoneActive(AppSession.getInstance().getCurrentZone())){
            PlayFiController.getInstance().releaseZone(AppSession.getInstance().getCurrentZone());
        }
        AppSession.launchAppByPackage(this,partnerPackageName);
        finish();
    }

    /** Show the PartnerInfoFragment */
    private void showPartnerInfoFragment() {
        PartnerInfoFragment partnerFragment = new PartnerInfoFragment();
        Bundle args = new Bundle();
        args.putInt("com.solrovia.playfi.partner.partner_id", partnerId);
        partnerFragment.setArguments(args);
        showFragment(partnerFragment, "PartnerFragment");
    }
    
    /**
     * Maps the partner id to its package name and preference key, then reads the stored flag with
     * false as the default; only id 60001 has a case here.
     */
    private void readHideMessagePreference(int partnerId) {
        String hideMessagePreferenceKey = "";
        switch (partnerId){
            case 60001:
                partnerPackageName = "com.aspiro.tidal";
                // PartnerInfoFragment writes this same key through PartnerCheckedListener, which
                // is how the checkbox changes the next launch.
                hideMessagePreferenceKey = "com.solrovia.playfi.partner.preference.hide_message_tidal";
                break;
        }

        hideMessageEnabled = AppSession.getInstance().getBooleanPreference(hideMessagePreferenceKey, false);
    }

    @Override
    public void onBackPressed() {
        // The info fragment is itself on the back stack, so a count of one means only it is
        // showing; popping it would leave an empty container, so the activity finishes instead.
        if(fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Layout */
        setContentView(R.layout.generic_activity);
        setupToolbar();
        getSupportActionBar().setTitle("");

        fragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        Bundle arguments = intent.getExtras();
        if (arguments != null) {
            partnerId = arguments.getInt("com.solrovia.playfi.partner.partner_id");
        } else {
            Logger.error(logTag3, logPrefix3 + "getIntent().getExtras() was NULL! Arguments should be passed to this Activity");
            partnerId = -1;
        }
        
        // On recreation the fragment manager restores the shown fragment itself. Running this
        // block again would stack a second fragment or relaunch the partner app.
        if (savedInstanceState == null) {
            readHideMessagePreference(partnerId);
            
            /* Show PartnerInfoFragment or open partner app after launching PartnerActivity? */
            if (hideMessageEnabled) {
                openPartnerApp();
            } else {
                showPartnerInfoFragment();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only changes what getIntent returns; partnerId is not read again, since onCreate does
        // not run for a new intent.
        setIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
