/*
 * Handles taps on the settings list. Position 0 opens the Play Store page, position 1 logs out
 * unless AppSession reports the feature as disabled, and any other position is ignored.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.AppSession;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {

    final GooglePlayMusicSettingsFragmentActivity activity;

    SettingsItemClickListener(GooglePlayMusicSettingsFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                activity.openPlayStore();
                break;
            case 1:
                if (!AppSession.isFeatureDisabled()) {
                    activity.logout();
                }
                break;
        }
    }
}
