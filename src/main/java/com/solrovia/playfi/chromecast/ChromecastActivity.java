/*
 * Hosts the Chromecast setup screens in one fragment container and moves between them in response
 * to local broadcasts. On first creation it shows the information screen when launched with the
 * PlayFi-setup extra, and otherwise the speaker list. The speaker list needs a Chromecast in zone
 * 0, or the activity closes with a toast. ChromecastIntentReceiver handles two broadcast actions:
 * while the activity is paused they are queued in pendingIntents and re-sent from onResume, so
 * broadcast-driven screen changes run only while resumed. Back presses pop fragments until one
 * entry remains, then return to the main menu.
 */
package com.solrovia.playfi.chromecast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.chromecast.ui.ChromecastInformationFragment;
import com.solrovia.playfi.chromecast.ui.ChromecastSpeakerListFragment;
import com.solrovia.playfi.chromecast.ui.ChromecastSpeakerSelectFragment;
import com.solrovia.playfi.chromecast.util.ChromecastDeviceUtils;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.widget.SelectableItem;
import com.solrovia.playfi.widget.Toggleable;

import java.util.ArrayList;

public class ChromecastActivity extends PlayFiAppCompatActivityWithOptions {

    private FragmentManager fragmentManager;
    private LocalBroadcastManager localBroadcastManager5;
    private BroadcastReceiver chromecastReceiver;
    /**
     * Set by onResume and cleared by onPause; it stays false until the first onResume, so
     * broadcasts that arrive before then are queued rather than handled.
     */
    boolean isResumed;
    /**
     * Holds broadcasts received while the activity was not resumed, in arrival order; onResume
     * empties it after re-sending them.
     */
    final ArrayList<Intent> pendingIntents = new ArrayList<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Logger.debug("ChromecastActivity", "onCreate() + " + savedInstanceState);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_no_footer);

        setupToolbar();

        fragmentManager = getSupportFragmentManager();

        localBroadcastManager5 = LocalBroadcastManager.getInstance(this);

        final Intent intent = getIntent();
        boolean enteredFromPlayFiSetup = false;
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // ChromecastDeviceUtils.promptAlexaSetupForChromecasts puts the same key on its Alexa
            // setup broadcast. A missing bundle or a missing key both leave this false.
            enteredFromPlayFiSetup = extras.getBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
        }

        // Skipped on recreation because the fragment manager restores the earlier fragments and
        // back stack itself; adding one again would stack a duplicate entry.
        if (savedInstanceState == null) {
            if (enteredFromPlayFiSetup) {
                showInformationFragment();
            } else {
                showSpeakerListFragment();
            }
        }

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.chromecast.launch_chromecast_select_action");
        intentFilter.addAction("com.solrovia.playfi.chromecast.launch_alexa_activity");
        chromecastReceiver = new ChromecastIntentReceiver(this);

        // Registered for the activity's whole lifetime, not just while it is resumed, so
        // broadcasts sent while paused still reach the receiver and get queued; the matching
        // unregister is in onDestroy.
        localBroadcastManager5.registerReceiver(chromecastReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        Logger.debug("ChromecastActivity", "onDestroy()");
        super.onDestroy();
        if (localBroadcastManager5 != null) {
            localBroadcastManager5.unregisterReceiver(chromecastReceiver);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        isResumed = false;
    }

    @Override
    protected void onResume() {

        super.onResume();

        isResumed = true;

        // Re-sending through the local broadcast manager routes each intent back into
        // ChromecastIntentReceiver, which now sees isResumed true and acts on it.
        for (Intent pendingIntent : pendingIntents) {
            Logger.debug("ChromecastActivity", "onResume() - Process pending intent [" + pendingIntent + "]");
            localBroadcastManager5.sendBroadcast(pendingIntent);
        }
        // Cleared after the loop rather than inside it, because removing items during the for-each
        // would throw ConcurrentModificationException.
        pendingIntents.clear();
    }


    private void showInformationFragment() {
        showFragment(new ChromecastInformationFragment(), "ChromecastInformationFragment");
    }

    private void showSpeakerListFragment() {
        // When zone 0 holds no Chromecast device, the user gets a short toast and the activity
        // finishes instead of showing the list.
        if (ChromecastDeviceUtils.isChromecastInZone()) {
            showFragment(new ChromecastSpeakerListFragment(), "ChromecastSpeakerListFragment");
        } else {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.Chromecast_Devices_Not_Found), Toast.LENGTH_SHORT).show();
            finishAfterTransition();
        }
    }

    void showSpeakerSelectFragment(final DeviceGroup deviceGroup) {
        final ChromecastSpeakerSelectFragment fragment = new ChromecastSpeakerSelectFragment();
        final Bundle arguments = new Bundle();
        // The receiver takes this group from the broadcast extra with the same key, so it is null
        // if the broadcast carried none.
        arguments.putSerializable("com.solrovia.playfi.chromecast.intent_extra_playfi_device", deviceGroup);
        fragment.setArguments(arguments);
        showFragment(fragment, "SpeakerChromecastFragment");
    }

    /**
     * The tag is also the back-stack entry name, and onBackPressed relies on that to find the top
     * fragment through findFragmentByTag.
     */
    private void showFragment(final Fragment fragment, final String fragmentTag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Only entries above the first are popped. For example, with 2 entries the top one is at
        // index 1. With one or zero entries the user goes to the main menu instead of popping to
        // an empty container.
        int entryCount = fragmentManager.getBackStackEntryCount();
        boolean LastFragmentToggled = true;
        if (entryCount > 1) {
            final String fragmentName = fragmentManager.getBackStackEntryAt(entryCount - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
            // A Toggleable fragment whose isToggled() is false swallows the back press entirely; a
            // fragment that is not Toggleable counts as toggled.
            if (fragment instanceof Toggleable) {
                LastFragmentToggled = ((Toggleable) fragment).isToggled();
            }

            if (LastFragmentToggled) {
                if (fragment instanceof SelectableItem) {
                    // A selectable top fragment also hides the up arrow before the pop, and the
                    // options menu is rebuilt afterwards for the fragment underneath.
                    if (((SelectableItem) fragment).isSelectable()) {
                        final ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setDisplayHomeAsUpEnabled(false);
                        }
                    }

                    fragmentManager.popBackStack();
                    supportInvalidateOptionsMenu();
                } else {
                    switch (fragmentName) {
                        default:
                            fragmentManager.popBackStack();
                            break;
                    }
                }
            }
        } else {
            goToMainMenu4(false);
        }
    }

    /**
     * Passes the Alexa launch request to the main menu as an extra, then closes this activity.
     */
    final void launchAlexaActivity() {
        Bundle extras = new Bundle();
        extras.putBoolean("com.solrovia.playfi.chromecast.intent_extra_launch_alexa_acitivity_post_chromecast", true);
        resetToMainMenu(extras);
        finishAfterTransition();
    }

    // Navigates back to the main menu
    private void goToMainMenu4(final boolean showRegister) {

        Bundle extras = new Bundle();
        extras.putBoolean("com.solrovia.playfi.ResetToMainMenu", showRegister);
        openMainActivityWithExtras(TransitionUtils.TransitionType.SLIDE_LEFT, extras);

        // Skips the finish when the activity is already closing, so it is not finished twice.
        if (!isFinishing()) {
            finishWithMessage("goToMainMenu()");
        }

    }

    @Override
    protected boolean isServiceRootActivity() {
        return true;
    }

}
