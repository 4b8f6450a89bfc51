/*
 * Shows a login fragment when the starting intent carries a service login request, and closes when
 * asked to by a local broadcast. On first creation only, handleLoginRequest reads the request
 * extras, parses the JSON login details, copies uri, userCode and deviceCode into the intent
 * extras and passes the whole bundle to IHeartRadioCapricaLoginFragment. onCreate then registers a
 * CapricaLoginReceiver for the pop action. That receiver shares resumed and pendingIntents with
 * the activity: a broadcast that arrives while paused is queued and re-sent in onResume, and a pop
 * handled while resumed finishes the activity through onBackPressed.
 */
package com.solrovia.playfi.iheartradio.ui.login;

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
 * Hosts the iHeartRadio Caprica login flow. The login fragment is shown only if a service login request is passed with the intent.
 */
public class IHeartRadioCapricaLoginActivity extends PlayFiAppCompatActivityWithOptions {

    private static final String TAG = "CapricaLoginActivity";

    private FragmentManager fragmentManager;

    private BroadcastReceiver loginReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Broadcasts that CapricaLoginReceiver got while the activity was not resumed; onResume
     * re-sends each of them once and then empties the list.
     */
    final ArrayList<Intent> pendingIntents = new ArrayList<Intent>();
    /**
     * True from onResume until onPause. It starts false, so a broadcast that arrives before the
     * first onResume is queued instead of acted on.
     */
    boolean resumed;

    /**
     * Back finishes the whole activity rather than popping the fragment back stack, so the pop
     * broadcast closes the login screen together with its host.
     */
    @Override public void onBackPressed() {
        finishAfterTransition();
    }

    @Override protected boolean isServiceRootActivity() {
        return true; // This activity is a Service root activity
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate() + " + savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_no_footer);
        setupToolbar();
        fragmentManager = getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Runs only on first creation. After a recreation the saved state is non-null, and the
        // login fragment is not built a second time.
        if (savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null) {
            handleLoginRequest();
        }

        // Register for serviceLogin receiver
        IntentFilter serviceLoginFilter = new IntentFilter();
        // Same action that the fragment's sendPopFragmentBroadcast sends and that
        // CapricaLoginReceiver switches on.
        serviceLoginFilter.addAction("com.solrovia.playfi.iheartradio.pop_caprica_login_fragment");

        loginReceiver = new CapricaLoginReceiver(this);
        // This registration is removed in onDestroy, so the receiver lives for the whole activity
        // lifetime, including while paused.
        localBroadcastManager.registerReceiver(loginReceiver, serviceLoginFilter);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();

        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(loginReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From now on the receiver queues broadcasts into pendingIntents instead of acting on
        // them.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        for (Intent pendingIntent : pendingIntents) {
            Logger.debug(TAG, "onResume() - Process pending intent [" + pendingIntent + "]");
            // The re-sent intent comes back through CapricaLoginReceiver, which now sees resumed
            // as true and handles it.
            localBroadcastManager.sendBroadcast(pendingIntent);
        }
        pendingIntents.clear();
    }

    protected void handleLoginRequest() {
        Intent mIntent = this.getIntent();
        // A missing flag reads as false, and then the method does nothing.
        boolean isServiceLoginRequest = mIntent.getBooleanExtra("iHeartRadioCapricaServiceLoginRequest", false);

        if (isServiceLoginRequest) {
            ZoneId mZoneEnum = (ZoneId) mIntent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
            String mUserNameFromCaprica = mIntent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
            MediaSourceType mSourceEnum = (MediaSourceType) mIntent.getSerializableExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
            final String loginDetails = mIntent.getStringExtra("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");

            Logger.debug(TAG, "IHeartRadio caprica login :  onResumeFragment  start AsynTask loginDetails = " + (loginDetails != null ? "<hidden>" : null) + " mUserNameFromCaprica = " + mUserNameFromCaprica
                    + " mSourceEnum = " + mSourceEnum + " mZoneEnum = " + mZoneEnum );
            // If the login details are blank, or the source or zone is missing, the activity
            // finishes without showing a fragment.
            if (StringUtils.isNotBlank(loginDetails) && mSourceEnum != null && mZoneEnum != null) {
                try {
                    // create jsonObject
                    JSONObject obj = new JSONObject(loginDetails);
                    // getString throws JSONException when a key is absent, which lands in the
                    // catch below. A key that is present but blank makes this false instead.
                    boolean areMandatoryParametersAvailable = StringUtils.isNotBlank(obj.getString("uri")) && StringUtils.isNotBlank(obj.getString("deviceCode")) && StringUtils.isNotBlank(obj.getString("userCode"));

                    if(areMandatoryParametersAvailable) {
                        String uri = obj.getString("uri");
                        if (!uri.startsWith("https://")) {
                          uri = "https://" + uri;
                        }
                        Logger.debug("IHR 3rd Party" , "launchCapricaLoginFragment" + uri.toString() + ", " + obj.getString("userCode"));
                        // These are written into the launching intent, so getExtras returns one
                        // bundle holding both the original request extras, which the fragment
                        // reads in onResume, and the parsed fields, which it reads in onCreate.
                        mIntent.putExtra("uri", uri);
                        mIntent.putExtra("userCode", obj.getString("userCode"));
                        mIntent.putExtra("deviceCode", obj.getString("deviceCode"));
                        showCapricaLoginFragment(mIntent.getExtras());
                    } else {
                        Logger.debug(TAG, "IHeartRadio caprica login : Received incorrect data from Caprica.");
                    }
                }
                catch (JSONException e) {
                    // A parse failure only logs. The activity stays open and no fragment is shown.
                    Logger.debug(TAG, "IHeartRadio caprica login : Received incorrect data from Caprica.");
                    e.printStackTrace();
                }
            } else {
                // Caprica sent insufficient data, so close the activity.
                Logger.debug(TAG, "IHeartRadio caprica login : Received incorrect data from Caprica.");
                finishAfterTransition();
            }
            // Clears the request flag on the intent, so a later read of this intent does not see a
            // pending request.
            mIntent.putExtra("iHeartRadioCapricaServiceLoginRequest", false);
        }
    }

    /**
     * Replaces whatever is in fragment_container with the slide transition and adds the change to
     * the back stack.
     */
    private void showFragment(Fragment fragment, String fragmentTag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction,
                TransitionUtils.TransitionType.SLIDE_RIGHT,
                TransitionUtils.TransitionType.SLIDE_LEFT);
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.setTransition(0);
        fragmentTransaction.commit();
    }

    /**
     * If the top back stack entry's name equals the login fragment TAG, returns without adding a
     * second copy.
     */
    private void showCapricaLoginFragment(Bundle mLaunchServiceInfoBundle) {
        // first check if top of stack is already Caprica login fragment.
        int count = fragmentManager.getBackStackEntryCount();
        if (count >= 1) {
            String fragmentTag = fragmentManager.getBackStackEntryAt(count - 1).getName();
            if (fragmentTag.equals(IHeartRadioCapricaLoginFragment.TAG)) {
                return;
            }
        }

        //launch Caprica login Fragment
        IHeartRadioCapricaLoginFragment capricaLoginFragment = new IHeartRadioCapricaLoginFragment();
        // The bundle holds the Caprica request extras together with the parsed uri, userCode and
        // deviceCode.
        capricaLoginFragment.setArguments(mLaunchServiceInfoBundle);
        showFragment(capricaLoginFragment, IHeartRadioCapricaLoginFragment.TAG);
    }
}
