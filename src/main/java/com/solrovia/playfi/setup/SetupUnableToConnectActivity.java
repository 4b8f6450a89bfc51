/*
 * Retries joining the router from the pending pair as soon as it is created, keeping its message,
 * buttons and action bar hidden behind a progress dialog the user cannot cancel. connectToNetwork
 * asks SetupFacade to connect and hands the dialog to an UnableToConnectWaitRunnable on a new
 * thread. ActivityHandler reacts to each message it gets by reading the static connectionResolved
 * flag: if it is set, navigateToNextScreen routes onward by band and band mode; otherwise the
 * screen is revealed so the user can refresh or pick another network. A 4001 result from a later
 * screen is passed up and closes this one.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.FrequencyBand;
import com.solrovia.playfi.device.info.RouterInfo;
import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.device.info.TestStatus;

import java.lang.ref.WeakReference;

/**
 * Activity that informs the user that we were unable to connect to the desired router.
 * It retries the connection right away and automatically proceeds ahead if the retry succeeded;
 * otherwise it shows its buttons to the user.
 */

public class SetupUnableToConnectActivity extends PlayFiAppCompatActivityWithOptions {
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "SetupUnableToConnectActivity - ";

    private TextView messageText;
    private Button firstButton;
    private Button secondButton;

    private AppSession app;
    private SetupFacade setupManager;
    private Context context;

    /**
     * Built in onCreate, so it handles messages on the thread that runs onCreate; every message it
     * receives triggers the resolved-or-not decision in ActivityHandler.handleMessage.
     */
    ActivityHandler handler7;
    /**
     * Static, so it is shared by every instance; onCreate resets it to false before each retry,
     * and handleMessage reads it to choose between moving on and showing the buttons.
     */
    static boolean connectionResolved;

