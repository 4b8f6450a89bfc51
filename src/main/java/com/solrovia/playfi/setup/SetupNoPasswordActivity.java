/*
 * Shows the setup screen for a network that needs no password, and wires two buttons to click
 * listeners. It writes a localized sentence naming the network's SSID, with the SSID wrapped in a
 * font tag coloured with the theme's highlight colour. The SSID comes from the AppSession
 * singleton: from its pending pair when a data source is set, otherwise from the current router. A
 * child screen that returns 4001 is relayed to this screen's caller before this screen finishes.
 */
package com.solrovia.playfi.setup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;

public class SetupNoPasswordActivity extends PlayFiAppCompatActivityWithOptions {
    private AppSession playFiManager;
    private TextView networkTextView;
    private Button primaryButton;
    private Button secondaryButton;
    private int highlightColor;
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupNoPasswordActivity - ";

    private void configureActionBar() {
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Resolves the theme attribute with reference resolution turned on and keeps only the resource
     * id. onCreate later turns that id into a colour through getResources().getColor.
     */
    private void loadHighlightColor() {
        TypedValue highlightWrapper = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.highlight_text_color, highlightWrapper, true);
        this.highlightColor = highlightWrapper.resourceId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("com.solrovia.playfi", "SetupNoPasswordActivity - onActivityResult called " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 result is relayed to the caller and this screen closes. Any other result leaves
        // this screen showing.
        if (resultCode == 4001) {
            this.setResult(4001);
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("com.solrovia.playfi", "SetupNoPasswordActivity - onCreate()");
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            Logger.error("com.solrovia.playfi", "SetupNoPasswordActivity - " + e.getMessage());
        }
        this.setContentView(R.layout.setup_activity_no_password);
        this.setupToolbar();
        this.configureActionBar();
        // Must run before the text below is built, because building it reads highlightColor.
        this.loadHighlightColor();
        this.playFiManager = AppSession.getInstance();
        this.networkTextView = (TextView)this.findViewById(R.id.text1);

        try {
            String ssidStr;
            // Element 1 of the pending pair is cast to String. If it holds another type, a
            // ClassCastException is thrown and the catch below logs it.
            if (this.playFiManager.isDataSourceSet()) {
                ssidStr = (String) this.playFiManager.getPendingPair().get(1);
            } else {
                ssidStr = this.playFiManager.getCurrentRouter().getSsid();
            }

            String formatStr = this.getString(R.string.To_connect_PlayFi_devices_to_network_select_Next);
            // The resolved colour int is written into the tag's color attribute. String.format
            // then puts the whole tag into the placeholder of the localized sentence.
            String ssidFormatStr = "<font color=\"" + this.getResources().getColor(this.highlightColor) + "\">" + ssidStr + "</font>";
            String htmlStr = String.format(formatStr, ssidFormatStr);
            this.networkTextView.setText(Html.fromHtml(htmlStr));
        } catch (Exception e) {
            Logger.error("com.solrovia.playfi", "SetupNoPasswordActivity - Error when setting mNetworkTextView!! Error is - ", e);
        }

        this.primaryButton = (Button)this.findViewById(R.id.button1);
        this.primaryButton.setOnClickListener(new NoPasswordConnectClickListener(this));
        this.secondaryButton = (Button)this.findViewById(R.id.button2);
        this.secondaryButton.setOnClickListener(new NoPasswordSelectNetworkClickListener(this));
    }
}
