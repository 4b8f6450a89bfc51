/*
 * Hosts the sign-in screen for an Amazon login request carried in the launching intent. On first
 * creation, handleCapricaLoginRequest checks the zone, source and JSON payload extras. If they are
 * valid, it copies the uri, user code and device code into the intent and shows
 * AmazonCapricaLoginFragment with all of the intent's extras as arguments. The fragment later
 * sends a pop_caprica_login_fragment local broadcast. CapricaLoginReceiver queues that broadcast
 * in pendingIntents while the activity is paused, onResume sends the queue again, and on delivery
 * the receiver calls onBackPressed, which finishes the activity.
 */
package com.solrovia.playfi.amazon.ui.login;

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
 * Amazon service login requested by Caprica for a zone.
 * The Caprica payload carries the activation uri, the user code and the device code.
 */
public class AmazonCapricaLoginActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * These keys are shared with AmazonCapricaLoginFragment, which reads URI_KEY and USER_CODE_KEY
     * back from its arguments; they are also the field names expected inside the JSON payload.
     */
    public static String URI_KEY = "uri";
    public static String USER_CODE_KEY = "userCode";
    public static String DEVICE_CODE_KEY = "deviceCode";
    private static final String TAG = "AmazonCapricaLoginActivity";

    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager4;

    private BroadcastReceiver loginReceiver;
    /**
     * Holds broadcasts that arrived while the activity was paused; CapricaLoginReceiver fills it
     * and onResume replays and empties it. resumed follows onResume and onPause so the receiver
     * knows whether to queue.
     */
    final ArrayList<Intent> pendingIntents = new ArrayList<>();
    boolean resumed;

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }


    /**
     * Does nothing unless the amazonCapricaServiceLoginRequest extra is true. Bad data (a blank
     * payload, a missing source or zone, unparsable JSON, or any of the three fields blank) is
     * only logged, and no fragment is shown.
     */
    private void handleCapricaLoginRequest() {
        Intent lIntent = getIntent();

        if (lIntent.getBooleanExtra("amazonCapricaServiceLoginRequest", false)) {    // Amazon Caprica login request from Caprica.
            // extract credentials from payload of Amazon Caprica login request
            ZoneId mZoneEnum = (ZoneId) lIntent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
            String mUserNameFromCaprica = lIntent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
            MediaSourceType mSourceEnum = (MediaSourceType) lIntent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
            String loginDetails = lIntent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra"); // caprica payload

            Logger.debug(TAG, "Amazon caprica login :  onResumeFragment  start AsynTask loginDetails = " + loginDetails + " mUserNameFromCaprica = " + mUserNameFromCaprica + " mSourceEnum = " + mSourceEnum + " mZoneEnum = " + mZoneEnum);
            if (!StringUtils.isNotBlank(loginDetails) || mSourceEnum == null || mZoneEnum == null) {
                Logger.debug(TAG, "Amazon caprica login : Received incorrect data from Caprica.");
            } else {
                boolean success = false;
                try {
                    JSONObject payload = new JSONObject(loginDetails); // caprica payload to JSON

                    // getString throws JSONException when a key is absent, so a missing field ends
                    // in the catch below, while a field that is present but blank makes success
                    // false.
                    success = StringUtils.isNotBlank(payload.getString(URI_KEY))
                            && StringUtils.isNotBlank(payload.getString(DEVICE_CODE_KEY))
                            && StringUtils.isNotBlank(payload.getString(USER_CODE_KEY));

                    if (success) {
                        String url = payload.getString(URI_KEY);
                        url = !url.startsWith("https://") ? "https://" + url : url;
                        lIntent.putExtra(URI_KEY, url);
                        lIntent.putExtra(USER_CODE_KEY, payload.getString(USER_CODE_KEY));
                        lIntent.putExtra(DEVICE_CODE_KEY, payload.getString(DEVICE_CODE_KEY));
                        //  show fragment.
                        showCapricaLoginFragment(lIntent.getExtras());
                    } else {
                        Logger.debug(TAG, "Amazon caprica login : Received incorrect data from Caprica.");
                    }
                } catch (JSONException e) {
                    Logger.debug(TAG, "Amazon caprica login : Received incorrect data from Caprica.");
                    e.printStackTrace();
                }
            }

            // Runs for valid and invalid requests alike and clears the flag on the activity's
            // intent, so later reads of that intent see no pending request.
            lIntent.putExtra("amazonCapricaServiceLoginRequest", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the whole activity instead of popping the fragment back stack;
        // CapricaLoginReceiver also calls this to end the flow.
        finishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate() + " + savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_no_footer);
        setupToolbar();

        fragmentManager = getSupportFragmentManager();
        localBroadcastManager4 = LocalBroadcastManager.getInstance(this);

        // Handled only on first creation; after recreation the fragment manager restores the
        // fragment from saved state.
        if (savedInstanceState == null){
            if (getIntent() != null && getIntent().getExtras() != null) {
                handleCapricaLoginRequest();
            }
        }

        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.solrovia.playfi.amazon.pop_caprica_login_fragment");
        loginReceiver = new CapricaLoginReceiver(this);
        localBroadcastManager4.registerReceiver(loginReceiver, loginFilter);

    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();
        if(localBroadcastManager4 != null) {
            localBroadcastManager4.unregisterReceiver(loginReceiver);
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
        // resumed is set before the replay so the receiver handles these intents instead of
        // queuing them again. LocalBroadcastManager.sendBroadcast delivers later on the main
        // thread, so the list does not change while it is walked and can be cleared right after.
        resumed = true;
        for (Intent intent: pendingIntents) {
            Logger.debug(TAG, "onResume() - Process pending intent [" + intent + "]");
            localBroadcastManager4.sendBroadcast(intent);
        }
        pendingIntents.clear();
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // The slide animations come from TransitionUtils; setTransition(0) below selects no
        // standard transition, so only these custom animations apply.
        TransitionUtils.applyFragmentTransition(ft, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);

        ft.replace(R.id.fragment_container, fragment, tag);
        ft.addToBackStack(null);
        ft.setTransition(0);
        ft.commit();
    }

    /**
     * Builds a new login fragment with the given extras as arguments and shows it under TAG_NAME.
     */
    private void showCapricaLoginFragment(Bundle bundle) {
        String tag = AmazonCapricaLoginFragment.TAG_NAME;
        int count = fragmentManager.getBackStackEntryCount();
        if (count >= 1) {
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(count - 1);
            if (backEntry.getName().equals(tag)) {
                return;
            }
        }
        Fragment capricaLoginFragment = new AmazonCapricaLoginFragment();
        capricaLoginFragment.setArguments(bundle);
        showFragment(capricaLoginFragment, tag);
    }
}