    /**
     * Resource id of the theme's highlight text color, filled by resolveHighlightColor and used to
     * color the network name in the message.
     */
    private int highlightColorResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(packageName, logPrefix + "onCreate()");
        // A NullPointerException thrown by the superclass's onCreate is only logged, and setup of
        // this screen carries on.
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error(packageName, logPrefix + e.getMessage());
        }
        setContentView(R.layout.setup_activity_unable_to_connect);

        setupToolbar();
        configureActionBar();
        this.resolveHighlightColor();

        app = AppSession.getInstance();
        setupManager = SetupFacade.getInstance();
        context = this;
        handler7 = new ActivityHandler(this);

        messageText = (TextView) findViewById(R.id.text1);

        String rawString;

        // Stays empty when no data source is set, so the message then shows an empty highlighted
        // name.
        String NetworkName = "";
        if (app.isDataSourceSet()) {
            // Index 1 of the pending pair supplies the name shown in the message; connectToNetwork
            // passes the same entry to connectToRouter.
            NetworkName = app.getPendingPair().get(1);

        } else {
            Logger.error(packageName, logPrefix + "ERROR! mApp.getUsingHiddenAccessPoint returned false in situation it should not have!!!");

        }

        rawString = this.getString(R.string.Unable_to_Connect_Verbose);
        // Newlines become HTML line breaks, because Html.fromHtml below would otherwise collapse
        // them into spaces.
        rawString = rawString.replace("\n", "<br />");

        // The format placeholder receives the network name wrapped in a font tag that carries the
        // resolved highlight color, so only the name stands out.
        rawString = String.format(
                        rawString,
                        "<font color=\"" + this.getResources().getColor(this.highlightColorResId) + "\">" + NetworkName + "</font>"
        );


        // html interpret the resulting string
        messageText.setText(Html.fromHtml(rawString));

        firstButton = (Button) findViewById(R.id.button1);
        // Wired here but invisible until showButtons runs.
        firstButton.setOnClickListener(new UnableToConnectRefreshClickListener(this));

        secondButton = (Button) findViewById(R.id.button2);
        secondButton.setOnClickListener(new UnableToConnectSelectNetworkClickListener(this));

        // Reset before connecting so a value left by an earlier instance cannot decide this
        // attempt.
        connectionResolved = false;

        // Hiding first means the user sees only the progress dialog while the retry is pending.
        hideButtons();
        connectToNetwork();
    }

    /**
     * Resolve the id of the color to use for highlighting text when necessary.
     */
    private void resolveHighlightColor() {
        TypedValue outValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.highlight_text_color, outValue, true);
        this.highlightColorResId = outValue.resourceId;
    }

    /**
     * Initially hide the buttons to prevent the user from clicking them while a re-associate is still pending.
     */
    private void hideButtons() {
        // The action bar is hidden too, so its up navigation is not available while the retry
        // runs.
        this.getSupportActionBar().hide();
        messageText.setVisibility(View.INVISIBLE);
        firstButton.setVisibility(View.INVISIBLE);
        secondButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Show the buttons once we're confident that implications of the current re-associate are sorted out.
     */
    private void showButtons() {
        this.getSupportActionBar().show();
        messageText.setVisibility(View.VISIBLE);
        firstButton.setVisibility(View.VISIBLE);
        secondButton.setVisibility(View.VISIBLE);
    }

    private void configureActionBar() {
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    final void connectToNetwork() {

        // Arguments are pending-pair index 0 (the entry PasswordEnterKeyListener treats as the
        // security type), index 1, and the current media name, which PasswordEnterKeyListener sets
        // to the entered password.
        setupManager.connectToRouter(app.getPendingPair().get(0), app.getPendingPair().get(1), app.getCurrentMediaName());
        // Indeterminate and not cancelable, so the user cannot dismiss it; the dialog is handed to
        // UnableToConnectWaitRunnable, which runs on its own thread.
        ProgressDialog pDialog = ProgressDialog.show(SetupUnableToConnectActivity.this, "", getString(R.string.Connecting), true, false);

        Thread timeoutThread = new Thread(new UnableToConnectWaitRunnable(this, pDialog) );
        timeoutThread.start();

    }

    /**
     * True only when SetupFacade's test status is SUCCESS; any other status gives false.
     */
    final boolean isConnectionSucceeded(){
        if (setupManager.getTestStatus() == TestStatus.SUCCESS)
            return true;
        else return false;
    }

    /**
     * True only when the test status is FAILURE; a status that is neither SUCCESS nor FAILURE
     * makes both checks false.
     */
    final boolean isConnectionFailed(){
        if(setupManager.getTestStatus() == TestStatus.FAILURE)
            return true;
        else return false;
    }

    /**
     * Chooses the next screen from the current router's band and the session's band mode, then
     * finishes; FLAG_ACTIVITY_FORWARD_RESULT makes the started screen reply to this activity's
     * caller instead. For example, a 5 GHz router in DUAL_BAND mode goes to
     * SetupConnectingActivity, while in SINGLE_BAND or MIXED_BAND mode it goes to
     * Setup5GHzDetectedActivity.
     */
    private void navigateToNextScreen(){
        AppSession.BandMode mode = app.getBandMode();

        // findCurrentRouter has to return a router here, since its band is read without a null
        // check.
        RouterInfo routerInfo = app.findCurrentRouter(setupManager.getRouters());

        if(routerInfo.getFrequencyBand() == FrequencyBand.GHZ_5){
            if(mode == AppSession.BandMode.SINGLE_BAND || mode == AppSession.BandMode.MIXED_BAND){
                Intent startIntent = new Intent(context, Setup5GHzDetectedActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(startIntent);
                finish();
            }else if(mode == AppSession.BandMode.DUAL_BAND){
                Intent startIntent = new Intent(context, SetupConnectingActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(startIntent);
                finish();
            }else{
                // Any other band mode on a 5 GHz router falls back to choosing a network again.
                Intent startIntent = new Intent(context, SetupSelectNetworkActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(startIntent);
                finish();
            }
        }else if(routerInfo.getFrequencyBand() == FrequencyBand.GHZ_2_4){
            // A 2.4 GHz router goes straight to connecting, whatever the band mode.
            Intent startIntent = new Intent(context, SetupConnectingActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(startIntent);
            finish();
        }else{
            // Any other band value returns to network selection.
            Intent startIntent = new Intent(context, SetupSelectNetworkActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(startIntent);
            finish();
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug(packageName, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 from a later screen is passed to this activity's caller and this one finishes, so
        // each screen in the chain that does the same unwinds in turn.
        if(resultCode == 4001){
            this.setResult(4001);
            this.finish();
        }
    }

    /**
     * Handler that reacts to the result of the connection attempt:
     * moves on when the connection was resolved, otherwise shows the buttons.
     */
    static class ActivityHandler extends Handler {
        /**
         * Weak, so a queued message does not keep a finished activity reachable; once it has been
         * collected, messages are ignored.
         */
        private final WeakReference<SetupUnableToConnectActivity> activityRef;

        private ActivityHandler(SetupUnableToConnectActivity activity) {
            activityRef = new WeakReference<SetupUnableToConnectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupUnableToConnectActivity activity = activityRef.get();
            if (activity != null) {
                // Reads the static flag at the moment the message is handled, not when it was
                // sent.
                if(connectionResolved){
                    activity.navigateToNextScreen();
                }else {
                    activity.showButtons();
                }
            }
        }
    }

    /**
     * Handles changes to the device's configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
