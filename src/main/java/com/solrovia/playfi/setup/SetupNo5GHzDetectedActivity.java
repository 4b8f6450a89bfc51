/*
 * Runs the setup screen shown when no 5 GHz network has been found. On creation it hides its
 * controls, shows a progress dialog that cannot be cancelled, and starts a Search5GHzRunnable on a
 * new thread. The No5GHzHandler reacts to any message it receives. The static
 * selectNetworksRequested flag decides whether it moves on to the 5 GHz network picker or reveals
 * the hidden controls. has5GHzNetwork reads the router list from the shared SetupFacade. A child
 * screen that returns 4001 has that code passed up to this screen's caller before this screen
 * finishes.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.FrequencyBand;
import com.solrovia.playfi.device.info.RouterInfo;
import com.solrovia.playfi.device.info.SetupFacade;

import java.lang.ref.WeakReference;
import java.util.List;

public class SetupNo5GHzDetectedActivity extends PlayFiAppCompatActivityWithOptions {
    /**
     * Static, so every instance of this screen shares one value. onCreate resets it to false so
     * that a value left by an earlier instance does not steer the handler.
     */
    static boolean selectNetworksRequested;
    No5GHzHandler handler;
    private TextView statusText;
    private Button primaryButton;
    private Button secondaryButton;
    private SetupFacade setupFacade;
    private Context context;
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupNo5GHzDetectedActivity - ";

    private void showButtons() {
        getSupportActionBar().show();
        statusText.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the action bar and all three controls so that only the progress dialog is visible
     * while the search runs. showButtons reverses each step.
     */
    private void hideButtons() {
        getSupportActionBar().hide();
        statusText.setVisibility(View.INVISIBLE);
        primaryButton.setVisibility(View.INVISIBLE);
        secondaryButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Scans the facade's routers in order and stops at the first one on the 5 GHz band. An empty
     * list gives false. Example: bands [2.4, 5, 2.4] return true after checking two entries.
     */
    final boolean has5GHzNetwork() {
        boolean return5GHzFound = false;
        List<RouterInfo> routers = setupFacade.getRouters();
        for (int i = 0; i < routers.size(); ++i) {
            if (routers.get(i).getFrequencyBand() == FrequencyBand.GHZ_5) {
                return5GHzFound = true;
                break;
            }
        }
        return return5GHzFound;
    }

    private void openSelect5GHzNetworks() {
        Intent nextActivityIntent = new Intent(this.context, SetupSelectNetworkActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT sends the picker's result to whoever started this screen.
        // finish removes this screen so the user does not come back to it. The extra asks the
        // picker to list only 5 GHz networks.
        nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        nextActivityIntent.putExtra("showOnly5GHzNetworks", true);
        startActivity(nextActivityIntent);
        finish();
    }

    final void startSearch() {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
        // search thread runs. The thread is handed the dialog.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.Searching), true, false);
        new Thread(new Search5GHzRunnable(this, progressDialog)).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("com.solrovia.playfi", "SetupNo5GHzDetectedActivity - onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 result is relayed unchanged and this screen closes, so the code climbs back
        // through each setup screen. Any other code leaves this screen open.
        if (resultCode == 4001) {
            setResult(4001);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("com.solrovia.playfi", "SetupNo5GHzDetectedActivity - onCreate()");
        // A NullPointerException thrown by the superclass's onCreate is logged, and creation
        // carries on with the layout.
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error("com.solrovia.playfi", "SetupNo5GHzDetectedActivity - " + e.getMessage());
        }
        this.setContentView(R.layout.setup_activity_no_5ghz_detected);
        this.setupToolbar();
        this.configureActionBar();
        this.setupFacade = SetupFacade.getInstance();
        this.context = this;
        // The handler is created here, on the main thread, so its messages are handled on the UI
        // thread where the views may be touched.
        this.handler = new No5GHzHandler(this);
        this.statusText = (TextView)this.findViewById(R.id.text1);
        this.primaryButton = (Button)this.findViewById(R.id.button1);
        this.primaryButton.setOnClickListener(new SetupNo5GHzRetryClickListener(this));
        this.secondaryButton = (Button)this.findViewById(R.id.button2);
        this.secondaryButton.setOnClickListener(new SetupNo5GHzMultipleDevicesClickListener(this));
        selectNetworksRequested = false;
        // This call must come after the findViewById calls, because hideButtons dereferences all
        // three views. The controls then stay hidden until the handler calls showButtons.
        this.hideButtons();
        this.startSearch();
    }

    private void configureActionBar() {
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    static class No5GHzHandler extends Handler {
        /**
         * A weak reference lets a finished activity be garbage collected while messages are still
         * queued. handleMessage then drops those messages.
         */
        private final WeakReference<SetupNo5GHzDetectedActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            SetupNo5GHzDetectedActivity activity = this.activityRef.get();
            if (activity != null) {
                // The message content is ignored; only the static flag decides which way to go.
                if (SetupNo5GHzDetectedActivity.selectNetworksRequested) {
                    activity.openSelect5GHzNetworks();
                } else {
                    activity.showButtons();
                }
            }
        }

        private No5GHzHandler(SetupNo5GHzDetectedActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
