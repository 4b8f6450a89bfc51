/*
 * Hosts the write-settings permission flow and then hands off to MainActivity. onCreate registers
 * a PermissionsReceiver for two local actions and, on a fresh start, shows
 * WriteSettingsPermissionFragment. The fragments never switch screens themselves; they broadcast
 * instead. The receiver then calls finishWithResult to launch MainActivity and finish, or
 * showWriteSettingsMissing to swap in the error screen. The receiver stays registered from
 * onCreate to onDestroy.
 */
package com.solrovia.playfi.settings.ui.permissions;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.TransitionUtils;

/**
 * Asks for the write settings permission before launching the
 * {@link com.solrovia.playfi.MainActivity}
 *
 */
public class PermissionsActivity extends AppCompatActivity {

    private final String tag = "PermissionsActivity";
    private FragmentManager fragmentManager;
    /**
     * True unless the launching intent sets the extra_add_flag_to_back extra to false; it decides
     * whether finishWithResult adds the result value to the launch options.
     */
    private boolean returnResult;
    private BroadcastReceiver transitionReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Launches MainActivity, then finishes this activity. When returnResult is true the options
     * bundle carries 681 under the ActivityResultValue key; otherwise the bundle is empty.
     */
    final void finishWithResult() {
        Bundle options = new Bundle();
        if (returnResult) {
            options.putInt("com.solrovia.playfi.ActivityResultValue", 681);
        }
        launchMainActivity(options);
        finish();
    }

    final void showWriteSettingsMissing() {showFragment(new WriteSettingsMissingFragment(), "WriteSettingsMissingFragment");}

    /**
     * Shows the screen that asks for the MANAGE_WRITE_SETTINGS permission.
     */
    private void showWriteSettingsPermission () {
        showFragment(new WriteSettingsPermissionFragment(), "WriteSettingsPermissionFragment");
    }

    /**
     * The layout must declare a view with id toolbar; if it does not, setup fails with
     * IllegalArgumentException rather than running without an action bar.
     */
    protected final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        } else {
            throw new IllegalArgumentException("toolbar is not declared in this layout");
        }
    }

    @Override
    public void onBackPressed() {

        Logger.debug(tag, "onBackPressed() [" + this + "]");
        // Back always leaves for MainActivity and never calls super, so the back key does not pop
        // fragments off the back stack.
        finishWithResult();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.debug(tag, "onCreate() [" + this + "]");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_activity_no_footer);
        setupToolbar();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.Permission_Required);
        }

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.settings.ui.permissions.transition_to_main_menu");
        intentFilter.addAction("com.solrovia.playfi.speaker.ui.update.write_settings_missing_fragment");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onDestroy; both fragments reach this activity only
        // through these two actions.
        transitionReceiver = new PermissionsReceiver(this);
        localBroadcastManager.registerReceiver(transitionReceiver, intentFilter);

        fragmentManager = getSupportFragmentManager();
        returnResult = true;

        // Missing extras, or extras without the flag, keep returnResult true.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            returnResult = bundle.getBoolean("com.solrovia.playfi.settings.ui.permissions.extra_add_flag_to_back", true);
        }

        //  Only add the first fragment on a fresh start; otherwise it is restored.
        if (savedInstanceState == null) {
            showWriteSettingsPermission();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(transitionReceiver);
    }

    protected void launchMainActivity(final Bundle options) {
        TransitionUtils.startActivityWithTransition(this, MainActivity.class, TransitionUtils.TransitionType.DEVICE_DEFAULT, options);
    }

    private void showFragment(Fragment fragment, String fragmentTag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Slide animations are applied, and the new fragment replaces whatever is in
        // fragment_container. Each screen is also pushed on the back stack under its tag.
        TransitionUtils.applyFragmentTransition(fragmentTransaction, TransitionUtils.TransitionType.SLIDE_RIGHT, TransitionUtils.TransitionType.SLIDE_LEFT);

        fragmentTransaction.replace(R.id.fragment_container, fragment, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag);

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }
}
