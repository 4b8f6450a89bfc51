/*
 * Routes settings navigation broadcasts to the matching SettingsActivity method, chosen by the
 * intent action string. While the activity's resumed flag is false, each intent is appended to its
 * pendingIntents list instead of being handled. Actions this receiver does not know are ignored.
 */
package com.solrovia.playfi.settings.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for settings navigation events
 */

class SettingsNavigationReceiver extends BroadcastReceiver {
    /**
     * The receiver reads this activity's resumed and pendingIntents fields and calls its
     * navigation methods directly.
     */
    final SettingsActivity activity;

    SettingsNavigationReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Queued intents are not dispatched here. They remain in pendingIntents in arrival order.
        if(!activity.resumed) {
            activity.pendingIntents.add(intent);
            return;
        }

        // Each known action triggers exactly one activity method.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.settings.settings_fragment":
                activity.showSettingsFragment();
                break;

            case "com.solrovia.playfi.settings.about_fragment":
                activity.showAboutFragment();
                break;

            case "com.solrovia.playfi.settings.troubleshooting_fragment":
                activity.showTroubleshootingFragment();
                break;

            case "com.solrovia.playfi.settings.licenses_fragment":
                activity.showLicensesFragment();
                break;

            case "com.solrovia.playfi.settings.advanced_settings_fragment":
                activity.showAdvancedSettingsFragment();
                break;

            // The add_device action opens setup instructions rather than showing a fragment.
            case "com.solrovia.playfi.settings.add_device_activity":
                activity.openSetupInstructions();
                break;

            case "com.solrovia.playfi.settings.update_system":
                activity.checkForUpdates();
                break;

            case "com.solrovia.playfi.settings.faq":
                activity.openFaq();
                break;

            case "com.solrovia.playfi.settings.exit_application":
                activity.exitApplication();
                break;

            // Unrecognized actions are dropped without any effect.
            default:
                break;
        }
    }
}
