package com.solrovia.playfi.sdk.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Invisible activity that finishes right after creation. Unless the session type extra is set,
 * it first flags a pending refresh on the {@link PlayerSingleton}.
 */
public class DummyNotificationActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to false when absent, so a plain launch flags a refresh.
        boolean isExternalSession = getIntent().getBooleanExtra("solrovia.intent.action.PLAYFI_NOTIFICATION_SESSION_TYPE_EXTRA", false);
        if (!isExternalSession){
            PlayerSingleton.getInstance().setPendingRefresh();
        }

        // Finishes inside onCreate, so nothing is ever shown.
        finish();
    }
}
