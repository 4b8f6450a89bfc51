/*
 * Hosts the login screen. On a first create whose intent has extras, handleLoginRequest parses a
 * JSON string from the extras, checks its uri, deviceCode and userCode, and shows
 * TidalCapricaLoginFragment with the enriched extras as arguments. A local receiver listens for
 * the "pop_caprica_login_fragment" action that the fragment sends after the browser step, and it
 * is unregistered in onDestroy. Intents in pendingIntents are sent as local broadcasts on the next
 * onResume and then dropped.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for Tidal, starting the caprica login flow.
 */
public class TidalCapricaLoginActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * Set in onCreate before handleLoginRequest, which may call showFragment.
     */
    private FragmentManager fragmentManager;
    private BroadcastReceiver loginReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * True between onResume and onPause; package-private, so other classes in this package can
     * read it.
     */
    boolean resumed;
    /**
     * Held until the next onResume, then broadcast in insertion order and cleared.
     */
    final ArrayList<Intent> pendingIntents = new ArrayList<>();

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back closes the whole activity instead of popping the fragment
        // back stack.
        finishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("CapricaLoginActivity", "onCreate() + " + savedInstanceState);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        setupToolbar();

        fragmentManager = getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // When state is restored, the fragment manager brings back the fragment itself, so the
        // request is handled only on a first create.
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                handleLoginRequest();
            }
        }

        // The filter matches only the pop action sent by TidalCapricaLoginFragment.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.tidal.pop_caprica_login_fragment");
        loginReceiver = new CapricaLoginReceiver(this);
        localBroadcastManager.registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Logger.debug("CapricaLoginActivity", "onDestroy()");
        super.onDestroy();

        // Guards the unregister call on localBroadcastManager, which is assigned in onCreate.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(loginReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Broadcast any pending intents
        for (Intent intent : pendingIntents) {
            Logger.debug("CapricaLoginActivity", "onResume() - Process pending intent [" + intent + "]");
            localBroadcastManager.sendBroadcast(intent);
        }

        // Clearing after the loop avoids a ConcurrentModificationException and ensures each
        // pending intent is sent only once.
        pendingIntents.clear();
    }

    /**
     * Process the intent and handle the caprica request.
     */
    protected void handleLoginRequest() {
        Intent intent = getIntent();
        // Acts only when this flag is true; the flag is reset at the end, so the same intent is
        // not processed twice.
        if (intent.getBooleanExtra("tidalCapricaServiceLoginRequest", false)) {
            ZoneId mZoneEnum = (ZoneId) intent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
            String mUserNameFromCaprica = intent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");

            MediaSourceType mSourceEnum = (MediaSourceType) intent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
            String loginDetails = intent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");
            // Logs "[hidden]" instead of the login details so the JSON does not reach the log.
            Logger.debug("CapricaLoginActivity", "Tidal caprica login :  onResumeFragment  start AsynTask " +
                    "loginDetails = " + (loginDetails != null ? "[hidden]" : null) +
                    " mUserNameFromCaprica = " + mUserNameFromCaprica +
                    " mSourceEnum = " + mSourceEnum +
                    " mZoneEnum = " + mZoneEnum);

            // All three are required; if one is missing or the details are blank, only a debug
            // line is logged and no fragment is shown.
            if (StringUtils.isNotBlank(loginDetails) && mSourceEnum != null && mZoneEnum != null) {
                try {
                    JSONObject loginResponse = new JSONObject(loginDetails);
                    // getString throws JSONException when a key is absent, which ends in the same
                    // debug message as blank values.
                    boolean isResponseValid = StringUtils.isNotBlank(loginResponse.getString("uri")) && StringUtils.isNotBlank(loginResponse.getString("deviceCode")) && StringUtils.isNotBlank(loginResponse.getString("userCode"));
                    if (isResponseValid) {
                        String loginUri = loginResponse.getString("uri");
                        if (!loginUri.startsWith("https://")) {
                            loginUri = "https://" + loginUri;
                        }

                        // Adding the values to the intent means getExtras passes them to the
                        // fragment together with the original zone, source, username and login
                        // details extras.
                        intent.putExtra("uri", loginUri);
                        intent.putExtra("userCode", loginResponse.getString("userCode"));
                        intent.putExtra("deviceCode", loginResponse.getString("deviceCode"));
                        showCapricaLoginFragment(intent.getExtras());
                    } else {
                        Logger.debug("CapricaLoginActivity", "Tidal caprica login : Received incorrect data from Caprica.");
                    }

                } catch (JSONException e) {
                    Logger.debug("CapricaLoginActivity", "Tidal caprica login : Received incorrect data from Caprica.");
                    e.printStackTrace();
                }
            } else {
                Logger.debug("CapricaLoginActivity", "Tidal caprica login : Received incorrect data from Caprica.");
            }

            // Runs whether or not the login data was valid.
            intent.putExtra("tidalCapricaServiceLoginRequest",false);

        }

    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Installs the custom slide animations before the replace.
        TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        transaction.replace(R.id.fragment_container, fragment, tag);
        // The back stack entry is added without a name.
        transaction.addToBackStack((String) null);
        // 0 is FragmentTransaction.TRANSIT_NONE, so no standard transit animation is added.
        transaction.setTransition(0);
        transaction.commit();
    }

    private void showCapricaLoginFragment(Bundle bundle) {
        int count = fragmentManager.getBackStackEntryCount();
        if (count >= 1 && fragmentManager.getBackStackEntryAt(count-1).getName().equals("TidalCapricaLoginFragment")) {
            return;
        }

        // The arguments hold every extra of the launching intent, plus uri, userCode and
        // deviceCode.
        Fragment fragment = new TidalCapricaLoginFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, "TidalCapricaLoginFragment");
    }
}
