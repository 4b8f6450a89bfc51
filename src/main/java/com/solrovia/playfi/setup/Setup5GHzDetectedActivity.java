/*
 * Shows a setup screen telling the user the network is 5GHz, naming the SSID in the theme's
 * highlight color inside a localized HTML message. The SSID comes from the second entry of the
 * session's pending pair when a data source is set, otherwise from the current router, and is
 * empty when neither exists. A 4001 result from a child screen is passed back to the caller and
 * closes this screen, and the action button's clicks go to a separate listener that is given this
 * activity.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.device.info.RouterInfo;

/**
 * <p>
 * Activity shown when a 5GHz network is detected during setup
 * </p>
 */

public class Setup5GHzDetectedActivity extends PlayFiAppCompatActivityWithOptions {

    // Log variables.
    private final String packageName = "com.solrovia.playfi";
    private final String logPrefix = "Setup5GHzDetectedActivity - ";

    private Button actionButton;
    private TextView messageView;

    private AppSession setupInfo;

    private int highlightColor;

    private void setupActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    private void loadHighlightColor() {
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.highlight_text_color, outValue, true);
        // The color resource id is kept rather than the color itself; onCreate resolves it with
        // getResources().getColor when it builds the message.
        highlightColor = outValue.resourceId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(packageName, logPrefix + "onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Pass result 4001 on to the caller and close
        if (resultCode == 4001) {
            // The same 4001 is set as this screen's result before finishing, so the screen that
            // started this one receives it too.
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
        Logger.debug(packageName, logPrefix + "onCreate()");

        // A NullPointerException from the superclass onCreate is logged and swallowed, so layout
        // setup still continues.
        try {
            super.onCreate(savedInstanceState);
        }catch(NullPointerException e) {
            Logger.error(packageName, logPrefix + e.getMessage());
        }

        // Setup the layout
        setContentView(R.layout.setup_activity_5ghz_detected);
        setupToolbar();
        setupActionBar();
        loadHighlightColor();

        setupInfo = AppSession.getInstance();

        String connectedSSID;

        if (setupInfo.isDataSourceSet()) {
            // Index 1 of the pending pair is read as the SSID here, while the password screen
            // reads index 0 as the security type.
            connectedSSID = (String) setupInfo.getPendingPair().get(1);
        } else {
            RouterInfo currentRouter = setupInfo.getCurrentRouter();

            if (null != currentRouter) {
                connectedSSID = currentRouter.getSsid();
            } else {
                // With no router the message still builds, just with an empty highlighted name.
                connectedSSID = "";
            }
        }

        messageView = (TextView) findViewById(R.id.text1);

        // The SSID is escaped so it is shown as plain text inside the HTML message
        String hightlightedSSIDString = "<font color=\"" + getResources().getColor(highlightColor) + "\">"
                + TextUtils.htmlEncode(connectedSSID) + "</font>";
        // The format string takes the font-wrapped SSID as its argument; getColor returns an ARGB
        // int that is written as a signed decimal, for example opaque white 0xFFFFFFFF becomes -1.
        String message = String.format(getString(R.string.GHz5_Network_Detected_Verbose), hightlightedSSIDString);
        messageView.setText(Html.fromHtml(message));

        // Find and configure the action button
        actionButton = (Button) findViewById(R.id.button1);
        actionButton.setOnClickListener(new FiveGHzDetectedSelectNetworkClickListener(this));
    }
}
