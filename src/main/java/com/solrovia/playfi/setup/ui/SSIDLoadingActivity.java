/*
 * Holds a loading screen until NetworkChangeViewModel reports whether the device is connected,
 * then moves on to CapricaSetupActivity or shows a failure state. On each resume it reads the
 * launch extras. A true "launch_caprica_activity" flag forwards after five seconds; otherwise
 * Wi-Fi monitoring starts after ten seconds. The view model's LiveData decides the outcome:
 * connected forwards and finishes, not connected shows an error text with retry and Wi-Fi settings
 * buttons. Controller network-change events restart monitoring once, and onPause cancels any
 * pending delayed step, so leaving the screen restarts the wait on return.
 */
package com.solrovia.playfi.setup.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.TransitionUtils.TransitionType;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.EventListener;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.setup.caprica.CapricaSetupActivity;
import com.solrovia.playfi.setup.networkchange.NetworkChangeViewModel;

public class SSIDLoadingActivity extends PlayFiAppCompatActivityWithOptions implements EventListener {
    private final String TAG = SSIDLoadingActivity.class.getSimpleName();
    /**
     * Set only when a network change actually restarted monitoring, so later NETWORK_HAS_CHANGED
     * events are ignored.
     */
    boolean networkChangeHandled = false;

    /* package */ View mTextHolder;
    /* package */ View mButtonHolder;
    /* package */ TextView mTextView1;
    /* package */ Button mButton1;
    /* package */ Button mButton2;
    /* package */ ProgressBar mProgressBar;

    private Unbinder unbinder;
    // An instance scoped ViewModel for maintaining WifiConnect state.
    private NetworkChangeViewModel setupViewModel;
    // Runs the delayed actions posted in onResume; pending ones are removed in onPause.
    private final Handler delayHandler = new Handler();

    private void registerBus() {
        controllerSdk.addEventListener(this);
    }

    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every system UI visibility flag on
            // the decor view; the colour branch below runs only on versions before API 23.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.modular_header_background_color));
        }
    }

    private void monitorWifiConnection() {
        // ViewModelProviders scopes the view model to this activity, so the same instance and its
        // monitoring state come back after a configuration change.
        setupViewModel =  ViewModelProviders.of(this).get(NetworkChangeViewModel.class);
        Logger.error(TAG, "SSIDLoadingActivity monitorWifiConnectedToSetupDevice");
        setupViewModel.startMonitoring();
        // Each emission hides the spinner that refreshNetworkList shows. True leaves the screen;
        // false shows the failure text and reveals the retry and settings buttons.
        setupViewModel.getChanged().observe(this, connected -> {

            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }

            if (connected) {
                Logger.error(TAG, "Observer executed for SSIDLoadingActivity true");
                launchCapricaSetup();
            } else {
                Logger.error(TAG, "Observer executed for SSIDLoadingActivity false");
                mTextView1.setText(R.string.Unable_to_Connect);
                if (mButtonHolder.getVisibility() == View.GONE) {
                    mButtonHolder.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setTitle("");
            supportActionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.action_bar_speaker_brand_logo));
        }
    }

    private void launchCapricaSetup() {
        TransitionUtils.startActivityWithTransition(this, CapricaSetupActivity.class, TransitionType.NO_ANIMATION);
        // Finishing removes this screen from the back stack, so returning from the next screen
        // does not land here.
        finish();
    }

    /**
     * Goes to wifi setting menu.
     */
    public void goToWifiSetting() {
        // Show the wi-fi setting menu
        Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
        // NEW_TASK together with MULTIPLE_TASK opens the system Wi-Fi picker in its own task,
        // separate from the app's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
    }

    /**
     * super is not called, so the back key does nothing here beyond logging.
     */
    @Override
    public void onBackPressed() {
        Logger.error(TAG, "onBackPressed:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssid_loading);
        setupToolbar();
        setupActionBar();
        applyStatusBarStyle();
        unbinder = ButterKnife.bind(this);
        // Registered here and removed in onDestroy, so controller events arrive for the whole
        // activity life, including while paused.
        registerBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controllerSdk.removeEventListener(this);
        // Must run at most once per bind; a second unbind throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no extras neither delayed step is posted, and nothing further happens on resume.
        Bundle launchData = getIntent().getExtras();
        if (launchData != null) {
            // True posts the forward after 5000 ms. Otherwise monitorWifiConnection is posted
            // after 10000 ms, but only while setupViewModel is still null; that check keeps a
            // later resume from adding a second observer once monitoring runs.
            if (launchData.getBoolean("com.solrovia.playfi.launch_caprica_activity")) {
                /* Launch Caprica setup after a 5 second delay */
                delayHandler.postDelayed(() ->
                        launchCapricaSetup(), 5000);
            } else if (setupViewModel == null) {
                /* Delay monitoring for Wifi status by 10 seconds */
                delayHandler.postDelayed(() ->
                        monitorWifiConnection(), 10000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping every pending callback means a pause before the delay elapses cancels the step,
        // and onResume posts it again with the full delay. For example, leaving at 8 s of the 10 s
        // wait restarts a new 10 s wait.
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Bound to button1. It expects setupViewModel to exist, which holds only after
     * monitorWifiConnection has run. The observer's next emission hides the spinner again.
     */
    public void refreshNetworkList() {
        mProgressBar.setVisibility(View.VISIBLE);
        mTextView1.setText(R.string.Connecting);
        setupViewModel.startMonitoring();
    }

    @Override
    public void onEvent(ControllerEvent controllerEvent, String namespace, ZoneId zoneId) {
        /* Observe for Network Change */
        if (!networkChangeHandled && controllerEvent == ControllerEvent.NETWORK_HAS_CHANGED) {
            // Events that arrive before monitoring starts are skipped without setting the flag, so
            // a later change can still restart monitoring.
            if (setupViewModel != null) {
                networkChangeHandled = true;
                setupViewModel.startMonitoring();
            }
        }
    }
}
