/*
 * Handles the setup screen shown when no device was found to set up. startSearch shows a reusable
 * progress dialog and polls on a new thread through DevicePollRunnable. The NothingFoundHandler,
 * created in onCreate, calls showNextStep for any message it receives. showNextStep reads the
 * setup networks from the SetupFacade. If there are one or more, it releases active zones,
 * restarts the device search and hands over to the one-device or multiple-devices screen. Back
 * restarts setup and returns to the main menu, and for four brands two link texts open further
 * help.
 */
package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.BrandDefaults;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.TransitionUtils;
import com.solrovia.playfi.device.info.SetupNetwork;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.lang.ref.WeakReference;
import java.util.List;

public class SetupNothingFoundToSetupActivity extends PlayFiAppCompatActivityWithOptions {
    /**
     * The shared facade instance that supplies the list of setup networks and resets setup on
     * back.
     */
    com.solrovia.playfi.device.info.SetupFacade networkScanner;
    NothingFoundHandler handler;
    ProgressDialog searchDialog;
    boolean searchInProgress;
    View anchorView;
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupNothingFoundToSetupActivity - ";

    private void showNextStep() {
        List<SetupNetwork> list = this.networkScanner.getSetupNetworks();
        // Only a size of 1 or more leads anywhere. With an empty list nothing happens and this
        // screen stays up.
        if (list.size() == 1) {
            int i;
            // Release any active zones before continuing setup
            for (i = 0; i < 7; ++i) {
                // Zone indices 0 through 6 are checked, seven in all, and only the zones reported
                // active are released.
                ZoneId zoneId = AppSession.getInstance().getZoneByIndex(i);
                if (controllerSdk.isZoneActive(zoneId)) {
                    controllerSdk.releaseZone(zoneId);
                }
            }

            // The device search restarts only after the zones are released, then the chosen screen
            // takes over. The forward-result flag sends that screen's result to this screen's
            // caller, and finish drops this screen.
            controllerSdk.startSearchingForDevices();
            Intent nextActivityIntent = new Intent(this.anchorView.getContext(), SetupOneDeviceDetectedActivity.class);
            nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            this.startActivity(nextActivityIntent);
            this.finish();
        } else if (list.size() > 1) {
            // Repeats the release-and-restart steps of the single-network branch; only the target
            // screen differs.
            for (int i = 0; i < 7; ++i) {
                ZoneId zoneId = AppSession.getInstance().getZoneByIndex(i);
                if (controllerSdk.isZoneActive(zoneId)) {
                    controllerSdk.releaseZone(zoneId);
                }
            }

            controllerSdk.startSearchingForDevices();
            Intent nextActivityIntent = new Intent(this.anchorView.getContext(), SetupMultipleDevicesDetectedActivity.class);
            nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            this.startActivity(nextActivityIntent);
            this.finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("com.solrovia.playfi", "SetupNothingFoundToSetupActivity - onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 result is relayed to the caller and this screen closes. Any other code keeps it
        // open.
        if (resultCode == 4001) {
            this.setResult(4001);
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen. It resets setup state in the facade, opens
        // the main menu and closes this screen.
        this.networkScanner.restartSetup();
        this.goToMainMenu();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("com.solrovia.playfi", "SetupNothingFoundToSetupActivity - onCreate()");
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error("com.solrovia.playfi", "SetupNothingFoundToSetupActivity - " + e.getMessage());
        }
        this.setContentView(R.layout.setup_activity_nothing_found_to_setup);
        this.setupToolbar();
        this.configureActionBar();
        this.networkScanner = com.solrovia.playfi.device.info.SetupFacade.getInstance();
        // Only for package names with this prefix, the second text view gets the manual setup-mode
        // instruction in place of its layout text.
        if (this.getPackageName().startsWith("com.wren")) {
            TextView textView = (TextView)this.findViewById(butterknife.R.id.text2);
            textView.setText(R.string.To_manually_start_Setup_Mode_hold_down_the_setup_button);
        }

        // The handler is created on the main thread, so showNextStep runs on the UI thread.
        // searchDialog starts as null, so startSearch builds it on first use.
        this.handler = new NothingFoundHandler(this);
        this.searchDialog = null;
        Button button = (Button)this.findViewById(R.id.button1);
        button.setOnClickListener(new NothingFoundClickListener(this));
        // For these four brands the instruction block is shown. Each of the two link texts, if the
        // layout has it, becomes a clickable span.
        if (BrandDefaults.DEFAULT_BRAND == Brand.DISH || BrandDefaults.DEFAULT_BRAND == Brand.DTS || BrandDefaults.DEFAULT_BRAND == Brand.PHILIPS || BrandDefaults.DEFAULT_BRAND == Brand.POLK_OMNI) {
            this.findViewById(R.id.instruction_container).setVisibility(View.VISIBLE);
            TextView textView = (TextView)this.findViewById(R.id.dish_link);
            if (textView != null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setVisibility(View.VISIBLE);
                // The span covers the whole text, from index 0 to its length, so a tap anywhere on
                // the text fires it. LinkMovementMethod is what passes taps to a ClickableSpan.
                SpannableString ss = new SpannableString(textView.getText());
                ss.setSpan(new NothingFoundClickableSpan(this), 0, textView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(ss);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            TextView textView2 = (TextView)this.findViewById(R.id.philips_tv);
            if (textView2 != null) {
                textView2.setMovementMethod(LinkMovementMethod.getInstance());
                textView2.setVisibility(View.VISIBLE);
                SpannableString ss2 = new SpannableString(textView2.getText());
                ss2.setSpan(new NothingFoundClickableSpan2(this), 0, textView2.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView2.setText(ss2);
                textView2.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed when the activity is destroyed so its window is not leaked.
        // Setting the field to null drops the reference.
        if (this.searchDialog != null) {
            this.searchDialog.dismiss();
            this.searchDialog = null;
        }

    }

    private void configureActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * The flag travels in the extras under this key, and the prompt opens with a zoom-in
     * transition.
     */
    void openSetupPrompt(boolean showDishSetup) {
        Bundle params = new Bundle();
        params.putBoolean("com.solrovia.playfi.speaker.ui.startup.show_dish_setup", showDishSetup);
        TransitionUtils.startActivityWithTransition(this, SetupPromptActivity.class, TransitionUtils.TransitionType.ZOOM_IN, params);
    }

    void startSearch(View anchorView) {
        // The dialog is built once and reused on later searches. setCancelable(false) stops back
        // and outside touches from closing it, and key events go to NothingFoundKeyListener.
        if (this.searchDialog == null) {
            this.searchDialog = new ProgressDialog(this);
            this.searchDialog.setTitle("");
            this.searchDialog.setMessage(this.getString(R.string.Search_For_Devices));
            this.searchDialog.setIndeterminate(true);
            this.searchDialog.setCancelable(false);
            this.searchDialog.setOnKeyListener(new NothingFoundKeyListener(this));
        }

        this.searchDialog.show();
        this.searchInProgress = true;
        // Each call starts its own polling thread, given this activity and the view passed in.
        new Thread(new DevicePollRunnable(this, anchorView)).start();
    }

    static class NothingFoundHandler extends Handler {
        /**
         * A weak reference lets a destroyed activity be collected. Messages that arrive after that
         * are ignored.
         */
        private final WeakReference<SetupNothingFoundToSetupActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            SetupNothingFoundToSetupActivity activity = this.activityRef.get();
            if (activity != null) {
                // Every message, whatever its content, leads to showNextStep.
                activity.showNextStep();
            }

        }

        private NothingFoundHandler(SetupNothingFoundToSetupActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
