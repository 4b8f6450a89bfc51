/*
 * Short-lived activity started from the web notification. For launch_internal_webview it opens the
 * URL extra in a Custom Tab, and in every case it then finishes. On Android O and later it builds
 * a tab intent directly with no session. On earlier versions it goes through
 * CustomTabsHelper.launchCustomTab, which uses the bound session and then stops CustomTabService.
 */
package com.solrovia.playfi.pushnotification.handler;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.philips.playfi.R;

public class PushNotificationWebViewActivity extends AppCompatActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        final String action = intent.getStringExtra("com.solrovia.playfi.pushnotification.messagehandler.Action");

        // A null action extra makes this switch throw; any other action only falls through to
        // finish.
        switch (action) {
            case "launch_internal_webview":
                final String urlString = intent.getStringExtra("com.solrovia.playfi.pushnotification.messagehandler.Url");

                // From O onward the tab is launched without a session from CustomTabsHelper's
                // binding.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(this,
                            R.color.brandable_material_colorPrimary));
                    builder.setShowTitle(false);
                    final CustomTabsIntent customTabsIntent = builder.build();
                    try {
                        customTabsIntent.launchUrl(this, Uri.parse(urlString));
                    } catch (final ActivityNotFoundException|SecurityException e) {
                        final Toast toast = Toast.makeText(this, R.string.Browser_Disabled_Message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    CustomTabsHelper.launchCustomTab(this, urlString);
                }
                break;
            default:
                break;
        }
        // Always reached, so the activity never stays on screen.
        finish();
    }
}
