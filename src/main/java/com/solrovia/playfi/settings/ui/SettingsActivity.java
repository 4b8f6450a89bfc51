/*
 * Runs the settings screens as fragments in one container and moves between them on local
 * broadcasts. onCreate shows the settings fragment on first launch and registers
 * SettingsNavigationReceiver for nine actions, and onDestroy unregisters it. Each show method
 * replaces the current fragment and pushes it onto the back stack, and onBackPressed pops that
 * stack until one entry is left, then finishes. Intents held in pendingIntents are broadcast again
 * on each onResume.
 */
package com.solrovia.playfi.settings.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.update.UpdateAvailability2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.setup.ui.SetupInstructionsActivity;

import java.util.ArrayList;

@Deprecated
public class SettingsActivity extends PlayFiAppCompatActivityWithMasterVolume {
    boolean resumed;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /** Intents broadcast again on the next onResume */
    ArrayList<Intent> pendingIntents = new ArrayList<Intent>();

    private androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * There are three outcomes, checked in order: with no Wi-Fi the Wi-Fi dialog shows, with
     * pending controller operations a wait toast shows, and otherwise the setup instructions open
     * with request code 0.
     */
    final void openSetupInstructions() {
        if (!AppSession.getInstance().isWifiConnected()) {
            showWifiDialog();
        } else if (PlayFiController.getInstance().getPendingOperationCount() != 0) {
            Toast.makeText(getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getApplicationContext(), SetupInstructionsActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    final void openFaq() {
        Uri u = Uri.parse("https://support.example/faq_home.html");
        AppSession.getInstance().openUrl(this, u);
    }

    final void checkForUpdates() {
        UpdateManager updateManager = UpdateManager.getInstance();
        // The checks run in order: Wi-Fi, then at least one known device, then update availability
        // for a null group. Any result other than NO_UPDATE opens the main activity with the
        // update flag set.
        if (!AppSession.getInstance().isWifiConnected()) {
            showWifiDialog();
        } else if (PlayFiController.getInstance().getAllDevices() != null && PlayFiController.getInstance().getAllDevices().size() >= 1) {
            if (updateManager.getUpdateAvailability((DeviceGroup) null) != UpdateAvailability2.NO_UPDATE) {
                Bundle updateRequiredBundle = new Bundle();
                updateRequiredBundle.putBoolean("com.solrovia.playfi.UpdateAvailable", true);
                openMainActivityWithExtras(TransitionUtils.TransitionType.SLIDE_LEFT, updateRequiredBundle);
            } else {
                Toast.makeText(getApplicationContext(), R.string.Software_Up_To_Date_Verbose, Toast.LENGTH_SHORT).show();
            }
        } else {
            showNoSpeakersDialog();
        }
    }

    final void showAboutFragment() {
        replaceFragment(new AboutFragment(), "AboutFragment");
    }

    final void showAdvancedSettingsFragment() {
        replaceFragment(new AdvancedSettingsFragment(), "AdvancedSettingsFragment");
    }

    final void showLicensesFragment() {
        replaceFragment(new LicensesFragment(), "LicensesFragment");
    }

    final void showSettingsFragment() {
        replaceFragment(new SettingsFragment(), "SettingsFragment");
    }

    final void showTroubleshootingFragment() {
        replaceFragment(new TroubleshootingFragment(), "TroubleshootingFragment");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onBackPressed() {
        // Every replaceFragment call pushes one entry, including the first settings fragment, so a
        // count of 1 means only the root screen is left. For example, Settings then About gives 2;
        // back pops to Settings, and back again finishes.
        final int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 1) {
            // the top entry's name is only dereferenced, its value is not used
            fragmentManager.getBackStackEntryAt(stackCount - 1).getName().hashCode();
            fragmentManager.popBackStackImmediate();
        } else
            finish();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.generic_activity);
        setupToolbar();

        fragmentManager = getSupportFragmentManager();

        // A non-null bundle means the activity is being recreated, and the fragment manager then
        // restores the fragments and the back stack itself, so adding the root again would stack a
        // duplicate.
        if (bundle == null) {
            showSettingsFragment();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.settings.settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.settings.about_fragment");
        intentFilter.addAction("com.solrovia.playfi.settings.troubleshooting_fragment");
        intentFilter.addAction("com.solrovia.playfi.settings.licenses_fragment");
        intentFilter.addAction("com.solrovia.playfi.settings.advanced_settings_fragment");
        intentFilter.addAction("com.solrovia.playfi.settings.add_device_activity");
        intentFilter.addAction("com.solrovia.playfi.settings.update_system");
        intentFilter.addAction("com.solrovia.playfi.settings.faq");
        intentFilter.addAction("com.solrovia.playfi.settings.exit_application");

        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new SettingsNavigationReceiver(this);
        // Only broadcasts sent through LocalBroadcastManager in this process reach the receiver,
        // and onDestroy must unregister this same instance.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This replaces the stored intent, so later getIntent calls see the newest one.
        setIntent(intent);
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
        // LocalBroadcastManager queues these for delivery on the main thread, and the list is
        // cleared afterwards so each pending intent is sent once.
        for (Intent intent : pendingIntents)
            localBroadcastManager.sendBroadcast(intent);
        pendingIntents.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void replaceFragment(Fragment fragment, final String fragment_tag) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        TransitionUtils.applyFragmentTransition(transaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);

        transaction.replace(R.id.fragment_container, fragment, fragment_tag);
        transaction.addToBackStack(fragment_tag);
        // 0 means no standard transition, which leaves only the slide animations set above.
        transaction.setTransition(0);
        // commit applies the change asynchronously and throws if the activity state has already
        // been saved.
        transaction.commit();
    }
}
